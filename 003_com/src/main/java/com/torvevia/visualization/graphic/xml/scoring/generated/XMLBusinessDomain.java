/*
 * Stores one business-domain code as the position of its name in a fixed table. set converts XML
 * text to that position, and toString, dump and the marshall methods convert it back. unmarshall
 * passes every text event it meets before the closing BusinessDomain tag to set, so the last
 * recognised text decides the value.
 */
package com.torvevia.visualization.graphic.xml.scoring.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLBusinessDomain {
	public static final int _General = 0;
	public static final int _Finance = 1;
	public static final int _PerformanceManagement = 2;
	public static final int _Scientific = 3;
	public static final int _SetAnalysis = 4;
	public static final int _StatisticProcessControl = 5;
	public static final int _Max = 6;

	/**
	 * Order must match the constants above: "Scientific" sits at index 3, which equals
	 * _Scientific.
	 */
	private static String[] Values = {"General",
	"Finance",
	"PerformanceManagement",
	"Scientific",
	"SetAnalysis",
	"StatisticProcessControl"};

   private int _value;

   public int value() {
      return _value;
   }

	public XMLBusinessDomain(){
		_value = -1;
	}
	
	public int get() {
   	return _value;
	}

   public String toString() {
	   return Values[_value];
   }

   public boolean set(String s) {
   
   	boolean bValid = false;
    	for(int i=0;i<_Max;i++){
        	if((s != null) && s.equals(Values[i])){
        		bValid = true;
  					_value = i;
        		break;
        	}
    	}

      return bValid;
   }
   
  
  /**
   * Takes the code without a range check; a value outside 0 to 5 throws later when the name is
   * looked up.
   */
  public XMLBusinessDomain(int i){
  	_value = i;
  }

	public void unmarshall(XmlReaderVersion readerVersion)
   	throws XmlException {


   
   	while ((readerVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT) && !((readerVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) && ((readerVersion.getXmlReader().getName()!=null) && ((readerVersion.getXmlReader().getName().equals("BusinessDomain")))))) {
      	if(readerVersion.getXmlReader().getEventType()==XmlEventType.TEXT) {
         	set(readerVersion.getXmlReader().getText()); 
      	}
   	}
	}
	
	 public void dump(){
		Helper.indent++;
		Helper.print("XMLBusinessDomain", Values[_value]);
		Helper.indent--;
  }
	
	/**
	 * Prefixes the name with ">" rather than writing a complete element.
	 */
	public void marshall(StringBuffer sb)	{
		sb.append(">"+Values[_value]);
	}

	public void marshall(XmlWriter xw)
   	throws XmlException {
		xw.text(Values[_value]);
	}	
}
