// Stand-in for the maker's XML data engine: a table of an XML document (the elements at one path).
package com.dranetor.data.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class c {
   private final QName[] path;
   private final List fields = new ArrayList();

   c(QName[] path) {
      this.path = path;
   }

   g field(QName name, boolean attribute) {
      for (int k = 0; k < fields.size(); ++k) {
         g field = (g) fields.get(k);
         if (field.m() == attribute && field.l().equals(name)) {
            return field;
         }
      }
      g field = new g(path, name, attribute);
      fields.add(field);
      return field;
   }

   /** The element path of the table, from the document's root. */
   public QName[] goto_() {
      return path;
   }

   /** The table's name: the local name of its element. */
   public String try_() {
      return path[path.length - 1].getLocalPart();
   }

   public g[] char_() {
      return (g[]) fields.toArray(new g[fields.size()]);
   }

   /** The field of that name, plain or qualified with the table's name ("table.field"), or null. */
   public g a(String name) {
      String qualified = try_() + ".";
      for (int k = 0; k < fields.size(); ++k) {
         g field = (g) fields.get(k);
         if (field.e().equals(name)
            || field.do_().equals(name)
            || (name.startsWith(qualified) && field.e().equals(name.substring(qualified.length())))) {
            return field;
         }
      }
      return null;
   }

   /** Whether the document holds the table: tables are read from the document itself. */
   public boolean for_() {
      return true;
   }

   /** Whether the table has a generated Internal_ID field: this engine generates none. */
   public boolean a() {
      return false;
   }
}
