package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.LineStyle;
import com.dranetor.reports.reportdefinition.notifications.FieldDescriptor;

/** This command alters the format of a BoxObject or LineObject.
 *
 */

public class FormatDrawingObjectCommand extends BaseCommand
{
    FormatOptions           newOptions;             // new format options
    FormatOptions           originalOptions;    // previous format options

    AdornmentProperties newProps;               // new format props
    AdornmentProperties originalProps;  // old format props

    CommandResult    heightCommand;  // section height command for a vertically spanning line
                                                                // or for a box object
    CommandResult  groupHeightCommand;  // height command for the box's section when
                                                                // the box is taller than its current extent
    CommandResult   boundsCommand;  // command that changes the bounds of the box object
                                                                // after its section height was increased

    boolean originalEnabled;
    /**
     * Resolved in the constructor. KEEP captures the owner's enabled state at construction time,
     * not at load or save.
     */
    boolean newEnabled;

    boolean originalShowBorder;
    /**
     * Set only for box objects and applied only when the owner is a box; for lines it stays false.
     */
    boolean newShowBorder;

    public static CommandResult create
        (ReportDocument doc, MovableObject owner,
                FormatOptions newFormatOptions,
                AdornmentProperties newProps,
                ThreeState newEnabledState,
                ThreeState newShowBorderState) {

        // The assertion reports a null argument, but execution goes on. Null is then returned
        // instead of a command, so callers must handle a null result.
        CrystalAssert.check(doc != null && owner != null && newFormatOptions != null && newProps != null);

        if (doc == null || owner == null || newFormatOptions == null || newProps == null)
            return null;

        return new FormatDrawingObjectCommand(doc, owner, newFormatOptions, newProps, newEnabledState, newShowBorderState);
    }

    /**
     * @param doc
     * @param owner
     * @param newFormatOptions
     * @param newProps
     * @param newEnabledState - if true then object is enabled
     * @param newShowBorderState - (for box objects only) if true then border is shown
     */
    private FormatDrawingObjectCommand
        (ReportDocument doc, MovableObject owner,
                FormatOptions newFormatOptions,
                AdornmentProperties newProps,
                ThreeState newEnabledState,
                ThreeState newShowBorderState) {

        super ( doc,  "FormatDrawingObjectCommand" , owner);
        this.newProps = newProps;
        this.newOptions = newFormatOptions;

        // enabled
        if (newEnabledState == ThreeState.KEEP)
            this.newEnabled = owner.isEnabled();
        else if (newEnabledState == ThreeState.TRUE)
            this.newEnabled = true;
        else
            this.newEnabled = false;

        // showBorder -- box object only
        if (owner.isBox())
        {
            BoxObject bo = (BoxObject) owner;
            // KEEP reads the box's border flag now, so save writes back the value seen at
            // construction.
            if (newShowBorderState == ThreeState.KEEP)
                this.newShowBorder = bo.getEnabled();
            else if (newShowBorderState == ThreeState.TRUE)
                this.newShowBorder = true;
            else
                this.newShowBorder = false;
        }
    }

    /**
     * Dropping heightCommand matters: the create methods assert it is null, so a reused command
     * must be cleared before it is saved again.
     */
    public void clear() {
        originalProps = null;
        newProps = null;
        originalOptions = null;
        newOptions = null;
        heightCommand = null;
        groupHeightCommand = null;
        boundsCommand = null;
        super.clear();
    }

    /** @return The command may be reused */
    public boolean isReusable() {return true;}

    /** Initializes the command object and brings it into synch with the document model. */
    public void load() throws CrystalException {
        // Must run before save. It records the originals that redo restores and adjusts newProps
        // for lines.
        MovableObject owner = (MovableObject) getOwner();

        // save the old prop list and object format
        originalProps = owner.getFormatProps();
        originalOptions = owner.getObjectFormat();

        // save the old enabled state
        originalEnabled = owner.isEnabled();

        // for a line, clear the bottom and right line styles and
        // the one of left/top that does not match its span
        if (owner.isLine())
        {
            LineObject lineOwner = (LineObject) owner;

            // A line keeps one style only. Bottom and right are always cleared; a vertical-span
            // line also loses left, so only top remains, and any other line loses top, so only
            // left remains.
            newProps = newProps.setBottomLineStyle(LineStyle.noLine);
            newProps = newProps.setRightLineStyle(LineStyle.noLine);

            if (lineOwner.usesTopEdge())
                newProps = newProps.setLeftLineStyle(LineStyle.noLine);
            else
                newProps = newProps.setTopLineStyle(LineStyle.noLine);
        }

        // save old ShowBorder, if this box object
        else if (owner.isBox())
        {
            BoxObject bo = (BoxObject) owner;
            originalShowBorder = bo.getEnabled();
        }
    }

