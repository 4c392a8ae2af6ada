/*
 * Pairs a formula value type with a reference kind (plain value, field, or the remaining-values
 * marker) and keeps one shared instance for each supported pair. All instances are built by the
 * private factories while the class is initialised. getFormulaValueTypeReference and
 * fromExpressionNode return those shared objects and never build new ones. The nested
 * ReferenceType supplies the three reference kinds as singletons keyed by an int, and that int
 * selects the branch of the lookup switch. A pair that has no constant ends in an
 * IndexOutOfBoundsException.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * The constructor is private and equals is not overridden, so two references are equal only when
 * they are the same shared object, and callers can compare them with ==.
 */
public class FormulaValueTypeReference
{

   /**
    * Holds FormulaValueType.unknown for anyValue, anyField and remainingValues, and the named type
    * for every other constant.
    */
   private final FormulaValueType valueType;
   /**
    * Always one of the three ReferenceType singletons, set by whichever factory created this
    * instance.
    */
   private final ReferenceType referenceType;

   // begin Singleton instances

   public static final FormulaValueTypeReference anyValue = createValue( FormulaValueType.unknown );

   /**
    * Value-reference constants for the scalar types; each is returned by the VALUE branch of
    * getFormulaValueTypeReference for the code its case pairs it with.
    */
   public static final FormulaValueTypeReference numberValue = createValue( FormulaValueType.number );
   public static final FormulaValueTypeReference currencyValue = createValue( FormulaValueType.currency );
   public static final FormulaValueTypeReference booleanValue = createValue( FormulaValueType.bool );
   public static final FormulaValueTypeReference dateValue = createValue( FormulaValueType.date );
   public static final FormulaValueTypeReference timeValue = createValue( FormulaValueType.time );
   public static final FormulaValueTypeReference dateTimeValue = createValue( FormulaValueType.dateTime );
   public static final FormulaValueTypeReference stringValue = createValue( FormulaValueType.string );

   /**
    * Value-reference constants for the range variants, reached through their own cases in the
    * VALUE branch.
    */
   public static final FormulaValueTypeReference numberRangeValue = createValue( FormulaValueType.numberRange );
   public static final FormulaValueTypeReference currencyRangeValue = createValue( FormulaValueType.currencyRange );
   public static final FormulaValueTypeReference dateRangeValue = createValue( FormulaValueType.dateRange );
   public static final FormulaValueTypeReference timeRangeValue = createValue( FormulaValueType.timeRange );
   public static final FormulaValueTypeReference dateTimeRangeValue = createValue( FormulaValueType.dateTimeRange );
   public static final FormulaValueTypeReference stringRangeValue = createValue( FormulaValueType.stringRange );

   /**
    * Value-reference constants for the array variants; the field group further down repeats this
    * layout with FIELD_REFERENCE.
    */
   public static final FormulaValueTypeReference numberArrayValue = createValue( FormulaValueType.numberArray );
   public static final FormulaValueTypeReference currencyArrayValue = createValue( FormulaValueType.currencyArray );
   public static final FormulaValueTypeReference booleanArrayValue = createValue( FormulaValueType.booleanArray );
   public static final FormulaValueTypeReference dateArrayValue = createValue( FormulaValueType.dateArray );
   public static final FormulaValueTypeReference timeArrayValue = createValue( FormulaValueType.timeArray );
   public static final FormulaValueTypeReference dateTimeArrayValue = createValue( FormulaValueType.dateTimeArray );
   public static final FormulaValueTypeReference stringArrayValue = createValue( FormulaValueType.stringArray );

   /**
    * Value-reference constants for the range-array variants, the last group the VALUE branch can
    * return.
    */
   public static final FormulaValueTypeReference numberRangeArrayValue = createValue( FormulaValueType.numberRangeArray );
   public static final FormulaValueTypeReference currencyRangeArrayValue = createValue( FormulaValueType.currencyRangeArray );
   public static final FormulaValueTypeReference dateRangeArrayValue = createValue( FormulaValueType.dateRangeArray );
   public static final FormulaValueTypeReference timeRangeArrayValue = createValue( FormulaValueType.timeRangeArray );
   public static final FormulaValueTypeReference dateTimeRangeArrayValue = createValue( FormulaValueType.dateTimeRangeArray );
   public static final FormulaValueTypeReference stringRangeArrayValue = createValue( FormulaValueType.stringRangeArray );

