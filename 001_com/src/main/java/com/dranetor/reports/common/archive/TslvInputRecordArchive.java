package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.UTF8Codec;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Map;

/**
 * A tslv file consists of a list of records, each of which has a type id, an
 * optional schema version and a list of fields.
 */

public class TslvInputRecordArchive extends InputRecordArchive implements ITslvInputRecordArchive
{

	//-- set up the accessor objects
	private int defaultSchema=0;
	private InputStream rawStream=null;
	private InputStream decryptingStream=null;
	private DataInputStream dataStream=null;
	private boolean useSimpleEncryption=false;
	private boolean readStringsUsingEnhancedFormat=true;
	private boolean readObjectIDs=false;
	private int simpleEncryptionKey=0;
	private long bytesRead=0; // position in dataStream
	private boolean use32bitEnums=false;
	private static final int INITIAL_BUFFER_SIZE=2000;
	private byte[] buffer=new byte[INITIAL_BUFFER_SIZE];



	/**
	 * @param stream the stream to read the data from.
	 * this must have been opened in binary mode and at the start of the TSLV data
	 * @param defaultSchema the schema version used for records that do not state one
	 */
	public TslvInputRecordArchive(InputStream stream, int defaultSchema)
	{
		//-- trivial encryptor
		rawStream=stream;
		// Wraps the raw stream so every byte read is XORed with the current simpleEncryptionKey.
		// The key is read at each byte, so changes made by loadAnyRecord and skipRestOfRecord take
		// effect on the very next read.
		decryptingStream=new InputStream(){
			public int available() throws IOException
			{
				return rawStream.available();
			}
			public void close() throws IOException
			{
				rawStream.close();
			}
			public long skip(long x) throws IOException
			{
				return rawStream.skip(x);
			}

			public int read(byte[] b, int off, int len) throws IOException
			{
				int a=rawStream.read(b, off, len);
				// When read returns -1 at end of stream, total is less than off, so the loop does
				// nothing and -1 is passed on unchanged.
				for(int i=off, total=off+a; i<total; i++)
				{
					b[i]=(byte)(b[i]^simpleEncryptionKey);
				}
				return a;
			}

			public int read() throws IOException
			{
				int i=rawStream.read();
				if(i==-1)
				{
					return -1;
				}
				else
				{
					// The XOR only changes bits that simpleEncryptionKey sets. While the key stays
					// within 0..255 the result is still a byte value, so it cannot collide with
					// -1.
					i=i^simpleEncryptionKey;
					return i;
				}
			}
		};
		dataStream=new DataInputStream(decryptingStream);
		this.defaultSchema=defaultSchema;
	}

	public int getDefaultSchema()
	{
		return defaultSchema;
	}

	/**
	 * closes the underlying data stream.
	 * @throws ArchiveException if an I/O error occurs
	 */
	public void close() throws ArchiveException
	{
		super.close();
		try{
			if(dataStream!=null)
			{
				dataStream.close();
			}
		}catch(IOException e){
			throw new ArchiveException("JRC00001502","",e);
		}
	}


	/**
	 * Sets whether or not the current record uses simple XOR encryption.
	 *
	 * @param useEncryption true if the record header announced simple encryption
	 */

	private void setUseSimpleEncryption(boolean useEncryption)
	{
		useSimpleEncryption = useEncryption;
	}

	public boolean getUseSimpleEncryption()
	{
		return useSimpleEncryption;
	}


	public boolean getReadStringsUsingEnhancedFormat()
	{
		return readStringsUsingEnhancedFormat;
	}


	/**
	 *
	 * @return true if this archive reads object ids (as int32s) when it reads tslv records
	 */
	public boolean getReadObjectIDs()
	{
		return readObjectIDs;
	}

	/**
	 *
	 * @param readObjectIDs if set true, this archive will read object ids (as int32s) when it reads tslv records
	 */
	public void setReadObjectIDs(boolean readObjectIDs)
	{
		this.readObjectIDs=readObjectIDs;
	}


	/**
	 * Gets whether or not enums should be read as 32 bit or not.
	 *
	 * @return whether or not enums should be in 32 bit mode or not
	 */
	public boolean get32bitEnums()
	{
		return use32bitEnums;
	}

