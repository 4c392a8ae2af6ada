/*
 * Defines a fixed set of five named data values that do not come from a report object. Each is a
 * single shared instance with identity equality and a hash taken from its name. All five report
 * group level 0, are never formatted and never global, and have no report object or field
 * definition.
 */
package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;

/** Non-object based kinds of special purpose data values. */
public class SpecialDataField implements IDataField  {

    /**
     * Set only by the private constructor, so the five constants below are the only instances.
     */
    final String name;
    final ValueType valueType;
    final boolean globalScope;
    
    private SpecialDataField(String name, ValueType valueType, boolean globalScope) {
        this.name = name;
        this.valueType = valueType;
        this.globalScope = globalScope;
    }
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isFormatted() {
        return false;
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
        return 0;
    }

    @Override
    public ReportObject getReportObject() {
        return null;
    }

    @Override
    public FieldDefinition getFieldDefinition() {
        return null;
    }
    
    private static final String specialKind = "Special";

    @Override
    public String getKindName() {
        return specialKind;
    }

    @Override
    public int getDataSourceKind() {
        return 1;
    }
    /** objects of this kind are always singletons.*/
    @Override
    public int hashCode() {
        return name.hashCode(); 
    }

    @Override
    public boolean equals(Object obj) {
        // Identity alone suffices, because the private constructor allows no instances beyond the
        // constants.
        return obj == this;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Each instance is created once here; groupLevel, printRecordNumber and recordNumber are
     * int32s, tickCount is number and groupPath is string.
     */
    public static final SpecialDataField groupLevel = new SpecialDataField("GroupLevel", ValueType.int32s, false);
    public static final SpecialDataField printRecordNumber = new SpecialDataField("PrintRecordNumber", ValueType.int32s, false);
    public static final SpecialDataField tickCount = new SpecialDataField("TickCount", ValueType.number, false);
    public static final SpecialDataField groupPath = new SpecialDataField("GroupPath", ValueType.string, false);
    public static final SpecialDataField recordNumber = new SpecialDataField("RecordNumber", ValueType.int32s, false);

}
