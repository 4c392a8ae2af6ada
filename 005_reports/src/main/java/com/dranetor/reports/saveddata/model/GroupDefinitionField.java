/*
 * Snapshots the grouping and sort settings of one report object so that needsRefresh can tell
 * whether saved data grouped under them still matches. The settings are the area index, sort-order
 * summary, group and secondary fields, direction, secondary operation and sort flags. Instances
 * come from a ReportObject through the public constructor, or from an archive record through
 * readGroupDefinition. Only the archive path's readFields creates the FieldChangeTracker objects
 * for running-total fields, and needsRefresh relies on them. position and startPosition are plain
 * values set by callers and take no part in the comparison.
 */
package com.dranetor.reports.saveddata.model;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.ChangeKind;
import com.dranetor.reports.common.ChangeObserver;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.ObjectKind;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.saveddata.analysis.ComparisonUtil;

import java.util.List;

public class GroupDefinitionField extends FieldRecord implements ChangeObserver
{
    private static final int NO_SUMMARY_INDEX = 65535;
    /**
     * Area index read from the archive. It stays -1 for instances built from a ReportObject, which
     * equals the -1 that needsRefresh uses when the object has no area pair.
     */
    private int groupIndex = -1;
    private CrossTabObject sortOrder;
    private CellValue groupField = null;
    private ObjectKind sortDirection = null;
    private CellValue secondaryField = null;
    private int secondaryOperation = 0;
    private int position = 0;
    private int startPosition = 0;
    /**
     * Trackers for running-total group and secondary fields. Only readFields creates them, and
     * needsRefresh asserts they exist before calling hasChanged.
     */
    private FieldChangeTracker primaryRunningTotal = null;
    private FieldChangeTracker secondaryRunningTotal = null;
    private int sortFlags = 0;
    private boolean hasSortFlag = false;
    
    private GroupDefinitionField()
    {
    }
    
    public GroupDefinitionField(ReportObject reportObject)
    {
        super(reportObject, 0, 0);
        this.sortOrder = reportObject.getSortOrder();
        this.groupField = reportObject.getGroupField();
        this.sortDirection = reportObject.getSortDirection();
        this.secondaryField = reportObject.getSecondaryField();
        this.secondaryOperation = reportObject.getSecondaryOperation();
        this.hasSortFlag = reportObject.hasSortFlag();
    }
    
    public ObjectKind getSortDirection()
    {
        return this.sortDirection;
    }
    
    public CellValue getGroupField()
    {
        return this.groupField;
    }
    
    public int getPosition()
    {
        return this.position;
    }
    
    public void setPosition(int position)
    {
        this.position = position;
    }
    
    public int getStartPosition()
    {
        return this.startPosition;
    }
    
    public void setStartPosition(int position)
    {
        this.startPosition = position;
    }
    
    /**
     * Returns true when the saved grouping no longer matches reportObject. Cheap value comparisons
     * run first. The formula and running-total checks against tracker run only when all of those
     * match. The secondary field's checks run only when the group field's checks found no change.
     */
    public boolean needsRefresh(ReportObject reportObject, List tracker)
    {
        boolean reasonToRedo = false;
        AreaPair areaPair = reportObject.getAreaPair();
        
        int orderIndex = -1;
        

        // Without an area pair orderIndex stays -1, so a stored groupIndex of -1 compares equal.
        if (areaPair != null)
        {
            ReportDefinition reportDefinition = (ReportDefinition)areaPair.getArea();
            orderIndex = reportDefinition.indexOfArea(areaPair);
        }
        
        // sortOrder is compared only when one was stored, and sortFlags only when the stored
        // hasSortFlag is set. A change in hasSortFlag itself counts in either direction.
        reasonToRedo = (reasonToRedo) || (
        

            (this.groupIndex != orderIndex) || 
            (
            (this.sortOrder != null) && 
            (!((Object)this.sortOrder).equals(reportObject.getSortOrder()))) || (
            

            !EqualsUtil.areEqual(this.groupField, reportObject.getGroupField())) || 
            (!this.sortDirection.equals(reportObject.getSortDirection())) || 
            (this.secondaryOperation != reportObject.getSecondaryOperation())) || (
            
            (this.hasSortFlag != reportObject.hasSortFlag()) || (
            (this.hasSortFlag) && (this.sortFlags != reportObject.getSortFlags())));
        // Null-aware comparison of the secondary field: a stored null differs from any non-null
        // current field, and vice versa.
        if (this.secondaryField != null) {
            reasonToRedo |= !((Object)this.secondaryField).equals(reportObject.getSecondaryField());
        } else {
            reasonToRedo |= reportObject.getSecondaryField() != null;
        }
        FormulaUtil formula;
        if (!reasonToRedo)
        {
            CellValue field = reportObject.getGroupField();
            if ((field instanceof FormulaUtil))
            {
                formula = (FormulaUtil)field;
                reasonToRedo = ComparisonUtil.formulaChanged(formula, tracker);
            }
            if ((!reasonToRedo) && ((field instanceof RunningTotalField)))
            {
                // Reaching here with a running-total group field assumes the instance was read by
                // readFields, since that is where primaryRunningTotal is created.
                CrystalAssert.assertTrue(this.primaryRunningTotal != null, "Running total item is null.");
                
                reasonToRedo = this.primaryRunningTotal.hasChanged((RunningTotalField)field, tracker);
            }
        }
        if (!reasonToRedo)
        {
            CellValue field = reportObject.getSecondaryField();
            if (null != field)
            {
                if ((field instanceof FormulaUtil))
                {
                    reasonToRedo = ComparisonUtil.formulaChanged((FormulaUtil)field, tracker);
                }
                // When the secondary field is the same object as the group field no secondary
                // tracker exists, matching readFields, so only the primary check applies.
                if ((!reasonToRedo) && ((field instanceof RunningTotalField)) && (this.secondaryField != this.groupField))
                {
                    CrystalAssert.assertTrue(this.secondaryRunningTotal != null);
                    
                    reasonToRedo = this.secondaryRunningTotal.hasChanged((RunningTotalField)field, tracker);
                }
            }
        }
        return reasonToRedo;
    }
    
