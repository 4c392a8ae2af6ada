package com.jalrolor.reports.common;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.TemporaryFile;
import com.jalrolor.reports.common.value.DateTimeValue;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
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

public class DocumentSummaryInfo
{
   static final String summaryStreamName = "\u0005SummaryInformation";
   static final Guid formatId =  new Guid( new byte[] { (byte) 0xe0, (byte) 0x85, (byte) 0x9f, (byte) 0xf2, (byte) 0xf9, (byte) 0x4f, (byte) 0x68, (byte) 0x10, (byte) 0xab, (byte) 0x91, (byte) 0x08, (byte) 0x00, (byte) 0x2b, (byte) 0x27, (byte) 0xb3, (byte) 0xd9 } );

   private PropertySet         propertySet    = new PropertySet();
   private Section             section        = null;

   final static int WORD_SIZE  = 2;
   final static int DWORD_SIZE = 4;

   private long editStartTime;

   public DocumentSummaryInfo()
   {
      propertySet.setFormatVersion( 0 );
      propertySet.setOsVersion(0);
      propertySet.setClassId(formatId);    
      
      section = propertySet.getOrCreateSection(formatId);

      section.setProperty(PropertyId.CODE_PAGE, new Integer(65001), 2);
      setTitle("");
      setSubject("");
      setAuthor("");
      setKeywords("");
      setComments("");
      setTemplate("");
      setLastAuthor("");
      setStringProperty( PropertyId.REV_NUMBER, "0" );  // stored as a string
      Long zero_long = 0L;
      section.setProperty(PropertyId.EDIT_TIME, zero_long, 64);
      section.setProperty(PropertyId.LAST_PRINTED, zero_long, 64);
      section.setProperty(PropertyId.LAST_SAVE_DTM, zero_long, 64);
      section.setProperty(PropertyId.CREATE_DTM, zero_long, 64);
      setPageCount(0);
      setWordCount(0);
      setCharCount(0);
      setApplicationName( "" );
   }

   public boolean setTitle(String title)
   {
      return setStringProperty( PropertyId.TITLE, title );
   }

   public String getTitle()
   {
      return getStringProperty( PropertyId.TITLE );
   }

   public boolean setSubject(String subject)
   {
      return setStringProperty( PropertyId.SUBJECT, subject );
   }

   public String getSubject()
   {
      return getStringProperty( PropertyId.SUBJECT );
   }

   public boolean setAuthor(String author)
   {
      return setStringProperty(PropertyId.AUTHOR, author);
   }

   public String getAuthor()
   {
      return getStringProperty( PropertyId.AUTHOR );
   }

   public boolean setKeywords(String keywords)
   {
      return setStringProperty( PropertyId.KEYWORDS, keywords );
   }

   public String getKeywords()
   {
      return getStringProperty( PropertyId.KEYWORDS );
   }

   public boolean setComments( String comments )
   {
      return setStringProperty( PropertyId.COMMENTS, comments );
   }

   public String getComments()
   {
      return getStringProperty( PropertyId.COMMENTS );
   }

   public boolean setTemplate( String template )
   {
      return setStringProperty( PropertyId.TEMPLATE, template);
   }

   public String getTemplate()
   {
      return getStringProperty( PropertyId.TEMPLATE );
   }

   public boolean setLastAuthor( String lastAuthor )
   {
      return setStringProperty( PropertyId.LAST_AUTHOR, lastAuthor);
   }

   public String getLastAuthor()
   {
      return getStringProperty( PropertyId.LAST_AUTHOR );
   }

   boolean incrementRevision()
   {
      int revNumberT = getRevisionNumberInt();
      revNumberT++;
      return setStringProperty( PropertyId.REV_NUMBER, new Integer( revNumberT ).toString() );
   }

   public void setRevisionNumber( int revMajor )
   {
      setStringProperty( PropertyId.REV_NUMBER, new Integer( revMajor ).toString() );
   }

   public String getRevisionNumber()
   {
      return getStringProperty( PropertyId.REV_NUMBER );
   }

   public int getRevisionNumberInt()
   {
      String revNumber = getRevisionNumber();
      return revNumber.length() == 0 ? 0 : Integer.parseInt( revNumber, 10 );
   }

   void markEditStart()
   {
      editStartTime = new Date().getTime();
   }

   boolean accumulateEditTime()
   {
      long currentTime = new Date().getTime();
      currentTime -= editStartTime;
      long mostRecentEditTime = getEditTime();
      currentTime += mostRecentEditTime;
      return section.setProperty( PropertyId.EDIT_TIME, Long.valueOf(currentTime), 64 );
   }

   public void setEditTime( long lEditTime ) {
      section.setProperty( PropertyId.EDIT_TIME, Long.valueOf(lEditTime), 64 );
   }

   public String getEditTimeText()
   {
      return Integer.toString(getEditMinutes(), 10) + " " +
      CommonResources.loadString(Locale.getDefault(), "min");
   }

   public int getEditMinutes()
   {
      long currentTime = new Date().getTime();
      currentTime -= editStartTime;
      long exactEditTime = getEditTime();
      exactEditTime += currentTime;
      double minutes = exactEditTime / 1000.0 / 60.0;
      return (int) minutes;
   }

   public long getEditTime() {
      PropertyValue p = ((PropertyValue) (section.getProperty( PropertyId.EDIT_TIME )));
      return (p != null) ? (Long)p.getValue() : 0L;
   }

   boolean touchLastPrinted()
   {
      Long date = new Date().getTime() + FILETIME_EPOCH_OFFSET;
      return section.setProperty( PropertyId.LAST_PRINTED, date, 64 );
   }

   public void setLastPrinted( Date dLastPrint )
   {
      // null stores 0, the "never" value the constructor writes and getLastPrinted reads as null
      Long date = dLastPrint == null ? 0L : dLastPrint.getTime() + FILETIME_EPOCH_OFFSET;
      section.setProperty( PropertyId.LAST_PRINTED, date, 64 );
   }
   
