/*
 * Defines a closed set of join operators, each a shared object whose int code is a distinct power
 * of two from 1 to 512. Each converts from that code and from a short name such as "LeftOuter",
 * and back to the name through toString. TableJoin stores these by reference, parses them with
 * from_string when reading XML and compares them with ==. That comparison relies on there being
 * only these ten instances, which the private constructor ensures.
 */
package com.jalrolor.sdk.occa.report.data;

public final class TableJoinOperator {
   
   /**
    * from_int matches single codes only, so a combination such as 1 | 2 = 3 has no case and throws
    * IndexOutOfBoundsException.
    */
   public static final int _innerJoin = 1;
   public static final int _leftOuterJoin = 2;
   public static final int _rightOuterJoin = 4;
   public static final int _fullOuterJoin = 8;
   public static final int _unionJoin = 16;
   public static final int _crossJoin = 32;
   public static final int _parallelJoin = 64;
   public static final int _seriesJoin = 128;
   public static final int _productJoin = 256;
   public static final int _tableRelationJoin = 512;
   
   public static final TableJoinOperator innerJoin = new TableJoinOperator(_innerJoin);
   public static final TableJoinOperator leftOuterJoin = new TableJoinOperator(_leftOuterJoin);
   public static final TableJoinOperator rightOuterJoin = new TableJoinOperator(_rightOuterJoin);
   public static final TableJoinOperator fullOuterJoin = new TableJoinOperator(_fullOuterJoin);
   public static final TableJoinOperator unionJoin = new TableJoinOperator(_unionJoin);
   public static final TableJoinOperator crossJoin = new TableJoinOperator(_crossJoin);
   public static final TableJoinOperator parallelJoin = new TableJoinOperator(_parallelJoin);
   public static final TableJoinOperator seriesJoin = new TableJoinOperator(_seriesJoin);
   public static final TableJoinOperator productJoin = new TableJoinOperator(_productJoin);
   public static final TableJoinOperator tableRelationJoin = new TableJoinOperator(_tableRelationJoin);

   /**
    * The initial value is always replaced in the constructor, which is only called with the ten
    * codes above.
    */
   private int code = _innerJoin;
   private TableJoinOperator(int i) {
      code = i;
   };

   /**
    * Switches on the code and returns the shared instance, e.g. from_int(512) gives
    * tableRelationJoin.
    */
   public static final TableJoinOperator from_int(int i) {
   	switch (i) {

         case _innerJoin :
         return innerJoin;

         case _leftOuterJoin :
         return leftOuterJoin;

         case _rightOuterJoin :
         return rightOuterJoin;

         case _fullOuterJoin :
         return fullOuterJoin;

         case _unionJoin :
         return unionJoin;

         case _crossJoin :
         return crossJoin;

         case _parallelJoin :
         return parallelJoin;

         case _seriesJoin :
         return seriesJoin;
                  
         case _productJoin :
         return productJoin;
         
         case _tableRelationJoin:
            return tableRelationJoin;
      }

      throw new IndexOutOfBoundsException();
   }
   
   /**
    * Names are matched exactly and case-sensitively, and they drop the "Join" ending of the field
    * names: "Inner" gives innerJoin, "TableRelation" gives tableRelationJoin. Anything else throws
    * IndexOutOfBoundsException, and a null name throws NullPointerException.
    */
   public static final TableJoinOperator from_string(String s) {
   	if (s.equals("Inner")) { 
         return innerJoin;
	   }
   
      else if (s.equals("LeftOuter")) { 
         return leftOuterJoin;
	   }
   
      else if (s.equals("RightOuter")) { 
         return rightOuterJoin;
	   }
   
      else if (s.equals("FullOuter")) { 
         return fullOuterJoin;
	   }
   
      else if (s.equals("Union")) { 
         return unionJoin;
	   }
   
      else if (s.equals("Cross")) { 
         return crossJoin;
	   }
   
      else if (s.equals("Parallel")) { 
         return parallelJoin;
	   }
   
      else if (s.equals("Series")) { 
         return seriesJoin;
	   }
      
      else if (s.equals("Product")) { 
         return productJoin;
	   }
      else if(s.equals("TableRelation"))
         return tableRelationJoin;
   	throw new IndexOutOfBoundsException();
   }
   
   /**
    * Returns the same short names from_string accepts, so a value printed and parsed again is the
    * same instance.
    */
   public String toString() {
   	switch (code) {

         case _innerJoin :
         return "Inner";

         case _leftOuterJoin :
         return "LeftOuter";

         case _rightOuterJoin :
         return "RightOuter";

         case _fullOuterJoin :
         return "FullOuter";

         case _unionJoin :
         return "Union";

         case _crossJoin :
         return "Cross";

         case _parallelJoin :
         return "Parallel";

         case _seriesJoin :
         return "Series";

         case _productJoin :
         return "Product";
         
         case _tableRelationJoin:
         return "TableRelation";
      }
   	return "";
   }
   
   /**
    * Returns the power-of-two code, e.g. 64 for parallelJoin, which from_int maps back.
    */
   public int value() {
   		return code;
   }
}
