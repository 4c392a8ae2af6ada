package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFFunctionEnums;

import java.io.IOException;

/** The term "formula", according to Excel, correspond to a single cell. */
public abstract class ExcelFormula
{
  /** Largest unsigned byte value. */
  static final int MAX_UBYTE = 0xFF;
  /** Largest signed byte value. */
  static final int MAX_SBYTE = 0x7F;
  /** Largest signed 16-bit value. */
  static final int MAX_INT16 = 0x7FFF;

  public abstract boolean isConstant();

  /** @return true, iff this formula can be written: its operands fit the function it calls. */
  public abstract boolean isValid();

  /** @return this formula as an array of bytes. */
  public abstract byte[] toBytes(final short col, final short row);
  
  /** @return true, iff this number was written. @param out the output to write to. @param value the number to write. */
  static boolean writeNumber(final IEndianWriter out, final Number value) throws IOException
  {
    // Only Double and Short are written; other Number types write nothing and return false.
    if (value instanceof Double) 
      return writeDouble(out, value.doubleValue());
    if (value instanceof Short)
      return writeShort(out, value.shortValue());
    return false;
  }
  
  /** @return true, iff this string was written. @param out the output to write to. @param value the string to write. */
  static boolean writeString(final IEndianWriter out, final String value) throws IOException
  {
    return out.writeByte(BIFFFunctionEnums.BIFFConstantOperands.STRING.getCode())
      && out.writeBytes(value.getBytes());
  }
  
  /** @return true, iff this boolean was written. @param out the output to write to. @param value the boolean to write. */
  static boolean writeBool(final IEndianWriter out, final boolean value) throws IOException
  {
    return out.writeByte(BIFFFunctionEnums.BIFFConstantOperands.BOOL.getCode())
      && out.writeIntAsByte(value ? 1 : 0);
  }
  
  /** @return true, iff this double was written. @param out the output to write to. @param value the double to write. */
  static boolean writeDouble(final IEndianWriter out, final double value) throws IOException
  {
    return out.writeByte(BIFFFunctionEnums.BIFFConstantOperands.NUMBER.getCode())
      && out.writeLong(Double.doubleToLongBits(Math.abs(value)))
      && (value >= 0 || out.writeByte(BIFFFunctionEnums.BIFFUnaryOperators.MINUS.getCode()));
  }

  /** @return true, iff this short value was written. @param out the output to write to. @param value the short value to write. */
  static boolean writeShort(final IEndianWriter out, final short value) throws IOException
  {
    return out.writeByte(BIFFFunctionEnums.BIFFConstantOperands.INT.getCode())
      && out.writeInt(Math.abs(value))
      && (value >= 0 || out.writeByte(BIFFFunctionEnums.BIFFUnaryOperators.MINUS.getCode()));
  }
}
