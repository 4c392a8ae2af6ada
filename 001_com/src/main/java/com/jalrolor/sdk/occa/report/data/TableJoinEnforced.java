/*
 * Defines a closed set of join-enforcement values, each a shared object whose int code is 1, 2, 4
 * or 8, with conversions from that code, from a name, and back to the name. from_int and
 * from_string accept only those exact codes and case-sensitive names and throw
 * IndexOutOfBoundsException otherwise. For example, from_int(3) and from_string("both") both
 * throw.
 */
package com.jalrolor.sdk.occa.report.data;

public final class TableJoinEnforced {
   
   public static final int _notEnforced = 1;
   public static final int _from = 2;
   public static final int _to = 4;
   public static final int _both = 8;
   
   public static final TableJoinEnforced notEnforced = new TableJoinEnforced(_notEnforced);
   public static final TableJoinEnforced from = new TableJoinEnforced(_from);
   public static final TableJoinEnforced to = new TableJoinEnforced(_to);
   public static final TableJoinEnforced both = new TableJoinEnforced(_both);

   private int code = 0;
   private TableJoinEnforced(int i) {
      code = i;
   };

   public static final TableJoinEnforced from_int(int i) {
   	switch (i) {

         case _notEnforced :
         return notEnforced;

         case _from :
         return from;

         case _to :
         return to;

         case _both :
         return both;
      }

      throw new IndexOutOfBoundsException();
   }
   
   /**
    * The names are the ones toString returns, so parsing a printed value gives back the same
    * instance; a null name throws NullPointerException.
    */
   public static final TableJoinEnforced from_string(String s) {
   	if (s.equals("NotEnforced")) { 
         return notEnforced;
	   }
   
      else if (s.equals("From")) { 
         return from;
	   }
   
      else if (s.equals("To")) { 
         return to;
	   }
   
      else if (s.equals("Both")) { 
         return both;
	   }
   	
   	throw new IndexOutOfBoundsException();
   }
   
   public String toString() {
   	switch (code) {

         case _notEnforced :
         return "NotEnforced";

         case _from :
         return "From";

         case _to :
         return "To";

         case _both :
         return "Both";
      }
   	return "";
   }
   
   /**
    * Returns the code, e.g. 8 for both, which from_int maps back to the same instance.
    */
   public int value() {
   	return code;
   }
}
