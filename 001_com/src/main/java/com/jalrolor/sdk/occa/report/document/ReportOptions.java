/*
 * Holds a report's processing and data-retrieval options as plain fields with defaults, and lets
 * them be copied, compared and written to or read from XML. copyTo pushes every field into any
 * IReportOptions through its setters, and clone and the copy constructor are built on it.
 * hasContent compares the same fields one by one through the other object's getters. saveContents
 * writes each field as a flat child element, and readElement maps those element names back to
 * fields while the parser reads a saved document. Because of this, a field added here needs
 * matching lines in copyTo, hasContent, saveContents and readElement.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.definition.ReportStyle;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A new instance carries the field initializer values at the bottom of the class. Every option is
 * a boolean, an int, a String or one of two enum-like types, so there are no nested serializable
 * members.
 */
public class ReportOptions implements IXMLSerializable, IClone, IReportOptions
{


    /**
     * Copies the options of an existing IReportOptions into this new instance. The source's own
     * copyTo does the work, so the result depends on that implementation. A null argument fails on
     * the call itself.
     */
    public ReportOptions(IReportOptions options)
    {
        // Field initializers have already run at this point, so any field the source's copyTo does
        // not set keeps its default.
        options.copyTo(this, true);
    }


    public ReportOptions()
    {
    }

    /**
     * Builds a fresh default instance and overwrites it field by field through copyTo. The result
     * is a ReportOptions even if this object is used through a wider interface.
     */
    @Override
    public Object clone(boolean deep)
    {
        ReportOptions copy = new ReportOptions();
        this.copyTo(copy, deep);
        return copy;
    }


    /**
     * Sets all 26 options on the target through its IReportOptions setters, so the target may be
     * any implementation. The deep flag is accepted but not read: String and ReportStyle
     * references are handed to the setters as they are.
     */
    @Override
    public void copyTo(Object target, boolean deep)
    {
        // A null target raises NullPointerException, and a target that is not an IReportOptions
        // raises ClassCastException. In both cases nothing has been written yet, so the target is
        // left unchanged.
        if (target == null)
        {
            throw new NullPointerException();
        }
        else if (!(target instanceof IReportOptions))
        {
            throw new ClassCastException();
        }
        else
        {
            IReportOptions options = (IReportOptions) target;
            options.setEnablePushDownGroupBy(this.enablePushDownGroupBy);
            options.setEnableSaveDataWithReport(this.enableSaveDataWithReport);
            options.setEnableSaveSummariesWithReport(this.enableSaveSummariesWithReport);
            options.setEnableSelectDistinctRecords(this.enableSelectDistinctRecords);
            options.setEnableAsyncQuery(this.enableAsyncQuery);
            options.setEnableUseIndexForSpeed(this.enableUseIndexForSpeed);
            options.setEnableTranslateDOSStrings(this.enableTranslateDOSStrings);
            options.setEnableTranslateDOSMemos(this.enableTranslateDOSMemos);
            options.setEnableUseCaseInsensitiveSQLData(this.enableUseCaseInsensitiveSQLData);
            options.setEnableVerifyOnEveryPrint(this.enableVerifyOnEveryPrint);
            options.setEnableUseDummyData(this.enableUseDummyData);
            options.setCanSelectDistinctRecords(this.canSelectDistinctRecords);
            options.setMaxNumOfRecords(this.maxNumOfRecords);
            options.setRowsetBatchSize(this.rowsetBatchSize);
            options.setNumOfBrowsingRecords(this.numOfBrowsingRecords);
            options.setNumOfCachedBatches(this.numOfCachedBatches);
            options.setCanSetTableLocation(this.canSetTableLocation);
            // The target's setter may reject a null value. This class's own setConvertDateTimeType
            // throws IllegalArgumentException on null, so a null here would stop the copy part
            // way, with the earlier fields already set.
            options.setConvertDateTimeType(this.convertDateTimeType);
            options.setInitialReportPartName(this.initialReportPartName);
            options.setInitialDataContext(this.initialDataContext);
            options.setRefreshCEProperties(this.refreshCEProperties);
            options.setErrorOnMaxNumOfRecords(this.errorOnMaxNumOfRecords);
            options.setConvertDBNullToDefault(this.convertDBNullToDefault);
            options.setConvertOtherNullToDefault(this.convertOtherNullToDefault);
            options.setShowAllHeadersOnDrillDown(this.showAllHeadersOnDrillDown);
            options.setReportStyle(this.reportStyle);
        }
    }

