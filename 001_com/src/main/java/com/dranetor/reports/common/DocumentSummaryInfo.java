package com.dranetor.reports.common;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.jakarta.poi.poifs.common.ClassID;
import com.dranetor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.dranetor.reports.common.filemanagement.LEStringEncoder;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TemporaryFile;
import com.dranetor.reports.common.value.DateTimeValue;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Reads and writes the summary information stream of an OLE document and
 * gives access to the properties stored in it.
 */
public class DocumentSummaryInfo {

	/**
	 * The name of the summary information stream.
	 */
	static final String SUMMARY_STREAM_NAME = "\u0005SummaryInformation";

	/**
	 * The format id of the summary information property set.
	 */
	static final ClassID CLASS_ID = new ClassID(new byte[] {
		(byte)0xE0, (byte)0x85, (byte)0x9F, (byte)0xF2, 
		(byte)0xF9, (byte)0x4F, (byte)0x68, (byte)0x10, 
		(byte)0xAB, (byte)0x91, (byte)0x08, (byte)0x00, 
		(byte)0x2B, (byte)0x27, (byte)0xB3, (byte)0xD9 
	}, 0);
	
	private final PropertySetStream propertySetStream = new PropertySetStream();
	private PropertySection section = null;
	
	//the one value that is not directly stored in the property set
	//is the edit time. Since it is defined to be the cumulative
	//edit time, the total must be derived when the document is
	//closed.  So we keep track of the time the edit started. See
	//the methods accumulateEditTime and markEdited.
	private long editStartMillis;


	/**
	 * Some useful definitions concerning the sizes of types in the
	 * OLE Document world of bytes. 2 and 4 are useful sizes to
	 * know.
	 */
	static final int DWORD_SIZE = 4;
	static final int WORD_SIZE = 2;

	// --------------------------------------------------------------------------
	// CONSTRUCTION
	// --------------------------------------------------------------------------

	/**
	 * Constructs the document summary stream, assuming a clean and new OLE
	 * file. The section in the stream begins with the code-page property duly
	 * set to the value 65001.  All other data fields are set to empty values
	 * initially and will have to be populated as values become available.
	 */
	public DocumentSummaryInfo() {	
		propertySetStream.setFormat(0);
		propertySetStream.setOsVersion(0);
		propertySetStream.setClassId(CLASS_ID);
		
		//get the one and only section of the stream, and initialize
		//the code page in it.
		section = propertySetStream.getOrAddSection(CLASS_ID);
		section.setProperty(DocumentSummaryType.CODE_PAGE, new Integer(65001), 2);
		
		//start with all empty values for all the document properties
		setTitle("");
		setSubject("");
		setAuthor("");
		setKeywords("");
		setComments("");
		setTemplate("");
		setLastAuthor("");
		setStringProperty(DocumentSummaryType.REV_NUMBER, "0");

		//the edit time and the date properties start at zero;
		//a zero date reads as no date at all
		Long zero = 0L;
		section.setProperty(DocumentSummaryType.EDIT_TIME, zero, 64);
		section.setProperty(DocumentSummaryType.LAST_PRINTED, zero, 64);
		section.setProperty(DocumentSummaryType.LAST_SAVE_DTM, zero, 64);
		section.setProperty(DocumentSummaryType.CREATE_DTM, zero, 64);
	
		setPageCount(0);
		setWordCount(0);
		setCharCount(0);
		setAppName("");
	}

	// --------------------------------------------------------------------------
	// ACCESSORS
	// --------------------------------------------------------------------------

	public boolean setTitle(String title) {
		return setStringProperty(DocumentSummaryType.TITLE, title);
	}

	public String getTitle() {
		return getStringProperty(DocumentSummaryType.TITLE);
	}

	public boolean setSubject(String subject) {
		return setStringProperty(DocumentSummaryType.SUBJECT, subject);
	}

	public String getSubject() {
		return getStringProperty(DocumentSummaryType.SUBJECT);
	}

	public boolean setAuthor(String author) {
		return setStringProperty(DocumentSummaryType.AUTHOR, author);
	}

	public String getAuthor() {
		return getStringProperty(DocumentSummaryType.AUTHOR);
	}

	public boolean setKeywords(String keywords) {
		return setStringProperty(DocumentSummaryType.KEYWORDS, keywords);
	}

	public String getKeywords() {
		return getStringProperty(DocumentSummaryType.KEYWORDS);
	}

	public boolean setComments(String comments) {
		return setStringProperty(DocumentSummaryType.COMMENTS, comments);
	}

	public String getComments() {
		return getStringProperty(DocumentSummaryType.COMMENTS);
	}

	public boolean setTemplate(String template) {
		return setStringProperty(DocumentSummaryType.TEMPLATE, template);
	}

	public String getTemplate() {
		return getStringProperty(DocumentSummaryType.TEMPLATE);
	}

	public boolean setLastAuthor(String lastAuthor) {
		return setStringProperty(DocumentSummaryType.LAST_AUTHOR, lastAuthor);
	}

	public String getLastAuthor() {
		return getStringProperty(DocumentSummaryType.LAST_AUTHOR);
	}

	boolean incrementRevNumber() {
		int rev = getRevNumber();
		rev ++;
		return setStringProperty(DocumentSummaryType.REV_NUMBER, (new Integer(rev)).toString());
	}

	public void setRevNumber(int rev) {
		setStringProperty(DocumentSummaryType.REV_NUMBER, (new Integer(rev)).toString());
	}

	public String getRevNumberText() {
		return getStringProperty(DocumentSummaryType.REV_NUMBER);
	}

	public int getRevNumber() {
		String rev = getRevNumberText();
		return rev.length() == 0 ? 0 : Integer.parseInt(rev, 10);
	}

	/**
	 * Declares that the user has edited the document: the time spent
	 * editing is accumulated and the edit timer restarts.
	 */
	public void markEdited() {
		accumulateEditTime();
		resetEditStart();
	}

	void resetEditStart() {
		editStartMillis = (new Date()).getTime();
	}

	boolean accumulateEditTime() {
		long nowMillis = (new Date()).getTime();
		long diff = nowMillis - editStartMillis;
		long editMillis = getEditTimeMillis();
		editMillis += diff;
		return section.setProperty(DocumentSummaryType.EDIT_TIME, new Long(editMillis), 64);
	}

