/*
 * Lists the six ways a field's name can be shown, each as one shared instance with a fixed int
 * code from 0 to 5, and maps codes back to instances. Field.getDisplayName switches on value() to
 * pick the text.
 */
package com.dranetor.sdk.occa.report.data;

public final class FieldDisplayNameType {
      

      public static final int _fieldName=0;
      public static final int _shortName=1;
      public static final int _longName=2;
      public static final int _description=3;
      public static final int _formulaName=4;
      public static final int _headingText=5;

      public static final FieldDisplayNameType fieldName= new FieldDisplayNameType(_fieldName);
      public static final FieldDisplayNameType shortName= new FieldDisplayNameType(_shortName);
      public static final FieldDisplayNameType longName= new FieldDisplayNameType(_longName);
      public static final FieldDisplayNameType description= new FieldDisplayNameType(_description);
      public static final FieldDisplayNameType formulaName= new FieldDisplayNameType(_formulaName);
      public static final FieldDisplayNameType headingText= new FieldDisplayNameType(_headingText);


      private int code=_fieldName;
      /**
       * Private, so the six constants are the only instances.
       */
      private FieldDisplayNameType(int _code) {
        code = _code;
      }
      /**
       * Only codes 0 to 5 map to instances; any other key throws IndexOutOfBoundsException.
       */
      static public FieldDisplayNameType from_int(int key) {
        switch (key) {
          case _fieldName: return fieldName; 
          case _shortName: return shortName; 
          case _longName: return longName; 
          case _description: return description; 
          case _formulaName: return formulaName; 
          case _headingText: return headingText; 
          
        }
      throw new IndexOutOfBoundsException();
    }

    public int value() {
        return code;
    }


}
