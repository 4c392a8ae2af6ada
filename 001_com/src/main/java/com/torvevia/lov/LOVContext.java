/*
 * Builds and serializes the request that asks an LOV data source for one prompt's list of values.
 * The constructor copies the prompt's LOV object UUID and sorts, then gathers filters: one
 * LOVFilter for each required prompt that has values, found recursively through the LOV network,
 * plus an optional caller filter. No filters leave the filter tree null, one filter is used as is,
 * and several are joined under an AND LOVCompoundFilter. LOVFilter, LOVCompoundFilter and the
 * context each write themselves in saveContents and rebuild through createMember for child objects
 * and readElement for text elements.
 */
package com.torvevia.lov;

import com.torvevia.prompting.exceptions.PromptingException;
import com.torvevia.prompting.internal.LocaleID;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

public class LOVContext implements ILOVContext 
{
    /**
     * Root of the filter tree; null when no filters apply.
     */
    private  ILOVFilterExpression filterExpression ;
    /**
     * saveContents calls toString on it, so it must be set before saving.
     */
    private  UUID fetchLOVUUID ; // Prompt's LOV UUID
    /**
     * These element names are shared by saveContents and by createMember or readElement; if one
     * side changes without the other, saved contexts no longer load back.
     */
    private  static final String filterExpressionElement = "LovFilterExpression";
    private  static final String fetchUUIDElement = "FetchUUID";
    private  static final String lovSortsElement = "LovSorts";
    private  static final String lovSortElement = "LovSort";
    private  static final String caseInsensitiveElement = "CaseInsensitive";
    private static final String localeElement = "Locale";
    private static final String fetchLiveDataElement = "FetchLiveData";
    
    /**
     * Starts empty for XML loading; the constructor replaces it with the list returned by
     * prompt.getLOVSorts(). A null list makes saveContents leave out the LovSorts element.
     */
    private List <IPrompt.ISort> lovSorts = new ArrayList <IPrompt.ISort> ();
    private boolean caseInsensitive = false;
    /**
     * Defaults to the JVM default locale, and setLocale maps null back to that default.
     */
    private Locale locale = Locale.getDefault();
    private boolean fetchLiveData = false;
    
    /**
     * Same as the four-argument form with requiredPromptsAreDependent true, so the values of
     * required prompts become filters.
     */
    public LOVContext(IPrompt prompt, ILOVNetwork lovNetwork, 
           ILOVFilterExpression promptFilterExpression) throws PromptingException.DependentPromptMissingValueException 
    {
            this(prompt, lovNetwork, promptFilterExpression, true);
    }        

    /**
     * Example: a prompt with two required parents that both have values, plus a caller filter,
     * gives three filters and so AND(parent1, parent2, caller). With no required prompts and no
     * caller filter, the filter tree stays null. Throws if a value-required parent has no values
     * or if any parent value is null.
     */
    public LOVContext(IPrompt prompt, ILOVNetwork lovNetwork, ILOVFilterExpression promptFilterExpression, 
                      boolean requiredPromptsAreDependent) throws PromptingException.DependentPromptMissingValueException 
    {
        fetchLOVUUID = prompt.getLOVObjectUUID();
        lovSorts = prompt.getLOVSorts();
        
        // Required-prompt filters go in first and the caller's filter last, so the AND keeps that
        // order.
        List<ILOVFilterExpression> filters = new ArrayList<ILOVFilterExpression>();
        if (requiredPromptsAreDependent)
            addRequiredFilters(filters, prompt, lovNetwork);
        if (promptFilterExpression != null)
            filters.add(promptFilterExpression);

        int numFilters = filters.size();

        if (numFilters == 0)
            filterExpression = null;
        else if (numFilters == 1)
            filterExpression = filters.get(0);
        else
            filterExpression = new LOVCompoundFilter(CompoundFilterType.AND, filters);
    }

