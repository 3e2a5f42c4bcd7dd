/*
 * Carries one message's ID, date, text, real name and nickname as strings, and makes it Parcelable
 * so Android can pass it between components. The write order in writeToParcel must match the read
 * order in readFromParcel.
 */
package org.tc.android.roteon.service;

import android.os.Parcel;
import android.os.Parcelable;

public class MSGData implements Parcelable {
	private String ID;
	private String date;
	private String MSG;
	private String realName;
	private String nickName;
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getMSG() {
		return MSG;
	}
	public void setMSG(String mSG) {
		MSG = mSG;
	}
	
	public MSGData() {
	}
	
    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MSGData> CREATOR = new Parcelable.Creator<MSGData>() {
        public MSGData createFromParcel(Parcel in) {
            return new MSGData(in);
        }

        public MSGData[] newArray(int size) {
            return new MSGData[size];
        }
    };
    
    /**
     * The parcel must be positioned where writeToParcel's five strings begin.
     */
    public MSGData(Parcel in) {
        readFromParcel(in);
    }
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is ID, date, MSG, realName, nickName; reordering here without changing
		// readFromParcel shifts values into the wrong fields.
		dest.writeString(ID);
		dest.writeString(date);
		dest.writeString(MSG);
		dest.writeString(realName);
		dest.writeString(nickName);
	}
	
	public void readFromParcel(Parcel in) {
        ID = in.readString();
        date = in.readString();
        MSG = in.readString();
        realName = in.readString();
        nickName = in.readString();
    }
	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getRealName() {
		return realName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getNickName() {
		return nickName;
	}

}
