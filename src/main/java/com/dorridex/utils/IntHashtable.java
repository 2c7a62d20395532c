package com.dorridex.utils;

/**
 * A hash table keyed by int, with chained buckets; it grows when it holds more entries than
 * buckets.
 */
public class IntHashtable
{
	private static class Entry
	{
		int key;
		Object value;
		Entry next;

		Entry(int key, Object value, Entry next)
		{
			this.key = key;
			this.value = value;
			this.next = next;
		}
	}

	private Entry[] table;
	private int count;

	public IntHashtable(int capacity)
	{
		table = new Entry[Math.max(capacity, 1)];
	}

	private static int index(int key, int length)
	{
		return (key & 0x7FFFFFFF) % length;
	}

	/**
	 * Stores value under key, replacing and returning the previous value, or null.
	 */
	public Object put(int key, Object value)
	{
		int i = index(key, table.length);
		for (Entry e = table[i]; e != null; e = e.next)
		{
			if (e.key == key)
			{
				Object old = e.value;
				e.value = value;
				return old;
			}
		}
		if (count >= table.length)
		{
			rehash();
			i = index(key, table.length);
		}
		table[i] = new Entry(key, value, table[i]);
		count++;
		return null;
	}

	public Object get(int key)
	{
		for (Entry e = table[index(key, table.length)]; e != null; e = e.next)
		{
			if (e.key == key)
				return e.value;
		}
		return null;
	}

	public boolean isEmpty()
	{
		return count == 0;
	}

	private void rehash()
	{
		Entry[] old = table;
		table = new Entry[old.length * 2 + 1];
		for (int i = 0; i < old.length; i++)
		{
			Entry e = old[i];
			while (e != null)
			{
				Entry next = e.next;
				int j = index(e.key, table.length);
				e.next = table[j];
				table[j] = e;
				e = next;
			}
		}
	}
}
