package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>Represents the properties of boolean fields within a Crystal Reports object, including boolean field format options and boolean field condition formulas.</p>
 */
public class BooleanFieldFormat implements IBooleanFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable {
	/**
	 * Shared controller state; the condition formulas created lazily below get the same controller
	 * through it.
	 */
	protected final ControllableMixin controllableMixin = new ControllableMixin(this);

	private BooleanOutputFormat outputFormat;
	private BooleanFieldFormatConditionFormulas conditionFormulas;
	
	/**
	 * Constructs a new instance of the <b>BooleanFieldFormat</b> object based on another <b>IBooleanFieldFormat</b> object.
	 * @param other the other object to create this new BooleanFieldFormat object from.
	 */
	public BooleanFieldFormat(IBooleanFieldFormat other) {
		// Default set before copying, so a source without an output format still leaves a valid
		// value.
		outputFormat = BooleanOutputFormat.trueOrFalse;
		conditionFormulas = null;
		other.copyTo(this, true);
	}
	
	/**
	 * Constructs a new instance of the <b>BooleanFieldFormat</b> object.
	 */
	public BooleanFieldFormat() {
		outputFormat = BooleanOutputFormat.trueOrFalse;
		conditionFormulas = null;
	}
	
	/**
	 * Creates another instance of this object and initializes it based on this object's values.
	 * @param deep - pass true when all subcontents should be physically copied, pass false when different instances can share mutable subcontents.
	 */
	public Object clone(boolean deep) {
		BooleanFieldFormat cloned = new BooleanFieldFormat();
		this.copyTo(cloned, deep);
		return cloned;
	}
	
	/**
	 * Copies this object's values to another Object.
	 * @param deep - pass true when all data should be physically copied, pass false when different instances can share mutable subcontents.
     * @param other - the other object to copy to.
	 */
	public void copyTo(Object other, boolean deep) {
		if( other == null ) {
			throw new NullPointerException();
		}
		if( other instanceof IBooleanFieldFormat == false ) {
			throw new ClassCastException();
		}
		IBooleanFieldFormat otherFormat = (IBooleanFieldFormat) other;
		// The setter rejects null, so copying from an object with a null output format would throw
		// here.
		otherFormat.setOutputFormat(outputFormat);
		
		// With a deep copy, existing formulas are written into the target's own instance when
		// possible, keeping object identity.
		if( this.conditionFormulas != null && deep ) {
			// The target's getter creates an empty formulas object if it has none, so this check
			// always has something to compare against.
			if( CloneUtil.canCopyTo(this.conditionFormulas, otherFormat.getConditionFormulas()) ) {
				this.conditionFormulas.copyTo(otherFormat.getConditionFormulas(), deep);
			}
			else {
				// Otherwise a separate clone is set on the target, so the two formats never share
				// formulas in a deep copy.
				otherFormat.setConditionFormulas((BooleanFieldFormatConditionFormulas) this.conditionFormulas.clone(deep));
			}
		}
		else {
			// A shallow copy, or no formulas at all, shares the same reference, and null clears
			// the target's formulas.
			otherFormat.setConditionFormulas(this.conditionFormulas);
		}
	}

	/**
	 * Creates objects when reading an XML stream.  This method creates the condition formulas object.
	 * @param szElement the element to create
	 * @param attributes the attributes for the element
	 * @param context the xml conversion context
	 * @param proxyMap the map of proxy objects for this deserialization session
	 * @param needsPostInit the array of flags telling whether the created objects need post-init
	 * @return the created object
	 */
	public Object createMember(String szElement, Attributes attributes, XMLSerializationContext context, Map proxyMap, boolean[] needsPostInit) {
		Object obj = null;
		if( szElement.equals("ConditionFormulas") ) {
			// Only a "ConditionFormulas" element creates an object; for any other name null is
			// returned and nothing is kept.
			obj = ClassFactory.createObject(attributes, context, needsPostInit);
			if( obj != null ) { 
				this.conditionFormulas = (BooleanFieldFormatConditionFormulas) obj;
			}
		}
		return obj;
	}
	
	/**
	 * Ends processing of an XML stream and its associated child objects.
	 * @param szName the name of the object
	 * @param proxyMap the map of proxy objects for this deserialization session
	 */
	public void endElement(String szName, Map proxyMap) { 
	}

	/**
	 * Processes key values when reading an XML stream.  
	 * @param szName the name of the object
	 * @param szValue the value of key-value pair
	 * @param attributes the attributes for pair
	 * @param proxyMap the map of proxy objects for this deserialization session
	 */
	public void readElement(String szName, String szValue, Attributes attributes, Map proxyMap) {
		if( szName.equals("OutputFormat") ) {
			// An unknown name throws IndexOutOfBoundsException from from_string instead of keeping
			// the old value.
			this.outputFormat = BooleanOutputFormat.from_string(szValue);
		}
	}
	
	/**
	 * Serializes a boolean field format object to XML, creates the start element, then delegates to saveContents method.
	 * @param writer the XML writer
	 * @param context the xml conversion context
	 * @exception throws IOException if writing to the stream fails.  
	 */
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
		writer.writeStartElement("PriteRio.BooleanFieldFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
		saveContents(writer, context);
		writer.writeEndElement("PriteRio.BooleanFieldFormat");
	}

