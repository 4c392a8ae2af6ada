/*
 * Tracks offset items for formulas and running totals in two insertion-ordered maps, and keeps a
 * ManagedFieldSet built on the field manager so this object can act as one of its clients. Running
 * totals are always stored. A formula is stored only if it uses at least one of the features
 * checked in addFormula. createItem builds items without storing them. register detaches this
 * client, empties the field set and reattaches it. reset drops the running totals and detaches the
 * client without reattaching it.
 */
package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IFieldManagerClient;
import com.dranetor.reports.reportdefinition.ManagedFieldSet;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Manages the offset items of formulas and running totals in the saved data.
 */
public class RDPFieldOffsetManager implements IFieldManagerClient
{


  /**
   * LinkedHashMap keeps items in the order they were added, so the collection from getFormulaItems
   * comes back in that order.
   */
  private Map<FormulaFieldDefinition, FormulaFieldOffsetItem> _formulaItems;
  private Map<RunningTotalFieldDefinition, RunningTotalFieldOffsetItem> _runningTotalItems;
  private ManagedFieldSet _managedFieldSet = null;


  public RDPFieldOffsetManager(IFieldManager fieldManager)
  {

    _formulaItems = new LinkedHashMap<FormulaFieldDefinition, FormulaFieldOffsetItem>();
    _runningTotalItems = new LinkedHashMap<RunningTotalFieldDefinition, RunningTotalFieldOffsetItem>();
    _managedFieldSet =  new ManagedFieldSet(fieldManager);
  }

  public FieldItem addRunningTotal(RunningTotalFieldDefinition rt)
  {
    RunningTotalFieldOffsetItem item = new RunningTotalFieldOffsetItem(rt);
    // A second add for an equal definition replaces the earlier item, so each definition maps to
    // at most one item.
    _runningTotalItems.put(rt,item);
    return item;
  }

  public Collection<RunningTotalFieldOffsetItem> getRunningTotalItems()
  {
    // This is a live view of the map values, so it becomes empty after clearRunningTotals or
    // reset.
    return _runningTotalItems.values();
  }

  public void clearRunningTotals()
  {
    _runningTotalItems.clear();
  }

  public FieldItem getRunningTotalItem(RunningTotalFieldDefinition rt)
  {
    return _runningTotalItems.get(rt);
  }


  public Collection<FormulaFieldOffsetItem> getFormulaItems()
  {
    return _formulaItems.values();
  }

  public FieldItem getFormulaItem(FieldDefinition formula)
  {
    // The lookup takes any FieldDefinition, but only formulas stored by addFormula can match; any
    // other key gives null.
    Object ret = _formulaItems.get(formula);
    return (FieldItem) ret;
  }
  public void clearFormulas()
  {
    _formulaItems.clear();
  }

  /**
   * The new item is only returned; neither map is changed, so getRunningTotalItem will not find
   * it.
   */
  public FieldItem createItem(FieldDefinition field)
  {
    FieldItem ret = null;
    if (field instanceof RunningTotalFieldDefinition)
    {
      ret = new RunningTotalFieldOffsetItem((RunningTotalFieldDefinition)field);
    }
    else if (field instanceof GroupNameFieldDefinition
        || field instanceof SpecialVarFieldDefinition)
    {
      // generic field.
      ret = new FieldItem(field);
    }
    else
    {
      // Any field that is not a running total, group name or special variable lands here, formulas
      // included.
      throw new IllegalArgumentException();
    }
    return ret;
  }

  public void addFormula(FormulaFieldDefinition formula)
  {
    assert formula != null;

    // formulas that have none of these features are not saved in the offset table
    if (!formula.hasIfThenElse()&&!formula.refersToFormulas()&&!formula.refersToDatabaseFields()&&!formula.hasReportPercentOfField()&&!formula.hasSequenceNumber()&&formula.getFormulaInfo().getVariables().isEmpty())
      return;

    // Stored items are always marked for print-time evaluation, and adding the same formula again
    // replaces its item.
    FormulaFieldOffsetItem item = new FormulaFieldOffsetItem(formula, EvaluationType.PRINT_TIME);
    _formulaItems.put(formula,item);
  }

  public void reset(IFieldManager fm)
  {
    // Formula items are kept. After this call the object is no longer a client of fm until
    // register is called.
    _runningTotalItems.clear();
    initFields(fm);
  }

  @Override
  public ManagedFieldSet getFieldSet()
  {
    return _managedFieldSet;
  }

  public void register(IFieldManager fieldManager)
  {
    // Removing, clearing and then adding back means the client rejoins with an empty field set.
    fieldManager.removeClient(this);
    _managedFieldSet.clear();
    fieldManager.addClient(this);
  }

  private void initFields(IFieldManager fieldManager)
  {
    fieldManager.removeClient(this);
    _managedFieldSet.clear();
  }
}
