/*
 * A report object of the crosstab kind that pairs a crosstab definition (row groups, column
 * groups, summary fields) with a format whose cell layout is sized to match that definition. Both
 * members are created on first access if absent, and every definition assigned through the setter,
 * the getter or XML loading is registered back with this object. The format is kept in step with
 * the definition: handleEvent receives change notifications and resizes the format's group and
 * summary cells. The definition and format are loaded through createMember and written through
 * saveContents, deep or shallow copies go through copyTo, and findObjectByName searches every
 * label and summary cell of the format.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * @exclude Not for public use.
 */
public class CrossTabObject
        extends ReportObject
        implements ICrossTabObject, IXMLSerializable, IClone {

    /**
     * Null until it is set, read from XML or lazily created by getCrossTabDefinition; code that
     * needs a non-null value should go through the getter.
     */
    private ICrossTabDefinition crossTabDefinition  = null;
    /**
     * Lazily created by getCrossTabFormat with cell counts taken from the current definition.
     */
    private ICrossTabFormat crossTabFormat         = null;
    /**
     * Charts and flash objects are only held here: copyTo shares the references, and they are
     * neither saved, compared by hasContent nor visited by enumerateMembers.
     */
    private ReportObjects crossTabCharts = null;
    private List<ReportObject> crossTabFlashObjs = null;

    // Serialization
    private static final String CROSS_TAB_DEFINITION                = "CrossTabDefinition";
    private static final String CROSS_TAB_FORMAT                        = "CrossTabFormat";
    /**
     * Default size, applied only by the no-argument constructor.
     */
    private static final int DEFAULT_WIDTH  =2940;
    private static final int DEFAULT_HEIGHT = 860;


    // Construction
    public CrossTabObject(ICrossTabObject objSrc){
        // No default size is set here; the source deep-copies its own state into this object.
        setKind(ReportObjectKind.crosstab);
        objSrc.copyTo(this, true);
    }

    public CrossTabObject() {
        setKind(ReportObjectKind.crosstab);
        setHeight(DEFAULT_HEIGHT);
        setWidth(DEFAULT_WIDTH);
    }


    /**
     * Starts from a default-sized object, then copyTo overwrites the base state and members.
     */
    public Object clone(boolean fDeep) {
        CrossTabObject crossTab= new CrossTabObject();
        copyTo(crossTab, fDeep);
        return crossTab;
    }

    public void copyTo(Object target, boolean fDeep) {
        super.copyTo(target, fDeep);
        // Targets that are not crosstab objects are rejected before any crosstab member is
        // touched.
        if (!(target instanceof ICrossTabObject))
            throw new ClassCastException();
        CrossTabObject targetObj = (CrossTabObject) target;
        //CrossTabDefinition
        if (this.crossTabDefinition != null && fDeep == true) {
            // On the target, getCrossTabDefinition creates a definition if none exists. If this
            // definition can be copied into it, the copy is made in place, with no controller
            // check and no format resize. Otherwise a clone is installed through the setter, which
            // throws when the target has an enabled controller and resizes the target's format.
            if (CloneUtil.canCopyTo( this.crossTabDefinition, targetObj.getCrossTabDefinition()))
                this.crossTabDefinition.copyTo(targetObj.getCrossTabDefinition(), fDeep);
            else
                targetObj.setCrossTabDefinition((ICrossTabDefinition) this.crossTabDefinition.clone(fDeep));
        }
        else
        {
            // A shallow copy, or a null source, makes the target share this exact reference.
            // Passing null to the setter just clears the target's definition, without a resize
            // event.
            targetObj.setCrossTabDefinition(this.crossTabDefinition);
        }
        // Same in-place-or-clone choice as for the definition, except that the format setter does
        // no controller check and fires no event.
        if (this.crossTabFormat != null && fDeep == true) {
            if (CloneUtil.canCopyTo( this.crossTabFormat, targetObj.getCrossTabFormat()))
                this.crossTabFormat.copyTo(targetObj.getCrossTabFormat(), fDeep);
            else
                targetObj.setCrossTabFormat((ICrossTabFormat) this.crossTabFormat.clone(fDeep));
        }
        else
        {
            targetObj.setCrossTabFormat(this.crossTabFormat);
        }
        //CrossTabCharts, just a shallow copy.
        targetObj.setCrossTabCharts(this.crossTabCharts);
        // Both collections are shared with the target, not copied, so later changes to them are
        // seen by both objects.
        targetObj.setCrossTabFlashObjs(this.crossTabFlashObjs);
    }

    /**
     * Called while parsing XML for each child element. Only the definition and format tags build
     * an object, and any other tag returns null. The loaded definition is registered with this
     * object directly, bypassing the setter's controller check and the format resize.
     */
    public Object createMember(String tag, Attributes attributes, XMLSerializationContext context, Map inMemberData, boolean[] sealCurrentObject ) {
        Object obj = null;
        if (tag.equals(CROSS_TAB_DEFINITION)) {
            obj = ClassFactory.createObject(attributes, context,sealCurrentObject);
            if (obj != null)
            {
                this.crossTabDefinition = (ICrossTabDefinition) obj;
                ((CrossTabDefinition)this.crossTabDefinition).addCrossTabObject(this);
            }
        } else if (tag.equals(CROSS_TAB_FORMAT)) {
            obj = ClassFactory.createObject(attributes, context,sealCurrentObject);
            if (obj != null)
            {
                this.crossTabFormat  = (ICrossTabFormat) obj;
            }
        }
        return obj;
    }


    /**
     * Nothing needs finishing when an element closes, because members are assigned as soon as they
     * are created.
     */
    public void endElement(String tagName, Map inOutMemberData) {
    }

    /**
     * Compares the base state, then the definition, then the format, and stops at the first
     * mismatch. Because the getters run on both objects, a comparison can create an empty
     * definition and format on either side.
     */
    public boolean hasContent(Object test)
    {
        if (test == null)
            return false;

        if (test instanceof ICrossTabObject == false)
            return false;

        ICrossTabObject testCrossTab = (ICrossTabObject) test;

        //check if the two base objects have the same content
        if (!super.hasContent( testCrossTab))
            return false;

        //check if two crosstab definitions have the same content
        if (!CloneUtil.hasContent(  this.getCrossTabDefinition(), testCrossTab.getCrossTabDefinition()))
            return false;

        //check if two crosstab formats have the same content
        if (!CloneUtil.hasContent(  this.getCrossTabFormat(), testCrossTab.getCrossTabFormat()))
            return false;

        return true;
    }

    public void readElement(String tagName, String value, Attributes attributes, Map inOutMemberData) {
        super.readElement(tagName, value, attributes, inOutMemberData);
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // Top-level form: a fixed wrapper element whose header attributes are derived from the
        // runtime class name.
        writer.writeStartElement("PriteRio.CrossTabObject",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.CrossTabObject");
    }

    public void save(XMLWriter writer,String tag,XMLSerializationContext context) throws IOException
    {
        final String name = tag;
        // Nested form: the caller chooses the element name. The contents are the same as in the
        // top-level form.
        writer.writeStartObjectElement(name,"2",this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(name);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        super.saveContents(writer, context);
        // Reads the fields directly rather than through the getters, so saving never creates a
        // missing definition or format.
        writer.writeObjectElement(( IXMLSerializable) this.crossTabDefinition,CROSS_TAB_DEFINITION , context);
        writer.writeObjectElement(( IXMLSerializable) this.crossTabFormat ,CROSS_TAB_FORMAT , context);

    }

    /**
     * @param tagName Tag name.
     * @param productVersion
     * @param attributes
     */
    public void startElement(String tagName, Map productVersion, Attributes attributes) {
        super.startElement(tagName, productVersion, attributes);
    }


    /* (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.definition.ICrossTabObject#getCrossTabDefinition()
     */
    public ICrossTabDefinition getCrossTabDefinition()
    {
        //make sure we always return a valid CrossTabDefinition
        if (crossTabDefinition == null)
        {
            // The new definition is registered with this object and placed under the same
            // controller, so later edits to it follow the same rules as edits to this object.
            crossTabDefinition = new CrossTabDefinition();
            ((CrossTabDefinition)crossTabDefinition).addCrossTabObject(this);
            controllableMixin.propagateController(crossTabDefinition);
        }

        return crossTabDefinition;
    }

    /* (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.definition.ICrossTabObject#setCrossTabDefinition(com.dranetor.sdk.occa.report.definition.ICrossTabDefinition)
     */
    public void setCrossTabDefinition(ICrossTabDefinition crossTabDef)
    {
        // While an enabled controller owns this object, swapping the definition is refused with an
        // error localized to the controller's locale.
        if (ControllableHelper.hasEnabledController(this))
        {
            String msg = SDKResourceManager.getString("Error_CannotSetCrossTabDefinition", this.controllableMixin.getControllerInterface().getLocale());
            throw new ReportSDKRuntimeException(msg);
        }
        this.crossTabDefinition = crossTabDef;
        // A null definition is stored without registration or a format resize, so the format keeps
        // its previous counts.
        if (this.crossTabDefinition != null)
        {
            ((CrossTabDefinition)crossTabDefinition).addCrossTabObject(this);
            //only update crosstabFormat if the crossTabDefinition is not null
             handleEvent(new EventObject(crossTabDefinition));
        }
    }

    /* (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.definition.ICrossTabObject#getCrossTabFormat()
     */
    public ICrossTabFormat getCrossTabFormat()
    {
        if (crossTabFormat == null)
        {   //create a format sized to match the current crosstab definition
            // For example, a definition with 2 row groups, 1 column group and 3 summary fields
            // yields new CrossTabFormat(2, 1, 3). Calling this also creates the definition if it
            // is missing.
            crossTabFormat = new CrossTabFormat(this.getCrossTabDefinition().getRowGroups().size(),
                                                 this.getCrossTabDefinition().getColumnGroups().size(),
                                                 this.getCrossTabDefinition().getSummaryFields().size());

            controllableMixin.propagateController(crossTabFormat);
        }


        return crossTabFormat;
    }

    /**
     * Package-private and unchecked: no controller test and no resize event, so the caller must
     * supply a format that matches the definition.
     */
    void setCrossTabFormat(ICrossTabFormat crossTabFormat)
    {
        this.crossTabFormat = crossTabFormat;
    }



     /**
     * @exclude
     * When the groups or summaries of the cross-tab definition change, this
     * function updates the crosstab format to match.
     */
    void handleEvent(EventObject e)
    {
        // A change to the groups or to the whole definition resets all three counts on the format.
        // A change to the summaries resizes only the summary cells. Events from any other source
        // are ignored.
        if(e == null){
            return;
        }
        Object source;
        source = e.getSource();
        if( source        == null )

            return;

        if ( source instanceof Groups || source instanceof ICrossTabDefinition ) {

            ((CrossTabFormat)this.getCrossTabFormat()).setGroupCounts(this.getCrossTabDefinition().getRowGroups().size(),
                                          this.getCrossTabDefinition().getColumnGroups().size(),
                                          this.getCrossTabDefinition().getSummaryFields().size());

        } else if ( source instanceof CrossTabSummaries ) {
            ((CrossTabFormat)this.getCrossTabFormat()).resizeSummaryCells(((CrossTabSummaries)source).size());

        }
    }
    /**
     * @return ReportObjects
     */
    public ReportObjects getCrossTabCharts()
    {
        return crossTabCharts;
    }


    /**
     * @return List
     */
    public List<ReportObject> getCrossTabFlashObjs() {
        return crossTabFlashObjs;
    }

    /**
     * @param objs
     */
    public void setCrossTabCharts(ReportObjects objs)
    {
        crossTabCharts = objs;
    }

    /**
     * @param objs
     */
    public void setCrossTabFlashObjs(List<ReportObject> objs)
    {
        crossTabFlashObjs = objs;
    }

    /**
     * Visits the child members of a serializable object.
     *
     * @param visitor this is the adapter which also implements IMemberVisitor
     */
    public void enumerateMembers(
        IMemberVisitor visitor)
    {
       super.enumerateMembers(visitor);
       // The visitor may return a replacement for each member, so the returned values are stored
       // back into the fields.
       this.crossTabDefinition = visitor.visit(this.crossTabDefinition, true);
       this.crossTabFormat = visitor.visit(this.crossTabFormat,true);

    }

    /**
     * Both loops run to their bound inclusively, so 2 row groups give row formats 0, 1 and 2. With
     * 2 row groups, 1 column group and 3 summaries, that is 3 row formats, 2 column formats per
     * row and 3×2×3 = 18 summary cells. Column formats are searched again inside every row pass.
     * Names match without regard to case, the first match is returned and the method returns null
     * when nothing matches.
     */
    public  IReportObject findObjectByName(String name)
    {
      ICrossTabFormat      crossTabFormat = this.getCrossTabFormat();
      ICrossTabDefinition  crossTabDef    = this.getCrossTabDefinition();

      int numSummaries = crossTabDef.getSummaryFields().size();


      int numRows = crossTabDef.getRowGroups().size();
      int numColumns = crossTabDef.getColumnGroups().size();
      for (int rowLabel = 0; rowLabel <= numRows; rowLabel++)
      {
        ICrossTabGroupFormat rgFmt = crossTabFormat.getRowFormat(rowLabel);
        IReportObject rpObj = this.findObjectInGroupFormat(name, rgFmt);
        if (rpObj != null)
          return rpObj;

        for (int columnLabel = 0; columnLabel <= numColumns; columnLabel++)
        {
          ICrossTabGroupFormat colFmt = crossTabFormat.getColumnFormat(columnLabel);
          rpObj = this.findObjectInGroupFormat(name, colFmt);
          if (rpObj != null)
            return rpObj;
          for (int summaryIdx = 0; summaryIdx < numSummaries; summaryIdx++)
          {
            IFieldObject summaryObj = crossTabFormat.getSummaryCell(rowLabel, columnLabel, summaryIdx);
            if (name.equalsIgnoreCase(summaryObj.getName()))
              return summaryObj;
          }
        }
      }

      return null;
    }

    /**
     * Checks the group label, then the subtotal label, then each summary label in index order,
     * skipping null entries. Matching ignores case.
     */
    private IReportObject findObjectInGroupFormat(String name, ICrossTabGroupFormat fmt)
    {
      IReportObject groupLabel = fmt.getGroupLabel();
      if (groupLabel != null && name.equalsIgnoreCase(groupLabel.getName()))
        return groupLabel;

      ITextObject groupSubTotalLabel = fmt.getGroupSubTotalLabel();
      if (groupSubTotalLabel != null && name.equalsIgnoreCase(groupSubTotalLabel.getName()))
        return groupSubTotalLabel;

      for (int i = 0; i < fmt.getNumGroupSummaryLabels(); i++)
      {
        ITextObject groupSummaryLabel = fmt.getGroupSummaryLabel(i);
        if (groupSummaryLabel != null && name.equalsIgnoreCase(groupSummaryLabel.getName()))
          return groupSummaryLabel;
      }
      return null;
    }

}
