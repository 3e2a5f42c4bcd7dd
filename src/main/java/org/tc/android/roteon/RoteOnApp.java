/*
 * Holds state for the whole application. It keeps a static reference to the instance, the binder
 * interfaces of three bound services (login, NS, session), and the callbacks, lists and flags that
 * screens share. Each startBind method binds its service with BIND_AUTO_CREATE, using an Intent
 * named after the AIDL interface. The matching ServiceConnection stores the proxy on connect and
 * sets it to null on disconnect, so getters return null before binding completes or after the
 * service process dies. The NS connection also registers the stored NS and message callbacks, so
 * those must be set before that binding connects. startLoteOnServiceIfNeed and
 * stopLoteOnServiceIfNeed start or stop a separate background service, guarded by mServiceStarted
 * so each acts only on a state change.
 */
package org.tc.android.roteon;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import org.tc.android.roteon.entity.ChatList;
import org.tc.android.roteon.entity.FriendsList;
import org.tc.android.roteon.entity.Group;
import org.tc.android.roteon.entity.MSGList;
import org.tc.android.roteon.entity.Owner;
import org.tc.android.roteon.nateon.SessionClient;
import org.tc.android.roteon.service.IRemoteChatListCallback;
import org.tc.android.roteon.service.IRemoteInterface;
import org.tc.android.roteon.service.IRemoteLoginCallback;
import org.tc.android.roteon.service.IRemoteLoginInterface;
import org.tc.android.roteon.service.IRemoteMSGCallback;
import org.tc.android.roteon.service.IRemoteServiceCallback;
import org.tc.android.roteon.service.IRemoteSessionCallbackInterface;
import org.tc.android.roteon.service.IRemoteSessionInterface;

public class RoteOnApp extends Application{
	
	
	/**
	 * True between a start and the next stop of the background service; only the two IfNeed
	 * methods change it.
	 */
	private boolean mServiceStarted;
	private IRemoteLoginInterface loginInterface;
	private IRemoteServiceCallback nsCallback;
	private IRemoteLoginCallback loginCallback;
	private Owner owner;
	private FriendsList friendList;
	private ArrayList<Group> groupList = new ArrayList<Group>();
	private MSGList msgList;
	private IRemoteMSGCallback msgCallback;
	
	private Resources mPrivateResources;
	/**
	 * Set by the constructor, so whichever instance was built last is what getApp and
	 * getApplication return.
	 */
	private static RoteOnApp sRoteOnApp;
	private IRemoteInterface nsInterface;
	
	private IRemoteChatListCallback chatListCallback;
	
	private boolean isLogin = false;
	private boolean isForgroundMSGActivity = false;
	private boolean isForgroundChatListActivity = false; 
	private boolean isForgroundGroupListActivity = false;
	private ChatList chatList;
	/**
	 * Live lists handed out by their getters, not copies; callers share and mutate the same
	 * objects.
	 */
	private ArrayList<SessionClient> sessionList = new ArrayList<SessionClient>();
	private IRemoteSessionInterface sessionInterface;
	private IRemoteSessionCallbackInterface sessionCallback;
	
	private ArrayList<Boolean> chatstateList = new ArrayList<Boolean>();
	
	private boolean on_off_view = true;
	
	private boolean isNotificationBroadCast = true;
	
	private ArrayList<Group> all_view_groupList = new ArrayList<Group>(); 
	
	/**
	 * Defaults to this instance; replaced only when initialize builds an instance by hand.
	 */
	private Context mApplicationContext = this;
	
	/**
	 * Publishing the instance here makes getApp usable as soon as the object exists, before
	 * onCreate runs.
	 */
	public RoteOnApp() {
		sRoteOnApp = this;
	}
	public static RoteOnApp getApp() {
		return sRoteOnApp;
	}
	/**
	 * Returns the existing instance; only when none has been constructed does it build one from
	 * the activity.
	 */
	public static RoteOnApp getApplication(Activity app) {
		if (sRoteOnApp == null) {
			initialize(app);		
		}
		return sRoteOnApp;
	}
	/**
	 * The new instance takes its context and resources from the activity, then has onCreate called
	 * directly, so bindService and startService go through the activity's Application.
	 */
	private static void initialize(Activity app) {
		sRoteOnApp = new RoteOnApp();
		sRoteOnApp.mApplicationContext = app.getApplication();
		sRoteOnApp.mPrivateResources = app.getResources();
		sRoteOnApp.onCreate();
	}	
	public Context getmApplicationContext() {
		return mApplicationContext;
	}
		
