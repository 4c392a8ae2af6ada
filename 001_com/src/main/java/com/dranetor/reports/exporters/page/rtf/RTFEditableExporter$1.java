/*
 * Builds two lookup tables that turn enum constants into small case numbers for a switch. Each
 * array is indexed by a constant's ordinal, so section types map to 1 through 6 and the centred,
 * right and decimal alignments map to 1 through 3.
 */
package com.dranetor.reports.exporters.page.rtf;

import com.dranetor.reports.formattedlinemodel.LMTypes;
import com.priterio.sdk.enums.AlignmentType;

class RTFEditableExporter$1 {
  static final int[] alignmentSwitchMap;
  /**
   * Sized to the count of section-type constants so that every ordinal is a valid index; for
   * example, LMST_PAGEBODY's slot holds 6.
   */
  static final int[] sectionTypeSwitchMap = new int[LMTypes.LMSectionType.values().length];
  static {
    // Each assignment has its own catch, so a constant missing from the enum at run time leaves
    // only its own slot at 0 and class loading still succeeds.
    try {
      RTFEditableExporter$1.sectionTypeSwitchMap[LMTypes.LMSectionType.LMST_PAGEHEADER.ordinal()] = 
        1;
    } catch (NoSuchFieldError e) {
    }
    try {
      RTFEditableExporter$1.sectionTypeSwitchMap[LMTypes.LMSectionType.LMST_PAGEFOOTER.ordinal()] = 
        2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try {
      RTFEditableExporter$1.sectionTypeSwitchMap[LMTypes.LMSectionType.LMST_REPORTHEADER.ordinal()] = 
        3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try {
      RTFEditableExporter$1.sectionTypeSwitchMap[LMTypes.LMSectionType.LMST_REPORTFOOTER.ordinal()] = 
        4;
    }
    catch (NoSuchFieldError e)
    {
    }
    try {
      RTFEditableExporter$1.sectionTypeSwitchMap[LMTypes.LMSectionType.LMST_UNKNOWN.ordinal()] = 
        5;
    }
    catch (NoSuchFieldError e)
    {
    }
    try {
      RTFEditableExporter$1.sectionTypeSwitchMap[LMTypes.LMSectionType.LMST_PAGEBODY.ordinal()] = 
        6;
    }
    catch (NoSuchFieldError e)
    {
    }
    
    // Alignments other than these three keep 0.
    alignmentSwitchMap = new int[AlignmentType.values().length];
    try {
      RTFEditableExporter$1.alignmentSwitchMap[AlignmentType.centred.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      RTFEditableExporter$1.alignmentSwitchMap[AlignmentType.right.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      RTFEditableExporter$1.alignmentSwitchMap[AlignmentType.decimal.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {
    }
  }
}
