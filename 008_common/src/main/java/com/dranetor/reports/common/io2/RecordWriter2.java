/*
 * Declares a writer for nested records. A record is opened with startElement or startElementSimple
 * and closed with endElement or closeElement. Labelled values of several types are written into
 * whichever record is open. Each method reports failure as ReaderException.
 */
package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.archive.IGetIdForObject;
import java.awt.Color;
import java.util.Map;

public interface RecordWriter2
{

	/**
	 * TslvWriter uses this level to decide when to leave out an element's schema attribute.
	 */
	int getDefaultLevel();

   void close() throws ReaderException;

   /**
    * Each call needs a matching endElement, because TslvWriter writes later values into the
    * element opened last.
    */
   void startElement( RecordKey recordKey, int schemaId, int index, int id ) throws ReaderException;

   void endElement() throws ReaderException;

   void startElementSimple( RecordKey recordKey, int currentLevel, int parentLevel ) throws ReaderException;

   void closeElement() throws ReaderException;

   void writeStringElement( String label, String val ) throws ReaderException;

   void writeIntElement( String label, int val ) throws ReaderException;

   void writeIntField( String label, int value ) throws ReaderException;

   void writeIntValue( String label, int value ) throws ReaderException;

   void writeIntNode( String label, int value ) throws ReaderException;

   void writeIntItem( String label, int value ) throws ReaderException;

   void writeLongElement( String label, long val ) throws ReaderException;

   void writeDoubleElement( String label, double val ) throws ReaderException;

   void writeBooleanElement( String label, boolean val ) throws ReaderException;

   void writeBytesElement( String label, byte[] val ) throws ReaderException;

   /**
    * In TslvWriter, the map turns the int into text, and the number itself is written when no
    * non-empty entry exists.
    */
   void writeMappedIntElement( String label, int val, Map map ) throws ReaderException;

   void writeObjectElement( String label, Object obj, IGetIdForObject typeResolver ) throws ReaderException;

   void writeColorElement( String label, Color col ) throws ReaderException;

   void writeIntColumn( String tag, int value ) throws ReaderException;

   void writeIntAttribute( String tag, int value ) throws ReaderException;

}