	/**
	 * Sets whether or not enums should use 32 bit mode or not.
	 *
	 * @param use32bit Set this to true if you want enums to load as 32 bit values.
	 */
	public void set32bitEnums(boolean use32bit)
	{
		use32bitEnums = use32bit;
	}


	/**=========================================================================================
	 * Gets the record that is currently being read, from the top of the record stack.
	 *
	 * @return the TslvRecord
	 * @throws ArchiveException if no record is on the top of the stack
	 **=========================================================================================*/
	protected TslvRecord getCurrentRecord()
		throws ArchiveException
	{
		if(recordStack.empty())
		{
			// no current record on the stack
			assert false;
			throw new ArchiveException("JRC00001503", "", CommonResources.getFactory(), "NoCurrentRecord");
		}
		assert recordStack.peek() instanceof TslvRecord;
		return (TslvRecord)recordStack.peek();
	}

	/**==============================================================================
	 * Loads the stream header record and returns the encryption information it holds.
	 *
	 * @param maxVersion the highest schema version of the header record that is accepted.
	 * @return the EncryptionInfo read from the header
	 * @throws FutureReportVersionException if the first record is not a header record or
	 *	its schema version is larger than maxVersion.
	 * @throws ReportOlderThanVersion9Exception if the first record has type 100
	 **==============================================================================*/
	public EncryptionInfo loadStreamHeader(int maxVersion)
		throws ArchiveException
	{
		// The header record type is 0xffff. It can only be reached through the 0x04 flag, because
		// the short form caps the type at 0x3ff.
		final int reportType=65535; // 0xffff
		final int reportVersion=100; // 0x64
		RecordType recordType;
		RecordInfo info=new RecordInfo();
		recordType=this.loadAnyRecord(info);
		// A header with the right type but a schema above maxVersion is reported as a future
		// version, the same as any unknown type.
		if(recordType.id!=reportType||info.schemaVersion>maxVersion)
		{
			// unrecognized record type
			if(recordType.id==reportVersion)
			{
				throw new ReportOlderThanVersion9Exception("JRC00001504","");
			}
			else
			{
				throw new FutureReportVersionException("JRC00001505","");
			}
		}
		EncryptionInfo encryptionInfo = new EncryptionInfo();
		// Field order is fixed: the legacy flag, the key size and the modern flag, then the 16
		// salt bytes, which appear only when the legacy flag is set.
		encryptionInfo.legacyFlag = loadBoolean();    //load the legacy byte
		encryptionInfo.keySizeBits = loadInt16u();
		encryptionInfo.modernFlag = loadBoolean();    //load the modern byte here.
		// get the salt
		if (encryptionInfo.legacyFlag)
		{
			byte[] salt = new byte[16];
			for (int i = 0; i < 16; i++)
			{
				salt[i] = (byte)loadInt8u();
			}
			encryptionInfo.salt = salt;
		}

		// optional trailing field
		if (getNBytesLeftInRecord() > 0)
		{
			encryptionInfo.encrypted = loadBoolean();
		}

		// This also pops the header record and removes its encryption byte from the key, so the
		// next record starts from the same key as before.
		skipRestOfRecord();
		return encryptionInfo;
	}

	/**===================================================================
	 * loads a Tslv record as per loadAnyRecord(RecordInfo) and
	 * also verifies that the schema is less than or equal to maxSchema
	 * @param info receives the schema and object id; must not be null.
	 * @throws ArchiveException
	 ===================================================================*/
	public RecordType loadAnyRecord(RecordInfo info, int maxSchema)
		throws ArchiveException
	{
		RecordType recordType;
		recordType = this.loadAnyRecord(info);
		// The record has already been pushed when this check runs. Throwing here leaves it on the
		// record stack.
		if (info.schemaVersion>maxSchema)
		{
			throw new BadSchemaException("JRC99999999",null, CommonResources.getFactory(), "BadSchema");
		}
		return recordType;
	}

