/*
 * Lays out one report section for the current row and data position, producing the
 * FormattedSection that createObject hands back. prepareFormat resolves the section and area
 * properties and builds the section. It then suppresses the section, keeps it at a clipped height,
 * skips per-object work, or runs formatObjects, which formats each report object through the
 * IObjectFormatter and places it at its computed start point. Afterwards adjustSectionSize fits
 * the size to the placed children, and cutSection trims the height to maximumSectionHeight,
 * possibly calling SectionCutter and reformatting cut objects into the shorter space.
 * maximumSectionHeight, cutThreshold, containedObjectStates and relativeLocator are shared state
 * that these steps read and change in that order, and a rolled-back object lowers the limit for
 * everything after it.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.IReportContextNode;
import com.dranetor.reports.dataengine.ObjectVisibility;
import com.dranetor.reports.formatter.formatter.ReportObjectFormatInfo;
import com.dranetor.reports.formatter.formatter.SectionFormatInfo;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds the rollback, cutting and state-carrying logic shared by both concrete formatters;
 * subclasses answer only the layout questions declared abstract below, such as width growth, left
 * offset, the state map given to the cutter and section readiness.
 */
abstract class SectionFormatter extends BaseObjectFormatter {
    /**
     * Section-level debug messages; objectLogger uses a child category, so under log4j's hierarchy
     * it inherits this logger's level unless it is configured on its own.
     */
    protected static final Logger sectionLogger = Logger
            .getLogger("com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter");

    protected static final Logger objectLogger = Logger
            .getLogger("com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter.object");

    /**
     * The design-time section being laid out; its properties, area, height and width drive every
     * decision here.
     */
    protected final Section section;

    /**
     * Supplies the current data position, group path, hierarchy levels and formula values, and
     * formats each child object; it is also passed where an IRow is expected when adornments are
     * resolved.
     */
    protected final IObjectFormatter formatter;

    /**
     * Row against which conditional section properties and field values are evaluated, including
     * the empty-field test.
     */
    protected final IRow row;

    /**
     * Created exactly once in prepareFormat and returned by createObject, so it stays null until
     * prepareFormat has run.
     */
    private FormattedSection formattedSection = null;

    /**
     * The section's properties after conditional formulas are resolved for the row; read later by
     * copyResultState for the underlay flag.
     */
    private SectionProperties sectionProperties = null;

    private SectionProperties hierarchyProperties = null;

    /**
     * Current vertical limit for objects in this part. formatObjects resets it to the options'
     * maximum height; shrinkMaxHeight, a rolled-back object and reformatCutObjects then change it,
     * and cutSection compares the section height against it.
     */
    private int maximumSectionHeight = 0;

    /**
     * 360 twips, a quarter inch at 1440 twips per inch.
     */
    private static final int DEFAULT_CUT_HEIGHT = 360;

    /**
     * Height band at the top of the part within which a keep-together object may still be cut;
     * updateCutThreshold can raise it, never above half of maximumSectionHeight.
     */
    private int cutThreshold = DEFAULT_CUT_HEIGHT;

    /**
     * Continuation state reported by each object's formatter, keyed by the report object. It is
     * created lazily by putState, so a non-null map means at least one state was recorded, which
     * forces cutSection to build a container state.
     */
    private Map<Object, FormattedObjectState> containedObjectStates = null;

    /**
     * Set only in prepareFormat. When non-null, positions come from it, the full object list is
     * used, positions count as fixed and no object is cut at start.
     */
    protected RelativePositionLocator relativeLocator = null;

    /**
     * The options are read before the null check, so null options fail on getMaximumHeight, while
     * a null section, formatter or row raises a NullPointerException after the fields are
     * assigned.
     */
    protected SectionFormatter(Section section, IObjectFormatter formatter, IRow row,
            ObjectFormattingOptions options)
    {
        super(options);
        this.section = section;
        this.formatter = formatter;
        this.row = row;
        this.maximumSectionHeight = options.getMaximumHeight();
        if (formatter == null || row == null || section == null)
        {
            throw new NullPointerException();
        }
    }

    /**
     * A fixed-height request gets the wide formatter; every other request gets the minimal one.
     */
    public static SectionFormatter create(Section newSection, IObjectFormatter formatter,
            IRow row, ObjectFormattingOptions options)
    {
        if (options.fixedHeight)
        {
            return new WideSectionFormatter(newSection, formatter, row, options);
        }
        else
        {
            return new MinSectionFormatter(newSection, formatter, row, options);
        }
    }

    /**
     * Returns null if prepareFormat has not yet built the section.
     */
    @Override
    protected FormattedObject createObject()
    {
        return this.formattedSection;
    }

