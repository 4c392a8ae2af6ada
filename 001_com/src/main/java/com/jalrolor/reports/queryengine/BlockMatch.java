/*
 * Pairs a query block with a flag recording whether it matched.
 */
package com.jalrolor.reports.queryengine;

class BlockMatch
  {
  QueryBlock block   = null;
  boolean    matched = false;
  }
