/*
 * Base for query objects: holds the session, and during a visit can add itself to a RecordHandle's
 * listeners and later remove itself.
 */
package com.dranetor.reports.queryengine;

public class QueryBase
  implements QueryObject
{
  protected QuerySession session = null;

  public QueryBase(QuerySession session)
  {
    this.session = session;
  }

  public QueryEngineHost getSession()
  {
    return this.session;
  }

  void visitStart(RecordHandle batch)
  {
  }

  void visitSelf(RecordHandle batch)
  {
    if (batch != null)
    {
      batch.addListener(this);
    }
  }

  void visitEnd(RecordHandle batch)
  {
    if (batch != null)
    {
      batch.removeListener(this);
    }
  }
}
