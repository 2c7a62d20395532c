/*
 * Keeps string settings in an in-memory cache backed by an Android SharedPreferences file of the
 * given name. The constructor calls init, which opens that file and copies its entries into the
 * cache. get reads only the cache, and put reaches disk only when flush is true or save is called
 * later.
 */
package com.dorridex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class RMSParams
{		
	private String RS_NAME = "Parameters";
	private Hashtable m_cache = new Hashtable();

	public RMSParams(String name,Context context)
	{
		RS_NAME = name;
		init(context);
	}

	SharedPreferences rs;

	public void init(Context context) 
	{
		rs = null;
		rs = context.getSharedPreferences(RS_NAME,Context.MODE_PRIVATE);
	load();
	}

	private void load() 
	{
		m_cache.clear();
		try
		{
			Map<String, ?> pList = rs.getAll();
			Iterator iter = pList.keySet().iterator();
			String key;
			while((iter.hasNext()))
			{
				key = (String)iter.next();
				// getString throws if a stored value is not a string; the catch below then ends
				// loading with only the entries read so far.
				m_cache.put(key, rs.getString(key,null));
			}
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}

	public void put(String key, String val,boolean flush)
	{
		m_cache.put(key,val);
		if (flush) save();
	}
	
	public void put(String key, String val)
	{
		put(key,val,true);
	}

	public String get(String key)
	{
		return get(key,null);
	}

	public String get(String key, String def)
	{
		String ret = (String)m_cache.get(key);
		return ret == null ? def : ret;
	}
	
	/**
	 * Writes every cached entry, not only the changed ones, and commit blocks the calling thread
	 * until the write finishes.
	 */
	public void save()
	{
		SharedPreferences.Editor edit = rs.edit();

		Enumeration keys = m_cache.keys();
		String key;

		while(keys.hasMoreElements())
		{
			key = (String)keys.nextElement();
			edit.putString(key, (String)(m_cache.get(key)));
		}

		edit.commit();
	}
}
