/*
 * Keeps the report layout (areas, sections and report objects) in step with the data definition
 * owned by DataDefController: when result fields or groups are added, moved, changed or removed,
 * it places, rebinds, rewrites or deletes the dependent field, text, chart, cross-tab and
 * subreport objects. Undoable changes are packed into PropertyBag-driven actions and handed to
 * DataDefController.perform, while performDirect and getObjectFromServer talk to the remote agent
 * directly and discard the undo history. Group headers and footers live as mirrored pairs in one
 * area list, located through calcFirstGroupAreaOffset, and several flows first record or simulate
 * a change and only then perform the action. setDataDefController and setReportDefinition must be
 * called before most methods, which dereference both fields, and listeners are notified through
 * fireOnEvent.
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

import org.apache.log4j.Logger;

public class ReportDefController extends ActionControllerBase
{

    /**
     * Logs the chart modifications and percentage-summary parses that fail but are caught rather
     * than propagated.
     */
    private static final Logger logger = Logger.getLogger(ReportDefController.class);
    /**
     * Owning document, used to reach the subreport controller and subreport documents;
     * getSubreportController returns null while it is null.
     */
    ReportClientDocument m_reportClientDocument = null;
    /**
     * Layout being edited; while it is null or has no areas, isReportDefEmpty is true and methods
     * either go to the remote agent or, as getReportObjects does, fetch the definition from the
     * server and store it here.
     */
    IReportDefinition                m_ReportDefinition          = null;
    /**
     * Source of candidate names for getNextObjectName; only setReportDefinition creates it, and
     * only for a non-null definition.
     */
    private TypeNameCreator                  m_NameService               = null;
    /**
     * Owner of the data definition; most methods read groups, sorts or result fields through it
     * and route undoable actions through its perform, so it must be set before they run.
     */
    private DataDefController                m_DataDefController         = null;
    /**
     * Relays events between this controller and document or channel listeners; addListener for a
     * document gives it a back reference to this controller.
     */
    private ReportDefControllerEventProxy    m_EventProxy                = new ReportDefControllerEventProxy();

    // Default Height/Width for blob field, string field, etc.
    static int                        FIELD_DEFAULT_WIDTH         = 2000;
    /**
     * Height given to each section created here: the new detail section of a blob field and the
     * single section of each new group header and footer area.
     */
    static int                        FIELD_SECTION_DEFAULT_HEIGHT = 250;
    static int                        BLOBFIELD_DEFAULT_HEIGHT    = 2000;
    static int                        CHART_DEFAULT_TOP           = 216;
    static int                        CHART_DEFAULT_LEFT          = 2492;

    /**
     * Joins a paragraph index and an element index into keys such as "2_5" (paragraph 2, element
     * 5); createParagraphElememtID builds them and updatePercentageSummariesInTextObject splits
     * them at the first separator.
     */
    private static final String       PARAGRAPH_ELEMENT_SEPARATOR   = "_";

	/**
	 * Binds the controller to its document; the definition and data definition controller are set
	 * later through their setters.
	 */
	ReportDefController(ReportClientDocument d){
        m_reportClientDocument = d;
    }
	
	SubreportController getSubreportController(){		
		// Without a document there is no subreport controller to return.
		if (m_reportClientDocument == null) return null;
		return m_reportClientDocument.internalGetSubreportController();
	}


    /**
     * @param index
     * @param field
     * @return index
     * @throws ReportSDKException
     */
    private int addBlobField(int index, IField field) throws ReportSDKException
    {
        // A fresh ReportObjectController supplies the rectangle for the new object within its
        // section.
        ReportObjectController objController = this.getReportObjectController();

        // Create new field object.
        BlobFieldObject fieldObj = new BlobFieldObject();
        // The blob object is bound to the field by its formula form, the same string
        // onDataDefRemoveResultField later compares to find it.
        fieldObj.setDataSourceName(field.getFormulaForm());

                
        // Only database fields can be shown as blob objects; any other kind raises an internal
        // error before anything is added.
        if (field.getKind() == FieldKind.DBField)
        {
        }
        else
            ReportDefControllerException.throwReportDefControllerException(-2147215357,
                SDKResourceManager.getString("Error_Internal", getLocale()));

        // Add new section and new field object.
        IArea detailArea = getAreaByKind(AreaSectionKind.detail);
        

        // Each blob field gets a new detail section of its own instead of sharing the first one,
        // appended after the existing detail sections (position -1).
        ISection addSection = new Section();

        addSection.setName(getNextSectionName(detailArea));
        addSection.setKind(AreaSectionKind.detail);
        addSection.setHeight(FIELD_SECTION_DEFAULT_HEIGHT);
        this.getReportSectionController().add(addSection, detailArea, -1);
        // The section is fetched back by name so the rectangle, height and object count below are
        // read from the section held by the report definition rather than from addSection.
        ISection section = this.findSectionByName(addSection.getName());

        fieldObj.setName(getFieldObjectName(field));

        // rect holds left, top, right and bottom, followed by the section height the object needs;
        // e.g. {120, 0, 2120, 2000, 2100} gives width 2000, height 2000 and a section set to 2100.
        int[] rect = objController.getFieldObjectRect(section, field);
        fieldObj.setLeft(rect[0]);
        fieldObj.setTop(rect[1]);
        fieldObj.setWidth(rect[2] - rect[0]);
        fieldObj.setHeight(rect[3] - rect[1]);

        // The height is changed only when it differs, and through the section controller so the
        // change is handled like other section edits.
        if (section.getHeight() != rect[4])
            this.getReportSectionController().setProperty(section, "Height", new Integer(rect[4]));

        // One action carries both the result field at FieldIndex and the new object, each passed
        // through clone(true) rather than by reference.
        AddResultFieldObjectAction action = new AddResultFieldObjectAction();
        
        PropertyBag objProps = new PropertyBag();
        objProps.put("InsDelGeneric_HostName", section.getName()); // Section name
        objProps.put("Field", field.clone(true));

        objProps.put("FieldIndex", new Integer(index));
        objProps.put("InsDelGeneric_Object", fieldObj.clone(true));

        // Using the current object count as the insert position appends the object after those
        // already in the section.
        objProps.put("InsDelGeneric_Index", new Integer(section.getReportObjects().size()));

        action.setController(this);
        action.setParam(objProps);

        // perform hands the action to DataDefController.perform, so the addition takes part in
        // undo.
        this.perform(action);

        // The index is returned unchanged; onDataDefAddResultField has already clamped it.
        return index;

    }

    /**
     * Add chart object at the first section of the report definition area.
     * @param chartObj
     * @throws ReportSDKException
     */
    public void addChartObject(IChartObject chartObj) throws ReportSDKException
    {
        // The create right is checked before any argument check.
        checkCreateReportRight();

        if (chartObj == null)
            throw new IllegalArgumentException();

        // With a local definition the chart is placed like any report object; otherwise it is sent
        // straight to the server.
        if (this.isReportDefEmpty() == false)
        {
            IReportDefinition repDef = this.getReportDefinition();
            ReportObjectController objCtrl = this.getReportObjectController();

            IArea area = null;
            int groupIndex = chartObj.getChartGroupIndex();

            // Maps the chart's area value to an area: 1 the report header, 3 and 5 the group
            // header and footer for the chart's group index, 8 the report footer; any other value
            // leaves area null.
            switch (chartObj.getChartReportArea().value())
            {
                case 1:
                    area = repDef.getReportHeaderArea();
                    break;

                case 3:
                    area = repDef.getGroupHeaderArea(groupIndex);
                    break;

                case 5:
                    area = repDef.getGroupFooterArea(groupIndex);
                    break;

                case 8:
                    area = repDef.getReportFooterArea();
                    break;

                default:
                    break;
            }

            // A null area means the chart's area value is not one handled above, or the group
            // lookup gave null, and the add is refused with an exception.
            if (area == null)
                ReportDefControllerException.throwReportDefControllerException(
                    -2147467231,
                    SDKResourceManager.getString("Error_ObjectCannotBeAdded", this.getLocale()));

            // The chart goes into the first section of the chosen area and is appended at its end
            // (-1).
            ISection section = area.getSections().getSection(0);
            objCtrl.add(chartObj, section, -1);
        }
        else
        {
            // Without a local definition the add is sent at once through performDirect, which also
            // discards the undo history, and listeners get the added event from here.
            AddChartObjectAction action = new AddChartObjectAction();
            action.setController(this);
            action.setParam(chartObj);
            this.performDirect(action);

            fireOnEvent(
                EventType.added,
                new ReportDefControllerEvent(this, ReportDefChangeType.reportObject, chartObj));
        }
    }

    /**
     * Create a new field object of field value type.
     * @param fieldValueType
     * @return the new field object.
     */
    protected IFieldObject createFieldObject(FieldValueType fieldValueType)
    {
        IFieldObject fieldObj = new FieldObject();

        // The value type decides both the format defaults set below and the kind of value the
        // object shows.
        fieldObj.setFieldValueType(fieldValueType);

        IFieldFormat fmt = fieldObj.getFieldFormat();
        IObjectFormat fmtObj = fieldObj.getFormat();

        // Persistent memo values are allowed to grow vertically, since their length is not fixed.
        if (fieldValueType == FieldValueType.persistentMemoField)
            fmtObj.setEnableCanGrow(true);

        // Value types 0 through 7 get the numeric symbols of the controller locale, types 10 and
        // 15 get its AM/PM strings and 15 is also limited to the date part; other types keep their
        // defaults.
        switch (fieldValueType.value())
        {
            case 0 :
            case 1 :
            case 2 :
            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :

                INumericFieldFormat fmtNum = fmt.getNumericFormat();
                // Symbols follow the controller locale, e.g. a German locale yields ',' as decimal
                // and '.' as grouping separator.
                DecimalFormatSymbols dfs = new DecimalFormatSymbols(this.getLocale());

                // $ . ,
                fmtNum.setCurrencySymbol(dfs.getCurrencySymbol());
                // Each separator is a single char, wrapped into a one-character string for the
                // format.
                fmtNum.setDecimalSymbol(new String(new char[] { dfs.getDecimalSeparator()}));
                fmtNum.setThousandSymbol(new String(new char[] { dfs.getGroupingSeparator()}));
                break;

            case 10 :

                ITimeFieldFormat fmtTime1 = fmt.getTimeFormat();
                // getAmPmStrings returns two entries, AM first and PM second.
                String[] strs = new DateFormatSymbols(this.getLocale()).getAmPmStrings();
                fmtTime1.setAMString(strs[0]);
                fmtTime1.setPMString(strs[1]);
                break;

            case 15 :

                ITimeFieldFormat fmtTime2 = fmt.getTimeFormat();
                String[] strs2 = new DateFormatSymbols(this.getLocale()).getAmPmStrings();
                fmtTime2.setAMString(strs2[0]);
                fmtTime2.setPMString(strs2[1]);
                fmt.getDateTimeFormat().setDateTimeOrder(DateTimeOrder.dateOnly);
                break;

            default:
        }

        return fieldObj;
    }

    private int addField(int index, IField field) throws ReportSDKException
    {
        IDataDefinition dataDef = this.m_DataDefController.getDataDefinition();
        ReportObjectController objController = this.getReportObjectController();

        // The object's formats are initialised from the field's value type before it is bound to
        // the field.
        IFieldObject fieldObj = this.createFieldObject(field.getType());

        fieldObj.setDataSourceName(field.getFormulaForm());

        ISection section = null;

        // Picks the target section by field kind: kinds 1 to 3 go to the first detail section,
        // summaries (5) to the first section of their group's footer, running totals (7) to a
        // group footer or the detail; any other kind leaves section null.
        switch (field.getKind().value())
        {
            case 1 :
            case 2 :
            case 3 :
                IArea detailArea = getAreaByKind(AreaSectionKind.detail);
                section = detailArea.getSections().getSection(0);
                break;

            case 5 :
                // The footer index is one-based here: a summary on the first group gives 1, while
                // a summary without a group, or whose group is not found (-1), gives 0.
                IGroup groupSummary = ((ISummaryField) field).getGroup();
                int groupIndex = 0;
                if (groupSummary != null)
                    groupIndex = dataDef.getGroups().findIndexOf(groupSummary) + 1;
                section =
                    ChartSideEffectManager.getFooterArea(getReportDefinition(), groupIndex
                        ).getSections().getSection(0);
                break;

            case 7 :
                IRunningTotalField rts = (IRunningTotalField) field;
                // running totals evaluated on a group go to that group's footer
                if (rts.getEvaluateConditionType().value() == 2)
                {
                    // The evaluate condition is cast to IGroup only after the condition-type
                    // check; its one-based index selects the footer exactly as for summaries.
                    IGroup groupRT = (IGroup) rts.getEvaluateCondition();
                    int groupIndexRT = 0;
                    if (groupRT != null)
                        groupIndexRT = dataDef.getGroups().findIndexOf(groupRT) + 1;
                    section =
                        ChartSideEffectManager.getFooterArea(getReportDefinition(), groupIndexRT
                                ).getSections().getSection(0);
                }
                else
                {
                    IArea detailAreaRT = getAreaByKind(AreaSectionKind.detail);
                    section = detailAreaRT.getSections().getSection(0);
                }
                break;

            default :
        }
        
        // When no section fits, no action is performed at all, yet the index is still returned to
        // the caller.
        if (section != null)
        {
            fieldObj.setName(this.getFieldObjectName(field));
            // Section name and code are set on the object itself as well as passed as the host
            // name in the action bag.
            fieldObj.setSectionName(section.getName());
            fieldObj.setSectionCode(section.getSectionCode());

            // Same rectangle contract as in addBlobField: left, top, right, bottom, then the
            // section height needed.
            int[] rect = objController.getFieldObjectRect(section, field);
            fieldObj.setLeft(rect[0]);
            fieldObj.setTop(rect[1]);
            fieldObj.setWidth(rect[2] - rect[0]);
            fieldObj.setHeight(rect[3] - rect[1]);

            if (section.getHeight() != rect[4])
                this.getReportSectionController().setProperty(section, "Height", new Integer(rect[4]));

            AddResultFieldObjectAction action = new AddResultFieldObjectAction();

            PropertyBag objProps = new PropertyBag();
            objProps.put("InsDelGeneric_HostName", section.getName()); // Section name
            objProps.put("Field", field.clone(true));

            objProps.put("FieldIndex", new Integer(index));
            objProps.put("InsDelGeneric_Object", fieldObj.clone(true));

            // Appends the object at the end of the section's object list.
            objProps.put("InsDelGeneric_Index", new Integer(section.getReportObjects().size()));

            action.setController(this);
            action.setParam(objProps);

            this.perform(action);
        }

        return index;
    }

    /**
     * Applies a group header/footer pair and its group from the bag keys GroupIndex, Group and
     * AreaPair (header at 0, footer at 1), plus OldPercentageSummaryList when onDataDefRemoveGroup
     * stored one.
     */
    void addGroupAreaPairInternal(PropertyBag pb) throws ReportSDKException
    {

        int groupIndex = ((Integer) pb.get("GroupIndex")).intValue();
        IGroup group = (IGroup) pb.get("Group");
        Areas areas = (Areas) pb.get("AreaPair");

        Areas repAreas = this.m_ReportDefinition.getAreas();
        // The area count is taken before either insertion, so both insertion indexes refer to the
        // old list.
        int tmpRepAreaCnt = repAreas.size();
        // Data definition listeners see adding and added around the group insertion itself.
        m_DataDefController.fireOnEvent(EventType.adding, new DataDefControllerEvent(m_DataDefController,
            DataDefChangeType.group, groupIndex, -1, group));

        m_DataDefController.getGroupController().addGroupInternal(groupIndex, group);

        m_DataDefController.fireOnEvent(EventType.added, new DataDefControllerEvent(m_DataDefController,
            DataDefChangeType.group, groupIndex, -1, group));

        // The offset is 2 when the second area is a page header, else 1.
        int offsetToFirstGA = this.calcFirstGroupAreaOffset(repAreas);

        // The footer, lying after the header, is inserted first so the header index stays valid.
        // With RH, PH, GH1, GH2, D, GF2, GF1, PF, RF (9 areas) and groupIndex 1: footer goes to
        // 9-1-2=6, header to 1+2=3, giving mirrored positions 3 and 7 in the 11-area list.
        repAreas.add(tmpRepAreaCnt - groupIndex - offsetToFirstGA, areas.getArea(1).clone(true)); // Group Footer
        repAreas.add(groupIndex + offsetToFirstGA, areas.getArea(0).clone(true)); // Group Header

        int groupsSize = m_DataDefController.getDataDefinition().getGroups().size();
        // The group has already been added, so the last index is the count minus one.
        int indexOfLastGroup = groupsSize - 1;

        // Percentage summaries only need rewriting when groups follow the inserted one; e.g. 4
        // groups and groupIndex 1 update the areas of groups 2 through 3.
        if (groupIndex < indexOfLastGroup) {
            updatePercentageSummariesInGroups(pb.get("OldPercentageSummaryList"), groupIndex + 1, indexOfLastGroup);
        }

    }

    @Override
    void addListener(IReportClientDocument reportDoc)
    {
        // The back reference is set before registering so events reaching the proxy can be routed
        // to this controller; removeListener clears it after unregistering.
        m_EventProxy.m_ReportDefController = this;
        m_EventProxy.addListener(reportDoc);
    }

    void addListener(CommunicationChannel commChannel)
    {
        m_EventProxy.addListener(commChannel);
    }

    public void applyReportStyle(ReportStyle reportStyle) throws ReportSDKException
    {
        // The modify right is checked even when the style is none.
        checkModifyReportRight();
        
        // ReportStyle.none skips the server round trip; only the style is recorded and a changed
        // event fired.
        if (reportStyle != ReportStyle.none)
        {
            // A missing remote agent is reported as a server exception, since the format request
            // cannot be sent.
            if (this.getRemoteAgent() == null)
                ReportSDKServerException.throwReportSDKServerException(-2147217387,
                    SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));

            // Queued requests are flushed first so the server formats the current state.
            this.getRemoteAgent().flushSync();

            fireOnEvent(
                EventType.changing,
                new ReportDefControllerEvent(this, ReportDefChangeType.definition, reportStyle));

            // The server formats the report using the current result fields of the data
            // definition.
            ResultInfo res = this.getRemoteAgent().send(
                RequestID.autoFormatReport.value(),
                reportStyle.value(),
                m_DataDefController.getDataDefinition().getResultFields(),
                RequestPriority.NORMAL);

            if (ResultCode.FAILED(res.getResultCode()))
                ExceptionHelper.throwResultInfoException(res, this.getLocale());

            // No Undoable Action
            if (this.getUndoManager() != null)
                this.getUndoManager().discardFrom(null);
        }
        m_ReportDefinition.setReportStyle(reportStyle);

        fireOnEvent(EventType.changed, new ReportDefControllerEvent(this, ReportDefChangeType.definition, reportStyle));

        m_ReportDefinition.setReportStyle(reportStyle);
    }

    /**
     * Create a request obejct.
     * @param hostName
     * @param obj
     * @param index
     * @return a request object.
     */
    PropertyBag createRequestObject(String hostName, Object obj, int index)
    {
        // Builds the generic insert/delete bag; the index is stored only together with an object,
        // so a null object yields at most a host name entry.
        PropertyBag objProps = new PropertyBag();

        if (hostName != null)
            objProps.put("InsDelGeneric_HostName", hostName); // Section name

        if (obj != null)
            objProps.put("InsDelGeneric_Object", obj);

        if (obj != null)
            objProps.put("InsDelGeneric_Index", new Integer(index));

        return objProps;
    }

    /**
     * Find the area by the name.
     * @param areaName
     * @return the area or null if not existing.
     * @throws ReportSDKException
     */
    IArea findAreaByName(String areaName) throws ReportSDKException
    {
        // A null name throws NullPointerException and an empty one a controller exception;
        // otherwise areas are compared case-insensitively and the first match is returned.
        if (areaName == null)
            throw new NullPointerException();

        if (areaName.length() == 0)
            ReportDefControllerException.throwReportDefControllerException(
                -2147213286,
                SDKResourceManager.getString("Error_NoObjectName", this.getLocale()));

        Areas areas = m_ReportDefinition.getAreas();
        for (int i = 0, total = areas.size(); i < total; i++)
        {
            IArea area = areas.getArea(i);

            if (areaName.equalsIgnoreCase(area.getName()))
                return area;
        }

        return null;
    }
    
    
    public IReportObject findObjectByName(String string)
    {
        return m_ReportDefinition.findObjectByName(string);
    }

    
    public ISection findSectionByName(String sectionName)
    {
        return m_ReportDefinition.findSectionByName(sectionName);
    }

    @Override
    void fireOnEvent(EventType event, EventObject eo) throws ReportSDKException
    {
        // Only ReportDefControllerEvent instances are accepted; anything else throws
        // IllegalArgumentException.
        if (eo instanceof ReportDefControllerEvent == false)
            throw new IllegalArgumentException();

        ReportDefControllerEvent rdcEvent = (ReportDefControllerEvent) eo;

        // Listeners are read by position and the vector size is re-read on every pass.
        for (int i = 0; i < this.getControllerEventListeners().size(); i++)
        {
            IReportDefControllerEventListener listener = (IReportDefControllerEventListener) getControllerEventListeners()
                .elementAt(i);

            // Event values map to callbacks: 1 adding, 0 added, 4 changing, 3 changed, 7 moving, 6
            // moved, 9 removing, 8 removed; other values are ignored.
            switch (event.value())
            {
                case 1 :
                    listener.onAdding(rdcEvent);
                    break;
                case 0 :
                    listener.onAdded(rdcEvent);
                    // Completed add, change and remove events mark the data definition modified
                    // once per listener, so with no listener registered nothing is marked; move
                    // events never mark it.
                    this.m_DataDefController.setDataDefModified(true);
                    break;
                case 4 :
                    listener.onChanging(rdcEvent);
                    break;
                case 3 :
                    listener.onChanged(rdcEvent);
                    this.m_DataDefController.setDataDefModified(true);
                    break;
                case 7 :
                    listener.onMoving(rdcEvent);
                    break;
                case 6 :
                    listener.onMoved(rdcEvent);
                    break;
                case 9 :
                    listener.onRemoving(rdcEvent);
                    break;
                case 8 :
                    listener.onRemoved(rdcEvent);
                    this.m_DataDefController.setDataDefModified(true);
                    break;
                default :
            }
        }
    }

    private IArea getAreaByKind(AreaSectionKind kind)
    {
        // Returns the first area of the given kind in layout order, or null when there is none.
        Areas areas = m_ReportDefinition.getAreas();

        for (int i = 0, total = areas.size(); i < total; i++)
        {
            IArea area = areas.getArea(i);
            if (area.getKind() == kind)
                return area;
        }
        return null;
    }

    DataDefController getDataDefController()
    {
        // Returns the controller given to setDataDefController, or null before that call.
        return m_DataDefController;
    }

    /**
     * Get the field object name from the field.
     * @param field
     * @return the field object name.
     */
    String getFieldObjectName(IField field)
    {
        // Builds a unique object name from the field's localized short name: invalid characters
        // are dropped, an empty result falls back to an entry of TypeNameCreator.names, and a
        // counter is appended, e.g. "Order Date" becomes OrderDate1, or OrderDate2 if OrderDate1
        // is taken.
        String tempObjName = field.getShortName(this.getLocale());
        String objName = getQualifiedName(tempObjName);

        if ((objName == null) || (objName.length() == 0))
            objName = TypeNameCreator.names[3];

        return this.getNextQualifiedName(objName);
    }

    private String getGroupAreaName(boolean bFooterArea) throws ReportSDKException
    {
        // Yields GroupHeaderN or GroupFooterN with the lowest N from 1 not used by any area,
        // section or object.
        String tempAreaName = "Group";

        if (bFooterArea)
            tempAreaName += "Footer";
        else
            tempAreaName += "Header";

        return getNextQualifiedName(tempAreaName);
    }

    /**
     * Get next non-duplicate object name by some rules.
     * @return a next non-duplicate object name.
     */
    String getNextObjectName(ReportObjectKind reportObjectKind)
    {
        // Keeps asking the name service until it returns a name no area, section or object uses;
        // the service exists only after setReportDefinition with a non-null definition.
        while (true)
        {
            String name = m_NameService.getNextTypeName(reportObjectKind.value());
            if (this.isObjectExist(name) == false)
                return name;
        }
    }

    String getNextQualifiedName(String baseName)
    {
        // Tries baseName1, baseName2 and so on, returning the first unused name; isObjectExist
        // compares case-insensitively, so Detail1 also blocks DETAIL1.
        int i = 1;
        while (true)
        {
            String tempName = baseName + i;
            if (this.isObjectExist(tempName) == false)
                return tempName;
            i++;
        }

    }

    String getNextSectionName(IArea area)
    {
        // Section names derive from the area name, or from the area kind text when the area has
        // none; e.g. area GroupHeader2 gives GroupHeader2Section1.
        String baseName = area.getName();

        if ((baseName == null) || (baseName.length() == 0))
            baseName = area.getKind().toString();

        return getNextQualifiedName(baseName + "Section");
    }

    /**
     * Get qualified name from a base name.
     * Characters that are not valid in a name are dropped.
     * @param strName
     * @return a qualified name.
     */
    static String getQualifiedName(String strName)
    {
        // Skips characters until the first letter, then keeps only letters, digits and
        // underscores; e.g. "1st Qty-2" becomes "stQty2". A string without any letter gives an
        // empty result, and a null input throws NullPointerException.
        StringBuilder builder = new StringBuilder();

        boolean first = true;

        int intLength = strName.length();
        char ch;
        for (int i = 0; i < intLength; i++)
        {
            ch = strName.charAt(i);
            if (first)
            {
                if (isValidFirstCharForName(ch))
                {
                    builder.append(ch);
                    first = false;
                }
            }
            else
            {
                if (isValidCharForName(ch))
                    builder.append(ch);
            }
        }

        return builder.toString();
    }

    /**
     * Create a new controller object controlling report area.
     * @return a report area controller.
     */
    public ReportAreaController getReportAreaController()
    {
        // Each call creates a new controller bound to this instance.
        return new ReportAreaController(this);
    }

    /**
     * @return the <CODE>IReportDefinition</CODE> object of the report.
     * @see com.jalrolor.sdk.occa.report.definition.IReportDefinition
     */
    public IReportDefinition getReportDefinition()
    {
        return m_ReportDefinition;
    }

    /**
     * Create a new controller object controlling report object.
     * @return the report object controller.
     */
    public ReportObjectController getReportObjectController()
    {
        return new ReportObjectController(this);
    }

    /**
     * Create a new controller object controlling report section.
     * @return the section controller.
     */
    public ReportSectionController getReportSectionController()
    {
        return new ReportSectionController(this);
    }

    /**
     * Find the group for the section.
     * @param section
     * @return the group containing the section or null if not existing.
     */
    public IGroup getGroupForSection(ISection section)
    {
        // Group numbers are one-based: number 1 maps to group 0, and 0 or less means the section
        // belongs to no group.
        int groupNumber = this.getReportSectionController().getGroupNumberForSection(section);
        return (groupNumber > 0) ? m_DataDefController.getDataDefinition().getGroups().getGroup(groupNumber - 1) : null;
    }

    /**
     * @return the <CODE>ReportStyle</CODE> object of the report.
     * @see com.jalrolor.sdk.occa.report.definition.ReportStyle
     */
    public ReportStyle getReportStyle()
    {
        return m_ReportDefinition.getReportStyle();
    }

    /**
     * Get the index of the area.
     * @param area
     * @return index -1 if not existing or >= 0 if existing.
     */
    int indexOfArea(IArea area)
    {
        // Areas are matched with hasContent rather than ==, and the first matching position is
        // returned.
        Areas areas = m_ReportDefinition.getAreas();
        for (int i = 0, total = areas.size(); i < total; i++)
        {
            if (area.hasContent(areas.getArea(i)))
                return i;
        }
        return -1;
    }

    int indexOfFieldObjectByFieldName(String strFieldName, ISection[] outSections)
    {
        // Finds the first field or blob object bound to the name, case-insensitively, writes its
        // section to outSections[0] and returns its index within that section; -1 leaves
        // outSections unchanged. An empty out array throws NullPointerException.
        if (outSections.length == 0)
            throw new NullPointerException();

        Areas areas = m_ReportDefinition.getAreas();
        for (int ia = 0, at = areas.size(); ia < at; ia++)
        {
            IArea area = areas.getArea(ia);
            Sections sections = area.getSections();
            for (int is = 0, st = sections.size(); is < st; is++)
            {
                ISection section = sections.getSection(is);
                ReportObjects repObjs = section.getReportObjects();
                for (int io = 0, ot = repObjs.size(); io < ot; io++)
                {
                    IReportObject obj = repObjs.getReportObject(io);
                    if (obj instanceof IFieldObject)
                    {
                        IFieldObject fieldObj = (IFieldObject) obj;
                        // Field objects are compared on getDataSource, blob objects on
                        // getDataSourceName.
                        if (strFieldName.equalsIgnoreCase(fieldObj.getDataSource()))
                        {
                            outSections[0] = section;
                            return io;
                        }
                    }
                    else if (obj instanceof IBlobFieldObject)
                    {
                        IBlobFieldObject fieldObj = (IBlobFieldObject) obj;
                        if (strFieldName.equalsIgnoreCase(fieldObj.getDataSourceName()))
                        {
                            outSections[0] = section;
                            return io;
                        }
                    }
                }
            }
        }
        return -1;
    }

    int indexOfObject(IReportObject inObject, ISection[] outSections)
    {
        // An object matches only when its name is equal ignoring case and hasContent also holds,
        // so a same-named object with other content is skipped.
        if ((outSections.length == 0) || (inObject == null))
            throw new NullPointerException();

        Areas areas = m_ReportDefinition.getAreas();
        for (int ia = 0, at = areas.size(); ia < at; ia++)
        {
            IArea area = areas.getArea(ia);
            Sections sections = area.getSections();
            for (int is = 0, st = sections.size(); is < st; is++)
            {
                ISection section = sections.getSection(is);
                ReportObjects repObjs = section.getReportObjects();
                for (int io = 0, ot = repObjs.size(); io < ot; io++)
                {
                    IReportObject obj = repObjs.getReportObject(io);
                    if (inObject.getName().equalsIgnoreCase(obj.getName()) && inObject.hasContent(obj))
                    {
                        outSections[0] = section;
                        return io;
                    }
                }
            }
        }
        return -1;
    }

    int indexOfObjectByName(String strName, ISection[] outSections)
    {
        // Name-only variant: the first object whose name equals strName ignoring case wins, in
        // area, section and object order.
        if ((outSections.length == 0) || (strName == null))
            throw new NullPointerException();

        Areas areas = m_ReportDefinition.getAreas();
        for (int ia = 0, at = areas.size(); ia < at; ia++)
        {
            IArea area = areas.getArea(ia);
            Sections sections = area.getSections();
            for (int is = 0, st = sections.size(); is < st; is++)
            {
                ISection section = sections.getSection(is);
                ReportObjects repObjs = section.getReportObjects();
                for (int io = 0, ot = repObjs.size(); io < ot; io++)
                {
                    IReportObject obj = repObjs.getReportObject(io);
                    if (strName.equalsIgnoreCase(obj.getName()))
                    {
                        outSections[0] = section;
                        return io;
                    }
                }
            }
        }
        return -1;
    }

    int indexOfSection(ISection section, IArea[] outAreas)
    {
        // Returns the section's index within its area and stores that area in outAreas[0], or -1
        // when no area holds a match.
        if (outAreas.length == 0)
            throw new NullPointerException();

        Areas areas = m_ReportDefinition.getAreas();
        for (int i = 0, total = areas.size(); i < total; i++)
        {
            IArea area = areas.getArea(i);
            Sections sections = area.getSections();
            for (int n = 0, m = sections.size(); n < m; n++)
            {
                if (section.hasContent(sections.getSection(n)))
                {
                    outAreas[0] = area;
                    return n;
                }
            }

        }

        return -1;
    }

    private boolean isSubreportObjectDependsOnField(SubreportObject subreportObj, IField field)
    {
        // True when any link of the subreport uses the field, by formula form, as its main report
        // field.
        if ((subreportObj == null) || (field == null))
            return false;

        String fieldName = field.getFormulaForm();

        // Links are read from a clone, leaving the stored subreport object untouched.
        SubreportObject subObj = (SubreportObject) subreportObj.clone(true);

        SubreportLinks subLinks = subObj.getSubreportLinks();
        if (subLinks == null)
            return false;

        int linkCount = subLinks.size();

        for (int i = linkCount - 1; i >= 0; i--)
        {
            ISubreportLink link = subLinks.getSubreportLink(i);
            if (link.getMainReportFieldName().equalsIgnoreCase(fieldName))
                return true;
        }

        return false;
    }

    private boolean isChartDependsOnField(IChartObject chartObj, IField field)
    {
        if ((chartObj == null) || (field == null))
            return false;

        // Checks in order the label field, every group and series condition field and every data
        // field; the first hit returns true.
        IChartDefinition chartDef = chartObj.getChartDefinition();
        String fieldFormula = field.getFormulaForm();

        IField chartField = chartDef.getLabelField();

        if ((chartField != null) && (fieldFormula.equalsIgnoreCase(chartField.getFormulaForm())))
            return true;

        GridConditions grid;
        int size;
        IGridCondition condition;
        int i;

        grid = chartDef.getGroups();
        if (grid != null)
        {
            size = grid.size();

            for (i = 0; i < size; i++)
            {
                condition = grid.getCondition(i);

                if (fieldFormula.equalsIgnoreCase(condition.getGroup().getConditionField().getFormulaForm()))
                    return true;
            }
        }

        grid = chartDef.getSeries();
        if (grid != null)
        {
            size = grid.size();

            for (i = 0; i < size; i++)
            {
                condition = grid.getCondition(i);

                if (fieldFormula.equalsIgnoreCase(condition.getGroup().getConditionField().getFormulaForm()))
                    return true;
            }
        }

        Fields fields = chartDef.getDataFields();
        if (fields != null)
        {
            size = fields.size();

            for (i = 0; i < size; i++)
            {
                chartField = fields.getField(i);

                if (fieldFormula.equalsIgnoreCase(chartField.getFormulaForm()))
                    return true;

                // A summary data field also counts when it summarizes the field, as decided by the
                // summary field controller.
                if ((chartField instanceof ISummaryField)
                    && m_DataDefController.getSummaryFieldController().isSummarizedField(field, (ISummaryField) chartField))
                    return true;
            }
        }

        return false;
    }

    void updateChartObjectOnRemoveField(IChartObject chartObj, IField field) throws ReportSDKException
    {
        if ((chartObj == null) || (field == null))
            return;

        boolean bChangeChart = false;

        String fieldFormula = field.getFormulaForm();

        // All edits go to a clone; the chart is replaced through modify only when something
        // changed, so an unaffected chart produces no action.
        IChartObject newChartObj = (IChartObject) chartObj.clone(true);
        IChartDefinition chartDef = newChartObj.getChartDefinition();
        IField chartField = chartDef.getLabelField();

        if ((chartField != null) && (fieldFormula.equalsIgnoreCase(chartField.getFormulaForm())))
        {
            bChangeChart = true;
            chartDef.setLabelField(null);
        }

        GridConditions grid;
        int size;
        IGridCondition condition;
        int i;

        // Only the first group condition on the field is removed and the loop stops there, so the
        // index shift caused by remove never matters.
        grid = chartDef.getGroups();
        if (grid != null)
        {
            size = grid.size();

            for (i = 0; i < size; i++)
            {
                condition = grid.getCondition(i);

                if (fieldFormula.equalsIgnoreCase(condition.getGroup().getConditionField().getFormulaForm()))
                {
                    bChangeChart = true;
                    grid.remove(i);
                    break;
                }
            }
        }

        // Series conditions follow the same first-match rule as group conditions.
        GridConditions series = chartDef.getSeries();
        if (series != null)
        {
            size = series.size();

            for (i = 0; i < size; i++)
            {
                condition = series.getCondition(i);

                if (fieldFormula.equalsIgnoreCase(condition.getGroup().getConditionField().getFormulaForm()))
                {
                    bChangeChart = true;
                    series.remove(i);
                    break;
                }
            }
        }

        Fields fields = chartDef.getDataFields();
        if (fields != null)
        {
            // Remove data fields in reverse order
            for (i = fields.size() - 1; i >= 0; i--)
            {
                // Walking backwards means removing index i never shifts a data field not yet
                // visited.
                chartField = fields.getField(i);

                if (fieldFormula.equalsIgnoreCase(chartField.getFormulaForm()))
                {
                    bChangeChart = true;
                    fields.remove(i);
                }
                else if ((chartField instanceof ISummaryField)
                    && m_DataDefController.getSummaryFieldController().isSummarizedField(field, (ISummaryField) chartField))
                {
                    bChangeChart = true;

                    // If the sort field for a grid condition in the
                    // chart refers to a summary field which refers
                    // to the report's summarized field, which
                    // we are about to delete, then reset the sort
                    // field to the grid condition's group field.
                    GridConditions allGrids = new GridConditions();
                    // Group and series conditions are pooled; a condition whose sort field has the
                    // same formula form, compared case-sensitively here, gets an ascending sort on
                    // its own group field.
                    allGrids.addAll(grid);
                    allGrids.addAll(series);
                    for (int j = 0; j < allGrids.size(); j++)
                    {
                        condition = allGrids.getCondition(j);
                        if (condition.getSort().getSortField().getFormulaForm().equals(chartField.getFormulaForm()))
                        {
                            ISort newSort = new Sort();
                            newSort.setSortField(condition.getGroup().getConditionField());
                            newSort.setDirection(SortDirection.ascendingOrder);
                            condition.setSort(newSort);
                        }
                    }

                    fields.remove(i);
                }
            }
        }

        if (bChangeChart)
            this.getReportObjectController().modify(chartObj, newChartObj);
    }

    boolean isCrossTabDefinitionDependsOnField(ICrossTabObject crossTabObj, IField field) throws ReportSDKException
    {
        if ((field == null) || (crossTabObj == null))
            return false;

        // True when the field is a row or column group field or a summary cell field, or is
        // summarized by a cell's summary or running total field.
        ICrossTabDefinition crossTabDef = crossTabObj.getCrossTabDefinition();
        String fieldFormula = field.getFormulaForm();

        GridConditions rowInfos = crossTabDef.getRowGroups();
        if (rowInfos != null)
        {
            int infoCount = rowInfos.size();
            for (int i = 0; i < infoCount; i++)
            {
                IGridCondition rowInfo = rowInfos.getCondition(i);
                IField rowField = rowInfo.getGroup().getConditionField();

                if (fieldFormula.equalsIgnoreCase(rowField.getFormulaForm()))
                    return true;
            }
        }

        GridConditions colInfos = crossTabDef.getColumnGroups();
        if (colInfos != null)
        {
            int infoCount = colInfos.size();
            for (int i = 0; i < infoCount; i++)
            {
                IGridCondition colInfo = colInfos.getCondition(i);
                IField colField = colInfo.getGroup().getConditionField();

                if (fieldFormula.equalsIgnoreCase(colField.getFormulaForm()))
                    return true;
            }
        }

        CrossTabSummaries cellInfos = crossTabDef.getSummaryFields();
        if (cellInfos != null)
        {
            int infoCount = cellInfos.size();
            for (int i = 0; i < infoCount; i++)
            {
                IField cellField = cellInfos.getSummary(i).getSummaryField();

                if (fieldFormula.equalsIgnoreCase(cellField.getFormulaForm()))
                    return true;

                if ((cellField instanceof ISummaryField)
                    && m_DataDefController.getSummaryFieldController().isSummarizedField(field, (ISummaryField) cellField))
                    return true;

                if ((cellField instanceof IRunningTotalField)
                    && m_DataDefController.getRunningTotalFieldController().isSummarizedField(field, (IRunningTotalField) cellField))
                    return true;
            }
        }

        return false;
    }

    void updateCrossTabObjectOnRemoveField(ICrossTabObject crossTabObj, IField field) throws ReportSDKException
    {
        if ((field == null) || (crossTabObj == null))
            return;

        String fieldFormula = field.getFormulaForm();

        ICrossTabDefinition crossTabDef = crossTabObj.getCrossTabDefinition();
        GridConditions rowInfos = crossTabDef.getRowGroups();

        // Row groups, column groups and summaries are each walked backwards and removed through
        // the cross-tab controller, so indexes still to be visited stay valid.
        if (rowInfos != null)
            for (int i = rowInfos.size() - 1; i >= 0; i--)
            {
                IGridCondition rowInfo = rowInfos.getCondition(i);
                IField rowField = rowInfo.getGroup().getConditionField();

                if (fieldFormula.equalsIgnoreCase(rowField.getFormulaForm()))
                    getReportObjectController().getCrossTabObjectController().removeRowGroup(crossTabObj, i);
            }

        GridConditions colInfos = crossTabDef.getColumnGroups();

        if (colInfos != null)
            for (int i = colInfos.size() - 1; i >= 0; i--)
            {
                IGridCondition colInfo = colInfos.getCondition(i);
                IField colField = colInfo.getGroup().getConditionField();

                if (fieldFormula.equalsIgnoreCase(colField.getFormulaForm()))
                    getReportObjectController().getCrossTabObjectController().removeColumnGroup(crossTabObj, i);
            }

        CrossTabSummaries cellInfos = crossTabDef.getSummaryFields();

        if (cellInfos != null)
            for (int i = cellInfos.size() - 1; i >= 0; i--)
            {
                IField cellField = cellInfos.getSummary(i).getSummaryField();

                if (fieldFormula.equalsIgnoreCase(cellField.getFormulaForm()))
                    getReportObjectController().getCrossTabObjectController().removeSummary(crossTabObj, i);
                else if ((cellField instanceof ISummaryField) && m_DataDefController.getSummaryFieldController().isSummarizedField(field, (ISummaryField) cellField))
                    getReportObjectController().getCrossTabObjectController().removeSummary(crossTabObj, i);
            }

        // Labels showing the field are then edited on clones (inPlace false) and replaced through
        // modifyEmbeddedObject.
        this.updateCrossTabLabelTextObjectOnFieldChange(crossTabObj, field, null, false);
    }

    private boolean updateCrossTabLabelTextObjectOnFieldChange(ICrossTabObject crossTabObj, IField oldField, IField newField, boolean inPlace) throws ReportSDKException
    {
        // Runs the row pass, then the column pass, and reports whether either changed something;
        // both passes always run.
        boolean changed = false;
        boolean onRow = true;
        if (this.updateCrossTabLabelTextObjectOnFieldChange(crossTabObj, oldField, newField, onRow, inPlace)) changed = true;
        if (this.updateCrossTabLabelTextObjectOnFieldChange(crossTabObj, oldField, newField, !onRow, inPlace)) changed = true;
        return changed;
    }

    private boolean updateCrossTabLabelTextObjectOnFieldChange(ICrossTabObject crossTabObj, IField oldField, IField newField, boolean onRow, boolean inPlace) throws ReportSDKException
    {
        boolean changed = false;
        GridConditions groups;
        if (onRow)
        {
            groups = crossTabObj.getCrossTabDefinition().getRowGroups();
        }
        else
        {
            groups = crossTabObj.getCrossTabDefinition().getColumnGroups();
        }
        CrossTabSummaries summaries = crossTabObj.getCrossTabDefinition().getSummaryFields();
        ICrossTabFormat format = crossTabObj.getCrossTabFormat();
        int nSummaries = 0;
        if (summaries != null)
        {
            nSummaries = summaries.size();
        }

        if (groups != null)
            for (int i = 0, cnt = groups.size(); i <= cnt; i++)
            {
                // The loop runs to cnt inclusive: formats 0 to cnt-1 carry group subtotal labels
                // and format cnt carries the group label; e.g. two row groups visit formats 0, 1
                // and 2.
                if (format != null)
                {
                    ICrossTabGroupFormat groupFormat;
                    if (onRow)
                    {
                        groupFormat = format.getRowFormat(i);
                    }
                    else
                    {
                        groupFormat = format.getColumnFormat(i);
                    }

                    if (i < cnt)
                    {
                        ITextObject gsubLabel = groupFormat.getGroupSubTotalLabel();
                        if (gsubLabel != null)
                        {
                            // In place, the label object itself is edited with newField; otherwise
                            // a clone is edited with no new field, which removes the field's
                            // elements, and swapped in through the cross-tab controller.
                            if (inPlace)
                            {
                                changed |= this.updateTextObjectOnFieldChange(gsubLabel, oldField, newField);
                            }
                            else
                            {
                                ITextObject tobjNew = (ITextObject) gsubLabel.clone(true);
                                changed = this.updateTextObjectOnFieldChange(tobjNew, oldField, null);
                                if (changed)
                                {
                                    getReportObjectController().getCrossTabObjectController().modifyEmbeddedObject(crossTabObj, gsubLabel, tobjNew);
                                }
                            }
                        }
                    }
                    else
                    {
                        ITextObject glabel = (ITextObject) groupFormat.getGroupLabel();
                        if (glabel != null)
                        {
                            if (inPlace)
                            {
                                changed |= this.updateTextObjectOnFieldChange(glabel, oldField, newField);
                            }
                            else
                            {
                                ITextObject tobjNew = (ITextObject) glabel.clone(true);
                                changed = this.updateTextObjectOnFieldChange(tobjNew, oldField, null);
                                if (changed)
                                {
                                    getReportObjectController().getCrossTabObjectController().modifyEmbeddedObject(crossTabObj, glabel, tobjNew);
                                }
                            }
                        }
                    }

                    // && binds tighter than ||, so this reads (onRow and vertical) or (not onRow
                    // and horizontal): summary labels are handled on rows when summaries run
                    // vertically and on columns when horizontally.
                    if (onRow &&
                        format.getCrossTabStyle().getSummarizedFieldDirection() == SummarizedFieldDirection.vertical ||
                        !onRow &&
                        format.getCrossTabStyle().getSummarizedFieldDirection() == SummarizedFieldDirection.horizontal)
                    {
                        // One summary label per summary field, indexed like the summaries.
                        for (int j = 0; j < nSummaries; ++j)
                        {
                            ITextObject slabel = groupFormat.getGroupSummaryLabel(j);
                            if (slabel != null)
                            {
                                if (inPlace)
                                {
                                    changed |= this.updateTextObjectOnFieldChange(slabel, oldField, newField);
                                }
                                else
                                {
                                    ITextObject tobjNew = (ITextObject) slabel.clone(true);
                                    changed = this.updateTextObjectOnFieldChange(tobjNew, oldField, null);
                                    if (changed)
                                    {
                                        getReportObjectController().getCrossTabObjectController().modifyEmbeddedObject(crossTabObj, slabel, tobjNew);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        return changed;
    }

    void notifyTextObjectChangedOnFieldName(String strFieldName) throws ReportSDKException
    {
        // Text objects are gathered live, after fetching the definition from the server if it is
        // empty; each one with a field element bound to the name gets one changed event, and the
        // nested scan stops at its first hit.
        ReportObjects repObjs = this.getReportObjectsByKind(ReportObjectKind.text);

        for (int i = 0, cnt = repObjs.size(); i < cnt; i++)
        {
            ITextObject tobj = (ITextObject) repObjs.getReportObject(i);

            Paragraphs ps = tobj.getParagraphs();
            boolean bFound = false;

            for (int j = 0; j < ps.size(); j++)
            {
                ParagraphElements pes = ps.getParagraph(j).getParagraphElements();

                for (int k = 0; k < pes.size(); k++)
                {
                    IParagraphElement pe = pes.getParagraphElement(k);
                    if ((pe instanceof IParagraphFieldElement)
                        && strFieldName.equalsIgnoreCase(((IParagraphFieldElement) pe).getDataSource()))
                    {
                        bFound = true;
                        break;
                    }
                }
                if (bFound)
                    break;
            }

            if (bFound)
            {
                PropertyBag sp = new PropertyBag();
                sp.put("ModifyGeneric_OldName", tobj.getName());
                // The bag holds the text object itself, not a clone, unlike onDataDefModifyField.
                sp.put("ModifyGeneric_NewObject", tobj);

                this.fireOnEvent(

                    EventType.changed, new ReportDefControllerEvent(this, ReportDefChangeType.reportObject, sp));

            }
        }
    }

    void updateTextObjectOnRemoveField(ITextObject textObj, IField field) throws ReportSDKException
    {
        if ((field == null) || (textObj == null))
            return;

        boolean bChanged = false;
        // The clone is stripped of elements for the field, and the original is replaced through
        // modify only if an element was removed.
        ITextObject newTextObj = (ITextObject) textObj.clone(true);

        bChanged = this.updateTextObjectOnFieldChange(newTextObj, field, null);

        if (bChanged)
        {
            this.getReportObjectController().modify(textObj, newTextObj);
        }
    }

    private boolean updateTextObjectOnFieldChange(ITextObject textObj, IField oldField, IField newField) throws ReportSDKException
    {
        if ((oldField == null) || (textObj == null))
            return false;

        boolean bChanged = false;

        String fieldFormula = oldField.getFormulaForm();

        Paragraphs paragraphs = textObj.getParagraphs();
        for (int i = 0; i < paragraphs.size(); i++)
        {
            ParagraphElements paragraphElements = paragraphs.getParagraph(i).getParagraphElements();

            // Elements are visited backwards so removing index j never shifts one not yet visited.
            for (int j = paragraphElements.size() - 1; j >= 0; j--)
            {
                IParagraphElement paragraphElem = paragraphElements.getParagraphElement(j);

                if (paragraphElem instanceof IParagraphFieldElement)
                {
                    IParagraphFieldElement paragraphFieldElem = (IParagraphFieldElement) paragraphElem;
                    if (fieldFormula.equalsIgnoreCase(paragraphFieldElem.getDataSource()))
                    {
                        // With a new field the element stays and its format is adapted to the new
                        // value type; without one the element is deleted.
                        if (newField != null)
                        {
                            IFieldFormat fmt = paragraphFieldElem.getFieldFormat();
                            FieldHelper.updateFieldFormatWithFieldValueType(fmt, newField.getType());
                            paragraphFieldElem.setFieldFormat(fmt);
                        }
                        else
                            paragraphElements.remove(j);

                        bChanged = true;
                    }
                    else if ((newField == null)
                        && this.isFieldUsedInSummary(paragraphFieldElem.getDataSource(), oldField.getFormulaForm()))
                    {
                        // On removal, elements showing a summary of the removed field are deleted
                        // too.
                        paragraphElements.remove(j);
                        bChanged = true;
                    }
                }
            }
        }

        return bChanged;
    }

    private boolean isFieldUsedInSummary(String summaryField, String field) throws ReportSDKException
    {
        // Works on formula forms only: the first string must look like a summary and the second
        // like a database or formula field, else false. The summary is rebuilt from its form and
        // matches when its primary or secondary summarized field has the second form, ignoring
        // case.
        if (FieldHelper.guessFieldTypeByFormulaForm(summaryField) != FieldKind.summaryField)
            return false;

        if ((FieldHelper.guessFieldTypeByFormulaForm(field) != FieldKind.DBField)
            && (FieldHelper.guessFieldTypeByFormulaForm(field) != FieldKind.formulaField))
            return false;

        ISummaryField sField = m_DataDefController.createSummaryFieldFromFormulaForm(summaryField);
        if (sField == null)
            return false;

        if ((sField.getSummarizedField() != null)
            && field.equalsIgnoreCase(sField.getSummarizedField().getFormulaForm()))
            return true;

        if ((sField.getSecondarySummarizedField() != null)
            && field.equalsIgnoreCase(sField.getSecondarySummarizedField().getFormulaForm()))
            return true;

        return false;
    }

    /**
     * Tells whether an area, section or report object with the name exists.
     * @param strObjName object name
     * @return false if not found, true if existing.
     */
    public boolean isObjectExist(String strObjName)
    {
        // Areas, sections and report objects share one name space here, compared
        // case-insensitively; a null name is never found, while a missing definition throws
        // NullPointerException.
        if (m_ReportDefinition == null)
            throw new NullPointerException();

        if (strObjName == null)
            return false;

        Areas areas = m_ReportDefinition.getAreas();
        for (int ia = 0, at = areas.size(); ia < at; ia++)
        {
            IArea area = areas.getArea(ia);

            if (strObjName.equalsIgnoreCase(area.getName()))
                return true;

            Sections sections = area.getSections();
            for (int is = 0, st = sections.size(); is < st; is++)
            {
                ISection section = sections.getSection(is);

                if (strObjName.equalsIgnoreCase(section.getName()))
                    return true;

                ReportObjects repObjs = section.getReportObjects();
                for (int io = 0, ot = repObjs.size(); io < ot; io++)
                {
                    IReportObject obj = repObjs.getReportObject(io);
                    if (strObjName.equalsIgnoreCase(obj.getName()))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Tells whether the report definition is empty (missing or without areas).
     * @return true if it is empty.
     */
    boolean isReportDefEmpty()
    {
        return ((m_ReportDefinition == null) || (m_ReportDefinition.getAreas().size() == 0));
    }

    /**
     * Replace a chart object by a modified one.
     * @param oldObject
     * @param newObject
     * @throws ReportSDKException
     */
    public void modifyChartObject(IChartObject oldObject, IChartObject newObject) throws ReportSDKException
    {
        checkModifyReportRight();

        if ((oldObject == null) || (newObject == null))
            throw new IllegalArgumentException();

        if (this.isReportDefEmpty() == false)
        {
            ReportObjectController objCtrl = getReportObjectController();

            AreaSectionKind oldKind = oldObject.getChartReportArea();
            AreaSectionKind newKind = newObject.getChartReportArea();

            // Changing the chart's group index is always refused; the area may only change between
            // report header and footer or between group header and footer.
            if (newObject.getChartGroupIndex() == oldObject.getChartGroupIndex())
            {

                if (oldKind == newKind)
                {
                    objCtrl.modify(oldObject, newObject);
                }
                else if (((oldKind == AreaSectionKind.reportHeader) && (newKind == AreaSectionKind.reportFooter))
                    || ((oldKind == AreaSectionKind.reportFooter) && (newKind == AreaSectionKind.reportHeader))
                    || ((oldKind == AreaSectionKind.groupHeader) && (newKind == AreaSectionKind.groupFooter))
                    || ((oldKind == AreaSectionKind.groupFooter) && (newKind == AreaSectionKind.groupHeader)))
                {

                    // A header/footer swap is done as remove followed by addChartObject, which
                    // puts the chart into the first section of its new area.
                    objCtrl.remove(oldObject);
                    this.addChartObject(newObject);
                }
                else
                    ReportDefControllerException.throwReportDefControllerException(
                        -2147213287,
                        SDKResourceManager.getString(
                            "Error_ChartInvalidChangeAreaOrIndex",
                            getLocale()));
            }
            else
                ReportDefControllerException.throwReportDefControllerException(
                    -2147213287,
                    SDKResourceManager.getString("Error_ChartInvalidChangeAreaOrIndex", getLocale()));

        }
        else
        {
            // Without a local definition the change is sent directly and the changed event is
            // fired from here.
            ModifyReportObjectAction_obsoleted action = new ModifyReportObjectAction_obsoleted();
            action.setController(this);
            action.setParam(oldObject.getName(), newObject);

            this.performDirect(action);

            fireOnEvent(
                EventType.changed,
                new ReportDefControllerEvent(this, ReportDefChangeType.reportObject, newObject));
        }
    }

    void moveGroupAreaPairInternal(PropertyBag pb) throws ReportSDKException
    {
        int from = ((Integer) pb.get("From")).intValue();
        int to = ((Integer) pb.get("To")).intValue();

        Areas areas = m_ReportDefinition.getAreas();
        int offsetToFirstGA = this.calcFirstGroupAreaOffset(areas);
        int totalAreasCount = areas.size();

        // The header of group from sits at from+offset and its footer at the mirror
        // count-1-from-offset; areaTo holds that footer. With RH, PH, GH1, GH2, D, GF2, GF1, PF,
        // RF and from 0: header at 2, footer at 6.
        IArea areaFrom = areas.getArea(from + offsetToFirstGA);
        IArea areaTo = areas.getArea(totalAreasCount - 1 - from - offsetToFirstGA);

        // Removing the footer first keeps the header index unchanged.
        areas.remove(totalAreasCount - 1 - from - offsetToFirstGA); // GroupFooter
        areas.remove(from + offsetToFirstGA); // GroupHeader
        totalAreasCount = totalAreasCount - 2;
        // Reinsertion also goes footer first, against the count minus the two removed areas: with
        // to 1 the footer goes to 7-1-2=4 and the header to 3, giving RH, PH, GH2, GH1, D, GF1,
        // GF2, PF, RF.
        areas.add(totalAreasCount - to - offsetToFirstGA, areaTo);
        areas.add(to + offsetToFirstGA, areaFrom);

        // Group move events bracket the data definition move, which runs after the areas are
        // already rearranged.
        m_DataDefController.fireOnEvent(EventType.moving, new DataDefControllerEvent(m_DataDefController,
            DataDefChangeType.group, from, to, null));
        m_DataDefController.getGroupController().moveGroupInternal(from, to);

        m_DataDefController.fireOnEvent(EventType.moved, new DataDefControllerEvent(m_DataDefController,
            DataDefChangeType.group, from, to, null));
        // Applies any percentage-summary formula forms recorded by onDataDefMoveGroup, then
        // refreshes the group and cross-tab charts in place.
        updatePercentageSummariesInGroups(pb.get("PercentageSummaryList"), from, to);
        m_DataDefController.getReportDefController().updateAllGroupCrossTabCharts();
    }

    private void updatePercentageSummariesInGroups(Object pbObj, int from, int to) throws ReportSDKException{
        // Returns at once when no bag is given; otherwise each key is an object name and its value
        // the new data for that object.
        if (pbObj == null && !(pbObj instanceof PropertyBag)) return;
        PropertyBag pbUsed = (PropertyBag) pbObj;
        IStrings keys = pbUsed.getPropertyIDs();
        int size = keys.size();
        for (int i = 0; i < size; i++){
            String strObjName = keys.getString(i);
            updatePercentageSummariesInAreas(strObjName, pbUsed.get(strObjName), from, to);
        }

    }

    private void updatePercentageSummariesInAreas(String strObjName, Object value, int from, int to) throws ReportSDKException{
        // The range is ordered low to high, e.g. from 3 and to 1 scan groups 1 to 3; for each,
        // header then footer is searched, and the scan ends at the first area holding the named
        // object.
        int fromArea = 0;
        int toArea = 0;
        if (from < to){
            fromArea = from;
            toArea = to;
        }else{
            fromArea = to;
            toArea = from;
        }
        for (int i = fromArea; i <= toArea; i++){
            IArea area = m_ReportDefinition.getGroupHeaderArea(i);
            if (updatePercentageSummariesInSections(area.getSections(), strObjName, value)) break;
            area = m_ReportDefinition.getGroupFooterArea(i);
            if (updatePercentageSummariesInSections(area.getSections(), strObjName, value)) break;
        }
    }

    private boolean updatePercentageSummariesInSections(Sections sections, String strObjName, Object value) throws ReportSDKException {
        for (int i = 0, totalSections = sections.size(); i < totalSections; i++){
            ISection section = sections.getSection(i);
            ReportObjects objects = section.getReportObjects();
            for (int j = 0, totalObjects = objects.size(); j < totalObjects; j++){
                IReportObject object = objects.getReportObject(j);

                // Only the first object with the name is handled; returning true makes the caller
                // stop even for objects that are neither field nor text objects.
                if (strObjName.equalsIgnoreCase(object.getName())){
                    if (object instanceof IFieldObject){
                        updatePercentageSummaryFieldObject((IFieldObject)object, strObjName, value);
                    }else if (object instanceof ITextObject){
                        updatePercentageSummariesInTextObject((ITextObject)object, strObjName, value);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void updatePercentageSummaryFieldObject(IFieldObject object, String strObjName, Object value) throws ReportSDKException {
        // value is the new summary formula form. If the old summary is found in the document, its
        // second group for percentage is taken from a summary parsed from the new form; the object
        // is then rebound to the new form.
        assert (value instanceof String) : value;
        String strSummaryFormulaForm = (String) value;

        String strOriginalSummaryFormulaForm = object.getDataSourceName();
        ISummaryField summaryField = (ISummaryField)
            this.getDataDefController().findFieldInDocument(strOriginalSummaryFormulaForm);
        if (summaryField != null){
            ISummaryField newSummaryFieldForConstraintTesting =  m_DataDefController.createSummaryFieldFromFormulaForm(strSummaryFormulaForm);
            summaryField.setSecondGroupForPercentage(newSummaryFieldForConstraintTesting.getSecondGroupForPercentage());
        }
        object.setDataSourceName(strSummaryFormulaForm);
    }

    private void updatePercentageSummariesInTextObject(ITextObject object, String id, Object value){
        assert (value instanceof PropertyBag) : value;
        Paragraphs paragraphs = object.getParagraphs();
        PropertyBag pbElementsToUpdate = (PropertyBag) value;
        IStrings keys = pbElementsToUpdate.getPropertyIDs();

        // Each key names a paragraph and element, e.g. "1_3" is element 3 of paragraph 1, and its
        // value is the new data source; out-of-range keys and non-field elements are ignored.
        for (int i = 0, num = keys.size(); i < num; ++i){
            String key = keys.getString(i);
            int index = key.indexOf(PARAGRAPH_ELEMENT_SEPARATOR);
            assert (index > 0) : index;

            String paragraphIndexStr = key.substring(0, index);
            String elementIndexStr = key.substring(index + 1);

            try{
                int indxP = Integer.parseInt(paragraphIndexStr);
                int indxE = Integer.parseInt(elementIndexStr);

                if ((indxP > -1) && (indxP < paragraphs.size())){
                    ParagraphElements elements = paragraphs.getParagraph(indxP).getParagraphElements();
                    if (indxE > -1 && indxE < elements.size()){
                        IParagraphElement element = elements.getParagraphElement(indxE);
                        if (element instanceof IParagraphFieldElement){
                            ((IParagraphFieldElement)element).setDataSource(pbElementsToUpdate.getStringValue(key));
                        }
                    }
                }
            }catch (NumberFormatException nfe){
                // A key with non-numeric parts only trips the assertion; with assertions disabled
                // it is skipped.
                assert false : key;
            }
        }
    }

    void moveResultFieldInternal(int from, int to) throws ReportSDKException
    {
        // Result field move events bracket the move done by the result field controller.
        m_DataDefController.fireOnEvent(EventType.moving, new DataDefControllerEvent(m_DataDefController,
            DataDefChangeType.resultField, from, to, null));
        m_DataDefController.getResultFieldController().moveResultFieldInternal(from, to);
        m_DataDefController.fireOnEvent(EventType.moved, new DataDefControllerEvent(m_DataDefController,
            DataDefChangeType.resultField, from, to, null));
    }
    /**
     * Update the group and cross-tab charts in every group area.
     */
    void updateAllGroupCrossTabCharts(){
        int index = -1;
        Areas areas = m_ReportDefinition.getAreas();
        int totalAreas = areas.size();
        // Walks the first half of the areas, skips the page header and numbers the rest from 0:
        // with RH, PH, GH1, GH2, D, GF2, GF1, PF, RF, RH gets 0, GH1 1 and GH2 2. Each index goes
        // to updateGroupChartsInArea, updating in place.
        for (int i = 0; i < totalAreas/2; ++i){
            IArea area = areas.getArea(i);
            if (area.getKind() == AreaSectionKind.pageHeader) continue;
            updateGroupChartsInArea(++index, true);
        }
    }
    
    void updateGroupChartsInArea(int index, boolean inPlace){
        // A negative index, as produced when callers pass index-1 for the first group, does
        // nothing.
        if (index < 0) return;
        Areas areas = m_ReportDefinition.getAreas();
        int areaIndex = index;
        // Turns the index into an area position, shifting one further when area 1 is not a group
        // header.
        if (index>0 && areas.getArea(1).getKind() != AreaSectionKind.groupHeader) areaIndex++;
        // Sections of both areas are collected into one list so a single loop covers them.
        Sections sections = new Sections();
        sections.addAll(areas.getArea(areaIndex).getSections());
        // temp is the mirrored position, one less for position 0 and the second-to-last position.
        // With 9 areas: index 0 pairs areas 0 and 7, index 1 pairs 2 and 6, index 2 pairs 3 and 5.
        int temp = areas.size() - areaIndex - 1;
        if ((areaIndex == 0) || areaIndex == (areas.size() - 2)) temp--;
        sections.addAll(areas.getArea(temp).getSections());


        for (int i = 0, totalSections = sections.size(); i < totalSections; i++){
            ISection section = sections.getSection(i);
            ReportObjects objects = section.getReportObjects();
            for (int j = 0, totalObjects = objects.size(); j < totalObjects; j++){
                IReportObject object = objects.getReportObject(j);
                if (object instanceof IChartObject){
                    IChartObject chartObject = (IChartObject) object;
                    ChartType chartType = chartObject.getChartDefinition().getChartType();
                    // Group charts are re-pointed at the groups for this index; cross-tab charts
                    // are resynchronized by ChartSideEffectManager.
                    if (chartType == ChartType.group)
                        syncGroupChartGridCondition(chartObject, index, inPlace);
                    if (chartType == ChartType.crossTab)
                        ChartSideEffectManager.syncChart(chartObject, inPlace, this);
                }
            }
        }
    }

    // Synchronize between the group chart and its corresponding group.
    void syncGroupChartGridCondition(IChartObject groupChart, int index, boolean inPlace){
        Groups groups = m_DataDefController.getDataDefinition().getGroups();
        Sorts sorts = m_DataDefController.getDataDefinition().getGroupSorts();

        IChartObject newObject;
        // Not in place, a clone is edited and later swapped in through modify; in place, the chart
        // itself is edited.
        if (!inPlace){
            newObject = (IChartObject) groupChart.clone(true);
        }else{
            newObject = groupChart;
        }
        IChartDefinition def = newObject.getChartDefinition();
        // A negative index is resolved from the group number of the section holding the chart.
        if (index < 0){
            ISection[] sec = new ISection[1];
            this.indexOfObject(groupChart, sec);
            index = this.getReportSectionController().getGroupNumberForSection(sec[0]);
        }


        // Collects the first group condition and the first series condition so they can be
        // addressed as 0 and 1; a chart without a group condition puts its series condition at 0.
        GridConditions gcs = new GridConditions();
        if (def.getGroups().size()>0) gcs.add(def.getGroups().getCondition(0));
        if (def.getSeries().size()>0) gcs.add(def.getSeries().getCondition(0));
        // Entry 0 takes the group and sort at index; without such a group the chart loses all
        // conditions and data fields and becomes a detail chart. With 2 groups: index 0 uses
        // groups 0 and 1, index 1 uses group 1 and drops its series, index 2 becomes a detail
        // chart.
        if (index < groups.size()){
            if (gcs.size() > 0){
                gcs.getCondition(0).setGroup(groups.getGroup(index));
                gcs.getCondition(0).setSort(sorts.getSort(index));
            }
        }else{
            def.getGroups().removeAllElements();
            def.getSeries().removeAllElements();
            def.getDataFields().removeAllElements();
            def.setChartType(ChartType.detail);
        }
        if (gcs.size() > 1){
            if (index + 1 < groups.size()){
                gcs.getCondition(1).setGroup(groups.getGroup(index + 1));
                gcs.getCondition(1).setSort(sorts.getSort(index + 1));
            }else{
                def.getSeries().removeAllElements();
            }
        }

        if (!inPlace){
            try{
                // A failed modify is logged rather than thrown, so one chart cannot stop the
                // caller's remaining updates.
                getReportObjectController().modify(groupChart, newObject);
            }catch (ReportSDKException rse){
                logger.error("[JLin]", rse);
            }
        }
    }

    int onDataDefAddGroup(int groupIndex, IGroup group) throws ReportSDKException{
        Groups groups = m_DataDefController.getDataDefinition().getGroups();
        // An index outside 0..size appends, e.g. -1 with 3 groups becomes 3.
        if (groupIndex < 0 || groupIndex > groups.size())
            groupIndex = groups.size();

        IField field = group.getConditionField();
        // Widths of the new sections are copied from the first section of the report header area.
        ISection detail = this.m_ReportDefinition.getReportHeaderArea().getSections().getSection(0);
        IArea tempHeaderArea = new Area();
        // Names are chosen by scanning the definition, e.g. GroupHeader1 with section
        // GroupHeader1Section1; header and footer use separate counters.
        tempHeaderArea.setName(this.getGroupAreaName(false));
        tempHeaderArea.setKind(AreaSectionKind.groupHeader);

        // Both areas start unsuppressed, each with one section of the default height.
        IAreaFormat tempAreaFormat = new GroupAreaFormat();
        tempHeaderArea.setFormat(tempAreaFormat);
        tempAreaFormat.setEnableSuppress(false);

        ISection tempSection = new Section();

        tempSection.setName(this.getNextSectionName(tempHeaderArea));
        tempSection.setKind(AreaSectionKind.groupHeader);
        tempSection.setHeight(FIELD_SECTION_DEFAULT_HEIGHT);
        tempSection.setWidth(detail.getWidth());
        tempHeaderArea.getSections().add(tempSection);

        IArea tempFooterArea = new Area();
        tempFooterArea.setName(this.getGroupAreaName(true));
        tempFooterArea.setKind( AreaSectionKind.groupFooter);

        IAreaFormat tempAreaFormat2 = new GroupAreaFormat();
        tempFooterArea.setFormat(tempAreaFormat2);
        tempAreaFormat2.setEnableSuppress(false);

        ISection tempSection2 = new Section();
        tempSection2.setName(this.getNextSectionName(tempFooterArea));
        tempSection2.setKind( AreaSectionKind.groupFooter);
        tempSection2.setHeight(FIELD_SECTION_DEFAULT_HEIGHT);
        tempSection2.setWidth(detail.getWidth());
        tempFooterArea.getSections().add(tempSection2);

        Areas tempAreas = new Areas();
        tempAreas.add(tempHeaderArea);
        tempAreas.add(tempFooterArea);

        // The bag uses the keys addGroupAreaPairInternal reads, with the group passed as a clone.
        PropertyBag pb = new PropertyBag();
        pb.put("AreaPair", tempAreas);
        pb.put("GroupIndex", new Integer(groupIndex));
        pb.put("Group", group.clone(true));

        AddReportGroupAreaPairAction addGroupAreaPairAction = new AddReportGroupAreaPairAction();
        addGroupAreaPairAction.setController(this);
        addGroupAreaPairAction.setParam(pb);
        this.perform(addGroupAreaPairAction);

        // After the pair is added, a group name field object for the new group is put at the front
        // of the header section, formatted for the type of the group's condition field.
        GroupNameField groupNameField = new GroupNameField();
        groupNameField.setGroup(group);
        IFieldObject groupNameFieldObj = this.createFieldObject(field.getType());
        groupNameFieldObj.setDataSourceName(groupNameField.getFormulaForm());

        this.getReportObjectController().add(groupNameFieldObj, tempSection, 0);
        return groupIndex;
    }

    /**
     * @param index
     * @param field
     * @return the index used for the new result field.
     * @throws ReportSDKException
     */
    int onDataDefAddResultField(int index, IField field) throws ReportSDKException
    {
        // Find the section(s) which can contain this field:
        // 1. detail
        // 2. the group footer area that contains the group field, if the field is a summary field.
        int totalCount = m_DataDefController.getDataDefinition().getResultFields().size();

        // An out-of-range index appends, e.g. 7 with 4 result fields becomes 4.
        if (index < 0 || index > totalCount)
            index = totalCount;

        // Blob values get a section of their own via addBlobField; all other types go through
        // addField.
        if (field.getType() == FieldValueType.blobField)
        {
            return this.addBlobField(index,field);
        }
        else
            return this.addField(index,field);
    }

    void onDataDefModifyField(IField oldField, IField newField) throws ReportSDKException
    {
        if ((oldField == null) || (newField == null))
            return;

        String fieldFormula = oldField.getFormulaForm();

        // Scans every object in the layout; each affected one is announced with a changed event
        // carrying its old name and a clone.
        Areas areas = this.m_ReportDefinition.getAreas();
        for (int ia = 0, at = areas.size(); ia < at; ia++)
        {
            IArea area = areas.getArea(ia);
            Sections sections = area.getSections();
            for (int is = 0, st = sections.size(); is < st; is++)
            {
                ISection section = sections.getSection(is);
                ReportObjects repObjs = section.getReportObjects();
                for (int io = 0, ot = repObjs.size(); io < ot; io++)
                {
                    IReportObject obj = repObjs.getReportObject(io);

                    if (obj instanceof IFieldObject)
                    {
                        IFieldObject fieldObj = (IFieldObject) obj;
                        if (fieldFormula.equalsIgnoreCase(fieldObj.getDataSourceName()))
                        {
                            // A summary replacement also rebinds the object to the new formula
                            // form; for other fields only a differing value type is updated, on
                            // the live object.
                            if (newField instanceof SummaryField)
                            {
                                fieldObj.setFieldValueType(newField.getType());
                                fieldObj.setDataSourceName(newField.getFormulaForm());
                            }
                            else if (fieldObj.getFieldValueType() != newField.getType())
                            {
                                fieldObj.setFieldValueType(newField.getType());
                            }

                            PropertyBag sp = new PropertyBag();
                            sp.put("ModifyGeneric_OldName", fieldObj.getName());
                            sp.put("ModifyGeneric_NewObject", fieldObj.clone(true));

                            this.fireOnEvent(
                                EventType.changed,
                                new ReportDefControllerEvent(this, ReportDefChangeType.reportObject, sp));
                        }
                    }

                    // Texts, charts, cross-tabs and subreports are examined only when the old
                    // field is not a summary.
                    if (!(oldField instanceof ISummaryField))
                    {
                        if (obj instanceof ITextObject)
                        {
                            ITextObject textObj = (ITextObject) obj;

                            // Text objects are edited directly, their field elements reformatted
                            // for the new type.
                            if (this.updateTextObjectOnFieldChange(textObj, oldField, newField))
                            {
                                PropertyBag sp = new PropertyBag();
                                sp.put("ModifyGeneric_OldName", textObj.getName());
                                sp.put("ModifyGeneric_NewObject", textObj.clone(true));

                                this.fireOnEvent(
                                    EventType.changed,
                                    new ReportDefControllerEvent(this, ReportDefChangeType.reportObject, sp));
                            }
                        }

                        if (obj instanceof IChartObject)
                        {
                            IChartObject chartObj = (IChartObject) obj;

                            // Charts are not changed here; a dependent chart is only announced.
                            if (this.isChartDependsOnField(chartObj, oldField))
                            {
                                PropertyBag sp = new PropertyBag();
                                sp.put("ModifyGeneric_OldName", chartObj.getName());
                                sp.put("ModifyGeneric_NewObject", chartObj.clone(true));

                                this.fireOnEvent(
                                    EventType.changed,
                                    new ReportDefControllerEvent(this, ReportDefChangeType.reportObject, sp));
                            }
                        }

                        if (obj instanceof ICrossTabObject)
                        {
                            ICrossTabObject crossTabObj = (ICrossTabObject) obj;

                            // The non-short-circuit | makes the label update run even when the
                            // definition already depends on the field.
                            if (this.isCrossTabDefinitionDependsOnField(crossTabObj, oldField) | this.updateCrossTabLabelTextObjectOnFieldChange(crossTabObj, oldField, newField, true))
                            {
                                PropertyBag sp = new PropertyBag();
                                sp.put("ModifyGeneric_OldName", crossTabObj.getName());
                                sp.put("ModifyGeneric_NewObject", crossTabObj.clone(true));

                                this.fireOnEvent(
                                    EventType.changed,
                                    new ReportDefControllerEvent(this, ReportDefChangeType.reportObject, sp));
                            }
                        }

                        if (obj instanceof SubreportObject)
                        {
                            SubreportObject subreportObj = (SubreportObject) obj;

                            if (this.isSubreportObjectDependsOnField(subreportObj, oldField))
                            {
                                PropertyBag sp = new PropertyBag();
                                sp.put("ModifyGeneric_OldName", subreportObj.getName());
                                sp.put("ModifyGeneric_NewObject", subreportObj.clone(true));

                                this.fireOnEvent(
                                    EventType.changed,
                                    new ReportDefControllerEvent(this, ReportDefChangeType.reportObject, sp));
                            }
                        }
                    }
                }
            }
        }
    }

    private void validatePercentageSummaryInGroups(int fromGroupIndex, int toGroupIndex, PropertyBag pbOld, PropertyBag pbNew){
        // Records, without touching the layout, which percentage summaries in the affected group
        // areas must change their second group when groups move; old and new forms go to pbOld and
        // pbNew.
        if (pbOld == null || pbNew == null) return;
        if (fromGroupIndex < toGroupIndex){ // 1 2 3 4 5 -> 2 3 1 4 5 || 1 2 3 4 5 -> 1 2 4 3 5
            // Areas at from+1 rewrite summaries whose second group index equals from to the group
            // at from-1; areas from+2 through to rewrite those equal to from to the group at
            // from+1.
            validatePercentageSummaryInSections(m_ReportDefinition.getGroupHeaderArea(fromGroupIndex + 1).getSections(), fromGroupIndex - 1, fromGroupIndex, true, pbOld, pbNew);
            validatePercentageSummaryInSections(m_ReportDefinition.getGroupFooterArea(fromGroupIndex + 1).getSections(), fromGroupIndex - 1, fromGroupIndex, true, pbOld, pbNew);
            for (int i = fromGroupIndex + 2; i <= toGroupIndex; ++i){
                validatePercentageSummaryInSections(m_ReportDefinition.getGroupHeaderArea(i).getSections(), fromGroupIndex + 1, fromGroupIndex, true, pbOld, pbNew);
                validatePercentageSummaryInSections(m_ReportDefinition.getGroupFooterArea(i).getSections(), fromGroupIndex + 1, fromGroupIndex, true, pbOld, pbNew);
            }
        }else{ // 1 2 3 4 5 -> 1 3 4 2 5
            // Moving backward only the areas at from are examined, and summaries whose second
            // group index is to or higher get the group at to-1.
            validatePercentageSummaryInSections(m_ReportDefinition.getGroupHeaderArea(fromGroupIndex).getSections(), toGroupIndex - 1, toGroupIndex, false, pbOld, pbNew);
            validatePercentageSummaryInSections(m_ReportDefinition.getGroupFooterArea(fromGroupIndex).getSections(), toGroupIndex - 1, toGroupIndex, false, pbOld, pbNew);
        }
    }

    private void validatePercentageSummaryInSections(Sections sections, int indexOfGroupIncludeFieldObject, int indexOfGroupExcludeFieldObject, boolean refer, PropertyBag pbOld, PropertyBag pbNew){
        IDataDefinition dataDef = this.getDataDefController().getDataDefinition();
        IGroup group = null;
        // An include index of -1 leaves group null, so matching summaries are given no second
        // group.
        if (indexOfGroupIncludeFieldObject >-1) group = dataDef.getGroups().getGroup(indexOfGroupIncludeFieldObject);
        for (int i = 0, totalSections = sections.size(); i < totalSections; i++){
            ISection section = sections.getSection(i);
            ReportObjects objects = section.getReportObjects();
            for (int j = 0, totalObjects = objects.size(); j < totalObjects; j++){
                IReportObject object = objects.getReportObject(j);

                if (object instanceof IFieldObject){
                    validateFieldObjectForGroup((IFieldObject) object, group, indexOfGroupExcludeFieldObject, refer, pbOld, pbNew);
                }else if (object instanceof ITextObject){
                    validateTextObjectForGroup((ITextObject) object, group, indexOfGroupExcludeFieldObject, refer, pbOld, pbNew);
                }
            }
        }
    }

    private String createParagraphElememtID(int paragraphIndex, int elementIndex){
        // E.g. paragraph 2 and element 5 give "2_5".
        return paragraphIndex + PARAGRAPH_ELEMENT_SEPARATOR + elementIndex;
    }

    private void validateFieldObjectForGroup(IFieldObject obj, IGroup groupToSetBySecond, int indexToLookFor, boolean exact, PropertyBag pbOld, PropertyBag pbNew){
        assert (null != pbOld);
        assert (null != pbNew);
        if (obj == null)
            return;

        ISummaryField changedSummaryField;

        String oldSummaryFormulaForm = obj.getDataSourceName();
        if (DataDefinitionHelper.isPercentageSummary(oldSummaryFormulaForm)){
            try{
                changedSummaryField = m_DataDefController.createSummaryFieldFromFormulaForm(obj.getDataSourceName());
                // The summary is parsed afresh from the object's formula form, so the object
                // itself stays unchanged; only old and new forms are stored under the object name.
                if (changedSummaryField != null && changedSummaryField.isPercentageSummary() && changedSummaryField.getSecondGroupForPercentage() != null){
                    boolean doChange = false;
                    // exact requires one second-group index; otherwise that index or any higher
                    // one qualifies.
                    if (exact){
                        if (changedSummaryField.getSecondGroupForPercentage().getGroupIndex() == indexToLookFor) doChange = true;
                    }else{
                        if (changedSummaryField.getSecondGroupForPercentage().getGroupIndex() >= indexToLookFor) doChange = true;
                    }

                    if (doChange){
                        changedSummaryField.setSecondGroupForPercentage(groupToSetBySecond);

                        final String fieldObjId = obj.getName();
                        pbOld.putStringValue(fieldObjId, oldSummaryFormulaForm);
                        pbNew.putStringValue(fieldObjId, changedSummaryField.getFormulaForm());
                    }
                }
            }catch (ReportSDKException se){
                // A parse failure is logged and the object left out of the bags.
                logger.error("[JLin]", se);
            }
        }
    }

    private void validateTextObjectForGroup(ITextObject object, IGroup groupToSetBySecond, int indexToLookFor, boolean exact, PropertyBag pbOld, PropertyBag pbNew){
        assert (null != pbOld);
        assert (null != pbNew);
        if (object == null)
            return;

        // Per-element changes collect in bags keyed paragraph_element and are stored under the
        // object name only if an element qualified; parse failures skip the element silently.
        PropertyBag oldpb = new PropertyBag();
        PropertyBag newpb = new PropertyBag();
        Paragraphs paragraphs = object.getParagraphs();
        for (int i = 0, totalParagraphs = paragraphs.size(); i < totalParagraphs; i++){
            ParagraphElements elements = paragraphs.getParagraph(i).getParagraphElements();
            for (int j = 0, totalElements = elements.size(); j < totalElements; j++){
                IParagraphElement ele = elements.getParagraphElement(j);
                if (ele instanceof IParagraphFieldElement){
                    IParagraphFieldElement fldEle = (IParagraphFieldElement) ele;
                    String fldName = fldEle.getDataSource();
                    if (FieldHelper.guessFieldTypeByFormulaForm(fldName) == FieldKind.summaryField && DataDefinitionHelper.isPercentageSummary(fldName)){
                        ISummaryField changedSummaryField;
                        try{
                            changedSummaryField = m_DataDefController.createSummaryFieldFromFormulaForm(fldName);
                            if (changedSummaryField != null && changedSummaryField.isPercentageSummary() && changedSummaryField.getSecondGroupForPercentage() != null){
                                boolean doChange = false;
                                if (exact){
                                    if (changedSummaryField.getSecondGroupForPercentage().getGroupIndex() == indexToLookFor) doChange = true;
                                }else{
                                    if (changedSummaryField.getSecondGroupForPercentage().getGroupIndex() >= indexToLookFor) doChange = true;
                                }

                                if (doChange){
                                    final String id = createParagraphElememtID(i, j);
                                    oldpb.putStringValue(id, fldName);
                                    changedSummaryField.setSecondGroupForPercentage(groupToSetBySecond);
                                    newpb.putStringValue(id, changedSummaryField.getFormulaForm());
                                }
                            }
                        }catch (ReportSDKException sre){

                        }
                    }
                }
            }
        }

        if (!oldpb.isEmpty()){
            final String objId = object.getName();
            pbOld.put(objId, oldpb);
            pbNew.put(objId, newpb);
        }
    }

    void onDataDefMoveGroup(int fromGroupIndex, int toGroupIndex) throws ReportSDKException{
        IDataDefinition dataDef = this.getDataDefController().getDataDefinition();
        Groups groups = dataDef.getGroups();

        PropertyBag pbOld = new PropertyBag();
        PropertyBag pbNew = new PropertyBag();
        // Percentage summaries are evaluated against the groups before the move.
        validatePercentageSummaryInGroups(fromGroupIndex, toGroupIndex, pbOld, pbNew);

        Sorts sorts = dataDef.getGroupSorts();
        IGroup grp = groups.getGroup(fromGroupIndex); // Backup for undo
        ISort srt = sorts.getSort(fromGroupIndex);

        // Change DataDef first and refresh all group-related charts,
        // then restore the DataDef before performing the action.
        groups.remove(fromGroupIndex); // Old group
        // Groups and sorts are moved temporarily so chart updates see the new order; each update
        // is issued as a modify (inPlace false), covering areas around both positions.
        groups.add(toGroupIndex, grp);
        sorts.remove(fromGroupIndex); // Old sort
        sorts.add(toGroupIndex, srt);

        boolean inPlace = false;
        updateGroupChartsInArea(fromGroupIndex+1, inPlace);
        updateGroupChartsInArea(fromGroupIndex, inPlace);
        updateGroupChartsInArea(fromGroupIndex-1, inPlace);
        updateGroupChartsInArea(toGroupIndex, inPlace);
        updateGroupChartsInArea(toGroupIndex-1, inPlace);

        // The data definition is restored, so the move itself happens only through the action; the
        // bag keys match those moveGroupAreaPairInternal reads.
        groups.remove(toGroupIndex); // Old group
        groups.add(fromGroupIndex, grp); // Old grp
        sorts.remove(toGroupIndex); // Old sort
        sorts.add(fromGroupIndex, srt); // Old srt

        PropertyBag pbAction = new PropertyBag();
        pbAction.put("From", new Integer(fromGroupIndex));
        pbAction.put("To", new Integer(toGroupIndex));

        // The undo bag swaps From and To and carries the old formula forms, while the forward bag
        // carries the new ones.
        PropertyBag pbUndo = new PropertyBag();
        pbUndo.put("From", new Integer(toGroupIndex));
        pbUndo.put("To", new Integer(fromGroupIndex));

        if (!pbOld.isEmpty()){
            pbUndo.put("PercentageSummaryList", pbOld);
            pbAction.put("PercentageSummaryList", pbNew);
        }

        MoveGroupAreaPairAction action = new MoveGroupAreaPairAction();
        action.setController(this);
        action.setParam(pbAction, pbUndo);
        this.perform(action);
    }

    void onDataDefMoveResultField(int from, int to) throws ReportSDKException
    {
        int resultFieldNum = this.m_DataDefController.getDataDefinition().getResultFields().size();

        // An out-of-range target moves the field to the end, e.g. -1 with 5 fields becomes 4; from
        // is not checked.
        if ((to < 0) || (to >= resultFieldNum))
            to = resultFieldNum - 1;

        MoveResultFieldAction2 action = new MoveResultFieldAction2();
        // This action is bound to the data definition controller, not to this controller.
        action.setController(this.getDataDefController());
        action.setParam(from, to);

        this.perform(action);
    }

    void updateGroupChartsOnRemoveGroup(int index) throws ReportSDKException{
        Groups groups = m_DataDefController.getDataDefinition().getGroups();
        IGroup group = groups.getGroup(index);

        Sorts sorts = m_DataDefController.getDataDefinition().getGroupSorts();
        ISort sort = sorts.getSort(index);

        // Simulates the removal so charts at index and index-1 are re-pointed through modify
        // actions, then puts sort and group back at index, leaving the data definition as it was.
        groups.remove(index); // Remove Group
        sorts.remove(index); // Remove Sort

        boolean inPlace = false;
        updateGroupChartsInArea(index, inPlace);
        updateGroupChartsInArea(index-1, inPlace);


        sorts.add(index, sort); // Restore Sort
        groups.add(index, group); // Restore Group
    }

    void onDataDefRemoveGroup(int index) throws ReportSDKException
    {
        IDataDefinition dataDef = this.getDataDefController().getDataDefinition();
        Groups groups = dataDef.getGroups();
        PropertyBag pbOld = new PropertyBag();
        PropertyBag pbNew = new PropertyBag();
        int groupNum = groups.size();
        if (index < groupNum -1) // change groups when group number is set to smaller than index of subtotal's group in their range.
            validatePercentageSummaryInGroups(index, groupNum -1, pbOld, pbNew);

        // Kept so the group can still be cloned into the bag after its areas are emptied.
        IClone removeGroup = groups.getGroup(index);

        Areas areas = this.m_ReportDefinition.getAreas();
        Areas tempRemoveAreas = new Areas();

        // Group Header / Footer
        int offsetToFirstGA = this.calcFirstGroupAreaOffset(areas);
        // Same mirrored layout as elsewhere: header at index+offset, footer at
        // count-1-index-offset.
        IArea tempRemoveHeaderArea = areas.getArea(index + offsetToFirstGA);
        IArea tempRemoveFooterArea = areas.getArea(areas.size() - 1 - index - offsetToFirstGA);

        // Sections are removed through the section controller before the emptied areas are packed
        // for the action.
        this.getReportSectionController().removeAllSections(tempRemoveHeaderArea);
        this.getReportSectionController().removeAllSections(tempRemoveFooterArea);
        tempRemoveAreas.add(tempRemoveHeaderArea);
        tempRemoveAreas.add(tempRemoveFooterArea);

        // The group's sort is removed here through the group sort controller; the group and its
        // areas are left to the action bag.
        this.m_DataDefController.getGroupSortController().removeSort(index);

        PropertyBag pb = new PropertyBag();
        pb.put("AreaPair", tempRemoveAreas.clone(true));
        pb.put("GroupIndex", new Integer(index));
        pb.put("Group", removeGroup.clone(true));

        if(!pbOld.isEmpty()){
            pb.put("OldPercentageSummaryList", pbOld);
            pb.put("NewPercentageSummaryList", pbNew);
        }
        RemoveReportGroupAreaPairAction action = new RemoveReportGroupAreaPairAction();
        action.setController(this);
        action.setParam(pb);
        this.perform(action);
    }

    void onDataDefRemoveResultField(int index) throws ReportSDKException
    {
        // The formula form is read before anything is removed, since it identifies the bound
        // objects.
        String fieldFormula = this.m_DataDefController.getDataDefinition().getResultFields().getField(index).
            getFormulaForm();

        ReportObjectController objController = this.getReportObjectController();
        boolean bRemoveObjects = false;

        Areas areas = m_ReportDefinition.getAreas();
        int totalAreaCount = areas.size();

        for (int ia = 0; ia < totalAreaCount; ia++)
        {
            IArea area = areas.getArea(ia);
            Sections sections = area.getSections();
            int totalSectionCount = sections.size();

            for (int is = 0; is < totalSectionCount; is++) // for each section in the area
            {
                ISection section = sections.getSection(is);
                ReportObjects objects = section.getReportObjects();
                int totalObjectCount = objects.size();

                // Objects are visited backwards so removing one does not shift those still to be
                // visited.
                for (int iobj = totalObjectCount - 1; iobj >= 0; iobj--)
                {
                    IReportObject obj = objects.getReportObject(iobj);

                    if (obj instanceof IFieldObject)
                    {
                        IFieldObject fieldObj = (IFieldObject) obj;

                        if (fieldFormula.equalsIgnoreCase(fieldObj.getDataSourceName()))
                        {
                            objController.remove(fieldObj);
                            bRemoveObjects = true;
                        }
                    }
                    else if (obj instanceof IBlobFieldObject)
                    {
                        IBlobFieldObject fieldObj = (IBlobFieldObject) obj;

                        if (fieldFormula.equalsIgnoreCase(fieldObj.getDataSourceName()))
                        {
                            objController.remove(fieldObj);
                            bRemoveObjects = true;
                        }
                    }
                }
            }
        }

        if (!bRemoveObjects)
        {
            // No field object was removed, so remove the result field directly.
            this.m_DataDefController.getResultFieldController().removeResultFieldInternal(index);

        }
    }

    void perform(IRequestAction action) throws ReportSDKException
    {
        // Every undoable change goes through the data definition controller's perform with its
        // flag false.
        this.m_DataDefController.perform(action, false);
    }

    ResultInfo performDirect(IRequestAction action) throws ReportSDKException
    {
        // Sends one request synchronously after flushing queued ones; a failed result code becomes
        // an exception, and success discards the whole undo history because the change is not
        // undoable.
        RequestBase request = action.createRequest();

        this.getRemoteAgent().flushSync();
        ResultInfo res =
            this.getRemoteAgent().send(
                request.getID().value(),
                0,
                request,
                RequestPriority.NORMAL);

        if (ResultCode.FAILED(res.getResultCode()))
            ExceptionHelper.throwResultInfoException(res, this.getLocale());

        if (this.getUndoManager() != null)
            this.getUndoManager().discardFrom(null);

        return res;
    }

    public ReportObjects queryChartObjects() throws ReportSDKException
    {
        ReportObjects repObjs = null;

        if (this.isReportDefEmpty() == false)
        {
            repObjs = this.getObjectsFromReportDef(ReportObjectKind.chart);
        }
        else
        {
            // Without a local definition the charts come from server request 205, and the
            // definition is not stored.
            Object temp = this.getObjectFromServer(205);
            repObjs = (ReportObjects) temp;
        }

        // A clone is returned so edits by the caller do not reach the stored objects.
        return (ReportObjects) repObjs.clone(true);
    }

    void removeAllDependencies(IField field) throws ReportSDKException
    {
        // The data definition's own dependencies are handled first, then charts, cross-tabs, texts
        // and subreports in the layout.
        if (m_DataDefController != null)
            m_DataDefController.removeAllDependencies(field);

        // Removing a result field removes its field objects, so related
        // report objects such as texts, charts and cross-tabs are updated too.
        if (this.isReportDefEmpty() == false)
        {
            // Charts and cross-tabs are only collected from report and group header and footer
            // areas.
            ReportObjects repObjs = this.getObjectsFromReportDef(ReportObjectKind.chart);

            int i;
            for (i = 0; i < repObjs.size(); i++)
                updateChartObjectOnRemoveField((IChartObject) repObjs.getReportObject(i), field);

            repObjs = this.getObjectsFromReportDef(ReportObjectKind.crosstab);

            for (i = 0; i < repObjs.size(); i++)
                updateCrossTabObjectOnRemoveField((ICrossTabObject) repObjs.getReportObject(i), field);

            repObjs = this.getObjectsFromReportDef(ReportObjectKind.text);

            for (i = 0; i < repObjs.size(); i++)
                updateTextObjectOnRemoveField((ITextObject) repObjs.getReportObject(i), field);
            
            repObjs = this.getObjectsFromReportDef(ReportObjectKind.subreport);
            
            for (i = 0; i < repObjs.size(); i++)
            updateSubreportObjectOnRemoveField((SubreportObject) repObjs.getReportObject(i), field); 
        }
    }
    
    private void updateSubreportObjectOnRemoveField(SubreportObject subreportObj, IField field) throws ReportSDKException
    {
        if ((subreportObj == null) || (field == null))
            return;

        String fieldName = field.getFormulaForm();

        SubreportObject newSubreportObj = (SubreportObject) subreportObj.clone(true);

        SubreportLinks subLinks = newSubreportObj.getSubreportLinks();
        if (subLinks == null)
            return ;

        int linkCount = subLinks.size();
        boolean bChanged = false;

        for (int i = linkCount - 1; i >= 0; i--)
        {
            ISubreportLink link = subLinks.getSubreportLink(i);
            // Links go when their main report field is the field or a summary of it; the clone
            // replaces the original only if a link went.
            if (link.getMainReportFieldName().equalsIgnoreCase(fieldName) || isFieldUsedInSummary(link.getMainReportFieldName(), field.getFormulaForm()))
            {
                subLinks.remove(i);
                bChanged = true;
            }
        }

        if (bChanged)
            this.getReportObjectController().modify(subreportObj, newSubreportObj);
    }

    void updateSubreportLink(String sRepName, String oldName, String newName) throws ReportSDKException{
        if (sRepName == null || oldName == null || newName == null) return;
        SubreportController subreportController = this.m_reportClientDocument.getSubreportController();
        SubreportObject subObj = subreportController.getSubreportObject(sRepName);
        if (subObj != null){
            SubreportLinks links = subObj.getSubreportLinks();
            if (links != null && links.size() > 0){
                for (int k = links.size() - 1; k >= 0; k--){
                    ISubreportLink link = links.getSubreportLink(k);
                    String linkedField = link.getSubreportFieldName();
                    // Rewrites links whose subreport field starts with "{old.": for old Orders and
                    // new Sales, "{Orders.Amount}" keeps ".Amount}" from position 7 and becomes
                    // "{Sales.Amount}". Links are set on the object getSubreportObject returns; no
                    // modify action is performed.
                    StringBuilder bfOld = new StringBuilder("{");
                    bfOld.append(oldName);
                    bfOld.append('.');
                    if (linkedField != null && linkedField.startsWith(bfOld.toString())){
                        StringBuilder bfNew = new StringBuilder("{");
                        bfNew.append(newName);
                        bfNew.append(linkedField.substring(bfOld.length() - 1));
                        link.setSubreportFieldName(bfNew.toString());
                    }
                }
            }
        }
    }
    
    void updateSubreportLink(String sRepName, FieldMappingInfos fMappings) throws ReportSDKException{
        if (sRepName == null || fMappings == null) return;
        SubreportController subreportController = m_reportClientDocument.getSubreportController();
        SubreportObject subObj = subreportController.getSubreportObject(sRepName);
        if (subObj != null){
            for (int t = 0; t < fMappings.size(); t++){
                final IFieldMappingInfo mInfo = fMappings.getFieldMappingInfo(t);
                final String oldFieldName = mInfo.getSourceField();
                final String newFieldName = mInfo.getTargetField();
                // Mappings with a null or empty target are skipped; others replace links whose
                // subreport field equals the source, ignoring case.
                if (newFieldName == null || newFieldName.length() <= 0) continue;
                
                SubreportLinks links = subObj.getSubreportLinks();
                if (links != null && links.size() > 0){
                    for (int k = links.size() - 1; k >= 0; k--){
                        ISubreportLink link = links.getSubreportLink(k);
                        String linkedField = link.getSubreportFieldName();
                        if (oldFieldName.equalsIgnoreCase(linkedField)){
                            link.setSubreportFieldName(newFieldName);
                        }
                    }
                }
            }
        }
    }
    

    void onSubreportRemoveField(String subreportName, String fieldFormulaForm) throws ReportSDKException
    {
        if (subreportName == null || fieldFormulaForm == null ) return;
        
        SubreportObject targetSubProp = null;
        
        ReportObjects objects = this.getObjectsFromReportDef(ReportObjectKind.subreport);
        // The subreport object is found by exact subreport name; without a match nothing happens.
        for (int j=0;j<objects.size();j++)
        {
            targetSubProp = (SubreportObject)objects.getReportObject(j);
            if(targetSubProp.getSubreportName().equals(subreportName))
                   break;
            targetSubProp = null;
        }
        
        if ( targetSubProp == null ) return;        
    	// The subreport's own controller decides summary use, because these formula forms belong
    	// to the subreport's fields.
    	ReportDefController reportDefController = m_reportClientDocument.getSubReport(subreportName).getReportDefController();
    	
        boolean bChanged = false;
        SubreportObject subObj = (SubreportObject) targetSubProp.clone(true);
        SubreportLinks links = subObj.getSubreportLinks();
        if ( links == null || links.size() <= 0 ) return;
        for (int k = links.size() - 1; k >= 0; k--){
            ISubreportLink link = links.getSubreportLink(k);
            String linkHsFieldName = link.getSubreportFieldName();
            // Matching links are removed from the clone, walking backwards; the stored object is
            // replaced only if a link went.
            if (linkHsFieldName.equalsIgnoreCase(fieldFormulaForm) || reportDefController.isFieldUsedInSummary(linkHsFieldName, fieldFormulaForm)){
                links.remove(k);
                bChanged = true;
            }
        }
        
        if(bChanged)
            this.getReportObjectController().modify(targetSubProp,subObj);
    }    

    public void removeChartObject(IChartObject chartObj) throws ReportSDKException
    {
        checkModifyReportRight();

        if (chartObj == null)
            throw new IllegalArgumentException();

        // With a local definition removal is an ordinary object removal; otherwise it is sent
        // directly and the removed event fired here.
        if (this.isReportDefEmpty() == false)
        {
            this.getReportObjectController().remove(chartObj);
        }
        else
        {
            RemoveReportObjectAction_obsoleted action = new RemoveReportObjectAction_obsoleted();
            action.setController(this);
            action.setParam(chartObj);
            this.performDirect(action);

            fireOnEvent(EventType.removed, new ReportDefControllerEvent(this, ReportDefChangeType.reportObject, chartObj));
        }
    }

    void removeGroupAreaPairInternal(PropertyBag pb) throws ReportSDKException{
        int groupIndex = ((Integer) pb.get("GroupIndex")).intValue();
        IGroup group = (IGroup) pb.get("Group");
        Areas areas = (Areas) pb.get("AreaPair");

        // Percentage summaries are rewritten while areas and groups are still in place, for groups
        // after the removed one.
        int temp = m_DataDefController.getDataDefinition().getGroups().size() - 1;
        if (groupIndex < temp)
            updatePercentageSummariesInGroups(pb.get("NewPercentageSummaryList"), groupIndex + 1, temp);

        Areas repAreas = this.m_ReportDefinition.getAreas();
        int tmpRepAreaCnt = repAreas.size();
        int offsetToFirstGA = this.calcFirstGroupAreaOffset(repAreas); // Group Header

        // Footer first, then header, so the header index stays valid.
        repAreas.remove(tmpRepAreaCnt - 1 - groupIndex - offsetToFirstGA);
        repAreas.remove(groupIndex + offsetToFirstGA);

        m_DataDefController.fireOnEvent(EventType.removing, new DataDefControllerEvent(m_DataDefController,
            DataDefChangeType.group, groupIndex, -1, group));

        m_DataDefController.getGroupController().removeGroupInternal(groupIndex);

        m_DataDefController.fireOnEvent(EventType.removed, new DataDefControllerEvent(m_DataDefController,
            DataDefChangeType.group, groupIndex, -1, group));
        
        // Charts at the removed index and the one before are updated in place to the new group
        // order.
        m_DataDefController.getReportDefController().updateGroupChartsInArea(groupIndex, true);
        m_DataDefController.getReportDefController().updateGroupChartsInArea(groupIndex-1, true);
    }

    @Override
    void removeListener(IReportClientDocument reportDoc)
    {
        // The proxy is unregistered before its back reference is cleared.
        m_EventProxy.removeListener(reportDoc);
        m_EventProxy.m_ReportDefController = null;
    }

    void removeListener(CommunicationChannel commChannel)
    {
        m_EventProxy.removeListener(commChannel);
    }

    void setDataDefController(DataDefController datadef)
    {
        m_DataDefController = datadef;
    }

    void setReportDefinition(IReportDefinition repDef)
    {
        m_ReportDefinition = repDef;

        // A fresh name service comes with each non-null definition; a null definition keeps the
        // old one.
        if (m_ReportDefinition != null)
            m_NameService = new TypeNameCreator();
    }

    public boolean validateNameID(String nameID)
    {
        // Any exception, including NullPointerException for a null name, yields false.
        try
        {
            this.validateNameID(nameID, ReportSDKError.failed);
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Validate the name of identifier for a report object or a group.
     * @param nameID
     * @param noObjError the error code to throw if the nameID is not valid.
     * @throws ReportSDKException
     */
    void validateNameID(String nameID, ReportSDKError noObjError) throws ReportSDKException
    {
        // E.g. "Total_2" passes, "2Total" fails on its first char and "Sub Total" on the space; a
        // null name throws NullPointerException.
        if (nameID.length() == 0) // if nameID is empty
            ReportDefControllerException.throwReportDefControllerException(
                noObjError.value(),
                SDKResourceManager.getString("Error_NoObjectName", this.getLocale()));

        for (int i = 0, total = nameID.length(); i < total; ++i)
        {
            char ch = nameID.charAt(i);
            if (i == 0)
            {
                if (isValidFirstCharForName(ch) == false)
                    ReportDefControllerException.throwReportDefControllerException(
                        noObjError.value(),
                        SDKResourceManager.getString("Error_IllegalStartChar", this.getLocale()));
            }
            else if (ReportDefController.isValidCharForName(ch) == false)
                ReportDefControllerException.throwReportDefControllerException(
                    noObjError.value(),
                    SDKResourceManager.getString("Error_IllegalChar", this.getLocale()));
        }
    }

    static boolean isValidFirstCharForName(char c)
    {
        // Character.isLetter accepts letters of any script, so names need not be ASCII.
        return Character.isLetter(c);
    }

    static boolean isValidCharForName(char c)
    {
        return (Character.isLetterOrDigit(c) || (c == '_'));
    }

    private ReportObjects getObjectsFromReportDef(ReportObjectKind filterKind)
    {
        ReportObjects repObjs = new ReportObjects();

        if (m_ReportDefinition != null)
        {
            Areas areas = m_ReportDefinition.getAreas();
            for (int i = 0, total = areas.size(); i < total; i++)
            {
                IArea area = areas.getArea(i);

                // Charts and cross-tabs are only looked up in report and group areas
                if (((filterKind == ReportObjectKind.chart) || (filterKind == ReportObjectKind.crosstab))
                    && (area.getKind() != AreaSectionKind.reportHeader)
                    && (area.getKind() != AreaSectionKind.reportFooter)
                    && (area.getKind() != AreaSectionKind.groupHeader)
                    && (area.getKind() != AreaSectionKind.groupFooter))
                {
                    continue;
                }

                Sections sections = area.getSections();
                for (int j = 0, totalj = sections.size(); j < totalj; j++)
                {
                    ISection section = sections.getSection(j);
                    ReportObjects objects = section.getReportObjects();
                    for (int k = 0, totalk = objects.size(); k < totalk; k++)
                    {
                        IReportObject obj = objects.getReportObject(k);

                        // A null filter keeps every object.
                        if (filterKind == null)
                            repObjs.add(obj);
                        else if (obj.getKind() == filterKind)
                            repObjs.add(obj);
                    }
                }
            }
        }

        return repObjs;
    }

    ReportObjects getReportObjects() throws ReportSDKException
    {
        ReportObjects repObjs = null;

        if (this.isReportDefEmpty() == false)
        {
            repObjs = this.getObjectsFromReportDef(null);
        }
        else
        {
        	// An empty definition is replaced by the one fetched with request 160, so later calls
        	// work locally.
        	m_ReportDefinition = (IReportDefinition) getObjectFromServer(160);
            repObjs = this.getObjectsFromReportDef(null);
        }

        return (ReportObjects) repObjs.clone(true);
    }

    private IXMLSerializable getObjectFromServer(int requestId) throws ReportSDKException
    {
        IXMLSerializable obj = null;

        try
        {
            // Any failure, including a missing remote agent, is rethrown as a client document
            // exception with the same code and message.
            if (this.getRemoteAgent() == null)
                ReportSDKServerException.throwReportSDKServerException(
                    -2147217387,
                    SDKResourceManager.getString("Error_RemoteAgentNotSet", this.getLocale()));

            this.getRemoteAgent().flushSync();
            ResultInfo res = this.getRemoteAgent().send(requestId, 0, null, RequestPriority.NORMAL);

            if (ResultCode.FAILED(res.getResultCode()))
                ExceptionHelper.throwResultInfoException(res, this.getLocale());

            //No Undoable Action
            if (this.getUndoManager() != null)
                this.getUndoManager().discardFrom(null);

            obj = res.getResultObj();
        }
        catch (ReportSDKException e)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
        }

        return obj;
    }

    ReportObjects getReportObjectsInstanceByKind(ReportObjectKind filterKind) throws ReportSDKException
    {
        ReportObjects repObjs = null;

        if (this.isReportDefEmpty() == false)
        {
            repObjs = this.getObjectsFromReportDef(filterKind);
        }
        else
        {
        	m_ReportDefinition = (IReportDefinition) getObjectFromServer(160);
            repObjs = this.getObjectsFromReportDef(filterKind);
        }

        // Returns the collection built from the definition without cloning it.
        return repObjs;
    }

    ReportObjects getReportObjectsByKind(ReportObjectKind filterKind) throws ReportSDKException
    {
        ReportObjects repObjs = null;

        if (this.isReportDefEmpty() == false)
        {
            repObjs = this.getObjectsFromReportDef(filterKind);
        }
        else
        {
        	m_ReportDefinition = (IReportDefinition) getObjectFromServer(160);
            repObjs = this.getObjectsFromReportDef(filterKind);
        }

        return repObjs;
    }

    int calcFirstGroupAreaOffset(Areas repAreas)
    {
        // Needs at least two areas; the first group header follows the report header and, when
        // present, the page header.
        IArea pageHeader = repAreas.getArea(1);

        return (pageHeader.getKind() == AreaSectionKind.pageHeader) ? 2 : 1;
    }

	void updateReportDefOnGroupChange( IGroup oldGroup, IGroup newGroup ) throws ReportSDKException{
		IGroupOptions oldOptions = oldGroup.getOptions();
		IField groupField = oldGroup.getConditionField();
		IGroupOptions newOptions = newGroup.getOptions();

		// nothing to update if old and new group fields are not the same
		if (!DataDefinitionHelper.areEqualFields(groupField, newGroup.getConditionField())) return;
		FieldValueType type = groupField.getType();
		// Only date, date-time, time and boolean condition fields are considered, and only when
		// both groups use date group options with different date conditions.
		if (type == FieldValueType.dateField || type == FieldValueType.dateTimeField || type == FieldValueType.timeField || type == FieldValueType.booleanField){
			boolean bFireGroupNameFieldChange = false;
    
			if (oldOptions instanceof IDateGroupOptions && newOptions instanceof IDateGroupOptions){
				IDateGroupOptions oldGO = (IDateGroupOptions) oldOptions;
				IDateGroupOptions newGO = (IDateGroupOptions) newOptions;
				if (oldGO.getDateCondition() != newGO.getDateCondition()) bFireGroupNameFieldChange = true;
			}
			if (bFireGroupNameFieldChange){
				Areas areas = m_ReportDefinition.getAreas();
				Groups modifiedGroups = m_DataDefController.getDataDefinition().getGroups();
				int index = modifiedGroups.findIndexOf(oldGroup);
				if (index >= 0){
					// Computes the group name formula forms for the old and new group and rebinds
					// matching field objects in that group's header and footer.
					GroupNameField groupNameField = new GroupNameField();
					groupNameField.setGroup(oldGroup);
					String oldFormulaForm = groupNameField.getFormulaForm();
					groupNameField.setGroup(newGroup);
					String newFormulaForm = groupNameField.getFormulaForm();
    
					Areas tempAreaPair = new Areas();
    
					IArea modifiedGroupHeaderArea = m_ReportDefinition.getGroupHeaderArea(index);
					IArea modifiedGroupFooterArea = m_ReportDefinition.getGroupFooterArea(index);
					tempAreaPair.add(modifiedGroupHeaderArea);
					tempAreaPair.add(modifiedGroupFooterArea);
					for (int t = 0, totalAreaCount = tempAreaPair.size(); t < totalAreaCount; t++){
						IArea area = tempAreaPair.getArea(t);
						Sections sections = area.getSections();
                
						for (int i = 0, totalSections = sections.size(); i < totalSections; i++){
							ISection section = sections.getSection(i);
							ReportObjects objects = section.getReportObjects();
							for (int j = objects.size() - 1; j >= 0; j--){
								IReportObject object = objects.getReportObject(j);
                        
								if (object instanceof IFieldObject){
									if (oldFormulaForm.equalsIgnoreCase(((IFieldObject) object).getDataSourceName())) ((IFieldObject) object).setDataSourceName(newFormulaForm);
								}
							}
						}
					}
				}
				
				if (index >= 0){
					// For the changed group and each later one, summaries in their areas get
					// oldGroup replaced: the summary group only in the changed group's own header
					// and footer, the percentage second group in all of them; e.g. 3 groups and
					// index 1 visit the areas of groups 1 and 2.
					int offsetToFirstGA = this.calcFirstGroupAreaOffset(areas);
					int startAreaIndex = offsetToFirstGA + index;
                    
					Areas dependentAreas = new Areas();
					String groupHeaderAreaName = areas.getArea(startAreaIndex).getName();
					String groupFooterAreaName = areas.getArea(areas.size() - startAreaIndex - 1).getName();
					for (int i = index;   i <= modifiedGroups.size() - 1;   i++){
						dependentAreas.add(areas.getArea(i + offsetToFirstGA));
						dependentAreas.add(areas.getArea(areas.size() - (i + offsetToFirstGA) - 1));
					}
					for (int t = 0, totalAreaCount = dependentAreas.size(); t < totalAreaCount; t++){
						IArea area = dependentAreas.getArea(t);
						Sections sections = area.getSections();
						for (int i = 0, totalSections = sections.size(); i < totalSections; i++){
							ISection section = sections.getSection(i);
							ReportObjects objects = section.getReportObjects();
                    
							for (int j = objects.size() - 1; j >= 0; j--){
								IReportObject object = objects.getReportObject(j);
                        
								if (object instanceof IFieldObject){
									IFieldObject fieldObject = (IFieldObject) object;
									String strSummaryFormulaForm = fieldObject.getDataSourceName();
									if (FieldHelper.guessFieldTypeByFormulaForm(strSummaryFormulaForm) == FieldKind.summaryField){
										ISummaryField summaryField = m_DataDefController.createSummaryFieldFromFormulaForm(strSummaryFormulaForm);
										if (summaryField != null){
											// A clone of the parsed summary is edited and the
											// object rebound to its formula form.
											SummaryField sField = (SummaryField) summaryField.clone(true);
											if (area.getName().equalsIgnoreCase(groupHeaderAreaName) || area.getName().equalsIgnoreCase(groupFooterAreaName)){
												if (DataDefinitionHelper.areEqualGroups(oldGroup, summaryField.getGroup())) sField.setGroup(newGroup);
											}
											if (DataDefinitionHelper.areEqualGroups(oldGroup, summaryField.getSecondGroupForPercentage())) sField.setSecondGroupForPercentage(newGroup);
											fieldObject.setDataSourceName(sField.getFormulaForm());
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
