/*
 * Maps the data container kind between its text name and an index into Values. set turns text into
 * 0, 1 or 2, while toString, dump and both marshall overloads turn the index back into text and
 * need it within that range. A new instance starts at -1, meaning unset, and unmarshall reads the
 * kind from element text.
 */
package com.torvevia.visualization.feed.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

  public class XMLDataContainerType {
 
  public static final int _DimensionsHierarchy = 0;
  public static final int _MeasureValues = 1;
  public static final int _MeasureNamesDimension = 2;
  public static final int _Max = 3;
  private static String[] Values ={"DimensionsHierarchy","MeasureValues","MeasureNamesDimension"}; 

  public int value() {
    return _value;
  }
  private int _value;
  public XMLDataContainerType () {
    _value = -1;
  }
  public int get() {
      return _value;
  }
  public String toString() {
      return Values[_value];
  }
  /**
   * Matching is exact and case-sensitive; on null or unknown text it returns false and keeps the
   * previous value, so "measurevalues" leaves -1.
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
    public XMLDataContainerType(int _value)
    {
        // Stores the index without a range check.
        this._value = _value;        
    }

	public void unmarshall(XmlReaderVersion _latestReaderVersion) throws XmlException {
	    // Stops at END_DOCUMENT or at an END_ELEMENT named DataContainerType or Type; each TEXT
	    // event along the way is passed to set, so the last recognized text wins.
	    while ((_latestReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)&&((_latestReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT)||(_latestReaderVersion.getXmlReader().getName()==null)||(!_latestReaderVersion.getXmlReader().getName().equals("DataContainerType")))&&((_latestReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT)||(_latestReaderVersion.getXmlReader().getName()==null)||(!_latestReaderVersion.getXmlReader().getName().equals("Type"))))
	    {  
	        if(_latestReaderVersion.getXmlReader().getEventType() == XmlEventType.TEXT)
	        {
	           set(_latestReaderVersion.getXmlReader().getText());
	        }
	    }
	}

   public void dump() {
	  Helper.indent++;
      Helper.print("XMLDataContainerType",Values[_value]);
      Helper.indent--;
   }

    public void marshall(StringBuffer sb) {
        sb.append(">" + Values[_value]);
    }

    public void marshall(XmlWriter xw) throws XmlException {
        xw.text(Values[_value]);
    }
 }
