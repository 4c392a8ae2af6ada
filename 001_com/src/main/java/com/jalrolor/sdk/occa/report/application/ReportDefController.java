/*
 * Keeps a report's layout (areas, their sections and the report objects in them) in step with its
 * data definition, and edits that layout either through undoable actions or through direct server
 * requests. Field and group insertions build new objects locally, pack their arguments into a
 * PropertyBag and hand an action to perform, which records it through the DataDefController given
 * by setDataDefController. The restore, undo and move paths (restoreGroup, undoAddGroup,
 * moveGroupAreaPair) apply those bags back to the areas. When a field or group changes, the
 * remove, replace and sync helpers walk every area, section and object, patch charts, cross-tabs,
 * text objects and subreport links, and report the changes through fireEvent. A report counts as
 * empty while no definition with areas is held, and chart and object queries then go to the remote
 * agent; many methods dereference the definition and the data definition controller without
 * checks, so both setters must run first.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.CommunicationChannel;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.IRequestAction;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.RequestPriority;
import com.jalrolor.proxy.remoteagent.ResultCode;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.data.FieldKind;
import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.GridConditions;
import com.jalrolor.sdk.occa.report.data.GroupNameField;
import com.jalrolor.sdk.occa.report.data.Groups;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IDateGroupOptions;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFieldMappingInfo;
import com.jalrolor.sdk.occa.report.data.IGridCondition;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IGroupOptions;
import com.jalrolor.sdk.occa.report.data.IRunningTotalField;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.data.Sort;
import com.jalrolor.sdk.occa.report.data.SortDirection;
import com.jalrolor.sdk.occa.report.data.Sorts;
import com.jalrolor.sdk.occa.report.data.SummaryField;
import com.jalrolor.sdk.occa.report.definition.Area;
import com.jalrolor.sdk.occa.report.definition.AreaSectionKind;
import com.jalrolor.sdk.occa.report.definition.Areas;
import com.jalrolor.sdk.occa.report.definition.BlobFieldObject;
import com.jalrolor.sdk.occa.report.definition.ChartType;
import com.jalrolor.sdk.occa.report.definition.CrossTabSummaries;
import com.jalrolor.sdk.occa.report.definition.DateTimeOrder;
import com.jalrolor.sdk.occa.report.definition.FieldObject;
import com.jalrolor.sdk.occa.report.definition.GroupAreaFormat;
import com.jalrolor.sdk.occa.report.definition.IArea;
import com.jalrolor.sdk.occa.report.definition.IAreaFormat;
import com.jalrolor.sdk.occa.report.definition.IBlobFieldObject;
import com.jalrolor.sdk.occa.report.definition.IChartDefinition;
import com.jalrolor.sdk.occa.report.definition.IChartObject;
import com.jalrolor.sdk.occa.report.definition.ICrossTabDefinition;
import com.jalrolor.sdk.occa.report.definition.ICrossTabFormat;
import com.jalrolor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.definition.IFieldFormat;
import com.jalrolor.sdk.occa.report.definition.IFieldObject;
import com.jalrolor.sdk.occa.report.definition.INumericFieldFormat;
import com.jalrolor.sdk.occa.report.definition.IObjectFormat;
import com.jalrolor.sdk.occa.report.definition.IParagraphElement;
import com.jalrolor.sdk.occa.report.definition.IParagraphFieldElement;
import com.jalrolor.sdk.occa.report.definition.IReportDefinition;
import com.jalrolor.sdk.occa.report.definition.IReportObject;
import com.jalrolor.sdk.occa.report.definition.ISection;
import com.jalrolor.sdk.occa.report.definition.ISubreportLink;
import com.jalrolor.sdk.occa.report.definition.ITextObject;
import com.jalrolor.sdk.occa.report.definition.ITimeFieldFormat;
import com.jalrolor.sdk.occa.report.definition.ParagraphElements;
import com.jalrolor.sdk.occa.report.definition.Paragraphs;
import com.jalrolor.sdk.occa.report.definition.ReportObjects;
import com.jalrolor.sdk.occa.report.definition.ReportStyle;
import com.jalrolor.sdk.occa.report.definition.Section;
import com.jalrolor.sdk.occa.report.definition.Sections;
import com.jalrolor.sdk.occa.report.definition.SubreportLinks;
import com.jalrolor.sdk.occa.report.definition.SubreportObject;
import com.jalrolor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.IStrings;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportDefControllerException;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKError;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.util.EventObject;

/**
 * Group areas come in mirrored pairs. The header of group g sits at g plus getAreaOffset, and its
 * footer sits at size minus one minus that same amount. Every group insert, move, restore and
 * delete in this class computes both indexes from one group index and keeps that symmetry.
 */
public class ReportDefController extends ControllerBase
{
    /**
     * Owning document, used to reach the subreport controller and subreport documents;
     * getSubreportController returns null while it is null.
     */
    ReportClientDocument clientDocument = null;
    /**
     * Layout model that every lookup walks. It is replaced by setReportDefinition, and the object
     * queries also fill it from the server when the report is empty.
     */
    IReportDefinition reportDefinition = null;
    /**
     * Created by setReportDefinition; getNextObjectName calls it, so naming by kind fails until a
     * non-null definition has been set.
     */
    private ReportObjectKindLabels nameGenerator = null;
    /**
     * Supplies the data definition, the group, sort, summary, running-total and result-field
     * controllers, and the action log that perform writes to.
     */
    private DataDefController dataDefController = null;
    /**
     * Listener helper; its back reference to this controller is set in attachDocument and cleared
     * in detachDocument.
     */
    private DocumentHolder documentListener = new DocumentHolder(); 
    /**
     * Shared layout defaults. They are static and not final, so a change made through any instance
     * affects every controller in the process.
     */
    static int FIELD_DEFAULT_WIDTH = 2000;
    /**
     * Height given to each section this class creates: the detail section for a blob field and the
     * header and footer sections of an inserted group.
     */
    static int FIELD_SECTION_DEFAULT_HEIGHT = 250;
    static int BLOBFIELD_DEFAULT_HEIGHT = 2000;
    static int verticalSpacing = 216;
    static int leftMargin = 2492;
    /**
     * Joins the paragraph and element indexes in the keys written by createKey and split by
     * updateTextSource.
     */
    private static final String nameSeparator = "_";
    
    /**
     * Package-private, so only code in this package creates the controller; the definition and the
     * data definition controller are supplied afterwards through their setters.
     */
    ReportDefController(ReportClientDocument clientDocument_) {
      clientDocument = clientDocument_;
    }   // ReportDefController(ReportClientDocument)
  
    //.......................................................................................................................
    //.......................................................................................................................
    
    SubreportController getSubreportController() {
      if (clientDocument == null) {return null;}
  
      return clientDocument.getSubreportControllerInternal();
    }   // getSubreportController()
  
    //.......................................................................................................................
   
    private int addBlobFieldObject(final int insertAt_, final IField insertedField_) throws ReportSDKException {
      // Gives a blob field a detail section of its own. A new empty section is appended to the
      // detail area, the object is sized to fit it, and one InsertFieldAction then adds both the
      // field and the object. The given insertAt_ is returned unchanged.
      final int i_insertAt_ = insertAt_;
      final IField i_insertedField_ = insertedField_;
  
      final ReportObjectController i_reportObjectController_ = getReportObjectController();
  
      final BlobFieldObject newFieldObject_ = new BlobFieldObject();
      newFieldObject_.setDataSourceName(i_insertedField_.getFormulaForm());
  
      // Only database fields may become blob objects; any other kind raises an internal error
      // before a section is created.
      if (i_insertedField_.getKind() != FieldKind.DBField) {
        ReportDefControllerException.throwReportDefControllerException(-2147215357, SDKResourceManager.getString("Error_Internal", getLocale()));}
  
      //find the detail area
      final IArea detailArea_ = getAreaByKind(AreaSectionKind.detail);
  
      ISection emptySection_ = new Section();//section without reportObjects
      emptySection_.setName(generateSectionName(detailArea_));
      emptySection_.setKind(AreaSectionKind.detail);
      // New sections start at FIELD_SECTION_DEFAULT_HEIGHT height. The box from the object controller can grow that.
      emptySection_.setHeight(FIELD_SECTION_DEFAULT_HEIGHT);
  
      final ReportSectionController i_ReportSectionController_ = getReportSectionController();
      // Index -1 appends the new section after the detail area's existing sections.
      i_ReportSectionController_.add(emptySection_, detailArea_, -1);
  
      // The section is fetched again by its generated name, so the later calls work on the
      // instance held by the report definition rather than on the local Section built above. The
      // lookup finds exactly this section because generateSectionName already checked the name
      // against every existing area, section and object name.
      ISection emptySectionWithReportObjects_ = findSectionByName(emptySection_.getName());//gets us a first-class section object
  
      newFieldObject_.setName(getFieldObjectName(insertedField_));
      // The returned array holds the left, top, right and bottom of the object's box, followed by
      // the height the section needs. Width and height are the differences; for example, left 120
      // and right 2120 give a width of 2000.
      final int[] i_boundingBox_ = i_reportObjectController_.getFieldObjectRect(
                                                       emptySectionWithReportObjects_, //the first-class host section of the newly created object
                                                       insertedField_
                                                   );
  
      newFieldObject_.setLeft(i_boundingBox_[0]);
      newFieldObject_.setTop(i_boundingBox_[1]);
      newFieldObject_.setWidth(i_boundingBox_[2] - i_boundingBox_[0]);
      newFieldObject_.setHeight(i_boundingBox_[3] - i_boundingBox_[1]);
  
      // The height is changed through the section controller only when the needed height in slot 4
      // differs from the current one, so no change is issued when the box already fits.
      if (emptySectionWithReportObjects_.getHeight() != i_boundingBox_[4]) {
        final Integer i_newHeight_ = new Integer(i_boundingBox_[4]);
        getReportSectionController().setSectionProperty(
                                       emptySectionWithReportObjects_,
                                       "Height",
                                       i_newHeight_
                                   );
      }
  
      //pack the insert arguments into the bag
      final InsertFieldAction insertFieldAction_ = new InsertFieldAction();
      final PropertyBag insertBag_= new PropertyBag();
  
      insertBag_.put("InsDelGeneric_HostName", emptySectionWithReportObjects_.getName());//the name of the section to insert the new object into
      insertBag_.put("Field", i_insertedField_.clone(true));
      insertBag_.put("FieldIndex", new Integer(i_insertAt_));
      insertBag_.put("InsDelGeneric_Object", newFieldObject_.clone(true));
      // The object index equals the section's current object count, so the new object is placed
      // after all existing ones.
      insertBag_.put("InsDelGeneric_Index", new
  
                Integer(emptySectionWithReportObjects_.getReportObjects().size()));
  
      insertFieldAction_.setController(this);
      insertFieldAction_.setState(insertBag_);
      // perform records the action through the DataDefController. The section insert and the
      // height change above are issued before it, as separate steps.
      perform(insertFieldAction_);
      return insertAt_;
    }   // addBlobFieldObject(int, IField)
  
    //.......................................................................................................................
   
    public void addChartObject(final IChartObject chartObject_) throws ReportSDKException {
      // A loaded report places the chart in the first section of the area named by the chart's
      // report area and group index, through the object controller. An empty report has no local
      // areas, so the chart is sent straight to the server and listeners get an ADDED event here
      // instead.
      checkDesignRights();
  
      if (chartObject_ == null) {throw new IllegalArgumentException();}
  
      if (!isEmptyReport()) {
  
        final IReportDefinition reportDefinition_ = getReportDefinition();
  
        IArea area_ = null;
        final int groupIndex_ = chartObject_.getChartGroupIndex();
  
        // Value 1 picks the report header area, 8 the report footer, and 3 and 5 the header and
        // footer of the chart's group. Any other value leaves area_ null and raises the error
        // below.
        switch (chartObject_.getChartReportArea().value()) {
  
          case 1:
  
            area_ = reportDefinition_.getReportHeaderArea();
            break;
  
          case 8:
  
            area_ = reportDefinition_.getReportFooterArea();
            break;
  
          case 3:
  
            area_ = reportDefinition_.getGroupHeaderArea(groupIndex_);
            break;
  
          case 5:
  
            area_ = reportDefinition_.getGroupFooterArea(groupIndex_);
            break;
        }
  
        if (area_ == null) {
          ReportDefControllerException.throwReportDefControllerException(-2147467231, SDKResourceManager.getString("Error_ObjectCannotBeAdded", getLocale()));
        }
  
        // Charts always go into section 0 of the chosen area and are appended at the end (index
        // -1).
        final ISection section_ = area_.getSections().getSection(0);
  
        getReportObjectController().add(chartObject_, section_, -1);
      }
      else {
  
        final AddChartAction addChartAction_ = new AddChartAction();
        addChartAction_.setController(this);
        addChartAction_.setChartObject(chartObject_);
        // performDirect sends the request at once and does not record it through perform, so this
        // path adds no entry to the action log.
        performDirect(addChartAction_);
  
        fireEvent(MappingEventType.ADDED, new ReportDefEvent(this, StateKind.TYPE_OBJ_5, chartObject_));
      }
    }   // addChartObject(IChartObject)
  
    //.......................................................................................................................
  
    protected IFieldObject createFieldObject(final FieldValueType fieldValueType_) {
      // Builds a field object whose formats follow the document locale. Value types 0 to 7 get the
      // locale's currency, decimal and grouping symbols; type 10 gets its AM and PM strings; type
      // 15 gets the AM and PM strings plus a date-only date-time order. Other types keep the
      // defaults, and memo fields can also grow.
      final IFieldObject newFieldObject_ = new FieldObject();
      newFieldObject_.setFieldValueType(fieldValueType_);
      final IFieldFormat fieldFormat_ = newFieldObject_.getFieldFormat();
      final IObjectFormat objectFormat_ = newFieldObject_.getFormat();
      if (fieldValueType_ == FieldValueType.persistentMemoField) {
        objectFormat_.setEnableCanGrow(true);
      }
      switch (fieldValueType_.value()) {
  
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
  
          INumericFieldFormat numericFieldFormat_ = fieldFormat_.getNumericFormat();
  
          // The locale from getLocale() keeps new fields formatted to match the document.
          final DecimalFormatSymbols numberFormat2_ = new DecimalFormatSymbols(getLocale());
  
          numericFieldFormat_.setCurrencySymbol(numberFormat2_.getCurrencySymbol());
          // The decimal and grouping separators are single chars, so each is wrapped into a
          // one-character string; for example, ',' becomes ",".
          numericFieldFormat_.setDecimalSymbol(new String(new char[]{numberFormat2_.getDecimalSeparator()}));
          numericFieldFormat_.setThousandSymbol(new String(new char[]{numberFormat2_.getGroupingSeparator()}));
          break;
        case 10:
  
          final ITimeFieldFormat timeFieldFormat_ = fieldFormat_.getTimeFormat();
          final DateFormatSymbols dateFormat_ = new DateFormatSymbols(getLocale());
  
          // Index 0 of getAmPmStrings is the AM string and index 1 the PM string.
          String i_AMPM_[] = dateFormat_.getAmPmStrings();
  
          timeFieldFormat_.setAMString(i_AMPM_[0]);
          timeFieldFormat_.setPMString(i_AMPM_[1]);
          break;
        case 15:
  
          final ITimeFieldFormat timeFieldFormat2_ = fieldFormat_.getTimeFormat();
          final DateFormatSymbols dateFormat2_ =  new DateFormatSymbols(getLocale());
          // The array declared in the previous case is reused here: all cases of a switch share
          // one scope, and the array is assigned before it is read on this path.
          i_AMPM_ = dateFormat2_.getAmPmStrings();
          timeFieldFormat2_.setAMString(i_AMPM_[0]);
          timeFieldFormat2_.setPMString(i_AMPM_[1]);
          fieldFormat_.getDateTimeFormat().setDateTimeOrder(DateTimeOrder.dateOnly);
          break;
      }
      return newFieldObject_;
    }   // createFieldObject(FieldValueType)
  
    //......................................................................................................................
  
