/*
 * Holds the options a list-of-values fetch is run with and reads and writes them as XML, together
 * with two filter-expression types: a filter on one column and a compound AND/OR/NOT filter. Each
 * class writes itself through save, which opens an element and then delegates to saveContents.
 * Reading goes the other way: createMember receives nested object elements and readElement
 * receives scalar text elements, each matched by element name. The names written in saveContents
 * must equal those tested on read, because names that match nothing are ignored without error.
 */
package com.torvevia.lov;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The options a list of values is fetched with: its filter, case matching, whether live data is
 * read, whether prerequisite prompt values are ignored and whether the search is delegated.
 * All flags are off and there is no filter until set.
 */
public class LOVDataFetchOptions implements ILOVDataFetchOptions
{
    /**
     * Null until it is set or read from a FilterExpression element; saveContents hands it to
     * writeObjectElement even when it is null.
     */
    private ILOVFilterExpression filterExpression;
    private boolean caseInsensitive;
    private boolean fetchLiveData;
    private boolean ignorePrerequisites;
    private boolean delegatedSearch;

    public LOVDataFetchOptions()
    {
    }

    public ILOVFilterExpression getFilterExpression()
    {
        return this.filterExpression;
    }

    public void setFilterExpression(ILOVFilterExpression filterExpression)
    {
        this.filterExpression = filterExpression;
    }

    public boolean isCaseInsensitive()
    {
        return this.caseInsensitive;
    }

    public void setCaseInsensitive(boolean caseInsensitive)
    {
        this.caseInsensitive = caseInsensitive;
    }

    public boolean isFetchLiveData()
    {
        return this.fetchLiveData;
    }

    public void setFetchLiveData(boolean fetchLiveData)
    {
        this.fetchLiveData = fetchLiveData;
    }

    public boolean isIgnorePrerequisites()
    {
        return this.ignorePrerequisites;
    }

    public void setIgnorePrerequisites(boolean ignorePrerequisites)
    {
        this.ignorePrerequisites = ignorePrerequisites;
    }

    public boolean isDelegatedSearch()
    {
        return this.delegatedSearch;
    }

    public void setDelegatedSearch(boolean delegatedSearch)
    {
        this.delegatedSearch = delegatedSearch;
    }

    /**
     * Called for each nested object element. ClassFactory builds the object from the element's
     * attributes, and only a FilterExpression element is kept as the filter. The created object is
     * returned whatever the name, so an unknown element still yields an object that this class
     * does not keep.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext xmlContext,
            Map<Object, Object> objectMap, boolean[] isContainedObject)
    {
        Object createdObject = ClassFactory.createObject(attributes, xmlContext, isContainedObject);
        if (elementName.equals("FilterExpression"))
        {
            this.filterExpression = (ILOVFilterExpression) createdObject;
        }
        return createdObject;
    }

    public void endElement(String elementName, Map<Object, Object> objectMap)
    {
    }

    /**
     * Takes the four scalar flag elements; the filter never arrives here because it is an object
     * element handled by createMember. A name that matches none of the branches leaves every field
     * as it was.
     */
    public void readElement(String elementName, String elementValue, Attributes attributes,
            Map<Object, Object> objectMap)
    {
        if (elementName.equals("CaseInsensitive"))
        {
            this.caseInsensitive = XMLConverter.getBooleanValue(elementValue);
        }
        else if (elementName.equals("FetchLiveData"))
        {
            this.fetchLiveData = XMLConverter.getBooleanValue(elementValue);
        }
        else if (elementName.equals("IgnorePrerequisites"))
        {
            this.ignorePrerequisites = XMLConverter.getBooleanValue(elementValue);
        }
        else if (elementName.equals("DelegatedSearch"))
        {
            this.delegatedSearch = XMLConverter.getBooleanValue(elementValue);
        }
    }

