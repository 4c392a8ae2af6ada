/*
 * Exposes a formatted date-time field to the record content model. One pooled adapter wraps a
 * FieldFormatter and answers date, time and OLE-date queries by reading that formatter's current
 * value. It also hands out date, date-time, time and plain-text property objects, each built on
 * first request. An instance comes from DateTimeFieldPool, is bound with init(), queried, and
 * handed back by release(), which returns the cached property objects to their own pools and puts
 * the adapter back in DateTimeFieldPool. After release the pool may hand the same instance to
 * another caller, so it must not be used again.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.formatter.formatter.objectformatter.FieldFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMDateProperties;
import com.dranetor.reports.recordcontentmodel.IRCMDateTimeField;
import com.dranetor.reports.recordcontentmodel.IRCMDateTimeProperties;
import com.dranetor.reports.recordcontentmodel.IRCMStringProperties;
import com.dranetor.reports.recordcontentmodel.IRCMTimeProperties;

/**
 * Date Time field adapter.
 */
class DateTimeFieldAdapter extends TextObject2 implements IRCMDateTimeField {

    /**
     * The formatter supplying both the value and the format settings; it is null between release()
     * and the next init(), so every getter assumes init() has run.
     */
    private FieldFormatter formatObject = null;

    /**
     * Lazily created property wrappers, each taken from its pool on first access and bound to the
     * matching format of formatObject; null means not yet requested for the current binding.
     */
    private DateProperties dateProperties = null;
    private DateTimeProperties dateTimePropertiesCache = null;
    private TimeFormat timeProperties = null;
    private SimpleTextProperties simpleTextProperties = null;

    /**
     * Pools are looked up once per instance from the ObjectFactory singleton and kept for the
     * adapter's whole lifetime, which spans many init/release cycles.
     */
    private final TimeFormat.TimeFormatPool timePool;
    private final DateProperties.Pool datePool;
    private final DateTimeProperties.Pool dateTimePool;
    private final SimpleTextProperties.Pool simpleTextPool;
    private final DateTimeFieldPool pool;

    /**
     * Private so that instances are made only by DateTimeFieldPool.create().
     */
    private DateTimeFieldAdapter() {
        this.simpleTextPool = ObjectFactory.getInstance().getStringPropertiesPool();
        this.datePool = ObjectFactory.getInstance().getDatePropertiesPool();
        this.dateTimePool = ObjectFactory.getInstance().getDateTimePropertiesPool();
        this.timePool = ObjectFactory.getInstance().getTimePropertiesPool();
        this.pool = ObjectFactory.getInstance().getDateTimeFieldPool();
    }

    /**
     * Rebinds a pooled instance to a new formatter. The caches are cleared here too, so the first
     * property request after init binds to the new formatter's formats instead of returning
     * wrappers bound to an earlier one. Returns this so it can be chained after the pool's get().
     */
    DateTimeFieldAdapter init( FieldFormatter formatObject ) {        
        super.reset();
        this.formatObject = formatObject;
        this.dateProperties = null;
        this.dateTimePropertiesCache = null;
        this.timeProperties = null;
        this.simpleTextProperties = null;
        return this;
    }

    // IRCMDateTimeField 

    public IRCMTimeProperties timeProperties() {
        // Time properties come from their pool through borrow(), unlike the other three, which use
        // get(); release() gives them back with release() rather than recycle().
        if( this.timeProperties == null ) {
            this.timeProperties = timePool.borrow().bind( this.formatObject.getTimeFormat() );
        }
        return this.timeProperties;
    }

    public IRCMDateTimeProperties dateTimeProperties() {
        if( this.dateTimePropertiesCache == null ) {
            this.dateTimePropertiesCache = this.dateTimePool.get()
                	.bind( this.formatObject.getDateTimeFormat() );
        }
        return this.dateTimePropertiesCache;
    }

    public IRCMDateProperties dateProperties() {
        if( this.dateProperties == null ) {
            this.dateProperties = this.datePool.get()
            	.bind( this.formatObject.getDateFormat() );
        }
        return this.dateProperties;
    }

    public IRCMStringProperties getSimpleTextProperties() {
        if( this.simpleTextProperties == null ) {
            SimpleTextProperties textProperties = this.simpleTextPool.get();
            this.simpleTextProperties = textProperties.bind(
                	this.formatObject.getStringFormat() );
        }
        return this.simpleTextProperties;
    }

    protected FieldFormatter getTextFormatter() {        
        return this.formatObject;
    }

    /**
     * Each date and time getter reads the formatter's value on every call, so the answer follows
     * the formatter's current value rather than one captured at init. The value must be a
     * DateTimeValue: otherwise the assertion reports its type, and if the check returns, the cast
     * below throws ClassCastException. A null value makes building the message throw
     * NullPointerException.
     */
    public int getHours() {        
        Value value = this.formatObject.getValue();
        if( !(value instanceof DateTimeValue) ) {
            CrystalAssert.check( false, "unexpected CrystalValue type: " +
                value.getValueType().toString() );
        }
        DateTimeValue dtVal = (DateTimeValue) value;
        return dtVal.getTimeValue().getHours();
    }

