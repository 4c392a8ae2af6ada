package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.recordformatter.RFReportSection;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMSectionObject;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IAdornments;
import com.dranetor.reports.reportdefinition.Section;

import java.awt.Color;

/**
 * The context from which an object is being worked on.
 * This is used by the various objects to access the
 * formatted object, and the RCM classes to access things
 * like the section and area.
 */
/**
 * Does not implement equals or hashCode.
 */
abstract class RCMObjectContext implements IRCMSectionObject {

	/**
	 * The area is checked as non-null at construction. The section and supervisor are not checked,
	 * and most section accessors dereference them.
	 */
	private RCMArea area;

	private RCMSupervisor supervisor;

	/**
	 * Lazily computed section size.
	 */
	private TwipSize minimumContentSize;

	private RFReportSection reportSection;

	/**
	 * Creates a new object context.
	 * 
	 * @param area The area
	 * @param reportSection The section
	 * @param supervisor The associated supervisor
	 */
	RCMObjectContext(RCMArea area, RFReportSection reportSection, RCMSupervisor supervisor) {
		// getDisplayedBackgroundColour relies on a non-null area for its fallback.
		assert null != area;
		// The size starts unset and is computed on first request.
		this.minimumContentSize = null;
		this.reportSection = reportSection;
		this.supervisor = supervisor;
		this.area = area;
	}

	/**
	 * 
	 * @return The contained area
	 */
	@Override
	public RCMArea getArea() {
		return this.area;
	}

	/**
	 * 
	 * @return The associated supervisor
	 */
	RCMSupervisor getSupervisor() {
		return this.supervisor;
	}

	/**
	 * @return Child count.
	 */
	@Override
	public abstract int getContainedObjectCount();

	/**
	 * @param index The object index
	 * @return The contained object
	 */
	@Override
	public abstract IRCMContentObject getContainedObject(int index);

	/**
	 * {@inheritdoc}
	 * 
	 * @return <code>TwipPoint.ZERO_POSITION</code>.
	 */
	@Override
	public TwipPoint getPosition() {
		// the section is always located at the zero position in its parent ...
		return TwipPoint.ZERO_POSITION;
	}

	/**
	 * 
	 * @return The section
	 */
	Section getSection() {
		return this.reportSection.getSection();
	}

	/**
	 * 
	 * @return The report section object
	 */
	RFReportSection getReportSection() {
		return this.reportSection;
	}

	/**
	 * @return The section size.
	 */
	@Override
	public TwipSize getMinimumContentSize() {
		// The size is computed once, in twips, from the section width and height. Later changes to
		// the section are not reflected.
		if (null == this.minimumContentSize) {
			Section section = getSection();
			this.minimumContentSize = new TwipSize(section.getWidth(), section.getHeight());
		}
		return this.minimumContentSize;
	}

	/**
	 * @return Same as <code>getMinimumContentSize()</code>.
	 */
	@Override
	public TwipSize getMinimumFullSize() {
		// A section reports the same full and content size.
		return this.getMinimumContentSize();
	}

	/**
	 * @return True if blank suppression is enabled.
	 */
	@Override
	public boolean isBlankSuppressed() {
		return this.reportSection.getSection().getSectionProperties().isSuppressBlankSection();
	}

	/**
	 * @return True if printing is suppressed.
	 */
	@Override
	public boolean suppressed() {
		return this.reportSection.isPrintingFlag();
	}

	/**
	 * @return True if this section is hidden.
	 */
	@Override
	public boolean hidden() {
		// This returns the report section's first-instance flag.
		return this.reportSection.isFirstInstanceFlag();
	}

	/**
	 * @return True if the section is considered visible.
	 */
	@Override
	public boolean isVisible() {
		// The section counts as visible only when it is not suppressed, not hidden and not blank
		// suppressed.
		return false == this.suppressed() && false == this.hidden() && false == this.isBlankSuppressed();
	}

	/**
	 * @return True if 'keep together' is enabled.
	 */
	@Override
	public boolean keepTogether() {
		// Keep-together is read from the report section's isHidden flag.
		return this.reportSection.isHidden();
	}

	/**
	 * @return The section name.
	 */
	@Override
	public String getObjectName() {
		return this.getSection().getName();
	}

	/**
	 * {@inheritdoc}
	 */
	@Override
	public abstract boolean canGrow();

	/**
	 * @return The adornments, or null if there are none or they cannot be obtained.
	 */
	@Override
	public IAdornments getAdornments() {
		try {
			// Only plain sections expose adornments. Any other kind returns null, and so does a
			// CrystalException while fetching the formatted section.
			if (false == this.reportSection.isPlainSection()) {
				return null;
			}
			return this.reportSection.getFormattedSection().getAdornmentProperties();
		}
		catch (CrystalException e) {
			return null;
		}
	}

	/**
	 * @return The section's background colour, or <code>null</code>.
	 */
	@Override
	public Color getBackgroundColour() {
		return this.reportSection.getBackgroundColor();
	}

	/**
	 * @return The background colour, falling back to the area's.
	 */
	@Override
	public Color getDisplayedBackgroundColour() {
		// The section's own colour wins. When it is null, the area's displayed colour is used.
		Color backgroundColour = this.getBackgroundColour();
		if (null != backgroundColour) {
			return backgroundColour;
		}
		return this.area.getDisplayedBackgroundColour();
	}

	/**
	 * @return The number of contained objects.
	 */
	@Override
	public abstract int getContainerLevelObjectCount();

	/**
	 * @param index The object index
	 * @return The container level object.
	 * @throws CrystalException
	 */
	@Override
	public abstract IRCMContentObject getContainerLevelObject(int index) throws CrystalException;

	/**
	 * @return If the section has a suppression formula.
	 */
	@Override
	public boolean hasSuppressionFormula() {
		// True only when a suppression formula exists and contains code.
		return false == FormulaFieldDefinition.isNullOrNoCode(this.getSection().getSectionProperties().getSuppressFormula());
	}

	/**
	 * @return True if this section is suppressed in its design.
	 */
	@Override
	public boolean suppressedByDesign() {
		return this.getSection().getSectionProperties().isSuppressed();
	}
}
