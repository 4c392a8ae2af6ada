/*
 * Exposes a formatted numeric field to the record content model. It reads the number from a
 * FieldFormatter on each call and interprets it by the formatter's number type code. That code
 * decides signedness and width, and getLongValue() uses them to bring negative stored values of
 * unsigned byte-, short- or int-sized codes into their unsigned range. Numeric and plain-text
 * property objects are taken from pools on first request and, with the adapter itself, returned by
 * release(); init() rebinds a pooled instance.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formatter.formatter.objectformatter.FieldFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMNumericField;
import com.dranetor.reports.recordcontentmodel.IRCMNumericProperties;
import com.dranetor.reports.recordcontentmodel.IRCMNumericValueType;
import com.dranetor.reports.recordcontentmodel.IRCMStringProperties;

/**
 * Numeric field adapter.
 */
class NumericFieldAdapter extends TextObject2 implements IRCMNumericField {

    private FieldFormatter formatObject = null;

    /**
     * Per-binding caches, null until first requested; init() clears all three so a reused adapter
     * never reports the previous formatter's settings.
     */
    private NumericProperties numericProperties = null;
    private SimpleTextProperties simpleTextProperties = null;
    private IRCMNumericValueType numericValueType = null;

    private final SimpleTextProperties.Pool simpleTextPool;
    private final NumericProperties.Pool numericPool;
    private final NumericFieldPool pool;


    private NumericFieldAdapter() {
        this.pool = ObjectFactory.getInstance().getNumericFieldPool();
        this.simpleTextPool = ObjectFactory.getInstance().getStringPropertiesPool();
        this.numericPool = ObjectFactory.getInstance().getNumericPropertiesPool();
    }

    NumericFieldAdapter init( FieldFormatter formatObject ) {
        super.reset();
        this.formatObject = formatObject;
        this.numericProperties = null;
        this.simpleTextProperties = null;
        this.numericValueType = null;
        return this;
    }

    // IRCMNumericField interface 

    public IRCMNumericProperties numericProperties() {
        if( this.numericProperties == null ) {
            NumericProperties properties = this.numericPool.get();
            this.numericProperties = properties.bind(this.formatObject.getNumericFormat());
        }
        return this.numericProperties;
    }

    public IRCMStringProperties getSimpleTextProperties() {
        if( this.simpleTextProperties == null ) {
            SimpleTextProperties textProperties = this.simpleTextPool.get();
            this.simpleTextProperties = textProperties.bind(this.formatObject.getStringFormat());
        }
        return this.simpleTextProperties;
    }

    protected FieldFormatter getTextFormatter() {        
        return this.formatObject;
    }

    /**
     * For unsigned codes the long is masked to the type's width. Example: code 1 is byte-sized and
     * unsigned, so a stored -1 becomes -1 & 0xff = 255; code 5 is int-sized and unsigned, so -1
     * becomes 4294967295. Signed codes, and unsigned code 18, which matches no size, pass through
     * unchanged. The size predicates cover disjoint codes, so at most one mask applies.
     */
    public long getLongValue() throws CrystalException {        
        Value val = this.formatObject.getValue();
        // A value that is not a NumberValue is reported through the assertion; if the check
        // returns, the cast throws ClassCastException.
        if( !(val instanceof NumberValue) ) {
            CrystalAssert.check( false, "unexpected CrystalValue type: " +
                val.getValueType().toString() );
        }
        NumberValue numVal = (NumberValue) val;
        long longValue = numVal.getLong();
        if( !this.isSigned() ) {
            if( this.isByteSized() ) {
                longValue = longValue & 0xff;
            }
            if( this.isShortSized() ) {
                longValue = longValue & 0xffff;
            }
            if( this.isIntSized() ) {
                longValue = longValue & 0xffffffffL; // ( Integer.MAX_VALUE * 2 + 1 ) 
            }
        }
        return longValue;
    }

    /**
     * Shared by getNumberValue() and getDecimalValue(), which therefore return the same double.
     */
    double getDoubleValue() {
        Value val = this.formatObject.getValue();
        if( !(val instanceof NumberValue) ) {
            CrystalAssert.check( false, "unexpected CrystalValue type: " +
                val.getValueType().toString() );
        }
        NumberValue numVal = (NumberValue) val;
        return numVal.getDouble();
    }

    /**
     * Mapped once per binding and cached until the next init().
     */
    public IRCMNumericValueType getNumericValueType() {
        if( this.numericValueType == null ) {
            this.numericValueType = NumericTypeMapper.
                toNumericValueType( this.formatObject.getNumberType() );
        }
        return this.numericValueType;
    }

    /**
     * Every code is signed except 1, 3, 5 and 18.
     */
    public boolean isSigned() throws CrystalException {
        boolean signed = true;
        switch( this.formatObject.getNumberType().getCode() ) {
        case 1:
        case 3:
        case 5:
        case 18:
            signed = false;
            break;            
        }
        return signed;
    }

    /**
     * Codes 17 and 18 count as decimal.
     */
    boolean isDecimalType() {        
        switch( this.formatObject.getNumberType().getCode() ) {
        case 17:
        case 18:
            return true;
        default:
            return false;
        }
    }

    /**
     * Width predicates: codes 4 and 5 are int-sized, 0 and 1 byte-sized, and 2 and 3 short-sized;
     * by isSigned(), each pair holds one signed and one unsigned code.
     */
    boolean isIntSized() {        
        switch( this.formatObject.getNumberType().getCode() ) {
        case 4:
        case 5:
            return true;
        default:
            return false;
        }
    }

    boolean isByteSized() {      
        switch( this.formatObject.getNumberType().getCode() ) {
        case 0:
        case 1:
            return true;
        default:
            return false;
        }
    }

    boolean isShortSized() {       
        switch( this.formatObject.getNumberType().getCode() ) {
        case 2:
        case 3:
            return true;
        default:
            return false;
        }
    }

    public double getNumberValue() throws CrystalException {       
        double value = this.getDoubleValue();
        return value;
    }

    public double getDecimalValue() throws CrystalException {        
        double value = this.getDoubleValue();
        return value;
    }

    /**
     * Cached property objects are recycled and cleared before the adapter returns itself to its
     * pool. The cached numeric value type is not a pooled object and is reset by init() instead.
     */
    protected void release() {
        super.release();
        // release dependent objects
        if( this.numericProperties != null ) {
            this.numericProperties.recycle();
            this.numericProperties = null;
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
     * create() supplies new adapters to the ObjectPool base; get() and release() only add the
     * NumericFieldAdapter cast.
     */
    static class NumericFieldPool extends ObjectPool {
        protected PooledObject create() {
            return new NumericFieldAdapter();
        }

        NumericFieldAdapter get() {
            return (NumericFieldAdapter) super.acquire();
        }

        void release( NumericFieldAdapter pooledObject ) {
            super.release( pooledObject );
        }
    }
}
