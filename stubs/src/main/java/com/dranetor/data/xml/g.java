// Stand-in for the maker's XML data engine: a field of an XML table (a leaf child element or an attribute).
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbValueType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlDouble;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlString;

public class g {
   private final QName[] tablePath;
   private final QName name;
   private final boolean attribute;
   private DbValueType type = null;
   private int maxLength;
   private boolean presentInDocument;
   private String value;

   g(QName[] tablePath, QName name, boolean attribute) {
      this.tablePath = tablePath;
      this.name = name;
      this.attribute = attribute;
   }

   /** A copy of the field holding one record's value. */
   g withValue(String value) {
      g copy = new g(tablePath, name, attribute);
      copy.type = type;
      copy.maxLength = maxLength;
      copy.presentInDocument = presentInDocument;
      copy.value = value;
      return copy;
   }

   /** Widens the field's type and length so that they hold a value seen in the document. */
   void observe(String text) {
      presentInDocument = true;
      String trimmed = text.trim();
      maxLength = Math.max(maxLength, text.length());
      DbValueType seen;
      if (trimmed.length() == 0) {
         return;
      } else if (trimmed.matches("[-+]?\\d{1,9}")) {
         seen = DbValueType.int32sValue;
      } else if (trimmed.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
         seen = DbValueType.numberValue;
      } else if (trimmed.equals("true") || trimmed.equals("false")) {
         seen = DbValueType.booleanValue;
      } else {
         seen = DbValueType.stringValue;
      }
      if (type == null || type == seen) {
         type = seen;
      } else if ((type == DbValueType.int32sValue && seen == DbValueType.numberValue)
         || (type == DbValueType.numberValue && seen == DbValueType.int32sValue)) {
         type = DbValueType.numberValue;
      } else {
         type = DbValueType.stringValue;
      }
   }

   QName[] tablePath() {
      return tablePath;
   }

   DbValueType valueType() {
      return type == null ? DbValueType.stringValue : type;
   }

   int maxLength() {
      return maxLength;
   }

   String value() {
      return value;
   }

   /** The field's key: its table's path and its own name. */
   public String do_() {
      StringBuilder key = new StringBuilder();
      for (int p = 0; p < tablePath.length; ++p) {
         key.append(tablePath[p].getLocalPart()).append('/');
      }
      return key.append(attribute ? "@" : "").append(name.getLocalPart()).toString();
   }

   /** The field's name as the report shows it. */
   public String e() {
      String prefix = name.getPrefix();
      return (prefix == null || prefix.length() == 0 ? "" : prefix + ":") + name.getLocalPart();
   }

   /** Whether the document holds the field. */
   public boolean k() {
      return presentInDocument;
   }

   /** A warning about the field's data, or null. */
   public String h() {
      return null;
   }

   /** Whether the field is an attribute of its table's element. */
   public boolean m() {
      return attribute;
   }

   public QName l() {
      return name;
   }

   /** The schema type of the field's values. */
   public SchemaType n() {
      DbValueType t = valueType();
      if (t == DbValueType.int32sValue) {
         return XmlInt.type;
      } else if (t == DbValueType.numberValue) {
         return XmlDouble.type;
      } else if (t == DbValueType.booleanValue) {
         return XmlBoolean.type;
      }
      return XmlString.type;
   }
}
