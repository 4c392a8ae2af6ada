/*
 * Keeps formula field names grouped by implementation class name, plus four boolean flags, and
 * moves them to and from a named stream in a document directory. read opens the stream and hands
 * it to readBody, which merges the stored names through registerName. write opens a writer, and
 * writeContent emits a start record, the formulas, four flag records and an end record.
 * addFormulas and registerFormula use the same registerName path, so the list holds at most one
 * entry per class name.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.storage.StreamFactory;
import com.dranetor.reports.formulas.Formula;
import com.dranetor.reports.formulas.FormulaSetEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads and writes the ReportInfo stream, which stores report
 * meta-information: formula field names grouped by class name, and flags.
 */
public class ReportInfo {
   private static final String streamName = "ReportInfo";
   /**
    * FormulaSetEntry items in insertion order, one per distinct class name as kept by
    * registerName.
    */
   private List formulas;
   private boolean flagOne;
   private boolean flagTwo;
   private boolean flagThree;
   private boolean flagFour;
   private static Logger log = Logger
         .getLogger("com.dranetor.reports.reportdefinition.ReportInfo");

   public ReportInfo() {
      formulas = new ArrayList();
      flagOne = false;
      flagTwo = false;
      flagThree = false;
      flagFour = false;
   }

   /**
    * Sets the specified flag to the specified value.
    * @param flag
    */
   void setFlagThree(boolean flag) {
      flagThree = flag;
   }

   /**
    * Sets the specified flag to the specified value.
    * @param flag
    */
   void setFlagFour(boolean flag) {
      flagFour = flag;
   }

   /**
    * Retrieves formulas.
    * @return an array of Formula Set Entry.
    */
   public FormulaSetEntry[] getFormulas() {
      // Each call returns a new array, so callers can't reorder the list, but the entries
      // themselves are shared with it.
      FormulaSetEntry[] entries = new FormulaSetEntry[formulas
            .size()];
      formulas.toArray(entries);
      return entries;
   }

   /**
    * Adds or updates the formula entries.
    * @param formulaSetEntrys formulas to add/update.
    */
   public void addFormulas(FormulaSetEntry[] formulaSetEntrys) {
      // Every field name of every input entry is registered under that entry's class name, so
      // input entries with the same class end up merged into one stored entry.
      for (int i = 0; i < formulaSetEntrys.length; i++) {
         FormulaSetEntry entry = formulaSetEntrys[i];
         Iterator fieldNames = entry.getFieldNames().iterator();

         while (fieldNames.hasNext()) {
            String fieldName = (String) fieldNames.next();
            String className = entry.getClassName();

            registerName(fieldName, className);
         }
      }
   }

   /**
    * Finds and updates (or adds) the entry of the class name.
    */
   private void registerName(String fieldName, String className) {
      // find className
      FormulaSetEntry entry = findFormula(className);

      // A class name that is not found gets a new entry appended at the end of the list.
      if (entry == null) {
         entry = new FormulaSetEntry(className);
         formulas.add(entry);
      }

      entry.addFieldName(fieldName);
   }

   private FormulaSetEntry findFormula(String className) {
      Iterator entries = formulas.iterator();

      while (entries.hasNext()) {
         FormulaSetEntry entry = (FormulaSetEntry) entries.next();

         // Linear scan using exact, case-sensitive equality; returns null when no entry matches.
         if (entry.getClassName().equals(className)) {
            return entry;
         }
      }
      return null;
   }

   /**
    * Registers a formula based on its properties.
    */
   public void registerFormula(Formula formula) {
      // The key is the runtime class name of the formula's implementation, and the field name is
      // the formula's identifier.
      registerName(formula.getIdentifier(), formula.getImplementation().getClass().getName());
   }

   /**
    * Reads the report info stream of the specified directory entry.
    */
   public void read(DirectoryEntry directoryEntry) throws ReportException,
         ArchiveException {

      ITslvInputRecordArchive br = null;

      // If the stream is missing or unreadable, the error is logged and the method returns,
      // leaving the current contents unchanged.
      try {
         br = StreamFactory.openReader(directoryEntry, streamName, 2048,
               false);
      } catch (IOException e) {
         log.error("No report info stream");
         return;
      }

      try {
         readBody(br);
      } finally {
         // The reader is closed even when readBody throws, and a failed close is only logged so it
         // cannot replace the read's exception.
         try {
            br.close();
         } catch (ArchiveException e) {
            log.error("Exception trying to close the report info stream");
         }
      }
   }

