/*
 * Defines closed sets of chart settings. Each set is a final nested class holding one shared
 * instance per allowed integer code. In every nested class, a static block builds the instances
 * through a private constructor. forValue turns a stored code back into that same instance and
 * throws IndexOutOfBoundsException for any other code. isValid reports whether forValue would
 * succeed, getValue returns the code, and toString gives a camel-case name. Since only the static
 * blocks call the constructors, forValue(x.getValue()) returns x itself, and == compares
 * instances. The forValue, isValid and toString switches and the static block of each class must
 * list the same codes, so a new constant touches all four.
 */
package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

public class ChartOptions
{
   
   /**
    * Seventeen view settings whose codes run without gaps from 0 (CUSTOM_VIEW) to 16 (MAX_VIEW).
    * The *_CODE fields are compile-time constants, so classes that read them get the number copied
    * in when they compile; renumbering a code means rebuilding those classes too, or their
    * compiled codes stop matching the instances here. The instance fields are blank finals, and
    * the compiler rejects the class unless the static block assigns each one exactly once.
    */
   public static final class ViewType
   {
      // Instances
      public static final ViewType CUSTOM_VIEW;
      public static final ViewType STANDARD_VIEW;
      public static final ViewType TALL_VIEW;
      public static final ViewType TOP_VIEW;
      public static final ViewType DISTORTED_VIEW;
      public static final ViewType SHORT_VIEW;
      public static final ViewType GROUP_EYE_VIEW;
      public static final ViewType GROUP_EMPHASIS_VIEW;
      public static final ViewType FEW_SERIES_VIEW;
      public static final ViewType FEW_GROUPS_VIEW;
      public static final ViewType DISTORTED_STD_VIEW;
      public static final ViewType THICK_GROUPS_VIEW;
      public static final ViewType SHORTER_VIEW;
      public static final ViewType THICK_SERIES_VIEW;
      public static final ViewType THICK_STD_VIEW;
      public static final ViewType BIRDS_EYE_VIEW;
      public static final ViewType MAX_VIEW;
      
      // Static
      public static final int CUSTOM_VIEW_CODE = 0;
      public static final int STANDARD_VIEW_CODE = 1;
      public static final int TALL_VIEW_CODE = 2;
      public static final int TOP_VIEW_CODE = 3;
      public static final int DISTORTED_VIEW_CODE = 4;
      public static final int SHORT_VIEW_CODE = 5;
      public static final int GROUP_EYE_VIEW_CODE = 6;
      public static final int GROUP_EMPHASIS_VIEW_CODE = 7;
      public static final int FEW_SERIES_VIEW_CODE = 8;
      public static final int FEW_GROUPS_VIEW_CODE = 9;
      public static final int DISTORTED_STD_VIEW_CODE = 10;
      public static final int THICK_GROUPS_VIEW_CODE = 11;
      public static final int SHORTER_VIEW_CODE = 12;
      public static final int THICK_SERIES_VIEW_CODE = 13;
      public static final int THICK_STD_VIEW_CODE = 14;
      public static final int BIRDS_EYE_VIEW_CODE = 15;
      public static final int MAX_VIEW_CODE = 16;

      /**
       * The integer code this instance stands for. It is final and set only through the
       * constructor, so an instance keeps the same code from the moment the static block builds
       * it.
       */
      private final int value;

      /**
       * Private, so the static block below is the only place in this file that makes ViewType
       * objects. That is what lets forValue hand back shared instances and lets callers compare
       * them with ==, since equals is not overridden.
       */
      private ViewType( int value )
      {
         this.value = value;
      }

      /**
       * Maps a stored code back to its shared instance through a switch over the literal codes, so
       * forValue(3) returns the very object held in TOP_VIEW and forValue(3).getValue() is 3. Any
       * code outside 0 to 16, such as -1 or 17, reaches the default branch and throws an
       * IndexOutOfBoundsException with no message. The exception is unchecked, so the throws
       * clause does not force callers to catch it; test codes from outside with isValid first.
       */
      public static ViewType forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return CUSTOM_VIEW;
            case 1:
               return STANDARD_VIEW;
            case 2:
               return TALL_VIEW;
            case 3:
               return TOP_VIEW;
            case 4:
               return DISTORTED_VIEW;
            case 5:
               return SHORT_VIEW;
            case 6:
               return GROUP_EYE_VIEW;
            case 7:
               return GROUP_EMPHASIS_VIEW;
            case 8:
               return FEW_SERIES_VIEW;
            case 9:
               return FEW_GROUPS_VIEW;
            case 10:
               return DISTORTED_STD_VIEW;
            case 11:
               return THICK_GROUPS_VIEW;
            case 12:
               return SHORTER_VIEW;
            case 13:
               return THICK_SERIES_VIEW;
            case 14:
               return THICK_STD_VIEW;
            case 15:
               return BIRDS_EYE_VIEW;
            case 16:
               return MAX_VIEW;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * Accepts exactly the codes forValue maps, 0 through 16, so isValid(v) being true means
       * forValue(v) returns instead of throwing. For example, isValid(17) is false and
       * forValue(17) throws. This case list has to change together with forValue, toString and the
       * static block.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the code the instance was built with; feeding it back to forValue yields this same
       * instance, e.g. TALL_VIEW.getValue() is 2 and forValue(2) is TALL_VIEW.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Gives a camel-case name per code rather than the constant's own name, so TOP_VIEW prints
       * as topView; string concatenation of an instance produces these names too.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "customView";
            case 1:
               return "standardView";
            case 2:
               return "tallView";
            case 3:
               return "topView";
            case 4:
               return "distortedView";
            case 5:
               return "shortView";
            case 6:
               return "groupEyeView";
            case 7:
               return "groupEmphasisView";
            case 8:
               return "fewSeriesView";
            case 9:
               return "fewGroupsView";
            case 10:
               return "distortedStdView";
            case 11:
               return "thickGroupsView";
            case 12:
               return "shorterView";
            case 13:
               return "thickSeriesView";
            case 14:
               return "thickStdView";
            case 15:
               return "birdsEyeView";
            case 16:
               return "maxView";
            default:
               // Each instance is built with one of the seventeen listed codes, so this branch is
               // reached only if a code is added to the static block without a matching case here.
               // Assertions.check is handed false to flag that; if the call returns, the result is
               // an empty string.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Runs once during class initialization, before outside code can read the instances, and
       * builds one object per code in declaration order. Dropping a line here leaves a blank final
       * unassigned and the class no longer compiles.
       */
      static
      {
         CUSTOM_VIEW = new ViewType( CUSTOM_VIEW_CODE );
         STANDARD_VIEW = new ViewType( STANDARD_VIEW_CODE );
         TALL_VIEW = new ViewType( TALL_VIEW_CODE );
         TOP_VIEW = new ViewType( TOP_VIEW_CODE );
         DISTORTED_VIEW = new ViewType( DISTORTED_VIEW_CODE );
         SHORT_VIEW = new ViewType( SHORT_VIEW_CODE );
         GROUP_EYE_VIEW = new ViewType( GROUP_EYE_VIEW_CODE );
         GROUP_EMPHASIS_VIEW = new ViewType( GROUP_EMPHASIS_VIEW_CODE );
         FEW_SERIES_VIEW = new ViewType( FEW_SERIES_VIEW_CODE );
         FEW_GROUPS_VIEW = new ViewType( FEW_GROUPS_VIEW_CODE );
         DISTORTED_STD_VIEW = new ViewType( DISTORTED_STD_VIEW_CODE );
         THICK_GROUPS_VIEW = new ViewType( THICK_GROUPS_VIEW_CODE );
         SHORTER_VIEW = new ViewType( SHORTER_VIEW_CODE );
         THICK_SERIES_VIEW = new ViewType( THICK_SERIES_VIEW_CODE );
         THICK_STD_VIEW = new ViewType( THICK_STD_VIEW_CODE );
         BIRDS_EYE_VIEW = new ViewType( BIRDS_EYE_VIEW_CODE );
         MAX_VIEW = new ViewType( MAX_VIEW_CODE );
      }
   }

   /**
    * Thirteen number display settings with contiguous codes 0 through 12, on the same pattern as
    * ViewType. Codes follow declaration order, so CUSTOM_NUMBER_FORMAT is 8, in the middle of the
    * range, unlike CUSTOM_VIEW, which is 0 in ViewType.
    */
   public static final class NumberFormat2
   {
      // Instances
      public static final NumberFormat2 NO_DECIMAL;
      public static final NumberFormat2 ONE_DECIMAL;
      public static final NumberFormat2 TWO_DECIMAL;
      public static final NumberFormat2 CURRENCY_NO_DECIMAL;
      public static final NumberFormat2 CURRENCY_TWO_DECIMAL;
      public static final NumberFormat2 PERCENT_NO_DECIMAL;
      public static final NumberFormat2 PERCENT_ONE_DECIMAL;
      public static final NumberFormat2 PERCENT_TWO_DECIMAL;
      public static final NumberFormat2 CUSTOM_NUMBER_FORMAT;
      public static final NumberFormat2 THOUSANDS_NO_DECIMAL;
      public static final NumberFormat2 MILLIONS_NO_DECIMAL;
      public static final NumberFormat2 CURRENCY_THOUSANDS;
      public static final NumberFormat2 CURRENCY_MILLIONS;
      
