/*
 * Keeps a fixed-size table of named properties in three parallel vectors of names, values and
 * validity flags, filled from a directory item's UID property bag by load. resize keeps the three
 * vectors the same length, and size() is taken from the names vector. A slot counts as valid only
 * after setValue, so getValues and countValid skip slots that were never given a value.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.data.IDirectoryItem;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.Vector;

public class CrystalProperties {

    private Vector names = new Vector();

    private Vector values = new Vector();

    /**
     * Holds Boolean.TRUE for slots set through setValue and null for all others.
     */
    private Vector valid = new Vector();

    /**
     * Returns true for an empty table, since the loop never runs.
     */
    public boolean isAllValid() {
        int size = this.size();
        for (int i = 0; i < size; i++) {
            if (!this.isValid(i))
                return false;
        }
        return true;
    }

    public void resize(int size) {
        // Vector.setSize pads new slots with null and drops slots past the new size, so growing
        // leaves the new slots unnamed and invalid.
        this.names.setSize(size);
        this.values.setSize(size);
        this.valid.setSize(size);
    }

    public String getName(int index) {
        return (String) this.names.get(index);
    }

    public Object getValue(int index) {
        return this.values.get(index);
    }

    /**
     * The array has one entry per slot, with null standing in for each invalid slot.
     */
    public Object[] getValues() {
        int size = this.size();
        Object[] ret = new Object[size];

        for (int i = 0; i < size; i++) {
            if (this.isValid(i))
                ret[i] = this.values.get(i);
            else
                ret[i] = null;
        }
        return ret;
    }

    public int countValid() {
        int count = 0;

        int size = this.size();
        for (int i = 0; i < size; i++) {
            if (this.isValid(i))
                count++;
        }
        return count;
    }

    public void load(
        IDirectoryItem item,
        String[] names) {
        int size = names.length;
        // With no names, the table is left as it was rather than cleared.
        if (size == 0)
            return;

        // Slots that survive the resize keep their earlier values and flags, so a missing UID bag
        // or a null lookup leaves a slot's previous state in place.
        this.resize(size);

        PropertyBag uid = item.getUID();

        // For names {"a","b"} on a fresh table whose bag holds only "a", slot 0 becomes valid and
        // slot 1 stays invalid, so countValid returns 1.
        for (int i = 0; i < size; i++) {
            this.setName(i, names[i]);

            if (uid != null) {
                Object value = uid.get(names[i]);
                if (value != null) {
                    setValue(i, value);
                }
            }
        }
    }

    public boolean isValid(int index) {
        // A flag is stored only through setValue; a slot never given a value reads as invalid.
        return Boolean.TRUE.equals(this.valid.get(index));
    }

    public void setName(int index, String name) {
        this.names.set(index, name);
    }

    public void setValue(int index, Object value) {
        this.values.set(index, value);
        // A null value passed here still marks the slot valid; only load filters out nulls.
        this.valid.set(index, new Boolean(true));
    }

    public int size() {
        return this.names.size();
    }

}
