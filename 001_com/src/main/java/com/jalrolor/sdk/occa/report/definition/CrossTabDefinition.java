package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.GridConditions;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.IListEventListener;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.EventObject;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Holds the row groups, column groups and summary fields of a cross-tab, and relays changes in any
 * of them to the cross-tab objects registered on it.
 */
public class CrossTabDefinition implements ICrossTabDefinition, IClone, IXMLSerializable, IListEventListener {
    private GridConditions rowGroups = null;
    private GridConditions columnGroups = null;
    private CrossTabSummaries summaryFields = null;

    private Vector crossTabObjects = null;

    private static final String ROW_GROUPS_TAG = "RowGroups";
    private static final String COLUMN_GROUPS_TAG = "ColumnGroups";
    private static final String SUMMARIZED_FIELDS_TAG = "SummarizedFields";


    @Override
    public GridConditions getRowGroups() {
        // Created on first access and subscribed to, so callers always get a non-null collection
        // whose edits reach notifyChange.
        if (rowGroups == null) {
            this.rowGroups = new GridConditions();
            this.rowGroups.addEventListener(this);
        }

        return rowGroups;
    }


    @Override
    public void setRowGroups(GridConditions rowGroups) {
        // Passing null clears the field without any notification; the next getter call then
        // creates an empty collection.
        this.rowGroups = rowGroups;
        if (this.rowGroups != null) {
            this.rowGroups.addEventListener(this);
            // The replacement itself counts as a change, so registered cross-tab objects are told
            // about it at once.
            this.onChange(new EventObject(this.rowGroups));
        }
    }


    @Override
    public GridConditions getColumnGroups() {
        if (columnGroups == null) {
            this.columnGroups = new GridConditions();
            this.columnGroups.addEventListener(this);
        }

        return columnGroups;
    }


    @Override
    public void setColumnGroups(GridConditions columnGroups) {
        this.columnGroups = columnGroups;
        if (this.columnGroups != null) {
            this.columnGroups.addEventListener(this);
            this.onChange(new EventObject(this.columnGroups));
        }
    }


    @Override
    public CrossTabSummaries getSummaryFields() {
        if (summaryFields == null) {
            this.summaryFields = new CrossTabSummaries();
            this.summaryFields.addEventListener(this);
        }

        return summaryFields;
    }


    @Override
    public void setSummaryFields(CrossTabSummaries summaryFields) {
        this.summaryFields = summaryFields;
        if (this.summaryFields != null) {
            this.summaryFields.addEventListener(this);
            this.onChange(new EventObject(this.summaryFields));
        }
    }


    /**
     * Creates a clone of this <code>CrossTabDefinition</code> object.
     * @param newObjects when true, indicates that the clone should
     * correspond to a new set of objects.
     * @return a copy of this <code>CrossTabDefinition</code> object.
     */
    @Override
    public Object clone(boolean newObjects) {
        CrossTabDefinition ret = new CrossTabDefinition();
        this.copyTo(ret, newObjects);

        return ret;
    }


    /**
     * Copy this <code>CrossTabDefinition</code> object to another.
     * @param dest the destination of this copy.
     * @param newObjects when false, indicates that the result is a shallow copy.
     */
    @Override
    public void copyTo(Object dest, boolean newObjects) {
        if (dest == null) {
            throw new NullPointerException();
        }

        if (!(dest instanceof CrossTabDefinition)) {
            throw new ClassCastException();
        }

        CrossTabDefinition crossTabDefinition = (CrossTabDefinition)dest;

        // With newObjects false, or a null source field, the destination shares this object's
        // collection. The setter then adds the destination as a second listener on that shared
        // collection.
        if ((this.rowGroups != null) && newObjects) {
            crossTabDefinition.setRowGroups((GridConditions)this.rowGroups.clone(newObjects));
        } else {
            // A null rowGroups here leaves the destination's field null too, since the setter
            // skips null.
            crossTabDefinition.setRowGroups(rowGroups);
        }

        if ((this.columnGroups != null) && newObjects) {
            crossTabDefinition.setColumnGroups((GridConditions)this.columnGroups.clone(newObjects));
        } else {
            crossTabDefinition.setColumnGroups(columnGroups);
        }

        if ((summaryFields != null) && newObjects) {
            crossTabDefinition.setSummaryFields((CrossTabSummaries)summaryFields.clone(newObjects));
        } else {
            crossTabDefinition.setSummaryFields(summaryFields);
        }
    }


