/*
 * Reads key=value lines from a byte stream into a hashtable and serves them back by key. load
 * pulls lines through readLine, which passes each line's bytes to URLEncoder.decode with the given
 * charset. It then stores each line that contains '=' and does not start with '#'. Values keep
 * their raw spacing in the table and are trimmed only when getProperty returns them.
 */
package com.dorridex.utils;

import com.dorridex.utils.network.URLEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class Properties
{
	private Hashtable m_hastable = new Hashtable();

	/**
	 * Collects bytes up to a line feed and drops carriage returns, so CRLF and LF endings give the
	 * same bytes; returns null only at end of stream with nothing collected.
	 */
	private static String readLine(InputStream is, String str_charset) throws IOException
	{
		int c;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while (true)
		{
			c = is.read();
			if (c == -1)
			{
				return ((bos.toByteArray().length > 0) ? URLEncoder.decode(bos.toByteArray(),str_charset): null);
			}
			if ((c == 10) || (c == -1))
			{
				return ((bos.toByteArray().length == 0) && (c == -1) ? null : URLEncoder.decode(bos.toByteArray(),str_charset));
			}
			if (c != 13)
			{
				bos.write(c);
			}
		}
	}

	private static String _readLine(InputStream is) throws IOException
	{
		int c;

		StringBuffer buffer = new StringBuffer();

		while (true)
		{
			c = is.read();
			if (c == -1)
			{
				return ((buffer.length() > 0) ? buffer.toString(): null);
			}
			if ((c == 10) || (c == -1))
			{
				return ((buffer.length() == 0) && (c == -1) ? null : buffer.toString());
			}
			if (c != 13)
			{
				buffer.append((char) c);
			}
		}
	}

	public void load(InputStream is) throws Exception
	{
		load(is, "UTF-8");
	}

	public void load(InputStream is, String str_charset) throws Exception
	{
		String line;
		int ind;
		
		while ((line = readLine(is,str_charset)) != null)
		{
			// The indexOf test runs first, so charAt(0) is reached only for non-empty lines. A
			// later duplicate key overwrites the earlier one, and keys are not trimmed, so "a =1"
			// is stored under "a ".
			if (((ind = line.indexOf('=')) != -1) && (line.charAt(0) != '#'))
			{
				m_hastable.put(line.substring(0, ind), line.substring(ind + 1));
			}
		}
	}

	public String getProperty(String s)
	{
		String ret = (String) m_hastable.get(s);
		if(ret == null) return ret;
		return (ret.trim());
	}
	
	public void setProperty(String key, String val)
	{
		m_hastable.put(key, val);
	}

	public Enumeration propertyNames()
	{
		return m_hastable.keys();
	}

	public int size()
	{
		return m_hastable.size();
	}
};