    private int addFieldObject(int insertAt_, IField insertedField_) throws ReportSDKException {
      // Chooses the host section from the field's kind, sizes the new object to fit there and
      // queues an InsertFieldAction. For field kinds outside the handled values the host stays
      // null and nothing is inserted, yet insertAt_ is still returned.
      final IDataDefinition dataDef_ = dataDefController.getDataDefinition();
  
      final ReportObjectController reportObjController_ = getReportObjectController();
  
      final IFieldObject newFieldObject_ = createFieldObject(insertedField_.getType());
      newFieldObject_.setDataSourceName(insertedField_.getFormulaForm());
      // A one-element array holds the chosen section so that each case below can set it.
      final ISection[] hostSection_ = new ISection[] {null};
  
      switch (insertedField_.getKind().value()) {
  
        // Kinds 1, 2 and 3 are placed in the first detail section.
        case 1:
        case 2:
        case 3:
  
          hostSection_[0] = getAreaByKind(AreaSectionKind.detail).getSections().getSection(0);
          break;
  
        case 5:
  
          // A summary goes into the footer one past its group's position; for example, a summary
          // on group 0 uses footer index 1. With no group the index stays 0, and that value is
          // passed to CrossTabChartSync.getFooterArea as well.
          final IGroup groupForSummaryField_ = ((ISummaryField)insertedField_).getGroup();
          int groupIndex_ =0;
          if(groupForSummaryField_ != null){
            groupIndex_ = dataDef_.getGroups().findIndexOf(groupForSummaryField_) + 1;
          }
          hostSection_[0] = CrossTabChartSync.getFooterArea(getReportDefinition(), groupIndex_).getSections().getSection(0);
          break;
  
        case 7:
  
          final IRunningTotalField runningTotalFieldInfo_ = (IRunningTotalField)insertedField_;
          // Running totals with evaluate condition type 2 are placed in the footer of their
          // evaluate group, found the same way as for summaries. Any other condition type uses the
          // first detail section.
          final int evaluateConditionType_ = runningTotalFieldInfo_.getEvaluateConditionType().value();
          if (evaluateConditionType_ != 2) {
            hostSection_[0] = getAreaByKind(AreaSectionKind.detail).getSections().getSection(0);
          }
          else {
            final IGroup evaluateGroup_ = (IGroup)runningTotalFieldInfo_.getEvaluateCondition();
            groupIndex_ = 0;
            if(evaluateGroup_ != null){
              groupIndex_ = dataDef_.getGroups().findIndexOf(evaluateGroup_) + 1;
            }
            hostSection_[0] = CrossTabChartSync.getFooterArea(getReportDefinition(), groupIndex_).getSections().getSection(0);
  
        }
        break;
  
      }
  
      if (hostSection_[0] != null) {
  
        newFieldObject_.setName(getFieldObjectName(insertedField_));
        newFieldObject_.setSectionName(hostSection_[0].getName());
        newFieldObject_.setSectionCode(hostSection_[0].getSectionCode());
  
        int[] boundingBox_ = reportObjController_.getFieldObjectRect(
                                                          hostSection_[0],
                                                          insertedField_
                                                      );
  
        newFieldObject_.setLeft(boundingBox_[0]);
        newFieldObject_.setTop(boundingBox_[1]);
        newFieldObject_.setWidth(boundingBox_[2] - boundingBox_[0]);
        newFieldObject_.setHeight(boundingBox_[3] - boundingBox_[1]);
  
        // As in addBlobFieldObject, the host section is resized only when the needed height in
        // slot 4 differs from its current height.
        if (hostSection_[0].getHeight() != boundingBox_[4]) {
  
          Integer newHeight_ = new Integer(boundingBox_[4]);
          getReportSectionController().setSectionProperty(
                                         hostSection_[0],
                                         "Height",
                                         newHeight_
                                     );
        }
  
        //pack the insert arguments into the bag
        final InsertFieldAction insertFieldAction_ = new InsertFieldAction();
        final PropertyBag insertBag_= new PropertyBag();
  
        insertBag_.put("InsDelGeneric_HostName", hostSection_[0].getName());//the name of the section to insert the new object into
        insertBag_.put("Field", insertedField_.clone(true));
        insertBag_.put("FieldIndex", new Integer(insertAt_));
        insertBag_.put("InsDelGeneric_Object", newFieldObject_.clone(true));
        insertBag_.put("InsDelGeneric_Index", new
  
                       Integer(hostSection_[0].getReportObjects().size()));
  
        insertFieldAction_.setController(this);
        insertFieldAction_.setState(insertBag_);
        perform(insertFieldAction_);
      }
  
      return insertAt_;
    }  // addFieldObject(int, IField)
  
    //.......................................................................................................................
  
    void restoreGroup(PropertyBag argsBag_) throws ReportSDKException {
  
      // Reads a bag with the keys written by insertGroup and deleteGroupWithAreas: the group
      // index, the group and the header/footer area pair. The group is inserted into the data
      // definition between ADDING and ADDED events, and then both areas are put back.
      final int i_GroupIndex_ = ((Integer)argsBag_.get("GroupIndex")).intValue();
      final IGroup i_DeletedGroup_ = (IGroup)argsBag_.get("Group");
      final Areas i_AreaPair_ = (Areas)argsBag_.get("AreaPair");
  
      final Areas reportAreas_ = reportDefinition.getAreas();
      // Taken before either insert; both positions below are computed from this old count.
      final int areasCount_ = reportAreas_.size();
  
      dataDefController.fireEvent(MappingEventType.ADDING, new DataDefEvent(dataDefController, RequestKind.KIND_2, i_GroupIndex_, -1, i_DeletedGroup_));
      (dataDefController.getGroupController()).insertCopy(i_GroupIndex_ , i_DeletedGroup_);
      dataDefController.fireEvent(MappingEventType.ADDED, new DataDefEvent(dataDefController, RequestKind.KIND_2, i_GroupIndex_, -1, i_DeletedGroup_));
  
      final int reportAreasOffset_ = getAreaOffset(reportAreas_);
      // The footer goes in first, at areasCount_ minus the index minus the offset, beyond the
      // header position. Inserting the header afterwards shifts it by one into its mirrored place.
      // For example, with 7 areas, offset 2 and group 0, the footer goes in at 5 and the header at
      // 2, and the footer ends at 6, which is 9 - 1 - 0 - 2.
      reportAreas_.add(areasCount_ - i_GroupIndex_ - reportAreasOffset_, i_AreaPair_.getArea(1).clone(true));
      reportAreas_.add(i_GroupIndex_  + reportAreasOffset_, i_AreaPair_.getArea(0).clone(true));
  
      final IDataDefinition dataDef_ = dataDefController.getDataDefinition();
      final int endIndex_ = dataDef_.getGroups().size() - 1;
      // Percentage summaries are re-pointed only when the restored group is not the last one. The
      // stored OldPercentageSummaryList is applied to the groups after it, up to the last.
      if (i_GroupIndex_ < endIndex_) {
          final Object percentageSummaryList_ = argsBag_.get("OldPercentageSummaryList");
          updatePercentageSummaries(percentageSummaryList_, i_GroupIndex_ + 1, endIndex_);
      }
  
    }	// restoreGroup(PropertyBag)
  
    //.......................................................................................................................
  
    @Override
    void attachDocument(IReportClientDocument document_) {
      // The helper gets its owner before the document is attached, and drops it only after
      // detaching in detachDocument.
      documentListener.reportDefController = this;
      documentListener.attachListeners(document_);
  
    }
  
    void attachChannel(CommunicationChannel channel_) {
      documentListener.attachChannelListener(channel_);
    }
  
    //.......................................................................................................................
  
    public void applyReportStyle(ReportStyle newStyle_) throws ReportSDKException
    {
      // For any style other than none, the server reformats the report for the current result
      // fields before the new style is stored locally, and a MODIFYING event comes first. For
      // none, only the stored style changes. Either way, listeners get a MODIFIED event.
      checkDesignRights();
      if(newStyle_ != ReportStyle.none) {
        if(getRemoteAgent() == null) {
          ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }
  
        getRemoteAgent().connectAgent();
  
        fireEvent(MappingEventType.MODIFYING, new ReportDefEvent(this, StateKind.TYPE_OBJ_1, newStyle_));
  
        //Do the auto format
        ResultInfo resultInfo_ = getRemoteAgent().execute(RequestID.autoFormatReport.value(), newStyle_.value(), dataDefController.getDataDefinition().getResultFields(), RequestPriority.NORMAL);
        // A failed result code becomes an exception, so the style is not stored and no MODIFIED
        // event is sent.
        if(ResultCode.FAILED(resultInfo_.getResultCode())) {
          ExceptionHelper.throwResultInfoException(resultInfo_, getLocale());
        }
  
        if(getUndoManager() != null)
        {
          // The server-side reformat is not recorded through perform. discardFrom(null) is called
          // on the undo manager afterwards, as performDirect and getObjectFromServer also do.
          getUndoManager().discardFrom(null);
        }
      }
      reportDefinition.setReportStyle(newStyle_);
      fireEvent(MappingEventType.MODIFIED, new ReportDefEvent(this, StateKind.TYPE_OBJ_1, newStyle_));
  
      reportDefinition.setReportStyle(newStyle_);
    }   // applyReportStyle(ReportStyle)
  
    //.......................................................................................................................
    //.......................................................................................................................
  
    PropertyBag createRequestObject(String hostName_, Object newObject_,int index_) {
      // Builds the generic insert/delete bag. A key is set only for a non-null part, and the index
      // is stored only together with an object; for example, a null object gives a bag holding at
      // most the host name.
      PropertyBag retVal_ = new PropertyBag();
  
      if (hostName_ != null) {retVal_.put("InsDelGeneric_HostName", hostName_);}
      if (newObject_ != null) {retVal_.put("InsDelGeneric_Object", newObject_);}
      if (newObject_ != null) {retVal_.put("InsDelGeneric_Index", new Integer(index_));}
  
      return retVal_;
    }   // createRequestObject(String, Object, int)
  
    //.......................................................................................................................
  
    IArea findAreaByName(String name_) throws ReportSDKException {
  
      // A null name throws NullPointerException, while an empty one raises the no-name error.
      // Matching ignores case, the first area found wins, and null is returned when none matches.
      if (name_ == null) {throw new NullPointerException();}
      if (name_.length() == 0) {ReportDefControllerException.throwReportDefControllerException(-2147213286, SDKResourceManager.getString("Error_NoObjectName", getLocale()));}
  
      final Areas areas_ = reportDefinition.getAreas();
      final int areasCount_ = areas_.size();
  
      for(int i = 0; i < areasCount_; i++) {
  
        final IArea area_ = areas_.getArea(i);
  
        if(name_.equalsIgnoreCase(area_.getName())) {return area_;}
      }
  
      return null;
    }   // findAreaByName(String)
  
    //.......................................................................................................................
    //.......................................................................................................................
  
    public IReportObject findObjectByName(String i_Name_) {
      return reportDefinition.findObjectByName(i_Name_);
    }   // findObjectByName(String)
  
    //.......................................................................................................................
  
    public ISection findSectionByName(String name_){
      return reportDefinition.findSectionByName(name_);
    }   // findSectionByName(String)
  
    //.......................................................................................................................
  
    @Override
    void fireEvent(MappingEventType controllerEventKind_, EventObject evt_) throws ReportSDKException {
  
      // Only ReportDefEvent events are accepted. Others are rejected before any listener is called.
      if (evt_ instanceof ReportDefEvent == false) {throw new IllegalArgumentException();}
  
      final ReportDefEvent reportDefEvent_ = (ReportDefEvent)evt_;
  
      for (int i = 0; i < getListeners().size(); i ++) {
  
        final IReportDefControllerEventListener listener_ = (IReportDefControllerEventListener)
                                                        getListeners().elementAt(i);
  
        // Event kind values 0, 1, 3, 4, 6, 7, 8 and 9 map to the listener callbacks; any other
        // value reaches no callback.
        switch (controllerEventKind_.getValue()) {
  
          // Added, changed and removed events also mark the data definition controller with
          // setModified(true), once per listener. The "-ing" events do not.
          case 0:
            listener_.onAdded(reportDefEvent_);
            dataDefController.setModified(true);
            break;
          case 1:
            listener_.onAdding(reportDefEvent_);
            break;
          case 3:
            listener_.onChanged(reportDefEvent_);
            dataDefController.setModified(true);
            break;
          case 4:
            listener_.onChanging(reportDefEvent_);
            break;
          // Moves, like the "-ing" events, leave the data definition controller's modified flag
          // alone.
          case 6:
            listener_.onMoved(reportDefEvent_);
            break;
          case 7:
            listener_.onMoving(reportDefEvent_);
            break;
          case 8:
            listener_.onRemoved(reportDefEvent_);
            dataDefController.setModified(true);
            break;
          case 9:
            listener_.onRemoving(reportDefEvent_);
            break;
        }
      }
    }   // fireEvent(MappingEventType, EventObject)
  
    //.......................................................................................................................
    //.......................................................................................................................
  
    private IArea getAreaByKind(AreaSectionKind kind_) {
  
      // Returns the first area of that kind in layout order, or null. addBlobFieldObject and
      // addFieldObject use the result without a null check, so a detail area must exist for them.
      final Areas areas_ = reportDefinition.getAreas();
      final int areasCount_ = areas_.size();
  
      for(int i = 0; i < areasCount_; i++) {
  
        final IArea area_ = areas_.getArea(i);
  
        if(area_.getKind() == kind_) {return area_;}
      }
  
      return null;
    }   // private getAreaByKind(AreaSectionKind)
  
    //.......................................................................................................................
  
    DataDefController getDataDefController() {return dataDefController;}   // getDataDefController()
  
    //.......................................................................................................................
  
    String getFieldObjectName(IField newFieldObject_) {
      // The short name is reduced to a legal name by getQualifiedName and then numbered. For
      // example, the short name "Order ID" becomes "OrderID", then "OrderID1", or "OrderID2" if
      // "OrderID1" is taken.
      String generatedName_ = ReportDefController.getQualifiedName(newFieldObject_.getShortName(getLocale()));
      // When nothing usable is left of the field's short name, the fixed base name "Field" is used.
      if (generatedName_ == null || generatedName_.length() == 0) {generatedName_ = ReportObjectKindLabels.kindNames[3];}
      return getNextQualifiedName(generatedName_);
    }   // getFieldObjectName(IField)
  
    //......................................................................................................................
  
    private String createGroupName(boolean isFooterArea_) throws ReportSDKException {
      // Yields GroupHeader1, GroupHeader2 and so on, or GroupFooter1 and so on, taking the first
      // number whose name is not used by any area, section or object.
      final boolean i_isFooterArea_ = isFooterArea_;
      final String i_areaName_ = "Group";
      String generatedName_;
      if(i_isFooterArea_) {
        generatedName_ = i_areaName_ + "Footer";
      }
      else {
        generatedName_ = i_areaName_ + "Header";
      }
      return getNextQualifiedName(generatedName_);
    }   // createGroupName(boolean)
  
    //......................................................................................................................
  
    String getNextObjectName(ReportObjectKind newReportObject_) {
      // Keeps asking nameGenerator for names until one is not in use. This only ends if nameGenerator yields a fresh name
      // at some point.
      do {
        // Each pass asks for the next label of the object's kind value and returns the first one
        // that isExist reports as unused.
        String generatedName_ = nameGenerator.nextKindLabel(newReportObject_.value());
        if(!isObjectExist(generatedName_)) {return generatedName_;}
      }
      while(true);
    }   // getNextObjectName(ReportObjectKind)
  
    //......................................................................................................................
  
    String getNextQualifiedName(String base_) {
      // Numbers start at 1 and rise until isObjectExist finds no area, section or object with that
      // name, ignoring case. For example, with "DetailSection1" taken, the base "DetailSection"
      // gives "DetailSection2". Names count only once they are in the report definition, so two
      // names generated before either is added can be equal.
      String i_base_ = base_;
      int index_ = 1;
  
      while(true) {
  
        String generatedName_ = i_base_ + index_;
  
        index_++;
  
        if(!isObjectExist(generatedName_)) {return generatedName_;}
      }
    }   // getNextQualifiedName(String)
  
    //......................................................................................................................
  
    String generateSectionName(IArea area_) {
      // The base is the area's name plus "Section", or the kind's toString when the area has no
      // name; for example, area "Detail" gives "DetailSection1" if that name is free.
      String name_ = area_.getName();
  
      if(name_ == null || name_.length() == 0) {name_ = area_.getKind().toString();}
  
      String base_ = name_ + "Section";
      return getNextQualifiedName(base_);
    }   // generateSectionName(IArea)
  
    //......................................................................................................................
  
    static String getQualifiedName(String name_) {
      // Leading characters are skipped until the first letter; after it, only letters, digits and
      // underscores are kept. For example, "2nd Qty-Total" gives "ndQtyTotal", and a name with no
      // letter gives an empty string. A null name throws NullPointerException.
      final StringBuilder  rv_ = new StringBuilder();
      boolean isFirstChar_ = true;
      final int length_ = name_.length();
  
      for(int i = 0; i < length_; i++) {
  
        char nameChar_ = name_.charAt(i);
  
        if(isFirstChar_) {
          if(ReportDefController.isNameStart(nameChar_)) {
            rv_.append(nameChar_);
            isFirstChar_ = false;
          }
        }
        else if(ReportDefController.isNamePart(nameChar_)) {
          rv_.append(nameChar_);
        }
      }
      return rv_.toString();
    }   // getQualifiedName(String)
  
    //......................................................................................................................
  
    public ReportAreaController getReportAreaController(){ return new ReportAreaController(this); }
  
    //......................................................................................................................
  
    public IReportDefinition getReportDefinition(){ return reportDefinition; }
  
    //......................................................................................................................
  
    public ReportObjectController getReportObjectController(){ return new ReportObjectController(this); }
  
    //......................................................................................................................
  
    public ReportSectionController getReportSectionController(){ return new ReportSectionController(this); }
  
    //......................................................................................................................
  
    public IGroup getGroupForSection(ISection section_)
    {
        // The section's position offset counts group levels from 1. An offset of 0 or less means
        // the section belongs to no group, and offset n gives group n - 1 of the data definition.
        final ReportSectionController reportSectionController_ = getReportSectionController();
        final int groupIndex_ = reportSectionController_.getSectionPositionOffset(section_);
        if (groupIndex_ > 0)
        {
            final IDataDefinition dataDefinition_ = dataDefController.getDataDefinition();
            final Groups           groups_       = dataDefinition_.getGroups();
            return groups_.getGroup(groupIndex_ - 1);
        }
        return null;
    }   // getGroupForSection(ISection)
  
    //......................................................................................................................
  
    public ReportStyle getReportStyle(){ return reportDefinition.getReportStyle(); }
  
    //......................................................................................................................
  
    /**
     * Returns the index of the first report area that the given area matches by content, or -1.
     */
    int indexOfArea(IArea area_) {
      // The argument must not be null: hasContent is called on it once for each report area, in
      // layout order.
      final IArea areaToHaveContent_ = area_;
  
      final Areas reportAreas_ = this.reportDefinition.getAreas();
      final int areasCount_ = reportAreas_.size();
  
      for(int i = 0; i < areasCount_; i++) {
  
        final IArea currentArea_ = reportAreas_.getArea(i);
        if(areaToHaveContent_.hasContent(currentArea_)) {
          return i;
        }
  
      }
  
      return -1;
    }   // indexOfArea(IArea)
  
    //......................................................................................................................
  
