/*
 * Caches opened jar files by URI, with a reverse map from each JarFile to its URI. openJarFile
 * rewrites file URLs, looks in the cache under a lock, opens through URLxJarFile outside the lock
 * and checks the cache again before storing. A cached jar is returned only after a security
 * manager check against the permission of a new connection to the jar's URI. This object is handed
 * to URLxJarFile as its close controller, and close drops both map entries.
 */
package com.dranetor.reports.queryengine.driverImpl.xjar;

import java.io.FileNotFoundException;
import java.io.FilePermission;
import java.io.IOException;
import java.net.SocketPermission;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;
import java.util.HashMap;
import java.util.jar.JarFile;

class JarFileCache
  implements URLxJarFile.URLxJarFileCloseController
{
  /**
   * Static, so every instance shares both maps; the put in openJarFile and the removals in close
   * keep them in step.
   */
  private static HashMap<URI, JarFile> uriToJar = new HashMap();
  private static HashMap<JarFile, URI> jarToUri = new HashMap();
  
  URLConnection getConnection(JarFile jarfile)
    throws IOException
  {
    URL url = jarToUri.get(jarfile).toURL();
    if (url != null) {
      return url.openConnection();
    }
    return null;
  }
  
  public JarFile openJarFile(URL url)
    throws IOException, URISyntaxException
  {
    return openJarFile(url, true);
  }
  
  JarFile openJarFile(URL url, boolean use_cache)
    throws IOException, URISyntaxException
  {
    String protocol = url.getProtocol();
    if (protocol.equalsIgnoreCase("file"))
    {
      String host = url.getHost();
      if ((host != null) && (!host.equals("")) && (!host.equalsIgnoreCase("localhost"))) {
        url = new URL("file", "", "//" + host + url.getPath());
      }
    }
    JarFile jar = null;
    if (use_cache)
    {
      synchronized (this)
      {
        jar = findCachedJarFile(url);
      }
      if (jar == null)
      {
        // Opened outside the lock; the second lookup keeps one JarFile per URI, and this one is
        // closed if another thread cached the same URL first.
        JarFile jar2 = URLxJarFile.getxJarFile(url, this);
        synchronized (this)
        {
          jar = findCachedJarFile(url);
          if (jar == null)
          {
            uriToJar.put(url.toURI(), jar2);
            jarToUri.put(jar2, url.toURI());
            jar = jar2;
          }
          else if (jar2 != null)
          {
            jar2.close();
          }
        }
      }
    }
    else
    {
      jar = URLxJarFile.getxJarFile(url, this);
    }
    if (jar == null) {
      throw new FileNotFoundException(url.toString());
    }
    return jar;
  }
  
  private JarFile findCachedJarFile(URL url)
    throws URISyntaxException
  {
    JarFile jar = uriToJar.get(url.toURI());
    if (jar != null)
    {
      Permission perm = getPermission(jar);
      if (perm != null)
      {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
          try
          {
            sm.checkPermission(perm);
          }
          catch (SecurityException se)
          {
            // A failed general check is retried through checkRead for a read FilePermission or
            // checkConnect for a connect SocketPermission; any other failure, or a failed retry,
            // throws the SecurityException instead of returning the cached jar.
            if (((perm instanceof FilePermission)) && (perm.getActions().indexOf("read") != -1)) {
              sm.checkRead(perm.getName());
            } else if (((perm instanceof SocketPermission)) && (perm.getActions().indexOf("connect") != -1)) {
              sm.checkConnect(url.getHost(), url.getPort());
            } else {
              throw se;
            }
          }
        }
      }
    }
    return jar;
  }
  
  @Override
  public synchronized void close(JarFile jf)
  {
    URI uri = jarToUri.remove(jf);
    if (uri != null) {
      uriToJar.remove(uri);
    }
  }
  
  private Permission getPermission(JarFile jarFile)
  {
    try
    {
      URLConnection uc = getConnection(jarFile);
      if (uc != null) {
        return uc.getPermission();
      }
    }
    catch (IOException ioe)
    {
      return null;
    }
    return null;
  }
}
