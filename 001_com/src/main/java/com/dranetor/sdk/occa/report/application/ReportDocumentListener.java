/*
 * Relays events from the remote agent and from the database, data definition, report definition,
 * rowset, custom function and print output controllers into the ReportClientDocument in the
 * document field. Most completed add, change and remove handlers mark the affected area on the
 * document. They then build an AdvancedClientDocumentEvent through ClientDocumentEventFactory and
 * pass it to fireAdded, fireChanged or fireRemoved. Some paths also call refreshReportDocument:
 * alias changes, function changes in modeIf, data definition kinds 11 and 12, and whole report
 * definition changes. Report definition adds and removes keep the document's subreport name list
 * in step. The data source handlers copy an incoming report document or verify the database again.
 */
package com.dranetor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.application.ClientDocumentEvent;

import com.jalrolor.sdk.occa.report.application.ClientDocumentChangeType;

import com.dranetor.proxy.remoteagent.CommunicationChannelEvent;
import com.dranetor.proxy.remoteagent.ICommunicationChannelEventListener;
import com.dranetor.proxy.remoteagent.IRemoteAgentEventListener;
import com.dranetor.proxy.remoteagent.RemoteAgentEvent;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.GroupNameField;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Forwards controller, remote agent and print output events to the document. Handlers
 * do nothing while document is null. The "-ing" handlers at most mark the
 * document changed; the "-ed" handlers mark it changed, then record or notify.
 */
