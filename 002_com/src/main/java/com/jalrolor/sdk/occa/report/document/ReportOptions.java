/*
 * Holds a set of report processing options as plain fields with defaults, each reached through a
 * getter and setter pair of IReportOptions. copyTo pushes every field into another IReportOptions
 * through its setters, and both the copy constructor and clone build on it, so a field left out
 * there is lost on copying. hasContent compares the options one by one against any IReportOptions
 * and stops at the first difference. XML output goes through saveContents, which both save
 * overloads share and which differ only in the wrapping element. readElement restores each option
 * from a child element by its tag name, so the names written and the names read must stay in step.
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
 * Every field gets its value in its declaration, so a no-argument instance already carries the
 * defaults, and the setters and readElement then overwrite them one option at a time.
 */
public class ReportOptions implements IXMLSerializable, IClone, IReportOptions
{
	//
	// IReportOptions implementation
	//

	public ReportOptions(IReportOptions other)
	{
		other.copyTo(this, true);
	}

	public ReportOptions()
	{}

	/**
	 * Starts from a default instance and overwrites every option through copyTo; isDeepCopy is
	 * passed on, but copyTo here assigns the same values either way, so the clone shares the two
	 * strings and the ReportStyle reference with this object.
	 */
	public Object clone(boolean isDeepCopy)
	{
		ReportOptions other = new ReportOptions();
		copyTo(other, isDeepCopy);
		return other;
	}

	/**
	 * Checks for a null or non-IReportOptions target and throws NullPointerException or
	 * ClassCastException before any setter runs, so a rejected call leaves the target unchanged.
	 * Only the target's setters are used, so any IReportOptions implementation can receive the
	 * values.
	 */
	public void copyTo(Object o, boolean isDeepCopy)
	{
		if (o == null)
		{
			throw new NullPointerException();
		}
		if (!(o instanceof IReportOptions))
		{
			throw new ClassCastException();
		}
		IReportOptions other = (IReportOptions)o;

		other.setEnablePushDownGroupBy(m_EnablePushDownGroupBy);
		other.setEnableSaveDataWithReport(m_EnableSaveDataWithReport);
		other.setEnableSaveSummariesWithReport(m_EnableSaveSummariesWithReport);
		other.setEnableSelectDistinctRecords(m_EnableSelectDistinctRecords);
		other.setEnableAsyncQuery(m_EnableAsyncQuery);
		other.setEnableUseIndexForSpeed(m_EnableUseIndexForSpeed);
		other.setEnableTranslateDOSStrings(m_EnableTranslateDOSStrings);
		other.setEnableTranslateDOSMemos(m_EnableTranlateDOSMemos);
		other.setEnableUseCaseInsensitiveSQLData(m_EnableUseCaseInsensitiveSQLData);
		other.setEnableVerifyOnEveryPrint(m_EnableVerifyOnEveryPrint);
		other.setEnableUseDummyData(m_EnableUseDummyData);
		other.setCanSelectDistinctRecords(m_CanSelectDistinctRecords);
		other.setMaxNumOfRecords(m_MaxNumOfRecords);
		other.setRowsetBatchSize(m_RowsetBatchSize);
		other.setNumOfBrowsingRecords(m_NumOfBrowsingRecords);
		other.setNumOfCachedBatches(m_NumOfCachedBatches);
		other.setCanSetTableLocation(m_CanSetTableLocation);
		// When the target is a ReportOptions, its setter throws IllegalArgumentException on null,
		// and the options set on the lines above remain written.
		other.setConvertDateTimeType(m_ConvertDateTimeType);
		other.setInitialReportPartName(m_sInitialReportPartName);
		other.setInitialDataContext(m_sInitialDataContext);
		other.setRefreshCEProperties(m_RefreshCEProperties);
		other.setErrorOnMaxNumOfRecords(m_ErrorOnMaxNumOfRecords);
		other.setConvertDBNullToDefault(m_ConvertDBNullToDefault);
		other.setConvertOtherNullToDefault(m_ConvertOtherNullToDefault);
		other.setShowAllHeadersOnDrillDown(m_ShowAllHeadersOnDrillDown);
		other.setReportStyle(m_ReportStyle);
	}

	public boolean getCanSelectDistinctRecords()
	{
		return m_CanSelectDistinctRecords;
	}

	public boolean getCanSetTableLocation()
	{
		return m_CanSetTableLocation;
	}

