package com.jalrolor.sdk.occa.report.definition;

/**
  Specifies a BLOB field to be placed in the Report Definition.
*/
public interface IBlobFieldObject extends
   com.jalrolor.sdk.occa.report.definition.IGraphicObject
{

   /**
     Sets the name of the Blob Field Object's data source.
   */
   public void setDataSourceName( String value );

  /**
     Gets the name of the Blob Field Object's data source.
   */
   public String getDataSourceName();
}