    int indexOfFieldObjectByFieldName(String dataSource_,ISection[] hostSection_){
  
      // Scans all areas, sections and objects in order for the first field or blob object whose
      // source matches dataSource_, ignoring case. On a hit, the host section is written to
      // hostSection_[0] and the object's index inside that section is returned, not an index
      // across the report. A result of -1 leaves the array untouched.
      final String i_dataSource_ = dataSource_;
      final ISection[] o_hostSection_ = hostSection_;
  
      // The out array must have a slot; an empty one throws NullPointerException.
      if(o_hostSection_.length == 0) {throw new NullPointerException();}
  
      final Areas areas_ = reportDefinition.getAreas();
      final int areasCount_ = areas_.size();
  
      for(int areaIndex = 0; areaIndex < areasCount_; areaIndex++) {
  
        final IArea area_ = areas_.getArea(areaIndex);
  
        final Sections sections_ = area_.getSections();
        final int sectionsCount_ = sections_.size();
  
        for(int sectionsIndex = 0; sectionsIndex < sectionsCount_; sectionsIndex++) {
  
          final ISection section_ = sections_.getSection(sectionsIndex);
  
          final ReportObjects reportObjects_ = section_.getReportObjects();
          final int objectCount_ = reportObjects_.size();
  
          for(int objectIndex = 0; objectIndex < objectCount_; objectIndex++) {
  
            final IReportObject currentObject_ = reportObjects_.getReportObject(objectIndex);
            if (currentObject_ instanceof IFieldObject) {
              final IFieldObject currentFieldObject_ = (IFieldObject)currentObject_;
              // Field objects are compared on getDataSource, and blob objects on
              // getDataSourceName.
              if(i_dataSource_.equalsIgnoreCase(currentFieldObject_.getDataSource())) {
                o_hostSection_[0] = section_;
                return objectIndex;
              }
            }
            else if ((currentObject_ instanceof IBlobFieldObject)) {
              final IBlobFieldObject currentFieldObject_ = (IBlobFieldObject)currentObject_;
              if(i_dataSource_.equalsIgnoreCase(currentFieldObject_.getDataSourceName())) {
                o_hostSection_[0] = section_;
                return objectIndex;
              }
  
            }
          }
        }
      }
      return -1;
    }   // indexOfFieldObjectByFieldName(String, ISection[])
  
    //......................................................................................................................
  
    int indexOfObject(IReportObject object_,ISection[] section_) {
  
      // An object matches only when its name is equal ignoring case and hasContent also holds, so
      // a same-named object with different content is skipped. The host section goes to
      // section_[0], and the index is the position inside that section.
      final IReportObject i_object_ = object_;
      final ISection[] o_section_ = section_;
  
      if(o_section_.length == 0 || i_object_ == null) {throw new NullPointerException();}
  
      final Areas areas_ = reportDefinition.getAreas();
      final int areasNum_ = areas_.size();
  
      for(int a = 0; a < areasNum_; a++) {
  
        final IArea area_ = areas_.getArea(a);
        final Sections allSections_ = area_.getSections();
        final int sectionCount_ = allSections_.size();
  
        for(int b = 0; b < sectionCount_; b++) {
  
          final ISection currentSection_ = allSections_.getSection(b);
  
          final ReportObjects allObjects_ = currentSection_.getReportObjects();
          final int objectsCount_ = allObjects_.size();
  
          for(int c = 0; c < objectsCount_; c++) {
  
            final IReportObject reportObject_ = allObjects_.getReportObject(c);
            if(i_object_.getName().equalsIgnoreCase(reportObject_.getName()) && i_object_.hasContent(reportObject_)) {
              o_section_[0] = currentSection_;
              return c;
            }
          }
        }
      }
  
      return -1;
    }   // indexOfObject(IReportObject, ISection[])
  
    //......................................................................................................................
  
    int indexOfObjectByName(String name_,ISection[] section_) {
  
      // Name-only variant of indexOfObject: the first object with that name, ignoring case, sets
      // section_[0] and returns its index inside that section; a null name or an empty array
      // throws.
      final String i_name_ = name_;
      final ISection[] o_section_ = section_;
  
      if(o_section_.length == 0 || i_name_ == null) {throw new NullPointerException();}
  
      final Areas areas_ = reportDefinition.getAreas();
      final int areasNum_ = areas_.size();
  
      for(int a = 0; a < areasNum_; a++) {
  
        final IArea area_ = areas_.getArea(a);
        final Sections allSections_ = area_.getSections();
        final int sectionCount_ = allSections_.size();
  
        for(int b = 0; b < sectionCount_; b++) {
  
          final ISection currentSection_ = allSections_.getSection(b);
  
          final ReportObjects allObjects_ = currentSection_.getReportObjects();
          final int objectsCount_ = allObjects_.size();
  
          for(int c = 0; c < objectsCount_; c++) {
  
            final IReportObject reportObject_ = allObjects_.getReportObject(c);
            if(i_name_.equalsIgnoreCase(reportObject_.getName())) {
              o_section_[0] = currentSection_;
              return c;
            }
          }
        }
      }
  
      return -1;
    }   // indexOfObjectByName(String, ISection[])
  
    //......................................................................................................................
  
    int findSectionIndex(ISection section_,IArea[] area_) {
  
        // Returns the section's index inside its area and writes that area to area_[0]. The first
        // section for which hasContent holds wins, and -1 is returned if none does.
        final ISection i_section_ = section_;
        final IArea[] o_area_ = area_;
  
        if(o_area_.length == 0) {throw new NullPointerException();}
  
        final Areas areas_ = reportDefinition.getAreas();
        final int areasCount_ = areas_.size();
  
        for(int a = 0; a < areasCount_ ; a++) {
  
            final IArea anArea_ = areas_.getArea(a);
            final Sections allSections_ = anArea_.getSections();
            final int sectionsCount_ = allSections_.size();
  
            for(int b = 0; b < sectionsCount_; b++) {
  
                final ISection aSection_ = allSections_.getSection(b);
  
                if(i_section_.hasContent(aSection_)) {
                  o_area_[0] = anArea_;
                  return b;
                }
            }
        }
  
        return -1;
    }   // findSectionIndex(ISection, IArea[])
  
    //......................................................................................................................
  
    private boolean hasSubreportLinkTo(SubreportObject subreportObject_, IField field_){
  
      // True when any link of the subreport names the field's formula form as its main report
      // field, ignoring case. The links are read from a clone(true) of the object, and null
      // arguments or a missing link list give false.
      if((subreportObject_ != null) && (field_ != null)){
  
          final String i_formulaForm_ = field_.getFormulaForm();
          final SubreportObject i_subreportObject_ =  (SubreportObject)subreportObject_.clone(true);
          final SubreportLinks subreportLinks_ = i_subreportObject_.getSubreportLinks();
  
          if(subreportLinks_ == null )
            return false;
  
          int count_ = subreportLinks_.size() ;
          for(int i = count_-1; i >= 0; i--){
  
              final ISubreportLink subreportLink_ = subreportLinks_.getSubreportLink(i);
              final String mainReportField_ = subreportLink_.getMainReportFieldName();
              if(mainReportField_.equalsIgnoreCase(i_formulaForm_)){
                return true;
              }
          }
  
      }
  
      return false;
    }   // hasSubreportLinkTo(SubreportObject, IField)
  
    //......................................................................................................................
  
    private boolean chartUsesField(IChartObject i_chartObject_, IField i_field_){
  
      // A chart uses the field when its formula form matches, ignoring case, the label field, the
      // condition field of any group or series condition, or a data field. A summary data field
      // that, according to the summary field controller, summarizes the field also counts.
      if((i_chartObject_ != null) && (i_field_ != null)){
  
        final IChartDefinition chartDefinition_ = i_chartObject_.getChartDefinition();
        final String i_formulaForm_ = i_field_.getFormulaForm();
        final IField labelField_ = chartDefinition_.getLabelField();
        if(labelField_ != null){
          if(i_formulaForm_.equalsIgnoreCase(labelField_.getFormulaForm()))
            return true;
        }
  
        GridConditions gridConditions_ = chartDefinition_.getGroups();
        if(gridConditions_ != null){
  
          int count_ = gridConditions_.size();
          for(int i = 0; i < count_; i++){
  
            final IGridCondition gridCondition_ = gridConditions_.getCondition(i);
            final IGroup group_ = gridCondition_.getGroup();
            // Each grid condition must hold a group with a condition field; a null one would throw
            // here.
            final IField groupField_ = group_.getConditionField();
            if(i_formulaForm_.equalsIgnoreCase(groupField_.getFormulaForm()))
              return true;
          }
  
        }
  
        gridConditions_ = chartDefinition_.getSeries();
        if(gridConditions_ != null){
  
          int count_ = gridConditions_.size();
          for(int i = 0; i < count_; i++){
  
            final IGridCondition gridCondition_ = gridConditions_.getCondition(i);
            final IGroup group_ = gridCondition_.getGroup();
            final IField groupField_ = group_.getConditionField();
            if(i_formulaForm_.equalsIgnoreCase(groupField_.getFormulaForm()))
              return true;
          }
  
        }
  
        final Fields fields_ = chartDefinition_.getDataFields();
        if(fields_ != null){
  
          int count_ = fields_.size();
          for(int i = 0; i < count_; i++){
  
            final IField field_ = fields_.getField(i);
            if(i_formulaForm_.equalsIgnoreCase(field_.getFormulaForm()))
              return true;
  
            if(field_ instanceof ISummaryField){
              boolean sameSummaryField_ = dataDefController.getSummaryFieldController().summarizesField(i_field_, (ISummaryField)field_);
              if(sameSummaryField_)
                return true;
  
            }
          }
      }
    return false;
      }
      return false;
    }   // chartUsesField(IChartObject, IField)
  
    //......................................................................................................................
  
    void removeFieldFromChart(IChartObject i_chartObject_, IField i_field_) throws ReportSDKException {
  
      // Edits a clone of the chart and passes the old and new charts to the object controller's
      // modify only if something changed. Null arguments do nothing.
      if((i_chartObject_ != null) && (i_field_ != null)){
  
        boolean changed_ = false;
        final String i_formulaForm_ = i_field_.getFormulaForm();
        final IChartObject newChart_ = (IChartObject)i_chartObject_.clone(true);
        final IChartDefinition chartDefinition_ = newChart_.getChartDefinition();
        final IField labelField_ = chartDefinition_.getLabelField();
        if(labelField_ != null){
          if(i_formulaForm_.equalsIgnoreCase(labelField_.getFormulaForm())){
            changed_ = true;
            chartDefinition_.setLabelField(null);
          }
        }
  
        final GridConditions gridConditions_ = chartDefinition_.getGroups();
        if(gridConditions_ != null){
  
          int count_ = gridConditions_.size();
          // Only the first group condition on the field is removed; the loop stops right after it,
          // so the index shift caused by remove does not matter.
          for(int i = 0; i < count_; i++){
  
            final IGridCondition gridCondition_ = gridConditions_.getCondition(i);
            final IGroup groups_ = gridCondition_.getGroup();
            String t_formulaForm_ = groups_.getConditionField().getFormulaForm();
            if(i_formulaForm_.equalsIgnoreCase(t_formulaForm_)){
              
              changed_ = true;
              gridConditions_.remove(i);
              break;
            }
          }
  
        }
  
        final GridConditions seriesConditions_ = chartDefinition_.getSeries();
        if(seriesConditions_ != null){
  
          int count_ = seriesConditions_.size();
          for(int i = 0; i < count_; i++){
  
            final IGridCondition gridCondition_ = seriesConditions_.getCondition(i);
            final IGroup groups_ = gridCondition_.getGroup();
            String t_formulaForm_ = groups_.getConditionField().getFormulaForm();
            if(i_formulaForm_.equalsIgnoreCase(t_formulaForm_)){
              changed_ = true;
              seriesConditions_.remove(i);
              break;
            }
          }
  
        }
        // for chart delete all summary fields that have the same field as their summarized field or a secondary summarized field.
        final Fields fields_ = chartDefinition_.getDataFields();
        if(fields_ != null){
          int count_ = fields_.size();
          // Data fields are walked from the end so that removing one does not skip the next.
          for(int i = count_ - 1; i >= 0; i--){
            final IField field_ = fields_.getField(i);
            if(i_formulaForm_.equalsIgnoreCase(field_.getFormulaForm())){
               changed_ = true;
               fields_.remove(i);
               continue;
            }
            // A summary of the removed field is dropped as well. Any group or series condition
            // sorted by that summary first gets an ascending sort on its own condition field, so
            // no sort still points at the removed summary.
            if(field_ instanceof ISummaryField){
               boolean sameSummaryField_ = dataDefController.getSummaryFieldController().summarizesField(i_field_, (ISummaryField)field_);
               if(sameSummaryField_){
                  changed_ = true;
                  
                  // Both condition lists are gathered into one container here, after the
                  // single-condition removals above.
                  final GridConditions totalGridConditions_ = new GridConditions();
                  totalGridConditions_.addAll(gridConditions_);
                  totalGridConditions_.addAll(seriesConditions_);
                  for( int t = 0; t < totalGridConditions_.size() ; t++){
                    final IGridCondition gridCondition_ = totalGridConditions_.getCondition(t);
                                    
                    // The sort field is matched on its exact formula form, with case counting,
                    // unlike the matches elsewhere in this method.
                    if(gridCondition_.getSort().getSortField().getFormulaForm().equals(field_.getFormulaForm())){
                       final ISort sort_ = new Sort();
                       sort_.setSortField(gridCondition_.getGroup().getConditionField());
                       sort_.setDirection(SortDirection.ascendingOrder);
                       gridCondition_.setSort(sort_);
                    }                            
                  }
                  fields_.remove(i);
               }
            }
          }
        }
        if(changed_ == true){
          final ReportObjectController reportObjectController_ = getReportObjectController();
          reportObjectController_.modify(i_chartObject_, newChart_);
        }
      }
    }   // removeFieldFromChart(IChartObject, IField)
  
    //......................................................................................................................
  
    boolean crossTabUsesField(ICrossTabObject i_crossTabObject_, IField i_field_) throws ReportSDKException {
  
      // Checks the condition fields of the row groups and column groups, then each summary: a
      // direct formula-form match, a summary field that summarizes the field, or a running total
      // that uses it.
      if((i_field_ != null) && (i_crossTabObject_ != null)){
  
        final ICrossTabDefinition crossTabDefinition_ = i_crossTabObject_.getCrossTabDefinition();
        final String i_formulaForm_ = i_field_.getFormulaForm();
  
        final GridConditions rowGroups_ = crossTabDefinition_.getRowGroups();
        if(rowGroups_ != null){
  
          final int count_ = rowGroups_.size();
          for(int i = 0; i < count_; i++){
  
            final IGridCondition gridCondition_ = rowGroups_.getCondition(i);
            String t_formulaForm_ = gridCondition_.getGroup().getConditionField().getFormulaForm();
            if(i_formulaForm_.equalsIgnoreCase(t_formulaForm_))
              return true;
          }
        }
  
        final GridConditions colGroups_ = crossTabDefinition_.getColumnGroups();
        if(colGroups_ != null){
  
          final int count_ = colGroups_.size();
          for(int i = 0; i < count_; i++){
  
            final IGridCondition gridCondition_ = colGroups_.getCondition(i);
            String t_formulaForm_ = gridCondition_.getGroup().getConditionField().getFormulaForm();
            if(i_formulaForm_.equalsIgnoreCase(t_formulaForm_))
              return true;
          }
        }
  
        final CrossTabSummaries summaries_ = crossTabDefinition_.getSummaryFields();
        if(summaries_ != null){
  
          final int count_ = summaries_.size();
          for(int i = 0; i < count_; i++){
  
            final IField summarizedField_ = summaries_.getSummary(i).getSummaryField();
            if(i_formulaForm_.equalsIgnoreCase(summarizedField_.getFormulaForm()))
              return true;
            if(summarizedField_ instanceof ISummaryField){
              final boolean t_sameSummary_ = dataDefController.getSummaryFieldController().summarizesField(i_field_, (ISummaryField)summarizedField_);
              if(t_sameSummary_)
                return true;
            }
            if(summarizedField_ instanceof IRunningTotalField){
              final boolean t_sameSummary_ = dataDefController.getRunningTotalFieldController().usesField(i_field_, (IRunningTotalField)summarizedField_);
              if(t_sameSummary_)
                return true;
            }
          }
        }
      }
  
      return false;
    }   // crossTabUsesField(ICrossTabObject, IField)
  
    //......................................................................................................................
  
    void removeFieldFromCrossTab(ICrossTabObject i_crossTabObject_, IField i_field_) throws ReportSDKException {
      
      // Row groups, column groups and summaries on the field are each removed with a separate call
      // on the cross-tab object controller. Afterwards, field elements for it are stripped from
      // the cross-tab's labels.
      if((i_field_ != null) && (i_crossTabObject_ != null)){
  
        final String i_formulaForm_ = i_field_.getFormulaForm();
        final ICrossTabDefinition crossTabDefinition_ = i_crossTabObject_.getCrossTabDefinition();
  
        final GridConditions rowGroups_ = crossTabDefinition_.getRowGroups();
        if(rowGroups_ != null){
  
          // Indexes run from high to low, so each removal leaves the lower indexes, which are
          // still to be visited, unchanged.
          for(int i = rowGroups_.size() -1 ; i >= 0; i--){
  
            final IGridCondition gridCondition_ = rowGroups_.getCondition(i);
            String t_formulaForm_ = gridCondition_.getGroup().getConditionField().getFormulaForm();
            if(i_formulaForm_.equalsIgnoreCase(t_formulaForm_)){
              final ReportObjectController reportObjectController_ = getReportObjectController();
              final CrossTabObjectController crossTabObjectController_ = reportObjectController_.getCrossTabObjectController();
              crossTabObjectController_.removeRowGroup(i_crossTabObject_, i);
            }
          }
        }
  
        final GridConditions colGroups_ = crossTabDefinition_.getColumnGroups();
        if(colGroups_ != null){
  
          for(int i = colGroups_.size() -1 ; i >= 0; i--){
  
            final IGridCondition gridCondition_ = colGroups_.getCondition(i);
            String t_formulaForm_ = gridCondition_.getGroup().getConditionField().getFormulaForm();
            if(i_formulaForm_.equalsIgnoreCase(t_formulaForm_)){
              final ReportObjectController reportObjectController_ = getReportObjectController();
              final CrossTabObjectController crossTabObjectController_ = reportObjectController_.getCrossTabObjectController();
              crossTabObjectController_.removeColumnGroup(i_crossTabObject_, i);
            }
          }
        }
  
        final CrossTabSummaries summaries_ = crossTabDefinition_.getSummaryFields();
        if(summaries_ != null){
  
          for(int i = summaries_.size() -1 ; i >= 0; i--){
  
            final IField summarizedField_ = summaries_.getSummary(i).getSummaryField();
            // A summary is removed on a direct formula-form match, or when it is a summary field
            // that summarizes the removed field.
            if(i_formulaForm_.equalsIgnoreCase(summarizedField_.getFormulaForm()))
             {
              final ReportObjectController reportObjectController_ = getReportObjectController();
              final CrossTabObjectController crossTabObjectController_ = reportObjectController_.getCrossTabObjectController();
              crossTabObjectController_.removeSummary(i_crossTabObject_, i);
              }
            else if(summarizedField_ instanceof ISummaryField){
              final boolean t_sameSummary_ = dataDefController.getSummaryFieldController().summarizesField(i_field_, (ISummaryField)summarizedField_);
              if(t_sameSummary_)
              {
                final ReportObjectController reportObjectController_ = getReportObjectController();
                final CrossTabObjectController crossTabObjectController_ = reportObjectController_.getCrossTabObjectController();
                crossTabObjectController_.removeSummary(i_crossTabObject_, i);
              }
            }
          }
        }
  
        updateCrossTabLabels(i_crossTabObject_, i_field_, null, false);
      }
    }   // removeFieldFromCrossTab(ICrossTabObject, IField)
  
