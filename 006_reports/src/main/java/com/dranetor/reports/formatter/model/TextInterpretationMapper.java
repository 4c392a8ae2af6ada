/*
 * Maps a TextInterpretationType value to its content-model counterpart: 0 is uninterpreted text, 1
 * is RTF and 2 is HTML.
 */
package com.dranetor.reports.formatter.model;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.recordcontentmodel.IRCMTextInterpretationType;
import com.jalrolor.reports.reportdefinition.StringFieldProperties.TextInterpretationType;

class TextInterpretationMapper extends IRCMTextInterpretationType {
  private TextInterpretationMapper() {
    super(0);
  }
  
  static IRCMTextInterpretationType mapTextInterpretation(TextInterpretationType value) {
    switch (value.value()) {
      case 0:
        return uninterpreted;
      
      case 1:
        return rtf;
      
      case 2:
        return html;
      
      // Values outside 0 to 2 are reported through CrystalAssert and then rejected with
      // IndexOutOfBoundsException, so no default interpretation is ever returned.
      default:
        CrystalAssert.check(false, "unknown TextInterpretationType: " + value.toString());
        throw new IndexOutOfBoundsException();
    }
  }
}
