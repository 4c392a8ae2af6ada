package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.exporters.excel.libs.biff.sst.IBIFFString;

/** A value from the cell for the Excel plugin. */
public final class ExcelCellValue
{
  /** The type of value contained in this cell. */
  private enum ValueType
  {
    UnknownType,
    NumericValue,
    FormulaValue,
    BIFFStringValue,
    ;
    
    /** @return a copy of the internal list. */
    public static ValueType[] copyValues()
    {
      return values().clone();
    }
  }

  /** The type of value contained in this cell. */
  private ValueType type;

  /** Numeric value. */
  private double number;
  /** Formula content. */
  private ExcelFormula formula;
  /** BIFF string content. */
  private IBIFFString string;

  
  /** Creates an empty cell value. */
  public ExcelCellValue()
  {
    // This is the only state in which hasValue is false, apart from after clear.
    type = ValueType.UnknownType;
    number = 0.0;
    formula = null;
    string = null;
  }

  /** Creates a numeric cell value. @param number the number used to set the value of this cell */
  public ExcelCellValue(double number)
  {
    setNumber(number);
  }

  /** Creates a formula cell value. @param formula the formula used to set the value of this cell */
  public ExcelCellValue(ExcelFormula formula)
  {
    setFormula(formula);
  }

  /** Creates a string cell value. @param value the intern string used to set the value of this cell */
  public ExcelCellValue(IBIFFString value)
  {
    setString(value);
  }

  /** @return true, iff this cell contains one type of value. */
  public boolean hasValue()
  {
    return type != ValueType.UnknownType;
  }
  
  /** @return the cell value seen as a double. */
  public double getNumber()
  {
    return number;
  }
  
  /** @return the cell value seen as a long. */
  public long getLong()
  {
    // Casts truncate toward zero, so 2.9 gives 2 and -2.9 gives -2, and NaN gives 0.
    return (long) number;
  }
  
  /** @return the cell value seen as an int. */
  public int getInt()
  {
    return (int) number;
  }
  
  /** @return the cell value seen as a short. */
  public short getShort()
  {
    // The value is truncated to an int and then keeps only its low 16 bits, so 70000.0 gives 4464.
    return (short) number;
  }
  
  /** @return the cell value seen as a byte. */
  public byte getByte()
  {
    return (byte) number;
  }
  
  /** @return the formula set into this cell. */
  public ExcelFormula getFormula()
  {
    return formula;
  }
  
  /** @return the cell value seen as interned string. */
  public IBIFFString getString()
  {
    return string;
  }

  /** Clears this cell value and set it to null. */
  public void clear()
  {
    number = 0.0;
    formula = null;
    string = null;
    type = ValueType.UnknownType;
  }

  /** @param value the value to set. */
  public void setNumber(double value)
  {
    // Each setter changes only its own field and the type; values stored by other setters remain
    // until clear.
    number = value;
    type = ValueType.NumericValue;
  }

  /** @param value the value to set. */
  public void setFormula(ExcelFormula value)
  {
    formula = value;
    type = ValueType.FormulaValue;
  }

  /** @param value the value to set. */
  public void setString(IBIFFString value)
  {
    string = value;
    type = ValueType.BIFFStringValue;
  }

}
