/*
 * Supplies an ExpandableListView with groups of friends, starting from the list returned by
 * app.getAll_view_groupList(). Each group row is a plain TextView that shows the group name. Each
 * child row is a buddy_view layout bound to the Friend at that position. addGroup appends to
 * whatever list the adapter holds, and changeGroupList swaps in another list. Neither method
 * notifies observers, so the view only refreshes when notifyDataSetChanged is called elsewhere.
 */
package org.tc.android.roteon;

import android.app.Activity;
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

public class All_View_Group_Adapter extends BaseExpandableListAdapter {		//BaseExpandableListAdapter 설치
	
	/**
	 * Set through the static RoteOnApp.getApp() during field initialization, which runs before the
	 * constructor body, so the constructor can read the group list from it.
	 */
	private RoteOnApp app = RoteOnApp.getApp();
	private LayoutInflater mInflate;
	/**
	 * The outer index is the group position and the friend index inside a Group is the child
	 * position. groupList.get throws IndexOutOfBoundsException for a group position out of range.
	 */
	private ArrayList<Group> groupList;
	Activity activity;
	
	public All_View_Group_Adapter(Activity activity){
		mInflate = activity.getLayoutInflater();
		groupList = app.getAll_view_groupList();				//all_view_groupList를 가져옴
		this.activity = activity;															
	}
	
																									
	
	/**
	 * Replaces the reference only and does not notify the view. A null list makes the log call
	 * throw NullPointerException.
	 */
	public void changeGroupList(ArrayList list){				
		groupList = list;
		Log.w(this.getClass().getSimpleName(), "call change " + groupList.size());
	}
	
	/**
	 * Returns the friend's real name, not the Friend itself; getChildObj returns the object.
	 */
	public Object getChild(int groupPosition, int childPosition) {				//groupPostion은 그룹 번호 childposition은 친구들의 번호(위치?)
		return groupList.get(groupPosition).getFreinds(childPosition).getRealName();
	}
	
	
	public Friend getChildObj(int groupPosition, int childPosition) {			
		return groupList.get(groupPosition).getFreinds(childPosition);
	}

	/**
	 * The friend's client ID serves as the child ID. Because hasStableIds returns true, the list
	 * view relies on it to keep track of the same friend across data changes.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition).getClientID();
	}

	public String getChildRealName(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition).getRealName();
	}
	
	public String getChildUserID(int groupPosition, int childPosition){
		return groupList.get(groupPosition).getFreinds(childPosition).getId();
	}
	
	public String getFABR(int groupPosition, int childPosition){
		return groupList.get(groupPosition).getFreinds(childPosition).getFABR();
	}

	public String getChildNickName(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition).getNickName();
	}

	public String getChildState(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFreinds(childPosition).getState();
	}
	
	public Long getChildClientID(int groupPosition, int childPosition){
		return groupList.get(groupPosition).getFreinds(childPosition).getClientID();
	}

	/**
	 * Reuses convertView when one is passed back, and the cast expects every recycled child to be
	 * a buddy_view root. Inflating with attachToRoot false applies the parent's layout params
	 * without adding the view, since the list view adds it itself.
	 */
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildBuddyView buddyView;
		if (convertView != null) {
			buddyView = (ChildBuddyView) convertView;
		} else {
			buddyView = (ChildBuddyView) mInflate.inflate(R.layout.buddy_view,parent, false);
			
		}
	     
		
		
			
		// Binding runs for both new and recycled views, so a reused row never keeps the previous
		// friend's data.
		buddyView.bindView(groupList.get(groupPosition).getFreinds(childPosition));					
		return buddyView;
	}

	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).freindsSize();
	}

	// Group methods
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}
	
	public String getGroupName(int groupPosition){
		return groupList.get(groupPosition).getGroupName();
	}

	public int getGroupCount() {
		return groupList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupList.get(groupPosition).getGroupID();
	}
	
	/**
	 * Only logs and then defers to the base class.
	 */
	public void onGroupCollapsed(int groupPosition) {
		Log.d(this.getClass().getSimpleName(), "opGroupExpanded");
		super.onGroupCollapsed(groupPosition);
	}
	
	public void onGroupExpanded(int groupPosition) {
		Log.d(this.getClass().getSimpleName(), "opGroupExpanded");
		super.onGroupExpanded(groupPosition);
	}
	
	/**
	 * Builds a new row on every call: full width, a fixed height of 30 raw pixels, text
	 * left-aligned and centred vertically, with a 36 px left indent.
	 */
	public TextView getGenericView() {
	    // Layout parameters for the ExpandableListView
	    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT, 30);
	
	    TextView textView = new TextView(activity);
	    textView.setLayoutParams(lp);
	    // Center the text vertically
	    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    // Set the text starting position
	    textView.setPadding(36, 0, 0, 0);
	    return textView;
	    }	
	
	/**
	 * Ignores convertView and isExpanded, so a new TextView is created on every bind.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView = getGenericView();
	    textView.setText(getGroupName(groupPosition).toString());
	    return textView;	
	}
	
	public void addGroup(Group group){
		groupList.add(group);
	}
	
	/**
	 * True tells the list view that IDs from getGroupId and getChildId identify the same item
	 * across data changes.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
}
