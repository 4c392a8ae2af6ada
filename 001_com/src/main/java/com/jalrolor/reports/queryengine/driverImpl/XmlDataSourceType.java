/*
 * Type-safe enumeration of four XML data source kinds with fixed ids 0 to 3. fromId returns the
 * shared constants, so known ids can be compared by identity. An unknown id trips the assertion
 * and gets a fresh instance equal to no constant, and toString gives a display name for each known
 * id or "" for any other.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class XmlDataSourceType {
   public static final int LOCAL_ID = 0;
   public static final int HTTP_ID = 1;
   public static final int WEB_SERVICE_ID = 2;
   public static final int STREAM_ID = 3;
   public static final XmlDataSourceType LOCAL = new XmlDataSourceType(0);
   public static final XmlDataSourceType HTTP = new XmlDataSourceType(1);
   public static final XmlDataSourceType WEB_SERVICE = new XmlDataSourceType(2);
   public static final XmlDataSourceType STREAM = new XmlDataSourceType(3);
   private int value = 0;

   private XmlDataSourceType(int value) {
      this.value = value;
   }

   public static final XmlDataSourceType fromId(int value) {
      switch (value) {
         case 0:
            return LOCAL;
         case 1:
            return HTTP;
         case 2:
            return WEB_SERVICE;
         case 3:
            return STREAM;
         default:
            CrystalAssert.assertTrue(false);
            // The new instance keeps the unknown id, so getId still reports it.
            return new XmlDataSourceType(value);
      }
   }

   public int getId() {
      return this.value;
   }

   @Override
   public String toString() {
      switch (this.value) {
         case 0:
            return "FromLocal";
         case 1:
            return "FromHttp";
         case 2:
            return "FromWebService";
         case 3:
            return "FromStream";
         default:
            CrystalAssert.assertTrue(false);
            return "";
      }
   }
}