    //......................................................................................................................
  
    private boolean updateCrossTabLabels(ICrossTabObject i_crossTabObject_, IField oldField_, IField newField_, boolean isNewObject_) throws ReportSDKException {
      // Runs the group label update once for row groups and once for column groups, and returns
      // true if either pass reported a change.
      final ICrossTabObject tabObject_ = i_crossTabObject_;
      boolean retVal_ = false;
  
      final boolean isRowGroup_ = true;
      boolean paraElemFieldChanged_ = updateCrossTabGroupLabels(tabObject_, oldField_, newField_, isRowGroup_, isNewObject_);
      if (paraElemFieldChanged_){retVal_ = true;}
  
      paraElemFieldChanged_ = updateCrossTabGroupLabels(tabObject_, oldField_, newField_, !isRowGroup_, isNewObject_);
      if (paraElemFieldChanged_){retVal_ = true;}
  
      return retVal_;
    }   // updateCrossTabLabels(ICrossTabObject, IField, IField, boolean)
  
    //......................................................................................................................
  
    private boolean updateCrossTabGroupLabels(ICrossTabObject crossTabObject_, IField oldField_, IField newField_, boolean isRowGroup_, boolean isNewObject_) throws ReportSDKException {
      // With isNewObject_ true, labels are edited in place and the field formats of matching
      // elements follow newField_'s type. With false, each label is cloned, elements of oldField_
      // are stripped from the clone, and the old and new labels go to modifyEmbeddedObject. A
      // missing group list returns false.
      final ICrossTabObject tabObject_ = crossTabObject_;
      boolean rv_ = false;
      final GridConditions groups_;
      if(isRowGroup_){
          groups_ = tabObject_.getCrossTabDefinition().getRowGroups();
      }
      else{
          groups_ = tabObject_.getCrossTabDefinition().getColumnGroups();
      }
  
      final CrossTabSummaries summaries_ = tabObject_.getCrossTabDefinition().getSummaryFields();
      final ICrossTabFormat crossTabFormat_ = tabObject_.getCrossTabFormat();
  
      int summaryCount_ = 0;
      if(summaries_ != null ){
         summaryCount_  = summaries_.size();
      }
  
      if(groups_ == null)
         return rv_;
      else
      {
         final int count_ = groups_.size();
         // The loop runs count_ + 1 times. Indexes below count_ handle the subtotal label of each
         // group format, and the last pass, at index count_, handles getGroupLabel of that format.
         // For example, two row groups visit row formats 0, 1 and 2.
         for(int i = 0; i <= count_; i++){
  
            //Update the GroupSubTotalLabel
  
            if(crossTabFormat_ == null)
               continue;
  
            final ICrossTabGroupFormat crossTabGroupFormat_;
            if(isRowGroup_){
               crossTabGroupFormat_ = crossTabFormat_.getRowFormat(i);
            }
            else{
               crossTabGroupFormat_ = crossTabFormat_.getColumnFormat(i);
            }
  
            if(i < count_){
              final ITextObject groupSubTotalLabel_ = crossTabGroupFormat_.getGroupSubTotalLabel();
              if(groupSubTotalLabel_ != null){
                  if(isNewObject_){
                      rv_ |= updateTextFieldElements(groupSubTotalLabel_, oldField_, newField_);
                  }
                  else
                  {
                      final ITextObject t_groupSubTotalLabel_ = (ITextObject)groupSubTotalLabel_.clone(true);
                      final boolean charChanged_ = updateTextFieldElements(t_groupSubTotalLabel_, oldField_, null);
                      rv_ = charChanged_;
                      if(charChanged_){
                         final ReportObjectController reportObjectController_ = getReportObjectController();
                         final CrossTabObjectController crossTabObjectController_ = reportObjectController_.getCrossTabObjectController();
                         crossTabObjectController_.modifyEmbeddedObject(tabObject_, groupSubTotalLabel_, t_groupSubTotalLabel_);
                      }
                   }
                 }
            }
          else{
              final ITextObject groupLabel_ = (ITextObject)crossTabGroupFormat_.getGroupLabel();
              if(groupLabel_ != null){
                if(isNewObject_){
                   rv_ |= updateTextFieldElements(groupLabel_, oldField_, newField_);
                }
                else{
                   final ITextObject t_groupLabel_ = (ITextObject)groupLabel_.clone(true);
                   final boolean charChanged_ = updateTextFieldElements(t_groupLabel_, oldField_, null);
                   rv_ = charChanged_;
                   if(charChanged_){
                      final ReportObjectController reportObjectController_ = getReportObjectController();
                      final CrossTabObjectController crossTabObjectController_ = reportObjectController_.getCrossTabObjectController();
                      crossTabObjectController_.modifyEmbeddedObject(tabObject_, groupLabel_, t_groupLabel_);
                   }
                 }
              }
            }
            //update the GroupSummaryLabel
  
            if((isRowGroup_ && (crossTabFormat_.getCrossTabStyle().getSummarizedFieldDirection() == SummarizedFieldDirection.vertical) ||
              ((!isRowGroup_) && (crossTabFormat_.getCrossTabStyle().getSummarizedFieldDirection() == SummarizedFieldDirection.horizontal)))){
  
              // Summary labels are handled in the row pass when summarized fields run vertically
              // and in the column pass when they run horizontally, one label per summary at each
              // group format index.
              for(int t= 0; t < summaryCount_; t++){
                 final ITextObject summaryLabel_ = crossTabGroupFormat_.getGroupSummaryLabel(t);
                 if(summaryLabel_ != null){
                    if(isNewObject_){
                       rv_ |= updateTextFieldElements(summaryLabel_, oldField_, newField_);
                    }
                    else
                    {
                       final ITextObject t_summaryLabel_ = (ITextObject)summaryLabel_.clone(true);
                       final boolean changedChar_ = updateTextFieldElements(t_summaryLabel_, oldField_, null);
                       rv_ = changedChar_;
                       if(changedChar_){
                          final ReportObjectController reportObjectController_ = getReportObjectController();
                          final CrossTabObjectController crossTabObjectController_ = reportObjectController_.getCrossTabObjectController();
                          crossTabObjectController_.modifyEmbeddedObject(tabObject_, summaryLabel_, t_summaryLabel_);
                       }
                    }
                 }
              }
            }
         }
      }
    return rv_;
    }   // updateCrossTabGroupLabels(ICrossTabObject, IField, IField, boolean, boolean)
  
    //......................................................................................................................
  
    void refreshTextObjects(String fieldFormulaForm_) throws ReportSDKException {
  
      // Nothing is edited here. Each text object with a field element whose source matches the
      // formula form, ignoring case, is reported to listeners as MODIFIED. The bag carries the
      // object's current name as the old name and the object itself as the new one.
      final ReportObjects textObjects_ = getReportObjectsByKind(ReportObjectKind.text);
      final int objectCount_ = textObjects_.size();
  
      for(int objectsIndex = 0; objectsIndex < objectCount_; objectsIndex++) {
  
        final ITextObject textObject_ = (ITextObject)textObjects_.getReportObject(objectsIndex);
        final Paragraphs paragraphs_ = textObject_.getParagraphs();
        boolean foundMatch_ = false;
  
        for(int paragraphsIndex = 0; paragraphsIndex < paragraphs_.size(); paragraphsIndex++) {
  
          final ParagraphElements paragraphElements_ = paragraphs_.getParagraph(paragraphsIndex).getParagraphElements();
  
          for(int paragraphElementsIndex = 0; paragraphElementsIndex < paragraphElements_.size(); paragraphElementsIndex++) {
  
            IParagraphElement element_ = paragraphElements_.getParagraphElement(
                                                                                                   paragraphElementsIndex
                                                                                               );
            if(element_ instanceof IParagraphFieldElement) {
  
              IParagraphFieldElement fieldElement_ = (IParagraphFieldElement)element_;
  
              if(fieldFormulaForm_.equalsIgnoreCase(fieldElement_.getDataSource())) {
                foundMatch_ = true;
                break;
              }
            }
          }
          // Once one element matches, the paragraph loop stops as well, so each text object gets
          // at most one event.
          if(foundMatch_) {break;}
        }
        if(foundMatch_) {
  
          PropertyBag propertyBag_ = new PropertyBag();
          propertyBag_.put("ModifyGeneric_OldName", textObject_.getName());
          propertyBag_.put("ModifyGeneric_NewObject", textObject_);
  
          fireEvent(MappingEventType.MODIFIED, new ReportDefEvent(this, StateKind.TYPE_OBJ_5, propertyBag_));//Notify the listener .
        }
      }
    }   // refreshTextObjects(String)
  
    //......................................................................................................................
  
    void removeFieldFromText(ITextObject textObject_, IField field_) throws ReportSDKException {
      // Works on a clone and passes the old and new objects to the object controller's modify only
      // when an element changed; null arguments do nothing.
      if((field_ == null ) || (textObject_ == null)){
         return;
      }
  
      final ITextObject t_textObject_ = (ITextObject)textObject_.clone(true);
      final boolean updated_ = updateTextFieldElements(t_textObject_, field_, null);
      if(updated_){
         final ReportObjectController reportObjController_ = getReportObjectController();
         reportObjController_.modify(
                                                      textObject_,
                                                      t_textObject_
                                                   );
      }
    }   // removeFieldFromText(ITextObject, IField)
  
    //......................................................................................................................
  
    private boolean updateTextFieldElements(ITextObject textObject_, IField oldField_, IField newField_) throws ReportSDKException {
      // With newField_ set, matching field elements keep their source and only have their format
      // adjusted to the new field's value type. With newField_ null, matching elements, and
      // elements showing a summary of oldField_, are removed. Returns true when anything changed;
      // a null oldField_ or text object gives false.
      if((oldField_ == null ) || (textObject_ == null)){
         return false;
      }
  
      boolean updated_ = false;
      final String oldFormulaForm_ = oldField_.getFormulaForm();
  
      final Paragraphs paragraphs_ = textObject_.getParagraphs();
      for(int i = 0; i < paragraphs_.size(); i++){
  
          final ParagraphElements paragraphElements_ = paragraphs_.getParagraph(i).getParagraphElements();
          int count_ = paragraphElements_.size();
  
          // Elements are walked backwards within each paragraph so that removals do not shift
          // elements not yet visited.
          for(int j = count_ - 1 ; j >= 0; j--){
              final IParagraphElement paragraphElement_ = paragraphElements_.getParagraphElement(j);
  
              if(paragraphElement_ instanceof IParagraphFieldElement){
  
                final IParagraphFieldElement paragraphFieldElement_ = (IParagraphFieldElement)paragraphElement_;
                if(oldFormulaForm_.equalsIgnoreCase(paragraphFieldElement_.getDataSource())){
  
                  if(newField_ != null){
                      final IFieldFormat fieldFormat_ = paragraphFieldElement_.getFieldFormat();
                      FieldHelper.updateFieldFormatWithFieldValueType(fieldFormat_, newField_.getType());
                      paragraphFieldElement_.setFieldFormat(fieldFormat_);
                  }
                  else
                      paragraphElements_.remove(j);
  
                  updated_ = true;
                }
                else if(newField_ == null && isSummaryOf(paragraphFieldElement_.getDataSource(), oldField_.getFormulaForm())){
                  paragraphElements_.remove(j);
                  updated_ = true;
                }
              }
          }
      }
      return updated_;
    }   // updateTextFieldElements(ITextObject, IField, IField)
  
    //......................................................................................................................
  
    private boolean isSummaryOf(String summaryFormulaForm_, String fieldFormulaForm_) throws ReportSDKException {
  
      // Decides from the strings alone before parsing: the first must look like a summary field
      // and the second like a database or formula field, otherwise the result is false. The
      // summary is then parsed, and its primary or secondary summarized field is compared,
      // ignoring case.
      if(FieldHelper.guessFieldTypeByFormulaForm(summaryFormulaForm_) != FieldKind.summaryField){return false;}
  
      if(FieldHelper.guessFieldTypeByFormulaForm(fieldFormulaForm_) != FieldKind.DBField && FieldHelper.guessFieldTypeByFormulaForm(fieldFormulaForm_) != FieldKind.formulaField){return false;}
  
      final ISummaryField summaryField_ = dataDefController.parseSummaryField(summaryFormulaForm_);
      if(summaryField_ == null){return false;}
  
      if(summaryField_.getSummarizedField() != null){
        if(fieldFormulaForm_.equalsIgnoreCase(summaryField_.getSummarizedField().getFormulaForm())){return true;}
      }
  
      if(summaryField_.getSecondarySummarizedField() != null){
        if(fieldFormulaForm_.equalsIgnoreCase(summaryField_.getSecondarySummarizedField().getFormulaForm())){return true;}
      }
      return false;
    }   // isSummaryOf(String, String)
  
    //......................................................................................................................
  
    public boolean isObjectExist(String objectName_) {
      boolean found_ = false;
  
      // A missing definition throws, while a null name simply counts as unused.
      if(reportDefinition == null) {throw new NullPointerException();}
      if(objectName_ == null) {return false;}
  
      // Area, section and object names share one namespace: a match on any of them, ignoring case,
      // counts as existing.
      final Areas allAreas_ = reportDefinition.getAreas();
      final int areaCount_ = allAreas_.size();
  
      for(int areaIndex = 0; areaIndex < areaCount_; areaIndex++) {
        final IArea currentArea_ = allAreas_.getArea(areaIndex);
        if(objectName_.equalsIgnoreCase(currentArea_.getName())) {return true;}
  
        final Sections allSections_ = currentArea_.getSections();
        final int sectionCount_ = allSections_.size();
  
        for(int sectionIndex = 0; sectionIndex < sectionCount_; sectionIndex++) {
  
          final ISection currentSection_ = allSections_.getSection(sectionIndex);
          if(objectName_.equalsIgnoreCase(currentSection_.getName())) {return true;}
  
          final ReportObjects allReportObjects_ = currentSection_.getReportObjects();
          final int reportObjectsCount_ = allReportObjects_.size();
  
          for(int reportObjectsIndex = 0; reportObjectsIndex < reportObjectsCount_; reportObjectsIndex++) {
            if(objectName_.equalsIgnoreCase(allReportObjects_.getReportObject(reportObjectsIndex).getName())) {return true;}
  
          }
        }
      }
  
      return found_;
    }   // isObjectExist(String)
  
    //......................................................................................................................
  
    boolean isEmptyReport() {return reportDefinition == null || reportDefinition.getAreas().size() == 0;}   // isEmptyReport()
  
    //......................................................................................................................
  
    public void modifyChartObject(IChartObject old, IChartObject modified_) throws ReportSDKException {
      // The group index may not change. On a loaded report, the chart is modified in place when
      // its area stays the same, or removed and added again when it moves between report header
      // and report footer or between group header and group footer; any other area change raises
      // an error. An empty report sends a ModifyChartAction directly, keyed by the old chart's
      // name.
      checkDesignRights();
      if(old == null || modified_ == null) {throw new IllegalArgumentException();}
  
      if(!isEmptyReport()) {
        final ReportObjectController reportObjectController_ = getReportObjectController();
  
        final AreaSectionKind oldChartArea_ = old.getChartReportArea();
        final AreaSectionKind newChartArea_ = modified_.getChartReportArea();
        final int oldChartIndex_ = old.getChartGroupIndex();
        final int newChartIndex_ = modified_.getChartGroupIndex();
  
        if(newChartIndex_ != oldChartIndex_) {
          ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_ChartInvalidChangeAreaOrIndex", getLocale()));
        }
  
        if(oldChartArea_ == newChartArea_) {
          reportObjectController_.modify(old, modified_);
        }
        else if(oldChartArea_ == AreaSectionKind.reportHeader && newChartArea_ == AreaSectionKind.reportFooter
                  || oldChartArea_ == AreaSectionKind.reportFooter && newChartArea_ == AreaSectionKind.reportHeader
                  || oldChartArea_ == AreaSectionKind.groupHeader && newChartArea_ == AreaSectionKind.groupFooter
                  || oldChartArea_ == AreaSectionKind.groupFooter && newChartArea_ == AreaSectionKind.groupHeader) {
          // The old chart is removed first, and addChartObject then puts the modified chart into
          // section 0 of its new area.
          reportObjectController_.remove(old);
          addChartObject(modified_);
        }
        else {
          ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_ChartInvalidChangeAreaOrIndex", getLocale()));
        }
      }
      else {
        final ModifyChartAction modifyChartAction_ = new ModifyChartAction();
        modifyChartAction_.setController(this);
  
        final String chartObjName_ = old.getName();
        modifyChartAction_.setNameAndObject(chartObjName_, modified_);
  
        this.performDirect(modifyChartAction_);
        fireEvent(MappingEventType.MODIFIED, new ReportDefEvent(this, StateKind.TYPE_OBJ_5, modified_));
      }
    }   // modifyChartObject(IChartObject, IChartObject)
  
