/*
 * Represents a link between two tables: a source and a target table alias, lists of source and
 * target field names, and a join type that starts as an equal join. It is filled through the
 * setters or copyTo, or during XML loading, where readElement takes the alias and join type text
 * elements and createMember takes the two field name lists. saveContents writes the same elements
 * back. The field name getters create empty lists on first use, but copyTo and saveContents read
 * the fields directly and so keep a list that was never set as null. hasContent compares two links
 * by value.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.IStrings;
import com.jalrolor.sdk.occa.report.lib.Strings;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Describes a link between two tables.
 */
public class TableLink implements IXMLSerializable, ITableLink, IClone
{
    /**
     * The aliases may stay null; nothing in this class requires them to be set.
     */
    private String sourceTableAlias   = null; 
    private String targetTableAlias   = null;
    private IStrings sourceFieldNames = null; 
    private IStrings targetFieldNames = null; 
    /**
     * This field is kept non-null: setJoinType rejects null and from_string never returns null, so
     * hasContent and saveContents always have a join type to use.
     */
    private TableJoinType joinType    = TableJoinType.equalJoin; 

    /**
     * Creates a TableLink with the contents of @@tableLink.
     * @param tableLink TableLink to create this TableLink from.
     */
    public TableLink(ITableLink tableLink)
    {
        // The given link's copyTo fills this new object with deep set to true; when the source is
        // a TableLink, this means its field name lists are cloned rather than shared.
        tableLink.copyTo(this, true);
    }

    /**
     * Creates an empty TableLink.
     */
    public TableLink() 
    {
    }

    /**
     * @see IClone#clone
     */
    public Object clone(boolean deep)
    {
        // Starts from an empty link so that copyTo then overwrites every field.
        TableLink tableLink = new TableLink();
        this.copyTo(tableLink, deep);
        return tableLink;
    }

    /**
     * @see ITableLink#copyTo
     */
    public void copyTo(Object obj, boolean deep)
    {
        // The destination must be a non-null ITableLink. Null throws NullPointerException and any
        // other type throws ClassCastException, both before anything is copied.
        if (obj == null)
        {
            // program bug - destination cannot be null
            throw new NullPointerException();
        }
         
        if (!(obj instanceof ITableLink))
        {
            // program bug - a TableLink can only be copied to an ITableLink
            throw new ClassCastException();
        }

        ITableLink other = (ITableLink)obj;

        other.setSourceTableAlias(sourceTableAlias);
        other.setTargetTableAlias(targetTableAlias);

        // With deep set, a non-null list is cloned, which requires the IStrings implementation to
        // also implement IClone. Otherwise the destination shares the same list object, or
        // receives null. Aliases are strings and join types are shared instances, so they are
        // assigned directly.
        if (sourceFieldNames != null && deep)
        {
            other.setSourceFieldNames((IStrings)(((IClone)sourceFieldNames).clone(deep)));
        }
        else 
        {
            other.setSourceFieldNames(sourceFieldNames);
        }
        if (targetFieldNames != null && deep)
        {
            other.setTargetFieldNames((IStrings)(((IClone)targetFieldNames).clone(deep)));
        }
        else 
        {
            other.setTargetFieldNames(targetFieldNames);
        }
        other.setJoinType(joinType);
    }

    public Object createMember(String tagName, Attributes attrs, XMLSerializationContext ctx, 
                               Map inheritedAttributes, boolean[] isReference)
    {
        // Only SourceFieldNames and TargetFieldNames are kept, and a null member leaves the
        // current list unchanged. The created object is returned for every tag.
        Object member = ClassFactory.createObject(attrs, ctx, isReference);
        if (tagName.equals("SourceFieldNames"))
        {
            if (member != null)
            {
                sourceFieldNames = (IStrings)member;
            }
        }
        else if (tagName.equals("TargetFieldNames"))
        {
            if (member != null)
            {
                targetFieldNames = (IStrings)member;
            }
        }

        return member;
    }

    public void endElement(String tagName, Map ctx) {}

    /**
     * @see ITableLink#getJoinType
     */
    public TableJoinType getJoinType()
    {
        return this.joinType;
    }

    /**
     * @see ITableLink#getSourceFieldNames
     */
    public IStrings getSourceFieldNames()
    {
        // Creates an empty Strings on the first call, so this getter never returns null but does
        // change the object. After that call, copyTo and save see an empty list where they would
        // otherwise have seen null.
        if (sourceFieldNames == null)
        {
            sourceFieldNames = new Strings();
        }

        return sourceFieldNames; 
    }

