package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * A kind of object within a report, identified by a unique code.
 * 
 *
 */
public final class ObjectKind 
{
   /**
    * Codes run from 0 to 5 with no gaps, and NONE is 0, unlike ElementType, where NONE is -1.
    */
   public final static int NONE_CODE = 0;
   public final static int ONE_CODE = 1;
   public final static int TWO_CODE = 2;
   public final static int THREE_CODE = 3;
	public final static int FOUR_CODE = 4;
    public final static int FIVE_CODE = 5;
	
   
   public final static ObjectKind NONE = new ObjectKind( NONE_CODE);
   public final static ObjectKind ONE = new ObjectKind( ONE_CODE);
   public final static ObjectKind TWO = new ObjectKind( TWO_CODE);
   public final static ObjectKind THREE = new ObjectKind( THREE_CODE);
   public final static ObjectKind FOUR = new ObjectKind( FOUR_CODE);
   public final static ObjectKind FIVE = new ObjectKind( FIVE_CODE);
                     
   /** The code of this object kind. */
   private int code = NONE_CODE;
   
   /**
    * Creates a new <code>ObjectKind</code>
    * 
    * @param a_code The code of this object kind.
    */
   private ObjectKind( int a_code)
   {
      code = a_code;
   }
   
   /**
    * Gets an <code>ObjectKind</code> from a unique code.
    * 
    * @param code The code identifying the object kind.
    * @return An <code>ObjectKind</code> identified by code.
    */
   public final static ObjectKind fromCode(int code)
   {
      ObjectKind t;
      
      switch ( code)
      {
         case NONE_CODE:
         	t = NONE;
         	break;
         case ONE_CODE:
            t = ONE;
            break;
         case TWO_CODE:
            t = TWO;
            break;
         case THREE_CODE:
            t = THREE;
             break;
	     case FOUR_CODE:
             t = FOUR;
             break;	                 
		 case FIVE_CODE:
			    t = FIVE;
				break;                
            default:
         	// There really should be a case statement for all possible codes detailed
            // above.
            Assertions.check( false);
            // An unknown code fails the assertion but still yields a new, unshared kind, which is
            // never == to any constant.
            t = new ObjectKind( code);
      
      }
      
      return t;
   }
   
   
   /** 
    * Getter for the unique code of this object kind.
    * 
    * @return The unique code of this object kind.
    */
   public int getCode()
   {
      return this.code;
	}
}
