/*
 * Singleton User for the logged-in account that adds a password; the instance is created on the
 * first getInstance call.
 */
package org.tc.android.roteon.entity;

public class Owner extends User{
	private static Owner owner;
	private String pw;
	public static Owner getInstance(){
		if(owner == null){
			owner = new Owner();
		}
		return owner;
	}
	public String getPw() {
		return pw;
	}
	public void setPw(String pw) {
		this.pw = pw;
	}
}
