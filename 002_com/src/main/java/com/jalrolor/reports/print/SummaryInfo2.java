/*
 * Reads, edits and writes an OLE summary-information property set that is kept as a stream inside
 * a POI directory. SummaryInfo2 holds one SectionList, which is a header plus its sections. Every
 * public accessor goes through the one Section2 that is found or created for FORMAT_ID, and that
 * section holds PropertyValue entries keyed by PropertyId code. saveTo serializes the list into a
 * temporary StorageStream and copies the bytes into a new document entry; loadFrom parses the
 * stream back and replaces the in-memory section. Dates are held as Java milliseconds shifted by
 * EPOCH_OFFSET and are turned into 100-nanosecond units only on write.
 */
package com.jalrolor.reports.print;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.print.io.StorageStream;
import com.jalrolor.reports.print.io.StorageUtil;
import com.jalrolor.reports.print.io.TempFile;
import com.jalrolor.reports.print.io.UnicodeUtil;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Utility class to parse, maintain, and serialize the contents of
 * the SummaryInformation OLE property set stream.
 */
public class SummaryInfo2
{
	/**
	 * Name of the stream entry, including its leading control character; saveTo and loadFrom use
	 * it as the document name, and the temp-file prefix drops that first character with
	 * substring(1).
	 */
	static final String SUMMARY_INFORMATION_NAME = "\005SummaryInformation";

	/**
	 * Sixteen-byte class id that is written into the property-set header and used as the format id
	 * of the one section all accessors work on.
	 */
	static final ClassId FORMAT_ID = new ClassId( new byte[] 
	{
		(byte)0xE0, (byte)0x85, (byte)0x9F, (byte)0xF2,
		(byte)0xF9, (byte)0x4F, (byte)0x68, (byte)0x10,
		(byte)0xAB, (byte)0x91, (byte)0x08, (byte)0x00,
		(byte)0x2B, (byte)0x27, (byte)0xB3, (byte)0xD9
	});
	
	/**
	 * Header plus section list that saveTo serializes and loadFrom overwrites.
	 */
	private SectionList propertySet = new SectionList();
	/**
	 * The section every getter and setter reads or writes; the constructor creates it and loadFrom
	 * replaces it with the section parsed from the stream.
	 */
	private Section2 section = null;
	/**
	 * Wall-clock milliseconds at which the current edit session began; only markEditStart sets it,
	 * and the edit-time methods subtract it from the current time.
	 */
	private long startTime;

	final static int PROPERTY_SET_HEADER_SIZE = 4;
	final static int BYTE_ORDER_MARK_SIZE = 2;
		
	/**
	 * Builds a new set with one section whose properties are added in the order of the calls
	 * below, which is also the order they are later written. Each has an empty or zero default, so
	 * string getters return "" and date getters return null until real values are set.
	 */
	public SummaryInfo2()
	{
		propertySet.setByteOrder(0);
		propertySet.setFormatVersion(0);
		propertySet.setClassId(SummaryInfo2.FORMAT_ID);

		// add properties for a 'Section' into property set:
		section = propertySet.getOrCreateSection(FORMAT_ID);
		// The code page is stored with type 2, which writeTypedValue writes as a short, so
		// writeValue then pads 2 bytes to reach a 4-byte boundary.
		section.setProperty( PropertyId.CODEPAGE, new Integer(65001), 2 );
		setTitle("");
		setSubject("");
		setAuthor("");
		setKeywords("");
		setComments("");
		setTemplate("");
		setLastAuthor("");
		setStringProperty(PropertyId.REVISION_NUMBER, "0");
		// Zero is the value toDate treats as undefined, so the three date properties start out
		// returning null, and the edit time starts from zero milliseconds.
		Long ll = 0L;
		section.setProperty( PropertyId.EDIT_TIME, ll, 64 );
		section.setProperty( PropertyId.LAST_PRINTED, ll, 64 );
		section.setProperty( PropertyId.LAST_SAVE_TIME, ll, 64 );
		section.setProperty( PropertyId.CREATE_TIME, ll, 64 );
		setPageCount(0);
		setWordCount(0);
		setCharCount(0);
		setAppName("");
	}

	public boolean setTitle(String s) {
		return setStringProperty(PropertyId.TITLE, s);
	}
	public String getTitle() {
		return getStringProperty(PropertyId.TITLE);
	}
	public boolean setSubject(String s) {
		return setStringProperty(PropertyId.SUBJECT, s);
	}
	public String getSubject() {
		return getStringProperty(PropertyId.SUBJECT);
	}
	public boolean setAuthor(String s) {
		return setStringProperty(PropertyId.AUTHOR, s);
	}
	public String getAuthor() {
		return getStringProperty(PropertyId.AUTHOR);
	}
	public boolean setKeywords(String s) {
		return setStringProperty(PropertyId.KEYWORDS, s);
	}
	public String getKeywords() {
		return getStringProperty(PropertyId.KEYWORDS);
	}
	public boolean setComments(String s) {
		return setStringProperty(PropertyId.COMMENTS, s);
	}
	public String getComments() {
		return getStringProperty(PropertyId.COMMENTS);
	}
	public boolean setTemplate(String s) {
		return setStringProperty(PropertyId.TEMPLATE, s);
	}
	public String getTemplate() {
		return getStringProperty(PropertyId.TEMPLATE);
	}
	public boolean setLastAuthor(String s) {
		return setStringProperty(PropertyId.LAST_AUTHOR, s);
	}
	public String getLastAuthor() {
		return getStringProperty(PropertyId.LAST_AUTHOR);
	}

	/**
	 * Parses the stored text in base 10, adds one and stores the result as text, for example "0"
	 * becomes "1"; non-numeric text makes Integer.parseInt throw NumberFormatException.
	 */
	boolean incrementRevisionNumber() {
		String s = getRevisionNumberText();
		int a = Integer.parseInt(s, 10);
		a++;
		Integer i = a;
		s = i.toString();
		return setStringProperty(PropertyId.REVISION_NUMBER, s);
	}
	public void setRevisionNumber(int v) {
		Integer i = v;
		String s = i.toString();
		setStringProperty(PropertyId.REVISION_NUMBER, s);
	}
	public String getRevisionNumberText() {
		return getStringProperty(PropertyId.REVISION_NUMBER);
	}
	/**
	 * Throws NumberFormatException if the stored revision text is not a base-10 integer.
	 */
	public int getRevisionNumber() {
		return Integer.parseInt(getRevisionNumberText(), 10);
	}

