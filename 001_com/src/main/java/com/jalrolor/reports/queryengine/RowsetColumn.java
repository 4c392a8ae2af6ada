/*
 * Holds one column of a rowset and loads its value lazily from the owning RowsetBase. getValue
 * calls load at most once until clearValue resets the cached state. Loading reads through
 * RowsetBase.getColumnValue, except in reverse mode, and removes leading and trailing whitespace
 * from string values.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;

public class RowsetColumn extends QEBase implements IRowsetColumn
{
    protected RowsetBase rowset = null;
    protected IField field = null;
    protected CrystalValue value = null;
    protected boolean loaded = false;
    protected ValueType valueType = ValueType.unknownType;
    protected boolean loading = false;
    protected Object userData = null;
    
    public RowsetColumn(final Session session, final RowsetBase rowset, final IField field) {
        super(session);
        this.rowset = rowset;
        this.field = field;
        if (field != null) {
            // A null field leaves the value type as unknownType.
            this.valueType = field.getValueType();
        }
    }
    
    @Override
    public IRowset getRowset() {
        return this.rowset;
    }
    
    @Override
    public IField getField() {
        return this.field;
    }
    
    @Override
    public CrystalValue getValue() throws QueryEngineException {
        // The value is cached after the first load, so later calls return the same value until
        // clearValue runs.
        if (!this.loaded) {
            this.load();
        }
        CrystalAssert.assertTrue(this.loaded);
        return this.value;
    }
    
    void load() throws QueryEngineException {
        this.loading = true;
        // The value starts as null, so a reverse-mode rowset yields a null value without querying
        // the subclass.
        this.value = null;
        if (!this.rowset.isReverse()) {
            this.value = this.rowset.getColumnValue(this);
            if (null != this.value && this.value instanceof StringValue) {
                final String string = ((StringValue)this.value).getString();
                final String trim = string.trim();
                // trim() returns the same instance when nothing was removed
                if (trim != string) {
                    this.value = StringValue.fromString(trim);
                }
            }
        }
        this.loaded = true;
    }
    
    /**
     * Forces the next getValue to reload from the rowset.
     */
    void clearValue() {
        this.value = null;
        this.loaded = false;
    }
    
    boolean isLoaded() {
        return this.loaded;
    }
    
    boolean isLoading() {
        // Set at the start of load; nothing in this class clears it.
        return this.loading;
    }
    
    Object getUserData() {
        return this.userData;
    }
    
    void setUserData(final Object userData) {
        this.userData = userData;
    }
}
