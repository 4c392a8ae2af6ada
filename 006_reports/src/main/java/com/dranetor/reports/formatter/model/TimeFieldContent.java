/*
 * Presents a formatted field's current value as a time field in the record content model. Each
 * instance wraps one FormattedOtherField set by init. The time and string property views are
 * borrowed from pools on first request, cached, and returned to those pools on release. The hour,
 * minute, second, nanosecond and OLE date getters each read the field's current value afresh and
 * expect a TimeValue.
 */
package com.dranetor.reports.formatter.model;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherField;
import com.dranetor.reports.recordcontentmodel.IRCMStringProperties;
import com.dranetor.reports.recordcontentmodel.IRCMTimeField;
import com.dranetor.reports.recordcontentmodel.IRCMTimeProperties;

/**
 * The implementation of IRCMTimeField.
 */
class TimeFieldContent extends TextObject2 implements IRCMTimeField
{
    /**
     * Lazily bound view of the wrapped field's common properties; null until first requested and
     * again after release.
     */
    private StringProperties simpleTextProperties = null;

    /**
     * The formatted field this content wraps.
     */
    private FormattedOtherField formattedObject = null;

    /**
     * save a reference to the time properties.
     */
    private TimeFormat timeProperties = null;

    private final Pool pool;

    private final StringProperties.StringPropertiesPool textPool;

    private final TimeFormat.TimeFormatPool timePool;

    /**
     * We only access via a pool, see {@link com.dranetor.reports.formatter.model.ObjectFactory#getTimeFieldPool()}.
     */
    private TimeFieldContent()
    {
        super();
        pool = ObjectFactory.getInstance().getTimeFieldPool();
        textPool = ObjectFactory.getInstance().getStringPropertiesPool();
        timePool = ObjectFactory.getInstance().getTimeFormatPool();
    }

    TimeFieldContent init(FormattedOtherField formattedObject)
    {
        reset();

        this.formattedObject = formattedObject;
        // Both cached views are cleared so they are rebound against the newly wrapped field on
        // first use.
        timeProperties = null;
        simpleTextProperties = null;
        return this;
    }

    public IRCMTimeProperties timeProperties()
    {
        if (timeProperties == null)
        {
            // Bound to the field's layout definition; the same view is returned on later calls
            // until release.
            timeProperties = timePool.borrow().bind(formattedObject.getLayoutDefinition());
        }
        return timeProperties;
    }

    public IRCMStringProperties getSimpleTextProperties()
    {
        if (simpleTextProperties == null)
        {
            simpleTextProperties = textPool.obtain().bind(formattedObject.getCommonProperties());
        }
        return simpleTextProperties;
    }

    protected FormattedOtherField getTextFormatter()
    {
        return formattedObject;
    }

    public int getHours()
    {
        // The value is read on every call rather than cached, so it follows whatever the formatted
        // field currently holds.
        Value cv = formattedObject.getCurrentValue();
        if (!(cv instanceof TimeValue))
        {
            // A value of another type fails the assertion; if the check returns, the cast below
            // raises ClassCastException.
            CrystalAssert.check(false, "unexpected CrystalValue type: " + cv.getValueType().toString());
        }
        TimeValue tv = (TimeValue) cv;
        return tv.getHours();
    }

    public int getMinutes()
    {
        Value cv = formattedObject.getCurrentValue();
        if (!(cv instanceof TimeValue))
        {
            CrystalAssert.check(false, "unexpected CrystalValue type: " + cv.getValueType().toString());
        }
        TimeValue tv = (TimeValue) cv;
        return tv.getMinutes();
    }

    public int getSeconds()
    {
        Value cv = formattedObject.getCurrentValue();
        if (!(cv instanceof TimeValue))
        {
            CrystalAssert.check(false, "unexpected CrystalValue type: " + cv.getValueType().toString());
        }
        TimeValue tv = (TimeValue) cv;
        // Only the whole-second part is returned; the fraction is available through
        // getNanoseconds.
        return tv.getWholeSeconds();
    }

    public long getNanoseconds()
    {
        Value cv = formattedObject.getCurrentValue();
        if (!(cv instanceof TimeValue))
        {
            CrystalAssert.check(false, "unexpected CrystalValue type: " + cv.getValueType().toString());
        }
        TimeValue tv = (TimeValue) cv;
        return tv.getNanoseconds();
    }

    /**
     * Returns the value's OLE date as a double, behind the same type check as the other getters.
     */
    public double getOleDate()
    {
        Value cv = formattedObject.getCurrentValue();
        if (!(cv instanceof TimeValue))
        {
            CrystalAssert.check(false, "unexpected CrystalValue type: " + cv.getValueType().toString());
        }
        TimeValue tv = (TimeValue) cv;
        return tv.getOleDate();
    }

    protected void release()
    {
        // Superclass cleanup comes first, then each borrowed view that was created goes back to
        // its pool, and the instance itself is handed back last once the field reference is
        // dropped.
        super.release();
        if (timeProperties != null)
        {
            timeProperties.release();
            timeProperties = null;
        }
        if (simpleTextProperties != null)
        {
            simpleTextProperties.release();
            simpleTextProperties = null;
        }
        formattedObject = null;
        pool.release(this);
    }

    static class Pool extends ObjectPool
    {
        protected PooledObject create()
        {
            return new TimeFieldContent();
        }

        TimeFieldContent obtain()
        {
            return (TimeFieldContent) super.acquire();
        }

        void release(TimeFieldContent obj)
        {
            super.release(obj);
        }
    }
}
