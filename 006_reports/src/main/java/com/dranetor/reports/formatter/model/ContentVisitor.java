package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.rcm.ContentBuilder;

/**
 * Callback that is handed a content builder.
 */
public interface ContentVisitor {

  /**
   * Receives the content builder for the level being built.
   */
  void visit(ContentBuilder level) throws CrystalException;
}
