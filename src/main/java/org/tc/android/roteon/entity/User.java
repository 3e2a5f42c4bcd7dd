/*
 * Plain holder for one user's server fields; every field starts null, and setters store what they
 * get with no checks. Friend extends it and reads these getters when it writes itself to a Parcel.
 */
package org.tc.android.roteon.entity;

/**
 * What the server tells of a user: id, client id, names, phone, e-mail and one-letter state.
 */
public class User {
	private String id;
	/**
	 * Boxed so it can stay null until set; Friend writes it with writeValue, which carries a null.
	 */
	private Long clientID;
	private String realName;
	private String nickName;
	private String phone;
	private String eMail;
	private String state;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Long getClientID() {
		return clientID;
	}
	public void setClientID(Long clientID) {
		this.clientID = clientID;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void seteMail(String eMail) {
		this.eMail = eMail;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
