package com.torvevia.reports.dpom.collections;

import com.torvevia.reports.datainterface.fields.IField;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * An ordered hash set that includes elements of type
 * {@link com.torvevia.reports.datainterface.fields.IField IField}.
 * These are sets that are ordered based on the order in which fields are added
 * to them. Membership is based on the field key rather than the field itself.
 *
 */
public class GlobalOrderedFieldValueSet<T extends IField> 
extends AbstractSet<T>
implements Set<T> {

	/**
	 * This is a shared non-null marker, so a null from put reliably means the field was not yet
	 * present.
	 */
	private static final Object PRESENT = new Object();

	private Map<T,Object> map = null;

	/**
	 * Constructs an empty ordered set.
	 */
	public GlobalOrderedFieldValueSet(){
		// Membership comes from the map's FieldKey lookup, so distinct field objects with equal
		// keys count as one element.
		map = new GlobalOrderedFieldValueMap<T, Object>();
	}

	/**
	 * Constructs an empty ordered set with the given initial capacity.
	 * @param initialCapacity the initial capacity
	 */
	public GlobalOrderedFieldValueSet(int initialCapacity) {
		map = new GlobalOrderedFieldValueMap<T, Object>(initialCapacity);
	}

	/* (non-Javadoc)
	 * @see java.util.Set#add(java.lang.Object)
	 */
	@Override
   public boolean add(T field) {
		// Re-adding an equal-keyed field replaces the stored field instance but still returns
		// false.
		return (map.put(field, PRESENT) == null);
	}

	/* (non-Javadoc)
	 * @see java.util.Set#clear()
	 */
	@Override
   public void clear() {
		if (!map.isEmpty()) {
			map.clear();
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
   public Object clone() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.Set#contains(java.lang.Object)
	 */
	@Override
   public boolean contains(Object o) {
		// A non-IField argument throws ClassCastException instead of returning false.
		return map.containsKey(o);
	}

	/* (non-Javadoc)
	 * @see java.util.Set#isEmpty()
	 */
	@Override
   public boolean isEmpty() {
		return map.isEmpty();
	}

	/* (non-Javadoc)
	 * @see java.util.Set#iterator()
	 */
	@Override
   public Iterator<T> iterator() {
		// The iterator runs over a copy of the keys; Iterator.remove removes the last returned
		// field from this set.
		final Iterator<T> it = map.keySet().iterator();
		return new Iterator<T>() {
			private T last = null;
			private boolean canRemove = false;

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				last = it.next();
				canRemove = true;
				return last;
			}

			@Override
			public void remove() {
				if (!canRemove) {
					throw new IllegalStateException();
				}
				map.remove(last);
				canRemove = false;
			}
		};
	}

	/* (non-Javadoc)
	 * @see java.util.Set#remove(java.lang.Object)
	 */
	@Override
   public boolean remove(Object o) {
		return (map.remove(o) != null);
	}

	/* (non-Javadoc)
	 * @see java.util.Set#size()
	 */
	@Override
   public int size() {
		return map.size();
	}
}
