/*
 * Builds a table indexed by LineStyle ordinal that maps dashLine to 1, dotLine to 2 and every
 * other style to 0. Each entry sits in its own try, so a missing constant only leaves that entry
 * at 0.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.priterio.sdk.enums.LineStyle;

class DClosure {
   static final int[] lineStyleIndex = new int[LineStyle.values().length];

   static {
      try {
         lineStyleIndex[LineStyle.dashLine.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         lineStyleIndex[LineStyle.dotLine.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

   }
}
