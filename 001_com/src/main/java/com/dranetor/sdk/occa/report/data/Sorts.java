package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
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

/**
 * Holds a list of sorts.
 *
 */
public class Sorts extends ReportSDKVector<ISort> implements IClone, IXMLSerializable
{
    /**
     * Fills this list from the given list with a deep copy. A null argument throws
     * NullPointerException.
     */
    public Sorts(Sorts sorts)
    {
        sorts.copyTo(this,true);
    }

    public Sorts()
    {
    }

    /**
     * Create a new member of this class.
     *
     * @param name The name of the new object's element.
     * @param attrs The new object's attributes.
     * @param serializationContext The context for this serialization.
     * @param deferred Map of deferred members.
     * @param itemHandled boolean[] (one element) to receive the item handled boolean.
     * @return The created object.
     */
    public Object createMember(String name, Attributes attrs,
        XMLSerializationContext serializationContext, Map deferred,
        boolean[] itemHandled)
    {
        // The object is created before the name is checked, so a non-"Sort" element is still built
        // and returned but is not added to the list.
        Object ret = ClassFactory.createObject(attrs,serializationContext,itemHandled);

        if ((name.equals("Sort")) && (ret != null))
        {
            // Elements are added in document order, and saveContents writes them in index order,
            // so the order survives a round trip.
            add((ISort)ret);
        }

        return ret;
    }

    /**
     * @see com.dranetor.xml.serialization.IXMLSerializable#endElement(String, Map)
     */
    public void endElement(String name, Map deferred)
    {
        return;
    }

    /**
     * This function returns a Sort object.
     * @param index The position of the sort in this list.
     * @return The ISort object.
     */
    public ISort getSort(int index)
    {
        return get(index);
    }

    /**
     * @see com.dranetor.xml.serialization.IXMLSerializable#readElement(String, String, Attributes, Map)
     */
    public void readElement(String name, String text, Attributes attrs, Map deferred)
    {
        return;
    }

    // IXMLSerializable methods
    public void save(XMLWriter xml, XMLSerializationContext serializationContext) throws IOException
    {
        xml.writeStartElement("PriteRio.Sorts", XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xml, serializationContext);
        xml.writeEndElement("PriteRio.Sorts");
    }

    public void save(XMLWriter xml, String name, XMLSerializationContext serializationContext) throws IOException
    {
        xml.writeStartObjectElement(name, "2", this, serializationContext);
        saveContents(xml, serializationContext);
        xml.writeEndElement(name);
    }


    public void saveContents(XMLWriter xml, XMLSerializationContext serializationContext) throws IOException
    {
        int sortCount = size();
        for (int i = 0; i < sortCount; i++)
        {
            ((IXMLSerializable)get(i)).save(xml, "Sort", serializationContext);
        }
    }

    public void startElement(String name, Map deferred, Attributes attrs)
    {
        return;
    }

    /**
     * Only the data definition's record sort list forwards additions to the record sort
     * controller. Any other list is not expected to reach this point.
     */
    protected void doControllerAdd(int index, ISort member) throws ReportSDKException
    {
        IEROMControllerInterface controller = (IEROMControllerInterface) m_controllableMixin.getControllerInterface();
        if (this == controller.getDataDefController().getDataDefinition().getRecordSorts())
        {
            controller.getRecordSortController().add(index, member);
        }
        else
        {
            assert (false); // We should never get here
        }
    }

    protected void doControllerRemove(int index) throws ReportSDKException
    {
        IEROMControllerInterface controller = (IEROMControllerInterface) m_controllableMixin.getControllerInterface();
        if (this == controller.getDataDefController().getDataDefinition().getRecordSorts())
        {
            // The controller is given the sort object itself rather than the index, so get(index)
            // must still return it here, before the element is taken out of the list.
            controller.getRecordSortController().remove(get(index));
        }
        else
        {
            assert (false); // We should never get here
        }
    }

    /**
     * Unlike Sort, a sort list always reports itself as controllable, whatever its parent.
     */
    public boolean isDirectlyControllable()
    {
        return true;
    }

}
