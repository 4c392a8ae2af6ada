package com.dranetor.sdk.occa.report.data;

/**
 * A closed set of two instances. Each int code maps to exactly one XML tag, and from_int,
 * from_string, toString and value must stay in agreement.
 */
public final class GroupOptionsConditionFormulaType extends ConditionFormulaType
{

   public static final String XML_TAG_DIRECTION = "SortDirection";

   public static final String XML_TAG_GROUPNAME = "GroupName";

   public static final int _sortDirection = 0;

   public static final int _groupName = 1;

   public static final GroupOptionsConditionFormulaType sortDirection = new GroupOptionsConditionFormulaType(_sortDirection);

   public static final GroupOptionsConditionFormulaType groupName = new GroupOptionsConditionFormulaType(_groupName);

   private int typeCode = 0;



   /**
    * Private constructor
    *
    * @param whichState
    */
   private GroupOptionsConditionFormulaType(int whichState)
   {
      typeCode = whichState;
   }



   /**
    * Returns an instance of a GroupOptionsConditionFormulaType based off the
    * passed in int
    *
    * @param intValue
    * @return GroupOptionsConditionFormulaType
    * @throws IndexOutOfBoundsException
    */
   public static final GroupOptionsConditionFormulaType from_int(int intValue)
   {
      switch (intValue)
      {
         case 0:
            return sortDirection;
         case 1:
            return groupName;
         default:
            // Any code other than 0 or 1 throws IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
      }
   }



   /**
    * Returns an instance of a GroupOptionsConditionFormulaType based off the
    * passed in String
    *
    * @param stringValue
    * @return GroupOptionsConditionFormulaType
    * @throws IllegalArgumentException
    */
   public static final GroupOptionsConditionFormulaType from_string(String stringValue)
   {
      // Matching is exact and case-sensitive. A null input throws NullPointerException and any
      // other string throws IllegalArgumentException.
      if (stringValue.equals(XML_TAG_DIRECTION))
      {
         return sortDirection;
      }
      else if (stringValue.equals(XML_TAG_GROUPNAME))
      {
         return groupName;
      }
      else
      {
         throw new IllegalArgumentException();
      }
   }



   /**
    * Returns the string value of the enumerated type
    *
    * @return String
    */
   @Override
   public String toString()
   {
      switch (typeCode)
      {                  
         case _sortDirection:
            return XML_TAG_DIRECTION;
         case _groupName:
            return XML_TAG_GROUPNAME;
      }
      // Reached only for a code outside the two constants, which the private constructor prevents.
      return null;
   }



   /**
    * Returns the int value of the enumerated type
    *
    * @return int
    */
   @Override
   public int value()
   {
      return typeCode;
   }
}
