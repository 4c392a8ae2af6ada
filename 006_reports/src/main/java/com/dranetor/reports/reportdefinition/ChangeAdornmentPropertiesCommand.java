/*
 * Applies a new set of adornment format properties to a report object as an undoable command,
 * paired with a wrapped change to the object's bounds. initialize copies the target's current
 * properties and the pending ones into two PropertyChange snapshots, works out adjusted bounds and
 * builds the wrapped ChangeObjectBoundsCommand. It must run before redo or undo, which load one of
 * the two snapshots back onto the target, replay the wrapped command and send change
 * notifications. After each of them, applyMerge resizes the containing section when the object's
 * container has grown past it, and keeps the old and new heights so that undo can put the section
 * back.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.LayoutBounds;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.notifications.FieldDescriptor;
import com.dranetor.reports.reportdefinition.notifications.ReferenceWithIndex;

/**
 * Change the properties of an Adornment
 */
public class ChangeAdornmentPropertiesCommand
        extends com.jalrolor.reports.reportdefinition.ChangeObjectCommand
{

    /**
     * Properties passed to create; held only until initialize has copied them into newStyle and
     * computed positionInfo, then dropped.
     */
    private AdornmentProperties pendingStyle;
    private PropertyChange originalStyle;
    private PropertyChange newStyle;
    /**
     * Rectangle returned by adjustRect; a negative origin in it tells createCommand to shift the
     * object right or down.
     */
    private LayoutBounds positionInfo;
    private CommandResult wrappedCommand;
    /**
     * Both offsets stay -1 until a redo grows the section; after that startOffset holds the
     * section height before the growth and endOffset the container bottom after it.
     */
    private int endOffset = -1;
    private int startOffset = -1;
    /**
     * Modes for applyMerge, compared by identity: redo passes NONE_KIND to detect growth, undo
     * passes COLUMN_KIND to reverse it, and ROW_KIND would reapply a recorded change.
     */
    private static class CellMergeKind
    {
        public static int UNDEFINED = -1;
        public static int NONE = 0;
        public static int ROW = 1;
        public static int COLUMN = 2;
        public static CellMergeKind UNDEFINED_KIND = new CellMergeKind(CellMergeKind.UNDEFINED);
        public static CellMergeKind NONE_KIND = new CellMergeKind(CellMergeKind.NONE);
        public static CellMergeKind ROW_KIND = new CellMergeKind(CellMergeKind.ROW);
        public static CellMergeKind COLUMN_KIND = new CellMergeKind(CellMergeKind.COLUMN);
        private int value;

        private CellMergeKind(int j)
        {
            value = CellMergeKind.UNDEFINED;
            value = j;
        }
    }
    /**
     * Create a ChangeAdornmentPropertiesCommand
     */
    public static CommandResult create(ReportDocument reportdocument, ConnectionTarget adornmentconnectiontarget, AdornmentProperties adornmentProps)
    {
        // The assertion reports any null argument, and the test below makes the factory return
        // null instead of a command in that case.
        CrystalAssert.check(reportdocument != null && adornmentconnectiontarget != null && adornmentProps != null);
        if (reportdocument != null && adornmentconnectiontarget != null && adornmentProps != null)
        {
            return new ChangeAdornmentPropertiesCommand(reportdocument, adornmentconnectiontarget, adornmentProps);
        }
        else
        {
            return null;
        }
    }

    private ChangeAdornmentPropertiesCommand(ReportDocument reportdocument, ConnectionTarget adornmentconnectiontarget, AdornmentProperties adornmentProps)
    {
        super(reportdocument, "ChangeAdornmentPropertiesCommand", adornmentconnectiontarget);
        pendingStyle = adornmentProps;
    }

    public void clear()
    {
        originalStyle = null;
        newStyle = null;
        wrappedCommand = null;
        // The snapshots and wrapped command are released first, so initialize has to run again
        // before this command can be redone or undone.
        super.clear();
    }

    /**
     * Determines if the command can be undone.
     * @return boolean - true
     */
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Saves the old and new properties and prepares the command that
     * adjusts the object's bounds.
     */
    public void initialize()
            throws CrystalException
    {
        originalStyle = new PropertyChange();
        newStyle = new PropertyChange();
        ConnectionTarget adornmentconnectiontarget = getTarget();
        // The target's properties at this moment become the undo state.
        AdornmentProperties adornmentProps = adornmentconnectiontarget.getFormatProps();
        originalStyle.saveProperties(adornmentProps, getCommandName());
        newStyle.saveProperties(pendingStyle, getCommandName());
        LayoutBounds layoutinfo = adornmentconnectiontarget.getLayoutBounds();
        // Both the adjusted rectangle and the wrapped bounds command are derived from the pending
        // properties, so they must be worked out before pendingStyle is dropped.
        positionInfo = pendingStyle.adjustRect(layoutinfo);
        pendingStyle = null;

        createCommand();
    }

    /**
     * Redo the command
     */
    public void redo()
            throws CrystalException
    {
        ConnectionTarget adornmentconnectiontarget = getTarget();
        boolean flag = adornmentconnectiontarget.needsSpecialLayout();
        // Bounds are read before the new properties go on, so the BOUNDS_CHANGED notification
        // below carries the object's previous bounds.
        LayoutBounds layoutinfo = adornmentconnectiontarget.getAdjustedBounds();
        adornmentconnectiontarget.getFormatProps();
        AdornmentProperties props = (AdornmentProperties) newStyle.loadProperties(getDocument(), getCommandName());
        // Format properties are applied before the wrapped bounds command runs, so the bounds
        // change sees the new adornment.
        adornmentconnectiontarget.setFormatProps(props);

        if (wrappedCommand != null)
        {
            wrappedCommand.redo();
        }
        // Highlighting is refreshed only after both the properties and the bounds are in place.
        notifyOwner();
        getReportDocument().notifyChange(ObjectKey.BOUNDS_CHANGED, new FieldDescriptor(adornmentconnectiontarget, adornmentconnectiontarget.getSection(), layoutinfo, flag, true));
        getReportDocument().setModified(true);
        // NONE_KIND makes applyMerge check whether the container now overflows its section and, if
        // it does, record and apply the new height.
        applyMerge(CellMergeKind.NONE_KIND);
    }

    /**
     * Undo the command
     */
    public void undo()
            throws CrystalException
    {
        ConnectionTarget adornmentconnectiontarget = getTarget();
        boolean flag = adornmentconnectiontarget.needsSpecialLayout();
        LayoutBounds layoutinfo = adornmentconnectiontarget.getAdjustedBounds();
        // Undo mirrors redo step for step, loading the original snapshot in place of the new one.
        AdornmentProperties props = (AdornmentProperties) originalStyle.loadProperties(getDocument(), getCommandName());
        adornmentconnectiontarget.setFormatProps(props);
        if (wrappedCommand != null)
        {
            wrappedCommand.undo();
        }
        notifyOwner();
        getReportDocument().notifyChange(ObjectKey.BOUNDS_CHANGED, new FieldDescriptor(adornmentconnectiontarget, adornmentconnectiontarget.getSection(), layoutinfo, flag, true));
        getReportDocument().setModified(true);
        // COLUMN_KIND swaps the recorded offsets, so a section that redo grew is set back to its
        // earlier height.
        applyMerge(CellMergeKind.COLUMN_KIND);
    }

    private void notifyOwner()
            throws CrystalException
    {
        ConnectionTarget adornmentconnectiontarget = getTarget();
        // Only field targets have highlighting items; for any other target this call does nothing.
        if (adornmentconnectiontarget.isField())
        {
            FieldInsertFactory fieldinsertfactory = (FieldInsertFactory) adornmentconnectiontarget;
            fieldinsertfactory.getFormatProps().updateHighlighting(getDocument().getContext(), fieldinsertfactory.getHighlightingItems(), fieldinsertfactory);
        }
    }

    private void applyMerge(CellMergeKind positon)
            throws CrystalException
    {
        ConnectionTarget adornmentconnectiontarget = getTarget();
        // Nothing happens unless the target sits inside a container object; a null container is
        // skipped as well.
        if (adornmentconnectiontarget.isInSectionContainer())
        {
            ReportGridBase reportgridbase = adornmentconnectiontarget.getObjectContainer();
            if (reportgridbase != null)
            {
                Formatting formatting = reportgridbase.getSection();
                LayoutBounds layoutbounds = reportgridbase.getAdjustedBounds();
                // The container's bounds are read before and after recalculation, so the old value
                // can go out in a notification if the section height is left alone.
                reportgridbase.recalculateBounds();
                LayoutBounds layoutbounds1 = reportgridbase.getAdjustedBounds();
                boolean flag = false;
                int l = -1;
                int i1 = -1;
                // Example for redo: section height 1440 and a recalculated container bottom of
                // 1800 give startOffset 1440 and endOffset 1800, so the section is set to 1800 and
                // 1440 is reported as the previous height.
                if (positon == CellMergeKind.NONE_KIND)
                {
                    // The container grew past its section: remember the old and new heights
                    if (layoutbounds1.getBottom() > formatting.getHeight())
                    {
                        flag = true;
                        startOffset = formatting.getHeight();
                        endOffset = layoutbounds1.getBottom();
                        l = startOffset;
                        i1 = endOffset;
                    }
                }
                else if (endOffset >= 0 && startOffset >= 0)
                {
                    // For undo the pair swaps, so the example above sets the height back to 1440
                    // and reports 1800 as the previous value.
                    l = positon == CellMergeKind.COLUMN_KIND ? endOffset : startOffset;
                    i1 = positon == CellMergeKind.COLUMN_KIND ? startOffset : endOffset;
                    flag = true;
                }
                if (flag)
                {
                    CrystalAssert.check(l != -1 && i1 != -1);
                    formatting.setHeight(i1);
                    // The notification pairs the section with its height before this change.
                    ReferenceWithIndex referencewithindex = new ReferenceWithIndex(formatting, l);
                    getReportDocument().notifyChange(ObjectKey.SECTION_HEIGHT_CHANGED, referencewithindex);
                    getReportDocument().setModified(true);
                }
                else
                {
                    // When the section height is left unchanged, listeners are told the
                    // container's bounds moved, with the bounds it had before recalculation.
                    FieldDescriptor fielddescriptor = new FieldDescriptor(reportgridbase, formatting, layoutbounds, false, false);
                    getReportDocument().notifyChange(ObjectKey.BOUNDS_CHANGED, fielddescriptor);
                    getReportDocument().setModified(true);
                }
            }
        }
    }

    // Builds the bounds change that moves the object so a negative adornment offset fits
    private void createCommand()
            throws CrystalException
    {
        ConnectionTarget adornmentconnectiontarget = getTarget();
        boolean flag = false;
        LayoutBounds layoutinfo = adornmentconnectiontarget.getLayoutBounds();
        // The origin of the adjusted rectangle holds the offsets the adornment needs; negative
        // components mean it reaches past the object's top or left edge.
        TwipPoint position = positionInfo.getOrigin();
        int i = positionInfo.getAlignment();
        boolean formatFlag = !adornmentconnectiontarget.getSection().getFormat().isEnabled();
        // When neither offset is negative, the object's current bounds go to the wrapped command
        // unchanged.
        if (position.x < 0 || position.y < 0)
        {
            TwipSize size = layoutinfo.getSize();
            TwipPoint formatstate2 = layoutinfo.getOrigin();
            int l = 0;
            int i1 = 0;
            if (position.x < 0)
            {
                // A negative offset is subtracted, so the origin moves by its absolute value:
                // origin (100, 200) with offsets (-30, -15) becomes (130, 215), and the size is
                // kept.
                l -= position.x;
            }
            if (position.y < 0 && (flag == false || formatFlag == false))
            {
                i1 -= position.y;
            }
            TwipPoint formatstate3 = formatstate2.addOffset(l, i1);
            LayoutBounds layoutinfo1 = new LayoutBounds(formatstate3, size);
            layoutinfo = layoutinfo1;
        }
        // The wrapped command gets the possibly shifted bounds, the target's own section, a zero
        // position and the alignment from the adjusted rectangle, along with the target's
        // effective level.
        wrappedCommand = ChangeObjectBoundsCommand.createWithOptions(getReportDocument(), adornmentconnectiontarget, layoutinfo, adornmentconnectiontarget.getSection(), TwipPoint.ZERO_POSITION, true, true, flag != false && formatFlag != false, adornmentconnectiontarget.getEffectiveLevel(), flag, i, false);
        // The wrapped command is initialized right away, so redo and undo can replay it without
        // further setup.
        wrappedCommand.initialize();
    }

}
