package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.LayoutOptions;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.debug.Trace;
import com.dranetor.reports.common.io.CrossTabInputStream;
import com.dranetor.reports.common.io.CrossTabOutputStream;
import com.dranetor.reports.common.io.StreamException;
import java.util.List;

/**
 * Column header of a cross tab, holding one or more cross tab cells
 * ({@link CrossTabCell}) laid out side by side.
 */
public abstract class  CrossTabColumn extends GridHeader
{
    //
    //  Constructor
    //

    /**
     * An empty constructor.
     */
    protected CrossTabColumn()
    {
        super();
    }

    /**
     * Creates a {@link CrossTabColumn} with a {@link CrossTabBase}.
     * @param obj cross tab
     * @param type header type
     */
    CrossTabColumn( CrossTabBase obj, short type)
    {
        super( obj, type);
    }

    //
    //  Property Get/Set Functions
    //

    /** A column header is a container. */
    public boolean isContainer()
    {
        return true;
    }

    /** lay out dependent objects.*/
    protected void layoutContents()
    {
        // Start from EMPTY so that a column with no width reports an empty size.
        size = TwipSize.ZERO_SIZE;
        int c = 0;
        int innerDepth = 0;

        int count = paddings.size();
        for( int i = 0; i < count; i++)
        {
            CrossTabCell pad = (CrossTabCell)paddings.get( i);
            Trace.check( ( pad != null));

            pad.updateBounds();
            // Height comes from the first padding with a non-zero height; later paddings do not
            // change it.
            if ( innerDepth == 0)
                innerDepth = pad.getSize().getHeight();

            c += pad.getSize().getWidth();
        }
        // Stops before the document lookup when the summed width is zero or negative, leaving size
        // EMPTY.
        if ( c <= 0)
            return;

        //set the rectangle
        Trace.check(        ( document != null && ( count > 0))
                );

        //add the space for the lines between cells
        GridSection g = document.getContext();

        Trace.check(        ( g != null)
                );

        // There are count-1 lines between cells. For example, widths 50, 60 and 40 with spacing 2
        // give 150 + 4 = 154.
        c += g.getSpacing( GridLines.BorderPosition.CELLS_VERTICAL_LINES) * (count-1);
        size = new TwipSize( c, innerDepth);
    }

    /**
     * Returns whether the bounding box  can contain the object item
     * If so, adjust height.
     * @param item the object to try
     * @param opt layout options
     * @return true if a padding took the item
     */
    protected boolean applyBounds( ReportObject2 item, LayoutOptions opt)
    {
        //  find the first child that wants the item
        GridPosition pos = null;
        boolean bContains = false;
        // The first padding that accepts the item wins, and later paddings are not tried. Note
        // that an accepting TextBlock has already resized itself.
        for( int i = 0, count = paddings.size(); i < count; i++)
        {
            CrossTabCell pad = (CrossTabCell)paddings.get( i);
            Trace.check( ( pad != null));

            pos = pad.hitTest( item, opt);
            if( pos != null)
            {
                bContains = true;
                break;
            }
        }
        //if someone wants it tell them all it is ok
        if( bContains)
        {
            // Every padding, including the one that accepted, is set to the accepting cell's row
            // and column, so the row heights stay aligned.
            for( int i = 0, count = paddings.size(); i < count; i++)
            {
                CrossTabCell pad = (CrossTabCell)paddings.get( i);
                Trace.check( ( pad != null));

                pad.setPosition( opt, pos.getRow(), pos.getColumn(), true);
            }
        }
        // False means no padding accepted the item and none was repositioned.
        return bContains;
    }

    /**
     * Message that gives the padding a size.
     * @param opt layout options
     */
    protected void applySize( LayoutOptions opt)
    {
        int row = 0;
        int col = 0;
        for( int i = 0, count = paddings.size(); i < count; i++)
        {
            CrossTabCell pad = (CrossTabCell)paddings.get( i);
            Trace.check( ( pad != null));

            // Every padding is sized from row 0, column 0, with expandRow true.
            pad.setPosition( opt, row, col, true);
        }
    }

    /**
     * Overrides {@link GridHeader#setX}.
     * @param x x-axis
     */
    protected void setX( int x)
    {
        super.setX( x);
        for( int i = 0, count = paddings.size(); i < count; i++)
        {
            CrossTabCell pad = (CrossTabCell)paddings.get( i);
            Trace.check( ( pad != null));

            pad.shiftVertical( x);
        }
    }

