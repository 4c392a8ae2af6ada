package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.GroupNameHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.CommunicationChannel;
import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.IRequestAction;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.RequestPriority;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GroupNameField;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFieldMappingInfo;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.definition.Area;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.BlobFieldObject;
import com.dranetor.sdk.occa.report.definition.ChartDefinition;
import com.dranetor.sdk.occa.report.definition.ChartObject;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.DateTimeOrder;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.GroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IAreaFormat;
import com.dranetor.sdk.occa.report.definition.IBlobFieldObject;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.INumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.IObjectFormat;
import com.dranetor.sdk.occa.report.definition.IParagraphElement;
import com.dranetor.sdk.occa.report.definition.IParagraphFieldElement;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.ITimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.ParagraphElements;
import com.dranetor.sdk.occa.report.definition.Paragraphs;
import com.dranetor.sdk.occa.report.definition.ReportDefinition;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.ReportStyle;
import com.dranetor.sdk.occa.report.definition.Section;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.dranetor.sdk.occa.report.lib.DoWithoutController;
import com.dranetor.sdk.occa.report.lib.IReportDefController;
import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportDefControllerException;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.sdk.occa.report.lib.ReportSDKError;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.undomanager.OpenParentState;

import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.util.EventListener;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

public class ReportDefController extends ReportDocumentAction implements IReportDefController
{

  /**
   * This is the parent report client document.
   */
  ReportClientDocument clientDocument = null;

  /**
   * This is the corresponding ReportDefinition object for this ReportDefController.
   */
  ReportDefinition reportDefinition = null;

  /**
   * Creates default names for report objects.
   */
  private KindNamer nameGenerator = null;

  /**
   * This is used to route remote document events.
   */
  private ReportDefEventListener documentListener = new ReportDefEventListener();

  /**
   * The default width. Default is 2000.
   */
  static int defaultWidth = 2000;

  /**
   * The default height of a section. Default is 250.
   */
  static int defaultSectionHeight = 250;

  /**
   * The default width of an area. Default is 2000.
   */
  static int defaultAreaWidth = 2000;

  /**
   * The default height of an object. Default is 216.
   */
  static int defaultHeight = 216;

  /**
   * The maximum width. Default is 2492.
   */
  static int maxWidth = 2492;

  /**
   * The default height of an area. Default is 216.
   */
  static int defaultAreaHeight = 216;

  /**
   * The maximum height. Default is 2492.
   */
  static int maxHeight = 2492;

  /**
   * Used to delimit parts in keys.
   */
  private static final String nameSeparator = "_";


  /**
   * Creates the controller for the given document.
   *
   * @param reportClientDocument Parent document.
   */
  ReportDefController(IReportClientDocument reportClientDocument)
  {
    super(reportClientDocument);
    if (this.reportDocument instanceof ReportClientDocument)
    {
      this.clientDocument = (ReportClientDocument)this.reportDocument;
    }
  }

  /**
   * Retrieves a <code>SubreportController</code> object.
   *
   * @return A <code>SubreportController</code> object.
   */
  SubreportController getSubreportController()
  {
    if (this.clientDocument != null)
    {
      return this.clientDocument.getSubreportControllerInternal();
    }
    return null;
  }

  /**
   * Retrieves an <code>ISubreportClientDocument</code> object.
   *
   * @return An <code>ISubreportClientDocument</code> object.
   */
  ISubreportClientDocument getSubreportClientDocument(String subreportName)
    throws ReportSDKException
  {
    if (this.clientDocument != null)
    {
      return this.clientDocument.getSubreport(subreportName);
    }
    return null;
  }

  /**
   * Adds a blob field object for the given field in a new detail section.
   */
  private int addBlobFieldObject(int insertAt, IField field)
    throws ReportSDKException
  {
    ReportObjectController reportObjectController = getReportObjectController();

    BlobFieldObject blobFieldObject = new BlobFieldObject();
    blobFieldObject.setDataSourceName(field.getFormulaForm());

    // Only database fields may become blob objects. Other kinds raise an error, but the object was
    // already created.
    if (field.getKind() != FieldKind.DBField)
    {
      ReportDefControllerException.throwReportDefControllerException(-2147215357, SDKResourceManager.getString("Error_Internal",getLocale()));
    }

    IArea area = getAreaByKind(AreaSectionKind.detail);
    ISection section = new Section();
    section.setName(createSectionName(area));
    section.setKind(AreaSectionKind.detail);
    section.setHeight(defaultSectionHeight);

    // A new section is appended to the detail area and looked up again by name to get the stored
    // instance.
    getReportSectionController().add(section, area, -1);
    ISection section2 = findSectionByName(section.getName());

    blobFieldObject.setName(createFieldName(field));
    // The placement array holds left, top, right, bottom and the required section height. Width
    // and height are differences, so right 1200 with left 200 gives width 1000.
    int[] placement = reportObjectController.computeFieldPlacement(section2, field);

    blobFieldObject.setLeft(placement[0]);
    blobFieldObject.setTop(placement[1]);
    blobFieldObject.setWidth(placement[2] - placement[0]);
    blobFieldObject.setHeight(placement[3] - placement[1]);

    // The section grows only when the placement needs a different height from the current one.
    if (section2.getHeight() != placement[4])
    {
      getReportSectionController().modifyProperty(section2, "Height", new Integer(placement[4]));
    }

    ResultFieldObjectHandler resultFieldObjectHandler = new ResultFieldObjectHandler();

    PropertyBag propertyBag = new PropertyBag();
    propertyBag.put("InsDelGeneric_HostName", section2.getName());
    propertyBag.put("Field", field.clone(true));
    propertyBag.put("FieldIndex", new Integer(insertAt));
    propertyBag.put("InsDelGeneric_Object", blobFieldObject.clone(true));
    // The new object is appended after the section's existing objects.
    propertyBag.put("InsDelGeneric_Index", new Integer(section2.getReportObjects().size()));
    resultFieldObjectHandler.setController(this);
    resultFieldObjectHandler.setProperties(propertyBag);
    executeAction(resultFieldObjectHandler);

    return insertAt;
  }

  public void addChartObject(IChartObject chartObject)
    throws ReportSDKException
  {
    checkDesignRights();

    if (chartObject == null)
    {
      throw new IllegalArgumentException();
    }

    // With report areas present, the chart is placed in the first section of its target area. With
    // no areas, the chart is sent as a remote request and an added event is fired.
    if (!isAreaEmpty())
    {
      IReportDefinition reportDefinition = getReportDefinition();
      Object targetArea = null;
      int i = chartObject.getChartGroupIndex();

      // Only area values 1, 3, 5 and 8 are accepted. Any other value leaves the target null and
      // raises an error.
      switch (chartObject.getChartReportArea().value())
      {
        case 1:
          targetArea = reportDefinition.getReportHeaderArea();
          break;
        case 3:
          targetArea = reportDefinition.getGroupHeaderArea(i);
          break;
        case 5:
          targetArea = reportDefinition.getGroupFooterArea(i);
          break;
        case 8:
          targetArea = reportDefinition.getReportFooterArea();
      }

      if (targetArea == null)
      {
        ReportDefControllerException.throwReportDefControllerException(-2147467231, SDKResourceManager.getString("Error_ObjectCannotBeAdded",getLocale()));
      }

      ISection section = ((IArea)targetArea).getSections().getSection(0);

      ReportObjectController reportObjectController = getReportObjectController();
      reportObjectController.add(chartObject, section, -1);
    }
    else
    {
      AddChartObjectAction addChartObjectAction = new AddChartObjectAction();
      addChartObjectAction.setController(this);
      addChartObjectAction.setChartObject(chartObject);
      executeRequest(addChartObjectAction);

      ReportDefControllerEvent event = new ReportDefControllerEvent(this, ObjectKind.REPORT_OBJECT, chartObject);

      dispatchEvent(ControllerEventType.ADDED, event);
    }
  }

  /**
   * Creates a field object formatted for the current locale.
   *
   * @param fieldValueType The value type of the field.
   */
  protected IFieldObject createFieldObject(FieldValueType fieldValueType)
  {
    Object symbols;
    IFieldObject fieldObject = new FieldObject();

    fieldObject.setFieldValueType(fieldValueType, getLocale());

    IFieldFormat fieldFormat = fieldObject.getFieldFormat();
    IObjectFormat objectFormat = fieldObject.getFormat();

    if (fieldValueType == FieldValueType.persistentMemoField)
    {
      objectFormat.setEnableCanGrow(true);
    }

    // Value types 0 to 7 take the locale's currency, decimal and grouping symbols. 10 and 15 take
    // the locale's AM/PM strings, and 15 also shows the date only.
    switch (fieldValueType.value())
    {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        INumericFieldFormat numericFieldFormat = fieldFormat.getNumericFormat();
        symbols = new DecimalFormatSymbols(getLocale());
        numericFieldFormat.setCurrencySymbol(((DecimalFormatSymbols)symbols).getCurrencySymbol());
        numericFieldFormat.setDecimalSymbol(new String(new char[] { ((DecimalFormatSymbols)symbols).getDecimalSeparator() }));

        numericFieldFormat.setThousandSymbol(new String(new char[] { ((DecimalFormatSymbols)symbols).getGroupingSeparator() }));

        break;
      case 10:
        ITimeFieldFormat timeFieldFormat = fieldFormat.getTimeFormat();
        symbols = new DateFormatSymbols(getLocale());
        String[] amPmStrings = ((DateFormatSymbols)symbols).getAmPmStrings();
        timeFieldFormat.setAMString(amPmStrings[0]);
        timeFieldFormat.setPMString(amPmStrings[1]);

        break;
      case 15:
        timeFieldFormat = fieldFormat.getTimeFormat();
        symbols = new DateFormatSymbols(getLocale());
        String[] dateAmPmStrings = ((DateFormatSymbols)symbols).getAmPmStrings();
        timeFieldFormat.setAMString(dateAmPmStrings[0]);
        timeFieldFormat.setPMString(dateAmPmStrings[1]);
        fieldFormat.getDateTimeFormat().setDateTimeOrder(DateTimeOrder.dateOnly);
    }

    return fieldObject;
  }

  /**
   * Adds a field object for the given field in the section that fits the field's kind.
   */
  private int addFieldObject(int insertAt, IField field)
    throws ReportSDKException
  {
    DataDefController dataDefController = findDataDefController();

    IDataDefinition dataDefinition = dataDefController.getDataDefinition();

    ReportObjectController reportObjectController = getReportObjectController();

    IFieldObject fieldObject = createFieldObject(field.getType());
    fieldObject.setDataSourceName(field.getFormulaForm());

    ISection section1 = null;
    // Kind values 1 to 3 go to the first detail section, 5 (summary) goes to the summary area of
    // its group, and 7 (running total) depends on its evaluate condition. Other kinds add no
    // object.
    switch (field.getKind().value())
    {
      case 1:
      case 2:
      case 3:
        section1 = getAreaByKind(AreaSectionKind.detail).getSections().getSection(0);
        break;
      case 5:
      {
        IGroup group = ((ISummaryField)field).getGroup();
        int i = 0;

        if (group != null)
        {
          // Group index plus one selects the summary area. 0 means the report-level area, and a
          // summary with no group lands there.
          i = 1 + dataDefinition.getGroups().findIndexOf(group);
        }

        section1 = ReportAreaUtil.getFooterArea(getReportDefinition(), i).getSections().getSection(0);

        break;
      }
      case 7:
      {
        IRunningTotalField runningTotalField = (IRunningTotalField)field;

        // Condition type 2 evaluates on a group, so the total goes into that group's summary area.
        if (runningTotalField.getEvaluateConditionType().value() == 2)
        {
          IGroup group = (IGroup)runningTotalField.getEvaluateCondition();

          int j = 0;

          if (group != null)
          {
            j = 1 + dataDefinition.getGroups().findIndexOf(group);
          }

          section1 = ReportAreaUtil.getFooterArea(getReportDefinition(), j).getSections().getSection(0);
        }
        else
        {
          section1 = getAreaByKind(AreaSectionKind.detail).getSections().getSection(0);
        }

        break;
      }
      default:
        break;
    }

    if (section1 != null)
    {
      fieldObject.setName(createFieldName(field));
      fieldObject.setSectionName(section1.getName());
      fieldObject.setSectionCode(section1.getSectionCode());

      int[] placement = reportObjectController.computeFieldPlacement(section1, field);

      fieldObject.setLeft(placement[0]);
      fieldObject.setTop(placement[1]);
      fieldObject.setWidth(placement[2] - placement[0]);
      fieldObject.setHeight(placement[3] - placement[1]);

      if (section1.getHeight() != placement[4])
      {
        getReportSectionController().modifyProperty(section1, "Height", new Integer(placement[4]));
      }

      ResultFieldObjectHandler resultFieldObjectHandler = new ResultFieldObjectHandler();

      Object propertyBag = new PropertyBag();

      ((PropertyBag)propertyBag).put("InsDelGeneric_HostName", section1.getName());
      ((PropertyBag)propertyBag).put("Field", field.clone(true));
      ((PropertyBag)propertyBag).put("FieldIndex", new Integer(insertAt));
      ((PropertyBag)propertyBag).put("InsDelGeneric_Object", fieldObject.clone(true));
      ((PropertyBag)propertyBag).put("InsDelGeneric_Index", new Integer(section1.getReportObjects().size()));
      resultFieldObjectHandler.setController(this);
      resultFieldObjectHandler.setProperties((PropertyBag)propertyBag);
      executeAction(resultFieldObjectHandler);
    }

    return insertAt;
  }

  /**
   * Restores a group and associated areas and sections.
   */
  void restoreGroup(PropertyBag propertyBag)
    throws ReportSDKException
  {
    int i = ((Integer)propertyBag.get("GroupIndex")).intValue();
    IGroup group = (IGroup)propertyBag.get("Group");
    Areas areas1 = (Areas)propertyBag.get("AreaPair");

    Areas areas2 = this.reportDefinition.getAreas();
    int j = areas2.size();

    DataDefController dataDefController = findDataDefController();
    dataDefController.dispatchEvent(ControllerEventType.ADDING, new DataDefControllerEvent(dataDefController, ActionKind.KIND_2, i, -1, group));

    GroupController groupController = dataDefController.getGroupController();
    groupController.addGroupCopy(i, group);

    dataDefController.dispatchEvent(ControllerEventType.ADDED, new DataDefControllerEvent(dataDefController, ActionKind.KIND_2, i, -1, group));

    int k = getAreaOffset(areas2);

    // Group areas nest symmetrically: header i sits at offset+i and its footer at size-1-offset-i.
    // The footer goes in first, at the position counted from the end of the pre-insert list, so
    // the header index is not shifted by it. With 5 areas, offset 1 and i = 0, the footer goes in
    // at 4 and the header at 1.
    areas2.add(j - i - k, (IArea)areas1.getArea(1).clone(true));
    areas2.add(i + k, (IArea)areas1.getArea(0).clone(true));

    int m = dataDefController.getDataDefinition().getGroups().size() - 1;
    if (i < m)
    {
      updatePercentageSummaries(propertyBag.get("OldPercentageSummaryList"), i + 1, m);
    }

    getReportSectionController().adjustSectionObjects(areas1.getArea(0).getSections().getSection(0), areas1.getArea(1).getSections().getSection(0));
  }