    /**
     * Structural equality on clones.
     * The contents of the param is tested for structural equality against this object.
     * @param clone a presumably cloned copy of this object.
     * @return true if structural equality holds.
     */
    @Override
    public boolean hasContent(Object clone) {
        if (clone == null) {
            return false;
        }

        if (!(clone instanceof CrossTabDefinition)) {
            return false;
        }

        CrossTabDefinition crossTabDefinition = (CrossTabDefinition)clone;

        // Going through the getters creates empty collections on both objects when absent. So a
        // null field compares equal to an empty one, and this check can allocate on either side.
        if (!(CloneUtil.hasContent(this.getRowGroups(), crossTabDefinition.getRowGroups()))) {
            return false;
        }

        if (!(CloneUtil.hasContent(this.getColumnGroups(), crossTabDefinition.getColumnGroups()))) {
            return false;
        }

        if (!(CloneUtil.hasContent(this.getSummaryFields(), crossTabDefinition.getSummaryFields()))) {
            return false;
        }

        return true;
    }


    // IXMLSerializable implementation

    /**
     * Creates a member object from the XML element being read.
     * @param localName String containing the localName of the element representing this object.
     * @param atts XML attributes properties.
     * @param context the context in which the reading takes place.
     * @param bindings the bindings map of the reader.
     * @param refChanged flags passed through to the class factory.
     * @return the newly created object.
     */
    @Override
    public Object createMember(String localName, Attributes atts, XMLSerializationContext context, Map bindings, boolean[] refChanged) {
        // The factory is called for every child element, whatever its name; unknown names still
        // return the created object to the reader.
        Object newMember = ClassFactory.createObject(atts, context, refChanged);

        if (localName.equals(ROW_GROUPS_TAG)) {
            if (newMember != null) {
                // Unlike setRowGroups, this assignment registers no listener and fires no change.
                // An object read from XML therefore does not forward group edits until a setter or
                // getter-created collection takes over.
                this.rowGroups = (GridConditions)newMember;
            }
        } else if (localName.equals(COLUMN_GROUPS_TAG)) {
            if (newMember != null) {
                this.columnGroups = (GridConditions)newMember;
            }
        } else if (localName.equals(SUMMARIZED_FIELDS_TAG)) {
            if (newMember != null) {
                this.summaryFields = (CrossTabSummaries)newMember;
            }
        }

        return newMember;
    }


    @Override
    public void endElement(String localName, Map bindings) {
    }


    @Override
    public void readElement(String localName, String val, Attributes atts, Map bindings) {
    }


    @Override
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Top-level form: writes a named root element with header attributes derived from the
        // class name.
        writer.writeStartElement("PriteRio.CrossTabDefinition", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.CrossTabDefinition");
    }


    @Override
    public void save(XMLWriter writer, String localName, XMLSerializationContext context) throws IOException {
        // Embedded form: the element takes the caller's name. The "2" is passed through to the
        // writer as given.
        writer.writeStartObjectElement(localName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(localName);
    }


    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Raw fields are written, not getters, so an unset collection is not created just by
        // saving.
        writer.writeObjectElement(rowGroups, ROW_GROUPS_TAG, context);
        writer.writeObjectElement(columnGroups, COLUMN_GROUPS_TAG, context);
        writer.writeObjectElement(summaryFields, SUMMARIZED_FIELDS_TAG, context);
    }

    @Override
    public void startElement(String localName, Map bindings, Attributes atts) {
    }


    // IListEventListener implementation

    /**
     * Call back when the contents of this instance change.
     * @param evt description of the event that occurred.
     */
    @Override
    public void onChange(EventObject evt) {
        if (evt == null) {
            return;
        }

        Object eventSource = evt.getSource();
        if (eventSource == null) {
            return;
        }

        // Only events from the collections this object holds now are relayed; events from a
        // replaced collection, on which this object stays registered, or any other source are
        // ignored.
        if ((eventSource == this.rowGroups) || (eventSource == this.columnGroups) || (eventSource == this.summaryFields)) {
            notifyChange(evt);
        }
    }


    /**
     * Register an <code>ICrossTabObject</code> object as secondary object.
     * Registered secondary objects are notified of changes on this object.
     * @param crossTabObject the object to register.
     */
    void addCrossTabObject(ICrossTabObject crossTabObject)  {
        // The list is created lazily; duplicates are not checked, so an object added twice is
        // notified twice.
        if (crossTabObjects == null) {
            crossTabObjects = new Vector();
        }

        crossTabObjects.add(crossTabObject);
    }


    void notifyChange(EventObject event) {
        if (event == null) {
            return;
        }

        int count = 0;

        if (crossTabObjects != null) {
            count = crossTabObjects.size();
        }

        // Only CrossTabObject instances are notified. Other ICrossTabObject implementations are
        // kept in the list but never called.
        for (int i = 0;i < count;i++) {
            if (crossTabObjects.elementAt(i) instanceof CrossTabObject) {
                ((CrossTabObject)crossTabObjects.elementAt(i)).onSourceChanged(event);
            }
        }
    }
}
