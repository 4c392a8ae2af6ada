/*
 * Models a rectangular box on a report that runs from its position to an end position, and the end
 * may lie in a different section. Line style, shadow, back colour and fill are kept in the
 * inherited adornment value, whose setters return the updated value, and that value is assigned
 * back. The only state held here is the show-border flag. The box is persisted in two ways:
 * saveRecord/loadFromRecord wrap the base header, the flag and the base contents between an
 * opening and a closing record, while writeRecord/readObjectFields append the flag after the base
 * fields. clampBounds orders and limits the corners after the base class clamps them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import java.awt.Color;

public class BoxObject extends MovableObject
{

    //
    // Constants.
    //

    /**
     * Kind name.
     */
    static final String kindName = "Box";

    /**
     * True if the border is shown.
     */
    private boolean showBorder = true;



    //
    // Constructors.
    //

    /**
     * Create a BoxObject.
     */
    BoxObject(Formatting parentSection)
    {
        // Leaves formatting at the base defaults and does not attach to the section; loadBox uses
        // this constructor and then fills the fields from a record.
        super(parentSection);
    }



    BoxObject(Formatting parentSection,
                     TwipPoint format, Formatting associatedSection,
                     TwipPoint associatedSectionState)
    {
        // Delegates with defaults: default line style, border weight 20, black border, no shadow,
        // no background colour, border shown and port false.
        this(parentSection, format, associatedSection, associatedSectionState,
                com.dranetor.reports.common.format.LineStyle.DEFAULT,
                20, java.awt.Color.black, false, null, true,  false);
    }

    BoxObject(Formatting parentSection,
                     TwipPoint format, Formatting associatedSection,
                     TwipPoint associatedSectionState, com.dranetor.reports.common.format.LineStyle lineStyle,
                     int borderWeight, Color borderColor, boolean shadow,
                     Color backgroundColor, boolean showBorder,
                                    boolean port)
    {
        // The base constructor takes the weight and colour; the lines below then set line style,
        // alignment, shadow, fill and back colour on the adornment.
        super(parentSection, format, associatedSection, associatedSectionState, lineStyle, borderWeight, borderColor, port);

        this.showBorder = showBorder;

        // Applies one style to all four sides, so getLineStyle can read it back from the left side
        // alone.
        setLineStyle(lineStyle);
        // Each adornment setter returns the updated properties, and dropping that result would
        // lose the change.
        adornment = adornment.setLineAlignment(AdornmentProperties.LineAlignment.INSIDE);
        this.setShadow(shadow);

        this.setBorderWeight(com.dranetor.reports.common.format.FillStyle.NONE);
        this.setBorderColor(backgroundColor);
        // Only a box that has a section is attached; a null section leaves it detached.
        if (parentSection != null)
            attachToSection();
    }



    //
    // ConnectionTarget Interface: Queries
    //

    public boolean isBox()
    {
        return true;
    }

    public com.dranetor.reports.common.format.LineStyle getLineStyle()
    {
        return adornment.getLeftLineStyle();
    }

    void setLineStyle( com.dranetor.reports.common.format.LineStyle lineStyle )
    {
        adornment = adornment.setLeftLineStyle(lineStyle);
        adornment = adornment.setRightLineStyle(lineStyle);
        adornment = adornment.setTopLineStyle(lineStyle);
        adornment = adornment.setBottomLineStyle(lineStyle);

    }

    public Color getBorderColor()
    {
        // The border colour is read from the adornment's back colour, the same slot that
        // setBorderColor writes.
        return adornment.getBackColour();
    }

    void setBorderColor(Color borderColor)
    {
        // This setter's result is assigned back, like the other adornment setters here.
        adornment = adornment.setBackColour(borderColor);
    }

    public com.dranetor.reports.common.format.FillStyle getBorderWeight()
    {
        // The weight is read as the adornment's fill style, matching setBorderWeight.
        return adornment.getFillStyle();
    }

    void setBorderWeight(com.dranetor.reports.common.format.FillStyle borderWeight)
    {
        adornment = adornment.setFillStyle(borderWeight);
    }

    public boolean hasShadow()
    {
        return adornment.isDropShadow();
    }

    void setShadow( boolean has_shadow )
    {
        adornment = adornment.setDropShadow(has_shadow);
    }

    public boolean getShowBorder()
    {
        return showBorder;
    }

    void setShowBorder( boolean show_border )
    {
        showBorder = show_border;
    }

    void saveRecord( ITslvOutputRecordArchive writer, ReportDocument2 reportDoc )
        throws ReportException, ArchiveException
    {
        // Box Object = 0xac sub 0x700
        writer.startRecord(172, 1792, 1);

        // The base header goes inside the box's opening record, before the show-border flag, so
        // loadFromRecord must read them in the same order.
        super.saveRecord( writer, reportDoc );

        // Show border.
        writer.storeBoolean( this.showBorder );

        // end of object
        writer.endRecord();

        // Contents are written after the object record ends and before the closing record.
        super.saveContents(writer, reportDoc);

        // closing record
        writer.startRecord(173, 1792, 0);
        writer.endRecord();
    }

    static ConnectionTarget loadBox( ITslvInputRecordArchive reader,
                                             ReportDocument2 reportDoc,
                                             Formatting parentSection )
        throws ReportException, ArchiveException
    {
        // The one-argument constructor skips attachToSection, so all state comes from
        // loadFromRecord.
        BoxObject box = new BoxObject(parentSection);

        box.loadFromRecord(reader, reportDoc, parentSection);

        return box;
    }

    void loadFromRecord( ITslvInputRecordArchive reader,
                                 ReportDocument2 reportDoc,
                                 Formatting parentSection )
        throws ReportException, ArchiveException
    {
        // Mirrors saveRecord step by step: header, flag, rest of the object record, contents, then
        // the closing record. A change to one side needs the same change on the other.
        super.loadHeader( reader, reportDoc );

        // Show border.
        showBorder = reader.loadBoolean();

        // end of object
        reader.skipRestOfRecord();

        super.loadContents(reader, reportDoc, parentSection);

        // closing record
        reader.loadRecord(173, 1792, 101);
        reader.skipRestOfRecord();
    }

    /**
     * Keeps the start before the end position and the object within its sections.
     */
    void clampBounds()
    {
        super.clampBounds();

        // Example: left 500 with end x 200 becomes left 200 and end x 500, so after this step the
        // start is never right of the end.
        TwipPoint curFormatState = this.getEndPosition();
        if ( curFormatState.x < getLeft() )
        {
            int cachedX = getLeft();
            this.setLeft( curFormatState.x );
            curFormatState = new TwipPoint( cachedX, curFormatState.y );
            this.setEndPosition( curFormatState );
        }
        // A lower end y is swapped with the top only when both ends share a section, in the same
        // way as the x swap above.
        if ( getParentSection() == getEndSection() && curFormatState.y < getTop() )
        {
            // cachedWidth holds the old top, which becomes the end y.
            int cachedWidth = getTop();
            setTop( curFormatState.y );
            curFormatState = new TwipPoint( curFormatState.x, cachedWidth );
            this.setEndPosition( curFormatState );
        }

        // The height clamps run when the ends lie in different sections, or in one section with
        // the top still below its height.
        if ((getParentSection() == getEndSection() && getTop() < getParentSection().getHeight()) ||
            getParentSection() != getEndSection() )
        {
            if ( getParentSection().getHeight() < getTop() )
            {
                // Example: top 3000 in a section 2400 high becomes 2400.
                setTop( getParentSection().getHeight() );
            } // if

            // The end y is limited by the height of the end section, which may differ from the
            // start section's height.
            if ( getEndSection().getHeight() < curFormatState.y )
            {
                // This clamped end is stored with setEndPosition.
                curFormatState = new TwipPoint( curFormatState.x, getEndSection().getHeight() );
                this.setEndPosition( curFormatState );
            } // if
        } // if
    }



    /**
     * Writes the base fields, then the flag; readObjectFields reads them back in this order.
     */
    public void writeRecord( final ITslvOutputRecordArchive writer ) throws ReportException, ArchiveException, com.dranetor.reports.common.WriteException
    {
        //write the base object first
        super.writeRecord( writer );

        //Show border
        writer.storeBoolean( this.showBorder );
    }

    void readObjectFields( final ITslvInputRecordArchive reader, final ObjectParent parent ) throws ArchiveException, ReportException
    {
        // The parent must be a Formatting, or this check fails before anything is read.
        Assertions.check( parent instanceof Formatting );

        super.readObjectFields( reader, parent );

        this.showBorder = reader.loadBoolean();
    }

    /**
     * @return the kind name of this object
     */
    protected String getKindName()
    {
        return kindName;
    }

    /**
     * @return the kind code of this object
     */
    protected int getKindCode()
    {
        return 4;
    }

}
