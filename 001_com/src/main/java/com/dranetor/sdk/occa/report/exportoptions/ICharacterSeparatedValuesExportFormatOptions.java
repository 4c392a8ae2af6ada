/*
 * Declares paired getters and setters for delimited-text export options: delimiter and separator
 * strings, two formatting flags, an export mode, and separate section handling for report and
 * group sections. The two nested classes act as small enums that convert between codes, names and
 * instances. Unlike ExportPageAreaPairKind, both have public constructors, so code can create
 * instances other than the shared constants; such instances compare unequal with == even when
 * value() matches.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public abstract interface ICharacterSeparatedValuesExportFormatOptions
  extends IExportFormatOptions
{
  public abstract void setDelimiter(String delimiter);
  
  public abstract String getDelimiter();
  
  public abstract void setSeparator(String separator);
  
  public abstract String getSeparator();
  
  public abstract void setPreserveNumberFormatting(boolean preserveNumberFormatting);
  
  public abstract boolean getPreserveNumberFormatting();
  
  public abstract void setPreserveDateFormatting(boolean preserveDateFormatting);
  
  public abstract boolean getPreserveDateFormatting();
  
  public abstract ExportMode getExportMode();
  
  public abstract void setExportMode(ExportMode exportMode);
  
  public abstract ExportSectionsOption getReportSectionsOption();
  
  public abstract void setReportSectionsOption(ExportSectionsOption reportSectionsOption);
  
  public abstract ExportSectionsOption getGroupSectionsOption();
  
  public abstract void setGroupSectionsOption(ExportSectionsOption groupSectionsOption);
  
  public static final class ExportSectionsOption
  {
    public static final int _export = 0;
    public static final int _exportIsolated = 1;
    public static final int _doNotExport = 2;
    public static final ExportSectionsOption export = new ExportSectionsOption(0);
    

    public static final ExportSectionsOption exportIsolated = new ExportSectionsOption(1);
    

    public static final ExportSectionsOption doNotExport = new ExportSectionsOption(2);
    

    /**
     * The initial 0 is always overwritten by the constructor.
     */
    private int code = 0;
    
    public ExportSectionsOption(int code) { this.code = code; }
    
    /**
     * Codes 0 to 2 map to the shared constants; any other code throws IndexOutOfBoundsException.
     */
    public static final ExportSectionsOption from_int(int i)
    {
      switch (i) {
      case 0: 
        return export;
      
      case 1: 
        return exportIsolated;
      
      case 2: 
        return doNotExport;
      }
      
      throw new IndexOutOfBoundsException();
    }
    
    /**
     * Exact, case-sensitive names; other text throws IndexOutOfBoundsException.
     */
    public static final ExportSectionsOption from_string(String s)
    {
      if (s.equals("Export"))
        return export;
      if (s.equals("ExportIsolated"))
        return exportIsolated;
      if (s.equals("DoNotExport")) {
        return doNotExport;
      }
      throw new IndexOutOfBoundsException();
    }
    

    public String toString()
    {
      switch (code) {
      case 0: 
        return "Export";
      
      case 1: 
        return "ExportIsolated";
      
      case 2: 
        return "DoNotExport";
      }
      

      // Reached for an instance built with a code outside 0 to 2; new
      // ExportSectionsOption(5).toString() returns null.
      return null;
    }
    
    public int value() {
      return code;
    }
  }
  

  public static final class ExportMode
  {
    /**
     * Legacy uses code -1 and standard uses 0, so from_int(1) throws.
     */
    public static final int _legacyMode = -1;
    public static final int _standardMode = 0;
    public static final ExportMode legacyMode = new ExportMode(-1);
    
    public static final ExportMode standardMode = new ExportMode(0);
    
    private int code = 0;
    
    public ExportMode(int code) { this.code = code; }
    
    public static final ExportMode from_int(int i)
    {
      switch (i) {
      case -1: 
        return legacyMode;
      
      case 0: 
        return standardMode;
      }
      
      throw new IndexOutOfBoundsException();
    }
    
    /**
     * Accepts only "Legacy" and "Standard"; any other text throws IndexOutOfBoundsException.
     */
    public static final ExportMode from_string(String s)
    {
      if (s.equals("Legacy"))
        return legacyMode;
      if (s.equals("Standard")) {
        return standardMode;
      }
      throw new IndexOutOfBoundsException();
    }
    

    public String toString()
    {
      switch (code) {
      case -1: 
        return "Legacy";
      
      case 0: 
        return "Standard";
      }
      

      // Returned for an instance built through the public constructor with a code other than -1 or
      // 0.
      return null;
    }
    
    public int value() {
      return code;
    }
  }
}