    /**
     * Writes this object as a root element whose tag is derived from the class name, with the
     * header attributes for that tag; the body is the same as in the nested form.
     */
    public void save(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
    {
        String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement(tag, SerializationHelper.getHeaderAttributes(tag));
        saveContents(writer, xmlContext);
        writer.writeEndElement(tag);
    }

    /**
     * Writes this object as a child element under the name the caller gives; saveContents supplies
     * the same body as in the root form.
     */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlContext) throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, xmlContext);
        saveContents(writer, xmlContext);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes the filter first and then the four flags, under the exact names that createMember and
     * readElement test for. Changing a name here without changing it there loses that value on the
     * next load.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
    {
        writer.writeObjectElement(this.filterExpression, "FilterExpression", xmlContext);
        writer.writeBooleanElement("CaseInsensitive", this.caseInsensitive, null);
        writer.writeBooleanElement("FetchLiveData", this.fetchLiveData, null);
        writer.writeBooleanElement("IgnorePrerequisites", this.ignorePrerequisites, null);
        writer.writeBooleanElement("DelegatedSearch", this.delegatedSearch, null);
    }

    public void startElement(String elementName, Map<Object, Object> objectMap, Attributes attributes)
    {
    }

    /**
     * A filter that keeps the rows whose value in one column compares to the given values.
     */
    public static class LOVFilter implements ILOVFilter
    {
        /**
         * Saved by its enum constant name, so renaming a FilterType constant makes text saved
         * earlier fail in valueOf.
         */
        private FilterType filterType;
        private ILOVInfo.IColumn filterColumn;
        private IPromptValue.IPromptValueList filterValues;

        public LOVFilter()
        {
        }

        public LOVFilter(FilterType filterType, ILOVInfo.IColumn filterColumn, IPromptValue.IPromptValueList filterValues)
        {
            this.filterType = filterType;
            this.filterColumn = filterColumn;
            this.filterValues = filterValues;
        }

        public ILOVInfo.IColumn getFilterColumn()
        {
            return this.filterColumn;
        }

        public FilterType getFilterType()
        {
            return this.filterType;
        }

        public IPromptValue.IPromptValueList getFilterValues()
        {
            return this.filterValues;
        }

        public Object createMember(String elementName, Attributes attributes, XMLSerializationContext xmlContext,
                Map<Object, Object> objectMap, boolean[] isContainedObject)
        {
            // The column and the value list arrive as object elements; any other name creates an
            // object that is returned but not kept.
            Object createdObject = ClassFactory.createObject(attributes, xmlContext, isContainedObject);
            if (elementName.equals("FilterColumn"))
            {
                this.filterColumn = (ILOVInfo.IColumn) createdObject;
            }
            else if (elementName.equals("FilterValues"))
            {
                this.filterValues = (IPromptValue.IPromptValueList) createdObject;
            }
            return createdObject;
        }

        public void endElement(String elementName, Map<Object, Object> objectMap)
        {
        }

        public void readElement(String elementName, String elementValue, Attributes attributes,
                Map<Object, Object> objectMap)
        {
            if (elementName.equals("FilterType"))
            {
                // Enum valueOf throws IllegalArgumentException for text that names no FilterType
                // constant; a null value leaves the type null.
                this.filterType = elementValue == null ? null : FilterType.valueOf(elementValue);
            }
        }

        public void save(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
        {
            String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
            writer.writeStartElement(tag, SerializationHelper.getHeaderAttributes(tag));
            saveContents(writer, xmlContext);
            writer.writeEndElement(tag);
        }

        public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlContext) throws IOException
        {
            writer.writeStartObjectElement(elementName, "2", this, xmlContext);
            saveContents(writer, xmlContext);
            writer.writeEndElement(elementName);
        }

        public void saveContents(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
        {
            // Writes the type as text, null when unset, then the column and the values as object
            // elements, under the names that readElement and createMember read back.
            writer.writeTextElement("FilterType", this.filterType == null ? null : this.filterType.name(), null);
            writer.writeObjectElement(this.filterColumn, "FilterColumn", xmlContext);
            writer.writeObjectElement(this.filterValues, "FilterValues", xmlContext);
        }

        public void startElement(String elementName, Map<Object, Object> objectMap, Attributes attributes)
        {
        }
    }

    /**
     * Joins filter expressions with AND or OR, or negates them (NOT).
     */
    public static class LOVCompoundFilter implements ILOVCompoundFilter
    {
        private CompoundFilterType compoundFilterType;
        /**
         * Final and created once, so both the constructor and loading add to this list rather than
         * replace it. getFilterExpressions returns it directly, so changing the returned list
         * changes the filter.
         */
        private final List<ILOVFilterExpression> filterExpressions = new ArrayList<ILOVFilterExpression>();

        public LOVCompoundFilter()
        {
        }

        /**
         * Copies the given expressions into this filter's own list, so later changes to the
         * caller's list do not reach it; a null list leaves the filter with no expressions.
         */
        public LOVCompoundFilter(CompoundFilterType compoundFilterType, List<? extends ILOVFilterExpression> filterExpressions)
        {
            this.compoundFilterType = compoundFilterType;
            if (filterExpressions != null)
            {
                this.filterExpressions.addAll(filterExpressions);
            }
        }

        public CompoundFilterType getCompoundFilterType()
        {
            return this.compoundFilterType;
        }

        public List<ILOVFilterExpression> getFilterExpressions()
        {
            return this.filterExpressions;
        }

        public Object createMember(String elementName, Attributes attributes, XMLSerializationContext xmlContext,
                Map<Object, Object> objectMap, boolean[] isContainedObject)
        {
            Object createdObject = ClassFactory.createObject(attributes, xmlContext, isContainedObject);
            if (elementName.equals("FilterExpression"))
            {
                // Each FilterExpression element is appended in document order, so the operands
                // come back in the order saveContents wrote them. Loading into a filter that
                // already holds expressions adds to them.
                this.filterExpressions.add((ILOVFilterExpression) createdObject);
            }
            return createdObject;
        }

        public void endElement(String elementName, Map<Object, Object> objectMap)
        {
        }

        public void readElement(String elementName, String elementValue, Attributes attributes,
                Map<Object, Object> objectMap)
        {
            if (elementName.equals("CompoundFilterType"))
            {
                // valueOf throws IllegalArgumentException for text that names no
                // CompoundFilterType constant; a null value leaves the type null.
                this.compoundFilterType = elementValue == null ? null : CompoundFilterType.valueOf(elementValue);
            }
        }

        public void save(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
        {
            String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
            writer.writeStartElement(tag, SerializationHelper.getHeaderAttributes(tag));
            saveContents(writer, xmlContext);
            writer.writeEndElement(tag);
        }

        public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlContext) throws IOException
        {
            writer.writeStartObjectElement(elementName, "2", this, xmlContext);
            saveContents(writer, xmlContext);
            writer.writeEndElement(elementName);
        }

        public void saveContents(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
        {
            writer.writeTextElement("CompoundFilterType",
                    this.compoundFilterType == null ? null : this.compoundFilterType.name(), null);
            // Writes one FilterExpression element per operand, in list order; with an empty list
            // only the type is written.
            for (ILOVFilterExpression filterExpression : this.filterExpressions)
            {
                writer.writeObjectElement(filterExpression, "FilterExpression", xmlContext);
            }
        }

        public void startElement(String elementName, Map<Object, Object> objectMap, Attributes attributes)
        {
        }
    }
}
