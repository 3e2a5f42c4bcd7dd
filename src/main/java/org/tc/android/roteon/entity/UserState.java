/*
 * Single-letter user state codes; UserState lists all seven in one array.
 */
package org.tc.android.roteon.entity;

public interface UserState {
	String
	ONLINE = "O",
	AWAY = "A",
	BUSY = "B",
	PHONE = "P",
	MEETING = "M",
	OFFLINE = "F",
	HIDE = "X";
	String[] UserState = {ONLINE, AWAY, BUSY, PHONE, MEETING, OFFLINE, HIDE};
}