      // Static
      public static final int NO_DECIMAL_CODE = 0;
      public static final int ONE_DECIMAL_CODE = 1;
      public static final int TWO_DECIMAL_CODE = 2;
      public static final int CURRENCY_NO_DECIMAL_CODE = 3;
      public static final int CURRENCY_TWO_DECIMAL_CODE = 4;
      public static final int PERCENT_NO_DECIMAL_CODE = 5;
      public static final int PERCENT_ONE_DECIMAL_CODE = 6;
      public static final int PERCENT_TWO_DECIMAL_CODE = 7;
      public static final int CUSTOM_NUMBER_FORMAT_CODE = 8;
      public static final int THOUSANDS_NO_DECIMAL_CODE = 9;
      public static final int MILLIONS_NO_DECIMAL_CODE = 10;
      public static final int CURRENCY_THOUSANDS_CODE = 11;
      public static final int CURRENCY_MILLIONS_CODE = 12;

      /**
       * The code from 0 to 12 that getValue returns and all three switches test.
       */
      private final int value;

      /**
       * Private; only the static block calls it, so the thirteen constants are the only
       * NumberFormat2 objects created in this file.
       */
      private NumberFormat2( int value )
      {
         this.value = value;
      }

      /**
       * Returns the shared instance for a code, e.g. forValue(10) is MILLIONS_NO_DECIMAL and
       * forValue(3) is CURRENCY_NO_DECIMAL. Codes below 0 or above 12 throw
       * IndexOutOfBoundsException without a message, so codes read from storage should pass
       * isValid first.
       */
      public static NumberFormat2 forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return NO_DECIMAL;
            case 1:
               return ONE_DECIMAL;
            case 2:
               return TWO_DECIMAL;
            case 3:
               return CURRENCY_NO_DECIMAL;
            case 4:
               return CURRENCY_TWO_DECIMAL;
            case 5:
               return PERCENT_NO_DECIMAL;
            case 6:
               return PERCENT_ONE_DECIMAL;
            case 7:
               return PERCENT_TWO_DECIMAL;
            case 8:
               return CUSTOM_NUMBER_FORMAT;
            case 9:
               return THOUSANDS_NO_DECIMAL;
            case 10:
               return MILLIONS_NO_DECIMAL;
            case 11:
               return CURRENCY_THOUSANDS;
            case 12:
               return CURRENCY_MILLIONS;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True for exactly the codes 0 to 12 that forValue accepts; isValid(13) is false, matching
       * forValue(13) throwing.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the code fixed at construction; forValue(getValue()) gives this instance back.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Names each code in camel case, e.g. code 4 gives currencyTwoDecimal and code 12 gives
       * currencyMillions.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "noDecimal";
            case 1:
               return "oneDecimal";
            case 2:
               return "twoDecimal";
            case 3:
               return "currencyNoDecimal";
            case 4:
               return "currencyTwoDecimal";
            case 5:
               return "percentNoDecimal";
            case 6:
               return "percentOneDecimal";
            case 7:
               return "percentTwoDecimal";
            case 8:
               return "customNumberFormat";
            case 9:
               return "thousandsNoDecimal";
            case 10:
               return "millionsNoDecimal";
            case 11:
               return "currencyThousands";
            case 12:
               return "currencyMillions";
            default:
               // Reachable only if an instance is built with a code missing from this switch;
               // Assertions.check receives false and, should it return, the empty string comes
               // back.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Creates the thirteen shared instances once when the class initializes; each blank final
       * above must be assigned here exactly once or compilation fails.
       */
      static
      {
         NO_DECIMAL = new NumberFormat2( NO_DECIMAL_CODE );
         ONE_DECIMAL = new NumberFormat2( ONE_DECIMAL_CODE );
         TWO_DECIMAL = new NumberFormat2( TWO_DECIMAL_CODE );
         CURRENCY_NO_DECIMAL = new NumberFormat2( CURRENCY_NO_DECIMAL_CODE );
         CURRENCY_TWO_DECIMAL = new NumberFormat2( CURRENCY_TWO_DECIMAL_CODE );
         PERCENT_NO_DECIMAL = new NumberFormat2( PERCENT_NO_DECIMAL_CODE );
         PERCENT_ONE_DECIMAL = new NumberFormat2( PERCENT_ONE_DECIMAL_CODE );
         PERCENT_TWO_DECIMAL = new NumberFormat2( PERCENT_TWO_DECIMAL_CODE );
         CUSTOM_NUMBER_FORMAT = new NumberFormat2( CUSTOM_NUMBER_FORMAT_CODE );
         THOUSANDS_NO_DECIMAL = new NumberFormat2( THOUSANDS_NO_DECIMAL_CODE );
         MILLIONS_NO_DECIMAL = new NumberFormat2( MILLIONS_NO_DECIMAL_CODE );
         CURRENCY_THOUSANDS = new NumberFormat2( CURRENCY_THOUSANDS_CODE );
         CURRENCY_MILLIONS = new NumberFormat2( CURRENCY_MILLIONS_CODE );
      }
   }

   /**
    * Four layout settings with codes 0 to 3. The instance fields are declared with NONE_LAYOUT
    * last, but its code is 0 and PERCENT_LAYOUT's is 1, so declaration order is not code order
    * here. Anything that sorts or indexes by getValue puts NONE_LAYOUT first.
    */
   public static final class LayoutType
   {
      // Instances
      public static final LayoutType PERCENT_LAYOUT;
      public static final LayoutType AMOUNT_LAYOUT;
      public static final LayoutType BOTH_LAYOUT;
      public static final LayoutType NONE_LAYOUT;
      
      // Statics
      public static final int NONE_LAYOUT_CODE = 0;
      public static final int PERCENT_LAYOUT_CODE = 1;
      public static final int AMOUNT_LAYOUT_CODE = 2;
      public static final int BOTH_LAYOUT_CODE = 3;