	public String getEditTimeText() {
		java.lang.String res;
		res = Integer.toString(getEditTimeMinutes(), 10);
		java.lang.String min;
		min = CommonResources.loadString(Locale.getDefault(), "min");
		return res + " " + min;
	}

	/**
	 * Sets the accumulated edit time.
	 * @param msec Elapsed time in milliseconds.
	 */
	public void setEditTime(long msec) {
		section.setProperty(DocumentSummaryType.EDIT_TIME, new Long(msec), 64);
	}

	/**
	 * @return the edit time in minutes, including the current edit.
	 */
	public int getEditTimeMinutes() {
		long nowMillis = (new Date()).getTime();
		long diff = nowMillis - editStartMillis;
		long editMillis = getEditTimeMillis();
		editMillis += diff;
		return (int)((((double)editMillis)/1000.0)/60.0);
	}

	/**
	 * @return the stored edit time in milliseconds.
	 */
	public long getEditTimeMillis() {
		Property p = (Property)section.getPropertyValue(DocumentSummaryType.EDIT_TIME);
		return (p != null) ? ((Long)p.getValue()).longValue() : 0L;
	}

	boolean setLastPrintedNow() {
		Long nowMillis = new Long((new Date()).getTime() + EPOCH_OFFSET_MILLIS);
		return section.setProperty(DocumentSummaryType.LAST_PRINTED, nowMillis, 64);
	}
	
	public void setLastPrinted(Date date) {
		Long nowMillis = (date == null) ? new Long(0L) : new Long(date.getTime() + EPOCH_OFFSET_MILLIS);
		section.setProperty(DocumentSummaryType.LAST_PRINTED, nowMillis, 64);
	}
	
	public String getLastPrintedText() {
		return getDateTimeText(DocumentSummaryType.LAST_PRINTED);
	}
	
	public Date getLastPrinted() {
		return getDateTimeValue(DocumentSummaryType.LAST_PRINTED);
	}

	public boolean setCreated(Date created) {
		Long val = new Long(created.getTime() + EPOCH_OFFSET_MILLIS);
		return section.setProperty(DocumentSummaryType.CREATE_DTM, val, 64);
	}
	
	public String getCreatedText() {
		return getDateTimeText(DocumentSummaryType.CREATE_DTM);
	}

	public Date getCreated() {
		return getDateTimeValue(DocumentSummaryType.CREATE_DTM);
	}

	public DateTimeValue getCreatedValue() {
		Date date = getCreated();
		if (date != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return DateTimeValue.fromCalendar(cal);
		} else {
			return null;
		}
	}
	
	boolean setLastSavedNow() {
		Long nowMillis = new Long((new Date()).getTime() + EPOCH_OFFSET_MILLIS);
		return section.setProperty(DocumentSummaryType.LAST_SAVE_DTM, nowMillis, 64);
	}

	public String getLastSavedText() {
		return getDateTimeText(DocumentSummaryType.LAST_SAVE_DTM);
	}

	public boolean setLastSaved(Date date) {
		Long nowMillis = (date == null) ? new Long(0L) : new Long(date.getTime() + EPOCH_OFFSET_MILLIS);
		return section.setProperty(DocumentSummaryType.LAST_SAVE_DTM, nowMillis, 64);
	}

	public Date getLastSaved() {
		return getDateTimeValue(DocumentSummaryType.LAST_SAVE_DTM);
	}

	boolean setPageCount(int pageCount) { 
		return setIntProperty(DocumentSummaryType.PAGE_COUNT,pageCount);
 	}

    /**
     * Returns the page count (<B>as a string</B>) for this document.
     * If the property hasn't been set, null is returned.
     */
	public String getPageCountText() {       
		return getStringValue(DocumentSummaryType.PAGE_COUNT);
	}
 
	public boolean setWordCount(int wordCount) {
		return setIntProperty(DocumentSummaryType.WORD_COUNT,wordCount);
	}

	public int getWordCount() {
		Property p = (Property)section.getPropertyValue(DocumentSummaryType.WORD_COUNT);
		return (p != null) ? ((Integer)p.getValue()).intValue() : 0;
	}

    /**
     * Returns the word count (<B>as a string</B>) for this document.
     * If the property hasn't been set, null is returned.
     */
	public String getWordCountText() {
		return getStringValue(DocumentSummaryType.WORD_COUNT);
	}

	public boolean setCharCount(int charCount) {
		return setIntProperty(DocumentSummaryType.CHAR_COUNT, charCount);	
 	}

	public int getCharCount() {
		Property p = (Property)section.getPropertyValue(DocumentSummaryType.CHAR_COUNT);
		return (p != null) ? ((Integer)p.getValue()).intValue() : 0;
	}
	
    /**
     * Returns the character count (<B>as a string</B>) for this document.
     * If the property hasn't been set, null is returned.
     */
	public String getCharCountText() {
		return getStringValue(DocumentSummaryType.CHAR_COUNT);
	}

	public boolean setAppName(String appName) {
		return setStringProperty(DocumentSummaryType.APP_NAME, appName);	
 	}

    /**
     * Returns the application that created this document.
     * If the property hasn't been set, an empty string is returned.
     */
	public String getAppName() {		
		return getStringProperty(DocumentSummaryType.APP_NAME);
	}
 
 	/**
	 * Writes all the summary data into the OLE storage
	 * @param storage the storage to write the stream into
	 */
	public boolean save(DirectoryEntry storage) throws IOException {
		if (storage != null) {
			// Creates a temporary file for building the stream.
			String prefix = "JRC";
			String suffix = ".tmp";
			String streamName = SUMMARY_STREAM_NAME;
			String thumbprint = streamName.substring(1);
			TemporaryFile tempFile = new TemporaryFile(prefix + thumbprint, suffix);
			LEBufferedRandomAccessFile raf = new LEBufferedRandomAccessFile(tempFile.getRandomAccessFile());
			
			try {				
				//first, write the stream to a temporary random access file
				if (!propertySetStream.write(raf)) {
					return false;
				}
								
				//then read everything that has been written into a buffer
				byte[] buffer = new byte[ (new Long(raf.length())).intValue() ];
				
				raf.seek(0);
				raf.readFully(buffer);
				
				//store the buffer as a stream in the storage
				storage.createDocument(SUMMARY_STREAM_NAME, new ByteArrayInputStream(buffer));
				
			} finally {
				tempFile.delete();
				raf.close();
			}
			
			return true;		
		} else {
			return false;
		}
	}

