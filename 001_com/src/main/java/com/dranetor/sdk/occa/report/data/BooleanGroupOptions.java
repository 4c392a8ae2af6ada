/*
 * Adds a boolean grouping condition to the base group options, starting as anyChange. Changes to
 * the condition go through controllable.makeChange. Copying, content comparison, XML reading and
 * XML writing each handle the base GroupOptions part first, then the condition. The condition is
 * stored in XML as its text label.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class BooleanGroupOptions extends GroupOptions implements IBooleanGroupOptions, IClone {

    private BooleanCondition condition = BooleanCondition.anyChange;

    private static final String CONDITION_TAG = "BooleanCondition";

    private static final String TYPE_NAME = "PriteRio.BooleanGroupOptions";

    private static final String CLASS_VERSION = "2";

    public BooleanGroupOptions() {
    }

    /**
     * Deep-copies any IBooleanGroupOptions into this new instance through its copyTo.
     */
    public BooleanGroupOptions( IBooleanGroupOptions varOption ) {
        varOption.copyTo( this, true );
    }

    public BooleanCondition getBooleanCondition() {
        return condition;
    }

    /**
     * Null is rejected before any change is made. The field is assigned only when makeChange runs
     * the IChange.
     */
    public void setBooleanCondition( final BooleanCondition condition ) {
        if ( condition == null ) {
            throw new IllegalArgumentException();
        }
        controllable.makeChange( new IChange() {
            public void run() {
                BooleanGroupOptions.this.condition = condition;
            }
        } );
    }

    public Object clone( boolean lDeep ) {
        BooleanGroupOptions result = new BooleanGroupOptions();
        copyTo( result, lDeep );
        return result;
    }

    /**
     * Base options are copied first. The condition is then set through the target's setter, so the
     * target's own change handling applies.
     */
    public void copyTo( Object obj, boolean lDeep ) {
        super.copyTo( obj, lDeep );
        if ( !(obj instanceof IBooleanGroupOptions) ) throw new ClassCastException();

        IBooleanGroupOptions opt = (IBooleanGroupOptions) obj;

        opt.setBooleanCondition( condition );
    }

    public boolean hasContent( Object obj ) {
        if ( obj == null ) return false;
        if ( !(obj instanceof IBooleanGroupOptions) ) return false;

        IBooleanGroupOptions other = (IBooleanGroupOptions) obj;

        if ( !super.hasContent( other ) ) return false;

        // Identity comparison works because BooleanCondition hands out only shared instances.
        if ( condition != other.getBooleanCondition() ) return false;

        return true;
    }

    public void readElement( String name, String text, Attributes attributes, Map context ) {
        // The base class sees every element first. Only the condition tag is parsed here, for
        // example "every No" gives onEveryNo. An unknown label throws IndexOutOfBoundsException.
        super.readElement( name, text, attributes, context );
        if ( name.equals(CONDITION_TAG) ) {
            condition = BooleanCondition.from_string( text );
        }
    }

    public void save( XMLWriter writer, XMLSerializationContext xmlContext ) throws IOException {
        writer.writeStartElement( TYPE_NAME, XMLSerializationHelper.getHeaderAttributes( XMLConverter
            .getXMLFromClassName( getClass().getName() ) ) );
        saveContents( writer, xmlContext );
        writer.writeEndElement( TYPE_NAME );
    }

    public void save( XMLWriter writer, String tag, XMLSerializationContext xmlContext ) throws IOException {
        writer.writeStartObjectElement( tag, CLASS_VERSION, this, xmlContext );
        saveContents( writer, xmlContext );
        writer.writeEndElement( tag );
    }

    public void saveContents( XMLWriter writer, XMLSerializationContext xmlContext ) throws IOException {
        super.saveContents( writer, xmlContext );
        // Writes the label after the base contents, in the form that readElement parses back.
        writer.writeTextElement( CONDITION_TAG, condition.toString(), null );
    }
}
