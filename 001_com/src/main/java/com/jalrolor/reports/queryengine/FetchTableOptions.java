package com.jalrolor.reports.queryengine;

/**
 * Public mutable options. Every include flag defaults to true, maxTables to 0, and the name
 * patterns to null.
 */
public class FetchTableOptions {
  public boolean includeTables = true;
  public boolean includeViews = true;
  public boolean includeSystemTables = true;
  public boolean includeSynonyms = true;
  public boolean includeStoredProcedures = true;
  public boolean includeAliases = true;
  public int maxTables = 0;
  public String tablePattern = null;
  public String schemaPattern = null;


  public FetchTableOptions() {
  }
}
