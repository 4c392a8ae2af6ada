/*
 * Finds the locales for which a resource bundle has .properties files, by scanning the classpath
 * entries of a class loader and all of its parents. The dotted resource ID is turned into a path
 * fragment, and matching file or jar-entry names are collected. Each name is then split on
 * underscores into a Locale. Failures on any one entry are swallowed, so the result holds only
 * what could be read, and may be empty.
 */
package com.torvevia.foundation.exception;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class ResourceFinder {

  public static List findResourceLocales(ClassLoader cl, String resourceID) {
    // Joins the dot-separated tokens with the platform file separator, e.g. "a.b.C" becomes
    // "a/b/C" on Unix, for matching directory paths.
    String resDir = "";
    StringTokenizer tokenizer = new StringTokenizer(resourceID, ".");
    while (tokenizer.hasMoreTokens()) {
      if (resDir.equals(""))
        resDir = tokenizer.nextToken();
      else
        resDir += SEPARATOR + tokenizer.nextToken();
    }
    List resources = getResources(cl, resourceID, resDir);
    return getLocales(resources);
  }

  /**
   * Examine the classloader and its parents to find all property files
   * of the resource in their jar files and directories.
   */
  private static List getResources(ClassLoader cl, String resourceID, String resDir) {
    List resources = new ArrayList();
    while (cl != null) {
      // Only URLClassLoader exposes its entries; other loaders in the chain add nothing but are
      // still passed through to reach their parents.
      if (cl instanceof URLClassLoader) {
        URLClassLoader ucl = (URLClassLoader) cl;
        URL[] urls = ucl.getURLs();
        for (int i = 0; i < urls.length; i++) {
          URL url = urls[i];
          String fileName = url.toExternalForm();
          try {
            // check for jar files
            if (fileName.endsWith(".jar")) {
              final URL jarURL = new URL("jar:" + url.toExternalForm() + "!/");
              listJarResources(jarURL, resources, resourceID);
            }
            // use directories as classpath entries
            else if (url.getProtocol().equals("file")) {
              // Literal plus signs are escaped first so URLDecoder keeps them instead of turning
              // them into spaces.
              File dir = new File(URLDecoder.decode(url.getFile().replaceAll("\\+", "%2B"), "UTF-8"));
              if (dir.isDirectory()) {
                listDirResources(dir, resources, resDir);
              }
            }
          }
          catch (Exception e) {
          };
        }
      }
      cl = cl.getParent();
    }
    return resources;
  }

  private static void listDirResources(File dir, List resources, String resDir) {
    File[] files = dir.listFiles();
    if (files == null)
      return;

    // listFiles returns null for an unreadable directory, which is skipped above.
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      if (file.isDirectory()) {
        listDirResources(file, resources, resDir);
      }
      else {
        String path = file.getPath();
        // The match runs on the full path, but only the bare file name is stored, which is all
        // getLocales needs.
        if (contains(path, resDir) && file.getName().endsWith(PROPERTIES)) {
          resources.add(file.getName());
        }
      }
    }
  }

  /**
   * List the contents of a jar file
   */
  private static void listJarResources(URL jarUrl, List resources, String resourceID) {

    try {
      JarURLConnection jarConnection = (JarURLConnection) jarUrl.openConnection();
      JarFile jarFile = jarConnection.getJarFile();

      //   get jarEntries
      for (Enumeration entries = jarFile.entries(); entries.hasMoreElements(); ) {
        JarEntry jarEntry = (JarEntry) entries.nextElement();
        String enrtyName = jarEntry.getName();
        // Jar entries are matched on the resource ID with '/' in place of '.', while directory paths use resDir.
        if (contains(enrtyName, resourceID.replace('.', '/')) && enrtyName.endsWith(PROPERTIES)) {
          // The whole entry name is stored; getLocales only looks at the part after the last
          // underscores.
          resources.add(enrtyName);
        }
      }
    }
    catch (Exception e) {
    }
  }

  private static List getLocales(List resources) {
    List locales = new ArrayList();
    Iterator iter = resources.iterator();
    while (iter.hasNext()) {
      String resource = (String) iter.next();
      // Drops ".properties" and splits, so "x/FooResources_de_DE.properties" gives parts
      // [x/FooResources, de, DE], which is three parts and yields de_DE; a name without an
      // underscore gives one part and no locale.
      resource = resource.substring(0, resource.length() - PROPERTIES.length());
      String[] parts = resource.split("_");
      int partAmount = parts.length;
      Locale locale = null;
      if (partAmount >= FULL_TRIPLE_PART) {
        locale = checkLocalFormat(parts[partAmount - 3], parts[partAmount - 2], parts[partAmount - 1]);
      }
      else if (partAmount == 3) {
        locale = checkLocalFormat(parts[partAmount - 2], parts[partAmount - 1], "");
      }
      else if (partAmount == 2)
        locale = checkLocalFormat(parts[partAmount - 1], "", "");
      if (locale != null)
        locales.add(locale);
    }
    return locales;
  }

  private static Locale checkLocalFormat(String langauge, String country, String variant) {
    // A name counts as localized only if at least one part is two characters long, otherwise null
    // is returned.
    if (variant.length() == 2 || country.length() == 2 || langauge.length() == 2) {
      // Shifts parts left when the language slot holds a base-name piece, e.g. (Bar, de, DE) from
      // "Foo_Bar_de_DE" becomes language de, country DE.
      if (country.length() == 2 && langauge.length() != 2) {
        langauge = country;
        if (variant.length() == 2) {
          country = variant;
          variant = "";
        }
        else {
          country = "";
          variant = "";
        }
      }
      else if (variant.length() == 2 && country.length() != 2 && langauge.length() != 2) {
        langauge = variant;
        country = "";
        variant = "";
      }
    }
    else
      return null;
    return new Locale(langauge, country, variant);
  }

  private static boolean contains(String string, CharSequence subString) {
    return string.indexOf(subString.toString()) > -1 ? true : false;
  }

  private static final String SEPARATOR;

  /**
   * Once a name splits into this many parts or more, its last three are read as language, country
   * and variant.
   */
  private static final int FULL_TRIPLE_PART = 4;

  private static final String PROPERTIES = ".properties";

  static {
    SEPARATOR = System.getProperty("file.separator");
  }



}