   /**
    * Reads the body from a binary reader
    */
   private void readBody(ITslvInputRecordArchive br) throws ReportException,
         ArchiveException {

      // Layout: a count, then that many class names, then for each class an Int32 count followed
      // by that many field names. For example, count 2, names A and B, then 1, x, 2, y, z
      // registers x under A and y and z under B.
      br.loadRecord(4, 2048, 5);
      int count = br.readCount();
      String[] classNames = new String[count];

      for (int i = 0; i < count; i++)
         classNames[i] = br.loadString();

      // The per-class name lists are optional. If the record ends after the class names, nothing
      // is registered, and those classes get no entry.
      if (br.getNBytesLeftInRecord() > 0) {

         for (int i = 0; i < count; i++) {
            int instanceCount = br.loadInt32();
            for (int j = 0; j < instanceCount; j++) {
               // Names are trimmed, so " x " and "x" register as the same name.
               String fieldName = br.loadString().trim();

               registerName(fieldName, classNames[i]);
            }
         }
      }
   }

   public void write(DirectoryEntry directoryEntry) throws ReportException,
         ArchiveException {

      ITslvOutputRecordArchive bw = null;

      try {
         bw = StreamFactory.openWriter(directoryEntry, streamName,
               1793, false, false);
         writeContent(bw);
      } catch (IOException e) {
         log.error(e);
         throw new ReportException(e);
      } finally {
         // bw stays null when opening failed, so only a writer that was opened gets closed.
         if (bw != null) {
            bw.close();
         }
      }
   }

   /**
    * Writes the specified report info to the specified binary writer.
    *
    * @param bw
    *            the specified binary writer.
    * @exception ReportException
    *                a recoverable error.
    */
   public void writeContent(ITslvOutputRecordArchive bw) throws ReportException {
      // The tags match StreamTag: 0 starts and 1 ends the stream, 4 holds the formulas, 5 to 8
      // hold the flags, and no record with tag 2 or 3 is written.
      bw.startRecord(0, 2048, 0);
      bw.endRecord();
      writeReserved(bw);
      writeFormulas(bw);
      writeFlagOne(bw);
      writeFlagTwo(bw);
      writeFlagThree(bw);
      writeFlagFour(bw);
      bw.startRecord(1, 2048, 0);
      bw.endRecord();
   }

   /**
    * Writes the reserved part of the report info.
    */
   private void writeReserved(ITslvOutputRecordArchive bw) throws ReportException {
   }

   /**
    * Writes the formulas part of the report info.
    */
   private void writeFormulas(ITslvOutputRecordArchive bw) throws ReportException,
         ArchiveException {

      bw.startRecord(4, 2048, 4);
      FormulaSetEntry[] formulaSets = getFormulas();
      int length = formulaSets.length;
      // Writes the same layout that readBody parses: all class names first, then each class's name
      // count and names. Both loops must keep the same order of formulaSets.
      bw.writeCount(length);

      for (int i = 0; i < length; i++) {
         String className = formulaSets[i].getClassName();
         bw.storeString(className);
      }

      for (int i = 0; i < length; i++) {
         Set fieldNames = formulaSets[i].getFieldNames();
         bw.storeInt32(fieldNames.size());
         Iterator names = fieldNames.iterator();

         while (names.hasNext()) {
            String name = (String) names.next();
            bw.storeString(name);
         }
      }
      bw.endRecord();
   }

   /**
    * Writes flag one.
    */
   private void writeFlagOne(ITslvOutputRecordArchive bw) throws ReportException {
      // Each flag gets its own record holding one boolean.
      bw.startRecord(5, 2048, 1);
      bw.storeBoolean(flagOne);
      bw.endRecord();
   }

   /**
    * Writes flag two.
    */
   private void writeFlagTwo(ITslvOutputRecordArchive bw) throws ReportException {
      bw.startRecord(6, 2048, 1);
      bw.storeBoolean(flagTwo);
      bw.endRecord();
   }

   /**
    * Writes flag three.
    */
   private void writeFlagThree(ITslvOutputRecordArchive bw) throws ReportException {
      bw.startRecord(7, 2048, 1);
      bw.storeBoolean(flagThree);
      bw.endRecord();
   }

   /**
    * Writes flag four.
    */
   private void writeFlagFour(ITslvOutputRecordArchive bw) throws ReportException {
      bw.startRecord(8, 2048, 1);
      bw.storeBoolean(flagFour);
      bw.endRecord();
   }

   /**
    * Names for the record tags and block size used above, although the read and write methods pass
    * the literal values.
    */
   private class StreamTag {
      public static final int BLOCK_SIZE = 2048;

      public static final int START_TAG = 0;
      public static final int END_TAG = 1;
      public static final int RESERVED_TAG = 2;
      public static final int UNUSED_TAG = 3;
      public static final int FORMULAS_TAG = 4;
      public static final int FLAG_ONE_TAG = 5;
      public static final int FLAG_TWO_TAG = 6;
      public static final int FLAG_THREE_TAG = 7;
      public static final int FLAG_FOUR_TAG = 8;

   };
}
