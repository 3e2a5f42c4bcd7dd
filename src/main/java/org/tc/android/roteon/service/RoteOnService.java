/*
 * Runs an Android service that links bound activities to the messenger's network clients and keeps
 * chat state in the app-wide ChatList. The login binder works in order: startDsServer gets the
 * notification server address, then confirmNsServer connects nsClient and gives it this service's
 * binders, and startThread on the main binder runs that client. After that, nsClient calls back
 * into the main binder for incoming messages, friend logins, invites and chat replies. Each event
 * is either broadcast to the registered activity callbacks, when the matching activity is in
 * front, or posted as a status-bar notification. Chat rooms are ChatIDAndSessionClient entries
 * whose SessionClient carries its position in ChatList as sessionIndex, and the session binder
 * looks rooms up by that index.
 */
package org.tc.android.roteon.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import org.tc.android.roteon.ChatListActivity;
import org.tc.android.roteon.ConsentActivity;
import org.tc.android.roteon.GroupActivity;
import org.tc.android.roteon.MSGListActivity;
import org.tc.android.roteon.R;
import org.tc.android.roteon.RoteOnApp;
import org.tc.android.roteon.entity.ChatIDAndSessionClient;
import org.tc.android.roteon.entity.ChatList;
import org.tc.android.roteon.entity.Friend;
import org.tc.android.roteon.entity.FriendsList;
import org.tc.android.roteon.entity.MSGList;
import org.tc.android.roteon.nateon.DispatchClient;
import org.tc.android.roteon.nateon.NotificationClient;
import org.tc.android.roteon.nateon.SessionClient;

public class RoteOnService extends Service {
	
	public static final String ROTEONSERVICE= "org.example.android.roteon.service.RoteOnService.SERVICE"; 
	/**
	 * Posting with an ID that is already showing replaces that notification. NOTIFY is shared by
	 * message and friend-login alerts, and NOTIFYCHAT by chat invites and chat replies, so each
	 * replaces the other.
	 */
	private static int NOTIFY = 8193; // 글올래떳을때!
	private static int NOTIFYCHAT = 8195; // 채팅왔을때!
	/**
	 * Used only by inviteMe, so a newer invite notification replaces an older one still showing.
	 */
	private static int NOTIFYINVITEME = 8196;
	private boolean restartSession = false;
	private NotificationManager notificationManager; // 노티피케이션
	private ConnectivityManager networkManager;
	/**
	 * Both snapshots are read once in onCreate; networkReceiver does not update them.
	 */
	NetworkInfo mobile;
	NetworkInfo wifi;
	/**
	 * Replaced on every startDsServer call.
	 */
	private DispatchClient dsClient;
	private NotificationClient nsClient; //노티피케이션 클라이언트 객체
	private SessionClient ss;
	private RoteOnApp app;
	private MSGData msgData; //노티피케이션 글과 내 아이디 담는 클래스
	/**
	 * Null until startDsServer runs; confirmNsServer checks for null before connecting.
	 */
	private String nsIP;
	/**
	 * Space-separated partner ids saved by ress and split by fromNSClientRess when the server
	 * answers; a second ress before that answer overwrites the first list.
	 */
	private String sendChatIDs;
	int nsPort;
	protected Thread notificationThread; // 노티피케이션 스레드 변수
	/**
	 * One RemoteCallbackList per kind of listener; each list is keyed by the callback's binder, so
	 * registering the same listener twice leaves one entry. Each list drops a listener whose
	 * process has died.
	 */
	final RemoteCallbackList<IRemoteServiceCallback> mCallbacks = new RemoteCallbackList<IRemoteServiceCallback>();
	final RemoteCallbackList<IRemoteLoginCallback> mLoginCallbacks = new RemoteCallbackList<IRemoteLoginCallback>();
	final RemoteCallbackList<IRemoteMSGCallback> mMSGCallbacks = new RemoteCallbackList<IRemoteMSGCallback>();
	final RemoteCallbackList<IRemoteChatListCallback> mChatListCallbacks = new RemoteCallbackList<IRemoteChatListCallback>();
	final RemoteCallbackList<IRemoteSessionCallbackInterface> mSessionCallbacks = new RemoteCallbackList<IRemoteSessionCallbackInterface>();
	public static final String NOTIFICATIONSERVERID = "notificationServerID";
	public static final String NOTIFICATIONSERVERPORT = "notificationServerPort";
	public static final String USERID = "userID";
	public static final String USERPASS = "userPW";
	
