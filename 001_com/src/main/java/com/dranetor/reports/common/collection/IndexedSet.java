/*
 * Gives each distinct element a dense integer index in insertion order, starting at 0. A map
 * answers element-to-index lookups and a parallel list answers index-to-element. indexOrAdd is the
 * only method that grows them, and it grows both together.
 */
package com.dranetor.reports.common.collection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class IndexedSet<E>
{
  private final ArrayList<E> elements;
  /**
   * Invariant: indices.get(elements.get(i)) equals i for every i below size().
   */
  private final Map<E, Integer> indices;
  
  public IndexedSet() {
    this.elements = new ArrayList();
    

    this.indices = new HashMap();
  }
  





  public IndexedSet(Comparator<? super E> comparator)
  {
    this.elements = new ArrayList();
    

    // A TreeMap treats elements as equal when the comparator returns 0, so two elements that
    // differ under equals can share one index.
    if (comparator != null)
      this.indices = new TreeMap(comparator);
    else {
      this.indices = new HashMap();
    }
  }
  



  public int indexOf(E element)
  {
    Integer value = this.indices.get(element);
    if (value != null) {
      return value.intValue();
    }
    return -1;
  }
  





  public E get(int index)
  {
    return this.elements.get(index);
  }
  




  // Returns the new index if the element was added, or -(1 + index) if it was already present.
  public int indexOrAdd(E element)
  {
    int index = indexOf(element);
    if (index < 0) {
      index = this.elements.size();
      // The new index is the size before adding, so with three elements already stored the new one
      // gets index 3.
      this.indices.put(element, Integer.valueOf(index));
      this.elements.add(element);
      return index;
    }
    // An existing index is encoded so callers can tell it from a new one: index 0 gives -1, index
    // 3 gives -4, and -result - 1 recovers the index.
    return -(1 + index);
  }
  





  public int size()
  {
    return this.elements.size();
  }
}
