/*
 * Encodes a variable-argument function call over cell ranges as formula bytes. The constructor
 * consolidates the ranges once, and that sorted set sets the operand order and argument count that
 * toBytes writes and the counts that isValid checks against the function's limits.
 */
package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFFunctionEnums;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.SortedSet;

public final class ExcelRangeFormula extends ExcelFormula
{
	private final SortedSet<ExcelCellRange> ranges;
	private final BIFFFunctionEnums.BIFFVariableArgFunction function;
	
	public ExcelRangeFormula(BIFFFunctionEnums.BIFFVariableArgFunction function, Collection<ExcelCellRange> ranges)
	{
		this.function = function;
		// Range and cell counts below come from the consolidated set, not from the collection
		// passed in.
		this.ranges = ExcelCellRange.consolidate(ranges);
	}
	
	/** A range formula refers to cells, so it is never constant. */
	@Override
	public boolean isConstant()
	{
		return false;
	}
	
	@Override
	public byte[] toBytes(short shiftCol, short shiftRow)
	{
		// 4 bytes for the function token, 9 bytes per range
		int size = 4 + ranges.size() * 9;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(size);
		try 
		{
			IEndianWriter writer = new EndianWriter(buffer);
			// Range operands are written before the function token that consumes them.
			for(ExcelCellRange range : ranges) range.writeTo(writer, shiftRow, shiftCol);
			
			writer.writeIntAsByte(0xFF & BIFFFunctionEnums.BIFFFunctionType.FuncVarR.getCode());
			writer.writeIntAsByte(0x7F & getRangeCount());
			writer.writeInt(0x7FFF & function.getCode());
		}
		catch(IOException e)
		{
			return null;
		} // cannot happen
		return buffer.toByteArray();
	}
	
	private int getRangeCount()
	{
		return ranges.size();
	}
	
	private int getTotalCellCount()
	{
		int count = 0;
		for (ExcelCellRange range : ranges) count += range.getCellCount();
		return count;
	}

	@Override
	public boolean isValid()
	{
		// Example: two 2x2 ranges give 8 cells and 2 arguments, which passes for a function with
		// minimum 1, default 1 and maximum 30.
		return function.getMinArgs() <= getTotalCellCount()
			&& function.getDefaultArgs() <= getRangeCount()
			&& getRangeCount() <= function.getMaxArgs();
	}
}
