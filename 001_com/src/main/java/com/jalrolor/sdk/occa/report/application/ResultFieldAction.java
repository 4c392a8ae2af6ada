package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**Handles Add, Insert and Remove of {@link IField} object from controller.
 *  
 */

class ResultFieldAction extends AddRemoveObjectAction
{
    /**
     * Constructor for the class.
     */
    ResultFieldAction()
    {
        super();
        // Adds, inserts and removes result fields, with type code 1 and separate request ids for
        // add and remove.
        type = 1;
        addRequestID = RequestID.addResultFieldRequest;
        removeRequestID = RequestID.removeResultFieldRequest;
    }

    /**
     * Gets the object from the controller.
     * @param   index   Index of the object to be fetched.
     * @throws  ReportSDKException
     */
    @Override
    Object getItem(int index) throws ReportSDKException
    {
        // Every controller call requires a DataDefController. A null controller also fails this
        // check.
        if( ( controller == null ) || !( controller instanceof DataDefController ) )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }
        return ( (DataDefController) controller ).getResultFieldController().getResultField( index );
    }

    /**
     * Insert a new object into the controller.
     * @param   index   Index of the object to insert at.
     * @param   newItem New object to be inserted in the controller.
     * @throws  ReportSDKException
     */
    @Override
    int insertItem(int index, Object newItem) throws ReportSDKException
    {
        // The item type is checked before the controller.
        if(! (newItem instanceof IField))
        {
            throw new IllegalArgumentException();
        }
        if( ( controller == null ) || !( controller instanceof DataDefController ) )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }
        return ( (DataDefController) controller ).getResultFieldController().addField( index, (IField) newItem );
    }

    /**
     * Removes the object at the specified index from the controller.
     * @param   index    Index of the object to remove.
     * @throws  ReportSDKException
     */
    @Override
    void removeAt(int index) throws ReportSDKException
    {
        if( ( controller == null ) || !( controller instanceof DataDefController ) )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }
        ( (DataDefController) controller ).getResultFieldController().removeResultField( index );
    }

    /**
     * Restore the object removed from the controller.
     * @param   newPosition       Index of removed object.
     * @param   removedObject   Object removed from the controller.
     */
    @Override
    void restoreItem(int newPosition, Object removedObject) 
    {
        // Requires a non-null IClone, otherwise it raises IllegalArgumentException.
        if(! (   removedObject != null && removedObject instanceof IClone) )
        {
            throw new IllegalArgumentException();
        }
        // For adds, any position below -1 becomes -1. For example, -5 is stored as -1. Removes
        // keep the position as given.
        if( isAdd && newPosition < -1 )
        {
            newPosition = -1;
        }
        position = newPosition;
        // Stores the result of clone(true), not removedObject itself.
        item = (IClone) ( (IClone) removedObject ).clone( true );

    }
}