	public ConvertDateTimeType getConvertDateTimeType()
	{
		return m_ConvertDateTimeType;
	}

	public boolean getEnableAsyncQuery()
	{
		return m_EnableAsyncQuery;
	}

	public boolean getEnablePushDownGroupBy()
	{
		return m_EnablePushDownGroupBy;
	}

	public boolean getEnableSaveDataWithReport()
	{
		return m_EnableSaveDataWithReport;
	}

	public boolean getEnableSaveSummariesWithReport()
	{
		return m_EnableSaveSummariesWithReport;
	}

	public boolean getEnableSelectDistinctRecords()
	{
		return m_EnableSelectDistinctRecords;
	}

	public boolean getEnableTranslateDOSMemos()
	{
		return m_EnableTranlateDOSMemos;
	}

	public boolean getEnableTranslateDOSStrings()
	{
		return m_EnableTranslateDOSStrings;
	}

	public boolean getEnableUseCaseInsensitiveSQLData()
	{
		return m_EnableUseCaseInsensitiveSQLData;
	}

	public boolean getEnableUseDummyData()
	{
		return m_EnableUseDummyData;
	}

	public boolean getEnableUseIndexForSpeed()
	{
		return m_EnableUseIndexForSpeed;
	}

	public boolean getEnableVerifyOnEveryPrint()
	{
		return m_EnableVerifyOnEveryPrint;
	}

	public String getInitialDataContext()
	{
		return m_sInitialDataContext;
	}

	public String getInitialReportPartName()
	{
		return m_sInitialReportPartName;
	}

	/**
	 * Starts at -1 from the field initialiser; neither the setter nor readElement checks the
	 * range.
	 */
	public int getMaxNumOfRecords()
	{
		return m_MaxNumOfRecords;
	}

	public int getNumOfBrowsingRecords()
	{
		return m_NumOfBrowsingRecords;
	}

	public int getNumOfCachedBatches()
	{
		return m_NumOfCachedBatches;
	}

	public ReportStyle getReportStyle()
	{
		return m_ReportStyle;
	}

	public int getRowsetBatchSize()
	{
		return m_RowsetBatchSize;
	}

	public boolean getRefreshCEProperties()
	{
		return m_RefreshCEProperties;
	}
	public boolean getErrorOnMaxNumOfRecords()
	{
		return m_ErrorOnMaxNumOfRecords;
	}
	public boolean getConvertDBNullToDefault()
	{
		return m_ConvertDBNullToDefault;
	}
	public boolean getConvertOtherNullToDefault()
	{
		return m_ConvertOtherNullToDefault;
	}
	public boolean getShowAllHeadersOnDrillDown()
	{
		return m_ShowAllHeadersOnDrillDown;
	}