   public Date getLastPrinted()
   {
      return getDateValue( PropertyId.LAST_PRINTED );
   }

   public String getLastPrintedText()
   {
      return getDatePropertyText( PropertyId.LAST_PRINTED );
   }

   public boolean setCreated( Date dCreate )
   {
      Long datemill = dCreate.getTime() + FILETIME_EPOCH_OFFSET;
     return section.setProperty( PropertyId.CREATE_DTM, datemill, 64 );
   }

   boolean touchCreated()
   {
      Long datemill = new Date().getTime() + FILETIME_EPOCH_OFFSET;
      return section.setProperty( PropertyId.CREATE_DTM, datemill, 64 );
   }

   public String getCreatedText()
   {
      return getDatePropertyText( PropertyId.CREATE_DTM );
   }

   public Date getCreated()
   {
      return getDateValue( PropertyId.CREATE_DTM );
   }

   public DateTimeValue getCreatedValue()
   {
      Object docCreateO = ((PropertyValue) (section.getProperty( PropertyId.CREATE_DTM ))).getValue();
      if ( docCreateO instanceof Long )
      {
         Date dCreate = toDate( ((Long) docCreateO).longValue() );
         if ( dCreate != null )
         {
            Calendar calCreate = Calendar.getInstance();
            calCreate.setTime( dCreate );
            return DateTimeValue.fromCalendar( calCreate );
         }
      }
      return null;
   }

   private Date getDateValue( PropertyId p )
   {
      Object oValue = null;
      oValue = section.getProperty( p );
      if( oValue instanceof PropertyValue )
      {
         switch ( p.getValue() )
         {
            case 11: // $FALL-THROUGH$
            case 12: // $FALL-THROUGH$
            case 13:
               return (( PropertyValue ) oValue).getValueAsDate();
            default:
               return null;
         }
      }
      return null;
   }

   boolean touchLastSaved()
   {
      Long date = new Date().getTime() + FILETIME_EPOCH_OFFSET;
      return section.setProperty( PropertyId.LAST_SAVE_DTM, date, 64 );
   }

   public String getLastSavedText()
   {
      return getDatePropertyText( PropertyId.LAST_SAVE_DTM );
   }

   public void setLastSaved( Date dLastSave )
   {
      // null stores 0, the "never" value the constructor writes and getLastSaved reads as null
      Long date = dLastSave == null ? 0L : dLastSave.getTime() + FILETIME_EPOCH_OFFSET;
      section.setProperty( PropertyId.LAST_SAVE_DTM, date, 64 );
   }

   public Date getLastSaved()
   {
      return getDateValue( PropertyId.LAST_SAVE_DTM );
   }

   /////////////////
   // number properties

   public boolean setPageCount( int pageCount )
   {
      return setIntProperty( PropertyId.PAGE_COUNT, pageCount );
   }

   public int getPageCount()
   {
      return getIntProperty( PropertyId.PAGE_COUNT );
   }

   public String getPageCountText()
   {
      return getStringPropertyOrNull( PropertyId.PAGE_COUNT );
   }

   public boolean setWordCount( int wordCount )
   {
      return setIntProperty( PropertyId.WORD_COUNT, wordCount );
   }

   public int getWordCount()
   {
      return getIntProperty( PropertyId.WORD_COUNT );
   }

   public String getWordCountText()
   {
      return getStringPropertyOrNull( PropertyId.WORD_COUNT );
   }

   public boolean setCharCount( int charCount )
   {
      return setIntProperty( PropertyId.CHAR_COUNT, charCount );
   }

   public int getCharCount()
   {
      return getIntProperty( PropertyId.CHAR_COUNT );
   }

   public String getCharCountText()
   {
      return getStringPropertyOrNull( PropertyId.CHAR_COUNT );
   }

   public boolean setApplicationName( String applicationName )
   {
      return setStringProperty( PropertyId.APP_NAME, applicationName );
   }

   public String getApplicationName()
   {
      return getStringProperty( PropertyId.APP_NAME );
   }

   // The summary-information property set has no product, category or manager property, so these
   // three are held here for the open document and are not written to the stream.
   private String product  = "";
   private String category = "";
   private String manager  = "";

   public String getProduct()
   {
      return product;
   }

   public boolean setProduct( String value )
   {
      product = value;
      return true;
   }

   public String getCategory()
   {
      return category;
   }

   public boolean setCategory( String value )
   {
      category = value;
      return true;
   }

   public String getManager()
   {
      return manager;
   }

   public boolean setManager( String value )
   {
      manager = value;
      return true;
   }

   /////////////////
   // methods

   boolean writeTo( DirectoryEntry rootDir ) throws IOException
   {
      if ( rootDir != null )
      {

         TemporaryFile tempFile = new TemporaryFile( "JRC" + summaryStreamName.substring( 1 ), ".tmp" );

         LEBufferedRandomAccessFile tempRAF = 
         		new LEBufferedRandomAccessFile( tempFile.getStream() );
         byte[] buffer;
         if ( tempRAF != null)
         {
            try
            {
               if (propertySet.writeTo( tempRAF) )
               {
                  buffer = new byte[(Long.valueOf(tempRAF.getFileLength())).intValue()];
                  tempRAF.seek( 0L );
                  tempRAF.readFully( buffer );
                  rootDir.createDocument( summaryStreamName, new ByteArrayInputStream( buffer ) );
                  return true;
               }
            }
            finally
            {
               tempFile.closeAndDelete();
               tempRAF.close();
            }
         }
      }
      return false;
   }

