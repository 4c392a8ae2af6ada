/*
 * Stores a database index: a name, a set of fields, and flags for primary key and unique values.
 * Every setter passes its assignment to a shared ControllableMixin instead of writing the field
 * directly. getFields creates the Fields collection on first use. clone and copyTo decide whether
 * the copy shares that collection or gets its own. The IXMLSerializable methods read child
 * elements by tag, and the two save forms write the same four elements through saveContents.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Index. A named set of fields, with primary-key and unique-values flags.
 */
public class Index implements IIndex, IControllable, IXMLSerializable
{
    /**
     * Shared change-tracking helper for this index. Every setter routes its assignment through it,
     * and getFields hands it to a newly created Fields.
     */
    protected final ControllableMixin m_controllable = new ControllableMixin(this);

    /**
     * Member variables.
     */
    private String m_name;

    private boolean m_isPrimaryKey;

    private boolean m_hasUniqueValues;

    private Fields m_fields;

    private static final String nameTag = "Name";
    private static final String fieldsTag = "Fields";
    private static final String hasUniqueValuesTag = "HasUniqueValues";
    private static final String isPrimaryKeyTag = "IsPrimaryKey";

    public Index()
    {
    }

    /**
     * Fills the new index by calling source.copyTo with deep set to true, so the source decides
     * what is copied. For an Index source, the Fields are deep-copied or cloned.
     */
    public Index(IIndex source)
    {
        source.copyTo(this, true);
    }

    public Fields getFields()
    {
        // Creates an empty Fields on first read, so this getter never returns null. The new
        // collection is stored and then passed to propagateController on the shared mixin.
        if (m_fields == null)
        {
            m_fields = new Fields();
            m_controllable.propagateController(m_fields);
        }
        return m_fields;
    }

    public boolean getHasUniqueValues()
    {
        return m_hasUniqueValues;
    }

