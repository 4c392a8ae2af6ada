/*
 * Static helpers that read and write XML shapes shared by serializable report objects: root
 * element header attributes, scalar values tagged with a variant type attribute, and report area
 * kinds written as a pair of tag names. writeVariantObject and getVariantObject form a pair,
 * because the attribute the writer sets decides which parser the reader uses, so a change on one
 * side must be mirrored on the other. readAreaSectionKind maps parent and child element names to
 * seven area kinds, and writeAreaSectionKind maps seven numeric values to AreaPairType and
 * AreaType text.
 */
package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.definition.AreaSectionKind;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.xml.sax.Attributes;

public final class XMLSerializationHelper {
	// Enum name mappings to tag names for enums such as AreaPair.
	private static final String reportTag = "crs:Report", pageTag = "crs:Page",
			groupTag = "crs:Group", detailsTag = "crs:Details",
			headerTag = "crs:Header", footerTag = "crs:Footer",
			detailTag = "crs:Details";

	// Some common tags in serialization
	public static final String AREATYPE_TAG = "AreaType";

	public static final String AREAPAIRTYPE_TAG = "AreaPairType";

	public static final String CRYSTALREPORTSNAMESPACEALIAS = "xmlns:crs",
			CRYSTALREPORTSNAMESPACE = "urn:crystal-reports:schemas",
			XMLSCHEMA_INSTANCE =
            "http://www.w3.org/2001/XMLSchema-instance",
			XMLSCHEMA = "http://www.w3.org/2001/XMLSchema", XMLSCHEMA_REPORT =
					"http://www.dranetor.com/report", VERSION = "2";

    /**
     * @param xsiType the value of the xsi:type header attribute.
     */
	public static Properties getHeaderAttributes(String xsiType) 
    {
		// Sets the three namespace declarations, then xsi:type and version; SecurityContext.save
		// passes a type derived from its class name.
		Properties headerAttributeList = new OrderedProperties();
		headerAttributeList.setProperty("xmlns", XMLSCHEMA_REPORT);
		headerAttributeList.setProperty("xmlns:xsi", XMLSCHEMA_INSTANCE);
		headerAttributeList.setProperty("xmlns:xsd", XMLSCHEMA);
		headerAttributeList.setProperty("xsi:type", xsiType);
		headerAttributeList.setProperty("version", VERSION);
		return headerAttributeList;
	}

	/**
	 * Reads in a VariantObject given an attribute list.
	 * @param variantString
	 * @param attributeList
	 * @return variant object as an <code>Object</code>
	 */
	public static Object getVariantObject(String variantString,
			Attributes attributeList) {
		return getVariantObject(variantString, attributeList, null);
	}

	public static Object getVariantObject(String variantString,
			Attributes attributeList, Map namespaceContext) {
		// VariantType takes precedence, and xsi:type is the fallback, which is how dates written
		// with only xsi:type dateTime are recognized. One of the two attributes must be present,
		// because the type string is compared without a null check.
		String variantObjectType = attributeList.getValue("VariantType");

        if (variantObjectType == null)
        {
			variantObjectType = attributeList.getValue("xsi:type");
        }

		// Currency is read as a Double. A VariantType of Nothing, as written for null, or any
		// unknown type falls through to return null.
		if (variantObjectType.equals("String"))
			return variantString;
		else if (variantObjectType.equals("Integer"))
			return XMLConverter.getInteger(variantString);
		else if (variantObjectType.equals("Boolean"))
			return XMLConverter.getBoolean(variantString);
		else if (variantObjectType.equals("Double"))
			return XMLConverter.getDouble(variantString);
		else if (variantObjectType.equals("Currency"))
			return XMLConverter.getDouble(variantString);
		else if (variantObjectType.equals("dateTime")) {
			TimeZone tz = null;        
            // The date's time zone comes from the CLIENT_TIMEZONE_DESP entry when present.
            // Otherwise getDate receives null, as it always does through the two-argument
            // overload.
            if (null != namespaceContext
            && namespaceContext.containsKey("CLIENT_TIMEZONE_DESP"))
            {
                tz = TimeZone.getTimeZone((String)
                 namespaceContext.get("CLIENT_TIMEZONE_DESP"));
            }
			return XMLConverter.getDate(variantString, tz);
		}
		return null;
	} // end of getVariantObject

