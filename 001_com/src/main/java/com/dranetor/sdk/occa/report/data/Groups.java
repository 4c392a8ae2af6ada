/*
 * Keeps a report's list of groups, reads and writes it as XML with one Group element per item, and
 * routes additions and removals to a controller. When the list sits in a cross-tab, the change
 * goes to the cross-tab controller as a row or column group, depending on which of the
 * definition's lists this is; otherwise it goes to the group controller. Inside a chart
 * definition, the list is directly controllable only for a group chart, and in that case it does
 * not own its groups.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.definition.ChartDefinition;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVectorInternal;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Groups extends ReportSDKVectorInternal<IGroup> implements IClone, IXMLSerializable
{
    public Groups(Groups source)
    {
        source.copyTo(this, true);
    }

    public Groups()
    {
    }

    public Object createMember(String childName, Attributes attr, XMLSerializationContext ctx, Map factoryContext,
        boolean[] isSharedObjectRef)
    {
        // The object is created from the element's attributes for any child name, but only a
        // non-null Group child is appended; the created object is returned either way.
        Object o = ClassFactory.createObject(attr, ctx, isSharedObjectRef);
        if (childName.equals("Group"))
        {
            if (o != null)
            {
                IGroup ig = (IGroup)o;
                add(ig);
            }
        }
        return o;
    }

    public void endElement(String factoryName, Map map)
    {
    }

    public IGroup getGroup(int index)
    {
        return get(index);
    }

    public void readElement(String name, String elementText, Attributes attr, Map context)
    {
    }

    public void save(XMLWriter xw, XMLSerializationContext xsc) throws IOException
    {
        xw.writeStartElement("PriteRio.Groups", XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xw, xsc);
        xw.writeEndElement("PriteRio.Groups");
    }

    public void save(XMLWriter xw, String parentTag, XMLSerializationContext xsc) throws IOException
    {
        xw.writeStartObjectElement(parentTag, "2", this, xsc);
        saveContents(xw, xsc);
        xw.writeEndElement(parentTag);
    }

    /**
     * Writes each group in order under the name Group, the name createMember looks for when
     * reading; every item must implement IXMLSerializable for the cast to succeed.
     */
    public void saveContents(XMLWriter xw, XMLSerializationContext xsc) throws IOException
    {
        int nGroups = size();
        for (int iGroup = 0; iGroup < nGroups; iGroup++)
        {
            ((IXMLSerializable)get(iGroup)).save(xw, "Group", xsc);
        }
    }

    public void startElement(String factoryName, Map map, Attributes attr)
    {
    }

    /**
     * Ancestor 1 decides cross-tab handling, and ancestor 0 must then be the CrossTabDefinition;
     * comparing this list by identity with its row groups picks addRow, and anything else is
     * treated as a column. In the cross-tab case the group must be a Group, since it is cast to
     * one.
     */
    protected void doControllerAdd(int index, IGroup grp) throws ReportSDKException
    {
        IEROMControllerInterface controller = (IEROMControllerInterface)m_controllableMixin.getControllerInterface();

        // Are we a vector used in a cross-tab?
        if (m_controllableMixin.getAncestor(1) instanceof CrossTabObject)
        {
            Group group = (Group)grp;
            CrossTabObject ct = (CrossTabObject)m_controllableMixin.getAncestor(1);

            // Are we adding a row or column group?
            CrossTabDefinition ctd = (CrossTabDefinition)m_controllableMixin.getAncestor(0);
            if (this == ctd.getRowGroups())
                controller.getCrossTabObjectController().addRow(ct, group, index);
            else
                controller.getCrossTabObjectController().addCol(ct, group, index);
        }
        else
        {
            controller.getGroupController().add(index, grp);
        }
    }

    /**
     * Mirrors doControllerAdd: cross-tabs remove by index, while the group controller is passed
     * the group found at index, so the item must still be in the list when this runs.
     */
    protected void doControllerRemove(int index) throws ReportSDKException
    {
        IEROMControllerInterface controller = (IEROMControllerInterface)m_controllableMixin.getControllerInterface();

        // Are we a vector used in a cross-tab?
        if (m_controllableMixin.getAncestor(1) instanceof CrossTabObject)
        {
            CrossTabObject ct = (CrossTabObject)m_controllableMixin.getAncestor(1);

            // Are we removing a row or column group?
            CrossTabDefinition ctd = (CrossTabDefinition)m_controllableMixin.getAncestor(0);
            if (this == ctd.getRowGroups())
                controller.getCrossTabObjectController().removeRowGroup(ct, index);
            else
                controller.getCrossTabObjectController().removeColumnGroup(ct, index);
        }
        else
        {
            controller.getGroupController().remove(get(index));
        }
    }

    /**
     * Returns false for a list inside a non-group chart, leaving control to the chart definition,
     * and true elsewhere, including in group charts.
     */
    public boolean isDirectlyControllable()
    {
        // If we are a part of a chart, then do not use the vector's
        // controller.  Let the chart definition handle this.
        if (m_controllableMixin.getAncestor(0) instanceof ChartDefinition)
            return (((ChartDefinition)m_controllableMixin.getAncestor(0)).getChartType() == ChartType.group);
        return true;
    }

    protected boolean isOwner(Object o)
    {
        // A group chart does not own its groups.
        boolean isChart = (m_controllableMixin.getAncestor(0) instanceof ChartDefinition &&
            ((ChartDefinition)m_controllableMixin.getAncestor(0)).getChartType() == ChartType.group) ? true : false;

        // Every other placement, including charts of other types, owns its groups.
        return !isChart;
    }
}
