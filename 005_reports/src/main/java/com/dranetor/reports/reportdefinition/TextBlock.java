package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.LayoutOptions;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.CrossTabInputStream;
import com.dranetor.reports.common.io.CrossTabOutputStream;
import com.dranetor.reports.common.io.StreamException;

/**
 * A TextBlock is a cross tab cell holding one or more fields, laid out
 * by a {@link FieldGrid} with a given arrangement type.
 */
public class TextBlock extends CrossTabCell
{
    /** Data for the item */
    private FieldGrid layoutState = null;

    /** Creates an empty text block, used when reading from a stream. */
    private TextBlock()
    {
        super();

        // Give the grid a default arrangement so that readContent has a grid to read the stored
        // state into.
        layoutState = new FieldGrid( FieldGrid.ArrangementType.VERTICAL);
    }

    /**
     * Constructor.
     * @param ct -   cross tab object in which we are embedded
     * @param c  -   column in which we are embedded
     * @param r  -   row object in which we are embedded
     * @param a  -   use this arrangement type
     */
    TextBlock( CrossTabBase ct, CrossTabColumn c,
               CrossTabRow r, FieldGrid.ArrangementType a)
    {
        super( ct, c, r);

        // The grid uses the caller's arrangement type from the start.
        layoutState = new FieldGrid( a);
    }

    //
    //  -------------------- Absolute get/set methods -------------------
    //

    /**
     * Returns start index.
     * @return start index
     */
    protected int getStartIndex(){
      // Start and end index share storage with the grid's margin and padding, so changing either
      // one through the grid changes the other here too.
      return layoutState.getMargin();
    }

    /**
     * Returns end index.
     * @return end index
     */
    protected int getEndIndex(){
      return layoutState.getPadding();
    }

    /**
     * Sets start index.
     * @param val - start index value
     */
    protected void setStartIndex(int val){
        layoutState.setMargin( val);
    }

    /**
     * Sets end index.
     * @param val - end index value
     */
    protected void setEndIndex(int val){
        layoutState.setPadding( val);
    }

    /**
     * Returns length. For internal use only.
     * @return length
     */
    int getLength(){
      return layoutState.getExtraSpacing();
    }

    /**
     * Returns arrangement type.
     * @return arrangement type.
     */
    FieldGrid.ArrangementType getMode(){
        return layoutState.getArrangementType();
    }

    /**
     * Sets arrangement type.
     * @param val arrangement type
     */
    void setMode( FieldGrid.ArrangementType val){
        layoutState.setArrangementType( val);
    }

    //
    //  ------------- Getter methods ---------------
    //

    /**
     * Returns a number of lines in text block if requested.
     * @return   a number of lines.
     */
    public int getLineCount()
    {
        return layoutState.getColumnCount();
    }

    /**
     * Returns spacing between text block lines if requested.
     * @return spacing between text block lines
     */
    public int getSpacing()
    {
        return layoutState.getRowCount();
    }

    /**
     * Returns a number of characters in text block when requested
     * @return a number of characters in text block
     */
    public int getCharacterCount()
    {
        return layoutState.getFieldCount();
    }

    /**
     * Returns the {@link LayoutElement} located at row, column of the document.
     * @param row block row
     * @param col block column
     * @return the {@link LayoutElement} at row, column.
     */
    protected LayoutElement getItemAt( int row, int col)
    {
        return layoutState.getFieldAt( row, col);
    }

    /**
     * Returns the {@link LayoutElement} located at index.
     * @param index index(of reading order) in text block
     * @return the {@link LayoutElement} at cell position index.
     */
    public LayoutElement getItem( int index)
    {
        // Callers must pass an index below getCharacterCount(); the same element order is used by
        // findItemIndex and getItemAtIndex.
        CrystalAssert.check( ( index < getCharacterCount()));

        LayoutElement e = layoutState.getFieldAt( index);
        CrystalAssert.check( ( e != null));

        return e;
    }

