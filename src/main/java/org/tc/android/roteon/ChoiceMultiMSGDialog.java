/*
 * Lists every friend as "name(id)", taken from either the visible or the all-view group list, in a
 * multi-select dialog. The checked flags are held in a boolean array that runs parallel to
 * friendList. On OK it copies the id, real name and nickname of each checked friend, in list
 * order, into an MSGData array. It then opens a PostMsg dialog with that array.
 */
package org.tc.android.roteon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

import org.tc.android.roteon.entity.Friend;
import org.tc.android.roteon.entity.Group;
import org.tc.android.roteon.service.MSGData;

public class ChoiceMultiMSGDialog extends AlertDialog.Builder{
	Context context;
	ArrayList<Friend> friendList = new ArrayList<Friend>();
	boolean[] bool;
	RoteOnApp app;
	@SuppressWarnings("deprecation")
	protected ChoiceMultiMSGDialog(Context context) {
		super(context);
		this.context=context;
		context.setTheme(android.R.style.Theme_Black);
		app = RoteOnApp.getApp();
		ArrayList<Group> groupList = null;
		if(app.isOn_off_view()==true){
			groupList = app.getGroupList();
		}else
			groupList = app.getAll_view_groupList();
		ArrayList<String> name = new ArrayList<String>();
		for(int i=0; i<groupList.size();i++){
			for(int j=0;j<groupList.get(i).freindsSize();j++){
				Friend friend = groupList.get(i).getFreinds(j);
				friendList.add(friend);
				name.add(friend.getRealName()+"("+friend.getId()+")");		
			}
		}
		String[] itemNames = new String[name.size()];
		bool= new boolean[name.size()];
		for(int i=0 ; i<name.size();i++){
			itemNames[i]=name.get(i);
			bool[i]=false;
		}
		
		setTitle("멀티메세지")
		.setMultiChoiceItems(itemNames, bool, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				Log.e("MultChoiceItems", String.valueOf(which)+" "+String.valueOf(isChecked));
				
				// bool[which] lines up with friendList.get(which), because both follow the order
				// in which the items were built.
				bool[which]=isChecked;
			}
		})	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The first pass counts the checked boxes so the array can be sized exactly before
				// it is filled.
				int msgLen=0;
				for(int i=0;i<bool.length;i++)
				{
					if(bool[i]==true)
						{
						msgLen++;
						}
				}
				Log.w("bool selected Len :",String.valueOf(msgLen));
				
				MSGData[] msg = new MSGData[msgLen];
				int index=0;
				// index resumes each scan just past the last match, so slot j receives the j-th
				// checked friend. For example, with bool {false,true,false,true}, msgLen is 2: j=0
				// stops at i=1 and sets index to 2, then j=1 stops at i=3.
				for(int j=0;j<msgLen;j++){			
					for(int i=index; i<bool.length;i++)
					{
						if(bool[i]==true){
							msg[j]= new MSGData();
							msg[j].setID(friendList.get(i).getId());
							msg[j].setRealName(friendList.get(i).getRealName());
							msg[j].setNickName(friendList.get(i).getNickName());
							Log.d("select msgID : ", msg[j].getID());
							index =i;
							index=index+1;
							break;
						}
					}
				}
				Log.d("CHOICE MSG LENTH", "CHOICE LENTH"+msg.length);
				// If nothing is checked, PostMsg still opens, with an empty array.
				PostMsg postDialog = new PostMsg(context, msg);
				postDialog.show();
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create();
	}

}