    /**
     * Walks the required prompts depth-first. If C requires B and B requires A, the list gets A's
     * filter and then B's. Each required UUID must resolve to a prompt in the network, because the
     * result is used without a null check.
     */
    private void addRequiredFilters(List<ILOVFilterExpression> filters, IPrompt prompt, ILOVNetwork lovNetwork) throws PromptingException.DependentPromptMissingValueException
    {
        for (Iterator<UUID> iter = prompt.getRequiredPromptCUIDs().iterator(); iter.hasNext(); )
        {
            IPrompt requiredPrompt = lovNetwork.getPrompt(iter.next());
            // Recursing before the value checks puts ancestors' filters ahead of this parent's own
            // filter.
            addRequiredFilters(filters, requiredPrompt, lovNetwork);

            IPromptValue.IPromptValueList values = requiredPrompt.getValues();
            if ((values == null) || values.isEmpty())
            {
                // An optional parent with no values is skipped. Its remaining siblings are still
                // checked and added, and filters that were already added stay.
                if (requiredPrompt.getValueRequired())
                    throw new PromptingException.DependentPromptMissingValueException("RCIPROMPT99999999", prompt);
                else
                    continue;
            }
            else
            {
                // One null value fails the whole build even when other values are set. With
                // assertions enabled, a Java null raises AssertionError before the checked
                // exception.
                for (Iterator<IPromptValue> iter2 = values.iterator(); iter2.hasNext(); )
                {
                    IPromptValue value = iter2.next();
                    if ((value == null) || value.isNull())
                    {
                        assert value != null : "A PromptValueList should not contain java null";
                        throw new PromptingException.DependentPromptMissingValueException("RCIPROMPT99999999", prompt);
                    }
                }

                // The filter uses the parent's LOV object: its configured filter type, applied to
                // all of the parent's values. The LOV object must exist and have at least one
                // field, because only the first field is used and get(0) throws on an empty list.
                ILOVDataSource lovDataSource = lovNetwork.getLOVDataSource();
                ILOVObject lovObject = lovDataSource.getLOVObject(requiredPrompt.getLOVObjectUUID());
                ILOVField lovField = lovObject.getFields().get(0);
                ILOVFilterExpression filter =
                    new LOVFilter(lovObject.getFilterType(), lovField, values);
                filters.add(filter);
            }
        }
    }


    /**
     * An AND, OR or NOT node whose children may be leaves or further compound nodes.
     */
    public static class LOVCompoundFilter implements ILOVCompoundFilter
    {
        private static final String compoundFilterTypeElement = "CompoundFilterType";
        private static final String compoundFilterExpressionsElement = "CompoundFilterExpressions";        

        private CompoundFilterType compoundFilterType;
        /**
         * Starts empty so createMember can append children while loading. The two-argument
         * constructor stores the caller's list itself rather than a copy.
         */
        private List <ILOVFilterExpression> filterExpressions = new ArrayList <ILOVFilterExpression> ();
        
        /**
         * Leaves compoundFilterType null until readElement sets it; saveContents needs it set
         * because it calls toString on it.
         */
        public LOVCompoundFilter()
        {
            
        }
        public LOVCompoundFilter(CompoundFilterType compoundFilterType, List<ILOVFilterExpression> filterExpressions)
        {
            this.compoundFilterType = compoundFilterType;
            this.filterExpressions = filterExpressions;
        }
        public CompoundFilterType getCompoundFilterType()
        {
            return compoundFilterType;
        }
        /**
         * Read-only view of the live list, so children that createMember appends later still show
         * through.
         */
        public List<ILOVFilterExpression> getFilterExpressions()
        {
            return Collections.unmodifiableList(filterExpressions);
        }

        
        @Override
        public String toString()
        {
            // Starts with an empty indent, so the root line has no leading spaces.
            return appendFilters("");
        }

