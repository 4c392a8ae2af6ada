/*
 * Pooled model of a subreport drawn inline. Bind passes the formatter's subreport definition, the
 * content builder and the visitor to SubreportObject and keeps the formatter, which then serves as
 * the base formatter and the source of the subreport name.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;
import com.dranetor.reports.formatter.rcm.ContentBuilder;
import com.dranetor.reports.recordcontentmodel.IRCMInPlaceSubreport;

class InPlaceSubreport extends SubreportObject implements IRCMInPlaceSubreport {
  private final InPlaceSubreportPool pool;
  private FormattedSubreportObject formatter = null;
  
  private InPlaceSubreport() {
    this.pool = ModelFactory.instance().inPlaceSubreportPool();
  }
  
  InPlaceSubreport bind(
    FormattedSubreportObject f,
    ContentBuilder level,
    ContentVisitor visitor) {
    
    super.bind(f.getSubreportDefinition(), level, visitor);
    this.formatter = f;
    return this;
  }

  protected FormattedObject getBaseFormatter() {
    return this.formatter;
  }
  
  /**
   * In-place subreports are never on-demand, so this answer is constant.
   */
  public boolean isOnDemandSubreport() {
    return false;
  }
  
  public String getSubreportName() {
    return this.formatter.getSubreportDefinition().getName();
  }

  /**
   * The superclass release runs first, then the formatter is dropped, and only then is the object
   * recycled, so a later borrow starts with no stale formatter.
   */
  protected void release() {
    super.release();
    
    this.formatter = null;
    pool.recycle(this);
  }
  
  
  static class InPlaceSubreportPool extends ObjectPool {
    protected PooledObject create() {
      return new InPlaceSubreport();
    }
    
    InPlaceSubreport borrow() {
      return (InPlaceSubreport) super.acquire();
    }
    
    void recycle(InPlaceSubreport item) {
      super.release(item);
    }
  }
}
