/*
 * Keeps an ordered list of table links and moves it to and from XML. While loading, createMember
 * makes each child through ClassFactory and appends it only for the TableLink tag. The overridden
 * add methods admit only non-null ITableLink objects, which makes the cast in getTableLink hold.
 * find locates a link by its source and target aliases. save writes each link as a TableLink
 * child, either inside a PriteRio.TableLinks root with header attributes from the class name, or
 * inside a tag the caller supplies.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class TableLinks extends ReportSDKVector implements IXMLSerializable, IClone
{
    /**
     * Creates a TableLinks with the contents of @@tableLinks.
     * @param tableLinks TableLinks to create this TableLinks from.
     */
    public TableLinks(TableLinks tableLinks)
    {
        // A null argument throws NullPointerException. The inherited copyTo does the copy, with
        // deep set to true.
        tableLinks.copyTo(this, true);
    }

    /**
     * Creates an empty TableLinks.
     */
    public TableLinks()
    {
    }

    public Object createMember(String tagName, Attributes attrs, XMLSerializationContext ctx, 
                               Map inheritedAttributes, boolean[] isReference)
    {
        // Creation happens for any tag, but only a non-null member under TableLink joins the list;
        // every created member is returned. A TableLink child that is not an ITableLink makes add
        // throw ClassCastException.
        Object member = ClassFactory.createObject(attrs, ctx, isReference);
        if (tagName.equals("TableLink") && member != null)
        {
            this.add(member);
        }

        return member;
    }

    public void endElement(String tagName, Map ctx) {}

    public int find(String sourceTableAlias, String targetTableAlias, boolean matchEitherDirection)
    {
        // Gives the index of the first link whose aliases match ignoring case, otherwise -1. For a
        // link from "Sales" to "Regions", find("REGIONS", "sales", true) returns its index through
        // the reversed check, while the same call with false does not match it. Null links and
        // links with a null alias are passed over.
        if (sourceTableAlias == null || targetTableAlias == null) return -1;
        int count = this.size();
        for (int i=0; i<count; i++)
        {
            ITableLink tableLink = getTableLink(i);
            if (tableLink == null) continue;

            String sourceAlias = tableLink.getSourceTableAlias();
            String targetAlias = tableLink.getTargetTableAlias();
            if (sourceAlias == null || targetAlias == null) continue;
            if (sourceAlias.equalsIgnoreCase(sourceTableAlias) && targetAlias.equalsIgnoreCase(targetTableAlias))
            {
                return i;
            }
            if (matchEitherDirection)
            {
                if (sourceAlias.equalsIgnoreCase(targetTableAlias) && targetAlias.equalsIgnoreCase(sourceTableAlias))
                {
                    return i;
                }
            }
        }

        return -1;
    }

    public ITableLink getTableLink(int index)
    {
        return (ITableLink)get(index);
    }

    public void readElement(String tagName, String value, Attributes attrs, Map ctx) {}

    public void save(XMLWriter output, XMLSerializationContext ctx) throws IOException
    {
        output.writeStartElement("PriteRio.TableLinks", 
                                 XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));

        this.saveContents(output, ctx);

        output.writeEndElement("PriteRio.TableLinks");
    }

    public void save(XMLWriter output, String tagName, XMLSerializationContext ctx) throws IOException
    {
        output.writeStartObjectElement(tagName, "2", this, ctx);
        this.saveContents(output, ctx);
        output.writeEndElement(tagName);
    }

    public void saveContents(XMLWriter output, XMLSerializationContext ctx) throws IOException
    {
        // Every link is saved under the TableLink tag through its own save, so each stored link
        // must also be an IXMLSerializable for the cast below to succeed.
        int count = this.size();
        for (int i=0; i<count; i++)
        {
            ((IXMLSerializable)getTableLink(i)).save(output, "TableLink", ctx);
        }
    }

    public void startElement(String tagName, Map ctx, Attributes attrs) {}

    /**
     * @see java.util.Collection#add
     */
    public boolean add(Object obj)
    {
        // Null throws NullPointerException and a non-ITableLink throws ClassCastException, so the
        // list holds only real links.
        if (obj == null)
        {
            // program bug - ITableLink cannot be null
            throw new NullPointerException();
        }
         
        if (!(obj instanceof ITableLink))
        {           
            // program bug - only ITableLink can be added to a TableLinks
            throw new ClassCastException();
        }

        return super.add(obj);
    }

    /**
     * @see java.util.List#add(int,Object)
     */
    public void add(int index, Object obj)
    {
        // This overload applies the same two checks before inserting at index; an out-of-range
        // index is handled by the inherited add.
        if (obj == null)
        {
            // program bug - ITableLink cannot be null
            throw new NullPointerException();
        }
        
        if (!(obj instanceof ITableLink))
        {           
            // program bug - only ITableLink can be added to a TableLinks
            throw new ClassCastException();
        }

        super.add(index, obj);
    }
}