	/**
	 * Must be called before addElapsedEditTime or getElapsedEditMinutes; otherwise startTime is
	 * still 0 and the whole time since 1970 is counted as editing time.
	 */
	void markEditStart() {
		startTime = new Date().getTime();
	}
	/**
	 * Adds the time since markEditStart to the stored EDIT_TIME, which is plain milliseconds with
	 * no EPOCH_OFFSET. The caller has to restart the timer afterwards, or the same span is counted
	 * again on the next call.
	 */
	boolean addElapsedEditTime() {
		long t = (new Date()).getTime() - startTime;
		Long existingDuration = (Long)(((PropertyValue)section.getProperty(PropertyId.EDIT_TIME))).getValue();
		t += existingDuration.longValue();
		return section.setProperty( PropertyId.EDIT_TIME, t, 64 );
	}
	public void setEditTime(long v) {
		section.setProperty( PropertyId.EDIT_TIME, v, 64 );
	}
	/**
	 * @return String formatted as 'nn min' (where nn is an integer)
	 */
	public String getEditTimeText() {
		// Joins the whole minutes, a space and the localized "min" word for the default locale.
		String s = (Integer.toString(getElapsedEditMinutes(), 10)) + ' ';
		s += LocaleStrings.get( Locale.getDefault(), "min" ); // $NON-NLS-1$
		return s;
	}
	/**
	 * Counts both the stored total and the session still running, without storing anything.
	 */
	public int getElapsedEditMinutes() {
		long t = (new Date()).getTime() - startTime;
		Long existingDuration = (Long)(((PropertyValue)section.getProperty(PropertyId.EDIT_TIME))).getValue();
		t += existingDuration.longValue();
		// Whole minutes, truncated: for example, a stored 90000 ms plus 30000 ms running gives
		// 120000 / 1000 / 60 = 2.
		return (int)((t/1000.0)/60.0);
	}
	/**
	 * Stored total only, in milliseconds; the running session is not included.
	 */
	public long getEditTime() {
		Long existingDuration = (Long)(((PropertyValue)section.getProperty(PropertyId.EDIT_TIME))).getValue();
		return existingDuration.longValue();
	}
	
	boolean setLastPrintedNow() {
		// Date properties are stored as Java milliseconds plus EPOCH_OFFSET; toDate removes the
		// offset again when they are read.
		Long t = (new Date()).getTime() + EPOCH_OFFSET;
		return section.setProperty( PropertyId.LAST_PRINTED, t, 64 );
	}
	public void setLastPrinted(Date d) {
		Long t = d.getTime() + EPOCH_OFFSET;
		section.setProperty( PropertyId.LAST_PRINTED, t, 64 );
	}
	public Date getLastPrinted() {
		return getDate(PropertyId.LAST_PRINTED);
	}
	public String getLastPrintedText() {
		return getDateText(PropertyId.LAST_PRINTED);
	}

	public boolean setCreateTime( Date d ) {
		Long t = d.getTime() + EPOCH_OFFSET;
		return section.setProperty( PropertyId.CREATE_TIME, t, 64 );
	}
	boolean setCreateTimeNow() {
		Long t = (new Date()).getTime() + EPOCH_OFFSET;
		return section.setProperty( PropertyId.CREATE_TIME, t, 64 );
	}
	
