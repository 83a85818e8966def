package se.rx.gl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Like an ArrayList but keeps track of current iteration, thus allowing for only one Iterator at a
 * time. The same Iterator instance is reused; asking for a new one while an iteration has not yet
 * run out throws a {@link ConcurrentModificationException}. Additions and removals during the
 * iteration keep the iteration position consistent.
 */
public class XSingleIteratorArrayList<E>
	extends ArrayList<E>
{
	private boolean mIterating = false;
	private int mNextIndex = -1;
	
	final ArrayListIterator mArrayListIterator = new ArrayListIterator();
	
	private class ArrayListIterator
		implements Iterator<E>
	{
		@Override
		public boolean hasNext()
		{
			// The iterator frees itself only when hasNext() returns false; leaving a loop early
			// keeps mIterating set.
			boolean hasNext = mNextIndex < size();
			
			if (!hasNext)
				mIterating = false;
			
			return hasNext;
		}

		@Override
		public E next()
		{
			// There is no end check, so reading past the end throws IndexOutOfBoundsException.
			return get(mNextIndex++);
		}

		@Override
		public void remove()
		{
			// Removes the element last returned, e.g. after returning index 2 the cursor is 3;
			// remove(2) steps it back to 2 so nothing is skipped.
			if (mNextIndex - 1 < 0)
				throw new IllegalStateException();
			
			XSingleIteratorArrayList.this.remove(mNextIndex - 1);
		}
	}
	
	@Override
	public Iterator<E> iterator()
	{
		if (mIterating)
			throw new ConcurrentModificationException("Already iterating!");
		
		mIterating = true;
		mNextIndex = 0;
		
		// no need to instantiate a new iterator each time
		return mArrayListIterator;
	}

	@Override
	public E remove(int index)
	{
		// Elements after the removed index shift left, so the cursor follows if it was past that
		// index.
		if (index < mNextIndex)
			--mNextIndex;
		return super.remove(index);
	}

	@Override
	public boolean remove(Object object)
	{
		int index = indexOf(object);
		if (index == -1)
			return false;
		
		remove(index);
		
		return true;
	}

	@Override
	public void add(int index, E object)
	{
		super.add(index, object);

		// Inserting before the cursor shifts it right; an insert at the cursor is visited next.
		if (index < mNextIndex)
			++mNextIndex;
	}

	/**
	 * Bulk or copying operations that would bypass the cursor updates are refused.
	 */
	@Override
	public Object clone()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(int collectionIndex, Collection<? extends E> collection)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	protected void removeRange(int fromIndex, int toIndex)
	{
		throw new UnsupportedOperationException();
	}
}