        /**
         * Prints the tree. Each child goes on its own line, indented four spaces more than its
         * parent. Example: "(AND\n    (a EQUAL_TO x)\n    (b ...))".
         */
        private String appendFilters(String indent)
        {
            StringBuilder sb = new StringBuilder();

            sb.append("(").append(compoundFilterType);

            // A nested compound prints its own children with moreIndent plus four more spaces, for
            // example "(AND", then "    (OR", then "        (x ...)".
            String moreIndent = indent + "    ";
            for (Iterator<ILOVFilterExpression> iterator = filterExpressions.iterator(); iterator.hasNext();)
            {
                ILOVFilterExpression filter = iterator.next();
                sb.append("\n").append(formatFilter(moreIndent, filter));
            }
            sb.append(")");

            return sb.toString();
        }
        
        /**
         * Writes the indent, then either recurses for a compound child, passing on the same indent
         * so its children sit four spaces deeper, or uses the leaf's toString.
         */
        private static String formatFilter(String indent, ILOVFilterExpression filter)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(indent);
            if (filter instanceof LOVCompoundFilter)
                sb.append(((LOVCompoundFilter)filter).appendFilters(indent));
            else
                sb.append(filter);

            return sb.toString();
        }

        /**
         * Called for each child object element while loading. An object is created for every
         * element, but only CompoundFilterExpressions children are appended, in the order they are
         * read.
         */
        public Object createMember(String elementName, Attributes attributes,
                XMLSerializationContext ctx, Map propHash, boolean[] ignoring)
        {
            Object object =
                ClassFactory.createObject(attributes, ctx, ignoring);
            if (elementName.equals(compoundFilterExpressionsElement))
                filterExpressions.add(( ILOVFilterExpression) object);
            return object;
        }
        
        public void startElement(String name, Map objHash, Attributes attributes)
        {
        }

        public void endElement(String name, Map objHash)
        {
        }

        public void readElement(String elementName, String element,
                Attributes attributes, Map objects)
        {
            // The text must be an exact constant name such as AND; valueOf throws
            // IllegalArgumentException otherwise.
            if (elementName.equals(compoundFilterTypeElement))
            {
                compoundFilterType = CompoundFilterType.valueOf(element);
            }
        }

        /**
         * Top-level form: the element is named after the class through XMLConverter and carries
         * the serialization header attributes.
         */
        public void save(XMLWriter out, XMLSerializationContext ctx)
                throws IOException
        {
            String xmlTypeName =
                XMLConverter.getXMLFromClassName(this.getClass().getName());
            out.writeStartElement(
                xmlTypeName,
                SerializationHelper.getHeaderAttributes(xmlTypeName));
            saveContents(out, ctx);
            out.writeEndElement(xmlTypeName);
        }

        /**
         * Nested form: writes this node as an object element under the name the parent chooses.
         */
        public void save(XMLWriter out, String elementName,
                XMLSerializationContext ctx) throws IOException
        {
            out.writeStartObjectElement(
                elementName,
                "2",
                this,
                ctx);
            saveContents(out, ctx);
            out.writeEndElement(elementName);
        }