	/**
	 * Initializes all the internal data based on the contents of the
	 * summary stream found inside the storage.
	 * @param storage the storage holding the stream
	 * @return true if the read operation succeeded and the data in the stream
	 * 		was valid.
	 */
	boolean load(DirectoryEntry storage)
		throws FileNotFoundException, IOException {
			
		if (storage != null) {
			StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
	
			//the stream is stored as it is, neither compressed nor encrypted
			options.compress = false;
	
			String prefix = "JRC";
			String suffix = ".tmp";
			String streamName = SUMMARY_STREAM_NAME;
			String thumbprint = streamName.substring(1);
			TemporaryFile temporaryFile = new TemporaryFile(prefix + thumbprint, suffix);
	
			LEBufferedRandomAccessFile stream = null;
			try {
	
				stream = StreamBuilder.openDocumentLEFile(storage, SUMMARY_STREAM_NAME, 0, options, temporaryFile);
	
				if (stream != null) {
					if (propertySetStream.read(stream)) {
						section = propertySetStream.findSection(CLASS_ID);
						return true;
					}
				}
	
			} finally {
	
				// Deletes the file, and closes the stream
				temporaryFile.delete();
				
				if (stream != null) {
					stream.close();
				}
			}
		}

		return false;
	}

	/**
	 * Assigns the thumbnail image, or removes it when null is given.
	 */
	public boolean setThumbnail(byte[] thumbnail) {
		if(thumbnail == null)
		{
			section.removeProperty(DocumentSummaryType.THUMBNAIL);
			return true;
		}
		else
			return section.setProperty(DocumentSummaryType.THUMBNAIL, thumbnail, 71);
	}

	/**
	 * Returns the thumbnail image, or null if there is none.
	 */
	public byte[] getThumbnail() {
		Property prop = (Property) section.getPropertyValue(DocumentSummaryType.THUMBNAIL);
		if(prop != null)
		{
			return (byte[]) prop.getValue();
		}
		else
			return null;
	}

	
	// --------------------------------------------------------------------------------
	// Methods for setting and getting individual data fields in the stream.
	// --------------------------------------------------------------------------------

	//for all String properties	
	private boolean setStringProperty(DocumentSummaryType type, String value) {
		return section.setProperty(type, value, 31);
	}
	
	//for all String properties	
	private String getStringProperty(DocumentSummaryType type) {
		Object propVal = section.getPropertyValue(type);
		if(propVal instanceof Property)
		{
			return ((Property)propVal).getValueString();
		}
		else
		{
			return "";
		}
	}
	
	//for all Integer properties	
	private boolean setIntProperty(DocumentSummaryType type, int value) {
		return section.setProperty(type, new Integer(value), 3);
	}
	
	//for all Integer properties, as text
	private String getStringValue(DocumentSummaryType type) {
		Object propVal = section.getPropertyValue(type);
		if(propVal instanceof Property)
		{
			return ((Property)propVal).getValueString();
		}
		else
		{
			return null;
		}
		
	}
	
	//for all DateTimeValue properties	
	private String getDateTimeText(DocumentSummaryType type) {
		Object propVal = section.getPropertyValue(type);
		if(propVal instanceof Property)
		{
			switch(type.getId()) {
			  case DocumentSummaryType.LAST_PRINTED_ID:
			  case DocumentSummaryType.CREATE_DTM_ID:
			  case DocumentSummaryType.LAST_SAVE_DTM_ID:
			  	return ((Property)propVal).getValueDateText();
			  
			  default:
				  return null;
			}
		}
		else
		{
			return null;
		}

	}
	
	//for all DateTimeValue properties	
	private Date getDateTimeValue(DocumentSummaryType type) {
		Object propVal = section.getPropertyValue(type);
		if(propVal instanceof Property)
		{
			switch(type.getId()) {
			  case DocumentSummaryType.LAST_PRINTED_ID:
			  case DocumentSummaryType.CREATE_DTM_ID:
			  case DocumentSummaryType.LAST_SAVE_DTM_ID:
			  	return ((Property)propVal).getValueDate();
			  
			  default:
				  return null;
			}
		}
		else
		{
			return null;
		}

	}

	/**
	 * Initializes the document summary info for a newly created document.
	 */
	void initialize() {
		resetEditStart();
		setCreated(new Date());//set the create time to now
		setPageCount(1);
		setAppName("Crystal Reports");
	}

	/**
	 * Updates the document summary info when the document is saved.
	 */
	void markSaved() {		
		setLastSavedNow();
		incrementRevNumber();
		setLastAuthor(getAuthor());
		accumulateEditTime();
		resetEditStart();
		setAppName("Crystal Reports");
	}

	// --------------------------------------------------------------------------------
	// INNER CLASSES
	// --------------------------------------------------------------------------------

	/**
	 * The container for a complete set of properties, and provider for all
	 * the data access methods.
	 */
	private final class PropertySetStream {

		private final Header header = new Header(); // header of the property set stream
		private final LinkedList<PropertySection> sections = new LinkedList<PropertySection>(); //a list of property sections

		//--------------------------------------------------------------------------------

		/**
		 * The header of the property set
		 */
		private final class Header { 

			public int byteOrder     = 0xFFFE; //i.e. 0xfeff if read backwards
			public int format        = 0;
			public int osVersion     = 0;
			public int sectionCount  = 0;
			public ClassID classId = null;

		}

		//--------------------------------------------------------------------------------

		/**
		 * DATA M E T H O D S
		 */
		private void setFormat(int format) {
			header.format = format;
		}
		
		private void setOsVersion(int osVersion) {
			header.osVersion = osVersion;
		}

		private void setClassId(ClassID id) {
			header.classId = id;
		}
		
		private DocumentSummaryInfo.PropertySection getOrAddSection(ClassID classId) {
			DocumentSummaryInfo.PropertySection section = findSection(classId);
			if (section != null) {
				return section;
			}

			section = new DocumentSummaryInfo.PropertySection(classId);
			addSection(section);

			return section;
		}

