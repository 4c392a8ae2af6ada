package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.encapsulation.IEncapsulateObject;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.FindTextOptions;

import java.awt.Graphics2D;
import java.util.Stack;

/**
 * Formatted object on a page. It covers size and bounds in twips, painting, state at cut
 * positions, border closure, hit testing and text search.
 */
public interface IFormattedObject extends IEncapsulateObject
{
    public abstract String getObjectName ();

    public abstract Object getReportObject ();

    public abstract TwipRect getBounds ();

    public abstract TwipRect getInnerBounds ();

    /** The size the object asks for: its current size, unless the object says otherwise. */
    public default TwipSize getPreferredSize ()
    {
        return getSize();
    }

    /**
     * Horizontal extent of the object measured from its left edge, that is its width (the callers
     * stretch, advance and sum widths with it).
     */
    public default int getLeftOffset ()
    {
        return getWidth();
    }

    /** Vertical extent of the object measured from its top edge, that is its height. */
    public default int getTopOffset ()
    {
        return getHeight();
    }

    public abstract TwipSize getSize ();

    /** The smallest size the object can take: its current size, unless the object says otherwise. */
    public default TwipSize getMinimumSize ()
    {
        return getSize();
    }

    /** Height of the object: that of its size. */
    public default int getHeight ()
    {
        return getSize().cy;
    }

    /** Width of the object: that of its size. */
    public default int getWidth ()
    {
        return getSize().cx;
    }

    public abstract void paint ( Graphics2D g2d );

    /**
     * Both methods take a cut extent. findState also takes a start state and a fully-split flag,
     * and can throw CutPositionException.
     */
    public abstract FormattedObjectState getState ( int cutExtent );

    /**
     * The same cut as createStateFrom, under the name its callers use. A cut through a grid
     * adornment gives no state (null): the object is not cut there.
     */
    public default FormattedObjectState findState ( int cutExtent, boolean fullySplit, FormattedObjectState startState ) throws CutPositionException
    {
        try
        {
            return createStateFrom(cutExtent, fullySplit, startState);
        }
        catch (CutOnGridAdornmentException e)
        {
            return null;
        }
    }

    public abstract boolean isClosedAtTop ();

    public abstract boolean isClosedAtBottom ();

    public abstract boolean isClosedAtLeft ();

    public abstract boolean isClosedAtRight ();

    public abstract boolean hasFlagSet ();

    public abstract boolean isFinished ();

    public abstract boolean isSplittable ();

    public abstract boolean hasValidProperties ();

    public abstract boolean isSpecialOne ();

    public abstract AdornmentProperties getAdornmentProperties ();

    public abstract Margins getClosedMargins ();

    public abstract DataPosition getDataPosition ( boolean isFinishedState );

    public abstract DataPosition getPosition ( boolean isFinishedState );

    public abstract boolean isSpecialTwo ();

    public abstract boolean isSpecialThree ();

    public abstract boolean isSpecialFour ();

    public abstract boolean isSpecialFive ();

    public abstract boolean isSpecialSix ();

    public abstract boolean isRepeatable ();

    public abstract String getText ();

    /**
     * Hit test at a point, within the given group path.
     */
    public abstract HitTestInfo hitTest ( TwipPoint point, GroupPath gp );

    public abstract boolean searchText ( Stack<Integer> stack, FindTextOptions findTextOpt, String text );

    public abstract TwipSize getNaturalSize();

    public abstract TwipSize getInnerSize();

    public abstract void render(Graphics2D graphics);

    public abstract FormattedObjectState placeAt(int position);

    public abstract FormattedObjectState createStateFrom(int position, boolean flag, FormattedObjectState state) throws CutOnGridAdornmentException;

    public abstract boolean isContinued();

    public abstract boolean isSuppressed();

    public abstract Margins getAdornmentMargins();

    public abstract boolean isPlaceholder();

    public abstract boolean containsText(Stack<Integer> path, FindTextOptions options, String text);

    /**
     * First data position the object shows; a suppressed object shows none unless asked for.
     */
    public default DataPosition findFirstDataPosition(boolean evenIfSuppressed) {
        return (evenIfSuppressed || !isSuppressed()) ? getDataPosition(true) : null;
    }

    /**
     * Last data position the object shows; a single object starts and ends at the same one.
     */
    public default DataPosition findLastDataPosition(boolean evenIfSuppressed) {
        return findFirstDataPosition(evenIfSuppressed);
    }

    /**
     * The data position the object ends at: its last data position.
     */
    public default DataPosition getEndPosition(boolean evenIfSuppressed) {
        return findLastDataPosition(evenIfSuppressed);
    }

    /**
     * Whether the object and all it holds are suppressed.
     */
    public default boolean isSuppressedAll() {
        return isSuppressed();
    }

    /**
     * Whether the object is a header repeated from an earlier page.
     */
    public default boolean isRepeatedHeader() {
        return false;
    }

    /**
     * The object's name, as getObjectName gives it.
     */
    public default String getName() {
        return getObjectName();
    }

    /**
     * Whether the object holds nothing; a single object always holds itself.
     */
    public default boolean isEmpty() {
        return false;
    }

    /**
     * Whether the object forces a break where it stands.
     */
    public default boolean isBreaking() {
        return false;
    }

    /**
     * Whether the object may be left out at the start of its container: a suppressed one may.
     */
    public default boolean isAtStart() {
        return isSuppressed();
    }

    /**
     * Whether the object may be left out at the end of its container: a suppressed one may.
     */
    public default boolean isAtEnd() {
        return isSuppressed();
    }

    public default boolean isCollapsible() {
        return false;
    }

    /**
     * Whether the object takes part in the horizontal flow, so that the next object may be placed
     * relative to it: a suppressed one does not.
     */
    public default boolean canFlow() {
        return !isSuppressed();
    }

    public default boolean throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    /**
     * Whether a new page must start before the object.
     */
    public default boolean hasBreakBefore() {
        return false;
    }

    /**
     * Whether a new page must start after the object.
     */
    public default boolean hasBreakAfter() {
        return false;
    }

    /**
     * An object that needs a new page before it is where a page break may be put.
     */
    public default boolean isPageBreakCandidate() {
        return hasBreakBefore();
    }

    public default boolean isPageBreakAfter() {
        return hasBreakAfter();
    }

    /**
     * Whether the object is printed at the bottom of its page; areas answer from their properties.
     */
    public default boolean isPrintedAtBottom() {
        return false;
    }

    public default boolean isPageFooter() {
        return false;
    }
}