        /**
         * Writes the type first, then each child in list order under CompoundFilterExpressions,
         * the name that createMember looks for.
         */
        public void saveContents(XMLWriter out, XMLSerializationContext ctx)
                throws IOException
        {
            out.writeTextElement(
                compoundFilterTypeElement,
                compoundFilterType.toString(),
                null);
            for (Iterator<ILOVFilterExpression> iterator = filterExpressions.iterator(); iterator.hasNext();)
            {
                out.writeObjectElement(
                    iterator.next(),
                    compoundFilterExpressionsElement,
                    ctx);
            }
        }

    }
    
    /**
     * Leaf filter that compares one LOV field against a list of prompt values using one
     * FilterType.
     */
    public static class LOVFilter implements ILOVFilter
    {
        private FilterType filterType;
        private ILOVField filterField;
        private IPromptValue.IPromptValueList filterValues;

        private static final String filterTypeElement = "FilterType";
        private static final String filterFieldElement= "FilterField";
        private static final String filterValuesElement= "FilterValues";

        /**
         * All three fields stay null until createMember and readElement fill them.
         */
        public LOVFilter()
        {

        }

        public LOVFilter(FilterType filterType, ILOVField filterField, IPromptValue.IPromptValueList filterValues)
        {
            this.filterType = filterType;
            this.filterField = filterField;
            this.filterValues = filterValues;
        }
        public FilterType getFilterType()
        {
            return filterType;
        }
        public ILOVField getFilterField()
        {
            return filterField;
        }
        public IPromptValue.IPromptValueList getFilterValues()
        {
            return filterValues;
        }
        
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            // The printed text is wrapped in parentheses. It needs filterField to be set.
            sb.append("(").append(filterField.getUniqueName());
            // Example: unique name X, type EQUAL_TO and value list V print as "(X EQUAL_TO V)",
            // where V is the value list's own toString.
            sb.append(" ").append(filterType).append(" ");
            sb.append(filterValues).append(")");
            return sb.toString();
        }
        
        public Object createMember(String elementName, Attributes attributes,
                XMLSerializationContext ctx, Map propHash, boolean[] ignoring)
        {
            Object object =
                ClassFactory.createObject(attributes, ctx, ignoring);
            // Assigns by element name; the casts throw ClassCastException if an element holds
            // another type.
            if (elementName.equals(filterFieldElement))
                filterField = (ILOVField) object;
            else if (elementName.equals(filterValuesElement))
                filterValues = (IPromptValue.IPromptValueList) object;
            return object;
        }
        
        public void startElement(String name, Map objHash, Attributes attributes)
        {
        }

        public void endElement(String name, Map objHash)
        {
        }

        public void readElement(String elementName, String element,
                Attributes attributes, Map objects)
        {
            if (elementName.equals(filterTypeElement))
            {
                // Needs an exact constant name such as LIKE; valueOf throws
                // IllegalArgumentException otherwise.
                filterType = FilterType.valueOf(element);
            }
        }

        public void save(XMLWriter out, XMLSerializationContext ctx)
                throws IOException
        {
            String xmlTypeName =
                XMLConverter.getXMLFromClassName(this.getClass().getName());
            out.writeStartElement(
                xmlTypeName,
                SerializationHelper.getHeaderAttributes(xmlTypeName));
            saveContents(out, ctx);
            out.writeEndElement(xmlTypeName);
        }

        public void save(XMLWriter out, String elementName,
                XMLSerializationContext ctx) throws IOException
        {
            out.writeStartObjectElement(
                elementName,
                "2",
                this,
                ctx);
            saveContents(out, ctx);
            out.writeEndElement(elementName);
        }

        /**
         * filterType must be set because toString is called on it. Field and values are written
         * under the names createMember matches.
         */
        public void saveContents(XMLWriter out, XMLSerializationContext ctx)
                throws IOException
        {
            out.writeTextElement(
                filterTypeElement,
                filterType.toString(),
                null);
            out.writeObjectElement(filterField, filterFieldElement,ctx);
            out.writeObjectElement(filterValues, filterValuesElement,ctx);                
        }
    }

    
    public ILOVFilterExpression getLOVFilterExpression() 
    {
        return filterExpression;
    }
    
    /**
     * Replaces the whole tree, including the filters the constructor built from required prompts.
     */
    public void setLOVFilterExpression(ILOVFilterExpression filterExpression)
    {
        this.filterExpression = filterExpression;
    }

    public UUID getFetchLOVUUID() 
    {
        return fetchLOVUUID;
    }

    public List<IPrompt.ISort> getLOVSorts() 
    {
        return lovSorts;
    }

    /**
     * Null is allowed; saveContents then leaves out the LovSorts element.
     */
    public void setLOVSorts(List<IPrompt.ISort> lovSorts) 
    {
        this.lovSorts = lovSorts;
    }

    public boolean isCaseInsensitive()
    {
        return caseInsensitive;
    }

    public void setCaseInsensitive(boolean isInsensitive)
    {
        this.caseInsensitive = isInsensitive;
    }

    public Locale getLocale()
    {
        return locale;
    }
    public void setLocale(Locale locale)
    {
        this.locale = locale == null?Locale.getDefault():locale;
    }
    public boolean isFetchLiveData()
    {
        return fetchLiveData;
    }
    public void setFetchLiveData(boolean isFetchLiveData)
    {
        this.fetchLiveData = isFetchLiveData;
    }

    
    /**
     * Each LovSort child is appended, so loading into a context whose list already holds sorts
     * adds to them. A LovSort that yields no object is skipped.
     */
    public Object createMember(String elementName, Attributes attributes,
            XMLSerializationContext ctx, Map propHash, boolean[] ignoring)
    {
        Object object =
            ClassFactory.createObject(attributes, ctx, ignoring);
        if (elementName.equals(filterExpressionElement))
            filterExpression = (ILOVFilterExpression) object;
        else if (elementName.equals(lovSortElement))
        {
            if (object != null)
                lovSorts.add((IPrompt.ISort) object);
        }
        return object;
    }
    
    public void startElement(String name, Map objHash, Attributes attributes)
    {
    }

    public void endElement(String name, Map objHash)
    {
    }

    /**
     * FetchUUID must be a valid UUID string, or UUID.fromString throws. Locale arrives as the int
     * form of a LocaleID and is converted back to a Locale. Element names not listed here are
     * ignored.
     */
    public void readElement(String elementName, String element,
            Attributes attributes, Map objects)
    {
        if (elementName.equals(fetchUUIDElement))
        {
            fetchLOVUUID = UUID.fromString(element);
        }
        else if (elementName.equals(caseInsensitiveElement))
        {
            caseInsensitive = XMLConverter.getBooleanValue(element);
        }
        else if(elementName.equals(localeElement))
        {
            locale = LocaleID.from_int(XMLConverter.getInt(element)).toLocale();
        }
        else if(elementName.equals(fetchLiveDataElement))
        {
            fetchLiveData = XMLConverter.getBooleanValue(element);
        }
    }

    public void save(XMLWriter out, XMLSerializationContext ctx)
            throws IOException
    {
        String xmlTypeName =
            XMLConverter.getXMLFromClassName(this.getClass().getName());
        out.writeStartElement(
            xmlTypeName,
            SerializationHelper.getHeaderAttributes(xmlTypeName));
        saveContents(out, ctx);
        out.writeEndElement(xmlTypeName);
    }

    public void save(XMLWriter out, String elementName,
            XMLSerializationContext ctx) throws IOException
    {
        out.writeStartObjectElement(
            elementName,
            "2",
            this,
            ctx);
        saveContents(out, ctx);
        out.writeEndElement(elementName);
    }

    /**
     * Writes, in order: the filter tree, the sorts wrapped in LovSorts, the fetch UUID, the case
     * flag, the locale and the live-data flag.
     */
    public void saveContents(XMLWriter out, XMLSerializationContext ctx)
            throws IOException
    {
        out.writeObjectElement(
            filterExpression,
            filterExpressionElement,
            ctx);
        if (lovSorts != null)
        {
            out.writeStartElement(lovSortsElement, null);
            for (Iterator<IPrompt.ISort> iter = lovSorts.iterator(); iter.hasNext();)
                out.writeObjectElement(
                    iter.next(),
                    lovSortElement,
                    ctx);
            out.writeEndElement(lovSortsElement);
        }
        out.writeTextElement(fetchUUIDElement, fetchLOVUUID.toString(), null);
        out.writeBooleanElement(caseInsensitiveElement, caseInsensitive, null);
        // The locale is stored as LocaleID's int value, the same form readElement reads back with
        // LocaleID.from_int.
        out.writeIntElement(localeElement, new LocaleID(locale).value(), null);
        out.writeBooleanElement(fetchLiveDataElement, fetchLiveData, null);
    }
}
