/*
 * Supplies an area section's content objects, built on demand from the report section's formatted
 * objects and cached in one array sized to the non-drawing object count. A cached entry is reused
 * only while it still wraps the formatted object now at that index; otherwise a new one is created
 * and stored. When a source section is set, a content object it already built for the same
 * formatted object is moved into this section instead of being recreated. Drawing objects at
 * container level are created afresh on every call and never cached.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.recordformatter.RFReportSection;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;

class RCMAreaSection extends RCMContext {
   /**
    * Allocated on the first lookup, and each slot stays null until it is requested.
    */
   private IRCMContentObject[] containedObjects = null;
   private RCMAreaSection sourceSection;

   RCMAreaSection(AreaObject area, RFReportSection section, RCMSupervisor supervisor) {
      super(area, section, supervisor);
   }

   @Override
   public int getContainedObjectCount() {
      return this.getRFSection().getNonDrawingObjectCount();
   }

   private IRCMContentObject getCachedObject(int index, boolean reordered) {
      assert index >= 0;

      IRCMContentObject object = null;

      try {
         if(null == this.containedObjects) {
            this.containedObjects = new IRCMContentObject[this.getContainedObjectCount()];
         }

         object = this.containedObjects[index];
         // The identity check compares the cached wrapper with the formatted object for the
         // requested order. Alternating reordered and original-order lookups of one index can
         // therefore rebuild the object each time.
         if(null == object || (object instanceof RCMContentBase && ((RCMContentBase)object).getFormattedObject() != this.getRFSection().getFormattedObject(index, reordered))) {
            object = this.createContainedObject(index, false, reordered);
            this.containedObjects[index] = object;
         }
      } catch (CrystalException e) {
         e.printStackTrace();
         assert false;
      }

      return object;
   }

   /**
    * Uses reordered positions. getSectionContainedObjectByOriOrder uses original order, and both
    * share one cache array; a slot holding an object for a different formatted object is replaced.
    */
   @Override
   public IRCMContentObject getContainedObject(int index) {
      return this.getCachedObject(index, true);
   }

   public IRCMContentObject getSectionContainedObjectByOriOrder(int index) {
      return this.getCachedObject(index, false);
   }

   private IRCMContentObject createContainedObject(int index, boolean containerLevel, boolean reordered) throws CrystalException {
      IFormattedObject formattedObject = null;
      if(containerLevel) {
         formattedObject = this.getRFSection().getDrawingObject(index);
      } else {
         formattedObject = this.getRFSection().getFormattedObject(index, reordered);
      }

      if(null == formattedObject) {
         return null;
      } else {
         Object result = null;
         // take over the source section's content object when it wraps the same formatted object
         if(null != this.sourceSection && !containerLevel && null != this.sourceSection.containedObjects && index < this.sourceSection.containedObjects.length) {
            IRCMContentObject cached = this.sourceSection.containedObjects[index];
            if(cached instanceof RCMContentBase) {
               RCMContentBase content = (RCMContentBase)cached;
               if(content.getFormattedObject() == formattedObject) {
                  // The source slot is cleared so the object belongs to one section only, and
                  // setSection repoints it at this section. containedObjects already exists here
                  // because this path is reached only through getCachedObject.
                  this.containedObjects[index] = this.sourceSection.containedObjects[index];
                  this.sourceSection.containedObjects[index] = null;
                  content.setSection(this);
                  result = content;
                  return (IRCMContentObject)result;
               }
            }
         }

         result = RCMContentFactory.createContentObject(formattedObject, this, this.getSupervisor());

         assert null != result;

         return (IRCMContentObject)result;
      }
   }

   @Override
   public int getContainerLevelObjectCount() {
      return this.getRFSection().getDrawingObjectCount();
   }

   @Override
   public IRCMContentObject getContainerLevelObject(int index) throws CrystalException {
      return this.createContainedObject(index, true, true);
   }

   @Override
   public boolean canGrow() {
      return true;
   }

   /**
    * The source section is consulted only while objects are being created. Clearing it stops
    * further transfers but leaves objects already moved in place.
    */
   void clearSourceSection() {
      this.sourceSection = null;
   }

   void setSourceSection(RCMAreaSection sourceSection) {
      this.sourceSection = sourceSection;
   }
}