    /**
     * @see ITableLink#getSourceTableAlias
     */
    public String getSourceTableAlias()
    {
        return sourceTableAlias;
    }

    /**
     * @see ITableLink#getTargetFieldNames
     */
    public IStrings getTargetFieldNames()
    {
        if (targetFieldNames == null)
        {
            targetFieldNames = new Strings();
        }

        return targetFieldNames; 
    }

    /**
     * @see ITableLink#getTargetTableAlias
     */
    public String getTargetTableAlias()
    {
        return targetTableAlias;
    }

    /**
     * @see ITableLink#hasContent
     */
    public boolean hasContent(Object obj)
    {
        // Returns true only when the join types are the same instance, both aliases match ignoring
        // case, and both field name lists have equal content according to CloneUtil. The list
        // checks go through the getters, so a comparison can create empty lists on this link and
        // on the other one.
        if (obj == null) return false;
        if (!(obj instanceof ITableLink)) return false;

        ITableLink other = (ITableLink)obj;

        if (joinType != other.getJoinType()) return false;
        if (!CloneUtil.equalStringsIgnoreCase(sourceTableAlias, other.getSourceTableAlias())) return false;
        if (!CloneUtil.equalStringsIgnoreCase(targetTableAlias, other.getTargetTableAlias())) return false;
        if (!CloneUtil.hasContent(this.getSourceFieldNames(), other.getSourceFieldNames())) return false;
        if (!CloneUtil.hasContent(this.getTargetFieldNames(), other.getTargetFieldNames())) return false;
        
        return true;
    }

    public void readElement(String tagName, String value, Attributes attrs, Map ctx)
    {
        if (tagName.equals("SourceTableAlias"))
        {
            sourceTableAlias = value;
        }
        else if (tagName.equals("TargetTableAlias"))
        {
            targetTableAlias = value;
        }
        else if (tagName.equals("JoinType"))
        {
            // An unrecognised join type name makes from_string throw IndexOutOfBoundsException,
            // which propagates out of readElement.
            joinType = TableJoinType.from_string(value);
        }
    }

    public void save(XMLWriter output, XMLSerializationContext ctx) throws IOException
    {
        output.writeStartElement("PriteRio.TableLink", 
                                 XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));

        this.saveContents(output, ctx);

        output.writeEndElement("PriteRio.TableLink");
    }

    public void save(XMLWriter output, String tagName, XMLSerializationContext ctx) throws IOException
    {
        output.writeStartObjectElement(tagName, "2", this, ctx);
        this.saveContents(output, ctx);
        output.writeEndElement(tagName);
    }

    public void saveContents(XMLWriter output, XMLSerializationContext ctx) throws IOException
    {
        // The lists are passed straight from the fields, so a link whose lists were never set,
        // read or fetched hands null to writeObjectElement instead of an empty list.
        output.writeTextElement("SourceTableAlias", sourceTableAlias, null);
        output.writeTextElement("TargetTableAlias", targetTableAlias, null);
        output.writeEnumElement("JoinType", joinType, null);
        
        output.writeObjectElement((IXMLSerializable)sourceFieldNames, "SourceFieldNames", ctx);
        output.writeObjectElement((IXMLSerializable)targetFieldNames, "TargetFieldNames", ctx);
    }

    /**
     * @see ITableLink#setJoinType
     */
    public void setJoinType(TableJoinType value)
    {
        // Null is refused with IllegalArgumentException, which keeps joinType non-null.
        if (value == null)
        {
            // program bug - join type cannot be null
            throw new IllegalArgumentException();
        }
         
        joinType = value;
    }

    /**
     * @see ITableLink#setSourceFieldNames
     */
    public void setSourceFieldNames(IStrings value)
    {
        // The setters store the given reference as it is, including null; no copy is made here.
        sourceFieldNames = value;
    }

    /**
     * @see ITableLink#setSourceTableAlias
     */
    public void setSourceTableAlias(String value)
    {
        sourceTableAlias = value;
    }

    /**
     * @see ITableLink#setTargetFieldNames
     */
    public void setTargetFieldNames(IStrings value)
    {
        targetFieldNames = value;
    }

    /**
     * @see ITableLink#setTargetTableAlias
     */
    public void setTargetTableAlias(String value)
    {
        targetTableAlias = value;
    }

    public void startElement(String tagName, Map ctx, Attributes attrs) {}
}
