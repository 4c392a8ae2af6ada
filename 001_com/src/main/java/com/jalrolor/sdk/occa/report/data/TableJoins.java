/*
 * Holds an ordered list of table joins and reads and writes it as XML. During loading,
 * createMember builds each child object through ClassFactory and appends it when its tag is
 * TableJoin. The overridden add methods let only non-null ITableJoin objects in, so getTableJoin
 * can cast every element. find looks up a join by its two table aliases. save writes each join as
 * a TableJoin child, either under a PriteRio.TableJoins root whose header attributes come from the
 * class name, or under a tag the caller chooses.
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

public class TableJoins extends ReportSDKVector implements IXMLSerializable, IClone
{
    /**
     * Creates a TableJoins with the contents of @@tableJoins.
     * @param tableJoins TableJoins to create this TableJoins from.
     */
    public TableJoins(TableJoins tableJoins)
    {
        // A null argument throws NullPointerException. The copy itself is done by the inherited
        // copyTo with deep set to true.
        tableJoins.copyTo(this, true);
    }

    /**
     * Creates an empty TableJoins.
     */
    public TableJoins()
    {
    }

    public Object createMember(String tagName, Attributes attrs, XMLSerializationContext ctx, 
                               Map inheritedAttributes, boolean[] isReference)
    {
        // The object is created from the attributes whatever the tag is, but only TableJoin
        // children are added; the created object is returned either way. If a TableJoin child does
        // not produce an ITableJoin, add throws ClassCastException.
        Object member = ClassFactory.createObject(attrs, ctx, isReference);
        if (tagName.equals("TableJoin") && member != null)
        {
            this.add(member);
        }

        return member;
    }

    public void endElement(String tagName, Map ctx) {}

    public int find(String sourceTableAlias, String targetTableAlias, boolean matchEitherDirection)
    {
        // Returns the index of the first join whose aliases match ignoring case, or -1 if none
        // does. For a join from "Orders" to "Customers", find("orders", "CUSTOMERS", false)
        // returns its index, while find("Customers", "Orders", ...) matches only when
        // matchEitherDirection is true. Joins with a null alias are skipped.
        if (sourceTableAlias == null || targetTableAlias == null) return -1;
        int count = this.size();
        for (int i=0; i<count; i++)
        {
            ITableJoin tableJoin = getTableJoin(i);
            if (tableJoin == null) continue;

            String sourceAlias = tableJoin.getSourceTableAlias();
            String targetAlias = tableJoin.getTargetTableAlias();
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

    public ITableJoin getTableJoin(int index)
    {
        return (ITableJoin)get(index);
    }

    public void readElement(String tagName, String value, Attributes attrs, Map ctx) {}

    public void save(XMLWriter output, XMLSerializationContext ctx) throws IOException
    {
        output.writeStartElement("PriteRio.TableJoins", 
                                 XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));

        this.saveContents(output, ctx);

        output.writeEndElement("PriteRio.TableJoins");
    }

    public void save(XMLWriter output, String tagName, XMLSerializationContext ctx) throws IOException
    {
        output.writeStartObjectElement(tagName, "2", this, ctx);
        this.saveContents(output, ctx);
        output.writeEndElement(tagName);
    }

    public void saveContents(XMLWriter output, XMLSerializationContext ctx) throws IOException
    {
        // Each element is written through its own save with the TableJoin tag, so the cast below
        // requires every stored join to also implement IXMLSerializable.
        int count = this.size();
        for (int i=0; i<count; i++)
        {
            ((IXMLSerializable)getTableJoin(i)).save(output, "TableJoin", ctx);
        }
    }

    public void startElement(String tagName, Map ctx, Attributes attrs) {}

    /**
     * @see java.util.Collection#add
     */
    public boolean add(Object obj)
    {
        // Both add overloads apply the element rule before the inherited vector sees the object:
        // null throws NullPointerException, and anything that is not an ITableJoin throws
        // ClassCastException.
        if (obj == null)
        {
            // program bug - ITableJoin cannot be null
            throw new NullPointerException();
        }
         
        if (!(obj instanceof ITableJoin))
        {           
            // program bug - only ITableJoin can be added to a TableJoins
            throw new ClassCastException();
        }

        return super.add(obj);
    }

    /**
     * @see java.util.List#add(int,Object)
     */
    public void add(int index, Object obj)
    {
        // These are the same checks as add(Object), made before inserting at index; the index
        // bounds are left to the inherited add.
        if (obj == null)
        {
            // program bug - ITableJoin cannot be null
            throw new NullPointerException();
        }
         
        if (!(obj instanceof ITableJoin))
        {           
            // program bug - only ITableJoin can be added to a TableJoins
            throw new ClassCastException();
        }

        super.add(index, obj);
    }
}
