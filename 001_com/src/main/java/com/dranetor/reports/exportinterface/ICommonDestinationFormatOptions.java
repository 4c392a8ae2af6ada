/*
 * Declares the output naming options, a base file name and an output directory, on top of the
 * generic named property access of IExportFormatProperties.
 */
package com.dranetor.reports.exportinterface;

public interface ICommonDestinationFormatOptions extends IExportFormatProperties
{
  public abstract String  getBaseFileName();                 
  public abstract void    setBaseFileName(String filename);  
  public abstract String  getOutputDirectory();              
  public abstract void    setOutputDirectory(String dir);    
}//interface ICommonDestinationFormatOptions extends IExportFormatProperties