		private void addSection(DocumentSummaryInfo.PropertySection section) {
			sections.addLast(section);
			header.sectionCount ++;
		}

		private DocumentSummaryInfo.PropertySection findSection(ClassID clsid) {
			for (int i = 0, size = sections.size(); i < size; i++) {
				Object loopObj = sections.get(i);
				if (loopObj instanceof DocumentSummaryInfo.PropertySection) {
					if (((DocumentSummaryInfo.PropertySection)loopObj).classId.equals(clsid)) {
						return (DocumentSummaryInfo.PropertySection)loopObj;
					}
				}
			}
			return null;
		}

		//--------------------------------------------------------------------------------
		// D A T A   A C C E S S
		//--------------------------------------------------------------------------------

		/**
		 * Writes the entire set of properties to the random file provided as a parameter.
		 * The data must be included into a different structure of streams before it can
		 * actually be saved.
		 */
		private boolean write(LEBufferedRandomAccessFile raf)
			throws IOException {

			//write the header
			raf.writeUInt16(header.byteOrder);
			raf.writeUInt16(header.format);
			raf.writeInt32(header.osVersion);

			byte[] id = new byte[ClassID.ID_LENGTH];
			header.classId.writeTo(id, 0);
			raf.writeBytes(id, 0, id.length);

			raf.writeInt32(header.sectionCount);
			
			if(sections.isEmpty())
			{
				Logger.getLogger("com.dranetor.reports.common").error("Warning: Wrote empty property set.");
				return true;
			}

			// Skips the section table; the sections follow it
			SectionEntry entryPrototype = new SectionEntry();
			
			int save = (int) raf.getPosition();
			final int sizeAll = header.sectionCount * entryPrototype.size();
			raf.seek(save + sizeAll);
			
			int offset = (int) raf.getPosition();

			//write the sections, last first, and their table entries
			SectionEntry entry = null;
			for (int i = header.sectionCount; i-- > 0; ) {
				PropertySection section = sections.get(i);
				if (!section.write(raf)) {
					return false;
				}

				final long next = raf.getPosition();

				entry = new SectionEntry();
				entry.classId = section.classId;
				entry.offset = offset;

				raf.seek(save);
				byte[] cls = new byte[ClassID.ID_LENGTH];
				entry.classId.writeTo(cls, 0);
				raf.writeBytes(cls, 0, cls.length);
				raf.writeInt32(entry.offset);

				save = (int) raf.getPosition();
				offset = (int) next;

				raf.seek(next);
			}

			return true;
		}

		private boolean read(LEBufferedRandomAccessFile raf)
			throws IOException {

			//clear only if previously loaded
			if (header.sectionCount > 0 || sections.size() > 0) {
				clear();
			}

			//temporary stuff
			SectionEntry section = null;
			
			final long origin = raf.getPosition();
			raf.seek(0L);

			//read the header in as the first thing
			header.byteOrder = raf.readUInt16();
			header.format = raf.readUInt16();
			header.osVersion = raf.readInt32();

			//read the ID
			byte[] data = new byte[16];
			raf.readFully(data, 0, 16);
			header.classId = new ClassID(data, 0);

			//length
			header.sectionCount = raf.readInt32();
			checkedSize(raf, (long) header.sectionCount * 20L);

			//read the section table entries and the sections they point to
			long entryPosition = raf.getPosition();
			for (int i = header.sectionCount; i-- > 0; ) {
				
				// SectionEntry
				raf.seek(entryPosition);
				data = new byte[16];
				raf.readFully(data, 0, 16);
				section = new SectionEntry();
				section.classId = new ClassID(data, 0);
				section.offset = raf.readInt32();
				entryPosition = raf.getPosition();

				//PropertySection
				raf.seek(origin + section.offset);
				PropertySection sect = new PropertySection(section.classId);
				sect.read(raf, origin);
				sections.addLast(sect);
			}

			return true;
		}

		/**
		 * The all-wipe clearing method.
		 */
		private void clear() {
			sections.clear();
			header.sectionCount = 0;
		}

		//--------------------------------------------------------------------------------
		/**
		 * A section entry.
		 */
		private final class SectionEntry {
			public ClassID classId = null;
			public int offset      = 0;
			int size() { return 20; } // 16-byte class id and a DWORD offset
		}
	}

	//--------------------------------------------------------------------------------

	/**
	 * One section of the property set: its properties and its name dictionary.
	 */
	private final class PropertySection {

		/**
		 * The member data
		 */
		private SectionHeader header						= null;
		private LinkedList<Property> properties		= null;
		private ClassID classId								= null;
		private String sectionName 							= ""; 
		private final HashMap<DocumentSummaryType, String> dictionary	= new HashMap<DocumentSummaryType, String>(); //key: id, value: name
		
		/**
		 * The creator
		 */
		public PropertySection(ClassID id)
		{
			header = new SectionHeader();
			properties = new LinkedList<Property>();
			classId = id;
			header.size = 0;
			header.count = 0;
		}

		public boolean write(LEBufferedRandomAccessFile raf)
			throws IOException {

			//before anything else, write the name dictionary to make sure we have it in
			setProperty(DocumentSummaryType.NAME_DICTIONARY, null, 0);
			
			//the size is corrected at the end
			header.size = 0;
			header.count = properties.size();

			//write the section header out
			final long save = raf.getPosition();
			raf.writeInt32(header.size);
			raf.writeInt32(header.count);
			
			//skip the property table; the values follow it
			long saveLoop = raf.getPosition();
			PropertyEntry entryPrototype = new PropertyEntry();
			raf.seek(saveLoop + (header.count * entryPrototype.size()));

			long start = raf.getPosition();
			for (Property next : properties) {
				if (next.type.getId() != DocumentSummaryType.NAME_DICTIONARY.getId()) {
					//normal write which for strings includes the size with the string
					if(!next.writeTo(raf)) {
						return false;
					}
				} else {
					if (!writeDictionary(raf)) {
						return false;
					}
				}
				final long end = raf.getPosition();
				PropertyEntry entry = new PropertyEntry();
				entry.offset = ((int)(start - save));
				entry.id = next.getTypeId();
				
				raf.seek(saveLoop);
				raf.writeInt32(entry.id);
				raf.writeInt32(entry.offset);
				
				saveLoop = raf.getPosition();
				start = end;
				raf.seek(start);		
			}

			//the section size, written back into the section header
			final int end = (int)(start - save);
			
			header.size = end;
			raf.seek(save);

			//write the size header
			raf.writeInt32(header.size);
			raf.writeInt32(header.count);

			return true;
		}
		
