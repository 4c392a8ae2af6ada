package com.dranetor.reports.reportdefinition;

import com.torvevia.lov.ILOVInfo;
import com.torvevia.lov.ILOVInfo.IColumn;
import com.torvevia.lov.ILOVInfo.IDBFieldColumn;
import com.torvevia.lov.LOVInfoFactory;
import com.torvevia.lov.SortOrder;
import com.torvevia.prompting.objectmodel.common.IParameterGroupBase.GroupType;
import com.torvevia.prompting.objectmodel.common.IPromptInfo.PersonalizationStatus;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IDiscrete;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IPromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.prompting.objectmodel.common.RangeInfoFactory;
import com.torvevia.reports.crprompting.CRPromptFactory;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.IPromptInternal;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.crprompting.ValueConverter;
import com.torvevia.reports.datainterface.fields.DBObjectType;
import com.torvevia.reports.reportconverter2.ReportConverter2Resources;
import com.renrotor.reports.crprompting.CRPromptObjectType;
import com.renrotor.prompting.objectmodel.common.DiscreteValue;
import com.renrotor.prompting.objectmodel.common.IValue;
import com.renrotor.prompting.objectmodel.common.Prompt;
import com.renrotor.reports.crprompting.xiobjectmodel.PromptGroup;
import com.renrotor.reports.crprompting.PromptMetaObject;
import com.renrotor.reports.crprompting.PromptMetaObjects;
import com.renrotor.prompting.objectmodel.common.PromptPickList;
import com.renrotor.prompting.objectmodel.common.PromptPickListColumn;
import com.renrotor.prompting.objectmodel.common.PromptSortType;
import com.renrotor.reports.crprompting.xiobjectmodel.Prompts;
import com.renrotor.prompting.objectmodel.common.RangeValue;
import com.renrotor.prompting.objectmodel.common.Values;
import com.renrotor.reports.xicrlov.XILOVDataSource;
import com.renrotor.reports.xicrlov.XILOVField;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.B.D;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.prompting.RangeValueBoundType;
import com.dranetor.xml.serialization.XMLObjectSerializer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * <code>PromptManagerLoader</code> loads the prompting objects stored in the
 * PromptManager stream of a report and converts them into parameters.
 */
public class PromptManagerLoader
{
    /**
     * These are the column positions of value and description in pick lists and static LOVs.
     */
    private static final int VALUE_INDEX = 0;
    private static final int DESCRIPTION_INDEX = 1;
    private static final String PromptManagerStreamName = "PromptManager";

    private static final StreamBuilder.StreamOptions pmStreamOptions = new StreamBuilder.StreamOptions();

    static {
        // These options are shared by every load, and they must match how the PromptManager stream
        // was written.
        pmStreamOptions.compress = true;
        pmStreamOptions.encryptionInfo.E = true;
        pmStreamOptions.encryptionInfo.F = D.L;
        pmStreamOptions.encryptionInfo.B = D.E;
    }

    /**
     * Serialized prompting object mapped from Aurora parameter type/<code>Prompt</code>
     */
    private PromptMetaObjects parameters = null;
    /**
     * Serialized prompting object mapped from Aurora parameter group type/<code>PromptGroup</code>
     */
    private PromptMetaObjects promptGroups = null;
    
    /**
     * Serialized prompting object mapped from Aurora parameter LOV type/<code>XILOVDataSource</code>
     */
    private PromptMetaObjects xilovDataSources = null;

    /**
     * Maps a prompt UUID to a new one when it collides with the UUID of an
     * existing parameter.
     */
    private final Map<UUID, UUID> oldToNewPromptUUIDMap = new HashMap<UUID, UUID>();

    /**
     * Prompt group orders in Aurora
     * <p>
     * Key is integer and the value is UUID
     */
    private final Map<Integer, UUID> paramGroupIndexToUUIDMap = new HashMap<Integer, UUID>();

    /**
     * Prompt group map which contains default parameter groups
     * <p>
     * Key is UUID and the value is ParameterGroupDefinition
     */
    private final Map<UUID, ParameterGroupDefinition> defaultParameterGroupMap = new HashMap<UUID, ParameterGroupDefinition>();


    /**
     * Prompt group map which contains cascading parameter groups
     * <p>
     * Key is UUID and the value is ParameterGroupDefinition.Cascading
     */
    private final Map<UUID, ParameterGroupDefinition> cascadingParameterGroupMap = new HashMap<UUID, ParameterGroupDefinition>();

    /**
     * Hold Cascading PromptGroupUUIDs
     * <p>
     * Key is parameterGroupUUID and the value is promptGroupUUID
     */
    private final Map<UUID, UUID> cascadingParamGroupUUIDtoPromptGroupUUIDMap = new HashMap<UUID, UUID>();

    /**
     * Set to true once the property bag of a loaded prompt contains current values.
     */
    private boolean hasLoadedPromptCurrentValues = false;

    /**
     * Property bag of the prompt currently being converted; it is replaced
     * for each prompt.
     */
    private PropertyBag auroraPromptPropertyBag;

    /**
     * Load all prompt related objects directly from the SFD file
     * @param rafStreamReader instance of <class>L</class>
     * @param sfdDirEntry instance of SFD directory entry   
     * @return instance of PromptManagerLoader
     * @throws SaveLoadException
     */
    static PromptManagerLoader Load(L rafStreamReader, DirectoryEntry sfdDirEntry)
            throws SaveLoadException
    {
        // Returns a loader whose containers may be null when the stream holds no prompting data.
        PromptManagerLoader promptLoader = new PromptManagerLoader();
        promptLoader.loadPromptManager(rafStreamReader, sfdDirEntry);

        return promptLoader;
    }

    boolean hasLoadedPromptCurrentValues()
    {
        return hasLoadedPromptCurrentValues;
    }

    private void loadPromptManager(L rafStreamReader, DirectoryEntry sfdDirEntry)
            throws SaveLoadException
    {
        int parametersByteOffset = 0;
        int parameterGroupsByteOffset = 0;
        int dataSourcesByteOffset = 0;

        int parametersByteSize = 0;
        int parameterGroupsByteSize = 0;
        int dataSourcesByteSize = 0;

        // The header holds three offset and size pairs, in this order: parameters, groups and data
        // sources.
        parametersByteOffset = rafStreamReader.loadInt32();
        parametersByteSize = rafStreamReader.loadInt32();
        parameterGroupsByteOffset = rafStreamReader.loadInt32();
        parameterGroupsByteSize = rafStreamReader.loadInt32();
        dataSourcesByteOffset = rafStreamReader.loadInt32();
        dataSourcesByteSize = rafStreamReader.loadInt32();

        // When present, the alternate parameter group location replaces the one read above.
        if (rafStreamReader.F() > 0) {
            // read the new parameter group information
            int groupsByteOffset = rafStreamReader.loadInt32();
            int groupsByteSize = rafStreamReader.loadInt32();
            
            parameterGroupsByteOffset = groupsByteOffset;
            parameterGroupsByteSize = groupsByteSize;
        }

        // skip over any additional fields we may have
        rafStreamReader.A();
        
        // if there is no stream data, return
        if (parametersByteOffset == 0 && parametersByteSize == 0
                && parameterGroupsByteOffset == 0 && parameterGroupsByteSize == 0
                && dataSourcesByteOffset == 0 && dataSourcesByteSize == 0) {
            return;
        }

        try {
            // Each container is null when its own offset and size are both zero.
            parameters = (PromptMetaObjects) LoadXMLSerializableObject(sfdDirEntry,
                parametersByteOffset, parametersByteSize);
            promptGroups = (PromptMetaObjects) LoadXMLSerializableObject(sfdDirEntry,
                parameterGroupsByteOffset, parameterGroupsByteSize);
            xilovDataSources = (PromptMetaObjects) LoadXMLSerializableObject(sfdDirEntry,
                dataSourcesByteOffset, dataSourcesByteSize);

        } catch (Exception exp) {
            // Any failure in deserialization is reported as a single SaveLoadException, with the
            // cause attached.
            throw new SaveLoadException("JRC00005486", "",
                    ReportDefinitionResources.getFactory(),
                    "FailedToLoadPromptingObjectFromLocalRepository", exp);
        }
    }

