/*
 * Keeps a report definition in step with database and rowset changes. attachDocument and
 * addChannelListener register one instance with a document's database and rowset controllers and
 * with a communication channel, and detachDocument and removeChannelListener undo that. Events
 * then flow into the reportDefController field, which must be set before any database or rowset
 * event arrives, because most handlers use it without a check. Alias changes rewrite field data
 * source names, and field remapping removes or relinks fields and prunes table join links. Table
 * removal drops field references, and other events are forwarded to the data definition controller
 * or ignored.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.proxy.remoteagent.CommunicationChannel;
import com.dranetor.proxy.remoteagent.CommunicationChannelEvent;
import com.dranetor.proxy.remoteagent.ICommunicationChannelEventListener;
import com.dranetor.sdk.occa.report.data.FieldLinks;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFieldLink;
import com.dranetor.sdk.occa.report.data.IFieldMappingInfo;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.ITableJoin;
import com.dranetor.sdk.occa.report.data.TableJoin;
import com.dranetor.sdk.occa.report.data.TableJoins;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.IBlobFieldObject;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import java.util.ArrayList;
import java.util.List;

class ReportDefEventListener implements IDatabaseControllerEventListener, IRowsetControllerEventListener, ICommunicationChannelEventListener {
    /**
     * Controller whose report definition and data definition controller get updated; null until
     * the owner sets it, and onChannelEvent is the only handler that checks it for null.
     */
    ReportDefController reportDefController = null;

    public ReportDefEventListener() {
    }

    /**
     * Registers this listener on the document's database and rowset controllers, and does nothing
     * for a null document. A ReportClientDocument is read through its internal accessors, while
     * any other implementation uses the public getters. If one of those getters throws a
     * ReportSDKException, the controllers not yet obtained stay unregistered.
     */
    void attachDocument(final IReportClientDocument openedInSeparateProcess) {
        if (openedInSeparateProcess != null) {
            DatabaseController databaseController = null;
            RowsetController rowsetController = null;
            if (openedInSeparateProcess instanceof ReportClientDocument) {
                final ReportClientDocument document = (ReportClientDocument) openedInSeparateProcess;
                databaseController = document.getDatabaseControllerInternal();
                rowsetController = document.getRowsetControllerInternal();
            } else {
                try {
                    databaseController = openedInSeparateProcess.getDatabaseController();
                    rowsetController = openedInSeparateProcess.getRowsetController();
                } catch (final ReportSDKException ex) {}
            }
            if (databaseController != null) {
                databaseController.addListener(this);
            }
            if (rowsetController != null) {
                rowsetController.addListener(this);
            }
        }
    }

    /**
     * Subscribes to channel events, which arrive at onChannelEvent; a null channel is ignored.
     */
    void addChannelListener(final CommunicationChannel connectionChannel) {
        if (connectionChannel != null) {
            connectionChannel.addListener(this);
        }
    }

    // True when the data source name has the form "{alias.…}" for the given table alias.
    private boolean matchesTableName(final String dataSourceName, final String oldAlias) {
        // The first character is read with no length check, so an empty name throws
        // StringIndexOutOfBoundsException instead of returning false.
        if (dataSourceName.charAt(0) != '{') {
            return false;
        }
        // Both sides are lower-cased, so the match ignores case, and "{Orders.ID}" matches alias
        // "ORDERS".
        final String lowerCase = dataSourceName.toLowerCase();
        final String lowerCase2 = oldAlias.toLowerCase();
        // The alias must follow the opening brace, and only a dot right after "{alias" counts, so
        // "{orders.x}" matches alias "orders" but not "order".
        if (lowerCase.startsWith(lowerCase2, 1)) {
            if (lowerCase.charAt(lowerCase2.length() + 1) != '.') {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onChannelEvent(final CommunicationChannelEvent communicationChannelEvent) {
        // Only a result with exactly this code marks the data definition controller as refreshing;
        // null events, null result info and other codes do nothing.
        if (this.reportDefController != null && communicationChannelEvent != null && communicationChannelEvent.getResultInfo() != null && communicationChannelEvent.getResultInfo().getResultCode() == -2147217382) {
            this.reportDefController.findDataDefController().setRefreshing(true);
        }
    }

    @Override
    public void onAdded(final DatabaseControllerEvent databaseControllerEvent) {
        // Additions are passed unchanged to the data definition controller.
        this.reportDefController.findDataDefController().onObjectChanged(databaseControllerEvent);
    }

    @Override
    public void onAdding(final DatabaseControllerEvent databaseControllerEvent) throws ReportSDKException {}

    @Override
    public void onAliasChanged(final DatabaseControllerEvent databaseControllerEvent) {
        // Only alias events of kind KIND_2 rewrite report objects, but every event, whatever its
        // kind, still reaches checkChangeType at the end.
        if (databaseControllerEvent.getKind() == ChangeType2.KIND_2) {
            // The event's old name is the alias to search for, and its current name is the
            // replacement.
            final String field = databaseControllerEvent.getOldObjectName();
            final String field2 = databaseControllerEvent.getObjectName();
            // Point field objects that use the old table alias at the new one.
            final Areas areas = this.reportDefController.getReportDefinition().getAreas();
            // Every report object in every section of every area is visited; only field objects
            // and blob field objects carry a data source name that gets checked.
            for (int i = 0, size = areas.size(); i < size; ++i) {
                final Sections sections = areas.getArea(i).getSections();
                for (int j = 0, size2 = sections.size(); j < size2; ++j) {
                    final ReportObjects reportObjects = sections.getSection(j).getReportObjects();
                    for (int k = 0, size3 = reportObjects.size(); k < size3; ++k) {
                        final IReportObject reportObject = reportObjects.getReportObject(k);
                        if (reportObject instanceof IFieldObject) {
                            final String dataSourceName = ((IFieldObject) reportObject).getDataSourceName();
                            if (this.matchesTableName(dataSourceName, field)) {
                                ((IFieldObject) reportObject).setDataSourceName(this.replaceDataSourceName(dataSourceName, field2));
                            }
                        } else if (reportObject instanceof IBlobFieldObject) {
                            final String dataSourceName2 = ((IBlobFieldObject) reportObject).getDataSourceName();
                            if (this.matchesTableName(dataSourceName2, field)) {
                                ((IBlobFieldObject) reportObject).setDataSourceName(this.replaceDataSourceName(dataSourceName2, field2));
                            }
                        }
                    }
                }
            }
        }
        this.reportDefController.findDataDefController().checkChangeType(databaseControllerEvent);
    }

    @Override
    public void onBrowseValuesChanged(final RowsetChangeEvent rowsetChangeEvent) {}

    @Override
    public void onCacheStatusChanged(final RowsetChangeEvent rowsetChangeEvent) {
        // A refreshed cache brings the parameter values up to date in the data definition controller.
        if (this.reportDefController.findDataDefController() != null) {
            this.reportDefController.findDataDefController().refreshParameterValues(rowsetChangeEvent);
        }
    }

    @Override
    public void onCacheStatusChanging(final RowsetChangeEvent rowsetChangeEvent) {

    }

    @Override
    public void onChanged(final DatabaseControllerEvent databaseControllerEvent) {}

    @Override
    public void onChanging(final DatabaseControllerEvent databaseControllerEvent) throws ReportSDKException {
        // Acts only on KIND_5 change events whose data is a FieldMappingInfos and whose source is
        // a DatabaseController. Each mapping either drops its source field or relinks table joins
        // to its target field.
        if (databaseControllerEvent != null && databaseControllerEvent.getKind() == ChangeType2.KIND_5 && databaseControllerEvent.getData() instanceof FieldMappingInfos) {
            DatabaseController databaseController = null;
            if (databaseControllerEvent.getSource() instanceof DatabaseController) {
                databaseController = (DatabaseController) databaseControllerEvent.getSource();
            }
            if (databaseController != null) {
                // Set once relinkField has rewritten at least one link in the cloned joins; while
                // it is false the pruning pass below is skipped.
                boolean b = false;
                // Fields dropped by empty mappings, used later to find join links that still point
                // at them.
                final List<IField> removedFields = new ArrayList<IField>();
                TableJoins tableJoins = null;
                // The live joins are cloned so that relinkField edits only the copy, because the
                // originals are still needed as the old value for modifyTableJoin and
                // removeTableJoin. With no joins the clone stays null and no relinking happens.
                final TableJoins tableJoins2 = databaseController.getDatabase().getTableJoins();
                if (tableJoins2 != null && tableJoins2.size() > 0) {
                    tableJoins = (TableJoins) tableJoins2.clone(true);
                }
                final FieldMappingInfos fieldMappingInfos = (FieldMappingInfos) databaseControllerEvent.getData();
                for (int i = 0; i < fieldMappingInfos.size(); ++i) {
                    final IFieldMappingInfo fieldMappingInfo = fieldMappingInfos.getFieldMappingInfo(i);
                    final String sourceField = fieldMappingInfo.getSourceField();
                    final String targetField = fieldMappingInfo.getTargetField();
                    // Mapping entries name fields by formula form, so the source field is looked
                    // up that way.
                    final IField field = this.reportDefController.findDataDefController().findFieldByFormulaForm(sourceField);
                    // A null or empty target removes the source field from the database and drops
                    // every report reference to it. The field is recorded for pruning only when
                    // the lookup found it.
                    if (targetField == null || targetField.equals("")) {
                        databaseController.removeField(field);
                        this.reportDefController.removeFieldReferences(field);
                        if (field != null) {
                            removedFields.add(field);
                        }
                    } else if (tableJoins != null) {
                        b |= this.relinkField(tableJoins, field, this.reportDefController.findDataDefController().findFieldByFormulaForm(targetField));
                    }
                }
                if (tableJoins != null && b) {
                    // Drop links that touch a removed field or became self-links or
                    // type-incompatible after remapping.
                    for (int n = tableJoins.size() - 1; n >= 0; --n) {
                        // Set when any link of this join is dropped, so the join is modified only
                        // if something changed.
                        boolean b2 = false;
                        final TableJoin tableJoin = (TableJoin) tableJoins.get(n);
                        // Index n picks the relinked clone and the original join at the same
                        // position, and tableJoin3 is a fresh copy of the original that collects
                        // the removals.
                        final ITableJoin tableJoin2 = tableJoins2.getTableJoin(n);
                        final ITableJoin tableJoin3 = (ITableJoin) tableJoin2.clone(true);
                        final FieldLinks fieldLinks = tableJoin.getFieldLinks();
                        // Links are scanned from the end and removed from tableJoin3 at the same
                        // index j. This lines up because relinking changes link ends but not how
                        // many links there are, and removing from the end leaves the lower indices
                        // in place.
                        for (int j = fieldLinks.size() - 1; j >= 0; --j) {
                            final IFieldLink fieldLink = fieldLinks.getFieldLink(j);
                            final IField fromField = fieldLink.getFromField();
                            final IField toField = fieldLink.getToField();
                            if (this.isRemovedField(removedFields, fromField) || this.isRemovedField(removedFields, toField)) {
                                b2 = true;
                                tableJoin3.getFieldLinks().remove(j);
                            } else if (fromField instanceof IDBField && toField instanceof IDBField) {
                                if (((IDBField) fromField).getTableAlias().equals(((IDBField) toField).getTableAlias())) {
                                    b2 = true;
                                    tableJoin3.getFieldLinks().remove(j);
                                }
                            } else if (!databaseController.canLinkTypes(fromField.getType(), toField.getType())) {
                                b2 = true;
                                tableJoin3.getFieldLinks().remove(j);
                            } else if (fromField.getFormulaForm().equals(toField.getFormulaForm())) {
                                b2 = true;
                                tableJoin3.getFieldLinks().remove(j);
                            }
                        }
                        // A join left with no links is removed entirely; otherwise the original is
                        // replaced by the pruned copy only when a link was dropped.
                        if (tableJoin3.getFieldLinks().size() == 0) {
                            databaseController.removeTableJoin(tableJoin2);
                        } else if (b2) {
                            databaseController.modifyTableJoin(tableJoin2, tableJoin3);
                        }
                    }
                }
            }
        }
    }

    // True when the field equals one of the removed fields.
    private boolean isRemovedField(final List<IField> removedFields, final IField field) {
        // Equality is decided by DataDefinitionHelper.areEqualFields rather than by reference.
        for (final IField removedField : removedFields) {
            if (DataDefinitionHelper.areEqualFields(field, removedField)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites in place every link end in the given joins that equals field so that it points at
     * field2, and returns true if any link changed; a null argument returns false. Only one end
     * per link is replaced, because the to field is not checked once the from field matches. For
     * example, remapping A to B turns link A-C into B-C and link C-A into C-B.
     */
    private boolean relinkField(final TableJoins tableJoins, final IField field, final IField field2) {
        if (tableJoins != null && field != null && field2 != null) {
            boolean b = false;
            for (int i = 0; i < tableJoins.size(); ++i) {
                final FieldLinks fieldLinks = ((TableJoin) tableJoins.get(i)).getFieldLinks();
                for (int j = 0; j < fieldLinks.size(); ++j) {
                    final IFieldLink fieldLink = fieldLinks.getFieldLink(j);
                    if (DataDefinitionHelper.areEqualFields(fieldLink.getFromField(), field)) {
                        fieldLink.setFromField(field2);
                        b = true;
                    } else if (DataDefinitionHelper.areEqualFields(fieldLink.getToField(), field)) {
                        fieldLink.setToField(field2);
                        b = true;
                    }
                }
            }
            return b;
        }
        return false;
    }

    @Override
    public void onDataSourceChanged(final DatabaseControllerEvent databaseControllerEvent) {
        // Data source changes are passed on so the data definition controller can check the field
        // mapping.
        this.reportDefController.findDataDefController().checkFieldMappingChange(databaseControllerEvent);
    }

    @Override
    public void onDataSourceChanging(final DatabaseControllerEvent databaseControllerEvent) {}

    @Override
    public void onRemoved(final DatabaseControllerEvent databaseControllerEvent) {}

    @Override
    public void onRemoving(final DatabaseControllerEvent databaseControllerEvent) throws ReportSDKException {
        // Only removals whose kind code is 2 are handled; any other kind returns at once.
        if (databaseControllerEvent.getKind().getCode() != 2) {
            return;
        }
        final Object source = databaseControllerEvent.getData();
        // An exception while dropping references ends the loop but is swallowed, so it never
        // reaches the caller.
        try {
            // Drop report references to every field of a table that is being removed.
            if (source instanceof ITable) {
                final Fields dataFields = ((ITable) source).getDataFields();
                for (int i = 0, size = dataFields.size(); i < size; ++i) {
                    this.reportDefController.removeFieldReferences(dataFields.getField(i));
                }
            }
        }
        catch (final Exception ex) {}
    }

    @Override
    public void onRowsetBatchChanged(final RowsetChangeEvent rowsetChangeEvent) {}

    @Override
    public void onRowsetChanged(final RowsetChangeEvent rowsetChangeEvent) {}

    @Override
    public void onSearchResultChanged(final RowsetChangeEvent rowsetChangeEvent) {}

    @Override
    public void onTotallerChanged(final RowsetChangeEvent rowsetChangeEvent) {}

    /**
     * Reverses attachDocument: it finds the controllers the same way and removes this listener
     * from each one found.
     */
    void detachDocument(final IReportClientDocument openedInSeparateProcess) {
        if (openedInSeparateProcess != null) {
            DatabaseController databaseController = null;
            RowsetController rowsetController = null;
            if (openedInSeparateProcess instanceof ReportClientDocument) {
                final ReportClientDocument document = (ReportClientDocument) openedInSeparateProcess;
                databaseController = document.getDatabaseControllerInternal();
                rowsetController = document.getRowsetControllerInternal();
            } else {
                try {
                    databaseController = openedInSeparateProcess.getDatabaseController();
                    rowsetController = openedInSeparateProcess.getRowsetController();
                } catch (final ReportSDKException ex) {}
            }
            if (databaseController != null) {
                databaseController.removeListener(this);
            }
            if (rowsetController != null) {
                rowsetController.removeListener(this);
            }
        }
    }

    void removeChannelListener(final CommunicationChannel connectionChannel) {
        if (connectionChannel != null) {
            connectionChannel.removeListener(this);
        }
    }

    // Replaces the table alias in "{alias.field}" with the given one.
    private String replaceDataSourceName(final String s, final String str) {
        // Keeps everything from the first '.' (character 46) onward and puts the new alias after a
        // fresh opening brace, so "{orders.id}" with "sales" gives "{sales.id}". The name must
        // contain a dot, which matchesTableName ensures before this is called.
        return '{' + str + s.substring(s.indexOf(46));
    }
}