    /**
     * Sets the available size of the text object, less the top and bottom paddings.
     * @param h available size
     */
    void setAvailableWidth( int h)
    {
        // Text height is h less twice the top and twice the bottom padding. For example, h = 100
        // with top 4 and bottom 2 gives 88.
        super.updateTextWidths();
        if( textObject != null)
         textObject.setHeight( h - 2 * getTopPadding() - 2 * getBottomPadding());
    }

    /**
     * Message that tells the object where to place itself.
     * @param origin defines where to place the contents.
     */
    protected void applyPosition( TwipPoint origin)
    {
        Trace.check( ( document != null));

        GridSection g = document.getContext();
        Trace.check( ( g != null));

        int half = getOuterWidth();
        int rowLabelSize = getMinWidth();
        int rowLabelSpacing = g.getSpacing( GridLines.BorderPosition.ROW_LABELS_VERTICAL_LINES);
        CrossTabDefinition tab = document.getDefinition();
        Trace.check( ( tab != null));

        if( textObject != null)
        {
            // For example, origin.x 300, outer width 120 and paddings of 3 and 3 give 186. With a
            // non-empty definition, a row label of 80 and spacing of 2, this becomes 104. The
            // spacing is skipped when the outer width is 0.
            int left = origin.x - half + getLeftPadding() + getRightPadding();
            if( !(tab.isEmpty()))
            {
                left -= rowLabelSize + ( half != 0 ? rowLabelSpacing : 0);
            }
            textObject.setLeft( left);
            textObject.setTop( origin.y + getTopPadding() + getBottomPadding());
        }

        if( bodyObject != null)
        {
            bodyObject.setLeft( origin.x - half + getLeftPadding() +
                getRightPadding());

            bodyObject.setTop( origin.y + getTopPadding() + getBottomPadding());
        }
    }

    /**
     * Returns the padding cell whose header is the given parent, if any.
     * @param parent parent column header
     * @return the matching padding cell, or null.
     */
    protected CrossTabCell createPadding( GridHeader parent)
    {
        //if there is no parent return null.
        if( parent == null)
            return null;

        // Only special headers may be passed as a parent.
        Trace.check( parent.isSpecial());

        //if there is a padding with the specified header return that one.
        int count = getPaddingCount();
        // This returns an existing padding whose header equals parent; no padding is created here.
        for( int i = 0; i < count; i++)
        {
            CrossTabCell c = getPadding( i);
            if( c != null && c.getHeader().equals( parent))
                return c;
        }
        return null;
    }

    /**
     * Tells each padding contained in me that I AM YOUR PARENT.
     */
    void linkChildren()
    {
        // This sets each padding's back-reference to this column.
        for( int i = 0, count = paddings.size(); i < count; i++)
            ( (CrossTabCell)paddings.get( i)).setColumn( this);
    }

    /*************************************************************************/
    //
    //  Parent ( ie outer field header) and children( ie padding elements)
    //  access.
    //
    //

    /**
     * Returns the parent column of this column if any, which is the
     * column following this one in the document's column list.
     * @return parent column header
     */
    protected GridHeader getParent()
    {
        List cols = document.getColumns();
        // Adding one makes "not in list" come out as 0. Otherwise the parent is the next column,
        // and the last column has none.
        int pos = cols.indexOf( this)+1;
        if ( pos == 0)
            return null;

        if ( pos < cols.size())
            return (GridHeader)cols.get( pos);
        else
            return null;
    }

    /** Tells if this is the document's first column. */
    public boolean isEnabledMain()
    {
        return this.equals( document.getColumn( 0));
    }
    /*************************************************************************/
    //
    //  Reading and Writing
    //
    //

    /**
     * Write this {@link CrossTabColumn} to a stream.
     * @param s the {@link CrossTabOutputStream} to write to
     */
    void writeTo( CrossTabOutputStream s)
            throws ReportException,
        StreamException
    {
        //start of the column header record
        s.startRecord( 205, 1792,
                         1);

        // The header record wraps the base header data; readFrom opens the same record number.
        super.writeTo( s);
        s.endRecord();
    }

    /**
     * Initiate this {@link CrossTabColumn} from a stream.
     * @param s the {@link CrossTabInputStream} to read from
     */
    void readFrom( CrossTabInputStream s)
            throws ReportException,
        StreamException
    {
        //start of the column header record
        s.startRecord( 205, 1792, 101);

        super.readFrom( s);
        s.endRecord();
    }

    /**
     * Returns the preferred size of this column: the static width of the
     * document and the current height.
     * @return the preferred size
     */
    protected TwipSize getPreferredSize()
    {
        // Width comes from the document's static width. Height comes from the last layoutContents.
        return  new TwipSize( getDocument().getStaticWidth(), size.height);
    }

}
