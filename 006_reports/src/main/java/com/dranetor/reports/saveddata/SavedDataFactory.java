package com.dranetor.reports.saveddata;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportOptions;

import java.util.List;

////
/// The SavedDataFactory loads, writes and opens the saved data component
/// represented by a SavedDataHandler.
///
public final class SavedDataFactory
{


////
/// Create a new saved data handler from a list of stored fields, using
/// the default controller version.
///
public static final SavedDataHandler create(com.jalrolor.reports.reportdefinition.IReportDefinition fields, SavedDataContext context, List errorList, boolean readonly, DirectoryEntry storage)
throws SavedDataException
{
	// The default path always uses Version 90, the only version the switches below accept.
	return SavedDataFactory.createVersioned(SavedDataFactory.ControllerVersion.VERSION_90, fields,
	                                        context, errorList, readonly, storage);
}


////
/// Create a new saved data handler of a specific controller version.  The
/// handler will be initialized from a list of stored fields; compression
/// and encryption settings are taken from the report options.
///
public static final SavedDataHandler createVersioned(ControllerVersion version,
com.jalrolor.reports.reportdefinition.IReportDefinition fields, SavedDataContext ct, List errorList, boolean readonly, DirectoryEntry storage)
throws SavedDataException
{
	SavedDataHandler returnvalue;

	ReportOptions options = fields.getReportOptions();

	// Any value other than VERSION_90_ID throws IndexOutOfBoundsException. Adding a version means
	// adding a case here, in writeTo, in load, and in ControllerVersion's of, isValid and
	// toString.
	switch (version.getValue())
	{
		case ControllerVersion.VERSION_90_ID:
			// The readonly argument is passed as Version90SavedData's preview flag. Compression
			// and encryption come from the report options, not from the caller.
			returnvalue = Version90SavedData.open(fields, ct, errorList, readonly, options.isCompressed(), options.isEncrypted(), storage);
			break;
		default:
			throw new IndexOutOfBoundsException();

	}
	return returnvalue;
}




////
/// Write saved data state to file using the correct version number.
///
public static final void writeTo(ControllerVersion version, SavedDataHandler savedData, ITslvOutputRecordArchive toWriter, ReportDocument document)
throws ReportException
{
	switch (version.getValue())
	{
		case ControllerVersion.VERSION_90_ID:
			// Version90SavedData.saveTo casts savedData, so it must have been created as a Version
			// 90 handler.
			Version90SavedData.saveTo(savedData, toWriter, document);
			break;
		default:
			throw new IndexOutOfBoundsException();
	}
}


////
/// Load saved data from file using the correct version number.
/// This dispatches to the correct variant.
///
public static final SavedDataHandler load(ControllerVersion version, ReportDocument doc, ITslvInputRecordArchive fromReader, EncryptionInfo encryptionPart, SavedDataContext context, DirectoryEntry storage)
throws SavedDataException, ArchiveException
{
	SavedDataHandler returnvalue;

	IReportDefinition fields = doc.getFieldCollection();
	ReportOptions options = fields.getReportOptions();

	switch (version.getValue())
	{
		case ControllerVersion.VERSION_90_ID:
			// Version90SavedData.loadFrom expects its arguments in the order preview, compressed,
			// storage, but isCompressed and isEncrypted are passed there, so they fill the preview
			// and compressed slots.
			returnvalue = Version90SavedData.loadFrom(doc, fromReader, encryptionPart, context, options.isCompressed(), options.isEncrypted(), storage);
			break;
		default:
			throw new IndexOutOfBoundsException();
	}
	return returnvalue;
}




/***********************************************************************
 * The ControllerVersion value type implements a type safe enumeration
 * for controller implementation version.  Each instance corresponds
 * to a concrete type of SavedDataHandler.
 ***********************************************************************/
public final static class ControllerVersion
{
	/**
	 * This id is the value switched on throughout the factory; 0 is the only valid value.
	 */
	public  static  final int                 VERSION_90_ID = 0;
	public  static  final ControllerVersion   VERSION_90    = new ControllerVersion(VERSION_90_ID);
	private final   int                       value;

	// Private constructor restricts creation to this class.
	private ControllerVersion(int value)
	{
		this.value = value;
	}


	/**
	 * Return the primitive form of the instance.
	 */
	public int getValue()
	{
		return value;
	}


	/**
	 * Return an instance based on the supplied primitive form.
	 */
	public static ControllerVersion of(int value)
	{
		ControllerVersion result;
		switch (value)
		{
			case VERSION_90_ID: result = VERSION_90; break;
			default:
				// For an unknown value the assertion fires, and if execution continues, a new,
				// non-canonical instance is returned that every factory switch will reject.
				CrystalAssert.check(false);
				result = new ControllerVersion(value);
				break;
		}
		return result;
	}


	//! Return true if source has a valid value.
	public static boolean isValid(int source)
	{
		// Unlike of, this reports an unknown value without asserting, so callers can test before
		// converting.
		boolean result;

		switch (source)
		{
			case VERSION_90_ID:
				result = true;
				break;
			default:
				result = false;
				break;
		}

		return result;
	}


	public String toString()
	{
		String result;

		switch(value)
		{
			case VERSION_90_ID: result = "Version 90 Controller"; break;
			default:
				// Unknown values assert and then fall back to an empty string.
				CrystalAssert.check(false, "Invalid Controller Manager");
				result = "";
				break;
		}
		return result;
	}

} // end: ControllerVersion
}

///////////////////////////////////////////////////////////////////////////////
// end: SavedDataFactory
///////////////////////////////////////////////////////////////////////////////
