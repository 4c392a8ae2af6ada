/*
 * Keeps a lazily created map whose keys are the registered ReportListener dependents, storing null
 * as each value, and calls onEvent on each key when notified. Null, non-listener and
 * already-registered objects are reported through failed assertions. Each add or remove is logged
 * at debug level under the Notification logger. Until the first add the map is null, so notifying
 * does nothing and getDependents returns a fresh empty set.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.collections.ObjectMap;
import com.dranetor.reports.common.diagnostics.Assertions;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class NotifierBase {

   protected Map dependents = null;

   /**
    * The log text is built only when debug logging is on. The map is created on the first accepted
    * dependent, and adding the same dependent twice is caught by the containsKey assertion before
    * put.
    */
   public void addDependent(Object dependent) {
      if(dependent != null && dependent instanceof ReportListener) {
         Logger logger = Logger.getLogger("com.dranetor.reports.common.Notification");
         if(logger.isDebugEnabled()) {
            StringBuffer buffer = new StringBuffer("Adding ");
            buffer.append(dependent.toString());
            buffer.append(" as a dependent to ");
            buffer.append(this.toString());
            logger.debug(buffer);
         }

         if(this.dependents == null) {
            this.dependents = new ObjectMap();
         }

         Assertions.check(!this.dependents.containsKey(dependent));
         this.dependents.put(dependent, (Object)null);
      } else {
         Assertions.checkWithMessage(false, "Trying to add a non-Listener object as a dependent");
      }

   }

   /**
    * Asserts that the dependent is present before removal and absent after it; a null dependent,
    * or a map never created, reaches a failed assertion whose message says which case it was.
    */
   public void removeDependent(Object dependent) {
      if(dependent != null && this.dependents != null) {
         Assertions.check(this.dependents.containsKey(dependent));
         this.dependents.remove(dependent);
         Assertions.check(!this.dependents.containsKey(dependent));
         Logger logger = Logger.getLogger("com.dranetor.reports.common.Notification");
         if(logger.isDebugEnabled()) {
            StringBuffer buffer = new StringBuffer("Removing dependent ");
            buffer.append(dependent.toString());
            buffer.append(" from ");
            buffer.append(this.toString());
            logger.debug(buffer);
         }
      } else {
         Assertions.checkWithMessage(false, dependent == null?"Trying remove a null dependent object":"Can't remove because this object has no dependents");
      }

   }

   /**
    * Walks the key set, skipping any null key, and passes this notifier, the mode and the argument
    * to each listener in the map's key order; it returns from inside the loop once the iterator
    * runs out.
    */
   public void notifyDependents(Mode mode, Object argument) {
      if(this.dependents != null) {
         Set listeners = this.dependents.keySet();
         Iterator iterator = listeners.iterator();

         while(true) {
            ReportListener listener;
            do {
               if(!iterator.hasNext()) {
                  return;
               }

               listener = (ReportListener)iterator.next();
            } while(listener == null);

            listener.onEvent(this, mode, argument);
         }
      }
   }

   public void notifyDependents(Mode mode) {
      this.notifyDependents(mode, (Object)null);
   }

   /**
    * Same as notifyDependents(Mode.UNSPECIFIED).
    */
   public void broadcastDefault() {
      this.notifyDependents(Mode.UNSPECIFIED, (Object)null);
   }

   /**
    * With no map yet, returns a new empty HashSet instead of null, so callers can iterate without
    * a null check.
    */
   public Set getDependents() {
      return this.dependents == null?new HashSet():this.dependents.keySet();
   }

}