	/**
	 * Serializes an object to XML, creates the start element, then delegates to saveContents method
	 */
	public void save(XMLWriter writer, String szName, XMLSerializationContext context) throws IOException {
		writer.writeStartObjectElement(szName, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(szName);
	}

	/**
	 * Serializes all members of the object to XML.
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
		writer.writeEnumElement("OutputFormat", this.outputFormat, null);
		// An empty formulas map is written as no object, so lazily created but empty formulas do
		// not grow the XML.
		IXMLSerializable obj = (this.conditionFormulas != null && this.conditionFormulas.count() > 0) ? this.conditionFormulas : null;
		writer.writeObjectElement(obj, "ConditionFormulas", context);
	}
	
	/**
	 * Starts processing of an XML stream and its associated child objects.
	 * @param szName the name of the object
	 * @param proxyMap the map of proxy objects for this deserialization session
	 * @param attributes the attributes for object
	 */
	public void startElement(String szName, Map proxyMap, Attributes attributes) {
	}

	/**
	 * Gets the formulas associated with this boolean field format object, creating them if they do not exist yet.
	 * @return the condition(s) associated with this boolean field object.
	 */
	public BooleanFieldFormatConditionFormulas getConditionFormulas() {
		// Lazy creation means this getter never returns null, but calling it changes the object;
		// hasContent uses peekConditionFormulas to avoid that.
		if( this.conditionFormulas == null ) {
			this.conditionFormulas = new BooleanFieldFormatConditionFormulas();
			// A newly created object joins the same controller so later edits to it are controlled
			// as well.
			this.controllableMixin.propagateController(this.conditionFormulas);
		}
		return this.conditionFormulas;
	}
	
	/**
	 * Retrieves the output format of the boolean field object; for example&#46; "True/False" or "Yes/No".
	 * @return the output for the boolean field object.
	 */
	public BooleanOutputFormat getOutputFormat() {
		return this.outputFormat;
	}

	/**
	 * Checks to see whether the specified object has the same content as this boolean field format object.
	 * @param other the other object to check for content.
	 */
	public boolean hasContent(Object other) {
		if( other == null ) {
			return false;
		}
		if( other instanceof IBooleanFieldFormat == false ) {
			return false;
		}
		IBooleanFieldFormat booleanFormat = (IBooleanFieldFormat) other; 
		if( this.outputFormat != booleanFormat.getOutputFormat() ) {
			return false;
		}

		BooleanFieldFormatConditionFormulas compareFormulas = null;
		if( booleanFormat instanceof BooleanFieldFormat ) {
			BooleanFieldFormat format = (BooleanFieldFormat) booleanFormat;
			// Reads the field without creating it, so a comparison leaves both objects unchanged.
			compareFormulas = format.peekConditionFormulas();
		}
		else {
			// Other implementations only offer the getter, which may create an empty formulas
			// object on the other side.
			compareFormulas = booleanFormat.getConditionFormulas(); 
		}

		// Null and empty formulas are compared through CloneUtil, which handles the null case.
		if( CloneUtil.hasContent(this.conditionFormulas, compareFormulas) == false ) {
			return false;
		}

		return true;
	}
	
	/**
	 * Returns the formulas without creating them if they are missing.
	 */
	BooleanFieldFormatConditionFormulas peekConditionFormulas() {
		return this.conditionFormulas;
	}

	
	/**
	 * Sets the condition formulas associated with this boolean field format object.
	 * @param value sets the condition fields associated with this boolean field format object.
	 */
	public void setConditionFormulas(final BooleanFieldFormatConditionFormulas value) {
		this.controllableMixin.makeChange( new com.dranetor.sdk.occa.report.lib.IChange() { public void run() { BooleanFieldFormat.this.conditionFormulas = value;} } );
	}

	/**
	 * Sets the output format of the boolean field object; for example&#46; "True/False" or "Yes/No".
	 * @param format sets the output format for the boolean field object.
	 */
	public void setOutputFormat(final BooleanOutputFormat format) {
		if (format == null) {
			// Null is refused so the field always holds one of the defined formats.
			throw new IllegalArgumentException();
		}
		this.controllableMixin.makeChange( new com.dranetor.sdk.occa.report.lib.IChange() { public void run() { BooleanFieldFormat.this.outputFormat = format;} } );
	}

	/**
	 * Indicates that an identical object definition is not written again.
	 */
	public boolean skipWritingIdenticalObject() {
		return true;
	}

	public void doControllerModification(Object value) {
		// This object is never directly controllable, so the controller is not expected to call
		// this.
		assert false : "never directly controllable";
	}

	public void enumerateMembers(IMemberVisitor visitor) {
		// The visitor may replace the formulas object, so the returned value is stored back.
		this.conditionFormulas = visitor.visit(this.conditionFormulas, true);
	}

	public ControllableMixin getControllableMixin() {
		return this.controllableMixin;
	}

	public boolean isDirectlyControllable() {
		return false;
	}
}
