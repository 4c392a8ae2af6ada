/*
 * Holds an ordered list of parameter values together with an isNoValue flag that marks an
 * explicitly empty value set. The add overloads here all end in add(IValue) or add(int, IValue),
 * which reject null and clear the flag. setIsNoValue(true) empties the list, and clear() resets
 * both the list and the flag. XML saving writes each element as a "Value" child and then an
 * IsNoValue element, and parsing rebuilds both through createMember and readElement.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Values extends ReportSDKVector<IValue> implements IClone, IXMLSerializable {

    /**
     * A null argument throws NullPointerException before anything is copied.
     */
    public Values(Values value) {
        //using the overloaded copyTo() method and set the 'full clone' bit
        //to true so that the deep cloning of the Values object is done.
        value.copyTo((Object)this, true);
    }
    
    public Values(){
        super();
    }
    
    /**
     * The target must be a Values, or the cast throws ClassCastException. The flag is set after
     * super.copyTo, so the target ends with this object's flag even if the element copy went
     * through add, which clears it.
     */
    public void copyTo(Object ob, boolean fullClone){
        Values cloneVal = (Values)ob;
        super.copyTo(ob, fullClone);
        cloneVal.isNoValue = this.isNoValue;
    }

    /**
     * Equal only when the superclass comparison passes, the other object is a Values and both
     * flags match; e.g. two empty lists differ if only one has isNoValue true.
     */
    public boolean hasContent(Object oth){
    	if(!super.hasContent(oth)){
    		return false;
    	}
    	if(!(oth instanceof Values)){
    		return false;
    	}
    	Values comparedVal = (Values)oth;
    	if(this.isNoValue != comparedVal.isNoValue){
    		return false;
    	}
    	return true;
    }

    /**
     * Wraps the string in a discrete parameter value and adds it through add(IValue), so isNoValue
     * is cleared.
     */
    public void add(String newval)
    {
        ParameterFieldDiscreteValue dval = new ParameterFieldDiscreteValue();
        dval.setValue(newval);
        this.add(dval);
    }

    public void add(double newval)
    {
        ParameterFieldDiscreteValue dval = new ParameterFieldDiscreteValue();
        dval.setValue(new Double(newval));
        this.add(dval);
    }

    public void add(boolean newval)
    {
        ParameterFieldDiscreteValue dval = new ParameterFieldDiscreteValue();
        dval.setValue(new Boolean(newval));
        this.add(dval);
    }

    /**
     * Boxes both bounds as Double and stores each bound type in a range value; the Object overload
     * below does the same without boxing.
     */
    public void add(
        double beginval,
        RangeValueBoundType lowerBoundType,
        double endval,
        RangeValueBoundType upperBoundType)
    {
        ParameterFieldRangeValue rval = new ParameterFieldRangeValue();
        rval.setBeginValue(new Double(beginval));
        rval.setLowerBoundType(lowerBoundType);
        rval.setEndValue(new Double(endval));
        rval.setUpperBoundType(upperBoundType);
        this.add(rval);
    }

    public void add(
        Object beginval,
        RangeValueBoundType lowerBoundType,
        Object endval,
        RangeValueBoundType upperBoundType)
    {
        ParameterFieldRangeValue rval = new ParameterFieldRangeValue();
        rval.setBeginValue(beginval);
        rval.setLowerBoundType(lowerBoundType);
        rval.setEndValue(endval);
        rval.setUpperBoundType(upperBoundType);
        this.add(rval);
    }
    
    /**
     * Creates a member of the object being serialized.
     * Called by the XMLParser when a start element is encountered.
     */
    public Object createMember(
        String membername,
        Attributes elemattrs,
        XMLSerializationContext serializationContext,
        Map auxiliaryInformation,
        boolean[] isKnownType)
    {
        // Only a non-null child named Value is added to the list. The object is returned in every
        // case so the parser can go on to fill it.
        Object member =
            ClassFactory.createObject(elemattrs, serializationContext, isKnownType);
        if (membername.equals("Value") && member != null)
            add((IValue)member);
        return member;
    }

    /**
     * Inherited from IXMLSerializable.
     */
    public void endElement(String propertyName, Map auxiliaryInformation)
    {
    }

    /**
     * Retrieve the Value object at a particular index.
     */
    public IValue getValue(int idx)
    {
        return get(idx);
    }

    /**
     * Inherited from IXMLSerializable.
     */
    public void readElement(
        String membername,
        String value,
        Attributes attributes,
        Map auxiliaryInformation)
    {
        // Restores the flag written by saveContents. The flag is read after the Value children
        // have been added, so the add calls made during parsing do not wipe it.
        if (membername.equals(IS_NO_VALUE_ELEMENT))
            isNoValue = XMLConverter.getBooleanValue(value);
    }

    /**
     * Inherited from IXMLSerializable.
     */
    public void save(
        XMLWriter writer,
        XMLSerializationContext serializationContext)
        throws IOException
    {
        writer.writeStartElement("PriteRio.Values", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, serializationContext);
        writer.writeEndElement("PriteRio.Values");
    }

    /**
     * Inherited from IXMLSerializable.
     */
    public void save(
        XMLWriter writer,
        String propertyName,
        XMLSerializationContext serializationContext)
        throws IOException
    {
        writer.writeStartObjectElement(propertyName, "2", this, serializationContext);
        saveContents(writer, serializationContext);
        writer.writeEndElement(propertyName);
    }

    /**
     * Inherited from IXMLSerializable.
     */
    public void saveContents(
        XMLWriter writer,
        XMLSerializationContext serializationContext)
        throws IOException 
    {
        // Each element must implement IXMLSerializable, or the cast throws ClassCastException. The
        // flag is written last, so on reading it is applied after the elements are added.
        for (int idx = 0, idxTop = size(); idx < idxTop; ++idx)
            ((IXMLSerializable)get(idx)).save(writer, "Value", serializationContext);
        writer.writeBooleanElement(IS_NO_VALUE_ELEMENT, isNoValue, null);
    }
    
    /**
     * Inherited from IXMLSerializable.
     */
    public void startElement(String propertyName, Map auxiliaryInformation, Attributes attributes)
    {
    }

    /**
     * Adds a Value object.
     */
    public boolean add(IValue val)
    {
        if (val == null)
            throw new NullPointerException();
            
        // Null is rejected before the flag changes; any accepted element ends the "no value"
        // state.
        isNoValue = false;
        return super.add(val);
    }
    public void add(int index, IValue val)
    {
        if (val == null)
            throw new NullPointerException();

        isNoValue = false;
        super.add(index, val);
    }

    /**
     * Returns true if the Values object has a "no value" content; false otherwise.
     * Adding a Value element resets this to false.
     */
    public boolean getIsNoValue()
    {
        return isNoValue;
    }
    /**
     * Sets the isNoValue property to true or false. If set to "true", any and all
     * Value elements in this Values object are removed.
     */
    public void setIsNoValue(boolean isNoVal)
    {
        // Passing false keeps the current elements and only clears the flag.
        if (isNoVal)
            removeAllElements();
        isNoValue = isNoVal;    
    }
    
    /**
     * Reset isNoValue and clear the list of Value objects.
     */
    public void clear()
    {
        isNoValue = false;
        super.clear();
    }
    
    private boolean isNoValue = false;
    
    private static final String IS_NO_VALUE_ELEMENT = "IsNoValue";

	/**
	 * Adding or removing through a controller is not supported: with assertions enabled these
	 * calls fail, and otherwise they do nothing.
	 */
	protected void doControllerAdd(int idx, IValue memberToAdd) {
		 assert false : "not directly controllable";
		
	}

	protected void doControllerRemove(int idx) {
		 assert false : "not directly controllable";
		
	}

	public boolean isDirectlyControllable() {
		return false;
	}
}
