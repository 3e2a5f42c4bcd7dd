/*
 * Plain data holder for a room: channel index, current and maximum member counts, game type and
 * name, with getters and setters that do no checks on the values.
 */
package org.tc.android.roteon.entity;

public class Room {
	int channelIndex;
	int currentNum;
	int maxNum;
	int game_Type;
	String roomName;
	/**
	 * Leaves the counts and the type at zero and the name null until the setters run.
	 */
	public Room() {}
	public Room(int channelIndex, int currentNum, int maxNum, int game_Type,String roomName) {
		this.channelIndex = channelIndex;
		this.currentNum = currentNum;
		this.maxNum = maxNum;
		this.game_Type = game_Type;
		this.roomName = roomName;
	}
	public int getChannelIndex() {
		return channelIndex;
	}
	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}
	public int getCurrentNum() {
		return currentNum;
	}
	public void setCurrentNum(int currentNum) {
		this.currentNum = currentNum;
	}
	public int getMaxNum() {
		return maxNum;
	}
	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}
	
	public int getGame_Type() {
		return game_Type;
	}
	public void setGame_Type(int game_Type) {
		this.game_Type = game_Type;
	}
	
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
}
