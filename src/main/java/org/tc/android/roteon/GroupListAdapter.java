/*
 * Adapts a list of Group objects to an ExpandableListView. Each group is shown as a plain text
 * header with its name, and each friend as a ChildBuddyView row bound to that Friend. The list is
 * the app's group list at first, so addGroup appends to that shared list until changeGroupList
 * swaps in another one. Neither method calls notifyDataSetChanged. The position-based accessors
 * let callers read a friend's fields without touching the Group objects.
 */
package org.tc.android.roteon;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.tc.android.roteon.entity.Friend;
import org.tc.android.roteon.entity.Group;

public class GroupListAdapter extends BaseExpandableListAdapter {
	Activity activity;

	private LayoutInflater mInflate;
	private RoteOnApp app;
	/**
	 * At first this is the same list object the app returns, so changes made through addGroup are
	 * visible to every other holder of that list.
	 */
	private ArrayList<Group> groupList;

	public GroupListAdapter(Activity activity) {
		app = RoteOnApp.getApp();
		mInflate = activity.getLayoutInflater();
		groupList = app.getGroupList();
		this.activity = activity;
	}

	/**
	 * The parameter is a raw ArrayList. If it holds anything other than Group, the later get calls
	 * fail with a ClassCastException. Null is stored without complaint and fails on the size call
	 * in the log line.
	 */
	public void changeGroupList(ArrayList list) {
		groupList = list;
		Log.w(getClass().getSimpleName(), "call change " + groupList.size());
	}

	/**
	 * Returns only the real name String, not the Friend; getChildObj returns the Friend itself.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition)
				.getRealName();
	}

	/**
	 * Returns the friend's client id, so each child keeps its own stable id.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition)
				.getClientID();
	}

	public Friend getChildObj(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition);
	}

	public String getChildRealName(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition)
				.getRealName();
	}

	public String getChildUserID(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition).getId();
	}

	public String getFABR(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition).getFABR();
	}

	public String getChildNickName(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition)
				.getNickName();
	}

	public String getChildState(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition)
				.getState();
	}

	public Long getChildClientID(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition)
				.getClientID();
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildBuddyView buddyView;
		// A recycled row is reused by casting it back to ChildBuddyView. This works because this
		// adapter only ever returns ChildBuddyView rows as children. bindView then rewrites the
		// text and, for known states, the icon.
		if (convertView != null) {
			buddyView = (ChildBuddyView) convertView;
		} else {
			// The root element of buddy_view must be a ChildBuddyView. Passing parent with false
			// applies the parent's layout params without attaching the view, because the list view
			// does the attaching itself.
			buddyView = (ChildBuddyView) mInflate.inflate(R.layout.buddy_view,
					parent, false);

		}

		buddyView.bindView(groupList.get(groupPosition).getFreinds(
				childPosition));
		return buddyView;
	}

	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).freindsSize();
	}

	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	public String getGroupName(int groupPosition) {
		return groupList.get(groupPosition).getGroupName();
	}

	public int getGroupCount() {
		return groupList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupList.get(groupPosition).getGroupID();
	}

	/**
	 * Returning true tells the list view that getGroupId and getChildId identify the same item
	 * across data changes. That holds only while group ids and client ids are unique and do not
	 * change.
	 */
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The height of 30 and the left padding of 36 are in pixels, not density-independent units.
	 */
	public TextView getGenericView() {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 30);

		TextView textView = new TextView(activity);
		textView.setLayoutParams(lp);
		// Align the text left and center it vertically
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Set the text starting position
		textView.setPadding(36, 0, 0, 0);
		return textView;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group headers ignore convertView, so every call builds a new TextView.
		TextView textView = getGenericView();
		textView.setTextColor(Color.BLACK);
		textView.setText(getGroupName(groupPosition).toString());

		return textView;
	}

	public void addGroup(Group group) {
		groupList.add(group);
	}
}