	/**=======================================================================================
	 * Load the header from a Tslv record without confirming the record type
	 * and push the record onto the record stack.
	 *
	 * The first header byte holds these flags:
	 *  0x80/0x40 - size of the record length field: neither 0, 0x40 only 1, 0x80 only 2, both 4 bytes
	 *  0x20      - a schema version follows
	 *  0x10      - strings use the enhanced format
	 *  0x08      - simple encryption is used
	 *  0x04      - a 16 bit record type follows
	 *  0x03      - otherwise the high-order bits of the record type, whose low byte is the second header byte
	 *
	 * @param info filled in with the schema version and object id. can be null.
	 * @throws ArchiveException
	 * @returns The type of the loaded TslvRecord
	 ======================================================================================*/
	public RecordType loadAnyRecord(RecordInfo info)
		throws ArchiveException
	{

		try
		{
			int bit1= 0x80;
			int bit2= 0x40;
			int bit3= 0x20;
			int bit4= 0x10;
			int bit5= 0x08; //if true simple encryption is used.
			int bit6= 0x04;
			int bit7= 0x02;
			int bit8= 0x01;
			int recordType;
			int schemaVer=0;
			int encryptionByte;
			int reserved=0;
			int objectID=0;
			int lengthSize=0;


			int t1 = dataStream.readUnsignedByte();
			int t2=dataStream.readUnsignedByte();
			// bytesRead counts every byte of the header. filePointer is recorded only after the
			// optional type, schema and length fields, so record lengths are measured from the end
			// of the header.
			bytesRead += 2;
			//-- determine the size in bytes of the record length field ------------------------
			if ((t1&bit1)!=0)
			{
				if ((t1&bit2)!=0)
				{
					lengthSize=4;
				}
				else
				{
					lengthSize=2;
				}
			}
			else
			{
				if ((t1&bit2)!=0)
				{
					lengthSize=1;
				}
				else
				{
					lengthSize=0;
				}
			}
			boolean schemaPresent=((t1&bit3)!=0);
			readStringsUsingEnhancedFormat=((t1&bit4)!=0);
			// Only the enhanced, length-prefixed string format is expected. The flag is still
			// stored because loadString and skipString switch on it.
			assert readStringsUsingEnhancedFormat;
			setUseSimpleEncryption(((t1&bit5)!=0));
			boolean typeIsLong=((t1&bit6)!=0);

			//--now determine the record type ------
			if(typeIsLong)
			{
				recordType=dataStream.readUnsignedShort();
				bytesRead += 2;
			}
			else
			{
				// Short form: the two low flag bits become bits 8 and 9 of the type, and the
				// second byte gives the low 8 bits. For example, t1=0x02 and t2=0x10 give
				// (2<<8)+0x10 = 0x210.
				recordType=((t1&(bit7|bit8))<<8)+t2; /* Bits 7 and 8 (byte0) are the "upper order bits" */
			}
			if(schemaPresent)
			{
				// When the type is long, the second header byte t2 is read but not used. The
				// 16-bit type follows it, and then the optional schema.
				schemaVer=dataStream.readUnsignedShort();
				bytesRead += 2;
			}
			else
			{
				schemaVer=this.getDefaultSchema();
			}

			// reserved holds the length of the record in bytes
			switch(lengthSize)
			{
				case 0:
					// With no length field the length is 0. skipRestOfRecord then skips nothing,
					// and it throws if any of the body has been read.
					reserved = 0;
					break;
				case 1:
					reserved=loadInt8u(null);
					break;
				case 2:
					reserved=loadInt16u(null);
					break;
				case 4:
					// A 4-byte length is read as a signed int, so a value of 0x80000000 or above
					// becomes negative. getNBytesLeftInRecord would then return a negative count.
					reserved=loadInt32(null);
					break;
				default:
					assert false;
					break;
			}

			// The key is changed only after the header is read, so the header bytes are decoded
			// with the key that was in force before this record. The change affects the object id
			// and the body.
			if(getUseSimpleEncryption())
			{
				int x=recordType & 0xff;
				// Encryption keys can nest. Each encrypted record XORs in the low byte of its
				// type, and skipRestOfRecord XORs the same byte out again when the record is
				// popped.
				simpleEncryptionKey=simpleEncryptionKey ^ x;
				encryptionByte=x;
			}
			else
			{
				encryptionByte=0;
			}

			TslvRecord currentRecord= allocRecord(schemaVer);
			// Set before the object id is read, so the 4-byte object id counts as part of the
			// record length.
			currentRecord.filePointer=bytesRead;
			currentRecord.lengthSize = lengthSize;
			currentRecord.encryptionByte=encryptionByte;
			currentRecord.reserved=reserved;
			// The record is pushed before the object id is read. If that read fails, the record
			// stays on the stack.
			pushRecord(currentRecord);

			if(readObjectIDs)
			{
				objectID=loadInt32(null);
			}
			//-- set the info
			if(info!=null)
			{
				info.schemaVersion=schemaVer;
				info.objectId=objectID;
			}

			return new RecordType(recordType);
		}
		catch(IOException e)
		{
			throw new ArchiveException("JRC00001506","",e);
		}
	}

