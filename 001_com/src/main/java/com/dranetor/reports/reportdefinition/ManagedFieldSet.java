package com.dranetor.reports.reportdefinition;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Set of fields which enforces membership within the definition.
 * 
 */
public class ManagedFieldSet implements Set<FieldDefinition>
{
    /**
     * The manager decides which fields may join the set; a null manager throws
     * IllegalArgumentException because add and allFieldsValid both call it.
     */
    public ManagedFieldSet(IFieldManager m)
    {
        if (m == null)
            throw new IllegalArgumentException();
        
        manager = m;
    }
        
    public int size() { return fields.size(); }
    public void clear() { fields.clear(); }
    public boolean isEmpty() { return fields.isEmpty(); }
    public Object[] toArray() { return fields.toArray(); }

    /**
     * A field the manager rejects is not stored and false is returned, so callers must check the
     * result instead of assuming it was added.
     */
    public boolean add(FieldDefinition def) { 
        if (manager.containsField(def)) {
            fields.add(def);
            return true;
        } else
            return false;
    }

    public boolean contains(Object o) { return fields.contains(o); }
    public boolean remove(Object o) { return fields.remove(o); }

    public boolean addAll(Collection<? extends FieldDefinition> c) {
        // Bulk adds are accepted only from another ManagedFieldSet with the same manager, whose
        // members already passed that manager's check; any other collection adds nothing and
        // returns false.
        if (c instanceof ManagedFieldSet && ((ManagedFieldSet) c).manager == this.manager)
            return fields.addAll(c);
        else
            return false;
    }

    public boolean containsAll(Collection<?> c) { return fields.containsAll(c); }
    public boolean removeAll(Collection<?> c) { return fields.removeAll(c); }
    public boolean retainAll(Collection<?> c) { return fields.retainAll(c); }
    public Iterator<FieldDefinition> iterator() { return fields.iterator(); }
    public <T> T[] toArray(T[] a) { return fields.toArray(a); }

    /**
     * Return true if all of the fields in this set are valid.
     * 
     * @return true if all fields in this set are valid
     */
    public boolean allFieldsValid() {
        // Membership is checked again here because a field that was valid when added can later
        // become invalid.
        for (FieldDefinition fd : fields)
            if (!manager.containsField(fd))
                return false;
        return true;
    }
    
    /**
     * True while the set protects its fields (a client's set counts for its manager only when
     * enabled); sets start enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled = true;
    private Set<FieldDefinition> fields = new HashSet<>();
    final IFieldManager manager;
}
