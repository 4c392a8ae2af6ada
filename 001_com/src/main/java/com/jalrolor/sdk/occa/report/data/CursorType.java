/*
 * Fixed two-member enumeration of cursor modes, where each instance pairs an int code with a
 * string name. from_int and from_string map codes and names back to the shared constants and throw
 * IndexOutOfBoundsException for anything else. toString returns exactly the names that from_string
 * accepts.
 */
package com.jalrolor.sdk.occa.report.data;

public final class CursorType
{
  public static final int _readOnly = 0;
  public static final int _readAndWrite = 1;
  public static final CursorType readOnly = new CursorType(_readOnly);
  public static final CursorType readAndWrite = new CursorType(_readAndWrite);
  private int code = 0;
  
  private CursorType(int value)
  {
    code = value;
  }
  
  public static final CursorType from_int(int id)
  {
    switch (id)
    {
    case _readOnly: 
      return readOnly;
    case _readAndWrite: 
      return readAndWrite;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public static final CursorType from_string(String name)
  {
    // Names match case-sensitively, and a null name throws NullPointerException.
    if (name.equals("ReadOnly")) {
      return readOnly;
    }
    if (name.equals("ReadWrite")) {
      return readAndWrite;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public String toString()
  {
    switch (code)
    {
    case _readOnly: 
      return "ReadOnly";
    case _readAndWrite: 
      return "ReadWrite";
    }
    return null;
  }
  
  public int value()
  {
    return code;
  }
}
