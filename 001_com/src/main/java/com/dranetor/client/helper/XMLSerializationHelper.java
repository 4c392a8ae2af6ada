/*
 * Maps report values and area-section kinds to and from elements in the crs namespace.
 * getVariantObject turns an element's text back into a typed value using its VariantType or
 * xsi:type attribute, and writeVariantObject does the reverse. readAreaSectionKind turns a parent
 * and child tag pair into an AreaSectionKind, and writeAreaSectionKind writes a kind as
 * AreaPairType and AreaType text elements. Attribute sets are built in OrderedProperties so their
 * keys enumerate in insertion order.
 */
package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.xml.sax.Attributes;

public final class XMLSerializationHelper {

    private static final String reportTag = "crs:Report";
    private static final String pageTag = "crs:Page";
    private static final String groupTag = "crs:Group";
    private static final String detailsTag = "crs:Details";
    private static final String headerTag = "crs:Header";
    private static final String footerTag = "crs:Footer";
    /**
     * Same text as detailsTag, so the detail section is a Details element nested inside a Details
     * element.
     */
    private static final String detailsElementTag= "crs:Details";

    public static final String AREATYPE_TAG = "AreaType";
    public static final String AREAPAIRTYPE_TAG = "AreaPairType";

    public static final String CRYSTALREPORTSNAMESPACEALIAS = "xmlns:crs";
    public static final String CRYSTALREPORTSNAMESPACE = "urn:crystal-reports:schemas";
    public static final String XMLSCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XMLSCHEMA = "http://www.w3.org/2001/XMLSchema";
    public static final String XMLSCHEMA_REPORT = "http://www.dranetor.com/report";
    public static final String VERSION = "2";

    /**
     * The five header attributes keep this order: default namespace, xsi, xsd, xsi:type, then
     * version.
     */
    public static Properties getHeaderAttributes(String xsitype){
        final Properties p = new OrderedProperties();
        p.setProperty("xmlns", XMLSCHEMA_REPORT);
        p.setProperty("xmlns:xsi", XMLSCHEMA_INSTANCE);
        p.setProperty("xmlns:xsd", XMLSCHEMA);
        p.setProperty("xsi:type",xsitype);
        p.setProperty("version",VERSION);
        return p;
    }

    public static Object getVariantObject(String v, Attributes a){
        return getVariantObject(v, a, null);
    }

    public static Object getVariantObject(String v, Attributes a, Map hints){
        // VariantType takes precedence, and xsi:type is the fallback that dateTime values carry;
        // one of the two must be present, or the equals call below throws NullPointerException.
        String variantType = a.getValue("VariantType");
        if(variantType == null)
        	variantType = a.getValue("xsi:type");
       
        if(variantType.equals("String"))
            return v;
        if(variantType.equals("Integer"))
            return XMLConverter.getInteger(v);
        if(variantType.equals("Boolean"))
            return XMLConverter.getBoolean(v);
        if(variantType.equals("Double"))
            return XMLConverter.getDouble(v);
        // Currency is read back as a Double, the same as Double.
        if(variantType.equals("Currency"))
            return XMLConverter.getDouble(v);
        if(variantType.equals("dateTime"))
        {
            TimeZone loadTime = null;
            // An optional CLIENT_TIMEZONE_DESP hint gives a time-zone ID for parsing; without it,
            // null is passed to getDate.
            if (hints != null && hints.containsKey("CLIENT_TIMEZONE_DESP")){
                loadTime = TimeZone.getTimeZone((String)hints.get("CLIENT_TIMEZONE_DESP"));
            }
            return XMLConverter.getDate(v,loadTime);
        }

        // Any other type, including the Nothing that writeVariantObject emits for null, reads back
        // as null.
        return null;
    }

