package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.d.b;

import java.io.InputStream;

/**
 * The content type and stream getters declare no checked exceptions. Every setter, setPosition,
 * flushContent and the data accessors may throw SaveLoadException, ArchiveException or QueryEngineException.
 */
public interface LinkFactory extends QueryObject
{
  public abstract String getContentType();
  public abstract void setContentType(String contentType) throws SaveLoadException, ArchiveException, QueryEngineException;
  public abstract InputStream getContentStream();
  public abstract void setContentStream(InputStream contentStream) throws SaveLoadException, ArchiveException, QueryEngineException;
  public abstract void setPosition(int pos) throws SaveLoadException, ArchiveException, QueryEngineException;
  public abstract void flushContent() throws SaveLoadException, ArchiveException, QueryEngineException;
  public abstract Object getValueAt(int pos) throws SaveLoadException, ArchiveException, QueryEngineException;
  public abstract b getContentData() throws SaveLoadException, ArchiveException, QueryEngineException;
}
