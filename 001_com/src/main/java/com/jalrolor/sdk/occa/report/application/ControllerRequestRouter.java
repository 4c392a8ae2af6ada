/*
 * Turns generic add, modify, move and remove notifications, each given as an int code, an index
 * and a value, into typed events on whichever of five controllers the router was built around. The
 * constructor picks the controller once and records it in kind, and every notify method switches
 * on kind to build that controller's event type and fire it with the matching MappingEventType.
 * Callers pair the -ing and -ed methods around a change; PropertyBagSwitcher, for instance, calls
 * notifyChanging before its request and notifyChanged after it. Kinds without a case in a method,
 * and kind 0, fire nothing.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ControllerRequestRouter
{
    /**
     * Leaves every controller null and kind at 0, so each notify method falls through its switch
     * and fires nothing.
     */
    private ControllerRequestRouter() {
        this.databaseController = null;
        this.reportDefController = null;
        this.dataDefController = null;
        this.customFunctionController = null;
        this.printOutputController = null;
        this.kind = 0;
    }

    /**
     * The instanceof checks run in a fixed order and the first match wins. Null, or an object of
     * none of the five types, leaves kind 0 and a router that fires no events.
     */
    ControllerRequestRouter(Object o) {
        this.databaseController = null;
        this.reportDefController = null;
        this.dataDefController = null;
        this.customFunctionController = null;
        this.printOutputController = null;
        this.kind = 0;
        // The literals 1 to 5 set here are the same values as the DATABASE to PRINT_OUTPUT
        // constants below, and each switch relies on that.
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
     * Converts code in a different way for each controller: MappingKind.fromCode for database,
     * StateKind.fromType for report definition, RequestKind.fromCode for data definition and
     * ToggleState.fromValue for custom function. Print output has no case, so additions are not
     * reported to it.
     */
    void notifyAdded(final int code, final int index, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 1: {
                this.databaseController.fireEvent(MappingEventType.ADDED, new MappingEvent(this.databaseController, MappingKind.fromCode(code), index, value, null, null));
                break;
            }
            case 2: {
                // This ReportDefEvent constructor takes no index; among report definition events,
                // only the move events carry an index and an offset.
                this.reportDefController.fireEvent(MappingEventType.ADDED, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), value));
                break;
            }
            case 3: {
                // The offset slot of DataDefEvent is 0 for every event except the move events,
                // which pass the caller's offset.
                this.dataDefController.fireEvent(MappingEventType.ADDED, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, 0, value));
                break;
            }
            case 4: {
                this.customFunctionController.fireEvent(MappingEventType.ADDED, new CustomFunctionEvent(this.customFunctionController, ToggleState.fromValue(code), index, value));
                break;
            }
        }
    }

    /**
     * Builds the same events as notifyAdded but fires them as ADDING, for use before the addition
     * is made.
     */
    void notifyAdding(final int code, final int index, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 1: {
                this.databaseController.fireEvent(MappingEventType.ADDING, new MappingEvent(this.databaseController, MappingKind.fromCode(code), index, value, null, null));
                break;
            }
            case 2: {
                this.reportDefController.fireEvent(MappingEventType.ADDING, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), value));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(MappingEventType.ADDING, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, 0, value));
                break;
            }
            case 4: {
                this.customFunctionController.fireEvent(MappingEventType.ADDING, new CustomFunctionEvent(this.customFunctionController, ToggleState.fromValue(code), index, value));
                break;
            }
        }
    }

    /**
     * This pair of methods, notifyChanged and notifyChanging, is the only one with a print output
     * case.
     */
    void notifyChanged(final int code, final int index, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 1: {
                this.databaseController.fireEvent(MappingEventType.MODIFIED, new MappingEvent(this.databaseController, MappingKind.fromCode(code), index, value, null, null));
                break;
            }
            case 2: {
                this.reportDefController.fireEvent(MappingEventType.MODIFIED, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), value));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(MappingEventType.MODIFIED, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, 0, value));
                break;
            }
            case 4: {
                this.customFunctionController.fireEvent(MappingEventType.MODIFIED, new CustomFunctionEvent(this.customFunctionController, ToggleState.fromValue(code), index, value));
                break;
            }
            case 5: {
                // The print output event ignores code, index and value and carries whatever
                // getPrintOptions returns at the moment it is fired.
                this.printOutputController.fireEvent(MappingEventType.MODIFIED, new PrintOutputEvent(this.printOutputController, this.printOutputController.getPrintOptions()));
                break;
            }
        }
    }

    /**
     * Builds the same events as notifyChanged but fires them as MODIFYING, for use before the
     * change, including the print output case.
     */
    void notifyChanging(final int code, final int index, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 1: {
                this.databaseController.fireEvent(MappingEventType.MODIFYING, new MappingEvent(this.databaseController, MappingKind.fromCode(code), index, value, null, null));
                break;
            }
            case 2: {
                this.reportDefController.fireEvent(MappingEventType.MODIFYING, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), value));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(MappingEventType.MODIFYING, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, 0, value));
                break;
            }
            case 4: {
                this.customFunctionController.fireEvent(MappingEventType.MODIFYING, new CustomFunctionEvent(this.customFunctionController, ToggleState.fromValue(code), index, value));
                break;
            }
            case 5: {
                this.printOutputController.fireEvent(MappingEventType.MODIFYING, new PrintOutputEvent(this.printOutputController, this.printOutputController.getPrintOptions()));
                break;
            }
        }
    }

    /**
     * Only report definition and data definition controllers receive move events; the other kinds
     * ignore them. The offset is passed through unchanged.
     */
    void notifyMoved(final int code, final int index, final int offset, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 2: {
                this.reportDefController.fireEvent(MappingEventType.MOVED, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), index, offset, value));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(MappingEventType.MOVED, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, offset, value));
                break;
            }
        }
    }

    /**
     * Builds the same events as notifyMoved but fires them as MOVING.
     */
    void notifyMoving(final int code, final int index, final int offset, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 2: {
                this.reportDefController.fireEvent(MappingEventType.MOVING, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), index, offset, value));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(MappingEventType.MOVING, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, offset, value));
                break;
            }
        }
    }

    /**
     * Covers the same four kinds as notifyAdded; a print output router fires nothing.
     */
    void notifyRemoved(final int code, final int index, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 1: {
                this.databaseController.fireEvent(MappingEventType.REMOVED, new MappingEvent(this.databaseController, MappingKind.fromCode(code), index, value, null, null));
                break;
            }
            case 2: {
                // Unlike the removing event, the removed event for a report definition uses the
                // constructor that takes an extra false argument.
                this.reportDefController.fireEvent(MappingEventType.REMOVED, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), value, false));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(MappingEventType.REMOVED, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, 0, value));
                break;
            }
            case 4: {
                this.customFunctionController.fireEvent(MappingEventType.REMOVED, new CustomFunctionEvent(this.customFunctionController, ToggleState.fromValue(code), index, value));
                break;
            }
        }
    }

    /**
     * Builds the same events as notifyRemoved but fires them as REMOVING, and the report
     * definition event here is built without the extra false argument.
     */
    void notifyRemoving(final int code, final int index, final Object value) throws ReportSDKException {
        switch (this.kind) {
            case 1: {
                this.databaseController.fireEvent(MappingEventType.REMOVING, new MappingEvent(this.databaseController, MappingKind.fromCode(code), index, value, null, null));
                break;
            }
            case 2: {
                this.reportDefController.fireEvent(MappingEventType.REMOVING, new ReportDefEvent(this.reportDefController, StateKind.fromType(code), value));
                break;
            }
            case 3: {
                this.dataDefController.fireEvent(MappingEventType.REMOVING, new DataDefEvent(this.dataDefController, RequestKind.fromCode(code), index, 0, value));
                break;
            }
            case 4: {
                this.customFunctionController.fireEvent(MappingEventType.REMOVING, new CustomFunctionEvent(this.customFunctionController, ToggleState.fromValue(code), index, value));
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
    /**
     * Only the field that matches kind is set and the others stay null, which is why each switch
     * case reads only its own field.
     */
    private DatabaseController databaseController;
    private ReportDefController reportDefController;
    private DataDefController dataDefController;
    private CustomFunctionController customFunctionController;
    private PrintOutputController printOutputController;
    /**
     * A value of 0 means no controller matched, and then every notify method does nothing.
     */
    private int kind;
}
