package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.reportdefinition.ConvertDateTimeType;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.IDataSourceManager;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportOptions;
import com.jalrolor.reports.reportdefinition.Utils;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for, and factory of, IDataBrowser implementations.
 */
public abstract class DataBrowser implements IDataBrowser
{
    static final Logger logger = LogManager.getLogger(DataBrowser.class.getName());

    // Maximum length of string values.
    static final int MAX_STRING_LENGTH = 100;

    DataInterface dataInterface;

    // List of browse fields.
    List browseFields = new ArrayList();

    // Maximum number of records to browse.
    int maxRecordsToRead = 0;

    private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 100, 100);
    private static final int THRESHOLD = 75;

    /**
     * Creates a new IDataBrowser instance for the specified data interface.
     * Saved data is preferred over live data.
     *
     * @param dataInterface the data interface.
     * @param maxRecordsToRead the maximum number of records to read.
     *
     * @throws DataEngineException if there is no data to browse.
     */
    public static IDataBrowser createBrowser(DataInterface dataInterface, int maxRecordsToRead) throws DataEngineException
    {
        // Saved data is checked first, so a report with both saved records and live sources is
        // always browsed from the saved data.
        if (hasSavedData(dataInterface))
        {
            return createSavedBrowser(dataInterface, maxRecordsToRead);
        }
        else if (hasLiveData(dataInterface))
        {
            return createLiveBrowser(dataInterface, maxRecordsToRead);
        }
        else
        {
            // Reached only when there are no saved records and no live data sources.
            throw new DataEngineException(DataEngineResources.getFactory(),
                    "DataBrowserNoDataToBrowse");
        }
    }

    /**
     * Creates a new IDataBrowser instance that browses the live data of the specified data interface.
     *
     * @param dataInterface the data interface.
     * @param maxRecordsToRead the maximum number of records to read.
     * @throws DataEngineException if there is no live data to browse.
     */
    public static IDataBrowser createLiveBrowser(DataInterface dataInterface, int maxRecordsToRead) throws DataEngineException
    {
        // The check is repeated here because this factory can also be called directly, without
        // going through createBrowser.
        if (!DataBrowser.hasLiveData(dataInterface))
        {
            throw new DataEngineException(DataEngineResources.getFactory(),
                    "DataBrowserNoLiveDataToBrowse");
        }

        if (DataBrowser.logger.isInfoEnabled())
        {
            StringBuilder buffer = new StringBuilder("Live Data Browser created. [");
            buffer.append("maxRecordsToRead=");
            buffer.append(maxRecordsToRead);
            buffer.append("]");
            DataBrowser.logger.info(buffer);
        }
        return new LiveDataBrowser(dataInterface, maxRecordsToRead);
    }

    /**
     * Creates a new IDataBrowser instance that browses the saved data of the specified data interface.
     *
     * @param dataInterface the data interface.
     * @param maxRecordsToRead the maximum number of records to read.
     *
     * @throws DataEngineException if there is no saved data to browse.
     */
    public static IDataBrowser createSavedBrowser(DataInterface dataInterface, int maxRecordsToRead) throws DataEngineException
    {
        // The check is repeated here because this factory can also be called directly, without
        // going through createBrowser.
        if (!DataBrowser.hasSavedData(dataInterface))
        {
            throw new DataEngineException(DataEngineResources.getFactory(),
                    "DataBrowserNoSavedDataToBrowse");
        }

        if (DataBrowser.logger.isInfoEnabled())
        {
            StringBuilder buffer = new StringBuilder("Saved Data Browser created. [");
            // The leading comma follows the opening bracket directly, unlike the live browser
            // message.
            buffer.append(", maxRecordsToRead=");
            buffer.append(maxRecordsToRead);
            buffer.append("]");
            DataBrowser.logger.info(buffer);
        }
        return new SavedDataBrowser(dataInterface, maxRecordsToRead);
    }

    /**
     * Constructor.
     */
    DataBrowser(DataInterface dataInterface, int maxRecordsToRead)
    {
        this.dataInterface = dataInterface;
        this.maxRecordsToRead = maxRecordsToRead;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCacheable()
    {
        // By default, the browser is not cacheable.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addBrowseField(IDatabaseField field) throws DataEngineException
    {
        if (DataBrowser.logger.isInfoEnabled())
        {
            StringBuilder buffer = new StringBuilder("Adding browse field '");
            buffer.append(field.getName());
            buffer.append("'.");
            logger.info(buffer);
        }
        onFieldAdded(field);

        // Fields can only change while no rowset is open; a subclass reading values by index would
        // otherwise see the list shift under it.
        ensureRowsetClosed();
        // The field is validated by onFieldAdded and the rowset state is checked before the
        // duplicate test, so re-adding a field already in the list can still throw when the rowset
        // is open. Duplicates are otherwise ignored, which keeps each field at one index.
        if (this.browseFields.indexOf(field) == -1)
        {
            this.browseFields.add(field);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addBrowseField(DatabaseFieldDefinition field) throws DataEngineException
    {
        // Delegates to the IDatabaseField overload, so the same rules apply: the rowset must be
        // closed and duplicates are ignored.
        addBrowseField(field.getDatabaseField());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeBrowseField(IDatabaseField field) throws DataEngineException
    {
        if (DataBrowser.logger.isInfoEnabled())
        {
            StringBuilder buffer = new StringBuilder("Removing browse field '");
            buffer.append(field.getName());
            buffer.append("'.");
            DataBrowser.logger.info(buffer);
        }

        ensureRowsetClosed();
        // Removing a field that is not in the list makes no change, but the rowset must still be
        // closed or this throws.
        this.browseFields.remove(field);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeBrowseField(DatabaseFieldDefinition field) throws DataEngineException
    {
        removeBrowseField(field.getDatabaseField());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getBrowseFieldCount()
    {
        return this.browseFields.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDatabaseField getBrowseField(int fieldIndex)
    {
        // Indexes follow the order in which fields were added; an out-of-range index throws
        // IndexOutOfBoundsException.
        return (IDatabaseField)this.browseFields.get(fieldIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDone()
    {
        // By default, the browser is never done.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract void openRowset() throws CrystalException;

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract void closeRowset() throws DataEngineException;

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract CrystalValue getValue(IDatabaseField field) throws DataEngineException;

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract boolean moveNext() throws DataEngineException;

    /**
     * {@inheritDoc}
     */
    @Override
    public CrystalValue getFieldValue(DatabaseFieldDefinition field) throws DataEngineException
    {
        return getValue(field.getDatabaseField());
    }

    /**
     * Checks if this browser supports the specified database field.
     */
    boolean isSupportedType(IDatabaseField field)
    {
        // Blob and memo fields are rejected; every other value type is accepted.
        return (field.getValueType() != ValueType.blobType && field.getValueType() != ValueType.memoType);
    }

    /**
     * Converts the specified value to an appropriate form suitable for display in the field.
     */
    CrystalValue convertValue(CrystalValue sourceValue)
    {
        CrystalValue targetValue = null;

        // A null source value gives a null result, and the result is also null for binary values
        // when several fields are browsed.
        if (sourceValue != null)
        {
            if (sourceValue instanceof DateTimeValue)
            {
                targetValue = convertDateTime((DateTimeValue)sourceValue);
            }
            else if (sourceValue instanceof BinaryValue)
            {
                // The decision depends on the field count at the moment of conversion, so the same
                // binary value is returned alone but becomes null once a second field is added.
                if (this.browseFields.size() > 1)
                {
                    // Do not allow browsing binary fields when multiple fields are browsed.
                    targetValue = null;
                }
                else
                {
                    // A single binary field is returned as is.
                    targetValue = sourceValue;
                }
            }
            else if (sourceValue instanceof StringValue)
            {
                targetValue = truncateString((StringValue)sourceValue);
            }
            else
            {
                // All other values are returned as is.
                targetValue = sourceValue;
            }
        }

        return targetValue;
    }

    /**
     * Truncates the specified string value to a maximum length.
     *
     * @param value the string value.
     */
    private CrystalValue truncateString(StringValue value)
    {
        // Strings at or under the limit are returned unchanged, so a 100-character value is never
        // truncated.
        if (value.getLength() <= DataBrowser.MAX_STRING_LENGTH)
        {
            // No need to truncate.
            return value;
        }

        String ellipsis = DataEngineResources.loadString(this.dataInterface.getReportDefinition().getLocale(), "Ellipsis");
        StringBuilder text = new StringBuilder(value.getString());
        // The result is exactly MAX_STRING_LENGTH characters including the ellipsis; with a
        // three-character ellipsis, a 250-character string keeps its first 97 characters. This
        // assumes the ellipsis is no longer than MAX_STRING_LENGTH, or setLength gets a negative
        // value and throws.
        text.setLength(DataBrowser.MAX_STRING_LENGTH - ellipsis.length());
        text.append(ellipsis);
        return StringValue.fromString(text.toString());
    }

    /**
     * Converts the specified datetime value to an appropriate form suitable for display in a field.
     */
    private CrystalValue convertDateTime(DateTimeValue value)
    {
        FormulaValue rawValue = value;

        DateTimeValue dateTimeValue = (DateTimeValue)rawValue;
        // Any type other than DATE_ONLY (to a date) or NONE (to a string, as SavedDataSource reads it)
        // leaves the value as the original datetime.
        ConvertDateTimeType type = this.getReportOptions().getConvertDateTimeType();
        if (type == ConvertDateTimeType.DATE_ONLY)
        {
            rawValue = dateTimeValue.getDateValue();
        }
        else if (type == ConvertDateTimeType.NONE)
        {
            String formattedValue = Utils.formatDateTime(dateTimeValue);
            rawValue = StringValue.fromString(formattedValue);
        }
        return rawValue;
    }

    /**
     * Checks if we have live data for datasource.
     */
    private static boolean hasLiveData(DataInterface dataInterface)
    {
        // Any configured data source counts as live data; records are not checked here.
        return dataInterface.getTableCount() > 0;
    }

    /**
     * Checks if we have any saved data for the datasource.
     */
    private static boolean hasSavedData(DataInterface dataInterface)
    {
        IDataSourceManager dataSourceMgr = dataInterface.getReportDefinition().getReportDocument().getDataSourceManager();

        if (dataSourceMgr.hasDataSources())
        {
            // Only the first data source is consulted, and it is cast to SavedDataSource, so any
            // other kind of data source at index 0 causes a ClassCastException here.
            SavedDataSource savedDataSource = (SavedDataSource)dataSourceMgr.getDataSource(0);
            // A source that is loaded but holds zero records counts as having no saved data, so
            // createBrowser falls back to live data.
            if (savedDataSource.isLoaded() && savedDataSource.getRecordCount() > 0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Is this rowset open?
     */
    abstract boolean isRowsetOpen();

    /**
     * Called before a field is added. Subclasses can override this method to perform additional validations, etc.
     */
    void onFieldAdded(IDatabaseField field) throws DataEngineException
    {
        // Do nothing.
    }

    /**
     * Checks if browse fields have been set.
     */
    void checkHasFields() throws DataEngineException
    {
        // At least one browse field must be added before the rowset can be used.
        if (browseFields.size() <= 0)
        {
            throw new DataEngineException(DataEngineResources.getFactory(),
                    "DataBrowserHasNoRequiredFields");
        }
    }

    /**
     * Ensure that the rowset is not open.
     */
    void ensureRowsetClosed() throws DataEngineException
    {
        // If the rowset is open, throw an exception.
        if (isRowsetOpen())
        {
            throw new DataEngineException(DataEngineResources.getFactory(),
                    "DataBrowserCantModifyWhenRowsetOpen");
        }
    }

    /**
     * Ensure that the rowset is open.
     */
    void ensureRowsetOpen() throws DataEngineException
    {
        // If the rowset is not open, throw an exception.
        if (!isRowsetOpen())
        {
            throw new DataEngineException(DataEngineResources.getFactory(),
                    "DataBrowserHasNoOpenRowset");
        }
    }

    /**
     * Logs the value of the specified field.
     *
     * @param field the field whose value is logged.
     * @param value the value of the field.
     */
    void logFieldValue(IDatabaseField field, CrystalValue value)
    {
        StringBuilder buffer = new StringBuilder("Field '");
        buffer.append(field.getName());
        if (value == null)
        {
            buffer.append("' retrieved a null value.");
        }
        else
        {
            buffer.append("' retrieved a value of type ");
            buffer.append(value.getValueType());
            // Blob and memo contents are left out of the log; only their type is written.
            if (value.getValueType() != ValueType.blobType && value.getValueType() != ValueType.memoType)
            {
                buffer.append(". Value='");
                buffer.append(value);
                buffer.append("'.");
            }
        }
        // The message is built even when debug logging is disabled, and field must not be null.
        DataBrowser.logger.debug(buffer);
    }

    /**
     * Returns the field manager.
     */
    IFieldManager getFieldManager()
    {
        return this.dataInterface.getReportDefinition().getFieldManager();
    }

    /**
     * Returns the report document.
     */
    ReportDocument getReportDocument()
    {
        return this.dataInterface.getReportDefinition().getReportDocument();
    }

    /**
     * Returns the report options.
     */
    ReportOptions getReportOptions()
    {
        return this.dataInterface.getReportDefinition().getReportOptions();
    }
}
