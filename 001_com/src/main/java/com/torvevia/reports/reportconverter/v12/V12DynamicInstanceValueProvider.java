package com.torvevia.reports.reportconverter.v12;

import com.dranetor.reports.common.logging.LoggerUtils;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.dataengine.IDynamicInstanceValueProvider;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.reportdefinition.IDataSourceManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to reclaim dynamic images that were saved in v12 torch.
 *
 */
class V12DynamicInstanceValueProvider implements IDynamicInstanceValueProvider
{

    private static final Logger logger = LogManager.getLogger(
            "com.torvevia.reports.reportconverter.v12.V12DynamicInstanceValueProvider");

    // This is an active reference to a v12 report definition.  It is the job of this instance to release the v12 rep doc once all
    // the dynamic images corresponding to the rep doc have been reclaimed.
    private IReportDefinition reportDefinition;

    // convenience reference to the DSM
    private IDataSourceManager dataSourceManager;

    // the values in this set will be removed each time a value is reclaimed. 
    private final HashSet< String> savedDataKeys;

    // to enable safe cleanup, the ReportDocument must be discarded when cleanup has occurred.
    private boolean disposed = false;

    /**
     * The v12 document is acquired here, and the matching release happens only in dispose. The key
     * set is copied so that removals don't touch the manager's own list.
     */
    V12DynamicInstanceValueProvider(IReportDefinition reportDefinition)
    {
        this.reportDefinition = reportDefinition;
        ReportDocument reportDocument = reportDefinition.getReportDocument();
        dataSourceManager = reportDocument.getDataSourceManager();
        savedDataKeys = new HashSet< String>(dataSourceManager.getFieldNames());
        reportDocument.acquire();
    }

    /**
     * Safe to call more than once. Only the first call releases the document, and clearing the
     * references afterwards lets the v12 definition be freed.
     */
    public void dispose()
    {
        if (!disposed)
        {
            logger.info("Disposing of v12 report definition.");
            reportDefinition.getReportDocument().release();
            reportDefinition = null;
            dataSourceManager = null;
            disposed = true;
        }
    }

    public BinaryValue fetchBinaryValue(String key)
    {
        BinaryValue result = null;
        com.jalrolor.reports.common.value.BinaryValue value = null;
        // Each key can be fetched only once. It is removed before fetching, so a second request
        // for the same key returns null.
        if (savedDataKeys != null && savedDataKeys.contains(key))
        {
            savedDataKeys.remove(key);
            try
            {
                logger.info("Fetching dynamic graphic instance corresponding to key = " + key);
                value = dataSourceManager.getBinaryValue(key);
            }
            catch (SaveLoadException e)
            {
                // A load failure is logged and not thrown, so the caller gets null for this key.
                LoggerUtils.logException(logger, e);
            }
            finally
            {
                // If nothing left to fetch then clean up
                disposeIfEmpty();
            }
            if (value != null)
            {
                logger.info("Creating v13 dynamic graphic instance corresponding to key = " + key);
                // The bytes are copied into the current binary value type, so the result does not
                // depend on the v12 document after it is released.
                result = BinaryValue.makeSimpleImmutableBinaryValue(value.getBytes());
            }
        }
        else
        {
            // The key is not available; clean up if nothing is left to fetch.
            logger.info("No dynamic graphic instance corresponding to key = " + key + " in v12 manager.");
            // A request for an unknown key still gives a chance to release the document once every
            // key has been fetched.
            disposeIfEmpty();
        }

        return result;
    }

    private void disposeIfEmpty()
    {
        // With an empty key set from the start, the first fetch of any key releases the document.
        if (savedDataKeys == null || savedDataKeys.size() == 0)
        {
            dispose();
        }
    }
}
