/*
 * Streams a report's record content as XML, one formatReport call per modelled record view. On the
 * first record it writes the XML prolog and root element. Each call then opens a Group element for
 * every group level that opens, writes the details, and closes group levels innermost first. On
 * the last record it writes the report footer and, at top level, the closing root tag. Area
 * writers wrap each area and its sections in named elements and pass each object to writeObject,
 * which hands it to the matching per-type formatter. All formatters write through one shared
 * XmlExportHelper, so output order is call order.
 */
package com.dranetor.reports.exporters.xml.formatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.exporters.xml.XmlExporter;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanField;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMCurrencyField;
import com.dranetor.reports.recordcontentmodel.IRCMDateField;
import com.dranetor.reports.recordcontentmodel.IRCMDateTimeField;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMGraphicObject;
import com.dranetor.reports.recordcontentmodel.IRCMGridObject;
import com.dranetor.reports.recordcontentmodel.IRCMGroup;
import com.dranetor.reports.recordcontentmodel.IRCMModeller;
import com.dranetor.reports.recordcontentmodel.IRCMNumberField;
import com.dranetor.reports.recordcontentmodel.IRCMObject;
import com.dranetor.reports.recordcontentmodel.IRCMReportView;
import com.dranetor.reports.recordcontentmodel.IRCMSectionObject;
import com.dranetor.reports.recordcontentmodel.IRCMSubreportObject;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.recordcontentmodel.IRCMTimeField;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class XmlExportFormatter {
	private static final String SECTION_ELEMENT = "Section";
	private static final String SECTION_NUMBER_ATTR = "SectionNumber";
	private static final String LEVEL_ATTR = "Level";

	private static final String REPORT_HEADER_ELEMENT = "ReportHeader";
	private static final String REPORT_FOOTER_ELEMENT = "ReportFooter";
	private static final String GROUP_HEADER_ELEMENT = "GroupHeader";
	private static final String GROUP_FOOTER_ELEMENT = "GroupFooter";
	private static final String DETAILS_ELEMENT = "Details";
	private static final String GROUP_ELEMENT = "Group";
	private static final String ROOT_ELEMENT = "CrystalReport";

	/**
	 * Created in the constructor and shared with every per-type formatter; close nulls it, so
	 * close must be the last call.
	 */
	private XmlExportHelper exportHelper;
	private XmlTextObjectFormatter textFormatter;
	private XmlFieldObjectFormatter fieldFormatter;
	private XmlGraphicObjectFormatter graphicFormatter;
	private XmlCrosstabObjectFormatter crosstabFormatter;
	private XmlSubreportObjectFormatter subreportFormatter;

	/**
	 * Current nesting depth, written as the Level attribute: raised after a report header and
	 * after each group header, lowered before each group footer.
	 */
	private int levelCount = 0;
	/**
	 * Set only while writeObject is inside writeSubreport, so that formatReport calls made
	 * meanwhile are counted as nested and skip the prolog, root and flush.
	 */
	private boolean inSubreport = false;

	/**
	 * Top-level record views seen; only the first one writes the prolog, root element and report
	 * header.
	 */
	private int reportCount = 0;
	/**
	 * Record views seen inside the current subreport; writeObject resets it to 0 before each
	 * subreport, so each subreport writes its own report header once.
	 */
	private int nestedReportCount = 0;

	private ILoggerService logger = null;
	private XmlExporter exporter = null;

	/**
	 * Every per-type formatter receives this instance and the same helper, so they can call back
	 * into getFieldText, getTypedValue and isEmbedImages.
	 */
	public XmlExportFormatter(XmlExporter forExporter, OutputStream os,
			ILoggerService log) {
		exporter = forExporter;
		logger = log;
		exportHelper = new XmlExportHelper(os);
		textFormatter = new XmlTextObjectFormatter(this, exportHelper);
		fieldFormatter = new XmlFieldObjectFormatter(this, exportHelper);
		graphicFormatter = new XmlGraphicObjectFormatter(this, exportHelper);
		crosstabFormatter = new XmlCrosstabObjectFormatter(this, exportHelper);
		subreportFormatter = new XmlSubreportObjectFormatter(this, exportHelper);
		logger.logDebugMessage("XmlExportFormatter constructed!");
	}

	/**
	 * Closes the helper with the caller's saveData flag, then drops the helper and all formatters.
	 */
	public void close(boolean saveData) throws IOException {
		exportHelper.close(saveData);

		exportHelper = null;
		textFormatter = null;
		fieldFormatter = null;
		graphicFormatter = null;
		crosstabFormatter = null;
		subreportFormatter = null;
	}

	/**
	 * Images are embedded only when the owning exporter reports an XSLT as present.
	 */
	public boolean isEmbedImages() {
		return exporter.isXsltPresent();
	}

	public void formatReport(IRCMModeller modeller) throws ExportException,
			IOException {
		try {
			// Results of modelContent that are not record views return at once and leave every
			// counter unchanged.
			IRCMObject obj = modeller.modelContent(false);

			if (!(obj instanceof IRCMReportView)) {
				return;
			}

			if (inSubreport) {
				nestedReportCount++;
			} else {
				reportCount++;
			}

			IRCMReportView rv = (IRCMReportView) obj;
			// The && operands bind before ||, so this is true for the first top-level view or the
			// first view within the current subreport; for example, a second top-level view
			// (reportCount 2) skips the header.
			if ((reportCount == 1) && !inSubreport || (nestedReportCount == 1)
					&& inSubreport) {
				if (!inSubreport) {
					exportHelper
							.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
					String rootString = new String()
							.concat(
									"<CrystalReport xmlns=\"urn:crystal-reports:schemas:report-detail\"")
							.concat(
									"  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
							.concat(
									" xsi:schemaLocation=\"urn:crystal-reports:schemas:report-detail http://www.torvevia.com/products/xml/CR2008Schema.xsd\">")
							.concat("\r\n");
					exportHelper.write(rootString);
				}

				IRCMAreaObject reportHeader = rv.getReportHeader();

				if (reportHeader != null) {
					if (isAreaVisible(reportHeader))
						writeReportHeader(reportHeader);
					// Incremented whenever a report header exists, even a hidden one, so Level
					// numbers do not depend on visibility.
					levelCount++;
				}
			}

			int nGroups = rv.getGroupCount();

			// Levels opened by group i run from getOpenLevelCount up to that value plus
			// getOpeningLevelCount, exclusive; with 1 and 2 that gives levels 1 and 2, two Group
			// elements.
			for (int i = 0; i < nGroups; i++) {
				IRCMGroup group = rv.getGroupN(i);
				int startLevel = group.getOpenLevelCount();
				int endLevel = startLevel + group.getOpeningLevelCount();
				for (int level = startLevel; level < endLevel; level++) {
					IRCMAreaObject groupHeader = group.getHeaderArea(level);
					if (groupHeader != null) {
						// The Group start tag is written whenever the header area exists, visible
						// or not, and carries the depth before this level is counted.
						String groupString = new String().concat("<Group ")
								.concat(LEVEL_ATTR).concat("=\"" + levelCount)
								.concat("\"").concat(">").concat("\r\n");
						exportHelper.write(groupString);
						if (isAreaVisible(groupHeader))
							writeGroupHeader(groupHeader);
						levelCount++;
					}
				}
			}

			IRCMAreaObject details = rv.getDetails();
			if (details != null && isAreaVisible(details))
				writeDetails(details);

			// Groups are walked from the last to the first so that inner levels close before outer
			// ones. startLevel is the highest level the group opened, and closing moves down from
			// it; for example, open 1, opening 2 and closing 3 give start 2, end -1, and levels 2,
			// 1 and 0.
			for (int i = nGroups - 1; i >= 0; i--) {
				IRCMGroup group = rv.getGroupN(i);
				int startLevel = group.getOpenLevelCount()
						+ group.getOpeningLevelCount() - 1;
				int endLevel = startLevel - group.getClosingLevelCount();
				// Clamped so that the loop never asks for a footer below level 0.
				if (endLevel < -1)
					endLevel = -1;
				for (int level = startLevel; level > endLevel; level--) {
					IRCMAreaObject groupFooter = group.getFooterArea(level);
					if (groupFooter != null) {
						// Lowered before the footer so that the depth matches the value the
						// header's Group tag carried.
						levelCount--;
						if (isAreaVisible(groupFooter))
							writeGroupFooter(groupFooter);

						String rootString = new String();
						rootString = rootString.concat("</").concat(GROUP_ELEMENT)
								.concat(">").concat("\r\n");
						exportHelper.write(rootString);
					}
				}
			}

			// Only the last record writes the report footer; a nested report ends here without
			// writing the root end tag or flushing.
			if (rv.isLastRecord()) {
				IRCMAreaObject reportFooter = rv.getReportFooter();
				if (reportFooter != null && isAreaVisible(reportFooter))
					writeReportFooter(reportFooter);

				if (!inSubreport) {
					String rootEnd = new String().concat("</").concat(
							ROOT_ELEMENT).concat(">").concat("\r\n");
					exportHelper.write(rootEnd);

					exportHelper.flush();
				}
			}
		} catch (CrystalException ce) {
			// Any model failure during the record is rethrown as an InternalFormatterException
			// carrying this message code.
			throw new InternalFormatterException("JRC00004065", ce);
		}
	}

	private void writeReportHeader(IRCMAreaObject reportHeader)
			throws IOException, CrystalException {
		String headerString = new String().concat("<").concat(
				REPORT_HEADER_ELEMENT).concat(">").concat("\r\n");
		exportHelper.write(headerString);
		writeAreaSections(reportHeader);
		headerString = new String().concat("</").concat(REPORT_HEADER_ELEMENT)
				.concat(">").concat("\r\n");
		exportHelper.write(headerString);
	}

	private void writeReportFooter(IRCMAreaObject reportFooter)
			throws CrystalException, IOException {
		String footerString = new String().concat("<").concat(
				REPORT_FOOTER_ELEMENT).concat(">").concat("\r\n");
		exportHelper.write(footerString);
		writeAreaSections(reportFooter);
		footerString = new String().concat("</").concat(REPORT_FOOTER_ELEMENT)
				.concat(">").concat("\r\n");
		exportHelper.write(footerString);
	}

	private void writeGroupHeader(IRCMAreaObject groupHeader)
			throws IOException, CrystalException {
		String headerString = new String().concat("<").concat(
				GROUP_HEADER_ELEMENT).concat(">").concat("\r\n");
		exportHelper.write(headerString);
		writeAreaSections(groupHeader);
		headerString = new String().concat("</").concat(GROUP_HEADER_ELEMENT)
				.concat(">").concat("\r\n");
		exportHelper.write(headerString);
	}

	/**
	 * Level records how many header levels are open: the report header plus every open group
	 * level.
	 */
	private void writeDetails(IRCMAreaObject details) throws IOException,
			CrystalException {
		String detailString = new String().concat("<").concat(DETAILS_ELEMENT)
				.concat(" ").concat(LEVEL_ATTR).concat("=\"" + levelCount)
				.concat("\"").concat(">").concat("\r\n");
		exportHelper.write(detailString);
		writeAreaSections(details);
		detailString = new String().concat("</").concat(DETAILS_ELEMENT)
				.concat(">").concat("\r\n");
		exportHelper.write(detailString);
	}

	private void writeGroupFooter(IRCMAreaObject groupFooter)
			throws CrystalException, IOException {
		String footerString = new String().concat("<").concat(
				GROUP_FOOTER_ELEMENT).concat(">").concat("\r\n");
		exportHelper.write(footerString);
		writeAreaSections(groupFooter);
		footerString = new String().concat("</").concat(GROUP_FOOTER_ELEMENT)
				.concat(">").concat("\r\n");
		exportHelper.write(footerString);
	}

	/**
	 * Callers write the wrapping area element before this runs, so a hidden or suppressed area
	 * still produces that element, empty.
	 */
	private void writeAreaSections(IRCMAreaObject area)
			throws CrystalException, IOException {
		if (area.hidden() || area.suppressed() || area.suppressedByDesign()) {
			return;
		}

		int nSections = area.getContainedObjectCount();

		// SectionNumber is the index among all contained objects, skipped ones included, so
		// numbers can have gaps; if object 0 is hidden, the first Section written has
		// SectionNumber="1".
		for (int i = 0, k = 0; i < nSections; i++) {

			IRCMContentObject section = area.getContainedObject(i);

			if (!(section instanceof IRCMSectionObject)) {
				continue;
			}

			IRCMSectionObject secObj = (IRCMSectionObject) section;
			// Only hidden and design-suppressed sections are skipped here; the runtime-suppressed
			// flag is not checked for sections.
			if (secObj.hidden() || secObj.suppressedByDesign())
				continue;
			String secString = new String().concat("<").concat(SECTION_ELEMENT)
					.concat(" ").concat(SECTION_NUMBER_ATTR).concat(
							"=\"" + i).concat("\"").concat(">").concat(
							"\r\n");

			exportHelper.write(secString);
			writeSection((IRCMSectionObject) section);
			secString = new String().concat("</").concat(SECTION_ELEMENT)
					.concat(">").concat("\r\n");
			exportHelper.write(secString);
		}
	}

	/**
	 * When this returns early the caller has already opened the Section element, so the section
	 * appears empty.
	 */
	private void writeSection(IRCMSectionObject section)
			throws CrystalException, IOException {
		if (!section.isVisible()) {
			return;
		}

		// A blank-suppressed section is dropped only when isSectionEmpty finds no live object.
		if (isSectionEmpty(section) && section.isBlankSuppressed()) {
			return;
		}

		int nStoredObjects = section.getContainedObjectCount();

		// Objects are written in their original stored order, and null or suppressed entries are
		// skipped.
		for (int i = 0; i < nStoredObjects; i++) {
			IRCMContentObject rcmObject = section
					.getSectionContainedObjectByOriOrder(i);
			if (rcmObject != null && !rcmObject.suppressed()) {
				writeObject(rcmObject);
			}
		}
	}

	/**
	 * Each object goes to exactly one formatter, chosen by its interface in this order, so an
	 * object matching several interfaces takes the first branch.
	 */
	private void writeObject(IRCMObject rcmObject) throws CrystalException,
			IOException {
		if (rcmObject instanceof IRCMFieldObject) {
			IRCMFieldObject fieldObject = (IRCMFieldObject) rcmObject;

			fieldFormatter.writeField(fieldObject);
		} else if (rcmObject instanceof IRCMTextObject) {
			IRCMTextObject textObject = (IRCMTextObject) rcmObject;

			textFormatter.formatTextObject(textObject);
		} else if (rcmObject instanceof IRCMGraphicObject) {
			IRCMGraphicObject graphicObject = (IRCMGraphicObject) rcmObject;

			graphicFormatter.writeGraphic(graphicObject);
		} else if (rcmObject instanceof IRCMGridObject) {
			IRCMGridObject gridObject = (IRCMGridObject) rcmObject;

			crosstabFormatter.writeCrossTab(gridObject);
		} else if (rcmObject instanceof IRCMSubreportObject) {
			IRCMSubreportObject subreportObject = (IRCMSubreportObject) rcmObject;
			// Depth and nested count restart for the subreport's own content, and the outer depth
			// is restored once writeSubreport returns.
			int savedLevelCount = levelCount;
			levelCount = 0;
			inSubreport = true;
			nestedReportCount = 0;
			subreportFormatter.writeSubreport(subreportObject);
			inSubreport = false;
			levelCount = savedLevelCount;
		} else {
			assert false : "This object is not supported";
		}
	}

	/**
	 * Unlike writeSection, this also ignores design-suppressed objects; a section with no objects
	 * counts as empty.
	 */
	private boolean isSectionEmpty(IRCMSectionObject section)
			throws CrystalException {
		int nStoredObjects = section.getContainedObjectCount();

		// If the content exists at all, the section isn't empty.
		for (int i = 0; i < nStoredObjects; i++) {
			IRCMContentObject rcmObject = section
					.getSectionContainedObjectByOriOrder(i);
			if (rcmObject != null && !rcmObject.suppressed()
					&& !rcmObject.suppressedByDesign()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Visible unless hidden, or unless its single contained object, taken to be a section, is
	 * hidden or design-suppressed; areas with zero or several objects count as visible.
	 */
	private boolean isAreaVisible(IRCMAreaObject area) throws CrystalException {
		if (!area.hidden()) {
			int secCount = 0;

			if ((secCount = area.getContainedObjectCount()) == 1) {
				IRCMSectionObject sect = (IRCMSectionObject) area
						.getContainedObject(0);
				if (sect.hidden() || sect.suppressedByDesign())
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Formatted text is built from the fixed-left text, prefix, value string and suffix of the
	 * field's simple content, in that order.
	 */
	public String getFieldText(IRCMFieldObject fld) throws CrystalException {
		return fld.getSimpleContent().getFixedLeft(false)
				+ fld.getSimpleContent().getPrefix(false)
				+ fld.getSimpleContent().getValueString()
				+ fld.getSimpleContent().getSuffix(false);
	}

	/**
	 * The branch is chosen by the field's value type code, and each typed branch casts the field
	 * to the matching field interface; any other code falls back to the plain value string.
	 */
	public String getTypedValue(IRCMFieldObject fld) throws CrystalException {
		String value = "";
		ValueType vt = fld.getFieldDefinition().getValueType();
		if (vt.value() == 8) {
			// Booleans are written as "1" or "0".
			if (((IRCMBooleanField) fld).getValue())
				value = "1";
			else
				value = "0";
		} else if (vt.value() == 7) {
			IRCMCurrencyField cf = (IRCMCurrencyField) fld;
			// Currency and number values are written with two decimals, for example 3.14159
			// becomes "3.14", using a period as the decimal separator whatever the default locale.
			value = String.format(Locale.ROOT, "%1$.2f", new Double(cf.getValue()));
		} else if (vt.value() == 9) {
			IRCMDateField df = (IRCMDateField) fld;
			// Year unpadded, month and day zero-padded to two digits, joined by hyphens.
			value = String.format("%1$d-%2$02d-%3$02d", new Integer(df
					.getYear()), new Integer(df.getMonth()), new Integer(df
					.getDay()));
		} else if (vt.value() == 10) {
			IRCMTimeField tf = (IRCMTimeField) fld;
			// Each part is zero-padded to two digits, so 9 h 5 min 0 s gives "09:05:00".
			value = String.format("%1$02d:%2$02d:%3$02d", new Integer(tf
					.getHours()), new Integer(tf.getMinutes()), new Integer(tf
					.getSeconds()));
		} else if (vt.value() == 15) {
			IRCMDateTimeField dtf = (IRCMDateTimeField) fld;
			// Date and time as in the two branches above, joined by a "T".
			value = String.format("%1$d-%2$02d-%3$02dT%4$02d:%5$02d:%6$02d",
					new Integer(dtf.getYear()), new Integer(dtf.getMonth()),
					new Integer(dtf.getDay()), new Integer(dtf.getHours()),
					new Integer(dtf.getMinutes()), new Integer(dtf.getSeconds()));
		} else if (vt.value() == 11) {
			value = fld.getSimpleContent().getValueString();
		} else if (vt.value() == 6) {
			IRCMNumberField nf = (IRCMNumberField) fld;
			// Same two-decimal, period-separated format as the currency branch.
			value = String.format(Locale.ROOT, "%1$.2f", new Double(nf.getValue()));
		} else {
			value = fld.getSimpleContent().getValueString();
		}

		return value;
	}
}
