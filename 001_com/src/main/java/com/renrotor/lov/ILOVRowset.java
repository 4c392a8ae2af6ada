/*
 * Declares a cursor over rows of data. Its typed getters take a column index and return that
 * column's value as a string, a number, bytes, a boolean or a java.sql date or time type. It also
 * reports the row and column counts, the ILOVField for each column, whether the last read value
 * was null, and flags for empty, read-only, forward-only and nullable rowsets. rewind returns the
 * cursor to the start.
 */
package com.renrotor.lov;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public abstract interface ILOVRowset
  extends IXMLSerializable, IClone
{
  public abstract boolean isAfterLast();
  
  public abstract boolean isReadOnly();
  
  public abstract boolean isForwardOnly();
  
  public abstract boolean isNullable();
  
  public abstract boolean wasNull();
  
  public abstract boolean isEmpty();
  
  public abstract ILOVField getField(int columnIndex);
  
  public abstract RowsetType getRowsetType();
  
  public abstract int getColumnCount();
  
  public abstract int getRowCount();
  
  public abstract String getString(int columnIndex);
  
  public abstract int getInt(int columnIndex);
  
  public abstract long getLong(int columnIndex);
  
  public abstract byte getByte(int columnIndex);
  
  public abstract byte[] getBytes(int columnIndex);
  
  public abstract double getDouble(int columnIndex);
  
  public abstract float getFloat(int columnIndex);
  
  public abstract BigDecimal getBigDecimal(int columnIndex);
  
  public abstract boolean getBoolean(int columnIndex);
  
  public abstract Date getDate(int columnIndex);
  
  public abstract Time getTime(int columnIndex);
  
  public abstract Timestamp getTimestamp(int columnIndex);
  
  public abstract void rewind();
}
