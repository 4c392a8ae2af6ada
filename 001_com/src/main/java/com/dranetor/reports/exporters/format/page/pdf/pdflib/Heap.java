package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.util.ArrayList;

/**
 * Binary heap ordered by precedes(): a child is moved above its parent while it precedes it, so
 * poll returns an element that no other element precedes. Only the first size slots of items are
 * live. Slots after them hold nulls left by poll, so items.size() >= size.
 */
class Heap {

    /**
	 * Interface for objects to be stored in the heap,
	 * objects must implement this interface in order
	 * to be placed in the heap.
	 */
	public interface HeapObject {
		boolean precedes(HeapObject _obj);
	}

	/**
	 * Default constructor, default size 10
	 */
	public Heap() {
		items = new ArrayList<HeapObject>();
		size = 0;
	}

	/**
	 * Constructor
	 * @param _size number of objects to be added in the heap
	 */
	public Heap(int _size) {
		items = new ArrayList<HeapObject>(_size);
		size = 0;
	}

	/**
	 * Add an object to the heap
	 * @param _obj object to be added
	 * @return true if the operation is successfull, false otherwise
	 */
	public boolean addObject(Object _obj) {

		// Null and non-HeapObject arguments are rejected with false rather than an exception.
		if (null == _obj) {
			return false;
		}

		if (false == (_obj instanceof HeapObject)) {
		    return false;
		}

		return insert((HeapObject) _obj);
	}

	/**
	 * Add a HeapObject object to the heap
	 * @param _o HeapObject object to be added
     * @return true if the operation is successfull, false otherwise
	 */
	public boolean insert(HeapObject _o) {

		if (null == _o) {
		    return false;
		}


		items.ensureCapacity(size+1);	// in case the initial ArrayList instance created do not contain the desired number of objects
		// Slots at or beyond size were nulled by poll and are overwritten before the list is
		// grown.
		if (size < items.size()) {
			items.set(size, _o);	// reuse a slot freed by poll
		} else if (false == items.add(_o)) {
			return false;
		}

		// The new element sits at index size, the first free slot. siftUp does not read size, so
		// incrementing afterwards is fine.
		siftUp(items, size);
		size++;
		return true;
	}

	/**
	 * Remove the first object from the heap and Heap property is maintained
	 * @return first HeapObject object in the heap
	 */
	public Object poll() {
		// Look in the size if the list is empty
		if (0 == size) return null;

		Object obj = items.get(0);

		// With one element this copies the head onto itself, and the next line nulls it, leaving
		// the heap empty.
		items.set(0, items.get(size-1));// replace the object in position 0 with the one at the last position
		items.set((size-1), null);		// remove the copy at the last position

		// Decremented before siftDown so the nulled last slot is outside the bounds siftDown
		// checks.
		size--;

		siftDown(items, 0);

		return obj;
	}


	/**
	 * Maintain Heap property. This mehtod recursively swaps two objects of the heap until the heap
	 * property if fufilled.
	 * @param array ArrayList of objects of the heap
	 * @param hole position in the ArrayList
	 */
	private void siftUp(ArrayList<HeapObject> array, int hole) {

		if (0 < hole) {
			// Same as (hole - 1) / 2: hole 3 or 4 gives parent 1, hole 1 or 2 gives parent 0.
			int holeParent = (((hole+1) / 2) -1);	// parent of hole in a zero-based array


			if (array.get(hole).precedes(array.get(holeParent))) {// if object in hole precedes object in parent, positions are swapped and continue sifting up
				HeapObject temp = array.get(holeParent);
				array.set(holeParent, array.get(hole));
				array.set(hole, temp);
				siftUp(array, holeParent);
			}
		}
	}

	/**
	 * Clear the heap elements, i.e. remove all objects from heap
	 */
	public void clear() {
		// Drops the spare null slots too, so size() returns 0 afterwards.
		items.clear();
		size = 0;
	}

	/**
	 * Maintain Heap property. This mehtod recursively swaps two objects of the heap until the heap
	 * property if fufilled. This is the opposite of the siftUp method, it starts from the start of
	 * the ArrayList and goes down until the heap property is fulfilled.
	 * @param array ArrayList of objects of the heap
	 * @param hole position in the ArrayList
	 */
	private void siftDown(ArrayList<HeapObject> array, int hole) {

		if (hole < size) { // sift down only if the hole is less than the size of the heap
			int holeChild;

			// Hole 0 has children 1 and 2; hole 2 has children 5 and 6.
			int holeLeftChild = ((hole+1) * 2) -1; // sub 1 since array index starts with 0
													// and not 1 like in the book examples,
													// so sub the 1 less the position of the left child.

			if (holeLeftChild < size) { // only if the left child is
										// valid for the given hole compare if they have to be swapped

				holeChild = holeLeftChild;	// start with the left child, take the right child
				 							// instead if it precedes the left one

				 if ((holeLeftChild+1) < size) { // check for boundary condition
											// since holeLeftChild + 1 will equal to the
											// right hole child.
					if ((array.get(holeLeftChild+1)).precedes(array.get(holeLeftChild))) {// if(previous if condition is true) then hole is the right child, else the left child
						holeChild = holeLeftChild + 1;
					}
				 }

				 // check if element in the hole children precedes the node in hole, and if so, swap them
				 if (!(array.get(hole)).precedes(array.get(holeChild))) { // if object in hole does not precede object in the child hole, then nodes are swapped and
					 																//  continue siftingdown

					HeapObject temp = array.get(holeChild);
					// This also swaps when the hole and the child tie, because the hole then does
					// not precede the child.
					array.set(holeChild, array.get(hole));
					array.set(hole, temp);

					siftDown(array, holeChild);
				 }
			}
		}
	}

	/**
	* Gets the number of slots in the underlying list.
	*/
	public int size() {
		// Counts slots, including nulls left by poll, not live elements. After polling everything
		// it still reports the peak count.
		return items.size();
	}

	public void ensureCapacity(int numObj)
	{
		items.ensureCapacity(numObj);
	}

	/* Globals */
	private ArrayList<HeapObject> items;
	private int size;
}