	public Owner getOwner() {
		return owner;
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(getClass().getSimpleName(),"onConfigurationChanged.");
		super.onConfigurationChanged(newConfig);
	}	

	@Override
	public Resources getResources() {
		return super.getResources();
	}
	@Override
	public void onCreate() {
		Log.d(getClass().getSimpleName(), "onCreate");
		super.onCreate(); 
	}

	@Override
	public void onLowMemory() {
		Log.d(getClass().getSimpleName(),"onLowMemory");
		super.onLowMemory();
	}
	/**
	 * bindService is asynchronous: the interface becomes available only later, in
	 * onServiceConnected. The lock is shared by all start and stop methods.
	 */
	public synchronized void startBindLogIn()
	{
		Log.e("AppLication..", "startBindLogin");
		mApplicationContext.bindService(new Intent(IRemoteLoginInterface.class.getName()), 
				mLoginServiceConnection, Context.BIND_AUTO_CREATE);
	}
	public synchronized void startBindNs()
	{
		Log.e("AppLication..", "startBindNS");
		mApplicationContext.bindService(new Intent(IRemoteInterface.class.getName()), 
				mNsServiceConnection, Context.BIND_AUTO_CREATE);
	}
	public synchronized void startBindSs()
	{
		Log.e("AppLication..", "startBindSS");
		mApplicationContext.bindService(new Intent(IRemoteSessionInterface.class.getName()), 
				mSessionServiceConnection, Context.BIND_AUTO_CREATE);
	}
	/**
	 * Unbinding needs a prior bind of the same connection; Android throws IllegalArgumentException
	 * for a connection that is not registered.
	 */
	public synchronized void stopBindLogIn()
	{
		Log.e("AppLication..", "stopBindLogin");
		mApplicationContext.unbindService(mLoginServiceConnection);
	}
	public synchronized void stopBindNs(){
		Log.e("AppLication..", "stopBindNS");
		mApplicationContext.unbindService(mNsServiceConnection);
	}
	public synchronized void stopBindSs(){
		Log.e("AppLication..", "sBindSS");
		mApplicationContext.unbindService(mSessionServiceConnection);
	}
	
	/**
	 * Example: two logins in a row start the service once; after a stop, the next call starts it
	 * again.
	 */
	public synchronized void startLoteOnServiceIfNeed() {
		if(!mServiceStarted){
			// Implicit intent by action string; the service must declare a matching intent filter
			// for startService to find it.
			Intent service = new Intent("org.hl5pma.android.roteon.service.RoteOnService.SERVICE");
			mApplicationContext.startService(service);
			mServiceStarted = true;
		}
	}
	public synchronized void stopLoteOnServiceIfNeed(){
		if(mServiceStarted){
			Intent service = new Intent("org.hl5pma.android.roteon.service.RoteOnService.SERVICE");
			mApplicationContext.stopService(service);
			mServiceStarted =false;
		}
	}
	
	/**
	 * Connects the NS interface and immediately hands it the stored callbacks.
	 */
	private ServiceConnection mNsServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			setNsInterface(IRemoteInterface.Stub.asInterface(service));	
			
			// Separate try blocks, so a failure registering the NS callback still lets the message
			// callback register.
			try {
				getNSInterface().registerCallback(nsCallback);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			try {
				getNSInterface().registerMSGCallback(msgCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		
		}

		public void onServiceDisconnected(ComponentName className) {
			// After a disconnect, Android calls onServiceConnected again if the service restarts,
			// which re-registers both callbacks.
			setNsInterface(null);	
		}
	};
	/**
	 * Only stores or clears the login proxy; RoteOn registers its own callback on it.
	 */
	private ServiceConnection mLoginServiceConnection = new ServiceConnection() { 

		public void onServiceConnected(ComponentName name, IBinder service) {
			setLoginInterface(IRemoteLoginInterface.Stub.asInterface(service));
		}

		public void onServiceDisconnected(ComponentName className) {
			setLoginInterface(null);
		}
	}; 
	/**
	 * Only stores or clears the session proxy; nothing is registered on connect.
	 */
	private ServiceConnection mSessionServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			setSessionInterface(IRemoteSessionInterface.Stub.asInterface(service));	
		}

