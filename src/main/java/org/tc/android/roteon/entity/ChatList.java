/*
 * Single shared list of chat sessions, created on the first getInstance call; SessionClient picks
 * its entry by session index.
 */
package org.tc.android.roteon.entity;

import java.util.ArrayList;

public class ChatList extends ArrayList<ChatIDAndSessionClient>{

	private static final long serialVersionUID = 1L;
	private static ChatList chatList;
	private ChatList(){
		
	}
	public static ChatList getInstance(){
		if(chatList == null){
			chatList = new ChatList();
		}
		return chatList;
	}
}