    /**
     * Runs once per formatter. It builds the section, handles the case where the design height
     * exceeds the room left, optionally skips object formatting, and otherwise formats the
     * objects, resizes and cuts the section, then attaches group and totaller data.
     */
    @Override
    protected void prepareFormat() throws GeneralException
    {
        final DataPosition position = this.formatter.getCurrentPosition();
        // Pending objects in the formatter mean the result must be cached, which is passed into
        // the section.
        final boolean cacheRequired = this.formatter.hasPendingObjects();

        final SectionProperties sectionFormat = this.section.getSectionProperties();
        final SectionProperties areaFormat = this.section.getArea().getSectionProperties();

        // Both property sets are resolved against the row, so conditional formulas take this
        // record's values.
        this.sectionProperties = sectionFormat.getCurrentSectionProperties(this.row);
        this.hierarchyProperties = areaFormat.getCurrentSectionProperties(this.row);

        // A second call would overwrite a section already returned; each formatter formats a
        // single section.
        assert this.formattedSection == null : "Failed Assert: formattedSection == null";
        this.formattedSection = new FormattedSection(this.options.hiddenState, this.options.keepState,
                this.section, position, this.formatter.isFinished(), cacheRequired,
                this.sectionProperties, this.hierarchyProperties, this.formatter
                        .needsNewPage());

        // The group path is set this early so that the early returns below, for a clipped
        // underlay, a suppressed section or a skipped minimal section, still carry it.
        if (position.isGroupHeader() || position.isGroupFooter())
        {
            try
            {
                final GroupPath path = this.formatter.getGroupPath();
                this.formattedSection.setGroupPath(path);
            }
            catch (DataEngineException e)
            {
                // The data engine failure is rethrown unchecked because it is not a
                // GeneralException.
                throw new RuntimeException(e);
            }
        }

        final SectionFormatInfo info = this.options.formatContext.getSectionInfo(this.section);
        // Relative positioning is used only when the section asks for it, has anchored objects and
        // the options do not disable it. Once a locator exists, getObjectInfos ignores
        // minimal, shouldCutAtStart is false and positions count as fixed.
        if ((this.section.getSectionProperties().isRelativePositions() && info.hasSpecialObjects())
                && !this.options.hasKeepState())
        {
            this.relativeLocator = new RelativePositionLocator(this.formattedSection);
        }

        // Becomes true when the section is taller than the room left but is not reusable, so it is
        // formatted and cut rather than suppressed; a true value also blocks the minimal skip.
        boolean skipText = false;

        if (this.options.getMaximumHeight() < this.section.getHeight())
        {
            assert !this.formatter.isAtReportEnd() : "If paging is ignored, sections should always fit into the remaining area";
            // A reusable section that does not fit is normally suppressed so it moves on whole; an
            // underlaid page header is the exception and is kept at the remaining height.
            if (this.isReusable())
            {
                if (this.section.isPageHeaderSection() && this.section.getSectionProperties().isUnderlaySection())
                {
                    // The section is printed although it does not fit into the remaining area
                    this.adjustSectionSize(true);
                    this.formattedSection.setHeightOnly(this.options.getMaximumHeight());
                    return;
                }
                else
                {
                    this.suppressed = true;
                    return;
                }
            }
            skipText = true;
        }

        // Object formatting is skipped only when nothing forced a cut, the section has no special
        // objects, no continuation state exists and either the report has ended or the subclass
        // allows wide layout. Example: a plain header on a new page with no hidden state and wide
        // layout allowed gets its design size and no children.
        final boolean skipMinimalSection = !skipText
                && !info.hasSpecialObjects() && this.options.hiddenState == null
                && (this.formatter.isAtReportEnd() || this.allowsWideLayout(info));
                
        // The skip applies only on a new page; otherwise objects are formatted even when
        // skipMinimalSection is true.
        if (this.options.newPage && skipMinimalSection)
        {
            this.formattedSection.setSize(info.getSize());

            if (this.options.hiddenState != null)
            {
                this.formattedSection.setHeightOnly(this.formattedSection
                        .getTopOffset()
                        - this.options.hiddenState.getHeight());
            }

            if (SectionFormatter.sectionLogger.isDebugEnabled())
            {
                SectionFormatter.sectionLogger.debug("Skipping Minimal Section ( "
                        + position.toString() + ").");
            }
            return;
        }

        // A formatter must not be reused, because containedObjectStates collects this run's
        // states.
        assert this.containedObjectStates == null : "Failed Assert: stateForContainedObjects == null";
        this.formatObjects();

        // When object states exist, the height is taken from the children even if that is below
        // the design height; trimSectionHeight then cuts it to the limit.
        this.adjustSectionSize(this.containedObjectStates != null);
        this.trimSectionHeight();

        // Group, hierarchy and totaller data are attached only to a section that will be output.
        if (!this.suppressed)
        {
            try
            {
                this.formattedSection.setHierarchyLevels(this.formatter.getHierarchyLevels());

                if (position.isGroupHeader() || position.isGroupFooter())
                {
                    GroupPath path = this.formatter.getGroupPath();
                    this.formattedSection.setGroupPath(path);

                    if (this.options.isReportPart())
                    {
                        // For report parts, the context node's path becomes the totaller key; a
                        // missing node leaves the key unset.
                        IReportContextNode contextNode = this.formatter.getContextNode(path);
                        if (contextNode != null)
                        {
                            this.formattedSection.setTotallerKey(contextNode.getPath());
                        }
                    }

                    if (!this.options.newPage)
                    {
                        this.formattedSection.setGroupName(this.formatter.getGroupName());
                    }
                }

                if (position.isGroupFooter())
                {
                    if (this.options.isReportPart())
                    {
                        this.formattedSection.setTotallerPath(formatter.getGroupPath());
                    }
                }
            }
            catch (DataEngineException e)
            {
                // Both failures are logged and wrapped in the same GeneralException code so
                // callers handle one type.
                FormatExceptionLogger.logException(e);
                throw new GeneralException("JRC00002231", "", e);
            }
            catch (FieldFetchException e)
            {
                FormatExceptionLogger.logException(e);
                throw new GeneralException("JRC00002231", "", e);
            }
        }
    }

    /**
     * Subclass decides whether the section may take its design size without per-object formatting.
     */
    protected abstract boolean allowsWideLayout(SectionFormatInfo info);

    /**
     * Hook after sizing; the default trims the height through cutSection.
     */
    protected void trimSectionHeight() throws GeneralException
    {
        this.cutSection();
    }