    private static Object LoadXMLSerializableObject(DirectoryEntry sfdDirEntry, int byteOffset,
            int byteSize) throws Exception
    {
        // nothing was stored for this object
        if (byteOffset == 0 && byteSize == 0) {
            return null;
        }
        InputStream serializedStream = null;
        XMLObjectSerializer xmlSerializer = null;
        try {
            xmlSerializer = new XMLObjectSerializer(XMLSerializablePromptingObjects.getClassMapping());
            // Every object lives in the same named stream, opened at its own offset with the
            // shared compressed, encrypted options.
            serializedStream = StreamBuilder.openDocumentStream(sfdDirEntry, PromptManagerStreamName,
                    byteOffset, pmStreamOptions);
            return xmlSerializer.load(serializedStream);

        } finally {
            if (serializedStream != null) {
                // The stream is closed even if loading throws.
                serializedStream.close();
            }
        }
    }

    PromptMetaObject getPromptMetaObject(String uri, CRPromptObjectType type)
    {
        PromptMetaObjects metaObjects = getPromptMetaObjects(type);
        if (metaObjects == null) {
            // Asking for a type whose container was not loaded gives null.
            assert (false);
            return null;
        }

        for (int i = 0; i < metaObjects.size(); i++) {
            PromptMetaObject metaObject = metaObjects.get(i);
            // The first object with a matching URI wins.
            if (metaObject.getURI().equals(uri)) {
                return metaObject;
            }
        }
        return null;
    }

    /**
     * Obtain the meta object container for a given object type
     * @param type match one of the <code>CRPromptObectType</code> values
     * @return <code>PromptMetaObjects</code> instance if exists and valid, null if not exists
     */
    private PromptMetaObjects getPromptMetaObjects(CRPromptObjectType type)
    {
        PromptMetaObjects metaObjects = null;
        
        // Values 0, 1 and 2 map to groups, LOV data sources and parameters. Other values give
        // null, after an assertion.
        switch (type.getCode()) {
        case 0:
            metaObjects = promptGroups;
            break;
        case 1:
            metaObjects = xilovDataSources;
            break;
        case 2:
            metaObjects = parameters;
            break;
        // these types have no container of their own
        case 4:
        case 5:
            // Types 4 and 5 are rejected outright rather than returning null.
            throw new IllegalArgumentException();
        default:
            assert (false);
            break;
        }

        return metaObjects;
    }

    /**
     * Obtain the objects like value range, read only, lov info etc 
     * Notes: it is very important to call this method before getting
     * the corresponding prompt properties.
     * @param basicPrompt serialized <code>Prompt</code> object to be updated
     * @throws SaveLoadException 
     */
    private void updateAuroraPromptPropertyBag(Prompt basicPrompt) throws SaveLoadException
    {
        // reset the property bag to an empty one and check the prompt's stored bag
        auroraPromptPropertyBag = new PropertyBag();
        // The prompt's serialized property bag is stored under this metadata key. When it is
        // absent, all later property lookups return their defaults.
        String propertyBagKey = "auroraPropertyBag__PromptMetadataPropertyKey";
        String strPropertyBag = basicPrompt.getMetadataProperty(propertyBagKey);
        if (strPropertyBag == null) {
            return;
        }

        try {
            // This replaces the empty bag set above. Because of that, properties from a previous
            // prompt never leak into this one.
            auroraPromptPropertyBag = (PropertyBag) PromptingUtils
                    .createObjectFromSerializedObjectString(strPropertyBag);
            if (auroraPromptPropertyBag.containsKey("currentValues_PromptMetadataPropertyKey")) {
                // This flag is only ever set, never cleared. Once any prompt has current values,
                // it stays true for the whole loader.
                this.hasLoadedPromptCurrentValues = true;
            }
        } catch (ReportSDKException exp) {
            // A property bag that cannot be deserialized aborts the load of this prompt.
            throw new SaveLoadException("JRC00005487", "", ReportConverter2Resources.getFactory(),
                    "ErrorUpdatePromptPropertyBag");
        }
    }

    /**
     * Obtain the property of a serialized Prompt object 
     * @param key which property should be obtained from
     * @param defaultValue default value while the property value is null
     * @return current prompt property
     */
    @SuppressWarnings("unchecked")
    <T> T getAuroraPromptProperty(String key, T defaultValue)
    {
        // The cast is unchecked. A stored value of another type fails with ClassCastException
        // where the caller uses it.
        T bag = (T) auroraPromptPropertyBag.get(key);
        // A stored null and a missing key both give the default.
        return ((bag == null) ? defaultValue : bag);
    }

    /**
     * Create a Aurora <code>Prompt</code> instance
     * @param promptName prompt name
     * @param promptText prompt default text
     * @param valueType CrystalValue.Type Value
     * @param isNullable whether this is nullable
     * @param isMultiValue whether this is multi value
     * @param isDiscrete whether this is discrete
     * @param isRange whether this is a range
     * @param isCustom whether this is a custom
     * @param minValue min value if range is allowed
     * @param maxValue max value if range is allowed
     * @param editMask edit mask
     * @param fieldID field ID if this is static prompt
     * @return instance of <class>Prompt</class>
     */
    static Prompt createPrompt(String promptName, String promptText, ValueType valueType,
            boolean isNullable, boolean isMultiValue, boolean isDiscrete, boolean isRange,
            boolean isCustom, CrystalValue minValue, CrystalValue maxValue, String editMask,
            String fieldID)
    {
        Prompt retPrompt = new Prompt();

        retPrompt.setName(promptName);
        retPrompt.setValueType(CRPromptingUtils.getPromptValueTypeFromValueType(valueType
                .getBaseValueType()));
        retPrompt.setFieldID(fieldID);
        retPrompt.setDefaultPromptText(promptText);
        retPrompt.setNullable(isNullable);
        retPrompt.setAllowMultipleValues(isMultiValue);
        retPrompt.setAllowDiscreteValue(isDiscrete);
        retPrompt.setAllowRangeValue(isRange);
        retPrompt.setAllowCustomValue(isCustom);

        if (minValue != null) {
            retPrompt.setMinValue(minValue);
        }
        if (maxValue != null) {
            retPrompt.setMaxValue(maxValue);
        }

        retPrompt.setEditMask(editMask);

        makeStaticPromptPickList(retPrompt);

        return retPrompt;
    }

    /**
     * Set the Prompt's pick list (to hold the contents of static list of values)
     * @param promptToBeUpdated serialized <code>Prompt</code> object
     */
    private static void makeStaticPromptPickList(Prompt promptToBeUpdated)
    {
        // An existing pick list with columns is kept as it is. Only a missing or column-less list
        // is replaced by the two default columns.
        if ((promptToBeUpdated.getPickList() == null)
                || (promptToBeUpdated.getPickList().getColumnCount() == 0)) {
            PromptPickList pickList = new PromptPickList();
            promptToBeUpdated.setPickList(pickList);

            PromptPickListColumn column0 = new PromptPickListColumn();
            PromptPickListColumn column1 = new PromptPickListColumn();

            column0.setName("Value");
            // The default columns are not bound to any field, so the field ID is empty.
            column0.setFieldID("");
            column0.setValueType(promptToBeUpdated.getValueType());
            column0.setVisible(true);
            column1.setName("Description");
            column1.setFieldID("");
            column1.setValueType(PromptValueType.string);
            column1.setVisible(true);

            pickList.addColumn(column0);
            pickList.addColumn(column1);
        }
    }

    /**
     * Checking the field is hierarchical or not
     * @param dbType CR VE database field type 
     * @return true if the field belongs to hierarchy category otherwise false 
     */
    static boolean isHierarchicalField(DBObjectType dbType)
    {
        switch (dbType) {
        case Level:
        case Hierarchy:
        case ValueBasedHierarchy:
            return true;
        default:
            return false;
        }
    }