  @Override
  void attachDocument(IReportClientDocument reportClientDocument)
  {
    this.documentListener.reportDefController = this;
    this.documentListener.attachDocument(reportClientDocument);
  }

  void attachChannel(CommunicationChannel communicationChannel)
  {
    if ((communicationChannel != null) && (this.documentListener != null))
    {
      communicationChannel.addListener(this.documentListener);
    }
  }

  /**
   * Applies a report style.
   *
   * @param reportStyle New report style.
   */
  private void applyReportStyle(ReportStyle reportStyle)
    throws ReportSDKException
  {
    checkDesignRights();
    // ReportStyle.none skips the remote step and only records the style and fires the changed
    // event.
    if (reportStyle != ReportStyle.none)
    {
      if (getRemoteAgent() == null)
      {
        ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet",getLocale()));

      }

      getRemoteAgent().initialize();

      dispatchEvent(ControllerEventType.MODIFYING, new ReportDefControllerEvent(this, ObjectKind.REPORT_DEFINITION, reportStyle));

      // The auto-format runs remotely on the current result fields. After it succeeds, the undo
      // history is dropped.
      ResultInfo resultInfo = getRemoteAgent().requestWithPriority(RequestID.autoFormatReport.value(), reportStyle.value(), findDataDefController().getDataDefinition().getResultFields(),RequestPriority.NORMAL);

      if (ResultCode.FAILED(resultInfo.getResultCode()))
      {
        ExceptionHelper.throwResultInfoException(resultInfo, getLocale());
      }

      if (getUndoManager() != null && getUndoManager().getOpenParentState() != OpenParentState.DISABLED)
      {
        getUndoManager().discardFrom(null);
      }
    }

    this.reportDefinition.setReportStyle(reportStyle);

    dispatchEvent(ControllerEventType.MODIFIED, new ReportDefControllerEvent(this, ObjectKind.REPORT_DEFINITION, reportStyle));

    this.reportDefinition.setReportStyle(reportStyle);
  }

  PropertyBag createPropertyBag(String hostName, Object object, int index)
  {
    PropertyBag propertyBag = new PropertyBag();

    if (hostName != null)
    {
      propertyBag.put("InsDelGeneric_HostName", hostName);
    }
    if (object != null)
    {
      propertyBag.put("InsDelGeneric_Object", object);
    }
    if (object != null)
    {
      propertyBag.put("InsDelGeneric_Index", new Integer(index));
    }

    return propertyBag;
  }

  /**
   * Finds an IArea object.
   *
   * @param areaName The name of the IArea object.
   * @preconditions.c areaName != null
   * @preconditions.c areaName.length() > 0
   * @return An IArea object.
   */
  IArea getAreaByName(String areaName)
  {
    if (areaName == null)
    {
      throw new NullPointerException();
    }
    if (areaName.length() == 0)
    {
      throw new IllegalArgumentException();
    }

    Areas areas = this.reportDefinition.getAreas();
    int i = areas.size();
    for (int j = 0; j < i; j++)
    {
      IArea area = areas.getArea(j);

      if (areaName.equalsIgnoreCase(area.getName()))
      {
        return area;
      }
    }
    return null;
  }

  public IReportObject findObjectByName(String objectName)
  {
    return this.reportDefinition.findObjectByName(objectName);
  }

  public ISection findSectionByName(String sectionName)
  {
    return this.reportDefinition.findSectionByName(sectionName);
  }


  /**
   * Fires an event for a certain event kind.
   *
   * @param eventType The kind of change.
   * @param eventObject An object representing the changes that occurred.
   * @throws IllegalArgumentException If <code>eventObject</code> is not an instanceof
   * <code>ReportDefControllerEvent</code>.
   */
  @Override
  void dispatchEvent(ControllerEventType eventType, EventObject eventObject)
    throws ReportSDKException
  {
    if (!(eventObject instanceof ReportDefControllerEvent))
    {
      throw new IllegalArgumentException();
    }

    ReportDefControllerEvent event = (ReportDefControllerEvent)eventObject;

    DataDefController dataDefController = findDataDefController();

    // Every listener is cast to the report-definition listener type. Completed add, remove and
    // change events also mark the data definition modified, while move events do not.
    for (EventListener eventListener : getListeners())
    {
      IReportDefControllerEventListener reportDefControllerEventListener = (IReportDefControllerEventListener)eventListener;

      switch (eventType.value())
      {
        case 0:
          reportDefControllerEventListener.onAdded(event);
          dataDefController.setRefreshing(true);
          break;
        case 1:
          reportDefControllerEventListener.onAdding(event);
          break;
        case 8:
          reportDefControllerEventListener.onRemoved(event);
          dataDefController.setRefreshing(true);
          break;
        case 9:
          reportDefControllerEventListener.onRemoving(event);
          break;
        case 3:
          reportDefControllerEventListener.onChanged(event);
          dataDefController.setRefreshing(true);
          break;
        case 4:
          reportDefControllerEventListener.onChanging(event);
          break;
        case 6:
          reportDefControllerEventListener.onMoved(event);
          break;
        case 7:
          reportDefControllerEventListener.onMoving(event);
      }
    }
  }

  /**
   * Retrieves an IArea object by kind.
   *
   * @param areaSectionKind The kind of area to be retrieved.
   * @return An IArea object.
   */
  private IArea getAreaByKind(AreaSectionKind areaSectionKind)
  {
    Areas areas = this.reportDefinition.getAreas();
    int i = areas.size();
    for (int j = 0; j < i; j++)
    {
      IArea area = areas.getArea(j);
      if (area.getKind() == areaSectionKind)
      {
        return area;
      }
    }
    return null;
  }

  /**
   * Retrieves the document's <code>DataDefController</code> object, or <code>null</code> if
   * there is none.
   */
  DataDefController findDataDefController()
  {
    // A lookup failure is swallowed and returns null. Callers that use the result directly will
    // fail when no data definition controller is available.
    try
    {
      if (this.reportDocument == null)
      {
        return null;
      }
      return this.reportDocument.getDataDefController();

    }
    catch (ReportSDKException reportSDKException)
    {
      return null;
    }
  }

  /**
   * Creates a default name for a <code>IField</code> object.
   *
   * @return A qualified name for the <code>IField</code>.
   * @param field The field to base the qualified name on.
   */
  String createFieldName(IField field)
  {
    // Strips the short name down to a valid identifier. When nothing usable is left, a default
    // kind name is used.
    String str = getQualifiedName(field.getShortName(getLocale()));

    if ((str == null) || (str.length() == 0))
    {
      str = KindNamer.KIND_NAMES[3];
    }
    return createUniqueName(str);
  }

  /**
   * Creates a default group area name.
   *
   * @param footer <tt>true</tt> if the area is the footer. Pass <tt>false</tt> if the
   * area is a header.
   */
  private String createGroupName(boolean footer)
  {
    String str = "Group";

    if (footer)
    {
      str = str + "Footer";
    }
    else
    {
      str = str + "Header";
    }

    return createUniqueName(str);
  }

  /**
   * Creates a default ReportObject name.
   *
   * @param reportObjectKind The kind of object.
   * @return A unique name of the report object.
   */
  String createObjectName(ReportObjectKind reportObjectKind)
  {
    String str;
    // The generator is asked again until it yields an unused name.
    do
    {
      str = this.nameGenerator.nextName(reportObjectKind.value());
    }
    while (isObjectExist(str));

    return str;
  }

  /**
   * Creates a unique name by appending a sequential number.
   *
   * @param baseName String to create the name from.
   * @return A unique name.
   */
  String createUniqueName(String baseName)
  {
    int i = 1;

    // Numbering starts at 1 and stops at the first name not used by any area, section or object.
    // For example "Field1" is tried, then "Field2".
    for (;;)
    {
      String str = baseName + i;
      i++;

      if (isObjectExist(str) == false)
      {
        return str;
      }
    }
  }

  /**
   * Creates a default section name.
   *
   * @return A qualified section name.
   * @param area Area section should belong to.
   */
  String createSectionName(IArea area)
  {
    String str = area.getName();

    if ((str == null) || (str.length() == 0))
    {
      str = area.getKind().toString();
    }
    return createUniqueName(str + "Section");
  }

  /**
   * Produces a qualified name that can be used as an identifier.
   *
   * @param name String to base the qualified name on.
   * @return A qualified name based on <code>name</code>.
   */
  public static String getQualifiedName(String name)
  {
    StringBuffer stringBuffer = new StringBuffer();
    boolean bool = true;

    int i = name.length();
    // Leading characters are dropped until a letter appears. After that only letters, digits and
    // underscores are kept, so "1 my-field" becomes "myfield".
    for (int j = 0; j < i; j++)
    {
      char c = name.charAt(j);

      if (bool)
      {
        if (isNameStart(c))
        {
          stringBuffer.append(c);
          bool = false;
        }
      }
      else if (isNamePart(c))
      {
        stringBuffer.append(c);
      }
    }

    return stringBuffer.toString();
  }

  /**
   * Retrieves a ReportAreaController object.
   *
   * @return A ReportAreaController object.
   */
  public ReportAreaController getReportAreaController()
  {
    return new ReportAreaController(this);
  }

  /**
   * Retrieves the current report definition.
   *
   * @return A ReportDefinition object.
   */

  public ReportDefinition getReportDefinition()
  {
    return this.reportDefinition;
  }

  /**
   * Retrieves a ReportObjectController object.
   *
   * @return A ReportObjectController object.
   */
  public ReportObjectController getReportObjectController()
  {
    return new ReportObjectController(this);
  }

  /**
   * Retrieves a ReportSectionController object.
   *
   * @return A ReportSectionController object.
   */
  public ReportSectionController getReportSectionController()
  {
    return new ReportSectionController(this);
  }

  /**
   * Retrieves the group that corresponds to the associated section.
   *
   * @param section The section that one is interested to know the corresponding group.
   * @return The group that this section belongs to. If <code>section</code> does not
   * correspond to a group, <code>null</code> is returned.
   */
  public IGroup getGroupForSection(ISection section)
  {
    int i = getReportSectionController().getSectionOrdinal(section);
    // An ordinal of 0 is outside any group, so group n is at ordinal n+1.
    if (i > 0)
    {
      return findDataDefController().getDataDefinition().getGroups().getGroup(i - 1);
    }
    return null;
  }

  /**
   * Retrieves the current report style.
   *
   * @return A <code>ReportStyle</code> value.
   */
  public ReportStyle getReportStyle()
  {
    return this.reportDefinition.getReportStyle();
  }

  /**
   * Finds the index of the area with the same content as the given one.
   *
   * @return The index of the area or -1 if not found.
   */
  int indexOfAreaWithContent(IArea area)
  {
    Areas areas = this.reportDefinition.getAreas();

    int i = areas.size();
    for (int j = 0; j < i; j++)
    {
      IArea otherArea = areas.getArea(j);
      if (area.hasContent(otherArea))
      {
        return j;
      }
    }
    return -1;
  }

  /**
   * Finds the field or blob field object showing the given field.
   *
   * @param formulaForm Formula form of the field.
   * @return index of the field object or -1 if not found
   */
  int findFieldObjectSection(String formulaForm, ISection[] sections)
  {
    // An empty out-array raises NullPointerException. A match writes its section into slot 0 and
    // returns the object's index in that section.
    if (sections.length == 0)
    {
      throw new NullPointerException();
    }
    Areas areas = this.reportDefinition.getAreas();

    int i = areas.size();
    for (int j = 0; j < i; j++)
    {
      Sections areaSections = areas.getArea(j).getSections();
      int k = areaSections.size();
      for (int m = 0; m < k; m++)
      {
        ISection section = areaSections.getSection(m);
        ReportObjects reportObjects = section.getReportObjects();
        int n = reportObjects.size();
        for (int i1 = 0; i1 < n; i1++)
        {
          IReportObject reportObject = reportObjects.getReportObject(i1);
          String str;
          if ((reportObject instanceof IFieldObject))
          {
            str = ((IFieldObject)reportObject).getDataSourceName();
            if (formulaForm.equalsIgnoreCase(str))
            {
              sections[0] = section;
              return i1;
            }
          }
          else if ((reportObject instanceof IBlobFieldObject))
          {
            str = ((IBlobFieldObject)reportObject).getDataSourceName();
            if (formulaForm.equalsIgnoreCase(str))
            {
              sections[0] = section;
              return i1;
            }
          }
        }
      }
    }
    return -1;
  }

  /**
   * Finds the report object with the same name and content as the given one.
   *
   * @return index of the object within its section or -1 if not found
   */
  int findMatchingObject(IReportObject reportObject, ISection[] sections)
  {
    if ((sections.length == 0) || (reportObject == null))
    {
      throw new NullPointerException();
    }
    Areas areas = this.reportDefinition.getAreas();
    int i = areas.size();
    for (int j = 0; j < i; j++)
    {
      Sections areaSections = areas.getArea(j).getSections();
      int k = areaSections.size();
      for (int m = 0; m < k; m++)
      {
        ISection section = areaSections.getSection(m);

        ReportObjects reportObjects = section.getReportObjects();
        int n = reportObjects.size();
        for (int i1 = 0; i1 < n; i1++)
        {
          IReportObject candidate = reportObjects.getReportObject(i1);
          // Name comparisons in this class ignore case, here as elsewhere.
          if (reportObject.getName().equalsIgnoreCase(candidate.getName()))
          {
            if (reportObject.hasContent(candidate))
            {
              sections[0] = section;
              return i1;
            }
          }
        }
      }
    }
    return -1;
  }