    /**
     * Runs only for a visible section that is taller than the limit or holds object states. It
     * records the cut height in a container state and, when the limit was lowered below the room
     * available, lets SectionCutter split the content and reformat the objects it returns.
     */
    private void cutSection() throws GeneralException
    {
        if (!this.suppressed
                && (this.formattedSection.getTopOffset() > this.maximumSectionHeight || this.containedObjectStates != null))
        {
            // Starts from the current height. Example: height 2000 and limit 1500 give a cut at
            // 1500; height 1200 and limit 1500 keep 1200 unless the limit was lowered below the
            // options' maximum.
            int maxCutHeight = this.formattedSection.getTopOffset();

            if (maxCutHeight > this.maximumSectionHeight
                    || this.maximumSectionHeight < this.options.getMaximumHeight())
            {
                maxCutHeight = this.maximumSectionHeight;
            }

            // The container state carries the cut height, the previous part's state and all object
            // states, so the next part can resume where this one stops.
            this.state = new FormattedContainerStateObject(maxCutHeight,
                    this.options.hiddenState, this.containedObjectStates);

            List<IFormattedObject> objectsForCutting = null;
            // The cutter runs only when the limit was lowered below the options' maximum, which
            // happens after a rollback or a shrink.
            if (this.maximumSectionHeight < this.options.getMaximumHeight())
            {
                objectsForCutting = new ArrayList<IFormattedObject>();

                // A null result means nothing fits. Otherwise the returned state's height becomes
                // the cut height, and objectsForCutting lists the objects that must be laid out
                // again.
                this.state = SectionCutter.cutContainer(this.formattedSection,
                        this.maximumSectionHeight, this.state, this.createStateMap(),
                        this.options.allowsCutting(), this.cutThreshold, objectsForCutting);

                if (this.state == null)
                {
                    this.suppressed = true;
                    maxCutHeight = 0;
                    // Nothing fits: the objects formatted before the rolled-back one go with it.
                    while (this.formattedSection.getObjectCount() > 0)
                    {
                        this.formattedSection.removeObject(0);
                    }
                }
                else
                {
                    maxCutHeight = this.state.getHeight();
                }
            }

            // Only the height changes; the width set by adjustSectionSize is kept.
            this.formattedSection.setHeightOnly(maxCutHeight);

            // Reformatting is skipped when the section was suppressed or the cutter returned no
            // objects.
            if (!this.suppressed && objectsForCutting != null
                    && !objectsForCutting.isEmpty())
            {
                this.reformatCutObjects(objectsForCutting);
            }
        }
    }

    /**
     * Indent for hierarchical grouping: the group's level multiplied by the hierarchy level found
     * for the section's group level. Example: a group level of 2 and a level of 3 give 6;
     * non-hierarchical groups and non-group sections give 0.
     */
    static final int computeSectionOffset(FormattedSection formattedSection)
    {
        final Section section = formattedSection.getSection();

        if (section.isGroupSection())
        {
            final int groupNumber = section.getGroupNumber();
            final IGroupRegion sectionGroup = section.getReportDefinition().getGroupRegion(groupNumber);
            final int repeatTwips = sectionGroup.getGroupOptions().isGroupHierarchically() ? sectionGroup
                    .getGroupLevel()
                    : 0;

            return repeatTwips
                    * formattedSection.getHierarchyLevels().levelOf(section.getGroupLevel());
        }
        else
        {
            return 0;
        }
    }

    /**
     * Subclass supplies the map passed to SectionCutter.
     */
    protected abstract Map createStateMap();

    /**
     * Replaces each object listed by the cutter with a fresh format limited to the cut height.
     * Each object keeps its position and list slot, and its new state is copied into the container
     * state. If the section is still too tall afterwards, cutSection runs again, which may call
     * back into this method.
     */
    private void reformatCutObjects(List<IFormattedObject> objectsForCutting)
            throws GeneralException
    {
        if (SectionFormatter.sectionLogger.isDebugEnabled())
        {
            SectionFormatter.sectionLogger.debug("### Start reformatting object in the "
                    + "section after cutting ...");
        }

        // The casts require both the previous and the created state to be container states.
        final FormattedContainerStateObject lastFormattedState = (FormattedContainerStateObject) this.options.hiddenState;
        final FormattedContainerStateObject nextSectionStartState = (FormattedContainerStateObject) this.options.keepState;

        // The cut height becomes the new limit, so reformatted objects must end inside it.
        this.maximumSectionHeight = this.formattedSection.getTopOffset();
        // The map is rebuilt from the container state so that states of reformatted objects
        // replace those recorded before the cut.
        this.containedObjectStates = new HashMap<Object, FormattedObjectState>(
                ((FormattedContainerStateObject) this.state).getObjectStates());

        final int leftSpace = this.computeOffset(computeSectionOffset(this.formattedSection));

        for (IFormattedObject objectToReformat : objectsForCutting)
        {
            ReportObject object = (ReportObject) objectToReformat.getReportObject();

            if (SectionFormatter.sectionLogger.isDebugEnabled())
            {
                SectionFormatter.sectionLogger
                        .debug("After cutting the section, reformat " + object);
            }

            // The offset is read before removal, since the section only knows positions of its own
            // children.
            TwipPoint currentPosition = this.formattedSection
                    .getChildOffset(objectToReformat);

            // remove the object from the section
            int indexOfObject = this.formattedSection.getChildCount() - 1;
            while (indexOfObject >= 0)
            {
                final IFormattedObject currentFormattedObject = this.formattedSection
                        .getChild(indexOfObject);
                if (currentFormattedObject == objectToReformat)
                {
                    this.formattedSection.removeChild(indexOfObject);
                    if (SectionFormatter.sectionLogger.isDebugEnabled())
                    {
                        SectionFormatter.sectionLogger
                                .debug("Removed from section: "
                                        + currentFormattedObject);
                    }
                    break;
                }
                --indexOfObject;
            }

            final FormattedObjectState formattedState = (lastFormattedState == null) ? null
                    : lastFormattedState.getState(object);

            final FormattedObjectState createdState = (nextSectionStartState == null) ? null
                    : nextSectionStartState.getState(object);

            // The section's current width; the object may extend to it from its x position.
            final int sectionWidth = this.formattedSection.getLeftOffset();

            // The height left is the new limit less the object's y and its closed bottom margin.
            // Example: limit 1500, y 1000 and bottom margin 40 leave 460.
            final IFormattedObject formattedObject = this.formatReportObject(object,
                    formattedState, createdState, currentPosition, new TwipSize(
                            sectionWidth - currentPosition.x, this.maximumSectionHeight
                                    - currentPosition.y
                                    - objectToReformat.getClosedMargins()
                                            .getBottom()), leftSpace);

            if (formattedObject instanceof FormattedReportObject)
            {
                FormattedReportObject frObject = (FormattedReportObject) formattedObject;
                // A tight horizontal adornment adds extra width, given in points and converted to
                // twips, to the x position.
                if (frObject.isTightHorizontalAdornment())
                {
                    currentPosition = currentPosition.addOffset(Twip.PointsToTwips(frObject
                            .getExtraWidth()), 0);
                }
            }
            assert !this.suppressed;
            if (formattedObject != null)
            {
                if (SectionFormatter.objectLogger.isDebugEnabled())
                {
                    SectionFormatter.objectLogger
                            .debug("Adding formatted object to section after reformatting: "
                                    + formattedObject);
                }

                // The replacement takes the removed object's slot, so drawing order is kept.
                this.formattedSection.insertChild(formattedObject, indexOfObject);
                this.formattedSection.setPosition(formattedObject, currentPosition);

                // The reformatted object's state is copied from the rebuilt map into the container
                // state.
                final FormattedObjectState newObjectState = this.containedObjectStates
                        .get(object);
                ((FormattedContainerStateObject) this.state)
                        .putState(object, newObjectState);
            }
            else
            {
                // Since the object is not formatted, its object state should not be carried
                // on
                this.removeObjectState(object);
            }
        }

        // The reformatted objects can still leave the section taller than the new limit, so it is
        // cut once more.
        if (this.formattedSection.getTopOffset() > this.maximumSectionHeight)
        {
            this.cutSection();
        }

        if (SectionFormatter.sectionLogger.isDebugEnabled())
        {
            SectionFormatter.sectionLogger.debug("### Done reformatting objects in "
                    + "the section.");
        }
    }

