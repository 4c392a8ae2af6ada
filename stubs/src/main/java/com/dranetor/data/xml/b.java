// Stand-in for the maker's XML data engine: a parameter of a web-service method (a part of its input message).
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbParameterDirection;
import OCA.OCAdbdll.DbParameterInfo;
import OCA.OCAdbdll.DbValue;
import OCA.OCAdbdll.DbValueKind;
import OCA.OCAdbdll.DbValueType;

import com.dranetor.thirdparty.org.omg.CORBA.ORB;

public class b {
   private final String name;

   b(String name) {
      this.name = name;
   }

   /** The parameter as the driver interface describes it: a string input. */
   public DbParameterInfo a() {
      DbValue value =
         new DbValue(0, DbValueKind.DbParameterInfoValueKind, DbValueType.stringValue, ORB.init().create_any());
      return new DbParameterInfo(
         0, name, name, DbParameterDirection.InputParameter, DbValueType.stringValue,
         0, 0, 0, true, false, false, value, false, true, (short) 0, false, false, false);
   }
}