		private boolean writeDictionary(LEBufferedRandomAccessFile raf)
		throws IOException {
			
			//first the count
			int count = dictionary.size(); 
			raf.writeUInt16(count);
			
			//never forget the section name
			if(!writeDictionaryEntry(raf, 0, sectionName))
			{
				return false;
			}
			//then the key/value pairs
			for (Map.Entry<DocumentSummaryType, String> entry : dictionary.entrySet()) {
				if(!writeDictionaryEntry(raf, entry.getKey().getId(), entry.getValue().toString()))
				{
					return false;
				}
			}
			return true;
		}
		
		private boolean writeDictionaryEntry(LEBufferedRandomAccessFile raf, int key, String keyValue) 
		throws IOException {
			
			DictionaryEntry entry = new DictionaryEntry();
			entry.keyHeader.id = key;
			entry.keyHeader.size = Math.min(keyValue.length() + 1, 255);//the +1 for padding 
			int fullSize = 8 + entry.keyHeader.size;
				
			//write the entry out
			raf.writeUInt16(entry.keyHeader.id);
			raf.writeUInt16(entry.keyHeader.size);
			
			byte[] bytes = new byte[fullSize];
			System.arraycopy(keyValue.getBytes(), 0, bytes, 0, Math.min(keyValue.length(), fullSize));
			raf.writeBytes(bytes, 0, bytes.length);
			return true;
		}		

		boolean setProperty(DocumentSummaryType type, Object value, int valType) {
			Property found = findProperty(type);
			if(found == null)
			{
				Property prop = new Property(type, value, valType);
				addProperty(prop);
			}
			else
			{
				Property prop = found;
				prop.set(type, value, valType);
			}
			return true;
		}
		
		private void addProperty(Property p) {
			properties.addLast(p);
			header.count ++;
		}
		
		private Property findProperty(DocumentSummaryType type) {
			for (int i = 0, size = properties.size(); i < size; i++) {
				Object temp = properties.get(i);
				if (temp instanceof Property) {
					if (((Property)temp).getTypeId() == type.getId()) {
						return (Property)temp;
					}
				}
			}
			return null;
		}
		
		private Object getPropertyValue(DocumentSummaryType type) {
			return findProperty(type);
		}
		
		/**
		 * Remove the property of the given type
		 * 
		 * @param type The type of property to remove.
		 * 
		 */
		private void removeProperty(DocumentSummaryType type)		
		{
			for (int i = 0, size = properties.size(); i < size; i++) {
				Object temp = properties.get(i);
				if (temp instanceof Property) {
					if (((Property)temp).getTypeId() == type.getId()) {
						properties.remove(i);
						header.count--;
						break;
					}
				}
			}
			
		}

		/**
		 * Reads the section header, the property table and all the properties
		 * it points to.
		 */
		private boolean read(LEBufferedRandomAccessFile raf, long origin)
		throws IOException
		{			
			PropertyEntry entryPrototype = new PropertyEntry();
			
			//clear only if previously loaded
			if (header.count > 0 || properties.size() > 0) {
				clear();
			}
					
			long loop = 0;
			long save = raf.getPosition();
			
			header.size = raf.readInt32();
			header.count = raf.readInt32();
			checkedSize(raf, (long) header.count * entryPrototype.size());

			loop = raf.getPosition();

			for (int i = header.count; i-- > 0; ) {	
				//read the next entry of the property table
				raf.seek(loop);
				entryPrototype.id = raf.readInt32();
				entryPrototype.offset = raf.readInt32();
				loop = raf.getPosition();
				raf.seek(origin + (save + entryPrototype.offset));

				//then the property it points to
				if(entryPrototype.id != DocumentSummaryType.NAME_DICTIONARY.getId())
				{
					Property prop = new Property(new DocumentSummaryType(entryPrototype.id));
					prop.readValue(raf);
					properties.addLast(prop);
				}
				else
				{
					readDictionary(raf);
				}
			}
			return true;
		}
		boolean readDictionary(LEBufferedRandomAccessFile raf)
		throws IOException
		{
			int count = raf.readInt32();
			checkedSize(raf, (long) count * 8L);
			DictionaryEntry prototype = new DictionaryEntry();
			for(int i = 0; i < count; i ++)
			{
				prototype.keyHeader.id = raf.readInt32();
				prototype.keyHeader.size = checkedSize(raf, raf.readInt32());
				byte[] bytes = new byte[prototype.keyHeader.size];
				raf.readFully(bytes, 0, prototype.keyHeader.size);				
				String keyName = new String(bytes);
				if(i == 0 && prototype.keyHeader.id == 0)
				{
					//put the name in the name field
					sectionName = keyName;
				}
				else
				{
					putDictionaryEntry(new DocumentSummaryType(prototype.keyHeader.id), keyName);
				}
			}
			return true;
		}

		/**
		 * Adds the property name, in lower case, to the name dictionary
		 * that is a part of the property stream.
		 * 
		 * @param prop the property the name belongs to
		 * @param propName the name of the property
		 * @return true if successful
		 */
		boolean putDictionaryEntry(DocumentSummaryType prop, String propName) 
		{
			propName = propName.toLowerCase();
			if(dictionary.containsValue(propName))
			{
				return false;
			}
			dictionary.put(prop, propName);
			return true;
		}

		/**
		 * The all-wipe clearing method.
		 */
		private void clear() {
			properties.clear();
			header.count = 0;
		}

		// -----------------------------------------------------------------
		// The section item classes
		// -----------------------------------------------------------------

		/**
		 * The structure of the section data block in the OLE stream file.
		 */
		private final class SectionHeader {
			public int size  = 0;
			public int count = 0;
		}

		/**
		 * The header of one dictionary entry: the key id and the name size.
		 */
		private final class KeyHeader {
			int id = 0;
			int size = 0;
		};
		
		/**
		 * The structure of one dictionary entry.
		 */
		private final class DictionaryEntry
		{ 
			KeyHeader keyHeader = new KeyHeader(); 
			String value		= null;
		}
		