    /**
     * Does nothing when no state has been recorded yet.
     */
    protected void removeObjectState(ReportObject object)
    {
        if (this.containedObjectStates != null)
        {
            this.containedObjectStates.remove(object);
        }
    }

    /**
     * Prepares cutting before any object is formatted. The threshold must be raised first, because
     * shrinkMaxHeight keeps any object that starts within it.
     */
    private void adjustCutRange()
    {
        final FormattedContainerStateObject formattedState = (FormattedContainerStateObject) this.options.hiddenState;
        // The offset is how far into the section a previous part already printed; 0 for a fresh
        // section.
        final int stateOffset = (formattedState != null) ? formattedState.getOffset()
                : 0;
        assert this.options.allowsCutting();

        this.updateCutThreshold(stateOffset);
        this.shrinkMaxHeight(formattedState, stateOffset);
    }

    /**
     * Widens the cut threshold so that keep-together objects starting near the top of the part, or
     * growable subreports, may be cut. Example: limit 1500, offset 0, object at y 200 with height
     * 1800: it starts within 360 and ends at 2000, past 1500, so the threshold becomes 2000, is
     * capped at 750, and the loop stops.
     */
    private void updateCutThreshold(int stateOffset)
    {
        // Go over the list of objects in this section, and for those that span both
        // halves and can be cut at the top, raise the cutThreshold
        final Iterator<ReportObjectFormatInfo> objectIterator = getObjectInfos()
                .iterator();

        while (objectIterator.hasNext())
        {
            ReportObjectFormatInfo curInfo = objectIterator.next();
            ReportObject object = curInfo.getReportObject();
            assert object != null;

            int cutTop = stateOffset;

            // Positions include the object's top margin, so the margin is subtracted to test the
            // outer top edge.
            final TwipPoint objPos = this.getObjectPosition(object)
                    .addYOffset(-object.getMargins().getTop());
            final int objHeight = object.getHeight();

            // An object qualifies when it starts within the threshold band at the top of this part
            // and ends below the limit.
            boolean shouldUpdate = objPos.y >= cutTop
                    && objPos.y <= cutTop + this.cutThreshold
                    && objPos.y + objHeight > this.maximumSectionHeight + cutTop;
            final boolean isSubreport = (object instanceof SubreportObject);
            // A growable subreport qualifies wherever it starts.
            shouldUpdate = shouldUpdate
                    || (isSubreport && object.canGrow());

            if (shouldUpdate && object.getObjectProperties().isKeepObjectTogether())
            {
                this.cutThreshold = Math.max(this.cutThreshold, objPos.y + objHeight
                        - cutTop);

                // The cutThreshold never exceeds half of the section height
                if (this.cutThreshold > this.maximumSectionHeight / 2)
                {
                    this.cutThreshold = this.maximumSectionHeight / 2;
                }
            }

            // Once the cap is reached, no later object can raise it further.
            if (this.cutThreshold >= this.maximumSectionHeight / 2)
            {
                break;
            }
        }
    }

    /**
     * Walks the objects from last to first and lowers the limit to the top of any object that
     * crosses it but cannot be split there, has no continuation state and starts below the cut
     * threshold. Example: limit 1500, threshold 360, object at y 1200 with height 600 and no
     * split: the limit becomes 1200, and earlier objects are tested against it.
     */
    private void shrinkMaxHeight(final FormattedContainerStateObject formattedState,
            final int stateOffset)
    {
        final List objectInfoList = this.getObjectInfos();
        for (int i = objectInfoList.size() - 1; i >= 0; i--)
        {
            final ReportObjectFormatInfo info = (ReportObjectFormatInfo) objectInfoList.get(i);

            final ReportObject object = info.getReportObject();
            assert object != null;

            int cutTop = stateOffset;

            final int objHeight = object.getHeight();
            final TwipPoint objPos = this.getObjectPosition(object)
                    .addYOffset(-object.getMargins().getTop());

            // The object starts inside this part but ends past the limit.
            boolean isCutInNextPart = objPos.y - cutTop <= this.maximumSectionHeight
                    && objPos.y + objHeight - cutTop > this.maximumSectionHeight;
            if (isCutInNextPart)
            {
                // Check whether the object supports cutting
                if (object.canSplitAt(this.maximumSectionHeight
                        + cutTop - objPos.y))
                {
                    // The object may span across the next section. 
                    // Do not shrink the maximum section height
                    continue;
                }

                // An object resuming from a previous part keeps its place even if it crosses the
                // limit.
                final FormattedObjectState formattedObjectState = (formattedState == null) ? null
                        : formattedState.getState(object);
                final boolean supportCutting = (formattedObjectState != null);

                if (objPos.y - cutTop <= this.cutThreshold || supportCutting
                        || !this.options.allowsCutting())
                {
                    continue;
                }
                this.maximumSectionHeight = objPos.y - cutTop;
            }
        }
    }

