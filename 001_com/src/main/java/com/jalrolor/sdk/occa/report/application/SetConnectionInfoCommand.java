package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.SQLLogonInfoRequest;
import com.jalrolor.sdk.occa.report.data.IConnectionInfo;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * The <code>SetConnectionInfoCommand</code> class performs the setting of the
 * {@link IConnectionInfo} associated with a report table.
 */
class SetConnectionInfoCommand extends ReportAction
{
    /**
     * The table to set.
     */
    private ITable _table = null;


    /**
     * The connection information to apply to the table after the command is performed.
     */
    private IConnectionInfo _newConnectionInfo = null;


    /**
     * The connection information of the table before the command is performed.
     */
    private IConnectionInfo _oldConnectionInfo = null;


    /**
     * Constructor.
     */
    SetConnectionInfoCommand()
    {
        super();
        // Type 0. The request ID is not stored but fixed in createLogonRequest.
        this.type = 0;
    }


    /**
     * Creates a request representing the application of the logon information.
     *
     * @return The request that can be sent to the server.
     */
    @Override
    public RequestBase createRequest()
    {
        return createLogonRequest(false);
    }


    /**
     * Creates a SQL logon info request for the table.
     *
     * @param bUndo true if we want it to be a request for Undo, false for a request for a perform.
     * @return The request object associated with this.
     */
    public RequestBase createLogonRequest(boolean bUndo)
    {
        SQLLogonInfoRequest request = new SQLLogonInfoRequest();

        request.setID(RequestID.setSQLLogonInfoRequest);
        // initialize must have run first, since the table is needed for its alias.
        request.setTableAlias(this._table.getAlias());

        // Undo sends the information captured at initialize. Perform sends the new information.
        IClone cloneToUse = bUndo
                          ? this._oldConnectionInfo
                          : this._newConnectionInfo;

        // A fresh clone is made each time, so no request shares the copy kept for later undo or
        // redo. If the table had no information before, undo sends null.
        request.setConnectionInfo(cloneToUse == null
                                  ? null
                                  : (IConnectionInfo)cloneToUse.clone(true));

        return request;
    }


    /**
     * Creates the request that restores the previous connection information.
     *
     * @return A request that can be sent to the server.
     */
    @Override
    public RequestBase createUndoRequest()
    {
        return createLogonRequest(true);
    }


    /**
     * Executes the connection info change by setting the new connection info on the table.
     *
     * @throws ReportSDKException if there is a problem performing the command.
     */
    @Override
    public void perform() throws ReportSDKException
    {
        // This assumes a DatabaseController, which dispatches the mapping events.
        DatabaseController controller = (DatabaseController)this.controller;

        // BEFORE and AFTER record mapping events with index -1 bracket the change, so listeners
        // can observe the table on both sides.
        controller.fireEvent(MappingEventType.BEFORE, new MappingEvent(controller,
                                                             MappingKind.RECORD,
                                                             -1,
                                                             this._table));

        if (this._newConnectionInfo == null)
        {
            this._table.setConnectionInfo(null);
        }
        else
        {
            // The table gets its own clone, so repeated perform and undo never hand it the copy
            // this command keeps.
            this._table.setConnectionInfo((IConnectionInfo)this._newConnectionInfo.clone(true));
        }

        controller.fireEvent(MappingEventType.AFTER, new MappingEvent(controller,
                                                            MappingKind.RECORD,
                                                            -1,
                                                            this._table));
    }


    /**
     * Sets the attributes of the <code>SetConnectionInfoCommand</code> instance that are
     * necessary for the command to operate.
     *
     * @param table             The table to set connection information on.
     * @param newConnectionInfo The new connection information to set.
     */
    public void initialize(ITable table, IConnectionInfo newConnectionInfo)
    {
        this._table = table;

        // The snapshot is taken here, before any perform, so undo restores the state at initialize
        // time. If the table had none, undo clears it again.
        IClone oldConnectionInfo = this._table.getConnectionInfo();

        if (oldConnectionInfo != null)
        {
            this._oldConnectionInfo = (IConnectionInfo)oldConnectionInfo.clone(true);
        }

        // newConnectionInfo must be non-null here, although perform also copes with a null value.
        this._newConnectionInfo = (IConnectionInfo)newConnectionInfo.clone(true);
    }


    /**
     * Executes the connection info reset by setting the old connection info on the table.
     *
     * @throws ReportSDKException if there is a problem performing the command.
     */
    @Override
    public void undo() throws ReportSDKException
    {
        DatabaseController controller = (DatabaseController)this.controller;

        controller.fireEvent(MappingEventType.BEFORE, new MappingEvent(controller,
                                                             MappingKind.RECORD,
                                                             -1,
                                                             this._table));

        if (this._oldConnectionInfo == null)
        {
            this._table.setConnectionInfo(null);
        }
        else
        {
            this._table.setConnectionInfo((IConnectionInfo)this._oldConnectionInfo.clone(true));
        }

        controller.fireEvent(MappingEventType.AFTER, new MappingEvent(controller,
                                                            MappingKind.RECORD,
                                                            -1,
                                                            this._table));
    }

}
