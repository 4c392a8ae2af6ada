/*
 * Gives report objects default labels made of a kind name and a running count kept per kind and
 * per instance.
 */
package com.jalrolor.sdk.occa.report.application;

class ReportObjectKindLabels {
   public static final int MIN_KIND = -2;
   public static final int NO_KIND = -1;
   public static String[] kindNames = new String[]{"Area", "Section", "Invalid", "Field", "Text", "Line", "Box", "Subreport", "Picture", "Chart", "Crosstab", "BlobField", "Map", "OlapGrid", "Drawing"};
   private int[] counters;

   ReportObjectKindLabels() {
      this.counters = new int[kindNames.length];

      for(int i = 0; i < kindNames.length; ++i) {
         this.counters[i] = 0;
      }

   }

   /**
    * Kind 7 maps to index 9, so the first call gives Chart1 and the next gives Chart2. Kinds
    * outside -2 to 12 fall outside the table.
    */
   public String nextKindLabel(int objKind) {
      // kinds start at -2, so shift them to index the name table
      int idx = objKind + 2;
      ++this.counters[idx];
      return kindNames[idx] + this.counters[idx];
   }
}
