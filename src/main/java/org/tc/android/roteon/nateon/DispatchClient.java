package org.tc.android.roteon.nateon;

import android.util.Log;

public class DispatchClient extends AbstractClient {
	private String nsAddr;
	private int nsPort;
	private String ip = "203.226.253.91";
	private int port = 5004;
	public DispatchClient(){}
	public DispatchClient(String ip, int port) {
		super(ip, port);
	}
	
	/**
	 * Runs PVER, AUTH and REQS in order, waiting for one reply after each. Fields 3 and 4 of the
	 * REQS reply become the server address and port. A reply with fewer than five fields throws
	 * ArrayIndexOutOfBoundsException; when the server hangs up, the address stays null.
	 */
	public void dispatch(String id){
		Log.i("1","1");
		send("PVER", "3.615 3.0");
		Log.i("1","2");
		String recvMsg = fastRecv();
		Log.i("1","3");
		send("AUTH", "DES");
		Log.i("1","4");
		recvMsg = fastRecv();
		Log.i("1","5");
		send("REQS", "DES "+id);
		Log.i("1","6");
		recvMsg = fastRecv();
		if (recvMsg == null) return;
		Log.i("1",recvMsg);
		
		String []token = recvMsg.split(" ");
		
		nsAddr = token[3];
		nsPort = Integer.parseInt(token[4]);
	}
	
	public String getNSAddr(){
		return nsAddr;
	}
	
	public int getNsPort(){
		return nsPort;
	}
}
