/*
 * Holds one saved formula-definition entry. Besides the base field record, it keeps the
 * definition's getText2 text and its syntax. These two are filled in only when the entry is read
 * from an archive through readFormulaField. An instance built directly from a
 * CustomFunctionFormula keeps the empty name and DEFAULT syntax.
 */
package com.dranetor.reports.saveddata.model;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.CustomFunctionFormula;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;

class FormulaField extends FieldRecord
{
    private String formulaName = "";
    private FormulaInfo.Syntax formulaType = FormulaInfo.Syntax.DEFAULT;
    
    private FormulaField()
    {
    }
    
    FormulaField(CustomFunctionFormula formula)
    {
        super(formula, 0, 0);
    }
    
    public String getFormulaName()
    {
        return formulaName;
    }
    
    public FormulaInfo.Syntax getFormulaType()
    {
        return formulaType;
    }
    
    public static FormulaField readFormulaField(ITslvInputRecordArchive inputStream, ReportObjectFactory fields)
            throws ReportException
    {
        FormulaField temp = new FormulaField();
        temp.readFields(inputStream, fields);
        return temp;
    }
    
    void readFields(ITslvInputRecordArchive inputStream, ReportObjectFactory fields)
            throws ReportException, ReadException
    {
        // Positions the archive on this entry's record before the base class reads its shared
        // part. The closing skipRestOfRecord drops any trailing bytes not read here, so the stream
        // ends up at the next record.
        inputStream.loadRecord(116, 1793, 2);
        
        super.readFields(inputStream, fields);
        // With no definition resolved, the name stays empty and the syntax stays DEFAULT.
        // Otherwise the definition read by the base class is expected to be a
        // CustomFunctionFormula.
        if (fieldDefinition != null)
        {
            formulaName = ((CustomFunctionFormula)getFieldDefinition()).getText2();
            formulaType = ((CustomFunctionFormula)getFieldDefinition()).getSyntax();
        }
        inputStream.skipRestOfRecord();
    }
}
