package com.jalrolor.reports.queryengine;

/**
 * Public mutable options. Every include flag defaults to true, maxRows to 0, and catalog and
 * schema to null.
 */
public class FetchTableOptions {
  public boolean includeTables = true;
  public boolean includeViews = true;
  public boolean includeSynonyms = true;
  public boolean includeSystem = true;
  public boolean includeFunctions = true;
  public boolean includeProcedures = true;
  public int maxRows = 0;
  public String catalog = null;
  public String schema = null;


  public FetchTableOptions() {
  }
}
