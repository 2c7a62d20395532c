package com.dorridex.utils.graphics;

import java.util.Vector;

/**
 * An ordered set of paintables that is painted each frame.
 */
public interface PaintablesModel
{
	public void addPaintable(Paintable newPaintable);

	public void addPaintable(Paintable newPaintable, int index);

	public void removePaintable(Paintable p);

	public Vector getContainer();

	public void setContainer(Vector container);

	public void removeAll();
}
