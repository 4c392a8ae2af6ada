package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * 
 * The <code>ChartObject</code> class most derived class for all
 * chart objects.
 */
public class ChartObject extends ReportObject implements IChartObject, IClone {

	// private member variables...
	private IChartDefinition chartDefinition = null;
	/**
	 * When null, the getter creates a default ChartStyle, while save writes the null as is.
	 */
	private IChartStyle chartStyle = null;

	// constructors...
	/**
	 * Public constructor.
	 */
	public ChartObject() {
		super();
		setKind(ReportObjectKind.chart);
		// Default size is twice each base value: 2880 * 2 = 5760 wide by 1440 * 2 = 2880 high, in
		// the report's size units.
		setWidth(2880 * 2);
		setHeight(1440 * 2);
	}

	/**
	 * Public constructor.
	 * 
	 * @param toClone <code>IChartObject</code> to clone.
	 */
	public ChartObject(IChartObject toClone) {
		this();
		// Runs after this() sets the defaults, so the kind and size from the source replace them
		// when the base copyTo copies those values.
		toClone.copyTo(this,true);
	}

	// methods from IClone...
	/**
	 * Public method for cloning the current object.
	 * 
	 * @param deep True for deep cloning, else false for shallow cloning.
	 * @return A clone of the current object.
	 */
	public Object clone(boolean deep) {
		ChartObject chartObjectClone = new ChartObject();
		this.copyTo(chartObjectClone,deep);
		return chartObjectClone;
	}

	/**
	 * Public method for copying the current object to another.
	 * 
	 * @param to Object to copy to.
	 * @param deep True for deep copy, else false for shallow copy.
	 */
	public void copyTo(Object to,boolean deep) {
	
		// allow the base implementation of this method first crack at the copying...
		super.copyTo(to,deep);
		
		// make sure the object is the same type...
		if (!(to instanceof IChartObject)) {
			throw new ClassCastException();
		}
		
		// copy the local values...
		IChartObject chartObjectTo = (IChartObject) to;
		// Uses &&, unlike ChartDefinition's &, with the same result.
		if ((this.chartDefinition != null) && deep) {
			chartObjectTo.setChartDefinition((IChartDefinition) this.chartDefinition.clone(deep));
		}
		else {
			chartObjectTo.setChartDefinition(this.chartDefinition); // transfer reference
		}
		if ((this.chartStyle != null) && deep) {
			chartObjectTo.setChartStyle((IChartStyle) this.chartStyle.clone(deep));
		}
		else {
			chartObjectTo.setChartStyle(this.chartStyle); // transfer reference		
		}
	}

	// method from IXMLSerializable...
	/**
	 * Public method for creating an element member from the
	 * current reference instance.
	 * 
	 * @param elementName Name of element to be created.
	 * @param attributes Attributes for interpretation.
	 * @param alc Active load context information.
	 * @param userData User data for caller.
	 * @param classNameMatch Passed to know if the className and elementName match for readElement() call.
	 * @return The newly created object associated with the element.
	 */
	public Object createMember(String elementName,Attributes attributes,XMLSerializationContext alc,Map userData, boolean[] classNameMatch) {
		Object createMember = null;
	
		if (elementName.equals("ChartDefinition")) {
			// process the element...
			createMember = ClassFactory.createObject(attributes,alc, classNameMatch);
			if (createMember != null) {
				// A created object that is not an IChartDefinition causes a ClassCastException
				// during loading.
				this.chartDefinition = (IChartDefinition) createMember;
			}
		}
		else if (elementName.equals("ChartStyle")) {
			// process the element...
			createMember = ClassFactory.createObject(attributes,alc, classNameMatch);
			if (createMember != null) {
				this.chartStyle = (IChartStyle) createMember;
			}
		}
		else {
			// allow the base class to handle the element...
			createMember = super.createMember(elementName,attributes,alc,userData, classNameMatch);
		}
	
		// the XML element has been processed...
		return createMember;
	}

	/**
	 * Public method for handling the end of a member element.
	 * 
	 * @param elementName Name of element to be closed.
	 * @param userData User data for caller.
	 */
	public void endElement(String elementName,Map userData) {
	}

	// methods from IChartObject...
	/**
	 * Returns the <code>IChartDefinition</code> for the current object.
	 * 
	 * @return <code>IChartDefinition</code> object.
	 */
	public IChartDefinition getChartDefinition() {
		// return our value...
		if (this.chartDefinition == null) {
			this.chartDefinition = new ChartDefinition();
		}
		return this.chartDefinition;
	}

	/**
	 * Returns the chart group index within its owning section.
	 * 
	 * @return Chart group index.
	 */
	public int getChartGroupIndex() {
		// The section code holds three values: area = code / 1000, a middle value = (code / 25) %
		// 40, group index = code % 25. Example: 3077 gives area 3, middle value 3, index 2.
		return getSectionCode() % 25;
	}

	/**
	 * Returns the chart report area for the current object.
	 * 
	 * @return Chart report area.
	 */
	public AreaSectionKind getChartReportArea() {
		// Integer division drops the lower three digits, so codes 3000 to 3999 all map to
		// from_int(3).
		return AreaSectionKind.from_int(getSectionCode() / 1000);
	}

