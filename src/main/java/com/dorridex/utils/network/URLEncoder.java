/*
 * Converts between bytes or strings and text, with hand-written handling of the Hebrew letters of
 * ISO-8859-8 and a percent-escaped form of strings.
 */
package com.dorridex.utils.network;

import java.io.UnsupportedEncodingException;

public class URLEncoder {
	
	
	public static String decode(byte[] bytes ,String encoding){
		if(encoding.equals("ISO-8859-8")){
			// map the Hebrew range of ISO-8859-8 onto Unicode
			char[] c = new char[(bytes.length)];
			for(int i=0; i<bytes.length; ++i) {
				// Bytes 0xe0 to 0xfa become code points from 1488 (0x5d0) upward, so 0xe1 gives
				// 0x5d1; every other byte keeps its value as a char.
				if((bytes[i]& 0xff)>=0xe0 && (bytes[i]&0xff)<=0xfa)
					c[i] =  (char)((bytes[i]& 0xff)+1488-224); 
				else
					c[i] = (char)((bytes[i]& 0xff));
			}
			return new String(c);
		}else {
			try {
				return new String(bytes,encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace( );
			}
		}
		// Reached only when the named encoding is unsupported.
		return null;
	}
	public static String encode(String s, String encoding) {
		 StringBuffer sb = new StringBuffer();
		 
		 if(encoding.equals("ISO-8859-8")){
			 // Every char is escaped, not just unsafe ones: Hebrew letters go back to their
			 // single-byte codes (0x5d1 gives "%e1"), others as their own hex, so "a" gives "%61".
			 for(int i=0; i<s.toCharArray().length;i++){
					
					char ch = s.toCharArray()[i];
					if( ch >= 0x5d0 && ch <= 0x5ea )
						sb.append("%"+Integer.toHexString(0xe0+(ch - 0x5d0)));
					else
						sb.append("%"+Integer.toHexString(ch));
				}
		 }else if(encoding.toLowerCase().equals("unicode")){
			 for(int i=0; i<s.toCharArray().length;i++){
					char ch = s.toCharArray()[i];
					sb.append("%"+Integer.toHexString(ch));
				 
			 }
		 }else {
			 // Any encoding other than these two gives null.
			 return null;
		 }
			return sb.toString();
		 
		 
	 }
}