  /**
   * Takes a report object's name and returns the index of the report object within its section and
   * sets <code>section[0]</code> to the object's section.
   *
   * @return index of the object within its section or -1 if not found
   */
    int findObjectSection(String name, ISection[] section)
    {
        if ((section.length == 0) || (name == null)) {
            throw new NullPointerException();
        }

        Areas areas = this.reportDefinition.getAreas();
        
        for (int i = 0, iCount = areas.size(); i < iCount; i++) {
            Sections sections = areas.getArea(i).getSections();
            
            for (int j = 0, jCount = sections.size(); j < jCount; j++) {
                ISection section1 = sections.getSection(j);                
                ReportObjects objects = section1.getReportObjects();
                
                for (int k = 0, kCount = objects.size(); k < kCount; k++) {
                    IReportObject obj = objects.getReportObject(k);
                    if (name.equalsIgnoreCase(obj.getName())) {
                        section[0] = section1;
                        return k;
                    }
                }
            }
        }
        
        return -1;
    }

  /**
   * Determines which area the section belongs to.
   *
   * @return index of the section within its area or -1 if not found
   */
  int findAreaOfSection(ISection section, IArea[] areas)
  {
    if (areas.length == 0)
    {
      throw new NullPointerException();
    }
    Areas reportAreas = this.reportDefinition.getAreas();
    int i = reportAreas.size();
    for (int j = 0; j < i; j++)
    {
      IArea area = reportAreas.getArea(j);
      Sections sections = area.getSections();
      int k = sections.size();
      for (int m = 0; m < k; m++)
      {
        ISection areaSection = sections.getSection(m);
        if (section.hasContent(areaSection))
        {
          areas[0] = area;
          return m;
        }
      }
    }
    return -1;
  }

  /**
   * Determines if the given subreport object has a subreport link to the given field.
   *
   * @param subreportObject Subreport object.
   * @param field Field to be checked.
   * @return <b>true</b> if the object and field have a subreport link, else <b>false</b>.
   */
  private boolean hasSubreportLinkTo(SubreportObject subreportObject, IField field)
  {
    if ((subreportObject == null) || (field == null))
    {
      return false;
    }
    String str = field.getFormulaForm();
    subreportObject = (SubreportObject)subreportObject.clone(true);
    SubreportLinks subreportLinks = subreportObject.getSubreportLinks();
    if (subreportLinks == null)
    {
      return false;
    }
    // Links are checked on a copy. Only the main report field name is compared.
    for (int i = subreportLinks.size() - 1; i >= 0; i--)
    {
      ISubreportLink subreportLink = subreportLinks.getSubreportLink(i);
      String mainReportFieldName = subreportLink.getMainReportFieldName();
      if (mainReportFieldName.equalsIgnoreCase(str))
      {
        return true;
      }
    }
    return false;
  }


