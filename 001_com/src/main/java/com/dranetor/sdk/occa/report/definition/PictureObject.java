/*
 * The picture element of a report, extending GraphicObject with image bytes, an image type, a
 * location string and an optional location condition formula. Loading sends the two nested objects
 * through createMember and the simple values through readElement, and GraphicObject handles the
 * other names. Saving appends the four picture fields after the inherited content. Setters route
 * writes through the inherited controllableMixin, and the repository methods work from the
 * inherited linked URI and the controller interface.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Properties;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PictureObject extends GraphicObject
    implements IPictureObject, IRepositoryObjectInternal, IXMLSerializable
{

    /**
     * setPictureType turns null into unknown, which lets hasContent call equals on this field.
     */
    private PictureType pictureType;
    /**
     * May be null. copyTo builds a new ByteArray from it when the deep flag is set and shares the
     * reference otherwise.
     */
    private IByteArray pictureData;
    private String graphicLocation;
    /**
     * Any formula assigned through setGraphicLocationFormula is marked with the location condition
     * type.
     */
    private IConditionFormula graphicLocationFormula;
    private static final String pictureTypeKey = "PictureType";
    private static final String pictureDataKey = "PictureData";
    private static final String graphicLocationKey = "GraphicLocation";
    private static final String graphicLocationFormulaKey = "GraphicLocationFormula";

    /**
     * Marks the object as a picture through setKind after the picture fields are set to their
     * defaults.
     */
    public PictureObject()
    {
        pictureType = PictureType.unknown;
        pictureData = null;
        graphicLocation = null;
        graphicLocationFormula = null;
        setKind(ReportObjectKind.picture);
    }

    /**
     * Fields start at the defaults, then the source's copyTo fills this object. Unlike the no-arg
     * constructor, this one does not call setKind.
     */
    public PictureObject(IPictureObject ipictureobject)
    {
        pictureType = PictureType.unknown;
        pictureData = null;
        graphicLocation = null;
        graphicLocationFormula = null;
        ipictureobject.copyTo(this, true);
    }

    public Object clone(boolean flag)
    {
        PictureObject pictureobject = new PictureObject();
        copyTo(pictureobject, flag);
        return pictureobject;
    }

    /**
     * Copies the GraphicObject part first, then checks for IPictureObject before casting the
     * target to PictureObject. With the flag set, the bytes and the formula are copied into new
     * objects; with it clear, the target shares this object's references.
     */
    public void copyTo(Object obj, boolean flag)
    {
        super.copyTo(obj, flag);
        if(!(obj instanceof IPictureObject))
            throw new ClassCastException();
        PictureObject pictureobject = (PictureObject)obj;
        // A deep copy wraps the result of getBytes() in a new ByteArray. A null pictureData always
        // passes null to the setter.
        if(pictureData != null && flag)
            pictureobject.setPictureData(new ByteArray(pictureData.getBytes()));
        else
            pictureobject.setPictureData(pictureData);
        if(graphicLocationFormula != null && flag)
        {
            // Reuses the target's existing formula when CloneUtil.canCopyTo allows it, and
            // otherwise sets a full clone. Either way the target ends up with a formula of its
            // own.
            if(CloneUtil.canCopyTo(graphicLocationFormula, pictureobject.getGraphicLocationFormula()))
                graphicLocationFormula.copyTo(pictureobject.getGraphicLocationFormula(), flag);
            else
                pictureobject.setGraphicLocationFormula((IConditionFormula)graphicLocationFormula.clone(true));
        } else
        {
            pictureobject.setGraphicLocationFormula(graphicLocationFormula);
        }
        // Goes through the setter, so a null type would become unknown on the target.
        pictureobject.setPictureType(pictureType);
        // The cast above has already succeeded when this runs, so the check always passes and the
        // location string is always copied.
        if(obj instanceof PictureObject)
            ((PictureObject)obj).setGraphicLocation(graphicLocation);
    }

    /**
     * The nested PictureData object is stored directly, bypassing setPictureData, and is cast to
     * IByteArray. A GraphicLocationFormula is kept only if it is an IConditionFormula, and goes
     * through the setter so its type is stamped. Both return the created object to the loader, and
     * all other names go to GraphicObject.
     */
    public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean aflag[])
    {
        if(s.equals("PictureData"))
        {
            Object obj = ClassFactory.createObject(attributes, xmlserializationcontext, aflag);
            if(obj != null)
                pictureData = (IByteArray)obj;
            return obj;
        }
        if(s.equals("GraphicLocationFormula"))
        {
            Object locationFormula = ClassFactory.createObject(attributes, xmlserializationcontext, aflag);
            if(locationFormula != null && (locationFormula instanceof IConditionFormula))
                setGraphicLocationFormula((IConditionFormula)locationFormula);
            return locationFormula;
        } else
        {
            return super.createMember(s, attributes, xmlserializationcontext, map, aflag);
        }
    }

    public void endElement(String s, Map map)
    {
    }

    public PictureType getPictureType()
    {
        return pictureType;
    }

    public IByteArray getPictureData()
    {
        return pictureData;
    }

    /**
     * Needs a PictureObject, not just an IPictureObject, and the inherited content must match too.
     * The bytes are compared through ByteArray.hasContent, and the location strings through
     * CloneUtil.equalStrings. Two formulas match when their text, syntax and null treatment match.
     * Two null formulas count as equal; one null against a formula does not.
     */
    public boolean hasContent(Object obj)
    {
        if(obj == null)
            return false;
        if(!(obj instanceof PictureObject))
            return false;
        PictureObject pictureobject = (PictureObject)obj;
        if(!super.hasContent(pictureobject))
            return false;
        if(!pictureType.equals(pictureobject.getPictureType()))
            return false;
        if(pictureData != null)
        {
            if(!((ByteArray)pictureData).hasContent(pictureobject.getPictureData()))
                return false;
        } else
        if(pictureobject.getPictureData() != null)
            return false;
        // obj has already been checked as a PictureObject, so this block always runs.
        if(obj instanceof PictureObject)
        {
            if(!CloneUtil.equalStrings(graphicLocation, pictureobject.getGraphicLocation()))
                return false;
            if((graphicLocationFormula != null) & (pictureobject.getGraphicLocationFormula() != null))
            {
                if(!CloneUtil.equalStrings(graphicLocationFormula.getText(), pictureobject.getGraphicLocationFormula().getText()))
                    return false;
                if(graphicLocationFormula.getSyntax() != pictureobject.getGraphicLocationFormula().getSyntax())
                    return false;
                if(graphicLocationFormula.getFormulaNullTreatment() != pictureobject.getGraphicLocationFormula().getFormulaNullTreatment())
                    return false;
            } else
            if(graphicLocationFormula != null && pictureobject.getGraphicLocationFormula() == null)
                return false;
            if(graphicLocationFormula == null && pictureobject.getGraphicLocationFormula() != null)
                return false;
        }
        return true;
    }

    /**
     * GraphicObject sees every element first. An unrecognised PictureType text makes from_string
     * throw IndexOutOfBoundsException. GraphicLocation text is stored directly without going
     * through the setter.
     */
    public void readElement(String elementName, String value, Attributes attributes, Map map)
    {
        super.readElement(elementName, value, attributes, map);
        if(elementName.equals("PictureType"))
            pictureType = PictureType.from_string(value);
        else
        if(elementName.equals("GraphicLocation"))
            graphicLocation = value;
    }

    /**
     * Same standalone layout as the format class: the element name is fixed and the header
     * attributes come from the runtime class name.
     */
    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        String s = "PriteRio.PictureObject";
        Properties map = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
        xmlwriter.writeStartElement(s, map);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    /**
     * Inherited content is written first, then type, bytes, location and formula in that order.
     * The two object fields are passed on even when null.
     */
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        super.saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEnumElement("PictureType", pictureType, null);
        xmlwriter.writeObjectElement((IXMLSerializable)pictureData, "PictureData", xmlserializationcontext);
        xmlwriter.writeTextElement("GraphicLocation", graphicLocation, null);
        xmlwriter.writeObjectElement((IXMLSerializable)graphicLocationFormula, "GraphicLocationFormula", xmlserializationcontext);
    }

    /**
     * The null check happens inside the change, so a null argument stores unknown.
     */
    public void setPictureType(final PictureType type)
    {
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
                if(type == null)
                    pictureType = PictureType.unknown;
                else
                    pictureType = type;
            }
        });
    }

    public void setPictureData(final IByteArray data)
    {
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
                pictureData = data;
            }
        });
    }

    public void startElement(String s, Map map, Attributes attributes)
    {
    }

    public IConditionFormula getGraphicLocationFormula()
    {
        return graphicLocationFormula;
    }

    /**
     * Besides storing the formula, it sets the formula's condition type to location, replacing
     * whatever type it had. Passing null clears the formula.
     */
    public void setGraphicLocationFormula(final IConditionFormula formula)
    {
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
                graphicLocationFormula = formula;
                if(graphicLocationFormula != null)
                    graphicLocationFormula.setConditionFormulaType(PictureFormatConditionFormulaType.location);
            }
        });
    }

    public String getGraphicLocation()
    {
        return graphicLocation;
    }

    public void setGraphicLocation(final String location)
    {
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
                graphicLocation = location;
            }
        });
    }

    /**
     * The visitor may return a different formula, and that result replaces the field.
     */
    public void enumerateMembers(IMemberVisitor imembervisitor)
    {
        super.enumerateMembers(imembervisitor);
        graphicLocationFormula = imembervisitor.visit(graphicLocationFormula, true);
    }

    /**
     * True only for a non-null, non-empty linked URI. For example, "" gives false.
     */
    public boolean isConnected()
    {
        String s = getLinkedURI();
        return s != null && s.length() > 0;
    }

    /**
     * Clears the link with null, which isConnected treats as not connected.
     */
    public void disconnect()
    {
        setLinkedURI(null);
    }

    /**
     * Casts the controller interface to IEROMControllerInterface and asks its repository service
     * to refresh this object. A controller of another type makes the cast throw
     * ClassCastException.
     */
    public void refresh()
    {
        ((IEROMControllerInterface)controllableMixin.getControllerInterface()).getRepositoryService().refreshRepositoryObject(this);
    }
}
