/*
 * Models one report area: a kind (area, group level and header or footer direction), area-wide
 * SectionProperties, and an ordered list of Formatting sections, reached from its owning AreaPair.
 * List positions are mirrored into each section's kind code by insertSection and removeSection,
 * and removeSection moves paging settings up to the area when one section is left. Visibility and
 * height queries combine the area's suppress and hide flags with each section's, treating a flag
 * as fixed only when its formula is null or invalid. Two serial forms exist: framed records 138
 * and 139 through writeContent and readContent, and a flat field sequence through writeDefinition
 * and readDefinition.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import com.dranetor.reports.common.DefinitionObject;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportRoot;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.format.AreaKind;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class ReportAreaContext extends DefinitionObject {
	private static final Logger LOG =
		Logger.getLogger("com.dranetor.reports.reportdefinition.area");

	/**
	 * Names returned by getAreaName, picked by area value and by header or footer direction.
	 */
	static final String areaName = "Area";
	static final String pageHeaderName = "PageHeaderArea";
	static final String pageFooterName = "PageFooterArea";
	static final String reportHeaderName = "ReportHeaderArea";
	static final String reportFooterName = "ReportFooterArea";
	static final String groupHeaderName = "GroupHeaderArea";
	static final String groupFooterName = "GroupFooterArea";
	static final String detailName = "DetailArea";

	/**
	 * getReport goes through the owner and returns null while it is unset.
	 */
	private AreaPair owner;
	/**
	 * Area, group level and direction; getHeight reads the group level, and setHeight replaces the
	 * whole object.
	 */
	private AreaPairKind format;
	private com.dranetor.reports.reportdefinition.SectionProperties sectionFormat;
	private boolean printOnNewPage;
	/**
	 * Formatting sections in kind-code order; insertSection and removeSection keep each section's
	 * code equal to its position.
	 */
	private List sections;
	private int sequenceNumber;
	/**
	 * Created disabled by initPageNumbering; its name is the name updateAreaName registers as
	 * used.
	 */
	private TaggedItemList pageNumbering;

	/**
	 * Used only by load: a null kind gives default PAGE properties and a null owner skips
	 * initialize(), and readContent then sets the real owner and kind.
	 */
	private ReportAreaContext() {
		this(null, null);
	}

	/**
	 * Maps the area value 1 to 4 to a header or footer name by isAscending; for example, value 3
	 * with isAscending false gives "GroupFooterArea", and any other value gives "Area".
	 */
	protected String getAreaName() {
		switch (format.getArea().getValue()) {
			case 1:
				return (format.isAscending()) ? pageHeaderName : pageFooterName;
			case 2:
				return (format.isAscending()) ? reportHeaderName : reportFooterName;
			case 3:
				return (format.isAscending()) ? groupHeaderName : groupFooterName;
			case 4:
				return detailName;
		}
		return areaName;
	}

	protected int getBaseIndex() {
		return 0;
	}

	/**
	 * Requires an owner, since getReport returns null without one.
	 */
	protected ReportRoot getPrintOptions() {
		return getReport().getReportRoot();
	}

	public ReportDocument2 getReport() {
		return (owner == null) ? null : owner.getReportContext();
	}

	public AreaPairKind getFormat() {
		return format;
	}

	/**
	 * Searches sections in order and returns the first non-null factory, or null when none matches
	 * or there are no sections.
	 */
	com.dranetor.reports.reportdefinition.FieldInsertFactory findElement(
		com.dranetor.reports.reportdefinition.FieldDefinition2 field) {
		for (int i = 0; i < sections.size(); i++) {
			Formatting formatting = (Formatting)sections.get(i);
			com.dranetor.reports.reportdefinition.FieldInsertFactory factory =
				formatting.findElement(
					field);
			if (factory != null)
				return factory;
		}
		return null;
	}

	public AreaKind getAreaKind() {
		return format.getArea();
	}

	/**
	 * Each of these predicates returns one AreaPairKind test unchanged; for example, isSelectable
	 * is true exactly for a page footer, which the height methods rely on.
	 */
	public boolean isRepeatable() {
		return format.isPageLevel();
	}

	public boolean isVisible() {
		return format.isGroupLevel();
	}

	public boolean isCollapsible() {
		return format.isReportLevel();
	}

	public boolean isKeepTogether() {
		return format.isDetailLevel();
	}

	public boolean isHeaderArea() {
		return format.isAscending();
	}

	public boolean isEmptyArea() {
		return format.isPageHeader();
	}

	public boolean isSelectable() {
		return format.isPageFooter();
	}

	public boolean isPrintable() {
		return format.isGroupHeader();
	}

	public boolean isExpandable() {
		return format.isGroupFooter();
	}

	public boolean isNewPage() {
		return format.isReportHeader();
	}

	public boolean isRetryable() {
		return format.isReportFooter();
	}

	public com.dranetor.reports.reportdefinition.SectionProperties getSectionFormat() {
		return sectionFormat;
	}

	void setSectionFormat(SectionProperties properties) {
		sectionFormat = properties;
	}

	/**
	 * The area's own properties are always collected; its sections are visited only when
	 * includeSections is set.
	 */
	public void collectElements(
		Set set,
		com.dranetor.reports.reportdefinition.DependencyCollector options) {
		sectionFormat.collectElements(set, options);
		if (options.includeSections) {
			Iterator iterator = sections.iterator();
			while (iterator.hasNext()) {
				Formatting section = (Formatting)iterator.next();
				section.collectElements(set, options);
			}
		}
	}

	public AreaPair getOwner() {
		return owner;
	}

	void setOwner(
		com.dranetor.reports.reportdefinition.AreaPair
			area) {
		owner = area;
	}

	public int getSectionCount() {
		return sections.size();
	}

	public Formatting getSection(int index) {
		return (Formatting)sections.get(index);
	}

	public Formatting getLastSection() {
		// An empty list fails the assertion and yields null.
		if (sections.isEmpty()) {
			CrystalAssert.check(false, "sections.isEmpty ()");
			return null;
		} else {
			return (Formatting)sections.get(sections.size() - 1);
		}
	}

	public int indexOfSection(Formatting section) {
		return sections.indexOf(section);
	}

	public boolean isFirstSection(Formatting section) {
		// Compares by identity, not equals.
		return ((sections.size() > 0) && (sections.get(0) == section));
	}

	public boolean isLastSection(Formatting section) {
		return (sections.size() > 0)
			&& (sections.get(sections.size() - 1) == section);
	}

	void addSection(Formatting section) {
		// Appends at the end without renumbering; a null section is ignored, and a duplicate fails
		// the assertion.
		if (section != null) {
			CrystalAssert.check(
				!sections.contains(section),
				"Failed Assert: !sections.contains (section)");
			sections.add(section);
		}
	}

	void insertSection(Formatting section) {
		// Inserts at the section's own kind index after shifting later codes up; with codes 0, 1,
		// 2 and a new section at index 1, the old 1 and 2 become 2 and 3. The index must lie
		// between 0 and the size, or add throws.
		int sectionIndex = section.getKindIndex();
		for (int i = sectionIndex; i < sections.size(); i++) {
			((Formatting)sections.get(i)).setKindCode(i + 1);
		}
		sections.add(sectionIndex, section);
	}

	void removeSection(Formatting section) {
		// Codes after the removed section move down by one; removing index 0 of three turns codes
		// 1 and 2 into 0 and 1.
		for (int i = section.getKindIndex() + 1; i < sections.size(); i++) {
			((Formatting)sections.get(i)).setKindCode(i - 1);
		}

		sections.remove(section);

		Formatting formatting =
			sections.isEmpty() ? null : (Formatting)sections.get(0);

		// A single remaining section hands its paging settings to the area
		if (sections.size() == 1 && formatting.getOwner() != null) {
			com.dranetor.reports.reportdefinition.SectionProperties sp2 =
				formatting.getFormat();
			com.dranetor.reports.reportdefinition.SectionProperties sp1 =
				formatting.getOwner().getSectionFormat();

			// Each flag and formula pair is copied to the area's properties, then reset to false
			// or null on the section, so the setting exists only at area level; read-only is
			// copied but left set on the section.
			sp1.setNewPageBefore(sp2.isNewPageBefore());
			sp1.setNewPageBeforeFormula(sp2.getNewPageBeforeFormula());
			sp2.setNewPageBefore(false);
			sp2.setNewPageBeforeFormula(null);

			sp1.setNewPageAfter(sp2.isNewPageAfter());
			sp1.setNewPageAfterFormula(sp2.getNewPageAfterFormula());
			sp2.setNewPageAfter(false);
			sp2.setNewPageAfterFormula(null);

			sp1.setResetPageNAfter(sp2.isResetPageNAfter());
			sp1.setResetPageNAfterFormula(sp2.getResetPageNAfterFormula());
			sp2.setResetPageNAfter(false);
			sp2.setResetPageNAfterFormula(null);

			sp1.setPrintAtBottomOfPage(sp2.isPrintAtBottomOfPage());
			sp1.setPrintAtBottomOfPageFormula(
				sp2.getPrintAtBottomOfPageFormula());
			sp2.setPrintAtBottomOfPage(false);
			sp2.setPrintAtBottomOfPageFormula(null);

			sp1.setReadOnly(sp2.isReadOnly());
		}
	}

	/**
	 * Counts only sections whose own suppress flag is off; suppress formulas are ignored here.
	 */
	public int countVisibleSections() {
		int numberOfSections = 0;

		Iterator iterator = sections.iterator();
		while (iterator.hasNext()) {
			Formatting section = (Formatting)iterator.next();

			if (!section.getFormat().isSuppressed()) {
				numberOfSections++;
			}
		}

		return numberOfSections;
	}

	public boolean hasContentAt(int yLoc) {
		// Returns true when the area is hidden or suppressed, or when every
		// non-empty section is suppressed; a yLoc of -1 skips the bounds check.
		boolean outOfBoundsArea = false;
		// The limit is the report's area count plus 1 for detail-level areas and the group level
		// plus 1 otherwise; with group level 2, a yLoc of 3 is out of bounds.
		if (yLoc != -1) {
			outOfBoundsArea =
				yLoc
					>= (isKeepTogether()
						? getReport().getAreaCount() + 1
						: getHeight() + 1);
		}
		FormulaAttribute hideFormula = sectionFormat.getHideAreaFormula();
		// A hidden area counts only when the hide flag is set, no valid formula exists, and yLoc
		// is within bounds.
		if (sectionFormat.isHideArea()
			&& BoxElement.isNullOrInvalid(hideFormula)
			&& !outOfBoundsArea) {
			return true;
		}

		FormulaAttribute suppressFormula = sectionFormat.getSuppressFormula();
		if (sectionFormat.isSuppressed()
			&& BoxElement.isNullOrInvalid(suppressFormula)) {
			return true;
		}

		// Zero-height sections are skipped; one remaining section that is not fixed as suppressed
		// makes the result false, and an area with no such sections gives true.
		for (Iterator itr = sections.iterator(); itr.hasNext();) {
			Formatting section = (Formatting)itr.next();
			if (section.getHeight() == 0)
				continue;

			com.dranetor.reports.reportdefinition.SectionProperties fmt =
				section.getFormat();

			// check the suppress formula for the section.
			suppressFormula = fmt.getSuppressFormula();
			if (!fmt.isSuppressed()
				|| !BoxElement.isNullOrInvalid(suppressFormula)) {
				return false;
			}
		}

		return true;
	}

	public boolean hasContent() {
		return hasContentAt(-1);
	}

	/**
	 * True only when the hide flag is off and no valid hide formula exists; a valid formula alone
	 * gives false.
	 */
	public boolean isFloating() {
		FormulaAttribute hideFormula = sectionFormat.getHideAreaFormula();
		if (!(sectionFormat.isHideArea())
			&& BoxElement.isNullOrInvalid(hideFormula)) {
			return true;
		}

		return false;
	}

	/**
	 * True only when the area is fixed as hidden but not fixed as suppressed, and at least one
	 * section, zero-height ones included, is not fixed as suppressed.
	 */
	public boolean isMultiSection() {
		FormulaAttribute hideFormula = sectionFormat.getHideAreaFormula();
		FormulaAttribute suppressFormula = sectionFormat.getSuppressFormula();
		if ((sectionFormat.isHideArea())
			&& BoxElement.isNullOrInvalid(hideFormula)) {
			if ((sectionFormat.isSuppressed())
				&& BoxElement.isNullOrInvalid(suppressFormula)) {
				return false;
			} else {
				int count = getSectionCount();
				for (int i = 0; i < count; i++) {
					com.dranetor.reports.reportdefinition.SectionProperties fmt =
						getSection(i).getFormat();
					suppressFormula = fmt.getSuppressFormula();
					if ((!fmt.isSuppressed())
						|| !BoxElement.isNullOrInvalid(suppressFormula))
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * The height here is the kind's group level, not a measured size.
	 */
	public int getHeight() {
		return format.getGroupLevel();
	}

	/**
	 * Equal levels return early; otherwise the kind is rebuilt with the same area and direction,
	 * and every section's kind index is set to the new level.
	 */
	void setHeight(int gLevel) {
		if (format.getGroupLevel() == gLevel)
			return;

		format = new AreaPairKind(format.getArea(), gLevel, format.isAscending());
		for (Iterator iter = sections.iterator(); iter.hasNext();) {
			Formatting fmt = (Formatting)iter.next();
			fmt.setKindIndex(gLevel);
		}
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	void setSequenceNumber(int newVal) {
		sequenceNumber = newVal;
	}

	public boolean isSpacingFixed() {
		return sectionFormat.isReadOnly();
	}

	/**
	 * The header record holds the sequence number, the section count, base data, an int of -1,
	 * page numbering and printOnNewPage, followed by the kind, the area properties, each section
	 * header and an empty closing record 139. readContent depends on this order and on the count
	 * coming before the sections.
	 */
	void writeContent(ITslvOutputRecordArchive writer, ReportDocument2 report)
		throws ReportException,
			ArchiveException {
		writer.startRecord(138, 1792, 4);

		writer.storeInt32(sequenceNumber);
		writer.storeInt32(sections.size());

		super.writeBase(writer);

		writer.storeInt32(-1);
		pageNumbering.writeXml(writer);

		writer.storeBoolean(printOnNewPage);
		writer.endRecord();
		format.writeTo(writer);
		sectionFormat.writeProperties(writer, report);
		Iterator itr = sections.iterator();
		while (itr.hasNext()) {
			((Formatting)itr.next()).writeSectionHeader(writer, report);
		}
		writer.startRecord(139, 1792, 0);
		writer.endRecord();
	}

	/**
	 * The owner is set first so that sections read below can reach it.
	 */
	void readContent(ITslvInputRecordArchive reader, ReportDocument2 report, AreaPair area)
		throws
			ReportException,
			ArchiveException {
		owner = area;
		CrystalAssert.check(owner != null);

		reader.loadRecord(138, 1792, 101);

		sequenceNumber = reader.loadInt32();
		int sectionCount = reader.loadInt32();
		// Fields after the section count are read only while bytes remain in the record, so a
		// shorter record leaves them at their defaults, such as printOnNewPage false.
		if (reader.getNBytesLeftInRecord() > 0) {
			super.readBase(reader, report.getReportRoot());
			// Discards the int that writeContent stores as -1.
			reader.loadInt32();
		}
		if (reader.getNBytesLeftInRecord() > 0) {
			pageNumbering.readXml(reader);
		}
		if (reader.getNBytesLeftInRecord() > 0) {
			printOnNewPage = reader.loadBoolean();
		}
		// Any bytes left over from a longer record are skipped.
		reader.skipRestOfRecord();
		format = AreaPairKind.readFrom(reader);
		if (LOG.isDebugEnabled()) {
			LOG.debug("### Loading " + getAreaName());
		}
		sectionFormat.readProperties(reader, report);
		// Sections are placed by insertSection at their stored kind index, not simply appended.
		for (int i = 0; i < sectionCount; i++) {
			Formatting fmt = Formatting.readSection(reader, report, this);
			if (LOG.isDebugEnabled()) {
				LOG.debug("## Loaded Section " + fmt.getSectionLabel());
			}
			insertSection(fmt);
		}
		reader.loadRecord(139, 1792, 101);
		reader.skipRestOfRecord();
	}

	/**
	 * Builds a blank instance through the private constructor, then fills it from the reader.
	 */
	static ReportAreaContext load(
		ITslvInputRecordArchive reader,
		ReportDocument2 report,
		AreaPair area)
		throws ReportException, ArchiveException {
		ReportAreaContext rac = new ReportAreaContext();
		rac.readContent(reader, report, area);
		if (LOG.isDebugEnabled()) {
			LOG.debug("### Loaded " + rac.getAreaName());
		}
		return rac;
	}

	/**
	 * Writes a flat sequence with no record framing and no sections: sequence number, properties,
	 * kind key, page numbering, then printOnNewPage.
	 */
	public void writeDefinition(ITslvOutputRecordArchive writer)
		throws ArchiveException, ReportException {
		writer.storeInt32(sequenceNumber);
		sectionFormat.resolveFrom(writer);
		AreaPairKind.writeKey(writer, format);
		pageNumbering.writeBinary(writer);
		writer.storeBoolean(isPrintOnNewPage());
	}

	/**
	 * Reads the same fields in the same order that writeDefinition writes them.
	 */
	public void readDefinition(
		ITslvInputRecordArchive reader,
		FormulaContext2 parser)
		throws ArchiveException, ReportException {
		sequenceNumber = reader.loadInt32();
		sectionFormat.populate(reader, parser);
		format = AreaPairKind.readKey(reader);
		pageNumbering.readBinary(reader);
		setPrintOnNewPage(reader.loadBoolean());
	}

	/**
	 * A section is counted when it is not fixed as suppressed, and it is an underlay when its flag
	 * is set with no valid formula. An underlay section that arrives after flow height closes the
	 * previous group by adding the larger of the two maximums. For example, flow 100, underlay
	 * 300, flow 150 and flow 200 give 100, then 300 against 350, for a total of 450.
	 */
	public int getContentHeight() {
		int totalHeight = 0;
		int maxUnderlayHeight = 0;
		int maxFlowHeight = 0;
		int maxSimpleHeight = 0;

		// An area fixed as suppressed contributes no height.
		FormulaAttribute suppressFormula = getSectionFormat().getSuppressFormula();
		if ((getSectionFormat().isSuppressed())
			&& BoxElement.isNullOrInvalid(suppressFormula)) {
			return 0;
		}

		// A page footer that reserves a minimum height uses only its tallest section that is not
		// fixed as suppressed.
		if (isSelectable()
			&& getSectionFormat().isReserveMinimumPageFooter()) {
			for (Iterator itr = sections.iterator();
				itr.hasNext();
				) {
				Formatting section = (Formatting)itr.next();
				boolean hidden = false;

				SectionProperties fmt = section.getFormat();
				suppressFormula = fmt.getSuppressFormula();
				if ((fmt.isSuppressed())
					&& BoxElement.isNullOrInvalid(suppressFormula)) {
					hidden = true;
				}
				if ((!hidden) && section.getHeight() > maxSimpleHeight) {
					maxSimpleHeight = section.getHeight();
				}
			}
			return maxSimpleHeight;
		}

		for (Iterator itr = sections.iterator(); itr.hasNext();) {
			Formatting section = (Formatting)itr.next();
			boolean hidden = false;

			SectionProperties fmt = section.getFormat();
			FormulaAttribute underlayFormula =
				fmt.getUnderlaySectionFormula();
			if (fmt.isUnderlaySection()
				&& BoxElement.isNullOrInvalid(underlayFormula)) {
				hidden = true;
			}
			suppressFormula = fmt.getSuppressFormula();
			if (!(fmt.isSuppressed()
					&& BoxElement.isNullOrInvalid(suppressFormula))) {
				if (hidden) {
					// each underlay group's height will be
					// the greater of the maximum underlay height
					// or the maximum flow height
					if (maxFlowHeight != 0) {
						totalHeight +=
							(maxUnderlayHeight > maxFlowHeight)
								? maxUnderlayHeight
								: maxFlowHeight;
						maxUnderlayHeight = 0;
						maxFlowHeight = 0;
					}
					int height =
						(section.getHeight() > maxUnderlayHeight)
							? section.getHeight()
							: maxUnderlayHeight;
					maxUnderlayHeight = height;
				} else {
					// A flow section's height is added to the running
					// maximum flow height total
					maxFlowHeight += section.getHeight();
				}
			}
		}

		// we're done with the sections,
		// add the larger of the last underlay and flow heights to the total
		totalHeight +=
			(maxUnderlayHeight > maxFlowHeight)
				? maxUnderlayHeight
				: maxFlowHeight;

		return totalHeight;
	}

	/**
	 * Follows getContentHeight but with looser tests: a set flag or a valid formula alone marks
	 * the area or a section as suppressed or underlay. For example, a section with its flag off
	 * but a valid suppress formula is skipped here yet counted there.
	 */
	public int getAlternateHeight() {
		int totalHeight = 0;
		int maxUnderlayHeight = 0;
		int maxFlowHeight = 0;
		int maxSimpleHeight = 0;

		FormulaAttribute suppressFormula = getSectionFormat().getSuppressFormula();
		if ((getSectionFormat().isSuppressed())
			|| !BoxElement.isNullOrInvalid(suppressFormula)) {
			return 0;
		}

		if (isSelectable()
			&& getSectionFormat().isReserveMinimumPageFooter()) {
			for (Iterator itr = sections.iterator();
				itr.hasNext();
				) {
				Formatting section = (Formatting)itr.next();
				boolean suppressed = false;

				SectionProperties fmt = section.getFormat();
				FormulaAttribute suppressFormula1 =
					fmt.getSuppressFormula();
				if ((fmt.isSuppressed())
					&& BoxElement.isNullOrInvalid(suppressFormula1)) {
					suppressed = true;
				}
				if ((!suppressed) && section.getHeight() > maxSimpleHeight) {
					maxSimpleHeight = section.getHeight();
				}
			}
			return maxSimpleHeight;
		}

		for (Iterator itr = sections.iterator(); itr.hasNext();) {
			Formatting section = (Formatting)itr.next();
			boolean underlay = false;

			SectionProperties fmt = section.getFormat();
			FormulaAttribute underlayFormula =
				fmt.getUnderlaySectionFormula();
			if (fmt.isUnderlaySection()
				|| !BoxElement.isNullOrInvalid(underlayFormula)) {
				underlay = true;
			}

			boolean suppressed = false;
			FormulaAttribute suppressFormula2 =
				fmt.getSuppressFormula();
			if ((fmt.isSuppressed())
				|| !BoxElement.isNullOrInvalid(suppressFormula2)) {
				suppressed = true;
			}
			if (!suppressed) {
				if (underlay) {
					// each underlay group's height will be
					// the greater of the maximum underlay height
					// or the maximum flow height
					if (maxFlowHeight != 0) {
						totalHeight +=
							(maxUnderlayHeight > maxFlowHeight)
								? maxUnderlayHeight
								: maxFlowHeight;
						maxUnderlayHeight = 0;
						maxFlowHeight = 0;
					}
					int height =
						(section.getHeight() > maxUnderlayHeight)
							? section.getHeight()
							: maxUnderlayHeight;
					maxUnderlayHeight = height;
				} else {
					// A flow section's height is added to the running
					// maximum flow height total
					maxFlowHeight += section.getHeight();
				}
			}
		}

		// we're done with the sections,
		// add the larger of the last underlay and flow heights to the total
		totalHeight +=
			(maxUnderlayHeight > maxFlowHeight)
				? maxUnderlayHeight
				: maxFlowHeight;

		return totalHeight;
	}

	/**
	 * Requires an owner; there is no null check.
	 */
	public boolean isInUse() {
		return owner.isSortable();
	}

	/**
	 * True only for an area in use whose report's default format count is above zero.
	 */
	public boolean hasRecords() {
		if (isInUse()) {
			return getReport().getDefaultFormat().getCount()
				> 0;
		} else {
			return false;
		}
	}

	/**
	 * One section gives its display text; with more than one, only the first section is tested,
	 * the first true test picks the resource key, and no match leaves the empty string. An empty
	 * list fails the assertion and then getSection(0) throws.
	 */
	public String getSectionDescription() {
		String desc = "";
		int count = getSectionCount();
		CrystalAssert.check(count != 0, "Failed Assert: nSections != 0");
		Formatting section = getSection(0);

		if (count == 1) {
			desc = section.getDisplayText();
		} else {
			if (section.isVisible()) {
				desc =
					ReportDefinitionResources.loadString(
						getReport().getLocale(),
						"XML_PAGEHEAD");
			} else if (section.isFirst()) {
				desc =
					ReportDefinitionResources.loadString(
						getReport().getLocale(),
						"XML_PAGEFOOT");
			} else if (section.isLast()) {
				desc =
					ReportDefinitionResources.loadString(
						getReport().getLocale(),
						"XML_REPORTHEAD");
			} else if (section.isRepeating()) {
				desc =
					ReportDefinitionResources.loadString(
						getReport().getLocale(),
						"XML_REPORTFOOT");
			} else if (section.isPage()) {
				// The group header and footer messages show the kind number plus 1, so number 0
				// appears as 1.
				desc =
					ReportDefinitionResources.loadMessage(
						getReport().getLocale(),
						"SECLDESCGROUPHDR",
						new Object[] {
							new Integer(section.getKindNumber() + 1),
							"" });
			} else if (section.isDetail()) {
				desc =
					ReportDefinitionResources.loadMessage(
						getReport().getLocale(),
						"SECLDESCGROUPFTR",
						new Object[] {
							new Integer(section.getKindNumber() + 1),
							"" });
			} else if (section.isPaged()) {
				desc =
					ReportDefinitionResources.loadString(
						getReport().getLocale(),
						"XML_DETAILS");
			}
		}

		return desc;
	}

	void updateAreaName() {
		ReportDocument2 report = getReport();
		CrystalAssert.check(report != null);

		CrystalAssert.check(pageNumbering != null);
		String pageNumberingName = pageNumbering.getName();
		// A name that is already set is only registered as used and is left unchanged.
		if ((pageNumberingName != null) && (pageNumberingName.length() > 0)) {
			report.addUsedName(pageNumberingName);
			return;
		}

		String newAreaName =
			report.isXmlType() ? getFormattedName() : getDefaultName();

		pageNumbering.setName(newAreaName);
		report.addUsedName(newAreaName);
		// Page numbering is enabled here only for page-level areas.
		if (isRepeatable()) {
			pageNumbering.setEnabled(true);
		}
	}

	TaggedItemList getPageNumbering() {
		return pageNumbering;
	}

	boolean isPrintOnNewPage() {
		return printOnNewPage;
	}

	void setPrintOnNewPage(boolean b) {
		printOnNewPage = b;
	}

	/**
	 * Passes the section description through the report's translateName.
	 */
	String getFormattedName() {
		ReportDocument2 report = getReport();
		CrystalAssert.check(report != null);
		return report.translateName(getSectionDescription());
	}

	String getDefaultName() {
		return "FormattedArea";
	}

	/**
	 * Replaces any existing list with a new disabled one.
	 */
	void initPageNumbering() {
		pageNumbering = new TaggedItemList();
		pageNumbering.setEnabled(false);
	}

	/**
	 * Fields are first given defaults, then overwritten by the arguments; the area properties
	 * follow fmt's area and direction, or the PAGE area when fmt is null.
	 */
	ReportAreaContext(AreaPairKind fmt, AreaPair own) {
		sections = new ArrayList();
		format = AreaPairKind.PAGE_HEADER;
		owner = null;
		sectionFormat = null;
		sequenceNumber = 0;
		pageNumbering = null;
		printOnNewPage = false;
		format = fmt;
		owner = own;
		sectionFormat =
			(fmt == null)
				? new SectionProperties(
					AreaKind.PAGE,
					false,
					false,
					false)
				: new SectionProperties(
					fmt.getArea(),
					fmt.isAscending(),
					false,
					false);
		initPageNumbering();

		// initialize() runs only when an owner is given, after page numbering exists.
		if (own != null)
			initialize();
	}
}