    /**
     * Subclass handles a non-growing object on a fresh new page in a section that fits; true stops
     * formatObjects for all remaining objects.
     */
    protected abstract boolean skipMinSection(ReportObject object, TwipPoint currentPosition);

    /**
     * Formats each object in list order until one makes the section suppressed. It skips objects
     * by visibility, emptiness, position or placement, clamps objects that continue from an
     * earlier part to their top margin, and adds each result at its adjusted position.
     */
    protected void formatObjects() throws GeneralException
    {
        this.maximumSectionHeight = this.options.getMaximumHeight();
        try
        {
            this.formattedSection.setHierarchyLevels(this.formatter.getHierarchyLevels());
        }
        catch (DataEngineException e)
        {
            throw new GeneralException("JRC00002232", "", e);
        }

        // With no objects, cut setup is skipped and the section keeps no children.
        final List objectInfoList = getObjectInfos();
        if (objectInfoList.size() <= 0)
        {
            return;
        }
        else if (this.options.allowsCutting())
        {
            adjustCutRange();
        }

        // The same indent feeds every object's width limit.
        final int leftSpace = this.computeOffset(computeSectionOffset(this.formattedSection));

        final FormattedContainerStateObject formattedState = (FormattedContainerStateObject) this.options.hiddenState;
        final FormattedContainerStateObject createdState = (FormattedContainerStateObject) this.options.keepState;

        Iterator<ReportObjectFormatInfo> objectIterator = objectInfoList.iterator();
        // The suppressed flag is set by formatReportObject when a reusable section produced
        // output.
        while (objectIterator.hasNext() && !this.suppressed)
        {
            final ReportObjectFormatInfo objectInfo = objectIterator.next();
            final ReportObject object = objectInfo.getReportObject();
            assert object != null;

            ObjectFormattingProperties.create(object, this.row);

            if (this.shouldSkipObject(objectInfo, object, this.options.isDetail))
            {
                continue;
            }

            // State created for this object by an earlier pass, read from keepState, while
            // startingVerticalStateForObject comes from the part before, in hiddenState.
            final FormattedObjectState previousStateForObject = (createdState == null) ? null
                    : createdState.getState(object);
            final FormattedObjectState startingVerticalStateForObject = (formattedState == null) ? null
                    : formattedState.getState(object);

            TwipPoint adjustedObjectPosition = this.computeStartPoint(object,
                    previousStateForObject);

            if (!this.shouldFormatObject(object,
                    startingVerticalStateForObject, previousStateForObject,
                    adjustedObjectPosition))
            {
                continue;
            }

            // A negative y means the object started in an earlier part, so it is redrawn from the
            // top, below its top margin only when a resumed object closes its border. Example: y
            // -300 with a continuing state and an open border gives y 0.
            if (adjustedObjectPosition.y < 0)
            {
                final int adjustedMargin = this.getObjectTopMargin(object,
                        startingVerticalStateForObject != null);
                adjustedObjectPosition = new TwipPoint(adjustedObjectPosition.x,
                        adjustedMargin);
            }

            final boolean shouldCutAtStart = shouldCutAtStart(object);

            // The limit is below the room available only after shrinking, so the section counts as
            // minimal only when its design height fits and nothing was shrunk.
            boolean pagedSection = this.maximumSectionHeight < this.options.getMaximumHeight();
            boolean isMinimalSection = this.section.getHeight() <= this.options.getMaximumHeight()
                    && !pagedSection;

            if (shouldCutAtStart && isMinimalSection)
            {
                if (this.skipMinSection(object, adjustedObjectPosition))
                {
                    return;
                }
                continue;
            }

            // The object may use the width to the right edge and the height down to the current
            // limit. Example: width 12000, x 2000, limit 1500, y 300 give 10000 by 1200.
            final IFormattedObject formattedObject = this.formatReportObject(
                    object, startingVerticalStateForObject, previousStateForObject,
                    adjustedObjectPosition, new TwipSize(this.options.getMaximumWidth()
                            - adjustedObjectPosition.x, this.maximumSectionHeight
                            - adjustedObjectPosition.y), leftSpace);

            // Width adjustment due to space
            if (formattedObject instanceof FormattedReportObject)
            {
                FormattedReportObject frObject = (FormattedReportObject) formattedObject;
                if (frObject.isTightHorizontalAdornment())
                {
                    adjustedObjectPosition = adjustedObjectPosition.addOffset(Twip
                            .PointsToTwips(frObject.getExtraWidth()), 0);
                }
            }
            // Null means the object was rolled back or produced nothing, so it is not added.
            if (formattedObject != null)
            {
                if (SectionFormatter.objectLogger.isDebugEnabled())
                {
                    SectionFormatter.objectLogger.debug("Adding Formatted Object to Section: "
                            + formattedObject);
                }

                this.addObject(formattedObject);
                this.formattedSection.setPosition(formattedObject, adjustedObjectPosition);
            }
        }
    }

