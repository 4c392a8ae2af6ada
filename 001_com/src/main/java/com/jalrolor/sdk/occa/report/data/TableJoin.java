/*
 * Describes a join between two tables, named by alias, with the linked fields, the join operator
 * and how strictly the join is enforced. copyTo and clone copy these to any ITableJoin, hasContent
 * compares them, and the XML methods read and write them. The operator and enforcement values are
 * shared objects from TableJoinOperator and TableJoinEnforced, so they are copied by reference and
 * compared with ==. A new join starts as an inner join that is not enforced.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class TableJoin
   implements IXMLSerializable, ITableJoin, IClone
{
    // Private member variables

    private String       sourceTableAlias = null; 
    private String       targetTableAlias = null;
    /**
     * Null until set, parsed, or first read through getFieldLinks, which then creates an empty
     * list.
     */
    private FieldLinks   fieldLinks       = null;
    /**
     * setJoinOperator rejects null, and readElement either parses a known name or throws, so this
     * field never holds null.
     */
    private TableJoinOperator joinOperator = TableJoinOperator.innerJoin;

	/**
	 * Unlike the operator, this can be set to null, because setEnforceJoin does no check.
	 */
	private TableJoinEnforced enforceJoin = TableJoinEnforced.notEnforced;
    
    /**
     * Field initializers run before this body, so the defaults are set first and then overwritten
     * by the copy. A null join throws NullPointerException.
     */
    public TableJoin ( ITableJoin joinToClone )
    {
        // Copy the given join into this one
        joinToClone.copyTo ( this, true );
    }

    public TableJoin ()
    {
    }

    /**
     * cloneChildren decides whether the field links are cloned or shared; the aliases and the two
     * shared enumeration values are always passed by reference.
     */
    public Object clone ( boolean cloneChildren )
    {
        TableJoin joinClone = new TableJoin ();
        copyTo ( joinClone, cloneChildren );
        return joinClone;
    }

    /**
     * Copies through the ITableJoin setters, so the target's own checks apply, such as
     * setJoinOperator refusing null. A null target throws NullPointerException and a
     * non-ITableJoin throws ClassCastException, both before anything is copied.
     */
    public void copyTo ( Object objectToCopyTo, boolean cloneChildren )
    {
        if ( objectToCopyTo == null )
            throw new NullPointerException ();

        if ( !( objectToCopyTo instanceof ITableJoin ) )
            throw new ClassCastException ();

        ITableJoin tableJoinClone = (ITableJoin)objectToCopyTo;

        tableJoinClone.setSourceTableAlias ( sourceTableAlias );
        tableJoinClone.setTargetTableAlias ( targetTableAlias );

        if ( fieldLinks != null && cloneChildren )
            tableJoinClone.setFieldLinks ( (FieldLinks)(fieldLinks.clone ( true ) ) );

        else
            tableJoinClone.setFieldLinks ( fieldLinks );

        tableJoinClone.setJoinOperator ( joinOperator );
        tableJoinClone.setEnforceJoin(enforceJoin);
    }

    /**
     * Every child element is created through the class factory, but only a FieldLinks element is
     * kept, and only when the factory returned an object; otherwise the current links stay.
     */
    public Object createMember ( String elementName, Attributes attrs, XMLSerializationContext context, Map classTypes, boolean [] parsingIClone)
    {
        // Create the member object through the class factory
        Object newObject = ClassFactory.createObject ( attrs, context, parsingIClone );

        // If this is a FieldLinks member
        if ( elementName.equals ( "FieldLinks" ) )
        {
            // create a FieldLinks member
            if ( newObject != null )
                fieldLinks = (FieldLinks)newObject;
        }

        // Return the new object created
        return newObject;
    }

    public void endElement ( String name, Map classTypes )
    {
    }

    public TableJoinOperator getJoinOperator()
    {
        return joinOperator;
    }

    /**
     * Creates and stores an empty FieldLinks on first access, so callers can add links without a
     * null check.
     */
    public FieldLinks getFieldLinks()
    {
        if ( fieldLinks == null )
            fieldLinks = new FieldLinks();

        return fieldLinks;
    }

    public String getSourceTableAlias()
    {
        return sourceTableAlias;
    }

    public com.jalrolor.sdk.occa.report.data.TableJoinEnforced getEnforceJoin(){
    	return enforceJoin;
    }
    
    public String getTargetTableAlias()
    {
        return targetTableAlias;
    }

    /**
     * Operator and enforcement are compared by identity, which works because each value has a
     * single shared instance; aliases are compared ignoring case. Calling getFieldLinks here
     * creates empty links on both joins if they had none.
     */
    public boolean hasContent ( Object objectToCompare )
    {
        if ( objectToCompare == null )
            return false;

        if ( !( objectToCompare instanceof ITableJoin ) )
            return false;

        ITableJoin tableJoinClone = (ITableJoin)objectToCompare;

        if ( joinOperator != tableJoinClone.getJoinOperator() )
            return false;
        
        if ( enforceJoin != tableJoinClone.getEnforceJoin())
        		return false;

        if ( CloneUtil.equalStringsIgnoreCase ( sourceTableAlias,
                tableJoinClone.getSourceTableAlias() ) == false )
            return false;

        if ( CloneUtil.equalStringsIgnoreCase ( targetTableAlias,
                tableJoinClone.getTargetTableAlias() ) == false )
            return false;

        if ( CloneUtil.hasContent ( getFieldLinks(), tableJoinClone.getFieldLinks() ) == false )
            return false;

        return true;
    }

    /**
     * JoinOperator and EnforceJoin text is parsed with from_string; e.g. "LeftOuter" yields
     * leftOuterJoin. An unknown name throws IndexOutOfBoundsException before the assignment,
     * leaving the previous value in place.
     */
    public void readElement ( String elementName, String value, Attributes attv, Map classTypes )
    {
        if ( elementName.equals ( "SourceTableAlias" ) )
        {
            sourceTableAlias = value;
        }
        else if ( elementName.equals ( "TargetTableAlias" ) )
        {
            targetTableAlias = value;
        }
        else if ( elementName.equals ("JoinOperator") )
        {
        	joinOperator = TableJoinOperator.from_string(value);
        }
        else if (elementName.equals("EnforceJoin"))
        {
        	enforceJoin = TableJoinEnforced.from_string(value);
        }
        	
    }

    /**
     * Top-level form of the element, with header attributes derived from the class name.
     */
    public void save ( XMLWriter writer, XMLSerializationContext context ) throws IOException
    {
        writer.writeStartElement ( "PriteRio.TableJoin", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())) );

        saveContents ( writer, context );

        writer.writeEndElement ( "PriteRio.TableJoin" );
    }

    /**
     * Writes the join as a child element named propertyName, the form used when it is a property
     * of another object.
     */
    public void save ( XMLWriter writer, String propertyName, XMLSerializationContext context ) throws IOException
    {
        writer.writeStartObjectElement ( propertyName, "2", this, context );
        saveContents ( writer, context );
        writer.writeEndElement ( propertyName );
    }

    /**
     * The element names here are the tags readElement and createMember recognise. fieldLinks is
     * written from the field, so saving does not create empty links.
     */
    public void saveContents ( XMLWriter writer, XMLSerializationContext context ) throws IOException
    {
        // SourceTableAlias (string)
        writer.writeTextElement ( "SourceTableAlias", sourceTableAlias, null );
        
        // TargetTableAlias (string)
        writer.writeTextElement ( "TargetTableAlias", targetTableAlias, null );

        // JoinOperator (TableJoinOperator enumeration)
        writer.writeEnumElement ( "JoinOperator", joinOperator, null );
        
        // enforceJoin
        writer.writeEnumElement ( "EnforceJoin", enforceJoin, null );

        // FieldLinks (object_array)
        writer.writeObjectElement ( fieldLinks, "FieldLinks", context );
    }

    /**
     * Null is refused with IllegalArgumentException, which keeps the join operator always set.
     */
    public void setJoinOperator(TableJoinOperator op)
    {
        if (op == null)
            throw new IllegalArgumentException();

        joinOperator = op;
    }

    public void setFieldLinks(FieldLinks links)
    {
        fieldLinks = links;
    }

    public void setSourceTableAlias(String alias)
    {
        sourceTableAlias = alias;
    }

	public void setEnforceJoin(com.jalrolor.sdk.occa.report.data.TableJoinEnforced enforceJoin)	{
		this.enforceJoin = enforceJoin;
	}

    public void setTargetTableAlias(String alias)
    {
        targetTableAlias = alias;
    }

    public void startElement ( String name, Map classTypes, Attributes data )
    {
    }
}