   boolean readFrom( DirectoryEntry rootDir )
   throws FileNotFoundException, IOException
   {
      if ( rootDir != null )
      {
         StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
         streamOptions.compressed = false;
         streamOptions.encryption.useIntegrity = false;

         LEBufferedRandomAccessFile tempRAF = null;
         TemporaryFile tempFile = new TemporaryFile( "JRC" + summaryStreamName.substring( 1 ), ".tmp" );
         try
         {
            tempRAF = StreamBuilder.copyToRandomAccessFile(
               rootDir, summaryStreamName, 0, streamOptions, tempFile);

            if ( tempRAF != null)
            {
               if ( propertySet.readFrom( tempRAF ) )
               {
                  section = propertySet.findSection( formatId );
                  return true;
               }
            }
         }
         finally
         {
            tempFile.closeAndDelete();
            if ( tempRAF != null )
            {
               tempRAF.close();
            }
         }

      }
      return false;
   }

   public boolean setThumbnail(byte[] thumbnail) {
      // a null thumbnail removes the property
      if ( thumbnail == null ) {
         section.removeProperty( PropertyId.THUMBNAIL );
         return true;
      }

      return section.setProperty( PropertyId.THUMBNAIL, thumbnail, 71 );
   }

   public byte[] getThumbnail() {
      PropertyValue p = ((PropertyValue) (section.getProperty( PropertyId.THUMBNAIL )));
      return (p != null) ? (byte[])p.getValue() : null;
   }

   /////////////////
   // property get/set

   // helpers
   private boolean setStringProperty( PropertyId propertyId, String strValue )
   {
      return section.setProperty( propertyId,
                                  ( Object ) strValue,
                                  31 );
   }

   private String getStringProperty( PropertyId propertyId )
   {
      Object oValue = null;
      oValue = section.getProperty( propertyId );
      if ( oValue instanceof PropertyValue ) 
      {
         return (( PropertyValue ) oValue).getValueAsString();
      }
      return "";
   }

   private boolean setIntProperty( PropertyId propertyId, int iValue )
   {
      return section.setProperty( propertyId, ( Object ) new Integer(iValue), 3 );
   }

   private int getIntProperty( PropertyId propertyId )
   {
      PropertyValue p = ((PropertyValue) (section.getProperty( propertyId )));
      return (p != null) ? (Integer)p.getValue() : 0;
   }
   
   private String getStringPropertyOrNull( PropertyId propertyId )
   {
      Object oValue = null;
      oValue = section.getProperty( propertyId );
      if ( oValue instanceof PropertyValue )
      {
         return ((PropertyValue) oValue).getValueAsString();
      }
      return null;
   }

   private String getDatePropertyText( PropertyId p )
   {
      Object oValue = null;
      oValue = section.getProperty( p );
      if( oValue instanceof PropertyValue )
      {
         switch ( p.getValue() )
         {
            case 11: // $FALL-THROUGH$
            case 12: // $FALL-THROUGH$
            case 13:
               return (( PropertyValue ) oValue).getValueAsDateText();
            default:
               return null;
         }
      }
      return null;
   }

   void initialize( )
   {
      markEditStart();
      touchCreated();
      setPageCount( 1 );
      setApplicationName( "Crystal Reports" );
   }

   void updateOnSave()
   {
      touchLastSaved();
      incrementRevision();
      setLastAuthor( getAuthor() );
      accumulateEditTime();
      markEditStart();
      setApplicationName( "Crystal Reports" );
   }

   /*
    Holds the id, value and value type of one property.
    */
   private final class PropertyValue
   {
      private PropertyId propertyId = null;
      private Object     value      = null;
      private int        type       = 0;

      PropertyValue( PropertyId propertyId_param )
      {
         propertyId = propertyId_param;
      }

      PropertyValue( PropertyId propertyId_param, Object value_param, int type_param )
      {
         set(propertyId_param, value_param, type_param);
      }

      public String toString()
      {
         return propertyId + " = " + value;
      }

      int getIdValue()
      {
         return propertyId.getValue();
      }

      private void set(PropertyId propertyId_param, Object value_param, int type_param)
      {
         propertyId = propertyId_param;
         value = value_param;
         type = type_param;
      }

