package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.reportdefinition.PrintFilter;

import java.util.List;

/**
 * Picks the controller implementation by version. Only version 0 (VERSION_90) exists, and it maps
 * to ReportSavedData.
 */
public final class SavedDataControllerFactory
{	
	/* 
	 * Static methods
	 */
	public static final SavedDataController createController(ReportDefinition links, SavedDataSource source, List fields, boolean includeSummaries) throws SavedDataException
	{
		// Uses VERSION_90 when no version is given.
		return ((SavedDataControllerFactory.createController(SavedDataControllerFactory.ControllerVersion.VERSION_90,links,source, fields, includeSummaries)));
	}
	
	public static final SavedDataController createController(SavedDataControllerFactory.ControllerVersion version, ReportDefinition links, SavedDataSource source, List fields, boolean includeSummaries) throws SavedDataException
	{
		// The print filter's shadow and bottom-line settings are passed as ReportSavedData's
		// pageAlign and spotlight arguments.
		PrintFilter filter = links.getPrintFilter();

		switch (version.getVersion())
		{
			case SavedDataControllerFactory.ControllerVersion.VERSION:
				return(ReportSavedData.load(links, source, fields, includeSummaries, filter.isShadow(), filter.isBottomLine()));
			
			default:
				// Same exception forVersion throws for an unknown value.
				throw new IndexOutOfBoundsException();
		}
	}
	
	public static final SavedDataController createController(SavedDataControllerFactory.ControllerVersion version, ReportDocument2 links, ITslvInputRecordArchive in, EncryptionInfo encoder, SavedDataSource source) throws SavedDataException,ReadException
	{
		// The stream overload reads the print filter through the document's report definition.
		PrintFilter filter = ((ReportDefinition)(links.getReportDefinition())).getPrintFilter();

		switch (version.getVersion())
		{
			case SavedDataControllerFactory.ControllerVersion.VERSION:
				return(ReportSavedData.load(links, in, encoder, source, filter.isShadow(), filter.isBottomLine()));
			
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	/*
	 * Enumeration of the supported controller versions.
	 */
	public static final class ControllerVersion {
		/**
		 * VERSION is the integer key. VERSION_90 is the only instance, since the constructor is
		 * private.
		 */
		public static final int VERSION = 0;
		
		public static final ControllerVersion VERSION_90 = new ControllerVersion(VERSION);
		
		private final int version;
		
		private ControllerVersion( int version )
		{
			this.version = version;
		}
		
		/**
		* Returns the version entry for the given value.
		* @param version The integer value.
		* @return The matching version entry.
		* @exception IndexOutOfBoundsException if the value is not a known version.
		*/
		public static ControllerVersion forVersion(int version) throws IndexOutOfBoundsException
		{
			// Returns the shared constant, so results can be compared by identity.
			switch(version)
			{
				case VERSION :
					return VERSION_90;
					
				default :
					throw new IndexOutOfBoundsException( );
			}
		}
		
		/*
		 * @param version The integer value. 
		 * @return Whether or not the value is a known version.
		 */
		public static boolean isValid(int version)
		{
			switch(version)
			{
				case VERSION :
					return true;
					
				default :
					return false;
			}
		}

		/**
		  * Retrieve the underlying value for the controller in use.
		  *
		  * @return The integer value associated with the controller.
		  */
		public int getVersion()
		{
			return version;
		}

		public String toString()
		{
			switch(version)
			{
				case VERSION :
					return "Version 90 Controller";
					
				default :
					// Reached only for a version other than 0, which the private constructor and
					// single constant rule out.
					CrystalAssert.check(false, "Invalid Controller Manager");
					return "";
			}
		}
	}
}
