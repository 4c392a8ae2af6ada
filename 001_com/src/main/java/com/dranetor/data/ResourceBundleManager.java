package com.dranetor.data;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Hands a data driver the message bundle of the language each of its connections was opened in:
 * a server handle is tied to the language code given at logon, a rowset handle to the server
 * handle that opened it.
 */
public class ResourceBundleManager {
   private final String bundleName;
   private final Hashtable serverLanguages = new Hashtable();
   private final Hashtable rowsetServers = new Hashtable();

   public ResourceBundleManager(String bundleName) {
      this.bundleName = bundleName;
   }

   /** The bundle in the language of that code ("en", "de_DE", "pt-BR"); the default locale's for none. */
   public ResourceBundle getResBundleByLangCode(String langCode) {
      if (langCode == null || langCode.trim().length() == 0) {
         return ResourceBundle.getBundle(bundleName, Locale.getDefault());
      }
      return ResourceBundle.getBundle(bundleName, Locale.forLanguageTag(langCode.trim().replace('_', '-')));
   }

   public ResourceBundle getResBundleByServerHandle(int serverHandle) {
      return getResBundleByLangCode((String) serverLanguages.get(new Integer(serverHandle)));
   }

   public ResourceBundle getResBundleByRowsetHandle(int rowsetHandle) {
      Integer serverHandle = (Integer) rowsetServers.get(new Integer(rowsetHandle));
      if (serverHandle == null) {
         return getResBundleByLangCode(null);
      }
      return getResBundleByServerHandle(serverHandle.intValue());
   }

   public void putServerHandleLangCode(int serverHandle, String langCode) {
      if (langCode == null) {
         serverLanguages.remove(new Integer(serverHandle));
      } else {
         serverLanguages.put(new Integer(serverHandle), langCode);
      }
   }

   public void removeServerHandlelangCode(int serverHandle) {
      serverLanguages.remove(new Integer(serverHandle));
   }

   public void putRowsetHandleServerHandle(int rowsetHandle, int serverHandle) {
      rowsetServers.put(new Integer(rowsetHandle), new Integer(serverHandle));
   }

   public void removeRowsetHandleServerHandle(int rowsetHandle) {
      rowsetServers.remove(new Integer(rowsetHandle));
   }
}
