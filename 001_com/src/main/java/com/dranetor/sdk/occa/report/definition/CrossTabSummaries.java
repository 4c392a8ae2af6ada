/*
 * A vector of ICrossTabSummary items that writes each item to XML under one key and rebuilds the
 * list from XML. createMember appends each summary it creates, and both save overloads write a
 * wrapper element and then call saveContents, which saves the items in index order.
 * doControllerAdd and doControllerRemove pass the position, together with the owning
 * CrossTabObject found one ancestor up through the inherited mixin, to the cross-tab controller.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVectorInternal;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Holds a collection of ICrossTabSummary objects.
 *
 *
 */
public class CrossTabSummaries
    extends ReportSDKVectorInternal<ICrossTabSummary>
    implements
        IClone,
        IXMLSerializable
{

    /**
     * The same key is written by saveContents and matched by createMember, so the items are read
     * back under the name they were saved with.
     */
    private static final String summaryKey = "CrossTabSummary";

    public Object createMember(
        final String memberName,
        final Attributes attrs,
        final XMLSerializationContext ct,
        final Map idToObject,
        final boolean[] refFlag )
    {
        // The object is created before the name is checked and is returned even when it is not
        // added.
        final Object obj = ClassFactory.createObject( attrs, ct, refFlag );
        // A null object or any other member name is skipped. Summaries are appended in document
        // order, so three CrossTabSummary elements become indices 0, 1 and 2.
        if( memberName.equals( summaryKey ) && ( obj != null ) )
            add( (ICrossTabSummary)obj );

        return obj;
    }

    public void endElement( String s, Map idToObject )
    {
    }

    /**
     * Left empty because every summary arrives as a member object, never as text content.
     */
    public void readElement(
        final String elementName,
        final String content,
        final Attributes attrs,
        final Map idToObject )
    {
    }

    /**
     * Saves the object to the writer
     *
     * @see com.dranetor.xml.serialization.IXMLSerializable#save
     */
    public void save( final XMLWriter writer, final XMLSerializationContext ct )
        throws IOException
    {
        writer.writeStartElement(
            "PriteRio.CrossTabSummaries",
            XMLSerializationHelper.getHeaderAttributes(
                XMLConverter.getXMLFromClassName( this.getClass().getName() ) ) );

        saveContents( writer, ct );
        writer.writeEndElement( "PriteRio.CrossTabSummaries" );
    }

    /**
     * @see com.dranetor.xml.serialization.IXMLSerializable#save
     */
    public void save(
        XMLWriter writer,
        String elementName,
        XMLSerializationContext ct )
        throws IOException
    {
        writer.writeStartObjectElement(
            elementName,
            "2",
                this,
                ct );

        saveContents( writer, ct );

        writer.writeEndElement( elementName );
    }

    /**
     * Saves the members of the object to the writer.
     *
     * @see com.dranetor.xml.serialization.IXMLSerializable#saveContents
     */
    public void saveContents( final XMLWriter writer, final XMLSerializationContext ct )
        throws IOException
    {
        // The size is read once. Each item is cast to IXMLSerializable, so an item that does not
        // implement it throws partway through, after the earlier items have been written.
        for( int i = 0, size = size(); i < size; i++ )
            ( (IXMLSerializable)( (ICrossTabSummary)get( i ) ) ).save(
                writer,
                summaryKey,
                ct );
    }

    public void startElement( String s, Map idToObject, Attributes attrs )
    {
    }

    /**
     * Same as get(index); behavior for an index out of range comes from the base vector.
     */
    public ICrossTabSummary getSummary( final int index ) { return get( index ); }

    protected void doControllerAdd( final int index, final ICrossTabSummary object )
        throws ReportSDKException
    {
        // The ancestor one level up must be a CrossTabObject; the new summary and its target index
        // go with it.
        final CrossTabObject parent =
            (CrossTabObject)m_controllableMixin.getAncestor( 1 );
        ( (IEROMControllerInterface)m_controllableMixin.getControllerInterface() ).getCrossTabObjectController()
            .addSummary(
                parent,
                object,
                index );
    }

    /**
     * Only the index is passed on, not the summary being removed.
     */
    protected void doControllerRemove( int index ) throws ReportSDKException
    {
        final CrossTabObject parent =
            (CrossTabObject)m_controllableMixin.getAncestor( 1 );
        ( (IEROMControllerInterface)m_controllableMixin.getControllerInterface() ).getCrossTabObjectController()
            .removeSummary(
                parent,
                index );
    }

    public boolean isDirectlyControllable() { return true; }

}
