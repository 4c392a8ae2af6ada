/*
 * Implements the version 90 saved-data handler as a thin wrapper over a SavedDataController. The
 * constructor is private, and both open and loadFrom assign the controller before returning, so a
 * handed-out instance always has one. The controller is built from the context's case context, the
 * report's format settings and the context's controller. open opens the controller, loadFrom reads
 * it from an archive and saveTo writes it. The instance methods forward to the controller and turn
 * ReportException into SavedDataException.
 */
package com.dranetor.reports.saveddata;
import com.jalrolor.reports.saveddata.StateChange;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.saveddata.batch.SavedDataController;

import java.util.List;

public class Version90SavedData implements SavedDataHandler      
{
	/**
	 * Held for the lifetime of the handler; getRootItems reads its item list instead of going
	 * through the controller.
	 */
	private final  SavedDataContext             context;		
	private        SavedDataController          controller;

	
	private Version90SavedData(SavedDataContext context) 
	{
		this.context = context;
	}

	
	/**
	 * SavedDataFactory passes its readonly flag in as preview, along with the report options'
	 * compression and encryption settings. errorList and storage go straight to the controller's
	 * open.
	 */
	public static Version90SavedData open(IReportDefinition fields, SavedDataContext sdContext, List errorList, boolean preview, boolean compressed, boolean encrypted, DirectoryEntry storage) throws SavedDataException 
	{
		ReportDocument report = fields.getReportDocument();
		
		Version90SavedData savedData = new Version90SavedData(sdContext);
		savedData.controller = new SavedDataController(savedData.context.getCaseContext(), report.getOptions().getFormatSettings(), 
		                                               sdContext.getController(true));
		savedData.controller.open(errorList, preview, compressed, encrypted, storage);
		
		return savedData;
	}


	/**
	 * Casts the handler, so passing any other SavedDataHandler implementation throws
	 * ClassCastException. A ReportException from the controller propagates unwrapped.
	 */
	public static void saveTo(SavedDataHandler savedData, ITslvOutputRecordArchive toWriter, ReportDocument document) throws ReportException 
	{
		((Version90SavedData) savedData).controller.save(toWriter, document);
	}


	public static Version90SavedData loadFrom(ReportDocument document, ITslvInputRecordArchive fromReader, EncryptionInfo encryptionInfo, SavedDataContext context, boolean preview, boolean compressed, DirectoryEntry storage) throws SavedDataException, ArchiveException 
	{
		Version90SavedData savedData = new Version90SavedData(context);
		savedData.controller = new SavedDataController(savedData.context.getCaseContext(), document.getOptions().getFormatSettings(), context.getController(true));
		try 
		{
			// Unlike open, this reads the definition from document.getFieldCollection() and hands
			// its format options to the controller together with the encryption info.
			IReportDefinition fields = document.getFieldCollection();
			savedData.controller.load(fromReader, encryptionInfo, fields.getFormatOptions(), document, preview, compressed, storage);
		} 
		catch (ReportException e1) 
		{
			// ReportException is wrapped under the resource id FailedToLoadSavedData, so callers
			// see only SavedDataException or ArchiveException.
			throw new SavedDataException(
				SavedDataResources.getFactory(),
				"FailedToLoadSavedData",
				e1); 
		}
		return savedData;
	}

	public void loadData(ReportDocument document, ITslvInputRecordArchive fromReader)
	throws SavedDataException, ArchiveException 
	{
		try 
		{
			// A ReportException here is rewrapped under FailedToLoadSavedData, while an
			// ArchiveException passes through as is.
			controller.loadData(fromReader, document);
		} 
		catch (ReportException e1) 
		{
			throw new SavedDataException(
				SavedDataResources.getFactory(),
				"FailedToLoadSavedData",
				e1); 
		}
		// Reached only when the controller's loadData returned normally; a failed load skips the
		// refresh.
		refreshState();
	}
	
	public void saveData(ReportDocument document, ITslvOutputRecordArchive toWriter, 
						 DirectoryEntry storage)
	throws SavedDataException, ArchiveException 
	{
		try 
		{
			controller.saveData(toWriter, document, storage);
		} 
		catch (ReportException e1) 
		{
			// Unlike the load paths, this wraps the ReportException itself instead of attaching
			// the FailedToLoadSavedData message id.
			throw new SavedDataException(e1);
		}
	}

	
	public int getSectionCount() 
	{
		return controller.getSectionCount();
	}

	public int getGroupCount() 
	{
		return controller.getGroupCount();
	}

	public boolean hasChanges() 
	{
		return controller.hasChanges();
	}

	public List getRootItems() 
	{
		return context.getItemList();
	}

	public ChangeContext resolveObject(ChangeContext object, int entry) throws SavedDataException 
	{
		return controller.resolveObject(object, entry);
	}

	public void updateItems(int entry, List subList, List itemList) throws SavedDataException 
	{
		controller.updateItems(entry, subList, itemList);
	}
	
	public void updateEntries(int entry, List subList, List itemList, boolean clear) throws SavedDataException 
	{
		controller.updateEntries(entry, subList, itemList, clear);
	}
	
	public boolean hasEntry(int entry) 
	{
		return controller.hasEntry(entry);
	}

	public boolean isLoaded() 
	{
		return controller.isLoaded();
	}

	public void updateLists(List formulaList, List parameterList) throws SavedDataException 
	{
		controller.updateLists(formulaList, parameterList);
	}

	public void refreshState() 
	{
		controller.refreshState();
	}

	/**
	 * Returns the same StateChange it receives; no copy is made and nothing in it is changed here.
	 */
	public StateChange copyState(StateChange flags) 
	{
		return flags;
	}

	public boolean isDirty() 
	{
		return controller.isDirty();
	}

	public void setFlags(boolean record, boolean sort) 
	{
		controller.setFlags(record, sort);
	}

	public void setReport(ReportDocument report) 
	{
		controller.setReport(report);
	}

	public void refresh() 
	{
		controller.refresh();
	}
}