		/**
		 * One entry of the property table: the property id and the offset
		 * of its value from the start of the section.
		 */
		private final class PropertyEntry {
			public int id   = 0;//the ID
			public int offset = 0;//from the start of the section
			int size() { return 8; } // two DWORDs
		}
	}

	//////////////////////////////////////////////////////////

	private static final class DocumentSummaryType {
	
		private DocumentSummaryType(int id) {
			this.id = id;
		}
	
		private final int id;
	
		public int getId() { return id; }
	
		private static final int NAME_DICTIONARY_ID   =  0;
		private static final int CODE_PAGE_ID         =  1;
		private static final int TITLE_ID         	  =  2;
		private static final int SUBJECT_ID           =  3;
		private static final int AUTHOR_ID            =  4;
		private static final int KEYWORDS_ID          =  5;
		private static final int COMMENTS_ID          =  6;
		private static final int TEMPLATE_ID          =  7;
		private static final int LAST_AUTHOR_ID       =  8;
		private static final int REV_NUMBER_ID        =  9;
		private static final int EDIT_TIME_ID         = 10;
		private static final int LAST_PRINTED_ID      = 11;
		private static final int CREATE_DTM_ID        = 12;
		private static final int LAST_SAVE_DTM_ID     = 13;
		private static final int PAGE_COUNT_ID        = 14;
		private static final int WORD_COUNT_ID        = 15;
		private static final int CHAR_COUNT_ID        = 16;
		private static final int THUMBNAIL_ID         = 17;
		private static final int APP_NAME_ID          = 18;

		public static final DocumentSummaryType NAME_DICTIONARY = new DocumentSummaryType(NAME_DICTIONARY_ID);
		public static final DocumentSummaryType CODE_PAGE       = new DocumentSummaryType(CODE_PAGE_ID);
		public static final DocumentSummaryType TITLE           = new DocumentSummaryType(TITLE_ID);
		public static final DocumentSummaryType SUBJECT         = new DocumentSummaryType(SUBJECT_ID);
		public static final DocumentSummaryType AUTHOR          = new DocumentSummaryType(AUTHOR_ID);
		public static final DocumentSummaryType KEYWORDS        = new DocumentSummaryType(KEYWORDS_ID);
		public static final DocumentSummaryType COMMENTS        = new DocumentSummaryType(COMMENTS_ID);
		public static final DocumentSummaryType TEMPLATE        = new DocumentSummaryType(TEMPLATE_ID);
		public static final DocumentSummaryType LAST_AUTHOR     = new DocumentSummaryType(LAST_AUTHOR_ID);
		public static final DocumentSummaryType REV_NUMBER      = new DocumentSummaryType(REV_NUMBER_ID);
		public static final DocumentSummaryType EDIT_TIME       = new DocumentSummaryType(EDIT_TIME_ID);
		public static final DocumentSummaryType LAST_PRINTED    = new DocumentSummaryType(LAST_PRINTED_ID);
		public static final DocumentSummaryType CREATE_DTM      = new DocumentSummaryType(CREATE_DTM_ID);
		public static final DocumentSummaryType LAST_SAVE_DTM   = new DocumentSummaryType(LAST_SAVE_DTM_ID);
		public static final DocumentSummaryType PAGE_COUNT      = new DocumentSummaryType(PAGE_COUNT_ID); 
		public static final DocumentSummaryType WORD_COUNT      = new DocumentSummaryType(WORD_COUNT_ID);
		public static final DocumentSummaryType CHAR_COUNT      = new DocumentSummaryType(CHAR_COUNT_ID);
		public static final DocumentSummaryType THUMBNAIL       = new DocumentSummaryType(THUMBNAIL_ID);
		public static final DocumentSummaryType APP_NAME        = new DocumentSummaryType(APP_NAME_ID);

		public static DocumentSummaryType fromId(int id) {
			switch (id) {
	            case NAME_DICTIONARY_ID:   return NAME_DICTIONARY;
	            case CODE_PAGE_ID:   return CODE_PAGE;
	            case TITLE_ID:   return TITLE;
	            case SUBJECT_ID:   return SUBJECT;
	            case AUTHOR_ID:   return AUTHOR;
	            case KEYWORDS_ID:   return KEYWORDS;
	            case COMMENTS_ID:   return COMMENTS;
	            case TEMPLATE_ID:   return TEMPLATE;
	            case LAST_AUTHOR_ID:   return LAST_AUTHOR;
	            case REV_NUMBER_ID:   return REV_NUMBER;
	            case EDIT_TIME_ID:   return EDIT_TIME;
	            case LAST_PRINTED_ID:   return LAST_PRINTED;
	            case CREATE_DTM_ID:   return CREATE_DTM;
	            case LAST_SAVE_DTM_ID:   return LAST_SAVE_DTM;
	            case PAGE_COUNT_ID:   return PAGE_COUNT;
	            case WORD_COUNT_ID:   return WORD_COUNT;
	            case CHAR_COUNT_ID:   return CHAR_COUNT;
	            case THUMBNAIL_ID:   return THUMBNAIL;
	            case APP_NAME_ID:   return APP_NAME;
	            default: 
	                assert(false);
					return new DocumentSummaryType(id);
			}
		}
	
		@Override
		public String toString() {
	        switch (id) {
	            case NAME_DICTIONARY_ID:   return "namedictionary";
	            case CODE_PAGE_ID:   return "codepage";
	            case TITLE_ID:   return "title";
	            case SUBJECT_ID:   return "subject";
	            case AUTHOR_ID:   return "author";
	            case KEYWORDS_ID:   return "keywords";
	            case COMMENTS_ID:   return "comments";
	            case TEMPLATE_ID:   return "template";
	            case LAST_AUTHOR_ID:   return "lastauthor";
	            case REV_NUMBER_ID:   return "revnumber";
	            case EDIT_TIME_ID:   return "edittime";
	            case LAST_PRINTED_ID:   return "lastprinted_dtm";
	            case CREATE_DTM_ID:   return "create_dtm";
	            case LAST_SAVE_DTM_ID:   return "lastsave_dtm";
	            case PAGE_COUNT_ID:   return "pagecount";
	            case WORD_COUNT_ID:   return "wordcount";
	            case CHAR_COUNT_ID:   return "charcount";
	            case THUMBNAIL_ID:   return "thumbnail";
	            case APP_NAME_ID:   return "appname";
	            default: return "?";
	        }
	    }
	}

