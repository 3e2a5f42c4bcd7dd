/*
 * Shows the signed-in owner's friends as an expandable list of groups. It turns options-menu,
 * context-menu and dialog choices into calls on the notification service interface that the
 * application object provides. Two adapters back the list, and the application's on/off view flag
 * decides which one is installed. The same flag decides which adapter each lookup of a list
 * position goes through, so the two must stay in step. Context-menu handlers store the chosen
 * group or friend in fields that later dialog buttons read back. A service callback, registered in
 * onCreate and unregistered in onDestroy, pushes list changes, owner state, friend-login toasts
 * and a finish request.
 */
package org.tc.android.roteon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.tc.android.roteon.entity.ChatList;
import org.tc.android.roteon.entity.Friend;
import org.tc.android.roteon.entity.FriendsList;
import org.tc.android.roteon.entity.Group;
import org.tc.android.roteon.entity.MSGList;
import org.tc.android.roteon.entity.Owner;
import org.tc.android.roteon.entity.UserState;
import org.tc.android.roteon.service.IRemoteServiceCallback;
import org.tc.android.roteon.service.MSGData;

public class GroupActivity extends ExpandableListActivity{
	/**
	 * Key under which the connection-alert setting is stored in this activity's preferences;
	 * onCreate reads it with a default of true and the alert menu item writes it.
	 */
	public static String notificationBool="bool";
	private TextView mNick;
	/**
	 * 지항 아래 나타나는 메세지 옵션을 위한 변수
	 */
	private final static int CHATLIST = Menu.FIRST+2;// 채팅 리스트 액티비티
	/**
	 * Every item ID here is Menu.FIRST plus a distinct offset from 0 to 16, and the two blocks are
	 * mixed: CHOICEMULTICHAT and ON_OFF_VIEW, listed with the context items, are added to the
	 * options menu, so a new item needs an unused offset.
	 */
	private final static int MYSTATE = Menu.FIRST+4;//STATE 변경창
	private final static int LOGOUT = Menu.FIRST+7;
	private final static int ADD_FRIEND = Menu.FIRST+8; //친구를 추가
	private final static int ADD_GROUP = Menu.FIRST+12; // 그룹추가
	private final static int CHECK_NOTIFICATION = Menu.FIRST+16; // 접속 알림 설정
	private final static int MOVE_FRIEND = Menu.FIRST+14;//친구이동
	private final static int UPDATE_GROUP = Menu.FIRST+13;//그룹명 변경
	private final static int MSGLIST = Menu.FIRST+15; //메세지 리스트 액티비티
	/**
	 * 컨넥스트 메뉴 사용하기 위한 변수
	 */
	private final static int SENGDINGMSG = Menu.FIRST; // 개개인 메세지 보내기
	private final static int DOINGCHAT = Menu.FIRST+1; // 채팅 진행		
	private final static int CHOICEMULTICHAT = Menu.FIRST+3; // 다중채팅
	private final static int SENDINGMULTIMSG = Menu.FIRST+6; // 멀티 메세지 보내기
	private final static int DELETEGROUP = Menu.FIRST+5; // 그룹 삭제
	private final static int ON_OFF_VIEW = Menu.FIRST+9;// 온오프 보기
	private final static int BLOCK_FRIEND = Menu.FIRST+10;
	private final static int DELETE_FRIEND = Menu.FIRST+11;
	/**
	 * Dialog IDs passed to showDialog and matched in onCreateDialog; each must stay distinct.
	 */
	private final static int DIALOG_OWNER_STATE = 1; // 자신의 상태 변경 
	private final static int DIALOG_OWNER_NICK = 2; // 자신의 대화명 변경
	private final static int DIALOG_FRIEND_ADD = 3; // 친구 추가
	private final static int DIALOG_DELETE_YES_NO_MESSAGE = 4; // 그룹 삭제
	private final static int DIALOG_MOVE_FRIEND = 5;//친구까인 박스
	/**
	 * Static, so it is shared by every instance; onCreateContextMenu sets it and
	 * onContextItemSelected recomputes it from the clicked item's packed position before relying
	 * on it.
	 */
	static private int SELECTEDTYPE;// 그룹을 선택하였는지 친구를 선택하였는지에 대한 변수 enum 으로 만들어야 할까 ??
	private TextView myNameTextView; 
	private TextView myNicknameTextView;
	private ImageView myStateImageView;
	private All_View_Group_Adapter allAdapter;
	private Friend selectedFriend; // 친구를 이동하는 창에서 위치를 알기 위하여..
	private GroupListAdapter adapter;
	private RoteOnApp app;
	/**
	 * Set by the context-menu cases and read by the dialog buttons, which run only after the menu
	 * has closed and the position info is gone.
	 */
	private Group selectedGroup; // 그룹과 친구 ID를 임시저장하기 위하여.
	private String selectedGroupID;	// 그룹과 친구 ID를 임시저장하기 위하여
	/**
	 * Mirrors the stored alert preference; the alert menu item flips it in place and pushes each
	 * new value to the application object.
	 */
	boolean isNotificationBroadCast = true;