    /**
     * Returns the {@link CellValue} of itemAt(index).
     * @param index index(of reading order) in text block
     * @return the {@link CellValue} at cell position index.
     */
    public CellValue getItemValue( int index)
    {
        // Relies on getItem for the index and null checks.
        return getItem( index).getFieldDefinition();
    }

    /**
     * Inserts a cell {@link CellValue}.
     * @param cellValue data wrapper
     */
    protected void insertItem( CellValue cellValue, GridFormat f)
    {
        // The new element is added to the grid before the size is recomputed, so updateBounds sees
        // it.
        LayoutElement e = createItem( cellValue, f);
        CrystalAssert.check( ( e != null));

        layoutState.addField( e);
        updateBounds();
    }

    /**
     * Calculates the size of the TextBlock based on the layout state data.
     */
    protected void updateBounds()
    {
        TwipSize size = layoutState.getPreferredSize();
        // Padding applies on both sides. For example, a preferred size of 100x40 with leftPadding
        // 5 and topPadding 3 gives 110x46.
        setSize( new TwipSize( size.cx + (leftPadding*2),
                              size.cy + ( topPadding*2)));
    }

    /**
     * Removes a {@link LayoutElement} located at cell position index.
     * @param index index(of reading order) in text block
     */
    protected void removeItemAt( int index)
    {
        CrystalAssert.check( ( index < getCharacterCount()));
        // Every change to the grid's contents is followed by updateBounds so the cell size tracks
        // its contents.
        layoutState.removeFieldAt( index);
        updateBounds();
    }

    /**
     * Removes a specific {@link LayoutElement}.
     * @param ValueDefinition data wrapper
     */
    protected void removeItem( LayoutElement ValueDefinition)
    {
        // The grid must hand back the same element that was asked for; the size is recomputed
        // afterwards either way.
        CrystalAssert.check( layoutState.removeField( ValueDefinition).equals(
                    ValueDefinition));
        updateBounds();
    }

    /**
     * Decides if the model wants to use the cell.
     * @param item the Object to try
     * @param opt layout options
     * @return GridPosition( positive) if the label likes the cell,
     * null otherwise.
     */
    protected GridPosition hitTest( ReportObject2 item, LayoutOptions opt)
    {
        // A null position means the grid declined the item, so the size stays unchanged.
        GridPosition p = layoutState.placeField( item, opt);
        if( p != null)
            updateBounds();
        return p;
    }

    /**
     * Telling the TextBlock to set the row height( or column width)
     * from the layout options.
     * @param opt layout options
     * @param row row index
     * @param column column index
     * @param expandRow whether to expand row( or column).
     * @return true
     */
    protected boolean setPosition( LayoutOptions opt, int row, int column, boolean expandRow)
    {
        // When expandRow is true, only the row height changes; otherwise only the column width
        // changes. The result is always true.
        if ( expandRow)
            layoutState.setRowHeight( row, opt.getRowHeight());
        else
            layoutState.setColumnWidth( column, opt.getColumnWidth());

        updateBounds();
        return true;
    }

    /**
     * Tells the TextBlock that its position is y and moves its columns accordingly.
     * Overrides {@link CrossTabCell#setY}.
     * @param y y coordinate
     */
    void setY( int y)
    {
        super.setY( y);
        // Columns start inside the left padding. For example, y = 200 with leftPadding 5 places
        // them at 205.
        layoutState.setColumnPositions( y + leftPadding);
    }

    /**
     * Tells the TextBlock its vertical position dy and moves its rows accordingly.
     * Overrides {@link CrossTabCell#shiftVertical}.
     * @param dy vertical position
     */
    void shiftVertical( int dy)
    {
        super.shiftVertical( dy);
        // Rows start inside the top padding, offset from dy in the same way.
        layoutState.setRowPositions( dy + topPadding);
    }