   /**
    * Same value type as anyValue but with FIELD_REFERENCE; the FIELD branch returns it for the
    * same code that gives anyValue in the VALUE branch.
    */
   public static final FormulaValueTypeReference anyField = createField( FormulaValueType.unknown );

   /**
    * Field-reference counterparts of the value constants above, group for group, so the two switch
    * branches can list identical codes.
    */
   public static final FormulaValueTypeReference numberField = createField( FormulaValueType.number );
   public static final FormulaValueTypeReference currencyField = createField( FormulaValueType.currency );
   public static final FormulaValueTypeReference boolField = createField( FormulaValueType.bool );
   public static final FormulaValueTypeReference dateField = createField( FormulaValueType.date );
   public static final FormulaValueTypeReference timeField = createField( FormulaValueType.time );
   public static final FormulaValueTypeReference dateTimeField = createField( FormulaValueType.dateTime );
   public static final FormulaValueTypeReference stringField = createField( FormulaValueType.string );

   public static final FormulaValueTypeReference numberRangeField = createField( FormulaValueType.numberRange );
   public static final FormulaValueTypeReference currencyRangeField = createField( FormulaValueType.currencyRange );
   public static final FormulaValueTypeReference dateRangeField = createField( FormulaValueType.dateRange );
   public static final FormulaValueTypeReference timeRangeField = createField( FormulaValueType.timeRange );
   public static final FormulaValueTypeReference dateTimeRangeField = createField( FormulaValueType.dateTimeRange );
   public static final FormulaValueTypeReference stringRangeField = createField( FormulaValueType.stringRange );

   public static final FormulaValueTypeReference numberArrayField = createField( FormulaValueType.numberArray );
   public static final FormulaValueTypeReference currencyArrayField = createField( FormulaValueType.currencyArray );
   public static final FormulaValueTypeReference booleanArrayField = createField( FormulaValueType.booleanArray );
   public static final FormulaValueTypeReference dateArrayField = createField( FormulaValueType.dateArray );
   public static final FormulaValueTypeReference timeArrayField = createField( FormulaValueType.timeArray );
   public static final FormulaValueTypeReference dateTimeArrayField = createField( FormulaValueType.dateTimeArray );
   public static final FormulaValueTypeReference stringArrayField = createField( FormulaValueType.stringArray );

   public static final FormulaValueTypeReference numberRangeArrayField = createField( FormulaValueType.numberRangeArray );
   public static final FormulaValueTypeReference currencyRangeArrayField = createField( FormulaValueType.currencyRangeArray );
   public static final FormulaValueTypeReference dateRangeArrayField = createField( FormulaValueType.dateRangeArray );
   public static final FormulaValueTypeReference timeRangeArrayField = createField( FormulaValueType.timeRangeArray );
   public static final FormulaValueTypeReference dateTimeRangeArrayField = createField( FormulaValueType.dateTimeRangeArray );
   public static final FormulaValueTypeReference stringRangeArrayField = createField( FormulaValueType.stringRangeArray );

   /**
    * The only instance with REMAINING_REFERENCE; the lookup hands it out solely when the value
    * type is FormulaValueType.unknown.
    */
   public static final FormulaValueTypeReference remainingValues = createRemainingValues();


   // end Singleton instances 


   public static FormulaValueTypeReference fromExpressionNode( ExpressionNode node )
   {
      // Every node kind other than fieldReference is treated as a value reference, so this path
      // never yields remainingValues; a null node fails here with a NullPointerException.
      ReferenceType referenceType = (node.kind == ExpressionKind.fieldReference) ? ReferenceType.FIELD_REFERENCE : ReferenceType.VALUE_REFERENCE;
      FormulaValueType valueType = node.valueType;
      // If the node's value type has no case in the lookup switch, the IndexOutOfBoundsException
      // from the lookup reaches the caller of this method.
      return getFormulaValueTypeReference( valueType, referenceType );
   }

