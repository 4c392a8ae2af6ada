/*
 * Adapts a ReportObject to IDataField, deciding at construction whether the object can supply a
 * value and, if so, its name, value type, scope and group level. create returns null for objects
 * that loadFieldInfo rejects, so callers only get usable fields. Equality rests on the identity of
 * the report object plus the formatted flag, so the raw and formatted views of one object are
 * distinct keys, for example in DataFieldValueCache.
 */
package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.MapObject;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.VisualizationObject;

public class ReportObjectDataField implements IDataField {

    
   final private ReportObject reportObject; 
   final private boolean formatted;
   
    
    /**
     * Group level of the object's section. For a detail section it is one more than the number
     * of groups; for a group section it is the group's level counted from 1; otherwise it is 0.
     */
    static int getSectionDepth(ReportObject ro) {
        // Example: in a report with two group area pairs, a detail object gets 3, and an object in
        // a group section whose area reports group level 1 gets 2.
        Section section = ro.getSection();
        IReportDefinition iReportDefinition = section.getReportDefinition();
        int result;
        if (section.getAreaPairKind() == AreaPairKind.detail) 
            result = ReportHelper.getGroupAreaPairs(iReportDefinition).size() + 1;
        else if (section.isGroupSection())
            result = section.getArea().getGroupLevel() + 1;
        else 
            result = 0; 
        return result;
    }
    
    /**
     * Returns null when the object kind is not supported in the requested formatted or raw form.
     */
    static public ReportObjectDataField create(ReportObject ro, boolean formatted) {
        ReportObjectDataField result = new ReportObjectDataField(ro, formatted);
        if (result.tryInitialize())
            return result;
        else
            return null;
    }
    
    /**
     * Defaults that loadFieldInfo overwrites; they keep these values only on objects that create
     * then discards.
     */
    private ValueType valueType = ValueType.unknown;
    private String text = null;
    private boolean globalScope = false;
    final private int groupLevel;
    private static final String reportObjectKind = "ReportObject";
    
    /**
     * cache constructor field values for later initialization.
     */
    private ReportObjectDataField(ReportObject ro, boolean formatted ) {
        this.reportObject = ro;
        this.formatted = formatted;
        // The depth is computed eagerly, before the object's kind is checked.
        this.groupLevel = getSectionDepth(ro);
    }
    
    private boolean tryInitialize() {
        if (loadFieldInfo()) {
            // The name is sanitized only for accepted objects.
            text = DataRecordFormatterUtils.sanitizeName(text);
            return true;
        }
        else
            return false;
    }
    
    private boolean loadFieldInfo() {
        // The object's name is the default text; field and blob field objects replace it with the
        // field's formula form.
        text = reportObject.getName();
        globalScope = false;
        AreaPairKind apk = reportObject.getSection().getArea().getAreaPairKind();
        // Objects in page or report areas are global whatever their kind; the checks below can
        // only widen the scope, never narrow it.
        if (apk == AreaPairKind.page || apk == AreaPairKind.report)
            globalScope = true;
            
        if (reportObject instanceof TextObject) {
            // Text objects are usable only in formatted form and then always yield strings; a text
            // with no embedded fields is global.
            if (!isFormatted())
                return false;
            valueType = ValueType.string;
            if (!globalScope) 
                globalScope = !((TextObject)reportObject).getTextDefinition().hasFields();
            return true;
        }

        if (reportObject instanceof FieldObject) {
            FieldDefinition fd = ((FieldObject)reportObject).getFieldDefinition();
            text = fd.getFormulaForm();
            valueType = fd.getValueType();
            if (!globalScope)
                globalScope = fd.getEvaluationType() == EvaluationType.CONSTANT;
            // The formatted form is presented as text: memo when the raw type's value() is 13,
            // string for any other type.
            if (isFormatted()) {
                if (valueType.value() == 13)
                    valueType =ValueType.memo;
                else
                    valueType = ValueType.string;
            }
            return true;
        }
        // Blob field objects keep the field's own value type in both forms.
        if (reportObject instanceof BlobFieldObject) {
            FieldDefinition fd =((BlobFieldObject)reportObject).getFieldDefinition(); 
            text = fd.getFormulaForm();
            valueType = fd.getValueType();
            if (!globalScope)
                globalScope = fd.getEvaluationType() == EvaluationType.CONSTANT;
            return true;
        }
            
        if (isFormatted()) {
            // These objects are usable only in formatted form, as blobs; OLE objects are always
            // global.
            if (reportObject instanceof VisualizationObject || reportObject instanceof MapObject ||
                    reportObject instanceof OleObject) {
                    valueType = ValueType.blob;
                    if (!globalScope && reportObject instanceof OleObject)
                        globalScope = true;
                    return true;
            }
        }
        // Any other object kind, and these kinds in raw form, are rejected.
        return false;
    }
    
    @Override
    public ReportObject getReportObject() {
        return this.reportObject;
    }
    
    @Override
    public FieldDefinition getFieldDefinition() {
        // Null for objects without a field definition, such as text, OLE or map objects.
        if (reportObject instanceof FieldObject)
            return ((FieldObject)reportObject).getFieldDefinition();
        else if (reportObject instanceof BlobFieldObject)
            return ((BlobFieldObject)reportObject).getFieldDefinition();
        else
            return null;
    }
    /**
     * The value depends on the field's data type, and the kind it represents.
     */
    @Override
    public String getName() {
        return text;
    }

    /**
     * Formatted means that the field value will be how it is presented
     * in the report. Raw values means whatever primitive the database 
     * field implementation provides. 
     */
    @Override
    public boolean isFormatted() {
        return formatted;
    }
    
    @Override
    public ValueType getValueType() {
        return valueType;
    }

    @Override
    public boolean isGlobal() {
        return globalScope;
    }

    @Override
    public int getGroupLevel() {
        return groupLevel;
    }
    
    @Override
    public String getKindName() {
        return reportObjectKind;
    }
    
    @Override
    public int getDataSourceKind() {
        return 1;    
    }

    @Override
    public int hashCode() {
        // Adds 1 to the report object's own hash for raw fields; this stays consistent with equals
        // because equal fields share the same object.
        return reportObject.hashCode() + (formatted ? 0 : 1);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ReportObjectDataField))
            return false;
        ReportObjectDataField rodf = (ReportObjectDataField)obj;
        // Report objects are compared by reference, not with their equals.
        return rodf.reportObject == this.reportObject && (rodf.formatted == this.formatted);
    }
    
    @Override
    public String toString() {
        return reportObject.toString() + (formatted ? ", Formatted Value" : ", Raw Value");
    }


    
}
