/*
 * Holds a collection of report objects together with at most two group definitions, one sort flag
 * per object, and two lists of sort specifications that point back at those objects. addObject,
 * removeObject and clearObjects keep sortFlags aligned with the objects by index. setGroupIndexes
 * gives the section a pair of group indexes that new group definition copies also receive.
 * writeFields and readFields handle a header record, the objects, the group definitions, both sort
 * lists and a closing record in one fixed order, and the reader accepts headers that end early.
 * isEmpty reports whether nothing in the section depends on group-based values.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.diagnostics.Assertions;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GroupSection
        extends AbstractReportObjectCollection {
    boolean calculateValueOnChangeOfRecord = false;
    /**
     * One Boolean per object, at the same index as its object.
     */
    List sortFlags = new ArrayList();
    /**
     * Sort specifications whose fields must be objects of this section, because serialization
     * stores each one as an object index; summarySortFields follows the same rule.
     */
    List groupSortFields = new ArrayList();
    List summarySortFields = new ArrayList();
    /**
     * Set only through setGroupIndexes; while firstGroupIndex is zero, new group definition copies
     * are stored without initialize being called.
     */
    int firstGroupIndex = 0;
    int secondGroupIndex = 0;
    CellValue eachRecordField = null;
    List reservedFields = new ArrayList();
    CellValue sortField = null;
    GroupSection(ReportDocument document) {
        super(document);
    }
    /**
     * A flag is appended only when objects outgrow sortFlags, so flags already loaded by
     * readFields are not duplicated: after three flags are read, adding three objects appends
     * none, while two stored flags and three objects produce one extra false flag.
     */
    public void addObject(ReportObject reportObject) {
        super.addObject(reportObject);
        if (objects.size() > sortFlags.size())
            sortFlags.add(new Boolean(false));
    }
    /**
     * Removing the flag at the same index keeps later flags aligned with their objects.
     */
    public void removeObject(int i) {
        super.removeObject(i);
        sortFlags.remove(i);
    }
    public void clearObjects() {
        super.clearObjects();
        sortFlags.clear();
    }
    /**
     * Replaces the group definition at slot 0 or 1 with a copy; an index above 1 only raises the
     * assertion and returns. Slot 0 gets firstGroupIndex and slot 1 gets secondGroupIndex, but
     * firstGroupIndex is zero before setGroupIndexes and after setGroupIndexes(0), and in those
     * cases the copy is not initialized.
     */
    public void insertSubObject(int i, GroupDefinition2 groupDefinition2) {
        if (i > 1) {
            Assertions.checkWithMessage(false, "index > 1");
            return;
        }

        getSubObjectItem(i);
        GroupDefinition2 copy = new GroupDefinition2(groupDefinition2);
        Assertions.check(copy != null);
        if (firstGroupIndex != 0) {
            int groupIndex = i == 0 ? firstGroupIndex : secondGroupIndex;
            copy.initialize(BorderStyle.KIND_3_VALUE, groupIndex, owner, true);
        }
        groupOptionList.set(i, copy);
    }
    /**
     * Appends a copy, capped at two entries; the first copy uses firstGroupIndex and the second
     * uses secondGroupIndex, under the same zero rule as insertSubObject.
     */
    public void addSubObject(GroupDefinition2 groupDefinition2) {
        Assertions.checkWithMessage(groupOptionList.size() < 2, "Failed Assert: groupOptionsList.size () < 2");
        if (groupOptionList.size() >= 2)
            return;
        GroupDefinition2 copy = new GroupDefinition2(groupDefinition2);
        Assertions.check(copy != null);
        int size = groupOptionList.size();
        if (firstGroupIndex != 0) {
            int i = size == 0 ? firstGroupIndex : secondGroupIndex;
            copy.initialize(BorderStyle.KIND_3_VALUE, i, owner, true);
        }
        groupOptionList.add(copy);
    }
    public void removeSubObject(int i) {
        groupOptionList.remove(i);
    }
    void writeFields(ITslvOutputRecordArchive reporteventlistener,
                     ReportDocument reportdocument)
            throws ReportException, ArchiveException {
        // Header record 294 holds, in order, the object count and group definition count as
        // unsigned 16-bit values, the calculate flag, a constant true, the flag count as a 32-bit
        // value, each flag as 0 or 1, the modified state and the each-record field definition;
        // readFields reads the same sequence and discards the constant.
        reporteventlistener.startRecord(294, 1792, 4);
        FormulaSerializer formulaserializer
                = (FormulaSerializer) owner.getFieldManager();
        Assertions.check(formulaserializer != null);
        reporteventlistener.storeInt16u(objects.size());
        reporteventlistener.storeInt16u(groupOptionList.size());
        reporteventlistener.storeBoolean(calculateValueOnChangeOfRecord);
        reporteventlistener.storeBoolean(true);
        int flagCount = sortFlags.size();
        reporteventlistener.storeInt32(flagCount);
        for (int index = 0; index < flagCount; index++) {
            Boolean sortFlag = (Boolean) sortFlags.get(index);
            int value = 0;
            if (sortFlag.booleanValue())
                value = 1;
            reporteventlistener.storeInt16u(value);
        }
        reporteventlistener.storeBoolean(modified);
        formulaserializer.writeFieldDefinition(eachRecordField,
                reporteventlistener);
        reporteventlistener.endRecord();
        // The objects, then the group definitions, then the group sort list and the summary sort
        // list follow the header, each in list order, and record 295 closes the section.
        for (int index = 0; index < objects.size(); index++) {
            ReportObject reportobject = getObject(index);
            reportobject.getCellValue();
            reportobject.write(reporteventlistener);
        }
        int optionCount = groupOptionList.size();
        for (int index = 0; index < optionCount; index++) {
            GroupDefinition2 groupDefinition2
                    = getSubObjectItem(index);
            groupDefinition2.write(reporteventlistener, reportdocument);
        }
        writeSummaryFields(reporteventlistener, reportdocument,
                groupSortFields, objects);
        writeSummaryFields(reporteventlistener, reportdocument, summarySortFields,
                objects);
        reporteventlistener.startRecord(295, 1792, 4);
        reporteventlistener.endRecord();
    }
    /**
     * Writes a sort list as record 319 holding the count and, for each specification, the index of
     * its field within summaryFields, then the specifications themselves, then an empty record
     * 320. With specifications on the second and first objects, the record holds 2, 1, 0.
     */
    public static void writeSummaryFields(ITslvOutputRecordArchive reporteventlistener,
                                          ReportDocument reportdocument, List list,
                                          List summaryFields)
            throws ReportException, ArchiveException {
        reporteventlistener.startRecord(319, 1792, 4);
        int count = list.size();
        reporteventlistener.storeInt32(count);
        for (int index = 0; index < count; index++) {
            SortSpecification sortspecification
                    = (SortSpecification) list.get(index);
            Assertions.check(sortspecification != null);
            CellValue cellvalue = sortspecification.getField();
            Assertions.check(cellvalue != null);
            // indexOf matches by equals; a field outside summaryFields gives -1 and only raises
            // the assertion.
            short fieldIndex = (short) summaryFields.indexOf(cellvalue);
            Assertions.checkWithMessage(fieldIndex != -1, "SummaryField not in summaryFields");
            reporteventlistener.storeInt16s(fieldIndex);
        }
        reporteventlistener.endRecord();
        for (int index = 0; index < count; index++) {
            SortSpecification sortspecification
                    = (SortSpecification) list.get(index);
            Assertions.check(sortspecification != null);
            CellValue cellvalue = sortspecification.getField();
            // Each specification is written with its field set to null, since the field is already
            // recorded by index, and the finally block restores the field even when writing fails.
            sortspecification.setField(null);
            try {
                sortspecification.write(reporteventlistener,
                        reportdocument);
            } finally {
                sortspecification.setField(cellvalue);
            }
        }
        reporteventlistener.startRecord(320, 1792, 1);
        reporteventlistener.endRecord();
    }
    /**
     * The caller must already have loaded header record 294, because reading begins directly at
     * the object count. Every value after the two counts is optional and is read only while the
     * record still has bytes left.
     */
    void readFields(ITslvInputRecordArchive reportinputstream,
                    ReportDocument reportdocument)
            throws ReportException, ArchiveException {
        Assertions.check(reportdocument != null);
        FormulaSerializer formulaserializer
                = (FormulaSerializer) reportdocument.getFieldManager();
        Assertions.check(formulaserializer != null);
        int objectCount = reportinputstream.loadInt16u();
        int optionCount = reportinputstream.loadInt16u();
        if (reportinputstream.getNBytesLeftInRecord() > 0) {
            calculateValueOnChangeOfRecord = reportinputstream.loadBoolean();
            reportinputstream.loadBoolean();
        }
        // Without stored flags, one false flag per object is created; otherwise the stored count
        // is used as it stands, and addObject later pads with false flags if that count is below
        // the object count.
        sortFlags.clear();
        if (reportinputstream.getNBytesLeftInRecord() > 0) {
            int flagCount = reportinputstream.loadInt32();
            for (int index = 0; index < flagCount; index++) {
                Boolean sortFlag;
                if (reportinputstream.loadInt16u() == 0)
                    sortFlag = new Boolean(false);
                else
                    sortFlag = new Boolean(true);
                sortFlags.add(sortFlag);
            }
        } else {
            for (int index = 0; index < objectCount; index++)
                sortFlags.add(new Boolean(false));
        }
        // flag stays true only when the header ends before the modified value.
        flag = true;
        if (reportinputstream.getNBytesLeftInRecord() > 0) {
            modified = reportinputstream.loadBoolean();
            flag = false;
        }
        // The each-record field is set before groupSortFields are read, so setEachRecordField's
        // empty-list check holds on a new section; its other check expects the calculate flag
        // loaded above to be true whenever a field is present.
        if (reportinputstream.getNBytesLeftInRecord() > 0) {
            Object object = null;
            CellValue cellvalue
                    = formulaserializer.readFieldDefinition(reportinputstream);
            Assertions.checkWithMessage(eachRecordField == null, "Failed Assert: eachRecordField == null");
            setEachRecordField(cellvalue);
        }
        reportinputstream.skipRestOfRecord();
        for (int index = 0; index < objectCount; index++) {
            Object object = null;
            ReportObject reportobject
                    = ReportObject.read(reportinputstream,
                    formulaserializer,
                    new ArrayList(), true);
            // Each object is parented to this section before addObject, by which point sortFlags
            // is already filled.
            reportobject.setParent(this);
            addObject(reportobject);
        }
        // Each group definition is read against its own area pair, and its value range name is
        // synced before it joins the list.
        for (int index = 0; index < optionCount; index++) {
            GroupDefinition2 groupDefinition2
                    = new GroupDefinition2(reportdocument);
            groupDefinition2.readFrom(reportinputstream,
                    reportdocument,
                    groupDefinition2.getGroupAreaPair());
            groupDefinition2.syncValueRangeName();
            groupOptionList.add(groupDefinition2);
        }
        // Both sort lists resolve their stored indexes against the objects just read, so the
        // objects must be read first.
        readSummaryFields(reportinputstream, reportdocument, groupSortFields,
                objects, 295);
        readSummaryFields(reportinputstream, reportdocument, summarySortFields,
                objects, 295);
        // Closing record 295 ends the section, and any bytes left in it are skipped.
        reportinputstream.loadRecord(295, 1792, 285);
        reportinputstream.skipRestOfRecord();
    }
    static GroupSection
    readGroupSection(ITslvInputRecordArchive reportinputstream,
                     ReportDocument reportdocument)
            throws ReportException, ArchiveException {
        GroupSection groupsection = new GroupSection(reportdocument);
        groupsection.readFields(reportinputstream, reportdocument);
        return groupsection;
    }
    /**
     * Reads the format written by writeSummaryFields: record 319 with a count and one signed
     * 16-bit index into summaryFields per entry, then that many specifications, each given the
     * object at its index, then record 320. The last argument goes to both loadRecord calls, and
     * results are appended to list without clearing it.
     */
    public static void
    readSummaryFields(ITslvInputRecordArchive reportinputstream,
                      ReportDefinition reportdefinition, List list, List summaryFields,
                      int i)
            throws ReportException, ArchiveException {
        reportinputstream.loadRecord(319, 1792, i);
        int count = reportinputstream.loadInt32();
        List fields = new ArrayList();
        for (int index = 0; index < count; index++) {
            int fieldIndex = reportinputstream.loadInt16s();
            // An index outside summaryFields raises the assertion, and the get that follows then
            // throws for it.
            Assertions.checkWithMessage(fieldIndex >= 0 && fieldIndex < summaryFields.size(),
                    "Failed Assert: index >= 0 && index < summaryFields.size ()");
            ReportObject reportobject;
            reportobject = (ReportObject) summaryFields.get(fieldIndex);
            fields.add(reportobject);
        }
        reportinputstream.skipRestOfRecord();
        for (int index = 0; index < count; index++) {
            SortSpecification sortspecification
                    = SortSpecification.read(reportinputstream,
                    reportdefinition);
            CellValue cellvalue = (CellValue) fields.get(index);
            sortspecification.setField(cellvalue);
            list.add(sortspecification);
        }
        reportinputstream.loadRecord(320, 1792, i);
        reportinputstream.skipRestOfRecord();
    }
    public BorderPosition getBorderPosition() {
        return BorderPosition.LEFT_VALUE;
    }
    /**
     * True only with exactly one object and either one entry or the calculate flag set, so one
     * object with two entries and the flag off gives false.
     */
    public boolean isSimple() {
        int entryCount = getEntryCount();
        int objectCount = getObjectCount();
        boolean bool = isCalculateValueOnChangeOfRecord();
        return (entryCount == 1 || bool) && objectCount == 1;
    }
    /**
     * Null entries are skipped, and the first conditional object ends the search.
     */
    boolean hasConditionalField() {
        for (int i = 0; i < objects.size(); i++) {
            ReportObject reportobject = (ReportObject) objects.get(i);
            if (reportobject != null) {
                if (reportobject.isConditional())
                    return true;
            }
        }
        return false;
    }
    public void setSortField(CellValue cellvalue) {
        sortField = cellvalue;
    }
    /**
     * Section i takes group indexes 2i and 2i+1, so section 3 gets 6 and 7, and the existing group
     * definitions are re-initialized with them by slot.
     */
    public void setGroupIndexes(int i) {
        firstGroupIndex = i * 2;
        secondGroupIndex = i * 2 + 1;
        int listSize = groupOptionList.size();
        Assertions.checkWithMessage(listSize <= 2, "Failed Assert: listSize <= 2");
        for (int index = 0; index < listSize; index++) {
            int groupIndex = index == 0 ? firstGroupIndex : secondGroupIndex;
            GroupDefinition2 groupDefinition2
                    = getSubObjectItem(index);
            groupDefinition2.initialize(BorderStyle.KIND_3_VALUE,
                    groupIndex, owner, true);
        }
    }
    public boolean isCalculateValueOnChangeOfRecord() {
        return calculateValueOnChangeOfRecord;
    }
    public void setCalculateValueOnChangeOfRecord(boolean bool) {
        calculateValueOnChangeOfRecord = bool;
    }
    public int getSortFlagCount() {
        return sortFlags.size();
    }
    /**
     * An index out of range throws from the list.
     */
    public boolean getSortFlag(int i) {
        return ((Boolean) sortFlags.get(i)).booleanValue();
    }
    public void setSortFlag(int i, boolean bool) {
        sortFlags.set(i, new Boolean(bool));
    }
    public int getGroupSortFieldCount() {
        return groupSortFields.size();
    }
    /**
     * An index past the end gives null instead of throwing.
     */
    public SortSpecification getGroupSortField(int i) {
        if (i >= groupSortFields.size())
            return null;
        return (SortSpecification) groupSortFields.get(i);
    }
    public void addGroupSortField(SortSpecification sortspecification) {
        groupSortFields.add(sortspecification);
    }
    public int getSummaryFieldCount() {
        return summarySortFields.size();
    }
    public SortSpecification getSummaryField(int i) {
        if (i >= summarySortFields.size())
            return null;
        return (SortSpecification) summarySortFields.get(i);
    }
    public void addSummaryField(SortSpecification sortspecification) {
        summarySortFields.add(sortspecification);
    }
    /**
     * A non-null field requires calculateValueOnChangeOfRecord, and every call requires that no
     * group sort fields exist. The value stored is whatever CellValue.swapFieldRefs returns for
     * the old field, the new field and this section.
     */
    public void setEachRecordField(CellValue cellvalue) {
        Assertions.checkWithMessage(cellvalue == null || calculateValueOnChangeOfRecord == true, "Failed Assert: field == null || calculateValueOnChangeOfRecord == true");
        Assertions.checkWithMessage(groupSortFields.size() == 0, "Failed Assert: groupSortFields.size() == 0");
        eachRecordField = CellValue.swapFieldRefs(eachRecordField,
                cellvalue, this);
    }
    public CellValue getEachRecordField() {
        return eachRecordField;
    }
    /**
     * Returns false at the first group-based dependency it finds: group sort fields on the owner,
     * a hierarchical group definition, a group-based sub-object target, a group-based field
     * referenced by an object other than that object itself, a conditional object, or a
     * group-based each-record field. The section counts as empty only when none of these applies.
     */
    public boolean isEmpty() {
        if (owner.getGroupSortFieldCount() != 0)
            return false;
        int optionCount = groupOptionList.size();
        for (int index = 0; index < optionCount; index++) {
            GroupDefinition2 groupDefinition2
                    = getSubObjectItem(index);
            if (groupDefinition2.isHierarchical())
                return false;
        }
        int objectCount = 0;
        int targetCount = getSubObjectTotal();
        for (int index = 0; index < targetCount; index++) {
            CellValue cellvalue = getSubObjectTarget(index);
            if (cellvalue != null && cellvalue.isGroupBased())
                return false;
        }
        objectCount = objects.size();
        for (int index = 0; index < objectCount; index++) {
            ReportObject reportobject
                    = (ReportObject) objects.get(index);
            // A fresh set per object collects the fields that object references, and a reference
            // equal to the object itself is ignored.
            Set set = new HashSet();
            reportobject.collectReferencedFields(set, new ReportOptions());
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                Assertions.check(object instanceof CellValue);
                CellValue referencedField = (CellValue) object;
                Assertions.check(referencedField != null);
                if (!referencedField.equals(reportobject)
                        && referencedField.isGroupBased())
                    return false;
            }
        }
        if (hasConditionalField())
            return false;
        if (eachRecordField != null && eachRecordField.isGroupBased())
            return false;
        return true;
    }
    /**
     * Adds the each-record field's names after the inherited collection.
     */
    public void collectNames(Set set, ReportOptions reportoptions) {
        super.collectNames(set, reportoptions);
        CellValue.collectFields(eachRecordField, set, reportoptions);
    }
}
