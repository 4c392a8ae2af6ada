/*
 * Fixed set of three options for showing a parameter on a panel, each with an int code and a text
 * name. from_int and from_string turn a code or name back into one of the shared instances, and
 * toString gives the name, so an option can be stored as either form and read back. The
 * constructor is private, so these three instances are the only ones and can be compared with ==.
 */
package com.dranetor.sdk.occa.report.reportsource;

public final class ParameterShowOnPanelOption {
   public static final int _doNotShow = 0;
   public static final int _editable = 1;
   public static final int _readOnly = 2;
   public static final String _doNotShowStr = "DoNotShow";
   public static final String _editableStr = "Editable";
   public static final String _readOnlyStr = "ReadOnly";
   public static final ParameterShowOnPanelOption doNotShow = new ParameterShowOnPanelOption(0);
   public static final ParameterShowOnPanelOption editable = new ParameterShowOnPanelOption(1);
   public static final ParameterShowOnPanelOption readOnly = new ParameterShowOnPanelOption(2);

   /**
    * Maps 0, 1 and 2 to the shared instances; any other value, such as 3 or -1, throws
    * IndexOutOfBoundsException instead of returning null.
    */
   public static final ParameterShowOnPanelOption from_int(int value) {
      switch(value) {
      case 0:
         return doNotShow;
      case 1:
         return editable;
      case 2:
         return readOnly;
      default:
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * The match is exact and case-sensitive, so "editable" throws IndexOutOfBoundsException; a null
    * text throws NullPointerException from the equals call.
    */
   public static final ParameterShowOnPanelOption from_string(String text) {
      if (text.equals("DoNotShow")) {
         return doNotShow;
      } else if (text.equals("Editable")) {
         return editable;
      } else if (text.equals("ReadOnly")) {
         return readOnly;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Gives the same names that from_string accepts, so from_string(x.toString()) returns x for
    * each of the three instances.
    */
   public String toString() {
      switch(this.value) {
      case 0:
         return "DoNotShow";
      case 1:
         return "Editable";
      case 2:
         return "ReadOnly";
      default:
         return null;
      }
   }

   private int value = 0;

   private ParameterShowOnPanelOption(int value) {
      this.value = value;
   }
}