	/**
	 * Loads a record of the given type.
	 */
	public RecordInfo loadRecord(int recordType)
		throws ArchiveException
	{
		return expectRecord(new RecordType(recordType));
	}

	public RecordInfo loadRecord(RecordType recordType)
		throws ArchiveException
	{
		return expectRecord(recordType);
	}



	/**=======================================================================================
	 * Skips records until one of the desired type has been loaded.
	 *
	 * @param maxVersionToRead highest schema version which will be accepted.
	 *
	 *  @throws 	TslvRecordNotFoundException if a record of stopRecordType is met before one of the desired type
	 * 				BadSchemaException if a record of the desired type was found but its schema
	 * 										is above maxVersionToRead
	 * 				ArchiveException if reading fails
	 ==============================================================================================*/
	public RecordInfo loadNextRecord(RecordType recordType, int maxVersionToRead, RecordType stopRecordType)
		throws ArchiveException
	{
		RecordInfo currentRecordInfo = new RecordInfo();
		RecordType currentRecordType;

		currentRecordType = loadAnyRecord(currentRecordInfo);


		// Each record that does not match is skipped and popped before the next header is read.
		// The matching record is left on the stack for the caller.
		while(!currentRecordType.equals(recordType))
		{
			// This is checked only when the type does not match, so a stop type equal to the
			// wanted type never stops the search.
			if(currentRecordType.equals(stopRecordType))
			{
				throw new TslvRecordNotFoundException("JRC00001507");
			}
			else
			{
				skipRestOfRecord();
			}
			currentRecordType = loadAnyRecord(currentRecordInfo);
		}

		if(currentRecordInfo.schemaVersion > maxVersionToRead)
		{
			throw new BadSchemaException("JRC00001508", "", CommonResources.getFactory(), "BadSchema");
		}

		return currentRecordInfo;
	}

	public RecordInfo loadNextRecord(int recordType, int maxVersionToRead, int stopRecordType)
		throws ArchiveException
	{
		return loadNextRecord(new RecordType(recordType),maxVersionToRead, new RecordType(stopRecordType));
	}



	/**====================================================================================
	 * Skip to the end of the current record and remove it from the record stack.
	 *
	 * @throws ArchiveException if more than the record's length has already been read.
	 * NOTE -- the record's encryption byte is taken out of the simple encryption key again.
	 ======================================================================================*/
	public void skipRestOfRecord()
		throws ArchiveException
	{
		TslvRecord currentRecord = getCurrentRecord();

		//-- make sure we don't leave any encryption bits lying around
		simpleEncryptionKey=simpleEncryptionKey ^ currentRecord.encryptionByte;

		int length=currentRecord.reserved;
		long start=currentRecord.filePointer;
		long position = bytesRead;
		assert position >= start;
		// The distance must fit in an int for the cast to be valid. The lengths themselves are at
		// most 32-bit values.
		assert (position-start)<Integer.MAX_VALUE;
		int x=(int)(position-start);

		if(x<=length)
		{
			if(x<length)
			{
				// The skipped bytes are not decoded, so the XOR key does not matter here.
				skipBytesChecked(length-x);
			}
			popRecord();
		}
		else
		{
			throw new ArchiveException("JRC00001509", "", CommonResources.getFactory(), "ReadPastEndOfRecord");
		}
	}

