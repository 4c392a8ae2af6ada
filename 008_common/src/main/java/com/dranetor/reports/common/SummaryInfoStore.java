package com.dranetor.reports.common;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.io.LittleEndianStream;
import com.dranetor.reports.common.io.OleStreams;
import com.dranetor.reports.common.io.ReaderState;
import com.dranetor.reports.common.io.TemporaryFile;
import com.dranetor.reports.common.value.DateTimeValue;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class SummaryInfoStore {
   static final String SUMMARY_INFO_STREAM = "\u0005SummaryInformation";
   static final Guid FMTID_SUMMARY = new Guid(new byte[]{
      -32, -123, -97, -14, -7, 79, 104, 16, -85, -111, 8, 0, 43, 39, -77, -39
   });
   private PropertySet sections = new PropertySet();
   private Section section = null;
   private long startTime;
   static final int HEADER_FIELD_SIZE = 4;
   static final int PROPERTY_FIELD_SIZE = 2;
   // Milliseconds between the FILETIME epoch (1601) and the Java epoch (1970).
   private static final long EPOCH_DIFF_MILLIS = computeEpochOffset();

   public SummaryInfoStore() {
      this.sections.setFormatVersion(0);
      this.sections.setOsType(0);
      this.sections.setClassId(FMTID_SUMMARY);
      this.section = this.sections.getOrCreateSection(FMTID_SUMMARY);
      this.section.putProperty(SummaryInfoStore.PropertyId.CODEPAGE, new Integer(65001), 2);
      this.setTitle("");
      this.setSubject("");
      this.setAuthor("");
      this.setKeywords("");
      this.setComments("");
      this.setTemplate("");
      this.setLastAuthor("");
      this.setStringProperty(SummaryInfoStore.PropertyId.REV_NUMBER, "0");
      Long zero = new Long(0L);
      this.section.putProperty(SummaryInfoStore.PropertyId.EDIT_TIME, zero, 64);
      this.section.putProperty(SummaryInfoStore.PropertyId.LAST_PRINTED, zero, 64);
      this.section.putProperty(SummaryInfoStore.PropertyId.LAST_SAVE_DTM, zero, 64);
      this.section.putProperty(SummaryInfoStore.PropertyId.CREATE_DTM, zero, 64);
      this.setPageCount(0);
      this.setWordCount(0);
      this.setCharCount(0);
      this.setAppName("");
   }

   public boolean setTitle(String value) {
      return this.setStringProperty(SummaryInfoStore.PropertyId.TITLE, value);
   }

   public String getTitle() {
      return this.getStringProperty(SummaryInfoStore.PropertyId.TITLE);
   }

   public boolean setSubject(String value) {
      return this.setStringProperty(SummaryInfoStore.PropertyId.SUBJECT, value);
   }

   public String getSubject() {
      return this.getStringProperty(SummaryInfoStore.PropertyId.SUBJECT);
   }

   public boolean setAuthor(String value) {
      return this.setStringProperty(SummaryInfoStore.PropertyId.AUTHOR, value);
   }

   public String getAuthor() {
      return this.getStringProperty(SummaryInfoStore.PropertyId.AUTHOR);
   }

   public boolean setKeywords(String value) {
      return this.setStringProperty(SummaryInfoStore.PropertyId.KEYWORDS, value);
   }

   public String getKeywords() {
      return this.getStringProperty(SummaryInfoStore.PropertyId.KEYWORDS);
   }

   public boolean setComments(String value) {
      return this.setStringProperty(SummaryInfoStore.PropertyId.COMMENTS, value);
   }

   public String getComments() {
      return this.getStringProperty(SummaryInfoStore.PropertyId.COMMENTS);
   }

   boolean setTemplate(String value) {
      return this.setStringProperty(SummaryInfoStore.PropertyId.TEMPLATE, value);
   }

   public String getTemplate() {
      return this.getStringProperty(SummaryInfoStore.PropertyId.TEMPLATE);
   }

   boolean setLastAuthor(String value) {
      return this.setStringProperty(SummaryInfoStore.PropertyId.LAST_AUTHOR, value);
   }

   public String getLastAuthor() {
      return this.getStringProperty(SummaryInfoStore.PropertyId.LAST_AUTHOR);
   }

   boolean incrementRevNumber() {
      int radix = 10;
      int revision = Integer.parseInt(this.getRevNumber(), radix);
      ++revision;
      return this.setStringProperty(SummaryInfoStore.PropertyId.REV_NUMBER, (new Integer(revision)).toString());
   }

   public String getRevNumber() {
      return this.getStringProperty(SummaryInfoStore.PropertyId.REV_NUMBER);
   }

   void startEditTimer() {
      this.startTime = (new Date()).getTime();
   }

   boolean accumulateEditTime() {
      long elapsed = (new Date()).getTime() - this.startTime;
      PropertyValue editTime = (PropertyValue) this.section.getProperty(SummaryInfoStore.PropertyId.EDIT_TIME);
      long total = (Long) editTime.getValue();
      total += elapsed;
      return this.section.putProperty(SummaryInfoStore.PropertyId.EDIT_TIME, new Long(total), 64);
   }

   public String getEditTimeText() {
      int radix = 10;
      long elapsed = (new Date()).getTime() - this.startTime;
      PropertyValue editTime = (PropertyValue) this.section.getProperty(SummaryInfoStore.PropertyId.EDIT_TIME);
      long total = (Long) editTime.getValue();
      total += elapsed;
      String minutes = Integer.toString((int) ((double) total / 1000.0D / 60.0D), radix);
      String unit = CommonResources.loadString(Locale.getDefault(), "min");
      return minutes + " " + unit;
   }

   boolean touchLastPrinted() {
      Date now = new Date();
      Long fileTime = new Long(now.getTime() + EPOCH_DIFF_MILLIS);
      return this.section.putProperty(SummaryInfoStore.PropertyId.LAST_PRINTED, fileTime, 64);
   }

   public String getLastPrinted() {
      return this.getDateProperty(SummaryInfoStore.PropertyId.LAST_PRINTED);
   }

   boolean touchCreated() {
      Date now = new Date();
      Long fileTime = new Long(now.getTime() + EPOCH_DIFF_MILLIS);
      return this.section.putProperty(SummaryInfoStore.PropertyId.CREATE_DTM, fileTime, 64);
   }

   public String getCreated() {
      return this.getDateProperty(SummaryInfoStore.PropertyId.CREATE_DTM);
   }

   public DateTimeValue getCreateDate() {
      PropertyValue created = (PropertyValue) this.section.getProperty(SummaryInfoStore.PropertyId.CREATE_DTM);
      Object value = created.getValue();
      if (value instanceof Long) {
         Date date = this.fromFileTime((Long) value);
         if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return DateTimeValue.fromCalendar(calendar);
         }
      }

      return null;
   }

   boolean touchLastSaved() {
      Date now = new Date();
      Long fileTime = new Long(now.getTime() + EPOCH_DIFF_MILLIS);
      return this.section.putProperty(SummaryInfoStore.PropertyId.LAST_SAVE_DTM, fileTime, 64);
   }

   public String getLastSaved() {
      return this.getDateProperty(SummaryInfoStore.PropertyId.LAST_SAVE_DTM);
   }

   boolean setPageCount(int count) {
      return this.setIntProperty(SummaryInfoStore.PropertyId.PAGE_COUNT, count);
   }

   public String getPageCount() {
      return this.getPropertyText(SummaryInfoStore.PropertyId.PAGE_COUNT);
   }

   boolean setWordCount(int count) {
      return this.setIntProperty(SummaryInfoStore.PropertyId.WORD_COUNT, count);
   }

   public String getWordCount() {
      return this.getPropertyText(SummaryInfoStore.PropertyId.WORD_COUNT);
   }

   boolean setCharCount(int count) {
      return this.setIntProperty(SummaryInfoStore.PropertyId.CHAR_COUNT, count);
   }

   public String getCharCount() {
      return this.getPropertyText(SummaryInfoStore.PropertyId.CHAR_COUNT);
   }

   boolean setAppName(String value) {
      return this.setStringProperty(SummaryInfoStore.PropertyId.APP_NAME, value);
   }

   public String getAppName() {
      return this.getStringProperty(SummaryInfoStore.PropertyId.APP_NAME);
   }

   boolean writeToEntry(DirectoryEntry entry) throws IOException {
      if (entry == null) {
         return false;
      } else {
         TemporaryFile tempFile = new TemporaryFile("JRC" + SUMMARY_INFO_STREAM.substring(1), ".tmp");
         LittleEndianStream stream = new LittleEndianStream(tempFile.getStore());
         if (stream == null) {
            return false;
         } else {
            boolean written;
            try {
               if (!this.sections.write(stream)) {
                  return false;
               }

               long length = stream.readLong();
               byte[] data = new byte[(new Long(length)).intValue()];
               stream.writeLong(0L);
               stream.writeBytes(data);
               entry.createDocument(SUMMARY_INFO_STREAM, new ByteArrayInputStream(data));
               written = true;
            } finally {
               tempFile.close();
               stream.flush();
            }

            return written;
         }
      }
   }

   boolean readFromEntry(DirectoryEntry entry) throws FileNotFoundException, IOException {
      if (entry == null) {
         return false;
      } else {
         OleStreams.StreamOptions options = new OleStreams.StreamOptions();
         options.compressed = false;
         options.encryption.legacyFlag = false;
         TemporaryFile tempFile = new TemporaryFile("JRC" + SUMMARY_INFO_STREAM.substring(1), ".tmp");
         try {
            LittleEndianStream stream = OleStreams.loadLittleEndian(entry, SUMMARY_INFO_STREAM, 0, options, tempFile);
            if (stream == null) {
               return false;
            } else if (!this.sections.read(stream)) {
               return false;
            } else {
               this.section = this.sections.findSection(FMTID_SUMMARY);
               return true;
            }
         } finally {
            tempFile.close();
         }
      }
   }

   public boolean setThumbnail(byte[] thumbnail) {
      if (thumbnail == null) {
         this.section.removeProperty(SummaryInfoStore.PropertyId.THUMBNAIL);
         return true;
      } else {
         return this.section.putProperty(SummaryInfoStore.PropertyId.THUMBNAIL, thumbnail, 71);
      }
   }

   public byte[] getThumbnail() {
      Object thumbnail = this.section.getProperty(SummaryInfoStore.PropertyId.THUMBNAIL);
      if (thumbnail == null) {
         return null;
      }
      return (byte[]) ((PropertyValue) thumbnail).getValue();
   }

   private boolean setStringProperty(SummaryInfoStore.PropertyId id, String value) {
      return this.section.putProperty(id, value, 31);
   }

   private String getStringProperty(SummaryInfoStore.PropertyId id) {
      Object property = this.section.getProperty(id);
      if (property instanceof PropertyValue) {
         return ((PropertyValue) property).getText();
      } else {
         return "";
      }
   }

   private boolean setIntProperty(SummaryInfoStore.PropertyId id, int value) {
      return this.section.putProperty(id, new Integer(value), 3);
   }

   private String getPropertyText(SummaryInfoStore.PropertyId id) {
      Object property = this.section.getProperty(id);
      if (property instanceof PropertyValue) {
         return ((PropertyValue) property).getText();
      } else {
         return null;
      }
   }

   private String getDateProperty(SummaryInfoStore.PropertyId id) {
      Object property = this.section.getProperty(id);
      if (property instanceof PropertyValue) {
         switch (id.getId()) {
            case 11:
            case 12:
            case 13:
               return ((PropertyValue) property).getDateText();
         }
      }

      return null;
   }

   void initializeNewDocument() {
      this.startEditTimer();
      this.touchCreated();
      this.setPageCount(1);
      this.setAppName("Report Designer");
   }

   void updateForSave() {
      this.touchLastSaved();
      this.incrementRevNumber();
      this.setLastAuthor(this.getAuthor());
      this.accumulateEditTime();
      this.startEditTimer();
      this.setAppName("Report Designer");
   }

   private static long computeEpochOffset() {
      Calendar fileTimeEpoch = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      fileTimeEpoch.clear();
      fileTimeEpoch.set(1601, 1, 1, 0, 0, 0);
      Calendar javaEpoch = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      javaEpoch.clear();
      javaEpoch.set(1970, 1, 1, 0, 0, 0);
      if (JavaVersionInfo.isJava14OrLater()) {
         return javaEpoch.getTimeInMillis() - fileTimeEpoch.getTimeInMillis();
      } else {
         return javaEpoch.getTime().getTime() - fileTimeEpoch.getTime().getTime();
      }
   }

   Date fromFileTime(long fileTime) {
      return fileTime == 0L ? null : new Date(fileTime - EPOCH_DIFF_MILLIS);
   }

   private static int checkedLength(LittleEndianStream stream, long length) throws IOException {
      if (length < 0L || length > stream.readLong() - stream.readRawLong()) {
         throw new IOException("Invalid length in summary information stream: " + length);
      }

      return (int) length;
   }

   private final class PropertySet {
      private SummaryInfoStore.PropertySet.SetHeader header = new SummaryInfoStore.PropertySet.SetHeader();
      private LinkedList sections = new LinkedList();

      private void clear() {
         this.sections.clear();
         this.header.sectionCount = 0;
      }

      private void addSection(SummaryInfoStore.Section section) {
         this.sections.addLast(section);
         ++this.header.sectionCount;
      }

      private SummaryInfoStore.Section findSection(Guid formatId) {
         int size = this.sections.size();

         for (int index = 0; index < size; ++index) {
            Object candidate = this.sections.get(index);
            if (candidate instanceof SummaryInfoStore.Section) {
               SummaryInfoStore.Section section = (SummaryInfoStore.Section) candidate;
               if (section.formatId.equals(formatId)) {
                  return section;
               }
            }
         }

         return null;
      }

      private SummaryInfoStore.Section getOrCreateSection(Guid formatId) {
         SummaryInfoStore.Section section = this.findSection(formatId);
         if (section != null) {
            return section;
         } else {
            section = SummaryInfoStore.this.new Section(formatId);
            this.addSection(section);
            return section;
         }
      }

      private void setFormatVersion(int formatVersion) {
         this.header.formatVersion = formatVersion;
      }

      private void setOsType(int systemId) {
         this.header.systemId = systemId;
      }

      private void setClassId(Guid classId) {
         this.header.classId = classId;
      }

      private boolean write(LittleEndianStream stream) throws IOException {
         stream.writeShort(this.header.byteOrder);
         stream.writeShort(this.header.formatVersion);
         stream.writeUnsignedInt(this.header.systemId);
         byte[] classId = this.header.classId.getBytes();
         stream.writeBytes2(classId, 0, classId.length);
         stream.writeUnsignedInt(this.header.sectionCount);
         if (this.sections.isEmpty()) {
            Logger.getLogger("com.dranetor.reports.common").error("Warning: Wrote empty property set.");
            return true;
         } else {
            SummaryInfoStore.PropertySet.SectionRef ref = this.new SectionRef();
            SummaryInfoStore.Section section = null;
            int tablePosition = new Long(stream.readRawLong()).intValue();
            stream.writeLong((long) (this.header.sectionCount * ref.getSize() + tablePosition));
            int sectionOffset = new Long(stream.readRawLong()).intValue();
            int remaining = this.header.sectionCount;

            while (remaining-- > 0) {
               section = (SummaryInfoStore.Section) this.sections.get(remaining);
               if (!section.write(stream)) {
                  return false;
               }

               long endPosition = stream.readRawLong();
               ref.formatId = section.formatId;
               ref.offset = sectionOffset;
               stream.writeLong((long) tablePosition);
               byte[] formatId = ref.formatId.getBytes();
               stream.writeBytes2(formatId, 0, formatId.length);
               stream.writeUnsignedInt(ref.offset);
               sectionOffset = new Long(stream.readRawLong()).intValue();
               stream.writeLong(endPosition);
            }

            return true;
         }
      }

      private boolean read(LittleEndianStream stream) throws IOException {
         if (this.header.sectionCount > 0 || this.sections.size() > 0) {
            this.clear();
         }

         SummaryInfoStore.PropertySet.SectionRef ref = this.new SectionRef();
         long start = stream.readRawLong();
         stream.writeLong(0L);
         this.header.byteOrder = stream.readShort();
         this.header.formatVersion = stream.readShort();
         this.header.systemId = stream.readInt();
         byte[] classId = new byte[16];
         stream.writeBytes(classId, 0, 16);
         this.header.classId = new Guid(classId);
         this.header.sectionCount = stream.readInt();

         int remaining = this.header.sectionCount;
         while (remaining-- > 0) {
            byte[] formatId = new byte[16];
            stream.writeBytes(formatId, 0, 16);
            ref.formatId = new Guid(formatId);
            ref.offset = stream.readInt();
            stream.writeLong(start + (long) ref.offset);
            SummaryInfoStore.Section section = SummaryInfoStore.this.new Section(ref.formatId);
            section.read(stream, start);
            this.sections.addLast(section);
         }

         return true;
      }

      private final class SectionRef {
         public Guid formatId;
         public int offset;

         private SectionRef() {
            this.formatId = null;
            this.offset = 0;
         }

         int getSize() {
            return 20;
         }
      }

      private final class SetHeader {
         public int byteOrder;
         public int formatVersion;
         public int systemId;
         public int sectionCount;
         public Guid classId;

         private SetHeader() {
            this.byteOrder = '\ufffe';
            this.formatVersion = 0;
            this.systemId = 0;
            this.sectionCount = 0;
            this.classId = null;
         }
      }
   }

   private static final class PropertyId {
      private static final int ID_DICTIONARY = 0;
      private static final int ID_CODEPAGE = 1;
      private static final int ID_TITLE = 2;
      private static final int ID_SUBJECT = 3;
      private static final int ID_AUTHOR = 4;
      private static final int ID_KEYWORDS = 5;
      private static final int ID_COMMENTS = 6;
      private static final int ID_TEMPLATE = 7;
      private static final int ID_LAST_AUTHOR = 8;
      private static final int ID_REV_NUMBER = 9;
      private static final int ID_EDIT_TIME = 10;
      private static final int ID_LAST_PRINTED = 11;
      private static final int ID_CREATE_DTM = 12;
      private static final int ID_LAST_SAVE_DTM = 13;
      private static final int ID_PAGE_COUNT = 14;
      private static final int ID_WORD_COUNT = 15;
      private static final int ID_CHAR_COUNT = 16;
      private static final int ID_THUMBNAIL = 17;
      private static final int ID_APP_NAME = 18;
      public static final SummaryInfoStore.PropertyId NAMEDICTIONARY = new PropertyId(0);
      public static final SummaryInfoStore.PropertyId CODEPAGE = new PropertyId(1);
      public static final SummaryInfoStore.PropertyId TITLE = new PropertyId(2);
      public static final SummaryInfoStore.PropertyId SUBJECT = new PropertyId(3);
      public static final SummaryInfoStore.PropertyId AUTHOR = new PropertyId(4);
      public static final SummaryInfoStore.PropertyId KEYWORDS = new PropertyId(5);
      public static final SummaryInfoStore.PropertyId COMMENTS = new PropertyId(6);
      public static final SummaryInfoStore.PropertyId TEMPLATE = new PropertyId(7);
      public static final SummaryInfoStore.PropertyId LAST_AUTHOR = new PropertyId(8);
      public static final SummaryInfoStore.PropertyId REV_NUMBER = new PropertyId(9);
      public static final SummaryInfoStore.PropertyId EDIT_TIME = new PropertyId(10);
      public static final SummaryInfoStore.PropertyId LAST_PRINTED = new PropertyId(11);
      public static final SummaryInfoStore.PropertyId CREATE_DTM = new PropertyId(12);
      public static final SummaryInfoStore.PropertyId LAST_SAVE_DTM = new PropertyId(13);
      public static final SummaryInfoStore.PropertyId PAGE_COUNT = new PropertyId(14);
      public static final SummaryInfoStore.PropertyId WORD_COUNT = new PropertyId(15);
      public static final SummaryInfoStore.PropertyId CHAR_COUNT = new PropertyId(16);
      public static final SummaryInfoStore.PropertyId THUMBNAIL = new PropertyId(17);
      public static final SummaryInfoStore.PropertyId APP_NAME = new PropertyId(18);
      private final int id;

      private PropertyId(int id) {
         this.id = id;
      }

      public static SummaryInfoStore.PropertyId fromId(int id) {
         switch (id) {
            case 0:
               return NAMEDICTIONARY;
            case 1:
               return CODEPAGE;
            case 2:
               return TITLE;
            case 3:
               return SUBJECT;
            case 4:
               return AUTHOR;
            case 5:
               return KEYWORDS;
            case 6:
               return COMMENTS;
            case 7:
               return TEMPLATE;
            case 8:
               return LAST_AUTHOR;
            case 9:
               return REV_NUMBER;
            case 10:
               return EDIT_TIME;
            case 11:
               return LAST_PRINTED;
            case 12:
               return CREATE_DTM;
            case 13:
               return LAST_SAVE_DTM;
            case 14:
               return PAGE_COUNT;
            case 15:
               return WORD_COUNT;
            case 16:
               return CHAR_COUNT;
            case 17:
               return THUMBNAIL;
            case 18:
               return APP_NAME;
            default:
               Assert.assertTrue(false);
               return new PropertyId(id);
         }
      }

      public int getId() {
         return this.id;
      }

      public String toString() {
         switch (this.id) {
            case 0:
               return "namedictionary";
            case 1:
               return "codepage";
            case 2:
               return "title";
            case 3:
               return "subject";
            case 4:
               return "author";
            case 5:
               return "keywords";
            case 6:
               return "comments";
            case 7:
               return "template";
            case 8:
               return "lastauthor";
            case 9:
               return "revnumber";
            case 10:
               return "edittime";
            case 11:
               return "lastprinted_dtm";
            case 12:
               return "create_dtm";
            case 13:
               return "lastsave_dtm";
            case 14:
               return "pagecount";
            case 15:
               return "wordcount";
            case 16:
               return "charcount";
            case 17:
               return "thumbnail";
            case 18:
               return "appname";
            default:
               return "?";
         }
      }
   }

   private final class Section {
      private SummaryInfoStore.Section.SectionHeader header = null;
      private LinkedList entries = null;
      private Guid formatId = null;
      private String name = "";
      private HashMap properties = new HashMap();

      public Section(Guid formatId) {
         this.header = this.new SectionHeader();
         this.entries = new LinkedList();
         this.formatId = formatId;
         this.header.byteSize = 0;
         this.header.propertyCount = 0;
      }

      public boolean write(LittleEndianStream stream) throws IOException {
         this.putProperty(SummaryInfoStore.PropertyId.NAMEDICTIONARY, (Object) null, 0);
         this.header.byteSize = 0;
         this.header.propertyCount = this.entries.size();
         long sectionStart = stream.readRawLong();
         stream.writeUnsignedInt(this.header.byteSize);
         stream.writeUnsignedInt(this.header.propertyCount);
         long tablePosition = stream.readRawLong();
         SummaryInfoStore.Section.DictionaryEntry tableEntry = this.new DictionaryEntry();
         stream.writeLong(this.header.propertyCount * tableEntry.getSize() + tablePosition);
         long dataPosition = stream.readRawLong();
         SummaryInfoStore.PropertyValue value = null;
         Iterator iterator = this.entries.iterator();

         while (iterator.hasNext()) {
            value = (SummaryInfoStore.PropertyValue) iterator.next();
            if (value.getId() != 0) {
               if (!value.write(stream)) {
                  return false;
               }
            } else if (!this.writeNames(stream)) {
               return false;
            }

            long nextPosition = stream.readRawLong();
            long relativeOffset = dataPosition - sectionStart;
            tableEntry.offset = new Long(relativeOffset).intValue();
            tableEntry.propId = value.getId();
            stream.writeLong(tablePosition);
            stream.writeUnsignedInt(tableEntry.propId);
            stream.writeUnsignedInt(tableEntry.offset);
            tablePosition = stream.readRawLong();
            dataPosition = nextPosition;
            stream.writeLong(nextPosition);
         }

         this.header.byteSize = new Long(dataPosition - sectionStart).intValue();
         stream.writeLong(sectionStart);
         stream.writeUnsignedInt(this.header.byteSize);
         stream.writeUnsignedInt(this.header.propertyCount);
         return true;
      }

      private boolean writeNames(LittleEndianStream stream) throws IOException {
         stream.writeShort(this.properties.size());
         if (!this.writeName(stream, 0, this.name)) {
            return false;
         } else {
            Set entrySet = this.properties.entrySet();
            Iterator iterator = entrySet.iterator();

            while (iterator.hasNext()) {
               Map.Entry entry = (Map.Entry) iterator.next();
               if (!this.writeName(stream, ((SummaryInfoStore.PropertyId) entry.getKey()).getId(),
                     entry.getValue().toString())) {
                  return false;
               }
            }

            return true;
         }
      }

      private boolean writeName(LittleEndianStream stream, int id, String text) throws IOException {
         SummaryInfoStore.Section.NameEntry nameEntry = this.new NameEntry();
         nameEntry.ids.id = id;
         nameEntry.ids.size = Math.min(text.length() + 1, 255);
         int bufferSize = 8 + nameEntry.ids.size;
         stream.writeShort(nameEntry.ids.id);
         stream.writeShort(nameEntry.ids.size);
         byte[] buffer = new byte[bufferSize];
         System.arraycopy(text.getBytes(), 0, buffer, 0, text.length());
         stream.writeBytes2(buffer, 0, buffer.length);
         return true;
      }

      boolean putProperty(SummaryInfoStore.PropertyId id, Object value, int type) {
         SummaryInfoStore.PropertyValue existing = this.findEntry(id);
         if (existing == null) {
            existing = SummaryInfoStore.this.new PropertyValue(id, value, type);
            this.addEntry(existing);
         } else {
            existing.setAll(id, value, type);
         }

         return true;
      }

      private void addEntry(SummaryInfoStore.PropertyValue value) {
         this.entries.addLast(value);
         ++this.header.propertyCount;
      }

      private SummaryInfoStore.PropertyValue findEntry(SummaryInfoStore.PropertyId id) {
         int size = this.entries.size();

         for (int index = 0; index < size; ++index) {
            Object candidate = this.entries.get(index);
            if (candidate instanceof SummaryInfoStore.PropertyValue
                  && ((SummaryInfoStore.PropertyValue) candidate).getId() == id.getId()) {
               return (SummaryInfoStore.PropertyValue) candidate;
            }
         }

         return null;
      }

      private Object getProperty(SummaryInfoStore.PropertyId id) {
         return this.findEntry(id);
      }

      private void removeProperty(SummaryInfoStore.PropertyId id) {
         int size = this.entries.size();

         for (int index = 0; index < size; ++index) {
            Object candidate = this.entries.get(index);
            if (candidate instanceof SummaryInfoStore.PropertyValue
                  && ((SummaryInfoStore.PropertyValue) candidate).getId() == id.getId()) {
               this.entries.remove(index);
               --this.header.propertyCount;
               return;
            }
         }

      }

      private boolean read(LittleEndianStream stream, long baseOffset) throws IOException {
         SummaryInfoStore.Section.DictionaryEntry tableEntry = this.new DictionaryEntry();
         if (this.header.propertyCount > 0 || this.entries.size() > 0) {
            this.clear();
         }

         long sectionStart = stream.readRawLong();
         this.header.byteSize = stream.readInt();
         this.header.propertyCount = stream.readInt();
         long tablePosition = stream.readRawLong();
         int remaining = this.header.propertyCount;

         while (remaining-- > 0) {
            stream.writeLong(tablePosition);
            tableEntry.propId = stream.readInt();
            tableEntry.offset = stream.readInt();
            tablePosition = stream.readRawLong();
            stream.writeLong(baseOffset + sectionStart + (long) tableEntry.offset);
            if (tableEntry.propId != 0) {
               SummaryInfoStore.PropertyValue value = SummaryInfoStore.this.new PropertyValue(
                     new SummaryInfoStore.PropertyId(tableEntry.propId));
               if (value.read(stream)) {
                  this.entries.addLast(value);
               }
            } else {
               this.readNames(stream);
            }
         }

         return true;
      }

      boolean readNames(LittleEndianStream stream) throws IOException {
         SummaryInfoStore.Section.NameEntry nameEntry = this.new NameEntry();
         int count = stream.readInt();

         for (int index = 0; index < count; ++index) {
            nameEntry.ids.id = stream.readInt();
            nameEntry.ids.size = SummaryInfoStore.checkedLength(stream, (long) stream.readInt());
            byte[] bytes = new byte[nameEntry.ids.size];
            stream.writeBytes(bytes, 0, nameEntry.ids.size);
            String text = new String(bytes);
            if (index == 0 && nameEntry.ids.id == 0) {
               this.name = text;
            } else {
               this.putString(new SummaryInfoStore.PropertyId(nameEntry.ids.id), text);
            }
         }

         return true;
      }

      boolean putString(SummaryInfoStore.PropertyId id, String text) {
         String lowered = text.toLowerCase();
         if (this.properties.get(lowered) != null) {
            return false;
         } else {
            this.properties.put(id, lowered);
            return true;
         }
      }

      private void clear() {
         this.entries.clear();
         this.header.propertyCount = 0;
      }

      private final class DictionaryEntry {
         public int propId;
         public int offset;

         private DictionaryEntry() {
            this.propId = 0;
            this.offset = 0;
         }

         int getSize() {
            return 8;
         }
      }

      private final class IdSize {
         int id;
         int size;

         private IdSize() {
            this.id = 0;
            this.size = 0;
         }
      }

      private final class NameEntry {
         IdSize ids;
         String name;

         private NameEntry() {
            this.ids = new IdSize();
            this.name = null;
         }
      }

      private final class SectionHeader {
         public int byteSize;
         public int propertyCount;

         private SectionHeader() {
            this.byteSize = 0;
            this.propertyCount = 0;
         }
      }
   }

   private final class PropertyValue {
      private SummaryInfoStore.PropertyId id;
      private Object value;
      private int type;

      PropertyValue(SummaryInfoStore.PropertyId id) {
         this.id = null;
         this.value = null;
         this.type = 0;
         this.id = id;
      }

      PropertyValue(SummaryInfoStore.PropertyId id, Object value, int type) {
         this.id = null;
         this.value = null;
         this.type = 0;
         this.setAll(id, value, type);
      }

      int getId() {
         return this.id.getId();
      }

      private void setAll(SummaryInfoStore.PropertyId id, Object value, int type) {
         this.id = id;
         this.value = value;
         this.type = type;
      }

      private boolean read(LittleEndianStream stream) throws IOException {
         int type = stream.readInt();
         int count = 1;
         int totalSize = 0;
         // 0x1000 marks a vector: an element count precedes the elements
         if ((type & 4096) != 0) {
            count = SummaryInfoStore.checkedLength(stream, (long) stream.readInt());
            totalSize += 4;
            type &= -4097;
         }

         long valueStart = stream.readRawLong();
         int itemSize = 0;

         while (count > 0) {
            --count;
            switch (type) {
               case 0:
                  itemSize = 0;
                  break;
               case 2:
               case 11:
                  itemSize = 2;
                  break;
               case 3:
               case 4:
                  itemSize = 4;
                  break;
               case 5:
               case 6:
               case 7:
               case 20:
               case 64:
                  itemSize = 8;
                  break;
               case 8:
               case 30:
               case 65:
               case 66:
               case 67:
               case 68:
               case 69:
               case 70:
               case 71: {
                  long lengthPosition = stream.readRawLong();
                  itemSize = stream.readInt();
                  totalSize = (int) ((long) totalSize + (stream.readRawLong() - lengthPosition));
                  stream.writeLong(lengthPosition);
                  break;
               }
               case 12:
                  break;
               case 31: {
                  long lengthPosition = stream.readRawLong();
                  int charCount = stream.readInt();
                  totalSize = (int) ((long) totalSize + (stream.readRawLong() - lengthPosition));
                  stream.writeLong(lengthPosition);
                  itemSize = charCount * 2;
                  break;
               }
               case 72:
                  itemSize = 16;
                  break;
               default:
                  return false;
            }

            stream.writeLong((long) itemSize + stream.readRawLong());
            totalSize += itemSize;
         }

         stream.writeLong(valueStart);
         byte[] bytes;
         int length;
         switch (type) {
            case 2:
            case 3:
               this.value = new Integer(stream.readInt());
               break;
            case 4:
            case 5:
            case 6:
               SummaryInfoStore.checkedLength(stream, (long) totalSize);
               bytes = new byte[totalSize];
               stream.writeBytes(bytes, 0, totalSize);
               this.value = new Double(new String(bytes));
               break;
            case 8:
            case 66:
            case 67:
            case 68:
            case 69:
            case 73:
            case 74:
               SummaryInfoStore.checkedLength(stream, (long) totalSize);
               bytes = new byte[totalSize];
               stream.writeBytes(bytes, 0, totalSize);
               this.value = stream.getStringCodec().decode(bytes);
               break;
            case 11:
               SummaryInfoStore.checkedLength(stream, (long) totalSize);
               bytes = new byte[totalSize];
               stream.writeBytes(bytes, 0, totalSize);
               this.value = new Boolean(new String(bytes));
               break;
            case 30:
               length = SummaryInfoStore.checkedLength(stream, (long) stream.readInt() - 1L);
               bytes = new byte[length];
               stream.writeBytes(bytes, 0, length);
               this.value = new String(bytes);
               break;
            case 31:
               length = SummaryInfoStore.checkedLength(stream, ((long) stream.readInt() - 1L) * 2L);
               bytes = new byte[length];
               stream.writeBytes(bytes, 0, length);
               this.value = stream.getStringCodec().decode(bytes);
               break;
            case 64:
               // FILETIME in 100 ns units, stored as low and high 32-bit halves
               int low = stream.readInt();
               int high = stream.readInt();
               if ((high & 0x80000000) != 0) {
                  high &= 0x7fffffff;
               }

               long fileTime = (long) high << 32;
               fileTime |= (long) low & 0xFFFFFFFFL;
               fileTime /= 10000L;
               this.value = new Long(fileTime);
               break;
            case 71:
               length = SummaryInfoStore.checkedLength(stream, (long) stream.readInt());
               bytes = new byte[length];
               stream.writeBytes(bytes, 0, length);
               this.value = bytes;
               break;
            default:
               SummaryInfoStore.checkedLength(stream, (long) totalSize);
               bytes = new byte[totalSize];
               stream.writeBytes(bytes, 0, totalSize);
               this.value = stream.getStringCodec().decode(bytes);
         }

         this.type = type;
         return true;
      }

      Object getValue() {
         return this.value;
      }

      String getText() {
         if (this.value instanceof String) {
            return (String) this.value;
         } else if (this.value instanceof Integer) {
            return Integer.toString((Integer) this.value, 10);
         } else {
            return this.value instanceof Long ? Long.toString((Long) this.value, 10) : this.value.toString();
         }
      }

      String getDateText() {
         if (this.value instanceof Long) {
            Date date = SummaryInfoStore.this.fromFileTime((Long) this.value);
            return date != null ? date.toString() : "";
         } else {
            return null;
         }
      }

      public boolean write(LittleEndianStream stream) throws IOException {
         int itemSize = 0;
         int dataSize = 0;
         int baseType = this.type;
         int count = 1;
         Object data = this.value;
         int totalSize = dataSize;
         byte[] padding = new byte[] { 0 };
         if ((baseType & 4096) != 0) {
            count = totalSize;
            dataSize = 4;
            totalSize += dataSize;
            baseType &= -4097;
         }

         switch (baseType) {
            case 8:
            case 66:
            case 67:
            case 68:
            case 69:
            case 73:
            case 74:
               if ((this.type & 4096) != 0) {
                  totalSize = ((Integer) data).intValue() + 4;
               }
            default:
               while (count > 0) {
                  --count;
                  switch (baseType) {
                     case 0:
                        itemSize = 0;
                        break;
                     case 2:
                     case 11:
                        itemSize = 2;
                        break;
                     case 3:
                     case 4:
                        itemSize = 4;
                        break;
                     case 5:
                     case 6:
                     case 7:
                     case 20:
                     case 64:
                        itemSize = 8;
                        break;
                     case 8:
                     case 65:
                     case 66:
                     case 67:
                     case 68:
                     case 69:
                     case 70:
                        itemSize = 4 + ((String) data).length();
                        break;
                     case 12:
                        break;
                     case 30:
                     case 31:
                        itemSize = 4 + ((String) data).length() * 2;
                        break;
                     case 71:
                        itemSize = 4 + ((byte[]) data).length;
                        break;
                     case 72:
                        itemSize = 16;
                        break;
                     default:
                        return false;
                  }

                  totalSize += itemSize;
                  dataSize += itemSize;
               }

               stream.writeUnsignedInt(this.type);
               this.writeValue(stream, this.value, this.type, dataSize);
               // pad the value to a multiple of four bytes
               int alignedSize = dataSize + 3 >> 2 << 2;
               int paddingCount = alignedSize - dataSize;

               while (paddingCount-- > 0) {
                  stream.writeBytes2(padding, 0, padding.length);
               }

               return true;
         }
      }

      private boolean writeValue(LittleEndianStream stream, Object data, int type, int size) throws IOException {
         byte[] bytes = null;
         switch (type) {
            case 2:
               stream.writeShort((Integer) data);
               break;
            case 3:
               stream.writeInt((Integer) data);
               break;
            case 4:
            case 5:
            case 6:
               bytes = ((Double) data).toString().getBytes();
               stream.writeBytes2(bytes, 0, bytes.length);
               break;
            case 11:
               stream.writeUnsignedShort(((Boolean) data).booleanValue() ? 1 : 0);
               break;
            case 31:
               bytes = ReaderState.encodeNullTerminated((String) data);
               byte[] padded = new byte[size];
               System.arraycopy(bytes, 0, padded, 0, bytes.length);
               stream.writeInt(((String) data).length() + 1);
               stream.writeBytes2(padded, 0, padded.length);
               break;
            case 64:
               long fileTime = (Long) data;
               fileTime *= 10000L;
               int low = (new Long(fileTime & ~0L)).intValue();
               int high = (new Long(fileTime >> 32)).intValue();
               stream.writeUnsignedInt(low);
               stream.writeUnsignedInt(high);
               break;
            case 71:
               byte[] raw = (byte[]) data;
               stream.writeInt(raw.length);
               stream.writeBytes2(raw, 0, raw.length);
               break;
            default:
               bytes = ((String) data).toString().getBytes();
               byte[] buffer = new byte[size];
               System.arraycopy(bytes, 0, buffer, 0, bytes.length);
               stream.writeInt(((String) data).length() + 1);
               stream.writeBytes2(buffer, 0, buffer.length);
         }

         return true;
      }
   }
}
