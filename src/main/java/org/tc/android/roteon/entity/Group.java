/*
 * Holds one buddy group: its numeric id, its name, its parent id as a string, and the friends
 * added to it in call order. The friend list is created with the object, so it is never null and
 * starts empty.
 */
package org.tc.android.roteon.entity;

import java.util.ArrayList;

/**
 * A buddy group and the friends shown in it.
 */
public class Group {
	private int groupID;
	private String groupName;
	private String parentGroupID;
	private ArrayList<Friend> freinds = new ArrayList<Friend>();

	public int getGroupID() {
		return groupID;
	}
	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public void setParentGroupID(String parentGroupID) {
		this.parentGroupID = parentGroupID;
	}
	/**
	 * Appends with no duplicate check.
	 */
	public void addFriends(Friend friend) {
		freinds.add(friend);
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Friend> getFreinds() {
		return freinds;
	}
	public Friend getFreinds(int index) {
		return freinds.get(index);
	}
	public int freindsSize() {
		return freinds.size();
	}
}
