package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * PropertyBagAction is shared base class for actions which keep their data in a property bag:
 *
 * <ul>
 * <li>perform the action by sending a generic client request
 * <li>undo the action by sending the opposite generic client request
 * <li>record the change before and after applying it
 * </ul>
 */
/*package*/abstract class PropertyBagAction extends UndoableAction
{
    PropertyBagAction()
    {}

    /**
     * Apply forward properties to the undo/redo action
     *
     * @throws ReportSDKException
     */
    void applyForward() throws ReportSDKException
    {
        // Listeners are notified before and after the properties are applied, always with index -1
        // because bag actions have no list position.
        requestHelper.notifyAdding( type, -1, properties );
        applyProperties( properties );
        requestHelper.notifyAdded( type, -1, properties );
    }

    /**
     * Build the forward client request
     */
    RequestBase buildForwardRequest()
    {
        GenericRequest r = new GenericRequest();
        // A null server action still sends a request, but with the nullServerAction ID in place of
        // the real perform ID.
        r.setID( ( nullServerAction ? RequestID.nullServerAction : performId ) );
        r.setObject( properties );
        return r;
    }

    /**
     * Build the backward client request
     */
    RequestBase buildBackwardRequest()
    {
        GenericRequest r = new GenericRequest();
        r.setID( ( nullServerAction ? RequestID.nullServerAction : undoId ) );
        r.setObject( properties );
        return r;
    }

    @Override
    public RequestBase createRequest()
    {
        // When performFirst is false the forward and backward directions swap, so a reversed
        // action removes what the base action adds.
        return ( performFirst ? buildForwardRequest() : buildBackwardRequest() );
    }

    @Override
    public RequestBase createUndoRequest()
    {
        return ( performFirst ? buildBackwardRequest() : buildForwardRequest() );
    }

    /**
     * Apply forward properties to the undo/redo action
     *
     * @param properties
     * @throws ReportSDKException
     */
    abstract void applyProperties( PropertyBag properties ) throws ReportSDKException;

    boolean isNullServerAction()
    {
        return nullServerAction;
    }

    @Override
    public void perform() throws ReportSDKException
    {
        if ( performFirst )
        {
            applyForward();
        }
        else
        {
            applyBackward();
        }
    }

    /**
     * Apply Backward properties to the undo/redo action
     *
     * @throws ReportSDKException
     */
    void applyBackward() throws ReportSDKException
    {
        requestHelper.notifyRemoving( type, -1, properties );
        revertProperties( properties );
        requestHelper.notifyRemoved( type, -1, properties );
    }

    /**
     * Revert the backward property
     *
     * @param properties
     * @throws ReportSDKException
     */
    /*package*/abstract void revertProperties( PropertyBag properties ) throws ReportSDKException;

    void setNullServerAction( boolean isNullServerAction )
    {
        nullServerAction = isNullServerAction;
    }

    /**
     * The change recorder is bound to the controller, so this must be called before perform or
     * undo.
     */
    @Override
    public void setController( ControllerBase controller )
    {
        this.controller = controller;
        requestHelper = new ControllerRequestRouter( this.controller );
    }

    /**
     * Set a deep copy of the given properties as the property of current action
     *
     * @param properties
     * @throws ReportSDKException
     */
    void setProperties( PropertyBag properties ) throws ReportSDKException
    {
        // A null argument leaves the current properties as they are. The deep copy keeps later
        // edits by the caller out of undo state.
        if ( properties != null )
        {
            this.properties = (PropertyBag) properties.clone( true );
        }
    }

    @Override
    public void undo() throws ReportSDKException
    {
        if ( performFirst )
        {
            applyBackward();
        }
        else
        {
            applyForward();
        }
    }

    PropertyBag properties = null;
    RequestID performId = RequestID.lastID;
    RequestID undoId = RequestID.lastID;
    boolean performFirst = true; ///< If true, perform() and createRequest() go forward and undo() and
    // createUndoRequest() go backward; otherwise the directions are swapped

    private boolean nullServerAction = false;
    ControllerRequestRouter requestHelper = null;

}
