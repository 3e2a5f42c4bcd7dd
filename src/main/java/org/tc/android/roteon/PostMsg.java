/*
 * An AlertDialog that does one of four jobs, chosen by its constructor: renaming a group, adding a
 * group, or writing a note to one or several recipients. The group forms inflate R.layout.nickname
 * and, when SEND is pressed, send the typed name through RoteOnApp's service interface. The note
 * forms call init to inflate R.layout.post and wire the size counter, then fill the recipient
 * field; SEND puts the typed text into each MSGData and passes it to sendMSG. RemoteExceptions are
 * only printed and are not shown to the user.
 */
package org.tc.android.roteon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import org.tc.android.roteon.entity.Group;
import org.tc.android.roteon.service.MSGData;

public class PostMsg extends AlertDialog {

	private Context context;
	private MSGData mData = null;
	private MSGData[] multiData = null;

    private RoteOnApp app;
	private TextView addToTxt;
	private EditText text;
	private EditText toID;
	private TextView size;
	
	
	/**
	 * Rename form: the group id is sent as a decimal string with the new name, so renaming group 7
	 * to Team calls updateGroup("7", "Team").
	 */
	public PostMsg(Context context, final Group group) {
		super(context);
		this.context = context;
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.nickname, null);
        TextView txt = (TextView) textEntryView.findViewById(R.id.username_view);
        final EditText groupName = (EditText) textEntryView.findViewById(R.id.usernickname_edit);
        
        txt.setText("변경할 그룹이름을 입력하세요");
        
        setIcon(R.drawable.alert_dialog_icon);
    	setTitle("그룹명 변경");
        setView(textEntryView);
        setButton(BUTTON_POSITIVE, "SEND", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				
				app = RoteOnApp.getApp();
				String newGroupname = groupName.getText().toString();

				try {
					app.getNSInterface().updateGroup(String.valueOf(group.getGroupID()), newGroupname);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			}
		});
	
	}

	/**
	 * Add form: the same nickname layout with a different prompt; SEND passes the typed text to
	 * addGroup unchanged, including empty text.
	 */
	public PostMsg(Context context) {
		super(context);
		this.context = context;
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.nickname, null);
        TextView txt = (TextView) textEntryView.findViewById(R.id.username_view);
        final EditText groupName = (EditText) textEntryView.findViewById(R.id.usernickname_edit);
        
        txt.setText("그룹 이름을 입력하세요");
        
        setIcon(R.drawable.alert_dialog_icon);
    	setTitle("그룹추가");
        setView(textEntryView);
        setButton(BUTTON_POSITIVE, "SEND", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				
				app = RoteOnApp.getApp();

				try {
					app.getNSInterface().addGroup(groupName.getText().toString());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Multi-recipient form; init must run first because toID, text and size are created there.
	 */
	public PostMsg(Context context, MSGData data[]) {
		super(context);
		
		this.context = context;

		multiData = data;
		init();

		if(multiData.length > 0)
		{
			Log.w(getClass().getSimpleName(), "MULTIDATA LEN = " + multiData.length);
		}

		String temp2 = "";
		// Example: recipients named Kim and Lee give the field text "Kim" "Lee" with a trailing
		// space. The field is for display only, since sending uses the MSGData objects.
		for(int i=0;i<multiData.length;i++)
		{
			temp2 += "\""+multiData[i].getRealName()+"\"" + " ";
		}
		
		toID.setText(temp2);

        setButton(BUTTON_POSITIVE, "SEND", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				app = RoteOnApp.getApp();
				Log.i("onClick", text.getText().toString());
				
				// The same typed text is written into every recipient's MSGData, and each one is
				// sent in its own call. A failure on one is printed and the loop moves on to the
				// next; an empty array sends nothing.
				for(int i=0;i<multiData.length;i++)
				{
					multiData[i].setMSG(text.getText().toString());
					Log.d("multiData", "sendMSG " + multiData[i].getMSG());
					MSGData mData = multiData[i];
					try {
						app.getNSInterface().sendMSG(mData);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Builds the note layout and assigns addToTxt, toID, text and size; every note constructor
	 * calls it before touching those fields.
	 */
	public void init() {
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.post, null);
        addToTxt = (TextView) textEntryView.findViewById(R.id.add_friend_txt);
        toID = (EditText) textEntryView.findViewById(R.id.toedit);
        text = (EditText) textEntryView.findViewById(R.id.sendmsgEdit);
        size = (TextView) textEntryView.findViewById(R.id.sizetext);
        
        text.setOnKeyListener(new clicker());

        setView(textEntryView);
        setTitle("쪽지 쓰기");
	}
	
    /**
     * Refreshes the size label on each key event and returns false so the EditText still handles
     * the key itself.
     */
    class clicker implements View.OnKeyListener
    {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			int num=0;
			
			try {
				// Counts UTF-8 bytes times two: "hi" is 2 bytes and shows 4/4000, and one Hangul
				// syllable is 3 bytes and shows 6/4000. The limit is only displayed here, not
				// enforced.
				num = text.getText().toString().getBytes("UTF8").length * 2;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			Log.d("ActionDowns",String.valueOf(num));
				
			size.setText(String.valueOf(num) + "/4000");
			
			return false;
		}
    }
	
	public PostMsg(Context context, MSGData data) {
		super(context);
		
		this.context = context;

		mData = data;
		init();

		// A single recipient is shown as the quoted real name followed by the id in angle
		// brackets, for example "Kim" <kim01>.
		String temp = "\""+data.getRealName()+"\" <"+data.getID()+">";
		toID.setText(temp);
        
        setButton(BUTTON_POSITIVE, "SEND", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				// The text is written into the caller's MSGData at send time, so that object is
				// changed.
				mData.setMSG(text.getText().toString());
				app = RoteOnApp.getApp();
				try {
					app.getNSInterface().sendMSG(mData);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}


}
