/*
 * Report area model holding a name, a section kind, a lazily created Sections collection and an
 * area format. The name and format setters first forward the new value to the area controller when
 * ControllableHelper reports an enabled controller, and only then store it. Children created or
 * assigned here receive the controller through the shared ControllableMixin. Copying, content
 * comparison, XML reading (createMember for child objects, readElement for text) and XML writing
 * all walk the same properties.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.application.ReportAreaPropertyEnum;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class Area implements IArea, IClone, IXMLSerializable, IControllable {

	public Area() {
		controllableMixin = new ControllableMixin(this);
	}

	public Area(IArea a____copyFrom) {
		// The mixin must exist before copying because copyTo calls setName and setFormat on this
		// object, and those setters read controllableMixin.
		controllableMixin = new ControllableMixin(this);
		a____copyFrom.copyTo(((Object)(this)),true);
	}

	/**
	 * A deep clone gets its own sections and format. A shallow clone shares the same Sections and
	 * format instances with this area.
	 */
	public Object clone(boolean a____deep) {
		IArea a___tmp = new Area();
		copyTo(((Object)(a___tmp)),a____deep);
		return a___tmp;
	}

	/**
	 * When deep, the copy goes into the target's existing sections and format in place if
	 * CloneUtil.canCopyTo allows it. Otherwise the target is given clones obtained through the
	 * getters, which create missing children on demand.
	 */
	public void copyTo(Object ____copyTo,boolean a____deep) {
		if ( ____copyTo == null )
			throw new NullPointerException();
		if ( ! ( ____copyTo instanceof IArea ) )
			throw new ClassCastException();
		IArea a___tmp = (IArea)(____copyTo);
		a___tmp.setName(name);
		a___tmp.setKind(kind);
		if (a____deep) {
			if (CloneUtil.canCopyTo(sections, a___tmp.getSections()))
				sections.copyTo(a___tmp.getSections(),a____deep);
			else
				a___tmp.setSections((Sections)(getSections().clone(a____deep)));
			if (CloneUtil.canCopyTo(format, a___tmp.getFormat()))
				format.copyTo(a___tmp.getFormat(),a____deep);
			else
				a___tmp.setFormat((IAreaFormat)(getFormat().clone(a____deep)));
		} else {
			a___tmp.setSections(getSections());
			a___tmp.setFormat(getFormat());
		}

	}

	/**
	 * The object is built from the XML attributes before the element name is checked. An
	 * unrecognized element still yields an object, which is returned but not stored. A null result
	 * leaves the current child in place.
	 */
	public Object createMember(String a____name,Attributes a____attributes,XMLSerializationContext a____inputContext,Map a_____objs,boolean a_____idIsDeep[]) {
		Object a___tmp = ClassFactory.createObject(a____attributes,a____inputContext,a_____idIsDeep);
		if (a____name.equals("Sections")) {
			if (a___tmp != null)
				sections = (Sections)(a___tmp);
		} else if (a____name.equals("Format")) {
			if (a___tmp != null)
				format = (IAreaFormat)(a___tmp);
		}
			return a___tmp;
	}

	public void endElement(String a____element,Map a_____objs) {
	}

	public IAreaFormat getFormat() {
		if (format == null) {
			format = new AreaFormat();
			controllableMixin.propagateController(format);
		}
		return format;
	}

	public AreaSectionKind getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public Sections getSections() {
		if (sections == null) {
			sections = new Sections();
			controllableMixin.propagateController(sections);
		}
		return sections;
	}

	/**
	 * Kind is compared by identity, which works because AreaSectionKind only hands out shared
	 * instances; name is compared case-insensitively. Calling getSections and getFormat here
	 * creates an empty child on this area if none existed.
	 */
	public boolean hasContent(Object ____hasContentObj) {
		if ( ____hasContentObj == null )
			return false;
		if ( ! ( ____hasContentObj instanceof IArea ) )
			return false;
		IArea a___tmp = (IArea)(____hasContentObj);
		if (kind != a___tmp.getKind())
		{
			return false;
		}
		if (!CloneUtil.equalStringsIgnoreCase(name, a___tmp.getName()))
		{
			return false;
		}
		if (!CloneUtil.hasContent(((Object)(getSections())),((Object)(a___tmp.getSections()))))
		{
			return false;
		}
		if (!CloneUtil.hasContent(((Object)(getFormat())),((Object)(a___tmp.getFormat()))))
		{
			return false;
		}
		return true;
	}

	/**
	 * AreaPairType is only held until the following AreaType element, which decodes the kind from
	 * both values. The two elements must arrive in that order, or the kind is read with a null
	 * pair type. Clearing pairType keeps it out of any later kind.
	 */
	public void readElement(String a____element,String a____content,Attributes a____attributes,Map a_____objs) {
		if (a____element.equals("Name"))
			name = a____content;
		else if (a____element.equals("AreaPairType"))
			pairType = a____content;
		else if (a____element.equals("AreaType"))
		{
			kind = XMLSerializationHelper.readAreaSectionKind(pairType, a____content, a____attributes);
			pairType = null;
		}

	}

	/**
	 * Writes a top-level element with header attributes. The tagged overload below instead
	 * registers this object in the output context under an id and emits xsi:type and id
	 * attributes.
	 */
	public void save(XMLWriter a____outputStream,XMLSerializationContext a____outputContext) throws IOException {
		a____outputStream.writeStartElement("PriteRio.Area",XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(a____outputStream,a____outputContext);
		a____outputStream.writeEndElement("PriteRio.Area");
	}

	public void save(XMLWriter a____outputStream,String a____tag,XMLSerializationContext a____outputContext) throws IOException {
		Properties a____attributes = new Properties();
		a____attributes.setProperty("xsi:type",XMLConverter.getXMLFromClassName(getClass().getName()));
		int id=a____outputContext.getObjectID(((Object)(this)));
		a____outputContext.setObject(id, ((Object)(this)));
		a____attributes.setProperty("id", String.valueOf(id));
		a____attributes.setProperty("xmlns:crs","urn:crystal-reports:schemas");
		a____outputStream.writeStartElement(a____tag, a____attributes);
		saveContents(a____outputStream,a____outputContext);
		a____outputStream.writeEndElement(a____tag);
	}

	/**
	 * Writes the fields directly rather than through the lazy getters, so a missing sections or
	 * format reaches writeObjectElement as null.
	 */
	public void saveContents(XMLWriter a____outputStream,XMLSerializationContext a____outputContext) throws IOException {
		a____outputStream.writeObjectElement((IXMLSerializable)(sections),"Sections",a____outputContext);
		a____outputStream.writeTextElement("Name",name, null);
		XMLSerializationHelper.writeAreaSectionKind(a____outputStream,kind,a____outputContext);
		a____outputStream.writeObjectElement((IXMLSerializable)(format),"Format",a____outputContext);
	}

	/**
	 * The controller is told before the field changes. The outgoing format is detached from the
	 * controller, and the new one inherits it only if this area has one. A ReportSDKException from
	 * the controller is rethrown unchecked and leaves the old format in place.
	 */
	public void setFormat(IAreaFormat __override__format) {
		try {
			// check to see if property is controlled
			if (ControllableHelper.hasEnabledController(this)) {
				((IEROMControllerInterface)(controllableMixin.getControllerInterface()))
						.getReportAreaController()
						.setProperty(this,
						ReportAreaPropertyEnum.format, __override__format);			
			}
			if (format instanceof IControllable) {
				IControllable cFormat = (IControllable)format;
				ControllableMixin eMixin = cFormat.getControllableMixin();
				eMixin.setControllerInterface(null);
			}
			format = __override__format;
			
			if (controllableMixin.getControllerInterface() != null) {
				controllableMixin.propagateController(format);
			}
		} catch (ReportSDKException ex) {
			throw new ReportSDKRuntimeException(ex);
		}
	}

	public void setKind(AreaSectionKind a____kind) {
		if ( a____kind == null )
			throw new IllegalArgumentException();
		else
			kind = a____kind;
	}

	public void setName(String __override__name) {
		try {
			// check to see if property is controlled
			if (ControllableHelper.hasEnabledController(this)) {
				((IEROMControllerInterface)(controllableMixin.getControllerInterface()))
						.getReportAreaController()
						.setProperty(this, ReportAreaPropertyEnum.name, __override__name);			
			}
			name = __override__name;
		} catch (ReportSDKException ex) {
			throw new ReportSDKRuntimeException(ex);
		}		
	}

	/**
	 * Unlike setFormat, this neither notifies a controller nor propagates one to the new sections.
	 */
	public void setSections(Sections a____sections) {
		sections = a____sections;
	}

	public void startElement(String a____element,Map a_____objs,Attributes a____attributes) {
	}
	
	public ControllableMixin getControllableMixin() {
		return this.controllableMixin;
	}

	/**
	 * The assertion only fires when assertions are enabled; otherwise the call does nothing.
	 */
	public void doControllerModification(Object featureToModify) {
		assert false : "Area.doControllerModification should not be called";
	}

	public boolean isDirectlyControllable() {
		return true;
	}

	public void enumerateMembers(IMemberVisitor a____receiver) {
		sections = a____receiver.<Sections>visit((sections),true);
		format = a____receiver.<IAreaFormat>visit((format),true);
	}

	private Sections sections = null;
	private IAreaFormat format = null;
	private String name = null;
	private AreaSectionKind kind = AreaSectionKind.invalid;
	/**
	 * Holds the AreaPairType text between readElement calls until AreaType arrives.
	 */
	private String pairType = null;
	protected final ControllableMixin controllableMixin;
}
