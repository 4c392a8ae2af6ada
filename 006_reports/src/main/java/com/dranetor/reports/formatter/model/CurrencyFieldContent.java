/*
 * Presents a formatted field's current value as a currency field in the record content model. Each
 * instance wraps one FormattedOtherField set by init. The numeric and string property views are
 * borrowed from their pools on first request and kept until release, which returns them and then
 * the instance itself. All three pools come from ObjectFactory when the object is built.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherField;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMCurrencyField;
import com.dranetor.reports.recordcontentmodel.IRCMNumericProperties;
import com.dranetor.reports.recordcontentmodel.IRCMStringProperties;

class CurrencyFieldContent extends TextObject2 implements IRCMCurrencyField
{
    /**
     * Lazily bound view of the wrapped field's common properties; null until
     * getSimpleTextProperties is first called.
     */
    private StringProperties simpleTextProperties = null;

    /**
     * The formatted field this content wraps.
     */
    private FormattedOtherField formattedObject = null;

    /**
     * Underlying properties for {@link #currencyProperties()}
     */
    private RCMNumericFieldObject currencyProperties = null;

    private final Pool pool;

    private final RCMNumericFieldObject.Pool currencyPool;

    private final StringProperties.StringPropertiesPool textPool;

    /**
     * We only access via a pool, see {@link com.dranetor.reports.formatter.model.ObjectFactory#getCurrencyPool()}
     */
    private CurrencyFieldContent()
    {
        super();
        pool = ObjectFactory.getInstance().getCurrencyPool();
        currencyPool = ObjectFactory.getInstance().getNumericPool();
        textPool = ObjectFactory.getInstance().getStringPropertiesPool();
    }

    CurrencyFieldContent init(FormattedOtherField formattedObject)
    {
        reset();

        this.formattedObject = formattedObject;
        // Clearing the cached views makes the next accessor bind fresh ones to the new field
        // instead of handing out views tied to a previously wrapped one.
        currencyProperties = null;
        simpleTextProperties = null;
        return this;
    }

    public IRCMNumericProperties currencyProperties()
    {
        if (currencyProperties == null)
        {
            // Bound to the wrapped field's alternate format, so init must have run first.
            currencyProperties = currencyPool.acquire().init(formattedObject.getAltFormat());
        }
        return currencyProperties;
    }

    protected FormattedOtherField getTextFormatter()
    {
        return formattedObject;
    }

    public IRCMStringProperties getSimpleTextProperties()
    {
        if (simpleTextProperties == null)
        {
            simpleTextProperties = textPool.obtain().bind(formattedObject.getCommonProperties());
        }
        return simpleTextProperties;
    }

    public double getValue()
    {
        // The current value is cast to CurrencyValue, so a value of another type raises
        // ClassCastException here.
        return ((CurrencyValue) formattedObject.getCurrentValue()).getDouble();
    }

    public int getContainedObjectCount() throws CrystalException
    {
        // Has no contained or container-level objects: both counts are zero and both lookups
        // return null for any index.
        return 0;
    }

    public IRCMContentObject getContainedObject(int index) throws CrystalException
    {
        return null;
    }

    public int getContainerLevelObjectCount() throws CrystalException
    {
        return 0;
    }

    public IRCMContentObject getContainerLevelObject(int index) throws CrystalException
    {
        return null;
    }

    protected void release()
    {
        // Borrowed views go back to their pools only if they were ever created; the instance is
        // handed back to its own pool last, after every reference it held is dropped.
        super.release();
        if (currencyProperties != null)
        {
            currencyProperties.release();
            currencyProperties = null;
        }
        formattedObject = null;
        if (simpleTextProperties != null)
        {
            simpleTextProperties.release();
            simpleTextProperties = null;
        }
        pool.release(this);
    }

    static class Pool extends ObjectPool
    {
        protected PooledObject create()
        {
            return new CurrencyFieldContent();
        }

        CurrencyFieldContent obtain()
        {
            return (CurrencyFieldContent) super.acquire();
        }

        void release(CurrencyFieldContent obj)
        {
            super.release(obj);
        }
    }
}
