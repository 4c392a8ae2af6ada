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

/**
* Utility class to get/set flash objects based on cross tab name.
*/
final class CrossTabFlashUtil {
    private CrossTabFlashUtil() {
    }
    

	/**
	 * @param obj
	 * @param crossTabName
	 * @return true if the flash object obtains data from the given crosstab name
	 */
	static boolean isCrossTabNamed(IFlashObject obj, String crossTabName) {
        // The comparison ignores case. An unbound flash object yields "", which matches only an
        // empty name, and a null crossTabName always gives false.
        boolean result = false;
        final String xCName = getCrossTabName(obj);
		final boolean isCrossTab =  xCName.equalsIgnoreCase(crossTabName);
		if(isCrossTab) {
            result = true;
		}
		return result;
    }

    
	/**
	 * @return the name of the crosstab the flash object is bound to, or an empty string
	 */
    static String getCrossTabName(IFlashObject obj) {
        // The cast assumes every IFlashObject passed in is a FlashObject. Bindings are tried in
        // the order data, row, column, and the first non-null one gives the name.
        final FlashObject flashObj = (FlashObject)obj;
        // data
        if(flashObj.getXCDataBindingData()!=null) {
        	return flashObj.getXCDataBindingData().getCrossTabName();
        }
        // row
        if(flashObj.getXCDataBindingRow()!=null) {
        	return flashObj.getXCDataBindingRow().getCrossTabName();
        }
        // column
        if(flashObj.getXCDataBindingCol()!=null) {
        	return flashObj.getXCDataBindingCol().getCrossTabName();
        }
        return "";
    }

	/**
	 * @return the flash objects bound to the crosstab; a found non-empty list is cached on the crosstab
	 */
	static List<ReportObject> getCrossTabFlashObjects(CrossTabObject o, ReportDefController repCtrl) {
		// A cached list is returned as it is, so callers that change it change the cache.
		// replaceCrossTabFlashObject relies on this.
		final List crossTabFlashObjs = o.getCrossTabFlashObjs();
		if(crossTabFlashObjs != null) {
			return crossTabFlashObjs;
		} else {
			final List list =new ArrayList();
			try {
				final String crossTabName = o.getName();
                final ReportObjects flashObjs = repCtrl.getObjectsOfKind(ReportObjectKind.flash);
                IFlashObject flashObj = null;
                for(int i=0; i<flashObjs.size(); i++) {
                    flashObj = (IFlashObject)flashObjs.getReportObject(i);
					if(isCrossTabNamed(flashObj, crossTabName)) {
						list.add((ReportObject)flashObj);
					}
				}
			} finally {
				// The cache is filled in finally, so objects found before a failure are still
				// cached. An empty result is never cached, so the search runs again on the next
				// call.
				if(list.size()>0) {
					o.setCrossTabFlashObjs(list);
				}
			}
			return list;
		}
	}

	/**
	 * Replaces the cached flash object of the same name in its crosstab's list.
	 */
    static void replaceCrossTabFlashObject(IFlashObject fl, ReportDefController repCtrl) {
    	final FlashObject flashObj = (FlashObject)fl;
    	final String crossTabName = getCrossTabName(fl);
    	// An unbound flash object has no crosstab list to update.
    	if(crossTabName == null || crossTabName.length() == 0) {
    		return;
    	}		
    	final CrossTabObject internalXTab = (CrossTabObject)flashObj.getCrossTab();
    	// if the xtab is internal and it hasn't changed there is no need for the rest
    	if(!flashObj.isInternalXTab() || internalXTab == null || !internalXTab.getName().equals(crossTabName))
    	{
    		// Reached only when the flash object is not bound to its own internal crosstab of the
    		// same name.
    		final CrossTabObject crossTabObj= (CrossTabObject)repCtrl.findObjectByName(crossTabName);	
    		final List flashList = getCrossTabFlashObjects(crossTabObj, repCtrl);
    		ReportObject tryObj = null;
    		final Iterator it = flashList.iterator();
    		while(it.hasNext()) {
    			tryObj = (ReportObject)it.next();
    			if(tryObj.getName().equalsIgnoreCase(fl.getName())) {
    				// Only the first case-insensitive name match is replaced, and it is replaced
    				// in the cached list itself.
    				flashList.set(flashList.indexOf(tryObj),(ReportObject)fl);
    				break;
    			}
    		}
    	}
    }
    
	/**
	 * Synchronizes the flash objects bound to the crosstab with it.
	 */
	static void syncFlashObjects(CrossTabObject crossTabObj, ReportDefController repCtrl) {
		for(ReportObject flashRO : getCrossTabFlashObjects(crossTabObj, repCtrl) ) {
			final FlashObject flashObject = (FlashObject)flashRO;
			// Each flash object is modified from a clone(true) synced with a clone(true) of the
			// crosstab, so neither the listed object nor the crosstab is changed before modify
			// runs.
			final FlashObject newFlashObj = (FlashObject)flashObject.clone(true);
			newFlashObj.syncWithCrossTab((CrossTabObject)crossTabObj.clone(true));
			// A failure on one flash object is ignored so the rest are still synced.
			try {
				repCtrl.getReportObjectController().modify(flashObject, newFlashObj);
			} catch (ReportSDKException e) {
				// nothing to do
			}
		}
	}
    
    /**
     * Checks that a flash object bound to a crosstab may be moved into a section:
     * the crosstab must be found in the header or footer area of that section,
     * or be the flash object's own crosstab.
     * @param fl The flash object to move
     * @param iSection The target section; it can't be null.
     * @param repDefController The ReportDefController of the report object to move
     * @param locale locale of the error messages
     * @throws ReportDefControllerException
     */
    static void checkCrossTabMove(IFlashObject fl, ISection iSection, ReportDefController repDefController, Locale locale) 
        throws ReportDefControllerException {
        final String crossTabName = getCrossTabName(fl);
        // A flash object not bound to a crosstab can move into any section.
        if ("".equals(crossTabName)) return;
        int sectionIndex = repDefController.getReportSectionController().getSectionOrdinal(iSection);
 
        // An unknown section (index -1) or a detail section is refused before any area lookup.
        if (sectionIndex==-1 || iSection.getKind() == AreaSectionKind.detail) {
            ReportDefControllerException.throwReportDefControllerException(-2147215357,
                SDKResourceManager.getString("Error_Internal", locale));
        }
        
        IArea headerArea = ReportAreaUtil.getHeaderArea(repDefController.getReportDefinition(), sectionIndex);
        IArea footerArea = ReportAreaUtil.getFooterArea(repDefController.getReportDefinition(), sectionIndex);
        // The header area is searched first, then the footer. The flash object's own crosstab is
        // the last fallback and counts only on an exact name match.
        IReportObject reportObject = ReportAreaUtil.findReportObject(headerArea, crossTabName);
        if(reportObject==null) reportObject = ReportAreaUtil.findReportObject(footerArea, crossTabName);
        if (reportObject==null 
            && ((FlashObject)fl).getCrossTab()!=null
                && ((FlashObject)fl).getCrossTab().getName().equals(crossTabName)) {
            reportObject = ((FlashObject)fl).getCrossTab();
        }
        // The object found must be a crosstab. Any other kind of object with that name also fails
        // the move.
        if (reportObject==null || reportObject.getKind() != ReportObjectKind.crosstab) {
            ReportDefControllerException.throwReportDefControllerException(-2147213277,
                SDKResourceManager.getString("Error_MoveCrossTabChartFailed", locale));            
        }        
    }


	
}