    /**
     * Obtain target DBObjectType based on the prompt. <code>DBObjectType.Unknown</code> 
     * will return for ParameterFields.
     * @param fieldManager an instance of field manager
     * @param prompt A Prompt that has been imported from an Aurora document
     * @return DBObjectType specifying the type of Database Object. If it is Parameter
     *         DBObjectType.Unknown will be returned.
     */
    static DBObjectType getDBFieldType(IFieldManager fieldManager, Prompt prompt)
    {
        DatabaseFieldDefinition dbfield = null;

        try {
            // The field name is taken from the value column of the pick list.
            dbfield = fieldManager.makeDatabaseFieldDef(getFullNameFromValueColumn(prompt));
        } catch (FieldNotFoundException e) {
            // A name that is not a database field, such as a parameter, gives Unknown.
            return DBObjectType.Unknown;
        }

        return dbfield.getDatabaseField().getDBFieldKind();
    }

    /**
     * Obtain the field name from value column 
     * @param prompt A Prompt that has been imported from an Aurora document
     * @return Field name 
     */
    private static String getFullNameFromValueColumn(Prompt prompt)
    {
        PromptPickList pickList = prompt.getPickList();
        // A prompt with no pick list or no columns gives an empty name.
        if ((pickList == null) || (pickList.getColumnCount() == 0)) {
            return "";
        }

        PromptPickListColumn valueColumn = pickList.getColumn(VALUE_INDEX);
        if (valueColumn != null) {
            return valueColumn.getName();
        }

        return "";
    }

    /**
     * Check that the pick list has columns and that every further column is
     * either unnamed or has the same name as the value column
     * @param aPrompt prompt that has been converted from an Aurora document
     * @return true if the pick list is valid
     */
    static boolean areValueAndDescriptionValidForHierarchy(Prompt aPrompt)
    {
        PromptPickList pickList = aPrompt.getPickList();
        // A missing or empty pick list is never valid.
        if ((pickList == null) || (pickList.getColumnCount() <= 0)) {
            return false;
        }

        boolean isValid = true;
        //hierarchy, value and description should have the same value
        String value = pickList.getColumn(VALUE_INDEX).getName();
        String label;
        for (int i = 1; i < pickList.getColumnCount(); i++) {
            label = pickList.getColumn(i).getName();
            // Null labels are allowed, and any other name must equal the value column's name.
            isValid &= ((label == null) || label.equals(value));
        }
        return isValid;
    }

    /**
     * Hierarchical parameters must have both value and description. When only
     * the value column exists, a description column copied from it is added.
     * @param basicColumns the type is List<ILOVInfo.IDBFieldColumn>
     */
    private void ensureHierarchicalParameterHasBothValueAndDescription(List<IDBFieldColumn> basicColumns)
    {
        // A column is added only when exactly one column exists. An empty or longer list is left
        // unchanged.
        if ((basicColumns == null) || (basicColumns.size() != 1)) {
            return;
        }

        //add description with the same value for the hierarchical field 
        IDBFieldColumn valueColumn = basicColumns.get(0);
        // The description column copies the value column's field with a new UUID and is never a
        // key column.
        IDBFieldColumn descColumn = LOVInfoFactory.makeDBFieldColumn(UUID.randomUUID(),
                valueColumn.getTitle(), valueColumn.getValueType(), valueColumn
                        .isInitiallyVisible(), valueColumn.isUserAllowedToChangeVisibility(),
                valueColumn.getTableAlias(), valueColumn.getFieldName(), valueColumn.getLength(),
                valueColumn.getAttributes(), false);
        basicColumns.add(descColumn);
    }

    /**
     * Converts a serialized <code>Prompt</code> into an <code>IPromptInternal</code>.
     * @param basicPrompt serialized <code>Prompt</code> object
     * @param promptManager an instance of prompt manager
     * @param isDependent if true, the prompt is made a member prompt.
     * @param allowHierarchyValues if true, hierarchy values are allowed.
     * @return the converted prompt
     * @throws SaveLoadException 
     */
    IPromptInternal convertPrompt(Prompt basicPrompt, IPromptManager promptManager,
            boolean isDependent, boolean allowHierarchyValues) throws SaveLoadException
    {
        // Update the aurora prompt property bag and some of the aurora specific 
        // prompt objects
        updateAuroraPromptPropertyBag(basicPrompt);

        IPromptInternal prompt = CRPromptFactory.makePrompt();
        PromptValueType fourByteValueType = basicPrompt.getValueType();
        UUID promptUUID = basicPrompt.getUUID();
        // The UUID is changed only when it clashes with an already loaded parameter. The old UUID
        // is recorded so later lookups and prerequisite sets can be remapped.
        if (promptManager.getParameterFieldDefinition(promptUUID) != null) {
            // if a parameter with the same prompt UUID already exists lets give this prompt a new UUID. 
            promptUUID = UUID.randomUUID();
            // if we have a new UUID lets make sure we remap it
            this.oldToNewPromptUUIDMap.put(basicPrompt.getUUID(), promptUUID);
        }

        // The UUID set here may differ from the UUID stored in the prompt.
        prompt.setUUID(promptUUID);

        prompt.setPromptText(basicPrompt.getDefaultPromptText());
        prompt.setValueType(fourByteValueType);

        prompt.setAllowNoValues(!basicPrompt.getValueRequired());
        prompt.setAllowNullValues(basicPrompt.getNullable());
        prompt.setAllowMultipleValues(basicPrompt.getAllowMultipleValues());
        prompt.setAllowDiscreteValues(basicPrompt.getAllowDiscreteValue());
        prompt.setAllowRangeValues(basicPrompt.getAllowRangeValue());
        prompt.setAllowCustomValues(basicPrompt.getAllowCustomValue());
        // Hierarchy values are allowed if either the stored property or the caller asks for them.
        boolean resultAllowHierarchyValues = this.getAuroraPromptProperty(
            "allowHierarchyValues_PromptMetadataPropertyKey", Boolean.FALSE).booleanValue()
                || allowHierarchyValues;
        prompt.setAllowHierarchyValues(resultAllowHierarchyValues);

        // when the prompt is of string type, its min and max are read as numbers
        PromptValueType typeToBeUsed = fourByteValueType;
        // A string prompt's min and max are converted as numbers rather than as strings.
        if (fourByteValueType == PromptValueType.string) {
            typeToBeUsed = PromptValueType.number;
        }

        IPromptValue.IDiscrete minValue, maxValue;

        // The stored min value is used only when there is no min entry, and the same holds for
        // max. Otherwise the min entry is converted with the type chosen above.
        if (basicPrompt.getMin() == null && basicPrompt.getMinValue() != null) {

            minValue = (IDiscrete) CRPromptValue.fromFormulaValue((FormulaValue) (basicPrompt
                    .getMinValue()));
        } else {
            minValue = ValueConverter.getDiscretePromptValue(typeToBeUsed, basicPrompt.getMin());
        }

        if (basicPrompt.getMax() == null && basicPrompt.getMaxValue() != null) {
            maxValue = (IDiscrete) CRPromptValue.fromFormulaValue((FormulaValue) (basicPrompt
                    .getMaxValue()));
        } else {
            maxValue = ValueConverter.getDiscretePromptValue(typeToBeUsed, basicPrompt.getMax());
        }

        prompt.setMin(minValue);
        prompt.setMax(maxValue);
        prompt.setEditMask(basicPrompt.getEditMask());
        prompt.setIsPassword(basicPrompt.getIsPassword());

        // Get the information from the aurora prompt property bag
        prompt.setReadOnly(getAuroraPromptProperty("readOnly_PromptMetadataPropertyKey",
            Boolean.FALSE).booleanValue());
        // The prompt is a member prompt if either the stored property or the caller says so.
        boolean resultIsMember = this.getAuroraPromptProperty(
            "isMember_PromptMetadataPropertyKey", Boolean.FALSE).booleanValue()
                || isDependent;
        prompt.setIsMember(resultIsMember);

        // valueOf throws IllegalArgumentException when the stored text is not a
        // PersonalizationStatus constant name.
        PersonalizationStatus pstatus = PersonalizationStatus.valueOf(this
                .getAuroraPromptProperty("personalizationStatus_PromptMetadataPropertyKey",
                    PersonalizationStatus.notSupported.toString()));
        prompt.setPersonalizationStatus(pstatus);

        // Initial values from the property bag win. The converted default values are computed even
        // when they go unused.
        IPromptValueList constantInitialValues = this.getAuroraPromptProperty(
                "constantInitialValues_PromptMetadataPropertyKey", convertValues(fourByteValueType,
                        basicPrompt.getDefaultValues()));
        prompt.setConstantInitialValues(constantInitialValues);

        // The default of true applies when the property bag has no entry for this.
        boolean keepLastValueSelected = this.getAuroraPromptProperty(
            "keepLastValueSelected_PromptMetadataPropertyKey", Boolean.TRUE).booleanValue();
        prompt.setKeepLastValueSelected(keepLastValueSelected);

        boolean isInfoAvailable = this.getAuroraPromptProperty(
            "isPrerequisiteInfoAvailable_PromptMetadataPropertyKey", Boolean.TRUE).booleanValue();
        if (isInfoAvailable) {
            // NOTE: without stored prerequisite UUIDs, the prompt's required
            // prompt CUIDs are used instead.
            List<String> prereqUUIDs = this.getAuroraPromptProperty(
                "directPrerequisitePromptUUIDs_PromptMetadataPropertyKey", (List) null);
            if (prereqUUIDs == null) {
                // The required prompt CUIDs are used directly as prerequisite UUIDs.
                prompt.setDirectPrerequisitePromptUUIDs(new HashSet<UUID>(basicPrompt
                        .getRequiredPromptCUIDs()));
            } else {
                Set<UUID> prerequisitePrompts = new HashSet<UUID>();
                for (String prereqUUID : prereqUUIDs) {
                    // UUID.fromString throws IllegalArgumentException on a malformed stored
                    // string.
                    prerequisitePrompts.add(UUID.fromString(prereqUUID));                    
                }
                prompt.setDirectPrerequisitePromptUUIDs(prerequisitePrompts);
            }
        } else {
            prompt.setIsPrerequisiteInfoAvailable(false);
        }

        // NOTE: current values from the property bag take precedence over
        // the current values stored with the prompt.
        IPromptValueList currentValues = this.getAuroraPromptProperty(
                "currentValues_PromptMetadataPropertyKey", convertValues(fourByteValueType,
                        basicPrompt.getValues()));
        prompt.setCurrentValues(currentValues);

        //Range information
        Integer rangeInfoEnum = this.getAuroraPromptProperty("rangeInfo_PromptMetadataPropertyKey",
            null);
        if (rangeInfoEnum != null) {
            int intValue = rangeInfoEnum.intValue();
            prompt.setRangeInfo(RangeInfoFactory.getRangeInfo(intValue));
        }

        return prompt;
    }