	/**
	 * Only logs connectivity changes. It is registered in onCreate and unregistered in onDestroy,
	 * and those two calls must stay paired, because unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("MAINRECEIVER",intent.getAction().toString());
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				Log.e("RECEIVER","CONNECTIVITY_ACTION");
			}
		}
	};
	
	
	@Override
	public void onCreate() {
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		networkManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		mobile = networkManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifi = networkManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The application singleton gives the binders the foreground-activity flags and the group,
		// friend and message lists.
		app = RoteOnApp.getApp();
		nsClient = new NotificationClient();
		// The thread is made here and is started by startThread, which replaces it once finished.
		notificationThread = new Thread(nsClient);
		registerReceiver(networkReceiver, intentFilter);
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy() {
		Log.w("ENDSERVICE", "onDestory");
		notificationManager = null;
		app.getChatList();
		ChatList cList = ChatList.getInstance();
		// Each chat's SessionClient is reached through ChatList, so every session logs out here,
		// before cList.clear() below empties the list.
		if(cList.size()>0){
			for(int i=0;i<cList.size();i++){
				cList.get(i).getSessionClient().logoutMe();
			}
		}
		// Closing the connection ends the notification thread.
		nsClient.close();
		nsClient = null;
		notificationThread = null;
		// Resets login state and group views before the app-wide lists are cleared, so a later
		// login starts from empty state.
		app.setLogin(false);
		app.getGroupList().clear();
		app.getAll_view_groupList().clear();
		app.setOn_off_view(true);
		cList.clear();
		app.getFriendList();
		FriendsList.getInstance();
		app.getMsgList();
		MSGList msgList = MSGList.getInstance();
		msgList.clear();
		Log.e(getClass().getSimpleName(), "start activity not yet");
		// Calls the application's onTerminate directly, before the receiver is unregistered.
		RoteOnApp.getApp().onTerminate();
		unregisterReceiver(networkReceiver);
		Log.e(getClass().getSimpleName(), "already start activity");
		super.onDestroy();
	}

	/**
	 * Only defers to Service; all work reaches this service through the binders returned by
	 * onBind.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.e("Service", "onBind");
		// The bind intent's action must be the full class name of one of the three AIDL
		// interfaces. For any other action onBind returns null, so the client gets no binder.
		if(IRemoteLoginInterface.class.getName().equals( intent.getAction() )){
			Log.e("service", IRemoteLoginInterface.class.getName());
			return mRemoteLoginInterfaceBinder;
		}else if(IRemoteInterface.class.getName().equals(intent.getAction())){
			Log.e("service", IRemoteInterface.class.getName());
			return mRemoteInterfaceBinder;
		}else if(IRemoteSessionInterface.class.getName().equals(intent.getAction())){
			Log.e("service", IRemoteSessionInterface.class.getName());
			return mRemoteSessionInterfaceBinder;
		}
		return null;
	}	
	
	private final IRemoteLoginInterface.Stub mRemoteLoginInterfaceBinder = new IRemoteLoginInterface.Stub() {

		public void registerCallback(IRemoteLoginCallback cb)throws RemoteException {
			if(cb !=null){
				mLoginCallbacks.register(cb);
			}
		}

		public void unregisterCallback(IRemoteLoginCallback cb)throws RemoteException {
			if(cb !=null){
				mLoginCallbacks.unregister(cb);
			}
		}
		
		// Each call makes a new DispatchClient, asks it about ID and overwrites nsIP with the
		// address it reports, so confirmNsServer uses the latest address.
		public void startDsServer(final String IP, final int port,String ID)throws RemoteException {
			dsClient = new DispatchClient(IP,port);
			//노티피케이션 서버(Notification client)의 주소를 받는다.
			dsClient.dispatch(ID);
			nsIP = dsClient.getNSAddr();		
		}
		
		// Must follow startDsServer; if nsIP is still null it reports a login error to the login
		// listeners and does not connect.
		public void confirmNsServer()throws RemoteException {
			// The dispatch server hung up without an address.
			if (nsIP == null) {
				LoginError();
				return;
			}
			//노티피케이션 서버주소로 접속한다
			nsClient.connect(nsIP, 5004);
			//콜백 객체 등록.
			nsClient.addIRemoteMessanger(mRemoteInterfaceBinder);
			// Registering both binders lets nsClient report server events to the main binder and
			// login results back to this login binder.
			nsClient.addIRemoteLogin(mRemoteLoginInterfaceBinder);
			nsClient.notification();
			
		}
		
		public void LoginError() {
			//콜백 반복문.
			int i=0;
			// A RemoteException from one listener is caught per item, so the remaining listeners
			// are still told.
			final int N = mLoginCallbacks.beginBroadcast();
			Log.e("mLoginCallbacks..", String.valueOf(N));
			for(i=0; i<N; i++){
				try {
					mLoginCallbacks.getBroadcastItem(i).logInError();
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}		
			}
			// Every beginBroadcast must be matched by finishBroadcast, or the next beginBroadcast
			// on this list throws IllegalStateException.
			mLoginCallbacks.finishBroadcast();
		}
		// Same broadcast pattern as LoginError, calling logInSucess on each login listener.
		public void LoginSuccess()throws RemoteException {
			//콜백 반복문.
			int i=0;
			final int N = mLoginCallbacks.beginBroadcast();
			Log.e("mLoginCallbacks..", String.valueOf(N));
			for(i=0; i<N; i++){
				try {
					mLoginCallbacks.getBroadcastItem(i).logInSucess();
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}			
			}
			mLoginCallbacks.finishBroadcast();
		}
	};
	
	
	/**
	 * Main binder: requests pass to the notification client nsClient, and calls from nsClient fan out to bound
	 * activities or to status-bar notifications.
	 */
	private final IRemoteInterface.Stub mRemoteInterfaceBinder = new IRemoteInterface.Stub() {

		// Passes the recipient id and text from the parcelled MSGData to nsClient.
		public void sendMSG(MSGData d) throws RemoteException {
			nsClient.sendPost(d.getID(), d.getMSG());
		}
		
		public MSGData getFromInstanceMSG() throws RemoteException {
			return null;
		}

		// The message is added to MSGList before either branch, so an activity in front or one
		// opened from the notification reads it from the list.
		public void fromInstanceMSG(MSGData d) throws RemoteException {
			app.getMsgList();
			MSGList msgList = MSGList.getInstance();
			msgList.add(d);
			
			//MSGLIST액티비티가 올라와 있을경우에...
			RoteOnApp app =RoteOnApp.getApp();
			// With the message list in front, listeners are told to reload and no status-bar
			// notification is posted.
			if(app.isForgroundMSGActivity()){
				int i=0;
				final int N = mMSGCallbacks.beginBroadcast();
				for(i=0; i<N; i++){
					mMSGCallbacks.getBroadcastItem(i).MSGListDataChanged();
				}
				mMSGCallbacks.finishBroadcast();
			}else{
				// Uses the older Notification constructor: icon, ticker text and time of posting.
				Notification notify = new Notification( android.R.drawable.stat_notify_chat  , d.getRealName()+"의 쪽지"  , System.currentTimeMillis());
				//noti.number++;는  카운팅값을 1씩 증가시킴
				notify.number++;
				notify.flags |=Notification.FLAG_SHOW_LIGHTS;
				//notify.vibrate = 진동 패턴 (대기, 진동 시간을 번갈아 ms 단위로 지정)
				notify.vibrate = new long[] { 200, 200, 600, 600, 600, 200 };
				
				//선택하면 노티피케이션이 자동으로 지워짐
				notify.flags |= Notification.FLAG_AUTO_CANCEL;
				if (notify.number < 2) {// 카운팅 1이면 초록
					notify.ledARGB = 0xff00ff00;
					notify.ledOnMS = 1000; //1초동안 on
					notify.ledOffMS = 1000; //1초동안 off
					}
					else if(notify.number < 3) {// 카운팅 2이면 파랑
									notify.ledARGB = 0xff0000ff;
									notify.ledOnMS = 750; //0.75초동안 on
									notify.ledOffMS = 750; //0.75초동안 off
									}
					else if(notify.number < 4) {// 카운팅 3이면 하얀
									notify.ledARGB = 0xffffffff;
									notify.ledOnMS = 500; //0.5초동안 on
									notify.ledOffMS = 500; //0.5초동안 off
									}
					else{// 카운팅 4부터는 빠른 빨강
									notify.ledARGB = 0xffff0000;
									notify.ledOnMS = 50; //0.05초동안 on
									notify.ledOffMS = 50; //0.05초동안 off
									}	
				
				// Tapping the notification opens MSGListActivity.
				Intent notificationIntent = new Intent(RoteOnService.this, MSGListActivity.class);
				//Context context, int requestCode,Intent intent, int flags
				PendingIntent intentBack =PendingIntent.getActivity(RoteOnService.this, 0, notificationIntent, 0); 
				// Sets the title (sender's real name), the text and the tap intent shown in the
				// expanded notification.
				notify.setLatestEventInfo(RoteOnService.this, d.getRealName(), "쪽지 내용을 보실려면 클릭하세요", intentBack);
				// Shares the NOTIFY id with friend-login alerts, so whichever comes later replaces
				// the other.
				notificationManager.notify(NOTIFY, notify);
			}
		}
		
		// Logs the nickname, then hands it to nsClient.
		public void setNick(String nickName) throws RemoteException {
			Log.e("serVice",nickName);
			nsClient.setNick(nickName);
		}
		
		// Listeners for the message list screen; fromInstanceMSG and fromKill broadcast to them.
		public void registerMSGCallback(IRemoteMSGCallback msgcb)throws RemoteException {
			if(msgcb != null){
				mMSGCallbacks.register(msgcb);
			}
		}
		
		public void unregisterMSGCallback(IRemoteMSGCallback msgcb)throws RemoteException {
			if(msgcb != null){
				mMSGCallbacks.unregister(msgcb);
			}
		}
		
		/**
		 * 파라메터로 받는 cb를 콜백 리스트에 추가함
		 */
		public void registerCallback(IRemoteServiceCallback cb) throws RemoteException {
			if(cb != null) {
				mCallbacks.register(cb);
				Log.e("registerCallback...", cb.toString());
			}
		}
		
		/**
		 * 파라메터로 받는 cb를 콜백 리스트에서 삭제함
		 */
		public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException {
			if(cb != null) {
				mCallbacks.unregister(cb);
			}
		}
		
		// Listeners for the chat list screen; fromNSClientINVT, fromNSClientRess and fromKill
		// broadcast to them.
		public void registerChatListCallback(IRemoteChatListCallback cb) throws RemoteException{
			if(cb!=null){
				mChatListCallbacks.register(cb);
			}		
		}
		
		public void unregisterChatListCallback(IRemoteChatListCallback cb) throws RemoteException{
			if(cb!=null){
				mChatListCallbacks.unregister(cb);
			}		
		}
		
		public void startThread() throws RemoteException {
			// Calling startThread while the thread is running only logs. A finished thread can't start
			// again, so a new one runs the client.
			if(!notificationThread.isAlive()) {
				Log.e("RoteOnService","IF NS THREAD STATE :" + String.valueOf(notificationThread.isAlive()));
				// A thread still in NEW state is started as it is. For example, the first call
				// starts the thread made in onCreate, and a call after nsClient's run has ended
				// builds a new Thread on the same nsClient.
				if(notificationThread.getState() == Thread.State.TERMINATED) notificationThread = new Thread(nsClient);
				notificationThread.start();
			}else{
				Log.e(getClass().getSimpleName(),"ELSE NS THREAD STATE :" + String.valueOf(notificationThread.isAlive()));
			}
		}
		
		// Passes the user's state string to nsClient.
		public void setState(String state) throws RemoteException {
			nsClient.setState(state);
		}
		
		/**
		 * NS 클라이언트에서 그룹리스트 변동사항 발생시 콜백패턴으로
		 * 바인딩된 액티비티에게 알려줌
		 */
		public void groupListChanged() throws RemoteException {
			//콜백 반복문.
			int i=0;
			// Logs nsClient itself, not a count.
			Log.e("mCallbackBroad..", String.valueOf(nsClient));
			final int N = mCallbacks.beginBroadcast();
			for(i=0; i<N; i++){
				mCallbacks.getBroadcastItem(i).groupListdataChanged();
			}
			mCallbacks.finishBroadcast();
		}
		
		/**
		 * 친구가 접속 했을떄 NS로 부터 호출함.
		 */
		public void loginFriend(Friend friend) throws RemoteException {
			
			// Listeners are told when the group list screen is in front or when
			// isNotificationBroadCast is false. For example, with the group list in the background
			// and that flag true, a status-bar notification is posted instead.
			if(app.isForgroundGroupListActivity()||!app.isNotificationBroadCast()){
				int i=0;
				final int N = mCallbacks.beginBroadcast();
				for(i=0; i<N; i++){
					// Listeners get only the friend's real name.
					mCallbacks.getBroadcastItem(i).loginFriend(friend.getRealName());
				}
				mCallbacks.finishBroadcast();
			}else{
				Notification notify = new Notification(R.drawable.mini_online, friend.getRealName()+"접속했습니다.", System.currentTimeMillis());
				//noti.number++;는  카운팅값을 1씩 증가시킴
				notify.number++;
				notify.flags |=Notification.FLAG_SHOW_LIGHTS;
				//notify.vibrate = 진동 패턴 (대기, 진동 시간을 번갈아 ms 단위로 지정)
				notify.vibrate = new long[] { 200, 200, 600, 600, 600, 200 };
				
				//선택하면 노티피케이션이 자동으로 지워짐
				notify.flags |= Notification.FLAG_AUTO_CANCEL;
				// Here too number is 1, so the green 1000 ms branch runs.
				if (notify.number < 2) {// 카운팅 1이면 초록
					notify.ledARGB = 0xff00ff00;
					notify.ledOnMS = 1000; //1초동안 on
					notify.ledOffMS = 1000; //1초동안 off
					}
					else if(notify.number < 3) {// 카운팅 2이면 파랑
									notify.ledARGB = 0xff0000ff;
									notify.ledOnMS = 750; //0.75초동안 on
									notify.ledOffMS = 750; //0.75초동안 off
									}
					else if(notify.number < 4) {// 카운팅 3이면 하얀
									notify.ledARGB = 0xffffffff;
									notify.ledOnMS = 500; //0.5초동안 on
									notify.ledOffMS = 500; //0.5초동안 off
									}
					else{// 카운팅 4부터는 빠른 빨강
									notify.ledARGB = 0xffff0000;
									notify.ledOnMS = 50; //0.05초동안 on
									notify.ledOffMS = 50; //0.05초동안 off
									}	
				
				// Tapping opens GroupActivity.
				Intent notificationIntent = new Intent(RoteOnService.this, GroupActivity.class);
	            //Context context, int requestCode,Intent intent, int flags
	            PendingIntent intentBack =PendingIntent.getActivity(RoteOnService.this, 0, notificationIntent, 0); 
	            // The title is the friend's real name and the text is the nickname.
	            notify.setLatestEventInfo(RoteOnService.this, friend.getRealName(), friend.getNickName(), intentBack);
	            notificationManager.notify(NOTIFY, notify);
			}
		}
		
		// The ids must be stored before nsClient.ress(), because the server's reply comes back
		// through fromNSClientRess, which reads sendChatIDs.
		public void ress(String sendID) throws RemoteException {
			sendChatIDs = sendID;
			nsClient.ress();
		}
		
		/**
		 * 기존 채팅 세션을 새 세션 클라이언트로 다시 연결하고
		 * 대화 상대들을 다시 초대함.
		 */
		public void fromNSClientRestartRess(String ip, int port, String key, int sessionIndex) throws RemoteException {
			// Rebuilds the room at sessionIndex around a new SessionClient with the new address
			// and key, then invites its saved partners again.
			Log.d("fromNSRESTARTRESS", String.valueOf(sessionIndex));
			app.getChatList();
			ChatList chatList = ChatList.getInstance();
			
			// sessionIndex must be a valid position in ChatList.
			ChatIDAndSessionClient chatIDAndSession = chatList.get(sessionIndex);
			Log.d("sessionThreadState", String.valueOf(chatIDAndSession.getSessionClient().isThreadState()));
			// The old client's thread flag is cleared before the room's slot gets the new client.
			chatIDAndSession.getSessionClient().setThreadState(false);
			Log.d("sessionThreadState", String.valueOf(chatIDAndSession.getSessionClient().isThreadState()));
			
			Log.d("test","1");
			
			Log.d("test","2");
			SessionClient ssClient = new SessionClient();
			Log.d("test","3");
			ssClient.setIp(ip);
			Log.d("test","4");
			ssClient.setPort(port);
			Log.d("test","5");
			ssClient.setKey(key);
			// The new client keeps the same sessionIndex, so the room stays at its position in
			// ChatList.
			ssClient.setSessionIndex(sessionIndex);
			ssClient.addSessionInterface(mRemoteSessionInterfaceBinder);
			ssClient.addNotificationInterface(mRemoteInterfaceBinder);
			// The new client is put in the room before it connects, so lookups by index find it
			// from here on.
			chatIDAndSession.setSessionClient(ssClient);
			Log.e("fromNSREstart",chatList.get(sessionIndex).getSessionClient().getIp()+" ");
			ssClient.sessionConnect(ssClient.getIp(), ssClient.getPort());
			ssClient.setThreadState(true);
			ssClient.init();
			ssClient.start();
			Log.d("sendIDLENG", String.valueOf(chatIDAndSession.getSendChatIDs().size()));
			// Each partner saved in the room is invited again to the new session address and key.
			for (int i = 0; i < chatIDAndSession.getSendChatIDs().size(); i++) {
				nsClient.invite(ip, port,
						key, chatIDAndSession.getSendChatIDs().get(i).toString());
			}
			Log.d("end....", "END IVT");
			try {
				// Blocks the calling thread 500 ms before session listeners are told the session
				// has loaded.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reaches the session binder through the application, which makes
			// completeRestartSession broadcast onSessionLoad.
			app.getSessionInterface().completeRestartSession();
			// Set after the restart broadcast, unlike the INVT and RESS paths, which set it before
			// starting the client.
			ssClient.setAlreadyConnect(false);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * NS로부터 채팅 초대(INVT)를 받은 경우 호출함.
		 */
		public void fromNSClientINVT(String id, String ip, int port, String key) throws RemoteException {
			// Looks for a one-to-one room with the inviter; rooms with more than one partner never
			// match. For example, rooms [a] and [a, b] with id a give index 0.
			boolean isAlreadyChatRoom = false;
			int index = 0;
			app.getChatList();
			ChatList chatList = ChatList.getInstance();
			for(int i=0;i<chatList.size();i++){
				if(chatList.get(i).getSendChatIDs().size()==1){
					String chatID = chatList.get(i).getSendChatIDs().get(0);
					if(chatID.equals(id)){
						isAlreadyChatRoom = true;
						index = i;
						break;
					}
				}
			}
				// On a match the room keeps its partner list and index and only gets a new
				// SessionClient; the loop's break means the first matching room is the one used.
				if(isAlreadyChatRoom){
					SessionClient sessionClient = chatList.get(index).getSessionClient();
					SessionClient sessionClient1 = new SessionClient();
					sessionClient1.setIp(ip);
					sessionClient1.setPort(port);
					sessionClient1.setKey(key);
					// Keeping index as sessionIndex lets session-binder calls for this room still
					// find it.
					sessionClient1.setSessionIndex(index);	
					sessionClient1.addSessionInterface(mRemoteSessionInterfaceBinder);
					sessionClient1.addNotificationInterface(mRemoteInterfaceBinder);
					sessionClient1.sessionConnect(sessionClient1.getIp(), sessionClient1.getPort());
					sessionClient1.setThreadState(true);	
					sessionClient1.init();
					sessionClient1.start();
					// Here the room gets its new client only after the client has started.
					chatList.get(index).setSessionClient(sessionClient1);
				}else{
					ChatIDAndSessionClient chatIDAndSession = new ChatIDAndSessionClient();				
					chatIDAndSession.getSendChatIDs().add(id);
			
					SessionClient ssClient = new SessionClient();
					ssClient.setIp(ip);
					ssClient.setPort(port);
					ssClient.setKey(key);
					// Before the add, chatList.size() is the position the room is about to take.
					// For example, with 2 rooms the new client gets index 2, and the add places
					// the room at index 2.
					ssClient.setSessionIndex(chatList.size());
					ssClient.addSessionInterface(mRemoteSessionInterfaceBinder);
					ssClient.addNotificationInterface(mRemoteInterfaceBinder);
				
					ssClient.sessionConnect(ip, port);
					ssClient.setThreadState(true);
					ssClient.init();
					ssClient.setAlreadyConnect(false);
					chatIDAndSession.setSessionClient(ssClient);	
					chatList.add(chatIDAndSession);
					// Started only after the room is in ChatList, so lookups by its index succeed.
					ssClient.start();
				}
			if(app.isForgroundChatListActivity()){
				int i=0;
				final int N = mChatListCallbacks.beginBroadcast();
				for(i=0; i<N; i++){
					// Each chat-list listener reloads and then is told the inviter's id.
					mChatListCallbacks.getBroadcastItem(i).chatListDataChanged();
					mChatListCallbacks.getBroadcastItem(i).invite(id);
				}
				mChatListCallbacks.finishBroadcast();
			}else{
				
				// name is the friend's real name when the found friend's id matches, the raw id
				// when no friend is found, and stays null otherwise.
				FriendsList friendList = FriendsList.getInstance();
		        String name = null;
				Friend f = friendList.getFriends(id);
		        if(f!=null){
		        	if(f.getId().equals(id)){
		        		name=f.getRealName();
		        	}
		        }else{
		        	name = id;
		        }
				                
				Notification notify = new Notification( android.R.drawable.stat_notify_chat  , name+"님과 채팅"  , System.currentTimeMillis());
				//noti.number++;는  카운팅값을 1씩 증가시킴
				notify.number++;
				notify.flags |=Notification.FLAG_SHOW_LIGHTS;
				//notify.vibrate = 진동 패턴 (대기, 진동 시간을 번갈아 ms 단위로 지정)
				notify.vibrate = new long[] { 200, 200, 600, 600, 600, 200 };
				
				//선택하면 노티피케이션이 자동으로 지워짐
				notify.flags |= Notification.FLAG_AUTO_CANCEL;
				if (notify.number < 2) {// 카운팅 1이면 초록
					notify.ledARGB = 0xff00ff00;
					notify.ledOnMS = 1000; //1초동안 on
					notify.ledOffMS = 1000; //1초동안 off
					}
					else if(notify.number < 3) {// 카운팅 2이면 파랑
									notify.ledARGB = 0xff0000ff;
									notify.ledOnMS = 750; //0.75초동안 on
									notify.ledOffMS = 750; //0.75초동안 off
									}
					else if(notify.number < 4) {// 카운팅 3이면 하얀
									notify.ledARGB = 0xffffffff;
									notify.ledOnMS = 500; //0.5초동안 on
									notify.ledOffMS = 500; //0.5초동안 off
									}
					else{// 카운팅 4부터는 빠른 빨강
									notify.ledARGB = 0xffff0000;
									notify.ledOnMS = 50; //0.05초동안 on
									notify.ledOffMS = 50; //0.05초동안 off
									}	
				
				Intent notificationIntent = new Intent(RoteOnService.this, ChatListActivity.class);
	            //Context context, int requestCode,Intent intent, int flags
	            PendingIntent intentBack =PendingIntent.getActivity(RoteOnService.this, 0, notificationIntent, 0); 
	            // The title is the name followed directly by the friend's nickname, or the name
	            // alone when no friend was found.
	            notify.setLatestEventInfo(RoteOnService.this, name+(f!=null ? f.getNickName() : ""), "클릭하면 채팅리스트로 이동", intentBack);
	            // Shares NOTIFYCHAT with chat replies, so the later of the two replaces the other.
	            notificationManager.notify(NOTIFYCHAT, notify);
			}
		}
		
		/**
		 * NS로부터 채팅 세션 응답(RESS)을 받은 경우 호출함.
		 */
		public void fromNSClientRess(String ip, int port, String key) throws RemoteException {

			app.getChatList();
			ChatList chatList = ChatList.getInstance();
			
			ChatIDAndSessionClient chatIDAndSession = new ChatIDAndSessionClient();
			// ress must have run first: with sendChatIDs null, split throws NullPointerException.
			// For example, "a b" gives the tokens a and b, and each becomes a partner of the new
			// room.
			String[] token = sendChatIDs.split(" ");
			for(int i=0;i<token.length;i++){
				chatIDAndSession.getSendChatIDs().add(token[i]);
			}
			SessionClient ssClient = new SessionClient();
			ssClient.setIp(ip);
			ssClient.setPort(port);
			ssClient.setKey(key);
			ssClient.setSessionIndex(chatList.size());
			ssClient.addSessionInterface(mRemoteSessionInterfaceBinder);
			ssClient.addNotificationInterface(mRemoteInterfaceBinder);
			
			// This path calls connect, while the INVT and restart paths call sessionConnect.
			ssClient.connect(ssClient.getIp(), ssClient.getPort());
			Log.w("sessionClinet IP PORT", "SsIP PORT :" + ssClient.getIp()
					+ " " + ssClient.getPort() + " " + ssClient.getKey());
			ssClient.setThreadState(true);
			ssClient.init();
			
			// Each partner is invited to the new session's address and key before the room is
			// added and its client started.
			for(int i=0; i<token.length; i++){
				nsClient.invite(ip, port, key, token[i]);
			}
			
			ssClient.setAlreadyConnect(false);
			chatIDAndSession.setSessionClient(ssClient);
			chatList.add(chatIDAndSession);
			// Started once the room is in ChatList, where its lines are kept at its index.
			ssClient.start();
			
			String showName = "";
			FriendsList friendList = FriendsList.getInstance();
			
			// Builds the ticker text. For example, tokens a and b with friends named A and B give
			// "A B ", with a trailing space.
			for(int i=0; i<token.length; i++){
				Friend f = friendList.getFriends(token[i]);
				// A partner missing from FriendsList is shown by raw id.
				showName+=(f != null ? f.getRealName() : token[i]) + " ";
			}
			
			if(app.isForgroundChatListActivity()){
				int i=0;
				final int N = mChatListCallbacks.beginBroadcast();
				for(i=0;i<N;i++){
					mChatListCallbacks.getBroadcastItem(i).chatListDataChanged();
				}
				mChatListCallbacks.finishBroadcast();
			}else{
				Notification notify = new Notification( android.R.drawable.stat_notify_chat  , showName+"와 채팅"  , System.currentTimeMillis());
				//noti.number++;는  카운팅값을 1씩 증가시킴
				notify.number++;
				notify.flags |=Notification.FLAG_SHOW_LIGHTS;
				//notify.vibrate = 진동 패턴 (대기, 진동 시간을 번갈아 ms 단위로 지정)
				notify.vibrate = new long[] { 200, 200, 600, 600, 600, 200 };
				
				//선택하면 노티피케이션이 자동으로 지워짐
				notify.flags |= Notification.FLAG_AUTO_CANCEL;
				// Here too number is 1, so the green 1000 ms branch runs.
				if (notify.number < 2) {// 카운팅 1이면 초록
					notify.ledARGB = 0xff00ff00;
					notify.ledOnMS = 1000; //1초동안 on
					notify.ledOffMS = 1000; //1초동안 off
					}
					else if(notify.number < 3) {// 카운팅 2이면 파랑
									notify.ledARGB = 0xff0000ff;
									notify.ledOnMS = 750; //0.75초동안 on
									notify.ledOffMS = 750; //0.75초동안 off
									}
					else if(notify.number < 4) {// 카운팅 3이면 하얀
									notify.ledARGB = 0xffffffff;
									notify.ledOnMS = 500; //0.5초동안 on
									notify.ledOffMS = 500; //0.5초동안 off
									}
					else{// 카운팅 4부터는 빠른 빨강
									notify.ledARGB = 0xffff0000;
									notify.ledOnMS = 50; //0.05초동안 on
									notify.ledOffMS = 50; //0.05초동안 off
									}	
				
				Intent notificationIntent = new Intent(RoteOnService.this, ChatListActivity.class);
	            //Context context, int requestCode,Intent intent, int flags
	            PendingIntent intentBack =PendingIntent.getActivity(RoteOnService.this, 0, notificationIntent, 0); 
	            // The title shows the raw space-separated ids, while the ticker above uses the
	            // resolved names.
	            notify.setLatestEventInfo(RoteOnService.this, sendChatIDs, "클릭하면 채팅리스트로 이동", intentBack);
	            notificationManager.notify(NOTIFYCHAT, notify);
			}
		}
		
		// Invites every partner of the room at index to the given session address and key. index
		// must be a valid position in ChatList.
		public void setCTOC(String ip, int port, String key, int index) throws RemoteException {
			Log.e("setCTOC", String.valueOf(index));
			app.getChatList();
			ChatList chatList = ChatList.getInstance();

			ArrayList<String> chatIDList = chatList.get(index).getSendChatIDs();

			for (int i = 0; i < chatIDList.size(); i++) {
				nsClient.invite(ip, port, key, chatIDList.get(i).toString());
			}

		}
		
		// Passes the restart flag and room index to nsClient.
		public void reStartress(boolean restart, int index) throws RemoteException {
			nsClient.ress(restart, index);
		}
		
		// Passes the owner's state code from the server to every main-screen listener.
		public void recieveOwnerStatefromNS(String stateCode)throws RemoteException {
			int i=0;
			Log.e("mCallbackBroad..", String.valueOf(nsClient));
			final int N = mCallbacks.beginBroadcast();
			for(i=0; i<N; i++){
				mCallbacks.getBroadcastItem(i).setOwnerStateCode(stateCode);
			}
			mCallbacks.finishBroadcast();
		}
		
		// Passes the friend id and target group id to nsClient.
		public void addFriend(String id,String groupID)throws RemoteException {
			nsClient.addFriend(id, groupID);
		}
		
		// Always posts a notification, whatever activity is in front; no listener is told.
		public void inviteMe(long clientID, String id,String inviteMSG)throws RemoteException {
			Notification notify = new Notification( android.R.drawable.stat_notify_chat  , id+"의 초대 메세지"  , System.currentTimeMillis());
			//noti.number++;는  카운팅값을 1씩 증가시킴
			notify.number++;
			notify.flags |=Notification.FLAG_SHOW_LIGHTS;
			//notify.vibrate = 진동 패턴 (대기, 진동 시간을 번갈아 ms 단위로 지정)
			notify.vibrate = new long[] { 200, 200, 600, 600, 600, 200 };
			
			//선택하면 노티피케이션이 자동으로 지워짐
			notify.flags |= Notification.FLAG_AUTO_CANCEL;
			// Here too number is 1, so the green 1000 ms branch runs.
			if (notify.number < 2) {// 카운팅 1이면 초록
				notify.ledARGB = 0xff00ff00;
				notify.ledOnMS = 1000; //1초동안 on
				notify.ledOffMS = 1000; //1초동안 off
				}
				else if(notify.number < 3) {// 카운팅 2이면 파랑
								notify.ledARGB = 0xff0000ff;
								notify.ledOnMS = 750; //0.75초동안 on
								notify.ledOffMS = 750; //0.75초동안 off
								}
				else if(notify.number < 4) {// 카운팅 3이면 하얀
								notify.ledARGB = 0xffffffff;
								notify.ledOnMS = 500; //0.5초동안 on
								notify.ledOffMS = 500; //0.5초동안 off
								}
				else{// 카운팅 4부터는 빠른 빨강
								notify.ledARGB = 0xffff0000;
								notify.ledOnMS = 50; //0.05초동안 on
								notify.ledOffMS = 50; //0.05초동안 off
								}	
			
			Intent notificationIntent = new Intent(RoteOnService.this, ConsentActivity.class);
			// The extras carry the inviter's id and message to ConsentActivity when the
			// notification is tapped.
			notificationIntent.putExtra(ConsentActivity.ID, id);
			notificationIntent.putExtra(ConsentActivity.INVITEMSG, inviteMSG);
            //Context context, int requestCode,Intent intent, int flags
            
            // The notification replaces the one shown, so its intent takes the new inviter's extras.
            PendingIntent intentBack =PendingIntent.getActivity(RoteOnService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
            notify.setLatestEventInfo(RoteOnService.this, id, inviteMSG, intentBack);
            // The third notification id, separate from NOTIFY and NOTIFYCHAT, so an invite does
            // not replace message or chat alerts.
            notificationManager.notify(NOTIFYINVITEME, notify);
		}

		
		// This method and the friend and group methods below pass their arguments unchanged to
		// nsClient; updateGroup calls updateGroupName.
		public void blockFriend(String clientID, String id)
				throws RemoteException {
			nsClient.blockFriend(clientID, id);
		}

		public void unBlockFriend(String clientID, String id)
				throws RemoteException {
			nsClient.unBlockFriend(clientID, id);
		}

		public void deleteFriend(String clientID, String id)
				throws RemoteException {
			nsClient.deleteFriend(clientID, id);
		}

		public void addGroup(String groupName) throws RemoteException {
			nsClient.addGroup(groupName);
		}

		public void deleteGroup(String groupID) throws RemoteException {
			nsClient.deleteGroup(groupID);
		}

		public void updateGroup(String groupID, String newGroupName)
				throws RemoteException {
			nsClient.updateGroupName(groupID, newGroupName);
		}

		public void moveFriend(String friendClientID, String friendID, String currentBeLongToGroupID, String newCurrentGroupID) throws RemoteException {
			nsClient.moveFriend(friendClientID, friendID, currentBeLongToGroupID, newCurrentGroupID);
		}
		
		// Tells every kind of listener to shut down, one list at a time; each beginBroadcast is
		// finished before the next list starts, so the four lists never broadcast at once.
		public void fromKill() throws RemoteException {
			int i=0;
			final int N = mCallbacks.beginBroadcast();
			for(i=0; i<N; i++){
				mCallbacks.getBroadcastItem(i).kill();
			}
			mCallbacks.finishBroadcast();
			
			final int M = mMSGCallbacks.beginBroadcast();
			for (int j=0; j<M; j++){
				mMSGCallbacks.getBroadcastItem(j).fromKill();
			}
			mMSGCallbacks.finishBroadcast();
			
			int k=0;
			final int K= mChatListCallbacks.beginBroadcast();
			for(k=0;k<K;k++){
				mChatListCallbacks.getBroadcastItem(k).fromkill();
			}
			mChatListCallbacks.finishBroadcast();
			
			final int L = mSessionCallbacks.beginBroadcast();
			for (int l=0; l<L; l++){
				mSessionCallbacks.getBroadcastItem(l).fromkill();
			}
			mSessionCallbacks.finishBroadcast();
		}
		
	};
	
	/**
	 * Session binder: every index argument is a room's position in ChatList, the same number
	 * stored as the room's SessionClient sessionIndex.
	 */
	private IRemoteSessionInterface.Stub mRemoteSessionInterfaceBinder = new IRemoteSessionInterface.Stub() {
		
		// Reconnects the room's current client to the address and port it already holds.
		public void confirmSsServer(int sessionIndex)throws RemoteException {
			Log.e("confirmSsserver", String.valueOf(sessionIndex));
			app.getChatList();
			ChatList chatList = ChatList.getInstance();
			
			SessionClient sessionClient = chatList.get(sessionIndex).getSessionClient();
			sessionClient.sessionConnect(sessionClient.getIp(), sessionClient.getPort());
		}
		
		// Sends the text through the session client of the room at sessionIndex.
		public void sendMSG(String msg,int sessionIndex)throws RemoteException {
			app.getChatList();
			ChatList chatList = ChatList.getInstance();
			
			SessionClient sessionClient = chatList.get(sessionIndex).getSessionClient();
			sessionClient.sendMSG(msg);
		}
		
		// sessionIndex is not passed on; every session listener is told to reload received
		// messages.
		public void recieveMSG(int sessionIndex)throws RemoteException {
			final int N = mSessionCallbacks.beginBroadcast();
			for(int i =0;i<N;i++){
				Log.e("reRessBroadCast : ", String.valueOf(i));
				mSessionCallbacks.getBroadcastItem(i).recieveMSGToActivity();
			}
			mSessionCallbacks.finishBroadcast();
		}
		
		// Clears the thread flag before init, so the room's client is reset with its thread marked
		// stopped.
		public void init(int sessionIndex)throws RemoteException {
			app.getChatList();
			ChatList chatList = ChatList.getInstance();
			
			SessionClient sessionClient = chatList.get(sessionIndex).getSessionClient();
			
			sessionClient.setThreadState(false);
			sessionClient.init();
		}
		
		// Sets the flag, then runs the client on a new Thread on every call.
		public void startThread(int sessionIndex) throws RemoteException{
			app.getChatList();
			ChatList chatList = ChatList.getInstance();
			
			SessionClient sessionClient = chatList.get(sessionIndex).getSessionClient();
			Log.e("SSStartThread",String.valueOf(sessionClient.isThreadState()));
			sessionClient.setThreadState(true);
			Thread t =new Thread(sessionClient);
			t.start();
		}
		
		public void registerSessionCallback(IRemoteSessionCallbackInterface cb) throws RemoteException {
			if(cb!=null){
				mSessionCallbacks.register(cb);
			}
		}

		public void unregisterSessionCallback(IRemoteSessionCallbackInterface cb) throws RemoteException {
			if(cb!=null){
				mSessionCallbacks.unregister(cb);
			}
		}
		
		// The room stays in ChatList after its session closes, so later rooms keep their indexes.
		public void sessionClose(int index)throws RemoteException {
			app.getChatList();
			ChatList chatList = ChatList.getInstance();
			
			SessionClient sessionClient = chatList.get(index).getSessionClient();
			
			sessionClient.setThreadState(false);
			sessionClient.close();
		}

		// Tells every session listener that the session has quit.
		public void reRess() throws RemoteException {
			final int N = mSessionCallbacks.beginBroadcast();
			for(int i =0;i<N;i++){
				Log.e("reRessBroadCast : ", String.valueOf(i));
				mSessionCallbacks.getBroadcastItem(i).fromSessionQuit();
			}
			mSessionCallbacks.finishBroadcast();
		}
		
		// Removes Id from the room's partner list; when Id is the only partner left, the session
		// closes instead and the list is kept. For example, [a, b] with Id b becomes [a], and a
		// later Id a closes the session.
		public void logout(String Id, int sessionIndex) throws RemoteException {
			Log.w("logoutSessionIndex : ",String.valueOf(sessionIndex));
			app.getChatList();
			ChatList chatList = ChatList.getInstance();
			if (chatList != null) {
				ChatIDAndSessionClient chatIDSsclient = chatList
				.get(sessionIndex);
				if(chatIDSsclient!=null){
					ArrayList<String> list = chatIDSsclient
					.getSendChatIDs();
					for (int i = 0; i < list.size(); i++) {
						String closeID = Id;
						if (list.get(i).equals(closeID)) {
							// 마지막 대화 상대가 나가면 세션을 닫음
							if (list.size() == 1) {
								Log.e("logout...", "tokenLength1");
								SessionClient sClient = chatIDSsclient
								.getSessionClient();
								sClient.setThreadState(false);
								sClient.close();
								return;
							}
							// Returning right after the remove means the index shift from the
							// removal never reaches the loop.
							list.remove(i);
							return;
						}
					}
				}
			}
		}

		// Forwards this session event to every session listener as recieve2802FromSession.
		public void recieve280() throws RemoteException {
			final int N = mSessionCallbacks.beginBroadcast();
			for(int i =0;i<N;i++){
				Log.e("reRessBroadCast : ", String.valueOf(i));
				mSessionCallbacks.getBroadcastItem(i).recieve2802FromSession();
			}
			mSessionCallbacks.finishBroadcast();
		}

		// Logs the user out of the room at sessionIndex through its session client.
		public void logoutME(int sessionIndex) throws RemoteException {
			Log.e(this.getClass().getSimpleName(),"LOGOUTME");
			app.getChatList();
			ChatList chatList = ChatList.getInstance();
			
			SessionClient sClient = chatList.get(sessionIndex).getSessionClient();
			
			sClient.logoutMe();
		}

		// Called after a restart, through the application's session interface; tells every session
		// listener the session has loaded.
		public void completeRestartSession() throws RemoteException {
			final int N = mSessionCallbacks.beginBroadcast();
			for(int i =0;i<N;i++){
				Log.e("reRessBroadCast : ", String.valueOf(i));
				mSessionCallbacks.getBroadcastItem(i).onSessionLoad();
			}
			mSessionCallbacks.finishBroadcast();
			
		}
		
		// Passes the typing indicator string to the room's session client.
		public void typing(String type,int sessionIndex)throws RemoteException {
			app.getChatList();
			ChatList chatList = ChatList.getInstance();
			
			SessionClient sClient = chatList.get(sessionIndex).getSessionClient();
			
			sClient.isType(type);
			
		}
		
		
		};
}