	// --------------------------------------------------------------------------------

	/**
	 * One property of a section: its type, its value and the type flags of
	 * the value.
	 */			
	private final class Property {
		private DocumentSummaryType type = null;
		private Object value = null;
		private int flags = 0;
		
		Property(DocumentSummaryType type){
			this.type = type;
		}
		
		Property(DocumentSummaryType type, Object value, int flags) {
			set(type, value, flags);
		}

		@Override
		public String toString() {
			return type + " = " + value;
		}

		int getTypeId(){
			return type.getId();
		}
		
		private void set(DocumentSummaryType type, Object value, int flags) {
			this.type = type;
			this.value = value;
			this.flags = flags;
		}

		private boolean readValue(LEBufferedRandomAccessFile raf)
		throws IOException {
			int type = raf.readInt32();
			int val_count = 1;
			int size_offset = 0;
			long loop = 0;
		
			// vector flag: the value count follows the type
			if ((type & 0x1000) != 0) {
				val_count = checkedSize(raf, raf.readInt32());
				
				size_offset = size_offset + 4;
				type &= ~0x1000;
			}
			
			int val_size = 0;
			final long start = raf.getPosition();
			for (int i = val_count; i-- > 0; ) {
				switch (type) {
					case  0: val_size = 0; break;
					case  2: val_size = 2; break;
					case  3: val_size = 4; break;
					case  4: val_size = 4; break;
					case  5: val_size = 8; break;
					case  6: val_size = 8; break;
					case  7: val_size = 8; break;
					case 11: val_size = 2; break;
					case 12: break;
					case 30: 
						// Get the length of the string
						loop = raf.getPosition();
						val_size = raf.readInt32();
						size_offset = size_offset + (int)(raf.getPosition() - loop);
						raf.seek(loop);
					break;

					case 31: 
						// Get the length of the string
						loop = raf.getPosition();
						int length = raf.readInt32();
						size_offset = size_offset + (int)(raf.getPosition() - loop);
						raf.seek(loop);
						val_size = checkedSize(raf, ((long) length * 2L) + 4L);
	 					break;

					case  8: 
						loop = raf.getPosition();
						val_size = raf.readInt32();
						size_offset = size_offset + (int)(raf.getPosition() - loop);
						raf.seek(loop);
						break;

					case 64: val_size = 8; break;
					case 65: 
						// Get the length of the string
						loop = raf.getPosition();
						val_size = raf.readInt32();
						size_offset = size_offset + (int)(raf.getPosition() - loop);
						raf.seek(loop);
						break;
					
					case 66: 
						// Get the length of the string
						loop = raf.getPosition();
						val_size = raf.readInt32();
						size_offset = size_offset + (int)(raf.getPosition() - loop);
						raf.seek(loop);
						break;
						
					case 67: 
						loop = raf.getPosition();
						val_size = raf.readInt32();
						size_offset = size_offset + (int)(raf.getPosition() - loop);
						raf.seek(loop);
						break;

					case 68: 
						loop = raf.getPosition();
						val_size = raf.readInt32();
						size_offset = size_offset + (int)(raf.getPosition() - loop);
						raf.seek(loop);
						break;

					case 69: 
						loop = raf.getPosition();
						val_size = raf.readInt32();
						size_offset = size_offset + (int)(raf.getPosition() - loop);
						raf.seek(loop);
						break;

					case 70: 
						loop = raf.getPosition();
						val_size = raf.readInt32();
						size_offset = size_offset + (int)(raf.getPosition() - loop);
						raf.seek(loop);
						break;

					case 71: 
						loop = raf.getPosition();
						val_size = raf.readInt32();
						size_offset = size_offset + (int)(raf.getPosition() - loop);
						raf.seek(loop);
						break;

					case 20: val_size = 8; break;
					case 72: val_size = 16; break;
					default:
						return false;
				}

				//skip over the value
				raf.seek(raf.getPosition() + checkedSize(raf, val_size));
				
				size_offset += val_size;
			}
			
			//go back to the start
			raf.seek(start);

			switch (type) {
				case 2 : 
					value = new Integer(raf.readInt32());
					break;
				case 3 : 
					value = new Integer(raf.readInt32());
					break;
				case 8 : 
				case 66 : 
				case 67 : 
				case 68 : 
				case 69 : 
				case 73 : 
				case 74 : 
					byte[] bytes = new byte[size_offset];
					raf.readFully(bytes, 0, size_offset);

					value = raf.getStringEncoder().decode(bytes);
					break;
				case 4: 
				case 5: 
				case 6: 
					byte[] byte1 = new byte[size_offset];
					raf.readFully(byte1, 0, size_offset);

					value = new Double(new String(byte1));
					break;
				
				case 11 : 
					value = new Boolean(raf.readInt16() != 0);
					break;
				case 64 : 
					long n1 = (long)raf.readInt32();
					long n2 = (long)raf.readInt32();
					
					long high = (n2 << 32);
					long low = n1 & 0x00ffffffffL;
					
					value = new Long((high | low)/10000L);
					break;				
				case 30 : 
					int info = raf.readInt32();
					
					//the terminator is not read
					byte[] byte3 = new byte[checkedSize(raf, info - 1L)];
					raf.readFully(byte3, 0, byte3.length);
					value = new String(byte3);
					break;

				case 31 : 
					int len = raf.readInt32() - 1;

					byte[] byte4 = new byte[checkedSize(raf, len * 2L)];
					raf.readFully(byte4, 0, byte4.length);

					value = raf.getStringEncoder().decode(byte4);
					break;
				case 71 : 
					int size = checkedSize(raf, raf.readInt32());

					byte[] byte5 = new byte[size];
					raf.readFully(byte5, 0, byte5.length);

					value = byte5;
					break;

				case 20: 
				case 72: 
				case 7 : 
				case 12 :	
				default :

					byte[] byte6 = new byte[size_offset];
					raf.readFully(byte6, 0, byte6.length);

					value = raf.getStringEncoder().decode(byte6);
			}			
			
			this.flags = type;//the type without the vector flag
			return true;
		}

		Object getValue(){
			return value;
		}
		
