/*
 * Records a cross-tab object edit as two property bags, one for the modified object and one for
 * the original, so the edit can be applied forward or undone. execute picks the modified bag when
 * modifyAction is true and the original bag otherwise, and uses that same bag for beforeAction,
 * applyLocally and afterAction. On the undo path it first copies the server result's format and
 * size into the original object, before that object is applied locally. toRequest always builds a
 * modify request from the modified bag.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.definition.CrossTabObject;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

abstract class CrossTabObjectModifier extends ModifyRequestBase
{
    PropertyBag modifiedBag = new PropertyBag();
    PropertyBag originalBag = new PropertyBag();

    static final PropertyBag emptyBag = new PropertyBag();

    /**
     * Stores the passed objects themselves, so later changes made to either object are also seen
     * through these bags.
     */
    public CrossTabObjectModifier( ICrossTabObject crossTabObjectModified, ICrossTabObject crossTabObjectOriginal )
    {
        modifiedBag.put( "ModifyGeneric_OldName", crossTabObjectModified.getName() );
        modifiedBag.put( "ModifyGeneric_NewObject", crossTabObjectModified );

        originalBag.put( "ModifyGeneric_OldName", crossTabObjectOriginal.getName() );
        originalBag.put( "ModifyGeneric_NewObject",crossTabObjectOriginal );

    }

    /**
     * Each bag holds the result of its own clone(true) call rather than the caller's object.
     */
    CrossTabObjectModifier( ICrossTabObject crossTabObject )
    {
        modifiedBag.put( "ModifyGeneric_OldName", crossTabObject.getName() );
        modifiedBag.put( "ModifyGeneric_NewObject", crossTabObject.clone( true ) );

        originalBag.put( "ModifyGeneric_OldName", crossTabObject.getName() );
        originalBag.put( "ModifyGeneric_NewObject", crossTabObject.clone( true ) );
    }

    @Override
    final void execute( boolean modifyAction ) throws ReportSDKException
    {

        actionNotifier.beforeAction( this.actionKind, -1, modifyAction
                ? modifiedBag : originalBag );

        ResultInfo resultInfo = executeRequest( modifyAction );

        // Only on undo, and only when the server returned an object: its format, width and height
        // are written into the original-bag object so the local undo applies the server's values.
        if ( !modifyAction && resultInfo.getResultObj() != null )
        {

            // Cast to the concrete class; a different ICrossTabObject implementation in the bag
            // fails here with ClassCastException.
            CrossTabObject originalCrossTab = ( CrossTabObject) originalBag.get( "ModifyGeneric_NewObject" );

            // update the current object on the client
            ICrossTabObject crossTabObject = (ICrossTabObject)resultInfo.getResultObj();
            crossTabObject.getCrossTabFormat().copyTo(originalCrossTab.getCrossTabFormat(),false );

            originalCrossTab.setWidth(crossTabObject.getWidth());
            originalCrossTab.setHeight(crossTabObject.getHeight());
       }


        applyLocally( modifyAction ? modifiedBag
                           : originalBag );

        actionNotifier.afterAction( this.actionKind, -1, modifyAction
                ? modifiedBag : originalBag );
    }


    /**
     * A null name or object is left out of the bag rather than stored; the index is always stored.
     * The name goes under "ModifyGeneric_HostName", not the "ModifyGeneric_OldName" key the
     * constructors use.
     */
    static PropertyBag createModifyBag( String oldObjName,
                                       Object newObj,
                                       int triggerSectionIndex )
    {
        PropertyBag bag = new PropertyBag();

        if ( oldObjName != null )
        {
            bag.put( "ModifyGeneric_HostName", oldObjName );
        }
        if ( newObj != null )
        {
            bag.put( "ModifyGeneric_NewObject", newObj );
        }
        bag.put( "ModifyGeneric_OldIndex", new Integer( triggerSectionIndex ) );
        return bag;
    }

    /**
     * Sends modifiedBag whatever direction execute last ran in.
     */
    @Override
    public RequestBase toRequest()
    {
        GenericRequest req = new GenericRequest();
        req.setID( RequestID.modifyReportObjectRequest );
        req.setObject( modifiedBag );
        return req;
    }
}
