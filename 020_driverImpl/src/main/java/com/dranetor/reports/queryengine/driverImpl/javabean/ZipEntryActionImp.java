/*
 * Zip entry action that collects the dotted names of class entries which BeanAgent reports as a
 * class with a result-set-returning method.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.dranetor.reports.queryengine.driverImpl.javabean.common.FileDescription;
import com.dranetor.reports.queryengine.driverImpl.javabean.common.ZipEntryAction;

import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;

public class ZipEntryActionImp extends ZipEntryAction {
   private Set<String> BeanList_ = new HashSet<>();

   /**
    * Returns the live set, which keeps growing across every archive scanned with this instance.
    */
   public Set<String> getAllBeans() {
      return this.BeanList_;
   }

   @Override
   protected void perform(ZipEntry currentVictim, String URL, String URI) throws Exception {
      // Directory entries are skipped without inspection.
      if (currentVictim.isDirectory()) {
         return;
      } else {
         String name = currentVictim.getName();
         FileDescription fd = new FileDescription(name);
         BeanAgent classDes = null;
         if (fd.isClassFile()) {
            classDes = new BeanAgent(FileDescription.getLegalClassName(name));
            // The set keeps a class found in several archives only once.
            if (classDes.isClass() && classDes.hasReturnResultSetMethod()) {
               this.BeanList_.add(classDes.getFullName());
            }
         }

      }
   }
}
