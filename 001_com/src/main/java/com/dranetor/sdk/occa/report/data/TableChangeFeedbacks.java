/*
 * Keeps an ordered list of table change feedback entries and reads and writes it as XML, one
 * TableChangeFeedback element per entry. Reading appends each created entry through createMember,
 * and saving walks the list by index, so the written order is the list order.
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

public class TableChangeFeedbacks extends ReportSDKVector<ITableChangeFeedback>
    implements IXMLSerializable, IClone
{
    // Name of elements in a TableChangeFeedbacks collection
    private final String TABLE_CHANGE_FEEDBACK_ELEMENT = "TableChangeFeedback";

    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    public TableChangeFeedbacks( TableChangeFeedbacks tcf )
    {
        // Fills the new list through the source's copyTo with deep copying.
        tcf.copyTo(this, true);
    }

    public TableChangeFeedbacks( )
    {
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public methods
    public ITableChangeFeedback getTableChangeFeedback( int index )
    {
        // Typed accessor that delegates to the inherited get.
        return super.get( index );
    }

    public Object createMember(String s, Attributes attributes,
        XMLSerializationContext xmlSerializationContext, java.util.Map map,
        boolean[] nma)
    {
        Object o = ClassFactory.createObject(attributes,
                                             xmlSerializationContext, nma);
        // Only elements with this name become entries, and a null result from ClassFactory is
        // skipped, so reading never appends null.
        if (s.equals(TABLE_CHANGE_FEEDBACK_ELEMENT))
        {
            if (o != null) {
                this.add((ITableChangeFeedback)o);
            }
        }

        return o;
    }

    public void readElement(String s, String str,
        Attributes attributes, java.util.Map map)
    {
    }

    public void endElement(String s, java.util.Map map)
    {
    }

    public void startElement(String str, java.util.Map map, Attributes attributes)
    {
    }

    public void save(XMLWriter xw,
        XMLSerializationContext xmlSerializationContext)
        throws java.io.IOException
    {
        // The root name follows the runtime class, so a subclass writes a different root element.
        final String root = XMLConverter.getXMLFromClassName(getClass().getName());
        xw.writeStartElement(root, XMLSerializationHelper.getHeaderAttributes(root));
        this.saveContents(xw, xmlSerializationContext);
        xw.writeEndElement(root);
    }

    public void save(XMLWriter xw, String memberName,
        XMLSerializationContext xmlSerializationContext)
        throws java.io.IOException
    {
		xw.writeStartObjectElement(memberName, "2", this, xmlSerializationContext);
		this.saveContents(xw, xmlSerializationContext);
        xw.writeEndElement(memberName);
    }

    public void saveContents(XMLWriter xw,
        XMLSerializationContext xmlSerializationContext)
        throws java.io.IOException
    {
        // The size is read once before the loop; each entry is cast to IXMLSerializable, so every
        // entry must implement it, as TableChangeFeedback does.
        int localSize = this.size();
        for ( int index = 0; index < localSize; ++index )
        {
            ITableChangeFeedback tcf = this.get(index);

            xw.writeObjectElement((IXMLSerializable)tcf,
                TABLE_CHANGE_FEEDBACK_ELEMENT, xmlSerializationContext);
        }
    }
}