    /**
     * Uses the formatter as the source for conditional border and adornment values.
     */
    protected int getObjectTopMargin(ReportObject object, boolean doUserCheck)
    {
        return getObjectTopMargin(this.formatter, object, doUserCheck);
    }

    /**
     * With doUserCheck set, an object whose current border is not closed gets 0; a missing
     * adornment or a failed field fetch also gives 0.
     */
    static int getObjectTopMargin(IObjectFormatter formatter, ReportObject object,
            boolean doUserCheck)
    {
        try
        {
            if (doUserCheck)
            {
                if (!object.getObjectProperties().getCurrentProperties(formatter).isCloseBorder())
                {
                    return 0;
                }
            }

            Margins margins = getObjectMargins(formatter, object);
            if (margins == null)
            {
                return 0;
            }
            return margins.getTop();
        }
        catch (FieldFetchException ffe)
        {
            return 0;
        }
    }

    /**
     * Returns null when the object has no adornment properties or a field fetch fails; otherwise
     * the adornment size is resolved for the row.
     */
    static Margins getObjectMargins(IRow row, ReportObject object)
    {
        try
        {
            AdornmentProperties adornmentProperties = object.getAdornmentProperties();
            if (adornmentProperties == null)
            {
                return null;
            }
            return adornmentProperties.getCurrentAdornmentProperties(row)
                    .getAdornmentSize();
        }
        catch (FieldFetchException e)
        {
            return null;
        }
    }

    protected Margins getObjectMargins(ReportObject object)
    {
        return getObjectMargins(this.formatter, object);
    }

    /**
     * Formats one object with options derived from this section and handles the outcome:
     * suppression of a reusable section, rollback, which lowers the limit and returns null, or
     * recording of the object's state.
     */
    protected IFormattedObject formatReportObject(ReportObject objectToFormat,
            FormattedObjectState startingVerticalState,
            FormattedObjectState previousState, TwipPoint adjustedPosition,
            TwipSize maxSize, int leftSpace) throws GeneralException
    {
        //
        // Set object options

        final int objTop = objectToFormat.getMargins().getTop();
        // The object lies in the top band when its y is within the threshold of its own top
        // margin. Example: top margin 40 and threshold 360 accept y up to 400.
        final boolean objectIsFitInRegion = adjustedPosition.y <= objTop
                + this.cutThreshold;

        // Page footers always allow minimal output; other objects do only when cutting is allowed
        // and they sit in the top band.
        final boolean allowsMinParam = (this.options.allowsCutting() && objectIsFitInRegion)
                || this.section.isPageFooter();

        // Width left up to the indented edge supplied by the subclass.
        int maxWidth = leftSpace - adjustedPosition.x;

        if (SectionFormatter.objectLogger.isDebugEnabled())
        {
            SectionFormatter.objectLogger.debug("Formatting Report Object: "
                    + objectToFormat);
            SectionFormatter.objectLogger.debug("Adjusted Position For Report Object: "
                    + adjustedPosition);
            SectionFormatter.objectLogger.debug("Maximum Space For Report Object: "
                    + maxSize);
        }
        final ObjectFormattingOptions objOptions = new ObjectFormattingOptions(
                this.options.formatContext, maxSize, this.allowsMinimalPosition(adjustedPosition),
                this.options.sectionIndex, this.options.depth, startingVerticalState, previousState, allowsMinParam, this.isPositionFixed(), maxWidth, this.options.objects, allowsMinimalPosition(adjustedPosition), this.options.isDetail);

        final ObjectFormattingResults results = new ObjectFormattingResults();
        final IFormattedObject formattedObject = this.formatter.formatObject(objectToFormat,
                objOptions, results);

        // Real output from a reusable section marks it suppressed, which ends the object loop in
        // formatObjects.
        if (formattedObject != null && results.hasOutput()
                && formattedObject.hasValidProperties())
        {
            if (this.isReusable())
            {
                this.suppressed = true;
            }
        }

        // A rolled-back object is pushed to the next part. The limit drops to its top less its
        // closed top margin, never below 0. Example: y 900, top margin 40 gives 860. No state is
        // recorded for it because handleResults is not reached.
        // An object its formatter could not cut to the room left reports itself suppressed
        // (DataObjectFormatter) and is rolled back, unless it stands at the top of a page (its
        // section is the first on the page and it lies within the cut threshold of the section's
        // top), where the next page would give it no more room.
        if (results.suppressed && !(this.options.isCollapsed() && objOptions.isCollapsed()))
        {
            int topMargin = formattedObject == null ? 0 : formattedObject
                    .getClosedMargins().getTop();
            this.maximumSectionHeight = Math.max(0, adjustedPosition.y - topMargin);
            if (SectionFormatter.sectionLogger.isDebugEnabled())
            {
                SectionFormatter.sectionLogger.debug("Roll back " + objectToFormat);
                SectionFormatter.sectionLogger.debug("Changed maximumSectionHeight to "
                        + this.maximumSectionHeight);
            }

            // This object should be rolled back to next page
            return null;
        }
        else
        {
            if (formattedObject instanceof FormattedReportObject && results.state instanceof SubreportState)
            {
                // A continued subreport that is open at the bottom does not keep its bottom margin
                SubreportState subreportState = (SubreportState) results.state;
                FormattedReportObject frObject = (FormattedReportObject)formattedObject;
                if (subreportState.isLast && !frObject.isClosedAtBottom() && frObject.getReportObjectProperties().isCloseBorder())
                {
                    // Example: a height of 2000 with a closed bottom margin of 60 becomes 1940.
                    frObject.setHeight(frObject.getTopOffset() - frObject.getClosedMargins().getBottom());
                }
            }
        }

        // Only objects that were not rolled back reach this point, so their states are kept.
        this.handleResults(objectToFormat, results);

        return formattedObject;
    }

