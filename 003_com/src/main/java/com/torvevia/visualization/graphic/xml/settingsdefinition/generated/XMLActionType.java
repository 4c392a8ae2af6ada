/*
 * Holds one of six action names as an index into a fixed name table, turning element text into
 * that index when reading and the index back into the name when writing or printing.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLActionType
{
   public static final int _Move = 0;
   public static final int _Delete = 1;
   public static final int _Resize = 2;
   public static final int _Explode = 3;
   public static final int _XMove = 4;
   public static final int _YMove = 5;
   public static final int _Max = 6;

   /**
    * Each name's position is its index constant above, so the order here and _Max must stay in
    * step; set searches only indexes 0 to _Max - 1.
    */
   private static   String[] Values = {
      "Move",
      "Delete",
      "Resize",
      "Explode",
      "XMove",
      "YMove",
   };

   /**
    * Stays -1 until set matches or the int constructor runs; toString, dump and both marshall
    * methods index Values directly and need a value from 0 to 5.
    */
   private int _value = -1;

   public int value()
   {
      return _value;
   }

   public XMLActionType()
   {
   }

   public int get()
   {
      return (_value);
   }

   public String toString()
   {
      String s = Values[_value];
      return (s);
   }

   /**
    * Exact, case-sensitive match: "Resize" stores 2 and returns true, while "resize" or null
    * returns false and keeps the previous index.
    */
   public boolean set(String s)
   {
      boolean bValid = false;
      for (int i = 0; i < _Max; i++)
      {
         if (s != null && s.equals(Values[i]))
         {
            bValid = true;
            _value = i;
            break;
         }
      }
      return (bValid);
   }

   public XMLActionType(int i)
   {
      _value = i;
   }

   public void unmarshall(XmlReaderVersion readerVersion) throws XmlException
   {
   while (readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT
   && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null) || !readerVersion.getXmlReader().getName().equals("ActionType"))
   && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null) || !readerVersion.getXmlReader().getName().equals("Action")))
   {
      // Each text event is passed to set in turn, so the last piece that names an action wins;
      // text split into pieces such as "Res" and "ize" matches neither.
      if (readerVersion.getXmlReader().getEventType() == XmlEventType.TEXT)
      {
         set(readerVersion.getXmlReader().getText());
      }
   }
   }

   public void dump()
   {
      Helper.indent++;
      Helper.print("XMLActionType", Values[_value]);
      Helper.indent--;
   }

   public void marshall(StringBuffer sb)
   {
      sb.append(">" + Values[_value]);
   }

   public void marshall(XmlWriter xw) throws XmlException
   {
      xw.text(Values[_value]);
   }

}
