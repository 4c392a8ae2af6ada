/*
 * Holds one report document's fields, sort options, group path, chart snapshot and formula list,
 * and keeps them in line with that document's formula context. reconcile drops invalid or
 * parent-linked fields and adds or refills the others, either from the context or from a
 * resolver's copy, and isConsistent checks the resulting counts. sameAs compares two sets by
 * pairing fields through their link field numbers. writeTo and read use the same order: a record
 * 48 header, then the linked fields, sort options, chart snapshot, a record 119 formula list and
 * an empty closing record 51.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.collection.Matchable;
import com.dranetor.reports.common.collection.MatchableList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FormulaContext2;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.LinkedFieldList;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportVersion;
import com.dranetor.reports.reportdefinition.SubreportLink;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class ReportFieldSet implements Matchable, ReportDataSource {
   private ReportDocument reportDef = null;

   /**
    * Fields are looked up by link field number through find; see getFieldByNumber.
    */
   private MatchableList fieldItems = new MatchableList();
   private CrossTabCell sortOptions = null;
   /**
    * The constructor and setSortOptions keep this equal to the sort options' group path, or root
    * when there are none, but setGroupIndexes and read set it on its own.
    */
   private GroupPath groupIndexes = GroupPath.ROOT_GROUP_PATH;
   private GlobalFormulaState.Snapshot chartOptions = null;
   /**
    * read sets this to true when the stored header ends before this flag.
    */
   private boolean includeAll = false;
   private List formulaFields;
   /**
    * Set by addFormula whenever it adds a name, cleared by clearFormulas, and overwritten by
    * setFormulasModified, the copy paths and readFormulas.
    */
   private boolean formulasModified;

   /**
    * Every constructor passes through here, so a null report fails at once with
    * NullPointerException.
    */
   private ReportFieldSet(ReportDocument reportDefinition) {
      this.formulaFields = new ArrayList();
      this.formulasModified = false;
      if (reportDefinition == null) {
         throw new NullPointerException();
      } else {
         this.reportDef = reportDefinition;
      }
   }

   public ReportFieldSet(ReportDocument reportDefinition, CrossTabCell sortingOptions) {
      this(reportDefinition);
      this.sortOptions = sortingOptions;
      if (sortingOptions != null) {
         this.groupIndexes = sortingOptions.getGroupIndexes();
      }

   }

   /**
    * New ReportField and CrossTabCell objects are built from the source's, while the group path,
    * chart snapshot and formula definition objects are shared. Fields go through addField, so
    * linked fields that hold values get registered.
    */
   public ReportFieldSet(ReportFieldSet copyThis) {
      this(copyThis.reportDef);
      if (copyThis.sortOptions != null) {
         this.sortOptions = new CrossTabCell(copyThis.sortOptions);
      }

      int fCount = copyThis.getFieldCount();
      for(int i = 0; i < fCount; ++i) {
         ReportField field = copyThis.getField(i);
         this.addField(new ReportField(field));
      }

      this.groupIndexes = copyThis.groupIndexes;
      this.chartOptions = copyThis.chartOptions;
      this.includeAll = copyThis.includeAll;

      int formulaCount = copyThis.getFormulaCount();
      for(int i = 0; i < formulaCount; ++i) {
         this.addFormula(copyThis.getFormula(i));
      }

      // This is restored after the loop because each addFormula that adds a name sets the flag to
      // true.
      this.formulasModified = copyThis.formulasModified;
   }

   /**
    * Unlike the copy constructor, this appends fields and formulas to any already held. addFormula
    * drops names already present, compared case-insensitively.
    */
   void copyFrom(ReportFieldSet copyFrom) {
      this.reportDef = copyFrom.reportDef;
      if (copyFrom.sortOptions != null) {
         this.sortOptions = new CrossTabCell(copyFrom.sortOptions);
      }

      int fCount = copyFrom.getFieldCount();
      for(int i = 0; i < fCount; ++i) {
         ReportField field = copyFrom.getField(i);
         this.addField(new ReportField(field));
      }

      this.groupIndexes = copyFrom.groupIndexes;
      this.chartOptions = copyFrom.chartOptions;
      this.includeAll = copyFrom.includeAll;

      int formulaCount = copyFrom.getFormulaCount();
      for(int i = 0; i < formulaCount; ++i) {
         this.addFormula(copyFrom.getFormula(i));
      }

      this.formulasModified = copyFrom.formulasModified;
   }

   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof ReportFieldSet)) {
         return false;
      } else {
         return this.sameAs((ReportFieldSet)obj, false, false);
      }
   }

   /**
    * Only the report's hash, the field and formula counts, the sort options and the flag feed the
    * hash. Field values and formula names do not.
    */
   public int hashCode() {
      int ret = 17;
      ret = 37 * ret + this.reportDef.hashCode();
      ret = 37 * ret + this.getFieldCount();
      if (this.sortOptions != null) {
         ret = 37 * ret + this.sortOptions.hashCode();
      }

      // The boolean adds 0 when true and 1 when false; fields that are null are skipped, not
      // hashed as a constant.
      ret = 37 * ret + this.getFormulaCount();
      ret = 37 * ret + (this.formulasModified ? 0 : 1);
      return ret;
   }

   /**
    * sharedOnly skips comparing sort options and only requires that compareTo has none.
    * exclFormulas skips comparing formulas and only requires that compareTo holds none. Otherwise
    * the report must be the same object, the field counts equal, each field must match compareTo's
    * field with the same link number, and the formula lists must agree.
    */
   public boolean sameAs(ReportFieldSet compareTo, boolean sharedOnly, boolean exclFormulas) {
      if (compareTo == null) {
         return false;
      } else if (this.reportDef != compareTo.getReport()) {
         return false;
      } else {
         int rCount = this.getFieldCount();
         if (rCount != compareTo.getFieldCount()) {
            return false;
         } else {
            if (sharedOnly) {
               if (compareTo.sortOptions != null) {
                  return false;
               }
            } else {
               boolean isNull = this.sortOptions == null;
               boolean toNull = compareTo.sortOptions == null;
               if (isNull != toNull) {
                  return false;
               }

               if (this.sortOptions != null) {
                  if (!this.sortOptions.equals(compareTo.sortOptions)) {
                     return false;
                  }

                  // At group level 0 the sort options must also pass sameAs, on top of equals.
                  if (this.getGroupIndexes().getGroupLevel() == 0 && !this.sortOptions.sameAs(compareTo.sortOptions)) {
                     return false;
                  }
               }
            }

            ReportField cmpField;
            // Fields are paired by link field number, not by position, so order doesn't matter. A
            // field with no link makes the sets unequal.
            for(int i = 0; i < rCount; ++i) {
               ReportField field = this.getField(i);
               SubreportLink link = field.getLink();
               if (link == null) {
                  return false;
               }

               cmpField = compareTo.getFieldByNumber(link.getFieldNumber());
               if (cmpField == null) {
                  return false;
               }

               if (!field.equals(cmpField)) {
                  return false;
               }
            }

            if (exclFormulas) {
               if (compareTo.getFormulaCount() != 0) {
                  return false;
               }
            } else {
               if (this.formulasModified != compareTo.formulasModified) {
                  return false;
               }

               if (this.getFormulaCount() != compareTo.getFormulaCount()) {
                  return false;
               }

               // With equal counts and names kept unique by addFormula, finding each of
               // compareTo's names here case-insensitively makes this an order-free set
               // comparison.
               int fCount = this.getFormulaCount();
               for(int i = 0; i < fCount; ++i) {
                  FormulaFieldDefinition cmpFormula = compareTo.getFormula(i);
                  FormulaFieldDefinition match = this.findFormula(cmpFormula.getName());
                  if (match == null) {
                     return false;
                  }
               }
            }

            return true;
         }
      }
   }

   /**
    * Matches only the identical document object, not an equal one.
    */
   public boolean matchesReport(Object test) {
      if (test == null) {
         return false;
      } else if (!(test instanceof ReportDocument)) {
         return false;
      } else {
         return this.reportDef == (ReportDocument)test;
      }
   }

   public FieldCollection getReportDefinition() {
      return this.reportDef.getFieldCollection();
   }

   public DataMode getDataContext() {
      return new DataMode(this.groupIndexes);
   }

   public int getFieldCount() {
      return this.fieldItems.size();
   }

   public ReportField getField(int index) {
      return (ReportField)this.fieldItems.get(index);
   }

   /**
    * The link is registered with the document's field registry only when the list accepts the
    * field and the field already holds values.
    */
   boolean addField(ReportField field) {
      boolean ret = this.fieldItems.add(field);
      if (field.hasValues() && ret) {
         FieldRegistry registry = (FieldRegistry)this.reportDef.getProcessingContext().getFieldRegistry();
         registry.register(field.getLink());
      }

      return ret;
   }

   void removeField(int index) {
      this.fieldItems.remove(index);
   }

   void clearFields() {
      this.fieldItems.clear();
   }

   ReportField getFieldFor(SubreportLink link) {
      return this.getFieldByNumber(link.getFieldNumber());
   }

   /**
    * The number is boxed and matched by the list's find. Callers treat null as "no such field".
    */
   ReportField getFieldByNumber(int num) {
      return (ReportField)this.fieldItems.find(new Integer(num));
   }

   /**
    * The required field count minus the fields the parent links in must equal the field count. For
    * example, 5 required with 2 linked from the parent needs exactly 3 fields, each valid, and the
    * sort options, if any, must be consistent too.
    */
   boolean isConsistent(boolean excludeSubCopies) {
      FormulaContext2 formulas = this.reportDef.getFieldCollection().getFormulaContext();
      LinkedFieldList chain = null;
      if (excludeSubCopies && !this.reportDef.isMainReport()) {
         chain = this.reportDef.getParentReport().getFieldCollection().getLinkedFields(this.reportDef);
      }

      int totalFields = formulas.getRequiredFieldCount();
      int fCount = this.getFieldCount();
      int omitted = 0;
      if (chain != null) {
         omitted = chain.size();
      }

      if (omitted > totalFields) {
         return false;
      } else if (totalFields - omitted != fCount) {
         return false;
      } else {
         for(int i = 0; i < fCount; ++i) {
            ReportField current = this.getField(i);
            if (!current.isValid()) {
               return false;
            }
         }

         if (this.sortOptions != null) {
            return this.sortOptions.isConsistent();
         } else {
            return true;
         }
      }
   }

   /**
    * Links that need values supplied are appended to helpMe when it is non-null. syncTo, when
    * non-null, supplies stored copies of fields for this document.
    */
   void reconcile(boolean excludeSubCopies, ArrayList helpMe, SubreportResolver syncTo) {
      FormulaContext2 formulas = this.reportDef.getFieldCollection().getFormulaContext();
      LinkedFieldList chain = null;
      if (excludeSubCopies && !this.reportDef.isMainReport()) {
         chain = this.reportDef.getParentReport().getFieldCollection().getLinkedFields(this.reportDef);
      }

      int i;
      ReportField current;
      // The loop counts down so that removing an entry never shifts indices not yet visited.
      for(i = this.getFieldCount(); i > 0; --i) {
         current = this.getField(i - 1);
         if (!current.isValid()) {
            this.removeField(i - 1);
         } else if (chain != null && chain.find(current.getLink().getFieldNumber()) != null) {
            this.removeField(i - 1);
         }
      }

      int lCount = formulas.getFieldCount();
      // groups in which at least one field has no valid value; every field of such a group is refilled
      HashSet missingGroups = new HashSet();

      // Fields removed above or never present have null here, so their groups are marked missing
      // too.
      for(i = 0; i < lCount; ++i) {
         SubreportLink currentLink = formulas.getField(i);
         if (currentLink.getValueType() == ValueType.COMPOUND && currentLink.isPartOfGroup()) {
            current = this.getFieldByNumber(currentLink.getFieldNumber());
            if (current == null || !current.isValid()) {
               int used = currentLink.getGroupId();
               if (!missingGroups.contains(new Integer(used))) {
                  missingGroups.add(new Integer(used));
               }
            }
         }
      }

      for(i = 0; i < lCount; ++i) {
         SubreportLink currentLink = formulas.getField(i);
         int ndx = currentLink.getFieldNumber();
         current = this.getFieldByNumber(ndx);
         boolean fillLater = false;
         ReportFieldSet absField;
         ReportField adCopy;
         // A field the parent supplies through the chain is left out. Otherwise the resolver's
         // copy is preferred over a fresh field built from the link, and the new link is always
         // reported.
         if (current == null) {
            if (chain == null || chain.find(ndx) == null) {
               adCopy = null;
               if (syncTo != null) {
                  absField = syncTo.getFieldSet(this.reportDef);
                  if (absField != null) {
                     adCopy = absField.getFieldByNumber(ndx);
                     if (adCopy != null) {
                        current = new ReportField(adCopy);
                     }
                  }
               }

               if (current == null) {
                  current = new ReportField(currentLink);
               }

               this.addField(current);
               if (helpMe != null) {
                  helpMe.add(current.getLink());
               }
            }
         } else if (currentLink.getValueType() == ValueType.COMPOUND && currentLink.isPartOfGroup()) {
            // A grouped compound field with neither a valid state nor values is only reported. If
            // its group has any missing member, it is refilled and reported even when no resolver
            // copy exists.
            if (!current.isValid() && !current.hasValues()) {
               if (helpMe != null) {
                  helpMe.add(current.getLink());
               }
            } else {
               if (!missingGroups.contains(new Integer(currentLink.getGroupId()))) {
                  fillLater = false;
               } else {
                  fillLater = true;
                  if (syncTo != null) {
                     absField = syncTo.getFieldSet(this.reportDef);
                     if (absField != null) {
                        adCopy = absField.getFieldByNumber(ndx);
                        if (adCopy != null) {
                           // Only the first value of the resolver's copy is kept, replacing all
                           // current values.
                           Value asStored = adCopy.getValue(0);
                           current.clearValues();
                           current.addValue(asStored);
                        }
                     }
                  }
               }

               if (fillLater && helpMe != null) {
                  helpMe.add(current.getLink());
               }
            }
         } else if (!current.isValid() && !current.hasValues()) {
            if (helpMe != null) {
               helpMe.add(current.getLink());
            }
         } else if (syncTo != null) {
            // Other valid fields take all values from the resolver's copy when one exists.
            absField = syncTo.getFieldSet(this.reportDef);
            if (absField != null) {
               adCopy = absField.getFieldByNumber(ndx);
               if (adCopy != null) {
                  current.copyValuesFrom(adCopy);
               }
            }
         }
      }

      // The sort options are reconciled after the fields so they see the final field list.
      if (this.sortOptions != null) {
         this.sortOptions.reconcile();
      }

   }

   public ReportDocument getReport() {
      return this.reportDef;
   }

   public CrossTabCell getSortOptions() {
      double maxValue = Long.MAX_VALUE;
      return this.sortOptions;
   }

   /**
    * Setting null also resets the group path to root, keeping the two in line.
    */
   void setSortOptions(CrossTabCell assignTo) {
      this.sortOptions = assignTo;
      if (this.sortOptions != null) {
         this.groupIndexes = this.sortOptions.getGroupIndexes();
      } else {
         this.groupIndexes = GroupPath.ROOT_GROUP_PATH;
      }

   }

   /**
    * Each field ends up with exactly one value: its link's default at index 0.
    */
   void resetToDefaults() {
      int stopAt = this.fieldItems.size();

      for(int i = 0; i < stopAt; ++i) {
         ReportField current = (ReportField)this.fieldItems.get(i);
         Value holder = current.getLink().getDefaultValue(0);
         current.clearValues();
         current.addValue(holder);
      }

   }

   public GroupPath getGroupIndexes() {
      return this.groupIndexes;
   }

   void setGroupIndexes(GroupPath groupInfo) {
      this.groupIndexes = groupInfo;
   }

   /**
    * A non-root group path wins. For example, level 2 gives 2 even if the sort options report more
    * groups. At the root, the count comes from the sort options, or 0 without them.
    */
   public int getGroupCount() {
      if (this.groupIndexes.getGroupLevel() > 0) {
         return this.groupIndexes.getGroupLevel();
      } else {
         return this.sortOptions == null ? 0 : this.sortOptions.getGroupCount();
      }
   }

   void setChartOptions(GlobalFormulaState.Snapshot percOptions) {
      this.chartOptions = percOptions;
   }

   GlobalFormulaState.Snapshot getChartOptions() {
      return this.chartOptions;
   }

   /**
    * Holding any formula counts as a change, whatever the flag says.
    */
   boolean hasFormulaChanges() {
      if (this.getFormulaCount() > 0) {
         return true;
      } else {
         return this.formulasModified;
      }
   }

   void setFormulasModified(boolean orNot) {
      this.formulasModified = orNot;
   }

   public int getFormulaCount() {
      return this.formulaFields.size();
   }

   FormulaFieldDefinition getFormula(int index) {
      return (FormulaFieldDefinition)this.formulaFields.get(index);
   }

   /**
    * A name already present, compared case-insensitively, is ignored and leaves the flag
    * unchanged.
    */
   void addFormula(FormulaFieldDefinition toAdd) {
      String aName = toAdd.getName();
      FormulaFieldDefinition test = this.findFormula(aName);
      if (test == null) {
         this.formulaFields.add(toAdd);
         this.formulasModified = true;
      }

   }

   void clearFormulas() {
      this.formulaFields.clear();
      this.formulasModified = false;
   }

   /**
    * This is a linear, case-insensitive search by name that returns null when nothing matches.
    */
   FormulaFieldDefinition findFormula(String visName) {
      Iterator i = this.formulaFields.iterator();

      FormulaFieldDefinition check;
      do {
         if (!i.hasNext()) {
            return null;
         }

         check = (FormulaFieldDefinition)i.next();
      } while(!visName.equalsIgnoreCase(check.getName()));

      return check;
   }

   void writeTo(ITslvOutputRecordArchive writer, FieldCollection cache) throws ReportException, ArchiveException {
      CrossTabCell sortOpts = this.getSortOptions();
      boolean hasSortOpts = sortOpts != null;
      boolean hasPercOpts = this.chartOptions != null;
      writer.startRecord(48, ReportVersion.DEFAULT_VERSION.getValue(), 4);
      boolean sameDocument = false;
      // The main report is written as a flag alone. A subreport also writes its index so that read
      // can resolve it back through the main report.
      ReportDocument fqdnAlias = cache.getMainReport();
      if (this.reportDef == fqdnAlias) {
         sameDocument = true;
      }

      writer.storeBoolean(sameDocument);
      if (!sameDocument) {
         CrystalAssert.check(!this.reportDef.isMainReport());
         writer.writeIndex(this.reportDef.getSubreportIndex());
      }

      // only fields with a link are written
      int linkedCount = 0;

      // The linked count goes in the header before the fields, and the reader loops exactly that
      // many times, so it must match the fields written below.
      for(int i = 0; i < this.getFieldCount(); ++i) {
         ReportField current = this.getField(i);
         SubreportLink fld = current.getLink();
         if (fld != null) {
            ++linkedCount;
         }
      }

      writer.storeInt32(linkedCount);
      writer.storeBoolean(hasSortOpts);
      writer.storeInt32(this.groupIndexes.getGroupLevel());

      int i;
      // Level plus one entries are written, starting at index 0. For example, level 2 writes the
      // level 2 followed by three indices.
      for(i = 0; i <= this.groupIndexes.getGroupLevel(); ++i) {
         writer.storeInt32(this.groupIndexes.getGroupIndex(i));
      }

      writer.storeBoolean(hasPercOpts);
      writer.storeBoolean(this.includeAll);
      writer.endRecord();

      for(i = 0; i < this.getFieldCount(); ++i) {
         ReportField current = this.getField(i);
         if (current.getLink() != null) {
            current.writeTo(writer);
         }
      }

      if (hasSortOpts) {
         sortOpts.writeTo(writer, cache);
      }

      if (hasPercOpts) {
         // The chart snapshot is written against the main report. read resolves it against the
         // source report when one exists.
         this.chartOptions.writeTo(writer, fqdnAlias);
      }

      this.writeFormulas(writer);
      // This empty record marks the end of the set, and read expects it.
      writer.startRecord(51, ReportVersion.DEFAULT_VERSION.getValue(), 0);
      writer.endRecord();
   }

   /**
    * The set starts on the main report, and read switches it to a subreport when the stored flag
    * says so.
    */
   public static ReportFieldSet readFrom(ITslvInputRecordArchive reader, FieldCollection cache) throws ReportException, ArchiveException {
      ReportFieldSet impl = new ReportFieldSet(cache.getMainReport());
      impl.read(reader, cache);
      return impl;
   }

   private void read(ITslvInputRecordArchive reader, FieldCollection cache) throws ReportException, ArchiveException {
      boolean hasSortOpts = false;
      boolean hasPercOpts = false;
      reader.loadRecord(48, ReportVersion.DEFAULT_VERSION.getValue(), 2);
      boolean sameDocument = reader.loadBoolean();
      ReportDocument fqdnAlias = cache.getMainReport();
      if (sameDocument) {
         this.reportDef = fqdnAlias;
      } else {
         this.reportDef = fqdnAlias.getSubDocumentByIndex(reader.loadInt32());
      }

      int savedCount = reader.loadInt32();
      hasSortOpts = reader.loadBoolean();
      int gCount = reader.loadInt32();
      // The header holds the level and then level plus one indices. The first index is discarded
      // and the next gCount form the path. For example, 2, a, b, c gives a path of b, c.
      reader.loadInt32();
      if (gCount != 0) {
         int[] groupsUsed = new int[gCount];

         for(int i = 0; i < gCount; ++i) {
            groupsUsed[i] = reader.loadInt32();
         }

         this.groupIndexes = new GroupPath(groupsUsed);
      } else {
         this.groupIndexes = GroupPath.ROOT_GROUP_PATH;
      }

      // The chart and include-all flags are optional at the end of the header. Missing ones leave
      // the chart flag false and includeAll true.
      this.includeAll = true;
      if (reader.getNBytesLeftInRecord() > 0) {
         hasPercOpts = reader.loadBoolean();
         if (reader.getNBytesLeftInRecord() > 0) {
            this.includeAll = reader.loadBoolean();
         }
      }

      // Skipping the rest of the header lets extra trailing data be ignored.
      reader.skipRestOfRecord();

      for(int i = 0; i < savedCount; ++i) {
         ReportField current = ReportField.readFrom(reader, this.reportDef.getFieldCollection());
         // Fields are added straight to the list, so unlike addField no link is registered here.
         this.fieldItems.add(current);
      }

      if (hasSortOpts) {
         this.sortOptions = CrossTabCell.readFrom(reader, this.reportDef.getFieldCollection());
      }

      if (hasPercOpts) {
         // The snapshot resolves against the main report's source report when it has one, and the
         // main report otherwise.
         ReportDocument sourceDoc = (ReportDocument)cache.getMainReport().getSourceReport();
         if (sourceDoc != null) {
            fqdnAlias = sourceDoc;
         }

         this.chartOptions = GlobalFormulaState.Snapshot.readFrom(reader, fqdnAlias);
      }

      this.readFormulas(reader, cache);
      reader.loadRecord(51, ReportVersion.DEFAULT_VERSION.getValue(), 2);
      reader.skipRestOfRecord();
   }

   /**
    * Only the names are stored. readFormulas resolves them back to definitions through the field
    * collection.
    */
   void writeFormulas(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
      writer.startRecord(119, ReportVersion.DEFAULT_VERSION.getValue(), 4);
      int fCount = this.getFormulaCount();
      writer.storeInt32(fCount);

      for(int i = 0; i < fCount; ++i) {
         FormulaFieldDefinition current = this.getFormula(i);
         writer.storeString(current.getName());
      }

      writer.storeBoolean(this.formulasModified);
      writer.endRecord();
   }

   private void readFormulas(ITslvInputRecordArchive reader, FieldCollection cache) throws ReportException, ArchiveException {
      reader.loadRecord(119, ReportVersion.DEFAULT_VERSION.getValue(), 51);
      // Names are added to an empty list, so duplicates in the record collapse through addFormula.
      CrystalAssert.check(this.formulaFields.isEmpty());
      int fCount = reader.loadInt32();

      for(int i = 0; i < fCount; ++i) {
         String aName = reader.loadString();
         // A name the collection cannot find fails the assertion and is dropped.
         FormulaFieldDefinition broken = cache.findFormulaField(aName);
         CrystalAssert.check(broken != null);
         if (broken != null) {
            this.addFormula(broken);
         }
      }

      // addFormula has already set the flag to true if any name loaded. The stored flag, when
      // present, overrides it.
      if (reader.getNBytesLeftInRecord() > 0) {
         this.formulasModified = reader.loadBoolean();
      }

      reader.skipRestOfRecord();
   }
}
