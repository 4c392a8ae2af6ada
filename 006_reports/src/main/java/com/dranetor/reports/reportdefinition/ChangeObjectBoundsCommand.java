/*
 * Moves or resizes one report object as an undoable command, keeping helper objects and section
 * heights in step. The factory builds the command with its options. execute first sets up and runs
 * helper commands for a same-named text element and for indentation, records the object's current
 * layout bounds, and then takes one of three paths: inline objects change section and alignment,
 * objects in a section container take an empty hook, and all other objects are folded into the
 * first column and resized within their section. Every helper command kept in a field is later
 * undone, redone or finished together with this one, and clear drops all of them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Alignment;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;

public class ChangeObjectBoundsCommand extends BaseCommand
{
    /**
     * Target rectangle. resizeInSection may replace it with an inset copy before it is used for
     * height adjustment.
     */
    private TwipRect newBounds;
    /**
     * Layout bounds read in execute after the helper commands ran; redo applies them.
     */
    private TwipRect oldBounds;
    /**
     * Index of the target section, taken from the formatting passed in, or -1 when no formatting
     * was given.
     */
    private int newSectionIndex;
    /**
     * Section index and alignment (next field) recorded by handleSectionChange, so they are set
     * only on the inline path.
     */
    private int oldSectionIndex;
    private Alignment newAlignment;
    private Alignment oldAlignment;
    /**
     * markModified and updateLayout come from createWithOptions; the nested command built by
     * addRowCommand turns both off.
     */
    private boolean markModified;
    private boolean updateLayout;
    private boolean adjustHeight;
    /**
     * adjustMode, adjustOffset, adjustLimit and adjustAll are passed unchanged to
     * AdjustObjectHeightCommand.
     */
    private int adjustMode;
    private int adjustOffset;
    private int adjustLimit;
    private boolean adjustAll;
    /**
     * Helper commands. Each stays null until the step that needs it creates it, and every use
     * checks for null.
     */
    private Command adjustHeightCommand;
    private Command sectionHeightCommand;
    private Command boxSectionHeightCommand;
    private Command followUpCommand;
    private Command linkedObjectCommand;
    private Command indentCommand;
    
    /**
     * Uses the default options: mark the document modified, update layout, and no height
     * adjustment (mode, offset and limit zero, adjustAll false).
     */
    public static Command create(ReportDocument reportDocument, ConnectionTarget connectionTarget, TwipRect bounds, Formatting formatting, Alignment alignment) {
        return createWithOptions(reportDocument, connectionTarget, bounds, formatting, alignment, true, true, false, 0, 0, 0, false);
    }
    
    /**
     * Returns null instead of a command when either the document or the target is null, after the
     * assertion reports it.
     */
    public static Command createWithOptions(ReportDocument reportDocument, ConnectionTarget connectionTarget, TwipRect bounds, Formatting formatting, Alignment alignment, boolean markModified, boolean updateLayout, boolean adjustHeight, int adjustMode, int adjustOffset, int adjustLimit, boolean adjustAll) {
        Assertions.check(reportDocument != null && connectionTarget != null);
        if (reportDocument != null && connectionTarget != null) {
            return new ChangeObjectBoundsCommand(reportDocument, connectionTarget, bounds, formatting, alignment, markModified, updateLayout, adjustHeight, adjustMode, adjustOffset, adjustLimit, adjustAll);
        }
        return null;
    }
    
    private ChangeObjectBoundsCommand(ReportDocument reportDocument, ConnectionTarget connectionTarget, TwipRect newBounds, Formatting formatting, Alignment newAlignment, boolean markModified, boolean updateLayout, boolean adjustHeight, int adjustMode, int adjustOffset, int adjustLimit, boolean adjustAll) {
        super(reportDocument, "ChangeObjectBoundsCommand", connectionTarget);
        this.adjustHeightCommand = null;
        this.sectionHeightCommand = null;
        this.boxSectionHeightCommand = null;
        this.followUpCommand = null;
        this.linkedObjectCommand = null;
        this.indentCommand = null;
        this.newBounds = newBounds;
        this.newSectionIndex = -1;
        this.newAlignment = newAlignment;
        this.markModified = markModified;
        this.updateLayout = updateLayout;
        this.adjustHeight = adjustHeight;
        this.adjustMode = adjustMode;
        this.adjustOffset = adjustOffset;
        this.adjustLimit = adjustLimit;
        this.adjustAll = adjustAll;
        if (formatting != null) {
            this.newSectionIndex = this.getFieldIndex(formatting);
        }
    }
    
    /**
     * Drops the references to all helper commands, so later undo, redo or finish calls replay none
     * of them.
     */
    public void clear() {
        this.sectionHeightCommand = null;
        this.boxSectionHeightCommand = null;
        this.adjustHeightCommand = null;
        this.followUpCommand = null;
        this.indentCommand = null;
        this.linkedObjectCommand = null;
    }
    
    public boolean isUndoable() {
        return true;
    }
    
    /**
     * Runs the helpers in a fixed order. The linked text element and indentation commands run
     * before oldBounds is read, and the object-height or section-height commands are created and
     * run inside the chosen path.
     */
    public void execute() throws ReportCommandException {
        final ConnectionTarget owner2 = this.getOwner2();
        Assertions.check(owner2 != null);
        // Picture-like objects never get a linked text element; addRowCommand asserts this.
        if (!owner2.isPictureLike()) {
            this.addRowCommand();
        }
        if (this.linkedObjectCommand != null) {
            this.linkedObjectCommand.execute();
        }
        this.addFrameCommand();
        if (this.indentCommand != null) {
            this.indentCommand.execute();
        }
        this.oldBounds = owner2.getLayoutBounds();
        this.getFormatContext();
        owner2.getSection();
        // Same size but a different top: the object only moved vertically.
        final boolean equalBounds = this.newBounds.getSize().equals(this.oldBounds.getSize()) && this.oldBounds.top != this.newBounds.top;
        // Only one branch runs. An object that is neither inline nor in a section container is
        // resized within its section.
        if (owner2.isInline()) {
            Assertions.check(owner2 instanceof MovableObject);
            this.handleSectionChange((MovableObject)owner2);
        }
        else if (owner2.isInSectionContainer()) {
            this.onNoChange();
        }
        else if (!owner2.isInline()) {
            this.resizeInSection(owner2, equalBounds);
        }
        if (this.adjustHeightCommand == null) {
            owner2.getUnsetCoordinate();
        }
        // The follow-up command runs only when the object only moved vertically and height
        // adjustment was requested.
        if (equalBounds && this.adjustHeight && this.followUpCommand != null) {
            this.followUpCommand.execute();
        }
    }
    
    /**
     * Steps back through the linked, indentation and both section-height commands. It then applies
     * newBounds and, for inline objects, the section from newSectionIndex and newAlignment. The
     * object-height and follow-up commands are undone last.
     */
    public void undo() throws ReportCommandException {
        if (this.linkedObjectCommand != null) {
            this.linkedObjectCommand.undo();
        }
        if (this.indentCommand != null) {
            this.indentCommand.undo();
        }
        if (this.sectionHeightCommand != null) {
            this.sectionHeightCommand.undo();
        }
        if (this.boxSectionHeightCommand != null) {
            this.boxSectionHeightCommand.undo();
        }
        final ConnectionTarget owner2 = this.getOwner2();
        this.getFormatContext().applyBounds(owner2, owner2.getSection(), this.newBounds, this.updateLayout);
        if (owner2.isInline()) {
            final MovableObject movableObject = (MovableObject)owner2;
            movableObject.setSection(this.getFieldByIndex(this.newSectionIndex));
            movableObject.setAlignment(this.newAlignment);
        }
        if (this.adjustHeightCommand != null) {
            this.adjustHeightCommand.undo();
        }
        if (this.followUpCommand != null) {
            this.followUpCommand.undo();
        }
    }
    
    /**
     * Replays all helper commands first, the height commands included. It then applies oldBounds
     * and, for inline objects, the section and alignment recorded by handleSectionChange.
     */
    public void redo() throws ReportCommandException {
        if (this.linkedObjectCommand != null) {
            this.linkedObjectCommand.redo();
        }
        if (this.indentCommand != null) {
            this.indentCommand.redo();
        }
        if (this.followUpCommand != null) {
            this.followUpCommand.redo();
        }
        if (this.adjustHeightCommand != null) {
            this.adjustHeightCommand.redo();
        }
        if (this.sectionHeightCommand != null) {
            this.sectionHeightCommand.redo();
        }
        if (this.boxSectionHeightCommand != null) {
            this.boxSectionHeightCommand.redo();
        }
        final ConnectionTarget owner2 = this.getOwner2();
        this.getFormatContext().applyBounds(owner2, owner2.getSection(), this.oldBounds, this.updateLayout);
        if (owner2.isInline()) {
            final MovableObject movableObject = (MovableObject)owner2;
            movableObject.setSection(this.getFieldByIndex(this.oldSectionIndex));
            movableObject.setAlignment(this.oldAlignment);
        }
    }
    
    /**
     * Finishes the linked and indentation commands, then runs undo, so the object ends in the
     * state undo leaves it in.
     */
    public void finish() throws ReportCommandException {
        if (this.linkedObjectCommand != null) {
            this.linkedObjectCommand.finish();
        }
        if (this.indentCommand != null) {
            this.indentCommand.finish();
        }
        this.undo();
    }
    
    /**
     * Only text objects and fields qualify. The width of newBounds is compared with getPositionX
     * and its height with the current layout height. When either differs and the new width or
     * height is below the default size, an indentation command with all-zero values is created.
     * Example: a new width of 1000 against a default width of 1440 creates it. execute runs the
     * command; this method does not.
     */
    protected void addFrameCommand() {
        final ConnectionTarget owner2 = this.getOwner2();
        if (owner2.isTextObject() || owner2.isField()) {
            final int currentWidth = owner2.getPositionX();
            final int width = this.newBounds.right - this.newBounds.left;
            final int currentHeight = owner2.getLayoutBounds().getHeight();
            final int height = this.newBounds.bottom - this.newBounds.top;
            if (width != currentWidth || height != currentHeight) {
                final TwipSize defaultPosition = owner2.getDefaultPosition();
                if (width < defaultPosition.getWidth() || height < defaultPosition.getHeight()) {
                    this.indentCommand = ChangeIndentationCommand.create(this.getOwner(), owner2, 0, 0, 0);
                }
            }
        }
    }
    
    /**
     * Asserts the object is not inline. When the section's owner is active, the left edge is
     * folded back into the first column before the height is adjusted.
     */
    protected void resizeInSection(final ConnectionTarget connectionTarget, final boolean equalBounds) throws ReportCommandException {
        Assertions.check(!connectionTarget.isInline());
        final Formatting section = connectionTarget.getSection();
        final ReportDocument2 formatContext = this.getFormatContext();
        formatContext.getAreaFormat();
        if (section.isOwnerActive()) {
            final PageLayout defaultFormat = formatContext.getDefaultFormat();
            final int defaultHeight = section.getDefaultHeight();
            final int detailRight = defaultFormat.getDetailRight();
            // move the left edge back into the first column
            int left = this.newBounds.getLeft();
            // Each step moves left back by one column, which is defaultHeight wide plus a
            // detailRight gap. Example: defaultHeight 2000, detailRight 500 and left 5200 give
            // 2700 and then 200, so offsetInColumn is 200 and shift is 5000.
            while (left >= defaultHeight) {
                left -= defaultHeight + detailRight;
            }
            int offsetInColumn = 0;
            // A negative result counts as an offset of 0, so the whole left value becomes the
            // shift. Example: left 2300 folds to -200.
            if (left >= 0) {
                offsetInColumn = left;
            }
            final int shift = this.newBounds.getLeft() - offsetInColumn;
            // The rectangle is inset by margins built from shift twice and two zeros.
            final Margins margins = new Margins(shift, shift, 0, 0);
            this.newBounds = this.newBounds.inset(margins);
        }
        // The adjusted rectangle from the object's format properties drives both the object-height
        // command and the fallback section height.
        final TwipRect adjustRect = connectionTarget.getFormatProps().adjustRect(this.newBounds);
        // An object-height command is created only when it was requested and the object did not
        // only move vertically. Otherwise the section height is set to the adjusted bottom so the
        // section holds the object.
        if (this.adjustHeight && !equalBounds) {
            this.adjustHeightCommand = AdjustObjectHeightCommand.create(this.getOwner(), connectionTarget.getSection(), connectionTarget, this.newBounds, adjustRect, this.adjustMode, this.adjustOffset, this.adjustLimit, this.adjustAll);
        }
        if (this.adjustHeightCommand != null) {
            this.adjustHeightCommand.execute();
        }
        else {
            this.sectionHeightCommand = ChangeSectionHeightCommand.createAndExecute(this.getOwner(), connectionTarget.getSection(), adjustRect.getBottom());
        }
    }
    
    /**
     * Looks for a text element that carries the object's name. Only when its left and right edges
     * equal the object's current ones does it get a nested bounds command. That command takes the
     * new left and right but keeps the element's own top and bottom. It runs with marking, layout
     * update and height adjustment off and no formatting, so its section index stays -1.
     */
    protected void addRowCommand() {
        final ConnectionTarget owner2 = this.getOwner2();
        Assertions.check(!owner2.isPictureLike());
        final TextElement textByName = this.getFormatContext().getTextByName(owner2.getName());
        if (textByName == null) {
            return;
        }
        final TwipRect layoutBounds = textByName.getLayoutBounds();
        final TwipRect layoutBounds2 = owner2.getLayoutBounds();
        if (layoutBounds.getLeft() != layoutBounds2.getLeft() || layoutBounds.getRight() != layoutBounds2.getRight()) {
            return;
        }
        final TwipRect rowBounds = new TwipRect(this.newBounds.getLeft(), layoutBounds.getTop(), this.newBounds.getRight(), layoutBounds.getBottom());
        this.linkedObjectCommand = createWithOptions(this.getOwner(), textByName, rowBounds, null, Alignment.DEFAULT, false, false, false, 0, 0, 0, false);
    }
    
    /**
     * Records the current section index and alignment for redo. A line that uses vertical span
     * grows its section to the adjusted bottom. A box sets its section height and then sets the
     * target section's height to the line width. Other inline objects change nothing here.
     */
    protected void handleSectionChange(final MovableObject movableObject) throws ReportCommandException {
        this.oldSectionIndex = this.getFieldIndex(movableObject.getSection2());
        this.oldAlignment = movableObject.getAlignment();
        Assertions.check(this.oldAlignment != null);
        final AdornmentProperties formatProps = movableObject.getFormatProps();
        final TwipRect adjustRect = formatProps.adjustRect(this.newBounds);
        if (movableObject.isLine() && ((LineObject)movableObject).usesVerticalSpan()) {
            this.sectionHeightCommand = ChangeSectionHeightCommand.createAndExecute(this.getOwner(), movableObject.getSection(), adjustRect.getBottom());
        }
        else if (movableObject.isBox()) {
            final int lineWidth = formatProps.getLineWidth();
            int bottom;
            // Example: lineWidth 20 with an adjusted top of 100 and bottom of 200 gives a height
            // of 100, which exceeds 40, so bottom is 120. A rectangle only 30 high keeps its own
            // bottom.
            if (adjustRect.getHeight() > 2 * lineWidth) {
                bottom = adjustRect.getTop() + lineWidth;
            }
            else {
                bottom = adjustRect.getBottom();
            }
            this.sectionHeightCommand = ChangeSectionHeightCommand.createAndExecute(this.getOwner(), movableObject.getSection(), bottom);
            final Formatting fieldByIndex = this.getFieldByIndex(this.newSectionIndex);
            // Keeps the horizontal part of the requested alignment and passes lineWidth as the
            // second argument of the new alignment.
            this.newAlignment = new Alignment(this.newAlignment.horizontal, lineWidth);
            adjustRect.offset(0, lineWidth - this.newAlignment.vertical);
            this.boxSectionHeightCommand = ChangeSectionHeightCommand.createAndExecute(this.getOwner(), fieldByIndex, lineWidth);
        }
    }
    
    /**
     * Hook for objects in a section container. Here it does nothing, so no height command is
     * created on that path.
     */
    protected void onNoChange() throws ReportCommandException {
    }
}