    //......................................................................................................................
  
    void moveGroupAreaPair(PropertyBag argsBag_) throws ReportSDKException {
      // Reads the From and To group indexes from the bag and moves the header/footer area pair. It
      // then moves the group in the data definition between MOVING and MOVED events, applies any
      // stored PercentageSummaryList and refreshes all group charts.
      final int fromGroupIndex_ = ((Integer)argsBag_.get("From")).intValue();
      final int toGroupIndex_ = ((Integer)argsBag_.get("To")).intValue();
  
      Areas areas_ = reportDefinition.getAreas();
      int offset_ = getAreaOffset(areas_);
  
      int areasCount_ = areas_.size();
  
      IArea headerArea_ = areas_.getArea(fromGroupIndex_ + offset_);
      IArea footerArea_ = areas_.getArea(areasCount_ - 1 - fromGroupIndex_ - offset_);
  
      // The footer is removed first because it has the higher index; removing the header first
      // would shift the footer one slot down.
      areas_.remove(areasCount_ - 1 - fromGroupIndex_ - offset_);
      areas_.remove(fromGroupIndex_ + offset_);
  
      // After both removals the list has areasCount_ - 2 entries. The footer is added at
      // areasCount_ - 2 - to - offset, and adding the header shifts it to areasCount_ - 1 - to -
      // offset, its mirrored slot. For example, with 9 areas, offset 2 and a move from 0 to 1,
      // header 2 and footer 6 come out, the footer goes in at 4 and the header at 3, and the
      // footer ends at 5.
      areas_.add(areasCount_ - 2 - toGroupIndex_ - offset_, footerArea_);
      areas_.add(toGroupIndex_ + offset_, headerArea_);
  
      dataDefController.fireEvent(MappingEventType.MOVING, new DataDefEvent(dataDefController, RequestKind.KIND_2, fromGroupIndex_, toGroupIndex_, null));
      dataDefController.getGroupController().relocateGroup(fromGroupIndex_, toGroupIndex_);//move the groups on DataDefController side
  
      dataDefController.fireEvent(MappingEventType.MOVED, new DataDefEvent(dataDefController, RequestKind.KIND_2, fromGroupIndex_, toGroupIndex_, null));
  
      Object percentageSummaryUpdateList = argsBag_.get("PercentageSummaryList");
      this.updatePercentageSummaries(percentageSummaryUpdateList, fromGroupIndex_, toGroupIndex_);
  
      // The chart refresh is reached through the data definition controller's report controller.
      this.dataDefController.getReportDefController().refreshAllGroupCharts();
    }   // moveGroupAreaPair(PropertyBag)
  
    //......................................................................................................................
  
    private void updatePercentageSummaries(Object updateList_, int fromGroupIndex_, int toGroupIndex_) throws ReportSDKException {
      // A null list means there is nothing to update. Otherwise each key is a report object name,
      // and its value is the replacement: a String for field objects or a PropertyBag for text
      // objects, as built by updateFieldGroup and updateTextGroups.
      if (updateList_ == null && updateList_ instanceof PropertyBag == false) { return; }
  
      PropertyBag propertyBag = (PropertyBag) updateList_;
      IStrings keys = propertyBag.getPropertyIDs();
      int count = keys.size();
      for (int i = 0; i < count; i++) {
        String objectName = keys.getString(i);
        updatePercentageSummary(objectName, propertyBag.get(objectName), fromGroupIndex_, toGroupIndex_);
      }
    }   // updatePercentageSummaries(Object, int, int)
  
    //......................................................................................................................
  
    private void updatePercentageSummary(String objectName_, Object xmlString_, int firstGroupIndex_, int secondGroupIndex_) throws ReportSDKException {
      // Searches group header areas, then footer areas, from the lower to the higher of the two
      // indexes inclusive, and stops at the first area holding an object of that name. For
      // example, indexes 3 and 1 search groups 1, 2 and 3.
      boolean found = false;
      int lowIndex = 0;
      int highIndex = 0;
  
      if (firstGroupIndex_ < secondGroupIndex_) {
        lowIndex = firstGroupIndex_;
        highIndex = secondGroupIndex_;
      }
      else {
        lowIndex = secondGroupIndex_;
        highIndex = firstGroupIndex_;
      }
  
      for (int i = lowIndex; found == false && i <= highIndex; i++) {
  
        final Sections sections_ = reportDefinition.getGroupHeaderArea(i).getSections();
        found = updateSectionSummaries(sections_, objectName_, xmlString_);
        if (found == false) {
          found = updateSectionSummaries(reportDefinition.getGroupFooterArea(i).getSections(), objectName_, xmlString_);
        }
      }
    }   // updatePercentageSummary(String, Object, int, int)
  
    //......................................................................................................................
  
    private boolean updateSectionSummaries(Sections sections_, String objectName_, Object xmlString_) throws ReportSDKException {
  
      boolean found = false;
      final int count = sections_.size();
      // Stops at the first object with that name. Its type decides how the replacement is applied,
      // and an object of another type still counts as found but is left unchanged.
      for (int i = 0; found == false && i < count; i++) {
  
        final ISection section_ = sections_.getSection(i);
        ReportObjects objects = section_.getReportObjects();
        int objectsCount = objects.size();
  
        for (int j = 0; found == false && j < objectsCount; j++) {
          final IReportObject reportObject = objects.getReportObject(j);
          if (objectName_.equalsIgnoreCase(reportObject.getName())) {
            if (reportObject instanceof IFieldObject) {
              updateFieldSource((IFieldObject) reportObject, objectName_, xmlString_);
            }
            else if (reportObject instanceof ITextObject) {
              updateTextSource((ITextObject) reportObject, objectName_, xmlString_);
            }
            found = true;
          }
        }
      }
      return found;
    }   // updateSectionSummaries(Sections, String, Object)
  
    //......................................................................................................................
  
    private void updateFieldSource(IFieldObject fieldObject_, String objectName_, Object xmlString_) throws ReportSDKException {
      // If the object's current source resolves to a field in the data definition, that field,
      // cast to ISummaryField, takes the second group for percentage parsed from the new string.
      // The object's source is then replaced either way.
      assert xmlString_ instanceof String : xmlString_;
      final String summaryString = (String) xmlString_;
      final String sourceName = fieldObject_.getDataSourceName();
  
      final ISummaryField summaryField = (ISummaryField) this.getDataDefController().findFieldByFormulaForm(sourceName);
      if (summaryField != null) {
        final ISummaryField newSummaryField = dataDefController.parseSummaryField(summaryString);
        summaryField.setSecondGroupForPercentage(newSummaryField.getSecondGroupForPercentage());
      }
      fieldObject_.setDataSourceName(summaryString);
    }   // updateFieldSource(IFieldObject, String, Object)
  
    //......................................................................................................................
  
    private void updateTextSource(ITextObject textObject_, String objectName_, Object updateList_) {
      // Each key addresses one paragraph element, and its value is the new source. Keys out of
      // range, elements that are not field elements and keys that do not parse are skipped; a
      // parse failure only trips the assertion when assertions are enabled.
      assert updateList_ instanceof PropertyBag : updateList_;
  
      final Paragraphs paragraphs_ = textObject_.getParagraphs();
      final PropertyBag updateList = (PropertyBag) updateList_;
      final IStrings  keys = updateList.getPropertyIDs();
      final int count = keys.size();
  
      for (int i = 0; i < count; i++) {
        final String keyName_ = keys.getString(i);
        // Keys are built by createKey as "<paragraph>_<element>". For example "2_5" means paragraph 2,
        // element 5. The separator must sit after at least one digit.
        final int index = keyName_.indexOf(ReportDefController.nameSeparator);
        assert index > 0 : index;
        final String text_ = keyName_.substring(0, index);
        final String fieldIndex_ = keyName_.substring(index + 1);
  
        try {
          final int paraIndex_  = Integer.parseInt(text_);
          final int fieldIndex = Integer.parseInt(fieldIndex_);
          // Indexes are checked against the current paragraph and element counts, so a key that no
          // longer fits is skipped rather than throwing.
          if ((paraIndex_ > -1) && (paraIndex_ < paragraphs_.size())) {
            final ParagraphElements paraElements_ = paragraphs_.getParagraph(paraIndex_).getParagraphElements();
            if ((fieldIndex > -1) && (fieldIndex < paraElements_.size())) {
              final IParagraphElement paraElement_ = paraElements_.getParagraphElement(fieldIndex);
              if (paraElement_ instanceof IParagraphFieldElement) {
                final IParagraphFieldElement paraField_ = (IParagraphFieldElement)paraElement_;
                paraField_.setDataSource(updateList.getStringValue(keyName_));
              }
            }
          }
        }
        catch (NumberFormatException e) {
          assert false : keyName_;
        }
      }
    }   // updateTextSource(ITextObject, String, Object)
  
    //......................................................................................................................
  
    void swapResultFields(int srcIndex_, int destIndex_) throws ReportSDKException {
      // Moves a result field in the data definition and brackets the move with MOVING and MOVED
      // events carrying both indexes; no action is recorded here.
      dataDefController.fireEvent(MappingEventType.MOVING, new DataDefEvent(dataDefController, RequestKind.KIND_1, srcIndex_, destIndex_, null));
      dataDefController.getResultFieldController().removeAndInsert(srcIndex_, destIndex_);
      dataDefController.fireEvent(MappingEventType.MOVED, new DataDefEvent(dataDefController, RequestKind.KIND_1, srcIndex_, destIndex_, null));
    }   // swapResultFields(int, int)
  
    //......................................................................................................................
  
    void refreshAllGroupCharts() {
      // Walks the first half of the areas, which under the mirrored layout holds the report
      // header, a possible page header and the group headers. It skips the page header and marks
      // each remaining level changed, with charts updated in place. For example, 7 areas (report
      // header, page header, one group header, detail and so on) give halfCount 3 and calls for
      // levels 0 and 1.
      int groupIndex = -1;
      Areas areas = reportDefinition.getAreas();
      int halfCount = areas.size() / 2;
      for (int i=0;i<halfCount;i++) {
        if (areas.getArea(i).getKind() != AreaSectionKind.pageHeader) {
          groupIndex++;
          markGroupChanged(groupIndex, true);
        }
      }
    }   // refreshAllGroupCharts()
  
    //......................................................................................................................
  
    void markGroupChanged(int groupIndex_, boolean updateInRO_) {
      // Level 0 stands for the report header and level n for the header of group n - 1. The level
      // becomes an area index, with one added when area 1 is not a group header. The charts in
      // that area and its mirrored area are then re-synced: group charts through
      // syncGroupChartGridCondition and cross-tab charts through CrossTabChartSync. Negative
      // levels return at once.
      int areaIndex = groupIndex_;
      if (groupIndex_ < 0) { return; }
      Areas areas = reportDefinition.getAreas();
      if (groupIndex_ > 0) {
        IArea secondArea = areas.getArea(1);
        if (secondArea.getKind() != AreaSectionKind.groupHeader) {
          areaIndex++;
        }
      }
      IArea oldArea = areas.getArea(areaIndex);
      Sections sections = new Sections();
      // The sections of both areas are gathered into one new container so that a single loop walks
      // them all.
      sections.addAll(oldArea.getSections());//copy all sections into new container
  
      // The mirror of the area index, lowered by one for index 0 or size - 2. For example, 9 areas
      // and area index 2 give 6, while area index 0 gives 7.
      int orphanIndex = areas.size() - areaIndex - 1;
      if (areaIndex == 0 || areaIndex == areas.size() - 2) { orphanIndex--; }
      oldArea = areas.getArea(orphanIndex);
      sections.addAll(oldArea.getSections());//copy all sections into new container
  
      int sectionsCount = sections.size();
  
      for (int i = 0; i < sectionsCount; i++) {
        ISection section = sections.getSection(i);
  
        ReportObjects objects = section.getReportObjects();
        final int objectsCount = objects.size();
  
        for (int j = 0; j < objectsCount; j++) {
          final IReportObject objectRef = objects.getReportObject(j);
          if (objectRef instanceof IChartObject) {
            IChartObject chartObj = (IChartObject)objectRef;
            ChartType chartType = chartObj.getChartDefinition().getChartType();
            if (chartType == ChartType.group) {
              // Group charts get their conditions re-bound. Cross-tab charts are handled by
              // CrossTabChartSync.
              syncGroupChartGridCondition(chartObj, groupIndex_, updateInRO_);
            }
            else if (chartType == ChartType.crossTab) {
              CrossTabChartSync.syncChart(chartObj, updateInRO_, this);
            }
          }
        }
      }
    }   // markGroupChanged(int, boolean)
  
    //......................................................................................................................
  
    void syncGroupChartGridCondition(IChartObject chart_, int areaIndex_, boolean updateInRO_) {
      // Re-binds a group chart to the groups at its level. The first group condition, or the first
      // series condition if there is no group condition, takes group and sort targetIndex; a
      // second condition takes targetIndex + 1. With updateInRO_ the chart is edited in place;
      // otherwise a clone is edited and sent through modify, and any failure of that call is
      // ignored.
      IChartObject newChart = chart_;
  
      IDataDefinition dataDef = dataDefController.getDataDefinition();
      Groups groups = dataDef.getGroups();
      Sorts sorts = dataDef.getGroupSorts();
  
      if (!updateInRO_) {
        newChart = (IChartObject)chart_.clone(true);
      }
      IChartDefinition chartDef = newChart.getChartDefinition();
  
      int targetIndex = areaIndex_;
      // A negative level is looked up from the position offset of the section that holds the
      // chart.
      if (areaIndex_ < 0) {
        final ISection[] sectionInRO_ = new ISection[1];
        indexOfObject(chart_, sectionInRO_);
        targetIndex = this.getReportSectionController().getSectionPositionOffset(sectionInRO_[0]);
      }
  
      GridConditions conditions = new GridConditions();
      if (chartDef.getGroups().size() > 0) {
        conditions.add(chartDef.getGroups().getCondition(0));
      }
      if (chartDef.getSeries().size() > 0) {
        conditions.add(chartDef.getSeries().getCondition(0));
      }
  
      // If the level is past the last group, the chart loses its groups, series and data fields
      // and becomes a detail chart.
      if (targetIndex < groups.size()) {//it is a valid section for the chart
        if (conditions.size() > 0) {
          conditions.getCondition(0).setGroup(groups.getGroup(targetIndex));
          conditions.getCondition(0).setSort(sorts.getSort(targetIndex));
        }
      }
      else { //targetIndex is outside of the boundary of current data def
        chartDef.getGroups().removeAllElements();
        chartDef.getSeries().removeAllElements();
        chartDef.getDataFields().removeAllElements();
        chartDef.setChartType(ChartType.detail);
      }
  
      // The series needs the next group; when there is none, the series conditions are cleared.
      if (conditions.size() > 1) {
        if (targetIndex + 1 < groups.size()) {
          conditions.getCondition(1).setGroup(groups.getGroup(targetIndex + 1));
          conditions.getCondition(1).setSort(sorts.getSort(targetIndex + 1));
        }
        else {
          chartDef.getSeries().removeAllElements();
        }
  
      }
      if (!updateInRO_) {
        try{
       getReportObjectController().modify(chart_, newChart);
        }
        catch(ReportSDKException e){
        }
      }
    }   // syncGroupChartGridCondition(IChartObject, int, boolean)
  
    //......................................................................................................................
  
    int insertGroup(int insertionPoint_, IGroup groupToInsert_) throws ReportSDKException {
      // An out-of-range insertion point is moved to the end; for example, -1 with 3 groups becomes
      // 3. A header area and a footer area, each with one section as wide as the first report
      // header section, are packed with the group into an InsertGroupAction. A group name field
      // object is then added at the front of the header section.
      final Groups groups_ = dataDefController.getDataDefinition().getGroups();
      if((insertionPoint_ < 0) || (insertionPoint_ > groups_.size())) {insertionPoint_ = groups_.size();}
  
      IField conditionFieldToInsert_ = groupToInsert_.getConditionField();
  
      final ISection reportHeaderSection_ = (reportDefinition.getReportHeaderArea()).getSections().getSection(0);
      final IArea newHeaderArea_ = new Area();
  
      // The header and footer names come from separate calls, and neither area is in the report
      // yet when its name is chosen.
      newHeaderArea_.setName(createGroupName(false));
      newHeaderArea_.setKind(AreaSectionKind.groupHeader);
      final IAreaFormat headerAreaFormat_ = new GroupAreaFormat();
      newHeaderArea_.setFormat(headerAreaFormat_);
      headerAreaFormat_.setEnableSuppress(false);
  
      final ISection headerSection_ = new Section();
  
      headerSection_.setName(generateSectionName(newHeaderArea_));
      headerSection_.setKind(AreaSectionKind.groupHeader);
      headerSection_.setHeight(FIELD_SECTION_DEFAULT_HEIGHT);
      headerSection_.setWidth(reportHeaderSection_.getWidth());
      newHeaderArea_.getSections().add(headerSection_);
  
      final IArea newFooterArea_ = new Area();
      newFooterArea_.setName(createGroupName(true));
      newFooterArea_.setKind(AreaSectionKind.groupFooter);
      final IAreaFormat footerAreaFormat_ = new GroupAreaFormat();
      newFooterArea_.setFormat(footerAreaFormat_);
      footerAreaFormat_.setEnableSuppress(false);
  
      final ISection footerSection_ = new Section();
      footerSection_.setName(generateSectionName(newFooterArea_));
      footerSection_.setKind(AreaSectionKind.groupFooter);
      footerSection_.setHeight(FIELD_SECTION_DEFAULT_HEIGHT);
      footerSection_.setWidth(reportHeaderSection_.getWidth());
      newFooterArea_.getSections().add(footerSection_);
  
      final Areas newAreaPair_ = new Areas();
  
      newAreaPair_.add(newHeaderArea_);
      newAreaPair_.add(newFooterArea_);
  
      final PropertyBag insertGroupBag_ = new PropertyBag();
      insertGroupBag_.put("AreaPair", newAreaPair_);
      insertGroupBag_.put("GroupIndex", new Integer(insertionPoint_));
      insertGroupBag_.put("Group", groupToInsert_.clone(true));
  
      final InsertGroupAction insertGroupAction_ = new InsertGroupAction();
  
      insertGroupAction_.setController(this);
      insertGroupAction_.setState(insertGroupBag_);
      perform(insertGroupAction_);
  
      final GroupNameField groupName_ = new GroupNameField();
      groupName_.setGroup(groupToInsert_);
  
      // The object's value type comes from the group's condition field, while its source is the
      // formula form of the group name field.
      final IFieldObject newFieldObject_ = createFieldObject(conditionFieldToInsert_.getType());
      newFieldObject_.setDataSourceName(groupName_.getFormulaForm());
  
      ReportObjectController reportObjectController_ = getReportObjectController();
      // The object is added at index 0 of headerSection_, the section object built above, after
      // the InsertGroupAction has been performed.
      reportObjectController_.add(newFieldObject_, headerSection_, 0);
  
      return insertionPoint_;
    }   // insertGroup(int, IGroup)
  