  /**
   * Determines if the given chart object uses the given field.
   *
   * @param chartObject Chart object to be checked.
   * @param field Field to be checked.
   * @return <b>true</b> if the chart uses the field, else <b>false</b>.
   */
  private boolean chartUsesField(IChartObject chartObject, IField field)
  {
    if ((chartObject == null) || (field == null))
    {
      return false;
    }
    ChartDefinition chartDefinition = ((ChartObject)chartObject).getChartDefinition();

    String str = field.getFormulaForm();
    IField field1 = chartDefinition.getLabelField();
    if ((field1 != null) && (str.equalsIgnoreCase(field1.getFormulaForm())))
    {
      return true;
    }
    IGroup group;
    Object conditionField;
    Groups groups = chartDefinition.getGroups();
    if (groups != null)
    {
      int i = groups.size();
      for (int j = 0; j < i; j++)
      {
        group = groups.getGroup(j);
        conditionField = group.getConditionField();
        if (str.equalsIgnoreCase(((IField)conditionField).getFormulaForm()))
        {
          return true;
        }
      }
    }
    Groups groups2 = chartDefinition.getSeries();
    if (groups2 != null)
    {
      int k = groups2.size();
      for (int m = 0; m < k; m++)
      {
        IGroup group2 = groups2.getGroup(m);
        field1 = group2.getConditionField();
        if (str.equalsIgnoreCase(field1.getFormulaForm()))
        {
          return true;
        }
      }
    }
    Fields fields = chartDefinition.getDataFields();
    if (fields != null)
    {
      int n = fields.size();
      for (int i1 = 0; i1 < n; i1++)
      {
        IField field2 = fields.getField(i1);
        if (str.equalsIgnoreCase(field2.getFormulaForm()))
        {
          return true;
        }
        if ((field2 instanceof ISummaryField))
        {
          SummaryFieldController summaryFieldController = findDataDefController().getSummaryFieldController();

          if (summaryFieldController.summarizesField(field, (ISummaryField)field2))
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Removes all references of the field from the given chart object.
   *
   * @param chartObject Chart object to be checked.
   * @param field Field to be removed.
   */
  void removeFieldFromChart(IChartObject chartObject, IField field)
    throws ReportSDKException
  {
    if ((chartObject == null) || (field == null))
    {
      return;
    }
    boolean fieldUsed = false;
    String str = field.getFormulaForm();

    // The changes are made on a deep copy. The original is replaced through the object controller
    // only when some reference was found.
    ChartObject chartCopy = (ChartObject)chartObject.clone(true);

    ChartDefinition chartDefinition = chartCopy.getChartDefinition();

    IField field1 = chartDefinition.getLabelField();

    if ((field1 != null) && (str.equalsIgnoreCase(field1.getFormulaForm())))
    {
      fieldUsed = true;
      chartDefinition.setLabelField(null);
    }

    Groups groups = chartDefinition.getGroups();
    if (groups != null)
    {
      int j = groups.size();
      for (int k = 0; k < j; k++)
      {
        IGroup group = groups.getGroup(k);
        field1 = group.getConditionField();
        if (str.equalsIgnoreCase(field1.getFormulaForm()))
        {
          fieldUsed = true;
          // Only the first matching group or series entry is removed. The loop breaks right away,
          // so the index shift does not matter.
          groups.remove(k);
          break;
        }
      }
    }
    Groups groups2 = chartDefinition.getSeries();
    if (groups2 != null)
    {
      int m = groups2.size();
      for (int n = 0; n < m; n++)
      {
        IGroup group2 = groups2.getGroup(n);
        field1 = group2.getConditionField();
        if (str.equalsIgnoreCase(field1.getFormulaForm()))
        {
          fieldUsed = true;
          groups2.remove(n);
          break;
        }
      }
    }
    Fields fields = chartDefinition.getDataFields();
    if (fields != null)
    {
      // Data fields are walked backwards because several of them can be removed.
      for (int i1 = fields.size() - 1; i1 >= 0; i1--)
      {
        IField field2 = fields.getField(i1);
        if (str.equalsIgnoreCase(field2.getFormulaForm()))
        {
          fieldUsed = true;
          fields.remove(i1);
        }
        else if ((field2 instanceof ISummaryField))
        {
          SummaryFieldController summaryFieldController = findDataDefController().getSummaryFieldController();

          if (summaryFieldController.summarizesField(field, (ISummaryField)field2))
          {
            fieldUsed = true;

            // groups sorted by the removed summary fall back to sorting by their condition field
            Groups allGroups = new Groups();
            allGroups.addAll(groups);
            allGroups.addAll(groups2);

            for (int i4 = 0; i4 < allGroups.size(); i4++)
            {
              IGroup sortedGroup = allGroups.getGroup(i4);
              ISort sort = sortedGroup.getSort();
              IField sortField = sort.getSortField();
              if (sortField.getFormulaForm().equals(field2.getFormulaForm()))
              {
                ISort conditionSort = new Sort();
                conditionSort.setSortField(sortedGroup.getConditionField());
                conditionSort.setDirection(SortDirection.ascendingOrder);
                sortedGroup.setSort(conditionSort);
              }
            }
            fields.remove(i1);
          }
        }
      }
    }
    if (fieldUsed)
    {
      getReportObjectController().modify(chartObject, chartCopy);
    }
  }

  /**
   * Determines if the given cross-tab object uses the given field.
   *
   * @param crossTabObject Cross-tab object to be checked.
   * @param ifield Field to be checked.
   * @return <b>true</b> if the cross-tab uses the field, else <b>false</b>.
   */
  boolean crossTabUsesField(ICrossTabObject crossTabObject, IField ifield)
  {
    if ((ifield == null) || (crossTabObject == null))
    {
      return false;
    }
    ICrossTabDefinition crossTabDefinition = crossTabObject.getCrossTabDefinition();

    String formulaForm = ifield.getFormulaForm();

    Groups groups = crossTabDefinition.getRowGroups();
    if (groups != null)
    {
      int i = groups.size();
      for (int j = 0; j < i; j++)
      {
        IGroup group = groups.getGroup(j);
        IField field = group.getConditionField();

        if (formulaForm.equalsIgnoreCase(field.getFormulaForm()))
        {
          return true;
        }
      }
    }
    Groups groups2 = crossTabDefinition.getColumnGroups();
    if (groups2 != null)
    {
      int k = groups2.size();
      for (int m = 0; m < k; m++)
      {
        IGroup group2 = groups2.getGroup(m);
        IField field2 = group2.getConditionField();

        if (formulaForm.equalsIgnoreCase(field2.getFormulaForm()))
        {
          return true;
        }
      }
    }
    CrossTabSummaries crossTabSummaries = crossTabDefinition.getSummaryFields();
    if (crossTabSummaries != null)
    {
      DataDefController dataDefController = findDataDefController();
      int i1 = crossTabSummaries.size();
      for (int i2 = 0; i2 < i1; i2++)
      {
        IField field3 = crossTabSummaries.getSummary(i2).getSummaryField();

        if (formulaForm.equalsIgnoreCase(field3.getFormulaForm()))
        {
          return true;
        }
        if ((field3 instanceof ISummaryField) && (dataDefController.getSummaryFieldController().summarizesField(ifield, (ISummaryField)field3)))
        {
          return true;
        }
        if ((field3 instanceof IRunningTotalField) && (dataDefController.getRunningTotalFieldController().isSummaryField(ifield, (IRunningTotalField)field3)))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Removes all references of the field from the given cross-tab object.
   *
   * @param crossTabObject Cross-tab object to be checked.
   * @param ifield Field to be removed.
   */
  void removeFieldFromCrossTab(ICrossTabObject crossTabObject, IField ifield)
    throws ReportSDKException
  {
    if ((ifield == null) || (crossTabObject == null))
    {
      return;
    }
    String str = ifield.getFormulaForm();

    ICrossTabDefinition crossTabDefinition = crossTabObject.getCrossTabDefinition();

    Groups groups = crossTabDefinition.getRowGroups();
    if (groups != null)
    {
      // Cross-tab groups are removed from the highest index down so the remaining indexes stay
      // valid for each removal call.
      for (int i = groups.size() - 1; i >= 0; i--)
      {
        IGroup group = groups.getGroup(i);
        IField field = group.getConditionField();
        if (str.equalsIgnoreCase(field.getFormulaForm()))
        {
          getReportObjectController().getCrossTabObjectController().removeRowGroup(crossTabObject, i);
        }
      }
    }

    Groups groups2 = crossTabDefinition.getColumnGroups();
    if (groups2 != null)
    {
      for (int j = groups2.size() - 1; j >= 0; j--)
      {
        IGroup group = groups2.getGroup(j);
        IField field = group.getConditionField();

        if (str.equalsIgnoreCase(field.getFormulaForm()))
        {
          getReportObjectController().getCrossTabObjectController().removeColumnGroup(crossTabObject, j);
        }
      }
    }
    CrossTabSummaries crossTabSummaries = crossTabDefinition.getSummaryFields();
    if (crossTabSummaries != null)
    {
      for (int k = crossTabSummaries.size() - 1; k >= 0; k--)
      {
        IField field2 = crossTabSummaries.getSummary(k).getSummaryField();

        if (str.equalsIgnoreCase(field2.getFormulaForm()))
        {
          getReportObjectController().getCrossTabObjectController().removeSummary(crossTabObject, k);
        }
        else if ((field2 instanceof ISummaryField))
        {
          if (findDataDefController().getSummaryFieldController().summarizesField(ifield, (ISummaryField)field2))
          {
            getReportObjectController().getCrossTabObjectController().removeSummary(crossTabObject, k);
          }
        }
      }
    }
    // The labels are updated with inPlace false, so changed labels are applied as embedded-object
    // changes.
    updateCrossTabLabels(crossTabObject, ifield, null, false);
  }

  /**
   * Updates all references of the field with the given field in all the labels contained in
   * the given cross-tab object.
   *
   * @param crossTabObject Cross-tab object to be updated.
   * @param fromField Field which will be replaced.
   * @param toField New field to replace the old referenced field.
   * @param inPlace If <b>true</b> then modify in place. If <b>false</b>, then modify by
   * calling modifyEmbeddedObject.
   * @return <b>true</b> if any text field elements were changed, <b>false</b> otherwise.
   */
  private boolean updateCrossTabLabels(ICrossTabObject crossTabObject, IField fromField, IField toField, boolean inPlace)
    throws ReportSDKException
  {
    boolean changed = false;
    boolean forRows = true;

    if (updateCrossTabGroupLabels(crossTabObject, fromField, toField, forRows, inPlace))
    {
      changed = true;
    }
    forRows = !forRows;

    if (updateCrossTabGroupLabels(crossTabObject, fromField, toField, forRows, inPlace))
    {
      changed = true;
    }
    return changed;
  }

  /**
   * Updates all references of the field with the given field in the row or column group labels.
   *
   * @param crossTabObject Object to be updated.
   * @param fromField Field to be replaced.
   * @param toField Field to replace the original field.
   * @param forRows If <b>true</b> then update is for rows, else <b>false</b> for columns.
   * @param inPlace If <b>true</b> then modify in place. If <b>false</b>, then modify by calling
   * modifyEmbeddedObject.
   * @return <b>true</b> if any label was changed in place, or, when not in place, if the last text
   * object looked at was changed; <b>false</b> otherwise.
   */
  private boolean updateCrossTabGroupLabels(ICrossTabObject crossTabObject, IField fromField, IField toField, boolean forRows, boolean inPlace)
      throws ReportSDKException
  {
    boolean changed = false;
    Groups view = null;

    if (forRows)
    {
      view = crossTabObject.getCrossTabDefinition().getRowGroups();

    }
    else
    {
      view = crossTabObject.getCrossTabDefinition().getColumnGroups();
    }

    ICrossTabFormat styleFormat = crossTabObject.getCrossTabFormat();
    if (view != null)
    {
      int i = view.size();

      // formats below the group count carry subtotal labels, the last one carries the group label
      for (int data = 0; data <= i; data++)
      {
        if (styleFormat == null)
        {
          continue;
        }
        ICrossTabGroupFormat groupFormat = null;

        if (forRows)
        {
          groupFormat = styleFormat.getRowFormat(data);
        }
        else
        {
          groupFormat = styleFormat.getColumnFormat(data);
        }

        if (data < i)
        {
          ITextObject label = groupFormat.getGroupSubTotalLabel();
          if (label != null)
          {
            if (inPlace)
            {
              // changed stays true once any label processed in place has changed.
              changed |= updateTextFieldElements(label, fromField, toField);
            }
            else
            {
              ITextObject temp = (ITextObject) label.clone(true);
              // A label copy always has the field removed (toField is null), whatever toField was.
              // Only the copy is changed, and it is applied through modifyEmbeddedObject.
              changed = updateTextFieldElements(temp, fromField, null);
              if (changed)
              {
                getReportObjectController().getCrossTabObjectController().modifyEmbeddedObject(crossTabObject, label, temp);
              }
            }
          }
        }
        else
        {
          ITextObject label = (ITextObject) groupFormat.getGroupLabel();
          if (label != null)
          {
            if (inPlace)
            {
              changed |= updateTextFieldElements(label, fromField, toField);
            }
            else
            {
              ITextObject temp = (ITextObject) label.clone(true);
              changed = updateTextFieldElements(temp, fromField, null);
              if (changed)
              {
                getReportObjectController().getCrossTabObjectController().modifyEmbeddedObject(crossTabObject, label, temp);
              }
            }
          }
        }
        boolean vertical;

        if (forRows)
        {
          vertical = styleFormat.getCrossTabStyle().getSummarizedFieldDirection() == SummarizedFieldDirection.vertical;
        }
        else
        {
          vertical = styleFormat.getCrossTabStyle().getSummarizedFieldDirection() == SummarizedFieldDirection.horizontal;
        }

        // Summary labels are visited only when the summaries run along this axis: vertical for
        // rows, horizontal for columns.
        if (!vertical)
        {
          continue;
        }
        for (int k = 0; k < groupFormat.getNumGroupSummaryLabels(); k++)
        {
          ITextObject label = groupFormat.getGroupSummaryLabel(k);
          if (label == null)
          {
            continue;
          }
          if (inPlace)
          {
            changed |= updateTextFieldElements(label, fromField, toField);
          }
          else
          {
            ITextObject temp = (ITextObject) label.clone(true);
            changed = updateTextFieldElements(temp, fromField, null);
            if (changed)
            {
              getReportObjectController().getCrossTabObjectController().modifyEmbeddedObject(crossTabObject, label, temp);
            }
          }
        }
      }
    }
    return changed;
  }

  /**
   * Fires a change event for every text object that references a given field.
   *
   * @param dataSourceName The field's formula form.
   */
  void refreshTextObjects(String dataSourceName)
    throws ReportSDKException
  {
    ReportObjects reportObjects = getObjectsOfKind(ReportObjectKind.text);

    int i = reportObjects.size();
    for (int j = 0; j < i; j++)
    {
      ITextObject textObject = (ITextObject)reportObjects.getReportObject(j);

      Paragraphs paragraphs = textObject.getParagraphs();

      boolean bool = false;
      for (int k = 0; k < paragraphs.size(); k++)
      {
        ParagraphElements paragraphElements = paragraphs.getParagraph(k).getParagraphElements();

        for (int m = 0; m < paragraphElements.size(); m++)
        {
          IParagraphElement element = paragraphElements.getParagraphElement(m);
          if (((element instanceof IParagraphFieldElement)) && (dataSourceName.equalsIgnoreCase(((IParagraphFieldElement)element).getDataSource())))
          {
            bool = true;
            break;
          }
        }
        if (bool)
        {
          break;
        }
      }

      if (bool)
      {
        PropertyBag modifyBag = new PropertyBag();

        modifyBag.put("ModifyGeneric_OldName", textObject.getName());
        modifyBag.put("ModifyGeneric_NewObject", textObject);
        dispatchEvent(ControllerEventType.MODIFIED, new ReportDefControllerEvent(this, ObjectKind.REPORT_OBJECT, modifyBag));
      }
    }
  }

  /**
   * Removes all references of the field from the given text object.
   *
   * @param fieldObject Text Object to be checked.
   * @param field Field to be removed.
   */
  void removeFieldFromText(ITextObject fieldObject, IField field)
      throws ReportSDKException
  {
    if ((fieldObject == null) || (field == null))
    {
      return;
    }
    ITextObject temp = (ITextObject) fieldObject.clone(true);
    if (updateTextFieldElements(temp, field, null))
    {
      ReportObjectController reportObjectController = getReportObjectController();
      reportObjectController.modify(fieldObject, temp);
    }
  }

  /**
   * Updates all references of the field with the given field in the given text object.
   *
   * @param textObject Text Object to be updated.
   * @param fromField Field to be replaced.
   * @param toField New field to replace the old referenced field. If <b>null</b> then all
   * references of this field, and summaries of it, are removed instead.
   * @return <b>true</b> if any text field elements were changed, <b>false</b> otherwise.
   */
  private boolean updateTextFieldElements(ITextObject textObject, IField fromField, IField toField)
      throws ReportSDKException
  {
    if ((fromField == null) || (textObject == null))
    {
      return false;
    }
    boolean changed = false;
    String oldFormualForm = fromField.getFormulaForm();

    Paragraphs paragraphs = textObject.getParagraphs();

    for (int i = 0; i < paragraphs.size(); i++)
    {
      ParagraphElements paragraphElements = paragraphs.getParagraph(i).getParagraphElements();

      // Elements are walked backwards so that removing one does not shift the indexes still to be
      // visited.
      for (int j = paragraphElements.size() - 1; j >= 0; j--)
      {
        IParagraphElement fieldElement = paragraphElements.getParagraphElement(j);
        if ((fieldElement instanceof IParagraphFieldElement))
        {
          IParagraphFieldElement paragraphFieldElement = (IParagraphFieldElement) fieldElement;

          if (oldFormualForm.equalsIgnoreCase(paragraphFieldElement.getDataSource()))
          {
            if (toField != null)
            {
              IFieldFormat fieldFormat = paragraphFieldElement.getFieldFormat();

              FieldHelper.updateFieldFormatWithFieldValueType(fieldFormat, toField.getType(), getLocale());

              paragraphFieldElement.setFieldFormat(fieldFormat);
            }
            else
            {
              paragraphElements.remove(j);
            }
            changed = true;
          }
          else if (toField == null)
          {
            // When a field is being removed, elements that show a summary of that field are
            // removed as well.
            if (isSummaryOf(paragraphFieldElement.getDataSource(), fromField.getFormulaForm()))
            {
              paragraphElements.remove(j);

              changed = true;
            }
          }
        }
      }
    }

    return changed;
  }

  /**
   * Determines if the first field is summarizing the second field.
   *
   * @param summaryFieldName String summary field formula form
   * @param fieldName String field formula form
   * @return <b>true</b> if the <code>fieldName</code> is being summarized by
   * <code>summaryFieldName</code>, <b>false</b> otherwise.
   */
  private boolean isSummaryOf(String summaryFieldName, String fieldName)
    throws ReportSDKException
  {
    // The type is guessed from the formula form text. Only summaries of database or formula fields
    // count.
    if (FieldHelper.guessFieldTypeByFormulaForm(summaryFieldName) != FieldKind.summaryField)
    {
      return false;
    }
    if ((FieldHelper.guessFieldTypeByFormulaForm(fieldName) != FieldKind.DBField) && (FieldHelper.guessFieldTypeByFormulaForm(fieldName) != FieldKind.formulaField))
    {
      return false;
    }
    ISummaryField summaryField = findDataDefController().parseSummaryField(summaryFieldName);
    if (summaryField == null)
    {
      return false;
    }
    if ((summaryField.getSummarizedField() != null) && (fieldName.equalsIgnoreCase(summaryField.getSummarizedField().getFormulaForm())))
    {
      return true;
    }
    if ((summaryField.getSecondarySummarizedField() != null) && (fieldName.equalsIgnoreCase(summaryField.getSecondarySummarizedField().getFormulaForm())))
    {
      return true;
    }
    return false;
  }

  /**
   * Determines if an object exists.
   *
   * @param objectName The name of the object to search for.
   * @preconditions.c reportDefinition != null
   * @return <b>true</b> if the object exists, otherwise <b>false</b>.
   */

  public boolean isObjectExist(String objectName)
  {
    if (this.reportDefinition == null)
    {
      throw new NullPointerException();
    }
    if (objectName == null)
    {
      return false;
    }
    Areas areas = this.reportDefinition.getAreas();
    int i = areas.size();
    for (int j = 0; j < i; j++)
    {
      IArea area = areas.getArea(j);

      if (objectName.equalsIgnoreCase(area.getName()))
      {
        return true;
      }
      Sections sections = area.getSections();
      int k = sections.size();
      for (int m = 0; m < k; m++)
      {
        ISection section = sections.getSection(m);

        if (objectName.equalsIgnoreCase(section.getName()))
        {
          return true;
        }
        ReportObjects reportObjects = section.getReportObjects();
        int n = reportObjects.size();
        for (int i1 = 0; i1 < n; i1++)
        {
          IReportObject reportObject = reportObjects.getReportObject(i1);

          if (objectName.equalsIgnoreCase(reportObject.getName()))
          {
            return true;
          }
          // Cross-tab objects hold embedded objects, so their names count as taken too.
          if (!(reportObject instanceof ICrossTabObject)) {
            continue;
          }
          if (((ICrossTabObject)reportObject).findObjectByName(objectName) != null)
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Determines if the report has no report definition or no areas.
   *
   * @return <b>true</b> if the areas are empty, otherwise <b>false</b>.
   */
  boolean isAreaEmpty()
  {
    // True also when no definition is set. Most methods use this test to choose between local
    // edits and remote requests.
    return (this.reportDefinition == null) || (this.reportDefinition.getAreas().size() == 0);
  }

  public void modifyChartObject(IChartObject chartObject1, IChartObject chartObject2)
    throws ReportSDKException
  {
    checkDesignRights();
    if ((chartObject1 == null) || (chartObject2 == null))
    {
      throw new IllegalArgumentException();
    }

    if (!isAreaEmpty())
    {
      ReportObjectController reportObjectController = getReportObjectController();

      AreaSectionKind areaSectionKind = chartObject1.getChartReportArea();

      AreaSectionKind newAreaSectionKind = chartObject2.getChartReportArea();

      // The group index must stay the same. The area may only change between header and footer of
      // the same level, which is done by removing and re-adding the chart.
      if (chartObject2.getChartGroupIndex() == chartObject1.getChartGroupIndex())
      {
        if (areaSectionKind == newAreaSectionKind)
        {
          reportObjectController.modify(chartObject1, chartObject2);
        }
        else if (((areaSectionKind == AreaSectionKind.reportHeader) && (newAreaSectionKind == AreaSectionKind.reportFooter)) || ((areaSectionKind == AreaSectionKind.reportFooter) && (newAreaSectionKind == AreaSectionKind.reportHeader)) || ((areaSectionKind == AreaSectionKind.groupHeader) && (newAreaSectionKind == AreaSectionKind.groupFooter)) || ((areaSectionKind == AreaSectionKind.groupFooter) && (newAreaSectionKind == AreaSectionKind.groupHeader)))
        {
          reportObjectController.remove(chartObject1);
          addChartObject(chartObject2);
        }
        else
        {
          ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_ChartInvalidChangeAreaOrIndex",getLocale()));
        }
      }
      else
      {
        ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_ChartInvalidChangeAreaOrIndex",getLocale()));
      }
    }
    else
    {
      ModifyChartRequest modifyChartRequest = new ModifyChartRequest();
      modifyChartRequest.setController(this);
      modifyChartRequest.setNameAndObject(chartObject1.getName(), chartObject2);

      executeRequest((IRequestAction)modifyChartRequest);
      dispatchEvent(ControllerEventType.MODIFIED, new ReportDefControllerEvent(this, ObjectKind.REPORT_OBJECT, chartObject2));
    }
  }

  /**
   * Moves the areas of a group from one index to another.
   *
   * @param propertyBag The following properties are used: <li>From (Integer) <li>To (Integer)
   * <li>PercentageSummaryList
   */
  void undoGroupMove(PropertyBag propertyBag)
    throws ReportSDKException
  {
    int i = ((Integer)propertyBag.get("From")).intValue();
    int j = ((Integer)propertyBag.get("To")).intValue();

    Areas areas = this.reportDefinition.getAreas();

    int k = getAreaOffset(areas);
    int m = areas.size();
    // Group i's header is at i+offset and its footer mirrors it at size-1-i-offset. With 7 areas,
    // offset 1 and i = 0, those are 1 and 5.
    IArea area1 = areas.getArea(i + k);
    IArea area2 = areas.getArea(m - 1 - i - k);
    // The footer, at the higher index, is removed first so the header index stays valid. The list
    // then holds size-2 areas.
    areas.remove(m - 1 - i - k);
    areas.remove(i + k);
    // The insert positions are counted in the shortened list. The footer goes in first so that
    // adding the header at j+offset does not shift it. With 7 areas, offset 1 and j = 2, the
    // footer goes to 2 and the header to 3.
    areas.add(m - 2 - j - k, area2);
    areas.add(j + k, area1);

    DataDefController dataDefController = findDataDefController();

    // The area order changes before the group order, so listeners see the move while the areas
    // already follow the new order.
    dataDefController.dispatchEvent(ControllerEventType.MOVING, new DataDefControllerEvent(dataDefController, ActionKind.KIND_2, i, j, null));

    GroupController groupController = dataDefController.getGroupController();
    groupController.relocateGroup(i, j);

    dataDefController.dispatchEvent(ControllerEventType.MOVED, new DataDefControllerEvent(findDataDefController(), ActionKind.KIND_2, i, j, null));

    // Percentage summaries are restored only after the group move, because they point at groups by
    // their new index.
    updatePercentageSummaries(propertyBag.get("PercentageSummaryList"), i, j);

    dataDefController.getReportDefController().refreshAllGroupCharts();

    getReportSectionController().adjustFourSectionObjects(getReportDefinition().getGroupHeaderArea(i).getSections().getSection(0), getReportDefinition().getGroupFooterArea(i).getSections().getSection(0), getReportDefinition().getGroupHeaderArea(j).getSections().getSection(0), getReportDefinition().getGroupFooterArea(j).getSections().getSection(0));
  }

  private void updatePercentageSummaries(Object param, int fromIndex, int toIndex)
    throws ReportSDKException
  {
    // This test passes only when the value is null. A non-null value that is not a PropertyBag
    // would still reach the cast below.
    if ((param == null) && (!(param instanceof PropertyBag)))
    {
      return;
    }
    PropertyBag propertyBag = (PropertyBag)param;
    IStrings strings = propertyBag.getPropertyIDs();
    int i = strings.size();
    for (int j = 0; j < i; j++)
    {
      String str = strings.getString(j);
      updatePercentageSummary(str, propertyBag.get(str), fromIndex, toIndex);
    }
  }

  /**
   * Replaces the percentage summary of the named object in the group areas between the two
   * indexes.
   */
  private void updatePercentageSummary(String key, Object o, int a, int b)
    throws ReportSDKException
  {
    int k = 0;
    int i;
    if (a < b)
    {
      k = a;
      i = b;
    }
    else
    {
      k = b;
      i = a;
    }
    // Searches the header and footer of each level in the inclusive range. It stops at the first
    // object whose name matches the key, so each key is applied once.
    for (int m = k; m <= i; m++)
    {
      IArea headerArea = reportDefinition.getGroupHeaderArea(m);
      if (updateSectionSummaries(headerArea.getSections(), key, o))
      {
        return;
      }
      IArea footerArea = reportDefinition.getGroupFooterArea(m);
      if (updateSectionSummaries(footerArea.getSections(), key, o))
      {
        return;
      }
    }
  }

  /**
   * Updates the named field or text object in the given sections.
   *
   * @return <b>true</b> if the object was found.
   */
  private boolean updateSectionSummaries(Sections sections, String key, Object o)
    throws ReportSDKException
  {
    int i = sections.size();
    for (int j = 0; j < i; j++)
    {
      ISection section = sections.getSection(j);
      ReportObjects objects = section.getReportObjects();
      IReportObject object;
      int k = objects.size();
      for (int l = 0; l < k; l++)
      {
        object = objects.getReportObject(l);
        if (key.equalsIgnoreCase(object.getName()))
        {
          if ((object instanceof IFieldObject))
          {
            updateFieldSource((IFieldObject)object, key, o);
          }
          else if ((object instanceof ITextObject))
          {
            updateTextSource((ITextObject)object, key, o);
          }

          return true;
        }
      }
    }
    return false;
  }

  /**
   * Points a percentage field object at the given summary formula form.
   */
  private void updateFieldSource(IFieldObject fo, String key, Object o)
    throws ReportSDKException
  {
    assert ((o instanceof String)) : o;

    String newFormulaForm = (String)o;

    String oldFormulaForm = fo.getDataSourceName();
    ISummaryField ssummary = (ISummaryField)findDataDefController().findFieldByName(oldFormulaForm);
    if (ssummary != null)
    {
      // The new summary's second percentage group is copied onto the summary named by the old
      // formula form before the object is re-pointed.
      ssummary.setSecondGroupForPercentage(findDataDefController().parseSummaryField(newFormulaForm).getSecondGroupForPercentage());
    }
    fo.setDataSourceName(newFormulaForm);
  }

  /**
   * Points the percentage field elements of a text object at the summary formula forms in the
   * given bag, keyed by paragraph and element index.
   */
  private void updateTextSource(ITextObject fo, String key, Object o)
  {
    assert ((o instanceof PropertyBag)) : o;

    int paragraphIndex;
    int elementIndex;
    Paragraphs p = fo.getParagraphs();

    PropertyBag elementGroupInfoBag = (PropertyBag)o;
    IStrings si = elementGroupInfoBag.getPropertyIDs();
    int iCount = si.size();
    for (int i = 0; i < iCount; i++)
    {
      String elementKey = si.getString(i);
      // Keys have the form paragraph_element, as built by createKey. For example "2_0" is
      // paragraph 2, element 0.
      int underscoreIndex = elementKey.indexOf("_");
      assert (underscoreIndex > 0) : underscoreIndex;
      String opStr = elementKey.substring(0, underscoreIndex);
      String idStr = elementKey.substring(underscoreIndex + 1);
      try
      {
        paragraphIndex = Integer.parseInt(opStr);
        elementIndex = Integer.parseInt(idStr);
        // Indexes outside the current paragraphs or elements are skipped quietly, because the text
        // may have changed since the key was recorded.
        if ((paragraphIndex > -1) && (paragraphIndex < p.size()))
        {
          ParagraphElements es = p.getParagraph(paragraphIndex).getParagraphElements();
          if ((elementIndex > -1) && (elementIndex < es.size()))
          {
            IParagraphElement pe = es.getParagraphElement(elementIndex);
            if ((pe instanceof IParagraphFieldElement))
            {
              String newFormulaForm = elementGroupInfoBag.getStringValue(elementKey);
              ((IParagraphFieldElement)pe).setDataSource(newFormulaForm);
            }
          }
        }

      }
      catch (NumberFormatException e)
      {
        assert (false) : elementKey;
      }
    }
  }

  /**
   * Reorders two resultant fields, firing moving and moved events.
   *
   * @param fromIndex Index of the first element.
   * @param toIndex Index of the second element.
   */
  void swapResultFields(int fromIndex, int toIndex)
    throws ReportSDKException
  {
    DataDefController dataDefController = findDataDefController();

    dataDefController.dispatchEvent(ControllerEventType.MOVING, new DataDefControllerEvent(dataDefController, ActionKind.KIND_1, fromIndex, toIndex, null));

    ResultFieldController resultFieldController = dataDefController.getResultFieldController();
    resultFieldController.relocateField(fromIndex, toIndex);

    dataDefController.dispatchEvent(ControllerEventType.MOVED, new DataDefControllerEvent(dataDefController, ActionKind.KIND_1, fromIndex, toIndex, null));
  }

  /**
   * Refreshes the charts of every group level.
   */
  void refreshAllGroupCharts()
  {
    Areas areas = this.reportDefinition.getAreas();

    int i = -1;
    int j = areas.size();
    // Only the first half of the areas is walked, because the headers come before the mirrored
    // footers. The page header is skipped so that i counts group levels from 0.
    for (int k = 0; k < j / 2; k++)
    {
      IArea area = areas.getArea(k);

      if (area.getKind() == AreaSectionKind.pageHeader)
      {
        continue;
      }
      i++;
      refreshChartsAt(i, true);
    }
  }

  /**
   * Updates the charts in the areas of the given group level.
   *
   * @param groupIndex Index of the group to update
   */
  void refreshChartsAt(int groupIndex, boolean inPlace)
  {
    refreshChartsInRange(groupIndex, groupIndex, inPlace);
  }

  /**
   * Updates the charts in the areas of one group level to use the groups of another level.
   *
   * @param minIndex Level whose areas hold the charts.
   * @param maxIndex Level of the groups the charts should use.
   */
  void refreshChartsInRange(int minIndex, int maxIndex, boolean inPlace)
  {
    int i;

    if (minIndex < 0)
    {
      return;
    }
    Areas areas = this.reportDefinition.getAreas();

    i = minIndex;
    // When the area at index 1 is not a group header, a page header comes first, so group levels
    // above 0 are shifted one more.
    if ((i > 0) && (areas.getArea(1).getKind() != AreaSectionKind.groupHeader))
    {
      i++;
    }
    Sections rangeSections = new Sections();

    rangeSections.addAll(areas.getArea(i).getSections());
    // The footer partner mirrors the header from the end. For level 0, and for the last level, an
    // extra step back is taken.
    int j = areas.size() - i - 1;
    if ((i == 0) || (i == areas.size() - 2))
    {
      j--;
    }
    rangeSections.addAll(areas.getArea(j).getSections());

    int  k = rangeSections.size();
    for (int m = 0; m < k; m++)
    {
      ISection section = rangeSections.getSection(m);
      ReportObjects reportObjects = section.getReportObjects();
      int  n = reportObjects.size();
      for (int i1 = 0; i1 < n; i1++)
      {
        IReportObject reportObject = reportObjects.getReportObject(i1);

        if (!(reportObject instanceof IChartObject)) {
            continue;
        }
        IChartObject chartObject = (IChartObject)reportObject;
        ChartType chartType = chartObject.getChartDefinition().getChartType();
        if (chartType == ChartType.group)
        {
          updateGroupChart(chartObject, maxIndex, inPlace);
        }
        else if (chartType == ChartType.crossTab)
        {
          CrossTabChartUtil.syncCrossTabChart(chartObject, inPlace, this);
        }
      }
    }
  }

  /**
   * Refresh the group of the specified chart object to the specified group level.
   */
  void updateGroupChart(IChartObject io, int itemIndex, boolean inPlace)
  {
    Groups groupList = findDataDefController().getDataDefinition().getGroups();
    ChartDefinition definition = null;
    ChartObject newChart;
    if (!inPlace)
    {
      newChart = (ChartObject)io.clone(true);

    }
    else
    {
      newChart = (ChartObject)io;
    }
    definition = newChart.getChartDefinition();

    int i = itemIndex;
    if (i < 0)
    {
      // A negative index means the level is taken from the section ordinal of the chart's own
      // section.
      ISection[] section = new ISection[1];
      findMatchingObject(io, section);

      i = getReportSectionController().getSectionOrdinal(section[0]);
    }
    Groups primaryOptions = null;
    Groups secondaryOptions = null;
    if (definition.getGroups().size() > 0)
    {
      primaryOptions = definition.getGroups();
      if (definition.getSeries().size() > 0)
      {
        secondaryOptions = definition.getSeries();
      }
    }
    else
    {
      if (definition.getSeries().size() > 0)
      {
        primaryOptions = definition.getSeries();
      }
    }
    // When no group exists at this level, the chart loses its groups, series and data fields and
    // becomes a detail chart.
    if (i < groupList.size())
    {
      if (primaryOptions != null)
      {
        primaryOptions.set(0, groupList.getGroup(i));
      }
    }
    else
    {
      definition.getGroups().removeAllElements();
      definition.getSeries().removeAllElements();
      definition.getDataFields().removeAllElements();
      definition.setChartType(ChartType.detail);
    }
    if (secondaryOptions != null)
    {
      // A secondary series follows the next group level. When no deeper group exists, the series
      // is cleared.
      if (i + 1 < groupList.size())
      {
        secondaryOptions.set(0, groupList.getGroup(i + 1));
      }
      else
      {
        definition.getSeries().removeAllElements();
      }
    }
    if (inPlace == false)
    {
      try
      {
        getReportObjectController().modify(io, newChart);
      }
      catch (ReportSDKException reportSDKException)
      {
      }
    }
  }

  /**
   * Adds a group with its header and footer areas and a group name field in the header.
   *
   * @param index Index at which to put the group; out of range values add it at the end.
   * @param group Group to be added.
   * @return Index of the group.
   */
  int addGroup(int index, IGroup group)
    throws ReportSDKException
  {
    DataDefController dataDefController = findDataDefController();

    IDataDefinition dataDefinition = dataDefController.getDataDefinition();
    Groups groups = dataDefinition.getGroups();

    int targetIndex = index;
    // Negative or too-large indexes append the group. An index equal to the size is allowed and
    // also appends.
    if ((targetIndex < 0) || (targetIndex > groups.size()))
    {
      targetIndex = groups.size();
    }

    IField conditionField = group.getConditionField();

    ISection section1 = this.reportDefinition.getReportHeaderArea().getSections().getSection(0);

    IArea area1 = new Area();
    area1.setName(createGroupName(false));
    area1.setKind(AreaSectionKind.groupHeader);

    Object area1Format = new GroupAreaFormat();
    area1.setFormat((IAreaFormat)area1Format);
    ((IAreaFormat)area1Format).setEnableSuppress(false);

    ISection section2 = new Section();
    section2.setName(createSectionName(area1));
    section2.setKind(AreaSectionKind.groupHeader);
    section2.setHeight(defaultSectionHeight);
    // New group sections take the width of the report header's first section, so that area must
    // exist.
    section2.setWidth(section1.getWidth());
    area1.getSections().add(section2);

    IArea area2 = new Area();
    area2.setName(createGroupName(true));
    area2.setKind(AreaSectionKind.groupFooter);

    Object area2Format = new GroupAreaFormat();
    area2.setFormat((IAreaFormat)area2Format);
    ((IAreaFormat)area2Format).setEnableSuppress(false);

    ISection section3 = new Section();
    section3.setName(createSectionName(area2));
    section3.setKind(AreaSectionKind.groupFooter);
    section3.setHeight(defaultSectionHeight);

    section3.setWidth(section1.getWidth());
    area2.getSections().add(section3);


    Areas areas1 = new Areas();

    areas1.add(area1);
    areas1.add(area2);
    PropertyBag propertyBag = new PropertyBag();

    propertyBag.put("AreaPair", areas1);
    propertyBag.put("GroupIndex", new Integer(targetIndex));


    propertyBag.put("Group", group.clone(true));

    AddGroupRequest addGroupRequest = new AddGroupRequest();
    addGroupRequest.setController(this);
    addGroupRequest.setProperties(propertyBag);
    executeAction(addGroupRequest);


    GroupNameField groupNameField = new GroupNameField();
    groupNameField.setGroup(group);

    IFieldObject fieldObject = createFieldObject(conditionField.getType());

    fieldObject.setDataSourceName(groupNameField.getFormulaForm());

    ReportObjectController reportObjectController = getReportObjectController();
    // The group name field object is added at position 0 of the new header section, after the
    // group request has run.
    reportObjectController.add(fieldObject, section2, 0);

    return targetIndex;
  }

  /**
   * Adds an object for a resultant field.
   *
   * @param index Index at which to put the resultant field; out of range values add it at the
   * end.
   * @param field IField to be added.
   * @return Index of the field.
   */
  int addResultField(int index, IField field)
    throws ReportSDKException
  {
    int targetIndex;
    DataDefController controller = findDataDefController();

    Fields fields = controller.getDataDefinition().getResultFields();

    targetIndex = index;
    // An index equal to the size is valid here and appends the field.
    if ((targetIndex < 0) || (targetIndex > fields.size()))
    {
      targetIndex = fields.size();
    }

    // Blob fields get their own detail section and a blob object. All other types go through
    // addFieldObject.
    if (field.getType() == FieldValueType.blobField)
    {
      return addBlobFieldObject(targetIndex, field);
    }
    return addFieldObject(targetIndex, field);
  }

  /**
   * Updates all references of the field with the given field and fires change events for the
   * affected objects.
   *
   * @param oldField Field to be replaced.
   * @param replaceField IField to replace the original field.
   */
  void replaceFieldReferences(IField oldField, IField replaceField)
    throws ReportSDKException
  {
    if ((oldField == null) || (replaceField == null))
    {
      return;
    }
    String oldFormulaForm = oldField.getFormulaForm();
    Areas areas = this.reportDefinition.getAreas();

    int i = areas.size();
    for (int j = 0; j < i; j++)
    {
      Sections sections = areas.getArea(j).getSections();
      int k = sections.size();
      for (int m = 0; m < k; m++)
      {
        ReportObjects reportObjects = sections.getSection(m).getReportObjects();
        int n = reportObjects.size();
        for (int i1 = 0; i1 < n; i1++)
        {
          IReportObject reportObject = reportObjects.getReportObject(i1);
          Object oldObject;
          PropertyBag propertyBag1;
          if ((reportObject instanceof IFieldObject))
          {
            oldObject = (IFieldObject)reportObject;

            if (oldFormulaForm.equalsIgnoreCase(((IFieldObject)oldObject).getDataSourceName()))
            {
              // A summary replacement also changes the data source name. Other replacements keep
              // the name and only sync the value type.
              if ((replaceField instanceof SummaryField))
              {
                ((IFieldObject)oldObject).setFieldValueType(replaceField.getType());
                ((IFieldObject)oldObject).setDataSourceName(replaceField.getFormulaForm());
              }
              else if (((IFieldObject)oldObject).getFieldValueType() != replaceField.getType())
              {
                // the SDK's own retype of the placed object, made outside the controller so it is
                // not sent as a user edit
                final IFieldObject fieldObject = (IFieldObject)oldObject;
                new DoWithoutController(fieldObject)
                {
                  @Override
                  protected void main()
                  {
                    fieldObject.setFieldValueType(replaceField.getType());
                  }
                }.run();
              }
              PropertyBag propertyBag3 = new PropertyBag();

              propertyBag3.put("ModifyGeneric_OldName", ((IFieldObject)oldObject).getName());
              propertyBag3.put("ModifyGeneric_NewObject", ((IFieldObject)oldObject).clone(true));

              ReportDefControllerEvent event = new ReportDefControllerEvent(this, ObjectKind.REPORT_OBJECT, propertyBag3);

              dispatchEvent(ControllerEventType.MODIFIED, event);
            }
          }
          // For a summary field, only field objects are updated. Text, chart, cross-tab and
          // subreport references are skipped.
          if ((oldField instanceof ISummaryField)) {
            continue;
          }
          if ((reportObject instanceof ITextObject))
          {
            oldObject = (ITextObject)reportObject;
            if (updateTextFieldElements((ITextObject)oldObject, oldField, replaceField))
            {
              propertyBag1 = new PropertyBag();

              propertyBag1.put("ModifyGeneric_OldName", ((ITextObject)oldObject).getName());
              propertyBag1.put("ModifyGeneric_NewObject", ((ITextObject)oldObject).clone(true));
              dispatchEvent(ControllerEventType.MODIFIED, new ReportDefControllerEvent(this, ObjectKind.REPORT_OBJECT, propertyBag1));
            }
          }
          if ((reportObject instanceof IChartObject))
          {
            oldObject = (IChartObject)reportObject;
            if (chartUsesField((IChartObject)oldObject, oldField))
            {
              propertyBag1 = new PropertyBag();

              propertyBag1.put("ModifyGeneric_OldName", ((IChartObject)oldObject).getName());
              propertyBag1.put("ModifyGeneric_NewObject", ((IChartObject)oldObject).clone(true));
              dispatchEvent(ControllerEventType.MODIFIED, new ReportDefControllerEvent(this, ObjectKind.REPORT_OBJECT, propertyBag1));
            }
          }
          if ((reportObject instanceof ICrossTabObject))
          {
            oldObject = (ICrossTabObject)reportObject;
            // Both are evaluated, so the labels are rewritten in place even when the cross-tab
            // uses the field.
            if ((crossTabUsesField((ICrossTabObject)oldObject, oldField)) | (updateCrossTabLabels((ICrossTabObject)oldObject, oldField, replaceField, true)))
            {
              propertyBag1 = new PropertyBag();

              propertyBag1.put("ModifyGeneric_OldName", ((ICrossTabObject)oldObject).getName());
              propertyBag1.put("ModifyGeneric_NewObject", ((ICrossTabObject)oldObject).clone(true));
              dispatchEvent(ControllerEventType.MODIFIED, new ReportDefControllerEvent(this, ObjectKind.REPORT_OBJECT, propertyBag1));
            }
          }
          if (!(reportObject instanceof SubreportObject)) {
            continue;
          }
          oldObject = (SubreportObject)reportObject;
          if (hasSubreportLinkTo((SubreportObject)oldObject, oldField))
          {
            propertyBag1 = new PropertyBag();
            propertyBag1.put("ModifyGeneric_OldName", ((SubreportObject)oldObject).getName());
            propertyBag1.put("ModifyGeneric_NewObject", ((SubreportObject)oldObject).clone(true));
            dispatchEvent(ControllerEventType.MODIFIED, new ReportDefControllerEvent(this, ObjectKind.REPORT_OBJECT, propertyBag1));
          }
        }
      }
    }
  }

  /**
   * Re-points the percentage summaries affected by moving or removing a group and records their
   * old and new formula forms.
   */
  private void updatePercentageGroups(int fromIndex, int toIndex, PropertyBag oldOptions, PropertyBag newOptions)
  {
    if ((oldOptions == null) || (newOptions == null))
    {
      return;
    }
    if (fromIndex < toIndex)
    {
      // When moving down, the group that sits just after the source takes over its place.
      // Summaries whose percentage group equals fromIndex are re-pointed to the group at
      // fromIndex-1, or to none when that index is -1.
      updateSectionGroups(reportDefinition.getGroupHeaderArea(fromIndex + 1).getSections(), fromIndex - 1, fromIndex, true, oldOptions, newOptions);

      updateSectionGroups(reportDefinition.getGroupFooterArea(fromIndex + 1).getSections(), fromIndex - 1, fromIndex, true, oldOptions, newOptions);

      for (int i = fromIndex + 2; i <= toIndex; i++)
      {
        updateSectionGroups(reportDefinition.getGroupHeaderArea(i).getSections(), fromIndex + 1, fromIndex, true, oldOptions, newOptions);

        updateSectionGroups(reportDefinition.getGroupFooterArea(i).getSections(), fromIndex + 1, fromIndex, true, oldOptions, newOptions);
      }

    }
    else
    {
      // When moving up, only the source level's areas are scanned. Every summary whose percentage
      // group index is toIndex or more is re-pointed.
      updateSectionGroups(reportDefinition.getGroupHeaderArea(fromIndex).getSections(), toIndex - 1, toIndex, false, oldOptions, newOptions);

      updateSectionGroups(reportDefinition.getGroupFooterArea(fromIndex).getSections(), toIndex - 1, toIndex, false, oldOptions, newOptions);
    }
  }

  private void updateSectionGroups(Sections sections, int newGroupIndex, int percentageGroupIndex, boolean exactMatch, PropertyBag oldOptions, PropertyBag newOptions)
  {
    IDataDefinition dataDefinition = findDataDefController().getDataDefinition();

    IGroup group = null;
    // A negative index leaves the new group null, which clears the percentage group.
    if (newGroupIndex > -1)
    {
      group = dataDefinition.getGroups().getGroup(newGroupIndex);
    }
    int i = sections.size();
    for (int j = 0; j < i; j++)
    {
      ISection section = sections.getSection(j);

      ReportObjects reportObjects = section.getReportObjects();
      int k = reportObjects.size();
      for (int m = 0; m < k; m++)
      {
        IReportObject reportObject = reportObjects.getReportObject(m);

        if ((reportObject instanceof IFieldObject))
        {
          updateFieldGroup((IFieldObject)reportObject, group, percentageGroupIndex, exactMatch, oldOptions, newOptions);
        }
        else if ((reportObject instanceof ITextObject))
        {
          updateTextGroups((ITextObject)reportObject, group, percentageGroupIndex, exactMatch, oldOptions, newOptions);
        }
      }
    }
  }

  /**
   * Create a PropertyBag key for the specified paragraph index and element index.
   */
  private String createKey(int paragraphIndex, int elementIndex)
  {
    return paragraphIndex + "_" + elementIndex;
  }

  /**
   * Re-points the second group for percentage of a percentage summary field object.
   */
  private void updateFieldGroup(IFieldObject fieldObject, IGroup newGroup, int percentageGroupIndex, boolean exactMatch, PropertyBag oldOptions, PropertyBag newOptions)
  {
    assert (oldOptions != null);
    assert (newOptions != null);

    if (fieldObject == null)
    {
      return;
    }
    String oldFormulaForm = fieldObject.getDataSourceName();

    if (DataDefinitionHelper.isPercentageSummary(oldFormulaForm))
    {
      try
      {
        ISummaryField summary = findDataDefController().parseSummaryField(fieldObject.getDataSourceName());
        if ((summary != null) && (summary.isPercentageSummary()) && (summary.getSecondGroupForPercentage() != null))
        {
          boolean update = false;
          if (exactMatch)
          {
            // exactMatch re-points only summaries whose group index equals the given one.
            // Otherwise every index at or above it is re-pointed.
            if (summary.getSecondGroupForPercentage().getGroupIndex() == percentageGroupIndex)
            {
              update = true;
            }
          }
          else if (summary.getSecondGroupForPercentage().getGroupIndex() >= percentageGroupIndex)
          {
            update = true;
          }
          if (update)
          {
            summary.setSecondGroupForPercentage(newGroup);
            String objectName = fieldObject.getName();
            oldOptions.putStringValue(objectName, oldFormulaForm);
            newOptions.putStringValue(objectName, summary.getFormulaForm());
          }
        }

      }
      catch (ReportSDKException ex)
      {
      }
    }
  }

  /**
   * Re-points the second group for percentage of the percentage summary field elements in the
   * given text object.
   */
  private void updateTextGroups(ITextObject text, IGroup group, int percentageGroupIndex, boolean exactMatch, PropertyBag oldOptions, PropertyBag newOptions)
  {
    assert (oldOptions != null);
    assert (newOptions != null);

    if (text == null)
    {
      return;
    }
    PropertyBag oldTextBag = new PropertyBag();
    PropertyBag newTextBag = new PropertyBag();
    Paragraphs s = text.getParagraphs();
    int pCnt = s.size();
    for (int p = 0; p < pCnt; p++)
    {
      ParagraphElements es = s.getParagraph(p).getParagraphElements();
      int seCnt = es.size();
      for (int seleIdx = 0; seleIdx < seCnt; seleIdx++)
      {
        IParagraphElement paraEle = es.getParagraphElement(seleIdx);
        if (!(paraEle instanceof IParagraphFieldElement))
        {
          continue;
        }
        String oldFormulaForm = ((IParagraphFieldElement)paraEle).getDataSource();
        if ((FieldHelper.guessFieldTypeByFormulaForm(oldFormulaForm) == FieldKind.summaryField) && (DataDefinitionHelper.isPercentageSummary(oldFormulaForm)))
        {
          try
          {
            ISummaryField summary = findDataDefController().parseSummaryField(oldFormulaForm);
            if ((summary != null) && (summary.isPercentageSummary()) && (summary.getSecondGroupForPercentage() != null))
            {
              boolean update = false;
              if (exactMatch)
              {
                if (summary.getSecondGroupForPercentage().getGroupIndex() == percentageGroupIndex)
                {
                  update = true;
                }
              }
              else if (summary.getSecondGroupForPercentage().getGroupIndex() >= percentageGroupIndex)
              {
                update = true;
              }
              if (update)
              {
                String key = createKey(p, seleIdx);
                oldTextBag.putStringValue(key, oldFormulaForm);
                summary.setSecondGroupForPercentage(group);
                newTextBag.putStringValue(key, summary.getFormulaForm());
              }

            }

          }
          catch (ReportSDKException ignore)
          {
          }

        }
      }
    }
    if (!oldTextBag.isEmpty())
    {
      String objectName = text.getName();
      oldOptions.put(objectName, oldTextBag);
      newOptions.put(objectName, newTextBag);
    }
  }

  void refreshChartsUpTo(int maxIndex, boolean inPlace)
  {
    for (int i = maxIndex; i >= 0; i--)
    {
      refreshChartsInRange(i, i, inPlace);
    }
  }

  /**
   * Swaps two groups.
   *
   * @param paramInt1 Index of the group to be moved.
   * @param paramInt2 Index to move it to.
   */
  void swapGroups(final int paramInt1, final int paramInt2)
    throws ReportSDKException
  {
    DataDefController dataDefController = findDataDefController();

    IDataDefinition dataDefinition = dataDefController.getDataDefinition();
    final Groups localGroups = dataDefinition.getGroups();

    PropertyBag moveToBag = new PropertyBag();
    PropertyBag moveFromBag = new PropertyBag();
    updatePercentageGroups(paramInt1, paramInt2, moveToBag, moveFromBag);

    final IGroup localObject1 = localGroups.getGroup(paramInt1);

    // refresh the charts against the moved group order, then restore the order
    new DoWithoutController(localGroups)
    {
      @Override
      protected void main()
        throws ReportSDKException
      {
        localGroups.remove(paramInt1);
        localGroups.add(paramInt2, localObject1);

        List levelMap = new LinkedList();
        // The list maps each chart level to the group level it should use after the move. It has
        // groups+1 entries so that it covers the levels reached by i+1 indexes.
        for (int i = 0; i < localGroups.size() + 1; i++)
        {
          levelMap.add(new Integer(i));
        }
        levelMap.remove(paramInt2 + 1);
        levelMap.add(paramInt1 + 1, new Integer(paramInt2 + 1));

        // Levels are walked from the deepest affected one, max(from,to)+1, down to 0.
        for (int i = Math.max(paramInt1, paramInt2) + 1; i >= 0; i--)
        {
          ReportDefController.this.refreshChartsInRange(i, ((Integer)levelMap.get(i)).intValue(), false);
        }

        // Undoes the temporary reorder above, so the group list is left as it was before the
        // request runs.
        localGroups.remove(paramInt2);
        localGroups.add(paramInt1, localObject1);
      }
    }.run();

    PropertyBag moveToPropertyBag = new PropertyBag();
    moveToPropertyBag.put("From", new Integer(paramInt1));
    moveToPropertyBag.put("To", new Integer(paramInt2));

    PropertyBag moveFromPropertyBag = new PropertyBag();
    moveFromPropertyBag.put("From", new Integer(paramInt2));
    moveFromPropertyBag.put("To", new Integer(paramInt1));
    if (!moveToBag.isEmpty())
    {
      // The swap direction is recorded crosswise: the undo bag holds the old forms and the redo
      // bag the new forms.
      moveFromPropertyBag.put("PercentageSummaryList", moveToBag);
      moveToPropertyBag.put("PercentageSummaryList", moveFromBag);
    }
    SwapGroupsRequest swapGroupsRequest = new SwapGroupsRequest();
    swapGroupsRequest.setController(this);
    swapGroupsRequest.setBags(moveToPropertyBag, moveFromPropertyBag);
    executeAction(swapGroupsRequest);
  }

  /**
   * Moves a resultant field.
   *
   * @param fromIndex Index of the field.
   * @param toIndex Index to move it to; out of range values move it to the end.
   */
  void moveResultField(int fromIndex, int toIndex)
    throws ReportSDKException
  {
    DataDefController dataDefController = findDataDefController();

    Fields fields = dataDefController.getDataDefinition().getResultFields();

    // Unlike addResultField, an out-of-range target clamps to the last existing index, size-1.
    int targetIndex = toIndex;
    if ((targetIndex < 0) || (targetIndex >= fields.size()))
    {
      targetIndex = fields.size() - 1;
    }
    MoveResultFieldRequest moveResultFieldRequest = new MoveResultFieldRequest();
    moveResultFieldRequest.setController(findDataDefController());
    moveResultFieldRequest.setPositions(fromIndex, targetIndex);
    executeAction(moveResultFieldRequest);
  }

  /**
   * Refreshes the charts of the group levels up to the given index as if the group at that
   * index were absent.
   *
   * @param groupIndex index of the group
   */
  void reorderGroup(final int groupIndex)
    throws ReportSDKException
  {
    DataDefController dataDefController = findDataDefController();

    final Groups localGroups = dataDefController.getDataDefinition().getGroups();
    final IGroup  localIGroup = localGroups.getGroup(groupIndex);

    new DoWithoutController(localGroups)
    {
      @Override
      protected void main()
        throws ReportSDKException
      {
        localGroups.remove(groupIndex);
        ReportDefController.this.refreshChartsUpTo(groupIndex, false);
        localGroups.add(groupIndex, localIGroup);
      }
    }.run();
  }

  /**
   * Removes a group.
   *
   * @param groupIndex Index of the group.
   */
  void removeGroup(int groupIndex)
    throws ReportSDKException
  {
    DataDefController dataDefController = findDataDefController();

    Groups groups = dataDefController.getDataDefinition().getGroups();

    PropertyBag moveToBag = new PropertyBag();
    PropertyBag moveFromBag = new PropertyBag();
    // When the last group is removed, nothing sits below it, so no percentage summary needs
    // re-pointing.
    int i = groups.size() - 1;
    if (groupIndex < i)
    {
      updatePercentageGroups(groupIndex, i, moveToBag, moveFromBag);
    }
    IGroup group = groups.getGroup(groupIndex);

    Areas areas1 = this.reportDefinition.getAreas();

    Areas areas2 = new Areas();
    int j = getAreaOffset(areas1);
    // The header is at groupIndex+offset and the footer mirrors it from the end of the list. Both
    // have their sections removed before the pair is stored for undo.
    IArea area1 = areas1.getArea(groupIndex + j);
    IArea area2 = areas1.getArea(areas1.size() - 1 - groupIndex - j);
    getReportSectionController().removeAllSections(area1);
    getReportSectionController().removeAllSections(area2);
    areas2.add(area1);
    areas2.add(area2);

    ReportObjects reportObjects1 = getObjectsOfKind(ReportObjectKind.field);

    DataDefController dataDefController1 = findDataDefController();
    for (IReportObject reportObject : reportObjects1)
    {
      String str = ((IFieldObject)reportObject).getDataSourceName();

      if ((GroupNameHelper.isGroupNameField(str)) && (((GroupNameField)dataDefController1.findGroupNameField(str)).getGroup().getGroupIndex() == group.getGroupIndex()))
      {
        getReportObjectController().remove(reportObject);
      }
    }
    PropertyBag propertyBag = new PropertyBag();
    propertyBag.put("AreaPair", areas2.clone(true));
    propertyBag.put("GroupIndex", new Integer(groupIndex));


    propertyBag.put("Group", group.clone(true));
    if (!moveToBag.isEmpty())
    {
      propertyBag.put("OldPercentageSummaryList", moveToBag);
      propertyBag.put("NewPercentageSummaryList", moveFromBag);
    }
    // The group add action run backwards: its apply removes the group and its revert restores it.
    AddGroupRequest removeGroupRequest = new AddGroupRequest();
    removeGroupRequest.forward = false;
    removeGroupRequest.setController(this);
    removeGroupRequest.setProperties(propertyBag);
    executeAction(removeGroupRequest);
  }

  /**
   * Removes the objects of a resultant field, or the field itself if no object shows it.
   *
   * @param fieldIndex Index of the field.
   */
  void removeResultField(int fieldIndex)
    throws ReportSDKException
  {
    DataDefController dataDefController = findDataDefController();

    IDataDefinition dataDefinition = dataDefController.getDataDefinition();

    Fields fields = dataDefinition.getResultFields();
    IField field = fields.getField(fieldIndex);
    String str = field.getFormulaForm();

    ReportObjectController reportObjectController = getReportObjectController();

    boolean bool = false;
    Areas areas = this.reportDefinition.getAreas();
    int i = areas.size();
    for (int j = 0; j < i; j++)
    {
      Sections sections = areas.getArea(j).getSections();
      int k = sections.size();
      for (int m = 0; m < k; m++)
      {
        ReportObjects reportObjects = sections.getSection(m).getReportObjects();

        // Objects are walked backwards because removing one shifts the later ones in its section.
        for (int n = reportObjects.size() - 1; n >= 0; n--)
        {
          IReportObject reportObject = reportObjects.getReportObject(n);
          if ((reportObject instanceof IFieldObject))
          {
            IFieldObject fieldObject = (IFieldObject)reportObject;
            if (str.equalsIgnoreCase(fieldObject.getDataSourceName()))
            {
              reportObjectController.remove(fieldObject);
              bool = true;
            }
          }
          else if ((reportObject instanceof IBlobFieldObject))
          {
            IBlobFieldObject blobFieldObject = (IBlobFieldObject)reportObject;
            if (str.equalsIgnoreCase(blobFieldObject.getDataSourceName()))
            {
              reportObjectController.remove(blobFieldObject);
              bool = true;
            }
          }
        }
      }
    }
    // The field itself is removed directly only when no object showed it. Otherwise the object
    // removals are expected to carry the field along.
    if (!bool)
    {
      findDataDefController().getResultFieldController().discardField(fieldIndex);
    }
  }

  /**
   * Executes an action through the DataDefController.
   */
  void executeAction(IRequestAction requestAction)
    throws ReportSDKException
  {
    findDataDefController().recordAction(requestAction, false);
  }

  /**
   * Executes a request.
   *
   * @param requestAction Request to be executed.
   * @return Result info from processing the request. If the request failed to execute successfully
   * then an exception is thrown.
   */
  ResultInfo executeRequest(IRequestAction requestAction)
    throws ReportSDKException
  {
    RequestBase requestBase = requestAction.getRequest();

    // A failed result raises an exception. A successful one clears the undo history, because
    // remote changes cannot be undone locally.
    getRemoteAgent().initialize();

    ResultInfo resultInfo = getRemoteAgent().requestWithPriority(requestBase.getID().value(), 0, requestBase,RequestPriority.NORMAL);

    if (ResultCode.FAILED(resultInfo.getResultCode()))
    {
      ExceptionHelper.throwResultInfoException(resultInfo, getLocale());
    }

    if (getUndoManager() != null && getUndoManager().getOpenParentState() != OpenParentState.DISABLED)
    {
      getUndoManager().discardFrom(null);
    }

    return resultInfo;
  }

  public ReportObjects queryChartObjects()
  {
    assert (!isAreaEmpty());

    ReportObjects reportObjects = getObjectsByKind(ReportObjectKind.chart);
    // A deep copy is returned, so changes to it do not touch the definition.
    return (ReportObjects)reportObjects.clone(true);
  }

  /**
   * Removes all references of the given field.
   *
   * @param field Field to be removed.
   */
  void removeFieldReferences(IField field)
    throws ReportSDKException
  {
    DataDefController dataDefController = findDataDefController();
    if (dataDefController != null)
    {
      dataDefController.removeFieldReferences(field);
    }

    if (!isAreaEmpty())
    {
      ReportObjects reportObjects1 = getObjectsByKind(ReportObjectKind.chart);
      int i = reportObjects1.size();
      for (int j = 0; j < i; j++)
      {
        removeFieldFromChart((IChartObject)reportObjects1.getReportObject(j), field);
      }

      ReportObjects reportObjects2 = getObjectsByKind(ReportObjectKind.crosstab);
      int k = reportObjects2.size();
      for (int j = 0; j < k; j++)
      {
        removeFieldFromCrossTab((ICrossTabObject)reportObjects2.getReportObject(j), field);
      }

      ReportObjects reportObjects3 = getObjectsByKind(ReportObjectKind.text);
      int m = reportObjects3.size();
      for (int j = 0; j < m; j++)
      {
        removeFieldFromText((ITextObject)reportObjects3.getReportObject(j), field);
      }

      ReportObjects reportObjects4 = getObjectsByKind(ReportObjectKind.subreport);
      int n = reportObjects4.size();
      for (int j = 0; j < n; j++)
      {
        removeFieldFromSubreport((SubreportObject)reportObjects4.getReportObject(j), field);
      }
    }
  }

  /**
   * Removes all references of the field from the given subreport object.
   *
   * @param subreportObject Subreport object to be checked.
   * @param field Field to be removed.
   */
  private void removeFieldFromSubreport(SubreportObject subreportObject, IField field)
    throws ReportSDKException
  {
    if ((subreportObject == null) || (field == null))
    {
      return;
    }
    String str = field.getFormulaForm();

    SubreportObject newSubreportObject = (SubreportObject)subreportObject.clone(true);
    SubreportLinks subreportLinks = newSubreportObject.getSubreportLinks();
    if (subreportLinks == null)
    {
      return;
    }
    boolean bool = false;
    for (int i = subreportLinks.size() - 1; i >= 0; i--)
    {
      ISubreportLink subreportLink = subreportLinks.getSubreportLink(i);
      String mainReportFieldName = subreportLink.getMainReportFieldName();
      // A link is removed when it points at the field or at a summary of it. Removing from the
      // back keeps the indexes valid.
      if ((mainReportFieldName.equalsIgnoreCase(str)) || (isSummaryOf(subreportLink.getMainReportFieldName(), field.getFormulaForm())))
      {
        subreportLinks.remove(i);
        bool = true;
      }
    }
    if (bool)
    {
      getReportObjectController().modify(subreportObject, newSubreportObject);
    }
  }

  /**
   * Replaces the prefix <code>{oldName.</code> with <code>{newName.</code> in the subreport field
   * names of the links of the named subreport.
   *
   * @param subreportName Name of the subreport object.
   * @param oldName Old name.
   * @param newName New name.
   */
  void renameSubreportLinks(String subreportName, String oldName, String newName)
    throws ReportSDKException
  {
    if ((subreportName == null) || (oldName == null) || (newName == null))
    {
      return;
    }
    SubreportObject subreportObject = getSubreportController().getSubreportObject(subreportName);
    if (subreportObject != null)
    {
      SubreportLinks subreportLinks = subreportObject.getSubreportLinks();
      if ((subreportLinks != null) && (subreportLinks.size() > 0))
      {
        for (int i = subreportLinks.size() - 1; i >= 0; i--)
        {
          ISubreportLink subreportLink = subreportLinks.getSubreportLink(i);
          String subreportFieldName = subreportLink.getSubreportFieldName();
          StringBuffer oldPrefix = new StringBuffer("{");
          oldPrefix.append(oldName);
          oldPrefix.append(".");

          if ((subreportFieldName != null) && (subreportFieldName.startsWith(oldPrefix.toString())))
          {
            StringBuffer newFieldName = new StringBuffer("{");
            newFieldName.append(newName);
            // The part of the name after the old prefix is kept, starting at its dot. "{old.x}"
            // becomes "{new.x}".
            newFieldName.append(subreportFieldName.substring(oldPrefix.length() - 1));
            subreportLink.setSubreportFieldName(newFieldName.toString());
          }
        }
      }
    }
  }

  /**
   * Apply field mapping info to the list of subreport links for the subreport object of the given
   * name.
   *
   * @param subreportName Name of the subreport object.
   * @param mappings Field mappings to apply.
   */
  void applyFieldMappings(String subreportName, FieldMappingInfos mappings)
    throws ReportSDKException
  {
    if ((subreportName == null) || (mappings == null))
    {
      return;
    }
    SubreportObject subreportObject = getSubreportController().getSubreportObject(subreportName);
    if (subreportObject != null)
    {
      for (int i = 0; i < mappings.size(); i++)
      {
        IFieldMappingInfo mappingInfo = mappings.getFieldMappingInfo(i);
        String sourceField = mappingInfo.getSourceField();
        String targetField = mappingInfo.getTargetField();
        if ((targetField == null) || (targetField.length() <= 0))
        {
          continue;
        }
        SubreportLinks subreportLinks = subreportObject.getSubreportLinks();
        if ((subreportLinks == null) || (subreportLinks.size() <= 0))
        {
          continue;
        }
        for (int j = subreportLinks.size() - 1; j >= 0; j--)
        {
          ISubreportLink subreportLink = subreportLinks.getSubreportLink(j);
          // Links are renamed on the live subreport object, with no event fired.
          if (sourceField.equalsIgnoreCase(subreportLink.getSubreportFieldName()))
          {
            subreportLink.setSubreportFieldName(targetField);
          }
        }
      }
    }
  }

  /**
   * Removes the links of the named subreport that use the given subreport field or a summary of
   * it.
   *
   * @param subreportName Name of the subreport object.
   * @param fieldName Subreport field whose links are removed.
   */
  void removeSubreportLinks(String subreportName, String fieldName)
    throws ReportSDKException
  {
    if ((subreportName == null) || (fieldName == null))
    {
      return;
    }
    SubreportObject subreportObject1 = null;

    ReportObjects reportObjects = getObjectsByKind(ReportObjectKind.subreport);
    // When no name matches, the variable stays null and no links are checked.
    for (int i = 0; i < reportObjects.size(); i++)
    {
      SubreportObject candidate = (SubreportObject)reportObjects.getReportObject(i);
      if (candidate.getSubreportName().equals(subreportName))
      {
        subreportObject1 = candidate;
        break;
      }
    }
    if (subreportObject1 != null)
    {
      ReportDefController reportDefController = getSubreportClientDocument(subreportName).getReportDefController();

      boolean bool = false;
      SubreportObject subreportObject = (SubreportObject)subreportObject1.clone(true);
      SubreportLinks subreportLinks = subreportObject.getSubreportLinks();
      if ((subreportLinks != null) && (subreportLinks.size() > 0))
      {
        for (int j = subreportLinks.size() - 1; j >= 0; j--)
        {
          ISubreportLink subreportLink = subreportLinks.getSubreportLink(j);
          String subreportFieldName = subreportLink.getSubreportFieldName();
          // The summary check runs on the subreport's own controller, because the field names
          // belong to that subreport.
          if ((subreportFieldName.equalsIgnoreCase(fieldName)) || (reportDefController.isSummaryOf(subreportFieldName, fieldName)))
          {
            subreportLinks.remove(j);
            bool = true;
          }
        }
      }
      if (bool)
      {
        getReportObjectController().modify(subreportObject1, subreportObject);
      }
    }
  }

  public void removeChartObject(IChartObject chartObject)
    throws ReportSDKException
  {
    checkDesignRights();
    if (chartObject == null)
    {
      throw new IllegalArgumentException();
    }
    if (!isAreaEmpty())
    {
      getReportObjectController().remove(chartObject);
    }
    else
    {
      RemoveReportObjectAction rcr = new RemoveReportObjectAction();
      rcr.setController(this);
      rcr.setReportObject(chartObject);
      executeRequest(rcr);
      dispatchEvent(ControllerEventType.REMOVED, new ReportDefControllerEvent(this, ObjectKind.REPORT_OBJECT, chartObject));
    }
  }

  /**
   * Reverses the addition of a group.
   *
   * @param propertyBag The following properties are used: <li>GroupIndex <li>Group
   * <li>NewPercentageSummaryList
   */
  void undoAddGroup(PropertyBag propertyBag)
    throws ReportSDKException
  {
    int i = ((Integer)propertyBag.get("GroupIndex")).intValue();
    IGroup group = (IGroup)propertyBag.get("Group");
    propertyBag.get("AreaPair");

    DataDefController dataDefController = findDataDefController();

    int j = dataDefController.getDataDefinition().getGroups().size() - 1;
    if (i < j)
    {
      updatePercentageSummaries(propertyBag.get("NewPercentageSummaryList"), i + 1, j);
    }

    Areas areas2 = this.reportDefinition.getAreas();
    int k = areas2.size();
    int m = getAreaOffset(areas2);
    // The footer at the mirrored end index is removed before the header, so the header index still
    // refers to the unchanged list.
    areas2.remove(k - 1 - i - m);
    areas2.remove(i + m);

    dataDefController.dispatchEvent(ControllerEventType.REMOVING, new DataDefControllerEvent(dataDefController, ActionKind.KIND_2, i, -1, group));

    GroupController groupController = dataDefController.getGroupController();
    groupController.removeGroupFromList(i);

    dataDefController.dispatchEvent(ControllerEventType.REMOVED, new DataDefControllerEvent(dataDefController, ActionKind.KIND_2, i, -1, group));

    dataDefController.getReportDefController().refreshChartsUpTo(i, true);
  }

  @Override
  void detachDocument(IReportClientDocument reportClientDocument)
  {
    this.documentListener.detachDocument(reportClientDocument);

    this.documentListener.reportDefController = null;
  }

  void detachChannel(CommunicationChannel communicationChannel)
  {
    this.documentListener.removeChannelListener(communicationChannel);
  }

  void setReportDefinition(IReportDefinition definition)
  {
    this.reportDefinition = ((ReportDefinition)definition);

    if (definition != null)
    {
      // A new generator is made whenever a non-null definition is set. A null definition keeps the
      // old generator.
      this.nameGenerator = new KindNamer();
    }
  }

  public boolean validateNameID(String name)
  {
    try
    {
      validateName(name, ReportSDKError.failed);
      return true;

    }
    catch (Exception exception)
    {
      return false;
    }
  }

  void validateName(String name, ReportSDKError reportSDKError)
    throws ReportSDKException
  {
    // An empty name raises an error. The first character must be a letter and the rest letters,
    // digits or underscores.
    if (name.length() == 0)
    {
      ReportDefControllerException.throwReportDefControllerException(reportSDKError.value(), SDKResourceManager.getString("Error_NoObjectName",getLocale()));
    }

    int i = name.length();
    for (int j = 0; j < i; j++)
    {
      char c = name.charAt(j);
      if (j == 0)
      {
        if (!isNameStart(c))
        {
          ReportDefControllerException.throwReportDefControllerException(reportSDKError.value(), SDKResourceManager.getString("Error_IllegalStartChar",getLocale()));
        }
      }
      else if (!isNamePart(c))
      {
        ReportDefControllerException.throwReportDefControllerException(reportSDKError.value(), SDKResourceManager.getString("Error_IllegalChar",getLocale()));
      }
    }
  }

  /**
   * Determines if the given character is valid as the first letter of a name. A name must start
   * with alphabetical character.
   *
   * @param ch The character to test for validity.
   * @return <b>true</b> if a valid name start character, otherwise <b>false</b>.
   */
  static boolean isNameStart(char ch)
  {
    return Character.isLetter(ch);
  }

  /**
   * Determines if the given character is valid as a part of a name. A name must consist of
   * letters, digits or underscores.
   *
   * @param ch The character to test for validity.
   * @return <b>true</b> if a valid name char, otherwise <b>false</b>.
   */
  static boolean isNamePart(char ch)
  {
    return (Character.isLetterOrDigit(ch)) || (ch == '_');
  }

  /**
   * Queries the report definition for report objects of a certain kind. Charts and cross-tabs
   * are only looked for in report and group header and footer areas.
   *
   * @param reportObjectKind The kind of object, or <code>null</code> for all objects.
   * @return A ReportObjects object containing the report objects of that kind.
   */
  private ReportObjects getObjectsByKind(ReportObjectKind reportObjectKind)
  {
    ReportObjects reportObjects = new ReportObjects();

    if (this.reportDefinition != null)
    {
      Areas areas = this.reportDefinition.getAreas();

      int i = areas.size();
      for (int j = 0; j < i; j++)
      {
        IArea area = areas.getArea(j);

        // Charts and cross-tabs are gathered only from report and group header and footer areas.
        if (((reportObjectKind == ReportObjectKind.chart) || (reportObjectKind == ReportObjectKind.crosstab)) && (area.getKind() != AreaSectionKind.reportHeader) && (area.getKind() != AreaSectionKind.reportFooter) && (area.getKind() != AreaSectionKind.groupHeader)
                && (area.getKind() != AreaSectionKind.groupFooter))
        {
          continue;
        }
        Sections sections = area.getSections();
        int k = sections.size();
        for (int m = 0; m < k; m++)
        {
          ISection section = sections.getSection(m);

          ReportObjects reportObjects1 = section.getReportObjects();
          int n = reportObjects1.size();
          for (int i1 = 0; i1 < n; i1++)
          {
            IReportObject reportObject = reportObjects1.getReportObject(i1);
            if (reportObjectKind == null)
            {
              reportObjects.add(reportObject);
            }
            else if (reportObject.getKind() == reportObjectKind)
            {
              reportObjects.add(reportObject);
            }
          }
        }
      }
    }
    return reportObjects;
  }

  /**
   * Retrieves a copy of all the report objects.
   *
   * @preconditions.c areaEmpty() == false;
   * @return A ReportObjects object containing copies of all the report objects.
   */
  ReportObjects getAllObjects()
  {
    assert (!isAreaEmpty());

    ReportObjects reportObjects = getObjectsByKind(null);
    return (ReportObjects)reportObjects.clone(true);
  }

  /**
   * Retrieves the report objects whose kind is specified by the input parameter.
   *
   * @param reportObjectKind The kind of object.
   * @preconditions.c areaEmpty() == false;
   * @return A ReportObjects object containing all the report objects specified by
   * <code>reportObjectKind</code>.
   */

  ReportObjects getObjectsOfKind(ReportObjectKind reportObjectKind)
  {
    assert (!isAreaEmpty());

    return getObjectsByKind(reportObjectKind);
  }

  /**
   * @param areas Areas of the report definition.
   * @return <code>2</code> if the second area is the page header, <code>1</code> otherwise.
   */
  int getAreaOffset(Areas areas)
  {
    // Index 1 is read without a size check, so the areas must hold at least two entries.
    IArea area = areas.getArea(1);
    int i = 1;
    if (area.getKind() == AreaSectionKind.pageHeader)
    {
      i = 2;
    }
    return i;
  }

  /**
   * Update the group name field objects and summary field references of the given group when the
   * condition field or the date condition of the group has changed.
   *
   * @param oldGroup Group being modified.
   * @param newGroup Modified group.
   */
  void updateGroupReferences(IGroup oldGroup, IGroup newGroup)
    throws ReportSDKException
  {
    IGroupOptions oldOptions = oldGroup.getOptions();
    IField oldGroupCondition = oldGroup.getConditionField();
    IGroupOptions changeOptions = newGroup.getOptions();
    // A changed condition field triggers the update, as does a date-condition change on the same
    // condition field of a date, time, date-time or boolean type.
    boolean modifiedOptions = !DataDefinitionHelper.areEqualFields(oldGroupCondition, newGroup.getConditionField());
    FieldValueType conditionType = oldGroupCondition.getType();
    // On the same field, any other condition type returns early here, so no group name field or summary is touched.
    if (!modifiedOptions && (conditionType != FieldValueType.dateField) && (conditionType != FieldValueType.dateTimeField) && (conditionType != FieldValueType.timeField) && (conditionType != FieldValueType.booleanField))
    {
      return;
    }
    if (((oldOptions instanceof IDateGroupOptions)) && ((changeOptions instanceof IDateGroupOptions)) && (((IDateGroupOptions)oldOptions).getDateCondition() != ((IDateGroupOptions)changeOptions).getDateCondition()))
    {
      modifiedOptions = true;
    }
    if (!modifiedOptions)
    {
      return;
    }
    Areas reportAreas = reportDefinition.getAreas();
    Groups fullGroups = findDataDefController().getDataDefinition().getGroups();
    int groupIndex = fullGroups.findIndexOf(oldGroup);
    if (groupIndex >= 0)
    {
      GroupNameField group = new GroupNameField();
      group.setGroup(oldGroup);
      String groupFormula = group.getFormulaForm();
      group.setGroup(newGroup);
      String newGroupFormula = group.getFormulaForm();

      Areas areas = new Areas();
      IArea oldGroupHeader = reportDefinition.getGroupHeaderArea(groupIndex);
      IArea oldGroupFooter = reportDefinition.getGroupFooterArea(groupIndex);
      areas.add(oldGroupHeader);
      areas.add(oldGroupFooter);
      int tmpAreaCount = areas.size();
      for (int areaIndex = 0; areaIndex < tmpAreaCount; areaIndex++)
      {
        Sections tmpSections = areas.getArea(areaIndex).getSections();
        int tmpSectionCount = tmpSections.size();
        for (int sectionIndex = 0; sectionIndex < tmpSectionCount; sectionIndex++)
        {
          ReportObjects fieldObjects = tmpSections.getSection(sectionIndex).getReportObjects();
          for (int fieldIndex = fieldObjects.size() - 1; fieldIndex >= 0; fieldIndex--)
          {
            IReportObject tmpObject = fieldObjects.getReportObject(fieldIndex);
            if ((tmpObject instanceof IFieldObject) && (groupFormula.equalsIgnoreCase(((IFieldObject) tmpObject).getDataSourceName())))
            {
              ((IFieldObject) tmpObject).setDataSourceName(newGroupFormula);
            }
          }
        }
      }
    }
    if (groupIndex >= 0)
    {
      int offset = getAreaOffset(reportAreas);
      int tmpAreaIndex = groupIndex + offset;
      Areas areas = new Areas();
      String groupHeaderAreaName = reportAreas.getArea(tmpAreaIndex).getName();
      String groupFooterAreaName = reportAreas.getArea(reportAreas.size() - tmpAreaIndex - 1).getName();
      // the areas of the changed group and of all groups nested inside it
      for (int groupAreaIndex = groupIndex; groupAreaIndex <= (fullGroups.size() - 1); groupAreaIndex++)
      {
        int areaIndex = groupAreaIndex + offset;
        areas.add(reportAreas.getArea(areaIndex));
        areas.add(reportAreas.getArea(reportAreas.size() - areaIndex - 1));
      }
      int affectedAreaCount = areas.size();
      for (int areaIndex = 0; areaIndex < affectedAreaCount; areaIndex++)
      {
        IArea tmpArea = areas.getArea(areaIndex);
        Sections tmpSections = tmpArea.getSections();
        int tmpSectionCount = tmpSections.size();
        for (int sectionIndex = 0; sectionIndex < tmpSectionCount; sectionIndex++)
        {
          ReportObjects objects = tmpSections.getSection(sectionIndex).getReportObjects();
          for (int fieldIndex = objects.size() - 1; fieldIndex >= 0; fieldIndex--)
          {
            IReportObject tmpObject = objects.getReportObject(fieldIndex);
            if ((tmpObject instanceof IFieldObject))
            {
              IFieldObject fo = (IFieldObject) tmpObject;
              String summaryFormula = fo.getDataSourceName();
              if (FieldHelper.guessFieldTypeByFormulaForm(summaryFormula) == FieldKind.summaryField)
              {
                ISummaryField summary = findDataDefController().parseSummaryField(summaryFormula);
                if (summary != null)
                {
                  SummaryField modifiedSummary = (SummaryField) summary.clone(true);
                  // A summary's own group is re-pointed only in the changed group's own header or
                  // footer. Its percentage group is re-pointed in all the collected areas.
                  if (((tmpArea.getName().equalsIgnoreCase(groupHeaderAreaName)) || (tmpArea.getName().equalsIgnoreCase(groupFooterAreaName))) && (DataDefinitionHelper.areEqualGroups(oldGroup, summary.getGroup())))
                  {
                    modifiedSummary.setGroup(newGroup);
                  }
                  if (DataDefinitionHelper.areEqualGroups(oldGroup, summary.getSecondGroupForPercentage()))
                  {
                    modifiedSummary.setSecondGroupForPercentage(newGroup);
                  }
                  fo.setDataSourceName(modifiedSummary.getFormulaForm());
                }
              }
            }
          }
        }
      }
    }
  }

}