   /**
    * Returns the shared instance for the given value type and reference type.
    * Throws IndexOutOfBoundsException if no such combination exists.
    */
   public static FormulaValueTypeReference getFormulaValueTypeReference( FormulaValueType valueType, ReferenceType referenceType )
   {
      // Switches on the int kind so that the compile-time constants of ReferenceType can serve as
      // case labels; a null referenceType throws a NullPointerException here.
      switch (referenceType.getKind())
      {
         case ReferenceType.VALUE: 
         {
            // Matches the raw code from valueType.value() against literal labels; a code without a
            // label leaves this inner switch and reaches the break below.
            switch (valueType.value())
            {
               case 255:
               {
                  return anyValue;
               }
               case 6:
               {
                  return numberValue;
               }
               case 7:
               {
                  return currencyValue;
               }
               case 8:
               {
                  return booleanValue;
               }
               case 9:
               {
                  return dateValue;
               }
               case 10:
               {
                  return timeValue;
               }
               case 11:
               {
                  return stringValue;
               }
               case 15:
               {
                  return dateTimeValue;
               }
               case 8198:
               {
                  return numberArrayValue;
               }
               case 8199:
               {
                  return currencyArrayValue;
               }
               case 8200:
               {
                  return booleanArrayValue;
               }
               case 8201:
               {
                  return dateArrayValue;
               }
               case 8202:
               {
                  return timeArrayValue;
               }
               case 8203:
               {
                  return stringArrayValue;
               }
               case 8207:
               {
                  return dateTimeArrayValue;
               }
               case 4102:
               {
                  return numberRangeValue;
               }
               case 4103:
               {
                  return currencyRangeValue;
               }
               case 4105:
               {
                  return dateRangeValue;
               }
               case 4106:
               {
                  return timeRangeValue;
               }
               case 4107:
               {
                  return stringRangeValue;
               }
               case 4111:
               {
                  return dateTimeRangeValue;
               }
               case 12294:
               {
                  return numberRangeArrayValue;
               }
               case 12295:
               {
                  return currencyRangeArrayValue;
               }
               case 12297:
               {
                  return dateRangeArrayValue;
               }
               case 12298:
               {
                  return timeRangeArrayValue;
               }
               case 12303:
               {
                  // 12303 is listed before 12299, but case order has no effect on a switch because
                  // each label matches only its own code; the FIELD branch keeps the same order.
                  return dateTimeRangeArrayValue;
               }
               case 12299:
               {
                  return stringRangeArrayValue;
               }
            }
            // Leaves the outer switch so that an unmatched code reaches the throw; without this
            // break control would fall into the FIELD branch and could return a field constant for
            // a value request.
            break;
         }
         
         case ReferenceType.FIELD:
         {
            // Mirrors the VALUE branch code for code, returning the field twin of each value
            // constant.
            switch (valueType.value())
            {
               case 255:
               {
                  return anyField;
               }
               case 6:
               {
                  return numberField;
               }
               case 7:
               {
                  return currencyField;
               }
               case 8:
               {
                  return boolField;
               }
               case 9:
               {
                  return dateField;
               }
               case 10:
               {
                  return timeField;
               }
               case 11:
               {
                  return stringField;
               }
               case 15:
               {
                  return dateTimeField;
               }
               case 8198:
               {
                  return numberArrayField;
               }
               case 8199:
               {
                  return currencyArrayField;
               }
               case 8200:
               {
                  return booleanArrayField;
               }
               case 8201:
               {
                  return dateArrayField;
               }
               case 8202:
               {
                  return timeArrayField;
               }
               case 8203:
               {
                  return stringArrayField;
               }
               case 8207:
               {
                  return dateTimeArrayField;
               }
               case 4102:
               {
                  return numberRangeField;
               }
               case 4103:
               {
                  return currencyRangeField;
               }
               case 4105:
               {
                  return dateRangeField;
               }
               case 4106:
               {
                  return timeRangeField;
               }
               case 4107:
               {
                  return stringRangeField;
               }
               case 4111:
               {
                  return dateTimeRangeField;
               }
               case 12294:
               {
                  return numberRangeArrayField;
               }
               case 12295:
               {
                  return currencyRangeArrayField;
               }
               case 12297:
               {
                  return dateRangeArrayField;
               }
               case 12298:
               {
                  return timeRangeArrayField;
               }
               case 12303:
               {
                  return dateTimeRangeArrayField;
               }
               case 12299:
               {
                  return stringRangeArrayField;
               }
            }
            // Stops fall-through into the REMAINING_VALUES branch for an unmatched field code.
            break;
         }
         
         case ReferenceType.REMAINING_VALUES:
         {
            // Compares by identity; for example, number with REMAINING_REFERENCE fails this test,
            // breaks, and ends in the exception.
            if ( valueType == FormulaValueType.unknown )
            {
               return remainingValues;
            }
            break;
         }
      }

      // Reached by an unlisted code in the value or field branch, or by the remaining kind paired
      // with any type other than unknown; the exception carries no message.
      throw new IndexOutOfBoundsException();
   }

