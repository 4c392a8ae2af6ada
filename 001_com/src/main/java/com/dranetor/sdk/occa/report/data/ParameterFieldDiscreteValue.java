/*
 * Holds a single parameter value with an optional display value and a list of ancestor values, and
 * moves it between copies and XML. Reading goes through startElement, createMember and
 * readElement, each of which can set the value from a "Value" element. Writing goes through save,
 * which leaves the superclass part to saveContents and then adds Value. Setters pass their
 * assignment to the inherited controllable, whereas copyTo writes the target's fields directly.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParameterFieldDiscreteValue
extends ParameterFieldValue
implements IParameterFieldDiscreteValue, IClone {

    /**
     * The parameter value itself. computeText, displayText, hasContent and the XML methods read or
     * write this field and never displayValue.
     */
    private Object value = null;
    private Object displayValue = null;
    /**
     * copyTo gives each copy its own list, and getAncestors only hands out an unmodifiable view,
     * so callers cannot change this list through that getter.
     */
    private List<IParameterFieldDiscreteValue> ancestors = new ArrayList<IParameterFieldDiscreteValue>();


    /**  *****Public Methods******  */

    /** Construct a ParameterFieldDiscreteValue from another one
    @param p a ParameterFieldDiscreteValue to be cloned 	**/
    public ParameterFieldDiscreteValue(IParameterFieldDiscreteValue p) {
        // Deep copy of p into this new instance. p's copyTo decides which fields it fills and must
        // accept this class as its target.
        p.copyTo( this, true);
    }

    /** Constructor **/
    public ParameterFieldDiscreteValue() {}

    /** Clone method
    @param shouldDeepCopy boolean that controls whether a deep or shallow copy is made **/
    public Object clone( boolean shouldDeepCopy ) {
        ParameterFieldDiscreteValue pfdv = new ParameterFieldDiscreteValue();
        copyTo( pfdv, shouldDeepCopy );
        return pfdv;
    }

    /** Get the "Value" of this object in a form that is appropriate for crystal reports compute
    methods, such as Sum.  For example, the computeText() of a string parameter is text with
    quote marks around it, whereas a displayable value would not normally be in quotes.
    @return String  The content of this Value object, in a computable format.		**/
    public String computeText(){
        return toComputeText( value );
    }

    /** @see com.dranetor.sdk.occa.report.lib.IClone#copyTo(Object, boolean) **/
    public void copyTo( Object toObj, boolean shouldDeepCopy ) {
        super.copyTo( toObj, shouldDeepCopy );
        if (!(toObj instanceof IParameterFieldDiscreteValue)) throw new ClassCastException();
        // The check above admits any IParameterFieldDiscreteValue, but this cast needs the target
        // to be this class. That is because the fields below are written directly rather than
        // through the target's setters.
        ParameterFieldDiscreteValue toPFDV = (ParameterFieldDiscreteValue) toObj;
        // A shallow copy shares the value object with the source; a deep copy goes through
        // cloneSimple.
        if (shouldDeepCopy)
            toPFDV.value = cloneSimple(value);
        else
            toPFDV.value = value;		
        toPFDV.displayValue = shouldDeepCopy ? cloneSimple(displayValue) : displayValue;
        // The target always gets its own list, in both deep and shallow copies, but the elements
        // in it are shared with the source.
        toPFDV.ancestors = new ArrayList<IParameterFieldDiscreteValue>(ancestors);
    }

    // [start of IXMLSerializable implementation]

    /** @see IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[]) **/
    public Object createMember( String name, Attributes atts, XMLSerializationContext xmlsc, Map params, boolean[] passXSI ){
        // The object is built from the element's attributes whatever the element name. Only a
        // non-null object under "Value" replaces the value, and the object is returned either way
        // for the serializer to fill.
        Object obj = ClassFactory.createObject( atts, xmlsc, passXSI );

        if (name.equals("Value")) {
            if (obj != null) this.value = obj;
        }
        return obj;
    }


    /** @see IXMLSerializable#endElement(String, java.util.Map)	**/
    public void endElement( String name, Map params){}

    public String displayText(Locale loc){
        return formatForDisplay(this.value, loc);
    }

    public Object getValue(){
        return value;
    }

    public boolean hasContent( Object obj ){
        if( obj == null ){
            return false;
        }

        if( !(obj instanceof IParameterFieldDiscreteValue) ){
            return false;
        }

        IParameterFieldDiscreteValue parameterFieldDiscreteValue = (IParameterFieldDiscreteValue)obj;

        if( !super.hasContent( parameterFieldDiscreteValue ) ){
            return false;
        }

        // Only the superclass content and the value are compared. displayValue and ancestors take
        // no part, so two values that differ only in display value count as having the same
        // content.
        if( !CloneUtil.equalObjects( value , parameterFieldDiscreteValue.getValue() ) ){
            return false;
        }

        return true;
    }

    public void readElement( String name, String value, Attributes atts, Map params )
    {
        super.readElement( name, value, atts, params );
        if ( name.equals( "Value" ) )
        {
            // This runs after the superclass has read its own elements. Text under "Value" is
            // turned into an object by getVariantObject, using the element's attributes.
            this.value = com.dranetor.client.helper.XMLSerializationHelper.getVariantObject( value, atts, params );
        }
    }

    public void save( XMLWriter xwriter, XMLSerializationContext xmlsc ) throws IOException {
        xwriter.writeStartElement( "PriteRio.ParameterFieldDiscreteValue",
                com.dranetor.client.helper.XMLSerializationHelper.getHeaderAttributes(
                        com.dranetor.xml.serialization.XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
        saveContents( xwriter, xmlsc );
        xwriter.writeEndElement( "PriteRio.ParameterFieldDiscreteValue" );
    }


    public void save( XMLWriter xwriter, String name, XMLSerializationContext xmlsc ) throws IOException {

        // When the value's string form contains "lang.Object" after its first character, only an
        // empty element with the given name is written, and no contents are saved.
        if( value != null &&
                value.toString().indexOf("lang.Object") > 0 ){
            xwriter.writeStartElement(name,null);
            xwriter.writeEndElement(name);
            return;
        }

        xwriter.writeStartObjectElement( name, "2", this, xmlsc );
        saveContents( xwriter, xmlsc );
        xwriter.writeEndElement( name );
    }

    public void saveContents( XMLWriter xwriter, XMLSerializationContext xmlsc ) throws IOException {
        super.saveContents( xwriter, xmlsc );
        // Value is written after whatever the superclass writes, under the same name that
        // readElement and createMember look for when reading back.
        com.dranetor.client.helper.XMLSerializationHelper.writeVariantObject( xwriter, "Value", this.value, xmlsc );

    }

    public void setValue( final Object value){
        // The assignment is wrapped in an IChange and handed to the inherited controllable instead
        // of being done here. Whether and when it takes effect is therefore up to makeChange.
        this.controllable.makeChange(
                new com.dranetor.sdk.occa.report.lib.IChange()
                {
                    public void run()
                    {
                        ParameterFieldDiscreteValue.this.value = value;
                    }
                }
        );
    }

    public List<IParameterFieldDiscreteValue> getAncestors(){
        return Collections.unmodifiableList(ancestors);
    }

    public Object getDisplayValue(){
        return displayValue;
    }

    public void setDisplayValue( final Object displayValue){
        this.controllable.makeChange(
                new com.dranetor.sdk.occa.report.lib.IChange()
                {
                    public void run()
                    {
                        ParameterFieldDiscreteValue.this.displayValue = displayValue;
                    }
                }
        );
    }

    public void startElement( String name, Map params, Attributes atts ){
        if( atts != null && name != null ){
            String tempVal = atts.getValue( "VariantType" );
            if( tempVal != null && tempVal.equals( "String" ) 
                    && name.equals( "Value" ) ){
                // A "Value" element marked VariantType String starts out as an empty string. If no
                // text is then read for it, the value is "" rather than whatever it held before.
                this.value = "";
            }
        }
    }

}