      /**
       * Switches on the code, not on declaration order: forValue(0) returns NONE_LAYOUT and
       * forValue(1) returns PERCENT_LAYOUT. Codes outside 0 to 3 throw IndexOutOfBoundsException.
       */
      public static LayoutType forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return NONE_LAYOUT;
            case 1:
               return PERCENT_LAYOUT;
            case 2:
               return AMOUNT_LAYOUT;
            case 3:
               return BOTH_LAYOUT;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True for 0 through 3, the same set forValue accepts, so a true result means forValue will
       * not throw for that code.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
            case 2:
            case 3:
               return true;
            default:
               return false;
         }
      }

      /**
       * Code for this instance, 0 to 3; sitting below the static methods changes nothing, since
       * only the constructor writes it and only instance methods read it.
       */
      private final int value;
      
      /**
       * Returns the stored code, so NONE_LAYOUT.getValue() is 0 even though that constant is
       * declared last.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Private; only the static block below calls it, so these four objects are the whole set.
       */
      private LayoutType( int value )
      {
         this.value = value;
      }

      /**
       * Maps each code to a camel-case name, e.g. NONE_LAYOUT with code 0 prints as noneLayout and
       * BOTH_LAYOUT with code 3 as bothLayout.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "noneLayout";
            case 1:
               return "percentLayout";
            case 2:
               return "amountLayout";
            case 3:
               return "bothLayout";
            default:
               // Not reached for the four built instances; an instance with an unlisted code would
               // make Assertions.check see false and, if that returns, produce an empty string.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Builds the instances in the order PERCENT, AMOUNT, BOTH, NONE. The order only sets
       * creation sequence, because each instance takes its code from its own constant.
       */
      static
      {
         PERCENT_LAYOUT = new LayoutType( PERCENT_LAYOUT_CODE );
         AMOUNT_LAYOUT = new LayoutType( AMOUNT_LAYOUT_CODE );
         BOTH_LAYOUT = new LayoutType( BOTH_LAYOUT_CODE );
         NONE_LAYOUT = new LayoutType( NONE_LAYOUT_CODE );
      }
   }

   /**
    * Four placement settings with codes 0 to 3 in declaration order, from PLACE_RIGHT at 0 to
    * CUSTOM_PLACEMENT at 3.
    */
   public static final class PlacementType
   {
      // Instances
      public static final PlacementType PLACE_RIGHT;
      public static final PlacementType PLACE_LEFT;
      public static final PlacementType PLACE_BOTTOM;
      public static final PlacementType CUSTOM_PLACEMENT;
      
      // Statics
      public static final int PLACE_RIGHT_CODE = 0;
      public static final int PLACE_LEFT_CODE = 1;
      public static final int PLACE_BOTTOM_CODE = 2;
      public static final int CUSTOM_PLACEMENT_CODE = 3;

      /**
       * The code 0 to 3 fixed at construction and read by getValue and toString.
       */
      private final int value;

      /**
       * Private so the four constants stay the only PlacementType objects and comparison with ==
       * holds.
       */
      private PlacementType( int value )
      {
         this.value = value;
      }

      /**
       * Returns the shared constant for codes 0 to 3, e.g. forValue(2) is PLACE_BOTTOM; any other
       * code throws IndexOutOfBoundsException.
       */
      public static PlacementType forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return PLACE_RIGHT;
            case 1:
               return PLACE_LEFT;
            case 2:
               return PLACE_BOTTOM;
            case 3:
               return CUSTOM_PLACEMENT;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * Accepts the same four codes as forValue; use it to screen an integer before converting it.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
            case 2:
            case 3:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the construction code; forValue of that code is this instance.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Camel-case name per code, e.g. code 3 gives customPlacement and code 0 gives placeRight.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "placeRight";
            case 1:
               return "placeLeft";
            case 2:
               return "placeBottom";
            case 3:
               return "customPlacement";
            default:
               // Only an instance with a code outside 0 to 3 gets here; Assertions.check is passed
               // false, and if it returns the method yields an empty string.
               Assertions.check( false );
               return "";
         }
      }

      /**
       * Builds the four placement instances once, in code order, during class initialization.
       */
      static
      {
         PLACE_RIGHT = new PlacementType( PLACE_RIGHT_CODE );
         PLACE_LEFT = new PlacementType( PLACE_LEFT_CODE );
         PLACE_BOTTOM = new PlacementType( PLACE_BOTTOM_CODE );
         CUSTOM_PLACEMENT = new PlacementType( CUSTOM_PLACEMENT_CODE );
      }
   }

   /**
    * Two colour settings, COLOR at code 0 and BLACK_AND_WHITE at code 1; a stored 0 or 1 turns
    * back into the matching constant through forValue.
    */
   public static final class ColorMode
   {
      // Instances
      public static final ColorMode COLOR;
      public static final ColorMode BLACK_AND_WHITE;
      
      // Statics
      public static final int COLOR_CODE = 0;
      public static final int BLACK_AND_WHITE_CODE = 1;


      /**
       * The code, 0 or 1, set once by the constructor.
       */
      private final int value;

      /**
       * Private; the static block is its only caller, so no third ColorMode exists.
       */
      private ColorMode( int value )
      {
         this.value = value;
      }

      /**
       * forValue(0) is COLOR and forValue(1) is BLACK_AND_WHITE; every other int, including 2 and
       * negatives, throws IndexOutOfBoundsException.
       */
      public static ColorMode forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return COLOR;
            case 1:
               return BLACK_AND_WHITE;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True only for 0 and 1, the codes forValue accepts.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns 0 for COLOR and 1 for BLACK_AND_WHITE.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Gives color for code 0 and blackAndWhite for code 1.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "color";
            case 1:
               return "blackAndWhite";
            default:
               // Unreachable for the two built instances; any other code sends false to
               // Assertions.check and, if that returns, yields an empty string.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Builds both colour instances once during class initialization.
       */
      static
      {
         COLOR = new ColorMode( COLOR_CODE );
         BLACK_AND_WHITE = new ColorMode( BLACK_AND_WHITE_CODE );
      }
   }

   /**
    * Four label settings with codes 0 to 3. Unlike in most classes here, the name toString gives
    * for code 0 is none rather than the constant's camel-case form, so text produced from
    * NONE_LABEL reads none.
    */
   public static final class LabelType
   {
      // Instances
      public static final LabelType NONE_LABEL;
      public static final LabelType SHOW_LABEL;
      public static final LabelType SHOW_VALUE;
      public static final LabelType CUSTOM_LABEL;
      
      // Statics
      public static final int NONE_LABEL_CODE = 0;
      public static final int SHOW_LABEL_CODE = 1;
      public static final int SHOW_VALUE_CODE = 2;
      public static final int CUSTOM_LABEL_CODE = 3;
      
      /**
       * Code 0 to 3 given at construction and never changed.
       */
      private final int value;

      /**
       * Private; only the static block creates LabelType objects.
       */
      private LabelType( int value )
      {
         this.value = value;
      }

      /**
       * forValue(2) returns SHOW_VALUE and forValue(3) CUSTOM_LABEL; codes outside 0 to 3 throw
       * IndexOutOfBoundsException.
       */
      public static LabelType forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return NONE_LABEL;
            case 1:
               return SHOW_LABEL;
            case 2:
               return SHOW_VALUE;
            case 3:
               return CUSTOM_LABEL;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True for 0 to 3 only, matching forValue, so screening with this avoids the exception.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
            case 2:
            case 3:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the construction code, e.g. SHOW_LABEL gives 1.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Code 0 gives none, code 1 showLabel, code 2 showValue and code 3 customLabel.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "none";
            case 1:
               return "showLabel";
            case 2:
               return "showValue";
            case 3:
               return "customLabel";
            default:
               // Only an instance with an unlisted code reaches this; Assertions.check is given
               // false, then an empty string is returned if it comes back.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Builds the four label instances once, in code order, when the class initializes.
       */
      static
      {
         NONE_LABEL = new LabelType( NONE_LABEL_CODE );
         SHOW_LABEL = new LabelType( SHOW_LABEL_CODE );
         SHOW_VALUE = new LabelType( SHOW_VALUE_CODE );
         CUSTOM_LABEL = new LabelType( CUSTOM_LABEL_CODE );
      }
   }

   /**
    * Two division settings: AUTOMATIC_DIVISION at code 0 and MANUAL_DIVISION at code 1.
    */
   public static final class DivisionMode
   {
      // Instances
      public static final DivisionMode AUTOMATIC_DIVISION;
      public static final DivisionMode MANUAL_DIVISION;
      
      // Statics
      public static final int AUTOMATIC_DIVISION_CODE = 0;
      public static final int MANUAL_DIVISION_CODE = 1;

      /**
       * The code, 0 or 1, fixed by the constructor.
       */
      private final int value;

      /**
       * Private, so the static block's two instances are the only DivisionMode objects.
       */
      private DivisionMode( int value )
      {
         this.value = value;
      }

      /**
       * Returns AUTOMATIC_DIVISION for 0 and MANUAL_DIVISION for 1; any other value throws
       * IndexOutOfBoundsException without a message.
       */
      public static DivisionMode forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return AUTOMATIC_DIVISION;
            case 1:
               return MANUAL_DIVISION;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True only for 0 and 1, the same codes forValue takes.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the stored code, 0 or 1.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Gives automaticDivision for 0 and manualDivision for 1.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "automaticDivision";
            case 1:
               return "manualDivision";
            default:
               // Not reached by the two built instances; an unlisted code passes false to
               // Assertions.check and, if that returns, yields an empty string.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Creates both division instances once during class initialization.
       */
      static
      {
         AUTOMATIC_DIVISION = new DivisionMode( AUTOMATIC_DIVISION_CODE );
         MANUAL_DIVISION = new DivisionMode( MANUAL_DIVISION_CODE );
      }
   }

   /**
    * Four gridline settings with codes 0 to 3. The code of MAJOR_AND_MINOR_GRIDLINES, 3, equals
    * MINOR (1) combined bitwise with MAJOR (2), but nothing in this class tests or combines bits:
    * each code is matched whole.
    */
   public static final class GridlineType
   {
      // Instances
      public static final GridlineType NO_GRIDLINES;         
      public static final GridlineType MINOR_GRIDLINES;
      public static final GridlineType MAJOR_GRIDLINES;
      public static final GridlineType MAJOR_AND_MINOR_GRIDLINES;
      
      // Statics
      public static final int NO_GRIDLINES_CODE = 0;
      public static final int MINOR_GRIDLINES_CODE = 1;
      public static final int MAJOR_GRIDLINES_CODE = 2;
      public static final int MAJOR_AND_MINOR_GRIDLINES_CODE = 3;

      /**
       * The code 0 to 3 given to the constructor.
       */
      private final int value;

      /**
       * Private; only the static block calls it.
       */
      private GridlineType( int value )
      {
         this.value = value;
      }

      /**
       * Matches whole codes: forValue(3) is MAJOR_AND_MINOR_GRIDLINES, not a pair of instances,
       * and forValue(4) throws IndexOutOfBoundsException.
       */
      public static GridlineType forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return NO_GRIDLINES;
            case 1:
               return MINOR_GRIDLINES;
            case 2:
               return MAJOR_GRIDLINES;
            case 3:
               return MAJOR_AND_MINOR_GRIDLINES;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True for 0 to 3 only; a code such as 4 or -1 is rejected just as forValue rejects it.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
            case 2:
            case 3:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the stored code, e.g. MAJOR_GRIDLINES gives 2.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Camel-case name per code, e.g. 3 gives majorAndMinorGridlines.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "noGridlines";
            case 1:
               return "minorGridlines";
            case 2:
               return "majorGridlines";
            case 3:
               return "majorAndMinorGridlines";
            default:
               // Only an instance built with a code outside 0 to 3 lands here; Assertions.check
               // gets false, and an empty string follows if it returns.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Builds the four gridline instances once when the class initializes.
       */
      static
      {
         NO_GRIDLINES = new GridlineType( NO_GRIDLINES_CODE );
         MINOR_GRIDLINES = new GridlineType( MINOR_GRIDLINES_CODE );
         MAJOR_GRIDLINES = new GridlineType( MAJOR_GRIDLINES_CODE );
         MAJOR_AND_MINOR_GRIDLINES = new GridlineType( MAJOR_AND_MINOR_GRIDLINES_CODE );
      }
   }

   /**
    * Six marker shapes whose codes are not contiguous: 0, 1, 4, 5, 8 and 9. Because of the gaps,
    * the codes cannot index an array of six entries, and codes 2, 3, 6 and 7 match no shape.
    */
   public static final class MarkerShape
   {
      // Instances
      public static final MarkerShape NO_MARKER;            
      public static final MarkerShape RECTANGLE_SHAPE;
      public static final MarkerShape CIRCLE_SHAPE;
      public static final MarkerShape DIAMOND_SHAPE;
      public static final MarkerShape TRIANGLE_SHAPE;
      public static final MarkerShape CUSTOM_MARKER_SHAPE;

      
      // Statics
      public static final int NO_MARKER_CODE = 0;
      public static final int RECTANGLE_SHAPE_CODE = 1;
      public static final int CIRCLE_SHAPE_CODE = 4;
      public static final int DIAMOND_SHAPE_CODE = 5;
      public static final int TRIANGLE_SHAPE_CODE = 8;
      public static final int CUSTOM_MARKER_SHAPE_CODE = 9;

      /**
       * One of the six codes 0, 1, 4, 5, 8 or 9, fixed at construction.
       */
      private final int value;

      /**
       * Private, so the six constants built in the static block are the only MarkerShape objects.
       */
      private MarkerShape( int value )
      {
         this.value = value;
      }

      /**
       * forValue(4) returns CIRCLE_SHAPE, but forValue(2) falls through to the default branch and
       * throws IndexOutOfBoundsException, as does anything below 0 or above 9.
       */
      public static MarkerShape forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return NO_MARKER;
            case 1:
               return RECTANGLE_SHAPE;
            case 4:
               return CIRCLE_SHAPE;
            case 5:
               return DIAMOND_SHAPE;
            case 8:
               return TRIANGLE_SHAPE;
            case 9:
               return CUSTOM_MARKER_SHAPE;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True only for the six listed codes, so isValid(3) is false even though 3 lies between
       * valid codes; a range test such as 0 <= v <= 9 would accept the gaps and let forValue
       * throw.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
            case 4:
            case 5:
            case 8:
            case 9:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the sparse code, e.g. TRIANGLE_SHAPE gives 8, not its position 4 in the
       * declaration list.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Camel-case name per code, e.g. 5 gives diamondShape and 9 gives customMarkerShape.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "noMarker";
            case 1:
               return "rectangleShape";
            case 4:
               return "circleShape";
            case 5:
               return "diamondShape";
            case 8:
               return "triangleShape";
            case 9:
               return "customMarkerShape";
            default:
               // Reached only if an instance holds a code not in this switch; Assertions.check is
               // passed false, and the empty string is returned if it comes back.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Builds the six shape instances once, each from its own sparse code.
       */
      static
      {
         NO_MARKER = new MarkerShape( NO_MARKER_CODE );
         RECTANGLE_SHAPE = new MarkerShape( RECTANGLE_SHAPE_CODE );
         CIRCLE_SHAPE = new MarkerShape( CIRCLE_SHAPE_CODE );
         DIAMOND_SHAPE = new MarkerShape( DIAMOND_SHAPE_CODE );
         TRIANGLE_SHAPE = new MarkerShape( TRIANGLE_SHAPE_CODE );
         CUSTOM_MARKER_SHAPE = new MarkerShape( CUSTOM_MARKER_SHAPE_CODE );
      }
   }

   /**
    * Five marker sizes whose codes are multiples of 250, from 250 for EXACT_SMALL_MARKERS to 1250
    * for EXACT_LARGE_MARKERS; no code is 0. Values between them, such as 300, match nothing. This
    * class and MarkerSize are separate types with separate codes, MarkerSize using 0 to 4, and
    * nothing here converts between them.
    */
   public static final class ExactMarkerSize
   {
      // Instances
      public static final ExactMarkerSize EXACT_SMALL_MARKERS;
      public static final ExactMarkerSize EXACT_MEDIUM_SMALL_MARKERS;
      public static final ExactMarkerSize EXACT_MEDIUM_MARKERS;
      public static final ExactMarkerSize EXACT_MEDIUM_LARGE_MARKERS;
      public static final ExactMarkerSize EXACT_LARGE_MARKERS;
      
      // Statics
      public static final int EXACT_SMALL_MARKERS_CODE = 250;
      public static final int EXACT_MEDIUM_SMALL_MARKERS_CODE = 500;
      public static final int EXACT_MEDIUM_MARKERS_CODE = 750;
      public static final int EXACT_MEDIUM_LARGE_MARKERS_CODE = 1000;
      public static final int EXACT_LARGE_MARKERS_CODE = 1250;

      /**
       * One of 250, 500, 750, 1000 or 1250, fixed at construction.
       */
      private final int value;

      /**
       * Private; only the static block makes ExactMarkerSize objects.
       */
      private ExactMarkerSize( int value )
      {
         this.value = value;
      }

      /**
       * forValue(750) returns EXACT_MEDIUM_MARKERS; forValue(0), forValue(2) or forValue(300)
       * throw IndexOutOfBoundsException, so a MarkerSize code cannot be passed here.
       */
      public static ExactMarkerSize forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 250:
               return EXACT_SMALL_MARKERS;
            case 500:
               return EXACT_MEDIUM_SMALL_MARKERS;
            case 750:
               return EXACT_MEDIUM_MARKERS;
            case 1000:
               return EXACT_MEDIUM_LARGE_MARKERS;
            case 1250:
               return EXACT_LARGE_MARKERS;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True only for 250, 500, 750, 1000 and 1250; isValid(1) is false, which catches a
       * MarkerSize code passed by mistake.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 250:
            case 500:
            case 750:
            case 1000:
            case 1250:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the code itself, e.g. EXACT_MEDIUM_LARGE_MARKERS gives 1000.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Camel-case name per code, e.g. 250 gives exactSmallMarkers.
       */
      public String toString()
      {
         switch ( value )
         {
            case 250:
               return "exactSmallMarkers";
            case 500:
               return "exactMediumSmallMarkers";
            case 750:
               return "exactMediumMarkers";
            case 1000:
               return "exactMediumLargeMarkers";
            case 1250:
               return "exactLargeMarkers";
            default:
               // Only an instance with a code outside the five listed reaches this;
               // Assertions.check receives false and, if it returns, an empty string is produced.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Creates the five exact-size instances once, in rising code order, during class
       * initialization.
       */
      static
      {
         EXACT_SMALL_MARKERS = new ExactMarkerSize( EXACT_SMALL_MARKERS_CODE );
         EXACT_MEDIUM_SMALL_MARKERS = new ExactMarkerSize( EXACT_MEDIUM_SMALL_MARKERS_CODE );
         EXACT_MEDIUM_MARKERS = new ExactMarkerSize( EXACT_MEDIUM_MARKERS_CODE );
         EXACT_MEDIUM_LARGE_MARKERS = new ExactMarkerSize( EXACT_MEDIUM_LARGE_MARKERS_CODE );
         EXACT_LARGE_MARKERS = new ExactMarkerSize( EXACT_LARGE_MARKERS_CODE );
      }
   }

   /**
    * Five marker sizes with contiguous codes 0 to 4 rising with the named size, from SMALL_MARKERS
    * at 0 to LARGE_MARKERS at 4.
    */
   public static final class MarkerSize
   {
      // Instances
      public static final MarkerSize SMALL_MARKERS;            
      public static final MarkerSize MEDIUM_SMALL_MARKERS;
      public static final MarkerSize MEDIUM_MARKERS;
      public static final MarkerSize MEDIUM_LARGE_MARKERS;
      public static final MarkerSize LARGE_MARKERS;
      
      // Statics
      public static final int SMALL_MARKERS_CODE = 0;
      public static final int MEDIUM_SMALL_MARKERS_CODE = 1;
      public static final int MEDIUM_MARKERS_CODE = 2;
      public static final int MEDIUM_LARGE_MARKERS_CODE = 3;
      public static final int LARGE_MARKERS_CODE = 4;


      /**
       * The code 0 to 4 set by the constructor.
       */
      private final int value;

      /**
       * Private, so the five constants are the complete set.
       */
      private MarkerSize( int value )
      {
         this.value = value;
      }

      /**
       * forValue(2) is MEDIUM_MARKERS; any code outside 0 to 4, including ExactMarkerSize codes
       * such as 250, throws IndexOutOfBoundsException.
       */
      public static MarkerSize forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return SMALL_MARKERS;
            case 1:
               return MEDIUM_SMALL_MARKERS;
            case 2:
               return MEDIUM_MARKERS;
            case 3:
               return MEDIUM_LARGE_MARKERS;
            case 4:
               return LARGE_MARKERS;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True for 0 to 4 only, the codes forValue accepts.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the stored code, e.g. MEDIUM_LARGE_MARKERS gives 3.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Camel-case name per code, e.g. 4 gives largeMarkers.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "smallMarkers";
            case 1:
               return "mediumSmallMarkers";
            case 2:
               return "mediumMarkers";
            case 3:
               return "mediumLargeMarkers";
            case 4:
               return "largeMarkers";
            default:
               // Unreachable for the five built instances; another code makes Assertions.check see
               // false and then returns an empty string if that call returns.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Builds the five marker-size instances once when the class initializes.
       */
      static
      {
         SMALL_MARKERS = new MarkerSize( SMALL_MARKERS_CODE );
         MEDIUM_SMALL_MARKERS = new MarkerSize( MEDIUM_SMALL_MARKERS_CODE );
         MEDIUM_MARKERS = new MarkerSize( MEDIUM_MARKERS_CODE );
         MEDIUM_LARGE_MARKERS = new MarkerSize( MEDIUM_LARGE_MARKERS_CODE );
         LARGE_MARKERS = new MarkerSize( LARGE_MARKERS_CODE );
      }
   }

   /**
    * Three pie detachment settings with codes 0 to 2: NO_DETACHMENT, SMALLEST_SLICE and
    * LARGEST_SLICE.
    */
   public static final class PieDetachment
   {
      // Instances
      public static final PieDetachment NO_DETACHMENT;            
      public static final PieDetachment SMALLEST_SLICE;
      public static final PieDetachment LARGEST_SLICE;

      // Statics
      public static final int NO_DETACHMENT_CODE = 0;
      public static final int SMALLEST_SLICE_CODE = 1;
      public static final int LARGEST_SLICE_CODE = 2;


      /**
       * The code 0 to 2 fixed at construction.
       */
      private final int value;

      /**
       * Private; only the static block calls it.
       */
      private PieDetachment( int value )
      {
         this.value = value;
      }

      /**
       * forValue(1) is SMALLEST_SLICE and forValue(2) LARGEST_SLICE; codes outside 0 to 2 throw
       * IndexOutOfBoundsException.
       */
      public static PieDetachment forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return NO_DETACHMENT;
            case 1:
               return SMALLEST_SLICE;
            case 2:
               return LARGEST_SLICE;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True for 0, 1 and 2 only, matching forValue.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
            case 2:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the stored code, e.g. NO_DETACHMENT gives 0.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Gives noDetachment, smallestSlice or largestSlice for codes 0, 1 and 2.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "noDetachment";
            case 1:
               return "smallestSlice";
            case 2:
               return "largestSlice";
            default:
               // Only an instance with a code outside 0 to 2 gets here; Assertions.check is given
               // false, and an empty string is returned if it comes back.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Creates the three detachment instances once during class initialization.
       */
      static
      {
         NO_DETACHMENT = new PieDetachment( NO_DETACHMENT_CODE );
         SMALLEST_SLICE = new PieDetachment( SMALLEST_SLICE_CODE );
         LARGEST_SLICE = new PieDetachment( LARGEST_SLICE_CODE );
      }
   }

   /**
    * Five pie sizes whose codes step by 16 from 0 to 64. The codes run opposite to the names:
    * MAXIMUM_PIE_SIZE is 0 and MINIMUM_PIE_SIZE is 64, so a larger code means a smaller named
    * size, the reverse of BarSize.
    */
   public static final class PieSize
   {
      // Instances
      public static final PieSize MAXIMUM_PIE_SIZE;            
      public static final PieSize LARGE_PIE_SIZE;
      public static final PieSize AVERAGE_PIE_SIZE;
      public static final PieSize SMALL_PIE_SIZE;
      public static final PieSize MINIMUM_PIE_SIZE;
      
      // Statics
      public static final int MAXIMUM_PIE_SIZE_CODE = 0;
      public static final int LARGE_PIE_SIZE_CODE = 16;
      public static final int AVERAGE_PIE_SIZE_CODE = 32;
      public static final int SMALL_PIE_SIZE_CODE = 48;
      public static final int MINIMUM_PIE_SIZE_CODE = 64;

      /**
       * One of 0, 16, 32, 48 or 64, fixed at construction.
       */
      private final int value;

      /**
       * Private, so the five constants are the only PieSize objects.
       */
      private PieSize( int value )
      {
         this.value = value;
      }

      /**
       * forValue(32) is AVERAGE_PIE_SIZE; values between the steps, such as 20, and anything
       * outside 0 to 64 throw IndexOutOfBoundsException.
       */
      public static PieSize forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return MAXIMUM_PIE_SIZE;
            case 16:
               return LARGE_PIE_SIZE;
            case 32:
               return AVERAGE_PIE_SIZE;
            case 48:
               return SMALL_PIE_SIZE;
            case 64:
               return MINIMUM_PIE_SIZE;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True only for the five multiples of 16 from 0 to 64; isValid(8) is false.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 16:
            case 32:
            case 48:
            case 64:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the code, e.g. SMALL_PIE_SIZE gives 48, larger than LARGE_PIE_SIZE's 16.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Camel-case name per code, e.g. 0 gives maximumPieSize and 64 gives minimumPieSize.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "maximumPieSize";
            case 16:
               return "largePieSize";
            case 32:
               return "averagePieSize";
            case 48:
               return "smallPieSize";
            case 64:
               return "minimumPieSize";
            default:
               // Reached only by an instance holding an unlisted code; Assertions.check receives
               // false, and the empty string follows if it returns.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Builds the five pie-size instances once, from MAXIMUM at code 0 to MINIMUM at code 64.
       */
      static
      {
         MAXIMUM_PIE_SIZE = new PieSize( MAXIMUM_PIE_SIZE_CODE );
         LARGE_PIE_SIZE = new PieSize( LARGE_PIE_SIZE_CODE );
         AVERAGE_PIE_SIZE = new PieSize( AVERAGE_PIE_SIZE_CODE );
         SMALL_PIE_SIZE = new PieSize( SMALL_PIE_SIZE_CODE );
         MINIMUM_PIE_SIZE = new PieSize( MINIMUM_PIE_SIZE_CODE );
      }
   }

   /**
    * Five bar sizes with codes 0 to 4 rising with the named size, MINIMUM_BAR_SIZE at 0 and
    * MAXIMUM_BAR_SIZE at 4; comparing codes gives the opposite ordering to PieSize.
    */
   public static final class BarSize
   {
      // Instances
      public static final BarSize MINIMUM_BAR_SIZE;            
      public static final BarSize SMALL_BAR_SIZE;
      public static final BarSize AVERAGE_BAR_SIZE;
      public static final BarSize LARGE_BAR_SIZE;
      public static final BarSize MAXIMUM_BAR_SIZE;

      
      // Statics
      public static final int MINIMUM_BAR_SIZE_CODE = 0;
      public static final int SMALL_BAR_SIZE_CODE = 1;
      public static final int AVERAGE_BAR_SIZE_CODE = 2;
      public static final int LARGE_BAR_SIZE_CODE = 3;
      public static final int MAXIMUM_BAR_SIZE_CODE = 4;

      /**
       * The code 0 to 4 set once by the constructor.
       */
      private final int value;

      /**
       * Private; the static block is its only caller.
       */
      private BarSize( int value )
      {
         this.value = value;
      }

      /**
       * forValue(4) is MAXIMUM_BAR_SIZE and forValue(0) MINIMUM_BAR_SIZE; codes outside 0 to 4,
       * including PieSize codes such as 16, throw IndexOutOfBoundsException.
       */
      public static BarSize forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return MINIMUM_BAR_SIZE;
            case 1:
               return SMALL_BAR_SIZE;
            case 2:
               return AVERAGE_BAR_SIZE;
            case 3:
               return LARGE_BAR_SIZE;
            case 4:
               return MAXIMUM_BAR_SIZE;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True for 0 to 4 only, so a PieSize code like 32 is rejected.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the stored code, e.g. AVERAGE_BAR_SIZE gives 2.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Camel-case name per code, e.g. 3 gives largeBarSize.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "minimumBarSize";
            case 1:
               return "smallBarSize";
            case 2:
               return "averageBarSize";
            case 3:
               return "largeBarSize";
            case 4:
               return "maximumBarSize";
            default:
               // Unreachable for the five built instances; an unlisted code sends false to
               // Assertions.check and returns an empty string if that call returns.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Creates the five bar-size instances once during class initialization.
       */
      static
      {
         MINIMUM_BAR_SIZE = new BarSize( MINIMUM_BAR_SIZE_CODE );
         SMALL_BAR_SIZE = new BarSize( SMALL_BAR_SIZE_CODE );
         AVERAGE_BAR_SIZE = new BarSize( AVERAGE_BAR_SIZE_CODE );
         LARGE_BAR_SIZE = new BarSize( LARGE_BAR_SIZE_CODE );
         MAXIMUM_BAR_SIZE = new BarSize( MAXIMUM_BAR_SIZE_CODE );
      }
   }

   /**
    * Forty-eight chart subtypes whose codes come in blocks of ten: bar subtypes at 0 to 5, line at
    * 10 to 15, area at 20 to 23, pie at 30 to 33, doughnut at 40 to 42, up to funnel at 140, with
    * numeric and date sharing 110 to 115 and UNKNOWN_SUBTYPE alone at 1000. Each block leaves
    * unused codes, such as 6 to 9, which forValue rejects. Nothing in this class ties a subtype to
    * a ChartType.
    */
   public static final class ChartSubtype
   {
      // Instances
      public static final ChartSubtype SIDE_BY_SIDE_BAR;
      public static final ChartSubtype STACKED_BAR; 
      public static final ChartSubtype PERCENT_BAR;
      public static final ChartSubtype FAKED_3D_SIDE_BY_SIDE_BAR;
      public static final ChartSubtype FAKED_3D_STACKED_BAR;
      public static final ChartSubtype FAKED_3D_PERCENT_BAR;
      public static final ChartSubtype REGULAR_LINE;
      public static final ChartSubtype STACKED_LINE;
      public static final ChartSubtype PERCENTAGE_LINE;
      public static final ChartSubtype LINE_WITH_MARKERS;
      public static final ChartSubtype STACKED_LINE_WITH_MARKERS;
      public static final ChartSubtype PERCENTAGE_LINE_WITH_MARKERS;
      public static final ChartSubtype STACKED_AREA;
      public static final ChartSubtype PERCENT_AREA;
      public static final ChartSubtype FAKED_3D_STACKED_AREA;
      public static final ChartSubtype FAKED_3D_PERCENT_AREA;
      public static final ChartSubtype REGULAR_PIE;
      public static final ChartSubtype FAKED_3D_REGULAR_PIE;
      public static final ChartSubtype MULTIPLE_PIE;
      public static final ChartSubtype MULTIPLE_PROPORTIONAL_PIE;
      public static final ChartSubtype REGULAR_DOUGHNUT;
      public static final ChartSubtype MULTIPLE_DOUGHNUT;
      public static final ChartSubtype MULTIPLE_PROPORTIONAL_DOUGHNUT;
      public static final ChartSubtype THREE_D_REGULAR;
      public static final ChartSubtype THREE_D_PYRAMID;
      public static final ChartSubtype THREE_D_OCTAGON;
      public static final ChartSubtype THREE_D_CUT_CORNERS;
      public static final ChartSubtype THREE_D_SURFACE_REGULAR;
      public static final ChartSubtype THREE_D_SURFACE_WITH_SIDES;
      public static final ChartSubtype THREE_D_SURFACE_HONEYCOMB;
      public static final ChartSubtype XY_SCATTER;
      public static final ChartSubtype XY_SCATTER_DUAL_AXIS;
      public static final ChartSubtype XY_SCATTER_WITH_LABELS;
      public static final ChartSubtype REGULAR_RADAR;
      public static final ChartSubtype STACKED_RADAR;
      public static final ChartSubtype REGULAR_BUBBLE;
      public static final ChartSubtype HIGH_LOW;
      public static final ChartSubtype HIGH_LOW_OPEN_CLOSE;
      public static final ChartSubtype NUMERIC_BAR;
      public static final ChartSubtype NUMERIC_LINE;
      public static final ChartSubtype NUMERIC_AREA;
      public static final ChartSubtype DATE_BAR;
      public static final ChartSubtype DATE_LINE;
      public static final ChartSubtype DATE_AREA;
      public static final ChartSubtype REGULAR_GAUGE;
      public static final ChartSubtype REGULAR_GANTT;
      public static final ChartSubtype REGULAR_FUNNEL;
      public static final ChartSubtype UNKNOWN_SUBTYPE;
      
      // Statics
      public static final int SIDE_BY_SIDE_BAR_CODE = 0;
      public static final int STACKED_BAR_CODE = 1;
      public static final int PERCENT_BAR_CODE = 2;
      public static final int FAKED_3D_SIDE_BY_SIDE_BAR_CODE = 3;
      public static final int FAKED_3D_STACKED_BAR_CODE = 4;
      public static final int FAKED_3D_PERCENT_BAR_CODE = 5;
      public static final int REGULAR_LINE_CODE = 10;
      public static final int STACKED_LINE_CODE = 11;
      public static final int PERCENTAGE_LINE_CODE = 12;
      public static final int LINE_WITH_MARKERS_CODE = 13;
      public static final int STACKED_LINE_WITH_MARKERS_CODE = 14;
      public static final int PERCENTAGE_LINE_WITH_MARKERS_CODE = 15;
      public static final int STACKED_AREA_CODE = 20;
      public static final int PERCENT_AREA_CODE = 21;
      public static final int FAKED_3D_STACKED_AREA_CODE = 22;
      public static final int FAKED_3D_PERCENT_AREA_CODE = 23;
      public static final int REGULAR_PIE_CODE = 30;
      public static final int FAKED_3D_REGULAR_PIE_CODE = 31;
      public static final int MULTIPLE_PIE_CODE = 32;
      public static final int MULTIPLE_PROPORTIONAL_PIE_CODE = 33;
      public static final int REGULAR_DOUGHNUT_CODE = 40;
      public static final int MULTIPLE_DOUGHNUT_CODE = 41;
      public static final int MULTIPLE_PROPORTIONAL_DOUGHNUT_CODE = 42;
      public static final int THREE_D_REGULAR_CODE = 50;
      public static final int THREE_D_PYRAMID_CODE = 51;
      public static final int THREE_D_OCTAGON_CODE = 52;
      public static final int THREE_D_CUT_CORNERS_CODE = 53;
      public static final int THREE_D_SURFACE_REGULAR_CODE = 60;
      public static final int THREE_D_SURFACE_WITH_SIDES_CODE = 61;
      public static final int THREE_D_SURFACE_HONEYCOMB_CODE = 62;
      public static final int XY_SCATTER_CODE = 70;
      public static final int XY_SCATTER_DUAL_AXIS_CODE = 71;
      public static final int XY_SCATTER_WITH_LABELS_CODE = 72;
      public static final int REGULAR_RADAR_CODE = 80;
      public static final int STACKED_RADAR_CODE = 81;
      public static final int REGULAR_BUBBLE_CODE = 90;
      public static final int HIGH_LOW_CODE = 100;
      public static final int HIGH_LOW_OPEN_CLOSE_CODE = 101;
      public static final int NUMERIC_BAR_CODE = 110;
      public static final int NUMERIC_LINE_CODE = 111;
      public static final int NUMERIC_AREA_CODE = 112;
      public static final int DATE_BAR_CODE = 113;
      public static final int DATE_LINE_CODE = 114;
      public static final int DATE_AREA_CODE = 115;
      public static final int REGULAR_GAUGE_CODE = 120;
      public static final int REGULAR_GANTT_CODE = 130;
      public static final int REGULAR_FUNNEL_CODE = 140;
      public static final int UNKNOWN_SUBTYPE_CODE = 1000;

      /**
       * One of the forty-eight listed codes, fixed at construction.
       */
      private final int value;

      /**
       * Private, so the forty-eight constants built in the static block are the only ChartSubtype
       * objects.
       */
      private ChartSubtype( int value )
      {
         this.value = value;
      }

      /**
       * Switches on the literal code: forValue(42) returns MULTIPLE_PROPORTIONAL_DOUGHNUT,
       * forValue(1000) returns UNKNOWN_SUBTYPE, and forValue(6) or forValue(999) throw
       * IndexOutOfBoundsException. An out-of-range code does not map to UNKNOWN_SUBTYPE on its
       * own; a caller wanting that fallback must test isValid and choose it itself.
       */
      public static ChartSubtype forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return SIDE_BY_SIDE_BAR;
            case 1:
               return STACKED_BAR;
            case 2:
               return PERCENT_BAR;
            case 3:
               return FAKED_3D_SIDE_BY_SIDE_BAR;
            case 4:
               return FAKED_3D_STACKED_BAR;
            case 5:
               return FAKED_3D_PERCENT_BAR;
            case 10:
               return REGULAR_LINE;
            case 11:
               return STACKED_LINE;
            case 12:
               return PERCENTAGE_LINE;
            case 13:
               return LINE_WITH_MARKERS;
            case 14:
               return STACKED_LINE_WITH_MARKERS;
            case 15:
               return PERCENTAGE_LINE_WITH_MARKERS;
            case 20:
               return STACKED_AREA;
            case 21:
               return PERCENT_AREA;
            case 22:
               return FAKED_3D_STACKED_AREA;
            case 23:
               return FAKED_3D_PERCENT_AREA;
            case 30:
               return REGULAR_PIE;
            case 31:
               return FAKED_3D_REGULAR_PIE;
            case 32:
               return MULTIPLE_PIE;
            case 33:
               return MULTIPLE_PROPORTIONAL_PIE;
            case 40:
               return REGULAR_DOUGHNUT;
            case 41:
               return MULTIPLE_DOUGHNUT;
            case 42:
               return MULTIPLE_PROPORTIONAL_DOUGHNUT;
            case 50:
               return THREE_D_REGULAR;
            case 51:
               return THREE_D_PYRAMID;
            case 52:
               return THREE_D_OCTAGON;
            case 53:
               return THREE_D_CUT_CORNERS;
            case 60:
               return THREE_D_SURFACE_REGULAR;
            case 61:
               return THREE_D_SURFACE_WITH_SIDES;
            case 62:
               return THREE_D_SURFACE_HONEYCOMB;
            case 70:
               return XY_SCATTER;
            case 71:
               return XY_SCATTER_DUAL_AXIS;
            case 72:
               return XY_SCATTER_WITH_LABELS;
            case 80:
               return REGULAR_RADAR;
            case 81:
               return STACKED_RADAR;
            case 90:
               return REGULAR_BUBBLE;
            case 100:
               return HIGH_LOW;
            case 101:
               return HIGH_LOW_OPEN_CLOSE;
            case 110:
               return NUMERIC_BAR;
            case 111:
               return NUMERIC_LINE;
            case 112:
               return NUMERIC_AREA;
            case 113:
               return DATE_BAR;
            case 114:
               return DATE_LINE;
            case 115:
               return DATE_AREA;
            case 120:
               return REGULAR_GAUGE;
            case 130:
               return REGULAR_GANTT;
            case 140:
               return REGULAR_FUNNEL;
            case 1000:
               return UNKNOWN_SUBTYPE;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * Lists the same forty-eight codes as forValue, including 1000; isValid(24) is false because
       * the area block stops at 23, and isValid(43) is false because the doughnut block stops at
       * 42.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
            case 22:
            case 23:
            case 30:
            case 31:
            case 32:
            case 33:
            case 40:
            case 41:
            case 42:
            case 50:
            case 51:
            case 52:
            case 53:
            case 60:
            case 61:
            case 62:
            case 70:
            case 71:
            case 72:
            case 80:
            case 81:
            case 90:
            case 100:
            case 101:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 120:
            case 130:
            case 140:
            case 1000:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the sparse code, e.g. REGULAR_BUBBLE gives 90 and HIGH_LOW_OPEN_CLOSE gives 101.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Camel-case names, with the 3D forms written as faked3D or threeD; e.g. code 31 gives
       * faked3DRegularPie and code 62 gives threeDSurfaceHoneycomb.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "sideBySideBar";
            case 1:
               return "stackedBar";
            case 2:
               return "percentBar";
            case 3:
               return "faked3DSideBySideBar";
            case 4:
               return "faked3DStackedBar";
            case 5:
               return "faked3DPercentBar";
            case 10:
               return "regularLine";
            case 11:
               return "stackedLine";
            case 12:
               return "percentageLine";
            case 13:
               return "lineWithMarkers";
            case 14:
               return "stackedLineWithMarkers";
            case 15:
               return "percentageLineWithMarkers";
            case 20:
               return "stackedArea";
            case 21:
               return "percentArea";
            case 22:
               return "faked3DStackedArea";
            case 23:
               return "faked3DPercentArea";
            case 30:
               return "regularPie";
            case 31:
               return "faked3DRegularPie";
            case 32:
               return "multiplePie";
            case 33:
               return "multipleProportionalPie";
            case 40:
               return "regularDoughnut";
            case 41:
               return "multipleDoughnut";
            case 42:
               return "multipleProportionalDoughnut";
            case 50:
               return "threeDRegular";
            case 51:
               return "threeDPyramid";
            case 52:
               return "threeDOctagon";
            case 53:
               return "threeDCutCorners";
            case 60:
               return "threeDSurfaceRegular";
            case 61:
               return "threeDSurfaceWithSides";
            case 62:
               return "threeDSurfaceHoneycomb";
            case 70:
               return "xyScatter";
            case 71:
               return "xyScatterDualAxis";
            case 72:
               return "xyScatterWithLabels";
            case 80:
               return "regularRadar";
            case 81:
               return "stackedRadar";
            case 90:
               return "regularBubble";
            case 100:
               return "highLow";
            case 101:
               return "highLowOpenClose";
            case 110:
               return "numericBar";
            case 111:
               return "numericLine";
            case 112:
               return "numericArea";
            case 113:
               return "dateBar";
            case 114:
               return "dateLine";
            case 115:
               return "dateArea";
            case 120:
               return "regularGauge";
            case 130:
               return "regularGantt";
            case 140:
               return "regularFunnel";
            case 1000:
               return "unknownSubtype";
            default:
               // Reached only if an instance holds a code missing from this switch;
               // Assertions.check is given false, and an empty string is returned if it comes
               // back.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Builds all forty-eight subtype instances once, block by block in code order, during class
       * initialization.
       */
      static
      {
         SIDE_BY_SIDE_BAR = new ChartSubtype( SIDE_BY_SIDE_BAR_CODE );
         STACKED_BAR = new ChartSubtype( STACKED_BAR_CODE );
         PERCENT_BAR = new ChartSubtype( PERCENT_BAR_CODE );
         FAKED_3D_SIDE_BY_SIDE_BAR = new ChartSubtype( FAKED_3D_SIDE_BY_SIDE_BAR_CODE );
         FAKED_3D_STACKED_BAR = new ChartSubtype( FAKED_3D_STACKED_BAR_CODE );
         FAKED_3D_PERCENT_BAR = new ChartSubtype( FAKED_3D_PERCENT_BAR_CODE );
         REGULAR_LINE = new ChartSubtype( REGULAR_LINE_CODE );
         STACKED_LINE = new ChartSubtype( STACKED_LINE_CODE );
         PERCENTAGE_LINE = new ChartSubtype( PERCENTAGE_LINE_CODE );
         LINE_WITH_MARKERS = new ChartSubtype( LINE_WITH_MARKERS_CODE );
         STACKED_LINE_WITH_MARKERS = new ChartSubtype( STACKED_LINE_WITH_MARKERS_CODE );
         PERCENTAGE_LINE_WITH_MARKERS = new ChartSubtype( PERCENTAGE_LINE_WITH_MARKERS_CODE );
         STACKED_AREA = new ChartSubtype( STACKED_AREA_CODE );
         PERCENT_AREA = new ChartSubtype( PERCENT_AREA_CODE );
         FAKED_3D_STACKED_AREA = new ChartSubtype( FAKED_3D_STACKED_AREA_CODE );
         FAKED_3D_PERCENT_AREA = new ChartSubtype( FAKED_3D_PERCENT_AREA_CODE );
         REGULAR_PIE = new ChartSubtype( REGULAR_PIE_CODE );
         FAKED_3D_REGULAR_PIE = new ChartSubtype( FAKED_3D_REGULAR_PIE_CODE );
         MULTIPLE_PIE = new ChartSubtype( MULTIPLE_PIE_CODE );
         MULTIPLE_PROPORTIONAL_PIE = new ChartSubtype( MULTIPLE_PROPORTIONAL_PIE_CODE );
         REGULAR_DOUGHNUT = new ChartSubtype( REGULAR_DOUGHNUT_CODE );
         MULTIPLE_DOUGHNUT = new ChartSubtype( MULTIPLE_DOUGHNUT_CODE );
         MULTIPLE_PROPORTIONAL_DOUGHNUT = new ChartSubtype( MULTIPLE_PROPORTIONAL_DOUGHNUT_CODE );
         THREE_D_REGULAR = new ChartSubtype( THREE_D_REGULAR_CODE );
         THREE_D_PYRAMID = new ChartSubtype( THREE_D_PYRAMID_CODE );
         THREE_D_OCTAGON = new ChartSubtype( THREE_D_OCTAGON_CODE );
         THREE_D_CUT_CORNERS = new ChartSubtype( THREE_D_CUT_CORNERS_CODE );
         THREE_D_SURFACE_REGULAR = new ChartSubtype( THREE_D_SURFACE_REGULAR_CODE );
         THREE_D_SURFACE_WITH_SIDES = new ChartSubtype( THREE_D_SURFACE_WITH_SIDES_CODE );
         THREE_D_SURFACE_HONEYCOMB = new ChartSubtype( THREE_D_SURFACE_HONEYCOMB_CODE );
         XY_SCATTER = new ChartSubtype( XY_SCATTER_CODE );
         XY_SCATTER_DUAL_AXIS = new ChartSubtype( XY_SCATTER_DUAL_AXIS_CODE );
         XY_SCATTER_WITH_LABELS = new ChartSubtype( XY_SCATTER_WITH_LABELS_CODE );
         REGULAR_RADAR = new ChartSubtype( REGULAR_RADAR_CODE );
         STACKED_RADAR = new ChartSubtype( STACKED_RADAR_CODE );
         REGULAR_BUBBLE = new ChartSubtype( REGULAR_BUBBLE_CODE );
         HIGH_LOW = new ChartSubtype( HIGH_LOW_CODE );
         HIGH_LOW_OPEN_CLOSE = new ChartSubtype( HIGH_LOW_OPEN_CLOSE_CODE );
         NUMERIC_BAR = new ChartSubtype( NUMERIC_BAR_CODE );
         NUMERIC_LINE = new ChartSubtype( NUMERIC_LINE_CODE );
         NUMERIC_AREA = new ChartSubtype( NUMERIC_AREA_CODE );
         DATE_BAR = new ChartSubtype( DATE_BAR_CODE );
         DATE_LINE = new ChartSubtype( DATE_LINE_CODE );
         DATE_AREA = new ChartSubtype( DATE_AREA_CODE );
         REGULAR_GAUGE = new ChartSubtype( REGULAR_GAUGE_CODE );
         REGULAR_GANTT = new ChartSubtype( REGULAR_GANTT_CODE );
         REGULAR_FUNNEL = new ChartSubtype( REGULAR_FUNNEL_CODE );
         UNKNOWN_SUBTYPE = new ChartSubtype( UNKNOWN_SUBTYPE_CODE );
      }
   }

   /**
    * Seventeen chart types: BAR through FUNNEL hold the contiguous codes 0 to 14, USER_DEFINED is
    * 50 and UNKNOWN_TYPE is 100, so codes 15 to 49 and 51 to 99 match nothing. These codes are
    * independent of ChartSubtype's: ChartType LINE is 1 while the line subtypes are 10 to 15, and
    * UNKNOWN_TYPE is 100 where UNKNOWN_SUBTYPE is 1000.
    */
   public static final class ChartType
   {
      // Instances
      public static final ChartType BAR;
      public static final ChartType LINE;
      public static final ChartType AREA;
      public static final ChartType PIE;
      public static final ChartType DOUGHNUT;
      public static final ChartType THREE_D_RISER;
      public static final ChartType THREE_D_SURFACE;
      public static final ChartType SCATTER;
      public static final ChartType RADAR;
      public static final ChartType BUBBLE;
      public static final ChartType STOCK;
      public static final ChartType NUMERIC;
      public static final ChartType GAUGE;
      public static final ChartType GANTT;
      public static final ChartType FUNNEL;
      public static final ChartType USER_DEFINED;
      public static final ChartType UNKNOWN_TYPE;
      
      // Statics
      public static final int BAR_CODE = 0;
      public static final int LINE_CODE = 1;
      public static final int AREA_CODE = 2;
      public static final int PIE_CODE = 3;
      public static final int DOUGHNUT_CODE = 4;
      public static final int THREE_D_RISER_CODE = 5;
      public static final int THREE_D_SURFACE_CODE = 6;
      public static final int SCATTER_CODE = 7;
      public static final int RADAR_CODE = 8;
      public static final int BUBBLE_CODE = 9;
      public static final int STOCK_CODE = 10;
      public static final int NUMERIC_CODE = 11;
      public static final int GAUGE_CODE = 12;
      public static final int GANTT_CODE = 13;
      public static final int FUNNEL_CODE = 14;
      public static final int USER_DEFINED_CODE = 50;
      public static final int UNKNOWN_TYPE_CODE = 100;

      /**
       * One of the seventeen codes, fixed at construction.
       */
      private final int value;

      /**
       * Private; only the static block makes ChartType objects, so == identifies a type.
       */
      private ChartType( int value )
      {
         this.value = value;
      }

      /**
       * forValue(14) returns FUNNEL and forValue(50) USER_DEFINED, but forValue(15) throws
       * IndexOutOfBoundsException; an unrecognised code does not fall back to UNKNOWN_TYPE.
       */
      public static ChartType forValue( int value ) throws IndexOutOfBoundsException
      {
         switch ( value )
         {
            case 0:
               return BAR;
            case 1:
               return LINE;
            case 2:
               return AREA;
            case 3:
               return PIE;
            case 4:
               return DOUGHNUT;
            case 5:
               return THREE_D_RISER;
            case 6:
               return THREE_D_SURFACE;
            case 7:
               return SCATTER;
            case 8:
               return RADAR;
            case 9:
               return BUBBLE;
            case 10:
               return STOCK;
            case 11:
               return NUMERIC;
            case 12:
               return GAUGE;
            case 13:
               return GANTT;
            case 14:
               return FUNNEL;
            case 50:
               return USER_DEFINED;
            case 100:
               return UNKNOWN_TYPE;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * True for 0 to 14, 50 and 100 only; isValid(1000) is false, so the ChartSubtype unknown
       * code is not accepted here.
       */
      public static boolean isValid( final int value )
      {
         switch ( value )
         {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 50:
            case 100:
               return true;
            default:
               return false;
         }
      }

      /**
       * Returns the code, e.g. GANTT gives 13 and USER_DEFINED gives 50.
       */
      public int getValue()
      {
         return value;
      }

      /**
       * Camel-case name per code, e.g. 5 gives threeDRiser and 100 gives unknownType.
       */
      public String toString()
      {
         switch ( value )
         {
            case 0:
               return "bar";
            case 1:
               return "line";
            case 2:
               return "area";
            case 3:
               return "pie";
            case 4:
               return "doughnut";
            case 5:
               return "threeDRiser";
            case 6:
               return "threeDSurface";
            case 7:
               return "scatter";
            case 8:
               return "radar";
            case 9:
               return "bubble";
            case 10:
               return "stock";
            case 11:
               return "numeric";
            case 12:
               return "gauge";
            case 13:
               return "gantt";
            case 14:
               return "funnel";
            case 50:
               return "userDefined";
            case 100:
               return "unknownType";
            default:
               // Not reached for the seventeen built instances; any other code makes
               // Assertions.check see false and, if that returns, yields an empty string.
               Assertions.check( false );
               return "";
         }
      }

      
      
      /**
       * Creates the seventeen chart-type instances once, in code order, when the class
       * initializes.
       */
      static
      {
         BAR = new ChartType( BAR_CODE );
         LINE = new ChartType( LINE_CODE );
         AREA = new ChartType( AREA_CODE );
         PIE = new ChartType( PIE_CODE );
         DOUGHNUT = new ChartType( DOUGHNUT_CODE );
         THREE_D_RISER = new ChartType( THREE_D_RISER_CODE );
         THREE_D_SURFACE = new ChartType( THREE_D_SURFACE_CODE );
         SCATTER = new ChartType( SCATTER_CODE );
         RADAR = new ChartType( RADAR_CODE );
         BUBBLE = new ChartType( BUBBLE_CODE );
         STOCK = new ChartType( STOCK_CODE );
         NUMERIC = new ChartType( NUMERIC_CODE );
         GAUGE = new ChartType( GAUGE_CODE );
         GANTT = new ChartType( GANTT_CODE );
         FUNNEL = new ChartType( FUNNEL_CODE );
         USER_DEFINED = new ChartType( USER_DEFINED_CODE );
         UNKNOWN_TYPE = new ChartType( UNKNOWN_TYPE_CODE );
      }
   }
}