   /**
    * Only the three factories call this, and only while the static constants are initialised, so
    * the set of instances is fixed once the class has loaded.
    */
   private FormulaValueTypeReference( FormulaValueType valueType, ReferenceType referenceType )
   {
      this.valueType = valueType;
      this.referenceType = referenceType;
   }

   /**
    * Builds each value constant during static initialisation with VALUE_REFERENCE.
    */
   private static FormulaValueTypeReference createValue( FormulaValueType valueType )
   {
      return new FormulaValueTypeReference( valueType, ReferenceType.VALUE_REFERENCE );
   }

   /**
    * Builds each field constant with FIELD_REFERENCE in the same way as createValue.
    */
   private static FormulaValueTypeReference createField( FormulaValueType valueType )
   {
      return new FormulaValueTypeReference( valueType, ReferenceType.FIELD_REFERENCE );
   }

   /**
    * Used once, for remainingValues, which pairs the unknown type with REMAINING_REFERENCE.
    */
   private static FormulaValueTypeReference createRemainingValues()
   {
      return new FormulaValueTypeReference( FormulaValueType.unknown, ReferenceType.REMAINING_REFERENCE );
   }
   
   public FormulaValueType getFormulaValueType()
   { 
      return valueType; 
   }
   
   
   
   /**
    * Returns a shared ReferenceType, so == or getKind() both identify the kind.
    */
   public ReferenceType getReferenceType()
   {
      return referenceType;
   }
   
   /**
    * Int-keyed enumeration with a private constructor and exactly three shared instances;
    * getKind() exposes the int that the outer lookup switches on.
    */
   public static final class ReferenceType
   {
      /**
       * These ints are compile-time constants and are used as case labels here and in the outer
       * class, so they must stay distinct.
       */
      public static final int VALUE = 0;
      public static final int FIELD = 1;
      public static final int REMAINING_VALUES = 2;

      // begin Singleton instances

      public static final ReferenceType VALUE_REFERENCE = new ReferenceType( VALUE );
      public static final ReferenceType FIELD_REFERENCE = new ReferenceType( FIELD );
      public static final ReferenceType REMAINING_REFERENCE = new ReferenceType( REMAINING_VALUES );

      // end Singleton instances 
      
      private final int kind;
      
      private ReferenceType( int kind )
      {
         this.kind = kind;
      }
      
      /**
       * Maps an int back to its shared instance, for example 1 gives FIELD_REFERENCE; any other
       * int, such as 3 or -1, throws IndexOutOfBoundsException, so check with isValidKind first to
       * avoid it.
       */
      public static ReferenceType fromKind( int kind )
      {
         switch (kind)
         {
            case VALUE: return VALUE_REFERENCE;
            case FIELD: return FIELD_REFERENCE;
            case REMAINING_VALUES: return REMAINING_REFERENCE;
            default:
               throw new IndexOutOfBoundsException();
         }
      }
      
      /**
       * Accepts exactly the ints that fromKind accepts, which lets callers test without catching
       * an exception.
       */
      public static boolean isValidKind( int kind )
      {
         switch (kind)
         {
            case VALUE: return true;
            case FIELD: return true;
            case REMAINING_VALUES: return true;
         }
         return false;
      }
      
      public int getKind()
      {
         return this.kind;
      }
      
      /**
       * Returns a lowercase label for the kind; "?" is returned only for an int outside the three
       * constants.
       */
      public String toString() 
      {
         switch (kind)
         {
            case VALUE: return "value";
            case FIELD: return "field";
            case REMAINING_VALUES: return "remainingValues";
         }
         return "?";
      }
   }   
   
}
