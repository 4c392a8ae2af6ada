/*
 * Keeps one field definition in memory for a named source so it can be rebuilt later.
 * saveDefinition writes it through saveType into an in-memory record archive and holds an input
 * stream over the bytes; loadDefinition rewinds that stream and has the field manager rebuild the
 * definition in a section. A save must come before any load, since loading first throws
 * IllegalStateException. I/O failures surface as ReportModificationException naming the source and
 * either the field name or "LoadObject".
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;

import java.io.IOException;
import java.io.InputStream;

public class FieldDefinitionStreamWrapper {
   /**
    * A null source name trips the assertion and yields null instead of a wrapper.
    */
   public static FieldDefinitionStreamWrapper create(String sourceName, IFieldManager fieldManager) {
      CrystalAssert.assertTrue(sourceName != null);
      return null == sourceName ? null : new FieldDefinitionStreamWrapper(sourceName, fieldManager);
   }

   private InputStream stream;
   private String sourceName;
   private boolean saved;
   private IFieldManager fieldManager;

   private FieldDefinitionStreamWrapper(String sourceName, IFieldManager fieldManager) {
      this.stream = null;
      this.saved = false;
      this.fieldManager = null;
      this.fieldManager = fieldManager;
      this.sourceName = sourceName;
   }

   /**
    * Drops the stream only; isSaved still answers true afterwards.
    */
   public void release() {
      this.stream = null;
   }

   public boolean isSaved() {
      return this.saved;
   }

   public void saveDefinition(FieldDefinition definition) throws CrystalException {
      RandomAccessMemoryFile file = new RandomAccessMemoryFile();
      IOutputArchive archive = new TslvOutputRecordArchive(file, 1792);

      try {
         definition.saveType(archive);
         // The stream is taken before the finally block closes the file.
         this.stream = file.toInputStream();
      } catch (IOException e) {
         String[] args = new String[]{this.sourceName, definition.getName()};
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
      } finally {
         if (archive != null) {
            archive.reset();
         }

         try {
            if (file != null) {
               file.close();
            }
         } catch (IOException e) {
            String[] args = new String[]{this.sourceName, definition.getName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
         }

      }

      // Reached only when saving and closing succeeded, since any failure above throws first.
      this.saved = true;
   }

   public FieldDefinition loadDefinition(Section section) throws CrystalException {
      FieldDefinition definition = null;
      if (!this.isSaved()) {
         throw new IllegalStateException("No object saved");
      } else {
         try {
            // Rewinds to the start so loading reads from the first byte.
            this.stream.reset();
         } catch (IOException e) {
            String[] args = new String[]{this.sourceName, "LoadObject"};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
         }

         IInputArchive archive = new TslvInputRecordArchive(this.stream, 1792);

         try {
            definition = this.fieldManager.loadFieldDefinition(archive, section);
         } finally {
            if (archive != null) {
               archive.reset();
            }

            try {
               // The stream is closed after every load attempt, whether it succeeded or not.
               if (this.stream != null) {
                  this.stream.close();
               }
            } catch (IOException e) {
               String[] args = new String[]{this.sourceName, "LoadObject"};
               throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
            }

         }

         return definition;
      }
   }
}
