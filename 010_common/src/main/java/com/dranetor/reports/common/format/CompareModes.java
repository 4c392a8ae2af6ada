/*
 * Holds integer comparison-mode constants in several groups whose numbering overlaps. It also has
 * two helpers: one checks a mode against the accepted codes of group A, and the other maps the
 * upper four group D codes down to the lower four. Both helpers throw IllegalArgumentException on
 * any code they do not list. The class has a private constructor and only static members.
 */
package com.dranetor.reports.common.format;

public class CompareModes
{
// Comparison modes:
   public static final int GROUP_A_0                   = 0;
   /**
    * Shares the value 0 with GROUP_A_0, GROUP_C_0 and GROUP_D_0. Constants from different groups
    * cannot be told apart by value alone, so the group must be known from context.
    */
   public static final int GROUP_B_0                   = 0;
   public static final int GROUP_A_1                   = 1;
   public static final int GROUP_A_2                   = 2;
   public static final int GROUP_A_3                   = 3;
   public static final int GROUP_A_4                   = 4;
   public static final int GROUP_A_5                   = 5;
   public static final int GROUP_A_6                   = 6;
   public static final int GROUP_A_7                   = 7;
   public static final int GROUP_A_8                   = 8;
   public static final int GROUP_A_9                   = 9;
   
   public static final int GROUP_C_0                   = 0;
   public static final int GROUP_C_1                   = 1;
   public static final int GROUP_C_2                   = 2;
   public static final int GROUP_C_3                   = 3;
   public static final int GROUP_C_4                   = 4;
   public static final int GROUP_C_5                   = 5;
   
   public static final int GROUP_D_0                   = 0;
   public static final int GROUP_D_1                   = 1;
   public static final int GROUP_D_2                   = 2;
   public static final int GROUP_D_3                   = 3;
   public static final int GROUP_D_4                   = 4;
   public static final int GROUP_D_5                   = 5;
   public static final int GROUP_D_6                   = 6;
   public static final int GROUP_D_7                   = 7;
   public static final int GROUP_D_8                   = 8;
   public static final int GROUP_D_9                   = 9;
   public static final int GROUP_D_10                  = 10;
   public static final int GROUP_D_11                  = 11;
   public static final int GROUP_D_12                  = 12;
   public static final int GROUP_D_13                  = 13;
   
   /**
    * Group E starts at 1 and has no 0 entry.
    */
   public static final int GROUP_E_1                   = 1;
   public static final int GROUP_E_2                   = 2;
   public static final int GROUP_E_3                   = 3;
   public static final int GROUP_E_4                   = 4;
   public static final int GROUP_E_5                   = 5;
   public static final int GROUP_E_6                   = 6;
   public static final int GROUP_E_7                   = 7;
   public static final int GROUP_E_8                   = 8;

   // Accepts modes 0 to 7 and returns them unchanged.
   public static int validateGroupA( int compareMode )
   {
      // GROUP_A_8 and GROUP_A_9 have no case here, so passing 8 or 9 throws like any other
      // unlisted code.
      switch ( compareMode )
      {
      case GROUP_A_0:
         return GROUP_A_0;
      case GROUP_A_1:
         return GROUP_A_1;
      case GROUP_A_2:
         return GROUP_A_2;
      case GROUP_A_3:
         return GROUP_A_3;
      case GROUP_A_4:
         return GROUP_A_4;
      case GROUP_A_5:
         return GROUP_A_5;
      case GROUP_A_6:
         return GROUP_A_6;
      case GROUP_A_7:
         return GROUP_A_7;
      }
      throw new IllegalArgumentException();
   }

   // Maps modes 8 to 11 onto 0 to 3.
   public static int normalizeGroupB( int compareMode )
   {
      // Works by table lookup, in effect subtracting 4: GROUP_D_10 (10) returns GROUP_D_2 (2).
      // Codes 0 to 7 and 12 to 13 are not in the table and throw.
      switch ( compareMode )
      {
      case GROUP_D_8:
         return GROUP_D_0;
      case GROUP_D_9:
         return GROUP_D_1;
      case GROUP_D_10:
         return GROUP_D_2;
      case GROUP_D_11:
         return GROUP_D_3;
      }
      throw new IllegalArgumentException();
   }

   /**
    * Stops instantiation, since every member is static.
    */
   private CompareModes() {}
}
