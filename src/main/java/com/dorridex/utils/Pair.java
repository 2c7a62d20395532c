/*
 * Holds two untyped object references that can be read and replaced independently; the copy
 * constructor copies the other pair's two references, so both pairs share the same objects.
 */
package com.dorridex.utils;

public class Pair
{
	private Object m_a;
	private Object m_b;
	
	public Pair()
	{
		m_a = null;
		m_b = null;
	}
	
	public Pair(Object a, Object b)
	{
		m_a = a;
		m_b = b;
	}

	public Pair(Pair pair)
	{
		this(pair.m_a, pair.m_b);
	}
		
	public Object first()
	{
		return m_a;
	}
	
	public Object second()
	{
		return m_b;
	}
	
	public void setFirst(Object o)
	{
		m_a = o;
	}

	public void setSecond(Object o)
	{
		m_b = o;
	}
	
	@Override
	public String toString()
	{
		return "first:" + m_a + ", second:" + m_b;
	}
};
