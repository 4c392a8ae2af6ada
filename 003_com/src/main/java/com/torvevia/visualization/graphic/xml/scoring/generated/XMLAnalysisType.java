/*
 * Holds one analysis-type code as an index into a fixed name table, turning the name text read
 * from XML into that index and back again. set looks the name up, and toString, dump and both
 * marshall methods index the table with the stored value. unmarshall passes each text event up to
 * the closing AnalysisType tag to set.
 */
package com.torvevia.visualization.graphic.xml.scoring.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLAnalysisType {
	public static final int _Unspecified = 0;
	public static final int _Compare = 1;
	public static final int _Contribution = 2;
	public static final int _Correlation = 3;
	public static final int _Trend = 4;
	public static final int _Pattern = 5;
	public static final int _ClusteringSet = 6;
	/**
	 * One past the highest code, so it equals the table length and bounds the lookup in set.
	 */
	public static final int _Max = 7;

	private static String[] Values = {"Unspecified",
	"Compare",
	"Contribution",
	"Correlation",
	"Trend",
	"Pattern",
	"ClusteringSet"};

   private int _value;

   public int value() {
      return _value;
   }

	public XMLAnalysisType(){
		// -1 means unset; reading the name before a successful set indexes the table at -1 and
		// throws.
		_value = -1;
	}
	
	public int get() {
   	return _value;
	}

   public String toString() {
	   return Values[_value];
   }

   /**
    * Exact, case-sensitive match: "Trend" stores 4 and returns true, while "trend" or null returns
    * false and keeps the old value.
    */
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
   
  
  public XMLAnalysisType(int i){
  	_value = i;
  }

	public void unmarshall(XmlReaderVersion readerVersion)
   	throws XmlException {


   
   	while ((readerVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT) && !((readerVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) && ((readerVersion.getXmlReader().getName()!=null) && ((readerVersion.getXmlReader().getName().equals("AnalysisType")))))) {
      	if(readerVersion.getXmlReader().getEventType()==XmlEventType.TEXT) {
         	set(readerVersion.getXmlReader().getText()); 
      	}
   	}
	}
	
	 public void dump(){
		Helper.indent++;
		Helper.print("XMLAnalysisType", Values[_value]);
		Helper.indent--;
  }
	
	public void marshall(StringBuffer sb)	{
		sb.append(">"+Values[_value]);
	}

	public void marshall(XmlWriter xw)
   	throws XmlException {
		xw.text(Values[_value]);
	}	
}
