/*
 * Holds eight tag strings in final fields. The constructor replaces each null argument with an
 * empty string, so no field is ever null.
 */
package com.dranetor.reports.reportdefinition;

class TagNames {
   final String tagFirst;
   final String tagSecond;
   final String tagThird;
   final String tagFourth;
   final String tagFifth;
   final String tagSixth;
   final String tagSeventh;
   final String tagEighth;

   /**
    * For example, passing null as the third argument leaves tagThird empty, while the other seven
    * keep their arguments.
    */
   TagNames(String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth) {
      this.tagFirst = first != null ? first : "";
      this.tagSecond = second != null ? second : "";
      this.tagThird = third != null ? third : "";
      this.tagFourth = fourth != null ? fourth : "";
      this.tagFifth = fifth != null ? fifth : "";
      this.tagSixth = sixth != null ? sixth : "";
      this.tagSeventh = seventh != null ? seventh : "";
      this.tagEighth = eighth != null ? eighth : "";
   }
}
