package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.bj;
import com.dranetor.reports.common.c.y;
import com.dranetor.reports.common.d.b;

import java.io.InputStream;

/**
 * The content type and stream getters declare no checked exceptions. Every setter, setPosition,
 * flushContent and the data accessors may throw bj, y or QueryEngineException.
 */
public interface LinkFactory extends QueryObject
{
  public abstract String getContentType();
  public abstract void setContentType(String contentType) throws bj,y,QueryEngineException;
  public abstract InputStream getContentStream();
  public abstract void setContentStream(InputStream contentStream) throws bj,y,QueryEngineException;
  public abstract void setPosition(int pos) throws bj,y,QueryEngineException;
  public abstract void flushContent() throws bj,y,QueryEngineException;
  public abstract Object getValueAt(int pos) throws bj,y,QueryEngineException;
  public abstract b getContentData() throws bj,y,QueryEngineException;
}