	/**
	 * Kept in a field so onDestroy can unregister the very object that onCreate registered.
	 */
	private IRemoteServiceCallback callback;
	/**
	 * Builds both adapters, restores the alert setting into the application object, installs the
	 * adapter that matches the view flag, then finds the header views and registers a service
	 * callback. The header views are found before registration because the callback's
	 * setOwnerState writes to myStateImageView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupactivity);
		adapter = new GroupListAdapter(this); // 확장된 리스트

		allAdapter = new All_View_Group_Adapter(this); // 모든 인원이 나오는 리스트

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// A missing key yields true, so alerts start enabled on first run.
		isNotificationBroadCast = settings.getBoolean(notificationBool, true);
		
		app = RoteOnApp.getApplication(GroupActivity.this);
		app.setNotificationBroadCast(isNotificationBroadCast);
		
		/**
		 * on_off_view가 false일 경우 all_view_adapter를 사용하고 
		 * 그렇지 않을 경우 on_off_view를 사용한다.
		 */
		if(app.isOn_off_view()){
			setListAdapter(adapter);
		}else{
			setListAdapter(allAdapter);
		}

		// onCreate and onResume set this flag to true, and onStop clears it.
		app.setForgroundGroupListActivity(true);
		// Long presses on group or child rows then reach onCreateContextMenu.
		registerForContextMenu(getExpandableListView());
		app.getOwner();
		Owner owner = Owner.getInstance();
		