		public void onServiceDisconnected(ComponentName className) {
			setSessionInterface(null);	
		}
	};
	
	public IRemoteServiceCallback getIRemoteNsCallback()
	{
		return this.nsCallback;
	}
	public IRemoteLoginCallback getIRemoteLoginCallback()
	{
		return loginCallback;
	}
	
	@Override
	public void onTerminate() {
		Log.d(getClass().getSimpleName(), "onTerminate");
		super.onTerminate();
	}
	
	public void setLoginInterface(IRemoteLoginInterface mLoginInterface)
	{
		this.loginInterface = mLoginInterface;
	}
	public IRemoteLoginInterface getLoginInterface(){
		
		return loginInterface;
	}
	
	public void setNsInterface(IRemoteInterface nsInterface){
		this.nsInterface = nsInterface;
	}
	
	public IRemoteInterface getNSInterface(){
		return nsInterface;
	}
	/**
	 * Set true by RoteOn's login-success callback and false by its error handler.
	 */
	public void setLogin(boolean isLogin){
		this.isLogin = isLogin;
	}
	public boolean isLogin(){
		return this.isLogin;
	}
	public FriendsList getFriendList() {
		return friendList;
	}
	/**
	 * Returns the shared list itself, so changes made by callers are seen by every other user.
	 */
	public ArrayList<Group> getGroupList() {
		return groupList;
	}	
	public void setMsgList(MSGList msgList){
		 this.msgList = msgList;
	}
	public MSGList getMsgList(){
		return msgList;
	}
	/**
	 * Screens set these foreground flags so others can check which screen is showing; each starts
	 * false.
	 */
	public void setForgroundMSGActivity(boolean isForgroundMSGActivity)
	{
		this.isForgroundMSGActivity = isForgroundMSGActivity;
	}
	public boolean isForgroundMSGActivity(){
		return isForgroundMSGActivity; 
	}
	public void setMsgCallback(IRemoteMSGCallback msgCallback)
	{
		this.msgCallback = msgCallback;
	}
	public IRemoteMSGCallback getMsgCallback(){
		return msgCallback;
	}
	public void setChatList(ChatList chatList){
		this.chatList = chatList;
	}
	public ChatList getChatList(){
		return this.chatList;
	}
	
	public void setSessionInterface(IRemoteSessionInterface sessionInterface)
	{
		this.sessionInterface = sessionInterface;
	}
	public IRemoteSessionInterface getSessionInterface(){
		return sessionInterface;
	}
	public void setForgroundChatListActivity(boolean isForgroundChatListActivity)
	{
		this.isForgroundChatListActivity = isForgroundChatListActivity;
	}
	public boolean isForgroundChatListActivity(){
		return isForgroundChatListActivity;
	}
	public void setChatListCallback(IRemoteChatListCallback chatListCallback){
		this.chatListCallback = chatListCallback;
	}
	public IRemoteChatListCallback getChatListCallback(){
		return chatListCallback;
	}

	/**
	 * Replaces the reference; holders of the previous list do not see later changes.
	 */
	public void setChatstateList(ArrayList<Boolean> chatstateList) {
		this.chatstateList = chatstateList;
	}
	public ArrayList<Boolean> getChatstateList() {
		return chatstateList;
	}

	public void setSessionCallback(IRemoteSessionCallbackInterface sessionCallback){
		this.sessionCallback = sessionCallback;
	}
	
	public IRemoteSessionCallbackInterface getSessionCallback(){
		return this.sessionCallback;
	}

	/**
	 * Starts true until a caller changes it.
	 */
	public void setOn_off_view(boolean on_off_view) {
		this.on_off_view = on_off_view;
	}
	public boolean isOn_off_view() {
		return on_off_view; 
	}
	/**
	 * Like setChatstateList, this swaps the reference rather than filling the existing list.
	 */
	public void setAll_view_groupList(ArrayList<Group> all_view_groupList) {
		this.all_view_groupList = all_view_groupList;
	}	
	public ArrayList<Group> getAll_view_groupList() {
		return all_view_groupList;
	}
	public void setForgroundGroupListActivity(boolean isForgroundGroupListActivity){
		this.isForgroundGroupListActivity = isForgroundGroupListActivity;
	}
	public boolean isForgroundGroupListActivity(){
		return isForgroundGroupListActivity; 
	}
	/**
	 * Starts true until a caller changes it.
	 */
	public void setNotificationBroadCast(boolean isNotificationBroadCast){
		this.isNotificationBroadCast = isNotificationBroadCast;
	}
	public boolean isNotificationBroadCast(){
		return isNotificationBroadCast;
	}
}
