/*
 * Extends RequestContext with totaller request settings: a starting child number, a level count
 * past the root, a list of maximum node counts and a root IGroupPath. Every copy, comparison, read
 * and write first delegates to the RequestContext base and then handles these four fields. During
 * loading, a RequestContext child element is held in requestContext until endElement is called
 * with an empty name. That call then copies the held object's values into this instance shallowly.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class TotallerRequestContext extends RequestContext implements ITotallerRequestContext, IClone, IXMLSerializable
{
    private int startingChildNumber;

    private int numberLevelsPastRoot;

    private ArrayList maxNodeCounts;

    private IGroupPath rootGroupPath;

    /**
     * Set only by createMember from a RequestContext element and read only by endElement; it is
     * never copied, compared or saved.
     */
    private RequestContext requestContext;

    private final static String elementName = "PriteRio.TotallerRequestContext";

    private final static String startingChildNumberElement = "StartingChildNumber";

    private final static String numberLevelsPastRootElement = "NumberLevelsPastRoot";

    private final static String maxNodeCountsElement = "MaxNodeCounts";

    private final static String rootGroupPathElement = "RootGroupPath";

    /**
     * The implicit base constructor runs first, then value is deep-copied in. value must implement
     * IClone, and a null value throws NullPointerException.
     */
    public TotallerRequestContext(ITotallerRequestContext value)
    {
        startingChildNumber = 0;
        numberLevelsPastRoot = 0;
        maxNodeCounts = null;
        rootGroupPath = null;
        requestContext = null;
        ((IClone)value).copyTo(this, true);
    }

    public TotallerRequestContext()
    {
        startingChildNumber = 0;
        numberLevelsPastRoot = 0;
        maxNodeCounts = null;
        rootGroupPath = null;
        requestContext = null;
    }

    /**
     * Passes requestContext to the base constructor; the totaller fields start at zero or null and
     * are not taken from the argument.
     */
    public TotallerRequestContext(RequestContext requestContext)
    {
        super(requestContext);
        startingChildNumber = 0;
        numberLevelsPastRoot = 0;
        maxNodeCounts = null;
        rootGroupPath = null;
        this.requestContext = null;
    }

    public Object clone(boolean deep)
    {
        TotallerRequestContext totallerRequestContext = 
            new TotallerRequestContext();
        copyTo(totallerRequestContext, deep);
        return totallerRequestContext;
    }

    /**
     * The base-class copy runs before the type check, so a target that is only a RequestContext
     * has its inherited fields written before ClassCastException is thrown. For a deep copy,
     * ArrayList.clone gives a new list holding the same element objects, while rootGroupPath is
     * cloned through its own clone. A shallow copy shares both.
     */
    public void copyTo(Object to, boolean deep)
    {
        if(to == null)
            throw new NullPointerException();
        super.copyTo(to, deep);
        if(!(to instanceof ITotallerRequestContext))
            throw new ClassCastException();
        ITotallerRequestContext cloneTo = (ITotallerRequestContext)to;
        cloneTo.setStartingChildNumber(startingChildNumber);
        cloneTo.setNumberLevelsPastRoot(numberLevelsPastRoot);
        if(maxNodeCounts != null && deep)
            cloneTo.setMaxNodeCounts((ArrayList)maxNodeCounts.clone());
        else
            cloneTo.setMaxNodeCounts(maxNodeCounts);
        if(rootGroupPath != null && deep)
            cloneTo.setRootGroupPath((IGroupPath)rootGroupPath.clone(deep));
        else
            cloneTo.setRootGroupPath(rootGroupPath);
    }

    public ArrayList getMaxNodeCounts()
    {
        return maxNodeCounts;
    }

    public int getNumberLevelsPastRoot()
    {
        return numberLevelsPastRoot;
    }

    public IGroupPath getRootGroupPath()
    {
        return rootGroupPath;
    }

    public int getStartingChildNumber()
    {
        return startingChildNumber;
    }

    public boolean hasContent(Object with)
    {
        if(with == null)
            return false;
        if(!(with instanceof ITotallerRequestContext))
            return false;
        ITotallerRequestContext hasContentWith = (ITotallerRequestContext)with;
        // The base comparison must pass first. maxNodeCounts is then compared through
        // CloneUtil.equalObjects and the root path through CloneUtil.hasContent.
        if(!super.hasContent(hasContentWith))
            return false;
        if(startingChildNumber != hasContentWith.getStartingChildNumber())
            return false;
        if(numberLevelsPastRoot != hasContentWith.getNumberLevelsPastRoot())
            return false;
        if(!CloneUtil.equalObjects(maxNodeCounts, hasContentWith.getMaxNodeCounts()))
            return false;
        if(!CloneUtil.hasContent(rootGroupPath, hasContentWith.getRootGroupPath()))
            return false;
        else
            return true;
    }

    public void setMaxNodeCounts(ArrayList value)
    {
        maxNodeCounts = value;
    }

    public void setNumberLevelsPastRoot(int value)
    {
        numberLevelsPastRoot = value;
    }

    public void setRootGroupPath(IGroupPath value)
    {
        rootGroupPath = value;
    }

    public void setStartingChildNumber(int value)
    {
        startingChildNumber = value;
    }

    public Object createMember(String elementName, Attributes attrs, XMLSerializationContext context, Map unknownElements, boolean isRefID[])
    {
        // The base class creates the member first, so base-class child elements are still handled;
        // this override only records the three totaller-related members by element name.
        Object member = super.createMember(elementName, attrs, context, unknownElements, isRefID);
        if(elementName.equals("MaxNodeCounts"))
            maxNodeCounts = (ArrayList)member;
        else
        if(elementName.equals("RootGroupPath"))
            rootGroupPath = (IGroupPath)member;
        else
        if(elementName.equals("RequestContext"))
            requestContext = (RequestContext)member;
        return member;
    }

    public void readElement(String elementName, String elementValue, Attributes attrs, Map unknownElements)
    {
        // Base-class text elements are processed first; the checks below only add the totaller
        // fields.
        super.readElement(elementName, elementValue, attrs, unknownElements);
        if(elementName.equals("StartingChildNumber"))
            startingChildNumber = XMLConverter.getInt(elementValue);
        else
        if(elementName.equals("NumberLevelsPastRoot"))
            numberLevelsPastRoot = XMLConverter.getInt(elementValue);
        else
        if(elementName.equals("MaxNodeCounts"))
        {
            // Each MaxNodeCounts text element replaces the whole list with a new one-element list,
            // and a null variant leaves the earlier list untouched. For example, saving [5, 9] and
            // reading it back yields [5].
            Object value = XMLSerializationHelper.getVariantObject(elementValue, attrs);
            if(value != null)
            {
                maxNodeCounts = new ArrayList();
                maxNodeCounts.add(value);
            }
        }
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context)
        throws IOException
    {
        // Header attributes come from the runtime class name, while the element name stays fixed.
        xmlWriter.writeStartElement("PriteRio.TotallerRequestContext", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("PriteRio.TotallerRequestContext");
    }

    public void save(XMLWriter xmlWriter, String overrideElementName, XMLSerializationContext context)
        throws IOException
    {
        xmlWriter.writeStartObjectElement(overrideElementName, "2", (IXMLSerializable)this, context);
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(overrideElementName);
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context)
        throws IOException
    {
        // Base-class elements are written first, followed by the two int fields, the first node
        // count and then the root group path object.
        super.saveContents(xmlWriter, context);
        xmlWriter.writeIntElement("StartingChildNumber", startingChildNumber, null);
        xmlWriter.writeIntElement("NumberLevelsPastRoot", numberLevelsPastRoot, null);
        // only the first node count is written; nothing is written when there is none
        if(maxNodeCounts != null && !maxNodeCounts.isEmpty())
            XMLSerializationHelper.writeVariantObject(xmlWriter, "MaxNodeCounts", maxNodeCounts.get(0), context);
        xmlWriter.writeObjectElement((IXMLSerializable)rootGroupPath, "RootGroupPath", context);
    }

    public void endElement(String elementName, Map unknownMap)
    {
        // inherit the values from the base class
        if (elementName != null && elementName.length() == 0)
        {
            // The copy is shallow, so this object shares whatever objects the stored member holds.
            // If no RequestContext element was read, nothing changes.
            if (requestContext != null)
                requestContext.copyTo(this, false);
        }
    }
}