    /**
     * Tells if the item is in the TextBlock.
     * @param item the Object to test
     * @return true if the TextBlock contains item, false otherwise.
     */
    protected boolean containsItem( ReportObject2 item)
    {
        return layoutState.applyPosition( item);
    }
    /**
     * Calculates the position of item in the TextBlock as an
     * index of reading order.
     * Placed back in info.paddingTop.
     * @param item the ReportObject2 to test
     * @param info to back the index in
     * @return true if the TextBlock could locate the position.
     */
    protected boolean findItemIndex( ReportObject2 item,
                                    BorderInfo info)
    {
        CrystalAssert.check( ( item != null));

        int count = getCharacterCount();
        // This is a linear search in reading order. The first equal element wins, and info is left
        // untouched when nothing matches.
        for( int i = 0; i < count; i++)
        {
            LayoutElement temp = layoutState.getFieldAt( i);
            CrystalAssert.check( ( temp != null));

            if( temp.equals( item))
            {
                info.paddingTop = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the item at the index previously found and stored in info.
     * @param info the info containing the previously found index.
     * @return the item at that index
     */
    protected ReportObject2 getItemAtIndex( BorderInfo info)
    {
        // info.paddingTop must come from an earlier findItemIndex, and the grid must not have lost
        // elements since then.
        CrystalAssert.check( ( info.paddingTop < getCharacterCount()));

        return layoutState.getFieldAt( info.paddingTop);
    }

    /**
     * Write the contents of the TextBlock to a stream.
     * Calls writeTo of grid.
     * @param s the {@link CrossTabOutputStream} to write to
     * @param d the {@link ReportDocument} containing the CrossTab
     */
    void writeContent( CrossTabOutputStream s, ReportDocument d)
            throws ReportException, StreamException
    {
        //start of the text block record
        s.startRecord( 215, 1792,
                         1);

        // The opening record holds only the base cell data. The grid state follows outside it, and
        // the closing record is empty. readContent reads in this same order.
        super.writeTo( s);
        s.endRecord();

        layoutState.writeTo( s, d);

        //closing record
        s.startRecord( 216, 1792,
                         0);

        s.endRecord();
    }

    /**
     * Create a TextBlock from a stream.
     * @param s the {@link CrossTabInputStream} to read from
     * @param d the {@link ReportDocument} containing the CrossTab
     * @param f the {@link ObjectSource} containing constituent objects
     * @param tab the {@link CrossTabBase} containing the grid
     * @return the created TextBlock
     */
    static TextBlock createFromStream( CrossTabInputStream s,
                                                       ReportDocument d,
                                                       ObjectSource f,
                                                       CrossTabBase tab
                                                       ) throws ReportException, StreamException
        {
        // create a text block model that will be the model for the
        // label we are going to create.
        TextBlock bl = new TextBlock();
        // read the actual model data into the model.
        CrystalAssert.check( ( bl != null));

        // readContent supplies the cross tab that the stream constructor leaves unset.
        bl.readContent( s, d, f, tab);
        return bl;
    }

    /**
     * Read the contents of this TextBlock from a stream.
     * @param s the {@link CrossTabInputStream} to read from
     * @param d the {@link ReportDocument} containing the CrossTab
     * @param f the {@link ObjectSource} containing constituent objects
     * @param tab the {@link CrossTabBase} containing the grid
     */
    void readContent( CrossTabInputStream s, ReportDocument d,
                               ObjectSource f,
                               CrossTabBase tab)
                               throws ReportException,
                               StreamException
    {
      // assignments
      crossTab = tab;
      // crossTab must be assigned before its context is used to read the grid state.
      CrystalAssert.check( ( crossTab != null));

      // start of the text block record
     s.startRecord( 215, 1792, 101);

      super.readFrom( s);
      s.endRecord();

      // get grid data start.
      GridSection grid = crossTab.getContext();
      // The grid state can only be read against the context of the owning cross tab.
      CrystalAssert.check( ( grid != null));

      // get the state of the internal grid( which is the
      // state of the text cell).
      layoutState.readFrom( s, d, f, grid);

      //closing record
      s.startRecord( 216, 1792, 101);

      s.endRecord();
    }
}
