/*
 * Builds the prompting objects used when a report asks for parameter values: parameter prompts,
 * the rowset descriptions their lists of values are read with, and holders that carry the report
 * source and its state. A ParameterPrompt is filled through its setters or from XML and is then
 * asked for a cursor. To get one, it builds a LOVRowsetDescription from its own report name and
 * UUID plus the caller's fetch options and path, and hands that to the ICursorLOV set on it.
 * ParameterPrompt and LOVRowsetDescription read and write themselves as XML, and the element names
 * in saveContents must match those in their read callbacks.
 */
package com.torvevia.reports.crprompting;

import com.torvevia.lov.ILOVCursor;
import com.torvevia.lov.ILOVDataFetchOptions;
import com.torvevia.lov.ILOVInfo;
import com.torvevia.prompting.exceptions.PromptingException;
import com.torvevia.prompting.objectmodel.common.IPromptInfo;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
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
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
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
    /**
     * Private, so this class is used only through its static methods and nested types.
     */
    private CRPromptFactory()
    {
    }

    /**
     * A new, empty parameter prompt, to be filled in through its setters.
     */
    public static IPromptInternal makePrompt()
    {
        // Every field starts at its Java default except two: the personalization status starts as
        // notSupported and the prerequisite UUID set starts empty.
        return new ParameterPrompt();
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
        // Passes the arguments through unchanged. The constructor it calls is package-private, so
        // code outside this package gets a filled description only through this method.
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

        /**
         * Both references are stored as given, null included, and never change after construction.
         */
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

        /**
         * When false, getCurrentValues(address) returns null for every address, whatever the map
         * holds.
         */
        private final boolean getCurrentValues;
        private final Map<ParameterAddress, IPromptValueList> currentValues;
        private final RSInfoForLOV rsInfoForLOV;

        public RSInfoForPrompt(boolean getCurrentValues, Map<ParameterAddress, IPromptValueList> currentValues,
                RSInfoForLOV rsInfoForLOV)
        {
            this.getCurrentValues = getCurrentValues;
            // A null map is replaced by an empty one, so the lookup in getCurrentValues(address)
            // never runs on null. A non-null map is kept by reference, so later changes to it show
            // through here.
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
            // Example: with the flag true and no entry for the address, the lookup yields null;
            // with the flag false the map is not consulted at all.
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
        /**
         * These fields change only through the package-private constructor and the XML read
         * callbacks; the class has no setters.
         */
        private String reportName;
        private UUID promptUUID;
        private ILOVDataFetchOptions fetchOptions;
        private IPromptValue.IPromptUUIDToValuesMap prerequisitePromptValues;
        private IPromptValueList path;

        /**
         * Leaves every field null until the read callbacks fill it.
         */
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
            // Fixed for this class, whatever the fields hold.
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
            // Fetch options, prerequisite values and path arrive as object elements; the report
            // name and prompt UUID come through readElement instead. Any other name creates an
            // object that is returned but not kept.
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
                // UUID.fromString throws IllegalArgumentException on text that is not a UUID; a
                // null value leaves the UUID null.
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
            // Writes the two text fields first and then the three object fields, under the same
            // element names that the read callbacks test for.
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

    /**
     * A prompt for the value of one report parameter. Its list of values, when it has one, is
     * read through the ICursorLOV set on it; prerequisite prompts are found in its prompt unit.
     */
    public static final class ParameterPrompt implements IPromptInternal
    {
        private UUID uuid;
        private String reportName;
        private String parameterName;
        private String promptText;
        private PromptValueType valueType;
        private boolean allowNoValues;
        private boolean allowNullValues;
        private boolean allowMultipleValues;
        private boolean allowDiscreteValues;
        private boolean allowRangeValues;
        private boolean allowCustomValues;
        private boolean allowHierarchyValues;
        private IPromptValue min;
        private IPromptValue max;
        private String editMask;
        private boolean isPassword;
        private boolean isReadOnly;
        private boolean isMember;
        /**
         * Starts as notSupported rather than null. saveContents calls name() on it, so it needs a
         * non-null value whenever the prompt is saved.
         */
        private IPromptInfo.PersonalizationStatus personalizationStatus = IPromptInfo.PersonalizationStatus.notSupported;
        private IPromptValueList currentValues;
        private IPromptValueList constantInitialValues;
        private IPromptValueList functionInitialValues;
        private boolean keepLastValueSelected;
        /**
         * Insertion-ordered, so getDirectPrerequisitePrompts and saveContents both follow the
         * order in which the UUIDs were added; adding a UUID that is already present changes
         * nothing.
         */
        private Set<UUID> directPrerequisitePromptUUIDs = new LinkedHashSet<UUID>();
        private boolean isPrerequisiteInfoAvailable;
        /**
         * Null when the prompt has no list of values; then both cursor methods and getLOVMetadata
         * return null.
         */
        private ICursorLOV lov;
        /**
         * promptUnit and rangeInfo are shared by reference in copies, are not compared by
         * hasContent and are not written by saveContents.
         */
        private IPromptInfo.IPromptUnit promptUnit;
        private IPromptInfo.IRangeInfo rangeInfo;

        public ParameterPrompt()
        {
        }

        public UUID getUUID() { return this.uuid; }
        public void setUUID(UUID uuid) { this.uuid = uuid; }
        public String getReportName() { return this.reportName; }
        public void setReportName(String reportName) { this.reportName = reportName; }
        public String getParameterName() { return this.parameterName; }
        public void setParameterName(String parameterName) { this.parameterName = parameterName; }
        public String getPromptText() { return this.promptText; }
        public void setPromptText(String promptText) { this.promptText = promptText; }
        public PromptValueType getValueType() { return this.valueType; }
        public void setValueType(PromptValueType valueType) { this.valueType = valueType; }
        public boolean allowNoValues() { return this.allowNoValues; }
        public void setAllowNoValues(boolean allowNoValues) { this.allowNoValues = allowNoValues; }

        /**
         * A range may carry a condition only when its range info says so; a prompt without
         * range info allows none.
         */
        public boolean allowConditionRange()
        {
            // Example: range info whose condition is any non-zero value gives true; a zero
            // condition, or no range info, gives false.
            return this.rangeInfo != null && this.rangeInfo.getRangeCondition() != 0;
        }

        public boolean allowNullValues() { return this.allowNullValues; }
        public void setAllowNullValues(boolean allowNullValues) { this.allowNullValues = allowNullValues; }
        public boolean allowMultipleValues() { return this.allowMultipleValues; }
        public void setAllowMultipleValues(boolean allowMultipleValues) { this.allowMultipleValues = allowMultipleValues; }
        public boolean allowDiscreteValues() { return this.allowDiscreteValues; }
        public void setAllowDiscreteValues(boolean allowDiscreteValues) { this.allowDiscreteValues = allowDiscreteValues; }
        public boolean allowRangeValues() { return this.allowRangeValues; }
        public void setAllowRangeValues(boolean allowRangeValues) { this.allowRangeValues = allowRangeValues; }
        public boolean allowCustomValues() { return this.allowCustomValues; }
        public void setAllowCustomValues(boolean allowCustomValues) { this.allowCustomValues = allowCustomValues; }
        public boolean allowHierarchyValues() { return this.allowHierarchyValues; }
        public void setAllowHierarchyValues(boolean allowHierarchyValues) { this.allowHierarchyValues = allowHierarchyValues; }
        public IPromptValue getMin() { return this.min; }
        public void setMin(IPromptValue min) { this.min = min; }
        public IPromptValue getMax() { return this.max; }
        public void setMax(IPromptValue max) { this.max = max; }
        public String getEditMask() { return this.editMask; }
        public void setEditMask(String editMask) { this.editMask = editMask; }
        public boolean isPassword() { return this.isPassword; }
        public void setIsPassword(boolean isPassword) { this.isPassword = isPassword; }
        public boolean isReadOnly() { return this.isReadOnly; }
        public void setReadOnly(boolean readOnly) { this.isReadOnly = readOnly; }
        public boolean isMember() { return this.isMember; }
        public void setIsMember(boolean isMember) { this.isMember = isMember; }
        public IPromptInfo.PersonalizationStatus getPersonalizationStatus() { return this.personalizationStatus; }
        public void setPersonalizationStatus(IPromptInfo.PersonalizationStatus status) { this.personalizationStatus = status; }
        public IPromptValueList getCurrentValues() { return this.currentValues; }
        public void setCurrentValues(IPromptValueList currentValues) { this.currentValues = currentValues; }
        public IPromptValueList getConstantInitialValues() { return this.constantInitialValues; }
        public void setConstantInitialValues(IPromptValueList values) { this.constantInitialValues = values; }
        public IPromptValueList getFunctionInitialValues() { return this.functionInitialValues; }
        public void setFunctionInitialValues(IPromptValueList values) { this.functionInitialValues = values; }
        public boolean keepLastValueSelected() { return this.keepLastValueSelected; }
        public void setKeepLastValueSelected(boolean keepLastValueSelected) { this.keepLastValueSelected = keepLastValueSelected; }
        /**
         * Returns the live set, so adding to it changes this prompt's prerequisites.
         */
        public Set<UUID> getDirectPrerequisitePromptUUIDs() { return this.directPrerequisitePromptUUIDs; }

        public void setDirectPrerequisitePromptUUIDs(Set<UUID> uuids)
        {
            // Copies the given set into a new insertion-ordered set, so later changes to the
            // caller's set are not seen; null clears the prerequisites.
            this.directPrerequisitePromptUUIDs = uuids == null ? new LinkedHashSet<UUID>() : new LinkedHashSet<UUID>(uuids);
        }

        public boolean getIsPrerequisiteInfoAvailable() { return this.isPrerequisiteInfoAvailable; }
        public void setIsPrerequisiteInfoAvailable(boolean available) { this.isPrerequisiteInfoAvailable = available; }
        public ICursorLOV getLOV() { return this.lov; }
        public void setLOV(ICursorLOV cursorLOV) { this.lov = cursorLOV; }
        public IPromptInfo.IPromptUnit getPromptUnit() { return this.promptUnit; }
        public void setPromptUnit(IPromptInfo.IPromptUnit promptUnit) { this.promptUnit = promptUnit; }
        public IPromptInfo.IRangeInfo getRangeInfo() { return this.rangeInfo; }
        public void setRangeInfo(IPromptInfo.IRangeInfo rangeInfo) { this.rangeInfo = rangeInfo; }

        /**
         * The function initial values when there are any, else the constant ones.
         */
        public IPromptValueList chooseInitialValues()
        {
            // Example: function values that are present but empty, with constant values [10], give
            // [10]. Function values that are null give the constant list, which may itself be
            // null.
            if (this.functionInitialValues != null && !this.functionInitialValues.isEmpty())
            {
                return this.functionInitialValues;
            }
            return this.constantInitialValues;
        }

        /**
         * The prompts of this prompt's unit that it depends on directly; prerequisites that the
         * unit does not hold are left out.
         */
        public Set<IPromptInfo> getDirectPrerequisitePrompts()
        {
            // Built as an insertion-ordered set, so the result follows the order of
            // directPrerequisitePromptUUIDs. With no prompt unit the result is empty, even when
            // UUIDs are set.
            Set<IPromptInfo> prompts = new LinkedHashSet<IPromptInfo>();
            if (this.promptUnit != null)
            {
                for (UUID prerequisite : this.directPrerequisitePromptUUIDs)
                {
                    IPromptInfo prompt = this.promptUnit.getPrompt(prerequisite);
                    if (prompt != null)
                    {
                        prompts.add(prompt);
                    }
                }
            }
            return prompts;
        }

        public ILOVInfo.ILOVMetadata getLOVMetadata()
        {
            return this.lov == null ? null : this.lov.getLOVMetadata();
        }

        public ILOVCursor getLOVCursor(ILOVDataFetchOptions fetchOptions) throws PromptingException.FetchLOVException
        {
            // Passes a null path, which the rowset description takes as the top level.
            return getCursor(fetchOptions, null);
        }

        public ILOVCursor.IHierarchical getHierarchicalLOVCursor(IPromptValueList parentsValues,
                ILOVDataFetchOptions fetchOptions) throws PromptingException.FetchLOVException
        {
            // The parents' values become the path of the rowset description.
            ILOVCursor cursor = getCursor(fetchOptions, parentsValues);
            // A null cursor, which comes from a prompt without a list of values, is passed through
            // as null; a cursor that is not hierarchical raises FetchLOVException naming the
            // parameter.
            if (cursor == null || cursor instanceof ILOVCursor.IHierarchical)
            {
                return (ILOVCursor.IHierarchical) cursor;
            }
            throw new PromptingException.FetchLOVException("CRPromptFactory.notHierarchical",
                    "The list of values of prompt " + this.parameterName + " is not hierarchical", null);
        }

        /**
         * The cursor of this prompt's list of values over the rows the options and path select,
         * or null when the prompt has no list of values.
         */
        private ILOVCursor getCursor(ILOVDataFetchOptions fetchOptions, IPromptValueList path)
                throws PromptingException.FetchLOVException
        {
            if (this.lov == null)
            {
                return null;
            }
            // Builds the description from this prompt's report name and UUID, always with null
            // prerequisite prompt values.
            return this.lov.getCursor(makeLOVRowsetDescription(this.reportName, this.uuid, fetchOptions, null, path));
        }

        public Object clone(boolean deep)
        {
            // Copies into a fresh prompt; copyTo overwrites every field of it.
            ParameterPrompt copy = new ParameterPrompt();
            copyTo(copy, deep);
            return copy;
        }

        public void copyTo(Object target, boolean deep)
        {
            // The target must be a ParameterPrompt, or the cast throws ClassCastException.
            // Scalars, min, max, prompt unit and range info are always copied by value or shared.
            // The three value lists and the list of values are duplicated only when deep is true.
            ParameterPrompt copy = (ParameterPrompt) target;
            copy.uuid = this.uuid;
            copy.reportName = this.reportName;
            copy.parameterName = this.parameterName;
            copy.promptText = this.promptText;
            copy.valueType = this.valueType;
            copy.allowNoValues = this.allowNoValues;
            copy.allowNullValues = this.allowNullValues;
            copy.allowMultipleValues = this.allowMultipleValues;
            copy.allowDiscreteValues = this.allowDiscreteValues;
            copy.allowRangeValues = this.allowRangeValues;
            copy.allowCustomValues = this.allowCustomValues;
            copy.allowHierarchyValues = this.allowHierarchyValues;
            copy.min = this.min;
            copy.max = this.max;
            copy.editMask = this.editMask;
            copy.isPassword = this.isPassword;
            copy.isReadOnly = this.isReadOnly;
            copy.isMember = this.isMember;
            copy.personalizationStatus = this.personalizationStatus;
            copy.currentValues = copyList(this.currentValues, deep);
            copy.constantInitialValues = copyList(this.constantInitialValues, deep);
            copy.functionInitialValues = copyList(this.functionInitialValues, deep);
            copy.keepLastValueSelected = this.keepLastValueSelected;
            // Always a new set, even for a shallow copy, so adding prerequisites to the copy
            // leaves the source unchanged.
            copy.directPrerequisitePromptUUIDs = new LinkedHashSet<UUID>(this.directPrerequisitePromptUUIDs);
            copy.isPrerequisiteInfoAvailable = this.isPrerequisiteInfoAvailable;
            // A deep copy clones the list of values deeply; a shallow copy shares it.
            copy.lov = this.lov == null || !deep ? this.lov : (ICursorLOV) this.lov.clone(true);
            copy.promptUnit = this.promptUnit;
            copy.rangeInfo = this.rangeInfo;
        }

        private static IPromptValueList copyList(IPromptValueList list, boolean deep)
        {
            // A null list stays null, and a shallow copy shares the same list object.
            return list == null || !deep ? list : list.copy();
        }

        public boolean hasContent(Object other)
        {
            // An object of any other class, or null, gives false.
            if (!(other instanceof ParameterPrompt))
            {
                return false;
            }
            ParameterPrompt o = (ParameterPrompt) other;
            // Compares every stored field except the list of values, the prompt unit and the range
            // info, so two prompts that differ only in those still match. Set equality ignores the
            // order of the prerequisite UUIDs.
            return Objects.equals(this.uuid, o.uuid) && Objects.equals(this.reportName, o.reportName)
                    && Objects.equals(this.parameterName, o.parameterName) && Objects.equals(this.promptText, o.promptText)
                    && Objects.equals(this.valueType, o.valueType) && this.allowNoValues == o.allowNoValues
                    && this.allowNullValues == o.allowNullValues && this.allowMultipleValues == o.allowMultipleValues
                    && this.allowDiscreteValues == o.allowDiscreteValues && this.allowRangeValues == o.allowRangeValues
                    && this.allowCustomValues == o.allowCustomValues && this.allowHierarchyValues == o.allowHierarchyValues
                    && Objects.equals(this.min, o.min) && Objects.equals(this.max, o.max)
                    && Objects.equals(this.editMask, o.editMask) && this.isPassword == o.isPassword
                    && this.isReadOnly == o.isReadOnly && this.isMember == o.isMember
                    && this.personalizationStatus == o.personalizationStatus
                    && Objects.equals(this.currentValues, o.currentValues)
                    && Objects.equals(this.constantInitialValues, o.constantInitialValues)
                    && Objects.equals(this.functionInitialValues, o.functionInitialValues)
                    && this.keepLastValueSelected == o.keepLastValueSelected
                    && this.directPrerequisitePromptUUIDs.equals(o.directPrerequisitePromptUUIDs)
                    && this.isPrerequisiteInfoAvailable == o.isPrerequisiteInfoAvailable;
        }

        public Object createMember(String elementName, Attributes attributes, XMLSerializationContext xmlContext,
                Map<Object, Object> objectMap, boolean[] isContainedObject)
        {
            // The object elements are min, max, the three value lists and the list of values; any
            // other name creates an object that is returned but not kept.
            Object created = ClassFactory.createObject(attributes, xmlContext, isContainedObject);
            if (elementName.equals("Min"))
            {
                this.min = (IPromptValue) created;
            }
            else if (elementName.equals("Max"))
            {
                this.max = (IPromptValue) created;
            }
            else if (elementName.equals("CurrentValues"))
            {
                this.currentValues = (IPromptValueList) created;
            }
            else if (elementName.equals("ConstantInitialValues"))
            {
                this.constantInitialValues = (IPromptValueList) created;
            }
            else if (elementName.equals("FunctionInitialValues"))
            {
                this.functionInitialValues = (IPromptValueList) created;
            }
            else if (elementName.equals("LOV"))
            {
                this.lov = (ICursorLOV) created;
            }
            return created;
        }

        public void endElement(String elementName, Map<Object, Object> objectMap)
        {
        }

        public void readElement(String name, String value, Attributes attributes, Map<Object, Object> objectMap)
        {
            // Matches scalar elements by name. ValueType is read as the int that saveContents
            // wrote through value(), and each DirectPrerequisitePromptUUID element adds one UUID,
            // so repeated elements build the set in document order.
            if (name.equals("UUID")) this.uuid = value == null ? null : UUID.fromString(value);
            else if (name.equals("ReportName")) this.reportName = value;
            else if (name.equals("ParameterName")) this.parameterName = value;
            else if (name.equals("PromptText")) this.promptText = value;
            else if (name.equals("ValueType")) this.valueType = PromptValueType.fromInt(Integer.parseInt(value));
            else if (name.equals("AllowNoValues")) this.allowNoValues = XMLConverter.getBooleanValue(value);
            else if (name.equals("AllowNullValues")) this.allowNullValues = XMLConverter.getBooleanValue(value);
            else if (name.equals("AllowMultipleValues")) this.allowMultipleValues = XMLConverter.getBooleanValue(value);
            else if (name.equals("AllowDiscreteValues")) this.allowDiscreteValues = XMLConverter.getBooleanValue(value);
            else if (name.equals("AllowRangeValues")) this.allowRangeValues = XMLConverter.getBooleanValue(value);
            else if (name.equals("AllowCustomValues")) this.allowCustomValues = XMLConverter.getBooleanValue(value);
            else if (name.equals("AllowHierarchyValues")) this.allowHierarchyValues = XMLConverter.getBooleanValue(value);
            else if (name.equals("EditMask")) this.editMask = value;
            else if (name.equals("IsPassword")) this.isPassword = XMLConverter.getBooleanValue(value);
            else if (name.equals("IsReadOnly")) this.isReadOnly = XMLConverter.getBooleanValue(value);
            else if (name.equals("IsMember")) this.isMember = XMLConverter.getBooleanValue(value);
            else if (name.equals("PersonalizationStatus")) this.personalizationStatus = IPromptInfo.PersonalizationStatus.valueOf(value);
            else if (name.equals("KeepLastValueSelected")) this.keepLastValueSelected = XMLConverter.getBooleanValue(value);
            else if (name.equals("DirectPrerequisitePromptUUID")) this.directPrerequisitePromptUUIDs.add(UUID.fromString(value));
            else if (name.equals("IsPrerequisiteInfoAvailable")) this.isPrerequisiteInfoAvailable = XMLConverter.getBooleanValue(value);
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
            writer.writeTextElement("UUID", this.uuid == null ? null : this.uuid.toString(), null);
            writer.writeTextElement("ReportName", this.reportName, null);
            writer.writeTextElement("ParameterName", this.parameterName, null);
            writer.writeTextElement("PromptText", this.promptText, null);
            // ValueType is left out when unset, so loading that XML leaves valueType null.
            if (this.valueType != null)
            {
                writer.writeIntElement("ValueType", this.valueType.value(), null);
            }
            writer.writeBooleanElement("AllowNoValues", this.allowNoValues, null);
            writer.writeBooleanElement("AllowNullValues", this.allowNullValues, null);
            writer.writeBooleanElement("AllowMultipleValues", this.allowMultipleValues, null);
            writer.writeBooleanElement("AllowDiscreteValues", this.allowDiscreteValues, null);
            writer.writeBooleanElement("AllowRangeValues", this.allowRangeValues, null);
            writer.writeBooleanElement("AllowCustomValues", this.allowCustomValues, null);
            writer.writeBooleanElement("AllowHierarchyValues", this.allowHierarchyValues, null);
            // min and max are held as IPromptValue and are cast to the serializable type that
            // writeObjectElement takes.
            writer.writeObjectElement((com.dranetor.xml.serialization.IXMLSerializable) this.min, "Min", xmlContext);
            writer.writeObjectElement((com.dranetor.xml.serialization.IXMLSerializable) this.max, "Max", xmlContext);
            writer.writeTextElement("EditMask", this.editMask, null);
            writer.writeBooleanElement("IsPassword", this.isPassword, null);
            writer.writeBooleanElement("IsReadOnly", this.isReadOnly, null);
            writer.writeBooleanElement("IsMember", this.isMember, null);
            writer.writeTextElement("PersonalizationStatus", this.personalizationStatus.name(), null);
            writer.writeObjectElement(this.currentValues, "CurrentValues", xmlContext);
            writer.writeObjectElement(this.constantInitialValues, "ConstantInitialValues", xmlContext);
            writer.writeObjectElement(this.functionInitialValues, "FunctionInitialValues", xmlContext);
            writer.writeBooleanElement("KeepLastValueSelected", this.keepLastValueSelected, null);
            // Writes one text element per prerequisite UUID in set order, matching the
            // one-UUID-per-element add in readElement.
            for (UUID prerequisite : this.directPrerequisitePromptUUIDs)
            {
                writer.writeTextElement("DirectPrerequisitePromptUUID", prerequisite.toString(), null);
            }
            writer.writeBooleanElement("IsPrerequisiteInfoAvailable", this.isPrerequisiteInfoAvailable, null);
            // The list of values is written last. The prompt unit and range info are not written,
            // so a loaded prompt has them null until they are set.
            writer.writeObjectElement(this.lov, "LOV", xmlContext);
        }

        public void startElement(String elementName, Map<Object, Object> objectMap, Attributes attributes)
        {
        }
    }
}
