/*
 * A doubly linked list of Object items, headed by a sentinel cell that holds no item. The list is
 * empty while the sentinel has no next cell.
 */
package com.dorridex.utils.graphics;

/**
 * Yet another implementation of a double-linked list
 */
public class LinkedList
{
	private static class LinkedListCell
	{
		Object item;
		LinkedListCell prev;
		LinkedListCell next;
		
		public LinkedListCell(Object item, LinkedListCell prev, LinkedListCell next)
		{
			this.item = item;
			this.next = next;
			this.prev = prev;
		}
		
		public void setPrev(LinkedListCell prev)
		{
			this.prev = prev;
		}
		
		public void setNext(LinkedListCell next)
		{
			this.next = next;
		}
	};
	
	LinkedListCell start;
	
	public LinkedList()
	{
		// The sentinel is made only here, so start is never null.
		start = new LinkedListCell(null, null, null);
	}
	
	public boolean isEmpty()
	{
		return start.next == null;
	}
}
