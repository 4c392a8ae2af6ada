package com.dranetor.MetafileRenderer;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

/**
 * GDI comment record.
 */
class GDICommentRecord extends MetafileRecordBase {
  // Actual GDI comment constants
  static public final int GDICOMMENT_IDENTIFIER  = 0x43494447;
  /**
   * This value has its top bit set, so as a Java int it is negative.
   */
  static public final int WINDOWS_METAFILE       = 0x80000001;
  static public final int BEGIN_GROUP            = 0x00000002;
  static public final int END_GROUP              = 0x00000003;    
  static public final int MULTI_FORMATS          = 0x40000004;

  int typeId;

    /**
     * Sequentially read all records from a stream and add them to the
     * metafile record set.
     *
     * @param metafileData The metafile data stream.
     * @param metafile The current metafile object.
     * @return Always true.
     * @throws IOException on a read error.
     */
  public static boolean readAll( DataInput metafileData, Metafile metafile )
      throws IOException {
    // Reading stops at the first null record, whether from end of stream, an unparsed record or an
    // unknown type.
    while ( true ) {
      // Read one record prefix.
      GDICommentRecord thisRecord = readNext(metafileData,metafile);
      if ( thisRecord == null ) {
        break;
      }
      // Add the object to the metafile catalog.
      metafile.addRecord( thisRecord );
    }
    return true;
  }

  /**
   * Read the next embedded record from the stream.
   *
   * @param metafileData The metafile data stream.
   * @param metafile The current metafile object.
   * @return A metafile record object, or null for error or EOF.
   * @throws IOException on a read error.
   */
  public static GDICommentRecord readNext( DataInput metafileData,
      Metafile metafile )
      throws IOException {
      try {
        GDICommentRecord record = new GDICommentRecord();
        // A false header means the stream ended cleanly before a new record.
        if ( !record.readOptional( metafileData ) ) {
          return null;
        }
        // Read the parameters which follow the header for this record prefix.
          record.readRawData( metafileData );
          // The cast assumes the specific record is itself a GDI comment record.
          GDICommentRecord commentRecord = (GDICommentRecord)record.withData();
          
        if ( !commentRecord.parse( metafile ) ) {
          return null;
        }
          // The raw body bytes are dropped after parsing, so the record keeps only its parsed
          // fields.
          commentRecord.setData((byte[])null);
          return commentRecord;
      }
      catch ( IOException e )
      {
          // Read errors are passed on to the caller instead of ending the loop.
          throw e;
      }
  }
  
  /**
   * Read the header of one comment record from the data stream.
   * 
   * @param metafileData The metafile data stream.
   * @return False at end of stream, true otherwise.
   * @throws IOException Invalid stream format
   */
  @Override
  boolean readOptional( DataInput metafileData ) throws IOException {
      // Read the record size, less the 8 header bytes.
      try
      {
        // Only end of stream on the size field counts as a normal stop; end of stream on later
        // fields throws.
        this.dataSize = readInt32Raw( metafileData ) - 8;
      }
      catch (EOFException e)
      {
        return false;
      }
      
      // Read the next value and discard it
      readInt32Raw( metafileData );
      
      // Read the id
      this.typeId = readInt32Raw( metafileData );
      
      // At this point, we have the size, and
      // the sort of GDI comment. We've read 12 bytes so far,
      // so the stream is ready for reading
      // the payload.
      this.baseOffset = 12;
      return true;
  }

  /**
   * Return the name of this comment record.
   * @return The comment name.
   */
  @Override
  String getRecordName() {
      // Unknown type ids give a null name.
      switch ( this.typeId ) 
      {
      case WINDOWS_METAFILE:
          return "GDICommentWindowsMetafile";
          
      case BEGIN_GROUP:
          return "GDICommentBeginGroup";

      case END_GROUP:
          return "GDICommentEndGroup";

      case MULTI_FORMATS:
          return "GDICommentMultiFormats";

      default:
          return null;
      }
  }
  
  /**
   * Create a new instance of the same sort of comment
   *
   * @return a new object representing a GDI comment object.
   */
  @Override
  protected MetafileRecordBase newInstance()
  {
    return new GDICommentRecord();
  }

  /**
   * Create the correct record to represent the current record specifics.
   *
   *@return a new object representing a specific GDI comment object.
   */
  @Override
  MetafileRecordBase newBlankRecord() 
  {
    // MULTI_FORMATS maps to a no-op record, and unknown ids return null.
    switch ( this.typeId ) 
    {
    case WINDOWS_METAFILE:
      return new EmptyWmfRecordC2();
    case BEGIN_GROUP:
      return new EmptyWmfRecordD();
    case END_GROUP:
      return new ExtraRecordC();
    case MULTI_FORMATS:
      return new WmfNoopRecord();
    default:
      return null;  // no GDI comment object for this value
    }
  }
}