    //......................................................................................................................
  
    int insertResultField(int insertAt_, IField insertedField_) throws ReportSDKException {
  
      // An insertAt_ outside 0 to count moves to the end; for example, 7 with 5 result fields
      // becomes 5. Blob-typed fields get their own detail section in addBlobFieldObject, and all
      // others go through addFieldObject.
      final IDataDefinition dataDef_ = dataDefController.getDataDefinition();
      final int resultFieldsCount = dataDef_.getResultFields().size();
  
      if((insertAt_ < 0) || (insertAt_ > resultFieldsCount)) {insertAt_ = resultFieldsCount;}
  
      if(insertedField_.getType() == FieldValueType.blobField) {return addBlobFieldObject(insertAt_, insertedField_);}
  
      return addFieldObject(insertAt_, insertedField_);
    }   // insertResultField(int, IField)
  
    //......................................................................................................................
  
    void replaceField(IField src_, IField dest_) throws ReportSDKException {
      // Walks every object and reports each one that refers to src_ as MODIFIED. Field objects
      // showing src_ change in place: a SummaryField replacement gives them both its type and its
      // formula form, while any other replacement gives only its type. For a non-summary src_,
      // text elements are retyped, and charts, cross-tabs and subreports that use src_ are
      // reported too. Null arguments do nothing.
      if((src_ == null ) || (dest_ == null)){
         return;
      }
  
  
      final String srcFormulaForm_ = src_.getFormulaForm();
      final Areas areas_ = reportDefinition.getAreas();
  
      final int areaCount_ = areas_.size();
  
      for(int i = 0 ; i < areaCount_; i++){
  
          final IArea area_ = areas_.getArea(i);
          final Sections sections_ = area_.getSections();
          final int sectionCount_ = sections_.size();
  
          for(int j = 0; j < sectionCount_; j++){
  
              final ISection section_ = sections_.getSection(j);
              final ReportObjects reportObjects_ = section_.getReportObjects();
              final int reportObjectCount_ = reportObjects_.size();
  
               for(int k = 0; k < reportObjectCount_; k++){
                   final IReportObject reportObject_ = reportObjects_.getReportObject(k);
                   if(reportObject_ instanceof IFieldObject){
  
                       final IFieldObject fieldObject_ = (IFieldObject)reportObject_;
                       if(srcFormulaForm_.equalsIgnoreCase(fieldObject_.getDataSourceName())){
  
                         // Only a summary replacement changes the data source; other replacements
                         // keep the source and only follow the new value type.
                         if(dest_ instanceof SummaryField){
                              fieldObject_.setFieldValueType(dest_.getType());
                              fieldObject_.setDataSourceName(dest_.getFormulaForm());
                          }
                              else{
                                  FieldValueType oldType_ = fieldObject_.getFieldValueType();
                                  if(oldType_ != dest_.getType()){
                                      fieldObject_.setFieldValueType(dest_.getType());
                                }
                              }
                              final PropertyBag propertyBag_ = new PropertyBag();
                              propertyBag_.put("ModifyGeneric_OldName", fieldObject_.getName());
                              propertyBag_.put("ModifyGeneric_NewObject", fieldObject_.clone(true));
                              fireEvent(MappingEventType.MODIFIED, new ReportDefEvent(this, StateKind.TYPE_OBJ_5, propertyBag_));//Notify the listener .
                          }
              }
  
              // For a summary src_, the text, chart, cross-tab and subreport checks are skipped
              // for this object.
              if(src_ instanceof ISummaryField){
                continue;
              }
                  if(reportObject_ instanceof ITextObject){
                      final ITextObject textObject_ = (ITextObject)reportObject_;
                      boolean updated_ = updateTextFieldElements(textObject_, src_, dest_);
                      if(updated_){
                          final PropertyBag propertyBag_ = new PropertyBag();
                          propertyBag_.put("ModifyGeneric_OldName", textObject_.getName());
                          propertyBag_.put("ModifyGeneric_NewObject", textObject_.clone(true));
                          fireEvent(MappingEventType.MODIFIED, new ReportDefEvent(this, StateKind.TYPE_OBJ_5, propertyBag_));//Notify the listener .
                      }
                  }
                  if(reportObject_ instanceof IChartObject){
                          final IChartObject chartObject_ = (IChartObject)reportObject_;
  
                      boolean usingField = chartUsesField(chartObject_, src_);
                      if(usingField){
                          final PropertyBag propertyBag_ = new PropertyBag();
                          propertyBag_.put("ModifyGeneric_OldName", chartObject_.getName());
                          propertyBag_.put("ModifyGeneric_NewObject", chartObject_.clone(true));
                          fireEvent(MappingEventType.MODIFIED, new ReportDefEvent(this, StateKind.TYPE_OBJ_5, propertyBag_));//Notify the listener .
                      }
                  }
  
              if(reportObject_ instanceof ICrossTabObject){
                  final ICrossTabObject crossTabObject_ = (ICrossTabObject)reportObject_;
                  final boolean usingField = this.crossTabUsesField(crossTabObject_, src_);
                  // The non-short-circuit | makes updateCrossTabLabels run even when usingField is
                  // already true, so the labels are always retyped.
                  if(usingField | updateCrossTabLabels(crossTabObject_, src_, dest_, true)){
                      final PropertyBag propertyBag_ = new PropertyBag();
                      propertyBag_.put("ModifyGeneric_OldName", crossTabObject_.getName());
                      propertyBag_.put("ModifyGeneric_NewObject", crossTabObject_.clone(true));
                      fireEvent(MappingEventType.MODIFIED, new ReportDefEvent(this, StateKind.TYPE_OBJ_5, propertyBag_));//Notify the listener .
                  }
              }
              if(reportObject_ instanceof SubreportObject){
                  final SubreportObject subreportObject_ = (SubreportObject)reportObject_;
                  boolean linkedField_ = hasSubreportLinkTo(subreportObject_, src_);
                  if(linkedField_){
                          final PropertyBag propertyBag_ = new PropertyBag();
                          propertyBag_.put("ModifyGeneric_OldName", subreportObject_.getName());
                          propertyBag_.put("ModifyGeneric_NewObject", subreportObject_.clone(true));
                          fireEvent(MappingEventType.MODIFIED, new ReportDefEvent(this, StateKind.TYPE_OBJ_5, propertyBag_));//Notify the listener .
                  }
              }
          }
      }
    }
  }   // replaceField(IField, IField)
  
    //......................................................................................................................
  
    private void updatePercentageGroups(int groupIndex, int lastIndex, PropertyBag oldList, PropertyBag newList) {
  
      // Collects, without editing any object, the percentage summaries whose second group must be
      // re-pointed, writing each object's old source into oldList and its new one into newList. If
      // groupIndex < lastIndex, summaries in group groupIndex + 1 whose second group is groupIndex
      // are given group groupIndex - 1. Otherwise, summaries in group groupIndex whose second
      // group is lastIndex or higher are given group lastIndex - 1.
      if (oldList == null || newList == null) { return; }
      if (groupIndex < lastIndex) {
        updateSectionGroups(reportDefinition.getGroupHeaderArea(groupIndex + 1).getSections(), groupIndex - 1, groupIndex, true, oldList, newList);
        updateSectionGroups(reportDefinition.getGroupFooterArea(groupIndex + 1).getSections(), groupIndex - 1, groupIndex, true, oldList, newList);
        // Groups further down compare against the same groupIndex but take group groupIndex + 1 as
        // the replacement. For example, with groupIndex 1 and lastIndex 3, group 2 maps second
        // group 1 to group 0, and group 3 maps it to group 2.
        for (int i = groupIndex + 2; i <= lastIndex; i++) {
          updateSectionGroups(reportDefinition.getGroupHeaderArea(i).getSections(), groupIndex + 1, groupIndex, true, oldList, newList);
          updateSectionGroups(reportDefinition.getGroupFooterArea(i).getSections(), groupIndex + 1, groupIndex, true, oldList, newList);
        }
      }
      else {
        updateSectionGroups(reportDefinition.getGroupHeaderArea(groupIndex).getSections(), lastIndex - 1, lastIndex, false, oldList, newList);
        updateSectionGroups(reportDefinition.getGroupFooterArea(groupIndex).getSections(), lastIndex - 1, lastIndex, false, oldList, newList);
      }
    }   // private updatePercentageGroups(int, int, PropertyBag, PropertyBag)
  
    //......................................................................................................................
  
    private void updateSectionGroups(Sections sections_, int groupIndex, int secondGroupIndex_, boolean replaceMatch, PropertyBag oldList, PropertyBag newList) {
      // The replacement group is looked up once from groupIndex; a negative groupIndex leaves it
      // null, so matching summaries lose their second group. Each field object and text object in
      // the sections is then checked.
      final IDataDefinition definition = (getDataDefController()).getDataDefinition();
      IGroup replaceGroup = null;
  
      if (groupIndex > -1) { replaceGroup = definition.getGroups().getGroup(groupIndex); }
  
      final int count = sections_.size();
      for (int i = 0; i < count; i++) {
  
        final ISection section_ = sections_.getSection(i);
        final ReportObjects objects = section_.getReportObjects();
        int objectCount = objects.size();
        for (int j = 0; j < objectCount; j++) {
          final IReportObject reportObject = objects.getReportObject(j);
          if (reportObject instanceof IFieldObject) {
            updateFieldGroup((IFieldObject) reportObject, replaceGroup, secondGroupIndex_, replaceMatch, oldList, newList);
          }
          else if (reportObject instanceof ITextObject) {
            updateTextGroups((ITextObject) reportObject, replaceGroup, secondGroupIndex_, replaceMatch, oldList, newList);
          }
        }
      }
    }   // updateSectionGroups(Sections, int, int, boolean, PropertyBag, PropertyBag)
  
    //......................................................................................................................
  
    private String createKey(int index, int elementIndex) { return index + ReportDefController.nameSeparator + elementIndex; }
  
    //......................................................................................................................
  
    private void updateFieldGroup(IFieldObject reportObject_, IGroup replaceGroup_, int secondIndex_, boolean replaceMatch_, PropertyBag oldList_, PropertyBag newList_) {
  
      // The summary parsed from the object's source is changed, not the object itself; only the
      // two lists record the old and new source under the object name, and parse failures are
      // ignored. replaceMatch_ selects an equality test, otherwise the test is index >=
      // secondIndex_. For example, secondIndex_ 2 matches only 2 with replaceMatch_, and 2, 3 or 4
      // without it.
      assert oldList_ != null;
      assert newList_ != null;
  
      if (reportObject_ == null) { return; }
  
      final String source = reportObject_.getDataSourceName();
      if (DataDefinitionHelper.isPercentageSummary(source)) {
        try {
          final ISummaryField summaryField = dataDefController.parseSummaryField(reportObject_.getDataSourceName());
          if (summaryField != null && summaryField.isPercentageSummary() && summaryField.getSecondGroupForPercentage() != null) {
            boolean found = false;
            if (replaceMatch_) {
              if (summaryField.getSecondGroupForPercentage().getGroupIndex() == secondIndex_) { found = true; }
            }
            else {
              if (summaryField.getSecondGroupForPercentage().getGroupIndex() >= secondIndex_) { found = true; }
            }
  
            if (found) {
              summaryField.setSecondGroupForPercentage(replaceGroup_);
              final String objectName = reportObject_.getName();
              oldList_.putStringValue(objectName, source);
              newList_.putStringValue(objectName, summaryField.getFormulaForm());
            }
          }
        }
        catch (ReportSDKException e) {
        }
      }
    }   // updateFieldGroup(IFieldObject, IGroup, int, boolean, PropertyBag, PropertyBag)
  
    //......................................................................................................................
  
    private void updateTextGroups(ITextObject reportObject_, IGroup replaceGroup, int secondGroupIndex_, boolean replaceMatch_, PropertyBag oldList_, PropertyBag newList_) {
  
      assert oldList_ != null;
      assert newList_ != null;
  
      if (reportObject_ == null) { return; }
  
      // Applies the same test to each paragraph field element. Old and new sources are kept in
      // per-object bags keyed by createKey, such as "0_3", and added to the lists under the object
      // name only when at least one element matched.
      final PropertyBag oldBag = new PropertyBag();
      final PropertyBag newBag = new PropertyBag();
      final Paragraphs paragraphs = reportObject_.getParagraphs();
      final int count = paragraphs.size();
      for (int i = 0; i < count; i++) {
  
        final ParagraphElements elements = paragraphs.getParagraph(i).getParagraphElements();
        int elementCount = elements.size();
        for (int j = 0; j < elementCount; j++) {
  
          final IParagraphElement paragraphElem = elements.getParagraphElement(j);
          if(paragraphElem instanceof IParagraphFieldElement) {
            final String dataSourceName = ((IParagraphFieldElement)paragraphElem).getDataSource();
            final FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(dataSourceName);
            if ((fieldType == FieldKind.summaryField) && DataDefinitionHelper.isPercentageSummary(dataSourceName)) {
              try {
                final ISummaryField summaryField = dataDefController.parseSummaryField(dataSourceName);
                if (summaryField == null) { continue; }
                if (summaryField != null && summaryField.isPercentageSummary() && summaryField.getSecondGroupForPercentage() != null) {
                  boolean found = false;
                  if (replaceMatch_) {
                      if (summaryField.getSecondGroupForPercentage().getGroupIndex() == secondGroupIndex_) { found = true; }
                  }
                  else {
                      if (summaryField.getSecondGroupForPercentage().getGroupIndex() >= secondGroupIndex_) { found = true; }
                  }
  
                  if (found) {
                      //Modify the underlying record.
                      final String key = createKey(i, j);
  
                      oldBag.putStringValue(key, dataSourceName);
                      summaryField.setSecondGroupForPercentage(replaceGroup);
                      newBag.putStringValue(key, summaryField.getFormulaForm());
                  }
                }
              }
              catch (ReportSDKException e) {
              }
            }
          }
        }
      }
      if (!oldBag.isEmpty()) {
        final String objectName = reportObject_.getName();
        oldList_.put(objectName, oldBag);
        newList_.put(objectName, newBag);
      }
    }   // updateTextGroups(ITextObject, IGroup, int, boolean, PropertyBag, PropertyBag)
  
    //......................................................................................................................
  
    void moveGroup(int oldIndex_, int newIndex_) throws ReportSDKException {
      // Percentage summary changes are computed first, against the unmoved groups. The group and
      // its sort are then moved in the data definition only long enough to re-sync the charts
      // around both positions, and moved back. The real move is queued as a MoveGroupAreaCommand
      // holding one bag per direction.
      final IDataDefinition definition = (getDataDefController()).getDataDefinition();
      final Groups groups = definition.getGroups();
      final PropertyBag oldPercentageList = new PropertyBag();
      final PropertyBag newPercentageList = new PropertyBag();
      updatePercentageGroups(oldIndex_, newIndex_, oldPercentageList, newPercentageList);
      final Sorts sorts = (definition.getGroupSorts());
      final IGroup movedGroup = groups.getGroup(oldIndex_);
      final ISort movedSort = sorts.getSort(oldIndex_);
  
      groups.remove(oldIndex_);
      groups.add(newIndex_, movedGroup);
      sorts.remove(oldIndex_);
      sorts.add(newIndex_, movedSort);
      // Every area whose chart binds to the group before, at or after either index is refreshed.
      // Indexes below zero return at once in markGroupChanged.
      this.markGroupChanged(oldIndex_ + 1, false);
      this.markGroupChanged(oldIndex_, false);
      this.markGroupChanged(oldIndex_ - 1, false);
      this.markGroupChanged(newIndex_, false);
      this.markGroupChanged(newIndex_ - 1, false);
      // This reverses the temporary move so the data definition is unchanged until the command
      // runs; the removes and adds mirror those above.
      groups.remove(newIndex_);
      groups.add(oldIndex_, movedGroup);
      sorts.remove(newIndex_);
      sorts.add(oldIndex_, movedSort);
  
      final PropertyBag oldAreaGroupInfo = new PropertyBag();
      oldAreaGroupInfo.put("From", new Integer(oldIndex_));
      oldAreaGroupInfo.put("To", new Integer(newIndex_));
      final PropertyBag newAreaGroupInfo = new PropertyBag();
      newAreaGroupInfo.put("From", new Integer(newIndex_));
      newAreaGroupInfo.put("To", new Integer(oldIndex_));
      // Each direction carries the percentage sources it needs: the old-to-new bag gets the new
      // sources and the reverse bag gets the old ones.
      if (!oldPercentageList.isEmpty()) {
        newAreaGroupInfo.put("PercentageSummaryList", oldPercentageList);
        oldAreaGroupInfo.put("PercentageSummaryList", newPercentageList);
      }
      final MoveGroupAreaCommand moveGroupAction_ = new MoveGroupAreaCommand();
      moveGroupAction_.setController(this);
      moveGroupAction_.setBags(oldAreaGroupInfo, newAreaGroupInfo);
      perform(moveGroupAction_);
    }   // moveGroup(int, int)
  