    /**
     * Obtain unique UUID
     * @param originalUUID original UUID of a prompt/ParameterFieldDefinition
     * @return the remapped UUID if exists, otherwise the original UUID
     */
    private UUID getUniquePromptUUID(UUID originalUUID)
    {
        UUID uniqueUUID = this.oldToNewPromptUUIDMap.get(originalUUID);
        if (uniqueUUID == null) {
            return originalUUID;
        }
        return uniqueUUID;
    }

    /**
     * Converts the set of <code>Values</code> into a <code>PromptValueList.</code>.
     * @param valueType type of the prompt value 
     * @param values values which might come from picklist or default values node
     * @return a converted such as a list of <code>IPromptValue.IPromptValueList</code>.
     */
    public static IPromptValueList convertValues(PromptValueType valueType, Values values)
    {
        IPromptValueList promptValues = new PromptValueList();

        if (values != null) {
            for (IValue value : values) {
                // Null entries and value kinds other than discrete or range are skipped, so the
                // list may be shorter than the input.
                if (value != null) {
                    IPromptValue cValue;
                    if (value instanceof DiscreteValue) {
                        cValue = convertDiscreteValue(valueType, (DiscreteValue) value);
                    } else if (value instanceof RangeValue) {
                        cValue = convertRangeValue(valueType, (RangeValue) value);
                    } else {
                        continue;
                    }
                    promptValues.add(cValue);
                }
            }
        }

        return promptValues;
    }
    
    private static IPromptValue convertRangeValue(PromptValueType fourByteValueType, RangeValue value)
    {
        if (value == null) {
            return null;
        }
        
        // A null range becomes the shared NULL prompt value.
        if (value.getIsNull()) {
            return CRPromptValue.NULL;
        }

        // Each bound is inclusive only when its bound type is inclusive. Any other bound type is
        // treated as exclusive.
        return ValueConverter.getRangePromptValue(fourByteValueType, value.getLowerBound(), value
                .getUpperBound(),value.getLowerBoundDisplayValue(),value.getUpperBoundDisplayValue(), 
                value.getLowerBoundType()
                .equals(RangeValueBoundType.inclusive), value.getUpperBoundType().equals(
                RangeValueBoundType.inclusive), value.getIsMemberValue());
    }    

    private static IPromptValue convertDiscreteValue(PromptValueType valueType, DiscreteValue value)
    {
        if (value == null) {
            return null;
        }

        // A null discrete value becomes the shared NULL prompt value.
        if (value.getIsNull()) {
            return CRPromptValue.NULL;
        }

        return ValueConverter.getDiscretePromptValue(valueType, value.getValue(), value
                .getDisplayValue(), null, value.getIsMember());
    }

    /**
     * Makes a LOV definition, either from the LOV info in the prompt property bag
     * or from the LOV URI of the prompt group.
     * @param basicPrompt serialized <code>Prompt</code> object which has updated its property bag and owns its final prompt level
     * @param defnPromptGroup serialized <code>PromptGroup</code> object which has its parameters' final prompt level
     * @param isKeyColumn whether the first column is a key column
     * @param rootCachingPointHierarchical if this is a hierarchical parameter
     * @return a converted LOV definition 
     */
    CRLOVFactory.LOVDefinition makeLOVDefinition(Prompt basicPrompt, PromptGroup defnPromptGroup,
            boolean isKeyColumn, boolean rootCachingPointHierarchical)
    {
        // Without a prompt group there is no LOV URI, so the choice falls to the property bag or
        // the static branch.
        String lovURI = (defnPromptGroup == null) ? null : defnPromptGroup.getLOVURI();

        // Attempt to get the lovInfo from the prompt property bag incase we have it.
        ILOVInfo lovInfo = getAuroraPromptProperty("lovInfo_PromptMetadataPropertyKey", null);

        // if we have a lovInfo already we still need to make sure we have merged all of the 
        // calculated columns.
        if (lovInfo != null) {
            // Stored LOV info may still have unmerged description columns, so they are merged
            // before the definition is made.
            lovInfo.mergeDescriptionColumnsIfNecessary();
        }

        CRLOVFactory.LOVDefinition lovDef = (lovInfo != null) ? CRLOVFactory.makeLOVDefinition(lovInfo)
                : null;

        if (lovDef == null) {
            // The order is: LOV info stored in the property bag wins, then an Enterprise URI gives
            // an empty LOV, then a local URI gives a dynamic LOV, and anything else gives a static
            // LOV.
            if (XMLSerializablePromptingObjects.isCEURI(lovURI)) {
                lovDef = makeEnterpriseLOVDefinition(basicPrompt, defnPromptGroup);
            } else if (XMLSerializablePromptingObjects.isLocalURI(lovURI)) {
                lovDef = makeDynamicLOVDefinition(basicPrompt, defnPromptGroup, isKeyColumn, rootCachingPointHierarchical);
            } else {
                lovDef = makeStaticLOVDefinition(basicPrompt);
            }
        }

        return lovDef;
    }