    /** Sets the target properties and options to the new values.
     *
     */
    public void save() throws CrystalException  {
        MovableObject owner = (MovableObject) getOwner();

        // save bounds and special layout flag
        TwipRect bounds = owner.getAdjustedBounds();
        // TwipRect and the layout flag are captured before any change, so the notification describes
        // the object as it was.
        boolean specLay = owner.needsSpecialLayout();

        // set the new enabled state
        owner.setEnabled(newEnabled);

        // set new ShowBorder, if this is a box object
        if (owner.isBox())
            ((BoxObject) owner).setShowBorder(newShowBorder);

        // set the new properties and options
        owner.setFormatProps(newProps);
        owner.setObjectFormat(newOptions);

        // The sub-commands size the section from the bounds produced by the new format.
        TwipRect newBounds = owner.getAdjustedBounds();
        owner.needsSpecialLayout();

        // a line may need a section height change
        if (owner.isLine())
        {
            createSubCommand(newBounds);
        }
        // a box may need section height and bounds changes
        else if (owner.isBox())
        {
            // The summary command runs first; it asserts heightCommand is unset and fills it. The
            // group commands may then add a second section resize and a bounds change.
            createSummaryCommand(newBounds);
            createGroupCommands(newBounds);
        }

        // notify about the changed object
        FieldDescriptor oldForDesc =
            new FieldDescriptor(owner, owner.getSection(), bounds, specLay, true);

        // A refresh is requested before the change notification carries the pre-change descriptor.
        getDocument().requestRefresh(true);
        getDocument().onStateChange(ObjectKey.OBJECT_CHANGED, oldForDesc);
    }

    /** Restores the original enabled state, format options and properties. */
    public void redo() throws CrystalException {
        // Sub-commands are reverted newest first (bounds, group height, section height) before the
        // owner's own state is restored.
        MovableObject owner = (MovableObject) getOwner();

        // save bounds and special layout flag
        TwipRect bounds = owner.getAdjustedBounds();
        boolean specLay = owner.needsSpecialLayout();

        // revert any sub commands
        if (boundsCommand != null)
            boundsCommand.redo();

        if (groupHeightCommand != null)
            groupHeightCommand.redo();

        if (heightCommand != null)
            heightCommand.redo();

        // restore original ShowBorder for box object
        if (owner.isBox())
            ((BoxObject) owner).setShowBorder(originalShowBorder);

        // restore original enabled, format options and props
        owner.setEnabled(originalEnabled);
        // Options are restored before props here, while save applies props first.
        owner.setObjectFormat(originalOptions);
        owner.setFormatProps(originalProps);

        // notify about the changed object
        FieldDescriptor oldForDesc =
            new FieldDescriptor(owner, owner.getSection(), bounds, specLay, true);

        getDocument().requestRefresh(true);
        getDocument().onStateChange(ObjectKey.OBJECT_CHANGED, oldForDesc);
    }

    /** Applies the new enabled state, properties and options again. */
    public void undo() throws CrystalException {
        // The owner state is applied first, then sub-commands replay in creation order: section
        // height, group height, bounds.
        MovableObject owner = (MovableObject) getOwner();

        // set the new enabled state
        owner.setEnabled(newEnabled);

        // save bounds and special layout flag
        TwipRect bounds = owner.getAdjustedBounds();
        boolean specLay = owner.needsSpecialLayout();

        // set new ShowBorder, if this is a box object
        if (owner.isBox())
            ((BoxObject) owner).setShowBorder(newShowBorder);

        // set the new properties and options
        owner.setFormatProps(newProps);
        owner.setObjectFormat(newOptions);

        // undo any line height commands
        if (heightCommand != null)
            heightCommand.undo();

        // undo any group header resize command
        if (groupHeightCommand != null)
            groupHeightCommand.undo();

        // undo any move commands
        if (boundsCommand != null)
            boundsCommand.undo();

        // notify about the changed object
        FieldDescriptor oldForDesc =
            new FieldDescriptor(owner, owner.getSection(), bounds, specLay, true);

        getDocument().requestRefresh(true);
        getDocument().onStateChange(ObjectKey.OBJECT_CHANGED, oldForDesc);
    }

