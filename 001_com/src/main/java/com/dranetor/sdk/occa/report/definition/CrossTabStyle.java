/*
 * Holds a cross-tab's layout settings: summary direction, row and column label indents, cell
 * margins, totals placement, empty-row and grand-total suppression, summary labels, gridline
 * visibility, and a nested gridline formatting object. Every setter wraps its assignment in an
 * IChange and passes it to the shared ControllableMixin, while XML reading assigns fields
 * directly. clone, copyTo and hasContent go through the same set of values using the public
 * accessors. The XML code writes each value under a key constant and reads it back by matching
 * that same key. doControllerModification sends a whole replacement style to the cross-tab
 * controller, together with the CrossTabObject found one ancestor up.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Represents the Crosstab style for a Crosstab object.
 */
public class CrossTabStyle
    implements
        ICrossTabStyle,
        IClone,
        IXMLSerializable,
        IControllable
{
    /**
     * Receives the change from every setter and supplies the ancestor and controller interface
     * that doControllerModification uses; it is built around this instance.
     */
    private final ControllableMixin controllableMixin = new ControllableMixin( this );

    /**
     * Default direction until a setter or readElement replaces it; saveContents writes it through
     * writeEnumElement rather than as text or a number.
     */
    private SummarizedFieldDirection summarizedFieldDirection =
        SummarizedFieldDirection.vertical;
    /**
     * These defaults are what a new instance holds, including the fresh copy that clone creates
     * before copyTo overwrites every one of them.
     */
    private boolean indentRowLabelsEnabled = false;
    /**
     * Stored, copied, compared and saved whether or not indentRowLabelsEnabled is on; the flag and
     * the width are independent values.
     */
    private int rowLabelIndentWidth = 720;
    private boolean indentColumnLabelsEnabled = false;
    /**
     * Kept apart from indentColumnLabelsEnabled in the same way as the row width is kept apart
     * from its flag.
     */
    private int columnLabelIndentHeight = 180;
    private boolean showCellMarginsEnabled = true;
    private boolean repeatRowLabels = false;
    private boolean keepColumnsTogether = true;
    private boolean columnTotalsOnTop = true;
    private boolean rowTotalsOnLeft = true;
    private boolean suppressEmptyRows = false;
    private boolean suppressEmptyColumns = false;
    private boolean suppressRowGrandTotals = false;
    private boolean suppressColumnGrandTotals = false;
    private boolean showSummaryLabels = false;
    private boolean showGridlines = true;
    /**
     * Each instance starts with its own formatting object, so a copy made by clone already has one
     * that copyTo can fill in place when CloneUtil.canCopyTo allows.
     */
    private ICrossTabGridLineFormattingInfo gridLineFormattingInfo =
        new CrossTabGridLineFormattingInfo();

    /**
     * @return The summarized field direction.
     */

    public SummarizedFieldDirection getSummarizedFieldDirection() { return summarizedFieldDirection; }

    /**
     * @param value
     *          Specifies the summarized field direction.
     */
    public void setSummarizedFieldDirection( final SummarizedFieldDirection value )
    {
        // The field is not assigned here: the assignment is wrapped in an IChange and handed to
        // the mixin, and the field changes only when the mixin calls run. Every setter and enable
        // method in this class follows the same pattern.
        controllableMixin.makeChange(
            new IChange()
            {
                // The body of the change; the mixin may call it or not.
                public void run()
                {
                    // The anonymous class reads the parameter, which is why each setter declares
                    // its parameter final.
                    summarizedFieldDirection = value;
                }
            } );

    }

    /**
     *
     * Specifies whether the indenting of row labels is enabled
     * @param value
     *
     */
    public void enableIndentRowLabels( final boolean value )
    {
        // readElement skips this path and assigns indentRowLabelsEnabled directly while a document
        // is being read.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    // Only this assignment is deferred; the setter itself returns without changing
                    // any field.
                    indentRowLabelsEnabled = value;
                }
            } );
    }

    /**
     * @return
     * Returns true if the showGridlines 
     * property is set and returns false otherwise.
     */
    public boolean isShowGridlines()
    {
        // Defaults to true; copied, compared and saved together with the other flags under
        // showGridlinesKey.
        return this.showGridlines;
    }
    
    /**
    *
    * Specifies whether gridlines are shown
    * @param value
    */
    public void setShowGridlines( final boolean value )
    {
        // Goes through the mixin like every other setter, so a call may leave showGridlines
        // unchanged if the mixin does not run the change.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    showGridlines = value;
                }
            } );
    }

    /**
     *@return Specifies whether the indenting of row labels is enabled
     */
    public boolean isIndentRowLabelsEnabled() { return indentRowLabelsEnabled; }

    /**
     *
     *
     * @param value
     *          Specifies the width to indent rows labels.
     */
    public void setRowLabelIndentWidth( final int value )
    {
        // The value is stored as given, including zero or negative numbers, and later saved with
        // writeIntElement.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    // Replaces the default of 720 only when run is called.
                    rowLabelIndentWidth = value;
                }
            } );

    }

    /**
     *
     * @return The width to indent row labels.
     */
    public int getRowLabelIndentWidth() { return rowLabelIndentWidth; }

    /**
     * @see ICrossTabStyle#enableIndentColumnLabels
     */
    public void enableIndentColumnLabels( final boolean value )
    {
        // Sets indentColumnLabelsEnabled, the flag paired with columnLabelIndentHeight.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    indentColumnLabelsEnabled = value;
                }
            } );
    }

    /* (non-Javadoc)
	 * @see ICrossTabStyle#isIndentColumnLabelsEnabled()
	 */
    public boolean isIndentColumnLabelsEnabled() { return indentColumnLabelsEnabled; }

    /**
     * @see ICrossTabStyle#setColumnLabelIndentHeight
     */
    public void setColumnLabelIndentHeight( final int value )
    {
        // Like the row width, the height is stored as given, with no range check, through the same
        // deferred change.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    columnLabelIndentHeight = value;
                }
            } );

    }

    /* (non-Javadoc)
	 * @see ICrossTabStyle#getColumnLabelIndentHeight()
	 */
    public int getColumnLabelIndentHeight() { return columnLabelIndentHeight; }

    /**
     * @see ICrossTabStyle#enableShowCellMargins
     */
    public void enableShowCellMargins( final boolean value )
    {
        // Sets showCellMarginsEnabled, which defaults to true.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    showCellMarginsEnabled = value;
                }
            } );
    }

    /*
     * @see ICrossTabStyle#isShowCellMarginsEnabled()
     */
    public boolean isShowCellMarginsEnabled() { return showCellMarginsEnabled; }

    /**
     * @see ICrossTabStyle#getGridLineFormattingInfo
     */
    public ICrossTabGridLineFormattingInfo getGridLineFormattingInfo() { return gridLineFormattingInfo; }

    /**
     * @see ICrossTabStyle#setGridLineFormattingInfo
     */
    public void setGridLineFormattingInfo(
        final ICrossTabGridLineFormattingInfo value )
    {
        // Replaces the reference itself, so this style then shares the passed object with the
        // caller. A null is stored as given, and copyTo then takes its shallow branch and passes
        // the null on.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    gridLineFormattingInfo = value;
                }
            } );


    }

    /**
     * @see com.dranetor.sdk.occa.report.lib.IClone#clone
     */
    public Object clone( final boolean deep )
    {
        // clone builds a default instance and lets copyTo fill it, so the two methods cannot
        // differ on which values are copied.
        final CrossTabStyle copy = new CrossTabStyle();
        copyTo( copy, deep );
        return copy;
    }

    /**
     * @see com.dranetor.sdk.occa.report.lib.IClone#copyTo
     */
    public void copyTo( final Object destination, boolean deep )
    {
        // A null destination raises NullPointerException, and any object that does not implement
        // ICrossTabStyle raises ClassCastException; both happen before anything is written.
        if( destination == null )
            throw new NullPointerException();
        if( !( destination instanceof ICrossTabStyle ) )
            throw new ClassCastException();

        // Values go through the destination's public setters, so on a CrossTabStyle each one
        // passes through that copy's own mixin as a separate change.
        final ICrossTabStyle copy = (ICrossTabStyle)destination;
        // The getters on this side return the current fields, so a change still waiting in this
        // instance's mixin is not what gets copied.
        copy.setSummarizedFieldDirection( this.getSummarizedFieldDirection() );
        copy.enableIndentRowLabels( this.isIndentRowLabelsEnabled() );
        copy.setRowLabelIndentWidth( this.getRowLabelIndentWidth() );
        copy.enableIndentColumnLabels( this.isIndentColumnLabelsEnabled() );
        copy.setColumnLabelIndentHeight( this.getColumnLabelIndentHeight() );
        copy.enableShowCellMargins( this.isShowCellMarginsEnabled() );
        // The pairs are matched by meaning, not by name: the flag read from
        // isRepeatRowLabelsEnabled is written with setRepeatRowLabels.
        copy.setRepeatRowLabels( this.isRepeatRowLabelsEnabled() );
        copy.setKeepColumnsTogether( this.isKeepColumnsTogetherEnabled() );
        copy.setColumnTotalsOnTop( this.isColumnTotalsOnTopEnabled() );
        copy.setRowTotalsOnLeft( this.isRowTotalsOnLeftEnabled() );
        copy.setSuppressEmptyRows( this.isSuppressEmptyRowsEnabled() );
        copy.setSuppressEmptyColumns( this.isSuppressEmptyColumnsEnabled() );
        copy.setSuppressRowGrandTotals( this.isSuppressRowGrandTotalsEnabled() );
        copy.setSuppressColumnGrandTotals( this.isSuppressColumnGrandTotalsEnabled() );
        copy.setShowSummaryLabels( this.isShowSummaryLabels() );
        // Sixteen plain values are copied above; only the gridline formatting object needs the
        // deep or shallow choice below.
        copy.setShowGridlines( this.isShowGridlines() );

        // Read before the branch so that the deep path can fill the destination's existing object
        // in place.
        ICrossTabGridLineFormattingInfo copyInfo =
            copy.getGridLineFormattingInfo();
        // With deep set and a non-null source, the contents are copied into the destination's
        // object when CloneUtil.canCopyTo allows; otherwise a clone is installed. If the copy is
        // shallow or the source is null, the destination gets this same reference. So clone(false)
        // gives two styles that share one formatting object.
        if( ( gridLineFormattingInfo != null ) && deep )
        {
            // When canCopyTo succeeds, the destination keeps its own instance and only its
            // contents change; setGridLineFormattingInfo is not called in that case.
            if( CloneUtil.canCopyTo( gridLineFormattingInfo, copyInfo ) )
                gridLineFormattingInfo.copyTo( copyInfo, deep );
            else
                copy.setGridLineFormattingInfo(
                    (ICrossTabGridLineFormattingInfo)gridLineFormattingInfo.clone(
                        deep ) );
        }
        else

            copy.setGridLineFormattingInfo( gridLineFormattingInfo );
    }

    /**
     * @see com.dranetor.sdk.occa.report.lib.IClone#hasContent
     */
    public boolean hasContent( final Object other )
    {
        // A null or non-ICrossTabStyle argument returns false instead of throwing, unlike copyTo.
        if( other == null )
            return false;
        // Only the interface is needed, so a different ICrossTabStyle implementation can match
        // this one.
        if( !( other instanceof ICrossTabStyle ) )
            return false;

        // Each check below reads the other object through its getters, so it compares that
        // object's current values.
        final ICrossTabStyle that = (ICrossTabStyle)other;
        // The direction values are compared by reference with !=.
        if( this.getSummarizedFieldDirection() != that.getSummarizedFieldDirection() )
            return false;
        // The checks stop at the first value that differs; their order affects only which check
        // ends the walk.
        if( this.isIndentRowLabelsEnabled() != that.isIndentRowLabelsEnabled() )
            return false;
        // The indent sizes are compared even when the matching indent flag is off, so two styles
        // with indenting disabled but different widths do not match.
        if( this.getRowLabelIndentWidth() != that.getRowLabelIndentWidth() )
            return false;
        if( this.isIndentColumnLabelsEnabled() != that.isIndentColumnLabelsEnabled() )
            return false;
        if( this.getColumnLabelIndentHeight() != that.getColumnLabelIndentHeight() )
            return false;
        if( this.isShowCellMarginsEnabled() != that.isShowCellMarginsEnabled() )
            return false;
        if( this.isRepeatRowLabelsEnabled() != that.isRepeatRowLabelsEnabled() )
            return false;
        if( this.isKeepColumnsTogetherEnabled() != that.isKeepColumnsTogetherEnabled() )
            return false;
        if( this.isColumnTotalsOnTopEnabled() != that.isColumnTotalsOnTopEnabled() )
            return false;
        if( this.isRowTotalsOnLeftEnabled() != that.isRowTotalsOnLeftEnabled() )
            return false;
        if( this.isSuppressEmptyRowsEnabled() != that.isSuppressEmptyRowsEnabled() )
            return false;
        if( this.isSuppressEmptyColumnsEnabled() != that.isSuppressEmptyColumnsEnabled() )
            return false;
        if( this.isSuppressRowGrandTotalsEnabled() != that.isSuppressRowGrandTotalsEnabled() )
            return false;
        if( this.isSuppressColumnGrandTotalsEnabled() != that.isSuppressColumnGrandTotalsEnabled() )
            return false;
        if( this.isShowSummaryLabels() != that.isShowSummaryLabels() )
            return false;
        // Last of the sixteen plain values checked; it mirrors the final setter call in copyTo.
        if( this.isShowGridlines()!= that.isShowGridlines() )
            return false;
        
        // The nested formatting objects are compared through CloneUtil.hasContent, not by
        // reference, and only after every plain value matches.
        if( !CloneUtil.hasContent(
                    gridLineFormattingInfo,
                    that.getGridLineFormattingInfo() ) )
            return false;

        // Example: two fresh instances agree on every default and reach this line, provided
        // CloneUtil.hasContent accepts their two default formatting objects.
        return true;
    }

    /**
     * Each key is used on both sides: saveContents writes elements under it, and readElement or
     * createMember matches incoming names against it. Editing one string changes both what is
     * written and what can be read back.
     */
    private static final String summarizedFieldDirectionKey =
        "SummarizedFieldDirection";
    private static final String indentRowLabelsKey = "EnableIndentRowLabels";
    /**
     * The XML element name is this text, not the constant's name; reading and writing both use the
     * constant, so they stay consistent with each other.
     */
    private static final String rowLabelIndentWidthKey = "RowLableIndentWidth";
    private static final String indentColumnLabelsKey = "EnableIndentColumnLabels";
    /**
     * This text names the element that carries columnLabelIndentHeight, for both saveContents and
     * readElement.
     */
    private static final String columnLabelIndentHeightKey =
        "ColumnLabelIndentWidth";
    private static final String showCellMarginsKey = "EnableShowCellMargins";
    /**
     * The field repeatRowLabels is written and read under this key.
     */
    private static final String repeatRowLabelsKey = "RepeatRowLabels";
    private static final String keepColumnsTogetherKey = "KeepColumnsTogether";
    private static final String columnTotalsOnTopKey = "ColumnTotalsOnTop";
    private static final String rowTotalsOnLeftKey = "RowTotalsOnLeft";
    private static final String suppressEmptyRowsKey = "SuppressEmptyRows";
    private static final String suppressEmptyColumnsKey = "SuppressEmptyColumns";
    private static final String suppressRowGrandTotalsKey =
        "SuppressRowGrandTotals";
    private static final String suppressColumnGrandTotalsKey =
        "SuppressColumnGrandTotals";
    private static final String showSummaryLabelsKey = "ShowSummaryLabels";
    /**
     * Read by the last branch of readElement and written just before the nested object in
     * saveContents.
     */
    private static final String showGridlinesKey = "ShowGridlines";
    /**
     * Only createMember matches this key; readElement has no branch for it because the formatting
     * info arrives as an object element, not as text content.
     */
    private static final String gridLineFormattingInfoKey =
        "GridLineFormattingInfo";

    /**
     * @see com.dranetor.xml.serialization.IXMLSerializable#createMember
     */
    public Object createMember(
        final String memberName,
        final Attributes attrs,
        final XMLSerializationContext ct,
        final Map idToObject,
        final boolean[] refFlag )
    {
        // ClassFactory builds the object from the element's attributes before the member name is
        // checked, and the object is returned whatever the name is.
        final Object obj = ClassFactory.createObject( attrs, ct, refFlag );

        // Only the gridline member is kept here. The cast to the concrete
        // CrossTabGridLineFormattingInfo throws ClassCastException for any other type under this
        // name, and the field is set directly without the mixin.
        if( memberName.equals( gridLineFormattingInfoKey ) )
            gridLineFormattingInfo = (CrossTabGridLineFormattingInfo)obj;

        // Returned even when the name did not match, so no field holds the object in that case.
        return obj;
    }

    /**
     * @see com.dranetor.xml.serialization.IXMLSerializable#endElement
     */
    public void endElement( String s, Map idToObject )
    {
    }

    /**
     * @see com.dranetor.xml.serialization.IXMLSerializable#readElement
     */
    public void readElement(
        final String elementName,
        final String content,
        final Attributes attrs,
        final Map idToObject )
    {
        // Each branch assigns a field directly, bypassing makeChange, and element names that match
        // no key fall through and are ignored. Example: an element named ShowGridlines has its
        // content parsed by XMLConverter.getBooleanValue, and the result goes into showGridlines.
        if( elementName.equals( summarizedFieldDirectionKey ) )
            summarizedFieldDirection = SummarizedFieldDirection.from_string( content );
        else if( elementName.equals( indentRowLabelsKey ) )
            indentRowLabelsEnabled = XMLConverter.getBooleanValue( content );
        else if( elementName.equals( rowLabelIndentWidthKey ) )
            rowLabelIndentWidth = XMLConverter.getInt( content );
        else if( elementName.equals( indentColumnLabelsKey ) )
            indentColumnLabelsEnabled = XMLConverter.getBooleanValue( content );
        else if( elementName.equals( columnLabelIndentHeightKey ) )
            columnLabelIndentHeight = XMLConverter.getInt( content );
        else if( elementName.equals( showCellMarginsKey ) )
            showCellMarginsEnabled = XMLConverter.getBooleanValue( content );
        else if( elementName.equals( repeatRowLabelsKey ) )
            repeatRowLabels = XMLConverter.getBooleanValue( content );
        else if( elementName.equals( keepColumnsTogetherKey ) )
            keepColumnsTogether = XMLConverter.getBooleanValue( content );
        else if( elementName.equals( columnTotalsOnTopKey ) )
            columnTotalsOnTop = XMLConverter.getBooleanValue( content );
        else if( elementName.equals( rowTotalsOnLeftKey ) )
            rowTotalsOnLeft = XMLConverter.getBooleanValue( content );
        else if( elementName.equals( suppressEmptyRowsKey ) )
            suppressEmptyRows = XMLConverter.getBooleanValue( content );
        else if( elementName.equals( suppressEmptyColumnsKey ) )
            suppressEmptyColumns = XMLConverter.getBooleanValue( content );
        else if( elementName.equals( suppressRowGrandTotalsKey ) )
            suppressRowGrandTotals = XMLConverter.getBooleanValue( content );
        else if( elementName.equals( suppressColumnGrandTotalsKey ) )
            suppressColumnGrandTotals = XMLConverter.getBooleanValue( content );
        else if( elementName.equals( showSummaryLabelsKey ) )
            showSummaryLabels = XMLConverter.getBooleanValue( content );
        else if( elementName.equals( showGridlinesKey ) )
            showGridlines = XMLConverter.getBooleanValue( content );            
    }

    /**
     * Saves this style as a top-level element.
     *
     * @param writer
     * @param ct
     * @throws IOException
     */
    public void save( XMLWriter writer, XMLSerializationContext ct )
        throws IOException
    {
        // The top-level form writes a fixed element name, with header attributes taken from this
        // object's class name.
        writer.writeStartElement(
            "PriteRio.CrossTabStyle",
            XMLSerializationHelper.getHeaderAttributes(
                XMLConverter.getXMLFromClassName( this.getClass().getName() ) ) );

        // Both save overloads delegate to saveContents, so the element body is the same whichever
        // wrapper is used.
        saveContents( writer, ct );

        // Closes the element with the same fixed name that was opened above.
        writer.writeEndElement( "PriteRio.CrossTabStyle" );
    }

    /**
     *
     * Saves this style as an object element with the given name.
     *
     * @param writer
     * @param elementName
     * @param ct
     * @throws IOException
     */
    public void save(
        XMLWriter writer,
        String elementName,
        XMLSerializationContext ct )
        throws IOException
    {
        // The named form wraps the same contents in an object element whose name comes from the
        // caller.
        writer.writeStartObjectElement(
            elementName,
            "2",
                this,
                ct );

        // Written between the start and end calls, so the values nest inside the caller-named
        // element.
        saveContents( writer, ct );

        // Closed with the same caller-supplied name that opened it.
        writer.writeEndElement( elementName );
    }

    /**
     * @see com.dranetor.xml.serialization.IXMLSerializable#saveContents
     */
    public void saveContents( XMLWriter writer, XMLSerializationContext ct )
        throws IOException
    {
        // The write order is fixed, but readElement dispatches by name, so reading does not depend
        // on this order.
        writer.writeEnumElement(
            summarizedFieldDirectionKey,
            summarizedFieldDirection,
            null );

        // Boolean values go out through writeBooleanElement and come back through
        // XMLConverter.getBooleanValue.
        writer.writeBooleanElement(
            indentRowLabelsKey,
            indentRowLabelsEnabled,
            null );

        // Integer values go out through writeIntElement and are read back with
        // XMLConverter.getInt.
        writer.writeIntElement( rowLabelIndentWidthKey, rowLabelIndentWidth, null );

        writer.writeBooleanElement(
            indentColumnLabelsKey,
            indentColumnLabelsEnabled,
            null );

        writer.writeIntElement(
            columnLabelIndentHeightKey,
            columnLabelIndentHeight,
            null );

        writer.writeBooleanElement(
            showCellMarginsKey,
            showCellMarginsEnabled,
            null );

        // The field repeatRowLabels is written under repeatRowLabelsKey, the same key that
        // readElement matches.
        writer.writeBooleanElement( repeatRowLabelsKey, repeatRowLabels, null );

        writer.writeBooleanElement(
            keepColumnsTogetherKey,
            keepColumnsTogether,
            null );

        writer.writeBooleanElement(
            columnTotalsOnTopKey,
            columnTotalsOnTop,
            null );

        writer.writeBooleanElement( rowTotalsOnLeftKey, rowTotalsOnLeft, null );

        writer.writeBooleanElement(
            suppressEmptyRowsKey,
            suppressEmptyRows,
            null );

        writer.writeBooleanElement(
            suppressEmptyColumnsKey,
            suppressEmptyColumns,
            null );

        writer.writeBooleanElement(
            suppressRowGrandTotalsKey,
            suppressRowGrandTotals,
            null );

        writer.writeBooleanElement(
            suppressColumnGrandTotalsKey,
            suppressColumnGrandTotals,
            null );

        writer.writeBooleanElement(
            showSummaryLabelsKey,
            showSummaryLabels,
            null );

        // The last plain value written; the nested object follows.
        writer.writeBooleanElement(
            showGridlinesKey,
            showGridlines,
            null );
        
        // The cast requires the formatting object to implement IXMLSerializable. An object set
        // through setGridLineFormattingInfo that does not implement it throws ClassCastException
        // here, after all the plain values above have been written.
        writer.writeObjectElement(
            (IXMLSerializable)gridLineFormattingInfo,
            gridLineFormattingInfoKey,
            ct );
    }

    /**
     * @see com.dranetor.xml.serialization.IXMLSerializable#startElement
     */
    public void startElement( String s, Map idToObject, Attributes attrs )
    {
    }

    /**
     * @see ICrossTabStyle#setRepeatRowLabels
     */
    public void setRepeatRowLabels( final boolean value )
    {
        // Sets the field repeatRowLabels, which isRepeatRowLabelsEnabled reads.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    repeatRowLabels = value;
                }
            } );
    }

    /* (non-Javadoc)
	 * @see ICrossTabStyle#isRepeatRowLabelsEnabled()
	 */
    public boolean isRepeatRowLabelsEnabled() { return repeatRowLabels; }

    /**
     * @see ICrossTabStyle#setKeepColumnsTogether
     */
    public void setKeepColumnsTogether( final boolean value )
    {
        // Sets keepColumnsTogether, which defaults to true.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    keepColumnsTogether = value;
                }
            } );

    }

    /**
     * Returns keepColumnsTogether; copyTo and hasContent reach the field only through this getter.
     */
    public boolean isKeepColumnsTogetherEnabled() { return keepColumnsTogether; }

    /*
     * @see ICrossTabStyle#setColumnTotalsOnTop(boolean)
     */
    public void setColumnTotalsOnTop( final boolean value )
    {
        // Sets columnTotalsOnTop, which defaults to true.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    columnTotalsOnTop = value;
                }
            } );
    }

    /* (non-Javadoc)
	 * @see ICrossTabStyle#isColumnTotalsOnTopEnabled()
	 */
    public boolean isColumnTotalsOnTopEnabled() { return columnTotalsOnTop; }

    /**
     * @see ICrossTabStyle#setRowTotalsOnLeft
     */
    public void setRowTotalsOnLeft( final boolean value )
    {
        // Sets rowTotalsOnLeft, which defaults to true.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    rowTotalsOnLeft = value;
                }
            } );

    }

    /**
     * @see ICrossTabStyle#isRowTotalsOnLeftEnabled
     */
    public boolean isRowTotalsOnLeftEnabled() { return rowTotalsOnLeft; }

    /**
     * @see ICrossTabStyle#setSuppressEmptyRows
     */
    public void setSuppressEmptyRows( final boolean value )
    {
        // Sets suppressEmptyRows, which defaults to false; this is separate from
        // suppressEmptyColumns.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    suppressEmptyRows = value;
                }
            } );
    }

    /**
     * @see ICrossTabStyle#isSuppressEmptyRowsEnabled
     */
    public boolean isSuppressEmptyRowsEnabled() { return suppressEmptyRows; }

    /**
     * @see ICrossTabStyle#setSuppressEmptyColumns
     */
    public void setSuppressEmptyColumns( final boolean value )
    {
        // Sets suppressEmptyColumns, which defaults to false.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    suppressEmptyColumns = value;
                }
            } );
    }

    /**
     * @see ICrossTabStyle#isSuppressEmptyColumnsEnabled
     */
    public boolean isSuppressEmptyColumnsEnabled() { return suppressEmptyColumns; }

    /**
     * @see ICrossTabStyle#setSuppressRowGrandTotals
     */
    public void setSuppressRowGrandTotals( final boolean value )
    {
        // Sets suppressRowGrandTotals, which defaults to false.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    suppressRowGrandTotals = value;
                }
            } );
    }

    /* (non-Javadoc)
	 * @see ICrossTabStyle#isSuppressRowGrandTotalsEnabled()
	 */
    public boolean isSuppressRowGrandTotalsEnabled() { return suppressRowGrandTotals; }

    /**
     * @see ICrossTabStyle#setSuppressColumnGrandTotals
     */
    public void setSuppressColumnGrandTotals( final boolean value )
    {
        // Sets suppressColumnGrandTotals, which defaults to false.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    suppressColumnGrandTotals = value;
                }
            } );
    }

    /**
     * @see ICrossTabStyle#isSuppressColumnGrandTotalsEnabled
     */
    public boolean isSuppressColumnGrandTotalsEnabled() { return suppressColumnGrandTotals; }

    /**
     * @see ICrossTabStyle#setShowSummaryLabels
     */
    public void setShowSummaryLabels( final boolean value )
    {
        // Sets showSummaryLabels, the last setter that copyTo calls before setShowGridlines.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    showSummaryLabels = value;
                }
            } );
    }

    /**
     * @see ICrossTabStyle#isShowSummaryLabels
     */
    public boolean isShowSummaryLabels() { return showSummaryLabels; }

    /**
     * @see com.dranetor.sdk.occa.report.lib.IControllable#doControllerModification
     */
    public void doControllerModification( final Object newValue )
        throws ReportSDKException
    {
        // Throws ClassCastException unless newValue is a CrossTabStyle; the controller receives
        // the whole style, not the single field that changed.
        final CrossTabStyle value = (CrossTabStyle)newValue;
        // The ancestor one level up must be a CrossTabObject, or the cast fails; that object tells
        // changeCrossTabStyle which cross-tab to update.
        final CrossTabObject parent =
            (CrossTabObject)controllableMixin.getAncestor( 1 );
        ( (IEROMControllerInterface)controllableMixin.getControllerInterface() ).getCrossTabObjectController()
            .changeCrossTabStyle(
                parent,
                value );
    }

    /**
     * @see com.dranetor.sdk.occa.report.lib.IControllable#getControllableMixin
     */
    public ControllableMixin getControllableMixin() { return controllableMixin; }

    /**
     * @see com.dranetor.sdk.occa.report.lib.IControllable#isDirectlyControllable
     */
    public boolean isDirectlyControllable() { return true; }

    /**
     * Visits the grid line formatting info member.
     */
    public void enumerateMembers( IMemberVisitor visitor )
    {
        // The formatting object is the only member handed to the visitor; the plain fields are not
        // visited.
        visitor.visit( gridLineFormattingInfo, true );
    }
}
