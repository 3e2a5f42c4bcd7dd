/*
 * Builds a multi-select dialog of every friend, taken from either the visible group list or the
 * all-view group list, depending on isOn_off_view. The dialog's checked flags are kept in a
 * boolean array that runs parallel to friendList. On OK it joins the checked friends' ids into one
 * space-separated string and builds the same kind of string for each chat held by ChatList. If the
 * two strings are equal it shows a toast; otherwise it passes the string to the service's ress
 * call.
 */
package org.tc.android.roteon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.tc.android.roteon.entity.ChatIDAndSessionClient;
import org.tc.android.roteon.entity.ChatList;
import org.tc.android.roteon.entity.Friend;
import org.tc.android.roteon.entity.Group;

public class ChoiceMultiChatDialog extends AlertDialog.Builder{
	Context context;
	/**
	 * Index i refers to the same friend in three places: the dialog item, friendList.get(i) and
	 * bool[i]. The click handlers depend on that alignment.
	 */
	ArrayList<Friend> friendList = new ArrayList<Friend>();
	boolean[] bool;
	RoteOnApp app;
	@SuppressWarnings("deprecation")
	protected ChoiceMultiChatDialog(Context context) {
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
		// Friends are flattened group by group in list order, so a friend who is in two groups
		// appears twice.
		for(int i=0; i<groupList.size();i++){
			for(int j=0;j<groupList.get(i).freindsSize();j++){
				Friend friend = groupList.get(i).getFreinds(j);
				friendList.add(friend);
				name.add(friend.getRealName());		
			}
		}
		String[] itemNames = new String[name.size()];
		bool= new boolean[name.size()];
		for(int i=0 ; i<name.size();i++){
			itemNames[i]=name.get(i);
			bool[i]=false;
		}
		
		setTitle("다중채팅")
		.setMultiChoiceItems(itemNames, bool, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				Log.e("MultChoiceItems", String.valueOf(which)+" "+String.valueOf(isChecked));
				
				// The array was also handed to setMultiChoiceItems as the initial state, and this
				// listener keeps it in step with each tap.
				bool[which]=isChecked;
			}
		})	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				app.getChatList();
				ChatList list = ChatList.getInstance();
				// Each id is followed by one space. Checking friends "a" and then "b" gives "a b
				// ", which is the same format the loop below builds from each chat's id list.
				String sendIDs = new String();
				for(int i=0;i<bool.length;i++)
				{
					if(bool[i]==true)
						{
						Log.d("onClickOK", String.valueOf(i));
						sendIDs+=friendList.get(i).getId()+" ";}
				}
				String[] compareIDs = new String[list.size()];
				boolean already=false;
				
				Log.e(getClass().getSimpleName(), String.valueOf(compareIDs.length)+"compareLENTH");
				for(int i=0;i<list.size();i++)
				{
					ChatIDAndSessionClient chatID = list.get(i);
					String name="";
					for (int j=0;j<chatID.getSendChatIDs().size();j++)
						name +=chatID.getSendChatIDs().get(j)+ " ";
					compareIDs[i]= name;			
				}
				for(int i=0;i<compareIDs.length;i++)
				{
					Log.i(getClass().getSimpleName(), "SENDIDs:"+sendIDs);
					Log.i(getClass().getSimpleName(), "compareIDs"+compareIDs[i]);
					// The match is exact string equality, so the same ids in a different order
					// count as a different chat.
					if((compareIDs[i]).equals(sendIDs))
					{
						Log.i(getClass().getSimpleName(), "already create chat room");
						already=true;
						Toast.makeText(context, "이미 채팅방을 만들었습니다.", Toast.LENGTH_LONG).show();
					}
					else
						Log.i(getClass().getSimpleName(), "create chat room");
				}
				// With nothing checked, sendIDs is empty. It is still sent unless some existing
				// chat also produces an empty string.
				if(!already)
					try {
						// A RemoteException is only printed, and the dialog closes either way.
						app.getNSInterface().ress(sendIDs);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create();
	}

}