	/**
	 * Works as a value comparison, not an emptiness test: it returns false for null, for a
	 * non-IReportOptions argument and on the first option that differs, and returns true only when
	 * all of them match. For example, two default instances that differ only in MaxNumOfRecords,
	 * -1 against 500, pass the earlier boolean checks and return false at that comparison.
	 */
	public boolean hasContent(Object o)
	{
		if (o == null)
		{
			return false;
		}
		if (!(o instanceof IReportOptions))
		{
			return false;
		}
		IReportOptions other = (IReportOptions)o;
		
		if (this.m_EnablePushDownGroupBy != other.getEnablePushDownGroupBy())
		{
			return false;
		}
		if (this.m_EnableSaveDataWithReport != other.getEnableSaveDataWithReport())
		{
			return false;
		}
		if (this.m_EnableSaveSummariesWithReport != other.getEnableSaveSummariesWithReport())
		{
			return false;
		}
		if (this.m_EnableSelectDistinctRecords != other.getEnableSelectDistinctRecords())
		{
			return false;
		}
		if (this.m_EnableAsyncQuery != other.getEnableAsyncQuery())
		{
			return false;
		}
		if (this.m_EnableUseIndexForSpeed != other.getEnableUseIndexForSpeed())
		{
			return false;
		}

		if (this.m_EnableTranslateDOSStrings != other.getEnableTranslateDOSStrings())
		{
			return false;
		}
		if (this.m_EnableTranlateDOSMemos != other.getEnableTranslateDOSMemos())
		{
			return false;
		}
		if (this.m_EnableUseCaseInsensitiveSQLData != other.getEnableUseCaseInsensitiveSQLData())
		{
			return false;
		}
		if (this.m_EnableVerifyOnEveryPrint != other.getEnableVerifyOnEveryPrint())
		{
			return false;
		}
		if (this.m_EnableUseDummyData != other.getEnableUseDummyData())
		{
			return false;
		}

		if (this.m_CanSelectDistinctRecords != other.getCanSelectDistinctRecords())
		{
			return false;
		}

		if (this.m_MaxNumOfRecords != other.getMaxNumOfRecords())
		{
			return false;
		}
		if (this.m_RowsetBatchSize != other.getRowsetBatchSize())
		{
			return false;
		}
		if (this.m_NumOfBrowsingRecords != other.getNumOfBrowsingRecords())
		{
			return false;
		}
		if (this.m_NumOfCachedBatches != other.getNumOfCachedBatches())
		{
			return false;
		}
		// Compares the numeric value() of each style rather than the objects themselves, so two
		// different ReportStyle references with the same value count as equal.
		if (this.m_ReportStyle.value() != other.getReportStyle().value())
		{
			return false;
		}
		if (this.m_CanSetTableLocation != other.getCanSetTableLocation())
		{
			return false;
		}
		// The ConvertDateTimeType values are compared by reference with the != operator.
		if (this.m_ConvertDateTimeType != other.getConvertDateTimeType())
		{
			return false;
		}
		// Both strings default to null, so they go through CloneUtil.equalStrings rather than the
		// reference comparison used for the other fields.
		if (!CloneUtil.equalStrings(this.m_sInitialReportPartName, other.getInitialReportPartName()))
		{
			return false;
		}
		if (!CloneUtil.equalStrings(this.m_sInitialDataContext, other.getInitialDataContext()))
		{
			return false;
		}
		if (this.m_RefreshCEProperties != other.getRefreshCEProperties())
		{
			return false;
		}
		if (this.m_ErrorOnMaxNumOfRecords != other.getErrorOnMaxNumOfRecords())
		{
			return false;
		}
		if (this.m_ConvertDBNullToDefault != other.getConvertDBNullToDefault())
		{
			return false;
		}
		if (this.m_ConvertOtherNullToDefault != other.getConvertOtherNullToDefault())
		{
			return false;
		}
		if (this.m_ShowAllHeadersOnDrillDown != other.getShowAllHeadersOnDrillDown())
		{
			return false;
		}

		return true;
	}

	//
	// IXMLSerializable implementation
	//
	private static final String MEMBER_KEY = "2";
	/**
	 * Used only to build FULL_TAG_NAME.
	 */
	private static final String TAG_NAME = "ReportOptions";
	/**
	 * The standalone root element name is this prefix followed by the tag name, which gives
	 * "PriteRio.ReportOptions".
	 */
	private static final String FULL_TAG_NAME = "PriteRio." + TAG_NAME;

	/**
	 * Nothing is prepared when an element opens, because every option arrives as element text
	 * through readElement.
	 */
	public void startElement(String tag, Map map, Attributes atts)
	{}

	public void endElement(String tag, Map map)
	{}

