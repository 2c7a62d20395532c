/*
 * Runs TimerTasks cooperatively: scheduleTask queues them, and each checkTasks call runs, on the
 * caller's thread, every task whose startTime plus delay has passed. One-shot and canceled tasks
 * are removed after the pass, while repeating ones are re-armed. The public methods are
 * synchronized on the timer, and sharedTimer returns one process-wide instance.
 */
package com.dorridex.utils;

import java.util.Vector;

public class Timer
{
	private Vector<TimerTask> array;
	private static Timer shared = new Timer();

	private Vector<TimerTask> elementsToRemove;

	public static Timer sharedTimer()
	{
		return shared;
	}

	public Timer()
	{
		this(10);
	}

	public Timer(int initialCapacity)
	{
		array = new Vector<TimerTask>(initialCapacity);
		elementsToRemove = new Vector<TimerTask>(initialCapacity);

	}

	/*
	 * Adds a task to be run by checkTasks. Throws NullPointerException if the
	 * task is null.
	 */
	public synchronized void scheduleTask(TimerTask task)
	{
		if (task == null)
		{
			throw new NullPointerException("TimerTask cannot be null");
		}

		array.addElement(task);
	}

	public synchronized void checkTasks()
	{
		TimerTask task;
		long time = System.currentTimeMillis();

		elementsToRemove.removeAllElements();

		for (int i = 0; i < array.size(); i++)
		{
			task = array.elementAt(i);

			if (task == null || task.isCanceled())
			{

				elementsToRemove.addElement(task);
				continue;
			}
			// Example: startTime 1000 and delay 500 run on a check at 1600; with repeatDelay 200
			// the task next falls due at 1800, timed from the check and not from the due time.
			if (task.startTime + task.delay <= time)
			{
				task.run();
				if (!task.repeat)
				{
					elementsToRemove.addElement(task);
				} else
				{
					task.startTime = time;
					task.delay = task.repeatDelay;
				}
			}

		}
		array.removeAll(elementsToRemove);
		elementsToRemove.removeAllElements();
	}

	/**
	 * Empties the queue without calling cancel on the tasks, so their isCanceled stays false.
	 */
	public synchronized void cancel()
	{
		array.removeAllElements();
	}
}
