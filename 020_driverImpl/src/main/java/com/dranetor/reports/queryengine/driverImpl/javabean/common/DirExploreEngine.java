/*
 * Walks a directory tree depth-first and calls each registered file action on every regular file
 * below the start directory, recursing into subdirectories. setStartPoint both validates the
 * directory and empties the action list, so actions must be registered after it; setAction
 * silently ignores anything that is not a FileAction.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DirExploreEngine implements ExploreEngine {
   private File StartPoint_;
   private List<Action> ActionList_;

   public DirExploreEngine(File dirName) {
      this.setStartPoint(dirName);
   }

   public DirExploreEngine(String dirName) {
      this.setStartPoint(dirName);
   }

   public DirExploreEngine() {
      this.ActionList_ = new ArrayList<>();
      this.StartPoint_ = null;
   }

   public void setStartPoint(String dirName) {
      this.setStartPoint(new File(dirName));
   }

   public void setStartPoint(File dirName) {
      // Throws both for a missing path and for a regular file, since isDirectory is false for
      // each.
      if (!dirName.isDirectory()) {
         throw new IllegalArgumentException("A directory is required");
      } else {
         this.StartPoint_ = dirName;
         this.ActionList_ = new ArrayList<>();
      }
   }

   public void start() throws Exception {
      this.exploreDir(this.StartPoint_, this.StartPoint_);
   }

   public void setAction(Action action) {
      if (action instanceof FileAction) {
         this.ActionList_.add(action);
      }

   }

   private void exploreDir(File rootpath, File path) throws Exception {
      File[] items = path.listFiles();
      // listFiles returns null when a directory cannot be read, which simply ends that branch.
      if (items == null) {
         return;
      }
      int size = items.length;

      for(int i = 0; i < size; ++i) {
         if (items[i].isFile()) {
            this.callActions(items[i]);
         } else if (items[i].isDirectory()) {
            this.exploreDir(rootpath, items[i]);
         }
      }

   }

   private void callActions(File victim) throws Exception {
      Iterator<Action> iterator = this.ActionList_.iterator();
      Action action = null;
      String URL = null;
      String URI = null;

      while(iterator.hasNext()) {
         URL = victim.getAbsolutePath();
         // Path relative to the start directory
         URI = victim.getAbsolutePath().substring(this.StartPoint_.getAbsolutePath().length());
         action = iterator.next();
         action.perform(victim, URL, URI);
      }

   }
}