	/**
	 * Matches the tag against each option's element name and parses the text: booleans through
	 * XMLConverter.getBooleanValue, ints through getInt, the two enums through their from_string,
	 * and strings taken as they are. Unknown tags match no branch and change nothing, and an
	 * option absent from the input keeps its current value, which is the declared default on a
	 * fresh instance.
	 */
	public void readElement(String tag, String data, Attributes atts, Map map)
	{
		if (tag.equals("EnableUseDummyData"))
		{
			m_EnableUseDummyData = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("EnableVerifyOnEveryPrint"))
		{
			m_EnableVerifyOnEveryPrint = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("EnableUseCaseInsensitiveSQLData"))
		{
			m_EnableUseCaseInsensitiveSQLData = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("ConvertDateTimeType"))
		{
			// Assigns the field directly, so the null check in setConvertDateTimeType does not
			// apply to the parsed value.
			m_ConvertDateTimeType = ConvertDateTimeType.from_string(data);
		}
		else if (tag.equals("ReportStyle"))
		{
			m_ReportStyle = ReportStyle.from_string(data);
		}
		else if (tag.equals("EnableTranslateDOSMemos"))
		{
			m_EnableTranlateDOSMemos = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("EnableTranslateDOSStrings"))
		{
			m_EnableTranslateDOSStrings = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("EnableUseIndexForSpeed"))
		{
			m_EnableUseIndexForSpeed = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("EnableAsyncQuery"))
		{
			m_EnableAsyncQuery = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("EnableSelectDistinctRecords"))
		{
			m_EnableSelectDistinctRecords = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("EnableSaveSummariesWithReport"))
		{
			m_EnableSaveSummariesWithReport = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("EnableSaveDataWithReport"))
		{
			m_EnableSaveDataWithReport = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("EnablePushDownGroupBy"))
		{
			m_EnablePushDownGroupBy = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("CanSelectDistinctRecords"))
		{
			m_CanSelectDistinctRecords = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("MaxNumOfRecords"))
		{
			// The int fields take any parsed value, negatives included, with no range check.
			m_MaxNumOfRecords = XMLConverter.getInt(data);
		}
		else if (tag.equals("RowsetBatchSize"))
		{
			m_RowsetBatchSize = XMLConverter.getInt(data);
		}
		else if (tag.equals("NumOfBrowsingRecords"))
		{
			m_NumOfBrowsingRecords = XMLConverter.getInt(data);
		}
		else if (tag.equals("NumOfCachedBatches"))
		{
			m_NumOfCachedBatches = XMLConverter.getInt(data);
		}
		else if (tag.equals("CanSetTableLocation"))
		{
			m_CanSetTableLocation = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("InitialReportPartName"))
		{
			// The raw element text is stored without conversion, the same as for
			// InitialDataContext below.
			m_sInitialReportPartName = data;
		}
		else if (tag.equals("InitialDataContext"))
		{
			m_sInitialDataContext = data;
		}
		else if (tag.equals("RefreshCEProperties"))
		{
			m_RefreshCEProperties = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("ErrorOnMaxNumOfRecords"))
		{
			m_ErrorOnMaxNumOfRecords = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("ConvertDBNullToDefault"))
		{
			m_ConvertDBNullToDefault = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("ConvertOtherNullToDefault"))
		{
			m_ConvertOtherNullToDefault = XMLConverter.getBooleanValue(data);
		}
		else if (tag.equals("ShowAllHeadersOnDrillDown"))
		{
			m_ShowAllHeadersOnDrillDown = XMLConverter.getBooleanValue(data);
		}

	}

	/**
	 * Always returns null and leaves retValue alone, because every option is a leaf element that
	 * readElement handles, so no child object is ever built.
	 */
	public Object createMember(String memberKey, Attributes atts, XMLSerializationContext serializationContext, Map objMap, boolean[] retValue)
	{
		return null;
	}

