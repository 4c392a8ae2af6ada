// Stand-in for the maker's XML data engine: opens an XML or schema source (local file or URL).
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class q {
   public static InputStream a(String location) {
      return a(location, null, null);
   }

   public static InputStream a(String location, String userId, String password) {
      return a(location, userId, password, 0);
   }

   static InputStream a(String location, String userId, String password, int timeout) {
      if (location == null) {
         throw new r(DbError.DbErr_InvalidArgument, "XmlNotFound");
      }
      try {
         File file = new File(location);
         if (file.isFile()) {
            return new FileInputStream(file);
         }
         URLConnection connection = new URL(location).openConnection();
         if (timeout > 0) {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
         }
         if (userId != null && userId.length() > 0) {
            String pair = userId + ":" + (password == null ? "" : password);
            connection.setRequestProperty(
               "Authorization",
               "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
         }
         return connection.getInputStream();
      } catch (IOException e) {
         throw new r(DbError.DbErr_InvalidArgument, "XmlNotFound", location + " (" + e.getMessage() + ")");
      }
   }

   static byte[] readAll(InputStream in) {
      try {
         try {
            return in.readAllBytes();
         } finally {
            in.close();
         }
      } catch (IOException e) {
         throw new r(DbError.DbErr_Unexpected, "XmlNotFound", e.getMessage());
      }
   }
}
