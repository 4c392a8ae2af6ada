/*
 * Holds the parameter view state of one report document: current values for its parameter fields,
 * optional drill-down parameters with the group path taken from them, a shared-variable snapshot,
 * and a list of report alerts. Callers create it empty or from drill-down parameters, bring it in
 * line with the report's used parameter fields through updateFromFields, and check it with
 * isSatisfied. matches, equals and hashCode compare two states field by field, so an equal state
 * can be found again. save and readFrom write and read the same sequence of archive records, so
 * the two must change together.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.Association;
import com.jalrolor.reports.common.collection.IAssociationItem;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormulaState;
import com.jalrolor.reports.reportdefinition.IDataSourceParameters;
import com.jalrolor.reports.reportdefinition.IDrillDownParameters;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IParameterValues;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterLinkObject;
import com.jalrolor.reports.reportdefinition.ParameterValues;
import com.jalrolor.reports.reportdefinition.ReportAlert;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.SavedDataSchema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * matches(Object) compares only the document, by identity, while matches(ParameterViewState,
 * boolean, boolean) compares the whole state.
 */
class ParameterViewState implements IAssociationItem, IReportViewInfo, IDataSourceParameters
{
    /**
     * Used by load to log each state it reads.
     */
    private static final Logger LOG;
    private ReportDocument document;
    /**
     * Holds ParameterValues items found through findItem by their field's position, which is how
     * matches and updateFromFields pair values with fields.
     */
    private Association parameterValues;
    private DrillDownParameters drillDownParameters;
    /**
     * The constructors and setDrillDownParameters keep this in step with drillDownParameters,
     * EMPTY when there are none; setGroupPath can change it alone.
     */
    private GroupPath groupPath;
    /**
     * Handed out by getParameterFormulaState; copies made by the copy constructor or copyFrom
     * share this same object.
     */
    private GlobalFormulaState.Snapshot sharedVarSnapshot;
    /**
     * Starts true; while either side has it true, matches does not compare snapshots. save forces
     * it to true, and readFrom leaves it true unless the record stores a value.
     */
    private boolean ignoreSharedVarSnapshot;
    /**
     * ReportAlert items, unique by name ignoring case, because addAlert skips any name findAlert
     * already finds.
     */
    private List alerts;
    /**
     * Can be true while the list is empty, after setHasAlerts or loadAlerts; hasAlerts() reports
     * true in either case.
     */
    private boolean hasAlerts;
    
    /**
     * Every field gets its default first; a null document then throws NullPointerException, so no
     * state exists without a document.
     */
    private ParameterViewState(final ReportDocument document) {
        this.document = null;
        this.parameterValues = new Association();
        this.drillDownParameters = null;
        this.groupPath = GroupPath.EMPTY;
        this.sharedVarSnapshot = null;
        this.ignoreSharedVarSnapshot = true;
        this.alerts = new ArrayList();
        this.hasAlerts = false;
        if (document == null) {
            throw new NullPointerException();
        }
        this.document = document;
    }
    
    /**
     * Keeps the given drill-down parameters by reference and takes the group path from them; with
     * null the path stays EMPTY.
     */
    public ParameterViewState(final ReportDocument document, final DrillDownParameters drillDownParameters) {
        this(document);
        if ((this.drillDownParameters = drillDownParameters) != null) {
            this.groupPath = this.drillDownParameters.getDrillGroupPath();
        }
    }
    
    /**
     * Deep-copies the drill-down parameters and each ParameterValues, but shares the group path,
     * snapshot and alert objects with the source. Values go through addParameterValues, so a
     * copied value whose isModified is true also removes its field from the document's parameter
     * manager.
     */
    public ParameterViewState(final ParameterViewState parameterViewState) {
        this(parameterViewState.document);
        if (parameterViewState.drillDownParameters != null) {
            this.drillDownParameters = new DrillDownParameters(parameterViewState.drillDownParameters);
        }
        for (int count = parameterViewState.getParameterValuesCount(), i = 0; i < count; ++i) {
            final ParameterValues parameterValues = (ParameterValues)parameterViewState.getParameterValues(i);
            this.addParameterValues(new ParameterValues(parameterValues));
        }
        this.groupPath = parameterViewState.groupPath;
        this.sharedVarSnapshot = parameterViewState.sharedVarSnapshot;
        this.ignoreSharedVarSnapshot = parameterViewState.ignoreSharedVarSnapshot;
        for (int alertCount = parameterViewState.getAlertCount(), j = 0; j < alertCount; ++j) {
            this.addAlert(parameterViewState.getAlert(j));
        }
        this.hasAlerts = parameterViewState.hasAlerts;
    }
    