      private boolean readValue( LEBufferedRandomAccessFile file, String codePage )
      throws IOException
      {
         int valueType = 0;
         int vectorEntries = 1;
         valueType = file.readInt();
         int dataLength = 0;
         long readPosition = 0;

         ///////////////////////////
         // resize stuff according to value and vector
         if( ( valueType & 0x1000 ) != 0 )
         {
            vectorEntries = checkedLength( file, file.readInt() );
            dataLength += DWORD_SIZE;
            valueType &= ~0x1000;
         }

         int i = 0;
         long basePosition = file.getFilePointer();
         // resize until we've evaluated vectorEntries
         while ( vectorEntries-- > 0 )
         {
            switch( valueType )
            {
               case 0:
                  i = 0;
                  break;
               case 2:
               case 11:
                  i = WORD_SIZE;
                  break;
               case 3:
               case 4:
                  i = DWORD_SIZE;
                  break;
               case 5:
               case 6:
               case 7:
               case 20:
               case 64:
                  i = DWORD_SIZE+DWORD_SIZE;
                  break;
               case 8:
               case 30:
               case 65:
               case 66:
               case 67:
               case 68:
               case 69:
               case 70:
               case 71:
                  // length fields of length-based types
                  long afterLength = file.getFilePointer();
                  i = file.readInt();
                  dataLength += file.getFilePointer() - afterLength;
                  file.seek( afterLength );
                  i = checkedLength( file, i );
                  break;
               case 12:
                  break;
               case 31:
                  // length in characters, followed by two bytes per character
                  afterLength = file.getFilePointer();
                  i = file.readInt();
                  dataLength += file.getFilePointer() - afterLength;
                  file.seek( afterLength );
                  i = checkedLength( file, (long) i * WORD_SIZE + DWORD_SIZE );
                  break;
               case 72:
                  i = 16;
                  break;
               default:
                  return false;
            }
            file.seek( file.getFilePointer() + i );  // for the next time through loop
            dataLength += i;
         }
         // set the read position back to the beginning
         file.seek( basePosition );

         ////////////////////////////////////////////
         // Need to make sure we read the right type!
         switch( valueType )
         {
            case 2: // $FALL-THROUGH$
            case 3:
               value = new Integer(file.readInt());
               break;
            case 4: // $FALL-THROUGH$
            case 5: // $FALL-THROUGH$
            case 6:
               dataLength = checkedLength( file, dataLength );
               byte[] tempBuff = new byte[dataLength];
               file.readFully( tempBuff, 0, dataLength );
               value = new Double( new String( tempBuff ) );
               break;
            case 8: // $FALL-THROUGH$
            case 66: // $FALL-THROUGH$
            case 67: // $FALL-THROUGH$
            case 68: // $FALL-THROUGH$
            case 69: // $FALL-THROUGH$
            case 73: // $FALL-THROUGH$
            case 74:
               dataLength = checkedLength( file, dataLength );
               tempBuff = new byte[dataLength];
               file.readFully( tempBuff, 0, dataLength );
               value = file.getStringEncoder().decode(tempBuff);
               break;
            case 11:
               value = new Boolean( file.readShort() != 0 );
               break;
            case 30:
               dataLength = file.readInt()-1;
               if (dataLength >= 0)
               {
                  dataLength = checkedLength( file, dataLength );
                  tempBuff = new byte[dataLength];
                  file.readFully( tempBuff, 0, dataLength );
                  try
                  {
                     value = new String(tempBuff, codePage);
                  }
                  catch (UnsupportedEncodingException e)
                  {
                     value = new String(tempBuff); // use platform default character set
                     Logger logger = Logger.getLogger("com.jalrolor.reports.common");
                     logger.error("Warning: Invalid character encoding (" + codePage +
                         ") used to load property value.");
                  }
               }
               else
               {
                  value = "";
               }
               break;
            case 31:
               dataLength = checkedLength( file, ((long) file.readInt() - 1) * 2 );
               tempBuff = new byte[dataLength];
               file.readFully( tempBuff, 0, dataLength );
               value = file.getStringEncoder().decode(tempBuff);
               break;
            case 64:
               // low dword first, then high dword
               long date = file.readInt();
               long date2 = file.readInt();
               value = (date & 0xffffffffL) | (date2 << 32);
               value = (Long)value/10000L;// dateNum is in 100s of nanosecond units since Jan 1, 1601.
               break;
            case 71:
               dataLength = checkedLength( file, file.readInt() );
               tempBuff = new byte[dataLength];
               file.readFully( tempBuff, 0, dataLength );
               value = tempBuff;
               break;
            default:
               // other types are read as raw bytes and decoded
               dataLength = checkedLength( file, dataLength );
               tempBuff = new byte[dataLength];
               file.readFully( tempBuff, 0, dataLength );
               value = file.getStringEncoder().decode(tempBuff);
               break;
         }

         // save type
         type = valueType;

         return true;
      }

      Object getValue()  { return value; }
      String getValueAsString()
      {
         if ( value instanceof String )
         {
            return ( String ) value;
         }
         else if ( value instanceof Integer )
         {
            return Integer.toString(( ( Integer ) value ).intValue(), 10);
         }
         else if ( value instanceof Long )
         {
            return Long.toString(( ( Long ) value ).longValue(), 10);
         }
         else
         {
            return value.toString();
         }
      }
      String getValueAsDateText()
      {
         if ( value instanceof Long )
         {
            Date date = toDate(( ( Long ) value ).longValue());
            if (date != null)
            {
               return date.toString();
            }
            return "";
         }
         return null;
      }
      Date getValueAsDate()
      {
         if ( value instanceof Long )
         {
            return toDate(( ( Long ) value ).longValue());
         }
         return null;
      }

      public boolean writeTo( LEBufferedRandomAccessFile file ) throws IOException
      {
         int i = 0, j = 0, k = 0;
         int valueType = type;
         int strLength=0;
         int vectorEntries = 1;
         Object oldValue = value;
         byte[] pad = new byte[1];
         pad[0] = 0;

         ///////////////////////////
         // pad, align, and inc for stuff according to value and vector
         
         if( ( valueType & 0x1000 ) != 0 )
         {
            vectorEntries = i;
            j += DWORD_SIZE;
            valueType &= ~0x1000;
         }
         
         switch ( valueType )
         {
            case 8:
            case 66:
            case 67:
            case 68:
            case 69:
            case 73:
            case 74:
               if( ( type & 0x1000 ) != 0 ) {
                  strLength = ((Integer) oldValue).intValue() + DWORD_SIZE;
               }
               break;
            default:
               break;
         }

         // inc vectorEntries times
         while( vectorEntries-- > 0 )
         {
            switch( valueType )
            {
               case 0:
                  i = 0;
                  break;
               case 2:
               case 11:
                  i = WORD_SIZE;
                  break;
               case 3:
               case 4:
                  i = DWORD_SIZE;
                  break;
               case 5:
               case 6:
               case 7:
               case 20:
               case 64:
                  i = DWORD_SIZE+DWORD_SIZE;
                  break;
               case 8:
               case 65:
               case 66:
               case 67:
               case 68:
               case 69:
               case 70:
                  i = DWORD_SIZE + (((String)value).length()) ; // Doesn't have a trailing null.
                  break;
               case 12:
                  break;
               case 30:
               case 31:
                  i = DWORD_SIZE + ((((String)value).length()) + 1) * 2  ;
                  break;
               case 71:
                  i = DWORD_SIZE + (( byte[] ) value ).length;
                  break;
               case 72:
                  i = 16;
                  break;
               default:
                  // unsupported type
                  return false;
            }
            j += i;
            k += i;
         }

         // write
         file.writeInt( type );
         writeValue( file, value, type, j );

         // Pad
         k=j%DWORD_SIZE;
         k=j+(DWORD_SIZE-k)%DWORD_SIZE;
         i = k - j;
         while( i-- > 0 ) {
            file.writeBytes( pad, 0, pad.length );
         }
         return true;
      }

