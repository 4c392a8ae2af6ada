package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RTFUtilitiesFunctionsTest
{
   @Test
   void bracesAndWideCharactersAreWrittenAsRtfEscapes()
   {
      // braces are escaped; U+4E2D and U+AC00 (above 32767, so negative) go out as \\uN control words
      assertEquals("a\\{b\\}\\u20013 ?\\u-21504 ?", RTFUtilitiesFunctions.convertTextToRTF(null, "a{b}\u4e2d\uac00"));
   }
}