		String getValueString(){
			if (value == null){
				return null;
			}
			if (value instanceof String) {
				return (String)value;
			}
			if (value instanceof Integer) {
				return Integer.toString(((Integer)value).intValue(), 10);
			}
			if (value instanceof Long) { 
				return Long.toString(((Long)value).longValue(), 10);
			}
			return value.toString();
		}
		
		String getValueDateText(){
			if (value instanceof Long){
				Date date = toDate(((Long)value).longValue());
				if(date != null) {
					return date.toString();
				} else {
					return "";
				}
			} else {
				return null;
			}
		}
		
		Date getValueDate(){
			if (value instanceof Long){
				return toDate(((Long)value).longValue());
			} else {
				return null;
			}
		}		
		
		/**
		 * Writes the type flags, the value and the padding up to the next
		 * DWORD boundary.
		 */
		public boolean writeTo(LEBufferedRandomAccessFile raf)
			throws IOException {

			int fullSize = 0;
			int size = 0;
			int loopCount = 1;
			int type = flags;
			Object value = this.value;
			int dataSize = 0;
			byte[] buffy = new byte[] {'\0'};
			
			if ((type & 0x1000) != 0) {
				loopCount = dataSize;
				fullSize = 4;
				dataSize += fullSize;
				type &= ~0x1000;
			}
			
			switch (type) {
				case 8: case 66 : case 67 : case 68 : case 69 : case 73 : case 74 : 
					if ((flags & 0x1000) != 0)
					{
						dataSize = ((Integer)value).intValue() + 4;
					}
				break;
			}
			
			
			for (int i = loopCount; i-- > 0; ) {
				switch (type) {
					case  0: size = 0; break;
					case  2: size = 2; break;
					case  3: size = 4; break;
					case  4: size = 4; break;
					case  5: size = 8; break;
					case  6: size = 8; break;
					case  7: size = 8; break;
					case 11: size = 2; break;
					case 12: break;
					case 30:
					case 31:
						size = ((String)value).length() + 1;
						size = size * 2;
						size = 4 + size;
						break;
					case 8: case 65: case 66:
					case 67: case 68: case 69: case 70:
						size = 4 + ((String)value).length() ;
						break;
					case 64: size = 8; break;
					case 71: size = 4 + ((byte[])value).length; break;

					case 20: size = 8; break;
					case 72: size = 16; break;
					default:
						return false;
				}

				dataSize = dataSize + size;
				fullSize = fullSize + size;
			}
			
			raf.writeInt32(flags);
			writeValue(raf, this.value, flags, fullSize);
			
			size = (((fullSize + 3) >> 2) << 2) - fullSize;
			
			for (int i = size; i-- > 0;) {
				// pad with zero bytes
				raf.writeBytes(buffy, 0, buffy.length);
			}	//for
			
			return true;
		}	//writeTo
		
		
		private boolean writeValue(LEBufferedRandomAccessFile fyle, Object value, 
		int type, int datasize)
		throws IOException {
			byte[] byte_data = null;
			int propSize = 0;
			long longVal = 0;
			
			switch (type) {
				case 2 : 
					fyle.writeUInt16(((Integer)value).intValue());
					break;
				case 3 : 
					fyle.writeInt32(((Integer)value).intValue());
					break;
				
				case 4: case 5: case 6: 
					byte_data = ((Double)value).toString().getBytes(); 
					fyle.writeBytes(byte_data, 0, byte_data.length);
					break;
				
				case 11 : 
					propSize = ((Boolean)value).booleanValue() ? 1 : 0 ;
					fyle.writeInt16(propSize);
					break;
				
				case 64 : 
					longVal = ((Long)value).longValue();					
					longVal = longVal * 10000L;
					
					int n1 = (int)(longVal);
					int n2 = (int)(longVal >>> 32);
					
					fyle.writeInt32(n1);
					fyle.writeInt32(n2);
					break;

				case 31 : 
					byte[] copy = LEStringEncoder.encode((String)value);					
					byte[] copy2 = new byte[copy.length];
					System.arraycopy(copy, 0, copy2, 0, copy.length);
					fyle.writeInt32((((String)value).length() + 1));
					fyle.writeBytes(copy2, 0, copy2.length);
	 				break;

				case 71 : //the raw bytes with their length
					byte_data = (byte[])value;
					fyle.writeInt32(byte_data.length);
					fyle.writeBytes(byte_data, 0, byte_data.length);
					break;

				case 7 : 
				case 12 :					
				default :
					byte_data = ((String)value).toString().getBytes();
					byte[] buffy = new byte[datasize];					 
					System.arraycopy(byte_data, 0, buffy, 0, byte_data.length);
					fyle.writeInt32(((String)value).length() + 1);
					fyle.writeBytes(buffy, 0, buffy.length);
			}
			return true;
		}

	}

	/**
	 * Returns the given size read from the stream, after making sure that it
	 * is not negative and does not reach past the end of the stream.
	 */
	private static int checkedSize(LEBufferedRandomAccessFile raf, long size) throws IOException {
		if (size < 0 || size > raf.length() - raf.getPosition()) {
			throw new IOException("Invalid size in summary information stream: " + size);
		}
		return (int) size;
	}

	/**
	 * Converts milliseconds since the Windows epoch to a java Date object.
	 * Zero stands for no date.
	 */
	Date toDate(long microsoftTime) {
		if(microsoftTime == 0) {
			return null;
		} else {
			return new Date(microsoftTime - EPOCH_OFFSET_MILLIS);
		}
	}
	
	/**
	 * The difference between the Windows and the Java epoch, in milliseconds.
	 */
	private static final long EPOCH_OFFSET_MILLIS = computeEpochOffset();

	private static long computeEpochOffset() {
			Calendar nominalWinCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			nominalWinCal.clear();
			nominalWinCal.set(1601, Calendar.FEBRUARY, 1, 0, 0, 0);
		
			Calendar nominalJavaCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			nominalJavaCal.clear();
			nominalJavaCal.set(1970, Calendar.FEBRUARY, 1, 0, 0, 0);
	
			if (JREInfo.isJava14OrLater()) {
				return(nominalJavaCal.getTimeInMillis() - nominalWinCal.getTimeInMillis());
			} else {
				return(nominalJavaCal.getTime().getTime() - nominalWinCal.getTime().getTime());
			}
	}

}
