package com.dranetor.reports.reportdefinition;

/**
 * Indicates which types of values a property supports.
 */
public class PropertyKind
{
   /**
    * Indicates that property is Unknown type.
    */
   public final static int kindNone = 0;

   /**
    * Property that is of type Text
    */
   public final static int kindText = 1;

   /**
    * Property is of type Number
    */
   public final static int kindNumber = 2;

   /**
    * Property is of type Date
    */
   public final static int kindDate = 3;

   /**
    * Property is of type Time
    */
   public final static int kindTime = 4;

   /**
    * Property is of type Boolean
    */
   public final static int kindBoolean = 5;

   /**
    * The constructor is private, so these are the only instances. empty and none carry the same
    * code, so comparing codes cannot tell them apart; only reference comparison can.
    */
   public static final PropertyKind none = new PropertyKind(kindNone);
   public static final PropertyKind text = new PropertyKind(kindText);
   public static final PropertyKind empty = new PropertyKind(kindNone);
   public static final PropertyKind date = new PropertyKind(kindDate);
   public static final PropertyKind time = new PropertyKind(kindTime);
   public static final PropertyKind bool = new PropertyKind(kindBoolean);
   //  Type code for this type.
   private int code;


   /**
    * Constructs this type with the given kind code.
    * @param kindCode -  Code identifying this kind.
    */
   private PropertyKind(int kindCode)
   {
      code= kindCode;
   }

   /**
    * Returns the code associated with this kind of PropertyKind.
    * @return An Integer with the code for this kind.
    */
   public int getCode()
   {
      return code;
   }
}
