/*
 * Enumeration of two alias kinds with fixed codes 1 and 2, offered both as shared instances and as
 * int constants.
 */
package com.jalrolor.proxy.remoteagent;

public final class ModifyAliasRequestOptions
{
  public static final int _tableAlias = 1;
  public static final int _tieldHeading = 2;
  public static final int _fieldHeading = 2;
  public static final ModifyAliasRequestOptions tableAlias = new ModifyAliasRequestOptions(1);
  /**
   * A separate instance with code 2 that from_int and from_string never return. Compare it with
   * fieldHeading by value(), not by identity.
   */
  public static final ModifyAliasRequestOptions tieldHeading = new ModifyAliasRequestOptions(2);
  public static final ModifyAliasRequestOptions fieldHeading = new ModifyAliasRequestOptions(2);
  private int code = 1;
  
  private ModifyAliasRequestOptions(int i)
  {
    this.code = i;
  }
  
  public static final ModifyAliasRequestOptions from_int(int i)
  {
    switch (i)
    {
    case 1: 
      return tableAlias;
    case 2: 
      return fieldHeading;
    }
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * Matching is case-sensitive and accepts both heading spellings. Anything else throws
   * IndexOutOfBoundsException, and null throws NullPointerException.
   */
  public static final ModifyAliasRequestOptions from_string(String s)
  {
    if (s.equals("TableAlias")) {
      return tableAlias;
    }
    if (s.equals("FieldHeading") || s.equals("TieldHeading")) {
      return fieldHeading;
    }
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * The names start in lower case, so from_string does not accept this output.
   */
  public String toString()
  {
    switch (this.code)
    {
    case 1: 
      return "tableAlias";
    case 2: 
      return "fieldHeading";
    }
    return null;
  }
  
  public int value()
  {
    return this.code;
  }
}
