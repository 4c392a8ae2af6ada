package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.GroupNameField;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.document.IReportDocument;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/** listens to controller events of a subreport
 *
 * The events update the subreport client document and are forwarded to the
 *  report client document.
 **/
class ClientDocumentListener
    implements IDatabaseControllerEventListener,
    IDataDefControllerEventListener,
    IRowsetControllerEventListener,
    IReportDefControllerEventListener,
    IPrintOutputControllerEventListener,
    ICustomFunctionControllerEventListener
{

    /** the report document
     *
     * This is the report document that the listener communicates with
     **/

    ReportClientDocument reportDocument = null;

    /** the subreport client document
     *
     * The subreport that this listener listens to.
     **/

    SubreportClientDocument subreportDocument;


    /** called when a new item is added to a collection
     **/
    
    public void onAdded(MappingEvent e)
    {
        // All handlers follow this pattern. The subreport document is updated first, then the main
        // report is told through an event that DocumentEventFactory.tableEvent builds with the subreport name. Additions go to
        // fireAdded, changes and moves to fireChanged, and removals to fireRemoved. With no reportDocument only the
        // subreport is updated.
        if (subreportDocument != null)
        {
            subreportDocument.refreshSelection();
            if (reportDocument != null)
                reportDocument.fireAdded(DocumentEventFactory.tableEvent(reportDocument, subreportDocument.getName(), e));
        }
    }

    /** called before a new item is added to a collection
     **/

    public void onAdding(MappingEvent e)
            throws ReportSDKException
    {
    }

    /** called when an alias is changed
     **/

    public void onAliasChanged(MappingEvent e)
            throws ReportSDKException
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshSelection();
            if (reportDocument != null)
            {
                String subreportName = subreportDocument.getName();
                String oldName = e.getName();
                String newName = e.getTag();

                // Field elements are renamed only when both names are known. The event is
                // forwarded either way.
                if (oldName != null && newName != null)
                    // Update the field elements at the report definition level
                    reportDocument.getReportDefController().renameSubreportLinks(subreportName, oldName, newName);

                reportDocument.fireChanged(DocumentEventFactory.tableEvent(reportDocument, subreportName, e));
            }
        }
    }

    /** called after an item is changed
     **/

    public void onChanged(MappingEvent e)
            throws ReportSDKException
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshSelection();
            if (reportDocument != null)
            {
                String subreportName = subreportDocument.getName();
                Object eventTargetData = e.getData();
                // Field mappings are applied to the report definition before the change event is
                // forwarded.
                if (eventTargetData != null)
                    if (eventTargetData instanceof FieldMappingInfos)

                        // update the field elements on the report definition level
                        reportDocument.getReportDefController().applyFieldMappings(subreportName, (FieldMappingInfos)eventTargetData);
                reportDocument.fireChanged(DocumentEventFactory.tableEvent(reportDocument, subreportName, e));
            }
        }

        // This runs even when no reportDocument is set. It applies only to MappingKind.RECORD events whose
        // target is an IDatabase.
        if (subreportDocument != null && e.getType() == MappingKind.RECORD)
            if (e.getData() instanceof IDatabase)
                this.subreportDocument.setDatabase((IDatabase)e.getData());
    }

    /** called before an item is changed
     **/

    public void onChanging(MappingEvent e)
            throws ReportSDKException
    {
    }

    /** called after a data source has been changed
     **/

    public void onDataSourceChanged(MappingEvent e)
            throws ReportSDKException
    {
        // A null event is treated like one without field mappings and still triggers refreshDocument(true).
        if (subreportDocument != null)
        {
            // nothing to do if the event carries field mappings
            if (e == null || !(e.getData() instanceof FieldMappingInfos))
                this.subreportDocument.refreshDocument(true);
        }
    }

    /** called after an item is removed from a collection
     **/

    public void onRemoved(MappingEvent e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshSelection();
            if (reportDocument != null)
                reportDocument.fireRemoved(DocumentEventFactory.tableEvent(reportDocument, subreportDocument.getName(), e));
        }
    }

    /** called before an item is removed from the collection
     **/

    public void onRemoving(MappingEvent e)
            throws ReportSDKException
    {
    }

    /** called before a data source is changed
     **/

    public void onDataSourceChanging(MappingEvent e)
    {
        if (subreportDocument != null)
        {
            // Unlike onDataSourceChanged, a null event is ignored here.
            if (e == null)
                return;

            Object eventTargetData = e.getData();

            // Only report document targets are passed on. Any other target is ignored.
            if (eventTargetData instanceof IReportDocument)
                this.subreportDocument.refreshFromDocument((IReportDocument)eventTargetData, true);
        }
    }

    /* ---------------------------------------------------------------------------
     * implements IDataDefControllerEventListener
     * ---------------------------------------------------------------------------
     */

    /** called when a new item is added to the collection.
     **/
    public void onAdded(DataDefEvent e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshFields();
            if (reportDocument != null)
                reportDocument.fireAdded(DocumentEventFactory.fieldEvent(reportDocument, subreportDocument.getName(), e));
        }
    }

    /** called before a new item is added to the collection.
     **/

    public void onAdding(DataDefEvent e)
            throws ReportSDKException
    {
    }

    /**
     * Formula changes (RequestKind.fieldName) and group condition changes (RequestKind.groupCondition) are handled inside the
     * subreport and never forwarded. RequestKind.reportDefinition and RequestKind.groupOptions go to the main report as
     * reportDefinition and group events, with e.getRow() as text. Other kinds go through DocumentEventFactory.
     */
    public void onChanged(DataDefEvent e)
            throws ReportSDKException
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshFields();
            if (reportDocument != null)
            {
                if (e.getAction() != RequestKind.groupCondition && e.getAction() != RequestKind.fieldName)
                {
                    if (e.getAction() == RequestKind.reportDefinition)
                        this.reportDocument.fireChanged(new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.reportDefinition, Integer.toString(e.getRow()), null, subreportDocument.getName()));
                    else if (e.getAction() == RequestKind.groupOptions)
                        this.reportDocument.fireChanged(new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.group, Integer.toString(e.getRow()), null, subreportDocument.getName()));
                    else
                        reportDocument.fireChanged(DocumentEventFactory.fieldEvent(reportDocument, subreportDocument.getName(), e));
                }
                else
                {
                    // reloadSubreport runs first for both formula and group condition changes, before the
                    // affected formula is passed to refreshTextObjects.
                    subreportDocument.reloadSubreport();

                    if (e.getAction() == RequestKind.fieldName)
                    {
                        // Get the name of the formula that changed
                        String changedFormulaName = DocumentEventFactory.getNewName((PropertyBag)e.getValue());

                        // Pass it to the report definition controller
                        subreportDocument.getReportDefController().refreshTextObjects(changedFormulaName);
                    }
                    else if (e.getAction() == RequestKind.groupCondition)
                    {
                        // Get the group that changed
                        IGroup changedGroupCondition = (IGroup)e.getValue();

                        // Get the local group
                        IGroup localGroup = subreportDocument.getDataDefController().getDataDefinition().getGroups().getGroup(changedGroupCondition.getGroupIndex());

                        // Get the group name field of the local group
                        GroupNameField formulaField = new GroupNameField();

                        // The group from the event supplies only its index. The formula name comes
                        // from the subreport's own group at that index.
                        formulaField.setGroup(localGroup);

                        // Get the formulaName
                        String formulaName = formulaField.getFormulaForm();

                        subreportDocument.getReportDefController().refreshTextObjects(formulaName);
                    }
                }
            }
        }
    }

    /** called before an item is changed in the collection.
     **/

    public void onChanging(DataDefEvent e)
            throws ReportSDKException
    {
    }

    /** called once items have been moved in the collection.
     **/

    public void onMoved(DataDefEvent e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshFields();
            if (reportDocument != null)
                reportDocument.fireChanged(DocumentEventFactory.groupEvent(reportDocument, subreportDocument.getName(), e));
        }
    }

    /** called before items in the collection are moved.
     **/

    public void onMoving(DataDefEvent e)
            throws ReportSDKException
    {
    }

    /** called once items have been removed in the collection.
     **/

    public void onRemoved(DataDefEvent e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshFields();
            if (reportDocument != null)
                reportDocument.fireRemoved(DocumentEventFactory.fieldEvent(reportDocument, subreportDocument.getName(), e));
        }
    }

    /** called before items are removed in the collection
     **/

    public void onRemoving(DataDefEvent e)
            throws ReportSDKException
    {
        // Only formula removals whose target is the formula name as a String are handled. They are
        // passed to the main report definition with the subreport name while the removal is still
        // pending.
        Object eventTargetData = e.getValue();

        if (eventTargetData != null && eventTargetData instanceof String && subreportDocument != null && reportDocument != null)
            if (e.getAction() == RequestKind.fieldName)
            {
                String subreportName = subreportDocument.getName();
                String formulaName = (String)eventTargetData;

                this.reportDocument.getReportDefController().removeSubreportLinks(subreportName, formulaName);
            }
    }

    /* ---------------------------------------------------------------------------
     * implements IRowsetControllerEventListener
     * ---------------------------------------------------------------------------
     */

    public void onBrowseValuesChanged(RowsetEvent e)
    {
    }
    
    /**
     * Cache status changes and pending changes go only to the subreport, with getActionKind() and getGroupPath() in
     * that order. They are not forwarded to the main report.
     */
    public void onCacheStatusChanged(RowsetEvent e)
    {
        if (subreportDocument != null)
            subreportDocument.onGroupAdded(e.getActionKind(), e.getGroupPath());
    }

    public void onCacheStatusChanging(RowsetEvent e)
    {
        if (subreportDocument != null)
            subreportDocument.onGroupRemoved(e.getActionKind(), e.getGroupPath());
    }
    /**
     * Batch, rowset, search and totaller events need no handling here.
     */
    public void onRowsetBatchChanged(RowsetEvent e)
    {
    }

    public void onRowsetChanged(RowsetEvent e)
    {
    }
    
    public void onSearchResultChanged(RowsetEvent e)
    {
    }

    public void onTotallerChanged(RowsetEvent e)
    {
    }

    /* ---------------------------------------------------------------------------
     * implements IReportDefControllerEventListener
     * ---------------------------------------------------------------------------
     */

    public void onAdded(ReportDefEvent e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshLayout();
            if (reportDocument != null)
                reportDocument.fireAdded(DocumentEventFactory.reportEvent(reportDocument, subreportDocument.getName(), e));
        }
    }

    public void onAdding(ReportDefEvent e)
    {
    }

    public void onChanged(ReportDefEvent e)
        throws ReportSDKException
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshLayout();
            if (reportDocument != null)
                reportDocument.fireChanged(DocumentEventFactory.reportEvent(reportDocument, subreportDocument.getName(), e));
        }
    }

    public void onChanging(ReportDefEvent e)
    {
    }

    /**
     * Bound changes are forwarded like ordinary changes, through fireChanged.
     */
    public void onObjectBoundChanged(ReportDefEvent e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshLayout();
            if (reportDocument != null)
                reportDocument.fireChanged(DocumentEventFactory.reportEvent(reportDocument, subreportDocument.getName(), e));
        }
    }

    public void onRemoved(ReportDefEvent e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshLayout();
            if (reportDocument != null)
                reportDocument.fireRemoved(DocumentEventFactory.reportEvent(reportDocument, subreportDocument.getName(), e));
        }
    }
    
    public void onRemoving(ReportDefEvent e)
    {
    }

    public void onMoving(ReportDefEvent e)
    {}

    /**
     * Moves are forwarded with sectionOrObjectEvent rather than the reportEvent used by the other report definition
     * handlers.
     */
    public void onMoved(ReportDefEvent e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshLayout();
            if (reportDocument != null)
                reportDocument.fireChanged(DocumentEventFactory.sectionOrObjectEvent(reportDocument, subreportDocument.getName(), e));
        }
    }

    /* ---------------------------------------------------------------------------
     * implements IPrintOutputControllerEventListener
     * ---------------------------------------------------------------------------
     */
    public void onChanged(PrintOutputEvent e)
    {
        // Print output changes update only the subreport and are not forwarded.
        if (subreportDocument != null)
            subreportDocument.refreshView();
    }
    
    
    public void onChanging(PrintOutputEvent e)
    {
    }

    /* ---------------------------------------------------------------------------
     * implements ICustomFunctionControllerEventListener
     * ---------------------------------------------------------------------------
     */

    public void onAdded(CustomFunctionEvent e)
    {
        if (subreportDocument != null)
        {
            this.subreportDocument.refreshGroups();
            if (reportDocument != null)
                this.reportDocument.fireAdded(DocumentEventFactory.customFunctionEvent(reportDocument, subreportDocument.getName(), e));
        }
    }

    public void onAdding(CustomFunctionEvent e)
    {
    }

    public void onChanged(CustomFunctionEvent e)
        throws ReportSDKException
    {
        // Unlike the other handlers, this one forwards the change before it updates the subreport.
        // reloadSubreport runs as well when the target is ToggleState.ON.
        if (subreportDocument != null)
        {
            // notify custom function change
            if (reportDocument != null)
                this.reportDocument.fireChanged(DocumentEventFactory.customFunctionEvent(reportDocument, subreportDocument.getName(), e));

            subreportDocument.refreshGroups();
            if (e.getTarget() == ToggleState.ON)
                subreportDocument.reloadSubreport();
        }
    }

    public void onChanging(CustomFunctionEvent e)
    {
    }

    public void onRemoved(CustomFunctionEvent e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.refreshGroups();
            if (reportDocument != null)
                reportDocument.fireRemoved(DocumentEventFactory.customFunctionEvent(this.reportDocument, subreportDocument.getName(), e));
        }
    }

    public void onRemoving(CustomFunctionEvent e)
    {
    }
}
