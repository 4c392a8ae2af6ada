/*
 * Keeps an ordered, keyed list of ParameterFieldBinding entries together with a validity flag.
 * Adding or removing an entry clears the flag, and only purgeInvalid sets it again. Serialization
 * is split in two: writeCount stores the size, and on load writeItemsHeader reads that size and
 * sizes the list. readItems then reads one binding per slot.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.collections.KeyedList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

import java.util.Iterator;

public class SortFieldCollection {
    private KeyedList items = new KeyedList();
    private boolean valid = true;

    public int getCount() {
        return this.items.size();
    }

    public ParameterFieldBinding getItem(int index) {
        return (ParameterFieldBinding) this.items.get(index);
    }

    /**
     * A negative hint, or one not below the current size, appends the binding. Example: with 3
     * items, hint 1 inserts at position 1, while hint 3 or -1 appends.
     */
    void addField(ParameterFieldDefinition newField, CellValue key, CellValue caseField, int indexHint) {
        this.valid = false;
        ParameterFieldBinding item = new ParameterFieldBinding(newField, key, caseField);
        if (indexHint < 0 || indexHint >= this.items.size()) {
            this.items.add(item);
        } else {
            this.items.add(indexHint, item);
        }
    }

    void removeField(ParameterFieldBinding keyField) {
        this.valid = false;
        this.items.remove(keyField);
    }

    /**
     * The int key is boxed because findByKey looks up by object.
     */
    public ParameterFieldBinding getItemByKey(int keyID) {
        return (ParameterFieldBinding) this.items.findByKey(new Integer(keyID));
    }

    /**
     * Walks from the end, so removing index i does not shift entries still to be visited. The flag
     * is set afterwards even if nothing was removed.
     */
    void purgeInvalid() {
        for (int i = this.items.size() - 1; i >= 0; i--) {
            ParameterFieldBinding pfb = (ParameterFieldBinding) this.items.get(i);
            if (!pfb.checkNotInUse()) {
                this.items.remove(i);
            }
        }
        this.valid = true;
    }

    /**
     * Returns false while the flag is clear, even if every binding passes checkNotInUse.
     */
    boolean isAllValid() {
        if (!this.valid) {
            return false;
        }
        for (int i = this.items.size() - 1; i >= 0; i--) {
            ParameterFieldBinding pfb = (ParameterFieldBinding) this.items.get(i);
            if (!pfb.checkNotInUse()) {
                return false;
            }
        }
        return true;
    }

    void applyFormat(ReportDocument rptdoc) {
        CrystalAssert.check(rptdoc != null);
        for (int i = this.items.size() - 1; i >= 0; i--) {
            ParameterFieldBinding pfb = (ParameterFieldBinding) this.items.get(i);
            pfb.resolveFrom(rptdoc);
        }
    }

    void writeCount(ITslvOutputRecordArchive strm) throws ReportException, ReadException {
        strm.startRecord(259, 1792, 1);
        strm.storeInt32(this.items.size());
        strm.endRecord();
    }

    /**
     * Loads the count that writeCount stored and passes it with the list to
     * FieldTypeMapper.fillWithNulls. readItems takes its loop count from the list size, so this
     * call must come first.
     */
    void writeItemsHeader(ITslvInputRecordArchive strm, ReportDefinition rptdef) throws ReportException, ReadException {
        strm.loadRecord(259, 1792, 101);
        int count = strm.loadInt32();
        strm.skipRestOfRecord();
        FieldTypeMapper.fillWithNulls(this.items, count);
    }

    void writeItems(ITslvOutputRecordArchive strm) throws ReportException, ReadException {
        Iterator fieldItr = this.items.iterator();
        while (fieldItr.hasNext()) {
            ParameterFieldBinding field = (ParameterFieldBinding) fieldItr.next();
            field.writeBody(strm);
        }
    }

    /**
     * Reads as many bindings as the list holds on entry, then rebuilds the list in stream order.
     * An empty list reads nothing.
     */
    void readItems(ITslvInputRecordArchive strm, ReportDefinition rptdef) throws ReportException, ReadException {
        int count = this.items.size();
        this.items.clear();
        for (int i = 0; i < count; i++) {
            ParameterFieldBinding pfb = ParameterFieldBinding.read(strm, rptdef);
            this.items.add(pfb);
        }
    }
}
