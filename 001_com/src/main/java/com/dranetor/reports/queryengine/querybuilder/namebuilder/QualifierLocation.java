package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Qualifier placement codes: 1 none, 2 at the start, 3 at the end. NameBuilder compares these
 * numeric values directly, so the codes must not change.
 */
public final class QualifierLocation
{
  private int code = 0;
  public static final int _unknown = 0;
  public static final int _noQualifier = 1;
  public static final int _qualifierAtStart = 2;
  public static final int _qualifierAtEnd = 3;
  public static final QualifierLocation unknown = new QualifierLocation(0);
  public static final QualifierLocation noQualifier = new QualifierLocation(1);
  public static final QualifierLocation qualifierAtStart = new QualifierLocation(2);
  public static final QualifierLocation qualifierAtEnd = new QualifierLocation(3);
  
  private QualifierLocation(int value)
  {
    this.code = value;
  }
  
  public static final QualifierLocation fromInt(int value)
  {
    switch (value)
    {
    case 0: 
      return unknown;
    case 1: 
      return noQualifier;
    case 2: 
      return qualifierAtStart;
    case 3: 
      return qualifierAtEnd;
    }
    CrystalAssert.ASSERT(false);
    // Unknown codes assert but still return a new instance, which matches no constant and whose
    // toString gives "".
    return new QualifierLocation(value);
  }
  
  public int value()
  {
    return this.code;
  }
  
  public String toString()
  {
    switch (this.code)
    {
    case 0: 
      return "unknown";
    case 1: 
      return "noQualifier";
    case 2: 
      return "qualifierAtStart";
    case 3: 
      return "qualifierAtEnd";
    }
    return "";
  }
}
