/*
 * Models a picture report element whose image lives in a POIFS storage directory named "Embedding
 * " plus its OLE index, and moves that storage through two serialized forms. writeTo and readFrom
 * stream the whole storage tree inline: writeStorage and writeDocument write it, and
 * readStorageEntry rebuilds it. writeFlags and readFlags instead emit records 175 and 176 around
 * the children and an OLE record 189, and the storage is copied into, or looked up in, the report
 * context's storage directory by name. The package constructor, readFrom and readOleData load
 * imageData through ImageStorage.open, and getBounds prefers that image's size.
 * releaseImageStorage drops both the image and its storage.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.jakarta.poi.poifs.common.ClassID;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.DocumentNode;
import org.apache.poi.poifs.filesystem.Entry;
import com.dranetor.reports.common.ImageData;
import com.dranetor.reports.common.ImageStorage;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializationException;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

public class EmbeddedPicture extends ReportElementBase {
   private static final String PICTURE_NAME = "Picture";
   private static final String EMBEDDING_PREFIX = "Embedding ";
   /**
    * Opaque int carried through both forms: stored as a 32-bit value by writeTo and inside record
    * 175 by writeFlags, and loaded back by readFrom and readFlags; nothing here reads its bits.
    */
   private int imageFlags = 0;
   /**
    * Number N that names the storage directory "Embedding N" in writeOleData and readOleData; it
    * is also written in every serialized form.
    */
   private int oleIndex = 0;
   /**
    * Image loaded from storageEntry; while it is null, getBounds falls back to the formatted
    * position and releaseImageStorage returns false.
    */
   private ImageData imageData = null;
   /**
    * Storage directory holding the picture's documents; writeTo and writeOleData read from it, and
    * releaseImageStorage removes it and sets it to null.
    */
   private DirectoryEntry storageEntry = null;
   /**
    * Boolean carried through record 189 exactly as read or written; no other code here consults
    * it.
    */
   private boolean hasStoredClsid = false;
   /**
    * Format code that readOleData passes to ImageStorage.open and writeOleData writes to record
    * 189; it starts at 1, the same code the package constructor opens with and writeTo stores.
    */
   private int imageFormat = 1;

   /**
    * Rejects null twice: the assertion reports it, and the NullPointerException still stops the
    * call if the assertion does not throw, since the private constructor would otherwise skip
    * initialize.
    */
   public static EmbeddedPicture create(Formatting formatting) {
      CrystalAssert.check(formatting != null);
      if(formatting == null) {
         throw new NullPointerException();
      } else {
         return new EmbeddedPicture(formatting);
      }
   }

   /**
    * Creates a new storage directory for raw image bytes under the document's root and fills it
    * through ImageStorage.write. Returns null when either argument is null and throws
    * ReportModificationException when the document has no root directory. The index becomes part
    * of the directory name, and writeOleData and readOleData rebuild that name from oleIndex, so
    * the index should equal the picture's oleIndex.
    */
   public static DirectoryEntry createEmbeddingStorage(ReportDocument document, byte[] imageBytes, int index) throws IOException, ReportModificationException {
      if(document != null && imageBytes != null) {
         DirectoryEntry root = document.getDirectory();
         if(root == null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ErrorLoadingImage");
         } else {
            // For index 3 the directory is named "Embedding 3", the same pattern writeOleData and
            // readOleData build from oleIndex.
            DirectoryEntry embedding = root.createDirectory("Embedding " + index);
            // If createDirectory yields null, that null is returned and nothing is written.
            if(embedding != null) {
               ImageStorage storage = new ImageStorage(embedding);
               storage.write(imageBytes);
            }

            return embedding;
         }
      } else {
         return null;
      }
   }

   /**
    * Wraps an existing storage directory and opens its image at once with format code 1, so
    * imageData is set from construction on.
    */
   EmbeddedPicture(Formatting formatting, DirectoryEntry storageEntry, int oleIndex) {
      super(formatting);
      this.storageEntry = storageEntry;
      this.oleIndex = oleIndex;
      ImageStorage storage = new ImageStorage(this.storageEntry);
      this.imageData = storage.open(1);
   }

   /**
    * Runs initialize only for a non-null formatting; both create and readObject come through here.
    */
   private EmbeddedPicture(Formatting formatting) {
      super(formatting);
      if(formatting != null) {
         this.initialize();
      }

   }

   protected String getKindName() {
      return "Picture";
   }

   protected int getKindCode() {
      return 6;
   }

   /**
    * Returns false without touching storage when no image is loaded. Otherwise the image is
    * dropped and, if a storage directory exists, the result of StorageRemover.remove is returned;
    * an exception there trips the assertion and the method falls through to return true. The
    * finally block clears storageEntry on every path through the removal.
    */
   boolean releaseImageStorage() {
      if(this.imageData == null) {
         return false;
      } else {
         this.imageData = null;
         boolean removed = true;
         if(this.storageEntry != null) {
            try {
               boolean result = com.dranetor.reports.common.storage.StorageRemover.remove(this.storageEntry);
               return result;
            } catch (Exception e) {
               CrystalAssert.check(false, "fail to remove image storage from document report");
            } finally {
               this.storageEntry = null;
            }
         }

         // Reached when there was no storage directory to remove or when removing it threw.
         return removed;
      }
   }

   public boolean isEmbeddable() {
      return true;
   }

   /**
    * When an image is loaded its own size wins; otherwise the element position is passed through
    * the format data's size adjustment.
    */
   public TwipSize getBounds() {
      if(this.imageData == null) {
         TwipSize position = this.getPosition();
         return this.getFormatData().adjustSize(position);
      } else {
         return this.imageData.getSize();
      }
   }

   public ImageData getImageData() {
      return this.imageData;
   }

   public int getOleIndex() {
      return this.oleIndex;
   }

   /**
    * Left empty here; readFrom calls it with the loaded image's size after the storage tree is
    * rebuilt.
    */
   protected void applyOffset(TwipSize size) {
   }

   // Writes a storage directory and, recursively, all of its entries.
   private void writeStorage(ITslvOutputRecordArchive writer, DirectoryEntry directory) throws ArchiveException, ReportException {
      // Layout per directory, which readStorageEntry reads back: name, then true for a directory,
      // then the class id length and bytes (or a length of 0 when there is no class id), then the
      // child count, then each child record in iteration order. For a directory with a 16-byte
      // class id and two documents, that is name, true, 16, the 16 bytes, 2, and then two document
      // records.
      writer.storeString(directory.getName());
      writer.storeBoolean(true);
      ClassID clsid = directory.getStorageClsid();
      if(clsid != null) {
         writer.writeLength(clsid.length());
         byte[] clsidBytes = new byte[clsid.length()];
         clsid.write(clsidBytes, 0);
         writer.storeBlock(clsidBytes);
      } else {
         writer.storeInt32(0);
      }

      // This count must equal the number of records the loop writes, because the reader recurses
      // exactly this many times.
      writer.storeInt32(directory.getEntryCount());
      Iterator entries = directory.getEntries();

      while(entries.hasNext()) {
         Entry entry = (Entry)entries.next();
         if(entry.isDirectoryEntry()) {
            this.writeStorage(writer, (DirectoryEntry)entry);
         } else {
            this.writeDocument(writer, (DocumentEntry)entry);
         }
      }

   }

   /**
    * Document layout, which readStorageEntry reads back: name, then false for a document, then the
    * byte count, then the bytes.
    */
   private void writeDocument(ITslvOutputRecordArchive writer, DocumentEntry document) throws ArchiveException, ReportException {
      writer.storeString(document.getName());
      writer.storeBoolean(false);

      try {
         DocumentInputStream stream = new DocumentInputStream(document);
         // The count comes from available() on the freshly opened stream and is written before the
         // data, so the reader knows how many bytes to load.
         int available = stream.available();
         writer.storeInt32(available);
         byte[] data = new byte[available];
         stream.read(data);
         stream.close();
         writer.storeBlock(data);
      } catch (IOException e) {
         throw new ReportException(e);
      }
   }

   /**
    * Inline form: base element fields, imageFlags, oleIndex, a constant false, format code 1, then
    * the whole storage tree. readFrom reads them in the same order, discards the boolean and
    * passes the code to ImageStorage.open. storageEntry must be set beforehand, because
    * writeStorage dereferences it at once.
    */
   public void writeTo(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException, ReportSerializationException {
      super.writeTo(writer);
      writer.storeInt32(this.imageFlags);
      writer.storeInt32(this.oleIndex);
      writer.storeBoolean(false);
      writer.storeInt32(1);
      this.writeStorage(writer, this.storageEntry);
   }

   // Recreates a storage entry (directory or document) read from the stream under the given parent.
   private Entry readStorageEntry(ITslvInputRecordArchive reader, DirectoryEntry parent) throws ArchiveException, ReportException {
      String name = reader.loadString();
      boolean isDirectory = reader.loadBoolean();
      // The boolean written by writeStorage (true) or writeDocument (false) picks the branch.
      if(isDirectory) {
         DirectoryEntry directory;
         try {
            directory = parent.createDirectory(name);
         } catch (IOException e) {
            throw new ReportException(e);
         }

         int clsidLength = reader.loadInt32();
         // A length of 0, which is written when the source had no class id, leaves the new
         // directory's class id unset.
         if(clsidLength > 0) {
            ClassID clsid = new ClassID(reader.loadBlock(clsidLength), 0);
            directory.setStorageClsid(clsid);
         }

         int childCount = reader.loadInt32();

         // Each child is created under the new directory, so the recursion rebuilds the original
         // nesting.
         for(int i = 0; i < childCount; ++i) {
            this.readStorageEntry(reader, directory);
         }

         return directory;
      } else {
         // The whole document is loaded into memory before it is handed to createDocument as a
         // stream.
         int length = reader.loadInt32();
         byte[] data = reader.loadBlock(length);
         ByteArrayInputStream stream = new ByteArrayInputStream(data);

         DocumentEntry document;
         try {
            try {
               document = parent.createDocument(name, stream);
            } catch (IOException e) {
               throw new ReportException(e);
            }
         } finally {
            try {
               stream.close();
            } catch (IOException e) {
               throw new ReportException(e);
            }
         }

         return document;
      }
   }

   /**
    * Reads what writeTo wrote, in the same order, and rebuilds the storage tree under the report
    * context's storage directory. If the top entry is not a directory, the assertion fires and
    * storageEntry keeps its previous value. applyOffset then reads imageData's size, so imageData
    * must be non-null by that point.
    */
   void readFrom(ITslvInputRecordArchive reader, ReportObjectHolder holder) throws ArchiveException, ReportException {
      CrystalAssert.check(holder instanceof Formatting);
      super.readFrom(reader, holder);
      this.imageFlags = reader.loadInt32();
      this.oleIndex = reader.loadInt32();
      // Consumes the boolean that writeTo always stores as false; the value is not used.
      reader.loadBoolean();
      // Format code for ImageStorage.open; writeTo always stores 1.
      int format = reader.loadInt32();
      Entry entry = this.readStorageEntry(reader, this.getReportContext().getStorageDirectory());
      if(entry.isDirectoryEntry()) {
         this.storageEntry = (DirectoryEntry)entry;
      } else {
         CrystalAssert.check(false, "Unexpected entry type");
      }

      if(this.storageEntry != null) {
         ImageStorage storage = new ImageStorage(this.storageEntry);
         this.imageData = storage.open(format);
      }

      this.applyOffset(this.imageData.getSize());
   }

   /**
    * Record form: record 175 holds the base flags plus imageFlags, then come the children, then
    * OLE record 189 from writeOleData, and an empty record 176 closes the element. readFlags
    * expects exactly this order.
    */
   void writeFlags(ITslvOutputRecordArchive writer, ReportDocument2 document) throws ReportException, ArchiveException {
      writer.startRecord(175, 1792, 1);
      super.writeFlags(writer, document);
      writer.storeInt32(this.imageFlags);
      writer.endRecord();
      super.writeChildren(writer, document);
      this.writeOleData(writer);
      writer.startRecord(176, 1792, 0);
      writer.endRecord();
   }

   /**
    * Builds through the private constructor so that initialize runs first, then overwrites state
    * from the archive.
    */
   static GridChild readObject(ITslvInputRecordArchive reader, ReportDocument2 document, Formatting formatting) throws ReportException, ArchiveException {
      EmbeddedPicture picture = new EmbeddedPicture(formatting);
      picture.readFlags(reader, document);
      return picture;
   }

   void readFlags(ITslvInputRecordArchive reader, ReportDocument2 document) throws ReportException, ArchiveException {
      super.readFlags(reader, document);
      // imageFlags is read only when record 175 still has bytes left, so a shorter record keeps
      // the current value; skipRestOfRecord then discards any trailing bytes.
      if(reader.getNBytesLeftInRecord() > 0) {
         this.imageFlags = reader.loadInt32();
      }

      reader.skipRestOfRecord();
      super.readChildren(reader, document, this.getSection());
      this.readOleData(reader);
      // Requires the empty closing record 176 that writeFlags writes.
      reader.loadRecord(176, 1792, 101);
      reader.skipRestOfRecord();
   }

   // Copies the given entries into a new directory named name under parent.
   private void copyStorageTree(DirectoryEntry parent, String name, Iterator entries, ClassID clsid) throws IOException {
      DirectoryEntry directory = parent.createDirectory(name);
      directory.setStorageClsid(clsid);

      while(entries.hasNext()) {
         Object entry = entries.next();
         // Only DocumentNode and DirectoryNode entries are copied, and any other entry is passed
         // over. Each document is streamed into a new document of the same name, and the stream is
         // closed even if creation fails.
         if(entry instanceof DocumentNode) {
            DocumentEntry document = (DocumentEntry)entry;
            DocumentInputStream stream = new DocumentInputStream(document);
            try {
               directory.createDocument(document.getName(), stream);
            } finally {
               stream.close();
            }
         } else if(entry instanceof DirectoryNode) {
            Iterator children = ((DirectoryNode)entry).getEntries();
            ClassID childClsid = ((DirectoryNode)entry).getStorageClsid();
            // The recursion carries each subdirectory's own class id, so every level of the copied
            // tree keeps its id.
            this.copyStorageTree(directory, ((DirectoryNode)entry).getName(), children, childClsid);
         }
      }

   }

   /**
    * Writes record 189 with oleIndex, hasStoredClsid and imageFormat. As a side effect it copies
    * the current storage tree into the context's storage directory as "Embedding " plus oleIndex;
    * the tree itself does not go into the archive. Without a storage entry, only the record is
    * written. When the context is not the main document, storageEntry is then repointed at the
    * copy.
    */
   void writeOleData(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
      writer.startRecord(189, 1792, 1);
      writer.storeInt32(this.oleIndex);
      writer.storeBoolean(this.hasStoredClsid);
      writer.storeInt32(this.imageFormat);
      String embeddingName = "Embedding " + this.oleIndex;
      CrystalAssert.check(this.storageEntry != null, "Currently only support saving existing OLE object from the report.");
      DirectoryEntry root = this.getReportContext().getStorageDirectory();
      if(this.storageEntry != null) {
         Iterator entries = this.storageEntry.getEntries();
         ClassID clsid = this.storageEntry.getStorageClsid();

         try {
            this.copyStorageTree(root, embeddingName, entries, clsid);
         } catch (IOException e) {
            throw new ReportException(e);
         }
      }

      // The record is closed before the lookup below, which only touches the storage directory.
      writer.endRecord();
      if(!this.getReportContext().isMainDocumentFlag()) {
         try {
            // A missing copy trips the assertion and leaves storageEntry pointing at the source
            // tree.
            this.storageEntry = (DirectoryEntry)root.getEntry(embeddingName);
         } catch (FileNotFoundException e) {
            CrystalAssert.check(false, "The OLE object storage entry is null");
         }
      }

   }

   /**
    * Reads what writeOleData wrote: it loads record 189, reports oleIndex to the context's
    * next-unique-id tracking, and finds the storage directory by that index, so index 2 looks up
    * "Embedding 2". The image is then opened with the format code read from the record.
    */
   void readOleData(ITslvInputRecordArchive reader) throws ReportException, ArchiveException {
      reader.loadRecord(189, 1792, 101);
      this.oleIndex = reader.loadInt32();
      this.getReportContext().updateNextUniqueId(this.oleIndex);
      this.hasStoredClsid = reader.loadBoolean();
      this.imageFormat = reader.loadInt32();
      String embeddingName = "Embedding " + this.oleIndex;
      DirectoryEntry root = this.getReportContext().getStorageDirectory();

      try {
         this.storageEntry = (DirectoryEntry)root.getEntry(embeddingName);
         if(this.storageEntry != null) {
            ImageStorage storage = new ImageStorage(this.storageEntry);
            this.imageData = storage.open(this.imageFormat);
         }
      } catch (FileNotFoundException e) {
         // A missing directory trips the assertion; storageEntry and imageData keep their earlier
         // values and reading continues.
         CrystalAssert.check(false, "The OLE object storage entry is null");
      }

      // Discards any bytes left in record 189.
      reader.skipRestOfRecord();
   }

   public boolean isSizeFixed() {
      return false;
   }

   /**
    * A null or empty inherited description is replaced by the OLECAPITAL resource string, which is
    * also stored as the override name before it is returned.
    */
   public String getDescription() {
      String name = super.getDescription();
      if(name != null && name.length() > 0) {
         return name;
      } else {
         String defaultName = this.getResourceString("OLECAPITAL");
         this.setOverrideName(defaultName);
         return defaultName;
      }
   }
}
