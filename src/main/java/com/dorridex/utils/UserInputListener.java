package com.dorridex.utils;

/**
 * A screen or control that takes both key and touch input.
 */
public interface UserInputListener extends TouchListener
{
}
