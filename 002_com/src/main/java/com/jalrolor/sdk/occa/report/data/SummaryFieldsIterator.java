/*
 * Presents the summary fields of a Fields collection as a ListIterator, skipping every entry that
 * is not an ISummaryField. A single cursor, m_index, is shared by all methods: hasNext,
 * hasPrevious, nextIndex and previousIndex scan from it without moving it, while next and previous
 * move it past the field they return. The list size is read once in the constructor. The add,
 * remove and set methods do nothing.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.ListIterator;

// Iterates only over the summary fields of a Fields collection
class SummaryFieldsIterator implements ListIterator {
    /**
     * Position of the next entry to examine; next leaves it just past the field it returned.
     */
    private int m_index;
    private int m_count;
    private Fields m_fields;

    SummaryFieldsIterator(final int n, final Fields fields) {
        this.m_index = 0;
        this.m_count = 0;
        this.m_fields = new Fields();
        this.m_index = n;
        if (fields != null) {
            this.m_fields = fields;
        }
        // A null collection falls back to an empty Fields, so m_count is 0 and every scan stops at
        // once.
        this.m_count = this.m_fields.size();
    }

    @Override
    public void add(final Object o) {
    }

    @Override
    public boolean hasNext() {
        int index;
        // Scans forward without moving the cursor; for example, with [plain, summary, plain,
        // summary] and m_index 0, the scan stops at 1 and returns true.
        for (index = this.m_index; index >= 0 && index < this.m_count && !(this.m_fields.getField(index) instanceof ISummaryField); ++index) {
        }
        return index >= 0 && index < this.m_count;
    }

    @Override
    public boolean hasPrevious() {
        int i;
        for (i = this.m_index - 1; i >= 0 && !(this.m_fields.getField(i) instanceof ISummaryField); --i) {
        }
        return i >= 0 && i < this.m_count;
    }

    @Override
    public Object next() {
        // When no summary field remains, this returns null instead of throwing
        // NoSuchElementException, with the cursor left at m_count.
        while (this.m_index >= 0 && this.m_index < this.m_count) {
            final IField field = this.m_fields.getField(this.m_index);
            ++this.m_index;
            if (field instanceof ISummaryField) {
                return field;
            }
        }
        return null;
    }

    @Override
    public int nextIndex() {
        int n;
        for (n = this.m_index; n >= 0 && n < this.m_count && !(this.m_fields.getField(n) instanceof ISummaryField); ++n) {
        }
        // Returns -1 when nothing is found, rather than the list size that ListIterator normally
        // returns; after next returns the field at 1 in the list above, this gives 3.
        if (n < 0 || n >= this.m_count) {
            return -1;
        }
        return n;
    }

    @Override
    public Object previous() {
        // Walks back one entry at a time, so after it returns a field, m_index points at that
        // field and a following next returns the same field again.
        while (this.m_index - 1 >= 0) {
            final IField field = this.m_fields.getField(this.m_index - 1);
            --this.m_index;
            if (field instanceof ISummaryField) {
                return field;
            }
        }
        return null;
    }

    @Override
    public int previousIndex() {
        int n;
        for (n = this.m_index - 1; n >= 0 && !(this.m_fields.getField(n) instanceof ISummaryField); --n) {
        }
        if (n < 0 || n >= this.m_count) {
            return -1;
        }
        return n;
    }

    @Override
    public void remove() {
    }

    @Override
    public void set(final Object o) {
    }
}
