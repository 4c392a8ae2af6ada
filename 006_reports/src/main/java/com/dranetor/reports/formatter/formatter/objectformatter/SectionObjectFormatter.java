/*
 * Lays out one report section into a FormatSection. prepare builds the formatted container and
 * decides whether the section is deferred, left minimal, or filled. formatObjects places each
 * report object, updateSectionHeight sizes the section from its children, and reformatCutObjects
 * cuts it vertically when it is too tall or some objects carry overflow state, then re-lays out
 * the cut objects. The instance fields maxSectionHeight, minimumHeight and containedObjectsState
 * are shared by these steps, and each step may change them. The owner's previous and next
 * composite states give each object its hint for continuing from, or into, another part of the
 * section.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.ObjectBounds;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataEngineException;
import com.jalrolor.reports.dataengine.ObjectVisibility;
import com.dranetor.reports.formatter.formatter.FieldFormatter;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.SectionFormatter;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.FieldObject;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldFormat;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base class for section layout. Subclasses supply the hooks for skipping, fitting, top adjustment
 * and float adjustment. prepare may run only once per instance, because it asserts that
 * formattedSection is still null.
 */
abstract class SectionObjectFormatter
	extends BaseFormattedObject
{
	/**
	 * Section-level and per-object debug output use separate logger categories, so each can be
	 * enabled on its own.
	 */
	protected static final Logger sectionLogger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter");

	protected static final Logger objectLogger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter.object");

	protected final Section sectionDefinition;

	private final FormatterContext reportContext;

	private final ChangeContext formatInfo;

	/**
	 * Stays null until prepare creates it, so current() returns null before prepare.
	 */
	private FormatSection formattedSection = null;

	/**
	 * A copy of this section's format with formatInfo applied, set in prepare. copyState reads it,
	 * so copyState depends on prepare having run.
	 */
	private SectionProperties topSectionBounds = null;

	/**
	 * The owner's section properties with formatInfo applied. They are passed to FormatSection
	 * together with the top bounds.
	 */
	private SectionProperties bottomSectionBounds = null;

	/**
	 * Taken first from the params height, then reset to the owner height in formatObjects. It is
	 * lowered by adjustMaxSectionHeight and by roll back in formatObject, and set to the cut
	 * height in reformatAfterCut.
	 */
	private int maxSectionHeight = 0;

	private final int defaultHeight = 360;

	/**
	 * Lower bound handed to the vertical cutter. adjustMaxSectionHeight can raise it to at most
	 * half of maxSectionHeight; for example, with a maximum of 2000 the cap is 1000.
	 */
	private int minimumHeight = 360;

	/**
	 * Created lazily in formatObjects and then set up again by formatObject for every object, so
	 * one instance is reused.
	 */
	private ObjectFormatParams reportObjectFormatter = null;

	/**
	 * Maps a report object to its continuation state and is created on the first put. A non-null
	 * map makes updateSectionHeight grow to the owner height and keeps reformatCutObjects from
	 * returning early.
	 */
	private Map containedObjectsState = null;

	protected static final int minimumSpacing = 20;

	/**
	 * Set only in prepare, when positions are relative, the formatter is blank and the owner is
	 * not kept together. While it is set, positions come from it, paging is allowed and
	 * canFormatNow is false.
	 */
	protected PositionResolver pageSpaceTracker;

	protected SectionObjectFormatter(final Section sectionDefinition, final FormatterContext reportContext, final ChangeContext formatInfo, final ObjectFormatParams objectFormatParams)
	{
		super(objectFormatParams);
		this.pageSpaceTracker = null;
		this.sectionDefinition = sectionDefinition;
		this.reportContext = reportContext;
		this.formatInfo = formatInfo;
		this.maxSectionHeight = objectFormatParams.getHeight();
		// The three references are checked only after they are assigned. objectFormatParams is
		// already used on the line before, so a null there fails earlier.
		if (reportContext == null || formatInfo == null || sectionDefinition == null)
		{
			throw new NullPointerException();
		}
	}

	/**
	 * The allowCut flag in the params alone chooses between the cuttable and the minimal subclass.
	 */
	public static SectionObjectFormatter create(final Section section, final FormatterContext reportContext, final ChangeContext formatInfo, final ObjectFormatParams objectFormatParams)
	{
		if (objectFormatParams.allowCut)
		{
			return new CuttableSectionFormatter(section, reportContext, formatInfo, objectFormatParams);
		}
		return new MinSectionFormatter(section, reportContext, formatInfo, objectFormatParams);
	}

	protected FormattedContainer current()
	{
		return this.formattedSection;
	}

	protected void prepare() throws FormatException
	{
		final DataContext dataContext = this.reportContext.getPosition();
		final boolean done = this.reportContext.isDone();
		try
		{
			final SectionProperties sectionProps = this.sectionDefinition.getFormat();
			final SectionProperties ownerProps = this.sectionDefinition.getOwner().getSectionProperties();
			// Failures while applying formatInfo are logged and rethrown as FormatException.
			this.topSectionBounds = sectionProps.copyWithFormat(this.formatInfo);
			this.bottomSectionBounds = ownerProps.copyWithFormat(this.formatInfo);
		}
		catch (ChangeException e)
		{
			ExceptionLogger.log(e);
			throw new FormatException(e);
		}
		CrystalAssert.check(this.formattedSection == null, "Failed Assert: formattedSection == null");
		boolean hasLayout = this.reportContext.getSource().getResult().isPending();
		boolean sameIndex = false;
		if (hasLayout)
		{
			final int index = this.reportContext.getSource().getResult().getLayout().getIndex();
			// sameIndex is true only when the source result is pending and its layout index equals
			// this section's index.
			sameIndex = (hasLayout && index == this.sectionDefinition.getIndex());
		}
		this.formattedSection = new FormatSection(this.owner.previous, this.owner.next, this.sectionDefinition, dataContext, this.reportContext.isFinished(), done, this.topSectionBounds, this.bottomSectionBounds, sameIndex);
		final SectionFormatter sectionFormatter = this.owner.formatter.getFormatterFor(this.sectionDefinition);
		// A position tracker is used only for relative positions in a blank section that the owner
		// does not keep together.
		if (this.sectionDefinition.getFormat().isRelativePositions() && sectionFormatter.isBlank() && !this.owner.isKeepTogether())
		{
			this.pageSpaceTracker = new PositionResolver(this.formattedSection);
		}
		boolean paged = false;
		// The section is taller than the owner's remaining height. A direct match defers the whole
		// section before any object is formatted. Otherwise paged is set, which turns off the
		// keep-together shortcut below; for example, owner height 2000 and section height 2400
		// make paged true.
		if (this.owner.getHeight() < this.sectionDefinition.getHeight())
		{
			CrystalAssert.check(!this.reportContext.hasPendingBreak(), "If paging is ignored, sectinos should always fit into the remaining area");
			if (this.isDirectMatch())
			{
				this.sectionDeferred = true;
				return;
			}
			paged = true;
		}
		// This shortcut formats no objects: it only sets the blank mode and shrinks the height by
		// the previous part's size. For example, a height of 1440 with a previous size of 400
		// gives 1040.
		if (this.owner.keepTogether && !paged && !sectionFormatter.isBlank() && (this.reportContext.hasPendingBreak() || this.shouldSkipFormatting(sectionFormatter)))
		{
			this.formattedSection.setSectionMode(sectionFormatter.getBlankValue());
			if (this.owner.previous != null)
			{
				this.formattedSection.setCurrentHeight(this.formattedSection.getHeight() - this.owner.previous.getSize());
			}
			if (SectionObjectFormatter.sectionLogger.isDebugEnabled())
			{
				SectionObjectFormatter.sectionLogger.debug(new StringBuffer().append("Skipping Minimal Section ( ").append(dataContext.toString()).append(").").toString());
			}
			return;
		}
		CrystalAssert.check(this.containedObjectsState == null, "Failed Assert: stateForContainedObjects == null");
		// The order matters. Objects are placed first, then the height is computed, growing to the
		// owner height if any object left overflow state, and only then is the section cut to fit.
		this.formatObjects();
		this.updateSectionHeight(this.containedObjectsState != null);
		this.formatContainedObjects();
		// Group metadata is recorded only for a section that was not deferred during formatting or
		// cutting.
		if (!this.sectionDeferred)
		{
			try
			{
				this.formattedSection.setSectionMode(this.reportContext.getValueRange());
				// Left- or right-aligned contexts get the start group path. HTML output also gets
				// the grid's name as sort text, and a group key is set unless the owner keeps
				// together.
				if (dataContext.isLeftAligned() || dataContext.isRightAligned())
				{
					final GroupPath fieldValue = this.reportContext.getStartRange();
					this.formattedSection.setGroupPath(fieldValue);
					if (this.owner.isHtml())
					{
						final Totaller totaller = this.reportContext.findGrid(fieldValue);
						if (totaller != null)
						{
							this.formattedSection.setSortText(totaller.getName());
						}
					}
					if (!this.owner.keepTogether)
					{
						this.formattedSection.setGroupKey(this.reportContext.getName());
					}
				}
				// Only right-aligned HTML output also records the end of the range as a secondary
				// group path.
				if (dataContext.isRightAligned() && this.owner.isHtml())
				{
					this.formattedSection.setSecondaryGroupPath(this.reportContext.getEndRange());
				}
			}
			catch (TotallerException e2)
			{
				ExceptionLogger.log(e2);
				throw new FormatException(e2);
			}
			catch (DataEngineException e3)
			{
				ExceptionLogger.log(e3);
				throw new FormatException(e3);
			}
		}
	}

	protected abstract boolean shouldSkipFormatting(final SectionFormatter p0);

	/**
	 * Hook for subclasses; by default it only cuts and reformats.
	 */
	protected void formatContainedObjects() throws FormatException
	{
		this.reformatCutObjects();
	}

	/**
	 * Nothing is done for a deferred section, or for one that fits and has no overflow state. The
	 * height is clamped to the maximum first; for example, 3000 becomes 2000 when the maximum is
	 * 2000. Cutting is tried only when the maximum is below the owner height. A null cut result
	 * defers the section with zero height, and the objects reported as cut are then laid out
	 * again.
	 */
	private void reformatCutObjects() throws FormatException
	{
		if (this.sectionDeferred)
		{
			return;
		}
		if (this.formattedSection.getHeight() <= this.maxSectionHeight && this.containedObjectsState == null)
		{
			return;
		}
		int height = this.formattedSection.getHeight();
		if (height > this.maxSectionHeight)
		{
			height = this.maxSectionHeight;
		}
		this.selectedSection = new CompositeFormatState(height, this.owner.previous, this.containedObjectsState);
		List cutList = null;
		if (this.maxSectionHeight < this.owner.getHeight())
		{
			cutList = new ArrayList();
			this.selectedSection = SectionCutter.cutVertically(this.formattedSection, this.maxSectionHeight, this.selectedSection, this.getObjectList(), this.owner.isCutAllowed(), this.minimumHeight, cutList);
			if (this.selectedSection == null)
			{
				this.sectionDeferred = true;
				height = 0;
			}
			else
			{
				height = this.selectedSection.getSize();
			}
		}
		this.formattedSection.setCurrentHeight(height);
		if (!this.sectionDeferred && cutList != null && !cutList.isEmpty())
		{
			this.reformatAfterCut(cutList);
		}
	}

	/**
	 * For a group section whose area has a group condition, the result is the group number times
	 * the mode height for this section's index; for example, 3 groups of 240 give 720. Every other
	 * case gives 0.
	 */
	protected static int getCutHeight(final FormatSection newSection)
	{
		final Section section = newSection.getSectionDefinition();
		if (section.isGroup())
		{
			final AreaPair.GroupAreaPair gridCell = (AreaPair.GroupAreaPair)section.getValueGrid();
			int ngroups = gridCell.hasGroupCondition() ? gridCell.getGroupNumber() : 0;
			final int groupHeight = newSection.getSectionMode().getHeight(section.getIndex());
			return ngroups * groupHeight;
		}
		return 0;
	}

	protected abstract Map getObjectList();

	/**
	 * Fixes the maximum at the current section height and starts a new state map from the cut
	 * result. It then lays out each cut object again at its old position and in the same child
	 * slot. If the section is still too tall afterwards, reformatCutObjects runs again, so cutting
	 * and reformatting repeat until the height fits.
	 */
	private void reformatAfterCut(final List cutObjs) throws FormatException
	{
		if (SectionObjectFormatter.sectionLogger.isDebugEnabled())
		{
			SectionObjectFormatter.sectionLogger.debug("### Start reformatting object in the section after cutting ...");
		}
		final CompositeFormatState previousState = (CompositeFormatState)this.owner.previous;
		final CompositeFormatState nextState = (CompositeFormatState)this.owner.next;
		this.maxSectionHeight = this.formattedSection.getHeight();
		this.containedObjectsState = new HashMap(((CompositeFormatState)this.selectedSection).getStates());
		final int cutPos = this.adjustForFloat(getCutHeight(this.formattedSection));
		for (final FormattedObject orgFo : (List<FormattedObject>)cutObjs)
		{
			final ReportObject obj = (ReportObject)orgFo.getReportObject();
			if (SectionObjectFormatter.sectionLogger.isDebugEnabled())
			{
				SectionObjectFormatter.sectionLogger.debug(new StringBuffer().append("After cutting the section, reformat ").append(obj).toString());
			}
			// The position is captured before the child is removed, so the replacement is placed
			// at the same point.
			final TwipPoint position = this.formattedSection.getPosition(orgFo);
			int index;
			// The search runs from the end of the child list, and the index found is where the
			// replacement object is inserted.
			for (index = this.formattedSection.getChildCount() - 1; index >= 0; --index)
			{
				final FormattedObject fo = this.formattedSection.getChild(index);
				if (fo == orgFo)
				{
					this.formattedSection.removeChild(index);
					if (SectionObjectFormatter.sectionLogger.isDebugEnabled())
					{
						SectionObjectFormatter.sectionLogger.debug(new StringBuffer().append("Removed from section: ").append(fo).toString());
						break;
					}
					break;
				}
			}
			final FormatState previousHint = (previousState == null) ? null : previousState.getState(obj);
			final FormatState nextHint = (nextState == null) ? null : nextState.getState(obj);
			final int sectionWidth = this.formattedSection.getWidth();
			// The height available is the maximum minus y minus the object's bottom margin. For
			// example, 2000 - 1500 - 60 leaves 440.
			final FormattedObject fo2 = this.formatObject(obj, previousHint, nextHint, position, new TwipSize(sectionWidth - position.x, this.maxSectionHeight - position.y - orgFo.getAlignment().getBottomMargin()), cutPos);
			CrystalAssert.check(!this.sectionDeferred);
			if (fo2 != null)
			{
				if (SectionObjectFormatter.objectLogger.isDebugEnabled())
				{
					SectionObjectFormatter.objectLogger.debug(new StringBuffer().append("Adding formatted object to section after reformatting: ").append(fo2).toString());
				}
				this.formattedSection.insertChild(fo2, index);
				this.formattedSection.setPosition(fo2, position);
				// formatObject may just have updated this map through applyOutcome, so the cut
				// result takes the object's newest state.
				final FormatState state = (FormatState)this.containedObjectsState.get(obj);
				((CompositeFormatState)this.selectedSection).putState(obj, state);
			}
			else
			{
				// An object that produced nothing after the cut loses its continuation state.
				this.removeContainedObject(obj);
			}
		}
		if (this.formattedSection.getHeight() > this.maxSectionHeight)
		{
			this.reformatCutObjects();
		}
		if (SectionObjectFormatter.sectionLogger.isDebugEnabled())
		{
			SectionObjectFormatter.sectionLogger.debug("### Done reformatting objects in the section.");
		}
	}

	/**
	 * Does nothing when no object has stored a state yet.
	 */
	protected void removeContainedObject(final ReportObject obj)
	{
		if (this.containedObjectsState != null)
		{
			this.containedObjectsState.remove(obj);
		}
	}

	/**
	 * Works on positions relative to the previous part's height. The first pass, run only when
	 * cuts are allowed, raises minimumHeight for keep-together objects near the top. The second
	 * pass lowers maxSectionHeight so that the bottom does not cut an object.
	 */
	private void adjustMaxSectionHeight()
	{
		final List list = this.getReportObjects();
		final CompositeFormatState previousState = (CompositeFormatState)this.owner.previous;
		final int adjustSectionHeight = (previousState == null) ? 0 : previousState.getHeight();
		if (this.owner.isCutAllowed())
		{
			// Grow the minimum height for keep-together objects near the top, at most half the section
			for (int ii = 0; ii < list.size(); ++ii)
			{
				final ReportObject obj = ((FieldFormatter)list.get(ii)).getField();
				CrystalAssert.check(obj != null);
				final int prevSectionHeight = adjustSectionHeight;
				final TwipPoint objPosition = this.getObjectPosition(obj);
				final int objSize = obj.getPositionY();
				// The object starts within minimumHeight of the top but extends past the maximum.
				// For example, with previous height 0, maximum 2000 and minimum 360, an object at
				// y 200 of size 600 raises the minimum to 800.
				boolean needsAdjust = objPosition.y >= prevSectionHeight && objPosition.y <= prevSectionHeight + this.minimumHeight && objPosition.y + objSize > this.maxSectionHeight + prevSectionHeight;
				if (needsAdjust || obj.needsRenderingUpdate())
				{
					final FieldFormat objFormat = obj.getObjectFormat();
					if (objFormat.isKeepObjectTogether())
					{
						this.minimumHeight = Math.max(this.minimumHeight, objPosition.y + objSize - prevSectionHeight);
						if (this.minimumHeight > this.maxSectionHeight / 2)
						{
							this.minimumHeight = this.maxSectionHeight / 2;
						}
					}
				}
				// Once the minimum reaches its cap there is nothing more to raise, so the loop
				// ends.
				if (this.minimumHeight >= this.maxSectionHeight / 2)
				{
					break;
				}
			}
		}
		// Move the section bottom up to the top of an object that the bottom would cut
		for (int ii = 0, count = list.size(); ii < count; ++ii)
		{
			final ReportObject obj = ((FieldFormatter)list.get(count - ii - 1)).getField();
			CrystalAssert.check(obj != null);
			final int prevSectionHeight = adjustSectionHeight;
			final int objSize = obj.getPositionY();
			final TwipPoint objPosition = this.getObjectPosition(obj);
			// Only objects that start inside the section, end below its bottom and are not
			// selectable at the remaining height are moved above the bottom.
			if (objPosition.y - prevSectionHeight > this.maxSectionHeight || objPosition.y + objSize - prevSectionHeight <= this.maxSectionHeight || obj.isSelectable(this.maxSectionHeight + prevSectionHeight - objPosition.y))
			{
				continue;
			}
			final FormatState previousHint = (previousState == null) ? null : previousState.getState(obj);
			boolean isPrevious = false;
			if (previousHint != null)
			{
				isPrevious = true;
			}
			// An object is kept below the bottom if it starts within the minimum height, continues
			// from a previous state, or cuts are not allowed. Otherwise the maximum becomes its
			// top; for example, an object at y 1800 of size 400 turns a maximum of 2000 into 1800.
			if (objPosition.y - prevSectionHeight <= this.minimumHeight || isPrevious || !this.owner.isCutAllowed())
			{
				continue;
			}
			this.maxSectionHeight = objPosition.y - prevSectionHeight;
		}
	}

	protected abstract boolean fitsMinSection(final ReportObject p0, final FormatState p1, final TwipPoint p2);

	protected void formatObjects() throws FormatException
	{
		final CompositeFormatState previousState = (CompositeFormatState)this.owner.previous;
		final int adjustSectionHeight = (previousState == null) ? 0 : previousState.getHeight();
		final CompositeFormatState nextState = (CompositeFormatState)this.owner.next;
		// Reset on every call, so limits lowered by an earlier run do not carry over.
		this.maxSectionHeight = this.owner.getHeight();
		final List list = this.getReportObjects();
		try
		{
			this.formattedSection.setSectionMode(this.reportContext.getValueRange());
		}
		catch (DataEngineException e)
		{
			throw new FormatException(e);
		}
		int currentY = 0;
		// The cut position is computed once for all objects and passed through the subclass float
		// adjustment.
		final int cutPos = this.adjustForFloat(getCutHeight(this.formattedSection));
		if (this.owner.isCutAllowed())
		{
			this.adjustMaxSectionHeight();
		}
		// An empty object list still has its section mode set and its maximum adjusted before
		// returning.
		if (list.size() <= 0)
		{
			return;
		}
		if (this.reportObjectFormatter == null)
		{
			this.reportObjectFormatter = new ObjectFormatParams();
		}
		// The loop stops as soon as any object defers the section.
		for (int i = 0; i < list.size() && !this.sectionDeferred; ++i)
		{
			final FieldFormatter fieldFormat = (FieldFormatter)list.get(i);
			final ReportObject obj = fieldFormat.getField();
			CrystalAssert.check(obj != null);
			if (this.shouldSkipByVisibility(fieldFormat, obj, this.owner.isFinal))
			{
				continue;
			}
			final FormatState nextFormatState = (nextState == null) ? null : nextState.getState(obj);
			final FormatState state = (previousState == null) ? null : previousState.getState(obj);
			TwipPoint adjustObjectPosition = this.computePlacement(obj, adjustSectionHeight, nextFormatState);
			if (!this.canPlaceObject(obj, state, nextFormatState, adjustObjectPosition))
			{
				continue;
			}
			// A y of 0 or less means the object starts above this part. Its y is replaced by
			// getObjectHeight's result: 0 when the border check fails, otherwise the inset height.
			if (adjustObjectPosition.y <= 0)
			{
				final int objectPosition = this.getObjectHeight(obj, state != null);
				adjustObjectPosition = new TwipPoint(adjustObjectPosition.x, objectPosition);
			}
			// For keep-together objects the section fits the owner, and the maximum was not
			// lowered, so fitsMinSection decides. True ends the whole loop, and false skips this
			// object without formatting it.
			if (this.canFormatNow(obj))
			{
				final boolean hasPendingBreak = this.maxSectionHeight < this.owner.getHeight();
				if (this.sectionDefinition.getHeight() <= this.owner.getHeight() && !hasPendingBreak)
				{
					if (this.fitsMinSection(obj, nextFormatState, adjustObjectPosition))
					{
						return;
					}
					continue;
				}
			}
			// The area is the owner width minus x by the maximum minus y. For example, 11520 - 720
			// gives 10800, and 2000 - 500 gives 1500.
			final FormattedObject formatObject = this.formatObject(obj, state, nextFormatState, adjustObjectPosition, new TwipSize(this.owner.getWidth() - adjustObjectPosition.x, this.maxSectionHeight - adjustObjectPosition.y), cutPos);
			if (formatObject != null)
			{
				if (SectionObjectFormatter.objectLogger.isDebugEnabled())
				{
					SectionObjectFormatter.objectLogger.debug(new StringBuffer().append("Adding Formatted Object to Section: ").append(formatObject).toString());
				}
				this.addObject(formatObject);
				this.formattedSection.setPosition(formatObject, adjustObjectPosition);
			}
		}
	}

	protected int getObjectHeight(final ReportObject obj, final boolean checkEnabled)
	{
		return getObjectHeight(this.reportContext, obj, checkEnabled);
	}

	/**
	 * Returns 0 when the border check is requested and the applied format does not close the
	 * border, when there are no insets, or when applying changes fails. Otherwise it returns the
	 * inset height.
	 */
	static int getObjectHeight(final FormatterContext reportContext, final ReportObject obj, final boolean checkEnabled)
	{
		try
		{
			if (checkEnabled)
			{
				final FieldFormat objectFormat = obj.getObjectFormat();
				if (!objectFormat.applyFormat(reportContext).isCloseBorder())
				{
					return 0;
				}
			}
			final Margins margins = getObjectSize(reportContext, obj);
			if (margins == null)
			{
				return 0;
			}
			return margins.getHeight();
		}
		catch (ChangeException e)
		{
			return 0;
		}
	}

	/**
	 * Returns null when the object has no adornment properties or applying changes fails.
	 */
	static Margins getObjectSize(final FormatterContext reportContext, final ReportObject obj)
	{
		try
		{
			final AdornmentProperties props = obj.getFormatProps();
			if (props == null)
			{
				return null;
			}
			return props.applyChangesTyped(reportContext).computeInsets();
		}
		catch (ChangeException e)
		{
			return null;
		}
	}

	protected Margins getObjectSize(final ReportObject obj)
	{
		return getObjectSize(this.reportContext, obj);
	}

	/**
	 * Cutting is offered only to an object whose y is within its own height plus minimumHeight.
	 * The cut hint is relative to the object's x; for example, a cut position of 720 at x 200
	 * gives 520. The formatted flag is set only for the first section.
	 */
	protected FormattedObject formatObject(final ReportObject obj, final FormatState state, final FormatState nextState, final TwipPoint adjustObjectPosition, final TwipSize remainArea, final int cutPos)
		throws FormatException
	{
		final int objectHeight = obj.getFormatAlignment().getHeight();
		final boolean m_fFirst = adjustObjectPosition.y <= objectHeight + this.minimumHeight;
		final int cutHint = cutPos - adjustObjectPosition.x;
		if (SectionObjectFormatter.objectLogger.isDebugEnabled())
		{
			SectionObjectFormatter.objectLogger.debug(new StringBuffer().append("Formatting Report Object: ").append(obj).toString());
			SectionObjectFormatter.objectLogger.debug(new StringBuffer().append("Adjusted Position For Report Object: ").append(adjustObjectPosition).toString());
			SectionObjectFormatter.objectLogger.debug(new StringBuffer().append("Maximum Space For Report Object: ").append(remainArea).toString());
		}
		this.reportObjectFormatter.setup(this.owner.formatter, remainArea, this.isKeepTogether(adjustObjectPosition), this.owner.leftOffset, this.owner.topOffset, state, nextState, this.owner.isCutAllowed() && m_fFirst, this.isPagingAllowed(), cutHint, this.owner.pendingObjects, this.isKeepTogether(adjustObjectPosition), this.owner.isFinal);
		if (this.sectionDefinition.isFirst())
		{
			this.reportObjectFormatter.formatted = true;
		}
		else
		{
			this.reportObjectFormatter.formatted = false;
		}
		final LayoutOutcome outcome = new LayoutOutcome();
		final FormattedObject fo = this.reportContext.createLayout(obj, this.reportObjectFormatter, outcome);
		if (!this.reportObjectFormatter.formatted)
		{
			// A splittable object with a pending format in a direct match defers the whole
			// section.
			if (fo != null && outcome.hasPendingFormat() && fo.isSplittable() && this.isDirectMatch())
			{
				this.sectionDeferred = true;
			}
			// Forced placement rolls back. The maximum becomes the object's y, or 0 when that y
			// equals the result's height, and null is returned without applying the outcome. For
			// example, y 900 with height 300 gives a maximum of 900.
			if (outcome.forcePlace)
			{
				this.maxSectionHeight = adjustObjectPosition.y;
				final int height = (fo == null) ? 0 : fo.getAlignment().getHeight();
				if (this.maxSectionHeight == height)
				{
					this.maxSectionHeight = 0;
				}
				if (SectionObjectFormatter.sectionLogger.isDebugEnabled())
				{
					SectionObjectFormatter.sectionLogger.debug(new StringBuffer().append("Roll back ").append(obj).toString());
					SectionObjectFormatter.sectionLogger.debug(new StringBuffer().append("Changed maximumSectionHeight to ").append(this.maxSectionHeight).toString());
				}
				return null;
			}
		}
		this.applyOutcome(obj, outcome);
		return fo;
	}

	/**
	 * Records any overflow state for the object. keepOnPage is only ever set here, never cleared.
	 */
	protected void applyOutcome(final ReportObject obj, final LayoutOutcome outcome)
	{
		final FormatState contObj = outcome.overflowPosition;
		if (contObj != null)
		{
			this.putContainedObjectState(obj, contObj);
		}
		if (outcome.keepOnPage)
		{
			this.keepOnPage = true;
		}
	}

	/**
	 * A valid formula's result wins when it is not null. Otherwise the value stored in the object
	 * format is used.
	 */
	static Value getObjectValue(final ReportObject obj, final String attrName, final FormatterContext reportContext) throws FormatException
	{
		final FieldFormat objectFormat = obj.getObjectFormat();
		final FormatFormulaFieldDefinition fa = objectFormat.getFormula(attrName);
		if (!FormulaFieldDefinition.isNullOrInvalid(fa))
		{
			try
			{
				final Value value = reportContext.evaluateFormula(fa);
				return (value != null) ? value : objectFormat.getValue(attrName);
			}
			catch (ChangeException e)
			{
				throw new FormatException(e);
			}
		}
		return objectFormat.getValue(attrName);
	}

	/**
	 * Without a delta formula x is unchanged. Otherwise the numeric result is added and the sum is
	 * clamped at 0; for example, x 300 with a delta of -500 gives 0.
	 */
	private static int applyDeltaX(final ReportObject obj, int objectPositionX, final FormatterContext reportContext) throws FormatException
	{
		if (obj.getObjectFormat().getDeltaXFormula() == null)
		{
			return objectPositionX;
		}
		final Value value = getObjectValue(obj, "deltaX", reportContext);
		CrystalAssert.check(value.getValueType() == ValueType.NUMBER);
		objectPositionX += ((NumberValue)value).getInt();
		if (objectPositionX < 0)
		{
			objectPositionX = 0;
		}
		return objectPositionX;
	}

	/**
	 * y is shifted up by the previous part's height. For example, 2500 with an offset of 2000
	 * gives 500, and negative results mean the object started earlier.
	 */
	protected TwipPoint computePlacement(final ReportObject obj, final int adjustOffset, final FormatState prevHint) throws FormatException
	{
		final TwipPoint state = this.getObjectPosition(obj);
		final int adjustedX = applyDeltaX(obj, state.x, this.reportContext);
		return new TwipPoint(adjustedX, state.y - adjustOffset);
	}

	/**
	 * Final formatting never skips an object. Otherwise objects are skipped only when both sorting
	 * and the formatter are enabled, and then only for conditional objects that cannot be
	 * formatted or for objects with empty values.
	 */
	private boolean shouldSkipByVisibility(final FieldFormatter fieldFormat, final ReportObject obj, final boolean force) throws FormatException
	{
		if (force)
		{
			return false;
		}
		final SectionFormatter sectionFormatter = this.owner.formatter.getFormatterFor(this.sectionDefinition);
		if (sectionFormatter.isSortingEnabled() && this.owner.formatter.isEnabled())
		{
			if (fieldFormat.getDataKind() == ObjectVisibility.CONDITIONAL && !this.reportContext.containsFormattable(obj))
			{
				return true;
			}
			final boolean noValue = hasEmptyFieldValue(this.formatInfo, obj);
			if (noValue)
			{
				return true;
			}
			CrystalAssert.check(fieldFormat.getDataKind() != ObjectVisibility.NEVER, "Failed Assert: reportObjectFormatInfo.getObjectVisibility () != ObjectVisibility.neverVisible");
		}
		return false;
	}

	/**
	 * False when there is no field definition. A null value or empty string counts as empty for
	 * plain objects, while field objects defer to isFieldResolved. Change failures are logged and
	 * rethrown.
	 */
	static boolean hasEmptyFieldValue(final ChangeContext changeContext, final ReportObject obj) throws FormatException
	{
		try
		{
			final AnalysisObject field = obj.getFieldDefinition();
			if (field == null)
			{
				return false;
			}
			final Value fvh = changeContext.evaluateFormula(field);
			if (fvh == null || (fvh instanceof StringValue && ((StringValue)fvh).getLength() == 0))
			{
				if (!(obj instanceof FieldObject))
				{
					return true;
				}
				final FieldObject fi = (FieldObject)obj;
				return fi.isFieldResolved();
			}
		}
		catch (ChangeException e)
		{
			ExceptionLogger.log(e);
			throw new FormatException(e);
		}
		return false;
	}

	/**
	 * Inline objects and those starting at or below the maximum are refused. The assert requires
	 * that only objects starting above the top carry a previous hint. Objects ending at or above
	 * the top with no hint are refused in a splittable context without a pending break.
	 */
	private boolean canPlaceObject(final ReportObject obj, final FormatState prevHint, final FormatState nextState, final TwipPoint adjustObjectPosition)
	{
		if (obj.isInline())
		{
			return false;
		}
		if (adjustObjectPosition.y >= this.maxSectionHeight)
		{
			return false;
		}
		CrystalAssert.check(prevHint == null || adjustObjectPosition.y < 0, "Failed Assert: startingVerticalStateForReportObject == null || adjustedObjectPosition.y < 0");
		if (adjustObjectPosition.y + obj.getPositionY() <= 0 && prevHint == null && this.reportContext.isSplittable() && !this.reportContext.hasPendingBreak())
		{
			return false;
		}
		return this.allowsPlacement(obj, nextState, adjustObjectPosition);
	}

	/**
	 * The default ignores the object and position and returns whether paging is allowed; it is
	 * protected so subclasses can override it.
	 */
	protected boolean allowsPlacement(final ReportObject obj, final FormatState prevHint, final TwipPoint adjustObjectPosition)
	{
		return this.isPagingAllowed();
	}

	/**
	 * The width ends up equal to the owner width before any child is checked. The height starts at
	 * the definition height minus the previous part's height, and grows to the owner height when
	 * sized by state and to each child's bottom. For example, 1440 - 400 gives 1040, and a child
	 * bottom of 1200 raises it to 1200.
	 */
	protected void updateSectionHeight(final boolean stateSized) throws FormatException
	{
		final int topMargin = (this.owner.previous == null) ? 0 : this.owner.previous.getHeight();
		int newWidth = this.sectionDefinition.getDefaultHeight();
		int newHeight = this.sectionDefinition.getHeight() - topMargin;
		if (stateSized && this.owner.getHeight() > newHeight)
		{
			newHeight = this.owner.getHeight();
		}
		if (newWidth != this.owner.getWidth())
		{
			newWidth = this.owner.getWidth();
		}
		for (int count = this.formattedSection.getChildCount(), i = 0; i < count; ++i)
		{
			final FormattedObject fo = this.formattedSection.getChild(i);
			CrystalAssert.check(fo != null);
			final ObjectBounds bounds = this.formattedSection.getEndBounds(fo);
			// The subclass may widen the section for each child through adjustTop.
			newWidth = this.adjustTop(newWidth, bounds, fo);
			if (bounds.getBottom() > newHeight)
			{
				newHeight = bounds.getBottom();
			}
		}
		// The first section always keeps its definition height, whatever its children need.
		if (this.sectionDefinition.isFirst())
		{
			newHeight = this.sectionDefinition.getHeight();
		}
		// The size is written only when it changed.
		if (newWidth != this.formattedSection.getWidth() || newHeight != this.formattedSection.getHeight())
		{
			this.formattedSection.setCurrentSize(new TwipSize(newWidth, newHeight));
		}
	}

	protected abstract int adjustTop(final int p0, final ObjectBounds p1, final FormattedObject p2) throws FormatException;

	/**
	 * The map is created lazily, and a later state for the same object replaces the earlier one.
	 */
	private void putContainedObjectState(final Object obj, final FormatState state)
	{
		if (this.containedObjectsState == null)
		{
			this.containedObjectsState = new HashMap();
		}
		this.containedObjectsState.put(obj, state);
	}

	/**
	 * The default ignores the position and uses the owner's keep-together flag.
	 */
	protected boolean isKeepTogether(final TwipPoint containerPosition)
	{
		return this.owner.keepTogether;
	}

	/**
	 * The position tracker, when present, is told about each inserted object.
	 */
	protected void addObjectAt(final FormattedObject fo, final int added)
	{
		this.formattedSection.insertChild(fo, added);
		if (this.pageSpaceTracker != null)
		{
			this.pageSpaceTracker.updateAnchor(fo);
		}
	}

	private void addObject(final FormattedObject fo)
	{
		this.addObjectAt(fo, this.formattedSection.getChildCount());
	}

	private TwipPoint getObjectPosition(final ReportObject obj)
	{
		if (this.pageSpaceTracker != null)
		{
			return this.pageSpaceTracker.computeLocation(obj);
		}
		return obj.getContainerPosition();
	}

	/**
	 * Keep-together field selection is requested only when no position tracker is used.
	 */
	protected List getReportObjects()
	{
		final SectionFormatter sectionFormatter = this.owner.formatter.getFormatterFor(this.sectionDefinition);
		if (this.pageSpaceTracker != null)
		{
			return sectionFormatter.getFields(false);
		}
		return sectionFormatter.getFields(this.owner.keepTogether);
	}

	/**
	 * Only keep-together sections without a tracker, and only objects needing no rendering update,
	 * take the fitsMinSection path.
	 */
	private boolean canFormatNow(final ReportObject obj)
	{
		if (this.pageSpaceTracker != null)
		{
			return false;
		}
		return this.owner.keepTogether && !obj.needsRenderingUpdate();
	}

	private boolean isPagingAllowed()
	{
		if (this.pageSpaceTracker != null)
		{
			return true;
		}
		return this.canFormatInSection();
	}

	protected abstract boolean canFormatInSection();

	protected abstract int adjustForFloat(final int p0);

	/**
	 * Needs prepare to have run, since topSectionBounds is null until then.
	 */
	protected void copyState(final LayoutOutcome outcome)
	{
		super.copyState(outcome);
		outcome.suppressed = this.topSectionBounds.isUnderlaySection();
	}

	/**
	 * Same formula as the area used in formatObjects, relative to the current maximum height.
	 */
	protected TwipSize getRemainingSize(final TwipPoint state)
	{
		return new TwipSize(this.owner.getWidth() - state.x, this.maxSectionHeight - state.y);
	}
}
