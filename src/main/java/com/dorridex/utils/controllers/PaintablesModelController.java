package com.dorridex.utils.controllers;

import com.dorridex.utils.graphics.PaintablesModel;

/**
 * Something that adds and removes its paintables through a PaintablesModel.
 */
public interface PaintablesModelController
{
	public void setPaintablesModel(PaintablesModel paintables);
}
