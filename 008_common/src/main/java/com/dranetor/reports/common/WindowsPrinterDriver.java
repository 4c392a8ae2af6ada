package com.dranetor.reports.common;

import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 Printer driver information for the platform's default printer.
 */
class WindowsPrinterDriver
    extends BasePrinter
{
	/**
	 * Used by the deserialize methods; the settings are then loaded from the stream.
	 */
	WindowsPrinterDriver() {		
	}

    WindowsPrinterDriver(PrintSettings printSettings) 
    {
        super(printSettings);
    }

    /**
     This driver always uses the default printer.
     */
    public boolean usesDefaultPrinter()
    {
        return true;
    }
    

    
    /*
     * Return the default printservice for this platform else null if not found
     */
    PrintService findPrintService()
    {
    	// The lookup is done while holding the PrintServiceLookup class lock.
    	Class cachePSLCLClass;
    	// Resolved once and kept in a static field. Two threads racing here both store the same
    	// Class object.
    	if (printServiceLookupClass == null) {
    		cachePSLCLClass = classForName("javax.print.PrintServiceLookup");
    		printServiceLookupClass = cachePSLCLClass;
    	} else {
    		cachePSLCLClass = printServiceLookupClass;
    	}

    	// Holding the PrintServiceLookup class lock serializes default-printer lookups made
    	// through this method.
    	synchronized(cachePSLCLClass) {
    		PrintService printService =PrintServiceLookup.lookupDefaultPrintService();
   			return printService; 
    	}        
    }
    
    
    
    /**
     Serialize the object.

     @param objectWriter object to serialize to.
     */
	public void serialize(ObjectWriter objectWriter)
		throws CommonException, ReaderException
	{
		// Layout: a KIND_ONE record holding the presence flag, then the printer info if present,
		// then an empty KIND_TWO record as the end marker. readBody reads these back in the same
		// order.
		objectWriter.writeRecord(RecordTypes.KIND_ONE, RecordTypes.HEADER_MARKER, RecordTypes.KIND_ONE);
		boolean hasPrinterInfo = getPrinterInfo() != null;
		objectWriter.writeBoolean(hasPrinterInfo);		
		objectWriter.endElement();
		if (hasPrinterInfo) {
			saveInfo(objectWriter);
		}

		objectWriter.writeRecord(RecordTypes.KIND_TWO, RecordTypes.HEADER_MARKER, RecordTypes.KIND_NONE);
		objectWriter.endElement();		
	}

    /**
     Deserializes an object from the <code>ByteReader</code>.
     @param byteReader  source of the object.
     @return instance of object represented by this object.
     */
    public static PrinterDriver deserialize(ByteReader byteReader)
        throws CommonException, ReaderException
    {
    	WindowsPrinterDriver winPrinterDriver = new WindowsPrinterDriver();
    	winPrinterDriver.readBody(byteReader);
    	return winPrinterDriver;
    }

	private void readBody(ByteReader byteReader)
		throws CommonException, ReaderException
	{
		// Must mirror serialize: the flag first, then the info only if the flag is set.
		boolean hasPrinterInfo = byteReader.readBoolean();
		byteReader.discardRecord();
		if (hasPrinterInfo) {
			load(byteReader);
		}
		// Skips anything left, up to the closing KIND_TWO record.
		byteReader.seekRecordTo(RecordTypes.KIND_TWO, RecordTypes.HEADER_MARKER, RecordTypes.SECTION_END);
		byteReader.discardRecord();
	}    


    /**
     Deserializes an object from the <code>ByteReader</code>.
     @param byteReader  source of the object.
     @return instance of object represented by this object.
     */
    public static PrinterDriver deserializeWide(ByteReader byteReader)
        throws CommonException, ReaderException
    {
    	WindowsPrinterDriver winPrinterDriver = new WindowsPrinterDriver();
    	winPrinterDriver.readBodyWide(byteReader);
    	return winPrinterDriver;
    }

	private void readBodyWide(ByteReader byteReader)
		throws CommonException, ReaderException
	{
		boolean hasPrinterInfo = byteReader.readBoolean();
		// three strings that are read and discarded
		byteReader.readString();
		byteReader.readString();
		byteReader.readString();
		byteReader.discardRecord();
		if (hasPrinterInfo) {
			load(byteReader);
		}
		// Wide data ends at a KIND_FOUR record, not KIND_TWO.
		byteReader.seekRecordTo(RecordTypes.KIND_FOUR, RecordTypes.HEADER_MARKER, RecordTypes.SECTION_END);
		byteReader.discardRecord();
	}

	/**
	 * returns the printer name
	 * @return ""
	 */
	public String getPrinterName() {
		return "";	
	}

	/**
	 * returns the printer driver name 
	 * @return ""
	 */	
	public String getDriverName() {
		return "";
	}
	/**
	 * returns the port name 
	 * @return ""
	 */		
	public String getPortName() {
		return "";	
	}

	static Class classForName(String s)
	{
	    try
	    {
	        return Class.forName(s);
	    }
	    catch(ClassNotFoundException classnotfoundexception)
	    {
	        // Turns the checked exception into an Error, so callers need no handler.
	        throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	    }
	}	
	
	/**
	 * Shared by all instances; filled on the first findPrintService call.
	 */
	static Class printServiceLookupClass=null;
	
}
