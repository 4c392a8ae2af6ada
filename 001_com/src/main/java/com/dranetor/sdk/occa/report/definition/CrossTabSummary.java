/*
 * Holds one cross-tab summary, made of a summary field and the direction a percentage is taken
 * from, and moves it through XML, copying and controller edits. On reading, createMember fills the
 * nested field and readElement fills the direction. On writing, both save variants defer to
 * saveContents, which writes the same two members in that order. The setters pass their
 * assignments to the shared ControllableMixin as IChange objects instead of writing the fields
 * directly. clone builds on copyTo, and doControllerModification finds this summary's parents
 * through the mixin before handing the edit to the cross-tab controller.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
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

public class CrossTabSummary implements ICrossTabSummary, IXMLSerializable, IClone, IControllable
{




    /**
     * Builds an object from the tag attributes for every child element, but keeps it as the
     * summary field only when the element is the summary-field tag and creation gave a non-null
     * result. A non-matching or null object is still returned, so the caller can go on reading
     * into it. A kept object that is not an ISummaryFieldBase fails the cast.
     */
    public Object createMember(String name, Attributes tagAttrs, XMLSerializationContext context, Map asmtable, boolean[] bUsingDefault)
    {
        Object obj = ClassFactory.createObject(tagAttrs, context, bUsingDefault);
        if (name.equals(CrossTabSummary.summaryFieldTag))
        {
            if (obj != null)
            {
                this.summaryField = (ISummaryFieldBase)obj;
            }
        }
        return obj;
    }


    public void enumerateMembers(IMemberVisitor mv)
    {
        // The visitor's return value replaces the field, so a visitor can swap in a different
        // object. The flag is false both for null and for a field that is only an
        // ISummaryFieldBase.
        this.summaryField = mv.visit(this.summaryField,
                                                        hasSummaryField());
    }


    /**
     * No closing work is needed, because both members are set as soon as their elements are read.
     */
    public void endElement(String name, Map asmtable)
    {
    }


    public void save(XMLWriter writer,
                     XMLSerializationContext context) throws IOException {
        // Top-level form: the element name is fixed, and the header attributes are derived from
        // this class's XML name. The nested form below takes its element name from the caller.
        writer.writeStartElement("PriteRio.CrossTabSummary",
         XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.CrossTabSummary");
    }


    public void readElement(String name, String str, Attributes tagAttrs, Map asmtable)
    {
        // Only the percentage direction arrives as element text, and any other element name is
        // ignored. The summary field arrives through createMember instead.
        if (name.equals(percentageFromTag))
        {
            this.percentageFrom = SummarizedFieldDirection.from_string(str);
        }
    }


    public void save(XMLWriter writer, String name,
                     XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(name);
    }


    public void saveContents(XMLWriter writer,
                             XMLSerializationContext context) throws IOException {
        // The summary field is written before the direction. A field that is not IXMLSerializable
        // fails this cast.
        writer.writeObjectElement((IXMLSerializable)(this.summaryField), CrossTabSummary.summaryFieldTag, context);
        writer.writeEnumElement(CrossTabSummary.percentageFromTag, this.percentageFrom, null);
    }


    public void startElement(String name, Map asmtable, Attributes tagAttrs)
    {
    }


    public ControllableMixin getControllableMixin()
    {
        return this.controllableMixin;
    }


    public boolean isDirectlyControllable()
    {
        return true;
    }


    public com.dranetor.sdk.occa.report.data.ISummaryFieldBase getSummaryField() {
        return this.summaryField;
    }


    public void setSummaryField(final com.dranetor.sdk.occa.report.data.ISummaryFieldBase summaryField) {
        // The assignment runs inside an IChange handed to the mixin, so the mixin decides how the
        // change is applied instead of the field being set here.
        this.controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                CrossTabSummary.this.summaryField = summaryField;
            }
        });
    }


    public SummarizedFieldDirection getPercentageFrom() {
        return this.percentageFrom;
    }


    public void setPercentageFrom(final SummarizedFieldDirection percentageFrom) {
        // Uses the same IChange routing as setSummaryField, so both members change through the
        // mixin.
        this.controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                CrossTabSummary.this.percentageFrom = percentageFrom;
            }
        });
    }


    /**
     * The target must be a CrossTabSummary or the cast throws. A new copy of the field is made
     * only when the field is non-null and bFlatCopy is true. In that case the target's existing
     * ISummaryField is overwritten in place if CloneUtil allows it, and otherwise it is replaced
     * by a clone. With a null field or bFlatCopy false, the target gets this same field reference.
     * For example, clone(true) passes a new target whose field is null, so hasSummaryField is
     * false and the clone branch runs.
     */
    public void copyTo(Object other, boolean bFlatCopy) {
        CrossTabSummary summary = (CrossTabSummary)other;
        if ((this.summaryField != null) && bFlatCopy)
        {
            if (summary.hasSummaryField() && CloneUtil.canCopyTo(this.summaryField, summary.getSummaryField()))
            {
                this.summaryField.copyTo(summary.getSummaryField(), bFlatCopy);
            }
            else
            {
                summary.setSummaryField((com.dranetor.sdk.occa.report.data.ISummaryFieldBase)this.getSummaryField().clone(bFlatCopy));
            }
        }
        else
        {
            summary.setSummaryField(this.summaryField);
        }
        summary.setPercentageFrom(this.percentageFrom);
    }


    public Object clone(boolean bFlatCopy) {
        // The new instance starts with a null field and a horizontal direction, and copyTo then
        // overwrites both.
        CrossTabSummary returnV = new CrossTabSummary();
        this.copyTo(returnV, bFlatCopy);
        return returnV;
    }


    /**
     * Returns true only for a non-null ICrossTabSummary whose field CloneUtil.hasContent accepts
     * and whose direction is the same object. The directions are compared by reference, not with
     * equals.
     */
    public boolean hasContent(Object other) {
        if (other == null)
        {
            return false;
        }
        if (other instanceof ICrossTabSummary == false)
        {
            return false;
        }
        ICrossTabSummary o = (ICrossTabSummary)other;
        if (CloneUtil.hasContent(this.summaryField, o.getSummaryField()) == false)
        {
            return false;
        }
        if (this.getPercentageFrom() != o.getPercentageFrom())
        {
            return false;
        }
        return true;
    }


    public void doControllerModification(Object obj) throws ReportSDKException
    {
        // Assumes this summary sits in a CrossTabSummaries at ancestor level 0, under a
        // CrossTabObject at level 2, otherwise a cast throws. The controller receives the new
        // summary together with this summary's current position in that list.
        CrossTabSummary summary = (CrossTabSummary)obj;
        CrossTabObject crosstabObj = (CrossTabObject)this.controllableMixin.getAncestor(2);
        final CrossTabSummaries summaries = (CrossTabSummaries)this.controllableMixin.getAncestor(0);
        int i = summaries.indexOf(this);
        IEROMControllerInterface controllerInterface =
        (IEROMControllerInterface)this.controllableMixin.getControllerInterface();
        controllerInterface.getCrossTabObjectController().modifySummary(crosstabObj, summary, i);
    }




    private boolean hasSummaryField()
    {
        // instanceof is false for null, so this covers both an empty field and a field that is
        // only an ISummaryFieldBase.
        return (this.summaryField instanceof ISummaryField);
    }


    final private ControllableMixin controllableMixin = new ControllableMixin(this);

    private ISummaryFieldBase summaryField = null;

    /**
     * Direction used until one is read or set.
     */
    private SummarizedFieldDirection percentageFrom = SummarizedFieldDirection.horizontal;


    static final private String summaryFieldTag = "CrossTabSummarySummaryField";

    static final private String percentageFromTag = "PercentageFrom";


}
