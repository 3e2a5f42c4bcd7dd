package org.tc.android.roteon;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.tc.android.roteon.nateon.Md5;

import stub.NateServer;

/**
 * The test's own small socket client: another user, or another member of a chat session, against
 * the stand-in server.
 */
class Peer implements Closeable {
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private int trId = 1;
	private final List<String> skipped = new ArrayList<String>();

	Peer() throws IOException {
		socket = new Socket("127.0.0.1", NateServer.PORT);
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	/** Signs in with the client's MD5 rule and sets the state. */
	static Peer signIn(String id, String password, String state) throws IOException {
		Peer peer = new Peer();
		String[] idToken = id.split("@");
		String salt = idToken[1].equals("nate.com") ? idToken[0] : id;
		peer.send("LSIN", id + " " + new Md5().makeMD5(password + salt) + " MD5 3.615 UTF8");
		peer.await("LSIN");
		peer.send("ONST", state + " 0 %00 1");
		peer.await("ONST");
		return peer;
	}

	void send(String type, String args) throws IOException {
		write((type + " " + trId++ + " " + args + "\r\n").getBytes(StandardCharsets.UTF_8));
	}

	/** CTOC to a user, with the payload's length in bytes. */
	void ctoc(String to, byte[] payload) throws IOException {
		send("CTOC", to + " N " + payload.length);
		write(payload);
	}

	private synchronized void write(byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}

	/** The next line of this type, answering pings on the way; other lines wait for their turn. */
	String await(String type) throws IOException {
		for (String line : skipped) {
			if (line.startsWith(type + " ")) {
				skipped.remove(line);
				return line;
			}
		}
		while (true) {
			String line = readLine();
			if (line.startsWith("PING ")) {
				send("PING", "");
			} else if (line.startsWith(type + " ")) {
				return line;
			} else {
				skipped.add(line);
			}
		}
	}

	/** The payload that follows a CTOC line. */
	byte[] payload(String ctocLine) throws IOException {
		byte[] data = new byte[Integer.parseInt(ctocLine.split(" ")[3])];
		in.readFully(data);
		return data;
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b == -1) {
				throw new IOException("closed");
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	public void close() throws IOException {
		socket.close();
	}
}
