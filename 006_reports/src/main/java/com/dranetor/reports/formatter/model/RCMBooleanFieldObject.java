/*
 * Models a report field whose value is a boolean, wrapping the formatter's field object and
 * exposing its value, its boolean format and its common text properties. Instances are recycled: a
 * section object acquires one from the pool and calls init, the property objects are bound lazily
 * on first request, and release hands those property objects back to their pools before returning
 * the field itself.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherField;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanField;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanProperties;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMStringProperties;

class RCMBooleanFieldObject extends TextObject2 implements IRCMBooleanField {
    private FormattedOtherField formattedObject = null;
    /**
     * Both property holders stay null until first requested and are reset on every init, so a
     * recycled instance never exposes the settings of the field it modelled before.
     */
    private BooleanContent booleanProps = null;
    private StringProperties simpleTextProps = null;

    /**
     * All three pools are looked up from the factory of the thread that constructs this object and
     * are kept for its lifetime.
     */
    private final Pool pool = ObjectFactory.getInstance().getBooleanFieldPool();
    private final BooleanContent.BooleanContentPool booleanContentPool = ObjectFactory.getInstance().getBooleanContentPool();
    private final StringProperties.StringPropertiesPool stringPropertiesPool = ObjectFactory.getInstance().getStringPropertiesPool();
    
    private RCMBooleanFieldObject() {
    }
    
    RCMBooleanFieldObject init(FormattedOtherField formattedOtherField) {
        // Clears inherited state first, then drops any lazily bound properties left over from the
        // previous use.
        super.reset();
        this.formattedObject = formattedOtherField;
        this.booleanProps = null;
        this.simpleTextProps = null;
        this.formattedObject.getFieldObject();
        return this;
    }

    public IRCMBooleanProperties booleanProperties() {
        if (null == this.booleanProps) {
            // Takes a boolean content object from its pool and binds the formatter's boolean
            // format to it; the same instance is returned on later calls until release.
            this.booleanProps = booleanContentPool.get().bindBooleanFormat(this.formattedObject.getBooleanFormat());
        }
        return this.booleanProps;
    }
    
    protected FormattedOtherField getTextFormatter() {
        return this.formattedObject;
    }
    
    public IRCMStringProperties getSimpleTextProperties() {
        if (null == this.simpleTextProps) {
            // Bound the same way from the formatter's common properties and cached until release.
            this.simpleTextProps = stringPropertiesPool.get().bind(this.formattedObject.getCommonProperties());
        }
        return this.simpleTextProps;
    }
    
    public boolean getValue() {
        Value value = this.formattedObject.getCurrentValue();
        // A value of any other type raises a diagnostic assertion that names the type, and the
        // method then reports false instead of a real value.
        if (!(value instanceof BooleanValue)) {
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "unexpected CrystalValue type: " + value.getValueType().toString());
            return false;
        }
        return ((BooleanValue) value).getBoolean();
    }

    /** we have no contained objects **/
    public int getContainedObjectCount() throws CrystalException {
        return 0;
    }
    
    /** we have no contained objects **/
    public IRCMContentObject getContainedObject(int i) throws CrystalException {
        return null;
    }
    
    public int getContainerLevelObjectCount() throws CrystalException {
        return 0;
    }
    
    public IRCMContentObject getContainerLevelObject(int i) throws CrystalException {
        return null;
    }
    
    protected void release() {
        // Base state is released first; each property object is released only if it was ever
        // created, and the field returns itself to its pool last, after dropping every reference
        // it holds.
        super.release();
        if (null != this.booleanProps) {
            this.booleanProps.release();
            this.booleanProps = null;
        }
        this.formattedObject = null;
        if (null != this.simpleTextProps) {
            this.simpleTextProps.release();
            this.simpleTextProps = null;
        }
        pool.release(this);
    }

    static class Pool extends ObjectPool {
        RCMBooleanFieldObject get() {
            return (RCMBooleanFieldObject) super.acquire();
        }
        void release(RCMBooleanFieldObject bf) {
            super.release(bf);
        }
        protected PooledObject create() {
            return new RCMBooleanFieldObject();
        }
    }
}
