/*
 * Keeps a set of field definitions tied to one field manager, backed by a HashSet. Only add and
 * addAll check entries against the manager. Every other Set method passes straight through to the
 * backing set, and allValid re-checks the current members against the manager on demand.
 */
package com.jalrolor.reports.reportdefinition;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ManagedFieldSet implements Set
{
    private Set fields = new HashSet();
    /**
     * Compared by identity in addAll to decide whether another set belongs to the same manager.
     * The constructor rejects null.
     */
    final IFieldManager fieldManager;

    public ManagedFieldSet(IFieldManager fieldManager) {
        if (fieldManager == null) {
            throw new IllegalArgumentException();
        }
        this.fieldManager = fieldManager;
    }

    @Override
    public int size() {
        return this.fields.size();
    }

    @Override
    public void clear() {
        this.fields.clear();
    }

    @Override
    public boolean isEmpty() {
        return this.fields.isEmpty();
    }

    @Override
    public Object[] toArray() {
        return this.fields.toArray();
    }

    @Override
    public boolean add(final Object o) {
        // Accepts only FieldDefinition instances that the manager contains. It reports true for
        // any accepted one, whether or not it was already in the set; anything else, null
        // included, is refused with false.
        if (o instanceof FieldDefinition && this.fieldManager.containsField((FieldDefinition)o)) {
            this.fields.add(o);
            return true;
        }
        return false;
    }

    @Override
    public boolean contains(final Object o) {
        return this.fields.contains(o);
    }

    @Override
    public boolean remove(final Object o) {
        return this.fields.remove(o);
    }

    @Override
    public boolean addAll(final Collection collection) {
        // Copies only from another ManagedFieldSet bound to the very same manager object, whose
        // members passed that manager's check when they were added. The result is false in every
        // case, even after a copy.
        if (collection instanceof ManagedFieldSet && ((ManagedFieldSet)collection).fieldManager == this.fieldManager) {
            this.fields.addAll(collection);
        }
        return false;
    }

    @Override
    public boolean containsAll(final Collection collection) {
        return this.fields.containsAll(collection);
    }

    @Override
    public boolean removeAll(final Collection collection) {
        return this.fields.removeAll(collection);
    }

    @Override
    public boolean retainAll(final Collection collection) {
        return this.fields.retainAll(collection);
    }

    @Override
    public Iterator iterator() {
        return this.fields.iterator();
    }

    @Override
    public Object[] toArray(final Object[] array) {
        return this.fields.toArray(array);
    }
    
    /**
     * Re-checks each current member against the manager at call time and stops at the first one
     * the manager no longer contains. An empty set gives true.
     */
    public boolean allValid() {
        final Iterator<FieldDefinition> iterator = this.iterator();
        while (iterator.hasNext()) {
            if (!this.fieldManager.containsField(iterator.next())) {
                return false;
            }
        }
        return true;
    }
}
