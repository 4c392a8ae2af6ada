/*
 * Keeps an ordered list of alerts and writes it to and reads it from XML. Reading goes through
 * createMember, which builds each child from its attributes and appends those tagged "Alert". Both
 * save overloads write an outer element and then call saveContents, which writes each alert in
 * list order. find looks an alert up by name, ignoring case. When the list is controlled, adds and
 * removes are sent to the alert controller taken from the shared controllable mixin.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Alerts extends ReportSDKVector<IAlert> implements IXMLSerializable
{

    private static final String THIS_TYPE_TAG = "PriteRio.Alerts";

    private static final String CLASS_VERSION = "2";

    private static final String ELEMENT_TAG = "Alert";

    /**
     * Makes a deep copy through toCopy.copyTo(this, true), so a null argument throws
     * NullPointerException.
     */
    public Alerts( Alerts toCopy ) {

        toCopy.copyTo( this, true );

    }

    public Alerts() {

    }

    // XML Serialization Methods

    public void endElement( String name, Map context )
    {
    }

    /**
     * Every child element is instantiated from its attributes, but only a non-null object under
     * the "Alert" tag is appended. The object is returned either way, so the parser can go on
     * filling it.
     */
    public Object createMember( String name, Attributes attributes, XMLSerializationContext xmlContext, Map context,
        boolean[] isInternalObject )
    {
        Object theChild = ClassFactory.createObject( attributes, xmlContext, isInternalObject );
        if ( name.equals(ELEMENT_TAG) && theChild != null )
        {
            add((IAlert) theChild);
        }
        return theChild;
    }

    public void readElement( String name, String text, Attributes attributes, Map context )
    {

    }

    /**
     * Writes a standalone root element whose header attributes come from this object's runtime
     * class name.
     */
    public void save( XMLWriter writer, XMLSerializationContext xmlContext ) throws IOException
    {

        writer.writeStartElement( THIS_TYPE_TAG, XMLSerializationHelper.getHeaderAttributes( XMLConverter
            .getXMLFromClassName( this.getClass().getName() ) ) );
        saveContents( writer, xmlContext );
        writer.writeEndElement( THIS_TYPE_TAG );

    }

    /**
     * Writes an element under the caller's tag and passes CLASS_VERSION to the writer along with
     * this object.
     */
    public void save( XMLWriter writer, String tag, XMLSerializationContext xmlContext ) throws IOException
    {

        writer.writeStartObjectElement( tag, CLASS_VERSION, this, xmlContext );
        saveContents( writer, xmlContext );
        writer.writeEndElement( tag );

    }

    public void saveContents( XMLWriter writer, XMLSerializationContext xmlContext ) throws IOException
    {

        // Each entry is cast to IXMLSerializable. An alert that does not implement it throws
        // ClassCastException, and a null entry throws NullPointerException.
        for (int i=0, max = size(); i<max; i++) {
            ( (IXMLSerializable) get(i))
                .save( writer, ELEMENT_TAG, xmlContext );
        }
    }

    public void startElement( String name, Map context, Attributes attributes )
    {
    }

    public IAlert getAlert( int index ) {

        return get( index );

    }

    /**
     * Returns the index of the first alert whose name matches ignoring case, or -1 if none does.
     * Null entries and null names are skipped. For example, with [null, "Late", "late"],
     * find("LATE") returns 1.
     */
    public int find( String name ) {

        int result = -1;

        if( name == null ) throw new IllegalArgumentException();

        final int count = size();

        for( int i=0; i<count; i++ ) {

            IAlert thisAlert = getAlert( i );

            if( thisAlert != null ) {

                String thisAlertName = thisAlert.getName();

                if( thisAlertName != null && name.equalsIgnoreCase( thisAlertName ) ) {

                    result = i;
                    break;

                }

            }

        }

        return result;

    }

    protected void doControllerAdd( int position, IAlert value ) throws ReportSDKException {

        // alerts may only be appended at the end of the data definition's alert list
        IEROMControllerInterface cache = (IEROMControllerInterface) m_controllableMixin.getControllerInterface();
        // Only the current size of the definition's alert list is accepted. With 3 alerts, only
        // position 3 passes. Any other position builds a localized message with "Alert" filled in
        // and throws before the controller is touched.
        if ( position != cache.getDataDefController().getDataDefinition().getAlerts().size() )
        {
            Object[] replacements = { "Alert" };
            String msg = SDKResourceManager.getStringWithParams( "Error_MustAddToEndOfVector", 
                    m_controllableMixin.getControllerInterface().getLocale(), replacements );
            ReportSDKException.throwReportSDKException( 0x80004005, msg );
        }
        // The controller gets only the value, not the position, so correct placement depends on
        // the end-of-list check above.
        cache.getAlertController().add( value );

    }

    protected void doControllerRemove( int position ) throws ReportSDKException {

        IEROMControllerInterface cache = (IEROMControllerInterface) m_controllableMixin.getControllerInterface();
        // The alert at the position is read from this list and passed to the controller as an
        // object, not as an index.
        cache.getAlertController().remove( this.get( position ) );

    }

    /**
     * Always returns true.
     */
    public boolean isDirectlyControllable() {

        return true;

    }

}