    /**
     * Creates a static <code>ParameterFieldLOV</code> for static prompt
     * @param basicPrompt serialized <code>Prompt</code> object which has updated its property bag
     * @return a static LOV definition
     */
    private CRLOVFactory.LOVDefinition makeStaticLOVDefinition(Prompt basicPrompt)
    {
        // Makes sure the pick list has at least the value and description columns before the
        // columns and rows are read.
        makeStaticPromptPickList(basicPrompt);

        // There is no lov cuid and we need to make a static LOV object because it's a static prompt.
        PromptPickList pickList = basicPrompt.getPickList();

        // Get the we will use to create the SLOV
        List<IColumn> slovColumns = makeStaticLOVColumns(basicPrompt);

        // Make the static LOV that is embedded in the ParameterLOV
        UUID lovUUID = basicPrompt.getLOVUUID();
        // A prompt without a stored LOV UUID gets a fresh random one on every call.
        if (lovUUID == null) {
            lovUUID = UUID.randomUUID();
        }
        ILOVInfo lovInfo = LOVInfoFactory.makeStaticLOVInfo(lovUUID, slovColumns, makeSorts(pickList));

        // Make A list that represents the "rows" of the SLOV list
        List<List<FormulaValue>> staticLOVRows = makeStaticLOVRows(slovColumns, pickList);

        return CRLOVFactory.makeLOVDefinition(lovInfo, staticLOVRows);
    }

    /**
     * Returns valid rows from pick list
     * @param columns column list of <code>PickList</code> 
     * @param pickList pick list holding the rows
     * @return list of <code>List<FormulaValue></code>
     */
    private List<List<FormulaValue>> makeStaticLOVRows(List<IColumn> columns,
            PromptPickList pickList)
    {
        List<List<FormulaValue>> staticLOVRows = new ArrayList<List<FormulaValue>>();
        List<FormulaValue> row;
        if (pickList != null) {
            Values pickListRow;
            for (int i = 0; i < pickList.getRowCount(); i++) {
                pickListRow = pickList.getRow(i);
                if (pickListRow == null) {
                    continue;
                }
                // Rows whose value count differs from the column count are dropped. Null rows are
                // skipped as well.
                if (pickListRow.size() != columns.size()) {
                    assert (false) : "row size is different than the number of columns in PickList";
                    continue;
                }

                row = new ArrayList<FormulaValue>();
                int columnIndex = 0;

                // Loop across all of the values in the row
                for (IValue val : pickListRow) {
                    // Each value is converted using the type of its column, so descriptions stay
                    // strings while values use the prompt's type.
                    row.add(getFormulaValue(columns.get(columnIndex).getValueType(),
                            (DiscreteValue) val));
                    columnIndex++;
                }
                staticLOVRows.add(row);
            }
        }

        return staticLOVRows;
    }

    /**
     * Making a <code>FormulaValue</code> object.
     * @param valueType FourByte type <code>PromptValueType</code> 
     * @param value discrete value which might be null
     * @return formula value, or null if the value is null
     */
    private static FormulaValue getFormulaValue(PromptValueType valueType, DiscreteValue value)
    {
        // Null values stay null in the LOV row.
        if (value == null) {
            return null;
        }

        return ValueConverter.getNonMemberFormulaValue(valueType, value.getValue());
    }

    /**
     * Makes a List of IColumns from <code>PromptPickListColumns</code>
     * @param basicPrompt serialized <code>Prompt</code> object which has updated its property bag
     * @return a column list
     */
    private List<IColumn> makeStaticLOVColumns(Prompt basicPrompt)
    {
        PromptPickList pickList = basicPrompt.getPickList();

        List<IColumn> columns = new ArrayList<IColumn>();

        if (pickList != null) {
            PromptPickListColumn promptCol;
            for (int i = 0; i < pickList.getColumnCount(); i++) {
                promptCol = pickList.getColumn(i);
                if (promptCol == null) {
                    continue;
                }
                // Only column indices 0 and 1 have a type. A static pick list with a third column
                // makes getValueTypeForColumn throw.
                PromptValueType valueType = getValueTypeForColumn(basicPrompt, i);
                columns.add(LOVInfoFactory.makeColumn(UUID.randomUUID(), promptCol.getName(),
                        valueType, promptCol.getVisible(), false));
            }
        }

        return columns;
    }

    /**
     * Get the PromptValueType for the column. In an SLOV, if its the first column
     * it's the promptType. If it's the second column its a string.
     * @param basicPrompt serialized <code>Prompt</code> object which has updated its property bag
     * @param column index for column
     * @return the value type for the column
     */
    private static PromptValueType getValueTypeForColumn(Prompt basicPrompt, int column)
    {
        PromptValueType retType;
        switch (column) {
            case VALUE_INDEX:
                // the Value column will be of the same type as the parameter field
                retType = basicPrompt.getValueType();
                break;
            case DESCRIPTION_INDEX:
                // the Description column will always be a string
                retType = PromptValueType.string;
                break;
            default:
                // Static LOVs have only a value column and a description column. Any other index
                // is rejected.
                throw new CrystalIllegalArgumentException("Illegal column index: " + column);
        }

        return retType;
    }

    /**
     * In the case that the LOV URI points to an Enterprise object,
     * we create an empty LOV definition.
     * @param basicPrompt serialized <code>Prompt</code> object which has updated its property bag
     * @param defnPromptGroup serialized <code>PromptGroup</code> object which has its parameters' final prompt level
     * @return an empty LOV definition
     */
    private CRLOVFactory.LOVDefinition makeEnterpriseLOVDefinition(Prompt basicPrompt,
            PromptGroup defnPromptGroup)
    {
        return CRLOVFactory.makeEmptyLOVDefinition(basicPrompt.getLOVUUID(), basicPrompt
                .getValueType());
    }

    /**
     * Given an <code>Prompt</code>. Creates a LOV object from the XILOVDataSource of the prompt group.
     * @param basicPrompt serialized <code>Prompt</code> object which has updated its property bag and owns its final prompt level
     * @param defnPromptGroup serialized <code>PromptGroup</code> object which has its parameters' final prompt level
     * @param isKeyColumn whether or not the first column is marked as a key column
     * @param rootCachingPointHierarchical whether or not the parameter is hierarchical
     * @return a Dynamic LOV definition
     */
    private CRLOVFactory.LOVDefinition makeDynamicLOVDefinition(Prompt basicPrompt,
            PromptGroup defnPromptGroup, boolean isKeyColumn, boolean rootCachingPointHierarchical)
    {
        // Reached only from makeLOVDefinition on a local URI taken from defnPromptGroup, so the
        // group is not null here.
        String lovuri = defnPromptGroup.getLOVURI();
        PromptMetaObject xilovMetaObject = getPromptMetaObject(lovuri,
                CRPromptObjectType.xiLOVDS);

        XILOVDataSource xilovData = (XILOVDataSource) xilovMetaObject.getObject();

        // getting lov field here based on the cascading index
        XILOVField field = getLOVField(xilovData, basicPrompt.getFinishingLevel());
        // If no field is found at the prompt's finishing level, an empty LOV definition is
        // returned instead of a dynamic one.
        if (field == null) {
            assert (false) : "Could not find lov object in lov datasource";
            return CRLOVFactory.makeEmptyLOVDefinition(basicPrompt.getLOVUUID(),
                    basicPrompt.getValueType());
        }

        /**
         * Now get the prompt picklist, it tells us which columns are visible
         * and how the LOV is sorted.
         */
        PromptPickList pickList = basicPrompt.getPickList();

        assert (pickList != null)
                && (((pickList.getUniqueColumnCount() == getFields(basicPrompt, field).size()) ||
                (pickList.getColumnCount() == getFields(basicPrompt, field).size()))) : "Number of columns in Picklist"
                + " does not match LOVObject";

        //the viewer property bag for lovfilterforumlatext
        String basicLOVString = this.getAuroraPromptProperty(
            "lovFilterFormulaText_PromptMetadataPropertyKey", null);
        
        /**
         * Make a list of ILOVInfo.IDBFieldColumn, one per field. Fields beyond
         * the pick list's column count are visible.
         */
        List<IDBFieldColumn> fieldColumns = makeDynamicLOVFieldColumns(basicPrompt, field,
                pickList, isKeyColumn);

        int hierarchyPathIndex = -1;
        if (rootCachingPointHierarchical) {
            //hierarchical case we have to expand it as discrete type
            ensureHierarchicalParameterHasBothValueAndDescription(fieldColumns);
            //for the hierarchical parameter it should be hierarchical order first
            //and only need to set the extra sort order
            pickList.setSortingIndex(1);
            hierarchyPathIndex = 0;
        }

        // A non-negative hierarchy path index makes a hierarchical LOV;
        // otherwise the LOV filter formula text is used.
        ILOVInfo lovInfo;
        // A stored path index overrides the computed one. The default of -1 for non-hierarchical
        // parameters leads to the filter formula branch.
        int pathIndex = this.getAuroraPromptProperty(
            "lovHierarchyPathIndex_PromptMetadataPropertyKey", hierarchyPathIndex).intValue();
        UUID lovUUID = basicPrompt.getLOVUUID();
        if (lovUUID == null) {
            lovUUID = UUID.randomUUID();
        }
        // A non-negative index builds a hierarchical LOV and does not use the filter formula text.
        if (pathIndex >= 0) {
            lovInfo = LOVInfoFactory.makeDynamicLOVInfo(lovUUID, fieldColumns, 0,
                    makeSorts(pickList), pathIndex);
        } else {
            lovInfo = LOVInfoFactory.makeDynamicLOVInfo(lovUUID, fieldColumns,
                    makeSorts(pickList), basicLOVString);
        }

        return CRLOVFactory.makeLOVDefinition(lovInfo);
    }

