/*
 * Running total summary field whose reset and evaluation conditions are linked back to it whenever
 * they are set or resolved. Reading happens in stages: read parses the record and both conditions,
 * collectChildren later assigns compare-on fields from the field reference entries, and
 * resolveConditions resolves groups and links both conditions. Writing requires both conditions to
 * be present. The braced and stored forms of the name carry the '#' separator, and equality
 * depends only on the name text.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.List;
import java.util.Set;

/**
 * Running total summary field with a reset condition and an evaluation condition.
 * The conditions refer to the fields they compare on by field index.
 */
public class RunningTotalField extends SummaryFieldBase
{
    private RunningTotalCondition resetCondition = null; 
    private RunningTotalCondition evalCondition = null; 
    /**
     * Put in front of the name in the braced and stored forms, and stripped from the heading text.
     */
    static final char SEPARATOR = '#';
    protected RunningTotalField(DataDefinition fields) {
        super(fields);
    }
    RunningTotalField(
        DataDefinition fields,
        CellValue field,
        ObjectKind oper,
        CellValue onField,
        int vType,
        String name,
        RunningTotalCondition reset,
        RunningTotalCondition eval)
    {
        super(fields, field, oper, onField, vType);
        text = name;
        setResetCondition(reset);
        setEvalCondition(eval);
    }  
    
    public boolean isRunningTotal() { return true; }
    
    public RunningTotalCondition getResetCondition()
    {
        return resetCondition;
    }
    
    void setResetCondition(RunningTotalCondition value)
    {
        // Unlinking the old condition before linking the new one keeps each condition tied only to
        // its current field.
        if (resetCondition != null) {
            resetCondition.unlink(this);
        }
        resetCondition = value;
        if (resetCondition != null) {
            resetCondition.link(this);
        }
    }
        
    public RunningTotalCondition getEvalCondition()
    {
       return evalCondition;
    }    
    
    void setEvalCondition(RunningTotalCondition value)
    {
        if (evalCondition != null) {
            evalCondition.unlink(this);
        }
        evalCondition = value;
        if (evalCondition != null) {
            evalCondition.link(this);
        }
    }   
                
    public String getBracedName()
    {
        // For a field named Sales this yields "{#Sales}".
        return "{" +
            SEPARATOR +
            getText() +
            "}"; 
    }

    String getStoredText()
    {
        String name = getText();

        // For a field named Sales this yields "#Sales".
        return SEPARATOR + name;
    }

    public String getRawName()
    {
        return getResolvedName();
    }

    /**
     * Get the formula text
     * Formula looks like:
     * "<resolved-name>: <formula>"
     *
     * @return the formula string
     */
    public String getFormulaText()
    {

        // Empty text is returned when there is no summarized field or its name is empty; the
        // secondary field is optional.
        if (summarizedField == null) 
            return "";

        String fName = summarizedField.getName();
        if (fName.equals("")) 
            return "";

        String fName2 = "";
        if (null != secondaryField)
            fName2 = secondaryField.getName();

        String formula = buildDisplayText(fName, fName2);

        return 
            getResolvedName() +
            ": " + 
            formula;
    }
    public String getHeadingText()
    {
        return super.getAlternateTextOrStrip(SEPARATOR);
    }
    public boolean isSimpleAggregate() {
        if (super.isSimpleAggregate()) return true;
        // Besides the base check, a condition that references data also makes the field a simple
        // aggregate.
        if (null != resetCondition && resetCondition.referencesData()) return true;
        if (null != evalCondition && evalCondition.referencesData()) return true;
        return false;
    }
    
