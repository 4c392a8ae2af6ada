package com.dranetor.reports.formatter.formatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.ReportObject;

/**
 * Caches a FormattedReportObject associated with the given ReportObject.
 * If the ReportObject has no field definition, the cached object is always
 * returned.  Otherwise, it will only return a cached object if the value
 * provided is identical to the value when the object was cached.
 */
class FormattedObjectCache
{
    /**
     * Field Definition in question, or null if the object has none.
     */
    private final FieldDefinition fieldDefinition;

    /**
     * Value for this field from the last cached object.
     */
    private CrystalValue lastValue = null;

    /**
     * The last cached object.
     */
    private FormattedReportObject cachedObject = null;

    /**
     * Constructs a FormattedObjectCache for the given ReportObject.
     * @param ro Object to create cache for.
     */
    FormattedObjectCache(ReportObject ro)
    {
        if (ro instanceof FieldObject)
        {
            fieldDefinition = ((FieldObject)ro).getFieldDefinition();
        }
        else if (ro instanceof BlobFieldObject)
        {
            fieldDefinition = ((BlobFieldObject)ro).getFieldDefinition();
        }
        else
        {
            fieldDefinition = null;
        }
    }

    /**
     * Return a cached formatted object if we have one.
     * @param row The row whose values are to be compared against.
     * @return The cached object, or null if there is no cache.
     */
    public FormattedReportObject getCachedObject(IRow row)
    {
        // With no field to compare, every row gets the last cached object, which is null until
        // cacheObject first stores one.
        if (fieldDefinition == null)
        {
            // We are always the same...return whatever we have
            return cachedObject;
        }
        else
        {
            // Get value from the record for this field
            CrystalValue value = null;
            try
            {
                // A fetch failure counts as a miss and leaves lastValue and cachedObject
                // untouched.
                value = row.getValue(fieldDefinition);
            }
            catch (FieldFetchException e)
            {
                // Exception, no cache.
                return null;
            }

            // A hit needs equal values or both null. Before anything is cached lastValue is null,
            // so a null row value returns the still-null cachedObject.
            if ((lastValue !=null && lastValue.equals(value)) ||
               (lastValue==null && lastValue==value))
            {
                return cachedObject;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Cache this object for later use.
     * @param row The row whose values are to be cached.
     * @param dInfo The object to cache.
     */
    public void cacheObject(IRow row, FormattedReportObject dInfo)
    {
        // The value is stored before the object. With no field definition nothing is fetched and
        // the object is always stored.
        try
        {
            // Store away the value for this row for later comparison
            if (fieldDefinition != null)
            {
                lastValue = row.getValue(fieldDefinition);
            }
        }
        catch (FieldFetchException e)
        {
            // Clearing the object on failure means a lastValue kept from an earlier row can never
            // return a stale object.
            cachedObject = null;
            // No data, just return
            return;
        }

        // Store it away
        cachedObject = dInfo;
    }
}