    public int getMinutes() {       
        Value value = this.formatObject.getValue();
        if( !(value instanceof DateTimeValue) ) {
            CrystalAssert.check( false, "unexpected CrystalValue type: " +
                value.getValueType().toString() );
        }
        DateTimeValue dtVal = (DateTimeValue) value;
        return dtVal.getTimeValue().getMinutes();
    }

    public int getSeconds() {     
        Value value = this.formatObject.getValue();
        if( !(value instanceof DateTimeValue) ) {
            CrystalAssert.check( false, "unexpected CrystalValue type: " +
                value.getValueType().toString() );
        }
        DateTimeValue dtVal = (DateTimeValue) value;
        return dtVal.getTimeValue().getWholeSeconds();
    }

    public long getNanoseconds() {    
        Value value = this.formatObject.getValue();
        if( !(value instanceof DateTimeValue) ) {
            CrystalAssert.check( false, "unexpected CrystalValue type: " +
                value.getValueType().toString() );
        }
        DateTimeValue dtVal = (DateTimeValue) value;
        return dtVal.getTimeValue().getNanoseconds();
    }

    /**
     * The OLE date is read from the whole DateTimeValue, not from its separate date or time parts.
     */
    public double getOleDate() {       
        Value value = this.formatObject.getValue();
        if( !(value instanceof DateTimeValue) ) {
            CrystalAssert.check( false, "unexpected CrystalValue type: " +
                value.getValueType().toString() );
        }
        DateTimeValue dtVal = (DateTimeValue) value;
        return dtVal.getOleDate();
    }

    /**
     * Day, month and year come from the date part of the value, while hours, minutes, seconds and
     * nanoseconds come from the time part.
     */
    public int getDay() {     
        Value value = this.formatObject.getValue();
        if( !(value instanceof DateTimeValue) ) {
            CrystalAssert.check( false, "unexpected CrystalValue type: " +
                value.getValueType().toString() );
        }
        DateTimeValue dtVal = (DateTimeValue) value;
        return dtVal.getDateValue().getDay();
    }

    public int getMonth() {        
        Value value = this.formatObject.getValue();
        if( !(value instanceof DateTimeValue) ) {
            CrystalAssert.check( false, "unexpected CrystalValue type: " +
                value.getValueType().toString() );
        }
        DateTimeValue dtVal = (DateTimeValue) value;
        return dtVal.getDateValue().getMonth();
    }

    public int getYear() {    
        Value value = this.formatObject.getValue();
        if( !(value instanceof DateTimeValue) ) {
            CrystalAssert.check( false, "unexpected CrystalValue type: " +
                value.getValueType().toString() );
        }
        DateTimeValue dtVal = (DateTimeValue) value;
        return dtVal.getDateValue().getYear();
    }

    /**
     * A date-time field is a leaf: it reports no contained or container-level objects, and the
     * index getters return null for any index.
     */
    public int getContainedObjectCount() throws CrystalException {
        return 0;
    }

    public IRCMContentObject getContainedObject( int idx ) throws CrystalException {
        return null;
    }

    public int getContainerLevelObjectCount() throws CrystalException {
        return 0;
    }

    public IRCMContentObject getContainerLevelObject( int arg0 ) throws CrystalException {
        return null;
    }

    /**
     * Superclass state is released first. Each cached property object is then handed back to its
     * own pool and its field cleared, so a later init starts empty. pool.release(this) comes last
     * so the instance is not reused while it still holds references.
     */
    protected void release() {
        super.release();
        // release dependent objects
        if( this.dateProperties != null ) {
            this.dateProperties.recycle();
            this.dateProperties = null;
        }
        if( this.dateTimePropertiesCache != null ) {
            this.dateTimePropertiesCache.recycle();
            this.dateTimePropertiesCache = null;
        }
        if( this.timeProperties != null ) {
            this.timeProperties.release();
            this.timeProperties = null;
        }
        if( this.simpleTextProperties != null ) {
            this.simpleTextProperties.recycle();
            this.simpleTextProperties = null;
        }
        // release myself
        this.formatObject = null;
        this.pool.release( this );
    }

    /**
     * Pool of reusable adapters. create() supplies new instances to the ObjectPool base, and get()
     * and release() only add the cast to and from DateTimeFieldAdapter.
     */
    static class DateTimeFieldPool extends ObjectPool {

        protected PooledObject create() {
            return new DateTimeFieldAdapter();
        }

        DateTimeFieldAdapter get() {
            return (DateTimeFieldAdapter) super.acquire();
        }

        void release( DateTimeFieldAdapter pooledObject ) {
            super.release( pooledObject );
        }
    }

}