	/**
	 * returns the number of bytes left in the current record
	 * @throws ArchiveException
	 * @returns number of bytes left to read in current record. Returns 0 if at end of record.
	 */
	public int getNBytesLeftInRecord() throws ArchiveException
	{
		TslvRecord currentRecord = getCurrentRecord();
		long position = bytesRead;

		//positions are measured relative to the beginning of the record
		if(position < currentRecord.filePointer)
		{
			// This happens only if bytesRead is behind the record start, which the header logic
			// never causes. The whole length is returned in that case.
			return currentRecord.reserved;
		}
		else
		{
			int relativePosition=(int)(position - currentRecord.filePointer);

			if(relativePosition >= currentRecord.reserved)
			{
				return 0;
			}
			else
			{
				return currentRecord.reserved - relativePosition;
			}
		}
	}


	/**
	 * Skips the given number of bytes in the stream.
	 *
	 * @param count the number of bytes to skip ahead in the stream
	 * @throws ArchiveException if the stream cannot be skipped ahead that much.
	 */
	protected void skipBytesChecked(int count)
		throws ArchiveException
	{
		try
		{
			// skipBytes may skip fewer bytes than asked for at end of file. That counts as an
			// error here, and bytesRead is then left unchanged.
			int skipped = dataStream.skipBytes(count);
			if(skipped < count)
			{
				throw new ArchiveException("JRC00001510", "", CommonResources.getFactory(), "UnexpectedEndOfFile");
			}
			bytesRead += skipped;
		}
		catch(IOException e)
		{
			throw new ArchiveException("JRC00001511","",e);
		}
	}

	/**
	 * Loads a Tslv collection header, which consists of the item count
	 *
	 * @param  collectionType the RecordType in question -- not used by this archive.
	 * @return int the number of items in the collection.
	 * @exception ArchiveException if reading fails
	 */
	public int loadCollection(RecordType collectionType)
	throws ArchiveException
	{
		return(loadInt32(null));
	}

	/**
	 * Does nothing for this archive.
	 */
	public void skipRestOfCollection()
		throws ArchiveException
	{
	}

	public String loadString(String name)
	throws ArchiveException
	{
		return(loadString());
	}