    public boolean getIsPrimaryKey()
    {
        return m_isPrimaryKey;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * Each setter wraps its single assignment in an IChange and hands it to makeChange. setFields
     * stores the given Fields as is, null included.
     */
    public void setFields(Fields fields)
    {
        m_controllable.makeChange(new IChange()
            {
                public void run()
                {
                    m_fields = fields;
                }
            }
        );
    }

    public void setHasUniqueValues(boolean hasUniqueValues)
    {
        m_controllable.makeChange(new IChange()
            {
                public void run()
                {
                    m_hasUniqueValues = hasUniqueValues;
                }
            }
        );
    }

    public void setIsPrimaryKey(boolean isPrimaryKey)
    {
        m_controllable.makeChange(new IChange()
        {
            public void run()
            {
                m_isPrimaryKey = isPrimaryKey;
            }
        }
        );
    }

    public void setName(String name)
    {
        m_controllable.makeChange(new IChange()
            {
                public void run()
                {
                    m_name = name;
                }
            }
        );
    }

    /**
     * Clones a Index object.
     */
    public Object clone(boolean deep)
    {
        // Builds an empty Index and fills it through copyTo, so clone and copyTo copy the same
        // members.
        Index index = new Index();
        copyTo(index, deep);
        return index;
    }

    /**
     * Copys a Index object to another.
     */
    public void copyTo(Object o, boolean deep)
    {
        // Casts without a check, so a target that is not an Index throws ClassCastException. The
        // name and both flags are written straight into the target's fields, not through its
        // makeChange.
        Index clone = (Index) o;

        // copy the members
        clone.m_hasUniqueValues = m_hasUniqueValues;
        clone.m_isPrimaryKey = m_isPrimaryKey;
        clone.m_name = m_name;

        // Only a deep copy of a non-null Fields gets its own collection. A shallow copy makes the
        // target share this object's Fields reference. A null Fields makes the target's Fields
        // null.
        if (m_fields != null && deep)
        {
            // When CloneUtil.canCopyTo accepts the target's existing Fields, that object is filled
            // in place. Otherwise a fresh deep clone replaces it.
            if (CloneUtil.canCopyTo(m_fields, clone.m_fields))
            {
                m_fields.copyTo(clone.m_fields, deep);
            }
            else
            {
                clone.m_fields = (Fields)m_fields.clone(true);
            }
        }
        else
        {
            clone.m_fields = m_fields;
        }
    }

    /**
     * Compares two Index objects for equality.
     */
    public boolean hasContent(Object o)
    {
        // Compares name, Fields content, primary-key flag and unique-values flag in that order,
        // and returns false at the first difference. Anything that is not an Index, null included,
        // gives false.
        if (!(o instanceof Index)) return false;
        Index other = (Index) o;

        // name
        if (!CloneUtil.equalStrings(m_name, other.m_name)) return false;

        // fields
        if (!CloneUtil.equalContent(m_fields, other.m_fields)) return false;

        // isPrimaryKey
        if (m_isPrimaryKey != other.m_isPrimaryKey) return false;

        // hasUniqueValues
        if (m_hasUniqueValues != other.m_hasUniqueValues) return false;

        return true;
    }

    public ControllableMixin getControllableMixin()
    {
        return m_controllable;
    }

    public void doControllerModification(Object newValue) throws ReportSDKException
    {
        // isDirectlyControllable returns false, so with assertions enabled this assert fails on
        // every call. With assertions disabled the method does nothing.
        assert(isDirectlyControllable());
    }

    public boolean isDirectlyControllable()
    {
        return false;
    }

    public void enumerateMembers(IMemberVisitor visitor)
    {
        // The visitor's return value replaces m_fields, so a visitor may swap or clear the
        // collection.
        m_fields = visitor.visit(m_fields, true);
    }

    // IXMLSerializable
    public void startElement(String tag, Map idToObject, Attributes attribs)
    {
    }

    public Object createMember(String tag, Attributes attribs, XMLSerializationContext context, Map idToObject, boolean[] needAnotherPass)
    {
        // Every child element is created from its attributes, but only the one tagged Fields is
        // kept. The object is returned for any tag, and needAnotherPass goes straight to
        // ClassFactory.
        Object member = ClassFactory.createObject(attribs, context, needAnotherPass);

        if (tag.equals(fieldsTag))
        {
            m_fields = (Fields) member;
        }

        return member;
    }

    public void endElement(String tag, Map idToObject)
    {
    }

    public void readElement(String tag, String value, Attributes attribs, Map idToObject)
    {
        // The two flags are parsed with XMLConverter.getBooleanValue and the name is kept as raw
        // text. Any other tag is ignored here.
        if (tag.equals(hasUniqueValuesTag))
        {
            // hasUniqueValues
            m_hasUniqueValues = XMLConverter.getBooleanValue(value);
        }
        else if (tag.equals(isPrimaryKeyTag))
        {
            // isPrimaryKey
            m_isPrimaryKey = XMLConverter.getBooleanValue(value);
        }
        else if (tag.equals(nameTag))
        {
            // name
            m_name = value;
        }
    }

    public void save(XMLWriter ds, XMLSerializationContext context) throws IOException
    {
        // Top-level form: the element name comes from the runtime class name, so a subclass writes
        // its own tag.
        String firstTagName = XMLConverter.getXMLFromClassName(this.getClass().getName());

        ds.writeStartElement(firstTagName, XMLSerializationHelper.getHeaderAttributes(firstTagName));
        saveContents(ds, context);
        ds.writeEndElement(firstTagName);
    }

    public void save(XMLWriter ds, String name, XMLSerializationContext context) throws IOException
    {
        // Nested form: the caller picks the element name, and the start element is written with
        // this object and the context.
        ds.writeStartObjectElement(name, "2", this, context);
        saveContents(ds, context);
        ds.writeEndElement(name);
    }

    public void saveContents(XMLWriter ds, XMLSerializationContext context) throws IOException
    {
        // m_fields is written as stored, not through getFields, so it may be null here.
        ds.writeObjectElement(m_fields, fieldsTag, context);
        ds.writeBooleanElement(hasUniqueValuesTag, this.m_hasUniqueValues, null);
        ds.writeBooleanElement(isPrimaryKeyTag, this.m_isPrimaryKey, null);
        ds.writeTextElement(nameTag, this.m_name, null);
    }
}
