/*
 * Two-valued state with exactly two shared instances; the private constructor makes reference
 * comparison and value comparison equivalent.
 */
package com.jalrolor.proxy.remoteagent;

public final class UnitState {
   public static final int UNDONE_VALUE = 0;
   public static final int DONE_VALUE = 1;
   public static final UnitState UNDONE = new UnitState(UNDONE_VALUE);
   public static final UnitState DONE = new UnitState(DONE_VALUE);
   private int value = 0;

   private UnitState(int innerValue) {
      this.value = innerValue;
   }

   /**
    * Maps 0 and 1 back to those instances; any other value throws IndexOutOfBoundsException.
    */
   public static UnitState fromValue(int value) {
      switch (value) {
         case UNDONE_VALUE:
            return UNDONE;
         case DONE_VALUE:
            return DONE;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   public int getValue() {
      return this.value;
   }
}
