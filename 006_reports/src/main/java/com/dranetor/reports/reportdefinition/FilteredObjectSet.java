/*
 * Set of field definitions restricted to fields that the owning formula context contains. Elements
 * enter only through add, which checks membership, or addAll, which accepts only another such set
 * with the same owner; lookups, removals and iteration go straight to an internal HashSet. Nothing
 * here removes a field when the owner drops it, so allMatch rechecks every stored field against
 * the owner, and an empty set yields true.
 */
package com.dranetor.reports.reportdefinition;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FilteredObjectSet implements Set
{
  private Set objects = new HashSet();
  final FormulaContext2 owner;

  public FilteredObjectSet(FormulaContext2 owner)
  {
    if (owner == null) {
      throw new IllegalArgumentException();
    }
    this.owner = owner;
  }

  public int size() {
    return this.objects.size();
  }

  public void clear()
  {
    this.objects.clear();
  }

  public boolean isEmpty() {
    return this.objects.isEmpty();
  }

  public Object[] toArray() {
    return this.objects.toArray();
  }

  public boolean add(Object object) {
    // Returns true for an accepted field even when it was already present; any other object is
    // rejected with false.
    if (((object instanceof FieldDefinition2)) && 
      (this.owner.containsField((FieldDefinition2)object))) {
      this.objects.add(object);
      return true;
    }
    return false;
  }

  public boolean contains(Object object)
  {
    return this.objects.contains(object);
  }

  public boolean remove(Object object) {
    return this.objects.remove(object);
  }

  public boolean addAll(Collection collection) {
    // Any other collection, or a set with a different owner, is refused with false and nothing is
    // added.
    if (((collection instanceof FilteredObjectSet)) && 
      (((FilteredObjectSet)collection).owner == this.owner)) {
      return this.objects.addAll(collection);
    }
    return false;
  }

  public boolean containsAll(Collection collection)
  {
    return this.objects.containsAll(collection);
  }

  public boolean removeAll(Collection collection) {
    return this.objects.removeAll(collection);
  }

  public boolean retainAll(Collection collection) {
    return this.objects.retainAll(collection);
  }

  public Iterator iterator() {
    return this.objects.iterator();
  }

  public Object[] toArray(Object[] array) {
    return this.objects.toArray(array);
  }

  public boolean allMatch()
  {
    Iterator iterator = iterator();
    while (iterator.hasNext()) {
      FieldDefinition2 field = (FieldDefinition2)iterator.next();
      if (!this.owner.containsField(field))
        return false;
    }
    return true;
  }
}
