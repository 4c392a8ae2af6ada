/*
 * Holds a SectionFormat and a list of sections, both settable, plus a separate list of items.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.SectionFormat;

import java.util.ArrayList;

public interface SectionList {
   SectionFormat getSectionFormat();

   void setSections(ArrayList sections);

   ArrayList getSections();

   ArrayList getItems();

   void setSectionFormat(SectionFormat format);
}
