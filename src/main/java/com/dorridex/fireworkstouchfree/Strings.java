/*
 * Loads UI text from a resource holding one string per line into static fields, in a fixed line
 * order starting with TOS, START and SETTINGS.
 */
package com.dorridex.fireworkstouchfree;

import com.dorridex.utils.IO;
import com.dorridex.utils.JarDynamicResourceLoader;

import java.io.InputStream;
import java.util.Vector;

public class Strings {
	public static String TOS, QUIT;
	public static String START, MORE_APPS, OFF, ON, INFO, VERSION, ABOUT, MADE_BY, SETTINGS, SOUND, TOUCH_FIREWORKS, BACK;
	
	public static void loadStrings(String path) {
		try {
			Vector strings = new Vector(50);

			String str;
			InputStream is = JarDynamicResourceLoader.getResource(path);
			while ((str = IO.readLine(is, "UTF-8")) != null)
				strings.addElement(str);
			is.close();
			
			// Extra lines are ignored. Any exception, such as a missing resource or fewer than 14
			// lines, is swallowed: fields set before the failure keep the new text, and the rest
			// keep their earlier values (null if never loaded).
			int index = 0;
			TOS				= (String) strings.elementAt(index++);
			START			= (String) strings.elementAt(index++);
			SETTINGS		= (String) strings.elementAt(index++);
			QUIT			= (String) strings.elementAt(index++);
			BACK			= (String) strings.elementAt(index++);
			ABOUT			= (String) strings.elementAt(index++);
			VERSION			= (String) strings.elementAt(index++);
			MADE_BY			= (String) strings.elementAt(index++);
			MORE_APPS		= (String) strings.elementAt(index++);
			ON				= (String) strings.elementAt(index++);
			OFF				= (String) strings.elementAt(index++);
			TOUCH_FIREWORKS	= (String) strings.elementAt(index++);
			SOUND			= (String) strings.elementAt(index++);
			INFO			= (String) strings.elementAt(index++);
		}
		catch (Exception e) {}
	}
}
