/*
 * Formula of the custom-function kind that also serves as a formula operand named after the
 * formula itself. Compiling republishes it to the report's formula service, and reading consumes
 * an extended record whose function details are skipped.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaOperand;
import com.dranetor.reports.formulas.FormulaService;

import java.util.ArrayList;
import java.util.List;

public class CustomFunctionFormula extends FormulaType implements FormulaOperand
{
	public CustomFunctionFormula(DataDefinition definition, String name)
	{
		super(definition, name, FormulaType.FormulaKind.CUSTOM_FUNCTION);
	}

	public String getOperandFieldName()
	{
		return getFormulaName();
	}

	/**
	 * Unpublishes before compiling and republishes under one category afterwards; if compile
	 * throws, the function stays unpublished.
	 */
	public void compile(FormulaContext context)
	  throws FormulaException
	{
		FormulaService service = dataDefinition.createReport().getOwner().getFormulaService();
		service.unpublish(this);
		super.compile(context);
		service.publish(this, getCategories());
	}
	
    private String[] getCategories()
    {
		return new String[]{"Custom Functions"};
    }
	
	void writeFieldRecord(ITslvOutputRecordArchive writer)
	  throws ReportException, ArchiveException
	{
		// Custom functions write no field record.
	}
	
	public static CustomFunctionFormula read(ITslvInputRecordArchive reader, DataDefinition definition, List operands)
	  throws ReportException, ArchiveException
	{
		CrystalAssert.assertTrue(definition != null);
		// Starts with an empty name; readBodyWithOperands fills in the rest.
		CustomFunctionFormula formula = new CustomFunctionFormula(definition, "");
		formula.readBodyWithOperands(reader, operands);
		return formula;
	}
	
	void readBodyWithOperands(ITslvInputRecordArchive reader, List operands)
	  throws ReportException, ArchiveException
	{
		reader.loadRecord(335, 1792, 101);
		super.readBodyWithOperands(reader, operands);
		// Each optional tail is read only while bytes remain in the record, so shorter records
		// still load.
		if(reader.getNBytesLeftInRecord() > 0)
		{
			// The stored function definition is read and discarded.
			reader.loadString();
			reader.loadInt32();
			reader.loadBoolean();
			reader.loadBoolean();
			reader.loadString();
			reader.loadString();
			reader.loadString();
			reader.loadString();
			reader.loadString();
			// The count drives both the run of strings that follows and, when present, one
			// count-prefixed string list per argument.
			int argumentCount = reader.loadInt32();
			List values = new ArrayList();
			for(int i = 0; i < argumentCount; ++i)
				reader.loadString();
			if(reader.getNBytesLeftInRecord() > 0)
				reader.loadBoolean();
			if(reader.getNBytesLeftInRecord() > 0)
			{
				for(int i = 0; i < argumentCount; ++i)
				{
					values.clear();
					int valueCount = reader.loadInt32();
					for(int j = 0; j < valueCount; ++j)
						values.add(reader.loadString());
				}
			}
		}
		// Leaves the reader at the next record whatever tail remains.
		reader.skipRestOfRecord();
	}
}