    /**
     * Records the object's state for the next part and keeps hasRepeat once any object reports a
     * repeat.
     */
    protected void handleResults(ReportObject objectToFormat,
            ObjectFormattingResults results)
    {
        final FormattedObjectState created = results.state;
        if (created != null)
        {
            this.putState(objectToFormat, created);
        }

        if (results.hasRepeat)
        {
            this.hasRepeat = true;
        }
    }

    /**
     * A format formula with code takes precedence; when there is no formula, or its value is null,
     * the stored property value is used.
     */
    private static CrystalValue getPropertyValue(ReportObject object,
            ReportObjectPropertiesEnum e, IObjectFormatter formatter)
    {
        final ReportObjectProperties properties = object.getObjectProperties();

        final FormatFormulaFieldDefinition formula = properties.getFormulaDefinition(e);

        if (!FormulaFieldDefinition.isNullOrNoCode(formula))
        {
            final CrystalValue value = formatter.getValue(formula);
            if (value != null)
            {
                return value;
            }
            else
            {
                return properties.getPropertyValue(e);
            }
        }
        else
        {
            return properties.getPropertyValue(e);
        }
    }

    /**
     * Returns 0 when the property is absent; otherwise the value is cast to a number, as the
     * assert expects.
     */
    private static int getDeltaX(ReportObject object, IObjectFormatter formatter)
    {
        if (object.getObjectProperties().getAttribute(ReportObjectPropertiesEnum.deltaX) == null)
        {
            return 0;
        }

        final CrystalValue deltaXValue = getPropertyValue(object,
                ReportObjectPropertiesEnum.deltaX, formatter);
        assert deltaXValue.getValueType() == ValueType.number;
        return ((NumberValue) deltaXValue).getInt();
    }

    /**
     * Start point is the object's position moved down by nothing and up by the part's offset, plus
     * the horizontal overflow shift. Example: position (500, 3000), offset 2800 and deltaX -700
     * give (0, 200), the shift being clamped to -500.
     */
    protected TwipPoint computeStartPoint(ReportObject object,
            FormattedObjectState previousState)
    {
        TwipPoint objectPosition = this.getObjectPosition(object);

        int verticalOffset = 0;

        if (this.options.hiddenState != null)
        {
            verticalOffset = this.options.hiddenState.getOffset();
        }

        // Adjust position for X-Overflow switch; the object never moves left of the section
        int deltaX = getDeltaX(object, this.formatter);
        if (deltaX + objectPosition.x < 0)
        {
            deltaX = -objectPosition.x;
        }

        return objectPosition.addOffset(deltaX, -verticalOffset);
    }

    /**
     * The third argument is the detail flag, and a true value never skips. Skipping applies only
     * to part sections in a flagged base context, where the visibility value,
     * formatter.shouldFormat and the empty-field test decide.
     */
    private boolean shouldSkipObject(ReportObjectFormatInfo reportObjectFormatInfo,
            ReportObject object, boolean fMinimalMargin) throws GeneralException
    {
        if (fMinimalMargin)
        {
            return false;
        }

        if (this.options.formatContext.getSectionInfo(this.section).isPartSection()
                && this.options.formatContext.isFlaggedBase())
        {
            switch (reportObjectFormatInfo.getVisibility().getValue())
            {
                case 1:
                    return true;
                case 2:
                    if (!formatter.shouldFormat(object))
                    {
                        return true;
                    }
                    break;
                default:
                    break;
            }

            if (isEmptyFieldObject(this.row, object))
            {
                return true;
            }
            assert reportObjectFormatInfo.getVisibility() != ObjectVisibility.neverVisible : "Failed Assert: reportObjectFormatInfo.getObjectVisibility () != ObjectVisibility.neverVisible";
            return false;
        }
        return false;
    }