class ReportDocumentListener implements ICommunicationChannelEventListener,
                              IRemoteAgentEventListener,
                              IDatabaseControllerEventListener,
                              IDataDefControllerEventListener,
                              IReportDefControllerEventListener,
                              IRowsetControllerEventListener,
                              ICustomFunctionControllerEventListener,
                              IPrintOutputControllerEventListener
{

    /**
     * Each handler tests this for null first, so events that arrive while it is unset are dropped
     * without error. It is package-visible, so code in this package assigns it.
     */
    ReportClientDocument document = null;

    public ReportDocumentListener()
    {
    }

    /**
     * A connect goes to onRemoteEventIgnored. onRequestCompleted is the only handler that reaches
     * onRemoteAgentEvent; disconnects, started requests, errors and resets are not forwarded.
     */
    @Override
    public void onConnected(RemoteAgentEvent e)
    {
        if( document != null )
        {
            document.onRemoteEventIgnored(e);
        }
    }
    @Override
    public void onDisconnected(RemoteAgentEvent e)
    {
    }

    @Override
    public void onAdded(DatabaseControllerEvent e)
    {
        if( document != null )
        {
            // The document is marked changed (database) before the change event is built and
            // added.
            document.fireDatabaseChanged();
            // All factory calls in this class pass an empty string as the second argument.
            AdvancedClientDocumentEvent cde = ClientDocumentEventFactory.createDatabaseEvent(document, "", e);
            document.fireAdded(cde);
        }
    }
    /**
     * Data definition events mark the document through fireDataDefinitionChangedAgain, while
     * custom function events use fireDataDefinitionChanged. An add here becomes a field event.
     */
    @Override
    public void onAdded(DataDefControllerEvent e)
    {
        if( document != null )
        {
            document.fireDataDefinitionChangedAgain();
            AdvancedClientDocumentEvent cde = ClientDocumentEventFactory.createFieldEvent(document, "", e);
            document.fireAdded(cde);
        }
    }
    @Override
    public void onAdded(ReportDefControllerEvent e)
    {
        if( document != null )
        {
            // Keep subrptNames up to date
            Object data = e.getData();
            // Only a PropertyBag holding an ISubreportObject under InsDelGeneric_Object touches
            // the list, and a name already present is not added twice. Example: with list [A],
            // inserting subreport B gives [A, B]; inserting A again leaves [A, B]. A null list is
            // left alone, and the event is still fired.
            if( data instanceof PropertyBag && ((PropertyBag)data).containsKey("InsDelGeneric_Object") )
            {
                data = ((PropertyBag)data).get("InsDelGeneric_Object");
                if( data instanceof ISubreportObject )
                {
                    String subrptName = ((ISubreportObject)data).getSubreportName();
                    IStrings subrptNames = document.getSubreportNamesField();
                    if(
                        subrptNames != null
                        &&
                        subrptNames.indexOf( subrptName ) < 0
                        )
                    {
                        subrptNames.add( subrptName );
                    }
                }
            }

            // The subreport name list is updated before the document is marked changed and the
            // event added.
            document.fireReportDefinitionChanged();
            AdvancedClientDocumentEvent cde = ClientDocumentEventFactory.createReportSectionEvent(document, "", e);
            document.fireAdded(cde);
        }
    }

    @Override
    public void onAdded(CustomFunctionEvent e)
    {
        if( document != null )
        {
            document.fireDataDefinitionChanged();
            AdvancedClientDocumentEvent cde = ClientDocumentEventFactory.createFunctionEvent(document, "", e);
            document.fireAdded(cde);
        }
    }

    @Override
    public void onAdding(DatabaseControllerEvent e) throws ReportSDKException
    {
    }
    @Override
    public void onAdding(DataDefControllerEvent e) throws ReportSDKException
    {
    }
    /**
     * Of the four onAdding handlers only this one acts, marking the report definition changed
     * before the add; onChanging and onRemoving treat report definition events the same way.
     */
    @Override
    public void onAdding(ReportDefControllerEvent e)
    {
        if( document != null )
        {
            document.fireReportDefinitionChanged();
        }
    }

    @Override
    public void onAdding(CustomFunctionEvent e)
    {
    }

    /**
     * An alias change is announced through fireAdded, not fireChanged, and the report document is
     * refreshed only after listeners have received that event.
     */
    @Override
    public void onAliasChanged(DatabaseControllerEvent e) throws ReportSDKException
    {
        if( document != null )
        {
            document.fireDatabaseChanged();
            AdvancedClientDocumentEvent cde = ClientDocumentEventFactory.createDatabaseEvent(document, "", e);
            document.fireAdded(cde);
            document.refreshReportDocument();
        }
    }

    @Override
    public void onBrowseValuesChanged(RowsetChangeEvent e)
    {
    }
    @Override
    public void onCacheStatusChanged(RowsetChangeEvent e)
    {
        if( document != null )
        {
            document.setCacheStatus(e.getGroupPath(), e.getGroupState());
        }
    }
    /**
     * Unlike most handlers for pending events, this one changes document state: the group path is
     * recorded as pending with the incoming state. onCacheStatusChanged later sets the same path
     * and state as current. These two are the only rowset events that reach the document.
     */
    @Override
    public void onCacheStatusChanging(RowsetChangeEvent e)
    {
        if( document != null )
        {
            document.setCacheStatusPending(e.getGroupPath(), e.getGroupState());
        }
    }
    @Override
    public void onChanged(CustomFunctionEvent e) throws ReportSDKException
    {
        if( document != null )
        {
            // For functions, listeners are notified before the document is marked changed. The document
            // is refreshed only in ToggleMode.modeIf.
            document.fireChanged(ClientDocumentEventFactory.createFunctionEvent(document, "", e));
            document.fireDataDefinitionChanged();

            if( e.getMode() == ToggleMode.modeIf)
            {
                document.refreshReportDocument();
            }
        }
    }
    @Override
    public void onChanged(DatabaseControllerEvent e) throws ReportSDKException
    {
        if( document != null )
        {
            document.fireDatabaseChanged();
            // For KIND_5 with an IDatabase payload, the document's database is replaced before
            // fireChanged, so listeners already see the new database. KIND_5 with any other
            // payload only marks and notifies.
            if( e.getKind() == ChangeType2.KIND_5
                &&
                e.getData() instanceof IDatabase
                )
            {
                document.setDatabase( (IDatabase)e.getData() );
            }
            document.fireChanged(ClientDocumentEventFactory.createDatabaseEvent(document, "", e));
        }
    }

    @Override
    public void onChanged(DataDefControllerEvent e) throws ReportSDKException
    {
        if(document != null)
        {
            // Every data definition change is marked before any branch runs, so even the branches
            // that build their own event have the document flagged first.
            document.fireDataDefinitionChangedAgain();

            // Name changes notify and refresh the document before the new name is applied. For
            // a group name change (12), the group is fetched again by its index after the refresh.
            if( e.getChangeType() == ActionKind.KIND_12
                ||
                e.getChangeType() == ActionKind.KIND_11
                )
            {
                document.fireChanged(ClientDocumentEventFactory.createFieldEvent(document, "", e));

                document.refreshReportDocument();

                if( e.getChangeType() == ActionKind.KIND_11 )
                {
                    // For a field rename (11), data must be a PropertyBag; any other type throws
                    // ClassCastException.
                    String name = ClientDocumentEventFactory.getNewName((PropertyBag)e.getData());
                    document.getReportDefController().refreshTextObjects(name);
                }
                else if( e.getChangeType() == ActionKind.KIND_12 )
                {
                    // For a group name change, data must be an IGroup. The name applied is the formula form
                    // of a group name field for that group.
                    IGroup group = (IGroup)e.getData();
                    group = document.getDataDefController().getDataDefinition().getGroups().getGroup( group.getGroupIndex() );
                    GroupNameField field = new GroupNameField();
                    field.setGroup(group);

                    document.getReportDefController().refreshTextObjects(field.getFormulaForm());

                }
            }
            else if( e.getChangeType() == ActionKind.KIND_9 )
            {
                // KIND_9 and KIND_2 skip the factory and send an event whose only detail is the
                // index as decimal text; for example, index 3 gives "3". The event is typed
                // reportDefinition here and group for KIND_2.
                document.fireChanged( new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.reportDefinition, Integer.toString(e.getIndex()), null, null) );
            }
            else if( e.getChangeType() == ActionKind.KIND_2 )
            {
                document.fireChanged( new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.group, Integer.toString(e.getIndex()), null, null) );
            }
            else
            {
                // All other kinds, including any not named above, become a factory field event
                // with no refresh.
                AdvancedClientDocumentEvent event = ClientDocumentEventFactory.createFieldEvent(document, "", e);
                document.fireChanged(event);
            }
        }
    }

    @Override
    public void onChanged(ReportDefControllerEvent e) throws ReportSDKException
    {
        if( document != null )
        {
            document.fireReportDefinitionChanged();

            // This section event is sent for every object kind, so a REPORT_DEFINITION change
            // produces two fireChanged calls, the second only after the refresh.
            AdvancedClientDocumentEvent event = ClientDocumentEventFactory.createReportSectionEvent(document, "", e);
            document.fireChanged(event);

            // A whole report-definition change also refreshes the document, then sends a report-definition event
            // with no index.
            if( e.getObjectKind() == ObjectKind.REPORT_DEFINITION )
            {
                // The refresh runs after the first event, so listeners handling that event see the
                // document as it was before the refresh.
                document.refreshReportDocument();
                document.fireChanged( new AdvancedClientDocumentEvent(document, ClientDocumentChangeType.reportDefinition, null, null, null) );
            }
        }
    }
    @Override
    public void onChanging(CustomFunctionEvent e)
    {
    }
    @Override
    public void onChanging(DatabaseControllerEvent e) throws ReportSDKException
    {
    }
    @Override
    public void onChanging(DataDefControllerEvent e) throws ReportSDKException
    {
    }
    /**
     * Only report definition changes are marked before they happen; the changing handlers for
     * database, data definition, custom function and print output do nothing.
     */
    @Override
    public void onChanging(ReportDefControllerEvent e)
    {
        if( document != null )
        {
            document.fireReportDefinitionChanged();
        }
    }
    @Override
    public void onMoving(ReportDefControllerEvent e)
    {
    }
    /**
     * Report definition moves use createObjectEvent rather than the section event used by the
     * other report definition handlers, and are sent through fireChanged.
     */
    @Override
    public void onMoved(ReportDefControllerEvent e)
    {
        if( document != null )
        {
            document.fireReportDefinitionChanged();
            document.fireChanged(ClientDocumentEventFactory.createObjectEvent(document, "", e));
        }
    }
    @Override
    public void onChannelEvent(CommunicationChannelEvent e)
    {
    }
    @Override
    public void onDataSourceChanged(DatabaseControllerEvent e) throws ReportSDKException
    {
        // Only a loaded document is verified, its changed data sources only (subreports included).
        if( document != null && document.hasReportDocument() )
        {
            // Field mapping changes do not reload the document.
            if( e != null && e.getData( ) instanceof FieldMappingInfos ){
                return;
            }

            // A null event also reaches this call, since only FieldMappingInfos data returns
            // early; the true flag is passed through unchanged.
            document.verifyDatabaseInternal(true);
        }
    }

    /**
     * A null event returns at once, unlike in onDataSourceChanged. When the payload is an
     * IReportDocument, it is copied into the client document with the flag true. Any other payload
     * is ignored, and so is everything while document is null.
     */
    @Override
    public void onDataSourceChanging(DatabaseControllerEvent e) throws ReportSDKException
    {
        if( e == null )
            return;

        Object source = e.getData();

        if( document != null && source instanceof IReportDocument )
        {
            document.copyReportDocument((IReportDocument)source, true);
        }
    }

    /**
     * Data definition moves are reported as group events, while data definition adds and removes
     * use field events.
     */
    @Override
    public void onMoved(DataDefControllerEvent e)
    {
        if( document != null )
        {
            document.fireDataDefinitionChangedAgain();
            document.fireChanged(ClientDocumentEventFactory.createGroupEvent(document, "", e));
        }
    }

    @Override
    public void onMoving(DataDefControllerEvent e) throws ReportSDKException
    {
    }
    /**
     * Bound changes follow the same order as onChanged, marking and then sending a section event,
     * without the REPORT_DEFINITION refresh.
     */
    @Override
    public void onObjectBoundChanged(ReportDefControllerEvent e)
    {
        if( document != null )
        {
            document.fireReportDefinitionChanged();
            document.fireChanged(ClientDocumentEventFactory.createReportSectionEvent(document, "", e));
        }
    }
    /**
     * Database removes follow the same mark-then-notify order as adds, but go through fireRemoved.
     */
    @Override
    public void onRemoved(DatabaseControllerEvent e)
    {
        if( document != null )
        {
            document.fireDatabaseChanged();
            AdvancedClientDocumentEvent cde = ClientDocumentEventFactory.createDatabaseEvent(document, "", e);
            document.fireRemoved(cde);
        }
    }
    @Override
    public void onRemoved(DataDefControllerEvent e)
    {
        if( document != null )
        {
            document.fireDataDefinitionChangedAgain();
            AdvancedClientDocumentEvent cde = ClientDocumentEventFactory.createFieldEvent(document, "", e);
            document.fireRemoved(cde);
        }
    }
    @Override
    public void onRemoved(ReportDefControllerEvent e)
    {
        if( document != null )
        {
            // Keep subrptNames up to date
            Object data = e.getData();
            // This mirrors the add case: the name is removed only when present. Example: [A, B]
            // with subreport B removed gives [A], and removing C leaves [A, B]. The removal event
            // is fired in either case.
            if( data instanceof PropertyBag && ((PropertyBag)data).containsKey("InsDelGeneric_Object") )
            {
                data = ((PropertyBag)data).get("InsDelGeneric_Object");
                if( data instanceof ISubreportObject )
                {
                    String subrptName = ((ISubreportObject)data).getSubreportName();
                    IStrings subrptNames = document.getSubreportNamesField();
                    if(
                        subrptNames != null
                        &&
                        subrptNames.indexOf( subrptName ) >= 0
                        )
                    {
                        subrptNames.remove( subrptName );
                    }
                }
            }

            document.fireReportDefinitionChanged();
            AdvancedClientDocumentEvent cde = ClientDocumentEventFactory.createReportSectionEvent(document, "", e);
            document.fireRemoved(cde);
        }
    }

    /**
     * Custom function adds and removes mark the document before notifying, the reverse of the
     * order in onChanged for functions.
     */
    @Override
    public void onRemoved(CustomFunctionEvent e)
    {
        if( document != null )
        {
            document.fireDataDefinitionChanged();
            AdvancedClientDocumentEvent cde = ClientDocumentEventFactory.createFunctionEvent(document, "", e);
            document.fireRemoved(cde);
        }
    }

    @Override
    public void onRemoving(DatabaseControllerEvent e) throws ReportSDKException
    {
    }
    @Override
    public void onRemoving(DataDefControllerEvent e) throws ReportSDKException
    {
    }
    @Override
    public void onRemoving(ReportDefControllerEvent e)
    {
        if( document != null )
        {
            document.fireReportDefinitionChanged();
        }
    }

    @Override
    public void onRemoving(CustomFunctionEvent e)
    {
    }

    @Override
    public void onRequestStarted(RemoteAgentEvent e)
    {
    }
    @Override
    public void onRequestCompleted(RemoteAgentEvent e)
    {
        if( document != null )
            document.onRemoteAgentEvent(e);
    }
    /**
     * Batch, rowset, search result, totaller and browse value changes are ignored, and nothing
     * from them reaches the document.
     */
    @Override
    public void onRowsetBatchChanged(RowsetChangeEvent e)
    {
    }
    @Override
    public void onRowsetChanged(RowsetChangeEvent e)
    {
    }
    @Override
    public void onSearchResultChanged(RowsetChangeEvent e)
    {
    }
    @Override
    public void onTotallerChanged(RowsetChangeEvent e)
    {
    }
    @Override
    public void onError(RemoteAgentEvent e)
    {
    }
    @Override
    public void onReset(RemoteAgentEvent e)
    {
    }

    // IPrintOutputControllerEventListener methods
    @Override
    public void onChanged(PrintOutputEvent e)
    {
        // Print output changes are passed on as a print options change of the document.
        if( document != null )
            document.firePrintOptionsChanged();
    }
    /**
     * A pending print output change does nothing; only the completed change marks print options on
     * the document.
     */
    @Override
    public void onChanging(PrintOutputEvent e)
    {
    }
}