    //......................................................................................................................
  
    void moveResultField(int srcIndex_, int destIndex_) throws ReportSDKException {
  
      // A destination outside 0 to count - 1 becomes the last index; for example, -1 with 4 fields
      // becomes 3. The source index is not checked here, and the action is bound to the data
      // definition controller rather than to this controller.
      final IDataDefinition dataDef_ = dataDefController.getDataDefinition();
      final int resultFieldsCount = dataDef_.getResultFields().size();
  
      if((destIndex_ < 0) || (destIndex_ >= resultFieldsCount)) {destIndex_ = resultFieldsCount - 1;}
  
      final MoveResultFieldAction moveResultFieldAction_ = new MoveResultFieldAction();
      moveResultFieldAction_.setController(getDataDefController());
      moveResultFieldAction_.saveMoveState(srcIndex_, destIndex_);
  
      perform(moveResultFieldAction_);
    }   // moveResultField(int, int)
  
    //......................................................................................................................
  
    void removeGroupFromData(int groupIndex_) throws ReportSDKException {
      // Charts are re-synced as if the group were gone. The group and its sort are removed, levels
      // groupIndex_ and groupIndex_ - 1 are refreshed, and both are then put back at the same
      // index, so the data definition ends unchanged.
      final IDataDefinition definition = (getDataDefController()).getDataDefinition();
      final Groups groups = definition.getGroups();
      final IGroup deletedGroup = groups.getGroup(groupIndex_);//in case we need to restore
      final Sorts sorts = (definition.getGroupSorts());
      final ISort deletedSort = sorts.getSort(groupIndex_);//in case we need to restore
      groups.remove(groupIndex_);
      sorts.remove(groupIndex_);
      markGroupChanged(groupIndex_, false);
      markGroupChanged(groupIndex_ - 1, false);
  
      //Restore the Group and Sort
      sorts.add(groupIndex_, deletedSort);
      groups.add(groupIndex_, deletedGroup);
    }   // removeGroupFromData(int)
  
    //......................................................................................................................
  
    void deleteGroupWithAreas(int i_GroupIndex_) throws ReportSDKException {
  
      // Percentage summary changes are collected only when the group is not the last one. The
      // group's header and footer areas are passed to clearArea and its sort is removed. A bag
      // holding clones of the area pair and the group, plus the percentage lists, then goes to a
      // ReversedGroupAction.
      final IDataDefinition dataDef_ = dataDefController.getDataDefinition();
      final Groups groups_ = dataDef_.getGroups();
  
      final PropertyBag oldPercentageList = new PropertyBag();
      final PropertyBag newPercentageList = new PropertyBag();
      int endIndex_ = groups_.size() - 1;
  
      if (i_GroupIndex_ < endIndex_) {
        updatePercentageGroups(i_GroupIndex_, endIndex_, oldPercentageList, newPercentageList);
      }
      final IClone modelGroup_ = (IClone)groups_.getGroup(i_GroupIndex_);
      Areas reportAreas = reportDefinition.getAreas();
  
      final Areas areaPair_ = new Areas();
      int offset = getAreaOffset(reportAreas);
      // Header and footer are the mirrored pair for this group index; for example, 9 areas, offset
      // 2 and group 1 give 3 and 5.
      final IArea headerArea_ = reportAreas.getArea(i_GroupIndex_ + offset);
      final IArea footerArea_ = reportAreas.getArea(reportAreas.size() - 1 - i_GroupIndex_ - offset);
      getReportSectionController().clearArea(headerArea_);
      getReportSectionController().clearArea(footerArea_);
      areaPair_.add(headerArea_);
      areaPair_.add(footerArea_);
  
      dataDefController.getGroupSortController().removeSort(i_GroupIndex_);
  
      final PropertyBag deleteGroupBag_ = new PropertyBag();
      deleteGroupBag_.put("AreaPair", areaPair_.clone(true));
      deleteGroupBag_.put("GroupIndex", new Integer(i_GroupIndex_));
      deleteGroupBag_.put("Group", modelGroup_.clone(true));
      if (!oldPercentageList.isEmpty()) {
        // Both lists are stored only when something was collected; restoreGroup reads the old list
        // and undoAddGroup the new one.
        deleteGroupBag_.put("OldPercentageSummaryList", oldPercentageList);
        deleteGroupBag_.put("NewPercentageSummaryList", newPercentageList);
      }
      final ReversedGroupAction removeGroupAction_ = new ReversedGroupAction();
  
      removeGroupAction_.setController(this);
      removeGroupAction_.setProperties(deleteGroupBag_);
      perform(removeGroupAction_);
    }   // deleteGroupWithAreas(int)
  
    //......................................................................................................................
  
    void onResultFieldRemoved(int resultFieldIndex_) throws ReportSDKException {
  
      // The field's formula form is read before anything is removed. Every field or blob object
      // showing it is removed through the object controller, and only when there are none is the
      // result field removed from the data definition directly.
      final IDataDefinition definition = (getDataDefController()).getDataDefinition();
      final String fieldFormulaForm = definition.getResultFields().getField(resultFieldIndex_).getFormulaForm();
      ReportObjectController controller = getReportObjectController();
      boolean found = false;
  
      final Areas areas_ = reportDefinition.getAreas();
      final int areasCount_ = areas_.size();
  
      for(int i = 0; i < areasCount_; i++) {
  
        final IArea area_ = areas_.getArea(i);
        Sections sections_ = area_.getSections();
        final int sectionsCount_ = sections_.size();
  
        for (int j = 0; j < sectionsCount_; j++) {
  
          final ISection section_ = sections_.getSection(j);
  
          final ReportObjects objects = section_.getReportObjects();
          final int objectsCount = objects.size();
  
          // Objects are walked backwards so that a removal does not shift those still to be
          // checked.
          for(int aObjectIndex = objectsCount - 1; aObjectIndex >= 0; aObjectIndex--) {
  
            IReportObject obj = objects.getReportObject(aObjectIndex);
  
            if (obj instanceof IFieldObject) {
              final IFieldObject fieldObj_ = (IFieldObject)obj;
              if(fieldFormulaForm.equalsIgnoreCase(fieldObj_.getDataSourceName())) {
                controller.remove(fieldObj_);
                found = true;
              }
            }
            else if (obj instanceof IBlobFieldObject) {
              final IBlobFieldObject blobObj_ = (IBlobFieldObject)obj;
              if(fieldFormulaForm.equalsIgnoreCase(blobObj_.getDataSourceName())) {
                controller.remove(blobObj_);
                found = true;
              }
            }
          }
        }
      }
  
      if (!found) {
        final ResultFieldController controller2 = dataDefController.getResultFieldController();
        controller2.removeResultField(resultFieldIndex_);
      }
    }   // onResultFieldRemoved(int)
  
    //......................................................................................................................
  
    // The data definition, and with it the report definition, is loaded before an action runs on it.
    void ensureLoaded() throws ReportSDKException {dataDefController.ensureLoaded();}   // ensureLoaded()

    void perform(IRequestAction action_) throws ReportSDKException {dataDefController.recordAction(action_, false);}   // perform(IRequestAction)

    // Records the action for undo. With selfRun_ the action runs itself (it sends its own request,
    // as the cross-tab, picture and subreport actions do); otherwise the remote agent sends it.
    void perform(IRequestAction action_, boolean selfRun_) throws ReportSDKException {dataDefController.recordAction(action_, selfRun_);}   // perform(IRequestAction, boolean)
  
    //......................................................................................................................
  
    ResultInfo performDirect(IRequestAction action_) throws ReportSDKException {
      // Sends the action's request to the remote agent at once, at normal priority, without going
      // through perform. A failed result becomes an exception; on success, discardFrom(null) is
      // called on the undo manager.
      final RequestBase requestBase = action_.createRequest();
  
      getRemoteAgent().connectAgent();
      final ResultInfo resultInfo_ = getRemoteAgent().execute(requestBase.getID().value(), 0, requestBase, RequestPriority.NORMAL);
      if(ResultCode.FAILED(resultInfo_.getResultCode())) {
        ExceptionHelper.throwResultInfoException(resultInfo_, getLocale());
      }
  
      if(getUndoManager() != null) {getUndoManager().discardFrom(null);}
      return(resultInfo_);
    }   // performDirect(IRequestAction)
  
    //......................................................................................................................
  
    public ReportObjects queryChartObjects() throws ReportSDKException {
  
      // A loaded report is searched locally, where charts count only in report and group header
      // and footer areas. An empty one asks the server with request 205 and casts the result.
      // Either way, the collection is returned through clone(true).
      ReportObjects objectsInRO_ = null;
  
      if(!isEmptyReport()) {
        objectsInRO_ = getObjectsByKind(ReportObjectKind.chart);
      }
      else {
        objectsInRO_ = (ReportObjects)getObjectFromServer(205);
      }
  
      return (ReportObjects)objectsInRO_.clone(true);
    }   // queryChartObjects()
  
    //......................................................................................................................
  
    void updateFieldReferences(IField fieldInfo_) throws ReportSDKException {
  
      // Dependent objects in the data definition are removed first, and this step runs even for an
      // empty report. Then the report's charts, cross-tabs, text objects and subreport links are
      // each stripped of the field by their remove helper.
      if (dataDefController != null) {
        dataDefController.removeDependentObjects(fieldInfo_);
      }
  
      if(isEmptyReport()) {return;}
  
      // The chart and cross-tab lists come only from report and group header and footer areas;
      // text and subreport objects come from all areas.
      ReportObjects charts_ = getObjectsByKind(ReportObjectKind.chart);
      final int chartsCount = charts_.size();
  
      for(int chartIndex = 0; chartIndex < chartsCount; chartIndex++) {
        removeFieldFromChart((IChartObject)charts_.getReportObject(chartIndex), fieldInfo_);
      }
  
      ReportObjects crossTabs_ = getObjectsByKind(ReportObjectKind.crosstab);
      final int crossTabsCount = crossTabs_.size();
  
      for(int crossTabsIndex = 0; crossTabsIndex < crossTabsCount; crossTabsIndex++) {
        removeFieldFromCrossTab((ICrossTabObject)crossTabs_.getReportObject(crossTabsIndex), fieldInfo_);
      }
  
      ReportObjects textObjs_ = getObjectsByKind(ReportObjectKind.text);
      final int textObjsCount = textObjs_.size();
      for(int textObjIndex = 0; textObjIndex < textObjsCount; textObjIndex++) {
        removeFieldFromText((ITextObject)textObjs_.getReportObject(textObjIndex), fieldInfo_);
      }
  
      final ReportObjects subreportObjs_ = getObjectsByKind(ReportObjectKind.subreport);
      final int subreportObjsCount = subreportObjs_.size();
      for(int subreportIndex = 0; subreportIndex < subreportObjsCount; subreportIndex++) {
        removeFieldFromSubreport((SubreportObject)subreportObjs_.getReportObject(subreportIndex), fieldInfo_);
      }
  
    }   // updateFieldReferences(IField)
  
    //......................................................................................................................
  
    private void removeFieldFromSubreport(SubreportObject i_subreportObject_, IField i_field_) throws ReportSDKException {
  
      // Removes links whose main report field is the field or a summary of it, walking backwards
      // on a clone, and sends the change through modify only if a link was removed.
      if(i_subreportObject_ != null && i_field_ != null){
  
        boolean changed_ = false;
        final String i_formulaForm_ = i_field_.getFormulaForm();
        final SubreportObject newSubReportObject_ = (SubreportObject)i_subreportObject_.clone(true);
        final SubreportLinks subreportLinks_ = newSubReportObject_.getSubreportLinks();
        if(subreportLinks_ == null )
          return;
  
        final int count_ = subreportLinks_.size() ;
        for(int i = count_-1; i >= 0 ;i--){
  
          final ISubreportLink subreportLink =  subreportLinks_.getSubreportLink(i);
          final String mainReportField_ = subreportLink.getMainReportFieldName();
          if(mainReportField_.equalsIgnoreCase(i_formulaForm_)){
             subreportLinks_.remove(i);
             changed_ = true;
          }
          else if(isSummaryOf(subreportLink.getMainReportFieldName(), i_field_.getFormulaForm())){
             subreportLinks_.remove(i);
             changed_ = true;
           }
        }
  
        if(changed_ == true){
          final ReportObjectController reportObjectController_ = getReportObjectController();
          reportObjectController_.modify(i_subreportObject_, newSubReportObject_);
        }
      }
    }   // removeFieldFromSubreport(SubreportObject, IField)
  
    //......................................................................................................................
  
    void renameSubreportLinks(String subreportLinkName_, String oldName_, String newName_) throws ReportSDKException {
  
      // Rewrites subreport field names that start with "{old." so that they start with "{new.".
      // The links of the object returned by the subreport controller are edited directly, with no
      // modify call and no event. For example, old "Orders" and new "Sales" turn "{Orders.Amount}"
      // into "{Sales.Amount}".
      if((subreportLinkName_ != null) && (oldName_ != null) && (newName_ != null)){
        final SubreportObject subreportObject_ = clientDocument.getSubreportController().getSubreportObject(subreportLinkName_);
        if(subreportObject_ != null){
           final SubreportLinks subreportLinks_ = subreportObject_.getSubreportLinks();
           if(subreportLinks_ != null && subreportLinks_.size() > 0){
             for(int i = subreportLinks_.size() - 1 ; i >= 0; i--){
  
                final ISubreportLink subreportLink_ = subreportLinks_.getSubreportLink(i);
                final String subreportField_ = subreportLink_.getSubreportFieldName();
                StringBuilder match_ = new StringBuilder("{");
                match_.append(oldName_);
                match_.append(".");
                
  
                if((subreportField_!= null) && (subreportField_.startsWith(match_.toString()))){
                  final StringBuilder newReference_ = new StringBuilder("{");
                  newReference_.append(newName_);
                  // match_.length() - 1 keeps the dot, so only the part between the brace and the
                  // dot is replaced.
                  final String temp_ = subreportField_.substring(match_.length()-1);
                  newReference_.append(temp_);
                  subreportLink_.setSubreportFieldName(newReference_.toString());
                }
             }
           }
        }
      }
    }   // renameSubreportLinks(String, String, String)
  
    //......................................................................................................................
  
    void applyFieldMappings(String subreportLinkName_, FieldMappingInfos linkToFieldmappings_) throws ReportSDKException {
  
      // For each mapping with a non-empty target, every link whose subreport field name equals the
      // source, ignoring case, takes the target name. As in renameSubreportLinks, the links are
      // changed directly.
      if((subreportLinkName_ != null) && (linkToFieldmappings_ != null)){
         final SubreportObject subreportObject_ = clientDocument.getSubreportController().getSubreportObject(subreportLinkName_);
        if(subreportObject_ != null){
  
           for(int k = 0 ; k < linkToFieldmappings_.size(); k++){
  
               final IFieldMappingInfo fieldMappingInfo_ = linkToFieldmappings_.getFieldMappingInfo(k);
               final String original_ = fieldMappingInfo_.getSourceField();
               final String target_ = fieldMappingInfo_.getTargetField();
  
               if((target_ == null) || (target_.length() <= 0))
                  continue;
  
               final SubreportLinks subreportLinks_ = subreportObject_.getSubreportLinks();
               if(subreportLinks_ != null && subreportLinks_.size() > 0){
  
                  for(int i = subreportLinks_.size() - 1; i >= 0; i--){
  
                    final ISubreportLink subreportLink_ = subreportLinks_.getSubreportLink(i);
                    final String subreportField_ = subreportLink_.getSubreportFieldName();
                    if(original_.equalsIgnoreCase(subreportField_)){
                       subreportLink_.setSubreportFieldName(target_);
                    }
                  }
               }
            }
        }
      }
    }   // applyFieldMappings(String, FieldMappingInfos)
  
    //......................................................................................................................
  
    void removeSubreportLinks(String subreportName_, String resultFieldName_) throws ReportSDKException {
      // The subreport object is found by its subreport name, compared with case counting, and
      // nothing happens if none matches. Links whose subreport field is the result field, or a
      // summary of it, are removed from a clone, and the change goes through modify.
      if((subreportName_ != null) && (resultFieldName_!= null)){
  
        SubreportObject subreportObject_ = null;
        final ReportObjects resultFields_ = getObjectsByKind(ReportObjectKind.subreport);
        for(int i= 0; i < resultFields_.size(); i++){
           subreportObject_ = (SubreportObject)resultFields_.getReportObject(i);
           String name_ = subreportObject_.getSubreportName();
           if(name_.equals(subreportName_)){
              break;
           }
           subreportObject_ = null;
        }
  
        if(subreportObject_ != null){
  
           // Summary parsing uses the subreport's own ReportDefController, so field names are
           // resolved against the subreport's data definition.
           ReportDefController reportDefController_ = ((SubreportClientDocument)clientDocument.getSubreport(subreportName_)).getReportDefController();
           boolean changed_ = false;
  
           final SubreportObject newSubReportObject_ = (SubreportObject)subreportObject_.clone(true);
           final SubreportLinks subreportLinks_ = newSubReportObject_.getSubreportLinks();
  
           if(subreportLinks_ == null || (subreportLinks_ != null && subreportLinks_.size() <= 0))
               return;
  
           int count_ = subreportLinks_.size() ;
           for(int i = count_-1; i >= 0 ;i--){
  
              final ISubreportLink subreportLink =  subreportLinks_.getSubreportLink(i);
              final String subreportField_ = subreportLink.getSubreportFieldName();
              if(subreportField_.equalsIgnoreCase(resultFieldName_)){
                   subreportLinks_.remove(i);
                   changed_ = true;
               }
              else if(reportDefController_.isSummaryOf(subreportField_, resultFieldName_)){
                   subreportLinks_.remove(i);
                   changed_ = true;
               }
            }
  
            if(changed_ == true){
                final ReportObjectController reportObjectController_ = getReportObjectController();
                reportObjectController_.modify(subreportObject_, newSubReportObject_);
            }
       }
      }
    }   // removeSubreportLinks(String, String)
  
