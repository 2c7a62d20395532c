/*
 * Holds three untyped object references that can be read and replaced independently; the copy
 * constructor copies the other triple's references, so both triples share the same objects
 * afterwards.
 */
package com.dorridex.utils;

public class Triple
{
	private Object m_a;
	private Object m_b;
	private Object m_c;
	
	public Triple()
	{
		m_a = null;
		m_b = null;
		m_c = null;		
	}
	
	public Triple(Object a, Object b, Object c)
	{
		m_a = a;
		m_b = b;
		m_c = c;
	}
	
	public Triple(Triple other)
	{
		this(other.m_a, other.m_b, other.m_c);
	}
	
	public Object first()
	{
		return m_a;
	}
	
	public Object second()
	{
		return m_b;
	}
	
	public Object third()
	{
		return m_c;
	}

	public void setFirst(Object o)
	{
		m_a = o;
	}
	
	public void setSecond(Object o)
	{
		m_b = o;
	}
	
	public void setThird(Object o)
	{
		m_c = o;
	}
	
	@Override
	public String toString()
	{
		return "first:" + m_a + ", second:" + m_b + ", third:" + m_c;
	}
};
