/*
 * Declares two ways to pass an object paired with a string.
 */
package com.jalrolor.proxy.remoteagent;

public interface IDownLoadHelper {
   void sendObject(Object object, String string);

   void sendNamedObject(String string, Object object);
}
