package com.jalrolor.reports.saveddata.reportstate90;

/**
 * Holds two ints and a flag, starting as 0, 0 and false.
 */
class e {
   public int if_ = 0;
   public int a = 0;
   public boolean do_ = false;

   e() {
   }
}
