package org.tc.android.roteon.entity;

/**
 * One line of a chat: who said it and what.
 */
public class ChatContent {
	private String id;
	private String content;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
