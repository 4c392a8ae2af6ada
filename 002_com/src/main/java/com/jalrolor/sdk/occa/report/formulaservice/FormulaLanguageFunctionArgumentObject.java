/*
 * Extends FormulaLanguageObject with one extra value, the FormulaValueType of a function argument,
 * and layers that value onto the inherited copy, comparison and XML behaviour. Each override calls
 * the superclass first and only then handles the value type. In XML the ValueType element
 * therefore follows whatever the superclass writes. readElement likewise hands every element to
 * the superclass before checking for ValueType.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A formula language function argument, carrying the value type of the argument.
 */
public class FormulaLanguageFunctionArgumentObject extends FormulaLanguageObject implements IFormulaLanguageFunctionArgumentObject, IClone, IXMLSerializable {
	private FormulaValueType m_FormulaValueType;
	
	public FormulaValueType getFormulaValueType() {
		return this.m_FormulaValueType;
	}
	
	/**
	 * @param valueType
	 */
	public void setFormulaValueType(FormulaValueType valueType) {
		this.m_FormulaValueType = valueType;
	}
	
    /**
     * Starts from a new instance and relies on copyTo for both the inherited state and this
     * class's own.
     */
    @Override
    public Object clone(boolean recurse) {
		FormulaLanguageFunctionArgumentObject clonedFormulaLanguageFunctionArgumentObject = new FormulaLanguageFunctionArgumentObject();
		this.copyTo(clonedFormulaLanguageFunctionArgumentObject, recurse);
		return clonedFormulaLanguageFunctionArgumentObject;
    }

    @Override
    public void copyTo(Object target, boolean recurse) {
		// Whatever the superclass copy does to the target happens before the type check below, so
		// it takes effect even when that check then throws.
		super.copyTo(target, recurse);
		
		// The target must be this concrete class or a subclass, not merely an implementation of
		// the interface. A null target also fails here, unless the superclass copy has already
		// thrown.
		if (!(target instanceof FormulaLanguageFunctionArgumentObject)) {
		    throw new ClassCastException();
		}
		
		FormulaLanguageFunctionArgumentObject formulaLanguageFunctionArgumentObject = (FormulaLanguageFunctionArgumentObject) target;
		formulaLanguageFunctionArgumentObject.setFormulaValueType(this.m_FormulaValueType);
    }	
    
    /**
     * Checks three layers in order. First the target must be an IFormulaLanguageObject that the
     * superclass accepts, then it must be an IFormulaLanguageFunctionArgumentObject, and finally
     * its value type must equal this one through CloneUtil.equalObjects. Any failure returns false
     * rather than throwing.
     */
    @Override
    public boolean hasContent(Object target) {
		if (target == null) {
		    return false;
		} else if (!(target instanceof IFormulaLanguageObject)) {
		    return false;
		}

		IFormulaLanguageObject type1 = (IFormulaLanguageObject) target;
		if (!super.hasContent(type1)) {
		    return false;
		}

		if (!(target instanceof IFormulaLanguageFunctionArgumentObject)) {
		    return false;
		}

		IFormulaLanguageFunctionArgumentObject type2 = (IFormulaLanguageFunctionArgumentObject) target;

		if (!CloneUtil.equalObjects(this.m_FormulaValueType, type2.getFormulaValueType())) {
		    return false;
		}

		return true;
    }
    
	@Override
    public Object createMember(String name, Attributes atts, XMLSerializationContext context, Map memberVariables, boolean savedReference[]) {
		return null;
    }
	
	@Override
    public void endElement(String name, Map memberVariables) {

    }

	@Override
    public void readElement(String name, String value, Attributes atts, Map memberVariables) {
    	// Every element goes to the superclass first; only then is the name checked for ValueType,
    	// which is parsed with FormulaValueType.from_string.
    	super.readElement(name, value, atts, memberVariables);
    	if (name.equals("ValueType")) {
    		this.m_FormulaValueType = FormulaValueType.from_string(value);
    	}
    }
	
	/**
	 * Opens an element named after this class with header attributes, writes the inherited and own
	 * contents, then closes it.
	 */
	@Override
    public void save(XMLWriter out, XMLSerializationContext context) throws IOException {

		String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
		
		/*
		 * Retrieve the header attributes of the BO in question, and save the start element.
		 */
		Attributes objectAttributes = XMLSerializationHelper.getHeaderAttributes(className);
		out.writeStartElement(className, objectAttributes);
		
		/*
		 * Delegate to saveContents() to save the content of this instance.
		 */
		this.saveContents(out, context);
	
		out.writeEndElement(className);
	
	}
	
	@Override
    public void save(XMLWriter out, String tag, XMLSerializationContext context) throws IOException {
		out.writeStartObjectElement(tag, "2", this, context);
		saveContents(out, context);
		out.writeEndElement(tag);
	}
	
	/**
	 * The inherited elements are written first and ValueType last, matching the superclass-first
	 * order that readElement follows.
	 */
	@Override
    public void saveContents(XMLWriter out, XMLSerializationContext context) throws IOException {
		super.saveContents(out, context);
		out.writeEnumElement("ValueType", this.m_FormulaValueType, null);
    }

	@Override
    public void startElement(String name, Map memberVariables, Attributes atts) {
		
    }
}
