/*
 * Maps a dimension kind between its name (Standard, Geographic or Time) and an index from 0 to 2
 * into Values. A new instance holds -1 until set or unmarshall gives it a recognized name.
 * toString, dump and both marshall overloads index Values directly, so they need an index in
 * range.
 */
package com.torvevia.visualization.feed.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

  public class XMLDimensionType {
 
  public static final int _Standard = 0;
  public static final int _Geographic = 1;
  public static final int _Time = 2;
  public static final int _Max = 3;
  private static String[] Values ={"Standard","Geographic","Time"}; 

  public int value() {
    return _value;
  }
  private int _value;
  public XMLDimensionType () {
    _value = -1;
  }
  public int get() {
      return _value;
  }
  public String toString() {
      return Values[_value];
  }
  /**
   * Exact, case-sensitive match; null or unknown text such as "time" returns false and keeps the
   * old index.
   */
  public boolean set(String s) { 
    boolean bValid = false;
    for (int _I = 0; _I < 3; _I++) {
       if (s != null && s.equals(Values[_I])) {
          bValid = true;
          _value = _I;
          break;
      }
    }
    return bValid;
  }
    public XMLDimensionType(int _value)
    {
        this._value = _value;        
    }

	public void unmarshall(XmlReaderVersion _latestReaderVersion) throws XmlException {
	    // Ends only at END_DOCUMENT or at an END_ELEMENT named DimensionType; every TEXT event on
	    // the way goes to set, so the last recognized name wins.
	    while ((_latestReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)&&((_latestReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT)||(_latestReaderVersion.getXmlReader().getName()==null)||(!_latestReaderVersion.getXmlReader().getName().equals("DimensionType"))))
	    {  
	        if(_latestReaderVersion.getXmlReader().getEventType() == XmlEventType.TEXT)
	        {
	           set(_latestReaderVersion.getXmlReader().getText());
	        }
	    }
	}

   public void dump() {
	  Helper.indent++;
      Helper.print("XMLDimensionType",Values[_value]);
      Helper.indent--;
   }

    public void marshall(StringBuffer sb) {
        sb.append(">" + Values[_value]);
    }

    public void marshall(XmlWriter xw) throws XmlException {
        xw.text(Values[_value]);
    }
 }
