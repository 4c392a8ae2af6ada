package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Wraps one controller and turns change notifications into typed events fired on it; kind records
 * which of the five controller fields is set, and only that one is non-null.
 */
class ControllerRequestRouter
{
    private ControllerRequestRouter() {
        this.databaseController = null;
        this.reportDefController = null;
        this.dataDefController = null;
        this.customFunctionController = null;
        this.printOutputController = null;
        this.kind = 0;
    }

    /**
     * An object of none of the five controller types leaves kind at 0, so every dispatch method
     * then does nothing.
     */
    ControllerRequestRouter(Object o) {
        this.databaseController = null;
        this.reportDefController = null;
        this.dataDefController = null;
        this.customFunctionController = null;
        this.printOutputController = null;
        this.kind = 0;
        if (o instanceof DatabaseController) {
            this.kind = 1;
            this.databaseController = (DatabaseController)o;
        }
        else if (o instanceof ReportDefController) {
            this.kind = 2;
            this.reportDefController = (ReportDefController)o;
        }
        else if (o instanceof DataDefController) {
            this.kind = 3;
            this.dataDefController = (DataDefController)o;
        }
        else if (o instanceof CustomFunctionController) {
            this.kind = 4;
            this.customFunctionController = (CustomFunctionController)o;
        }
        else if (o instanceof PrintOutputController) {
            this.kind = 5;
            this.printOutputController = (PrintOutputController)o;
        }
    }

    /**
     * Each dispatch method ignores kinds it has no case for; here a print output controller (kind
     * 5) gets no event.
     */
    void dispatchNew(final int code, final int index, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 1: {
                this.databaseController.fireEvent(ControllerEventType.NEW, new MappingEvent(this.databaseController, MappingKind.fromCode(code), index, value, null, null));
                break;
            }
            case 2: {
                // Report-definition events carry no index, so the index argument is dropped for
                // kind 2.
                this.reportDefController.fireEvent(ControllerEventType.NEW, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), value));
                break;
            }
            case 3: {
                // Data-definition events take an extra offset, which is always 0 outside the range
                // and flag dispatches.
                this.dataDefController.fireEvent(ControllerEventType.NEW, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, 0, value));
                break;
            }
            case 4: {
                this.customFunctionController.fireEvent(ControllerEventType.NEW, new CustomFunctionEvent(this.customFunctionController, CustomFunctionKind.fromCode(code), index, value));
                break;
            }
        }
    }

    void dispatchChange(final int code, final int index, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 1: {
                this.databaseController.fireEvent(ControllerEventType.CHANGE, new MappingEvent(this.databaseController, MappingKind.fromCode(code), index, value, null, null));
                break;
            }
            case 2: {
                this.reportDefController.fireEvent(ControllerEventType.CHANGE, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), value));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(ControllerEventType.CHANGE, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, 0, value));
                break;
            }
            case 4: {
                this.customFunctionController.fireEvent(ControllerEventType.CHANGE, new CustomFunctionEvent(this.customFunctionController, CustomFunctionKind.fromCode(code), index, value));
                break;
            }
        }
    }

    /**
     * Insert and delete are the only dispatches that reach a print output controller.
     */
    void dispatchInsert(final int code, final int index, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 1: {
                this.databaseController.fireEvent(ControllerEventType.INSERT, new MappingEvent(this.databaseController, MappingKind.fromCode(code), index, value, null, null));
                break;
            }
            case 2: {
                this.reportDefController.fireEvent(ControllerEventType.INSERT, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), value));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(ControllerEventType.INSERT, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, 0, value));
                break;
            }
            case 4: {
                this.customFunctionController.fireEvent(ControllerEventType.INSERT, new CustomFunctionEvent(this.customFunctionController, CustomFunctionKind.fromCode(code), index, value));
                break;
            }
            case 5: {
                // For a print output controller, code, index and value are all ignored; the event
                // carries the controller's current print options instead.
                this.printOutputController.fireEvent(ControllerEventType.INSERT, new PrintOptionsEvent(this.printOutputController, this.printOutputController.getPrintOptions()));
                break;
            }
        }
    }

    void dispatchDelete(final int code, final int index, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 1: {
                this.databaseController.fireEvent(ControllerEventType.DELETE, new MappingEvent(this.databaseController, MappingKind.fromCode(code), index, value, null, null));
                break;
            }
            case 2: {
                this.reportDefController.fireEvent(ControllerEventType.DELETE, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), value));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(ControllerEventType.DELETE, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, 0, value));
                break;
            }
            case 4: {
                this.customFunctionController.fireEvent(ControllerEventType.DELETE, new CustomFunctionEvent(this.customFunctionController, CustomFunctionKind.fromCode(code), index, value));
                break;
            }
            case 5: {
                this.printOutputController.fireEvent(ControllerEventType.DELETE, new PrintOptionsEvent(this.printOutputController, this.printOutputController.getPrintOptions()));
                break;
            }
        }
    }

    /**
     * Range and flag events carry an offset and are fired only for report-definition and
     * data-definition controllers.
     */
    void dispatchRange(final int code, final int index, final int offset, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 2: {
                this.reportDefController.fireEvent(ControllerEventType.RANGE, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), index, offset, value));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(ControllerEventType.RANGE, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, offset, value));
                break;
            }
        }
    }

    void dispatchFlag(final int code, final int index, final int offset, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 2: {
                this.reportDefController.fireEvent(ControllerEventType.FLAG, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), index, offset, value));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(ControllerEventType.FLAG, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, offset, value));
                break;
            }
        }
    }

    void dispatchUpdate(final int code, final int index, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 1: {
                this.databaseController.fireEvent(ControllerEventType.UPDATE, new MappingEvent(this.databaseController, MappingKind.fromCode(code), index, value, null, null));
                break;
            }
            case 2: {
                // Update is the only dispatch that builds the report-definition event with the
                // extra false argument.
                this.reportDefController.fireEvent(ControllerEventType.UPDATE, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), value, false));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(ControllerEventType.UPDATE, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, 0, value));
                break;
            }
            case 4: {
                this.customFunctionController.fireEvent(ControllerEventType.UPDATE, new CustomFunctionEvent(this.customFunctionController, CustomFunctionKind.fromCode(code), index, value));
                break;
            }
        }
    }

    void dispatchRemove(final int code, final int index, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 1: {
                this.databaseController.fireEvent(ControllerEventType.REMOVE, new MappingEvent(this.databaseController, MappingKind.fromCode(code), index, value, null, null));
                break;
            }
            case 2: {
                this.reportDefController.fireEvent(ControllerEventType.REMOVE, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), value));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(ControllerEventType.REMOVE, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, 0, value));
                break;
            }
            case 4: {
                this.customFunctionController.fireEvent(ControllerEventType.REMOVE, new CustomFunctionEvent(this.customFunctionController, CustomFunctionKind.fromCode(code), index, value));
                break;
            }
        }
    }
    
    // Values of kind, telling which controller is wrapped.
    static final int DATABASE = 1;
    static final int REPORT_DEF = 2;
    static final int DATA_DEF = 3;
    static final int CUSTOM_FUNCTION = 4;
    static final int PRINT_OUTPUT = 5;
    private DatabaseController databaseController;
    private ReportDefController reportDefController;
    private DataDefController dataDefController;
    private CustomFunctionController customFunctionController;
    private PrintOutputController printOutputController;
    private int kind;
}
