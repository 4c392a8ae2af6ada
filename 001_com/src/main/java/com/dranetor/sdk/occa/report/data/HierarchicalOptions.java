/*
 * Holds two hierarchical grouping settings, a group indent and a parent ID field, with copy,
 * comparison and XML read and write support. Public setters route the assignment through the
 * ControllableMixin as an IChange, while XML loading through readElement and createMember assigns
 * the fields directly. saveContents writes GroupIndent and ParentIDField elements, which
 * readElement and createMember read back.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class HierarchicalOptions implements IHierarchicalOptions, IClone, IXMLSerializable, IControllable
{
    /**
     * Receives every setter's change; each field is assigned only inside that IChange's run
     * method.
     */
    private final ControllableMixin controllableMixin = new ControllableMixin(this);

    public HierarchicalOptions(IHierarchicalOptions source)
    {
        source.copyTo(this, true);
    }

    public HierarchicalOptions()
    {
    }

    public Object clone(boolean deep)
    {
        // A shallow clone shares the same parent ID field object; a deep one clones it through
        // copyTo.
        HierarchicalOptions retval = new HierarchicalOptions();
        copyTo(retval, deep);
        return retval;
    }

    // javadoc in interface
    public void copyTo(Object to, boolean recurse)
    {
        if (!(to instanceof IHierarchicalOptions))
            throw new ClassCastException();
        IHierarchicalOptions hod = (IHierarchicalOptions)to;

        hod.setGroupIndent(groupIndent);

        // Recursive copies clone the parent ID field; otherwise, or when it is null, the target
        // gets the same reference. Both values go through the target's setters, so they pass
        // through its change handling.
        if (parentIDField != null && recurse)
        {
            hod.setParentIDField((IField)parentIDField.clone(recurse));
        }
        else
        {
            hod.setParentIDField(parentIDField);
        }
    }

    // javadoc in interface
    public boolean hasContent(Object obj)
    {
        // Null is "no value", so if we're here, that should mean that our
        // contents are non-null.
        if (obj == null)
            return false;

        // Is it the expected class?
        if (!(obj instanceof IHierarchicalOptions))
            return false;

        // See if the contents are the same
        IHierarchicalOptions hod = (IHierarchicalOptions)obj;
        if (groupIndent != hod.getGroupIndent())
            return false;

        if (!CloneUtil.hasContent(parentIDField, hod.getParentIDField()))
            return false;

        return true;
    }

    public void startElement(String factoryName, Map map, Attributes attr)
    {
    }

    public Object createMember(String childName, Attributes attr, XMLSerializationContext xsc, Map factoryContext,
        boolean[] isSharedObjectRef)
    {
        Object o = ClassFactory.createObject(attr, xsc, isSharedObjectRef);

        // A non-null object created for ParentIDField replaces the field directly, without going
        // through setParentIDField.
        if (childName.equals("ParentIDField"))
        {
            if (o != null)
            {
                parentIDField = (IField)o;
            }
        }
        return o;
    }

    public void endElement(String factoryName, Map userContext)
    {
    }

    public void readElement(String name, String elementText, Attributes attr, Map context)
    {
        if (name.equals("GroupIndent"))
        {
            // The text must be a decimal integer; anything else makes Integer.valueOf throw
            // NumberFormatException.
            groupIndent = (Integer.valueOf(elementText)).intValue();
        }
    }

    public void save(XMLWriter xw, XMLSerializationContext xsc) throws IOException
    {
        xw.writeStartElement("PriteRio.HierarchicalOptions", XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xw, xsc);
        xw.writeEndElement("PriteRio.HierarchicalOptions");
    }

    public void save(XMLWriter xw, String parentTag, XMLSerializationContext xsc) throws IOException
    {
        xw.writeStartObjectElement(parentTag, "2", this, xsc);
        saveContents(xw, xsc);
        xw.writeEndElement(parentTag);
    }

    public void saveContents(XMLWriter xw, XMLSerializationContext xsc) throws IOException
    {
        xw.writeIntElement("GroupIndent", groupIndent, null);

        xw.writeObjectElement((IXMLSerializable)parentIDField, "ParentIDField", xsc);
    }

    public IField getParentIDField()
    {
        return parentIDField;
    }

    public int getGroupIndent()
    {
        return groupIndent;
    }

    /**
     * The new value is stored only when the mixin runs the IChange, not when this method is
     * entered.
     */
    public void setParentIDField(final IField parentIDField)
    {
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                HierarchicalOptions.this.parentIDField = parentIDField;
            }
        });
    }

    public void setGroupIndent(final int groupIndent)
    {
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                HierarchicalOptions.this.groupIndent = groupIndent;
            }
        });
    }

    public ControllableMixin getControllableMixin()
    {
        return controllableMixin;
    }

    /**
     * Does nothing; the assert demands direct control, which this class never reports.
     */
    public void doControllerModification(Object call)
    {
        assert (isDirectlyControllable());
        // noop
    }

    public boolean isDirectlyControllable()
    {
        return false;
    }
    // ------------------------------------------------------------------------
    // Data members
    // ------------------------------------------------------------------------

    private IField parentIDField = null;

    /**
     * Plain int, zero by default, set through setGroupIndent or from the GroupIndent XML element.
     */
    private int groupIndent = 0;

    public void enumerateMembers(IMemberVisitor visitor)
    {
        // Only the parent ID field is offered to the visitor, which may return a replacement that
        // is stored back; the indent is not visited.
        parentIDField = visitor.visit(parentIDField, false);
    }
}
