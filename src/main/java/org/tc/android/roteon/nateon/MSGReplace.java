package org.tc.android.roteon.nateon;

public class MSGReplace {
/**
 * 탭과 공백만 %09, %20으로 바꾼다.
 * @param text
 * @return replacement String
 */
public static String encodeUTF8(String text) {
	return text.replace("\t", "%09").replace(" ", "%20");
}
/**
 * Undoes only what encodeUTF8 does; all other percent sequences are left unchanged.
 */
public static String decodeUTF8(String text){
	return text.replace("%09", "\t").replace("%20", " ");
}
 
}
