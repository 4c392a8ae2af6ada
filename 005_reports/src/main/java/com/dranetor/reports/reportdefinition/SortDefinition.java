/*
 * Named, labelled sort entry of a report definition, holding optional primary and secondary
 * formulas, an enabled flag and an index that places it among the report's objects. updateIndex
 * derives that index from the fields the formulas refer to, and isLast compares it with the
 * report's object count plus one. writeTo and readContents persist the entry as one record.
 * Formulas are stored as field indices of the report's field manager and resolved through the same
 * manager, so they must already be loaded when a sort definition is read.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeKind;
import com.dranetor.reports.common.ChangeListener;
import com.dranetor.reports.common.ObservableBase;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SortDefinition extends ObservableBase implements ChangeListener {

    /**
     * Private, so within this class instances come only from readFrom.
     */
    private SortDefinition(ReportDefinition reportdefinition) {
        primaryFormula = null;
        secondaryFormula = null;
        name = "";
        sortField = "";
        label = "";
        enabled = false;
        index = 0;
        reportDefinition = reportdefinition;
    }

    public ReportDefinition getReportDefinition() {
        return reportDefinition;
    }

    public String getName() {
        return name;
    }

    public String getSortField() {
        return sortField;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getIndex() {
        return index;
    }

    int getMaximumIndex() {
        return 0x1fffe;
    }

    public FormulaUtil getPrimaryFormula() {
        return primaryFormula;
    }

    public FormulaUtil getSecondaryFormula() {
        return secondaryFormula;
    }

    void setPrimaryFormula(FormulaUtil formula) {
        primaryFormula = formula;
    }

    void setSecondaryFormula(FormulaUtil formula) {
        secondaryFormula = formula;
    }

    void setName(String s) {
        boolean flag = !name.equals(s);
        name = s;
    }

    void setSortField(String s) {
        sortField = s;
    }

    void setLabel(String s) {
        label = s;
    }

    void setEnabled(boolean flag) {
        enabled = flag;
    }

    void setIndex(int i) {
        index = i;
    }

    public boolean isNotLast() {
        return !isLast();
    }

    public boolean isLast() {
        // Matches the value updateIndex assigns to a primary formula that refers to no report
        // object or group name; with 5 report objects, for example, the last index is 6.
        return getIndex() == getReportDefinition().getObjectCount() + 1;
    }

    void clearSortField() {
        sortField = "";
    }

    // The index follows the highest report object or group the formulas refer to;
    // a primary formula without such references goes after all of them.
    void updateIndex() {
        FieldCollectionOptions options = new FieldCollectionOptions();
        options.suppressAll = false;
        options.showPage = false;
        options.showBorder = true;
        options.showGrid = true;
        options.showFrame = true;
        boolean flag = false;
        // Primary and secondary references go into separate sets, so each formula gets its own
        // maximum.
        Set set[] = {
            new HashSet(), new HashSet()
        };
        if (primaryFormula != null) {
            primaryFormula.collectSelf(set[0], options);
        }
        if (secondaryFormula != null) {
            secondaryFormula.collectSelf(set[1], options);
        }
        int maxIndex[] = {
            0, 0
        };
        for (int i = 0; i < 2; i++) {
            for (Iterator iterator = set[i].iterator(); iterator.hasNext();) {
                CellValue field = (CellValue) iterator.next();
                // Report objects contribute their index value and group name fields their group
                // number plus one; any other field is ignored. For example, a primary formula
                // using report object 3 and group 0 gives 3, a secondary using group 4 gives 5,
                // and the result is 5.
                if (field.isReportObject() || field.isGroupNameField()) {
                    flag = true;
                    if (field.isReportObject()) {
                        ReportObject reportobject = (ReportObject) field;
                        if (reportobject.getIndexValue() > maxIndex[i]) {
                            maxIndex[i] = reportobject.getIndexValue();
                        }
                        continue;
                    }
                    if (field.isGroupNameField()) {
                        GroupNameField groupnamefield = (GroupNameField) field;
                        if (groupnamefield.getGroupNumber() + 1 > maxIndex[i]) {
                            maxIndex[i] = groupnamefield.getGroupNumber() + 1;
                        }
                    }
                }
            }

        }

        if (maxIndex[1] > maxIndex[0]) {
            maxIndex[0] = maxIndex[1];
        }
        // The flag covers both formulas, so the fallback applies only when neither refers to a
        // report object or group name; with no primary formula and no such references the index
        // stays 0.
        if (!flag && primaryFormula != null) {
            maxIndex[0] = reportDefinition.getObjectCount() + 1;
        }
        setIndex(maxIndex[0]);
    }

    /**
     * Unlike updateIndex, both formulas are collected into the one given set.
     */
    public void collectFormulas(Set set, FieldCollectionOptions options) {
        if (primaryFormula != null) {
            primaryFormula.collectSelf(set, options);
        }
        if (secondaryFormula != null) {
            secondaryFormula.collectSelf(set, options);
        }
    }

    /**
     * Change notifications are accepted and ignored.
     */
    public void onValueChanged(Object obj1, ChangeKind kind, Object obj2) {
    }

    void writeTo(ITslvOutputRecordArchive writer, ReportDefinition reportdefinition)
        throws SaveLoadException, ArchiveException {
        CrossTabSerializer crosstabserializer = (CrossTabSerializer) reportdefinition.getFieldManager();
        boolean flag = primaryFormula != null;
        boolean flag1 = secondaryFormula != null;
        // The write order must match readContents: three strings, the enabled flag, a constant
        // false, the two presence flags, the present formula indices, the index and two zero
        // integers.
        writer.startRecord(336, RecordVersion.STANDARD.getValue(), 2);
        writer.storeString(name);
        writer.storeString(label);
        writer.storeString(sortField);
        writer.storeBoolean(enabled);
        writer.storeBoolean(false);
        writer.storeBoolean(flag);
        writer.storeBoolean(flag1);
        if (flag) {
            writer.writeIndex(crosstabserializer.getFieldIndex((CellValue) primaryFormula));
        }
        if (flag1) {
            writer.writeIndex(crosstabserializer.getFieldIndex((CellValue) secondaryFormula));
        }
        writer.storeInt16s(index);
        writer.storeInt32(0);
        writer.storeInt32(0);
        writer.endRecord();
    }

    static SortDefinition readFrom(ITslvInputRecordArchive reader, ReportDefinition reportdefinition)
        throws SaveLoadException, ArchiveException {
        SortDefinition sortdefinition = new SortDefinition(reportdefinition);
        sortdefinition.readContents(reader, reportdefinition);
        return sortdefinition;
    }

    private void readContents(ITslvInputRecordArchive reader, ReportDefinition reportdefinition)
        throws SaveLoadException, ArchiveException {
        CrossTabSerializer crosstabserializer = (CrossTabSerializer) reportdefinition.getFieldManager();
        reader.loadRecord(336, RecordVersion.STANDARD.getValue(), 2);
        name = reader.loadString();
        label = reader.loadString();
        sortField = reader.loadString();
        enabled = reader.loadBoolean();
        reader.loadBoolean();
        boolean flag = reader.loadBoolean();
        boolean flag1 = reader.loadBoolean();
        // A formula index is present only when its flag was set. If the manager finds no formula
        // at that index, the formula stays null.
        if (flag) {
            int i = reader.loadInt32();
            CellValue field = crosstabserializer.getFieldByType(PartKind.FORMULA, i);
            if (field != null) {
                setPrimaryFormula((FormulaUtil) field);
            }
        }
        if (flag1) {
            int j = reader.loadInt32();
            CellValue field1 = crosstabserializer.getFieldByType(PartKind.FORMULA, j);
            if (field1 != null) {
                setSecondaryFormula((FormulaUtil) field1);
            }
        }
        // Trailing fields are optional: without them the index keeps 0, and the two integers that
        // follow are read and discarded.
        if (reader.getNBytesLeftInRecord() > 0) {
            index = reader.loadInt16s();
        }
        if (reader.getNBytesLeftInRecord() > 0) {
            reader.loadInt32();
        }
        if (reader.getNBytesLeftInRecord() > 0) {
            reader.loadInt32();
        }
        reader.skipRestOfRecord();
    }

    private final ReportDefinition reportDefinition;
    private FormulaUtil primaryFormula;
    private FormulaUtil secondaryFormula;
    private String name;
    private String sortField;
    private String label;
    private boolean enabled;
    private int index;
}
