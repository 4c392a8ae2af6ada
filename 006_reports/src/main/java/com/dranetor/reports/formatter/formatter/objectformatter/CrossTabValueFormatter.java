/*
 * Adapts a FieldObjectSection definition to the NestedObjectContainer contract: every override
 * casts the inherited definition to FieldObjectSection and returns one of its field queries. The
 * object passed to the constructor must therefore be a FieldObjectSection, or the first such call
 * throws ClassCastException.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.FieldObjectSection;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.TextObject2;

import java.util.List;

public class CrossTabValueFormatter extends NestedObjectContainer
{
    CrossTabValueFormatter(ContainerFormatter ContainerFormatter, ReportObject ReportObject, int n) {
        super(ContainerFormatter, ReportObject, n);
    }

    @Override
    boolean isContainer() {
        return true;
    }

    /**
     * Header rows exist only when the section has fields, one row per field, so an empty section
     * reports none and getHeaderRowCount returns zero.
     */
    @Override
    boolean hasHeaderRows() {
        return ((FieldObjectSection)this.definition).hasFields();
    }

    @Override
    int getHeaderRowCount() {
        return ((FieldObjectSection)this.definition).getFieldCount();
    }

    @Override
    TextObject2 getRowDefinition(int n) {
        return ((FieldObjectSection)this.definition).getField(n);
    }

    @Override
    List getLevelList() {
        return ((FieldObjectSection)this.definition).getFields();
    }

    @Override
    int getColumnWidth(int n) {
        return ((FieldObjectSection)this.definition).getFieldHeight(n);
    }

    @Override
    int getCellHeight(int n) {
        return ((FieldObjectSection)this.definition).getFieldWidth(n);
    }

    @Override
    int getRowCount() {
        return ((FieldObjectSection)this.definition).getFirstLeftGap();
    }

    @Override
    int getColumnCount() {
        return ((FieldObjectSection)this.definition).getFirstTopGap();
    }
}
