/*
 * Holds an abstract list-of-values data source: a name, a list of LOV objects, a locale, a UUID, a
 * linked enterprise URI and a version, with subclasses supplying the rowset. validateContext
 * checks a fetch request before use: it resolves the requested LOV object by UUID, walks the
 * filter tree recursively and range-checks each sort index. XML reading goes through createMember
 * for child LOV objects and readElement for scalar elements, and saveContents writes the same
 * element names so a saved source can be read back. copyTo and hasContent copy and compare the
 * fields one by one, and NullLOVDataSource is a placeholder that refuses to serialize.
 */
package com.torvevia.lov;

import com.torvevia.prompting.exceptions.PromptingException;
import com.torvevia.prompting.internal.LocaleID;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptObjectType;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.lib.ClonableList;
import com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.xml.sax.Attributes;

public abstract class LOVDataSource
    implements ILOVDataSource, IRepositoryObjectInternal
{

    /**
     * Starts with an empty name, an empty LOV object list, US locale, a fresh random UUID and
     * version 0; m_enterpriseURI stays null, which isConnected treats as not connected.
     */
    public LOVDataSource()
    {
        m_lovdsName = "";
        m_lovObjects = new ClonableList();
        m_locale = Locale.US;
        m_additionalInfo = "";
        m_enterpriseToken = "";
        m_objectTypeName = "LOVDataSource";
        m_uuid = UUID.randomUUID();
        version = 0;
    }

    public PromptObjectType getObjectType()
    {
        return PromptObjectType.LovDS;
    }

    public String getName()
    {
        return m_lovdsName;
    }

    public UUID getUUID()
    {
        return m_uuid;
    }

    public void setUUID(UUID uuid)
    {
        m_uuid = uuid;
    }

    public void setName(String lovName)
    {
        m_lovdsName = lovName;
    }

    public ClonableList<ILOVObject> getLOVObjects()
    {
        return m_lovObjects;
    }

    public void putLOVObjects(ClonableList<ILOVObject> lovObjects)
    {
        m_lovObjects = lovObjects;
    }

    /**
     * Linear scan comparing UUIDs with equals; returns the first match, or null when no object
     * carries that UUID.
     */
    public ILOVObject getLOVObject(UUID lovObjectCUID)
    {
        for(Iterator iter = m_lovObjects.iterator(); iter.hasNext();)
        {
            ILOVObject lovObj = (ILOVObject)iter.next();
            if(lovObjectCUID.equals(lovObj.getUUID()))
                return lovObj;
        }

        return null;
    }

    public abstract ILOVRowset getLOVRowset(ILOVContext ilovcontext)
        throws PromptingException;

    /**
     * Order matters: the LOV object is resolved first because validateSorts needs its field count,
     * and any failure surfaces as IllegalArgumentException before a subclass runs the fetch.
     */
    public void validateContext(ILOVContext context)
    {
        if(context == null)
            throw new IllegalArgumentException("ILOVContext cannot be null");
        ILOVObject lovObj = getLOVObject(context.getFetchLOVUUID());
        if(lovObj == null)
            throw new IllegalArgumentException("Could not find LOV Object requested in context");
        ILOVContext.ILOVFilterExpression filter = context.getLOVFilterExpression();
        if(filter != null)
            validateFilterExpression(filter);
        // Null and empty sort lists are both accepted and skip sort validation.
        List sorts = context.getLOVSorts();
        if(sorts != null && sorts.size() > 0)
            validateSorts(sorts, lovObj);
    }

    /**
     * Each sort must be non-null, have an order and have an index inside the object's field list;
     * with 3 fields, indexes 0 to 2 pass and 3 or -1 throw.
     */
    protected void validateSorts(List<IPrompt.ISort> sorts, ILOVObject lovObject)
    {
        for(Iterator iter = sorts.iterator(); iter.hasNext();)
        {
            IPrompt.ISort sort = (IPrompt.ISort)iter.next();
            if(sort == null)
                throw new IllegalArgumentException("ISort cannot be null");
            int index = sort.getSortIndex();
            if(index < 0 || index >= lovObject.getFields().size())
                throw new IllegalArgumentException("Sort Index is invalid");
            if(sort.getSortOrder() == null)
                throw new IllegalArgumentException("SortOrder cannot be null");
        }

    }

    /**
     * Dispatches on the runtime type, so a compound filter recurses back here for each child; any
     * other implementation of the expression interface is rejected.
     */
    private void validateFilterExpression(ILOVContext.ILOVFilterExpression filter)
    {
        if(filter == null)
            throw new IllegalArgumentException("ILOVFilterExpression cannot be null");
        if(filter instanceof ILOVContext.ILOVFilter)
            validateFilter((ILOVContext.ILOVFilter)filter);
        else
        if(filter instanceof ILOVContext.ILOVCompoundFilter)
            validateCompoundFilter((ILOVContext.ILOVCompoundFilter)filter);
        else
            throw new IllegalArgumentException("Invalid instanceof ILOVFilterExpression");
    }

    /**
     * Checks run in this order: filter type, at least one value, each value, the multi-value rule,
     * the field, then the string rule for pattern matches.
     */
    private void validateFilter(ILOVContext.ILOVFilter filter)
    {
        if(filter == null)
            throw new IllegalArgumentException("ILOVFilter cannot be null");
        ILOVContext.FilterType type = filter.getFilterType();
        if(type == null)
            throw new IllegalArgumentException("A filter's FilterType cannot be null");
        IPromptValue.IPromptValueList values = filter.getFilterValues();
        if(values == null || values.isEmpty())
            throw new IllegalArgumentException("A filter must have at least one value");
        IPromptValue value;
        // The update clause runs validateFilterValue after each element is fetched, so every value
        // is checked in list order.
        for(Iterator iter = values.iterator(); iter.hasNext(); validateFilterValue(value, type))
            value = (IPromptValue)iter.next();

        // Only EQUAL_TO and NOT_EQUAL_TO take several values; for example, a STARTSWITH filter
        // with two values throws here.
        if(values.size() > 1 && type != ILOVContext.FilterType.EQUAL_TO && type != ILOVContext.FilterType.NOT_EQUAL_TO)
            throw new IllegalArgumentException("A filter's FilterType cannot be used with more than one field value");
        ILOVField field = filter.getFilterField();
        if(field == null)
            throw new IllegalArgumentException("A filter's field cannot be null");
        // The field must be the same instance as a field of one of this source's LOV objects, not
        // merely an equal one.
        if(!containsField(field))
            throw new IllegalArgumentException("Could not find LOV Field specified in filter");
        // STARTSWITH and LIKE need a string; only the first value's type is tested, which is
        // enough because these types are limited to one value above.
        if((type == ILOVContext.FilterType.STARTSWITH || type == ILOVContext.FilterType.LIKE) && values.get(0).getPromptValueType() != PromptValueType.string)
            throw new IllegalArgumentException("A String Value is required");
        else
            return;
    }

    /**
     * A value marked null is allowed only with EQUAL_TO or NOT_EQUAL_TO.
     */
    private void validateFilterValue(IPromptValue filterValue, ILOVContext.FilterType filterType)
    {
        if(filterValue == null)
            throw new IllegalArgumentException("A filter value cannot be null");
        if(filterValue.isNull() && filterType != ILOVContext.FilterType.EQUAL_TO && filterType != ILOVContext.FilterType.NOT_EQUAL_TO)
            throw new IllegalArgumentException("A null filter value cannot be used with this FilterType");
        else
            return;
    }

    /**
     * Arity rules: NOT takes exactly one child, AND and OR at least two; an AND with a single
     * child throws even though that child might be valid.
     */
    private void validateCompoundFilter(ILOVContext.ILOVCompoundFilter filter)
    {
        if(filter == null)
            throw new IllegalArgumentException("ILOVCompoundFilter cannot be null");
        List filters = filter.getFilterExpressions();
        if(filters == null || filters.isEmpty())
            throw new IllegalArgumentException("A compound filter must have at least one filter expression");
        ILOVContext.CompoundFilterType compoundFilterType = filter.getCompoundFilterType();
        if(compoundFilterType == null)
            throw new IllegalArgumentException("A compound filter's CompoundFilterType cannot be null");
        int size = filters.size();
        if(compoundFilterType == ILOVContext.CompoundFilterType.NOT && size != 1)
            throw new IllegalArgumentException("A NOT compound filter must have exactly one filter expression");
        if(compoundFilterType == ILOVContext.CompoundFilterType.AND && size < 2)
            throw new IllegalArgumentException("An AND compound filter must have at least 2 filter expressions");
        if(compoundFilterType == ILOVContext.CompoundFilterType.OR && size < 2)
            throw new IllegalArgumentException("An OR compound filter must have at least 2 filter expressions");
        ILOVContext.ILOVFilterExpression childFilter;
        // Each child goes back through validateFilterExpression, so nesting of any depth is
        // checked.
        for(Iterator iter = filters.iterator(); iter.hasNext(); validateFilterExpression(childFilter))
            childFilter = (ILOVContext.ILOVFilterExpression)iter.next();

    }

    /**
     * Searches the fields of every LOV object in this source by reference equality, returning at
     * the first hit.
     */
    private boolean containsField(ILOVField field)
    {
        for(Iterator iter = m_lovObjects.iterator(); iter.hasNext();)
        {
            ILOVObject lovObj = (ILOVObject)iter.next();
            Iterator fieldIter = lovObj.getFields().iterator();
            while(fieldIter.hasNext()) 
            {
                ILOVField searchField = (ILOVField)fieldIter.next();
                if(searchField == field)
                    return true;
            }
        }

        return false;
    }

    public void setLocale(Locale locale)
    {
        m_locale = locale;
    }

    public void setEnterpriseToken(String enterpriseToken)
    {
        m_enterpriseToken = enterpriseToken;
    }

    public String getEnterpriseURI()
    {
        return m_enterpriseURI;
    }

    public void setEnterpriseURI(String enterpriseURI)
    {
        m_enterpriseURI = enterpriseURI;
    }

    /**
     * Every child element is instantiated by the class factory, but only those named LOVObjects
     * are appended to the list, so reading into a source that already has objects adds to them.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean refNeeded[])
    {
        Object member = ClassFactory.createObject(attributes, context, refNeeded);
        if(elementName.equals("LOVObjects"))
            m_lovObjects.add((ILOVObject)member);
        return member;
    }

    public void endElement(String elementName, Map map)
    {
    }

    /**
     * Element names match those written by saveContents; Locale and Version are parsed as
     * integers, with Locale mapped through LocaleID, and unknown elements are ignored.
     */
    public void readElement(String elementName, String elementText, Attributes attributes, Map map)
    {
        if(elementName.equals("Name"))
            m_lovdsName = elementText;
        else
        if(elementName.equals("Locale"))
            m_locale = LocaleID.from_int(XMLConverter.getInt(elementText)).toLocale();
        else
        if(elementName.equals("AdditionalInfo"))
            m_additionalInfo = elementText;
        else
        if(elementName.equals("LOVDataSource"))
            m_objectTypeName = elementText;
        else
        if(elementName.equals("CUID"))
            m_uuid = UUID.fromString(elementText);
        else
        if(elementName.equals("EnterpriseURI"))
            m_enterpriseURI = elementText;
        else
        if(elementName.equals("Version"))
            version = XMLConverter.getInt(elementText);
    }

    /**
     * The outer element is named after m_objectTypeName, while the header attributes come from the
     * tag derived from the runtime class name.
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        String xmlTag = XMLConverter.getXMLFromClassName(getClass().getName());
        Properties props = SerializationHelper.getHeaderAttributes(xmlTag);
        writer.writeStartElement(m_objectTypeName, props);
        saveContents(writer, context);
        writer.writeEndElement(m_objectTypeName);
    }

    /**
     * Used when this source is nested inside another object, as LOVDataSources does, so the caller
     * chooses the tag name.
     */
    public void save(XMLWriter writer, String tagName, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(tagName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(tagName);
    }

    /**
     * Each LOV object is written under its own LOVObjects element, which is what createMember
     * expects when reading; m_enterpriseToken is not written.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeTextElement("Name", m_lovdsName, null);
        ILOVObject obj;
        // The update clause saves each object right after it is fetched, keeping list order.
        for(Iterator iter = m_lovObjects.iterator(); iter.hasNext(); obj.save(writer, "LOVObjects", context))
            obj = (ILOVObject)iter.next();

        writer.writeIntElement("Locale", (new LocaleID(m_locale)).value(), null);
        writer.writeTextElement("AdditionalInfo", m_additionalInfo, null);
        writer.writeTextElement("LOVDataSource", m_objectTypeName, null);
        writer.writeTextElement("CUID", m_uuid.toString(), null);
        writer.writeTextElement("EnterpriseURI", m_enterpriseURI, null);
        writer.writeIntElement("Version", version, null);
    }

    public void startElement(String elementName, Map properties, Attributes attributes)
    {
    }

    /**
     * Copies every field into the target; only the LOV object list has a branch, which either
     * copies into the target's existing list, clones the list, or shares the same list reference.
     */
    public void copyTo(Object to, boolean shallowCopy)
    {
        LOVDataSource target = (LOVDataSource)to;
        target.m_lovdsName = m_lovdsName;
        if(m_lovObjects != null && shallowCopy)
        {
            if(CloneUtil.canCopyTo(m_lovObjects, target.m_lovObjects))
            {
                m_lovObjects.copyTo(target.m_lovObjects, shallowCopy);
            } else
            {
                ClonableList clone = (ClonableList)m_lovObjects.clone(shallowCopy);
                target.m_lovObjects = clone;
            }
        } else
        {
            target.m_lovObjects = m_lovObjects;
        }
        target.m_locale = m_locale;
        target.m_additionalInfo = m_additionalInfo;
        target.m_enterpriseToken = m_enterpriseToken;
        target.m_objectTypeName = m_objectTypeName;
        target.m_uuid = m_uuid;
        target.m_enterpriseURI = m_enterpriseURI;
        target.version = version;
    }

    /**
     * Field-by-field comparison that stops at the first difference; the UUID and version take
     * part, so two sources that differ only in UUID do not match.
     */
    public boolean hasContent(Object obj)
    {
        if(!(obj instanceof LOVDataSource))
            return false;
        LOVDataSource te = (LOVDataSource)obj;
        if(!CloneUtil.equalStrings(m_lovdsName, te.m_lovdsName))
            return false;
        if(!CloneUtil.hasContent(m_lovObjects, te.m_lovObjects))
            return false;
        if(!CloneUtil.equalObjects(m_locale, te.m_locale))
            return false;
        if(!CloneUtil.equalStrings(m_additionalInfo, te.m_additionalInfo))
            return false;
        if(!CloneUtil.equalStrings(m_enterpriseToken, te.m_enterpriseToken))
            return false;
        if(!CloneUtil.equalStrings(m_objectTypeName, te.m_objectTypeName))
            return false;
        if(!CloneUtil.equalObjects(m_uuid, te.m_uuid))
            return false;
        if(!CloneUtil.equalStrings(m_enterpriseURI, te.m_enterpriseURI))
            return false;
        return version == te.version;
    }


    private static final String NAME_ELEMENT = "Name";
    private static final String LOV_OBJECTS_ELEMENT = "LOVObjects";
    private static final String LOCALE_ELEMENT = "Locale";
    private static final String ADDITIONAL_INFO_ELEMENT = "AdditionalInfo";
    private static final String DEFAULT_OBJECT_TYPE_NAME = "LOVDataSource";
    private static final String CUID_ELEMENT = "CUID";
    private static final String ENTERPRISE_URI_ELEMENT = "EnterpriseURI";
    private static final String VERSION_ELEMENT = "Version";
    protected String m_lovdsName;
    /**
     * Owned list of LOV objects; getLOVObject, containsField and saveContents all read it directly
     * rather than through getLOVObjects.
     */
    protected ClonableList<ILOVObject> m_lovObjects;
    protected Locale m_locale;
    protected String m_additionalInfo;
    protected String m_enterpriseToken;
    /**
     * Doubles as the outer XML element name in save; NullLOVDataSource sets it to NullLOV.
     */
    protected String m_objectTypeName;
    protected UUID m_uuid;
    protected String m_enterpriseURI;
    private int version;

    /**
     * Placeholder source that yields no rowset, reports no LOV objects, ignores assignments and
     * throws IOException from every save path.
     */
    public static class NullLOVDataSource extends LOVDataSource
    {

        public ILOVRowset getLOVRowset(ILOVContext ilovcontext)
        {
            return null;
        }

        /**
         * Returns a new empty instance whatever the shallowCopy flag.
         */
        public Object clone(boolean shallowCopy)
        {
            LOVDataSource.NullLOVDataSource ndb = new LOVDataSource.NullLOVDataSource();
            return ndb;
        }

        /**
         * Returns null instead of the empty list, although the inherited field still holds the
         * list created by the base constructor.
         */
        public ClonableList<ILOVObject> getLOVObjects()
        {
            return null;
        }

        public void putLOVObjects(ClonableList<ILOVObject> clonablelist)
        {
        }

        public NullLOVDataSource()
        {
            m_objectTypeName = "NullLOV";
        }

        public void save(XMLWriter writer, XMLSerializationContext context)
            throws IOException
        {
            throw new IOException("Cannot Serialize NullLOVObj");
        }

        public void save(XMLWriter writer, String tagName, XMLSerializationContext context)
            throws IOException
        {
            throw new IOException("Cannot Serialize NullLOVObj");
        }

        public void saveContents(XMLWriter writer, XMLSerializationContext context)
            throws IOException
        {
            throw new IOException("Cannot Serialize NullLOVObj");
        }
    }


    public void disconnect()
    {
    }

    /**
     * Connected means a non-blank enterprise URI; null, "" or "   " all give false.
     */
    public boolean isConnected()
    {
        return m_enterpriseURI != null && m_enterpriseURI.trim().length() != 0;
    }

    public void refresh()
    {
    }

    /**
     * The linked URI and the enterprise URI are the same value; both accessors delegate.
     */
    public String getLinkedURI()
    {
        return getEnterpriseURI();
    }

    public int getVersion()
    {
        return version;
    }

    public void setLinkedURI(String linkedURI)
    {
        setEnterpriseURI(linkedURI);
    }

    public void setVersion(int version)
    {
        this.version = version;
    }
}
