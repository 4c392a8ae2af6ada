/*
 * Finds bean classes on a semicolon-separated class path: each existing entry is scanned with the
 * zip engine if its name ends in jar or zip and with the directory engine otherwise, sharing one
 * collecting action per kind. Names from both actions are merged into a set kept on the instance;
 * setClassPath starts a fresh set, while repeated scans add to the same one.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.dranetor.reports.queryengine.driverImpl.javabean.common.DirExploreEngine;
import com.dranetor.reports.queryengine.driverImpl.javabean.common.ExploreEngine;
import com.dranetor.reports.queryengine.driverImpl.javabean.common.FileDescription;
import com.dranetor.reports.queryengine.driverImpl.javabean.common.ZipFileExploreEngine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class LibManager {
   private Set<String> _classList;
   private String _classPath;

   public LibManager(String classPath) {
      this.setClassPath(classPath);
   }

   public LibManager() {
      this.setClassPath("");
   }

   public void setClassPath(String classPath) {
      this._classPath = classPath;
      this._classList = new HashSet<>();
   }

   public Set<String> getAllClassBySet() {
      FileActionImp action_file = new FileActionImp();
      ZipEntryActionImp action_zip = new ZipEntryActionImp();
      ExploreEngine engine_dir = new DirExploreEngine();
      ExploreEngine engine_zip = new ZipFileExploreEngine();
      List<String> ClassPathList = this.splitClassPath(this._classPath);
      Iterator<String> iterator = ClassPathList.iterator();

      try {
         while(iterator.hasNext()) {
            FileDescription filedes = new FileDescription(iterator.next());
            if (filedes.exists()) {
               if (!filedes.isJarFile() && !filedes.isZipFile()) {
                  // setStartPoint empties the engine's action list, so the action is registered
                  // again after it for every entry.
                  engine_dir.setStartPoint(filedes.getAbsolutePath());
                  engine_dir.setAction(action_file);
                  engine_dir.start();
               } else {
                  engine_zip.setStartPoint(filedes.getAbsolutePath());
                  engine_zip.setAction(action_zip);
                  engine_zip.start();
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this._classList.addAll(action_zip.getAllBeans());
      this._classList.addAll(action_file.getAllBeans());
      // The instance's own set is returned, not a copy.
      return this._classList;
   }

   /**
    * Joins the names with dem in the set's iteration order; e.g. names a.B and c.D with "," build
    * "a.B,c.D," and the trailing comma is cut, while an empty set yields an empty string.
    */
   public String getAllClassByString(String dem) {
      StringBuffer buffer = new StringBuffer();
      Set<String> classes = this.getAllClassBySet();
      Iterator<String> iterator = classes.iterator();

      while(iterator.hasNext()) {
         String s = iterator.next();
         buffer.append(s + dem);
      }

      String str = buffer.toString();
      // Drop the trailing delimiter
      if (str.endsWith(dem)) {
         int lenght = str.length();
         str = str.substring(0, lenght - dem.length());
      }

      return str;
   }

   private List<String> splitClassPath(String classPath) {
      List<String> classpathes = new ArrayList<>();
      // Empty tokens are skipped, so "a.jar;;lib" gives two entries.
      StringTokenizer tokens = new StringTokenizer(classPath, ";");

      while(tokens.hasMoreTokens()) {
         classpathes.add(tokens.nextToken());
      }

      return classpathes;
   }
}
