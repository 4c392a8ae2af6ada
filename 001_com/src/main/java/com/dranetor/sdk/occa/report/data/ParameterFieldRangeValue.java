/*
 * Holds a range parameter value: a begin value and an end value, each with a bound type. It
 * renders the range as compute text, as bracketed display text and as XML. Reading runs through
 * createMember and readElement, which fill fields by element name. Writing runs through save,
 * which lets the superclass write first and then adds the bounds and both values in saveContents.
 * copyTo, clone and the copy constructor share one copying path, which uses the target's setters,
 * so each assignment passes through the target's inherited controllable.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParameterFieldRangeValue
extends ParameterFieldValue
implements IParameterFieldRangeValue, IClone {

    /**
     * Both bound types start as noBound, so computeText and displayText can call value() on a
     * newly built instance. The setters reject null.
     */
    private RangeValueBoundType upperBoundType = RangeValueBoundType.noBound;
    private RangeValueBoundType lowerBoundType = RangeValueBoundType.noBound;
    private Object beginValue = null;
    private Object endValue = null;


    /**  ******Public Methods****	*/

    /** Construct a ParameterFieldRangeValue from another one
    @param p a ParameterFieldRangeValue to be cloned 	**/
    public ParameterFieldRangeValue(IParameterFieldRangeValue p) {
        // Deep copy of p into this new instance, done through p's copyTo.
        p.copyTo( this, true);
    }

    /** Constructor **/
    public ParameterFieldRangeValue() {}

    /** Clone method
    @param shouldDeepCopy boolean that controls whether a deep or shallow copy is made **/
    public Object clone( boolean shouldDeepCopy ) {
        // A fresh instance is filled by copyTo, so clone and copyTo yield the same field values.
        ParameterFieldRangeValue pfrv = new ParameterFieldRangeValue();
        copyTo( pfrv, shouldDeepCopy );
        return pfrv;
    }

    /** Get the "Value" of this object in a form that is appropriate for crystal reports compute
    methods, such as Sum.  For example, the computeText() of a string parameter is text with
    quote marks around it, whereas a displayable value would not normally be in quotes.
    @return String  The content of this Value object, in a computable format.		**/
    public String computeText(){
        StringBuffer comp = new StringBuffer();
        comp.append( toComputeText(beginValue) );
        // Take begin text B and end text E. A lower bound whose value() is 1 gives "B _to E", and
        // any other lower bound gives "B to E". The upper bound adds "_ " after "to" in the same
        // way, so both bounds at 1 give "B _to_ E".
        if( lowerBoundType.value() == 1 ){
            comp.append( " _" );
        }
        else{
            comp.append( " " );
        }
        comp.append( "to" );
        if( upperBoundType.value() == 1 ){
            comp.append( "_ " );
        }
        else{
            comp.append( " " );
        }
        comp.append( toComputeText(endValue) );
        return( comp.toString() );
    }

    /** @see IClone#copyTo(Object, boolean) **/
    public void copyTo( Object toObj, boolean shouldDeepCopy ) {
        super.copyTo( toObj, shouldDeepCopy );
        if (!(toObj instanceof IParameterFieldRangeValue)) {
            throw new ClassCastException();
        }
        super.copyTo( toObj, shouldDeepCopy );
        // This copy works through the interface setters, so any IParameterFieldRangeValue can be
        // the target, and each assignment goes through that target's controllable.
        IParameterFieldRangeValue toPFRV = (IParameterFieldRangeValue) toObj;
        if( shouldDeepCopy ){
            // A deep copy gives the target its own begin and end objects via cloneSimple. A
            // shallow copy shares those objects with this instance.
            toPFRV.setBeginValue( cloneSimple(this.beginValue) );
            toPFRV.setEndValue( cloneSimple(this.endValue) );
        }
        else{
            toPFRV.setBeginValue( this.beginValue );
            toPFRV.setEndValue( this.endValue );
        }
        // Bound types are passed on as they are in both kinds of copy. The target's setters throw
        // IllegalArgumentException if either one is null.
        toPFRV.setUpperBoundType( this.upperBoundType );
        toPFRV.setLowerBoundType( this.lowerBoundType );		
    }

    // [start of IXMLSerializable implementation]

    /** @see com.dranetor.xml.serialization.IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])	**/
    public Object createMember( String name, Attributes atts, XMLSerializationContext xmlsc, Map params, boolean[] passXSI ){
        // The object is built from the attributes for any element name. A non-null result replaces
        // beginValue only under "BeginValue" and endValue only under "EndValue", and the object is
        // returned in every case.
        Object obj = ClassFactory.createObject( atts,xmlsc,passXSI );

        if( name.equals("BeginValue") ){
            if( obj != null ) this.beginValue = obj;
        }
        else if( name.equals("EndValue") ){
            if( obj != null ) this.endValue = obj;
        }
        return obj;

    }


    /** @see com.dranetor.xml.serialization.IXMLSerializable#endElement(String, java.util.Map)	**/
    public void endElement( String name, Map params){

    }

    // [end of IXMLSerializable implementation]


    public String displayText(Locale loc){
        StringBuffer disp = new StringBuffer();

        // The text opens with "[" when the lower bound's value() is 2 and with "(" otherwise. With
        // both bounds at 2, and formatForDisplay giving "1" and "5", the result reads "[1 - 5]".
        if(lowerBoundType.value() == 2){
            disp.append("[");
        }
        else{
            disp.append("(");
        }

        disp.append(formatForDisplay( beginValue, loc ));
        disp.append(" - ");
        disp.append(formatForDisplay( endValue, loc ));


        if(upperBoundType.value() == 2){
            disp.append("]");
        }
        else{
            disp.append(")");
        }

        return disp.toString();
    }

    public Object getBeginValue(){
        return beginValue;
    }

    public Object getEndValue(){
        return endValue;
    }

    public RangeValueBoundType getLowerBoundType(){
        return lowerBoundType;
    }

    public RangeValueBoundType getUpperBoundType(){
        return upperBoundType;
    }

    public boolean hasContent( Object obj ){
        if( obj == null ){
            return false;
        }

        if( !(obj instanceof IParameterFieldRangeValue) ){
            return false;
        }

        IParameterFieldRangeValue parameterFieldRangeValue = (IParameterFieldRangeValue)obj;

        if( !super.hasContent( parameterFieldRangeValue ) ){
            return false;
        }

        // After the superclass content check, the bound types are compared by reference, then the
        // begin and end values through CloneUtil.equalObjects. The first difference ends the check
        // with false.
        if( upperBoundType != parameterFieldRangeValue.getUpperBoundType() ){
            return false;
        }

        if( lowerBoundType != parameterFieldRangeValue.getLowerBoundType() ){
            return false;
        }

        if( !CloneUtil.equalObjects( beginValue , parameterFieldRangeValue.getBeginValue() ) ){
            return false;
        }

        if( !CloneUtil.equalObjects( endValue , parameterFieldRangeValue.getEndValue() ) ){
            return false;
        }

        return true;
    }

    public void readElement( String name, String value, Attributes atts, Map params )
    {
        super.readElement( name, value, atts, params );
        // Each element name sets one field, and the names match those saveContents writes, so a
        // saved range reads back into the same fields. Bound text goes through
        // RangeValueBoundType.from_string, and values go through getVariantObject.
        if( name.equals("UpperBound") )
        {
            upperBoundType = com.dranetor.sdk.occa.report.data.RangeValueBoundType.from_string( value );
        }
        else if( name.equals("LowerBound") )
        {
            lowerBoundType = com.dranetor.sdk.occa.report.data.RangeValueBoundType.from_string( value );
        }
        else if( name.equals("BeginValue") )
        {
            beginValue = com.dranetor.client.helper.XMLSerializationHelper.getVariantObject( value, atts, params );
        }
        else if( name.equals("EndValue") )
        {
            endValue = com.dranetor.client.helper.XMLSerializationHelper.getVariantObject( value, atts, params );
        }
    }

    public void save( XMLWriter xwriter, XMLSerializationContext xmlsc ) throws IOException {
        xwriter.writeStartElement( "PriteRio.ParameterFieldRangeValue",
                com.dranetor.client.helper.XMLSerializationHelper.getHeaderAttributes(
                        com.dranetor.xml.serialization.XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
        saveContents( xwriter, xmlsc );
        xwriter.writeEndElement( "PriteRio.ParameterFieldRangeValue" );
    }


    public void save( XMLWriter xwriter, String name, XMLSerializationContext xmlsc ) throws IOException {
        // Unlike the discrete value's named save, this one always writes the full contents under
        // the given name.
        xwriter.writeStartObjectElement( name, "2", this, xmlsc );
        saveContents( xwriter, xmlsc );
        xwriter.writeEndElement( name );
    }

    public void saveContents( XMLWriter xwriter, XMLSerializationContext xmlsc ) throws IOException {
        super.saveContents( xwriter, xmlsc );
        // The bounds are written as the bound types' toString text, which readElement passes back
        // to from_string. The two values follow as variant objects.
        xwriter.writeTextElement( "LowerBound", this.lowerBoundType.toString(),null);
        xwriter.writeTextElement( "UpperBound", this.upperBoundType.toString(),null);
        com.dranetor.client.helper.XMLSerializationHelper.writeVariantObject( xwriter, "BeginValue", this.beginValue, xmlsc );
        com.dranetor.client.helper.XMLSerializationHelper.writeVariantObject( xwriter, "EndValue", this.endValue, xmlsc );

    }

    public void setBeginValue( final Object value){
        // The assignment is handed to the inherited controllable as an IChange rather than made
        // here, so its effect depends on makeChange. The other three setters work the same way.
        this.controllable.makeChange(
                new com.dranetor.sdk.occa.report.lib.IChange()
                {
                    public void run()
                    {
                        ParameterFieldRangeValue.this.beginValue = value;
                    }
                }
        );
    }

    public void setEndValue( final Object value){
        this.controllable.makeChange(
                new com.dranetor.sdk.occa.report.lib.IChange()
                {
                    public void run()
                    {
                        ParameterFieldRangeValue.this.endValue = value;
                    }
                }
        );
    }

    public void setLowerBoundType( final RangeValueBoundType boundType){
        // Null is refused before any change is submitted, which keeps null out of the bound fields
        // through this path.
        if(boundType == null){
            throw new IllegalArgumentException();
        }
        this.controllable.makeChange(
                new com.dranetor.sdk.occa.report.lib.IChange()
                {
                    public void run()
                    {
                        ParameterFieldRangeValue.this.lowerBoundType = boundType;
                    }
                }
        );
    }

    public void setUpperBoundType( final RangeValueBoundType boundType){
        if(boundType == null){
            throw new IllegalArgumentException();
        }
        this.controllable.makeChange(
                new com.dranetor.sdk.occa.report.lib.IChange()
                {
                    public void run()
                    {
                        ParameterFieldRangeValue.this.upperBoundType = boundType;
                    }
                }
        );
    }

    /**
     * No element needs setting up before its text is read, unlike the discrete value's Value
     * element.
     */
    public void startElement( String name, Map params, Attributes atts ){}

}