    /** Creates the section height subcommand if this is a line that spans vertically.
     * @param newBounds The new bounds of the line
     * @throws CrystalException
     */
    protected void createSubCommand(TwipRect newBounds)
                                    throws CrystalException {
        // should only be called once
        CrystalAssert.check(heightCommand == null);

        // Only lines with a vertical span get a section change; the section is sized to the line's
        // new bottom edge.
        if (getOwner().isLine()) {
            LineObject lo = (LineObject) getOwner();

            if (lo.usesTopEdge()) {
                heightCommand = ChangeSectionHeightCommand.
                    createAndExecute(getDocument(), lo.getSection(), newBounds.bottom);

                // createAndExecute may return null, and then no height change is recorded.
                if (heightCommand != null) {
                    heightCommand.load();
                    heightCommand.save();
                }
            }
        }
    }

    /** Creates the section height subcommand for a box object.
     * @param newBounds The new bounds of the box object
     * @throws CrystalException
     */
    protected void createSummaryCommand(TwipRect newBounds)
    throws CrystalException {
        CrystalAssert.check(heightCommand == null);

       if (getOwner().isBox()) {
            BoxObject owner = (BoxObject) getOwner();

            // Example: with owner height 100 and new bounds top 40, bottom 300 (height 260 > 200),
            // the section height is 140. With bottom 200 (height 160) it is 200.
            int ownerHeight = owner.getHeight();
            int newHeight;

            // a box more than twice the owner height tall uses its top plus the owner height
            if (newBounds.getHeight() > 2 * ownerHeight) {
                newHeight = newBounds.getTop() + ownerHeight;
            }

            // otherwise the section height follows the bottom of the box
            else {
                newHeight = newBounds.getBottom();
            }

            heightCommand = ChangeSectionHeightCommand.createAndExecute(getDocument(), owner.getSection(), newHeight);
            if (heightCommand != null) {
                heightCommand.load();
                heightCommand.save();
            }
       }
    }

    /** Creates the subcommands if this is a BoxObject that needs more height.
     * @param newBounds The new bounds of the box object
     * @throws CrystalException
     */
    protected void createGroupCommands(TwipRect newBounds)
                                       throws CrystalException {
        if (getOwner().isBox()) {
            BoxObject owner = (BoxObject) getOwner();
            Formatting oldSection = owner.getSection2();

            // A resize happens only when the alignment height is below the owner height, and the
            // bounds grow by the shortfall. Example: alignment height 80 and owner height 120
            // extend the bottom by 40 and set the section to 120.
            int ownerHeight = owner.getHeight();
            TwipPoint oldFS = owner.getAlignment();

            // if object's too tall to fit, resize section
            if (oldFS.height < ownerHeight) {

                // then resize section and extend the bounds of the object
                TwipRect newBox = new TwipRect
                    (newBounds.getLeft(), newBounds.getTop(),
                            newBounds.getRight(),
                            newBounds.getBottom() + ownerHeight - oldFS.height);

                TwipPoint newFS = new TwipPoint(oldFS.top, ownerHeight);

                // The group section is set to the owner height; the new format state keeps the old
                // top with that height.
                groupHeightCommand = ChangeSectionHeightCommand.
                    createAndExecute(getDocument(), oldSection, ownerHeight);

                if (groupHeightCommand != null) {
                    groupHeightCommand.load();
                    groupHeightCommand.save();
                }

                // Created after the section resize, so the box is extended into the enlarged
                // section.
                boundsCommand =
                    ChangeObjectBoundsCommand.create(getDocument(), owner, newBox, oldSection, newFS);

                if (boundsCommand != null) {
                    boundsCommand.load();
                    boundsCommand.save();
                }
            }
        }
    }

    /** A three-state boolean, used for setting enabled state and show borders on box objects. */
    public final static class ThreeState {
        /**
         * Compared with ==. The constructor is private, so these three are the only instances.
         */
        public final static ThreeState FALSE = new ThreeState(0);
        public final static ThreeState TRUE = new ThreeState(1);
        public final static ThreeState KEEP = new ThreeState(2);

        private ThreeState (int value) { this.value = value; }
        private int value;
    }
}