		myStateImageView = (ImageView) findViewById(R.id.mystatusIcon);
		myNameTextView = (TextView) findViewById(R.id.txtownerName);
		myNicknameTextView = (TextView) findViewById(R.id.ownerstate);
		callback = app.getIRemoteNsCallback();
		// These methods are invoked by the service rather than from the UI, so the handlers that
		// touch views post their work to the UI thread.
		callback = new IRemoteServiceCallback.Stub() {
			/**
			 * 그룹 리스트 액티비티에서 사용되는 callback
			 * 기능:  어댑터 데이터가 변할때 callback
			 * 자신의 상태변화시 callback
			 * 친구가 접속했을때 callback
			 * 알림서버에서 죽음 명령이 들어 올대 callback
			 */
			public void groupListdataChanged() throws RemoteException {
				dataChanged();
			}
			public void setOwnerStateCode(String stateCode) throws RemoteException {
				setOwnerState(stateCode); // 내상태를 변경
			}
			public void loginFriend(String username) throws RemoteException {
				loginToast(username);
			}
			public void kill() throws RemoteException {
				fromNotificationServerKill();// 알림서버에서 죽음 명령이 들어올때
			}
		};
		// A RemoteException is only logged, so the activity stays open without receiving service
		// updates.
		try {
			app.getNSInterface().registerCallback(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Called from the service callback with the reported user's name; the toast is posted to the
	 * UI thread.
	 */
	public void loginToast(final String friend){
		runOnUiThread(
		new Runnable() {
			public void run() {
				Toast.makeText(GroupActivity.this, friend+" 님이 접속하였습니다." ,  Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Six top-level items plus a MORE submenu holding the view toggle, group creation and the
	 * alert setting; returning true lets the menu show.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0,CHATLIST,0,"채팅목록").setIcon(R.drawable.menuchatlist);
		menu.add(0,MSGLIST,0,"쪽지목록").setIcon(R.drawable.menuchatlist);
		menu.add(0,CHOICEMULTICHAT,0,"다중채팅").setIcon(R.drawable.menuchat);
		menu.add(0,MYSTATE,0,"내 상태 변경").setIcon(R.drawable.menustateself);
		menu.add(0,LOGOUT,0,"로그 아웃").setIcon(R.drawable.menulogout);
		menu.add(0,ADD_FRIEND,0,"친구 추가").setIcon(R.drawable.menu_addfriend);
		SubMenu sub = menu.addSubMenu(0,Menu.NONE,0,"MORE");
		sub.setHeaderIcon(android.R.drawable.btn_star_big_on); // SubMenu 상단에 들어간다. 즉 SelectCase 부분에 들어간다.
		sub.setIcon(android.R.drawable.btn_star_big_on);
		sub.add(0, ON_OFF_VIEW, 0,"온/오프 보기");
		sub.add(0, ADD_GROUP, 0,"그룹 추가");
		sub.add(0, CHECK_NOTIFICATION, 0,"알림설정");
		return true;
	}


	/**
	 * Each handled item returns true; any unmatched ID returns false, including the MORE submenu
	 * entry added with Menu.NONE.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// 메뉴의 항목을 선택하면 호출된다.
		switch (item.getItemId()) {
		case CHATLIST:
			Intent intent = new Intent(this,ChatListActivity.class);
			startActivity(intent);
			return true;
		case MSGLIST:
			Intent intentmsg = new Intent(this,MSGListActivity.class);
			startActivity(intentmsg);
			return true;
		case CHOICEMULTICHAT:
			
			ChoiceMultiChatDialog multiDialog = new ChoiceMultiChatDialog(this);
			multiDialog.show();
			return true;
		case MYSTATE:
			showDialog(DIALOG_OWNER_STATE);
			return true;
		case ON_OFF_VIEW:
			// Toggling swaps in the adapter that matches the new flag and refreshes both, so the
			// list on screen and the adapter used by later context lookups stay the same one.
			boolean on_off = app.isOn_off_view();
			if(on_off){
				app.setOn_off_view(false);
				setListAdapter(allAdapter);
				dataChanged();
			}else{
				app.setOn_off_view(true);
				setListAdapter(adapter);
				dataChanged();
			}
			return true;
		case LOGOUT: 
			try {
				app.getNSInterface().setState("F");
			} catch (RemoteException e) {
				e.printStackTrace();
			}//로긴 아웃시  자신의 상태를 변경부터 시킨다.
			app.setLogin(false); 
			// 초기화 부터 시작한다.
			app.getGroupList().clear();
			app.getChatList(); 
			ChatList cList = ChatList.getInstance();
			// Each open chat session's client is logged out before cList.clear() runs further
			// down, because after clearing the sessions could no longer be reached.
			if(cList.size()>0){
				for (int i = 0; i < cList.size(); i++) {
					cList.get(i).getSessionClient().logoutMe();
				}
			}
			app.getGroupList().clear();
			app.getAll_view_groupList().clear();
			// The view flag is reset so the next onCreate installs the grouped adapter again.
			app.setOn_off_view(true);
			cList.clear();
			app.getFriendList(); 
			FriendsList.getInstance();
			app.getMsgList(); 
			MSGList msgList = MSGList.getInstance();
			msgList.clear();

			// finish ends this screen; separately, onRestart sends the user to account selection
			// whenever the login flag is false.
			finish();
			return true;
		case ADD_FRIEND:
			showDialog(DIALOG_FRIEND_ADD);
			return true;
		case ADD_GROUP:
			PostMsg addGroup_post = new PostMsg(this);
			addGroup_post.show();
			return true;
		case CHECK_NOTIFICATION:
			// The flag is flipped, pushed to the application object and committed under the
			// notificationBool key. The toast text is then chosen from the application's value,
			// which now equals the new flag.
			isNotificationBroadCast = !isNotificationBroadCast;
			app.setNotificationBroadCast(isNotificationBroadCast);
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putBoolean(notificationBool, isNotificationBroadCast);
			prefEditor.commit();
			String message = null;
			if(app.isNotificationBroadCast()){
				  message = "접속 알람 활성";
			}else{
				  message = "접속 알람 비활성";
			}
			  Log.e("CheckNOTIFICATIOn", "CheckNOtification,,"+app.isNotificationBroadCast());
			  Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			  
			return true;
		}
		return false;
	}

	// 친구가 선택되었는지 그룹이 선택되었는지에 따라 다른 메뉴 항목을 추가한다.
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The packed position of the pressed row tells a child row from a group row; every type
		// other than child gets the group items.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		SELECTEDTYPE = ExpandableListView.getPackedPositionType(info.packedPosition);
		if(SELECTEDTYPE == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
		{
			
			Log.e(getClass().getSimpleName(), "CHILDonCreateContextMenu"+String.valueOf(SELECTEDTYPE));
			menu.setHeaderTitle("Select menu");
			menu.add(0, SENGDINGMSG, 0, "쪽지보내기.");
			menu.add(0, DOINGCHAT, 0, "채팅하기.");

			String FABR, menuName;
			int groupPos = 0; 
			int childPos = 0;
			groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

			// The lookup must use the adapter that is currently installed, chosen by the same
			// flag, or the positions would index a different list.
			if(app.isOn_off_view()){//만약 온 오프 뷰
				FABR = adapter.getFABR(groupPos, childPos);
			}else{//온 오프 뷰가 아니라면
				FABR = allAdapter.getFABR(groupPos, childPos);
			}

			// Only the exact value "1011" gives the unblock label; every other FABR value,
			// including null-free unknown codes, gives the block label.
			if(FABR.equals("1011")){//따라서 FABR이 1011 즉 차단상태라는 것이 중요.
				menuName="차단해제";
			}
			else{//친구 차단중이 아닌경우.
				menuName="차단하기";
			}
			menu.add(0, BLOCK_FRIEND, 0, menuName);// ContexMENU에서 친구차단이 선택되었을때
			menu.add(0, DELETE_FRIEND, 0, "친구 삭제");
			menu.add(0, MOVE_FRIEND, 0, "친구 이동");
		}
		else{
			Log.e(getClass().getSimpleName(), "GROUPonCreateContextMenu"+String.valueOf(SELECTEDTYPE));
			menu.setHeaderTitle("Select menu");
			menu.add(0, DELETEGROUP, 0, "그룹삭제"); 
			menu.add(0, SENDINGMULTIMSG, 0, "멀티메세지"); 
			menu.add(0, UPDATE_GROUP, 0, "그룹명 변경");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item) {

		ExpandableListView.ExpandableListContextMenuInfo info =
			(ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

		String groupID=null , FABR, fromID=null,fromName,fromNickName=null;
		// For a child row this is filled with the friend's ID, real name and nickname before the
		// switch, so the message and chat cases can use it; for a group row it stays empty.
		MSGData data = new MSGData();
		int groupPos, childPos;

		// Logs the type left behind by onCreateContextMenu, before the next line recomputes it.
		Log.e(getClass().getSimpleName(), "onContextSeleted"+String.valueOf(SELECTEDTYPE));
		SELECTEDTYPE = ExpandableListView.getPackedPositionType(info.packedPosition);
		if(SELECTEDTYPE == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
		{
			// 인원에 대해서 선택됐을경우에는 그렇지않을경우에는(그룹이 선택되엇을 경우에는) getGroup, 아니면 getChild
			groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

			if(app.isOn_off_view()){//만약 온 오프 뷰
				fromName = adapter.getChildRealName(groupPos, childPos);
				fromID = adapter.getChildUserID(groupPos, childPos);
				fromNickName = adapter.getChildNickName(groupPos, childPos);
			}else{//온 오프 뷰가 아니라면
				fromName = allAdapter.getChildRealName(groupPos, childPos);
				fromID = allAdapter.getChildUserID(groupPos, childPos);
				fromNickName = allAdapter.getChildNickName(groupPos, childPos);
			}

			data.setID(fromID);
			data.setRealName(fromName);
			
			data.setNickName(fromNickName);
		}
		

		switch (item.getItemId()) {
		// Sends the child's client ID, held in groupID, together with its user ID; nothing is
		// removed locally, so the list changes only when the adapters are refreshed, as by the
		// groupListdataChanged callback.
		case DELETE_FRIEND:
			int groupNum = 0, childNum = 0;
			groupNum = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			childNum = ExpandableListView.getPackedPositionChild(info.packedPosition);
			if(app.isOn_off_view()){
				groupID = String.valueOf(adapter.getChildClientID(groupNum, childNum));
				fromID = adapter.getChildUserID(groupNum, childNum);
			}else{
				groupID = String.valueOf(allAdapter.getChildClientID(groupNum, childNum));
				fromID = allAdapter.getChildUserID(groupNum, childNum);
			}
			try {
				app.getNSInterface().deleteFriend(groupID, fromID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return true;
		case SENGDINGMSG:
			PostMsg postMsg = new PostMsg(this, data);
			postMsg.show();
			return true;
		case DOINGCHAT:
			try {
				// The friend's ID is sent with one trailing space appended; for example "abc" goes
				// out as "abc ".
				app.getNSInterface().ress(data.getID()+" ");
			} catch (RemoteException e) {
				e.printStackTrace();
				
			}
			return true;
		case BLOCK_FRIEND:
			int groupnum , childnum;
			Log.w("BlockFriends", "BlockFriend start");
			String destinationID, clientid;
			groupnum = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			childnum = ExpandableListView.getPackedPositionChild(info.packedPosition);
			if(app.isOn_off_view()){
				FABR = adapter.getFABR(groupnum, childnum);
				clientid = String.valueOf(adapter.getChildClientID(groupnum, childnum));
				destinationID = adapter.getChildUserID(groupnum, childnum);
			}else{
				FABR = allAdapter.getFABR(groupnum, childnum);
				clientid = String.valueOf(allAdapter.getChildClientID(groupnum, childnum));
				destinationID = allAdapter.getChildUserID(groupnum, childnum);
			}


			Log.w("selected Child FABR", FABR);
			// FABR "1101" sends blockFriend and "1011" sends unBlockFriend; any other value makes
			// no service call, yet the item still reports as handled.
			if(FABR.equals("1101")){ // 차단안된 상태에서 차단할때.
				try {
					app.getNSInterface().blockFriend(clientid, destinationID);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				Log.w("BlockFriends", "BlockFriend end");
			} else if(FABR.equals("1011")){
				try {
					app.getNSInterface().unBlockFriend(clientid, destinationID);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				Log.w("BlockFriends", "unBlockFriend end");
			}
			return true;
		case DELETEGROUP:

			// The group and its ID are stored before showDialog, because the confirm button runs
			// later and reads the group back through getSelectedGroup.
			groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			Group group;
			if(app.isOn_off_view()){
				group= (Group)adapter.getGroup(groupPos);
				groupID = String.valueOf(adapter.getGroupId(groupPos));
			}else{
				group= (Group)allAdapter.getGroup(groupPos);
				groupID = String.valueOf(allAdapter.getGroupId(groupPos));
			}
			setSelectedGroup(group);
			setSelectedGroupID(groupID);
			showDialog(DIALOG_DELETE_YES_NO_MESSAGE);
			return true;
		case SENDINGMULTIMSG:
			ChoiceMultiMSGDialog dial = new ChoiceMultiMSGDialog(GroupActivity.this);
			dial.show();
			return true;
		case MOVE_FRIEND:
			// The Friend object is stored so the move dialog's button can read its current group,
			// client ID and user ID.
			groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
			Friend friend;
			if(app.isOn_off_view()){
				friend=adapter.getChildObj(groupPos, childPos);
			}else{
				friend=allAdapter.getChildObj(groupPos, childPos);
			}
			setSelectedFriend(friend);
			showDialog(DIALOG_MOVE_FRIEND);
			return true;
		case UPDATE_GROUP:
			// The selected group is both stored and handed straight to PostMsg.
			groupPos=ExpandableListView.getPackedPositionGroup(info.packedPosition);
			Group selGroup;
			if(app.isOn_off_view()){
				selGroup= (Group)adapter.getGroup(groupPos);
			}else{
				selGroup= (Group)allAdapter.getGroup(groupPos);
			} 
			setSelectedGroup(selGroup);
			PostMsg groupPostMsg = new PostMsg(this, selGroup);
			groupPostMsg.show();
			return true;
		}
		return false;
	}

	/**
	 * Refreshes the header from the Owner singleton each time the screen returns, so changes made
	 * while it was hidden appear; setOwnerState picks the icon.
	 */
	protected void onResume() {

		Owner owner = Owner.getInstance();
		String id = owner.getId(); 
		String name = owner.getRealName(); 
		String ownerNickName = owner.getNickName();
		String state = owner.getState();
	
		setOwnerState(state);
		myNameTextView.setText(name+"("+id+")");
		myNicknameTextView.setText(ownerNickName);
		app.setForgroundGroupListActivity(true);
	
		super.onResume();
	}
	/**
	 * When returning from the stopped state with the login flag false, it opens account selection
	 * in a new task and finishes this screen.
	 */
	protected void onRestart() {
		
		if(!app.isLogin()){
			Intent intent = new Intent(GroupActivity.this, ChooseAccountActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
		super.onRestart();
	}

	protected void onStop() {
		app.setForgroundGroupListActivity(false);
		super.onStop();
	}

	/**
	 * Unregisters the same callback object that onCreate registered, so the service stops calling
	 * into a destroyed activity.
	 */
	protected void onDestroy() {
		try {
			app.getNSInterface().unregisterCallback(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Builds the dialog for each ID that showDialog passes in; an unknown ID returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
		case DIALOG_MOVE_FRIEND:
			LayoutInflater inflater = LayoutInflater.from(this);
			View textEntryView = inflater.inflate(R.layout.selectedmove_view, null);
			final Spinner groupSpinner = (Spinner)textEntryView.findViewById(R.id.selecte_group_sppiner);
			ArrayList<String> groupNameList = new ArrayList<String>();
			final ArrayList<Group> list;
			// Group names are taken in order from the list the current view uses, so spinner
			// position i maps to list.get(i).
			if(app.isOn_off_view()){
				
				list=app.getGroupList();
			}else{
				list=app.getAll_view_groupList();
			}
			for (int i = 0; i < list.size(); i++) {
				groupNameList.add(list.get(i).getGroupName());
			}
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groupNameList);
			groupSpinner.setAdapter(dataAdapter);
			groupSpinner.setPrompt("그룹 목록");
			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.btn_star_big_on)
			.setTitle("친구이동")
			.setView(textEntryView)
			.setPositiveButton("이동", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					final Friend friend = getSelectedFriend();
					String currentGroupID = String.valueOf(friend.getBelongToGroupID());
					String friendClientID = String.valueOf(friend.getClientID());
					String friendID = friend.getId();
					int sel = groupSpinner.getSelectedItemPosition();
					// Example: if the third name is chosen, sel is 2 and the target ID comes from
					// list.get(2); the friend's own belongToGroupID is sent as the source group.
					String selectedGroupID = String.valueOf(list.get(sel).getGroupID());
					Log.w("current GroupID", currentGroupID );
					Log.w("selected GroupID", selectedGroupID);
					try {
						app.getNSInterface().moveFriend(friendClientID, friendID, currentGroupID, selectedGroupID);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			})
			.create();
			break;
		case DIALOG_OWNER_STATE: // 자신의 상태 변경
			dialog = new AlertDialog.Builder(GroupActivity.this)
			.setTitle("내 상태변경")
			.setItems(R.array.userState,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final String[] array = getResources().getStringArray(R.array.userState);
					// Item 6 opens the nickname dialog, item 5 sends UserState[6], and any other
					// item sends UserState[which]; for example, item 2 sends UserState[2].
					if(which == 6){  // 대화명 설정
						showDialog(DIALOG_OWNER_NICK);
					}else if(which == 5){
						try {
							app.getNSInterface().setState(UserState.UserState[which+1]);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					else{ // 나머지 상태 변경
						try {
							app.getNSInterface().setState(UserState.UserState[which]);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}).create();
			break;
		case DIALOG_FRIEND_ADD: // 친구 추가
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View textEntryView_addFriend = layoutInflater.inflate(R.layout.add_friend_dialog, null);
			final EditText addFriendid = (EditText)textEntryView_addFriend.findViewById(R.id.add_friend_edit);
			final Spinner groupSpinner2 = (Spinner) textEntryView_addFriend.findViewById(R.id.add_friend_spinner);
			ArrayList<String> groupNameList2 = new ArrayList<String>();
			// This spinner always lists app.getGroupList(), whatever the view flag is, and the
			// button indexes that same list by spinner position.
			for (int i = 0; i < app.getGroupList().size(); i++) {
				groupNameList2.add(app.getGroupList().get(i).getGroupName());
			}
			String firstGroupName = app.getGroupList().get(0).getGroupName();//현재 첫번쨰 그룹을 의미한다.
			ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groupNameList2);
			groupSpinner2.setAdapter(dataAdapter2);
			groupSpinner2.setPrompt("그룹목록");
			dialog = new AlertDialog.Builder(GroupActivity.this)
			.setIcon(R.drawable.menu_addfriend)
			.setTitle("친구추가")
			.setView(textEntryView_addFriend)
			.setPositiveButton("추가", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					String groupNum, addID;
					int pos = groupSpinner2.getSelectedItemPosition();
					
					groupNum = String.valueOf(app.getGroupList().get(pos).getGroupID()); 
					Log.w(getClass().getSimpleName(), "selected GROUP NUM NAME"+groupNum+" "+app.getGroupList().get(pos).getGroupName());
					// Surrounding spaces are trimmed from the typed ID before addFriend is called.
					addID = addFriendid.getText().toString().trim();
					try {
						app.getNSInterface().addFriend(addID, groupNum);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			})
			.create();
			break;
		case DIALOG_DELETE_YES_NO_MESSAGE:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("그룹 삭제 하시겠습니까 ?")
			.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					Group group = getSelectedGroup();
					// A group with ID 0, or a group that still holds friends, is refused with a
					// toast; only an empty group with a nonzero ID reaches deleteGroup.
					if(group.getGroupID()==0){// 기타그룹은 0인데  
						Toast.makeText(GroupActivity.this, "기타 그룹은 삭제 할수 없습니다.",  Toast.LENGTH_LONG).show();
					}else{
						if(group.getFreinds().size()>0){
							Toast.makeText(GroupActivity.this, "그룹내에 친구가 있습니다.\n 친구 이동후 삭제하세요",  Toast.LENGTH_LONG).show();
						}else{
							String groupID = String.valueOf(group.getGroupID());
							try {
								app.getNSInterface().deleteGroup(groupID);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
				}	
			})
			.create();
			break;
		case DIALOG_OWNER_NICK: // 자신의 대화명 변경
			LayoutInflater inflater3 = LayoutInflater.from(this);
			final View textEntryView3 = inflater3.inflate(R.layout.nickname, null);
			
			dialog = new AlertDialog.Builder(GroupActivity.this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("내 대화명 설정")
			.setView(textEntryView3)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					EditText edit=(EditText)textEntryView3.findViewById(R.id.usernickname_edit);
					// The header text is updated from the field before setNick is sent, and it is
					// not reverted if that call throws.
					myNicknameTextView.setText(edit.getText().toString());
					try {
						app.getNSInterface().setNick(edit.getText().toString());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();

			break;
		default:
			dialog = null;
		}
		return dialog;
	}



	/**
	 * Both adapters are refreshed, not just the installed one, because the view toggle can swap in
	 * the other at any time. The work is posted to the UI thread because the service callback
	 * calls this method.
	 */
	public void dataChanged(){
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
				allAdapter.notifyDataSetChanged();
				allAdapter.notifyDataSetInvalidated(); 
			}
		});

	}
	/**
	 * Maps the state code to an icon: "O" online, "A" and "M" away, "B" and "P" busy, "F" and "X"
	 * offline; any other code leaves the icon as it was.
	 */
	public void setOwnerState(final String state){
		runOnUiThread(new Runnable() {
			public void run() {
				if(state.equals("O"))
					myStateImageView.setImageResource(R.drawable.online);
				else if(state.equals("A"))
					myStateImageView.setImageResource(R.drawable.away);
				else if(state.equals("B"))
					myStateImageView.setImageResource(R.drawable.busy);
				else if(state.equals("P"))
					myStateImageView.setImageResource(R.drawable.busy);
				else if(state.equals("M"))
					myStateImageView.setImageResource(R.drawable.away);
				else if(state.equals("F"))
					myStateImageView.setImageResource(R.drawable.offline);
				else if(state.equals("X"))
					myStateImageView.setImageResource(R.drawable.offline);
			}
		});
	}

	/**
	 * Invoked by the service's kill callback; finishing leads to onDestroy, which unregisters the
	 * callback.
	 */
	public void fromNotificationServerKill(){
		Log.e(getClass().getSimpleName(), "FINISH GroupActivity");
		finish();
	}
	/**
	 * The delete-group case stores this ID, but the delete confirmation takes its ID from the
	 * stored Group instead.
	 */
	public void setSelectedGroupID(String selectedGroupID) {
		this.selectedGroupID = selectedGroupID;
	}

	public String getSelectedGroupID() {
		return selectedGroupID;
	}

	public void setSelectedGroup(Group selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	public Group getSelectedGroup() {
		return selectedGroup;
	}
	
	public void setSelectedFriend(Friend selectedFriend) {
		this.selectedFriend = selectedFriend;
	}

	public Friend getSelectedFriend() {
		return selectedFriend;
	}
}
