/*
 * Keeps an ordered list of tables, reads and writes it as XML, and looks tables up by alias.
 * createMember appends each non-null object created under a Table tag. The add overrides accept
 * only non-null ITable objects, which getTable relies on for its cast. findByAlias gives a
 * position and findTableByAlias gives the table itself. save writes every table as a Table child,
 * under either a PriteRio.Tables root or a caller-chosen tag.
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

public class Tables extends ReportSDKVector implements IXMLSerializable, IClone
{
    /**
     * Creates a Tables with the contents of @@tables.
     * @param tables Tables to create this Tables from.
     */
    public Tables(Tables tables)
    {
        // A null argument throws NullPointerException; the inherited copyTo performs a deep copy
        // into this new list.
        tables.copyTo(this, true);
    }

    /**
     * Creates an empty Tables.
     */
    public Tables()
    {
    }

    public Object createMember(String tagName, Attributes attrs, XMLSerializationContext ctx, 
                               Map inheritedAttributes, boolean[] isReference)
    {
        // An object is created for any tag, but only a non-null one under Table is added; it is
        // returned in every case. A Table child that is not an ITable makes add throw
        // ClassCastException.
        Object member = ClassFactory.createObject(attrs, ctx, isReference);
        if (tagName.equals("Table") && member != null)
        {
            this.add(member);
        }

        return member;
    }

    public void endElement(String tagName, Map ctx) {}

    public int findByAlias(String alias)
    {
        // A null alias returns -1 at once. Otherwise this returns the first table whose alias
        // matches ignoring case, skipping tables without an alias; with tables aliased "Orders"
        // and "orders", findByAlias("ORDERS") returns 0.
        if (alias == null)
        {
            return -1; 
        }

        int count = this.size();
        for (int i=0; i<count; i++)
        {
            ITable table = getTable(i);
            if (table == null) continue;

            String tableAlias = table.getAlias();
            if (tableAlias == null) continue;
            if (tableAlias.equalsIgnoreCase(alias))
            {
                return i;
            }
        }

        return -1;
    }

    public ITable findTableByAlias(String alias)
    {
        // Returns null instead of throwing when no table has the alias.
        int index = findByAlias(alias);
        if (index < 0) return null;
        return getTable(index);
    }

    public ITable getTable(int index)
    {
        return (ITable)get(index);
    }

    public void readElement(String tagName, String value, Attributes attrs, Map ctx) {}

    public void save(XMLWriter output, XMLSerializationContext ctx) throws IOException
    {
        output.writeStartElement("PriteRio.Tables", 
                                 XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));

        this.saveContents(output, ctx);

        output.writeEndElement("PriteRio.Tables");
    }

    public void save(XMLWriter output, String tagName, XMLSerializationContext ctx) throws IOException
    {
        output.writeStartObjectElement(tagName, "2", this, ctx);
        this.saveContents(output, ctx);
        output.writeEndElement(tagName);
    }

    public void saveContents(XMLWriter output, XMLSerializationContext ctx) throws IOException
    {
        // Each table is saved through its own save with the Table tag, so every stored table must
        // also implement IXMLSerializable.
        int count = this.size();
        for (int i=0; i<count; i++)
        {
            ((IXMLSerializable)getTable(i)).save(output, "Table", ctx);
        }
    }

    public void startElement(String tagName, Map ctx, Attributes attrs) {}

    /**
     * @see java.util.Collection#add
     */
    public boolean add(Object obj)
    {
        // Null throws NullPointerException and a non-ITable throws ClassCastException before the
        // vector is changed.
        if (obj == null)
        {
            // program bug - ITable cannot be null
            throw new NullPointerException();
        }
         
        if (!(obj instanceof ITable))
        {           
            // program bug - only ITable can be added to a Tables
            throw new ClassCastException();
        }

        return super.add(obj);
    }

    /**
     * @see java.util.List#add(int,Object)
     */
    public void add(int index, Object obj)
    {
        // The same checks are made before inserting at index; index bounds are left to the
        // inherited add.
        if (obj == null)
        {
            // program bug - ITable cannot be null
            throw new NullPointerException();
        }
         
        if (!(obj instanceof ITable))
        {           
            // program bug - only ITable can be added to a Tables
            throw new ClassCastException();
        }

        super.add(index, obj);
    }
}
