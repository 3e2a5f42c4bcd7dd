/*
 * Extends the user fields with the buddy's group id, its view group and its list flags, and makes
 * the whole object Parcelable. writeToParcel writes six inherited fields and then five of its own
 * in a fixed order. The Parcel constructor that CREATOR calls hands off to readFromParcel, which
 * reads them back in that same order. Adding or reordering a field means changing both methods
 * together, or every later field is read from the wrong slot.
 */
package org.tc.android.roteon.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A buddy: the group it belongs to, whether it is shown in the online view (group 1) or not (0),
 * and its list flags FABR.
 */
public class Friend extends User implements Parcelable {
	private Long belongToGroupID;
	private int group;
	private String FABR;
	private String miniHoMeID;
	private String tongSerevice;

	public Friend() {
	}

	public Long getBelongToGroupID() {
		return belongToGroupID;
	}
	public void setBelongToGroupID(Long belongToGroupID) {
		this.belongToGroupID = belongToGroupID;
	}
	public int getGroup() {
		return group;
	}
	public void setGroup(int group) {
		this.group = group;
	}
	public String getFABR() {
		return FABR;
	}
	public void setFABR(String FABR) {
		this.FABR = FABR;
	}
	public void setMiniHoMeID(String miniHoMeID) {
		this.miniHoMeID = miniHoMeID;
	}
	public void setTongSerevice(String tongSerevice) {
		this.tongSerevice = tongSerevice;
	}

	/**
	 * Lets a Parcel or Intent extra rebuild a Friend; newArray only allocates, so every slot
	 * starts null.
	 */
	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
		public Friend createFromParcel(Parcel in) {
			return new Friend(in);
		}

		public Friend[] newArray(int size) {
			return new Friend[size];
		}
	};

	public Friend(Parcel in) {
		readFromParcel(in);
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		// writeValue rather than writeLong, so a null client id survives the trip; readFromParcel
		// casts it back to Long.
		dest.writeValue(getClientID());
		dest.writeString(getRealName());
		dest.writeString(getNickName());
		dest.writeString(getPhone());
		dest.writeString(getState());
		dest.writeValue(belongToGroupID);
		dest.writeInt(group);
		dest.writeString(FABR);
		dest.writeString(miniHoMeID);
		dest.writeString(tongSerevice);
	}

	/**
	 * Reads in the order writeToParcel writes.
	 */
	public void readFromParcel(Parcel in) {
		setId(in.readString());
		setClientID((Long) in.readValue(null));
		setRealName(in.readString());
		setNickName(in.readString());
		setPhone(in.readString());
		setState(in.readString());
		belongToGroupID = (Long) in.readValue(null);
		group = in.readInt();
		FABR = in.readString();
		miniHoMeID = in.readString();
		tongSerevice = in.readString();
	}

	public int describeContents() {
		return 0;
	}
}
