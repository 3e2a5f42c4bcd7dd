/*
 * Shows an incoming invitation: the inviter's id and message come from intent extras, and a
 * spinner lists the app's groups by name. Accept adds the id as a friend to the chosen group
 * through the service interface. Both buttons close the activity.
 */
package org.tc.android.roteon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.tc.android.roteon.entity.Group;

public class ConsentActivity extends Activity{

	/**
	 * Callers put the inviter's id and message into the intent under these key values. A missing
	 * extra gives null, and the field is then set to null text.
	 */
	public static String ID="id";
	public static String INVITEMSG="invitemsg";
	private RoteOnApp app;
	private TextView id_text,invite_msg;
	private Spinner sp;
	private Button ok,cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consent_view);
		app=RoteOnApp.getApplication(this);

		id_text = (TextView)findViewById(R.id.invite_id);
		invite_msg = (TextView)findViewById(R.id.invite_msg);
		Intent intent = getIntent();
		String id = intent.getStringExtra(ID);
		id_text.setText(id);
		String invitemsg= intent.getStringExtra(INVITEMSG);
		invite_msg.setText(invitemsg);
		sp = (Spinner)findViewById(R.id.add_friend_group);//그룹 목록
		ok = (Button)findViewById(R.id.consent_bt);
		cancel = (Button)findViewById(R.id.no_content_bt);
		
		// Spinner positions follow app.getGroupList() order, which lets the click handler turn the
		// selected position back into a group. This holds only if that list is not reordered while
		// the screen is open.
		ArrayList<String> groupNameList = new ArrayList<String>();
		for(int i=0;i<app.getGroupList().size();i++)
			groupNameList.add(app.getGroupList().get(i).getGroupName());
		
	
		ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,groupNameList);
		sp.setAdapter(adapter);
		sp.setPrompt("그룹목록");
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos=sp.getSelectedItemPosition();
				// With no groups, as after logout, nothing is selected and no one can be added.
				if (pos < 0) {
					finish();
					return;
				}
				// The group is passed to the service as the decimal string of its id, not as its
				// name.
				String groupNum= String.valueOf(app.getGroupList().get(pos).getGroupID());
				Log.w(getClass().getSimpleName(),"selected GROUP NUM NAME"+groupNum+" "+app.getGroupList().get(pos).getGroupName());
				// The id is read back from the displayed text and trimmed, so surrounding
				// whitespace is not sent.
				String addID = id_text.getText().toString().trim();
				
				try {
					// A RemoteException is only printed, and the activity finishes either way.
					app.getNSInterface().addFriend(addID, groupNum);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
}
}
