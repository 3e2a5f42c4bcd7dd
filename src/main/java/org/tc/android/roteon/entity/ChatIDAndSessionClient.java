/*
 * Holds the state of one chat session: the messages received, the IDs of the users in the chat,
 * the SessionClient that talks to the server, a StringBuilder and a flag for whether a callback
 * was registered. SessionClient appends to the message list and ID list of the entry at its
 * session index.
 */
package org.tc.android.roteon.entity;

import java.util.ArrayList;

import org.tc.android.roteon.nateon.SessionClient;

public class ChatIDAndSessionClient {
	private ArrayList<ChatContent> contentList = new ArrayList<ChatContent>();
	private ArrayList<String> idlist = new ArrayList<String>();
	private SessionClient sessionClient;
	private StringBuilder sb = new StringBuilder();
	private boolean isRegisterCallback = false;
	public ArrayList<String> getSendChatIDs() {
		return idlist;
	}
	
	public void setSessionClient(SessionClient sessionClient) {
		this.sessionClient = sessionClient;
	}

	public SessionClient getSessionClient() {
		return sessionClient;
	}
	
	public void setSb(StringBuilder sb) {
		this.sb = sb;
	}

	public StringBuilder getSb() {
		return sb;
	}

	public void setContentList(ArrayList<ChatContent> contentList) {
		this.contentList = contentList;
	}

	public ArrayList<ChatContent> getContentList() {
		return contentList;
	}

	public void setRegisterCallback(boolean isRegisterCallback) {
		this.isRegisterCallback = isRegisterCallback;
	}

	public boolean isRegisterCallback() {
		return isRegisterCallback;
	}
}
