/*
 * Holds the inputs that define one view of a report document: its parameter values, an optional
 * drill-down state whose group path the view takes on, and a set of alerts with a flag. Equality,
 * hashCode and getKeyHash are built from the same parts, and getKeyHash and matches can ignore
 * parameters not evaluated early, so each mutator clears both cached hashes first. refreshValues
 * reconciles the stored values with the field manager's parameter definitions, pulling earlier
 * values from a previous parameter set, and isSatisfied then checks that the result is complete.
 * saveState and loadState write and read the same layout: a header record, each parameter value,
 * the drill-down state, a trailer and a closing record.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.SavedDataSchema;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.collection.Association;
import com.jalrolor.reports.common.collection.IAssociationItem;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.IDataSourceParameters;
import com.dranetor.reports.reportdefinition.IDrillDownParameters;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterLinkObject;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Acts as an association item keyed by its report document, which equalKey compares by identity.
 */
public class ReportViewParameters
  implements IAssociationItem, IReportViewInfo, IDataSourceParameters
{
  private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.dataengine");

  /**
   * Never null once a public constructor returns, because both throw NullPointerException
   * otherwise; loadState sets it from the archive.
   */
  private ReportDocument reportDocument = null;
  private DrillDownParameters drillDownParameters = null;
  /**
   * Follows the drill-down parameters when they are set, and otherwise stays the root path.
   */
  private GroupPath groupPath = GroupPath.ROOT_GROUP_PATH;
  private final List<ReportAlert> alerts = new ArrayList();

  /**
   * Set to true whenever addAlert stores an alert and cleared by clearAlerts, but setAlertFlag can
   * also change it alone, so hasAlerts can be true with an empty alert list.
   */
  private boolean alertFlag = false;

  /**
   * Looked up by parameter sequence number through fetchItem, as getValueById shows.
   */
  private final Association<ParameterValues> parameterValues = new Association();

  /**
   * Zero means not yet computed, so a hash that really is zero is recomputed on every call.
   */
  private int cachedHash;

  private int cachedKeyHash;

  /**
   * Used only by loadState, which fills every field from the archive.
   */
  private ReportViewParameters() {}

  /**
   * With no drill-down parameters the group path keeps its root default.
   */
  public ReportViewParameters(ReportDocument reportDocument, DrillDownParameters drillDownParameters) {
    if (reportDocument == null)
      throw new NullPointerException();
    this.reportDocument = reportDocument;
    this.drillDownParameters = drillDownParameters;
    if (drillDownParameters != null) this.groupPath = drillDownParameters.getGroupPath();
  }

  /**
   * Deep-copies the drill-down state and each ParameterValues, while the document and alert
   * objects are shared; caches are cleared afterwards because copyFrom carries over the other's
   * cached hashes.
   */
  public ReportViewParameters(ReportViewParameters other) {
    if (other.reportDocument == null)
      throw new NullPointerException();
    copyFrom(other);
    resetCaches();
  }

  /**
   * Appends to whatever values and alerts are already here rather than replacing them, and adding
   * through addValue can remove fields from the document's data parameter manager.
   */
  void copyFrom(ReportViewParameters other) {
    this.reportDocument = other.reportDocument;
    if (other.drillDownParameters != null) {
      this.drillDownParameters = new DrillDownParameters(other.drillDownParameters);
    }
    for (ParameterValues parameterValues : other.getParameterValues())
    {
      addValue(new ParameterValues(parameterValues));
    }
    this.groupPath = other.groupPath;
    for (ReportAlert reportAlert : other.getAlerts())
    {
      addAlert(reportAlert);
    }
    this.alertFlag = other.alertFlag;
    this.cachedHash = other.cachedHash;
    this.cachedKeyHash = other.cachedKeyHash;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) return true;
    if (!(object instanceof ReportViewParameters)) return false;

    // Uses the strictest form of matching: same group path, equal parameter values, and the same
    // alert names and flag.
    return matches((ReportViewParameters)object, false, false, false);
  }

  // Hashes only the values of parameters that are evaluated early.
  private int hashActiveValues() {
    int i = 17;
    int j = this.parameterValues.size();
    for (int b = 0; b < j; b++) {
      ParameterValues parameterValues = (ParameterValues)this.parameterValues.get(b);
      if (parameterValues.getParameterField().isEvaluatedEarly())
      {
        i = 37 * i + parameterValues.hashCode();
      }
    }
    return i;
  }

  /**
   * Starts at 17 and folds in each part as 37 times the running value plus the part's hash, in the
   * order document, values, group path, alerts and flag.
   */
  private int computeHash(boolean activeValuesOnly) {
    int i = 17;
    i = 37 * i + this.reportDocument.hashCode();
    if (activeValuesOnly) {
      i = 37 * i + hashActiveValues();
    }
    else {
      i = 37 * i + this.parameterValues.hashCode();
    }

    i = 37 * i + this.groupPath.hashCode();
    // Alert name hashes are summed, so the order of alerts does not change the result, which
    // agrees with matches comparing alert names in any order.
    int alertsHash = 0;
    for (ReportAlert reportAlert : this.alerts) {
      alertsHash += alertNameHash(reportAlert.getName());
    }
    i = 37 * i + alertsHash;
    // The flag adds 0 when set and 1 when clear.
    i = 37 * i + (this.alertFlag ? 0 : 1);

    return i;
  }

  @Override
  public int hashCode() {
    if (this.cachedHash == 0) {
      int i = 0;
      this.cachedHash = computeHash(false);
    }
    return this.cachedHash;
  }

  /**
   * Covers only early-evaluated values, so two sets that differ only in other parameters share
   * this hash, in step with matches called with ignoreLateChanges true and the other two flags
   * false.
   */
  int getKeyHash() {
    if (this.cachedKeyHash == 0) {
      int i = 1;
      this.cachedKeyHash = computeHash(true);
    }
    return this.cachedKeyHash;
  }

  /**
   * Case-folds each character before the usual multiply-by-31 step; for example "Ab" and "aB" both
   * give 31*97+98 = 3105, matching the case-insensitive comparison in findAlert.
   */
  private static int alertNameHash(String name) {
    int h = 0;
    for (int b = 0; b < name.length(); b++) {
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(b)));
    }
    return h;
  }

  private void resetCaches() {
    this.cachedHash = 0;
    this.cachedKeyHash = 0;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    if (this.reportDocument != null) stringBuilder.append(this.reportDocument.toString());

    stringBuilder.append(" NParameterValues: ");
    stringBuilder.append(this.parameterValues.size());
    for (ParameterValues parameterValues : this.parameterValues)
      stringBuilder.append(parameterValues);
    return stringBuilder.toString();
  }

  /**
   * Walks the other set's values and counts a definition as changed when this set has no value
   * with its sequence number or holds an unequal one; values present only here are not reported. A
   * null collection makes only the boolean result matter.
   */
  public boolean collectChangedDefinitions(ReportViewParameters other, Collection changedDefinitions) {
    ParameterFieldDefinition parameterFieldDefinition;
    boolean bool = false;
    List list = other.getParameterValues();

    int i = list.size();
    for (int b = 0; b < i; b++) {
      ParameterValues parameterValues1 = (ParameterValues)list.get(b);
      parameterFieldDefinition = parameterValues1.getParameterField();

      ParameterValues parameterValues2 = getValueById(parameterFieldDefinition.getSequenceNumber());
      if (parameterValues2 == null || !parameterValues1.equals(parameterValues2)) {
        if (changedDefinitions != null) changedDefinitions.add(parameterFieldDefinition);

        bool = true;
      }
    }
    return bool;
  }

  /**
   * requireRootGroup only asks that the other view be at group level 0, requireNoAlerts only asks
   * that the other have no alerts, and ignoreLateChanges lets values of parameters not evaluated
   * early differ.
   */
  boolean matches(ReportViewParameters other, boolean requireRootGroup, boolean requireNoAlerts, boolean ignoreLateChanges) {
    if (other == null) return false;
    if (this.reportDocument != other.getReportDocument()) return false;
    if (this.parameterValues.size() != other.parameterValues.size()) return false;

    if (requireRootGroup) {
      // In this mode this set's own group path is not compared at all.
      if (other.groupPath.getGroupLevel() > 0) return false;
    }
    else if (!this.groupPath.equals(other.groupPath)) {
      return false;
    }

    Collection<ParameterFieldDefinition> collection = null;
    // The set of changed definitions is needed only to filter them by early evaluation; otherwise
    // any change decides at once.
    if (ignoreLateChanges) collection = new HashSet();

    if (collectChangedDefinitions(other, collection))
    {
      if (ignoreLateChanges) {
        // Only changes to early-evaluated parameters make the two differ.
        Iterator<ParameterFieldDefinition> iterator = collection.iterator();
        while (iterator.hasNext()) {
          ParameterFieldDefinition parameterFieldDefinition = iterator.next();

          if (parameterFieldDefinition.isEvaluatedEarly()) return false;
        }
      } else {
        return false;
      }
    }
    if (requireNoAlerts) {
      // In this mode neither alert flag is compared.
      if (other.alerts.size() != 0) return false;
    }
    else {
      if (this.alertFlag != other.alertFlag) return false;
      if (this.alerts.size() != other.alerts.size()) return false;

      // The lists have the same size and addAlert never stores two names that match without regard
      // to case, so finding each of the other's names here proves both hold the same names.
      int i = other.alerts.size();
      for (int b = 0; b < i; b++) {
        ReportAlert reportAlert = other.alerts.get(b);
        if (findAlert(reportAlert.getName()) == null)
          return false;
      }
    }
    return true;
  }

  public boolean equalKey(Object object) {
    if (object == null) return false;
    if (!(object instanceof ReportDocument)) return false;
    return (this.reportDocument == (ReportDocument)object);
  }

  public IReportDefinition getReportDefinition() {
    return this.reportDocument.getReportDefinition();
  }

  /**
   * Only the first alert, if any, reaches the view context.
   */
  public ViewContext createViewContext() {
    ViewContext viewContext;
    if (this.alerts.size() > 0) {
      viewContext = new ViewContext(this.groupPath, this.alerts.get(0));
    }
    else {
      viewContext = new ViewContext(this.groupPath);
    }
    return viewContext;
  }

  /**
   * The list cannot be modified, but the ParameterValues objects in it are the live ones.
   */
  public List<ParameterValues> getParameterValues() {
    return Collections.unmodifiableList(this.parameterValues);
  }

  /**
   * Returns whatever the association's add reports; only a value that was both added and has its
   * values set removes its field from the document's data parameter manager.
   */
  boolean addValue(ParameterValues values) {
    boolean bool;
    assert values != null;
    resetCaches();
    bool = this.parameterValues.add(values);

    if (values.isValuesSet() && bool) {
      DataParameterManager dataParameterManager = (DataParameterManager)this.reportDocument.getDataContext().getParameterManager();
      dataParameterManager.removeParameterField(values.getParameterField());
    }
    return bool;
  }

  /**
   * The index is a position in the association's order, as used by refreshValues' backward walk.
   */
  void removeValue(int index) {
    resetCaches();
    this.parameterValues.remove(index);
  }

  void clearValues() {
    resetCaches();
    this.parameterValues.clear();
  }

  ParameterValues getValue(ParameterFieldDefinition definition) {
    return getValueById(definition.getSequenceNumber());
  }

  ParameterValues getValueById(int sequenceNumber) {
    return (ParameterValues)this.parameterValues.fetchItem(new Integer(sequenceNumber));
  }

  /**
   * Complete means one value per parameter field, minus fields linked from the main report when
   * excludeLinked is set, with every value valid and any drill-down state satisfied.
   */
  boolean isSatisfied(boolean excludeLinked) {
    IFieldManager fieldManager = this.reportDocument.getReportDefinition().getFieldManager();

    ParameterLinkObject parameterLinkObject = null;
    if (excludeLinked)
    {
      // The main report has no link to itself, so only subreports look up linked fields.
      if (!this.reportDocument.isMainReport())
      {
        parameterLinkObject = this.reportDocument.getMainReport().getReportDefinition().getParameterLink(this.reportDocument);
      }
    }

    int i = fieldManager.getParameterFieldCount();
    int j = this.parameterValues.size();
    int k = 0;
    if (parameterLinkObject != null) k = parameterLinkObject.getLinkedFields().size();
    // For example 5 fields with 2 linked need exactly 3 stored values; 4 or 2 fail.
    if (i - k != j) return false;

    Iterator<ParameterValues> iterator = this.parameterValues.iterator();
    while (iterator.hasNext()) {
      ParameterValues parameterValues = iterator.next();
      if (!parameterValues.isValid()) return false;
    }
    if (this.drillDownParameters != null) {
      return this.drillDownParameters.isSatisfied();
    }
    return true;
  }

  /**
   * Runs in phases: drop invalid and linked values, collect length limits of boolean preset fields
   * that lack a valid value, then visit each definition to add, restore or report values, and
   * finally refresh the drill-down state. Changed fields go into changedFields when it is not
   * null.
   */
  void refreshValues(boolean excludeLinked, List changedFields, ReportParameterSet previousParameters) {
    resetCaches();

    IFieldManager fieldManager = this.reportDocument.getReportDefinition().getFieldManager();

    ParameterLinkObject parameterLinkObject = null;
    if (excludeLinked && !this.reportDocument.isMainReport())
    {
      parameterLinkObject = this.reportDocument.getMainReport().getReportDefinition().getParameterLink(this.reportDocument);
    }

    // Drop invalid values and values of linked parameters.
    for (int i = this.parameterValues.size() - 1; i >= 0; i--) {
      ParameterValues parameterValues = (ParameterValues)this.parameterValues.get(i);

      if (!parameterValues.isValid())
      {
        removeValue(i);
      }
      else if (parameterLinkObject != null && parameterLinkObject.findLinkedField(parameterValues.getParameterField()
          .getSequenceNumber()) != null)
      {
        removeValue(i);
      }
    }
    int j = fieldManager.getParameterFieldCount();
    // Holds the length limits of boolean preset fields whose value is missing or invalid; the
    // second pass uses them to decide which other boolean preset fields are reset.
    Set hashSet = new HashSet();
    int k = 0;
    for (k = 0; k < j; k++) {
      ParameterFieldDefinition parameterFieldDefinition = fieldManager.getParameterField(k);
      if (parameterFieldDefinition.getValueType() == ValueType.bool && parameterFieldDefinition
        .getPresetFlag()) {
        ParameterValues parameterValues = getValueById(parameterFieldDefinition.getSequenceNumber());

        if (parameterValues == null || !parameterValues.isValid()) {
          int m = parameterFieldDefinition.getLengthLimit();
          if (!hashSet.contains(m))
          {
            hashSet.add(m);
          }
        }
      }
    }

    // A missing value for a field that is not linked is copied from the previous set when it has
    // one, or else created empty, then added and reported as changed.
    for (k = 0; k < j; k++) {
      ParameterFieldDefinition parameterFieldDefinition = fieldManager.getParameterField(k);
      int m = parameterFieldDefinition.getSequenceNumber();

      ParameterValues parameterValues = getValueById(m);
      if (parameterValues == null) {
        if (parameterLinkObject == null || parameterLinkObject.findLinkedField(m) == null) {
          if (previousParameters != null)
          {
            ReportViewParameters reportViewParameters = previousParameters.findParameters(this.reportDocument);
            if (reportViewParameters != null) {
              ParameterValues parameterValues1 = reportViewParameters.getValueById(m);
              if (parameterValues1 != null) {
                parameterValues = new ParameterValues(parameterValues1);
              }
            }
          }
          if (parameterValues == null) {
            parameterValues = new ParameterValues(parameterFieldDefinition);
          }

          addValue(parameterValues);

          if (changedFields != null) {
            changedFields.add(parameterValues.getParameterField());
          }
        }
      }
      else if (parameterFieldDefinition.getValueType() == ValueType.bool && parameterFieldDefinition
        .getPresetFlag()) {
        if (!parameterValues.isValid() && !parameterValues.isValuesSet()) {
          if (changedFields != null) {
            changedFields.add(parameterValues.getParameterField());
          }
        } else {
          // For example, if fields A and B share length limit 3 and A has no valid value, B is
          // reset to the first value held for it in the previous set and reported as changed.
          boolean bool = hashSet.contains(new Integer(parameterFieldDefinition
                .getLengthLimit()));

          if (bool && previousParameters != null) {
            ReportViewParameters reportViewParameters = previousParameters.findParameters(this.reportDocument);
            if (reportViewParameters != null) {
              ParameterValues parameterValues1 = reportViewParameters.getValueById(m);
              if (parameterValues1 != null) {
                CrystalValue crystalValue = parameterValues1.getValue(0);

                parameterValues.clearValues();
                parameterValues.addValue(crystalValue);
              }
            }
          }

          if (bool && changedFields != null) {
            changedFields.add(parameterValues.getParameterField());
          }
        }
      }
      else if (!parameterValues.isValid() && !parameterValues.isValuesSet()) {
        if (changedFields != null) {
          changedFields.add(parameterValues.getParameterField());
        }
      } else {
        // Otherwise a valid or set value is overwritten from the previous set without being
        // reported.
        if (previousParameters != null) {
          ReportViewParameters reportViewParameters = previousParameters.findParameters(this.reportDocument);
          if (reportViewParameters != null) {
            ParameterValues parameterValues1 = reportViewParameters.getValueById(m);
            if (parameterValues1 != null) {
              parameterValues.copyFrom(parameterValues1);
            }
          }
        }
      }
    }

    // Runs after all parameter values are settled.
    if (this.drillDownParameters != null) {
      this.drillDownParameters.refresh();
    }
  }

  public ReportDocument getReportDocument() {
    return this.reportDocument;
  }

  public DrillDownParameters getDrillDownParameters() {
    return this.drillDownParameters;
  }

  /**
   * Keeps the group path in step with the drill-down state, falling back to root when it is
   * cleared.
   */
  void setDrillDownParameters(DrillDownParameters drillDownParameters) {
    resetCaches();
    this.drillDownParameters = drillDownParameters;
    if (this.drillDownParameters != null) {
      this.groupPath = this.drillDownParameters.getGroupPath();
    }
    else {
      this.groupPath = GroupPath.ROOT_GROUP_PATH;
    }
  }

  /**
   * Replaces each stored value with the single static value at index 0 of its field definition.
   */
  void applyDefaultValues() {
    resetCaches();
    int j = this.parameterValues.size();
    for (int b = 0; b < j; b++) {
      ParameterValues parameterValues = (ParameterValues)this.parameterValues.get(b);
      CrystalValue crystalValue = parameterValues.getParameterField().getStaticValue(0);
      parameterValues.clearValues();
      parameterValues.addValue(crystalValue);
    }
  }

  public GroupPath getGroupPath() {
    return this.groupPath;
  }

  void setGroupPath(GroupPath groupPath) {
    resetCaches();
    this.groupPath = groupPath;
  }

  public int getGroupLevel() {
    return this.groupPath.getGroupLevel();
  }

  /**
   * Returns an empty list when the field has no value or its values are not set, and a list
   * holding one null when values are set but there are none.
   */
  List<CrystalValue> getValues(ParameterFieldDefinition definition) {
    List<CrystalValue> list = new ArrayList();
    ParameterValues parameterValues = getValue(definition);
    if (parameterValues != null && parameterValues.isValuesSet()) {
      int i = parameterValues.getValueCount();
      if (i == 0) {
        list.add(null);
      } else {
        for (int b = 0; b < i; b++) {
          list.add(parameterValues.getValue(b));
        }
      }
    }

    return list;
  }

  boolean hasAlerts() {
    if (this.alerts.size() > 0) {
      return true;
    }
    return this.alertFlag;
  }

  void setAlertFlag(boolean alertFlag) {
    resetCaches();
    this.alertFlag = alertFlag;
  }

  public List<ReportAlert> getAlerts() {
    return Collections.unmodifiableList(this.alerts);
  }

  /**
   * A name already present, compared without regard to case, leaves the list and flag unchanged,
   * though the caches are still cleared.
   */
  void addAlert(ReportAlert alert) {
    resetCaches();
    if (findAlert(alert.getName()) != null) {
      return;
    }
    this.alerts.add(alert);
    this.alertFlag = true;
  }

  void clearAlerts() {
    resetCaches();
    this.alerts.clear();
    this.alertFlag = false;
  }

  /**
   * Linear search that ignores case; the name must not be null since equalsIgnoreCase is called on
   * it.
   */
  ReportAlert findAlert(String name) {
    for (ReportAlert reportAlert : this.alerts) {
      if (name.equalsIgnoreCase(reportAlert.getName())) return reportAlert;
    }
    return null;
  }

  /**
   * Writes a header record with a same-document flag, the document id when different, the count of
   * values, a drill-down flag and the group path, followed by each value, the drill-down state,
   * the trailer and an empty closing record.
   */
  void saveState(ITslvOutputRecordArchive archive, ReportDocument document) throws SaveLoadException, ArchiveException {
    DrillDownParameters drillDownParameters = getDrillDownParameters();
    archive.startRecord(6212, 3072, 4);
    boolean bool = false;
    // When this view belongs to the document being saved, only the flag is written and the id is
    // left out.
    if (this.reportDocument == document) bool = true;
    archive.storeBoolean(bool);
    if (!bool) {
      archive.storeInt32(this.reportDocument.getDocumentId());
    }
    // Counts only values that have a field, the same ones the loop below saves, so the loader
    // reads exactly that many.
    int i = 0;
    for (ParameterValues parameterValues : this.parameterValues) {
      if (parameterValues.getParameterField() != null) i++;
    }
    archive.storeInt32(i);
    archive.storeBoolean((drillDownParameters != null));

    // Writes the level and then level+1 indices, for example 3 indices for level 2.
    archive.storeInt16u(this.groupPath.getGroupLevel());
    for (int b = 0; b <= this.groupPath.getGroupLevel(); b++) {
      archive.storeInt32(this.groupPath.getGroupIndex(b));
    }
    archive.endRecord();

    for (ParameterValues parameterValues : this.parameterValues) {
      if (parameterValues.getParameterField() != null) {
        parameterValues.saveToArchive(archive);
      }
    }

    if (drillDownParameters != null) {
      drillDownParameters.saveState(archive, this.reportDocument.getReportDefinition());
    }

    saveTrailer(archive);

    // The closing record holds no data and marks the end of this view's state.
    archive.startRecord(6213, 3072, 0);
    archive.endRecord();
  }

  /**
   * Logs the loaded state through toString before returning it.
   */
  public static ReportViewParameters loadState(ITslvInputRecordArchive archive, ReportDocument document) throws SaveLoadException, ArchiveException {
    ReportViewParameters reportViewParameters = new ReportViewParameters();
    reportViewParameters.loadFields(archive, document);
    LOGGER.info("Loading DataSourceParameters: " + reportViewParameters.toString());
    return reportViewParameters;
  }

  private void loadFields(ITslvInputRecordArchive archive, ReportDocument document) throws SaveLoadException, ArchiveException {
    // Expects the header record with the schema's current version.
    archive.loadNextRecord(6212, SavedDataSchema.currentSchema.getVersion(), 6001);
    if (archive.loadBoolean()) {
      this.reportDocument = document;
    } else {
      // A stored id is resolved through the given document's findDocumentById.
      this.reportDocument = document.findDocumentById(archive.loadInt32());
    }
    int i = archive.loadInt32();
    boolean bool = archive.loadBoolean();
    int j = archive.loadInt16u();
    // The first stored group index is not part of the rebuilt path.
    int k = archive.loadInt32();

    // For level 2 three indices were stored; after the first is read above, the next 2 form the
    // path, while level 0 leaves only that first index and yields the root path.
    if (j == 0) {
      this.groupPath = GroupPath.ROOT_GROUP_PATH;
    } else {
      int[] groupIndices = new int[j];

      for (int b = 0; b < j; b++) {
        groupIndices[b] = archive.loadInt32();
      }
      this.groupPath = new GroupPath(groupIndices);
    }
    // Skips any further fields of the header record so the reader stands at the first parameter
    // value.
    archive.skipRestOfRecord();
    // Values are put straight into the association instead of going through addValue, so the data
    // parameter manager is left untouched and the caches stay zero.
    for (int b1 = 0; b1 < i; b1++) {
      ParameterValues parameterValues = ParameterValues.loadFromArchive(archive, this.reportDocument
          .getReportDefinition(), true);
      this.parameterValues.add(parameterValues);
    }

    if (bool) {
      this.drillDownParameters = DrillDownParameters.loadState(archive, this.reportDocument.getReportDefinition());
    }

    // The trailer read mirrors saveTrailer, and both are empty here.
    loadTrailer(archive, this.reportDocument.getReportDefinition());

    archive.loadNextRecord(6213, SavedDataSchema.currentSchema.getVersion(), 6001);

    archive.skipRestOfRecord();
  }

  void saveTrailer(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {}

  private void loadTrailer(ITslvInputRecordArchive archive, IReportDefinition definition) throws SaveLoadException, ArchiveException {}

  /**
   * Exposes the drill-down state through its interface type for IDataSourceParameters callers.
   */
  public IDrillDownParameters getDrillDownParameterInfo() {
    return getDrillDownParameters();
  }
}
