/*
 * Highlighting rule that colors a report cell when its value satisfies a comparison against one or
 * two formula values. colorFor first checks that the cell is the rule's target, then matches
 * evaluates the operator code with the report's comparator. writeContent and readContent handle
 * the same fields in the same order, and load is the only code here that creates an instance,
 * since the constructor is private.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;

import java.awt.Color;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ColorCondition extends HighlightingItem
{
	/**
	 * Cell the color applies to; null after loading a rule stored without a target.
	 */
	private CellValue target = null;
	private Color color;
	
	private ColorCondition()
	{
	}
	
	public void setTarget(CellValue target)
	{
		this.target = target;
	}
	
	public CellValue getTarget()
	{
		return target;
	}
	
	void setColor(Color color)
	{
		this.color = color;
	}

	public Color getColor()
	{
		return color;
	}
	
	/**
	 * Two container cells pass the target check unless the cell is a SummaryFieldDef not equal to
	 * the target; any other pairing requires the very same object.
	 */
	public Color colorFor(CellValue cell, Value cellValue)
	{
		if(target != null && cell.isContainer() && target.isContainer())
		{
			if((cell instanceof SummaryFieldDef) && !((SummaryFieldDef)cell).equals(target))
				return null;
		}
		else if(!(cell == target))
			return null;
		if(matches(cellValue))
			return color;
		else
			return null;
	}
	
	/**
	 * Codes 0 to 7 mean equal, not equal, <, <=, >, >=, inside low..high inclusive, and outside
	 * it; with low 10, high 20 and value 15, code 6 gives true and 7 false. Any other code, or a
	 * target without a data definition or report, gives false.
	 */
	boolean matches(Value cellValue)
	{
		DataDefinition dataDefinition = target.getDataDefinition();
		if(dataDefinition == null)
			return false;
		ReportDefinition report = dataDefinition.createReport();
		if(report == null)
			return false;
		Comparator comparator = report.getComparator();
		Value low = value.getFormulaValue();
		Value high = null;
		if(secondValue != null)
			high = secondValue.getFormulaValue();
		boolean result = false;
		switch(operator.getCode())
		{
		case 0:
			result = cellValue.equals(low);
			break;
		case 1:
			result = !cellValue.equals(low);
			break;
		case 2:
			result = cellValue.compareTo(low, comparator) < 0;
			break;
		case 3:
			result = cellValue.compareTo(low, comparator) <= 0;
			break;
		case 4:
			result = cellValue.compareTo(low, comparator) > 0;
			break;
		case 5:
			result = cellValue.compareTo(low, comparator) >= 0;
			break;
		case 6:
			result = cellValue.compareTo(low, comparator) >= 0 && cellValue.compareTo(high, comparator) <= 0;
			break;
		case 7:
			result = cellValue.compareTo(low, comparator) < 0 || cellValue.compareTo(high, comparator) > 0;
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Target, operator and color are compared by identity and the first value with equals; the
	 * second value is compared only when this rule has one.
	 */
	public boolean equals(Object other)
	{
		if(!(other instanceof ColorCondition))
			return false;
		ColorCondition condition = (ColorCondition)other;
		if(target != condition.getTarget())
			return false;
		if(operator != condition.getLeftEndpointKind())
			return false;
		if(!value.equals(condition.getLeftEndpoint()))
			return false;
		if(secondValue != null && !secondValue.equals(condition.getRightEndpoint()))
			return false;
		if(color != condition.getColor())
			return false;
		return true;
	}
	
	/**
	 * The field order (operator code, first value, second-value flag and value, color, no-target
	 * flag and reference) must stay in step with readContent.
	 */
	void writeContent(ITslvOutputRecordArchive writer, ReportDefinition report)
	  throws ReportException, ArchiveException
	{
		writer.startRecord(191, 1792, 4);
		writer.storeInt32(operator.getCode());
		value.write(writer);
		boolean hasSecondValue = secondValue != null;
		writer.storeBoolean(hasSecondValue);
		if(hasSecondValue)
			secondValue.write(writer);
		writer.storeColour(color);
		ReportObjectFactory factory = report.getDataSource();
		boolean noTarget = false;
		// A reference is written for every non-container target and for containers whose summary
		// kind is not NONE.
		if(target.isContainer())
			noTarget = ((ContainerPlacement)target).getSummaryKind() == ContainerPlacement.SummaryKind.NONE;
		writer.storeBoolean(noTarget);
		if(!noTarget)
			factory.writeReference(target, writer);
		writer.endRecord();
	}
	
	public static HighlightingItem load(ITslvInputRecordArchive reader, ReportDefinition report)
	  throws ReportException
	{
		ColorCondition condition = new ColorCondition();
		condition.readContent(reader, report);
		return condition;
	}
	
	void readContent(ITslvInputRecordArchive reader, ReportDefinition report)
	  throws ReportException
	{
		reader.loadRecord(191, 1792, 101);
		int code = reader.loadInt32();
		operator = HighlightRangeCondition.fromCode(code);
		value = ReportFieldBase.read(reader);
		if(reader.loadBoolean())
			secondValue = ReportFieldBase.read(reader);
		color = reader.loadColour();
		boolean noTarget = reader.loadBoolean();
		ReportObjectFactory factory = report.getDataSource();
		CellValue cell = null;
		if(!noTarget)
			cell = factory.readReference(reader);
		setTarget(cell);
		// Skips any trailing fields so the reader stays aligned on the next record.
		reader.skipRestOfRecord();
	}
	
	String getFormulaText()
	{
		return target.getBracedName();
	}
	
	/**
	 * Rejects derived targets, independent containers, and containers whose collected members
	 * include a derived cell other than the container itself; the loop ends when the iterator is
	 * empty or such a member is found.
	 */
	boolean isUsable()
	{
		if(target.isDerived())
			return false;
		if(target.isContainer())
		{
			CrystalAssert.assertTrue(target instanceof ContainerPlacement);
			ContainerPlacement container = (ContainerPlacement)target;
			if(container.isIndependent())
				return false;
			Set members = new HashSet();
			container.collectSelf(members, new ReportOptions());
			Iterator iterator = members.iterator();
			do
			{
				if(!iterator.hasNext())
					break;
				Object next = iterator.next();
				CrystalAssert.assertTrue(next instanceof CellValue);
				CellValue member = (CellValue)next;
				CrystalAssert.assertTrue(member != null);
				if(member.equals(container) || !member.isDerived())
					continue;
				return false;
			} while(true);
		}
		return true;
	}
}