	public String loadString()
	throws ArchiveException
	{
		if(dataStream == null)
		{
			throw new ArchiveException("JRC00001512", "", CommonResources.getFactory(), "InvalidInputStream");
		}
		try{
			if(readStringsUsingEnhancedFormat)
			{
				int byteLength=dataStream.readInt();
				bytesRead += 4;

				// The length includes the zero terminator. 0 means null, 1 means "", and a length
				// of n decodes n-1 bytes. For example, 6 decodes the 5 bytes of "hello".
				switch(byteLength)
				{
					case 0:
						return(null);
					case 1:
						int x=dataStream.readUnsignedByte();
						assert (x==0);
						bytesRead += 1;
						return("");
					default:
						if(buffer.length<byteLength)
						{
							// A string longer than the buffer replaces it with a new array of
							// exactly that size. Later strings reuse it, so the buffer only grows.
							buffer=readBytes(byteLength);
						}
						else
						{
							// A negative length always reaches this check, because buffer.length
							// can never be less than a negative number.
							if(byteLength<0)
							{
								throw new IOException("Invalid string length: "+byteLength);
							}
							dataStream.readFully(buffer,0,byteLength);
						}
						bytesRead += byteLength;
						// A byteLength of 2 or more is assumed to end with a terminator, and that
						// last byte is dropped without being checked.
						return(UtfDecode(buffer,byteLength-1)); /* the last byte is the zero terminator */
				}
			}
			else
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while (true)
				{
					int x=dataStream.readUnsignedByte();
					bytesRead += 1;
					if(x==0)
					{
						byte[] bytes=out.toByteArray();
						return(UtfDecode(bytes,bytes.length));
					}
					else
					{
						out.write(x);
					}
				}
			}
		}catch(IOException e){
			throw new ArchiveException("JRC00001513","",e);
		}
	}

	/**
	 * Skips a string without decoding it.
	 */
	public void skipString()
	throws ArchiveException
	{
		try{
			if(readStringsUsingEnhancedFormat)
			{
				int length=dataStream.readInt();
				bytesRead += 4;
				// The number of bytes actually skipped is not checked. bytesRead is advanced by
				// the full length even at end of file.
				dataStream.skipBytes(length);
				bytesRead += length;
			}
			else
			{
				int c=0;
				do{
					c=dataStream.readUnsignedByte();
					bytesRead += 1;
				}while(c!=0);
			}
		}
		catch(IOException e){
			throw new ArchiveException("JRC00001514","",e);
		}
	}

	public int loadInt8s(String name)
	throws ArchiveException
	{
		return(loadInt8s());
	}

	public int loadInt8s()
	throws ArchiveException
	{
		if(dataStream == null)
		{
			throw new ArchiveException("JRC00001515", "", CommonResources.getFactory(), "InvalidInputStream");
		}
		try
		{
			byte a=dataStream.readByte();
			bytesRead += 1;
			return((int)a);
		}catch(IOException e){
			throw new ArchiveException("JRC00001516","",e);
		}
	}

	public int loadInt8u(String name)
	throws ArchiveException
	{
		return(loadInt8u());
	}

	public int loadInt8u()
	throws ArchiveException
	{
		if(dataStream == null)
		{
			throw new ArchiveException("JRC00001517", "", CommonResources.getFactory(), "InvalidInputStream");
		}
		try
		{
			int a=dataStream.readUnsignedByte();
			bytesRead += 1;
			return(a);
		}
		catch(IOException e){
			throw new ArchiveException("JRC00001518","",e);
		}
	}

	public int loadInt16s(String name)
	throws ArchiveException
	{
		return(loadInt16s());
	}

	public int loadInt16s()
	throws ArchiveException
	{
		if(dataStream == null)
		{
			throw new ArchiveException("JRC00001519", "", CommonResources.getFactory(), "InvalidInputStream");
		}
		try
		{
			int a=dataStream.readShort();
			bytesRead += 2;
			return(a);
		}
		catch(IOException e){
			throw new ArchiveException("JRC00001520","",e);
		}
	}

	public int loadInt16u(String name)
	throws ArchiveException
	{
		return(loadInt16u());
	}

	public int loadInt16u()
	throws ArchiveException
	{
		if(dataStream == null)
		{
			throw new ArchiveException("JRC00001521", "", CommonResources.getFactory(), "InvalidInputStream");
		}
		try
		{
			int a=dataStream.readUnsignedShort();
			bytesRead += 2;
			return(a);
		}
		catch(IOException e){
			throw new ArchiveException("JRC00001522","",e);
		}
	}

	public int loadInt32(String name)
	throws ArchiveException
	{
		return(loadInt32());
	}

	public int loadInt32()
	throws ArchiveException
	{
		if(dataStream == null)
		{
			throw new ArchiveException("JRC00001523", "", CommonResources.getFactory(), "InvalidInputStream");
		}
		try
		{
			int a=dataStream.readInt();
			bytesRead += 4;
			return(a);
		}
		catch(IOException e){
			throw new ArchiveException("JRC00001524","",e);
		}
	}

	public long loadInt64(String name)
	throws ArchiveException
	{
		return loadInt64();
	}

	public long loadInt64()
	throws ArchiveException
	{
		if(dataStream == null)
		{
			throw new ArchiveException("JRC00001525", "", CommonResources.getFactory(), "InvalidInputStream");
		}
		try
		{
			long a=dataStream.readLong();
			bytesRead += 8;
			return(a);
		}
		catch(IOException e){
			throw new ArchiveException("JRC00001526","",e);
		}
	}

	public double loadDouble(String name)
	throws ArchiveException
	{
		return(loadDouble());
	}

	public double loadDouble()
	throws ArchiveException
	{
		if(dataStream == null)
		{
			throw new ArchiveException("JRC00001527", "", CommonResources.getFactory(), "InvalidInputStream");
		}
		try
		{
			double a=dataStream.readDouble();
			bytesRead += 8;
			return(a);
		}
		catch(IOException e){
			throw new ArchiveException("JRC00001528","",e);
		}
	}

	public boolean loadBoolean(String name)
	throws ArchiveException
	{
		return(loadBoolean());
	}

	//returns false if 0, else true
	public boolean loadBoolean()
	throws ArchiveException
	{
		// A boolean takes two bytes, and any value other than zero counts as true.
		return(loadInt16u() > 0);
	}

	public int loadInt16Compressed(String name)
	throws ArchiveException
	{
		return loadInt16Compressed();
	}

	/**
	 * The compressed values are Int16 types that allow for 15 bits of actual data
	 * If the topmost bit of the first byte is set, its other 7 bits are the high-order bits
	 * and the byte immediately following holds the low-order bits.
	 */
	public int loadInt16Compressed()
	throws ArchiveException
	{
		if(dataStream == null)
		{
			throw new ArchiveException("JRC00001529", "", CommonResources.getFactory(), "InvalidInputStream");
		}
		try{
			int a=dataStream.readUnsignedByte();
			bytesRead += 1;
			if((a&0x80) != 0)
			{
				// Values below 0x80 take one byte. For example, 0x81 0x23 gives (0x01<<8)+0x23 =
				// 0x123, and the largest value is 0x7fff.
				a=((a&0x7f)<<8) + dataStream.readUnsignedByte();
				bytesRead += 1;
			}
			return(a);
		}catch(IOException e){
			throw new ArchiveException("JRC00001530","",e);
		}
	}

	public int loadInt32Compressed(String name)
	throws ArchiveException
	{
		return loadInt32Compressed();
	}

	/**
	 * The compressed values are Int32 types that allow for 31 bits of actual data
	 * If the topmost bit of the first short is set, its other 15 bits are the high-order bits
	 * and the short immediately following holds the low-order bits.
	 */
	public int loadInt32Compressed()
	throws ArchiveException
	{
		if(dataStream == null)
		{
			throw new ArchiveException("JRC00001531", "", CommonResources.getFactory(), "InvalidInputStream");
		}
		try{
			int a=dataStream.readUnsignedShort();
			bytesRead += 2;
			if((a&0x8000) != 0)
			{
				// Values below 0x8000 take two bytes. For example, 0x8001 0x0002 gives 0x10002.
				// The top bit is masked off, so the result is never negative.
				a=((a&0x7fff)<<16) + dataStream.readUnsignedShort();
				bytesRead += 2;
			}
			return(a);
		}catch(IOException e){
			throw new ArchiveException("JRC00001532","",e);
		}
	}

	public byte[] loadBinary(String name)
	throws ArchiveException
	{
		// A binary value is a 4-byte length followed by that many bytes, and the name is not used.
		return(loadBlock(loadInt32()));
	}

	public byte[] loadBlock(int bytecount)
	throws ArchiveException
	{
		if(dataStream == null)
		{
			throw new ArchiveException("JRC00001533", "", CommonResources.getFactory(), "InvalidInputStream");
		}
		try{
			if(bytecount==0)
			{
				return(new byte[0]);
			}
			// readBytes rejects a negative count before bytesRead is changed.
			byte[] buffer=readBytes(bytecount);
			bytesRead += bytecount;
			return(buffer);
		}catch(IOException e){
			throw new ArchiveException("JRC00001534","",e);
		}
	}

	/**
	 * Reads count bytes from the data stream in chunks, so that memory grows
	 * only as the data actually arrives.
	 */
	private byte[] readBytes(int count) throws IOException
	{
		if(count<0)
		{
			throw new IOException("Invalid length: "+count);
		}
		// The buffer starts at no more than 2000 bytes, so a huge count from a corrupt length does
		// not allocate memory up front. readFully throws at end of file.
		ByteArrayOutputStream out=new ByteArrayOutputStream(Math.min(count, INITIAL_BUFFER_SIZE));
		byte[] chunk=new byte[Math.min(count, INITIAL_BUFFER_SIZE)];
		int remaining=count;
		while(remaining>0)
		{
			int n=Math.min(remaining, chunk.length);
			dataStream.readFully(chunk,0,n);
			out.write(chunk,0,n);
			remaining-=n;
		}
		return out.toByteArray();
	}



	/**
	 * Loads an enum from the input file using the correct number of bits to store it.
	 *
	 * The number of bits used to store the enum is configurable at runtime through
	 * the set32bitEnums method.
	 */
	public int loadEnum() throws ArchiveException
	{
		if (use32bitEnums)
		{
			return loadInt32(null);
		}
		else
		{
			return loadInt16Compressed(null);
		}
	}

	/**
	 * Loads an enum; the name and the enum value map are not used by this archive.
	 */
	public int loadEnum(String name, Map enumValues)
	throws ArchiveException
	{
		return loadEnum();
	}

	/**
	 * Loads a value stored as a variant type id followed by its data.
	 * Returns null for empty values and for unknown types.
	 */
	public CrystalValue loadValue(String name, IGetObjectForId objectRegistry)
	throws ArchiveException
	{
		return loadValue(objectRegistry);
	}



	public CrystalValue loadValue(IGetObjectForId objectRegistry)
		throws ArchiveException
	{
		// These are variant type ids. Every case reads its payload so that the stream stays
		// aligned, even when the value is then thrown away.
		switch(loadInt16u())
		{
			case 0x0001: /* VT_NULL */
			case 0x0000: /* VT_EMPTY */
				return null;
			case 0x0002: /* VT_2BYTE */
				return(NumberValue.fromLong(loadInt16s()));
			case 0x0003: /* VT_4BYTE */
			case 0x000A: /* VT_ERROR */
			case 0x0013: /* VT_UI4 */
			case 0x0016: /* VT_INT */
			case 0x0017: /* VT_UINT */
				return(NumberValue.fromLong(loadInt32()));
			// This type is read as an 8-byte double, the same as a double.
			case 0x0004: /* VT_FLOAT */
				return(NumberValue.fromDouble(loadDouble()));
			case 0x0005: /* VT_DOUBLE */
				return(NumberValue.fromDouble(loadDouble()));
			case 0x0006: /* VT_CURRENCY */
				// The 64-bit value is scaled by 10000. For example, 123450 becomes 12.345.
				return(CurrencyValue.fromDouble((1.0*loadInt64())/10000.0));
			case 0x0007: /* VT_DATE */
				return(DateTimeValue.fromOleDate(loadDouble()));
			case 0x0008: /* VT_BSTR */
				return(StringValue.fromString(loadString()));
			case 0x0009: /* VT_DISPATCH */
			case 0x000D: /* VT_UNKNOWN */
				loadInt32(); // the interface pointer is skipped
				assert false:"Unable to support COM interfaces";
				return(null);
			case 0x000B: /* VT_BOOL */
				return(BooleanValue.fromBoolean(loadBoolean()) );

			case 0x000E: /* VT_DECIMAL */
				/* the decimal's fields are skipped */
				loadInt8u();
				loadInt8u();
				loadInt32();
				loadInt64();
				assert false:"BigDecimal not supported.";
				// When assertions are off, a decimal always loads as 0.
				return(NumberValue.fromDouble(0));
			case 0x0010: /* VT_I1 */
				return(NumberValue.fromLong((long)loadInt8s()));
			case 0x0011: /* VT_UI1 */
				return(NumberValue.fromLong((long)loadInt8u()));
			case 0x0012: /*  VT_UI2 */
				return(NumberValue.fromLong((long)loadInt16u()));
			case 0x2011: /* VT_VECTOR | VT_UI1 */
				return(BinaryValue.fromByteArray(loadBinary(null)));

			default:
				// For an unknown type id no payload is read, so any later reads in this record are
				// misaligned.
				assert false;
				return(null);
		}
	}

	public Color loadColour(String name)
	throws ArchiveException
	{
		return(loadColour());
	}

	public Color loadColour()
	throws ArchiveException
	{
		return(ColourValue.getColorFromColorRef(loadInt32()) );
	}

	public static String UtfDecode(byte[] b, int length)
	{
		// Decoding yields at most one char per byte, so length chars is enough. The count returned
		// replaces length.
		char[] buffer = new char[length];
	   try
	   {
	   	length=UTF8Codec.decode(b,0,length,buffer,0);
	   }
	   catch (UTFDataFormatException e)
	   {
	   	// A decode failure is printed and null is returned, so callers cannot tell it apart from a
	   	// null string.
	   	System.err.println("Can't UTF decode \"" + b + "\".");
	   	e.printStackTrace();
	   	return(null);
	   }
	  	return(new String(buffer,0,length));
   }


}
