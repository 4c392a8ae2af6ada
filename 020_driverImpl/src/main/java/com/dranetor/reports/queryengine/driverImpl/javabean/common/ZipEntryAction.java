/*
 * Casts each visited item to ZipEntry and forwards it to the ZipEntry-typed perform that
 * subclasses implement; any other item fails the cast with ClassCastException.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean.common;

import java.util.zip.ZipEntry;

public abstract class ZipEntryAction implements Action {
   public void perform(Object CurrentVictim, String URL, String URI) throws Exception {
      this.perform((ZipEntry)CurrentVictim, URL, URI);
   }

   protected abstract void perform(ZipEntry victim, String url, String uri) throws Exception;
}