    //......................................................................................................................
  
    public void removeChartObject(IChartObject chartObject_) throws ReportSDKException {
  
      // Mirrors addChartObject: a loaded report removes the chart through the object controller,
      // while an empty one sends a RemoveChartAction directly and fires REMOVED here.
      checkDesignRights();
  
      if(chartObject_ == null) {throw new IllegalArgumentException();}
      if(!isEmptyReport()) {
        getReportObjectController().remove(chartObject_);
      }
      else {
        final RemoveChartAction removeChartAction_ = new RemoveChartAction();
        removeChartAction_.setController(this);
        removeChartAction_.setReportObject(chartObject_);
        performDirect(removeChartAction_);
        fireEvent(MappingEventType.REMOVED, new ReportDefEvent(this, StateKind.TYPE_OBJ_5, chartObject_));
      }
    }   // removeChartObject(IChartObject)
  
    //......................................................................................................................
  
    void undoAddGroup(PropertyBag argsBag_) throws ReportSDKException {
  
        // Takes the same bag as restoreGroup and reverses it. NewPercentageSummaryList is applied
        // first, while the group still exists. Then the area pair is removed and the group is
        // detached between REMOVING and REMOVED events, and charts at levels i_GroupIndex_ and
        // i_GroupIndex_ - 1 are re-synced in place.
        final int i_GroupIndex_ = ((Integer)argsBag_.get("GroupIndex")).intValue();
        final IGroup i_DeletedGroup = (IGroup)argsBag_.get("Group");
        final Areas i_AreaPair_ = (Areas)argsBag_.get("AreaPair");
  
        final IDataDefinition dataDef_ = dataDefController.getDataDefinition();
        final int endIndex_ = dataDef_.getGroups().size() - 1;
        if (i_GroupIndex_ < endIndex_) {
            final Object percentageSummaryList_ = argsBag_.get("NewPercentageSummaryList");
            updatePercentageSummaries(percentageSummaryList_, i_GroupIndex_ + 1, endIndex_);
        }
  
  
        final Areas reportAreas_ = reportDefinition.getAreas();
        final int areasCount_ = reportAreas_.size();
  
        final int reportAreasOffset_ = getAreaOffset(reportAreas_);
        // The footer is removed before the header, since removing the header first would move the
        // footer one slot down.
        reportAreas_.remove(areasCount_ - 1 - i_GroupIndex_ - reportAreasOffset_);
        reportAreas_.remove(i_GroupIndex_  + reportAreasOffset_);
  
        dataDefController.fireEvent(MappingEventType.REMOVING, new DataDefEvent(dataDefController, RequestKind.KIND_2, i_GroupIndex_, -1, i_DeletedGroup));
        (dataDefController.getGroupController()).detachGroup(i_GroupIndex_);
        dataDefController.fireEvent(MappingEventType.REMOVED, new DataDefEvent(dataDefController, RequestKind.KIND_2, i_GroupIndex_, -1, i_DeletedGroup));
  
        this.dataDefController.getReportDefController().markGroupChanged(i_GroupIndex_ , true);
        this.dataDefController.getReportDefController().markGroupChanged(i_GroupIndex_ - 1, true);
  
  
       }   // undoAddGroup(PropertyBag)
  
    //......................................................................................................................
  
    @Override
    void detachDocument(IReportClientDocument document_) {
      // Listeners are detached before the back reference is cleared, the reverse of the order used
      // in attachDocument.
      documentListener.detachListeners(document_);
      documentListener.reportDefController = null;
  
    }
  
    void detachChannel(CommunicationChannel channel_) {
      documentListener.detachChannelListener(channel_);
    }
  
    //......................................................................................................................
  
    void setDataDefController(DataDefController dataDefController_)
    {
        dataDefController = dataDefController_;
    }   // setDataDefController(DataDefController)
  
    //......................................................................................................................
  
    void setReportDefinition(IReportDefinition reportDefinition_)
    {
        // A non-null definition gets a fresh name generator; a null one clears the definition but
        // keeps the old generator.
        reportDefinition = reportDefinition_;
        if (reportDefinition != null)
        {
            nameGenerator = new ReportObjectKindLabels();
        }
    }   // setReportDefinition(IReportDefinition)
  
    //......................................................................................................................
  
    public boolean validateNameID(String name_)
    {
      // Any exception from validateName, including the NullPointerException that a null name
      // causes, gives false.
      boolean retval_ = true;
      try {validateName(name_, ReportSDKError.failed);}
      catch (Exception e) {retval_ = false;}
      return retval_;
    }   // validateNameID(String)
  
    //......................................................................................................................
  
    void validateName(String name_, ReportSDKError errorId_) throws ReportSDKException {
  
      // A name must be non-empty, start with a letter and continue with letters, digits or
      // underscores. For example, "Field_1" passes and "1Field" fails on its first char. The given
      // error id is used for each failure.
      if(name_.length() == 0) {ReportDefControllerException.throwReportDefControllerException(errorId_.value(), SDKResourceManager.getString("Error_NoObjectName", getLocale()));}
  
      final int length_ = name_.length();
      for(int i = 0; i < length_; i++) {
  
        char c = name_.charAt(i);
        if (i == 0) {if(!isNameStart(c)) {ReportDefControllerException.throwReportDefControllerException(errorId_.value(), SDKResourceManager.getString("Error_IllegalStartChar", getLocale()));}}
        else if (!isNamePart(c)) {ReportDefControllerException.throwReportDefControllerException(errorId_.value(), SDKResourceManager.getString("Error_IllegalChar", getLocale()));}
      }
    }   // validateName(String, ReportSDKError)
  
    //......................................................................................................................
    //.......................................................................................................................
  
    static boolean isNameStart(char c) { return Character.isLetter(c); }   // isNameStart(char)
  
    /**
     * Both tests use Character, so letters and digits of any script pass, not only ASCII ones.
     */
    static boolean isNamePart(char c) { return Character.isLetterOrDigit(c) || (c == '_'); }   // isNamePart(char)
  
    //......................................................................................................................
  
    private ReportObjects getObjectsByKind(ReportObjectKind kind_)
    {
        // A null kind returns every object. Chart and cross-tab kinds look only in report header,
        // report footer, group header and group footer areas, and a missing definition gives an
        // empty collection.
        ReportObjects matchingObjects = new ReportObjects();
  
        if (reportDefinition != null)
        {
  
            final Areas areas_ = reportDefinition.getAreas();
            final int areasCount_ = areas_.size();
  
            for (int areasIndex = 0; areasIndex < areasCount_; areasIndex++)
            {
                final IArea area_ = areas_.getArea(areasIndex);
  
                if (((kind_ != ReportObjectKind.chart) && (kind_ != ReportObjectKind.crosstab)) || (area_.getKind() == AreaSectionKind.reportHeader) || (area_.getKind() == AreaSectionKind.reportFooter) || (area_.getKind() == AreaSectionKind.groupHeader) || (area_.getKind() == AreaSectionKind.groupFooter))
                {
  
                    final Sections sections_ = area_.getSections();
                    final int sectionsCount_ = sections_.size();
  
                    for (int sectionsIndex = 0; sectionsIndex < sectionsCount_; sectionsIndex++)
                    {
                        final ISection section_ = sections_.getSection(sectionsIndex);
  
                        final ReportObjects reportObjects_ = section_.getReportObjects();
                        int reportObjectCount_ = reportObjects_.size();
  
                        for (int reportObjectsIndex = 0; reportObjectsIndex < reportObjectCount_; reportObjectsIndex++)
                        {
                            final IReportObject reportObject_ = reportObjects_.getReportObject(reportObjectsIndex);
                            if (kind_ == null)
                            {
                                matchingObjects.add(reportObject_);
                                continue;
                            }
  
                            if (reportObject_.getKind() == kind_) { matchingObjects.add(reportObject_); }
                        }
                    }
                }
            }
        }
  
        return matchingObjects;
    }   // getObjectsByKind(ReportObjectKind)
  
    //......................................................................................................................
  
    ReportObjects getReportObjects() throws ReportSDKException {
      // When the report is empty, the definition is fetched with request 160 and stored in the
      // field before the search, so later calls can search locally.
      ReportObjects objectInRO_ = null;
      if (!isEmptyReport()) {
        objectInRO_ = getObjectsByKind(null);
      }
      else {
        reportDefinition = (IReportDefinition)getObjectFromServer(160);
        objectInRO_ = getObjectsByKind(null);
      }
      return (ReportObjects)objectInRO_.clone(true);
    }   // getReportObjects()
  
    //......................................................................................................................
  
    private IXMLSerializable getObjectFromServer(int ID)
                                throws ReportSDKException
    {
  
      // Any ReportSDKException raised in the try block is rethrown as a client-document exception
      // with the same error code and message.
      IXMLSerializable resultObj = null;
  
      try
      {
  
        if(getRemoteAgent() == null) {ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));}
  
        getRemoteAgent().connectAgent();
  
        ResultInfo resultInfo_ = getRemoteAgent().execute(ID, 0, null, RequestPriority.NORMAL);
  
        if(ResultCode.FAILED(resultInfo_.getResultCode())) {
          ExceptionHelper.throwResultInfoException(resultInfo_, getLocale());
          }
  
        if(getUndoManager() != null) {getUndoManager().discardFrom(null);}
  
        resultObj = resultInfo_.getResultObj();
      }
  
      catch(ReportSDKException reportSDKException_)
      {
        ReportSDKClientDocException.throwReportSDKClientDocException(reportSDKException_.errorCode(),reportSDKException_.getMessage());
  
      }
      return resultObj;
    }   // getObjectFromServer(int)
  
    //......................................................................................................................
  
    ReportObjects findReportObjects(ReportObjectKind kindInfo_) throws ReportSDKException {
  
      // Works like getReportObjectsByKind; unlike getReportObjects, the result is returned without
      // clone(true).
      ReportObjects objectInRO_ = null;
      if (!isEmptyReport()) {
        objectInRO_ = getObjectsByKind(kindInfo_);
      }
      else {
        reportDefinition = (IReportDefinition)getObjectFromServer(160);
        objectInRO_ = getObjectsByKind(kindInfo_);
      }
      return objectInRO_;
    }   // findReportObjects(ReportObjectKind)
  
    //......................................................................................................................
  
    ReportObjects getReportObjectsByKind(ReportObjectKind kind_) throws ReportSDKException {
      ReportObjects retValue_ = null;
  
      if (!isEmptyReport()) {
        retValue_ = getObjectsByKind(kind_);
      }
      else {
        reportDefinition = (IReportDefinition)getObjectFromServer(160);
        retValue_ = getObjectsByKind(kind_);
      }
      return retValue_;
    }   // getReportObjectsByKind(ReportObjectKind)
  
    //......................................................................................................................
  
    int getAreaOffset(Areas areas_) {
      // Group 0's header sits one slot after the report header, or two slots after it when a page
      // header is at index 1; for example, with a page header, group 2's header is at index 4. At
      // least two areas must exist.
      IArea firstArea_ = areas_.getArea(1);
      int offset_ = 1;
      if (firstArea_.getKind() == AreaSectionKind.pageHeader) {offset_++;}
      return offset_;
    }   // getAreaOffset(Areas)
  
    //......................................................................................................................
  
    void replaceGroup(IGroup src_, IGroup dest_) throws ReportSDKException {
  
      // Acts only when both groups use the same condition field of date, date-time, time or
      // boolean type and both have date group options with different date conditions. Group name
      // field objects in the group's header and footer are then pointed at the new group's name,
      // and summary field objects from that group to the last are rewritten.
      final IGroupOptions srcOptions_ = src_.getOptions();
      final IField srcConditionField_ = src_.getConditionField();
  
      final IGroupOptions destOptions_ = dest_.getOptions();
      final IField destConditionField_ = dest_.getConditionField();
  
      if(!DataDefinitionHelper.areEqualFields(srcConditionField_, destConditionField_)) {return;}
  
      if(srcConditionField_.getType() != FieldValueType.dateField && srcConditionField_.getType() != FieldValueType.dateTimeField && srcConditionField_.getType() != FieldValueType.timeField && srcConditionField_.getType() != FieldValueType.booleanField) {return;}
  
  
  
  
      boolean customGroupNameChg_ = false;
      if((srcOptions_ instanceof IDateGroupOptions) && (destOptions_ instanceof IDateGroupOptions)) {
        if(((IDateGroupOptions)srcOptions_).getDateCondition() != ((IDateGroupOptions)destOptions_).getDateCondition()) {customGroupNameChg_ = true;}
      }
  
      if(!customGroupNameChg_) {return;}
  
      Areas reportAreas_ = reportDefinition.getAreas() ;
      final Groups groups_ = dataDefController.getDataDefinition().getGroups();
      // -1 when src_ is not among the groups, and both passes below are then skipped.
      final int originalPosition_ = groups_.findIndexOf(src_);
  
      //handle the single groupname fieldobject
      if(originalPosition_ >= 0) {
        final GroupNameField originalGroupNameField_ = new GroupNameField();
        originalGroupNameField_.setGroup(src_);
        String cookedText_ = originalGroupNameField_.getFormulaForm();
  
        final GroupNameField modifiedGroupNameField_ = new GroupNameField();
        modifiedGroupNameField_.setGroup(dest_);
        String modifiedCookedText_ = modifiedGroupNameField_.getFormulaForm();
  
        final Areas groupAreas_ = new Areas();
        final IArea groupHeaderArea_ = reportDefinition.getGroupHeaderArea(originalPosition_);
        final IArea groupFooterArea_ = reportDefinition.getGroupFooterArea(originalPosition_);
  
        groupAreas_.add(groupHeaderArea_);
        groupAreas_.add(groupFooterArea_);
  
        final int areasCount_ = groupAreas_.size();
  
        for(int areasIndex = 0; areasIndex < areasCount_; areasIndex++) {
  
          final Sections sections_ = groupAreas_.getArea(areasIndex).getSections();
          final int sectionsCount_ = sections_.size();
  
          for(int sectionsIndex = 0; sectionsIndex < sectionsCount_; sectionsIndex++) {
  
            final ReportObjects reportObjects_ = sections_.getSection(sectionsIndex).getReportObjects();
  
            for(int reportObjectsIndex = reportObjects_.size() -1; reportObjectsIndex >=0 ; reportObjectsIndex--) {
  
              final IReportObject reportObject_ = reportObjects_.getReportObject(reportObjectsIndex);
  
              // Group name objects are matched on their source name, ignoring case, and renamed in
              // place, with no modify call and no event.
              if(reportObject_ instanceof IFieldObject && cookedText_.equalsIgnoreCase(((IFieldObject)reportObject_).getDataSourceName())) { ((IFieldObject)reportObject_).setDataSourceName(modifiedCookedText_); }
            }
          }
        }
      }
  
      if(originalPosition_ >= 0) {
  
        final int offset_ = getAreaOffset(reportAreas_) ;
        final int index_ = originalPosition_ + offset_;
        final Areas lookAtAreas_ = new Areas();
  
        final String areaTrailerName_ = reportAreas_.getArea(index_).getName();//Header
        final String areaHeaderName_ = reportAreas_.getArea(reportAreas_.size() - index_ -1).getName();//Footer
  
        // Collects the header/footer pairs from this group to the last; for example, position 1 of
        // 3 groups collects pairs 1 and 2.
        for(int i = originalPosition_; i <= groups_.size() - 1; i++) {
  
          lookAtAreas_.add(reportAreas_.getArea(i + offset_));
          lookAtAreas_.add(reportAreas_.getArea(reportAreas_.size() - (i + offset_) - 1));
        }
  
        final int areasCount_ = lookAtAreas_.size();
  
        for(int areasIndex = 0; areasIndex < areasCount_; areasIndex++) {
  
          final IArea area_ = lookAtAreas_.getArea(areasIndex);
          final Sections sections_ = area_.getSections();
          final int sectionsCount_ = sections_.size();
  
          for(int sectionsIndex = 0; sectionsIndex < sectionsCount_; sectionsIndex++) {
  
            final ReportObjects reportObjects_ = sections_.getSection(sectionsIndex).getReportObjects();
  
            for(int reportObjectsIndex = reportObjects_.size() -1; reportObjectsIndex >= 0; reportObjectsIndex--) {
  
              final IReportObject reportObject_ = reportObjects_.getReportObject(reportObjectsIndex);
  
              if(!(reportObject_ instanceof IFieldObject)) {continue;}
  
              final IFieldObject fieldObject_ = (IFieldObject)reportObject_;
              String fieldObjectSourceRef_ = fieldObject_.getDataSourceName();
  
              if(FieldHelper.guessFieldTypeByFormulaForm(fieldObjectSourceRef_) == FieldKind.summaryField) {
  
                final ISummaryField summaryField_ = dataDefController.parseSummaryField(fieldObjectSourceRef_);
  
                if(summaryField_ != null) {
  
                  final SummaryField summaryFieldCopy_ = (SummaryField)summaryField_.clone(true);
  
                  // The summary's own group is replaced only in the original pair, which is
                  // recognized by the two area names read above. Its percentage group is replaced
                  // in every collected area.
                  if((area_.getName().equalsIgnoreCase(areaTrailerName_) || area_.getName().equalsIgnoreCase(areaHeaderName_)) && DataDefinitionHelper.areEqualGroups(src_, summaryField_.getGroup())) {summaryFieldCopy_.setGroup(dest_);}
  
                  if(DataDefinitionHelper.areEqualGroups(src_, summaryField_.getSecondGroupForPercentage())) {summaryFieldCopy_.setSecondGroupForPercentage(dest_);}
  
                  // The changed copy's formula form is written back onto the object in place.
                  fieldObject_.setDataSourceName(summaryFieldCopy_.getFormulaForm());
                }
              }
            }
          }
        }
      }
    }   // replaceGroup(IGroup, IGroup)
  
    //......................................................................................................................
  
  }
