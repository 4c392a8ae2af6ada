/*
 * Loads classes from a list of URLs. Classes of the reports common package and the platform, XML
 * and DOM API packages are asked of the parent first, and every other class is looked for in this
 * loader's own URLs before the parent. A null URL array or a null added URL does not cause an
 * error.
 */
package com.dranetor.reports.queryengine.driverImpl.xjar;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

public class xJarClassLoader
  extends URLClassLoader
{
  private final String commonPackage = "com.dranetor.reports.common";
  private final String commonPackageName = "com.dranetor.reports.common";
  
  public xJarClassLoader(URL[] u)
  {
    super(u == null ? new URL[0] : u);
  }
  
  public xJarClassLoader(URL[] urls, ClassLoader parent)
  {
    super(urls == null ? new URL[0] : urls, parent);
  }
  
  public void addURL(URL url)
  {
    // A null URL is skipped rather than passed to URLClassLoader.
    if (url != null) {
      super.addURL(url);
    }
  }
  
  public String toString()
  {
    return super.toString() + " (URLs: " + Arrays.asList(getURLs()) + (getParent() == null ? ")" : new StringBuilder().append("; parent: ").append(getParent().toString()).append(")").toString());
  }
  
  public Class<?> loadClass(String name)
    throws ClassNotFoundException
  {
    if ((name != null) && ((name.startsWith("com.dranetor.reports.common")) || (name.startsWith("com.dranetor.reports.common")) || (name.startsWith("java.")) || (name.startsWith("sun.")) || (name.startsWith("com.sun.")) || (name.startsWith("javax.xml.")) || (name.startsWith("org.w3c.dom.")) || (name.startsWith("org.xml.sax."))))
    {
      // QName is always loaded by the system class loader, even when this loader has a different
      // parent.
      if (name.equals("javax.xml.namespace.QName"))
      {
        ClassLoader classLoader = URLClassLoader.getSystemClassLoader();
        return classLoader.loadClass(name);
      }
      return super.loadClass(name);
    }
    // Other classes are looked up in this loader's URLs before the parent
    Class<?> c = findLoadedClass(name);
    if (c == null)
    {
      try
      {
        c = findClass(name);
      }
      catch (ClassNotFoundException e) {}
      if (c == null) {
        c = super.loadClass(name);
      }
    }
    return c;
  }
}
