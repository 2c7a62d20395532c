/*
 * Describes one job for Timer: subclasses supply run, and the task falls due once the clock
 * reaches startTime plus delay, in milliseconds. The shorter constructors start from the current
 * time, and cancel only sets a flag that Timer reads.
 */
package com.dorridex.utils;

abstract public class TimerTask implements Runnable
{
	// Absolute time of the task is the sum of startTime and delay

	public int delay;
	public long startTime;
	public boolean repeat;
	public int repeatDelay;
	private boolean canceled;

	public TimerTask(int delay, long startTime, boolean repeat, int repeatDelay)
	{
		this.delay = delay;
		this.startTime = startTime;
		this.repeat = repeat;
		this.repeatDelay = repeatDelay;
		canceled = false;
	}

	public TimerTask(int delay, boolean repeat, int repeatDelay)
	{
		this(delay, System.currentTimeMillis(), repeat, repeatDelay);
	}

	public TimerTask(int delay)
	{
		this(delay, System.currentTimeMillis(), false, 0);
	}

	public void cancel()
	{
		this.canceled = true;
	}

	public boolean isCanceled()
	{
		return canceled;
	}

}
