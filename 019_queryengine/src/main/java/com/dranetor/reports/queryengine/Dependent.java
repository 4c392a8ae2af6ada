package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;

/**
 * Query object which registers its dependencies and can be serialized.
 */

public interface Dependent extends QueryObject
{
   /**
    * Add this object's dependencies to the specified dependency tracker.
    */

   void accept(Object dt) throws ReportException, ArchiveException, QueryEngineException;

   /**
    * Serialize this object.
    */

   void serialize(Object dt) throws ReportException, ArchiveException, QueryEngineException;

   /**
    * Return the modification flag.
    */

   boolean isModified();

   /**
    * Set the modification flag.
    */

   void setModified(boolean flag);
}
