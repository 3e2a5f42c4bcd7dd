/*
 * Single shared list of MSGData items, created on the first getInstance call and kept for the life
 * of the process.
 */
package org.tc.android.roteon.entity;

import java.util.ArrayList;

import org.tc.android.roteon.service.MSGData;

public class MSGList extends ArrayList<MSGData>{

	private static final long serialVersionUID = 1L;
	private static MSGList msgList;
	private MSGList(){
		
	}
	public static MSGList getInstance(){
		if(msgList == null){
			msgList = new MSGList();
		}
		return msgList;
	}
}
