/*
 * Writes a subreport object as a Subreport element named by the escaped object name. An on-demand
 * subreport gets an OnDemandSubreportCaption child holding its caption text, escaped. For an
 * in-place subreport, processSubreport is called between the start and end tags. Any other
 * subreport type gets an empty element.
 */
package com.dranetor.reports.exporters.xml.formatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.recordcontentmodel.IRCMInPlaceSubreport;
import com.dranetor.reports.recordcontentmodel.IRCMOnDemandSubreport;
import com.dranetor.reports.recordcontentmodel.IRCMSubreportObject;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;

import java.io.IOException;

public class XmlSubreportObjectFormatter {
	private static final String SUBREPORT_ELEMENT = "Subreport";
	private static final String NAME_ATTR = "Name";
	private static final String ON_DEMAND_CAPTION_ELEMENT = "OnDemandSubreportCaption";

	private XmlExportHelper exportHelper;

	/**
	 * The owning formatter argument is accepted but not stored; only the shared helper is kept.
	 */
	public XmlSubreportObjectFormatter(XmlExportFormatter forFormatter,
			XmlExportHelper forHelper) {
		exportHelper = forHelper;
	}

	public void writeSubreport(IRCMSubreportObject subreportObject)
			throws IOException, CrystalException {
		// Put out header first
		String objectName = subreportObject.getObjectName();
		String subreportString = new String().concat("<")
				.concat(SUBREPORT_ELEMENT).concat(" ").concat(NAME_ATTR)
				.concat("=").concat("\"" + exportHelper.escapeXml(objectName)).concat("\"")
				.concat(">").concat("\r\n");
		exportHelper.write(subreportString);
		// The on-demand check comes first, so an object matching both interfaces is written with a
		// caption and is not processed.
		if (subreportObject instanceof IRCMOnDemandSubreport) {
			// If this is an ondemand subreport, print the caption and the
			// caption text
			IRCMTextObject captionText = ((IRCMOnDemandSubreport) subreportObject)
					.getTextObject();

			subreportString = "<" + ON_DEMAND_CAPTION_ELEMENT + ">";
			exportHelper.write(subreportString);
			// The caption's simple content is turned into text by the helper and then escaped
			// before it is written between the caption tags.
			String simpleContent = exportHelper.getContentText(captionText
					.getSimpleContent());
			exportHelper.write(exportHelper.escape(simpleContent));
			subreportString = "</" + ON_DEMAND_CAPTION_ELEMENT + ">" + "\r\n";
			exportHelper.write(subreportString);
		} else if (subreportObject instanceof IRCMInPlaceSubreport) {
			// If this is an in place sub report, we need to process the
			// subreport
			((IRCMInPlaceSubreport) subreportObject).processSubreport();
		}

		// Put out end subreport element
		subreportString = new String().concat("</").concat(SUBREPORT_ELEMENT)
				.concat(">").concat("\r\n");
		// The closing tag is written for every subreport type, after any caption or processing.
		exportHelper.write(subreportString);
	}
}
