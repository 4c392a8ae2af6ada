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
    
    public void onAdded(br e)
    {
        // All handlers follow this pattern. The subreport document is updated first, then the main
        // report is told through an event that a0 builds with the subreport name. Additions go to
        // do__2, changes and moves to if__2, and removals to a. With no reportDocument only the
        // subreport is updated.
        if (subreportDocument != null)
        {
            subreportDocument.b1();
            if (reportDocument != null)
                reportDocument.do__2(a0.a(reportDocument, subreportDocument.getName(), e));
        }
    }

    /** called before a new item is added to a collection
     **/

    public void onAdding(br e)
            throws ReportSDKException
    {
    }

    /** called when an alias is changed
     **/

    public void onAliasChanged(br e)
            throws ReportSDKException
    {
        if (subreportDocument != null)
        {
            subreportDocument.b1();
            if (reportDocument != null)
            {
                String subreportName = subreportDocument.getName();
                String oldName = e.a();
                String newName = e.for_();

                // Field elements are renamed only when both names are known. The event is
                // forwarded either way.
                if (oldName != null && newName != null)
                    // Update the field elements at the report definition level
                    reportDocument.getReportDefController().a(subreportName, oldName, newName);

                reportDocument.if__2(a0.a(reportDocument, subreportName, e));
            }
        }
    }

    /** called after an item is changed
     **/

    public void onChanged(br e)
            throws ReportSDKException
    {
        if (subreportDocument != null)
        {
            subreportDocument.b1();
            if (reportDocument != null)
            {
                String subreportName = subreportDocument.getName();
                Object eventTargetData = e.do_();
                // Field mappings are applied to the report definition before the change event is
                // forwarded.
                if (eventTargetData != null)
                    if (eventTargetData instanceof FieldMappingInfos)

                        // update the field elements on the report definition level
                        reportDocument.getReportDefController().a(subreportName, (FieldMappingInfos)eventTargetData);
                reportDocument.if__2(a0.a(reportDocument, subreportName, e));
            }
        }

        // This runs even when no reportDocument is set. It applies only to b7.try_ events whose
        // target is an IDatabase.
        if (e.if_() == b7.try_)
            if (e.do_() instanceof IDatabase)
                this.subreportDocument.do__2((IDatabase)e.do_());
    }

    /** called before an item is changed
     **/

    public void onChanging(br e)
            throws ReportSDKException
    {
    }

    /** called after a data source has been changed
     **/

    public void onDataSourceChanged(br e)
            throws ReportSDKException
    {
        // A null event is treated like one without field mappings and still triggers case_(true).
        if (subreportDocument != null)
        {
            // nothing to do if the event carries field mappings
            if (e == null || !(e.do_() instanceof FieldMappingInfos))
                this.subreportDocument.case_(true);
        }
    }

    /** called after an item is removed from a collection
     **/

    public void onRemoved(br e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.b1();
            if (reportDocument != null)
                reportDocument.a(a0.a(reportDocument, subreportDocument.getName(), e));
        }
    }

    /** called before an item is removed from the collection
     **/

    public void onRemoving(br e)
            throws ReportSDKException
    {
    }

    /** called before a data source is changed
     **/

    public void onDataSourceChanging(br e)
    {
        if (subreportDocument != null)
        {
            // Unlike onDataSourceChanged, a null event is ignored here.
            if (e == null)
                return;

            Object eventTargetData = e.do_();

            // Only report document targets are passed on. Any other target is ignored.
            if (eventTargetData instanceof IReportDocument)
                this.subreportDocument.if__2((IReportDocument)eventTargetData, true);
        }
    }

    /* ---------------------------------------------------------------------------
     * implements IDataDefControllerEventListener
     * ---------------------------------------------------------------------------
     */

    /** called when a new item is added to the collection.
     **/
    public void onAdded(cf e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.b2();
            if (reportDocument != null)
                reportDocument.do__2(a0.if_(reportDocument, subreportDocument.getName(), e));
        }
    }

    /** called before a new item is added to the collection.
     **/

    public void onAdding(cf e)
            throws ReportSDKException
    {
    }

    /**
     * Formula changes (ac.if_) and group condition changes (ac.byte_) are handled inside the
     * subreport and never forwarded. ac.void_ and ac.char_ go to the main report as
     * reportDefinition and group events, with e.for_() as text. Other kinds go through a0.
     */
    public void onChanged(cf e)
            throws ReportSDKException
    {
        if (subreportDocument != null)
        {
            subreportDocument.b2();
            if (reportDocument != null)
            {
                if (e.a() != ac.byte_ && e.a() != ac.if_)
                {
                    if (e.a() == ac.void_)
                        this.reportDocument.if__2(new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.reportDefinition, Integer.toString(e.for_()), null, subreportDocument.getName()));
                    else if (e.a() == ac.char_)
                        this.reportDocument.if__2(new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.group, Integer.toString(e.for_()), null, subreportDocument.getName()));
                    else
                        reportDocument.if__2(a0.if_(reportDocument, subreportDocument.getName(), e));
                }
                else
                {
                    // bU runs first for both formula and group condition changes, before the
                    // affected formula is passed to i.
                    subreportDocument.bU();

                    if (e.a() == ac.if_)
                    {
                        // Get the name of the formula that changed
                        String changedFormulaName = a0.do_((PropertyBag)e.do_());

                        // Pass it to the report definition controller
                        subreportDocument.getReportDefController().i(changedFormulaName);
                    }
                    else if (e.a() == ac.byte_)
                    {
                        // Get the group that changed
                        IGroup changedGroupCondition = (IGroup)e.do_();

                        // Get the local group
                        IGroup localGroup = subreportDocument.getDataDefController().getDataDefinition().getGroups().getGroup(changedGroupCondition.getGroupIndex());

                        // Get the group name field of the local group
                        GroupNameField formulaField = new GroupNameField();

                        // The group from the event supplies only its index. The formula name comes
                        // from the subreport's own group at that index.
                        formulaField.setGroup(localGroup);

                        // Get the formulaName
                        String formulaName = formulaField.getFormulaForm();

                        subreportDocument.getReportDefController().i(formulaName);
                    }
                }
            }
        }
    }

    /** called before an item is changed in the collection.
     **/

    public void onChanging(cf e)
            throws ReportSDKException
    {
    }

    /** called once items have been moved in the collection.
     **/

    public void onMoved(cf e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.b2();
            if (reportDocument != null)
                reportDocument.if__2(a0.a(reportDocument, subreportDocument.getName(), e));
        }
    }

    /** called before items in the collection are moved.
     **/

    public void onMoving(cf e)
            throws ReportSDKException
    {
    }

    /** called once items have been removed in the collection.
     **/

    public void onRemoved(cf e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.b2();
            if (reportDocument != null)
                reportDocument.a(a0.if_(reportDocument, subreportDocument.getName(), e));
        }
    }

    /** called before items are removed in the collection
     **/

    public void onRemoving(cf e)
            throws ReportSDKException
    {
        // Only formula removals whose target is the formula name as a String are handled. They are
        // passed to the main report definition with the subreport name while the removal is still
        // pending.
        Object eventTargetData = e.do_();

        if (eventTargetData != null && eventTargetData instanceof String)
            if (e.a() == ac.if_)
            {
                String subreportName = subreportDocument.getName();
                String formulaName = (String)eventTargetData;

                this.reportDocument.getReportDefController().if__15(subreportName, formulaName);
            }
    }

    /* ---------------------------------------------------------------------------
     * implements IRowsetControllerEventListener
     * ---------------------------------------------------------------------------
     */

    public void onBrowseValuesChanged(ci e)
    {
    }
    
    /**
     * Cache status changes and pending changes go only to the subreport, with char_ and for_ in
     * that order. They are not forwarded to the main report.
     */
    public void onCacheStatusChanged(ci e)
    {
        if (subreportDocument != null)
            subreportDocument.if__3(e.char_(), e.for_());
    }

    public void onCacheStatusChanging(ci e)
    {
        if (subreportDocument != null)
            subreportDocument.a(e.char_(), e.for_());
    }
    /**
     * Batch, rowset, search and totaller events need no handling here.
     */
    public void onRowsetBatchChanged(ci e)
    {
    }

    public void onRowsetChanged(ci e)
    {
    }
    
    public void onSearchResultChanged(ci e)
    {
    }

    public void onTotallerChanged(ci e)
    {
    }

    /* ---------------------------------------------------------------------------
     * implements IReportDefControllerEventListener
     * ---------------------------------------------------------------------------
     */

    public void onAdded(ca e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.bV();
            if (reportDocument != null)
                reportDocument.do__2(a0.if__3(reportDocument, subreportDocument.getName(), e));
        }
    }

    public void onAdding(ca e)
    {
    }

    public void onChanged(ca e)
        throws ReportSDKException
    {
        if (subreportDocument != null)
        {
            subreportDocument.bV();
            if (reportDocument != null)
                reportDocument.if__2(a0.if__3(reportDocument, subreportDocument.getName(), e));
        }
    }

    public void onChanging(ca e)
    {
    }

    /**
     * Bound changes are forwarded like ordinary changes, through if__2.
     */
    public void onObjectBoundChanged(ca e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.bV();
            if (reportDocument != null)
                reportDocument.if__2(a0.if__3(reportDocument, subreportDocument.getName(), e));
        }
    }

    public void onRemoved(ca e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.bV();
            if (reportDocument != null)
                reportDocument.a(a0.if__3(reportDocument, subreportDocument.getName(), e));
        }
    }
    
    public void onRemoving(ca e)
    {
    }

    public void onMoving(ca e)
    {}

    /**
     * Moves are forwarded with a0.a rather than the a0.if__3 used by the other report definition
     * handlers.
     */
    public void onMoved(ca e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.bV();
            if (reportDocument != null)
                reportDocument.if__2(a0.a(reportDocument, subreportDocument.getName(), e));
        }
    }

    /* ---------------------------------------------------------------------------
     * implements IPrintOutputControllerEventListener
     * ---------------------------------------------------------------------------
     */
    public void onChanged(t e)
    {
        // Print output changes update only the subreport and are not forwarded.
        if (subreportDocument != null)
            subreportDocument.b0();
    }
    
    
    public void onChanging(t e)
    {
    }

    /* ---------------------------------------------------------------------------
     * implements ICustomFunctionControllerEventListener
     * ---------------------------------------------------------------------------
     */

    public void onAdded(a3 e)
    {
        if (subreportDocument != null)
        {
            this.subreportDocument.bZ();
            if (reportDocument != null)
                this.reportDocument.do__2(a0.a(reportDocument, subreportDocument.getName(), e));
        }
    }

    public void onAdding(a3 e)
    {
    }

    public void onChanged(a3 e)
        throws ReportSDKException
    {
        // Unlike the other handlers, this one forwards the change before it updates the subreport.
        // bU runs as well when the kind is bk.if_.
        if (subreportDocument != null)
        {
            // notify custom function change
            if (reportDocument != null)
                this.reportDocument.if__2(a0.a(reportDocument, subreportDocument.getName(), e));

            subreportDocument.bZ();
            if (e.a() == bk.if_)
                subreportDocument.bU();
        }
    }

    public void onChanging(a3 e)
    {
    }

    public void onRemoved(a3 e)
    {
        if (subreportDocument != null)
        {
            subreportDocument.bZ();
            if (reportDocument != null)
                reportDocument.a(a0.a(this.reportDocument, subreportDocument.getName(), e));
        }
    }

    public void onRemoving(a3 e)
    {
    }
}