    /**
     * Obtain the target lov field based on the prompt finishing level
     * @param xilovData serialized lov data source object
     * @param index lov field index which is equal to the prompt's finishing level
     * @return the target lov field definition if exists; otherwise null.
     */
    private static XILOVField getLOVField(XILOVDataSource xilovData, int index)
    {
        XILOVField lovField = xilovData.getLOVField();
        int counter = 0;

        // Walks down the child chain. Index 0 is the root field and index n is the n-th child. The
        // result is null when the chain is shorter than the index.
        while (lovField != null) {
            if (counter == index) {
                return lovField;
            }

            lovField = lovField.getChild();
            counter++;
        }

        return null;
    }

    private static PromptValueType getPromptValueType(FieldValueType fieldValueType)
    {
        // Field types not listed here map to string.
        PromptValueType retType = PromptValueType.string;
        switch (fieldValueType.value()) {
            case 8:
            	retType = PromptValueType.bool;
            	break;
            case 7:
            	retType = PromptValueType.currency;
            	break;
            case 9:
            	retType = PromptValueType.date;
            	break;
            case 10:
            	retType = PromptValueType.time;
            	break;
            case 15:
            	retType = PromptValueType.dateTime;
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            	retType = PromptValueType.number;
            	break;
            case 11:
            case 26:
            	retType = PromptValueType.string;
            	break;
        }
        return retType;
    }

    private static SortOrder getSortOrder(PromptSortType promptSort)
    {
        // Unknown sort types fall back to no sorting.
        SortOrder retValue = SortOrder.NoSort;
        switch (promptSort.getCode()) {
            case 0:
            	retValue = SortOrder.NoSort;
            	break;
            case 1:
            	retValue = SortOrder.Ascending;
            	break;
            case 2:
            	retValue = SortOrder.Descending;
            	break;
            default:
            	retValue = SortOrder.NoSort;
            	assert (false) : "Unrecognized PromptSortType";
            	break;
        }
        return retValue;
    }

    private static List<IField> getFields(Prompt basicPrompt, XILOVField lovDataSourceField)
    {
        List<IField> lovFields = new ArrayList<IField>();
        IField field0 = lovDataSourceField.getField();

        // This changes the type of the first field itself to the prompt's value type. Sibling
        // fields keep their own types.
        field0.setType(ValueConverter.getFieldValueType(basicPrompt.getValueType()));

        lovFields.add(field0);
        // The first field is the given LOV field, and the rest follow its sibling chain. Children
        // are not visited here.
        lovDataSourceField = lovDataSourceField.getSibling();

        while (lovDataSourceField != null) {
            field0 = lovDataSourceField.getField();
            lovFields.add(field0);
            lovDataSourceField = lovDataSourceField.getSibling();
        }

        return lovFields;
    }

    /**
     * Makes a list of Dynamic LOV columns.
     * @param basicPrompt serialized <code>Prompt</code> object which has updated its property bag
     * @param field serialized lov field object
     * @param pickList serialized <code>PromptPickList</code> object equivalent to lov sorting object
     * @param isKeyColumn whether or not the first column is marked as a key column
     * @return a column list which belongs to the same LOV definition 
     */
    private static List<IDBFieldColumn> makeDynamicLOVFieldColumns(Prompt basicPrompt,
            XILOVField field, PromptPickList pickList, boolean isKeyColumn)
    {
        List<IDBFieldColumn> dynamicColumns = new ArrayList<IDBFieldColumn>();

        int index = 0;
        for (IField currentField : getFields(basicPrompt, field)) {
            boolean visible = isVisible(pickList, index);
            IDBFieldColumn newColumn = makeDBFieldColumn(currentField, visible, isKeyColumn
                    && (index == 0));
            dynamicColumns.add(newColumn);
            index++;
        }

        return dynamicColumns;
    }

    /**
     * Verify whether the field associated with column at index 
     * should be visible based on the <code>PromptPickList</code>
     * @param pickList serialized <code>PromptPickList</code> object 
     * @param index prompt column index
     * @return true if the column associated with field should visible otherwise false. 
     */
    private static boolean isVisible(PromptPickList pickList, int index)
    {
        // Fields beyond the pick list's columns, or any field when there is no pick list, count as
        // visible. Otherwise the column's own flag decides.
        return ((pickList == null) || (index >= pickList.getColumnCount())) ||
                (pickList.getColumn(index).getVisible());
    }

    /**
     * Creates a LOV field column 
     * @param fieldToTanslate DBField to be translated to a ILOVInfo.IDBFieldColumn
     * @param isVisible if the column should be visible
     * @param isKeyColumn If true this will be marked a key column
     * @return converted column 
     */
    private static IDBFieldColumn makeDBFieldColumn(IField fieldToTanslate, boolean isVisible,
            boolean isKeyColumn)
    {
        String tableAlias = "";

        if (fieldToTanslate instanceof IDBField) {
            tableAlias = ((IDBField) fieldToTanslate).getTableAlias();
        }

        return LOVInfoFactory.makeDBFieldColumn(UUID.randomUUID(), fieldToTanslate.getDescription(),
                getPromptValueType(fieldToTanslate.getType()), isVisible, false,
                tableAlias, fieldToTanslate.getName(),
                fieldToTanslate.getLength(), 0, isKeyColumn);
    }

    /**
     * Makes a list of sorts from a pick list.
     * @param pickList used to make sorts
     * @return sort list
     */
    private List<ILOVInfo.ISort> makeSorts(PromptPickList pickList)
    {
        List<ILOVInfo.ISort> sorts = new ArrayList<ILOVInfo.ISort>();
        if (pickList != null) {

            // The pick list's own sorting column and direction always come first in the sort list.
            sorts.add(LOVInfoFactory.makeSort(pickList.getSortingIndex(),
                    getSortOrder(pickList.getSortingType())));

            List<ILOVInfo.ISort> userSpecifiedSorts = this.getAuroraPromptProperty(
                "extraLOVSorts_PromptMetadataPropertyKey", (List<ILOVInfo.ISort>) null);
            if ((userSpecifiedSorts != null) 
                && (userSpecifiedSorts.size() < pickList.getColumnCount())) {
                sorts.addAll(userSpecifiedSorts);
            }
        }
        return sorts;
    }

