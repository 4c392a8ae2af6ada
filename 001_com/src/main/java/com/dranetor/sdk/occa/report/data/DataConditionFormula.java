/*
 * Holds a formula together with a condition formula type from one of four families (group options,
 * top N, running total, alert), and carries that type through cloning, content comparison and XML
 * round trips. The copy constructor and clone both go through copyTo, which lets Formula copy the
 * inherited state and then copies the type. On save, saveContents writes the base formula contents
 * and then one enum element whose tag names the family of the stored type. readElement maps those
 * same tag names back to the matching parser, so the tag spellings in both methods must stay in
 * step. A null type, or one outside the four families, writes no element, so a fresh object
 * reading it back keeps a null type.
 */
package com.dranetor.sdk.occa.report.data;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Provides access to the properties of a data condition formula.
 *
 * @see IFormula 
 * @see IFormulaField 
 */
public class DataConditionFormula extends Formula
    implements IDataConditionFormula, IClone, IXMLSerializable
{

    /*
        data members
    */
    private ConditionFormulaType conditionFormulaType = null;

    
    /**
     * Deep-copies the source through its own copyTo, so a null source fails with
     * NullPointerException before any state is set.
     */
    public DataConditionFormula(IDataConditionFormula source)
    {
        source.copyTo(this, true);
    }

    /**
     * Leaves the condition formula type null until it is set or read from XML.
     */
    public DataConditionFormula()
    {
        super();
    }

    /*
        IDataConditionFormula methods
    */
    /* (non-Javadoc)
     * @see IDataConditionFormula#getConditionFormulaType()
     */
    public ConditionFormulaType getConditionFormulaType()
    {
        return this.conditionFormulaType;
    }

    /* (non-Javadoc)
     * @see IDataConditionFormula#setConditionFormulaType(ConditionFormulaType)
     */
    public void setConditionFormulaType(
        ConditionFormulaType conditionFormulaType)
    {
        // Plain assignment with no change notification; copyTo relies on this setter to move the
        // type to the destination.
        this.conditionFormulaType = conditionFormulaType;
    }

    /*
        IClone
    */
    /* (non-Javadoc)
     * @see IClone#clone(boolean)
     */
    public Object clone(boolean deep)
    {
        DataConditionFormula clone = new DataConditionFormula();
        // Deep or shallow copying is decided entirely by copyTo, since the new instance starts
        // with default state.
        copyTo(clone, deep);
        return clone;
    }

    /* (non-Javadoc)
     * @see IClone#copyTo(java.lang.Object, boolean)
     */
    public void copyTo(Object dest, boolean deep)
    {
        // Unlike a clone, copyTo never creates a destination, so a null target is rejected
        // outright.
        if (dest == null)
        {
            throw new NullPointerException();
        }


        // Inherited formula state is copied before the type check below, so a destination that is
        // a formula but not a data condition formula is partly written before the
        // ClassCastException.
        super.copyTo(dest, deep);

        if (!(dest instanceof IDataConditionFormula))
        {
            throw new ClassCastException();
        }

        IDataConditionFormula that = (IDataConditionFormula) dest;
        // The type reference is handed over as-is whether or not deep is set.
        that.setConditionFormulaType(this.conditionFormulaType);
    }


    /*
        IXMLSerializable methods
    */

    /* (non-Javadoc)
     * @see IXMLSerializable#endElement(java.lang.String, java.util.Map)
     */
    public void endElement(final String tagName, final Map callBackTable)
    {
        // No closing work is needed because every value of this object arrives through
        // readElement.
        return;
    }
    
    /* (non-Javadoc)
     * @see IXMLSerializable#startElement(java.lang.String, java.util.Map, org.xml.sax.Attributes)
     */
    public void startElement(String tagName, Map callBackTable,
            Attributes attributes)
    {
        return;
    }
    /* (non-Javadoc)
     * @see IXMLSerializable#createMember(java.lang.String, org.xml.sax.Attributes, com.dranetor.xml.serialization.XMLSerializationContext, java.util.Map, boolean[])
     */
    public Object createMember(String tagName, Attributes attributes,
            XMLSerializationContext serializationContext,
            Map callBackTable,
            boolean[] continueCreationOut)
    {
        // there are no member objects of this object
        return null;
    }
    /* (non-Javadoc)
     * @see IXMLSerializable#hasContent(java.lang.Object)
     */
    public boolean hasContent(Object other)
    {
        if (other == null)
        {
            return false;
        }
        if (!(other instanceof IDataConditionFormula))
        {
            return false;
        }
        
        // Base formula content must match before the condition type is compared.
        if (!super.hasContent((IFormula)other))
        {
            return false;
        }

        if (!(other instanceof IDataConditionFormula))
        {
            return false;
        }
    
        IDataConditionFormula that = (IDataConditionFormula)other;

        // Types are compared by reference, so two formulas match only when they hold the same
        // instance; two null types count as equal.
        if (this.conditionFormulaType != that.getConditionFormulaType())
        {
            return false;
        }
        
        return true;
    }

    /* (non-Javadoc)
     * @see IXMLSerializable#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
     */
    public void readElement(String tagName, String value,
            Attributes attributes, Map callBackTable)
    {
        // always call superclass readElement() first
        super.readElement(tagName, value, attributes, callBackTable);

        // handle this object
        if (tagName.equals("GroupOptionsConditionFormulaType"))
        {
            // The tag name picks the parser for the value, e.g. a TopNConditionFormulaType element
            // is parsed by TopNConditionFormulaType; tags that match none of the four leave the
            // type unchanged.
            this.conditionFormulaType = GroupOptionsConditionFormulaType.from_string(value);
        }
        else if (tagName.equals("TopNConditionFormulaType"))
        {
            this.conditionFormulaType = TopNConditionFormulaType.from_string(value);
        }
        else if (tagName.equals("RunningtotalConditionFormulaType"))
        {
            // The tag keeps a lowercase "total", matching the tag written in saveContents, so
            // reading and writing agree.
            this.conditionFormulaType = RunningTotalConditionFormulaType.fromString(value);
        }
        else if (tagName.equals("AlertConditionFormulaType"))
        {
            this.conditionFormulaType = AlertConditionFormulaType.from_string(value);
        }
    }

    public void save(
        final XMLWriter writer, 
        final XMLSerializationContext context) 
        throws IOException
    {
        // write start element
        String typeName = this.getClass().getName();
        // The element tag is derived from the runtime class, so a subclass is written under its
        // own tag rather than this class's.
        String tagName = XMLConverter.getXMLFromClassName( typeName );
        Properties attributes = XMLSerializationHelper.getHeaderAttributes(
            tagName);
        writer.writeStartElement(
            tagName, 
            attributes);

        // write contents
        this.saveContents(writer, context);

        // write end element
        writer.writeEndElement(tagName);
    }

    /* (non-Javadoc)
     * @see IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, java.lang.String, com.dranetor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter writer, String tagName,
            XMLSerializationContext context) throws IOException
    {
        // Used when this object is written as a member of another object, under the caller's tag
        // name.
        writer.writeStartObjectElement(
            tagName, 
            "1", 
            this, 
            context);

        // write contents
        this.saveContents(writer, context);

        // write end element
        writer.writeEndElement(tagName);

    }
    
    public void saveContents(
        final XMLWriter writer, 
        final XMLSerializationContext context) 
        throws IOException
    {
        // Base formula contents come first so that readElement, which also calls its superclass
        // first, sees them in the same order.
        super.saveContents(writer, context);

        // Only one family element is written; a null type fails every instanceof test and writes
        // nothing.
        if (this.conditionFormulaType instanceof GroupOptionsConditionFormulaType)
        {
            writer.writeEnumElement("GroupOptionsConditionFormulaType", 
                    this.conditionFormulaType, null);
        }
        else if (this.conditionFormulaType instanceof TopNConditionFormulaType)
        {
            writer.writeEnumElement("TopNConditionFormulaType", 
                    this.conditionFormulaType, null);
        }
        else if (this.conditionFormulaType instanceof RunningTotalConditionFormulaType)
        {
            writer.writeEnumElement("RunningtotalConditionFormulaType", 
                    this.conditionFormulaType, null);
        }
        else if (this.conditionFormulaType instanceof AlertConditionFormulaType)
        {
            writer.writeEnumElement("AlertConditionFormulaType", 
                    this.conditionFormulaType, null);
        }
    }

}