    /**
     * A field or blob field counts as empty when its row value is null, a zero-length string or a
     * special value. Then field objects follow their suppress-if-empty flag and blob fields are
     * always skipped; other objects never count.
     */
    static boolean isEmptyFieldObject(IRow row, ReportObject object)
    {
        FieldDefinition fdef = null;
        if (object instanceof FieldObject)
        {
            fdef = ((FieldObject) object).getFieldDefinition();
        }
        else if (object instanceof BlobFieldObject)
        {
            fdef = ((BlobFieldObject) object).getFieldDefinition();
        }

        if (fdef != null)
        {
            CrystalValue cv = row.getValue(fdef);
            if (cv == null || cv instanceof StringValue && (((StringValue) cv).getLength() == 0)
                || cv instanceof SpecialCrystalValue)
            {
                if (object instanceof FieldObject)
                {
                    return ((FieldObject) object).suppressIfEmpty();
                }
                else
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drawing objects, objects starting at or below the limit and, in an unfinished group footer,
     * objects lying wholly above this part with no state are not formatted; the rest depend on
     * isPlacementAllowed.
     */
    private boolean shouldFormatObject(ReportObject object,
            FormattedObjectState startingVerticalState,
            FormattedObjectState previousState, TwipPoint adjustedObjectPosition)
    {
        if (object instanceof DrawingObject)
        {
            return false;
        }

        if (adjustedObjectPosition.y >= this.maximumSectionHeight)
        {
            return false;
        }

        assert startingVerticalState == null || adjustedObjectPosition.y < 0 : "Failed Assert: startingVerticalStateForReportObject == null || adjustedObjectPosition.y < 0";

        if (adjustedObjectPosition.y + object.getHeight() <= 0
                && startingVerticalState == null
                && this.formatter.isGroupFooter()
                && !this.formatter.isAtReportEnd())
        {
            return false;
        }

        if (!this.isPlacementAllowed(object, previousState, adjustedObjectPosition))
        {
            return false;
        }

        return true;
    }

    /**
     * Default placement is allowed only when positions are fixed.
     */
    protected boolean isPlacementAllowed(ReportObject object,
            FormattedObjectState previousState, TwipPoint adjustedObjectPosition)
    {
        return this.isPositionFixed();
    }

    /**
     * Width starts at the options' maximum and may grow with each child through the subclass.
     * Height keeps the design height less the offset unless a child reaches lower or states exist.
     * Example: design height 1000, offset 0, children ending at 700 and no states keep 1000; with
     * states it becomes 700.
     */
    protected void adjustSectionSize(boolean hasContainedObjects)
    {
        final int stateOffset = (this.options.hiddenState == null) ? 0
                : this.options.hiddenState.getOffset();
        int maxWidth = this.section.getWidth();
        int maxHeight = this.section.getHeight() - stateOffset;

        if (maxWidth != this.options.getMaximumWidth())
        {
            maxWidth = this.options.getMaximumWidth();
        }

        int newMaxHeight = 0;

        for (IFormattedObject currentObject : this.formattedSection.getChildren())
        {
            assert currentObject != null;
            final TwipRect currentBounds = this.formattedSection.getPositionedRect(currentObject);
            maxWidth = this.adjustSectionWidth(maxWidth, currentBounds, currentObject);
            if (currentBounds.getBottom() > newMaxHeight)
            {
                newMaxHeight = currentBounds.getBottom();
            }
        }

        if (hasContainedObjects || newMaxHeight > maxHeight)
        {
            maxHeight = newMaxHeight;
        }

        // Page footers always keep their design height.
        if (this.section.isPageFooter())
        {
            maxHeight = this.section.getHeight();
        }

        // Negative sizes are clamped to 0.
        if (maxWidth < 0)
        {
            maxWidth = 0;
        }
        if (maxHeight < 0)
        {
            maxHeight = 0;
        }

        // The size is set only when it changed.
        if (maxWidth != this.formattedSection.getLeftOffset()
                || maxHeight != this.formattedSection.getTopOffset())
        {
            this.formattedSection.setSize(new TwipSize(maxWidth, maxHeight));
        }
    }

    protected abstract int adjustSectionWidth(int maxWidth, TwipRect currentBounds,
            IFormattedObject currentObject);

    private void putState(ReportObject reportObject,
            FormattedObjectState createdState)
    {
        if (this.containedObjectStates == null)
        {
            this.containedObjectStates = new HashMap<Object, FormattedObjectState>();
        }
        this.containedObjectStates.put(reportObject, createdState);
    }

    /**
     * The position is not used here; minimal positioning is allowed only on a new page with no
     * continuation state.
     */
    protected boolean allowsMinimalPosition(TwipPoint currentPosition)
    {
        return this.options.newPage && this.options.hiddenState == null;
    }

    /**
     * The relative locator must see each added object so later relative positions follow it.
     */
    protected void addObjectAt(IFormattedObject formattedObject, int index)
    {
        this.formattedSection.insertChild(formattedObject, index);
        if (this.relativeLocator != null)
        {
            // the object added last becomes the anchor for relative positions
            this.relativeLocator.updatePrevious(formattedObject);
        }
    }

    private void addObject(IFormattedObject formattedObject)
    {
        addObjectAt(formattedObject, this.formattedSection.getChildCount());
    }

    private TwipPoint getObjectPosition(ReportObject reportObject)
    {
        if (this.relativeLocator != null)
        {
            return this.relativeLocator.getRelativePosition(reportObject);
        }
        else
        {
            return reportObject.getPosition();
        }
    }

    /**
     * Relative positioning needs the full object list, regardless of minimal.
     */
    protected List<ReportObjectFormatInfo> getObjectInfos()
    {
        // The locator needs every object; otherwise the newPage flag selects the list.
        SectionFormatInfo sectionFormatInfo = options.formatContext.getSectionInfo(section);

        if (this.relativeLocator != null)
        {
            return sectionFormatInfo.getObjects(false);
        }
        else
        {
            return sectionFormatInfo.getObjects(this.options.newPage);
        }
    }

    /**
     * Non-growing objects are cut at start only on a fresh new page, and never when relative
     * positions are used.
     */
    private boolean shouldCutAtStart(ReportObject object)
    {
        if (this.relativeLocator != null)
        {
            return false;
        }
        return this.options.newPage && this.options.hiddenState == null && !object.canGrow();
    }

    private boolean isPositionFixed()
    {
        if (this.relativeLocator != null)
        {
            return true;
        }
        return this.isSectionReady();
    }

    protected abstract boolean isSectionReady();

    protected abstract int computeOffset(final int leftSpace);

    /**
     * Adds the underlay flag of the resolved section properties to the base results.
     */
    @Override
    protected void copyResultState(ObjectFormattingResults results)
    {
        super.copyResultState(results);

        results.isUnderlayed = this.sectionProperties.isUnderlaySection();
    }

    /**
     * Example: width 12000, limit 1500 and next position (3000, 900) leave 9000 by 600.
     */
    protected TwipSize computeRemainingSize(TwipPoint nextPosition)
    {
        return new TwipSize(this.options.getMaximumWidth() - nextPosition.x,
                this.maximumSectionHeight - nextPosition.y);
    }

    /**
     * Blob, grid and OLE objects always fit. Others fit when x, width and closed right margin stay
     * within the section width; with relative positions an object also fits if it starts left of
     * the right edge. Example: width 10000, x 9000, width 1500 and right margin 60 reach 10560, so
     * the object fits only under relative positions.
     */
    boolean fitsInWidth(ReportObject reportObject)
    {
        if (SectionFormatInfo.isBlobGridOrOle(reportObject))
        {
            return true;
        }

        int sectionWidth = this.section.getWidth();
        final Margins margins = getObjectMargins(reportObject);
        assert margins != null;
        int closedRight = margins == null ? 0 : margins.getRight();
        if (reportObject.getX() + reportObject.getWidth() + closedRight <= sectionWidth)
        {
            return true;
        }

        if (section.getSectionProperties().isRelativePositions())
        {
            int closedLeft = margins == null ? 0 : margins.getLeft();
            if (sectionWidth - reportObject.getX() + closedLeft > 0)
            {
                return true;
            }
        }

        return false;
    }
}