	/**
	 * Writes a standalone element named "PriteRio.ReportOptions" with header attributes
	 * derived from the runtime class name, then the option elements.
	 */
	public void save(XMLWriter xmlWriter, XMLSerializationContext serializationContext)
		throws IOException
	{
		// The header attributes come from the runtime class name, so a subclass writes its own
		// class name under the same element name.
		xmlWriter.writeStartElement(FULL_TAG_NAME, XMLSerializationHelper
		                                               .getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
		// Shares saveContents with the member form, so both forms carry the same child elements in
		// the same order.
		saveContents(xmlWriter, serializationContext);
		xmlWriter.writeEndElement(FULL_TAG_NAME);
	}

	/**
	 * Used when this object is a member of a parent: the element takes the caller's memberKey as
	 * its name, writeStartObjectElement also receives MEMBER_KEY and this object, and the closing
	 * tag must use the same memberKey.
	 */
	public void save(XMLWriter xmlWriter, String memberKey, XMLSerializationContext serializationContext)
		throws IOException
	{
		xmlWriter.writeStartObjectElement(memberKey, MEMBER_KEY, this, serializationContext);
		saveContents(xmlWriter, serializationContext);
		xmlWriter.writeEndElement(memberKey);
	}

	/**
	 * Writes each option as one child element, using the tag names that readElement matches. The
	 * write order differs from the order of the read branches, which does no harm because
	 * readElement dispatches on the name alone. Each call passes null as its last argument.
	 */
	public void saveContents(XMLWriter xmlWriter, XMLSerializationContext serializationContext)
		throws IOException
		{
			xmlWriter.writeBooleanElement("EnableUseDummyData", m_EnableUseDummyData,null);
			xmlWriter.writeBooleanElement("EnableVerifyOnEveryPrint", m_EnableVerifyOnEveryPrint,null);
			xmlWriter.writeBooleanElement("EnableUseCaseInsensitiveSQLData", m_EnableUseCaseInsensitiveSQLData,null);
			// The two enum options are written with writeEnumElement, and readElement parses them
			// back with the matching type's from_string.
			xmlWriter.writeEnumElement("ConvertDateTimeType", m_ConvertDateTimeType,null);
			xmlWriter.writeBooleanElement("EnableTranslateDOSMemos", m_EnableTranlateDOSMemos,null);
			xmlWriter.writeBooleanElement("EnableTranslateDOSStrings", m_EnableTranslateDOSStrings,null);
			xmlWriter.writeBooleanElement("EnableUseIndexForSpeed", m_EnableUseIndexForSpeed,null);
			xmlWriter.writeBooleanElement("EnableAsyncQuery", m_EnableAsyncQuery,null);
			xmlWriter.writeBooleanElement("EnableSelectDistinctRecords", m_EnableSelectDistinctRecords,null);
			xmlWriter.writeBooleanElement("EnableSaveSummariesWithReport", m_EnableSaveSummariesWithReport,null);
			xmlWriter.writeBooleanElement("EnableSaveDataWithReport", m_EnableSaveDataWithReport,null);
			xmlWriter.writeBooleanElement("EnablePushDownGroupBy", m_EnablePushDownGroupBy,null);
			xmlWriter.writeBooleanElement("CanSelectDistinctRecords", m_CanSelectDistinctRecords,null);
			xmlWriter.writeBooleanElement("CanSetTableLocation", m_CanSetTableLocation,null);
			// Ints are written as they are stored, so the -1 defaults of MaxNumOfRecords and
			// NumOfCachedBatches pass through getInt and come back unchanged.
			xmlWriter.writeIntElement("MaxNumOfRecords", m_MaxNumOfRecords,null);
			xmlWriter.writeIntElement("RowsetBatchSize", m_RowsetBatchSize,null);
			xmlWriter.writeEnumElement("ReportStyle", m_ReportStyle,null);
			xmlWriter.writeIntElement("NumOfBrowsingRecords", m_NumOfBrowsingRecords,null);
			xmlWriter.writeIntElement("NumOfCachedBatches", m_NumOfCachedBatches,null);
			xmlWriter.writeTextElement("InitialReportPartName", m_sInitialReportPartName,null);
			xmlWriter.writeTextElement("InitialDataContext", m_sInitialDataContext,null);
			xmlWriter.writeBooleanElement("RefreshCEProperties", m_RefreshCEProperties,null);
			xmlWriter.writeBooleanElement("ErrorOnMaxNumOfRecords", m_ErrorOnMaxNumOfRecords,null);
			xmlWriter.writeBooleanElement("ConvertDBNullToDefault", m_ConvertDBNullToDefault,null);
			xmlWriter.writeBooleanElement("ConvertOtherNullToDefault", m_ConvertOtherNullToDefault,null);
			xmlWriter.writeBooleanElement("ShowAllHeadersOnDrillDown", m_ShowAllHeadersOnDrillDown,null);
		}


	public void setCanSelectDistinctRecords(boolean newValue)
	{
		m_CanSelectDistinctRecords = newValue;
	}

	public void setCanSetTableLocation(boolean newValue)
	{
		m_CanSetTableLocation = newValue;
	}

	/**
	 * A null argument throws IllegalArgumentException and leaves the old value in place; the other
	 * setters in this class store their argument without any check.
	 */
	public void setConvertDateTimeType(ConvertDateTimeType newValue)
	{
		if (newValue == null)
		{
			throw new IllegalArgumentException();
		}

		m_ConvertDateTimeType = newValue;
	}

	public void setEnableAsyncQuery(boolean newValue)
	{
		m_EnableAsyncQuery = newValue;
	}

	public void setEnablePushDownGroupBy(boolean newValue)
	{
		m_EnablePushDownGroupBy = newValue;
	}

	public void setEnableSaveDataWithReport(boolean newValue)
	{
		m_EnableSaveDataWithReport = newValue;
	}

	public void setEnableSaveSummariesWithReport(boolean newValue)
	{
		m_EnableSaveSummariesWithReport = newValue;
	}

	public void setEnableSelectDistinctRecords(boolean newValue)
	{
		m_EnableSelectDistinctRecords = newValue;
	}

	public void setEnableTranslateDOSMemos(boolean newValue)
	{
		m_EnableTranlateDOSMemos = newValue;
	}

	public void setEnableTranslateDOSStrings(boolean newValue)
	{
		m_EnableTranslateDOSStrings = newValue;
	}

	public void setEnableUseCaseInsensitiveSQLData(boolean newValue)
	{
		m_EnableUseCaseInsensitiveSQLData = newValue;
	}

	public void setEnableUseDummyData(boolean newValue)
	{
		m_EnableUseDummyData = newValue;
	}

	public void setEnableUseIndexForSpeed(boolean newValue)
	{
		m_EnableUseIndexForSpeed = newValue;
	}

	public void setEnableVerifyOnEveryPrint(boolean newValue)
	{
		m_EnableVerifyOnEveryPrint = newValue;
	}

	public void setInitialDataContext(String newValue)
	{
		m_sInitialDataContext = newValue;
	}

	public void setInitialReportPartName(String newValue)
	{
		m_sInitialReportPartName = newValue;
	}

	/**
	 * Any int is accepted, -1 and other negatives included.
	 */
	public void setMaxNumOfRecords(int newValue)
	{
		m_MaxNumOfRecords = newValue;
	}

	public void setNumOfBrowsingRecords(int newValue)
	{
		m_NumOfBrowsingRecords = newValue;
	}

	public void setNumOfCachedBatches(int newValue)
	{
		m_NumOfCachedBatches = newValue;
	}

	/**
	 * Stored without a null check; hasContent later reads value() from this field.
	 */
	public void setReportStyle(ReportStyle newValue)
	{
		m_ReportStyle = newValue;
	}

	public void setRowsetBatchSize(int newValue)
	{
		m_RowsetBatchSize = newValue;
	}

	public void setRefreshCEProperties(boolean newValue)
	{
		m_RefreshCEProperties = newValue;
	}
		public void setErrorOnMaxNumOfRecords(boolean newValue)
	{
		m_ErrorOnMaxNumOfRecords = newValue;
	}
	public void setConvertDBNullToDefault(boolean newValue)
	{
		m_ConvertDBNullToDefault = newValue;
	}
	public void setConvertOtherNullToDefault(boolean newValue)
	{
		m_ConvertOtherNullToDefault = newValue;
	}
	public void setShowAllHeadersOnDrillDown(boolean newValue)
	{
		m_ShowAllHeadersOnDrillDown = newValue;
	}

	/**
	 * These initialisers set the defaults that a new object starts with. copyTo, hasContent,
	 * readElement and saveContents each name all of these fields, so a new option needs an entry
	 * in all four, as well as a getter and a setter, to be copied, compared and saved.
	 */
	private boolean m_EnablePushDownGroupBy = false;
	private boolean m_EnableSaveDataWithReport = true;
	private boolean m_EnableSaveSummariesWithReport = true;
	private boolean m_EnableSelectDistinctRecords = true;
	private boolean m_EnableAsyncQuery = true;
	private boolean m_EnableUseIndexForSpeed = true;
	private boolean m_EnableTranslateDOSStrings = true;
	private boolean m_EnableTranlateDOSMemos = true;
	private ConvertDateTimeType m_ConvertDateTimeType = ConvertDateTimeType.keepDateTimeType;
	private boolean m_EnableUseCaseInsensitiveSQLData = true;
	private boolean m_EnableVerifyOnEveryPrint = false;
	private boolean m_EnableUseDummyData = false;
	private boolean m_CanSelectDistinctRecords = true;
	/**
	 * MaxNumOfRecords and NumOfCachedBatches both default to -1; no code in this class gives that
	 * value special handling.
	 */
	private int m_MaxNumOfRecords = -1;
	private boolean m_CanSetTableLocation = false;
	private String m_sInitialReportPartName = null;
	private String m_sInitialDataContext = null;
	/**
	 * RowsetBatchSize and NumOfBrowsingRecords both start at 100.
	 */
	private int m_RowsetBatchSize = 100;
	private int m_NumOfBrowsingRecords = 100;
	private int m_NumOfCachedBatches = -1;
	private ReportStyle m_ReportStyle = ReportStyle.none;
	private boolean m_RefreshCEProperties = true;
	private boolean m_ErrorOnMaxNumOfRecords = true;
	private boolean m_ConvertDBNullToDefault = false;
	private boolean m_ConvertOtherNullToDefault = false;
	private boolean m_ShowAllHeadersOnDrillDown = false;
}
