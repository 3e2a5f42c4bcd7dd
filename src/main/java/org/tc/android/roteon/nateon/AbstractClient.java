/*
 * Base thread for the line-based protocol clients: it opens a TCP socket, writes commands prefixed
 * with a transaction number, and reads replies one line at a time. connect sets up both a
 * BufferedReader and a writer, while sessionConnect sets up only the writer, so after
 * sessionConnect replies must be read through readLine or recv. Every send call uses TrID and then
 * raises it, and the counter is shared by all commands on this client. close shuts the socket and
 * the streams, which ends any read that is waiting.
 */
package org.tc.android.roteon.nateon;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;

public abstract class AbstractClient extends Thread {
	protected BufferedReader br;
	protected BufferedWriter bw;
	protected Socket socket;
	/**
	 * Transaction number written into each command; it starts at 1 and grows by one on each send
	 * call, even when the write fails.
	 */
	protected int TrID = 1;
	protected InputStream in;
	protected OutputStream out;

	public AbstractClient() {
	}

	public AbstractClient(String ip, int port) {
		connect(ip, port);
	}

	/**
	 * On IOException the trace is printed and the fields stay as they were, so a new client
	 * reports false from isConnected and send would hit a null writer.
	 */
	public void connect(String ip, int port) {
		try {
			socket = new Socket(ip, port);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			br = new BufferedReader(new InputStreamReader(in));
			bw = new BufferedWriter(new OutputStreamWriter(out));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sessionConnect(String ip, int port) {
		try {
			socket = new Socket(ip, port);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			bw = new BufferedWriter(new OutputStreamWriter(out));

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Each resource is closed in its own try, so a failure on one does not skip the rest; br is
	 * only dropped, not closed, because its stream in is closed directly.
	 */
	public void close(){
		Log.e(this.getClass().getSimpleName(), "Start Closing");
		try {
			if(socket != null){
				Log.e(this.getClass().getSimpleName(), "sc Closeing before");
				socket.close();
				Log.e(this.getClass().getSimpleName(), "sc Closeing after");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.e(this.getClass().getSimpleName(), "Exception socket");
		}
		try {
			if (bw != null){
				Log.e(this.getClass().getSimpleName(), "bw Closeing before");
				bw.close();
				Log.e(this.getClass().getSimpleName(), "bw Closing after");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.e(this.getClass().getSimpleName(), "Exception bw");
		}
		try {
			if (out != null){
				Log.e(this.getClass().getSimpleName(), "out Closeing before");
				out.close();
				Log.e(this.getClass().getSimpleName(), "out Closeing after");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.e(this.getClass().getSimpleName(), "Exception out");
		}
		try {
			if (in != null){
				Log.e(this.getClass().getSimpleName(), "in Closeing before");
				in.close();
				Log.e(this.getClass().getSimpleName(), "in Closeing after");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.e(this.getClass().getSimpleName(), "Exception in");
		}
		
		if (br != null){
			Log.e(this.getClass().getSimpleName(), "br Closeing before");
			br = null;
			Log.e(this.getClass().getSimpleName(), "br Closing after");
		}
		Log.e(this.getClass().getSimpleName(), "Complete Closing..");
		
	}
	
	/**
	 * Checks only that in was set; close does not clear it, so this stays true after closing.
	 */
	public boolean isInputStreamConnected(){
		if (in == null) return false; 
		return true;
	}
	
	public boolean isConnected() {
		return socket != null &&
				!socket.isClosed() &&
				!socket.isInputShutdown() &&
				!socket.isOutputShutdown();
	}

	/**
	 * Frames one command as type, TrID, optional body and CRLF; with TrID 1, send("PVER", "3.615
	 * 3.0") writes "PVER 1 3.615 3.0\r\n" and leaves TrID at 2. A null msg leaves out the body
	 * field.
	 */
	protected void send(String msgType, String msg) {
		String sendMsg = null;
		if (msg != null) {
			sendMsg = msgType + " " + TrID + " " + msg + "\r\n";
			Log.i(">>>not null sendMessage"+this.getClass().getSimpleName(), sendMsg);
		} else {
			sendMsg = msgType + " " + TrID + "\r\n";
			Log.i(">>>not sendMessage"+this.getClass().getSimpleName(), sendMsg);
		}

		try {
			bw.write(sendMsg);
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		TrID++;
	}
	
	/**
	 * Writes msg exactly as given, with no TrID, no line ending and no change to the counter.
	 */
	protected void sendNoLine(String msg){
		try {
			bw.write(msg);
			bw.flush();
			Log.d(">>> ", msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one byte at a time; closing the socket ends a waiting read with a SocketException. CR is
	 * skipped and LF ends the line. Returns null once the socket is closed or reset or the stream
	 * ends.
	 */
	protected synchronized String readLine() throws IOException {
		int v;
		ByteArrayOutputStream inbuf = new ByteArrayOutputStream();
		inbuf.reset();
		while (true) {
			try {
				while (true) {
					if ((socket == null) || socket.isClosed())
						return null;
					// A value of -1 marks the end of the stream, and any bytes already gathered
					// for a partial line are discarded.
					if ((v = in.read()) == -1)
						return null;
					else if (v == '\r')
						continue;
					else if (v == '\n')
						break; // end of last line
					else
						inbuf.write(v);
				}
			} catch (SocketException e) {
				// a closed or reset socket reads no further
				return null;
			}
			// Reached only after LF; the text is decoded as UTF-8.
			return new String(inbuf.toByteArray(), "UTF8");
		}
	}

	/**
	 * Blocks until br yields a line that is not the text "null". Returns null once the stream ends,
	 * and on IOException.
	 */
	protected String fastRecv() {
		String recvMsg = null;
		try {
			do {
				recvMsg = br.readLine();
			} while (recvMsg != null && recvMsg.equals("null"));
			
			Log.i(this.getClass().getSimpleName()+"<<<< recv", String.valueOf(recvMsg));

		} catch (IOException e) {
			e.printStackTrace();
		}

		return recvMsg;
	}

	/**
	 * Same rule as fastRecv, but built on readLine, so it works after sessionConnect.
	 */
	protected String recv() {
		String recvMsg = null;
		do{
		try {
			recvMsg = readLine();
		} catch (IOException e) {
			e.printStackTrace();
			
		}
		Log.i(this.getClass().getSimpleName()+"<<<< recv", String.valueOf(recvMsg));
		}while(recvMsg != null && recvMsg.equals("null"));
		return recvMsg;
	}

	public int getTrID() {
		return TrID;
	}
}
