/*
 * Holds one report sort setting, a field to sort by plus a SortDirection, and keeps it in step
 * with XML, cloning and a controller. Readers rebuild it through createMember and readElement,
 * while save and saveContents write the field and the direction back out. The setters route every
 * change through the shared ControllableMixin. That mixin also supplies the ancestors that decide
 * whether the sort may be changed directly and which controller handles a change. The
 * package-private copyContents and hasContentInGroup take an optional group, so summary fields can
 * be copied or compared in that group's context.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.definition.ChartDefinition;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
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

public class Sort
  implements ISort, IClone, IXMLSerializable, IControllable
{
    /**
     * The field records are sorted by. It is null until set, and a shallow copy shares the
     * reference.
     */
    private IField sortField;
    private SortDirection direction;
    /**
     * Shared by the setters and the controller methods; it supplies this object's ancestors and
     * receives each change.
     */
    protected final ControllableMixin controllableMixin;
    
    /**
     * Starts from the defaults and then has the source copy itself in deeply, so the source's
     * field replaces the null default.
     */
    public Sort(final ISort sort) {
        this.sortField = null;
        this.direction = SortDirection.ascendingOrder;
        this.controllableMixin = new ControllableMixin(this);
        sort.copyTo(this, true);
    }
    
    public Sort() {
        this.sortField = null;
        this.direction = SortDirection.ascendingOrder;
        this.controllableMixin = new ControllableMixin(this);
    }
    
    @Override
    public Object clone(final boolean deep) {
        // Builds a default Sort and fills it through copyTo, so deep decides whether the field is
        // cloned or shared.
        final Sort result = new Sort();
        this.copyTo(result, deep);
        return result;
    }
    
    @Override
    public void copyTo(final Object o, final boolean recursive) {
        this.copyContents(o, recursive, null);
    }
    
    void copyContents(final Object o, final boolean recursive, final IGroup group) {
        if (o == null) {
            throw new NullPointerException();
        }
        if (!(o instanceof ISort)) {
            throw new ClassCastException();
        }
        final Sort sort = (Sort)o;
        // The direction is always copied; only the handling of the field depends on recursive and
        // group.
        sort.setDirection(this.direction);
        // There are three deep cases. With a group, a summary field is rebuilt with its fields
        // resolved against that group. If the target's field is a summary field under a data
        // definition and CloneUtil allows it, the existing target field is updated in place.
        // Otherwise a clone is set. A null field or a shallow copy just shares the reference.
        if (this.sortField != null && recursive) {
            if (this.sortField instanceof SummaryField && group != null) {
                final SummaryField recSum = new SummaryField();
                final SummaryField recSum2 = (SummaryField)this.sortField;
                recSum2.copyFieldsTo(recSum, true, group);
                sort.setSortField(recSum);
            }
            else if (sort.isSummaryFieldInDataDefinition() && CloneUtil.canCopyTo(this.sortField, sort.getSortField())) {
                this.sortField.copyTo(sort.getSortField(), true);
            }
            else {
                sort.setSortField((IField)this.sortField.clone(recursive));
            }
        }
        else {
            sort.setSortField(this.sortField);
        }
    }
    
    public Object createMember(final String name, final Attributes attributes, final XMLSerializationContext serializationContext, final Map deferred, final boolean[] itemHandled) {
        final Object createObject = ClassFactory.createObject(attributes, serializationContext, itemHandled);
        // Only a SortField element is stored; any other created object is returned without being
        // kept.
        if (name.equals("SortField") && createObject != null) {
            this.sortField = (IField)createObject;
        }
        return createObject;
    }
    
    @Override
    public void endElement(final String localName, final Map deferred) {
    }
    
    public SortDirection getDirection() {
        return this.direction;
    }
    
    public IField getSortField() {
        return this.sortField;
    }
    
    @Override
    public boolean hasContent(final Object o) {
        return this.hasContentInGroup(o, null);
    }
    
    /**
     * Two sorts match when their directions are equal and their fields match. A summary field is
     * compared in the group's context when a group is given, and any other field through
     * CloneUtil.hasContent. Null or non-ISort input gives false.
     */
    boolean hasContentInGroup(final Object o, final IGroup group) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ISort)) {
            return false;
        }
        final ISort sort = (ISort)o;
        // Each SortDirection is a single shared constant, so an identity comparison is enough.
        if (this.direction != sort.getDirection()) {
            return false;
        }
        if (this.sortField != null && this.sortField instanceof SummaryField && group != null) {
            final SummaryField summaryField = (SummaryField)this.sortField;
            if (!summaryField.hasContent(sort.getSortField(), group)) {
                return false;
            }
        }
        else if (!CloneUtil.hasContent(this.sortField, sort.getSortField())) {
            return false;
        }
        return true;
    }
    
    public void readElement(final String localName, final String text, final Attributes attributes, final Map deferred) {
        if (localName.equals("Direction")) {
            // from_string throws IndexOutOfBoundsException for an unknown name, which ends the
            // read of this element with an exception.
            this.direction = SortDirection.from_string(text);
        }
    }
    
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext serializationContext) throws IOException {
        // Top-level form: a root element with header attributes derived from the class name. The
        // named form below is used when the sort is nested inside another object.
        xmlWriter.writeStartElement("PriteRio.Sort", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, serializationContext);
        xmlWriter.writeEndElement("PriteRio.Sort");
    }
    
    public void save(final XMLWriter xmlWriter, final String name, final XMLSerializationContext serializationContext) throws IOException {
        xmlWriter.writeStartObjectElement(name, "2", this, serializationContext);
        this.saveContents(xmlWriter, serializationContext);
        xmlWriter.writeEndElement(name);
    }
    
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext serializationContext) throws IOException {
        // The field is written before the direction; on reading, createMember picks up SortField
        // and readElement picks up Direction, each by element name.
        xmlWriter.writeObjectElement((IXMLSerializable)this.sortField, "SortField", serializationContext);
        xmlWriter.writeEnumElement("Direction", this.direction, null);
    }
    
    public void setDirection(final SortDirection sortDirection) {
        // The assignment runs inside an IChange handed to makeChange rather than directly. A null
        // direction falls back to ascendingOrder.
        this.controllableMixin.makeChange(new IChange() {
            @Override
            public void run() {
                if (sortDirection == null) {
                    Sort.this.direction = SortDirection.ascendingOrder;
                }
                else {
                    Sort.this.direction = sortDirection;
                }
            }
        });
    }
    
    public void setSortField(final IField iField) {
        this.controllableMixin.makeChange(new IChange() {
            @Override
            public void run() {
                Sort.this.sortField = iField;
            }
        });
    }
    
    @Override
    public void startElement(final String name, final Map deferred, final Attributes attributes) {
    }
    
    @Override
    public ControllableMixin getControllableMixin() {
        return this.controllableMixin;
    }
    
    @Override
    public void doControllerModification(final Object controlParameters) throws ReportSDKException {
        assert this.isDirectlyControllable();
        final ISort sort = (ISort)controlParameters;
        final IEROMControllerInterface eromControllerInterface = (IEROMControllerInterface)this.controllableMixin.getControllerInterface();
        // The change is passed to the record sort controller's modify, with the new values from
        // controlParameters, only when the sort's immediate parent is the data definition's record
        // sort list.
        if (this.controllableMixin.getAncestor(0) == eromControllerInterface.getDataDefController().getDataDefinition().getRecordSorts()) {
            eromControllerInterface.getRecordSortController().modify(this, sort);
        }
        else {
            assert false;
        }
    }
    
    @Override
    public boolean isDirectlyControllable() {
        boolean b = true;
        // A sort whose parent is a group is not directly controllable, unless the ancestor two
        // levels up is a chart definition of group type. For example, a sort under a group-type
        // chart gives true, and one under any other chart gives false.
        if (this.controllableMixin.getAncestor(0) instanceof Group) {
            b = false;
            if (this.controllableMixin.getAncestor(2) instanceof ChartDefinition) {
                final ChartDefinition chartDefinition = (ChartDefinition)this.controllableMixin.getAncestor(2);
                if (chartDefinition.getChartType() == ChartType.group) {
                    b = true;
                }
            }
        }
        return b;
    }
    
    private boolean isSummaryFieldInDataDefinition() {
        // True only when the field is a summary field and the ancestor two levels up is a
        // DataDefinition. It selects the in-place copy in copyContents and is passed on to member
        // visitors.
        return this.sortField instanceof ISummaryField && this.controllableMixin.getAncestor(2) instanceof DataDefinition;
    }
    
    @Override
    public void enumerateMembers(final IMemberVisitor memberVisitor) {
        // The visitor may return a different field, which replaces the current one.
        this.sortField = memberVisitor.visit(this.sortField, this.isSummaryFieldInDataDefinition());
    }
}
