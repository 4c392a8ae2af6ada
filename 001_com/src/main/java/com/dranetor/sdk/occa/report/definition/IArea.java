/*
 * Defines a report area through its format, kind, name and sections. Each has a getter and a
 * setter, and cloning comes from IClone.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IArea extends IClone {
   IAreaFormat getFormat();

   AreaSectionKind getKind();

   String getName();

   Sections getSections();

   void setFormat(IAreaFormat format);

   void setKind(AreaSectionKind kind);

   void setName(String name);

   void setSections(Sections sections);
}
