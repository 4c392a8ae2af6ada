/*
 * Writes one report field as a Field element whose Name and FieldName attributes hold the object
 * name and the formula form, both escaped with escapeXml. Inside the Field element go a
 * FormattedValue child and a Value child, all on one line that ends after the closing Field tag.
 * For a null-value field both children are empty. Otherwise they hold the owning formatter's
 * getFieldText and getTypedValue results, each passed through escape.
 */
package com.dranetor.reports.exporters.xml.formatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;

import java.io.IOException;

public class XmlFieldObjectFormatter {
	private static final String NAME_ATTR = "Name";
	private static final String FIELD_ELEMENT = "Field";
	private static final String VALUE_ELEMENT = "Value";
	private static final String FORMATTED_VALUE_ELEMENT = "FormattedValue";
	private static final String FIELD_NAME_ATTR = "FieldName";

	/**
	 * Owning formatter, called back for the formatted text and the typed value.
	 */
	private XmlExportFormatter formatter;
	private XmlExportHelper exportHelper;

	public XmlFieldObjectFormatter(XmlExportFormatter forFormatter,
			XmlExportHelper forHelper) {
		formatter = forFormatter;
		exportHelper = forHelper;
	}

	public void writeField(IRCMFieldObject fieldObject)
			throws CrystalException, ExportException, IOException {
		String name = fieldObject.getObjectName();
		String fieldName = fieldObject.getFieldDefinition().getFormulaForm();
		// The object name and the formula form both go through
		// escapeXml(), as they stand in quoted attributes.
		String fieldString = new String().concat("<").concat(FIELD_ELEMENT)
				.concat(" ").concat(NAME_ATTR).concat("=").concat("\"" + exportHelper.escapeXml(name))
				.concat("\"").concat(" ").concat(FIELD_NAME_ATTR).concat("=")
				.concat("\"").concat(exportHelper.escapeXml(fieldName))
				.concat("\"").concat(">");
		exportHelper.write(fieldString);
		// A null value gives both children empty rather than omitting them, so every Field has the
		// same shape.
		if (fieldObject.isNullValue()) {
			fieldString = "<" + FORMATTED_VALUE_ELEMENT + "></"
					+ FORMATTED_VALUE_ELEMENT + ">" + "<" + VALUE_ELEMENT
					+ "></" + VALUE_ELEMENT + ">";
		} else {
			fieldString = "<" + FORMATTED_VALUE_ELEMENT + ">"
					+ exportHelper.escape(formatter.getFieldText(fieldObject)) + "</"
					+ FORMATTED_VALUE_ELEMENT + ">" + "<" + VALUE_ELEMENT
					+ ">" + exportHelper.escape(formatter.getTypedValue(fieldObject)) + "</"
					+ VALUE_ELEMENT + ">";
		}
		exportHelper.write(fieldString);
		fieldString = new String().concat("</").concat(FIELD_ELEMENT).concat(
				">").concat("\r\n");
		exportHelper.write(fieldString);
	}
}