    public GroupPath getGroupPath() {
        return this.groupPath;
    }
    
    /**
     * Same copying as the copy constructor, but onto an existing object: values and alerts are
     * added to those already held instead of replacing them, and drillDownParameters is left as it
     * is when the source has none.
     */
    void copyFrom(final ParameterViewState parameterViewState) {
        this.document = parameterViewState.document;
        if (parameterViewState.drillDownParameters != null) {
            this.drillDownParameters = new DrillDownParameters(parameterViewState.drillDownParameters);
        }
        for (int count = parameterViewState.getParameterValuesCount(), i = 0; i < count; ++i) {
            final ParameterValues parameterValues = (ParameterValues)parameterViewState.getParameterValues(i);
            this.addParameterValues(new ParameterValues(parameterValues));
        }
        this.groupPath = parameterViewState.groupPath;
        this.sharedVarSnapshot = parameterViewState.sharedVarSnapshot;
        this.ignoreSharedVarSnapshot = parameterViewState.ignoreSharedVarSnapshot;
        for (int alertCount = parameterViewState.getAlertCount(), j = 0; j < alertCount; ++j) {
            this.addAlert(parameterViewState.getAlert(j));
        }
        this.hasAlerts = parameterViewState.hasAlerts;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ParameterViewState)) {
            return false;
        }
        // Full comparison: drill-down parameters, group path and alerts all count.
        return this.matches((ParameterViewState)o, false, false);
    }
    
    @Override
    public int hashCode() {
        // Values are summed, as matches pairs them by definition and not by list position.
        int valuesHash = 0;
        for (final Object values : this.parameterValues) {
            valuesHash += values.hashCode();
        }
        // Example: a document hash of 5 and no held values gives 37 * (629 + 5) + 0 = 23458.
        int hashCode = 37 * (37 * 17 + this.document.hashCode()) + valuesHash;
        if (this.drillDownParameters != null) {
            hashCode = 37 * hashCode + this.drillDownParameters.hashCode();
        }
        // The snapshot and its ignore flag are left out, as matches skips the snapshot when either
        // side ignores it.
        int n = 37 * hashCode + this.groupPath.hashCode();
        // Alerts are hashed by name, ignoring order and case, as matches finds them.
        int alertsHash = 0;
        for (int alertCount = this.getAlertCount(), j = 0; j < alertCount; ++j) {
            int h = 0;
            for (final char c : this.getAlert(j).getAlertName().toCharArray())
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
            alertsHash += h;
        }
        // hasAlerts adds 0 when true and 1 when false, so two states that differ only in the flag
        // get different hashes.
        return 37 * (37 * n + alertsHash) + (this.hasAlerts ? 0 : 1);
    }
    
    @Override
    public String toString() {
        // Lists the document, the value count and, for each value with a definition, its field and
        // current values, then the ignore flag and any snapshot; load logs this text.
        String s = new String();
        if (this.document != null) {
            s += this.document.toString();
        }
        final int count = this.getParameterValuesCount();
        s += " NParameterValues: ";
        s += count;
        for (int i = 0; i < count; ++i) {
            final ParameterValues parameterValues = (ParameterValues)this.getParameterValues(i);
            if (parameterValues != null) {
                final ParameterFieldDefinition definition = parameterValues.getParameterField();
                if (definition != null) {
                    s += " FieldDefinition: ";
                    s += definition.toString();
                    final int valueCount = parameterValues.getValueCount();
                    String s3 = s + " NumCurrentValues: ";
                    s = s3 + valueCount + " ";
                    for (int j = 0; j < valueCount; ++j) {
                        final CrystalValue value = parameterValues.getValueAt(j);
                        if (value != null) {
                            s += value.toString();
                        }
                        s += " ";
                    }
                }
            }
        }
        s = s + " ignoreSharedVarSnapshot: " + this.ignoreSharedVarSnapshot;
        if (this.sharedVarSnapshot != null) {
            s = s + " sharedVarSnapShot: " + this.sharedVarSnapshot.toString();
        }
        return s;
    }
    
    public boolean matches(final ParameterViewState parameterViewState, final boolean ignoreDrillDown, final boolean ignoreAlerts) {
        if (parameterViewState == null) {
            return false;
        }
        // Documents are compared by identity, not with equals.
        if (this.document != parameterViewState.getReportDocument()) {
            return false;
        }
        final int count = this.getParameterValuesCount();
        if (count != parameterViewState.getParameterValuesCount()) {
            return false;
        }
        // With ignoreDrillDown, only the argument has to lack drill-down parameters; this object's
        // own drill-down and group path are not looked at, so the test is not symmetric.
        if (ignoreDrillDown) {
            if (parameterViewState.drillDownParameters != null) {
                return false;
            }
        }
        else {
            if (!this.groupPath.equals(parameterViewState.groupPath)) {
                return false;
            }
            // Both sides must have drill-down parameters, or neither.
            if (((this.drillDownParameters == null) ? 1 : 0) != ((parameterViewState.drillDownParameters == null) ? 1 : 0)) {
                return false;
            }
            if (this.drillDownParameters != null) {
                if (!this.drillDownParameters.equals(parameterViewState.drillDownParameters)) {
                    return false;
                }
                // With an empty group path, the drill-down parameters must also pass matches on
                // top of equals.
                if (this.getCurrentGroupPath().getLength() == 0 && !this.drillDownParameters.matches(parameterViewState.drillDownParameters)) {
                    return false;
                }
            }
        }
        // Values are paired by field position, not list index, so the same values in a different
        // order still match; a held value without a definition fails the test.
        for (int i = 0; i < count; ++i) {
            final ParameterValues parameterValues = (ParameterValues)this.getParameterValues(i);
            final ParameterFieldDefinition definition = parameterValues.getParameterField();
            if (definition == null) {
                return false;
            }
            final ParameterValues otherValues = parameterViewState.findParameterValuesById(definition.getPosition());
            if (otherValues == null) {
                return false;
            }
            if (!parameterValues.equals(otherValues)) {
                return false;
            }
        }
        // Snapshots are compared only when neither side ignores them; the same object, including
        // both null, counts as a match.
        if (!this.ignoreSharedVarSnapshot && !parameterViewState.ignoreSharedVarSnapshot && this.sharedVarSnapshot != parameterViewState.sharedVarSnapshot) {
            if (this.sharedVarSnapshot == null || parameterViewState.sharedVarSnapshot == null) {
                return false;
            }
            if (!this.sharedVarSnapshot.equals(parameterViewState.sharedVarSnapshot)) {
                return false;
            }
        }
        // ignoreAlerts only requires that the argument hold no alerts; the hasAlerts flags are not
        // compared.
        if (ignoreAlerts) {
            if (parameterViewState.getAlertCount() != 0) {
                return false;
            }
        }
        else {
            if (this.hasAlerts != parameterViewState.hasAlerts) {
                return false;
            }
            if (this.getAlertCount() != parameterViewState.getAlertCount()) {
                return false;
            }
            // Both lists are unique by name and the counts are equal, so finding each of the
            // argument's names here shows both hold the same names, ignoring case and order.
            for (int alertCount = this.getAlertCount(), j = 0; j < alertCount; ++j) {
                if (this.findAlert(parameterViewState.getAlert(j).getAlertName()) == null) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * True only for the exact ReportDocument this state belongs to; any other object, including
     * null, gives false.
     */
    public boolean matches(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ReportDocument)) {
            return false;
        }
        final ReportDocument document = (ReportDocument)o;
        return this.document == document;
    }
    
    public IReportDefinition getReportDefinition() {
        return this.document.getReportDefinition();
    }
    
    /**
     * Only the first alert, if there is one, goes into the context.
     */
    public ViewContext getViewContext() {
        final ViewContext viewContext = new ViewContext(this.groupPath);
        if (this.getAlertCount() > 0) {
            viewContext.setAlert(this.getAlert(0));
        }
        return viewContext;
    }
    
    public int getParameterValuesCount() {
        return this.parameterValues.size();
    }
    
    public IParameterValues getParameterValues(final int n) {
        return (ParameterValues)this.parameterValues.get(n);
    }
    
    /**
     * Returns the result of Association.add. The field is removed from the document's parameter
     * manager, cast to ParameterFieldState, only when the add succeeds and the values are
     * modified.
     */
    boolean addParameterValues(final ParameterValues parameterValues) {
        final boolean add = this.parameterValues.add(parameterValues);
        if (parameterValues.isModified() && add) {
            ((ParameterFieldState)this.document.getDataSourceManager().getParameterManager()).removeParameter(parameterValues.getParameterField());
        }
        return add;
    }
    
    void removeParameterValues(final int n) {
        this.parameterValues.remove(n);
    }
    
    void clearParameterValues() {
        this.parameterValues.clear();
    }
    
    ParameterValues findParameterValues(final ParameterFieldDefinition parameterFieldDefinition) {
        return this.findParameterValuesById(parameterFieldDefinition.getPosition());
    }
    
    /**
     * Looks the position up as a boxed Integer; gives null when no value is held for that field.
     */
    ParameterValues findParameterValuesById(final int n) {
        return (ParameterValues)this.parameterValues.findItem(new Integer(n));
    }
    
    /**
     * Satisfied when three things hold: the held values whose fields are in use number exactly the
     * used parameter fields less those fed by links, every held value isRangeValued, and any
     * drill-down parameters are valid. Example: 5 used fields with 2 linked need exactly 3 such
     * values.
     */
    boolean isSatisfied(final boolean useLinks) {
        final IFieldManager fieldManager = this.document.getReportDefinition().getFieldManager();
        ParameterLinkObject linkObject = null;
        // Links apply only to a subreport; the main report's definition gives the link object for
        // this document.
        if (useLinks && !this.document.isRoot()) {
            linkObject = this.document.getMainReportDocument().getReportDefinition().getParameterLinkObject(this.document);
        }
        final int parameterCount = fieldManager.getUsedParameterFieldCount();
        final int count = this.getParameterValuesCount();
        // Only the values of parameters in use are counted, as a parameter that nothing uses is not
        // asked for (the com.dranetor DataSourceParameters.isValid counts the same way).
        int usedCount = 0;
        for (int i = 0; i < count; ++i) {
            final ParameterFieldDefinition definition = ((ParameterValues)this.getParameterValues(i)).getParameterField();
            if (definition != null && this.document.getReportDefinition().isFieldInUse(definition)) {
                ++usedCount;
            }
        }
        int linkCount = 0;
        if (linkObject != null) {
            linkCount = linkObject.size();
        }
        // More links than used fields can never be satisfied, and this check also keeps the
        // difference below from going negative.
        if (linkCount > parameterCount) {
            return false;
        }
        if (parameterCount - linkCount != usedCount) {
            return false;
        }
        // Every held value must pass, including values for fields that are not in use.
        for (int i = 0; i < count; ++i) {
            if (!((ParameterValues)this.getParameterValues(i)).isRangeValued()) {
                return false;
            }
        }
        return this.drillDownParameters == null || this.drillDownParameters.isValid();
    }
    
    /**
     * Brings the held values in line with the report's parameter fields in use. Values are taken from
     * this document's entry in reportParameters where possible. Definitions that still need values
     * are appended to list when it is not null.
     */
    void updateFromFields(final boolean useLinks, final ArrayList list, final ReportParameters reportParameters) {
        final IFieldManager fieldManager = this.document.getReportDefinition().getFieldManager();
        ParameterLinkObject linkObject = null;
        if (useLinks && !this.document.isRoot()) {
            linkObject = this.document.getMainReportDocument().getReportDefinition().getParameterLinkObject(this.document);
        }
        // Walks backwards so that removing an index does not shift entries still to be visited.
        // Values that are not range valued, and values for fields a link feeds, are dropped here
        // so the loops below rebuild them.
        for (int i = this.getParameterValuesCount() - 1; i >= 0; --i) {
            final ParameterValues parameterValues = (ParameterValues)this.getParameterValues(i);
            if (!parameterValues.isRangeValued()) {
                this.removeParameterValues(i);
            }
            else if (linkObject != null && linkObject.findItem(parameterValues.getParameterField().getPosition()) != null) {
                this.removeParameterValues(i);
            }
        }
        // Collects the getValueCountOption numbers of hidden boolean fields without a kept value;
        // after the first loop every kept value is range valued, so in effect these are fields
        // with no held value.
        final int fieldCount = fieldManager.getUsedParameterFieldCount();
        final Set<Integer> set = new HashSet<Integer>();
        for (int j = 0; j < fieldCount; ++j) {
            final ParameterFieldDefinition definition = fieldManager.getUsedParameterField(j);
            if (definition.getValueType() == ValueType.booleanType && definition.isHiddenFromViewer()) {
                final ParameterValues parameterValuesById = this.findParameterValuesById(definition.getPosition());
                if (parameterValuesById == null || !parameterValuesById.isRangeValued()) {
                    final Integer n = new Integer(definition.getValueCountOption());
                    if (!set.contains(n)) {
                        set.add(n);
                    }
                }
            }
        }
        // Each used field falls into one of three cases: no held value, a hidden boolean field
        // with a value, or any other field with a value.
        for (int k = 0; k < fieldCount; ++k) {
            final ParameterFieldDefinition definition = fieldManager.getUsedParameterField(k);
            final int position = definition.getPosition();
            ParameterValues parameterValues2 = this.findParameterValuesById(position);
            // A missing value for an unlinked field is copied from this document's stored entry
            // when there is one, or else built fresh from the definition; it is then added, and
            // its field goes into list.
            if (parameterValues2 == null) {
                if (linkObject == null || linkObject.findItem(position) == null) {
                    if (parameterValues2 == null && reportParameters != null) {
                        final ParameterViewState entry = reportParameters.findEntry(this.document);
                        if (entry != null) {
                            final ParameterValues parameterValuesById2 = entry.findParameterValuesById(position);
                            if (parameterValuesById2 != null) {
                                parameterValues2 = new ParameterValues(parameterValuesById2);
                            }
                        }
                    }
                    if (parameterValues2 == null) {
                        parameterValues2 = new ParameterValues(definition);
                    }
                    this.addParameterValues(parameterValues2);
                    if (list != null) {
                        list.add(parameterValues2.getParameterField());
                    }
                }
            }
            else if (definition.getValueType() == ValueType.booleanType && definition.isHiddenFromViewer()) {
                if (parameterValues2.isRangeValued() || parameterValues2.isModified()) {
                    boolean inGroup = false;
                    if (set.contains(new Integer(definition.getValueCountOption()))) {
                        inGroup = true;
                        if (reportParameters != null) {
                            final ParameterViewState entry2 = reportParameters.findEntry(this.document);
                            if (entry2 != null) {
                                final ParameterValues parameterValuesById3 = entry2.findParameterValuesById(position);
                                if (parameterValuesById3 != null) {
                                    final CrystalValue value = parameterValuesById3.getValueAt(0);
                                    // clear followed by addValue leaves exactly the stored first
                                    // value, with null as the second argument.
                                    parameterValues2.clear();
                                    parameterValues2.addValue(value, null);
                                }
                            }
                        }
                    }
                    if (inGroup && list != null) {
                        list.add(parameterValues2.getParameterField());
                    }
                }
                else if (list != null) {
                    list.add(parameterValues2.getParameterField());
                }
            }
            else if (parameterValues2.isRangeValued() || parameterValues2.isModified()) {
                if (reportParameters != null) {
                    final ParameterViewState entry3 = reportParameters.findEntry(this.document);
                    if (entry3 != null) {
                        final ParameterValues parameterValuesById4 = entry3.findParameterValuesById(position);
                        if (parameterValuesById4 != null) {
                            parameterValues2.copyFrom(parameterValuesById4);
                        }
                    }
                }
            }
            else if (list != null) {
                list.add(parameterValues2.getParameterField());
            }
        }
        // Runs after every rebuild, whether or not any value changed.
        if (this.drillDownParameters != null) {
            this.drillDownParameters.reset();
        }
    }
    
    public ReportDocument getReportDocument() {
        return this.document;
    }
    
    @Override
    public IDrillDownParameters getDrillDownParameters() {
        final double maxValue = Long.MAX_VALUE;
        return this.drillDownParameters;
    }
    
    /**
     * Keeps groupPath in step with the new parameters: their drill group path, or EMPTY for null.
     */
    void setDrillDownParameters(final DrillDownParameters drillDownParameters) {
        if ((this.drillDownParameters = drillDownParameters) != null) {
            this.groupPath = this.drillDownParameters.getDrillGroupPath();
        }
        else {
            this.groupPath = GroupPath.EMPTY;
        }
    }
    
    /**
     * Each held value is replaced by its definition's pick value at index 0, so every held value
     * needs a definition here.
     */
    void resetCurrentValues() {
        for (int size = this.parameterValues.size(), i = 0; i < size; ++i) {
            final ParameterValues parameterValues = (ParameterValues)this.parameterValues.get(i);
            final CrystalValue defaultValue = parameterValues.getParameterField().getPickValue(0);
            parameterValues.clear();
            parameterValues.addValue(defaultValue, null);
        }
    }
    
    public GroupPath getCurrentGroupPath() {
        return this.groupPath;
    }
    
    /**
     * Sets the path without touching drillDownParameters, so the two can differ until
     * setDrillDownParameters runs again.
     */
    void setGroupPath(final GroupPath groupPath) {
        this.groupPath = groupPath;
    }
    
    /**
     * Example: a path of length 2 gives 2 whatever the drill-down says; an empty path with a
     * drill-down depth of 3 gives 3; with neither, the result is 0.
     */
    public int getLevelCount() {
        if (this.groupPath.getLength() > 0) {
            return this.groupPath.getLength();
        }
        return (this.drillDownParameters == null) ? 0 : this.drillDownParameters.getGroupDepth();
    }
    
    void setSharedVarSnapshot(final GlobalFormulaState.Snapshot sharedVarSnapshot) {
        this.sharedVarSnapshot = sharedVarSnapshot;
    }
    
    /**
     * True if any alert is held or the flag was set, for example by setHasAlerts or a loaded
     * record.
     */
    boolean hasAlerts() {
        return this.getAlertCount() > 0 || this.hasAlerts;
    }
    
    void setHasAlerts(final boolean hasAlerts) {
        this.hasAlerts = hasAlerts;
    }
    
    public int getAlertCount() {
        return this.alerts.size();
    }
    
    ReportAlert getAlert(final int n) {
        return (ReportAlert)this.alerts.get(n);
    }
    
    /**
     * An alert whose name matches a held one, ignoring case, is dropped and the first is kept;
     * adding a new one sets hasAlerts.
     */
    void addAlert(final ReportAlert reportAlert) {
        final ReportAlert alert = this.findAlert(reportAlert.getAlertName());
        if (alert != null) {
            return;
        }
        this.alerts.add(reportAlert);
        this.hasAlerts = true;
    }
    
    void clearAlerts() {
        this.alerts.clear();
        this.hasAlerts = false;
    }
    
    /**
     * Case-insensitive name search; the first match wins, and null means no alert has that name.
     */
    ReportAlert findAlert(final String anotherString) {
        for (final ReportAlert reportAlert : (List<ReportAlert>)this.alerts) {
            if (anotherString.equalsIgnoreCase(reportAlert.getAlertName())) {
                return reportAlert;
            }
        }
        return null;
    }
    
    public void setIgnoreSharedVarSnapshot(final boolean ignoreSharedVarSnapshot) {
        this.ignoreSharedVarSnapshot = ignoreSharedVarSnapshot;
    }
    
    /**
     * Writes record 48 holding a same-document flag (plus the document index for a subreport), the
     * count of values that have a field, the drill-down flag, the group path, the snapshot flag
     * and the ignore flag. Then come each such value, the drill-down parameters, the snapshot,
     * alert record 119 and an empty record 51, the same sequence readFrom reads.
     */
    void save(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDocument document) throws SaveLoadException, ArchiveException {
        final DrillDownParameters drillDownParameters = (DrillDownParameters)this.getDrillDownParameters();
        final boolean hasDrillDown = drillDownParameters != null;
        final boolean hasSnapshot = this.sharedVarSnapshot != null;
        tslvOutputRecordArchive.startRecord(48, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 4);
        final boolean isSameDocument = this.document == document;
        tslvOutputRecordArchive.storeBoolean(isSameDocument);
        if (!isSameDocument) {
            // Only a subreport may be stored by index, since readFrom resolves the index with
            // subreportDocumentFromID.
            CrystalAssert.assertTrue(!this.document.isRoot());
            tslvOutputRecordArchive.storeInt(this.document.getDocumentIndex());
        }
        // Counted the same way the save loop below filters, so the stored count equals the number
        // of value records written.
        int n = 0;
        for (int i = 0; i < this.getParameterValuesCount(); ++i) {
            if (((ParameterValues)this.getParameterValues(i)).getParameterField() != null) {
                ++n;
            }
        }
        tslvOutputRecordArchive.storeCount(n);
        tslvOutputRecordArchive.storeBoolean(hasDrillDown);
        tslvOutputRecordArchive.storeCount(this.groupPath.getLength());
        // Writes size + 1 levels, starting at level 0.
        for (int j = 0; j <= this.groupPath.getLength(); ++j) {
            tslvOutputRecordArchive.storeInt(this.groupPath.getIndex(j));
        }
        tslvOutputRecordArchive.storeBoolean(hasSnapshot);
        // The flag is set to true on this object before it is written, so after a save this state
        // skips snapshots in matches, and a reload also gets true.
        this.ignoreSharedVarSnapshot = true;
        tslvOutputRecordArchive.storeBoolean(this.ignoreSharedVarSnapshot);
        tslvOutputRecordArchive.endRecord();
        for (int k = 0; k < this.getParameterValuesCount(); ++k) {
            final ParameterValues parameterValues = (ParameterValues)this.getParameterValues(k);
            if (parameterValues.getParameterField() != null) {
                parameterValues.save(tslvOutputRecordArchive);
            }
        }
        if (hasDrillDown) {
            drillDownParameters.save(tslvOutputRecordArchive, this.document.getReportDefinition());
        }
        if (hasSnapshot) {
            // The snapshot is saved against the passed document, not this.document.
            this.sharedVarSnapshot.save(tslvOutputRecordArchive, document);
        }
        this.saveAlerts(tslvOutputRecordArchive);
        tslvOutputRecordArchive.startRecord(51, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 0);
        tslvOutputRecordArchive.endRecord();
    }
    
    /**
     * Builds through the private constructor, so reportDocument must not be null; it then reads
     * the state and logs it at info level.
     */
    public static ParameterViewState load(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
        final ParameterViewState parameterViewState = new ParameterViewState(reportDocument);
        parameterViewState.readFrom(tslvInputRecordArchive, reportDocument);
        ParameterViewState.LOG.info("Loading DataSourceParameters: " + parameterViewState.toString());
        return parameterViewState;
    }
    
    private void readFrom(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
        boolean hasSnapshot = false;
        tslvInputRecordArchive.startRecord(48, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 2);
        // True means the record belongs to the passed document itself; otherwise the stored index
        // picks a subreport of it.
        if (tslvInputRecordArchive.loadBoolean()) {
            this.document = reportDocument;
        }
        else {
            this.document = reportDocument.subreportDocumentFromID(tslvInputRecordArchive.loadInt());
        }
        final int count = tslvInputRecordArchive.loadCount();
        final boolean hasDrillDown = tslvInputRecordArchive.loadBoolean();
        final int levelCount = tslvInputRecordArchive.loadCount();
        // The first stored level is read but not kept.
        tslvInputRecordArchive.loadInt();
        // Example: a stored path of length 2 was written as 3 ints; the first is skipped above,
        // and the next two form the path.
        if (levelCount <= 0) {
            this.groupPath = GroupPath.EMPTY;
        }
        else {
            final List<Integer> levelList = new ArrayList<Integer>();
            for (int i = 0; i < levelCount; ++i) {
                levelList.add(tslvInputRecordArchive.loadInt());
            }
            final int[] levels = new int[levelList.size()];
            for (int i = 0; i < levels.length; ++i) {
                levels[i] = levelList.get(i);
            }
            this.groupPath = new GroupPath(levels);
        }
        this.ignoreSharedVarSnapshot = true;
        // Records that end before these booleans leave hasSnapshot false and the ignore flag true.
        if (tslvInputRecordArchive.getRemainingRecordLength() > 0) {
            hasSnapshot = tslvInputRecordArchive.loadBoolean();
            if (tslvInputRecordArchive.getRemainingRecordLength() > 0) {
                this.ignoreSharedVarSnapshot = tslvInputRecordArchive.loadBoolean();
            }
        }
        tslvInputRecordArchive.endRecord();
        // Values are added straight to the association, not through addParameterValues, so loading
        // never touches the parameter manager.
        for (int j = 0; j < count; ++j) {
            final ParameterValues loaded = ParameterValues.load(tslvInputRecordArchive, this.document.getReportDefinition());
            this.parameterValues.add(loaded);
        }
        if (hasDrillDown) {
            this.drillDownParameters = DrillDownParameters.load(tslvInputRecordArchive, this.document.getReportDefinition());
        }
        if (hasSnapshot) {
            // The snapshot is loaded against the parent document when there is one, and otherwise
            // against the passed document.
            ReportDocument reportDocument2 = (ReportDocument)reportDocument.getParent();
            if (reportDocument2 == null) {
                reportDocument2 = reportDocument;
            }
            this.sharedVarSnapshot = GlobalFormulaState.Snapshot.load(tslvInputRecordArchive, reportDocument2);
        }
        this.loadAlerts(tslvInputRecordArchive, this.document.getReportDefinition());
        // Reads the empty closing record that save writes last.
        tslvInputRecordArchive.startRecord(51, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 2);
        tslvInputRecordArchive.endRecord();
    }
    
    /**
     * Record 119 holds the alert count, each name and then the hasAlerts flag; loadAlerts reads
     * them in that order.
     */
    void saveAlerts(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws SaveLoadException, ArchiveException {
        tslvOutputRecordArchive.startRecord(119, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 4);
        final int alertCount = this.getAlertCount();
        tslvOutputRecordArchive.storeCount(alertCount);
        for (int i = 0; i < alertCount; ++i) {
            tslvOutputRecordArchive.storeString(this.getAlert(i).getAlertName());
        }
        tslvOutputRecordArchive.storeBoolean(this.hasAlerts);
        tslvOutputRecordArchive.endRecord();
    }
    
    /**
     * Names are resolved through the report definition; a name it does not know is asserted and
     * skipped, so the list can end up shorter than the stored count. When the flag is present, it
     * replaces the value addAlert set.
     */
    private void loadAlerts(final ITslvInputRecordArchive tslvInputRecordArchive, final IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
        tslvInputRecordArchive.startRecord(119, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 51);
        CrystalAssert.assertTrue(this.alerts.isEmpty());
        for (int alertCount = tslvInputRecordArchive.loadCount(), i = 0; i < alertCount; ++i) {
            final ReportAlert alert = reportDefinition.getReportAlert(tslvInputRecordArchive.loadString());
            CrystalAssert.assertTrue(alert != null);
            if (alert != null) {
                this.addAlert(alert);
            }
        }
        if (tslvInputRecordArchive.getRemainingRecordLength() > 0) {
            this.hasAlerts = tslvInputRecordArchive.loadBoolean();
        }
        tslvInputRecordArchive.endRecord();
    }
    
    /**
     * Gives the snapshot as this state's formula state; null when none was set or loaded.
     */
    public FormulaState getParameterFormulaState() {
        return this.sharedVarSnapshot;
    }
    
    static {
        LOG = Logger.getLogger("com.jalrolor.reports.dataengine");
    }
}