      private boolean writeValue( LEBufferedRandomAccessFile file, Object oValue, int myType, int map )
      throws IOException
      {
         byte[] myByteArray=null;

         switch( myType )
         {
            case 11:
               file.writeShort((((Boolean)oValue).booleanValue()) ? 1: 0 );
               break;
            case 2:
               file.writeShort( (((Integer) oValue ).intValue()));
               break;
            case 3:
               file.writeInt( (((Integer) oValue ).intValue()));
               break;
            case 4: // $FALL-THROUGH$
            case 5: // $FALL-THROUGH$
            case 6:
               myByteArray = ((Double) oValue).toString().getBytes();
               file.writeBytes( myByteArray, 0, myByteArray.length );
               break;
            case 64:
               long myDate = ((Long) oValue).longValue();
               myDate = myDate * 10000L;// 100 ns units
               int myInt1 = (int) myDate;
               int myInt2 = (int)(  myDate >>> 32);
               file.writeInt(myInt1);
               file.writeInt(myInt2);
               break;
            case 71:
               byte[] bArray = (byte[]) oValue;
               file.writeInt( bArray.length );
               file.writeBytes( bArray, 0, bArray.length );
               break;
            case 31:
               myByteArray = LEStringEncoder.encode((String) oValue);
               byte[] myTrueByteArray = new byte[myByteArray.length];
               System.arraycopy(myByteArray,  0, myTrueByteArray, 0, myByteArray.length);
               file.writeInt( ((String) oValue).length()+1 );
               file.writeBytes( myTrueByteArray, 0, myTrueByteArray.length);
               break;
            default:
               String pTemp  = (String) oValue;
               myByteArray = pTemp.toString().getBytes();
               byte[] myByteArray2 = new byte[map];
               System.arraycopy( myByteArray, 0, myByteArray2, 0, myByteArray.length );
               file.writeInt( ((String) oValue).length()+1 );
               file.writeBytes( myByteArray2, 0, myByteArray2.length);
               break;
         }
         return true;
      }
   }

   private final class PropertySet
   {
      private PropertySetHeader header = new PropertySetHeader();
      private LinkedList        sections = new LinkedList();

      private final class PropertySetHeader
      {
         public int byteOrder = 0xFFFE;
         public int formatVersion = 0;
         public int osVersion = 0;
         public int sectionCount = 0;
         public Guid classId = null;
      }

      private void setFormatVersion( int setyle_param )
      {
         header.formatVersion = setyle_param;
      }

      private void setOsVersion( int winver_param )
      {
         header.osVersion = winver_param;
      }

      private void setClassId( Guid classId_param )
      {
         header.classId = classId_param;
      }

      private Section getOrCreateSection( Guid formatId_param )
      {
         Section ret = findSection( formatId_param );
         if ( ret != null )
         {
            return ret;
         }
         else
         {
            ret = new Section( formatId_param );
            addSection( ret );
         }
         return ret;
      }

      private void addSection( Section sectionToAdd )
      {
         sections.addLast( sectionToAdd );
         ++header.sectionCount;
      }

      private Section findSection( Guid formatId_param )
      {
         int count = sections.size();
         Object oSection = null;
         for ( int i = 0; i < count; ++i )
         {
            oSection = sections.get( i );
            if ( oSection instanceof Section )
            {
               if ( ((Section)oSection).formatId.equals( formatId_param ) )
               {
                  return ( ((Section)oSection) );
               }
            }
         }
         return null;
      }

      private boolean readFrom( LEBufferedRandomAccessFile file )
      throws IOException
      {
         // destroy old tables, if any
         if ( header.sectionCount > 0 || sections.size() > 0 )
         {
            clearSections();
         }
         PropertySetEntry PropertySetEntry = new PropertySetEntry();
         long setPosition = file.getFilePointer();
         file.seek( 0L );
         header.byteOrder = file.readShort();
         header.formatVersion = file.readShort();
         header.osVersion = file.readInt();
         byte[] headerClass = new byte[16];
         file.readFully( headerClass, 0, 16 );
         header.classId = new Guid( headerClass );
         header.sectionCount = file.readInt();
         checkedLength( file, (long) header.sectionCount * PropertySetEntry.getSize() );

         long entryPosition = file.getFilePointer();
         for (int i = header.sectionCount; i > 0; --i)
         {
            // read property set entry
            file.seek( entryPosition );
            byte[] guid = new byte[16];
            file.readFully( guid, 0, 16 );
            PropertySetEntry.formatId = new Guid( guid );
            PropertySetEntry.offset = file.readInt();
            entryPosition = file.getFilePointer();
            // read section
            file.seek( setPosition + PropertySetEntry.offset );
            Section sectionS = new Section( PropertySetEntry.formatId );
            sectionS.readFrom( file, setPosition );
            // add section
            sections.addLast( sectionS );
         }

         return true;
      }

      private void clearSections()
      {
         sections.clear();
         header.sectionCount = 0;
      }

      private boolean writeTo( LEBufferedRandomAccessFile file )
      throws IOException
      {
         file.writeShort( header.byteOrder );
         file.writeShort( header.formatVersion );
         file.writeInt( header.osVersion );
         byte[] headerClass = header.classId.getBytes();
         file.writeBytes( headerClass, 0, headerClass.length );
         file.writeInt( header.sectionCount ); //section count for OLE SummaryInfo Stream

         // no sections: only the header is written
         if ( sections.isEmpty() ) {
            Logger logger = Logger.getLogger("com.jalrolor.reports.common");
            logger.error("Warning: Wrote empty property set.");
            return true;
         }
         // write Property table entries
         PropertySetEntry PropertySetEntry = new PropertySetEntry();
         long EntryPosition = file.getFilePointer();
         file.seek( EntryPosition + header.sectionCount * PropertySetEntry.getSize() );
         int lastOffset = (int) file.getFilePointer();
         int offset = 0;
         long sectionStart;
         for( int i = header.sectionCount; i > 0; --i )
         {
            Section section = (Section) sections.get( i - 1 );
            if(!section.writeTo( file ) ) {
                return false;
            }
            offset = lastOffset;
            sectionStart = file.getFilePointer();

            PropertySetEntry.formatId = section.formatId;
            PropertySetEntry.offset = offset;
            file.seek( EntryPosition );
            byte[] dynamicFormat = PropertySetEntry.formatId.getBytes();
            file.writeBytes( dynamicFormat, 0, dynamicFormat.length );
            file.writeInt( PropertySetEntry.offset );

            EntryPosition = file.getFilePointer();
            lastOffset = (int) sectionStart;
            file.seek( sectionStart );
         }
         return true;
      }

