/*
 * Holds a first and last pass index and a flag, starting as 0, 0 and false.
 */
package com.jalrolor.reports.saveddata.reportstate90;

class PassRange {
   public int firstPassIndex = 0;
   public int lastPassIndex = 0;
   public boolean do_ = false;

   PassRange() {
   }
}
