/*
 * Contract for a report data source. It covers its names, a tree of parent, child and sub data
 * sources, its parameters, formula state and snapshot, and its last refresh time. Rows are reached
 * through a record provider or a row set tied to a context. Only declarations appear here, so
 * every behaviour lives in the implementations.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.value.DateTimeValue;

import java.util.Collection;
import java.util.Set;

public abstract interface IDataSource
{
  /**
   * Declared to throw LogonFailureException, so callers must handle a failed logon even just to
   * read a name.
   */
  public abstract String getName()
    throws LogonFailureException;
  
  public abstract Collection<String> getNames()
    throws LogonFailureException;
  
  public abstract void setRecordProvider(IRecordProvider recordProvider);
  
  /**
   * Adds a sub data source under this one.
   */
  public abstract void addSubDataSource(IDataSource subDataSource);
  
  public abstract boolean isSubReport();
  
  public abstract int getIndex();
  
  public abstract IDataSource getParent();
  
  public abstract IDataSourceParameters getParameters();
  
  public abstract GlobalFormulaState getFormulaState();
  
  public abstract GlobalFormulaState.Snapshot getFormulaSnapshot();
  
  public abstract DateTimeValue getLastRefreshTime();
  
  /**
   * The time zone that goes with getLastRefreshTime.
   */
  public abstract String getTimeZone();
  
  public abstract ReportDocument getReportDocument();
  
  public abstract Set<IDataSource> getChildDataSources();
  
  /**
   * Unlike setRecordProvider, which takes a ready provider, this builds a new one and may throw.
   */
  public abstract IRecordProvider createRecordProvider()
    throws CrystalException;
  
  public abstract IRow getCurrentRow()
    throws CrystalException;
  
  /**
   * The rows returned depend on the Context that is passed in.
   */
  public abstract IRowSet getRowSet(Context context)
    throws CrystalException;
  
  public abstract ContextDefinition getContextDefinition();
  
  public abstract int getRowCount();
  
  public abstract int getFieldCount();
  
  public abstract int getOrdinal();
}