	public static AreaSectionKind readAreaSectionKind(String parentCurrentTag,
								 					String currentTag,
								 					Attributes attrs){

		AreaSectionKind kind = AreaSectionKind.invalid;
		// A null or empty parent, or any parent and child pair not matched below, yields invalid;
		// matching ignores case, and currentTag must be non-null once the parent matches.
		if ((parentCurrentTag == null)||(parentCurrentTag.length() == 0))
			return( kind );
		
		if (parentCurrentTag.equalsIgnoreCase(reportTag)) {
			if (currentTag.equalsIgnoreCase(headerTag)) {
				kind = AreaSectionKind.reportHeader;  
			}
			else if (currentTag.equalsIgnoreCase(footerTag)) {
				kind = AreaSectionKind.reportFooter;  
			}
		}
		else if (parentCurrentTag.equalsIgnoreCase(pageTag)) {
			if (currentTag.equalsIgnoreCase(headerTag)) {
				kind = AreaSectionKind.pageHeader;
			}
			else if (currentTag.equalsIgnoreCase(footerTag)) {
				kind = AreaSectionKind.pageFooter;
			}
		}
		else if (parentCurrentTag.equalsIgnoreCase(groupTag)) {
			if (currentTag.equalsIgnoreCase(headerTag)) {
				kind = AreaSectionKind.groupHeader;
			}
			else if (currentTag.equalsIgnoreCase(footerTag)) {
				kind = AreaSectionKind.groupFooter;
			}
		}
		else if (parentCurrentTag.equalsIgnoreCase(detailsTag)) {
			if (currentTag.equalsIgnoreCase(detailsElementTag)) {
				kind = AreaSectionKind.detail;
			}
		}
		
		return ( kind );
	}

	public static void writeAreaSectionKind(XMLWriter writer, AreaSectionKind kind, XMLSerializationContext context) throws java.io.IOException {
		
		String pairType = null;
		String areaType = null;
		
		// Branches on the kind's numeric value, so for example 3 writes AreaPairType crs:Group and
		// AreaType crs:Header; any value not listed, such as 6, returns without writing anything.
		switch (kind.value()) {
		    case 1:
		        pairType = reportTag;
		        areaType = headerTag;
		        break;
		    case 2:
		        pairType = pageTag;
		        areaType = headerTag;
		        break;
		    case 3:
		        pairType = groupTag;
		        areaType = headerTag;
		        break;
		    case 4:
		        pairType = detailsTag;
		        areaType = detailsElementTag;
		        break;
		    case 5:
		        pairType = groupTag;
		        areaType = footerTag;
		        break;
		    case 7:
		        pairType = pageTag;
		        areaType = footerTag;
		        break;
		    case 8:
		        pairType = reportTag;
		        areaType = footerTag;
		        break;
		    default:
		        return;
		}
		
		writer.writeTextElement(AREAPAIRTYPE_TAG,pairType,null);
		writer.writeTextElement(AREATYPE_TAG,areaType,null);
	}

	public static void writeVariantObject(XMLWriter writer, String tag, Object value, XMLSerializationContext context) throws java.io.IOException {

		final Properties p = new OrderedProperties();

		// A null value becomes an empty element with VariantType Nothing and no text.
		if(value == null){
    		p.setProperty("VariantType","Nothing");
			writer.writeStartElement(tag,p);
    		writer.writeEndElement(tag);
			return;
		}else if(value instanceof Integer ||
		   value instanceof Byte ||
		   value instanceof Short				
		   ){
    		// Integer, Byte and Short are tagged Integer, while every other Number is tagged
    		// Double, although its text still comes from toString, so a Long 5 is written as 5.
    		p.setProperty("VariantType","Integer");
		}else if(value instanceof Number){
    		p.setProperty("VariantType","Double");
		}else if(value instanceof Boolean){
    		p.setProperty("VariantType","Boolean");
		}else if(value instanceof String){
    		p.setProperty("VariantType","String");
		}else if(value instanceof Date || value instanceof java.util.Calendar){
    		// Dates carry xsi:type rather than VariantType, which getVariantObject reads through
    		// its fallback; a type not listed gets no attribute and an empty element.
    		p.setProperty("xsi:type","dateTime");
		}

		writer.writeStartElement(tag,p);
		
		if(value instanceof Number)
			writer.writeText(value.toString());

		else if(value instanceof Boolean){
			boolean bvalue = ((Boolean)value).booleanValue();
			// Booleans are written as 1 or 0, not as true or false.
			writer.writeText((bvalue)?"1":"0");
		}else if(value instanceof String)
			writer.writeText((String)value);

		else if(value instanceof Date)
			writer.writeText(XMLConverter.getDateString((java.util.Date)value, writer.getSaveTimeZone()));

		else if(value instanceof java.util.Calendar)
			writer.writeText(XMLConverter.getCalendarString((java.util.Calendar)value));

       writer.writeEndElement(tag);
	}

}
