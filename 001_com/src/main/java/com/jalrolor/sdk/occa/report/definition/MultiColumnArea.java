/*
 * Extends Area with three int settings, detail width, detail height and horizontal gap, and keeps
 * them in step across copying, comparison and XML. copyTo and hasContent handle the inherited part
 * through Area first and then the three ints. saveContents writes them after the inherited content
 * as DetailWidth, DetailHeight and HorizontalGap elements, and readElement reads those same names
 * back. Renaming an element on one side breaks the round trip.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class MultiColumnArea extends Area implements IMultiColumnArea, IClone
{
    /**
     * All three settings start at 0 and stay 0 unless they are set, copied or read from XML.
     */
    private int detailWidth = 0;

    private int detailHeight = 0;

    private int horizontalGap = 0;

    /**
     * Deep-copies the source into this object through the source's own copyTo.
     */
    public MultiColumnArea( IMultiColumnArea from )
    {
        from.copyTo( this, true );
    }

    public MultiColumnArea()
    {
    }

    public Object clone( boolean deepCopy )
    {
        MultiColumnArea copy = new MultiColumnArea();
        this.copyTo(copy, deepCopy );
        return copy;
    }

    /**
     * Inherited fields are copied before the type check, so a target that is not an
     * IMultiColumnArea has already received them when ClassCastException is thrown; the three ints
     * are then copied by value.
     */
    public void copyTo( Object target, boolean deepCopy )
    {
        super.copyTo( target, deepCopy );
        if ( !( target instanceof IMultiColumnArea ) )
        {
            throw( new ClassCastException() );
        }
        IMultiColumnArea targetArea = (IMultiColumnArea) target;
        targetArea.setDetailWidth( this.detailWidth );
        targetArea.setDetailHeight( this.detailHeight );
        targetArea.setHorizontalGap( this.horizontalGap );
    }

    /**
     * Returns null without consulting Area, so no child object is built for any element met inside
     * this area.
     */
    public Object createMember( String name, Attributes attributes, XMLSerializationContext context, Map objects, boolean[] handled )
    {
        return( null );
    }

    public void endElement( String name, Map objects )
    {
    }

    public int getDetailHeight()
    {
        return( this.detailHeight );
    }

    public int getDetailWidth()
    {
        return( this.detailWidth );
    }

    public int getHorizontalGap()
    {
        return( this.horizontalGap );
    }

    /**
     * For example, two areas with equal inherited content and widths of 100 and 120 differ at the
     * DetailWidth test and return false; null or a non-IMultiColumnArea also gives false.
     */
    public boolean hasContent( Object other )
    {
        if ( other == null )
        {
            return( false );
        }
        if ( !( other instanceof IMultiColumnArea ) )
        {
            return( false );
        }
        IMultiColumnArea otherArea = (IMultiColumnArea) other;
        if ( !super.hasContent( otherArea ) )
        {
            return( false );
        }
        if ( this.detailWidth != otherArea.getDetailWidth() )
        {
            return( false );
        }
        if ( this.detailHeight != otherArea.getDetailHeight() )
        {
            return( false );
        }
        if ( this.horizontalGap != otherArea.getHorizontalGap() )
        {
            return( false );
        }
        return( true );
    }

    /**
     * Every element is offered to Area first; a matching name then overwrites its field with the
     * parsed int, and a name that matches none of the three leaves all fields unchanged.
     */
    public void readElement( String name, String value, Attributes attributes, Map objects )
    {
        super.readElement( name, value, attributes, objects );
        if ( name.equals( "DetailWidth" ) )
            {
                this.detailWidth = XMLConverter.getInt( value );
                return;
            }

        if ( name.equals( "DetailHeight" ) )
            {
                this.detailHeight = XMLConverter.getInt( value );
                return;
            }

        if ( name.equals( "HorizontalGap" ) )
            {
                this.horizontalGap = XMLConverter.getInt( value );
                return;
            }
    }

    public void save( XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement( "PriteRio.MultiColumnArea", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName( (this.getClass()).getName() ) ) );
        this.saveContents( writer, context );
        writer.writeEndElement( "PriteRio.MultiColumnArea" );
    }

    public void save( XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
    {
        writer.writeStartObjectElement( elementName, "2", this, context );
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes the three settings in a fixed order after the inherited content, using the names
     * readElement expects.
     */
    public void saveContents( XMLWriter writer, XMLSerializationContext context ) throws IOException
    {
        super.saveContents(writer, context);
        writer.writeIntElement( "DetailWidth", this.detailWidth, null );
        writer.writeIntElement( "DetailHeight", this.detailHeight, null );
        writer.writeIntElement( "HorizontalGap", this.horizontalGap, null );
    }

    public void setDetailHeight( int detailHeight )
    {
        this.detailHeight = detailHeight;
    }

    public void setDetailWidth( int detailWidth )
    {
        this.detailWidth = detailWidth;
    }

    public void setHorizontalGap( int horizontalGap )
    {
        this.horizontalGap = horizontalGap;
    }

    public void startElement( String name, Map objects )
    {
    }
}
