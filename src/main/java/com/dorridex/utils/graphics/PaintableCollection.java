package com.dorridex.utils.graphics;

import android.graphics.Canvas;

import com.dorridex.utils.Updateable;

import java.util.Vector;

/**
 * A collection represents a group of paintable objects, that allows to paint them as a single entity.
 * 
 * @see Paintable
 */
public class PaintableCollection extends Vector implements Paintable, Updateable
{
	public PaintableCollection()
	{
		super();
	}
	
	public PaintableCollection(int capacity)
	{
		super(capacity);
	}
	
	public PaintableCollection(int capacity, int incrementBy)
	{
		super(capacity, incrementBy);
	}
	
	/**
	 * paint() paints itself cascadingly (paint()'s all the items)
	 */
	public void paint(Canvas g)
	{
		// Reads elementData directly; size() is re-read on each pass, so items added during
		// painting are painted too.
		int i;
		for(i=0; i < this.size(); i++)
			((Paintable)elementData[i]).paint(g);
	}
	
	public void update(float elapsedTime)
	{

		int i;
		// Every element must also implement Updateable, or the cast throws ClassCastException.
		for(i=0; i < this.size(); i++)
			((Updateable)elementData[i]).update(elapsedTime);
	}
}