	/**
	 * Returns the <code>IChartStyle</code> for the current object.
	 * 
	 * @return <code>IChartStyle</code> object.
	 */
	public IChartStyle getChartStyle() {
		// return our value...
		if (this.chartStyle == null) {
			this.chartStyle = new ChartStyle();
		}
		return this.chartStyle;
	}

	/**
	 * This method determines whether or not the current object contains
	 * content.
	 * 
	 * @param object <code>Object</code> to compare.
	 * @return True if the object contains content, otherwise false.
	 */
	public boolean hasContent(Object object) {
	
		// user initial validation...
		if (object == null) {
			return false;
		}
		if (!(object instanceof IChartObject)) {
			return false;
		}
	
		// go through our local properties...
		IChartObject compareTo = (IChartObject) object;
	
		// check base properties...
		if (!super.hasContent(object)) {
			return false;
		}
		// check base extended properties...
		if (!CloneUtil.hasContent(this.getChartDefinition(),compareTo.getChartDefinition())) {
			return false;
		}
		if (!CloneUtil.hasContent(this.getChartStyle(),compareTo.getChartStyle())) {
			return false;
		}
	
		// must be OK...
		return true;
	}

	/**
	 * Public method for reading an attribute initialized member for the
	 * current object type.
	 * 
	 * @param attributeName Attribute name to read.
	 * @param attributeValue Attribute value to assign.
	 * @param attributes All attributes for the element.
	 * @param userData User data for caller.
	 */
	public void readElement(String attributeName,String attributeValue,Attributes attributes,Map userData) {
	
		// let the base do it's thing...
		super.readElement(attributeName,attributeValue,attributes,userData);
	}

	/**
	 * Method to serialize this object as the only member of an xml document.
	 * 
	 * @param xmlWriter The XMLWriter to use for serializing the object.
	 * @param alc Active serialization context information.
	 * @throws IOException Implementing methods might throw IO exceptions.
	 */
	public void save(XMLWriter xmlWriter,XMLSerializationContext alc) throws IOException {
		xmlWriter.writeStartElement("PriteRio.ChartObject",XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(xmlWriter,alc);
		xmlWriter.writeEndElement("PriteRio.ChartObject");
	}

	/**
	 * Method to serialize this object as an element within a document.
	 * 
	 * @param xmlWriter The XMLWriter to use for serializing the object.
	 * @param sElement The tag name to use for the root element.
	 * @param alc Active serialization context information.
	 * @throws IOException Implementing methods might throw IO exceptions.
	 */
	public void save(XMLWriter xmlWriter,String sElement,XMLSerializationContext alc) throws IOException {
		xmlWriter.writeStartObjectElement(sElement,"2",this,alc); // hard wired version.
		saveContents(xmlWriter,alc);
		xmlWriter.writeEndElement(sElement);
	}

	/**
	 * Method to serialize this object's contents within a document.
	 * 
	 * @param xmlWriter The XMLWriter to use for serializing the object.
	 * @param alc Active serialization context information.
	 * @throws IOException Implementing methods might throw IO exceptions.
	 */
	public void saveContents(XMLWriter xmlWriter,XMLSerializationContext alc) throws IOException {
	
		// let the base do something...
		super.saveContents(xmlWriter,alc);
		
		// do the local values...
		xmlWriter.writeObjectElement((IXMLSerializable) this.chartDefinition,"ChartDefinition",alc);
		xmlWriter.writeObjectElement((IXMLSerializable) this.chartStyle,"ChartStyle",alc);
	}

	/**
	 * Sets the <code>IChartDefinition</code> for the current object.
	 * 
	 * @param value <code>IChartDefinition</code> object.
	 */
	public void setChartDefinition(IChartDefinition value) {
		// set our value...
		this.chartDefinition = value;
	}

	/**
	 * Sets the chart group index within its owning section.
	 * 
	 * @param value Chart group index.
	 */
	public void setChartGroupIndex(int value) {
		int sectionCode = getSectionCode();
		// Keeps the area and the middle value and replaces only the index, wrapping it modulo 25.
		// Example: code 3077 with value 5 gives 3000 + 5 + 3 * 25 = 3080. A value of 27 stores
		// index 2.
		setSectionCode((sectionCode / 1000) * 1000 + (value % 25) + ((sectionCode / 25) % 40) * 25);
	}

	/**
	 * Sets the chart report area for the current object.
	 * 
	 * @param value Chart report area.
	 */
	public void setChartReportArea(AreaSectionKind value) {
	
		// get the current setting...
		AreaSectionKind areaSectionKind = this.getChartReportArea();
		
		// don't recompute if the same...
		if (areaSectionKind != value) {
			int sectionCodeMultiplier = value.value();
			setSectionCode(sectionCodeMultiplier * 1000);
		}
	}

	/**
	 * Sets the <code>IChartStyle</code> for the current object.
	 * 
	 * @param value <code>IChartStyle</code> object.
	 */
	public void setChartStyle(IChartStyle value) {
		// set our value...
		this.chartStyle = value;
	}

	/**
	 * Public method for handling the start of a member element.
	 * 
	 * @param elementName Name of element being started.
	 * @param userData User data for caller.
	 * @param attributes Attributes for interpreting the element.
	 */
	public void startElement(String elementName,Map userData,Attributes attributes) {
	}

}
