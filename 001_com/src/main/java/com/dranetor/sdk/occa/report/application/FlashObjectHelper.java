/*
 * Static helpers that tie flash objects to the cross-tab they take data from. A flash object's
 * cross-tab name comes from the first present binding in the order data, row, column, or is empty
 * when none is set. The list of flash objects bound to a cross-tab is cached on the cross-tab the
 * first time it is built from every flash object in the report. Later updates replace entries in
 * that list by name. Syncing deep-clones each listed object, syncs the clone with a clone of the
 * cross-tab and writes it back through the object controller. A move is allowed only into a known,
 * non-detail section whose header or footer area, or the flash object's own cross-tab, holds a
 * cross-tab with the bound name.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.FlashObject;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IFlashObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ReportObject;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.lib.ReportDefControllerException;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

final class FlashObjectHelper 
{
	private FlashObjectHelper() 
	{
	}

	static boolean hasCrossTabName(IFlashObject i, String name) 
	{
		// The comparison ignores case, so "CrossTab1" matches "crosstab1".
		return (getCrossTabName(i).equalsIgnoreCase(name)) ? true : false;
	}

	static String getCrossTabName(IFlashObject i) 
	{
		// The cast means only FlashObject instances may be passed in.
		FlashObject flashObject = (FlashObject)i;

		if (flashObject.getXCDataBindingData() != null) 
		{
			return flashObject.getXCDataBindingData().getCrossTabName();			
		} 
		else if (flashObject.getXCDataBindingRow() != null) 
		{
			return flashObject.getXCDataBindingRow().getCrossTabName();			
		} 
		else if (flashObject.getXCDataBindingCol() != null) 
		{
			return flashObject.getXCDataBindingCol().getCrossTabName();			
		} 
		else 
		{
			return "";
		}
	}

	static List<ReportObject> getCrossTabFlashObjects(CrossTabObject c, ReportDefController controller) 
	{
		// A list already cached on the cross-tab is returned as it is, without rescanning.
		List all = c.getCrossTabFlashObjs();
		if (all != null) 
		{
			return all;
		}
		else 
		{
			all = new ArrayList();
		}

		try 
		{
			String crossTabName = c.getName();

			ReportObjects flashObjects = controller.getObjectsOfKind(ReportObjectKind.flash);

			for (int i = 0; i < flashObjects.size(); i++) 
			{
				IFlashObject flashObject = (IFlashObject)flashObjects.getReportObject(i);

				if (hasCrossTabName(flashObject, crossTabName)) 
				{
					all.add((ReportObject)flashObject);
				}
			}
		}
		finally 
		{
			// The list is cached only when it is non-empty, so a cross-tab with no bound flash
			// objects is rescanned on each call. Because this sits in finally, whatever was found
			// before a failure is still stored.
			if (all.size() > 0) 
			{
				c.setCrossTabFlashObjs(all);
			}
		}

		return all;
	}

	static void updateCrossTabFlashObject(IFlashObject fo, ReportDefController controller) 
	{
		FlashObject flashObject = (FlashObject)fo;

		String crossTabName = getCrossTabName(fo);
		if (!"".equals(crossTabName) && crossTabName != null) 
		{
			CrossTabObject ctab = (CrossTabObject)flashObject.getCrossTab();
			// When the object's own internal cross-tab already has the bound name, nothing is
			// updated.
			if (flashObject.isInternalXTab() && ctab != null)
				if (ctab.getName().equals(crossTabName))
					return;
			// The named cross-tab's list is searched by case-insensitive object name, and the
			// first match is replaced by this instance so that later syncs work on it.
			List all = getCrossTabFlashObjects((CrossTabObject)controller.findObjectByName(crossTabName), controller);
			Iterator i = all.iterator();
			while (i.hasNext()) 
			{
				ReportObject ro = (ReportObject) i.next();
				if (ro.getName().equalsIgnoreCase(fo.getName())) 
				{
					all.set(all.indexOf(ro), (ReportObject)fo);
					break;
				}
			}
		}
	}

	static void syncFlashObjects(CrossTabObject ctab, ReportDefController controller) 
	{
		List crossTabFlashObjects = getCrossTabFlashObjects(ctab, controller);

		Iterator i = crossTabFlashObjects.iterator();
		while (i.hasNext()) 
		{
			FlashObject oldTbs = (FlashObject)i.next();
			FlashObject newTbs = (FlashObject)oldTbs.clone(true);

			newTbs.syncWithCrossTab((CrossTabObject)ctab.clone(true));

			try 
			{
				// A failing modify is ignored and the loop goes on with the next flash object.
				controller.getReportObjectController().modify(oldTbs, newTbs);
			}
			catch (ReportSDKException rse) 
			{
			}
		}
	}

	static void validateCrossTabMove(IFlashObject f, ISection section, ReportDefController reportDefController, Locale sdkLocale)
	throws ReportDefControllerException 
	{
		String flashCrossTabName = getCrossTabName(f);
		if ("".equals(flashCrossTabName)) 
		{
			return;
		}

		// An ordinal of -1 means the section was not found; both that case and a detail section
		// are rejected.
		int currSecNumber = reportDefController.getReportSectionController().getSectionOrdinal(section);
		if (currSecNumber == -1 || section.getKind() == AreaSectionKind.detail) 
		{
			ReportDefControllerException.throwReportDefControllerException(-2147215357, SDKResourceManager.getString("Error_Internal",sdkLocale));
		}

		IArea header = ReportAreaUtil.getHeaderArea(reportDefController.getReportDefinition(), currSecNumber);
		IArea footer = ReportAreaUtil.getFooterArea(reportDefController.getReportDefinition(), currSecNumber);

		IReportObject ro = ReportAreaUtil.findReportObject(header, flashCrossTabName);
		if (ro == null) 
		{
			ro = ReportAreaUtil.findReportObject(footer, flashCrossTabName);
		}

		// When neither area holds the cross-tab, the flash object's own cross-tab counts if it has
		// the bound name.
		if (ro == null && 
				((FlashObject)f).getCrossTab() != null &&
				((FlashObject)f).getCrossTab().getName().equals(flashCrossTabName)) 
		{
			ro = ((FlashObject)f).getCrossTab();
		}

		if (ro == null || ro.getKind() != ReportObjectKind.crosstab) 
		{
			ReportDefControllerException.throwReportDefControllerException(-2147213277, SDKResourceManager.getString("Error_MoveCrossTabChartFailed",sdkLocale));
		}
	}
}