    /**
     * ChangeObserver callback. readFields registers this record on the group field, but
     * notifications have no effect here.
     */
    public void accept(Object visitor, ChangeKind fieldCollector, Object aggregator)
    {
    }
    
    public static GroupDefinitionField readGroupDefinition(ITslvInputRecordArchive inputStream, ReportObjectFactory fields)
            throws ReportException, ReadException
    {
        GroupDefinitionField temp = new GroupDefinitionField();
        temp.readFields(inputStream, fields);
        return temp;
    }
    
    void readFields(ITslvInputRecordArchive inputStream, ReportObjectFactory fields)
            throws ReportException, ReadException
    {
        // Record layout: base fields, an int32 area index, then a flag for a defined sort order
        // followed by its 16-bit summary index. Next come the group field, one byte of direction
        // and one ignored byte. After that come optional trailing parts, each read only while
        // bytes remain, so shorter records keep the field defaults.
        inputStream.loadRecord(20, 1793, 2);
        
        super.readFields(inputStream, fields);
        this.groupIndex = inputStream.loadInt32();
        
        boolean isOrderDefined = inputStream.loadBoolean();
        if (isOrderDefined)
        {
            int index = inputStream.loadInt16u();
            ReportDefinition reportDefinition = fields.createReport();
            CrystalAssert.assertTrue(reportDefinition != null);
            // An index of 65535, the value held by NO_SUMMARY_INDEX, leaves sortOrder null.
            if (index != 65535) {
                this.sortOrder = reportDefinition.getSummaryAt(index);
            }
        }
        this.groupField = fields.readField(inputStream);
        if (this.groupField != null)
        {
            this.groupField.addObserver(this);
            // A running-total group field gets a tracker so later needsRefresh calls can detect
            // changes in it.
            if ((this.groupField instanceof RunningTotalField))
            {
                CrystalAssert.assertTrue(this.primaryRunningTotal == null);
                

                this.primaryRunningTotal = new FieldChangeTracker((RunningTotalField)this.groupField);
            }
        }
        int direction = inputStream.loadInt8u();
        this.sortDirection = ObjectKind.fromCode(direction);
        
        inputStream.loadInt8u();
        
        // The remaining parts are optional and present only while the record has bytes left.
        int secondaryLength = inputStream.getNBytesLeftInRecord();
        if (secondaryLength > 0)
        {
            this.secondaryField = fields.readField(inputStream);
            // No separate tracker is made when the secondary field is the group field object
            // itself; needsRefresh skips that case the same way.
            if ((null != this.secondaryField) && (this.groupField != this.secondaryField) && ((this.secondaryField instanceof RunningTotalField)))
            {
                CrystalAssert.assertTrue(this.secondaryRunningTotal == null);
                

                this.secondaryRunningTotal = new FieldChangeTracker((RunningTotalField)this.secondaryField);
            }
            this.secondaryOperation = inputStream.loadInt16u();
        }
        int valueLength = inputStream.getNBytesLeftInRecord();
        if (valueLength > 0) {
            this.position = inputStream.loadInt16u();
        }
        int startLength = inputStream.getNBytesLeftInRecord();
        if (startLength > 0) {
            // This byte only advances the stream; startPosition is not set from it.
            inputStream.loadInt8u();
        }
        int sortFlagLength = inputStream.getNBytesLeftInRecord();
        if (sortFlagLength > 0)
        {
            this.sortFlags = inputStream.loadInt32();
            this.hasSortFlag = inputStream.loadBoolean();
        }
        if (isOrderDefined)
        {
            int sumLength = inputStream.getNBytesLeftInRecord();
            if (sumLength > 0)
            {
                // When present, the summary looked up by this code replaces the one found by index
                // above, and it is asserted to resolve.
                int summaryId = inputStream.loadInt16s();
                ReportDefinition reportDefinition = fields.createReport();
                CrystalAssert.assertTrue(reportDefinition != null);
                this.sortOrder = reportDefinition.getSummaryByCode((short)summaryId);
                CrystalAssert.assertTrue(this.sortOrder != null);
            }
        }
        inputStream.skipRestOfRecord();
    }
    
    public static GroupDefinitionField readGroupDefinitionWithField(ITslvInputRecordArchive inputStream, ReportObjectFactory fields, CellValue cellValue)
            throws ReportException
    {
        GroupDefinitionField temp = new GroupDefinitionField();
        temp.readFields(inputStream, fields);
        // The definition read from the record is replaced after reading, so the caller's cellValue
        // is what getFieldDefinition returns.
        temp.fieldDefinition = cellValue;
        return temp;
    }
}
