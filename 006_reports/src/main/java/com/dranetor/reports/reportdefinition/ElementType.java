package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Type of report element, identified by a unique code.
 */
public final class ElementType
{
	/**
	 * The codes leave no gap between one and ten, and NONE uses -1, so the codes cannot be checked
	 * with a simple range test starting at zero.
	 */
	public final static int NONE_CODE = -1;
   public final static int TYPE_ONE_CODE = 1;
   public final static int TYPE_TWO_CODE = 2;
   public final static int TYPE_THREE_CODE = 3;
   public final static int TYPE_FOUR_CODE = 4;
   public final static int TYPE_FIVE_CODE = 5;
   public final static int TYPE_SIX_CODE = 6;
   public final static int TYPE_SEVEN_CODE = 7;
   public final static int TYPE_EIGHT_CODE = 8;
   public final static int TYPE_NINE_CODE = 9;
	public final static int TYPE_TEN_CODE = 10;

	public final static ElementType NONE = new ElementType( NONE_CODE);
   public final static ElementType ONE = new ElementType( TYPE_ONE_CODE);
   public final static ElementType TWO = new ElementType( TYPE_TWO_CODE);
   public final static ElementType THREE = new ElementType( TYPE_THREE_CODE);
   public final static ElementType FOUR = new ElementType( TYPE_FOUR_CODE);
   public final static ElementType FIVE = new ElementType( TYPE_FIVE_CODE);
   public final static ElementType SIX = new ElementType( TYPE_SIX_CODE);
   public final static ElementType SEVEN = new ElementType( TYPE_SEVEN_CODE);
   public final static ElementType EIGHT = new ElementType( TYPE_EIGHT_CODE);
   public final static ElementType NINE = new ElementType( TYPE_NINE_CODE);
   public final static ElementType TEN = new ElementType( TYPE_TEN_CODE);
   
   /** The code of this type. */
   private int code = NONE_CODE;
   
   /**
    * Creates a new <code>ElementType</code>
    * 
    * @param a_code The code of the ElementType.
    */
   private ElementType(int a_code)
   {
   	code = a_code;
   }
   
   /**
    * Gets an <code>ElementType</code> given its unique code.
    * 
    * @param code The unique code identifying the ElementType.
    * @return The <code>ElementType</code> with the specified code.
    */
   public final static ElementType fromCode(int code)
   {
      ElementType t;
      
      switch ( code)
      {
         case NONE_CODE:
         	t=NONE;
         	break;
         case TYPE_ONE_CODE:
            t = ONE;
            break;
         case TYPE_TWO_CODE:
            t = TWO;
            break;
         case TYPE_THREE_CODE:
            t = THREE;
            break;
         case TYPE_FOUR_CODE:
            t = FOUR;
            break;
         case TYPE_FIVE_CODE:
            t = FIVE;
            break;
         case TYPE_SIX_CODE:
         	t = SIX;
         	break;
         case TYPE_SEVEN_CODE:
         	t = SEVEN;
         	break;
         case TYPE_EIGHT_CODE:
         	t = EIGHT;
         	break;
         case TYPE_NINE_CODE:
         	t = NINE;
            break;
         case TYPE_TEN_CODE:
         	t = TEN;
         	break;
         default:
            // There really should be a case statement for all possible codes detailed
            // above.
            Assertions.check( false);
            // A fresh instance for an unknown code is not == to any constant; code that compares
            // by identity will treat it as matching nothing.
            t = new ElementType( code);
      
      }
      
      return t;
   }
   
   
   /** 
    * Getter for the specific unique code identifying this ElementType.
    * 
    * @return The specific unique code identifying this ElementType.
    */
   public int getCode()
   {
   	return code;
	}
}
