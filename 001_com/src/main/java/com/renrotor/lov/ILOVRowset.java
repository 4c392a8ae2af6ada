package com.renrotor.lov;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Cursor over list-of-values rows; getters take a column index, and wasNull reports whether the
 * last read was null.
 */
public abstract interface ILOVRowset
  extends IXMLSerializable, IClone
{
  public abstract boolean isAfterLast();
  
  public abstract boolean isReadOnly();
  
  public abstract boolean isForwardOnly();
  
  public abstract boolean isNullable();
  
  public abstract boolean wasNull();
  
  public abstract boolean isEmpty();
  
  public abstract ILOVField getField(int paramInt);
  
  public abstract RowsetType getRowsetType();
  
  public abstract int getColumnCount();
  
  public abstract int getRowCount();
  
  public abstract String getString(int paramInt);
  
  public abstract int getInt(int paramInt);
  
  public abstract long getLong(int paramInt);
  
  public abstract byte getByte(int paramInt);
  
  public abstract byte[] getBytes(int paramInt);
  
  public abstract double getDouble(int paramInt);
  
  public abstract float getFloat(int paramInt);
  
  public abstract BigDecimal getBigDecimal(int paramInt);
  
  public abstract boolean getBoolean(int paramInt);
  
  public abstract Date getDate(int paramInt);
  
  public abstract Time getTime(int paramInt);
  
  public abstract Timestamp getTimestamp(int paramInt);
  
  /**
   * Moves the cursor back so rows can be read again.
   */
  public abstract void rewind();
}