      private final class PropertySetEntry
      {
         public Guid formatId = null;
         public int offset = 0;

         int getSize()
         {
            return 4 + 16;
         }
      }
   }

   private final class Section
   {
      private SectionHeader          header     = null;
      private LinkedList             properties = null;
      private Guid       formatId   = null;
      private String                 dictionaryName = "";
      private HashMap dictionary = new HashMap();

      private final class SectionHeader
      {
         public int size = 0;
         public int propertyCount = 0;
      }

      private final class SectionPropertyEntry
      {
         public int propertyId = 0;
         public int offset = 0;

         int getSize()
         {
            return 4 + 4;
         }
      }

      private final class DictionaryKey
      {
         int identifier = 0;
         int byteLength = 0;
      }

      private final class DictionaryEntry
      {
         DictionaryKey key = new DictionaryKey();
         String         name = null;
      }

      // ctor
      public Section( Guid formatId_param )
      {
         header = new SectionHeader();
         properties = new LinkedList();
         formatId = formatId_param;
         header.size = 0;
         header.propertyCount = 0;
      }

      public boolean writeTo( LEBufferedRandomAccessFile file ) throws IOException
      {
         // make sure the dictionary entry (id 0) is present
         setProperty(PropertyId.NAME_DICTIONARY, null, 0);

         // size is calculated later
         header.size = 0;
         header.propertyCount = properties.size();

         long sectionStart = file.getFilePointer();
         file.writeInt( header.size );
         file.writeInt( header.propertyCount );

         // write Property table entries
         long EntryPosition = file.getFilePointer();
         file.seek( EntryPosition + header.propertyCount * ( new SectionPropertyEntry() ).getSize() );
         long lastOffset = file.getFilePointer();
         SectionPropertyEntry Entry = new SectionPropertyEntry();
         long offset = 0;
         Object oProperty = null;

         for ( Iterator iter = properties.iterator(); iter.hasNext(); )
         {
            oProperty = iter.next();
            if ( ( ( PropertyValue ) oProperty ).getIdValue() != 0 )
            {
               if ( ((PropertyValue)oProperty).writeTo( file ) == false )
               {
                  return false;
               }
            }
            else
            {
               if ( writeDictionary( file ) == false )
               {
                  return false;
               }
            }

            offset = lastOffset;
            lastOffset = file.getFilePointer();

            Entry.offset = ( int ) ( offset-sectionStart );
            Entry.propertyId = ( ( PropertyValue ) oProperty ).getIdValue();
            file.seek( EntryPosition );
            file.writeInt( Entry.propertyId );
            file.writeInt( Entry.offset );
            EntryPosition = file.getFilePointer();
            file.seek( lastOffset );
         }

         // now fix the header for the Section
         header.size =  ( ( int ) ( lastOffset - sectionStart ) );
         file.seek( sectionStart );
         file.writeInt( header.size );
         file.writeInt( header.propertyCount );

         return true;
      }

      private boolean writeDictionary( LEBufferedRandomAccessFile file ) throws IOException
      {
         file.writeShort( dictionary.size() );

         if ( false == writeDictionaryEntry(file, 0, dictionaryName) )     
            return false;

         Set ss = dictionary.entrySet();
         for ( Iterator iter = ss.iterator(); iter.hasNext(); ) {
            Map.Entry me = (Map.Entry)iter.next();
            if ( false == writeDictionaryEntry(file, ((PropertyId)me.getKey()).getValue(), me.getValue().toString() ) )
               return false;
         }
         
         return true;
      }

      // Property names are truncated to 255 'chars' (including null)
      private boolean writeDictionaryEntry( LEBufferedRandomAccessFile file, int identifier, String entryName ) throws IOException
      {
         DictionaryEntry entry = new DictionaryEntry();
         entry.key.identifier = identifier;
         entry.key.byteLength = Math.min(entryName.length() + 1 , 0xFF);
         int chars = 4 + 4 + entry.key.byteLength;

         // write key
         file.writeShort( entry.key.identifier );
         file.writeShort( entry.key.byteLength );

         // write name
         byte[] entryNameBytes = new byte[chars];
         System.arraycopy( entryName.getBytes(), 0, entryNameBytes, 0, Math.min( entryName.length(), chars ) );
         file.writeBytes( entryNameBytes, 0, entryNameBytes.length );

         return true;
      }

      boolean setProperty( PropertyId propertyId, Object oValue, int valueType)
      {
         PropertyValue propertyV = findProperty( propertyId );
         if ( propertyV == null )
         {
            propertyV = new PropertyValue( propertyId, oValue, valueType );
            addProperty( propertyV );
         }
         else
         {
            propertyV.set(propertyId, oValue, valueType);
         }
         return true;
      }

      private void addProperty( PropertyValue newProperty )
      {
         properties.addLast( newProperty );
         ++header.propertyCount;
      }

      private PropertyValue findProperty( PropertyId propertyId_param )
      {
         int count = properties.size();
         Object oProperty = null;

         for ( int i = 0; i < count; ++i )
         {
            oProperty = properties.get( i );
            if ( oProperty instanceof PropertyValue )
            {
               if ( ( ( PropertyValue ) oProperty ).getIdValue() == propertyId_param.getValue() )
               {
                  return ( ( PropertyValue ) oProperty );
               }
            }
         }
         return null;
      }

