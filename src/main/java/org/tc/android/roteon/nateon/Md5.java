package org.tc.android.roteon.nateon;

import java.security.MessageDigest;

public class Md5 {
	/**
	 * The lowercase hex MD5 digest of the string's UTF-8 bytes.
	 */
	public String makeMD5(String text) {
		StringBuffer sb = new StringBuffer();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF8"));
			for (int i = 0; i < digest.length; i++) {
				sb.append(String.format("%02x", digest[i] & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