    /**
     * Returns null because this type has no child objects to create. Every saved value is a leaf
     * element that readElement handles directly.
     */
    @Override
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags)
    {
        return null;
    }

    /**
     * Nothing to finish when an element closes, since readElement has already stored each value.
     */
    @Override
    public void endElement(String name, Map map)
    {
    }

    /**
     * The getters return the stored fields unchanged. copyTo and hasContent on other
     * IReportOptions instances read this object's state through them.
     */
    @Override
    public boolean getCanSelectDistinctRecords()
    {
        return this.canSelectDistinctRecords;
    }


    @Override
    public boolean getCanSetTableLocation()
    {
        return this.canSetTableLocation;
    }


    @Override
    public ConvertDateTimeType getConvertDateTimeType()
    {
        return this.convertDateTimeType;
    }


    @Override
    public boolean getEnableAsyncQuery()
    {
        return this.enableAsyncQuery;
    }


    @Override
    public boolean getEnablePushDownGroupBy()
    {
        return this.enablePushDownGroupBy;
    }


    @Override
    public boolean getEnableSaveDataWithReport()
    {
        return this.enableSaveDataWithReport;
    }


    @Override
    public boolean getEnableSaveSummariesWithReport()
    {
        return this.enableSaveSummariesWithReport;
    }


    @Override
    public boolean getEnableSelectDistinctRecords()
    {
        return this.enableSelectDistinctRecords;
    }


    @Override
    public boolean getEnableTranslateDOSMemos()
    {
        return this.enableTranslateDOSMemos;
    }


    @Override
    public boolean getEnableTranslateDOSStrings()
    {
        return this.enableTranslateDOSStrings;
    }


    @Override
    public boolean getEnableUseCaseInsensitiveSQLData()
    {
        return this.enableUseCaseInsensitiveSQLData;
    }


    @Override
    public boolean getEnableUseDummyData()
    {
        return this.enableUseDummyData;
    }


    @Override
    public boolean getEnableUseIndexForSpeed()
    {
        return this.enableUseIndexForSpeed;
    }


    @Override
    public boolean getEnableVerifyOnEveryPrint()
    {
        return this.enableVerifyOnEveryPrint;
    }


    @Override
    public String getInitialDataContext()
    {
        return this.initialDataContext;
    }


    @Override
    public String getInitialReportPartName()
    {
        return this.initialReportPartName;
    }


    @Override
    public int getMaxNumOfRecords()
    {
        return this.maxNumOfRecords;
    }


    @Override
    public int getNumOfBrowsingRecords()
    {
        return this.numOfBrowsingRecords;
    }


    @Override
    public int getNumOfCachedBatches()
    {
        return this.numOfCachedBatches;
    }


    @Override
    public ReportStyle getReportStyle()
    {
        return this.reportStyle;
    }


    @Override
    public int getRowsetBatchSize()
    {
        return this.rowsetBatchSize;
    }

    @Override
    public boolean getRefreshCEProperties()
    {
        return this.refreshCEProperties;
    }


    @Override
    public boolean getErrorOnMaxNumOfRecords()
    {
        return this.errorOnMaxNumOfRecords;
    }


    @Override
    public boolean getConvertDBNullToDefault()
    {
        return this.convertDBNullToDefault;
    }


    @Override
    public boolean getConvertOtherNullToDefault()
    {
        return this.convertOtherNullToDefault;
    }


    @Override
    public boolean getShowAllHeadersOnDrillDown()
    {
        return this.showAllHeadersOnDrillDown;
    }


    /**
     * Returns true only when the other object is an IReportOptions whose getters match every field
     * here, which makes it a value-equality check rather than an identity check. Null or a
     * non-IReportOptions returns false. The checks stop at the first mismatch. For example, after
     * setMaxNumOfRecords(500) on one of two otherwise default instances, the checks reach the
     * maxNumOfRecords test and return false. Two fresh instances compare equal because their
     * defaults match, including ReportStyle.none on both sides.
     */
    @Override
    public boolean hasContent(Object other)
    {
        if (other == null)
        {
            return false;
        }
        else if (!(other instanceof IReportOptions))
        {
            return false;
        }
        else
        {
            IReportOptions options = (IReportOptions) other;
            if (this.enablePushDownGroupBy != options.getEnablePushDownGroupBy())
            {
                return false;
            }
            else if (this.enableSaveDataWithReport != options.getEnableSaveDataWithReport())
            {
                return false;
            }
            else if (this.enableSaveSummariesWithReport != options.getEnableSaveSummariesWithReport())
            {
                return false;
            }
            else if (this.enableSelectDistinctRecords != options.getEnableSelectDistinctRecords())
            {
                return false;
            }
            else if (this.enableAsyncQuery != options.getEnableAsyncQuery())
            {
                return false;
            }
            else if (this.enableUseIndexForSpeed != options.getEnableUseIndexForSpeed())
            {
                return false;
            }
            else if (this.enableTranslateDOSStrings != options.getEnableTranslateDOSStrings())
            {
                return false;
            }
            else if (this.enableTranslateDOSMemos != options.getEnableTranslateDOSMemos())
            {
                return false;
            }
            else if (this.enableUseCaseInsensitiveSQLData != options.getEnableUseCaseInsensitiveSQLData())
            {
                return false;
            }
            else if (this.enableVerifyOnEveryPrint != options.getEnableVerifyOnEveryPrint())
            {
                return false;
            }
            else if (this.enableUseDummyData != options.getEnableUseDummyData())
            {
                return false;
            }
            else if (this.canSelectDistinctRecords != options.getCanSelectDistinctRecords())
            {
                return false;
            }
            else if (this.maxNumOfRecords != options.getMaxNumOfRecords())
            {
                return false;
            }
            else if (this.rowsetBatchSize != options.getRowsetBatchSize())
            {
                return false;
            }
            else if (this.numOfBrowsingRecords != options.getNumOfBrowsingRecords())
            {
                return false;
            }
            else if (this.numOfCachedBatches != options.getNumOfCachedBatches())
            {
                return false;
            }
            else if (this.reportStyle.value() != options.getReportStyle().value())
            {
                return false;
            }
            else if (this.canSetTableLocation != options.getCanSetTableLocation())
            {
                return false;
            }
            else if (this.convertDateTimeType != options.getConvertDateTimeType())
            {
                return false;
            }
            else if (!CloneUtil.equalStrings(this.initialReportPartName, options.getInitialReportPartName()))
            {
                return false;
            }
            else if (!CloneUtil.equalStrings(this.initialDataContext, options.getInitialDataContext()))
            {
                return false;
            }
            else if (this.refreshCEProperties != options.getRefreshCEProperties())
            {
                return false;
            }
            else if (this.errorOnMaxNumOfRecords != options.getErrorOnMaxNumOfRecords())
            {
                return false;
            }
            else if (this.convertDBNullToDefault != options.getConvertDBNullToDefault())
            {
                return false;
            }
            else if (this.convertOtherNullToDefault != options.getConvertOtherNullToDefault())
            {
                return false;
            }
            else
            {
                // The last field decides the result directly once all earlier fields have matched.
                return this.showAllHeadersOnDrillDown == options.getShowAllHeadersOnDrillDown();
            }
        }
    }

    /**
     * Called by the XML reader for each leaf element of a saved ReportOptions and dispatches on
     * the exact, case-sensitive element name. A name that matches none of the branches is ignored,
     * which leaves that field at its current value. Because it matches by name, the element order
     * in the file does not have to follow the order used by saveContents.
     */
    @Override
    public void readElement(String name, String value, Attributes attributes, Map map)
    {
        if (name.equals("EnableUseDummyData"))
        {
            this.enableUseDummyData = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("EnableVerifyOnEveryPrint"))
        {
            this.enableVerifyOnEveryPrint = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("EnableUseCaseInsensitiveSQLData"))
        {
            this.enableUseCaseInsensitiveSQLData = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("ConvertDateTimeType"))
        {
            // Enum-like values are rebuilt from their saved text with from_string, the counterpart
            // of writeEnumElement in saveContents.
            this.convertDateTimeType = ConvertDateTimeType.from_string(value);
        }
        else if (name.equals("ReportStyle"))
        {
            this.reportStyle = ReportStyle.from_string(value);
        }
        else if (name.equals("EnableTranslateDOSMemos"))
        {
            this.enableTranslateDOSMemos = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("EnableTranslateDOSStrings"))
        {
            this.enableTranslateDOSStrings = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("EnableUseIndexForSpeed"))
        {
            this.enableUseIndexForSpeed = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("EnableAsyncQuery"))
        {
            this.enableAsyncQuery = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("EnableSelectDistinctRecords"))
        {
            this.enableSelectDistinctRecords = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("EnableSaveSummariesWithReport"))
        {
            this.enableSaveSummariesWithReport = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("EnableSaveDataWithReport"))
        {
            this.enableSaveDataWithReport = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("EnablePushDownGroupBy"))
        {
            this.enablePushDownGroupBy = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("CanSelectDistinctRecords"))
        {
            this.canSelectDistinctRecords = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("MaxNumOfRecords"))
        {
            // Numeric elements are parsed with XMLConverter.getInt. For example, an element
            // MaxNumOfRecords with text 250 sets maxNumOfRecords to 250.
            this.maxNumOfRecords = XMLConverter.getInt(value);
        }
        else if (name.equals("RowsetBatchSize"))
        {
            this.rowsetBatchSize = XMLConverter.getInt(value);
        }
        else if (name.equals("NumOfBrowsingRecords"))
        {
            this.numOfBrowsingRecords = XMLConverter.getInt(value);
        }
        else if (name.equals("NumOfCachedBatches"))
        {
            this.numOfCachedBatches = XMLConverter.getInt(value);
        }
        else if (name.equals("CanSetTableLocation"))
        {
            this.canSetTableLocation = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("InitialReportPartName"))
        {
            // The two string options are stored as raw element text, with no conversion.
            this.initialReportPartName = value;
        }
        else if (name.equals("InitialDataContext"))
        {
            this.initialDataContext = value;
        }
        else if (name.equals("RefreshCEProperties"))
        {
            this.refreshCEProperties = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("ErrorOnMaxNumOfRecords"))
        {
            this.errorOnMaxNumOfRecords = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("ConvertDBNullToDefault"))
        {
            this.convertDBNullToDefault = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("ConvertOtherNullToDefault"))
        {
            this.convertOtherNullToDefault = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("ShowAllHeadersOnDrillDown"))
        {
            this.showAllHeadersOnDrillDown = XMLConverter.getBooleanValue(value);
        }
    }

    /**
     * Writes this object as a top-level element named PriteRio.ReportOptions. The header
     * attributes are built from this class's runtime name, and then the shared body from
     * saveContents follows.
     */
    @Override
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement("PriteRio.ReportOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.ReportOptions");
    }

    /**
     * Writes this object as a child element under a name the caller chooses, for example when it
     * is nested in a larger report document. The body is the same as in the top-level form.
     */
    @Override
    public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes all 26 options as flat child elements, each through the typed writer method for its
     * field type. Each name here must equal the string readElement tests for, otherwise that value
     * is lost when the document is read back. The order differs from readElement's but does not
     * need to match.
     */
    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeBooleanElement("EnableUseDummyData", this.enableUseDummyData, null);
        writer.writeBooleanElement("EnableVerifyOnEveryPrint", this.enableVerifyOnEveryPrint, null);
        writer.writeBooleanElement("EnableUseCaseInsensitiveSQLData", this.enableUseCaseInsensitiveSQLData, null);
        writer.writeEnumElement("ConvertDateTimeType", this.convertDateTimeType, null);
        writer.writeBooleanElement("EnableTranslateDOSMemos", this.enableTranslateDOSMemos, null);
        writer.writeBooleanElement("EnableTranslateDOSStrings", this.enableTranslateDOSStrings, null);
        writer.writeBooleanElement("EnableUseIndexForSpeed", this.enableUseIndexForSpeed, null);
        writer.writeBooleanElement("EnableAsyncQuery", this.enableAsyncQuery, null);
        writer.writeBooleanElement("EnableSelectDistinctRecords", this.enableSelectDistinctRecords, null);
        writer.writeBooleanElement("EnableSaveSummariesWithReport", this.enableSaveSummariesWithReport, null);
        writer.writeBooleanElement("EnableSaveDataWithReport", this.enableSaveDataWithReport, null);
        writer.writeBooleanElement("EnablePushDownGroupBy", this.enablePushDownGroupBy, null);
        writer.writeBooleanElement("CanSelectDistinctRecords", this.canSelectDistinctRecords, null);
        writer.writeBooleanElement("CanSetTableLocation", this.canSetTableLocation, null);
        writer.writeIntElement("MaxNumOfRecords", this.maxNumOfRecords, null);
        writer.writeIntElement("RowsetBatchSize", this.rowsetBatchSize, null);
        writer.writeEnumElement("ReportStyle", this.reportStyle, null);
        writer.writeIntElement("NumOfBrowsingRecords", this.numOfBrowsingRecords, null);
        writer.writeIntElement("NumOfCachedBatches", this.numOfCachedBatches, null);
        // The two string options are written through writeTextElement with their current values,
        // which may still be the null defaults.
        writer.writeTextElement("InitialReportPartName", this.initialReportPartName, null);
        writer.writeTextElement("InitialDataContext", this.initialDataContext, null);
        writer.writeBooleanElement("RefreshCEProperties", this.refreshCEProperties, null);
        writer.writeBooleanElement("ErrorOnMaxNumOfRecords", this.errorOnMaxNumOfRecords, null);
        writer.writeBooleanElement("ConvertDBNullToDefault", this.convertDBNullToDefault, null);
        writer.writeBooleanElement("ConvertOtherNullToDefault", this.convertOtherNullToDefault, null);
        writer.writeBooleanElement("ShowAllHeadersOnDrillDown", this.showAllHeadersOnDrillDown, null);
    }

    @Override
    public void setCanSelectDistinctRecords(boolean value)
    {
        this.canSelectDistinctRecords = value;
    }


    @Override
    public void setCanSetTableLocation(boolean value)
    {
        this.canSetTableLocation = value;
    }

    /**
     * Rejects null with IllegalArgumentException. The field therefore keeps a non-null value when
     * it is set through this setter, and hasContent relies on that when it compares the field with
     * !=.
     */
    @Override
    public void setConvertDateTimeType(ConvertDateTimeType value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException();
        }
        else
        {
            this.convertDateTimeType = value;
        }
    }

    @Override
    public void setEnableAsyncQuery(boolean value)
    {
        this.enableAsyncQuery = value;
    }


    @Override
    public void setEnablePushDownGroupBy(boolean value)
    {
        this.enablePushDownGroupBy = value;
    }


    @Override
    public void setEnableSaveDataWithReport(boolean value)
    {
        this.enableSaveDataWithReport = value;
    }


    @Override
    public void setEnableSaveSummariesWithReport(boolean value)
    {
        this.enableSaveSummariesWithReport = value;
    }


    @Override
    public void setEnableSelectDistinctRecords(boolean value)
    {
        this.enableSelectDistinctRecords = value;
    }


    @Override
    public void setEnableTranslateDOSMemos(boolean value)
    {
        this.enableTranslateDOSMemos = value;
    }


    @Override
    public void setEnableTranslateDOSStrings(boolean value)
    {
        this.enableTranslateDOSStrings = value;
    }


    @Override
    public void setEnableUseCaseInsensitiveSQLData(boolean value)
    {
        this.enableUseCaseInsensitiveSQLData = value;
    }


    @Override
    public void setEnableUseDummyData(boolean value)
    {
        this.enableUseDummyData = value;
    }


    @Override
    public void setEnableUseIndexForSpeed(boolean value)
    {
        this.enableUseIndexForSpeed = value;
    }


    @Override
    public void setEnableVerifyOnEveryPrint(boolean value)
    {
        this.enableVerifyOnEveryPrint = value;
    }


    @Override
    public void setInitialDataContext(String value)
    {
        this.initialDataContext = value;
    }


    @Override
    public void setInitialReportPartName(String value)
    {
        this.initialReportPartName = value;
    }


    @Override
    public void setMaxNumOfRecords(int value)
    {
        this.maxNumOfRecords = value;
    }


    @Override
    public void setNumOfBrowsingRecords(int value)
    {
        this.numOfBrowsingRecords = value;
    }


    @Override
    public void setNumOfCachedBatches(int value)
    {
        this.numOfCachedBatches = value;
    }


    /**
     * Stores the given reference without a check. copyTo later passes this same reference to
     * target objects, and hasContent reads it through value().
     */
    @Override
    public void setReportStyle(ReportStyle value)
    {
        this.reportStyle = value;
    }


    @Override
    public void setRowsetBatchSize(int value)
    {
        this.rowsetBatchSize = value;
    }

    @Override
    public void setRefreshCEProperties(boolean value)
    {
        this.refreshCEProperties = value;
    }


    @Override
    public void setErrorOnMaxNumOfRecords(boolean value)
    {
        this.errorOnMaxNumOfRecords = value;
    }


    @Override
    public void setConvertDBNullToDefault(boolean value)
    {
        this.convertDBNullToDefault = value;
    }


    @Override
    public void setConvertOtherNullToDefault(boolean value)
    {
        this.convertOtherNullToDefault = value;
    }


    @Override
    public void setShowAllHeadersOnDrillDown(boolean value)
    {
        this.showAllHeadersOnDrillDown = value;
    }

    /**
     * No per-element setup is needed before readElement receives the element's value.
     */
    @Override
    public void startElement(String name, Map map, Attributes attributes)
    {
    }


    /**
     * The initializers below are the defaults of a new instance. They are also the values that
     * copyTo passes on, and that hasContent compares, for any field that was never set or read
     * from XML.
     */
    private boolean enablePushDownGroupBy = false;


    private boolean enableSaveDataWithReport = true;


    private boolean enableSaveSummariesWithReport = true;


    private boolean enableSelectDistinctRecords = true;


    private boolean enableAsyncQuery = true;


    private boolean enableUseIndexForSpeed = true;


    private boolean enableTranslateDOSStrings = true;


    private boolean enableTranslateDOSMemos = true;


    /**
     * Starts at keepDateTimeType and not at null, so copyTo can pass it to a target setter that
     * rejects null.
     */
    private ConvertDateTimeType convertDateTimeType = ConvertDateTimeType.keepDateTimeType;


    private boolean enableUseCaseInsensitiveSQLData = true;


    private boolean enableVerifyOnEveryPrint = false;


    private boolean enableUseDummyData = false;


    private boolean canSelectDistinctRecords = true;


    /**
     * Starts at -1. Like every other int option, it is stored and copied as given, with no range
     * check anywhere in this class.
     */
    private int maxNumOfRecords = -1;


    private boolean canSetTableLocation = false;


    private String initialReportPartName = null;


    private String initialDataContext = null;


    /**
     * rowsetBatchSize and numOfBrowsingRecords both start at 100, while numOfCachedBatches starts
     * at -1.
     */
    private int rowsetBatchSize = 100;


    private int numOfBrowsingRecords = 100;


    private int numOfCachedBatches = -1;


    /**
     * Starts at ReportStyle.none, so a fresh instance has a style whose value() hasContent can
     * compare.
     */
    private ReportStyle reportStyle = ReportStyle.none;


    private boolean refreshCEProperties = true;


    private boolean errorOnMaxNumOfRecords = true;


    private boolean convertDBNullToDefault = false;


    private boolean convertOtherNullToDefault = false;


    private boolean showAllHeadersOnDrillDown = false;
}