	public String getCreateTimeText() {
		return getDateText(PropertyId.CREATE_TIME);
	}
	public Date getCreateTime() {
		return getDate(PropertyId.CREATE_TIME);
	}
	/**
	 * Converts CREATE_TIME only, and returns null when the value is not a Long or is 0, which
	 * counts as undefined.
	 */
	public DateTimeValue toDateTimeValue()
	{
		Object oo = ((PropertyValue)section.getProperty(PropertyId.CREATE_TIME)).getValue();
		if (oo instanceof Long)
		{
			Date d = toDate(((Long)oo).longValue());
			if (d!=null)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				return DateTimeValue.fromCalendar(cal);
			}
		}
		return null;
	}

	/**
	 * Only the three date codes produce a Date; any other id, or a property that is missing, gives
	 * null.
	 */
	private Date getDate(PropertyId propertyId) {
		Object oo = section.getProperty( propertyId );
		if ( oo instanceof PropertyValue )
		{
			switch (propertyId.getCode())
			{
				case PropertyId.LAST_PRINTED_CODE:
				case PropertyId.CREATE_TIME_CODE:
				case PropertyId.LAST_SAVE_TIME_CODE:
					return ((PropertyValue)oo).getDate();
				default:
					return null;
			}
		}
		return null;
	}

	boolean setLastSaveNow() {
		Long t = (new Date()).getTime() + EPOCH_OFFSET;
		return section.setProperty( PropertyId.LAST_SAVE_TIME, t, 64 );
	}
	public String getLastSaveText() {
		return getDateText(PropertyId.LAST_SAVE_TIME);
	}
	public void setLastSave(Date d) {
		Long t = d.getTime() + EPOCH_OFFSET;
		section.setProperty( PropertyId.LAST_SAVE_TIME, t, 64 );
	}
	public Date getLastSave() {
		return getDate(PropertyId.LAST_SAVE_TIME);
	}

	boolean setPageCount(int n) {
		return setIntProperty(PropertyId.PAGE_COUNT, n);
	}
	/**
	 * Returns null, not "", when the property is missing; a present Integer is formatted in base
	 * 10.
	 */
	public String getPageCountText() {
		return getRawStringProperty(PropertyId.PAGE_COUNT);
	}

	public boolean setWordCount(int n) {
		return setIntProperty(PropertyId.WORD_COUNT, n);
	}
	/**
	 * Throws if WORD_COUNT is missing or does not hold an Integer; the constructor and
	 * setWordCount store it as an Integer.
	 */
	public int getWordCount() {
		return ((Integer)(((PropertyValue)section.getProperty(PropertyId.WORD_COUNT))).getValue()).intValue();
	}
	public String getWordCountText() {
		return getRawStringProperty(PropertyId.WORD_COUNT);
	}

	boolean setCharCount(int n) {
		return setIntProperty(PropertyId.CHAR_COUNT, n);
	}
	public String getCharCountText() {
		return getRawStringProperty(PropertyId.CHAR_COUNT);
	}

	public boolean setAppName(String s) {
		return setStringProperty(PropertyId.APP_NAME, s);
	}
	public String getAppName() {
		return getStringProperty(PropertyId.APP_NAME);
	}

	/**
	 * Returns false for a null target or when writing the set fails; otherwise the whole
	 * serialized set becomes a new document named SUMMARY_INFORMATION_NAME under the target.
	 */
	boolean saveTo( DirectoryEntry target ) throws IOException {
		if ( target == null )
			return false;
		// The set is first built in a temporary file stream, because SectionList.write seeks
		// backwards to fill in offset tables after the data has been written.
		TempFile tempFile = new TempFile( "JRC" + SUMMARY_INFORMATION_NAME.substring(1), ".tmp" ); //$NON-NLS-1$
		StorageStream tempStream = new StorageStream( tempFile.getPath() );
		if ( tempStream != null ) {
			try	{
				// A false result here still runs the finally block, so the temporary file is
				// removed on every path.
				if ( !propertySet.write(tempStream) )
					return false;
				// Everything written so far is read back from position 0 into one buffer; the
				// stream length must fit in an int for intValue to size the array.
				Long size = Long.valueOf(tempStream.length());
				byte[] buf = new byte[size.intValue()];
				tempStream.seek(0L);
				tempStream.readFully(buf);
				ByteArrayInputStream inBuf = new ByteArrayInputStream(buf);
				// createDocument receives the bytes through a ByteArrayInputStream.
				target.createDocument(SummaryInfo2.SUMMARY_INFORMATION_NAME, inBuf);
			} finally {
				tempFile.delete();
				tempStream.close();
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns false for a null source, when no stream can be opened or when parsing fails. On
	 * success, all values the constructor or setters put in place are dropped, because
	 * SectionList.read clears the existing sections first.
	 */
	boolean loadFrom( DirectoryEntry source ) throws FileNotFoundException, IOException {
		if ( source == null )
			return false;

		StorageUtil.OpenOptions openOptions = new StorageUtil.OpenOptions();
		openOptions.create = false;
		openOptions.settings.validate = false;
		TempFile tempFile = new TempFile( "JRC" + SUMMARY_INFORMATION_NAME.substring(1), ".tmp" ); //$NON-NLS-1$
		StorageStream tempStream = null;
		try {
			// Opens the existing stream without creating it and with validation off, copying it
			// through the temp file.
			tempStream = StorageUtil.openStream( source, SUMMARY_INFORMATION_NAME, 0, openOptions, tempFile );
			if ( tempStream != null ) {
				if ( !propertySet.read(tempStream) )
					return false;
				// The active section becomes the parsed section whose format id equals FORMAT_ID.
				section = propertySet.findSection(FORMAT_ID);
				return true;
			}
		} finally {
			tempFile.delete();
			if ( tempStream != null )
				tempStream.close();
		}
		return false;
	}

	/**
	 * @param thumbnail thumbnail data stored as clipboard data; null removes the property
	 */
	public boolean setThumbnail(byte[] thumbnail)
	{		
		// A null argument removes the property and reports true; a missing property makes the
		// removal a no-op.
		if (thumbnail == null)
		{
			section.removeProperty( PropertyId.THUMBNAIL );
		}
		else
		{
			return section.setProperty( PropertyId.THUMBNAIL, thumbnail, 71 ); // 71 (0x47) is VT_CF
		}
		return true;
	}

	public byte[] getThumbnail()
	{
		// Returns the stored bytes as they are, or null when no thumbnail was set or loaded.
		PropertyValue pv = (PropertyValue)section.getProperty( PropertyId.THUMBNAIL );
		if (pv != null)
		{
			return (byte[])pv.getValue();
		}
		return null;
	}
	
	/**
	 * Type 31 is the wide-string type, written as a character count that includes the terminator,
	 * followed by the encoded text.
	 */
	private boolean setStringProperty(PropertyId propertyId, String aProperty) {
		return section.setProperty( propertyId, aProperty, 31 );
	}
	/**
	 * Missing properties read as "" here, while getRawStringProperty gives null for the same case.
	 */
	private String getStringProperty(PropertyId propertyId) {
		Object oo = section.getProperty( propertyId );
		if ( oo instanceof PropertyValue )
			return ((PropertyValue)oo).getStringValue();
		return "";
	}
	/**
	 * Page, word and character counts are all stored through this method as Integers of type 3.
	 */
	private boolean setIntProperty(PropertyId propertyId, int aProperty) {
		return section.setProperty( propertyId, Integer.valueOf(aProperty), 3 ); // 3 is VT_I4  - signed integer
	}
	private String getRawStringProperty(PropertyId propertyId) {
		Object oo = section.getProperty( propertyId );
		if ( oo instanceof PropertyValue )
			return ((PropertyValue)oo).getStringValue();
		return null;
	}
	/**
	 * Formats the date with Date.toString in the default time zone; it returns "" for the
	 * undefined value 0 and null for other property ids, a missing property or a value that is not
	 * a Long.
	 */
	private String getDateText(PropertyId propertyId) {
		Object oo = section.getProperty( propertyId );
		if ( oo instanceof PropertyValue )
		{
			switch (propertyId.getCode())
			{
				case PropertyId.LAST_PRINTED_CODE:
				case PropertyId.CREATE_TIME_CODE:
				case PropertyId.LAST_SAVE_TIME_CODE:
					return ((PropertyValue)oo).getDateText();
				default:
					return null;
			}
		}
		return null;
	}

	/**
	 * Prepares a new document: it starts the edit timer, stamps the creation time, sets the page
	 * count to 1 and sets the application name.
	 */
	void initNew() {
		markEditStart();
		setCreateTimeNow();
		setPageCount(1);
		setAppName("Crystal Reports");
	}

	/**
	 * The order matters: the elapsed time is added before markEditStart resets the timer, so the
	 * session that just ended is counted once and the next session starts from zero.
	 */
	void saveUpdate() {
		setLastSaveNow();
		incrementRevisionNumber();
		setLastAuthor( getAuthor() );
		addElapsedEditTime();
		markEditStart();
		setAppName("Crystal Reports");
	}

	/**
	 * Property-set container: a header plus the sections, kept in insertion order.
	 */
	private final class SectionList {

		private Header header = new Header();
		private LinkedList entries = new LinkedList();

		private void setByteOrder(int n) {
			header.formatVersion = n;
		}
		private void setFormatVersion(int n) {
			header.osVersion = n;
		}
		/**
		 * Fields are written in declaration order except sectionCount, which write emits after the
		 * class id.
		 */
		private final class Header
		{
			public int byteOrder		= 0xFFFE;
			public int formatVersion	= 0;
			public int osVersion		= 0;
			public int sectionCount		= 0;					
			public ClassId classId		= null;
		}
		private void setClassId( ClassId aClassId ) {
			header.classId = aClassId;
		}
		/**
		 * Returns the first section with this format id, or appends a new empty one and counts it
		 * in the header.
		 */
		private Section2 getOrCreateSection( ClassId formatId ) {
			Section2 section = findSection( formatId );
			if ( section != null )
				return section;
			section = new Section2( formatId );
			addSection(section);
			return section;
		}
		/**
		 * Keeps header.sectionCount equal to entries.size(); write relies on this count to know
		 * how many sections to write.
		 */
		private void addSection( Section2 section ) {
			entries.addLast( section );
			header.sectionCount++;
		}
		/**
		 * Compares format ids with ClassId.equals and returns the first match, or null when no
		 * section matches.
		 */
		private Section2 findSection( ClassId formatId ) {
			int size = entries.size();
			Object oo;
			for ( int i=0; i<size; i++ ) {
				oo = entries.get(i);
				if ( oo instanceof Section2 ) {
					if ( ((Section2)oo).formatId.equals(formatId) )
						return (Section2)oo;
				}
			}
			return null;
		}
		/**
		 * Layout: a 28-byte header (2+2+4+16+4), then one 20-byte reference per section, then the
		 * section bodies. Each body is written first, then the writer seeks back to fill in its
		 * reference and returns to the end of the body.
		 */
		private boolean write(StorageStream outStr) throws IOException {
			outStr.writeShort( header.byteOrder );
			outStr.writeShort( header.formatVersion );
			outStr.writeInt( header.osVersion );
			byte[] tmp = header.classId.toByteArray();
			outStr.write( tmp, 0, tmp.length );
			outStr.writeInt( header.sectionCount );
			// With no sections only the header is written; this is logged but still counts as
			// success.
			if ( entries.isEmpty() ) {
				Logger.getLogger( "com.jalrolor.reports.D.A" ).error( "Warning: Wrote empty property set." );
				return true; // not an error...
			}
			SectionRef refs = new SectionRef();
			int refsPos = (int)outStr.getPosition();
			// Skips past the reference table; for one section the header ends at 28, so the first
			// body starts at 48.
			int sectionPos = refsPos + (refs.getSize() * header.sectionCount);
			outStr.seek( sectionPos );
			sectionPos = (int)outStr.getPosition();
			Object oo = null;
			Section2 section;
			int i = header.sectionCount;
			// Sections are taken from last to first, so the reference table lists them in reverse
			// of insertion order.
			while ( i-- > 0 ) {
				oo = entries.get(i);
				section = (Section2)oo;
				if ( !section.write(outStr) )
					return false;
				long pos = outStr.getPosition();
				refs.formatId = section.formatId;
				// Offsets count from the start of the stream, because sectionPos is an absolute
				// stream position.
				refs.offset = sectionPos;
				outStr.seek( refsPos );
				tmp = refs.formatId.toByteArray();
				outStr.write( tmp, 0, tmp.length );
				outStr.writeInt( refs.offset );
				refsPos = (int)outStr.getPosition();
				// The next section body starts where this one ended.
				sectionPos = (int)pos;
				outStr.seek( pos );
			}
			return true;
		}
		/**
		 * Clears the current sections, reads the header from position 0, then follows each 20-byte
		 * reference to its section body.
		 */
		private boolean read(StorageStream inStr) throws IOException {
			if ( header.sectionCount > 0 || entries.size() > 0 )
				clear();
			SectionRef refs = new SectionRef();
			byte[] tmp;
			long startPos = inStr.getPosition();
			// The header is always read from the start of the stream; startPos is only added to
			// the section offsets.
			inStr.seek(0L);
			header.byteOrder = inStr.readShort();
			header.formatVersion = inStr.readShort();
			header.osVersion = inStr.readInt();
			tmp = new byte[16];
			inStr.read( tmp, 0, 16 );
			header.classId = new ClassId( tmp );
			header.sectionCount = inStr.readInt();
			// Rejects a negative count, and a count larger than the bytes that remain, before
			// looping on it.
			checkLength( inStr, header.sectionCount );
			Section2 section;
			int i = header.sectionCount;
			while ( i-- > 0 ) {
				tmp = new byte[16];
				inStr.read( tmp, 0, 16 );
				refs.formatId = new ClassId( tmp );
				refs.offset = inStr.readInt();
				// Each section is parsed at startPos plus its recorded offset.
				inStr.seek( startPos + refs.offset );
				section = new Section2( refs.formatId );
				section.read(inStr, startPos);
				entries.addLast(section);
			}
			return true;
		}
		private void clear() {
			entries.clear();
			header.sectionCount = 0;
		}
		/**
		 * Size 20 is the 16-byte format id plus the 4-byte offset.
		 */
		private final class SectionRef
		{
			public ClassId formatId = null;
			public int     offset	= 0;
			int getSize() {
				return 20;
			}
		}

	}

	/**
	 * One section: an 8-byte header (total size, property count), a table of id/position pairs,
	 * then the values. It also holds a name dictionary with code 0.
	 */
	private final class Section2 {

		private SectionHeader sectionHeader = null;
		private LinkedList properties = null;
		private ClassId formatId = null;
		private String dictionaryName = "";
		/**
		 * Maps PropertyId to names taken from the dictionary; writeDictionary writes its entries
		 * after dictionaryName.
		 */
		private HashMap nameMap = new HashMap();

		private final class SectionHeader
		{
			public int offset	= 0;
			public int count	= 0;
		}

		/**
		 * Starts with no properties and a zero header; the count follows every add and remove.
		 */
		public Section2( ClassId formatId ) {
			sectionHeader = new SectionHeader();
			properties = new LinkedList();
			this.formatId = formatId;
			sectionHeader.offset = 0;
			sectionHeader.count = 0;
		}
		/**
		 * Returns false as soon as any value cannot be written. Positions in the table are
		 * relative to the start of the section, and the header's first field ends up holding the
		 * total size of the section.
		 */
		public boolean write(StorageStream outStr) throws IOException {
			// Makes sure a code-0 dictionary entry exists; if it is missing it is appended at the
			// end, so the dictionary is written after the other properties.
			setProperty( PropertyId.DICTIONARY, null, 0 );
			sectionHeader.offset = 0;
			// The count is taken from the list again rather than trusting the running counter.
			sectionHeader.count = properties.size();
			long sectionPos = outStr.getPosition();
			outStr.writeInt( sectionHeader.offset );
			outStr.writeInt( sectionHeader.count );
			long refsPos = outStr.getPosition();
			PropertyOffset refs = new PropertyOffset();
			// property values follow the table of property offsets
			outStr.seek( sectionHeader.count * refs.getSize() + refsPos );
			long propPos = outStr.getPosition();
			Object oo = null;
			for ( PropertyValue it : (LinkedList<PropertyValue>)properties ) {
				// Code 0 is the dictionary, which is written from dictionaryName and nameMap
				// instead of from the entry's own value.
				if ( it.propertyId.getCode() != 0 ) {
					if ( !it.writeValue(outStr) )
						return false;
				}
				else {
					if ( !writeDictionary(outStr) )
						return false;
				}
				long entrypos = outStr.getPosition();
				// Records where this value began, relative to sectionPos; for the first property
				// this is 8 + 8 × count.
				refs.position = (int)(propPos - sectionPos);
				refs.offset = it.getId();
				outStr.seek( refsPos );
				outStr.writeInt( refs.offset );
				outStr.writeInt( refs.position );
				refsPos = outStr.getPosition();
				propPos = entrypos;
				outStr.seek( propPos );
			}
			// propPos now points just past the last value, so this difference is the full section
			// size, including the header.
			sectionHeader.offset = (int)(propPos - sectionPos);
			outStr.seek( sectionPos );
			outStr.writeInt( sectionHeader.offset );
			outStr.writeInt( sectionHeader.count );
			return true;
		}
		/**
		 * Writes the entry count as a short, then the section name under id 0, then one entry per
		 * nameMap pair.
		 */
		private boolean writeDictionary(StorageStream outStr) throws IOException {
			outStr.writeShort( nameMap.size() );
			if ( !writeDictionaryEntry( outStr, 0, dictionaryName ) )
				return false;
			for ( Map.Entry ent : (Set<Map.Entry>)nameMap.entrySet() ) {
				if ( !writeDictionaryEntry( outStr, ((PropertyId)(ent.getKey())).getCode(), ent.getValue().toString() ) )
					return false;
			}
			return true;
		}
		/**
		 * Writes id and length as shorts, then a zero-filled buffer of 8 + length bytes that
		 * starts with the name's bytes in the default charset.
		 */
		private boolean writeDictionaryEntry(StorageStream outStr, int id, String value) throws IOException {
			DictionaryEntry entry = new DictionaryEntry();
			entry.header.id = id;
			// Counts one byte for the terminator and caps the total at 255; for example, "" gives
			// length 1 and a 9-byte buffer.
			entry.header.length = Math.min( value.length()+1, 255 );
			int alignSize = 8+entry.header.length;
			outStr.writeShort( entry.header.id );
			outStr.writeShort( entry.header.length );
			byte[] tmp = new byte[alignSize];
			System.arraycopy( value.getBytes(), 0, tmp, 0, value.length() );
			outStr.write( tmp, 0, tmp.length );
			return true;
		}

		/**
		 * Replaces the value, id and type of an existing entry in place, so its position in the
		 * write order stays the same; otherwise it appends a new entry. It always returns true.
		 */
		boolean setProperty( PropertyId propertyId, Object aProperty, int type ) {
			PropertyValue pv = findProperty( propertyId );
			if ( pv == null )
				addProperty( new PropertyValue( propertyId, aProperty, type ));
			else
				pv.setValue( propertyId, aProperty, type );
			return true;
		}
		private void addProperty( PropertyValue aProperty ) {
			properties.addLast( aProperty );
			sectionHeader.count++;
		}
		/**
		 * PropertyId does not override equals, so entries are matched by numeric code; the first
		 * match wins.
		 */
		private PropertyValue findProperty( PropertyId propertyId ) {
			int size = properties.size();
			Object oo;
			for ( int i=0; i<size; i++ ) {
				oo = properties.get(i);
				if ( oo instanceof PropertyValue ) {
					if ( ((PropertyValue)oo).getId() == propertyId.getCode() )
						return (PropertyValue)oo;
				}
			}
			return null;
		}
		private Object getProperty( PropertyId propertyId ) {
			return findProperty( propertyId );
		}
		/**
		 * Removes only the first entry with a matching code and lowers the count; if none matches,
		 * nothing changes.
		 */
		private void removeProperty( PropertyId propertyId ) {
			int size = properties.size();
			Object oo;
			for ( int i=0; i<size; i++ ) {
				oo = properties.get(i);
				if ( oo instanceof PropertyValue ) {
					if ( ((PropertyValue)oo).getId() == propertyId.getCode() ) {
						properties.remove(i);
						sectionHeader.count--;
						return;
					}
				}
			}
		}
		/**
		 * Only 932 is remapped, to 942; every other id passes through unchanged.
		 */
		private int mapCodePage(int codepageID)
		{
			switch (codepageID)
			{
				case 932: return 942; // Shift JIS
				default: return codepageID;
			}
		}			
		/**
		 * Looked up again for each property while reading, so the code page only applies to
		 * properties read after the CODEPAGE entry; before that, the platform default charset name
		 * is used.
		 */
		private String getCodePageName() {
			PropertyValue codepage = findProperty( PropertyId.CODEPAGE );
			if (codepage == null)
			{
				return Charset.defaultCharset().name();
			}
			assert (codepage.getValue() instanceof Integer);
			return "CP"+ mapCodePage( ((Integer)codepage.getValue()).intValue() );
		}
		/**
		 * Clears existing properties, then for each table entry seeks to the value and decodes it;
		 * stream padding between values does not matter because every value is reached by its
		 * offset.
		 */
		private boolean read(StorageStream inStr, long startPos) throws IOException {
			PropertyOffset refs = new PropertyOffset();
			if ( sectionHeader.count > 0 || properties.size() > 0 )
				clear();
			long refsPos = 0;
			long sectionPos = inStr.getPosition();
			sectionHeader.offset = inStr.readInt();
			sectionHeader.count = inStr.readInt();
			checkLength( inStr, sectionHeader.count );
			refsPos = inStr.getPosition();
			int i = sectionHeader.count;
			while ( i-- > 0 ) {
				inStr.seek( refsPos );
				refs.offset = inStr.readInt();
				refs.position = inStr.readInt();
				refsPos = inStr.getPosition();
				// The value is at startPos plus the absolute section position plus the relative
				// position from the table.
				inStr.seek( startPos + sectionPos + refs.position );
				// An id of 0 marks the dictionary, which fills dictionaryName and nameMap instead
				// of adding a PropertyValue.
				if ( refs.offset != 0 ) {
					PropertyValue property = new PropertyValue( new PropertyId(refs.offset) );
					property.readValue(inStr, getCodePageName());
					properties.addLast(property);
				}
				else this.readDictionary(inStr);
			}
			return true;
		}
		/**
		 * Size 8 is the 4-byte property id plus the 4-byte position.
		 */
		private final class PropertyOffset
		{
			public int offset		= 0;
			public int position		= 0;			
			int getSize() {
				return 8;
			}
		}

		/**
		 * Reads an int count and then, for each entry, an int id, an int length and that many
		 * bytes decoded with the default charset. The first entry goes to dictionaryName when its
		 * id is 0.
		 */
		boolean readDictionary(StorageStream inStr) throws IOException {
			int count = inStr.readInt();
			checkLength( inStr, count );
			DictionaryEntry entry = new DictionaryEntry();
			byte[] tmp;
			for ( int i=0; i<count; i++ ) {
				entry.header.id = inStr.readInt();
				entry.header.length = inStr.readInt();
				checkLength( inStr, entry.header.length );
				tmp = new byte[entry.header.length];
				inStr.read( tmp, 0, entry.header.length );
				String name = new String(tmp);
				// Only the very first entry can set the section name; later entries with id 0 go
				// to the map like any other entry.
				if ( i == 0 && entry.header.id == 0 )
					dictionaryName = name;
				else addDictionaryEntry( new PropertyId(entry.header.id), name );
			}
			return true;
		}

		private final class DictionaryEntry
		{
			EntryHeader header	= new EntryHeader();
			String      name	= null;
		}

		private final class EntryHeader
		{
			int id				= 0;
			int length			= 0;
		}

		/**
		 * Lowercases the name and stores it under the property id; it returns false without
		 * storing when the lookup on the lowercased name finds an existing value.
		 */
		boolean addDictionaryEntry( PropertyId propertyId, String propertyName ) {
			String lowerCaseName = propertyName.toLowerCase();
			if ( nameMap.get(lowerCaseName) != null )
				return false;
			nameMap.put( propertyId, lowerCaseName );
			return true;
		}

		private void clear() {
			properties.clear();
			sectionHeader.count = 0;
		}

	}

	/**
	 * One typed property: its id, the Java value and the on-disk type code that selects the
	 * encoding used by writeValue and writeTypedValue.
	 */
	private final class PropertyValue {

		private PropertyId propertyId = null;
		private Object value = null;
		private int type = 0;

		PropertyValue( PropertyId propertyId ) {
			this.propertyId = propertyId;
		}
		PropertyValue( PropertyId propertyId, Object value, int type ) {
			this.setValue( propertyId, value, type );
		}
		@Override
		public String toString() {
			return propertyId + " = " + value;
		}
		int getId() {
			return propertyId.getCode();
		}
		private void setValue( PropertyId propertyId, Object value, int type ) {
			this.propertyId = propertyId;
			this.value = value;
			this.type = type;
		}
		/**
		 * Returns false for an unknown type code. A first pass steps over the value or values to
		 * total their byte size in skip; the stream then returns to startPos and the value is
		 * decoded by type.
		 */
		private boolean readValue(StorageStream input, String codePageEncoding) throws IOException {
			final int VT_VECTOR = 0x1000; 
			
			int type = input.readInt();
			int mult = 1; // if type has VT_VECTOR flag this gets overridden below
			int skip = 0;
			// For a vector, a count of elements follows the type, and the flag is cleared so the
			// switches below see the element type.
			if ((type & VT_VECTOR) != 0)
			{
				mult = input.readInt();
				checkLength( input, mult );
				skip += 4;
				type &= (~VT_VECTOR);
			}
			// Position just after the type (and the vector count); the decode pass starts here
			// again.
			long startPos = input.getPosition();
			int len = 0;
			int k = mult;
			// step over the values to find their total size
			while (k-- > 0)
			{
				switch (type) {
				case 0:
					len = 0;
					break;
				case 2:
				case 11:
					len = 2;
					break;
				case 3:
				case 4:
					len = 4;
					break;
				case 5:
				case 6:
				case 7:
				case 20:
				case 64:
					len = 8;
					break;
				case 8:
				case 30: // null-terminated lpstr
				case 65:
				case 66:
				case 67:
				case 68:
				case 69:
				case 70:
				case 71:
				{
					// These types begin with a length DWORD: it is read only to size the value,
					// the 4 bytes are added to skip, and the stream is rewound so the step below
					// covers the payload.
					long savepos = input.getPosition();
					len = input.readInt(); // read a DWORD which indicates length
					skip += input.getPosition() - savepos;
					input.seek(savepos); // reset
					break;
				}
				case 12:
					break;
				case 31: // null-terminated lpwstr
				{
					long savepos = input.getPosition();
					int l = input.readInt(); // read a DWORD which indicates the *character* length
					skip += input.getPosition() - savepos;
					input.seek(savepos); // reset
					// The count is in characters, so for example 5 characters become 10 bytes,
					// plus 4.
					len = (l*2);
					len += 4;
					break;
				}
				case 72:
					len = 16;
					break;
				default:
					return false;
				}
				input.seek( len + input.getPosition() );
				skip += len;
			}
			// Rewinds, so each case below reads its own length prefix where there is one.
			input.seek(startPos);
			switch (type) {
			case 2:
			case 3:
				value = input.readInt();
				break;
			case 4:
			case 5:
			case 6:
			{
				checkLength(input, skip);
				byte[] buf = new byte[skip];
				input.read(buf, 0, skip);
				value = Double.valueOf(new String(buf));
				break;
			}
			case 8:
			case 66:
			case 67:
			case 68:
			case 69:
			case 73:
			case 74:
			{
				checkLength(input, skip);
				byte[] buf = new byte[skip];
				input.read(buf, 0, skip);
				value = input.getTextDecoder().decode(buf);
				break;
			}
			case 11:
			{
				checkLength(input, skip);
				byte[] buf = new byte[skip];
				input.read(buf, 0, skip);
				value = Boolean.valueOf(new String(buf));
				break;
			}
			case 30:
			{
				// Type 30 reads a count that includes the terminator and decodes count minus 1
				// bytes in the section's code page. A count of 0 yields "", and an unsupported
				// charset falls back to the platform default and logs a warning.
				int count = input.readInt() - 1; // discount null terminator
				if (count >= 0) {
					checkLength(input, count);
					byte[] buf = new byte[count];
					input.read(buf, 0, count);
					try
					{
						value = new String(buf, codePageEncoding);
					}
					catch (UnsupportedEncodingException e) // wrong encoding specified or not supported
					{
						value = new String(buf);

						Logger.getLogger("com.jalrolor.reports.D.A").error("Warning: Invalid character encoding (" + codePageEncoding + ") used to load property value.");
					}
				}
				else value = "";

				break;
			}
			case 31:
			{
				// A count of 6 characters including the terminator gives (6 - 1) × 2 = 10 bytes,
				// which decode to 5 characters.
				int count = (input.readInt()-1) *2;
				checkLength(input, count);
				byte[] buf = new byte[count];
				input.read(buf, 0, count);
				value = input.getTextDecoder().decode(buf);
				break;
			}
			case 64:
			{
				// combine low-order word and high-order word, then convert 100-nanosecond units to milliseconds
				int low = input.readInt();
				// For example, high 0 and low 20000 give 20000 / 10000 = 2 ms; the result keeps
				// the EPOCH_OFFSET that the setters added.
				value = ((((long) input.readInt()) << 32) | (low & 0xFFFFFFFFL)) / 10000L;
				break;
			}
			case 71:
			{
				// Clipboard data is a byte count followed by the raw bytes, with nothing trimmed.
				int count = input.readInt();
				checkLength(input, count);
				byte[] buf = new byte[count];
				input.read(buf, 0, count);
				value = buf;
				break;
			}
			default:
			{
				checkLength(input, skip);
				byte[] buf = new byte[skip];
				input.read(buf, 0, skip);
				value = input.getTextDecoder().decode(buf);
				break;
			}
			}
			this.type = type;

			return true;
		}	
		Object getValue() {
			return value;
		}
		/**
		 * Strings are returned as they are, Integer and Long values are formatted in base 10, and
		 * other objects use toString; a null value throws.
		 */
		String getStringValue() {
			if ( value instanceof String )
				return (String)value;
			else if ( value instanceof Integer )
				return Integer.toString( ((Integer) value).intValue(), 10 );
			else if ( value instanceof Long )
				return Long.toString( ((Long)value).longValue(), 10 );
			return value.toString();
		}
		/**
		 * Returns null when the value is not a Long and "" when it is 0, the undefined value;
		 * otherwise it uses Date.toString in the default time zone.
		 */
		String getDateText() { // Assumes value is a Long representation of FILETIME
			if ( value instanceof Long )
			{
				Date d = toDate(((Long)value).longValue());
				if (d!=null)
				{
					return d.toString(); 
				}
				return "";
			}
			return null;
		}
		Date getDate() { // Assumes value is a Long representation of FILETIME
			if ( value instanceof Long )
				return toDate(((Long)value).longValue());
			return null;
		}
		
		/**
		 * Works out in totalFlagsSize how many bytes the value occupies after its type DWORD,
		 * writes the type and the value, then pads with zero bytes up to a multiple of 4. It
		 * returns false for an unknown type code.
		 */
		public boolean writeValue(StorageStream outStr) throws IOException {
			int size			= 0;
			int totalFlagsSize	= 0;
			int type 			= this.type;
			int mult 			= 1;
			Object oo 			= value;
			int totalLength		= 0;
			byte[] nullTerminator = new byte[] { 0 };
			final int VT_VECTOR = 0x1000;
			if ((type & VT_VECTOR) != 0)
			{
				mult = totalLength;
				totalLength += (totalFlagsSize = 4);
				type &= (~VT_VECTOR);
			}
			switch (type) {
			case 8:
			case 66:
			case 67:
			case 68:
			case 69:
			case 73:
			case 74:
				if ((this.type & VT_VECTOR) != 0)
				{
					totalLength = ((Integer)oo).intValue() + 4;
				}
				break;
			default:
				break;
			}
			// The size of each element per type: for example, a 3-character type-31 string takes 4
			// + 2 × (3 + 1) = 12 bytes, and a type-64 time takes 8.
			while (mult-- > 0)
			{
				switch (type) {
				case 0:
					size = 0;
					break;
				case 2:
				case 11:
					size = 2;
					break;
				case 3:
				case 4:
					size = 4;
					break;
				case 5:
				case 6:
				case 7:
				case 20:
				case 64:
					size = 8;
					break;
				case 8:
				case 65:
				case 66:
				case 67:
				case 68:
				case 69:
				case 70:
					size = 4 + ((String) oo).length();
					break;
				case 12:
					break;
				case 30:
				case 31:
					size = 4 + (2 * (((String)oo).length() + 1)); // +1 for null
					break;
				case 71:
					size = 4 + ((byte[])oo).length; // no null
					break;
				case 72:
					size = 16;
					break;
				default:
					return false;
				}
				totalLength += size;
				totalFlagsSize += size;
			}
			// The stored type is written as it is, including any vector flag.
			outStr.writeInt( this.type );
			writeTypedValue( outStr, value, this.type, totalFlagsSize );
			// pad to a 4-byte boundary
			int align = totalFlagsSize + 3;
			// Rounds up to a multiple of 4: for a 2-byte short, (2 + 3) >> 2 << 2 = 4, so 2 zero
			// bytes follow; for 12 bytes no padding is written.
			align >>= 2;
			align <<= 2;
			align -= totalFlagsSize;
			while (align-- > 0) {
				outStr.write( nullTerminator, 0, nullTerminator.length );
			}
			return true;
		}
		/**
		 * Writes only the value bytes; the type DWORD has already been written by writeValue.
		 */
		private boolean writeTypedValue( StorageStream outStr, Object value, int type, int totalFlagSize ) throws IOException {
			Object oo = null;
			switch (type) {
			case 2: // Integer
				outStr.writeShort( ((Integer)value).intValue() );
				break;
			case 3:
				outStr.writeDword( ((Integer)value).intValue() );
				break;
			case 4:
			case 5:
			case 6:
			{
				byte[] buf = ((Double)value).toString().getBytes();
				outStr.write( buf, 0, buf.length );
				break;
			}
			case 11: // Boolean
				outStr.writeUShort( ((Boolean)value).booleanValue() ? 1 : 0 );
				break;
			case 31:
			{
				// The count written is the character count plus 1; the bytes come from
				// UnicodeUtil.encode.
				byte[] temp = UnicodeUtil.encode( (String)value );
				byte[] buf = new byte[temp.length];
				System.arraycopy( temp, 0, buf, 0, temp.length );
				outStr.writeDword( ((String)value).length() + 1 );
				outStr.write( buf, 0, buf.length );
				break;
			}
			case 64:
			{
				// Milliseconds become 100-nanosecond units; for example, 2 ms becomes 20000. The
				// low 32 bits are written before the high 32 bits, which is the order readValue
				// recombines them in.
				long ll = ((Long)value) * 10000L;

				int loword = (int)ll;
				int hiword = (int)(ll >>> 32);

				outStr.writeInt(loword);
				outStr.writeInt(hiword);
				break;
			}
			case 71:
			{
				byte[] buf = (byte[])value;
				outStr.writeDword( buf.length );
				outStr.write( buf, 0, buf.length );
				break;
			}
			default:
			{
				// The string bytes are copied into a zero-filled buffer of totalFlagSize bytes, so
				// any room past the text is written as zeros.
				byte[] buf = ((String)value).toString().getBytes();
				byte[] tmp = new byte[totalFlagSize];
				System.arraycopy( buf, 0, tmp, 0, buf.length );
				// char counted, one additional for null
				outStr.writeDword( ((String)value).length() + 1 );
				outStr.write( tmp, 0, tmp.length );
				break;
			}
			}
			return true;
		}
	}

	/**
	 * Converts a value in milliseconds since 1601 to a Date.
	 */
	Date toDate(long val) {
		// Undefined dates are stored as 0, so the offset is not subtracted for them.
		if ( val == 0 ) return null; // 0 means undefined
		return new Date(val - EPOCH_OFFSET);
	}

	/**
	 * Ensures a length or count read from the stream fits in the bytes that remain.
	 */
	private static void checkLength(StorageStream stream, long length) throws IOException {
		// Throws for a negative length or one longer than the bytes that remain; for example, a
		// length of 100 with 30 bytes left is rejected before any array is allocated.
		if ( length < 0 || length > stream.length() - stream.getPosition() )
			throw new IOException("Invalid length in property set stream: " + length);
	}

	/**
	 * Milliseconds between the two calendar points built below; setters add it to Java times and
	 * toDate subtracts it.
	 */
	private static final long EPOCH_OFFSET; 
	static {
		// clear() resets every field, including milliseconds and the time zone offset, so that
		// only the fields set here affect the result.
		Calendar whendWasMsWindowsBorn = Calendar.getInstance();
		whendWasMsWindowsBorn.clear();
		whendWasMsWindowsBorn.set(1601,1,1,0,0,0);

		Calendar whendWasJavaBorn = Calendar.getInstance();
		whendWasJavaBorn.clear();
		whendWasJavaBorn.set(1970,1,1,0,0,0);
		// Both branches subtract the same two instants; PlatformInfo only decides which accessor
		// is used to get the milliseconds.
		if ( PlatformInfo.supportsTimeInMillis() )
			EPOCH_OFFSET = whendWasJavaBorn.getTimeInMillis() - whendWasMsWindowsBorn.getTimeInMillis();
		else
			EPOCH_OFFSET = whendWasJavaBorn.getTime().getTime() - whendWasMsWindowsBorn.getTime().getTime();
	}
	
	/**
	 * Numeric ids of the summary properties, with one shared instance per known code. Instances
	 * are compared through getCode, not by identity.
	 */
	private static final class PropertyId
	{
		private static final int DICTIONARY_CODE		= 0;
		private static final int CODEPAGE_CODE			= 1;
		private static final int TITLE_CODE				= 2;
		private static final int SUBJECT_CODE			= 3;
		private static final int AUTHOR_CODE			= 4;
		private static final int KEYWORDS_CODE			= 5;
		private static final int COMMENTS_CODE			= 6;
		private static final int TEMPLATE_CODE			= 7;
		private static final int LAST_AUTHOR_CODE		= 8;
		private static final int REVISION_NUMBER_CODE	= 9;
		private static final int EDIT_TIME_CODE			= 10;
		private static final int LAST_PRINTED_CODE		= 11;
		private static final int CREATE_TIME_CODE		= 12;
		private static final int LAST_SAVE_TIME_CODE	= 13;
		private static final int PAGE_COUNT_CODE		= 14;
		private static final int WORD_COUNT_CODE		= 15;
		private static final int CHAR_COUNT_CODE		= 16;
		private static final int THUMBNAIL_CODE			= 17;
		private static final int APP_NAME_CODE			= 18;
		
		public final static PropertyId DICTIONARY    = new PropertyId( DICTIONARY_CODE );
		public final static PropertyId CODEPAGE      = new PropertyId( CODEPAGE_CODE );
		public final static PropertyId TITLE         = new PropertyId( TITLE_CODE );
		public final static PropertyId SUBJECT       = new PropertyId( SUBJECT_CODE );
		public final static PropertyId AUTHOR        = new PropertyId( AUTHOR_CODE );
		public final static PropertyId KEYWORDS      = new PropertyId( KEYWORDS_CODE );
		public final static PropertyId COMMENTS      = new PropertyId( COMMENTS_CODE );
		public final static PropertyId TEMPLATE      = new PropertyId( TEMPLATE_CODE );
		public final static PropertyId LAST_AUTHOR   = new PropertyId( LAST_AUTHOR_CODE );
		public final static PropertyId REVISION_NUMBER = new PropertyId( REVISION_NUMBER_CODE );
		public final static PropertyId EDIT_TIME     = new PropertyId( EDIT_TIME_CODE );
		public final static PropertyId LAST_PRINTED  = new PropertyId( LAST_PRINTED_CODE );
		public final static PropertyId CREATE_TIME   = new PropertyId( CREATE_TIME_CODE );
		public final static PropertyId LAST_SAVE_TIME = new PropertyId( LAST_SAVE_TIME_CODE );
		public final static PropertyId PAGE_COUNT    = new PropertyId( PAGE_COUNT_CODE );
		public final static PropertyId WORD_COUNT    = new PropertyId( WORD_COUNT_CODE );
		public final static PropertyId CHAR_COUNT    = new PropertyId( CHAR_COUNT_CODE );
		public final static PropertyId THUMBNAIL     = new PropertyId( THUMBNAIL_CODE );
		public final static PropertyId APP_NAME      = new PropertyId( APP_NAME_CODE );

		/**
		 * The on-disk property id, written into the offset table and matched by findProperty and
		 * removeProperty.
		 */
		private final int code;
		private PropertyId( int code ) {
			this.code = code;
		}

		/**
		 * Known codes return the shared constants; an unknown code triggers the assertion helper
		 * and then returns a new instance carrying that code.
		 */
		public static PropertyId fromCode( int code ) {
			switch ( code ) {
				case DICTIONARY_CODE:		return DICTIONARY;
				case CODEPAGE_CODE:			return CODEPAGE;
				case TITLE_CODE:			return TITLE;
				case SUBJECT_CODE:			return SUBJECT;
				case AUTHOR_CODE:			return AUTHOR;
				case KEYWORDS_CODE:			return KEYWORDS;
				case COMMENTS_CODE:			return COMMENTS;
				case TEMPLATE_CODE:			return TEMPLATE;
				case LAST_AUTHOR_CODE:		return LAST_AUTHOR;
				case REVISION_NUMBER_CODE:	return REVISION_NUMBER;
				case EDIT_TIME_CODE:		return EDIT_TIME;
				case LAST_PRINTED_CODE:		return LAST_PRINTED;
				case CREATE_TIME_CODE:		return CREATE_TIME;
				case LAST_SAVE_TIME_CODE:	return LAST_SAVE_TIME;
				case PAGE_COUNT_CODE:		return PAGE_COUNT;
				case WORD_COUNT_CODE:		return WORD_COUNT;
				case CHAR_COUNT_CODE:		return CHAR_COUNT;
				case THUMBNAIL_CODE:		return THUMBNAIL;
				case APP_NAME_CODE:			return APP_NAME;
			}
			com.jalrolor.reports.print.debug.Assert.isTrue(false);
			return new PropertyId(code);
		}

		public int getCode() {
			return code;
		}
		
		/**
		 * Return the lower-case name of the property.
		 */
		@Override
		public String toString()
		{
			// PropertyValue.toString uses these names; an unknown code gives "?".
			switch ( code ) {
				case DICTIONARY_CODE:		return "namedictionary";
				case CODEPAGE_CODE:			return "codepage";
				case TITLE_CODE:			return "title";
				case SUBJECT_CODE:			return "subject";
				case AUTHOR_CODE:			return "author";
				case KEYWORDS_CODE:			return "keywords";
				case COMMENTS_CODE:			return "comments";
				case TEMPLATE_CODE:			return "template";
				case LAST_AUTHOR_CODE:		return "lastauthor";
				case REVISION_NUMBER_CODE:	return "revnumber";
				case EDIT_TIME_CODE:		return "edittime";
				case LAST_PRINTED_CODE:		return "lastprinted_dtm";
				case CREATE_TIME_CODE:		return "create_dtm";
				case LAST_SAVE_TIME_CODE:	return "lastsave_dtm";
				case PAGE_COUNT_CODE:		return "pagecount";
				case WORD_COUNT_CODE:		return "wordcount";
				case CHAR_COUNT_CODE:		return "charcount";
				case THUMBNAIL_CODE:		return "thumbnail";
				case APP_NAME_CODE:			return "appname";
			}
			return "?";
		}
	}
}
