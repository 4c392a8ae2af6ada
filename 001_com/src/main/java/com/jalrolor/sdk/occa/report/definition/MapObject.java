/*
 * Builds a report object of the map kind that stores nothing beyond what ReportObject holds.
 * Construction sets the kind, and copying, comparison, XML reading and XML writing all hand off to
 * the superclass. Writing runs save, which opens a wrapper element and then calls saveContents.
 * Reading passes each child element to readElement, which sends it straight up to the superclass.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class MapObject extends ReportObject implements IMapObject, IClone
{
    /**
     * Sets the kind first, then asks the source to copy itself deeply into this object, so the
     * source's own copyTo decides what is transferred.
     */
    public MapObject( IMapObject from )
    {
        this.setKind( ReportObjectKind.map );
        from.copyTo( this, true );
    }

    public MapObject()
    {
        this.setKind( ReportObjectKind.map );
    }

    public Object clone( boolean deepCopy )
    {
        MapObject copy = new MapObject();
        this.copyTo(copy, deepCopy );
        return copy;
    }

    /**
     * The superclass copy runs before the type check, so a target that is not an IMapObject has
     * already received the inherited fields when the ClassCastException is thrown.
     */
    public void copyTo( Object target, boolean deepCopy )
    {
        super.copyTo( target, deepCopy );
        if( !( target instanceof IMapObject ) )
        {
            throw( new ClassCastException() );
        }
    }

    public Object createMember( String name, Attributes attributes, XMLSerializationContext context, Map objects, boolean[] handled )
    {
        return( super.createMember( name, attributes, context, objects, handled ) );
    }

    public void endElement( String name, Map objects )
    {
    }

    /**
     * Returns false for null or for anything that is not an IMapObject; otherwise the answer is
     * exactly the superclass comparison, since there are no map-specific fields to compare.
     */
    public boolean hasContent( Object other )
    {
        if( other == null )
        {
            return( false );
        }
        if( !( other instanceof IMapObject ) )
        {
            return( false );
        }
        IMapObject otherMap = (IMapObject) other;
        if( !super.hasContent( otherMap ) )
        {
            return( false );
        }
        return( true );
    }

    public void readElement( String name, String value, Attributes attributes, Map objects )
    {
        super.readElement( name, value, attributes, objects );
    }

    public void save( XMLWriter writer, XMLSerializationContext context ) throws IOException
    {
        // The header attributes come from the runtime class name, so a subclass keeps this element
        // name but records its own class.
        writer.writeStartElement( "PriteRio.MapObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName( (this.getClass()).getName() ) ) );
        this.saveContents( writer, context );
        writer.writeEndElement( "PriteRio.MapObject" );
    }

    public void save( XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
    {
        // Writes the same contents as the other save, but under the element name the caller passes
        // instead of the fixed one.
        writer.writeStartObjectElement( elementName, "2", this, context );
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    public void saveContents( XMLWriter writer, XMLSerializationContext context ) throws IOException
    {
        super.saveContents(writer, context);
    }

    public void startElement( String name, Map objects, Attributes attributes )
    {
    }
}
