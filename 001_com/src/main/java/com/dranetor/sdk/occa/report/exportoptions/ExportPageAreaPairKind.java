/*
 * Closed set of three page-area pairing kinds, each a shared constant that carries an int code,
 * with conversions to and from that code and two separate string spellings. The constructor is
 * private, so these three objects are the only instances and callers may compare them with ==.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public final class ExportPageAreaPairKind
{
  public static final int _noPageAreaPair = 0;
  public static final int _oncePerReport = 1;
  public static final int _forEachPage = 2;
  public static final ExportPageAreaPairKind noPageAreaPair = new ExportPageAreaPairKind(0);
  

  public static final ExportPageAreaPairKind oncePerReport = new ExportPageAreaPairKind(1);
  

  public static final ExportPageAreaPairKind forEachPage = new ExportPageAreaPairKind(2);
  

  /**
   * The initial 1 is always overwritten by the constructor.
   */
  private int code = 1;
  
  private ExportPageAreaPairKind(int code) {
    this.code = code;
  }
  
  /**
   * Any code other than 0, 1 or 2, for example 3, throws IndexOutOfBoundsException.
   */
  public static final ExportPageAreaPairKind from_int(int i) {
    switch (i) {
    case 0: 
      return noPageAreaPair;
    
    case 1: 
      return oncePerReport;
    
    case 2: 
      return forEachPage;
    }
    
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * Matching is exact and case-sensitive: "ForEachPage" gives forEachPage, "forEachPage" throws
   * IndexOutOfBoundsException, and a null argument throws NullPointerException.
   */
  public static final ExportPageAreaPairKind from_string(String s)
  {
    if (s.equals("NoPageAreaPair"))
      return noPageAreaPair;
    if (s.equals("OncePerReport"))
      return oncePerReport;
    if (s.equals("ForEachPage")) {
      return forEachPage;
    }
    throw new IndexOutOfBoundsException();
  }
  


  public String toString()
  {
    switch (code) {
    case 0: 
      return "NoPageAreaPair";
    
    case 1: 
      return "OncePerReport";
    
    case 2: 
      return "ForEachPage";
    }
    

    // Only reached for a code outside 0 to 2, which none of the three constants holds.
    return null;
  }
  
  /**
   * A second spelling that from_PageAreaExportTypeString reverses; forEachPage gives "onEachPage",
   * and that text maps back to forEachPage.
   */
  public String toPageAreaExportTypeString()
  {
    switch (code) {
    case 0: 
      return "none";
    
    case 1: 
      return "oncePerReport";
    
    case 2: 
      return "onEachPage";
    }
    

    return null;
  }
  
  public static final ExportPageAreaPairKind from_PageAreaExportTypeString(String s) {
    if (s.equals("none"))
      return noPageAreaPair;
    if (s.equals("oncePerReport"))
      return oncePerReport;
    if (s.equals("onEachPage")) {
      return forEachPage;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public int value()
  {
    return code;
  }
}
