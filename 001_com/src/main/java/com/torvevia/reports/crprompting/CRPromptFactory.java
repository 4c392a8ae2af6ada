package com.torvevia.reports.crprompting;

import com.torvevia.lov.ILOVDataFetchOptions;
import com.torvevia.lov.ILOVRowsetDescription;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IPromptValueList;
import com.torvevia.prompting.objectmodel.runtime.ParameterAddress;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

/**
 * Makes the prompting objects of the report runtime: the rowset descriptions a list of values
 * is fetched with, and the report source information handed to prompts and lists of values
 * before they are asked for their units or rows.
 */
public final class CRPromptFactory
{
    private CRPromptFactory()
    {
    }

    /**
     * Describes the rows asked of the list of values of one prompt.
     *
     * @param reportName the report (or subreport) that holds the prompt
     * @param promptUUID the prompt whose list of values is read
     * @param fetchOptions filter, case and live-data options of the fetch
     * @param prerequisitePromptValues values of the prompts the list depends on; null for none
     * @param path hierarchy path to the level fetched; null for the top level
     */
    public static LOVRowsetDescription makeLOVRowsetDescription(String reportName, UUID promptUUID,
            ILOVDataFetchOptions fetchOptions, IPromptValue.IPromptUUIDToValuesMap prerequisitePromptValues,
            IPromptValueList path)
    {
        return new LOVRowsetDescription(reportName, promptUUID, fetchOptions, prerequisitePromptValues, path);
    }

    /**
     * The report source a list of values reads its rows through, with the state of the report
     * the request was made for.
     */
    public static final class RSInfoForLOV
    {
        /**
         * A list of values that is handed the report source information before its rows are read.
         */
        public interface IContainer
        {
        }

        private final IReportSource reportSource;
        private final IReportStateInfo reportStateInfo;

        public RSInfoForLOV(IReportSource reportSource, IReportStateInfo reportStateInfo)
        {
            this.reportSource = reportSource;
            this.reportStateInfo = reportStateInfo;
        }

        public IReportSource getReportSource()
        {
            return this.reportSource;
        }

        public IReportStateInfo getReportStateInfo()
        {
            return this.reportStateInfo;
        }
    }

    /**
     * What parameter based prompts are built from: whether to fill in current values, the
     * current values of the report's parameters by address, and the report source information
     * for their lists of values.
     */
    public static final class RSInfoForPrompt
    {
        /**
         * Prompting information that is handed the report source information before its prompt
         * units are asked for.
         */
        public interface IContainer
        {
            void setRSInfoForPrompt(RSInfoForPrompt rsInfoForPrompt);
        }

        private final boolean getCurrentValues;
        private final Map<ParameterAddress, IPromptValueList> currentValues;
        private final RSInfoForLOV rsInfoForLOV;

        public RSInfoForPrompt(boolean getCurrentValues, Map<ParameterAddress, IPromptValueList> currentValues,
                RSInfoForLOV rsInfoForLOV)
        {
            this.getCurrentValues = getCurrentValues;
            this.currentValues = currentValues == null ? Collections.<ParameterAddress, IPromptValueList>emptyMap()
                    : currentValues;
            this.rsInfoForLOV = rsInfoForLOV;
        }

        public boolean getCurrentValues()
        {
            return this.getCurrentValues;
        }

        /**
         * The current values of the parameter at the given address when current values are asked
         * for, else null.
         */
        public IPromptValueList getCurrentValues(ParameterAddress address)
        {
            return this.getCurrentValues ? this.currentValues.get(address) : null;
        }

        public RSInfoForLOV getRSInfoForLOV()
        {
            return this.rsInfoForLOV;
        }
    }

    /**
     * The rowset description of a report list of values (rowset type CRLOV).
     */
    public static final class LOVRowsetDescription implements ILOVRowsetDescription
    {
        private String reportName;
        private UUID promptUUID;
        private ILOVDataFetchOptions fetchOptions;
        private IPromptValue.IPromptUUIDToValuesMap prerequisitePromptValues;
        private IPromptValueList path;

        public LOVRowsetDescription()
        {
        }

        LOVRowsetDescription(String reportName, UUID promptUUID, ILOVDataFetchOptions fetchOptions,
                IPromptValue.IPromptUUIDToValuesMap prerequisitePromptValues, IPromptValueList path)
        {
            this.reportName = reportName;
            this.promptUUID = promptUUID;
            this.fetchOptions = fetchOptions;
            this.prerequisitePromptValues = prerequisitePromptValues;
            this.path = path;
        }

        public RowsetType getRowsetType()
        {
            return RowsetType.CRLOV;
        }

        public String getReportName()
        {
            return this.reportName;
        }

        public UUID getPromptUUID()
        {
            return this.promptUUID;
        }

        public ILOVDataFetchOptions getLOVDataFetchOptions()
        {
            return this.fetchOptions;
        }

        public IPromptValueList getPath()
        {
            return this.path;
        }

        public IPromptValue.IPromptUUIDToValuesMap getPrerequisitePromptValues()
        {
            return this.prerequisitePromptValues;
        }

        public Object createMember(String elementName, Attributes attributes, XMLSerializationContext xmlContext,
                Map<Object, Object> objectMap, boolean[] isContainedObject)
        {
            Object createdObject = ClassFactory.createObject(attributes, xmlContext, isContainedObject);
            if (elementName.equals("LOVDataFetchOptions"))
            {
                this.fetchOptions = (ILOVDataFetchOptions) createdObject;
            }
            else if (elementName.equals("PrerequisitePromptValues"))
            {
                this.prerequisitePromptValues = (IPromptValue.IPromptUUIDToValuesMap) createdObject;
            }
            else if (elementName.equals("Path"))
            {
                this.path = (IPromptValueList) createdObject;
            }
            return createdObject;
        }

        public void endElement(String elementName, Map<Object, Object> objectMap)
        {
        }

        public void readElement(String elementName, String elementValue, Attributes attributes,
                Map<Object, Object> objectMap)
        {
            if (elementName.equals("ReportName"))
            {
                this.reportName = elementValue;
            }
            else if (elementName.equals("PromptUUID"))
            {
                this.promptUUID = elementValue == null ? null : UUID.fromString(elementValue);
            }
        }

        public void save(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
        {
            String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
            writer.writeStartElement(tag, SerializationHelper.getHeaderAttributes(tag));
            saveContents(writer, xmlContext);
            writer.writeEndElement(tag);
        }

        public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlContext) throws IOException
        {
            writer.writeStartObjectElement(elementName, "2", this, xmlContext);
            saveContents(writer, xmlContext);
            writer.writeEndElement(elementName);
        }

        public void saveContents(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
        {
            writer.writeTextElement("ReportName", this.reportName, null);
            writer.writeTextElement("PromptUUID", this.promptUUID == null ? null : this.promptUUID.toString(), null);
            writer.writeObjectElement(this.fetchOptions, "LOVDataFetchOptions", xmlContext);
            writer.writeObjectElement(this.prerequisitePromptValues, "PrerequisitePromptValues", xmlContext);
            writer.writeObjectElement(this.path, "Path", xmlContext);
        }

        public void startElement(String elementName, Map<Object, Object> objectMap, Attributes attributes)
        {
        }
    }
}