    /**
     * Make <code>ParameterGroupDefinition</code> obj according to the prompt group and default parameter
     * @param rptdef reference to the converted report definition 
     * @param targetPromptGroup serialized <code>PromptGroup</code> object which has its parameters' final prompt level
     * @param defnParameterField parameter object converted from prompt
     */
    void makeParameterGroupDefinition(ReportDefinition rptdef, PromptGroup targetPromptGroup,
            ParameterFieldDefinition defnParameterField)
    {
        String curPromptGroupUUIDStr = this
                .getAuroraPromptProperty("parameterGroupUUID_PromptMetadataPropertyKey", null);
        UUID curParamGroupUUID;
        // A stored group UUID wins. Otherwise the prompt group's CUID is used, and with no group a
        // random UUID.
        if (curPromptGroupUUIDStr != null) {
            curParamGroupUUID = UUID.fromString(curPromptGroupUUIDStr);
        } else {
            curParamGroupUUID = (targetPromptGroup != null) ? targetPromptGroup.getCUID() : UUID
                    .randomUUID();
        }

        Integer promptGroupIndex = this.getAuroraPromptProperty(
            "parameterGroupIndex_PromptMetadataPropertyKey", null);
        if (promptGroupIndex != null) {
            // The stored index is later used by updateParameterGroupOrder. If two prompts store
            // the same index, the later one wins.
            this.paramGroupIndexToUUIDMap.put(promptGroupIndex, curParamGroupUUID);
        }

        // A parameter without a prompt group gets a group named after itself.
        String curPromptGroupName = (targetPromptGroup == null) ? defnParameterField.getName()
                : targetPromptGroup.getName();
        if (curPromptGroupName == null) {
            curPromptGroupName = "";
        }
        String curPromptGroupDescription = (targetPromptGroup == null) ? curPromptGroupName
                : targetPromptGroup.getDescription();
        // An empty description falls back to the name.
        if ((curPromptGroupDescription == null) || (curPromptGroupDescription.length() == 0)) {
            curPromptGroupDescription = curPromptGroupName;
        }

        // Only a group with other than one prompt and a non-static LOV becomes cascading.
        // Everything else goes into a default group.
        if ((targetPromptGroup != null)
                && (targetPromptGroup.getPrompts().size() != 1)
                && (!PromptingUtils.isStatic(defnParameterField.getLOVInfo()))) {

            // A group with other than one prompt and a non-static LOV becomes a cascading group;
            // its parameters are added later in populateCascadingParameterGroups.
            ParameterGroupDefinition curParamGroupDefn = cascadingParameterGroupMap
                    .get(curParamGroupUUID);
            // Each group UUID makes one group only. Repeated parameters of the same group reuse
            // it.
            if (curParamGroupDefn == null) {
                curParamGroupDefn = ParameterGroupDefinition.makeCascadingParameterGroupDefinition(
                        curParamGroupUUID, curPromptGroupName, curPromptGroupDescription, rptdef);
                this.cascadingParameterGroupMap.put(curParamGroupUUID, curParamGroupDefn);
                // The prompt group CUID is kept so populateCascadingParameterGroups can find the
                // group's prompts.
                this.cascadingParamGroupUUIDtoPromptGroupUUIDMap.put(curParamGroupUUID,
                        targetPromptGroup.getCUID());
            }
        } else {
            // it is possible that the same parameter group UUID is specified multiple times. 
            ParameterGroupDefinition curParamGroupDefn = this.defaultParameterGroupMap
                    .get(curParamGroupUUID);
            if (curParamGroupDefn == null) {
                curParamGroupDefn = ParameterGroupDefinition.makeDefaultParameterGroupDefinition(
                        curParamGroupUUID, curPromptGroupName, curPromptGroupDescription, rptdef);
                this.defaultParameterGroupMap.put(curParamGroupUUID, curParamGroupDefn);
            }
            // Default groups get their parameter here, whereas cascading groups are filled later.
            curParamGroupDefn.add(defnParameterField);
        }
    }

    /**
     * Adds the parameters of the prompts of each cascading prompt group to
     * the corresponding cascading parameter group. Groups with less than two
     * parameters are removed from the prompt manager.
     * @param promptManager reference to the converted report definition's promptmanager
     * @param fManager field manager 
     * @throws SaveLoadException 
     */
    void populateCascadingParameterGroups(IPromptManager promptManager, FieldDefinitionArchiver fManager)
           throws SaveLoadException
    {
        Iterator<ParameterGroupDefinition> cascadingParamGroupIter = this.cascadingParameterGroupMap
                .values().iterator();
        while (cascadingParamGroupIter.hasNext()) {
            ParameterGroupDefinition curCascadingParamGroup = cascadingParamGroupIter.next();
            // Finds the prompt group recorded for this cascading group through its CUID.
            PromptMetaObject curPromptMetaObject = getPromptGroupMetaObjectByUUID(this.cascadingParamGroupUUIDtoPromptGroupUUIDMap
                    .get(curCascadingParamGroup.getUUID()));
            List<ParameterFieldDefinition> paramFieldDefs = getParametersFromPrompts(
                promptManager, fManager, curPromptMetaObject);
            // A cascading group with fewer than two parameters is removed from the prompt manager
            // instead of being filled.
            if (paramFieldDefs.size() < 2) {
                // a cascading parameter group must have at least two parameters
                assert (false) : "Cascading Parameter Group has less than two parameters";
                promptManager.removeParameterGroupDefinition(curCascadingParamGroup);
            } else {
                Iterator<ParameterFieldDefinition> paramIterator = paramFieldDefs.iterator();  
                while (paramIterator.hasNext()) {
                    curCascadingParamGroup.add(paramIterator.next());
                }
            }
        }
    }

    /**
     * Find the target prompt metaobject based on the prompt group's CUID
     * @param uuidObj UUID object which is from prompt group's CUID value
     * @return found prompt metaobject 
     */
    private PromptMetaObject getPromptGroupMetaObjectByUUID(UUID uuidObj)
    {
        // Requires that prompt groups were loaded. Only the first group with a matching CUID is
        // returned.
        int promptCount = promptGroups.size();
        for (int i = 0; i < promptCount; i++) {
            PromptMetaObject metaObject = promptGroups.get(i);
            if (((PromptGroup) (metaObject.getObject())).getCUID().equals(uuidObj)) {
                return metaObject;
            }
        }
        return null;
    }

    /**
     * Gets the parameters referenced in the prompts contained by the <code>xiPromptGroupMetaObject</code> 
     * @param promptManager reference to the prompt manager of the converted report
     * @param fieldManager reference to the fieldmanager of the converted report
     * @param xiPromptGroupMetaObject target prompt group metaobject
     * @return list of parameter field object which are referenced by its underlying prompts. It might be empty
     * @throws SaveLoadException 
     */
    private List<ParameterFieldDefinition> getParametersFromPrompts(IPromptManager promptManager,
            FieldDefinitionArchiver fieldManager, PromptMetaObject xiPromptGroupMetaObject)
            throws SaveLoadException
    {
        List<ParameterFieldDefinition> paramDefns = new ArrayList<ParameterFieldDefinition>();
        PromptGroup targetPromptGroup = (PromptGroup) xiPromptGroupMetaObject.getObject();
        Prompts positionPrompts = targetPromptGroup.getPrompts();
        // A group without prompts gives an empty list, which leads to the group's removal.
        if ((positionPrompts == null) || positionPrompts.isEmpty()) {
            return paramDefns;
        }

        int nCount = positionPrompts.size();

        // get the last parameter in the group 
        ParameterFieldDefinition lastParameter = promptManager
                .getParameterFieldDefinition(this.getUniquePromptUUID(((Prompt) positionPrompts.get(
                    positionPrompts.size() - 1)).getUUID()));
        if (lastParameter == null) {
            assert (false) : "Could not find parameter for the last prompt in a Prompt Group";
            return paramDefns;
        }

        for (int j = 0; j < nCount; j++) {
            Prompt curPrompt = (Prompt) (positionPrompts.get(j));
            UUID promptUUID = curPrompt.getUUID();

            // The lookup goes through the remap table, so prompts that were given a new UUID in
            // convertPrompt are still found.
            ParameterFieldDefinition paramDefn = promptManager
                    .getParameterFieldDefinition(this.getUniquePromptUUID(promptUUID));

            if (paramDefn == null) {
                // no parameter exists for this prompt yet, so create one
                // at the prompt's position in the group.
                curPrompt.setFinishingLevel(j);
                paramDefn = makeParameterForPrompt(promptManager, fieldManager, curPrompt,
                        lastParameter, targetPromptGroup);
            }
            paramDefns.add(paramDefn);
        }

        return paramDefns;
    }

