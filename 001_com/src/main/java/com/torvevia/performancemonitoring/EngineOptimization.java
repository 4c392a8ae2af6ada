package com.torvevia.performancemonitoring;

/**
 * Engine optimizations whose effectiveness we care about
 * measuring.
 */
public enum EngineOptimization
{
  FORMATTED_PAGE_CACHE,
  SDRECORD_FIELD_CACHE,
  CONTEXT_NODE_PARENT_CACHE,
  VARIABLE_SIZED_BATCHES,
  SPILLED_TOTALLER_LOOKUP;

  /**
   * Each call returns a new array, so callers may change it freely.
   */
  public static EngineOptimization[] copyValues()
  {
    return values().clone();
  }
}
