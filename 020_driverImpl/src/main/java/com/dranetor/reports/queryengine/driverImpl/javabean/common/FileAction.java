/*
 * Casts each visited item to File and forwards it to the File-typed perform that subclasses
 * implement.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean.common;

import java.io.File;

public abstract class FileAction implements Action {
   public void perform(Object CurrentVictim, String URL, String URI) throws Exception {
      this.perform((File)CurrentVictim, URL, URI);
   }

   protected abstract void perform(File victim, String url, String uri) throws Exception;
}