    private static String makeNewParameterName(String lastParamName, String parameterName)
    {
        // Takes the text of the last parameter's name up to its last dash and appends "- " and the
        // prompt name. For example, "Country - City" with "Region" gives "Country " plus "-
        // Region", which is "Country - Region". A name with no dash is kept whole, so "Sales" with
        // "Region" gives "Sales- Region".
        int index = lastParamName.lastIndexOf("-");
        if (index == -1) {
            index = lastParamName.length();
        }

        StringBuilder newParamName = new StringBuilder(index + parameterName.length());
        newParamName.append(lastParamName.substring(0, index));
        newParamName.append("- ");
        newParamName.append(parameterName);
        return newParamName.toString();
    }

    /**
     * Make a <code>ParameterFieldDefinition</code> according to the associated prompt information
     * @param promptManager prompt manager of the report
     * @param fieldManager field manager of the report
     * @param  curPrompt cur <code>Prompt</code> which should be used to provide parameter field information
     * @param lastParameter the last parameter defined in a prompt group
     * @param aurorParamGroupDefn prompt group
     * @return new created parameter 
     * @throws SaveLoadException 
     */
    private ParameterFieldDefinition makeParameterForPrompt(IPromptManager promptManager,
            FieldDefinitionArchiver fieldManager, Prompt curPrompt, ParameterFieldDefinition lastParameter,
            PromptGroup aurorParamGroupDefn)
            throws SaveLoadException
    {
        String parameterName = makeNewParameterName(lastParameter.getName(), curPrompt.getName());
        String originalName = makeNewParameterName(lastParameter.getParamName(), curPrompt
                .getName());

        // On a name clash, a space and a counter are appended, starting at 1 and counting up until
        // the name is free. For example, if "A - B" and "A - B 1" both exist, the result is "A - B
        // 2".
        if (fieldManager.getParameterFieldByName(parameterName) != null) {
            StringBuilder newName = new StringBuilder(parameterName.length() + 4);
            newName.append(parameterName);
            newName.append(' ');
            int suffixStartIndex = newName.length();
            int cnt = 1;
            newName.append(cnt);
            while (fieldManager.getParameterFieldByName(newName.toString()) != null) {
                // Only the digits after the space are removed, so each attempt is built from the
                // same base name.
                newName.delete(suffixStartIndex, newName.length());
                cnt++;
                newName.append(cnt);
            }
            parameterName = newName.toString();
        }

        ParameterFieldDefinition curParamFieldDefn = fieldManager.makeParameterFieldDef(
            parameterName, originalName, false);
        // create the parameter field definition      
        curParamFieldDefn.setPrompt(this.convertPrompt(curPrompt, promptManager, false,false));
        // Prompts created here never take the caller's dependency or hierarchy flags, so both are
        // passed as false.
        curParamFieldDefn.setLOV(this.makeLOVDefinition(curPrompt, aurorParamGroupDefn, false, false));
        
        // inherit the viewer panel visibility from the last parameter of the group
        curParamFieldDefn.setShowOnViewerPanel(lastParameter.getShowOnViewerPanel());

        return curParamFieldDefn;

    }

    /**
     * Remaps the prerequisite prompt UUIDs of the parameters and wires
     * each prerequisite to its dependent parameters.
     * @param fieldManager field manager of the converted report
     */
    void updateParameterDependencies(FieldDefinitionArchiver fieldManager)
    {
        List<ParameterFieldDefinition> parameters = fieldManager.getParameterFields();
        for (ParameterFieldDefinition parameter : parameters) {
            // update prerequisite uuid in case any of them is conflicting with existing parameters in root SFD.
            if (!this.oldToNewPromptUUIDMap.isEmpty()) {
                IPromptInternal prompt = parameter.getPromptInternal();
                Set<UUID> uniqueUUIDSet = new HashSet<UUID>();
                Set<UUID> directPrereqSet = (Set<UUID>) (Set) prompt.getDirectPrerequisitePromptUUIDs();
                Iterator<UUID> iter = directPrereqSet.iterator();
                // replace each prerequisite uuid by its unique uuid
                while(iter.hasNext()) {
                    UUID prerequisiteUUID = iter.next();
                    uniqueUUIDSet.add(this.getUniquePromptUUID(prerequisiteUUID));
                }
                prompt.setDirectPrerequisitePromptUUIDs(uniqueUUIDSet);
                
            }
            Collection<ParameterFieldDefinition> prerequisites = parameter.getDirectPrerequisites();
            for (ParameterFieldDefinition prerequisite : prerequisites) {
                // Hierarchical LOVs of parameters in cascading groups that have prerequisites are
                // made non-hierarchical by setting the path index to -1, and the LOV definition is
                // rebuilt.
                if (parameter.getParameterGroup().getGroupType() == GroupType.Cascading) {
                    ILOVInfo parameterLovInfo = parameter.getLOVInfo();
                    if (parameterLovInfo.isHierarchical()) {
                        // update the dependent's hierarchyPathIndex as -1
                        parameter.getLOVInfo().setHierarchyPathIndex(-1);
                        parameter.setLOV(CRLOVFactory.makeLOVDefinition(parameterLovInfo));
                    }
                }
                // Each dependent is added to a prerequisite only once, even if this runs more than
                // once.
                if (!prerequisite.hasDependent(parameter)) {
                    prerequisite.addDependent(parameter);
                }
            }
        }
    }

    /**
     * parameter group order
     * @param promptManager <code>IPromptManager</code> instance
     */
    void updateParameterGroupOrder(IPromptManager promptManager)
    {
        List<ParameterGroupDefinition> parameterGroups = promptManager
                .getParameterGroupDefinitions();
        int nCount = parameterGroups.size();
        // If no prompt stored a group index, the manager's existing order is left untouched.
        if (this.paramGroupIndexToUUIDMap.size() == 0) {
            return;
        }

        List<UUID> uuidPromptGroupList = new ArrayList<UUID>(nCount);
        UUID curUUID = null;

        // Groups with a stored index come first, in index order
        for (int i = 0; i < nCount; i++) {
            // Only indices 0 to nCount-1 are looked up. Gaps are skipped, and stored indices at or
            // above the group count are ignored.
            curUUID = this.paramGroupIndexToUUIDMap.get(i);
            if (curUUID != null) {
                uuidPromptGroupList.add(curUUID);
            }
        }

        // append the remaining groups in their current order
        if (uuidPromptGroupList.size() < nCount) {
            Iterator<ParameterGroupDefinition> it = parameterGroups.iterator();
            ParameterGroupDefinition curGroup = null;
            while (it.hasNext()) {

                curGroup = it.next();
                curUUID = curGroup.getUUID();

                if (!uuidPromptGroupList.contains(curUUID)) {
                    uuidPromptGroupList.add(curUUID);
                }
            }
        }

        assert (uuidPromptGroupList.size() == nCount) : "ParameterGroupOrder is incorrect";

        promptManager.setParameterGroupDefinitionOrder(uuidPromptGroupList);
    }

    /**
     * Explicitly clear all references held by this loader.
     */
    void clear()
    {
        // Each container is cleared only if it was loaded.
        if (parameters != null) {
            parameters.clear();
        }
        if (promptGroups != null) {
            promptGroups.clear();
        }
        if (xilovDataSources != null) {
            xilovDataSources.clear();
        }
    }
    
}
