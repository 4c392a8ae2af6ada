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

    public abstract TwipSize getPreferredSize ();

    public abstract int getLeftOffset ();

    public abstract int getTopOffset ();

    public abstract TwipSize getSize ();

    public abstract TwipSize getMinimumSize ();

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

    public abstract FormattedObjectState findState ( int cutExtent, boolean fullySplit, FormattedObjectState startState ) throws CutPositionException;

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
}
