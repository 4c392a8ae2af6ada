package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * UndoUnit for SqlExpressionField state.
 */
class SqlExpressionFieldUndoUnit extends RequestUndoUnit {
    
    // the type of the sqlexpressionfield
    private FieldValueType newType = FieldValueType.unknownField;
    private FieldValueType oldType = FieldValueType.unknownField;
    private int newSize = 0;
    private int oldSize = 0;
    private String fieldName = null;
    
    /**
     * The parameter order is original type, new type, original size, new size, which differs from
     * the field order.
     */
    public SqlExpressionFieldUndoUnit(String nameField, 
       FieldValueType originalType,
       FieldValueType newType, 
       int originalSize,
       int newSize) 
    {
        super();
        this.requestKind = 7;

        this.fieldName = nameField;
        this.newType = newType;
        this.oldType = originalType;
        this.newSize = newSize;
        this.oldSize = originalSize;
    }
    
    
    /**
     * @return a request to set the original type and size of the SQL expression field
     */
    @Override
    public RequestBase getRequest() {
        // Sent by execute, and as the rollback when cancel fails. It carries the original type and
        // size.
        return buildSqlExpressionRequest( this.oldType, this.oldSize );
    }

    /**
     * @return a request to set the new type and size of the SQL expression field
     */
    @Override
    public RequestBase getResponse() {
        return buildSqlExpressionRequest( this.newType, this.newSize );
    }

    /**
     * Build a new request given a type code
     */
    private RequestBase buildSqlExpressionRequest(FieldValueType typecode, int size)
    {
        PropertyBag bag = new PropertyBag();
        bag.putStringValue("SQLExpressionFieldName", this.fieldName);
        // The type is sent as its integer value.
        bag.putIntValue("SQLExpressionFieldType", typecode.value());
        bag.putIntValue("SQLExpressionFieldSize", size);

        // request
        GenericRequest request = new GenericRequest();
        request.setID(RequestID.setSQLExpressionTypeRequest);
        request.setObject(bag);
        return request;
    }
    
    /**
     * Sends the request that restores the original type and size
     * @throws ReportSDKException
     */
    @Override
    public void execute() throws ReportSDKException {
        
        // undo false makes executeRequest send getRequest, which carries the original type and
        // size.
        this.applyFormulaChange(false);
        
    }
    
    /**
     * Sends the request that sets the new type and size
     * @throws ReportSDKException
     */
    @Override
    public void cancel() throws ReportSDKException {

        // undo true makes executeRequest send getResponse, which carries the new type and size.
        this.applyFormulaChange(true);
    }


    /**
     * The controller must be a DataDefController. Otherwise the cast throws before any request is
     * sent.
     */
    private void applyFormulaChange( boolean undo ) throws ReportSDKException
    {
        // the formula field controller is fetched but not used
        ((DataDefController)this.controller).getFormulaFieldController();

        this.executeRequest(undo);
    }
}
