/*
 * A File whose jar, zip and class checks compare the extension of the wrapped file's name
 * case-insensitively, with static helpers that extract an extension and turn a class file path
 * into a class name.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean.common;

import java.io.File;

public class FileDescription extends File {
   private File _file;

   public FileDescription(File file) {
      super(file.getAbsolutePath());
      this._file = file;
   }

   public FileDescription(String file) {
      super(file);
      this._file = new File(file);
   }

   public static String getExtension(String filename) {
      // A name without a dot gives lastIndexOf -1, so the whole name is returned; e.g. a file
      // named just "jar" counts as a jar file.
      int position = filename.lastIndexOf(".");
      return filename.substring(position + 1);
   }

   public boolean isZipFile() {
      String ext = getExtension(this._file.getName());
      return ext.equalsIgnoreCase("zip");
   }

   public boolean isJarFile() {
      String ext = getExtension(this._file.getName());
      return ext.equalsIgnoreCase("jar");
   }

   public boolean isClassFile() {
      String ext = getExtension(this._file.getName());
      return ext.equalsIgnoreCase("class") ? true : false;
   }

   // Turns a class file path into a dotted class name
   public static String getLegalClassName(String filename) {
      File file = new File(filename);
      String temp = file.getPath();
      int file_extention_position = temp.lastIndexOf(46);
      String classname = temp.substring(0, file_extention_position);
      // getPath uses the platform separator, so replacing it turns a path like a/b/C into a.b.C; a
      // rooted path leaves a leading dot, removed below.
      classname = classname.replace(File.separatorChar, '.');
      if (classname.startsWith(".")) {
         classname = classname.substring(1);
      }

      return classname;
   }
}
