/*
 * Registers report object instances, which are visualizations, under keys taken from each
 * instance's data, and saves them to and loads them from a separate stream in the document
 * storage. createKey builds a lookup key from the current data context: for each group of the
 * object's analysis definition it collects an index, the text of the condition field and the text
 * of the group name, and findInstance looks that key up. save writes a flag record to the main
 * archive and, only when instances exist, writes them to their own stream; load reads the same
 * records in the same order. toStringValue turns field values into the strings placed in keys.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.visualization.GraphicInstance;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IObjectInstance;
import com.dranetor.reports.reportdefinition.IObjectInstanceManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper;
import com.dranetor.reports.reportdefinition.VisualizationObject;

import java.awt.Rectangle;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class ObjectInstanceRegistry implements IObjectInstanceManager {
    private static final Logger logger;
    /**
     * Instances are stored under their InstanceData, and lookups pass InstanceData keys.
     */
    private final Map<ObjectInstanceKey, ObjectInstance> instances = new HashMap();
    /**
     * Formats doubles with exactly two decimals; for example 2.5 becomes "2.50" and 3.14159
     * becomes "3.14".
     */
    private static final DecimalFormat decimalFormat;

    /**
     * Returns null when no instance was registered for the key; a non-visualization object makes
     * createKey throw.
     */
    public ReportObjectInstance getObjectInstance(DataContext context, ReportObject object) throws DataEngineException {
        InstanceData key = this.createKey(context, object);
        return this.findInstance(key);
    }

    ReportObjectInstance findInstance(InstanceData key) {
        return (ReportObjectInstance)this.instances.get(key);
    }

    /**
     * A later instance with an equal key replaces the earlier one.
     */
    void addInstance(ReportObjectInstance instance) {
        ((Map)this.instances).put(instance.getData(), instance);
    }

    /**
     * Matches the report object by identity, not by equals.
     */
    public void removeInstances(ReportObject object) {
        Iterator iterator = this.instances.keySet().iterator();

        while(iterator.hasNext()) {
            InstanceData key = (InstanceData)iterator.next();
            if (key.getReportObject() == object) {
                iterator.remove();
            }
        }

    }

    void removeInstanceByKey(ReportDataSource key) {
        if (this.instances.containsKey(key)) {
            this.instances.remove(key);
        }

    }

    void clearInstances() {
        this.instances.clear();
    }

    /**
     * Builds the instance's data from the given indexes and values, and registers the instance
     * under that data.
     */
    public void addVisualization(ReportObject object, ArrayList<CrystalValue> otherValues, ArrayList<Integer> indexes, ArrayList<CrystalValue> values, Rectangle bounds, GraphicInstance graphicInstance, VisualizationDataMapper dataMapper, Map<String, String> properties) {
        VisualizationInstance instance = new VisualizationInstance();
        InstanceData data = new InstanceData(object, indexes, values);
        data.setOtherValues(otherValues);
        instance.setData(data);
        instance.setGraphicInstance(graphicInstance);
        instance.setProperties(properties);
        instance.setBounds(bounds);
        instance.setDataMapper(dataMapper);
        this.addInstance(instance);
    }

    public List<IObjectInstance> getAllInstances() {
        // A new list, so changing it does not change the registry.
        return new ArrayList(this.instances.values());
    }

    /**
     * The flag record is always written and decides whether load opens the instance stream; the
     * closing record is written in both cases, and load expects both records in this order.
     */
    public void save(ITslvOutputRecordArchive archive, ReportDocument document, EncryptionInfo info) throws SaveLoadException {
        archive.startRecord(6421, 3072, 4);
        int count = this.instances.values().size();
        boolean hasInstances = count > 0;
        archive.storeBoolean(hasInstances);
        archive.endRecord();
        if (hasInstances) {
            this.saveInstances(document, count, info);
        }

        archive.startRecord(6422, 3072, 0);
        archive.endRecord();
    }

    public void load(ITslvInputRecordArchive archive, ReportDocument document, EncryptionInfo info) throws SaveLoadException {
        // skipRestOfRecord passes over any fields of the record that are not read here.
        archive.loadNextRecord(6421, 3072, 6001);
        boolean hasInstances = archive.loadBoolean();
        archive.skipRestOfRecord();
        if (hasInstances) {
            this.loadInstances(document, info);
        }

        archive.loadNextRecord(6422, 3072, 6001);
        archive.skipRestOfRecord();
    }

    private void saveInstances(ReportDocument document, int count, EncryptionInfo info) throws SaveLoadException {
        ITslvOutputRecordArchive archive = null;

        try {
            // The separate stream lives in the document's storage, with the given encryption info.
            archive = StreamBuilder.createOutputArchive(document.getStorage(), "ObjectInstancesStream 1l", 3072, info);
        } catch (IOException e) {
            throw new SaveLoadException("JRC00000220", "", DataEngineResources.getFactory(), "Failed to create object instances stream", e);
        }

        try {
            this.writeInstances(archive, count, document);
        } finally {
            archive.close();
        }
    }

    /**
     * The count goes first because readInstances loads exactly that many instances; it must match
     * the number the loop writes.
     */
    private void writeInstances(ITslvOutputRecordArchive archive, int count, ReportDocument document) throws SaveLoadException {
        archive.startRecord(6423, 3072, 4);
        archive.storeInt32(count);
        archive.endRecord();
        Iterator iterator = this.instances.values().iterator();

        while(iterator.hasNext()) {
            ReportObjectInstance instance = (ReportObjectInstance)iterator.next();
            // Each instance writes its own records.
            instance.save(archive, document);
        }

        archive.startRecord(6424, 3072, 0);
        archive.endRecord();
    }

    private void loadInstances(ReportDocument document, EncryptionInfo info) throws SaveLoadException {
        ITslvInputRecordArchive archive = null;

        try {
            archive = StreamBuilder.createInputArchive(document.getStorage(), "ObjectInstancesStream 1l", 3072, info);
        } catch (IOException e) {
            throw new SaveLoadException("JRC00000221", "", DataEngineResources.getFactory(), "FailedToGetObjectInstancesStream", e);
        }

        try {
            this.readInstances(archive, document);
        } finally {
            try {
                archive.close();
            } catch (ArchiveException e) {
                logger.error("Exception trying to close the object instances stream");
            }

        }

    }

    /**
     * Each loaded instance is registered through addInstance, so it replaces any instance already
     * held under an equal key.
     */
    private void readInstances(ITslvInputRecordArchive archive, ReportDocument document) throws SaveLoadException {
        archive.loadNextRecord(6423, 3072, 6001);
        int count = archive.loadInt32();
        archive.skipRestOfRecord();

        for(int i = 0; i < count; ++i) {
            ReportObjectInstance instance = ReportObjectInstance.loadObjectInstance(archive, document);
            this.addInstance(instance);
        }

        archive.loadNextRecord(6424, 3072, 6001);
        archive.skipRestOfRecord();
    }

    /**
     * Only visualization objects get a key; any other object trips the assertion and then throws.
     */
    InstanceData createKey(DataContext context, ReportObject object) throws DataEngineException {
        InstanceData key = new InstanceData();
        ArrayList indexes = new ArrayList();
        ArrayList values = new ArrayList();
        ArrayList otherValues = new ArrayList();
        if (object instanceof VisualizationObject) {
            this.collectGroupValues(context, object, indexes, values, otherValues);
            key.setReportObject(object);
            key.setIndexes(indexes);
            key.setValues(values);
            key.setOtherValues(otherValues);
            return key;
        } else {
            assert false;
            throw new DataEngineException("JRC00000224", "", DataEngineResources.getFactory(), "UnexpectedDataEngineError");
        }
    }

    /**
     * Walks the analysis definition's groups and reads each group's options from the report
     * definition at the same index. The index list gets the scaled integer of the index formula
     * when that formula is used, nothing when the formula gives null, and the fixed 200 otherwise,
     * so indexes can end up shorter than values. values and otherValues always get one entry per
     * group, with an empty string standing in for null.
     */
    void collectGroupValues(DataContext context, ReportObject object, List<Integer> indexes, List<CrystalValue> values, List<CrystalValue> otherValues) throws FieldFetchException {
        int groupCount = ((AnalysisObject)object).getAnalysisDefinition().getGroupCount();
        IReportDefinition definition = object.getReportDefinition();
        IGroupOptions options = null;

        for(int i = 0; i < groupCount; ++i) {
            options = definition.getGroup(i).getGroupOptions();
            FormulaFieldDefinition indexFormula = options.getIndexFormula();
            FieldDefinition conditionField = options.getConditionField();
            if (indexFormula != null && options.usesIndexFormula()) {
                NumericValue indexValue = (NumericValue)context.getFieldValue(indexFormula);
                if (indexValue != null) {
                    Integer index = new Integer(indexValue.getScaledInt());
                    indexes.add(index);
                }
            } else {
                Integer index = new Integer(200);
                indexes.add(index);
            }

            CrystalValue value = context.getFieldValue(conditionField);
            if (value != null) {
                StringValue text = this.toStringValue(value);
                values.add(text);
            } else {
                StringValue text = StringValue.empty;
                values.add(text);
            }

            value = this.getGroupValue(context, options);
            if (value != null) {
                StringValue text = this.toStringValue(value);
                otherValues.add(text);
            } else {
                StringValue text = StringValue.empty;
                otherValues.add(text);
            }
        }

    }

    public CrystalValue getGroupValue(DataContext context, IGroupOptions options) throws FieldFetchException {
        GroupNameFieldDefinition groupNameField = options.getGroupNameField();
        FormulaFieldDefinition groupNameFormula = options.getGroupNameFormula();
        CrystalValue value = null;
        // The group-name formula is used only when it exists, the context does not suppress such
        // formulas, and the group options do not disable it; otherwise the group name field is
        // read.
        if (groupNameFormula != null && !context.suppressesGroupNameFormulas() && !options.isGroupNameFormulaDisabled()) {
            value = context.getFieldValue(groupNameFormula);
        } else {
            value = context.getFieldValue(groupNameField);
        }

        return value;
    }

    /**
     * Chooses a conversion by the value type code. Codes 0 to 5 are read as NumericValue longs, 6
     * and 7 as doubles with two decimals, and 8 as TRUE or FALSE. Codes 9 and 10 become "y = … m =
     * … d = …" and "h = … m = …", and 11 and 13 are returned as the same StringValue. Code 15
     * joins the date and time text with no separator, and any other code gives "unknown type".
     */
    StringValue toStringValue(CrystalValue value) {
        StringValue text = StringValue.empty;
        switch(value.getValueType().value()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Converted through getLong, so any fraction is not kept in this text.
                text = StringValue.fromString(String.valueOf(((NumericValue)value).getLong()));
                break;
            case 6:
            case 7:
                double number = ((NumericValue)value).getDouble();
                text = StringValue.fromString(decimalFormat.format(number));
                break;
            case 8:
                boolean flag = ((BooleanValue)value).getBoolean();
                if (flag) {
                    text = StringValue.fromString("TRUE");
                } else {
                    text = StringValue.fromString("FALSE");
                }
                break;
            case 9:
                text = StringValue.fromString(this.formatDate((DateValue)value));
                break;
            case 10:
                text = StringValue.fromString(this.formatTime((TimeValue)value));
                break;
            case 11:
            case 13:
                text = (StringValue)value;
                break;
            case 12:
            case 14:
            default:
                text = StringValue.fromString("unknown type");
                break;
            // Falls under the same switch even though it follows the default label; Java matches
            // cases regardless of their order.
            case 15:
                DateTimeValue dateTime = (DateTimeValue)value;
                StringBuilder builder = new StringBuilder();
                builder.append(this.formatDate(dateTime.getDateValue()));
                builder.append(this.formatTime(dateTime.getTimeValue()));
                text = StringValue.fromString(builder.toString());
        }

        return text;
    }

    private String formatDate(DateValue value) {
        StringBuilder builder = new StringBuilder();
        builder.append("y = ");
        builder.append(value.getYear());
        builder.append(" m = ");
        builder.append(value.getMonth());
        builder.append(" d = ");
        builder.append(value.getDay());
        return builder.toString();
    }

    /**
     * Seconds are not included.
     */
    private String formatTime(TimeValue value) {
        StringBuilder builder = new StringBuilder();
        builder.append("h = ");
        builder.append(value.getHours());
        builder.append(" m = ");
        builder.append(value.getMinutes());
        return builder.toString();
    }

    static {
        logger = Logger.getLogger("com.dranetor.reports.dataengine");
        decimalFormat = new DecimalFormat("0.00");
    }
}
