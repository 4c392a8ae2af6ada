/*
 * Opens a jar or zip archive and calls each registered zip entry action on every entry in the
 * archive's listing order, directories included, passing the entry name as both path strings. As
 * with the directory engine, setStartPoint resets the action list, so actions are added
 * afterwards; the archive is closed even when an action throws.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileExploreEngine implements ExploreEngine {
   private File StartPoint_;
   private List<Action> ActionList_;

   public ZipFileExploreEngine(File dirName) {
      this.setStartPoint(dirName);
   }

   public ZipFileExploreEngine(String dirName) {
      this.setStartPoint(dirName);
   }

   public ZipFileExploreEngine() {
      this.StartPoint_ = null;
      this.ActionList_ = new ArrayList<>();
   }

   public void setStartPoint(String dirName) {
      this.setStartPoint(new File(dirName));
   }

   public void setStartPoint(File dirName) {
      FileDescription fd = new FileDescription(dirName);
      // The check looks only at the extension, so the file need not exist until start opens it.
      if (!fd.isJarFile() && !fd.isZipFile()) {
         throw new IllegalArgumentException("A jar or zip file is required");
      } else {
         this.StartPoint_ = dirName;
         this.ActionList_ = new ArrayList<>();
      }
   }

   public void setAction(Action action) {
      // Unlike the directory engine, an action of the wrong kind is rejected with an exception
      // rather than ignored.
      if (action instanceof ZipEntryAction) {
         this.ActionList_.add(action);
      } else {
         throw new IllegalArgumentException("ZipEntryAction is required");
      }
   }

   public void start() throws Exception {
      ZipFile zipfile = null;
      // Opening happens before the try, so a failure to open propagates with nothing left to
      // close.
      zipfile = new ZipFile(this.StartPoint_);
      try {
         Enumeration<? extends ZipEntry> enu = zipfile.entries();
         ZipEntry entry = null;

         while(enu.hasMoreElements()) {
            entry = enu.nextElement();
            this.callActions(entry);
         }
      } finally {
         zipfile.close();
      }

   }

   private void callActions(ZipEntry victim) throws Exception {
      Iterator<Action> iterator = this.ActionList_.iterator();
      Action action = null;

      while(iterator.hasNext()) {
         action = iterator.next();
         action.perform(victim, victim.getName(), victim.getName());
      }

   }
}