    public void collectSelf(
                Set uses, 
                ReportOptions options)
    {
        // The base fields are always collected with the page dependency enabled.
        boolean cachedShowPage = options.showPage;
        // The flag is saved and restored around the base call, so the caller's options are
        // unchanged afterwards.
        options.showPage = true;        
        super.collectSelf(uses, options);
        options.showPage = cachedShowPage;        
        
        if (resetCondition != null) {
            resetCondition.collectDependencies(uses, options);
        }
        if (evalCondition != null) {
            evalCondition.collectDependencies(uses, options);
        }
    } 
    void writeFieldRecord(ITslvOutputRecordArchive out)
        throws ReportException, ArchiveException
    {        
        out.startRecord(128, 0x700, 4);
        super.writeFieldRecord(out);
 
        // Both conditions are saved, reset first, followed by a false flag; a missing condition
        // aborts with a ReportException and leaves the record unfinished.
        if (resetCondition != null  && evalCondition != null) {
            resetCondition.save(out, (FormulaSerializer)dataDefinition);
            evalCondition.save(out, (FormulaSerializer)dataDefinition);
            out.storeBoolean(false);
            out.endRecord();
        }
        else {
            throw new ReportException(
                ReportDefinitionResources.getFactory(),
                "ErrorSavingRunningTotalResetOrEvalCondition");
        }
    }
    static RunningTotalField read(
                                    ITslvInputRecordArchive in,
                                    DataDefinition fields,
                                    List fieldRef)
        throws ReportException, ArchiveException
    {
        RunningTotalField field = new RunningTotalField(fields);
        field.readBody(in, fieldRef);
        return field;
    }
    void readBody(ITslvInputRecordArchive in, List fieldList)
        throws ReportException, ArchiveException
    {
        in.loadRecord(128, 0x700, 101);
        super.readFrom(in,fieldList,false);
        // Conditions are read in the order they were written, reset first and then evaluation.
        resetCondition = RunningTotalCondition.read(in, (FormulaSerializer)dataDefinition, fieldList, 
                    this);
        evalCondition = RunningTotalCondition.read(in, (FormulaSerializer)dataDefinition, fieldList, 
                    this);
        // The trailing flag is read only if present, so records without it still load.
        if (in.getNBytesLeftInRecord() > 0) {
            in.loadBoolean();
        }
        in.skipRestOfRecord();
    }
    void collectChildren(List fieldRef)
        throws ReportException, ArchiveException
    {
        super.collectChildren(fieldRef);
        // Entries from index 2 on are compare-on fields for the conditions; the earlier entries
        // are left to the base class.
        for (int i = 2; i < fieldRef.size(); i++)
        {
            AreaPairState tempState = (AreaPairState)fieldRef.get(i);
            CrystalAssert.assertTrue( tempState != null);
            CrystalAssert.assertTrue(this == tempState.area, "Failed Assert: this == fieldRef.parentFieldDef");
            CellValue field = null;
            // An index of 65535 or more leaves the field null; a smaller index that finds no field
            // aborts the read.
            if (tempState.index < 65535) {
                field = ((FormulaSerializer)dataDefinition).getFieldByType(tempState.kind,tempState.index);
                if ( null ==  field) {                
                    throw new ReportException(
                        ReportDefinitionResources.getFactory(),
                        "InvalidSummaryFieldDefIndex");
                }
            }
            // Entry 2 goes to the reset condition only when it resets on field change, and every
            // other entry goes to the evaluation condition; with two entries and a different reset
            // type, the later entry wins.
            if (i == 2 && resetCondition.getConditionType() == 
                RunningTotalCondition.RunningTotalConditionType.ON_FIELD_CHANGE) {
                resetCondition.setField(field);
            }
            else {
                evalCondition.setField(field);
            }
        }
    }
    
    void resolveConditions()
    {
    	ReportDefinition rd = dataDefinition.getReportDefinition();
        // Both conditions must be present here; each resolves its group from the report definition
        // and is then linked to this field.
        resetCondition.resolveGroup(rd);
        resetCondition.link(this);
        evalCondition.resolveGroup(rd);
        evalCondition.link(this);
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality and hash depend only on the name text, so two running totals with the same name
        // but different conditions are equal.
        if( o == null || this.getClass() != o.getClass() ) {
            return false;
        }
        return EqualsUtil.areEqual(this.text, ((RunningTotalField)o).text);
    }
    
    @Override
    public int hashCode() {
        return this.text.hashCode();
    }
}
