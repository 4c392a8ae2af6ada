package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
  The IArea interface defines a Report Area. 
  A Report Area contains formatting information and the Area Sections.
*/
public interface IArea extends IClone
{

  /**
     Gets the name of the report area.
   */
  java.lang.String getName();

  /**
     Sets the name of the report area.
   */
  void setName(java.lang.String value);

  /**
     Gets the kind of the report area.
   */
  AreaSectionKind getKind();

  /**
     Sets the kind of the report area.
   */
  void setKind(AreaSectionKind value);

  /**
     Gets the format information of the report area.
   */
  IAreaFormat getFormat();

  /**
     Sets the format information of the report area.
   */
  void setFormat(IAreaFormat value);

  /**
     Gets the Areas Sections object. 
     <p> The Areas Sections object contains a collection of Section Objects.
     @see com.jalrolor.sdk.occa.report.definition.Sections
   */
  Sections getSections();

  /**
     Sets the Areas Sections object. 
     <p> The Areas Sections object contains a collection of Section Objects.

     @see com.jalrolor.sdk.occa.report.definition.Sections
   */
  void setSections(Sections value);

}