      private Object getProperty( PropertyId propertyId )
      {
         return findProperty( propertyId );
      }

      private void removeProperty( PropertyId propertyId_param )
      {
         int count = properties.size();
         Object oProperty = null;

         for ( int i = 0; i < count; ++i )
         {
            oProperty = properties.get( i );
            if ( oProperty instanceof PropertyValue )
            {
               if ( ( ( PropertyValue ) oProperty ).getIdValue() == propertyId_param.getValue() )
               {
                  properties.remove(i);
                  --header.propertyCount;
                  return;
               }
            }
         }
      }

      private int mapCodePage(int codePage)
      {
         switch ( codePage )
         {
            case 932:     return 942; // cp942            
         }
         return codePage;
      }

      private String getCodePageName()
      {
         String codePage;
         PropertyValue codepagez = findProperty(PropertyId.CODE_PAGE);
         if ( codepagez == null )
         {
            return Charset.defaultCharset().name();  // if we don't have a code page, use the default one.
         }

         assert( codepagez.getValue() instanceof Integer );
         codePage = "CP" + mapCodePage(((Integer) (codepagez.getValue())).intValue());
         return codePage;
      }

      private boolean readFrom( LEBufferedRandomAccessFile file, long setPosition )
      throws IOException
      {
         // read header for Section
         SectionPropertyEntry PropertyEntry = new SectionPropertyEntry();
         if ( header.propertyCount > 0 || properties.size() > 0 )
         {
            clearProperties();
         }
         long offset = 0;
         long sectionStart = file.getFilePointer();
         header.size = file.readInt();
         header.propertyCount = file.readInt();
         checkedLength( file, (long) header.propertyCount * PropertyEntry.getSize() );

         long EntryPosition = file.getFilePointer();
         for ( int i = header.propertyCount; i > 0; --i )
         {                    
            file.seek( EntryPosition );
            PropertyEntry.propertyId = file.readInt();
            PropertyEntry.offset = file.readInt();
            EntryPosition = file.getFilePointer();
            file.seek( setPosition + ( sectionStart + PropertyEntry.offset ) );

            if ( 0 != PropertyEntry.propertyId )
            {
               PropertyValue newProperty = 
             	  new PropertyValue(
             	  	new PropertyId(PropertyEntry.propertyId));
               // A property of a type that cannot be read is left out.
               if ( newProperty.readValue( file, getCodePageName() ) )
               {
                  this.properties.addLast(newProperty);
               }
            }
            else 
            { 
               // the dictionary goes into its own table, not into the properties
               readDictionary( file );
            }
         }

         return true;
      }

      boolean readDictionary( LEBufferedRandomAccessFile file )
      throws IOException
      {
         int entriesInSection = file.readInt();
         DictionaryEntry dte = new DictionaryEntry();
         for ( int i = 0; i < entriesInSection; ++i )
         {
            dte.key.identifier = file.readInt();
            dte.key.byteLength = checkedLength( file, file.readInt() );

            byte[] strBytes = new byte[dte.key.byteLength];
            file.readFully( strBytes, 0, dte.key.byteLength );
            String strName = new String(strBytes);
            if ( i == 0 && dte.key.identifier == 0 )
            {
               dictionaryName = strName;
            }
            else
            {
               addDictionaryEntry(new PropertyId(dte.key.identifier), strName);
            }
         }
         return true;
      }

      /*
       Perform case-insensitive check of dictionary for the name.
       If property already exists, don't add it again and return false.
       */
      boolean addDictionaryEntry(PropertyId propertyId, String newEntry)
      {
         String str = newEntry.toLowerCase();
         if (dictionary.containsValue(str))
         {
            return false;
         }
         dictionary.put(propertyId, str);
         return true;
      }

      private void clearProperties()
      {
         properties.clear();
         header.propertyCount = 0;
      }
   }

   

   private final static class PropertyId
   {

      private final static int NAME_DICTIONARY_ID = 0;
      private final static int CODE_PAGE_ID       = 1;
      private final static int TITLE_ID           = 2;
      private final static int SUBJECT_ID         = 3;
      private final static int AUTHOR_ID          = 4;
      private final static int KEYWORDS_ID        = 5;
      private final static int COMMENTS_ID        = 6;
      private final static int TEMPLATE_ID        = 7;
      private final static int LAST_AUTHOR_ID     = 8;
      private final static int REV_NUMBER_ID      = 9;
      private final static int EDIT_TIME_ID       = 10;
      private final static int LAST_PRINTED_ID    = 11;
      private final static int CREATE_DTM_ID      = 12;
      private final static int LAST_SAVE_DTM_ID   = 13;
      private final static int PAGE_COUNT_ID      = 14;
      private final static int WORD_COUNT_ID      = 15;
      private final static int CHAR_COUNT_ID      = 16;
      private final static int THUMBNAIL_ID       = 17;
      private final static int APP_NAME_ID        = 18;
      
      public final static PropertyId NAME_DICTIONARY = new PropertyId( NAME_DICTIONARY_ID );
      public final static PropertyId CODE_PAGE       = new PropertyId( CODE_PAGE_ID );
      public final static PropertyId TITLE           = new PropertyId( TITLE_ID );
      public final static PropertyId SUBJECT         = new PropertyId( SUBJECT_ID );
      public final static PropertyId AUTHOR          = new PropertyId( AUTHOR_ID );
      public final static PropertyId KEYWORDS        = new PropertyId( KEYWORDS_ID );
      public final static PropertyId COMMENTS        = new PropertyId( COMMENTS_ID );
      public final static PropertyId TEMPLATE        = new PropertyId( TEMPLATE_ID );
      public final static PropertyId LAST_AUTHOR     = new PropertyId( LAST_AUTHOR_ID );
      public final static PropertyId REV_NUMBER      = new PropertyId( REV_NUMBER_ID );
      public final static PropertyId EDIT_TIME       = new PropertyId( EDIT_TIME_ID );
      public final static PropertyId LAST_PRINTED    = new PropertyId( LAST_PRINTED_ID );
      public final static PropertyId CREATE_DTM      = new PropertyId( CREATE_DTM_ID );
      public final static PropertyId LAST_SAVE_DTM   = new PropertyId( LAST_SAVE_DTM_ID );
      public final static PropertyId PAGE_COUNT      = new PropertyId( PAGE_COUNT_ID );
      public final static PropertyId WORD_COUNT      = new PropertyId( WORD_COUNT_ID );
      public final static PropertyId CHAR_COUNT      = new PropertyId( CHAR_COUNT_ID );
      public final static PropertyId THUMBNAIL       = new PropertyId( THUMBNAIL_ID );
      public final static PropertyId APP_NAME        = new PropertyId( APP_NAME_ID );