	public static AreaSectionKind readAreaSectionKind(String parentElementName,
			String localName, Attributes attributes) {
		// Stays invalid for an empty parent name or any unmatched pair. Both names compare
		// ignoring case, so parent "CRS:PAGE" with local name "crs:footer" gives pageFooter.
		AreaSectionKind tempAreaSectionKind = AreaSectionKind.invalid;
		if (parentElementName == null || parentElementName.length() == 0)
			return tempAreaSectionKind;
		String areaPair = parentElementName;
		String area = localName;

		if (areaPair.equalsIgnoreCase(reportTag)) {
			if (area.equalsIgnoreCase(headerTag))
				tempAreaSectionKind = AreaSectionKind.reportHeader;
			else if (area.equalsIgnoreCase(footerTag))
				tempAreaSectionKind = AreaSectionKind.reportFooter;
		} else if (areaPair.equalsIgnoreCase(pageTag)) {
			if (area.equalsIgnoreCase(headerTag))
				tempAreaSectionKind = AreaSectionKind.pageHeader;
			else if (area.equalsIgnoreCase(footerTag))
				tempAreaSectionKind = AreaSectionKind.pageFooter;
		} else if (areaPair.equalsIgnoreCase(groupTag)) {
			if (area.equalsIgnoreCase(headerTag))
				tempAreaSectionKind = AreaSectionKind.groupHeader;
			else if (area.equalsIgnoreCase(footerTag))
				tempAreaSectionKind = AreaSectionKind.groupFooter;
		} else if (areaPair.equalsIgnoreCase(detailsTag)) {
			// detailsTag and detailTag hold the same text, so a details area is recognized only
			// when both parent and child are crs:Details.
			if (area.equalsIgnoreCase(detailTag))
				tempAreaSectionKind = AreaSectionKind.detail;
		}
		return tempAreaSectionKind;
	}

	public static void writeAreaSectionKind(XMLWriter writer,
			AreaSectionKind areaSectionKind,
			XMLSerializationContext serializationContext) throws IOException {
		String areaPair = "";
		String area = "";

		// Dispatches on the numeric value; 6, and any other value not listed, returns without
		// writing either element.
		switch (areaSectionKind.value()) {
		case 1: // report header
			areaPair = reportTag;
			area = headerTag;
			break;
		case 2: // page header
			areaPair = pageTag;
			area = headerTag;
			break;
		case 3: // group header
			areaPair = groupTag;
			area = headerTag;
			break;
		case 4: // detail
			areaPair = detailsTag;
			area = detailTag;
			break;
		case 5: // group footer
			areaPair = groupTag;
			area = footerTag;
			break;
		case 7: // page footer
			areaPair = pageTag;
			area = footerTag;
			break;
		case 8: // report footer
			areaPair = reportTag;
			area = footerTag;
			break;
		default:
			return;
		}

		writer.writeTextElement(AREAPAIRTYPE_TAG, areaPair, null);
		writer.writeTextElement(AREATYPE_TAG, area, null);
	}
    /**
     * Write the variant object to the stream.
     * @param writer reference to the XMLwriter
     * @param localName localname to write the object under
     * @param variantObject the object to serialize
     * @param serializationContext serialization context
     */
    public static void writeVariantObject(
      XMLWriter writer,
      String localName,
      Object variantObject,
      XMLSerializationContext serializationContext)
      throws IOException
    {
        Properties attributeList = new OrderedProperties();
        // Null becomes an empty element tagged VariantType Nothing, which getVariantObject reads
        // back as null.
        if (variantObject == null)
        {
            attributeList.setProperty("VariantType", "Nothing");
            writer.writeStartElement(localName, attributeList);
            writer.writeEndElement(localName);
            return;
        }

        // Integer, Byte and Short are tagged Integer. Any other Number is tagged Double but keeps
        // its own toString text, so a Long 5 is written as Double "5". Dates and calendars get
        // only xsi:type, and any other type gets no attribute and, below, no text.
        if (variantObject instanceof Integer || variantObject instanceof Byte || variantObject instanceof Short)
            attributeList.setProperty("VariantType", "Integer");
        else if (variantObject instanceof Number)
            attributeList.setProperty("VariantType", "Double");
        else if (variantObject instanceof Boolean)
            attributeList.setProperty("VariantType", "Boolean");
        else if (variantObject instanceof String)
            attributeList.setProperty("VariantType", "String");
        else if (variantObject instanceof Date || variantObject instanceof Calendar)
            attributeList.setProperty("xsi:type", "dateTime");

        writer.writeStartElement(localName, attributeList);

        // Booleans are written as 1 or 0. A Date is formatted in the writer's save time zone,
        // while a Calendar goes through getCalendarString with no writer time zone passed.
        if (variantObject instanceof Number)
            writer.writeText(variantObject.toString());
        else if (variantObject instanceof Boolean)
            writer.writeText(((Boolean) variantObject).booleanValue() ? "1" : "0");
        else if (variantObject instanceof String)
            writer.writeText((String) variantObject);
        else if (variantObject instanceof Date)
            writer.writeText(XMLConverter.getDateString((Date) variantObject, writer.getSaveTimeZone()));
        else if (variantObject instanceof Calendar)
            writer.writeText(XMLConverter.getCalendarString((Calendar) variantObject));

        writer.writeEndElement(localName);
    }
}