      private final int value;

      private PropertyId( int newValue )
      {
         value = newValue;
      }

      public static PropertyId fromValue(int propertyId)
      {
         PropertyId returnValue = null;
         switch (propertyId)
         {
            case NAME_DICTIONARY_ID:
               returnValue = NAME_DICTIONARY;
               break;
            case CODE_PAGE_ID:
               returnValue = CODE_PAGE;
               break;
            case TITLE_ID:
               returnValue = TITLE;
               break;
            case SUBJECT_ID:
               returnValue = SUBJECT;
               break;
            case AUTHOR_ID:
               returnValue = AUTHOR;
               break;
            case KEYWORDS_ID:
               returnValue = KEYWORDS;
               break;
            case COMMENTS_ID:
               returnValue = COMMENTS;
               break;
            case TEMPLATE_ID:
               returnValue = TEMPLATE;
               break;
            case LAST_AUTHOR_ID:
               returnValue = LAST_AUTHOR;
               break;
            case REV_NUMBER_ID:
               returnValue = REV_NUMBER;
               break;
            case EDIT_TIME_ID:
               returnValue = EDIT_TIME;
               break;
            case LAST_PRINTED_ID:
               returnValue = LAST_PRINTED;
               break;
            case CREATE_DTM_ID:
               returnValue = CREATE_DTM;
               break;
            case LAST_SAVE_DTM_ID:
               returnValue = LAST_SAVE_DTM;
               break;
            case PAGE_COUNT_ID:
               returnValue = PAGE_COUNT;
               break;
            case WORD_COUNT_ID:
               returnValue = WORD_COUNT;
               break;
            case CHAR_COUNT_ID:
               returnValue = CHAR_COUNT;
               break;
            case THUMBNAIL_ID:
               returnValue = THUMBNAIL;
               break;
            case APP_NAME_ID:
               returnValue = APP_NAME;
               break;
            default:
               CrystalAssert.assertTrue(false);
               returnValue = new PropertyId(propertyId);
               break;
         }
         return returnValue;
      }

      public int getValue()
      {
         return value;
      }

      public String toString()
      {
         String retval = "?";
          
         switch ( value )
         {
            case NAME_DICTIONARY_ID:
               retval = "namedictionary";
               break;
            case CODE_PAGE_ID:
               retval = "codepage";
               break;
            case TITLE_ID:
               retval = "title";
               break;
            case SUBJECT_ID:
               retval = "subject";
               break;
            case AUTHOR_ID:
               retval = "author";
               break;
            case KEYWORDS_ID:
               retval = "keywords";
               break;
            case COMMENTS_ID:
               retval = "comments";
               break;
            case TEMPLATE_ID:
               retval = "template";
               break;
            case LAST_AUTHOR_ID:
               retval = "lastauthor";
               break;
            case REV_NUMBER_ID:
               retval = "revnumber";
               break;
            case EDIT_TIME_ID:
               retval = "edittime";
               break;
            case LAST_PRINTED_ID:
               retval = "lastprinted_dtm";
               break;
            case CREATE_DTM_ID:
               retval = "create_dtm";
               break;
            case LAST_SAVE_DTM_ID:
               retval = "lastsave_dtm";
               break;
            case PAGE_COUNT_ID:
               retval = "pagecount";
               break;
            case WORD_COUNT_ID:
               retval = "wordcount";
               break;
            case CHAR_COUNT_ID:
               retval = "charcount";
               break;
            case THUMBNAIL_ID:
               retval = "thumbnail";
               break;
            case APP_NAME_ID:
               retval = "appname";
               break;
            default:
         }
         return retval;
      }
   }

   
   private final static long FILETIME_EPOCH_OFFSET = computeEpochOffset();


   /*
    Milliseconds between the Windows FILETIME epoch (1601) and the Java epoch (1970).
   */
   private static long computeEpochOffset() 
   {

      Calendar FiletimeEpoch = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      FiletimeEpoch.clear();
      FiletimeEpoch.set(1601, 1, 1, 0, 0, 0);

      Calendar TimeTEpoch = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      TimeTEpoch.clear();
      TimeTEpoch.set(1970, 1, 1, 0, 0, 0);

      long diff = 0;
      if (JREInfo.isJava14OrLater())
      {
         long TTVal = TimeTEpoch.getTimeInMillis();
        long FEVal = FiletimeEpoch.getTimeInMillis() ;
        diff = TTVal - FEVal;
      }
      else
      {
         diff = TimeTEpoch.getTime().getTime() - FiletimeEpoch.getTime().getTime();
      }

      return diff;
   }



   private static int checkedLength( LEBufferedRandomAccessFile file, long length )
   throws IOException
   {
      if ( length < 0 || length > file.getFileLength() - file.getFilePointer() )
      {
         throw new IOException( "Invalid length in property set stream." );
      }
      return (int) length;
   }

   Date toDate( long dateMillis_param )
   {
      if ( dateMillis_param == 0 )
      {
         return null;
      }
      else
      {
         return new Date(dateMillis_param - FILETIME_EPOCH_OFFSET);
      }
   }
}
