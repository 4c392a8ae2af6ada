package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.definition.Area;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabChartDefinition;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IFlashObject;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ReportObject;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.Section;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
final class CrossTabObjectHelper
{


	// prevent inapprorpriate instantiation.
	private CrossTabObjectHelper()
	{
	   super();
	   
	}	

	/**
	 * @param p_crosstabname name of current cross tab object.
	 * @param p_ReportObjectCont ReportObjectController that holds the report objects
	 * @throws ReportSDKException 
	 */	
	static void setVisibilityByCrossTabName(
			String  p_crosstabname,
			ReportObjectController p_ReportObjectCont,
			boolean isCut) 
	throws ReportSDKException
	{
		 // first  search all charts & delete the ones that depend on the current crossstab object  
		 ReportObjects reportObjects = p_ReportObjectCont.getReportObjectsByKind(ReportObjectKind.chart);
	   
		for (int count = 0; count < reportObjects.size(); count++)
		{
		   
		  IChartObject chartObject = (IChartObject)reportObjects.getReportObject(
		  		count);     
		  // Only cross-tab charts carry a cross-tab name, so the cast below depends on this check.
		  if (chartObject.getChartDefinition().getChartType() == ChartType.crossTab){
				
		    CrossTabChartDefinition crossTabChartDefinition = 
		    		(CrossTabChartDefinition) chartObject.getChartDefinition();
			if (crossTabChartDefinition.getCrossTabName().equalsIgnoreCase(
						p_crosstabname)){
					// we have to delete this object
				
					p_ReportObjectCont.removeReportObject(chartObject, isCut);        
				} 
		   }//end if     
		 }//end for    
		
		 // then delete all Flash object that depend on the current crossstab object
		 reportObjects = p_ReportObjectCont.getReportObjectsByKind(ReportObjectKind.flash);
		 for (int count = 0; count < reportObjects.size(); count++)
		 {
			 
		     IFlashObject FlashObject = (IFlashObject)reportObjects.getReportObject(count);
		           
		     if (FlashObjectHelper.hasCrossTabName(FlashObject, p_crosstabname)){
		           // we have to delete this object
		    	 p_ReportObjectCont.removeReportObject(FlashObject, isCut);
		     }

		 }    	    	 	    		
	}

	/**
	 * Moves the charts and Flash objects of a cross tab along with it. Objects in the cross tab's
	 * old section go into newSection at their old position. Objects elsewhere go into one extra
	 * section placed right after newSection.
	 */
	static void moveCrossTabToSection( ICrossTabObject object, ISection newSection, ReportDefController defController )
	throws ReportSDKException
	{
		//get the old section
		ISection oldSection = defController.getReportDefinition().findSectionByName( object.getSectionName() );
		IArea oldArea = defController.getReportObjectController().findAreaForSection(oldSection);
		
		//get the new area
		IArea newArea = defController.getReportObjectController().findAreaForSection(newSection);

        // get areas.
        IReportDefinition reportDef = defController.getReportDefinition();

		int oldAreaIndex = reportDef.getAreas().indexOf(oldArea);
		int newAreaIndex = reportDef.getAreas().indexOf(newArea);
        // This is the area at the same distance from the other end. For example, with 7 areas and
        // a new index of 1, the mirror index is 5.
        int mirrorAreaIndex = (reportDef.getAreas().size() - newAreaIndex) - 1;
		
        // if we are moving between the same areas... ignore this...
		if ((oldAreaIndex == newAreaIndex) || (oldAreaIndex == mirrorAreaIndex))
		{
			// Moving within the same area or into its mirror area leaves dependent objects where
			// they are.
			return;			
		}

		boolean newSectionCreated = false;
	
		ISection tempSection = null;
		// get the correct section index within the area
		int newSectionIndex = defController.findAreaOfSection(newSection, new Area[1] );
		
		// if the new section is not the last section, and it is empty, reuse that...
        if (newSectionIndex + 1 < newArea.getSections().size())
        {
            ISection s = newArea.getSections().getSection(newSectionIndex + 1);
            if (s.getReportObjects().size() == 0)
            {
                // An empty section just after the target is reused instead of adding a new one.
                tempSection = newArea.getSections().getSection(newSectionIndex + 1);
            }
        }
        if( tempSection == null )
		{
			// This section is only built here. It is added to the area when the first object
			// outside the old section needs it, so no empty section is left behind.
			tempSection = new Section();
			tempSection.setName( defController.createSectionName( newArea ));
			tempSection.setKind(newArea.getKind());
			tempSection.setHeight( ReportDefController.defaultSectionHeight );
			newSectionCreated = true;
		}
		
		// this is the location for the next report object to go
		int top = ReportDefController.defaultHeight;
			
		ReportObjects charts = CrossTabChartUtil.getCrossTabCharts( (CrossTabObject) object,  defController);
		for( int i = 0; i < charts.size(); i++ )
		{
			IChartObject ChartObject = (IChartObject)charts.getReportObject(i);
			if(ChartObject.getSectionName().equalsIgnoreCase(oldSection.getName()))
			{
				//same old section => just move the chart.
				defController.getReportObjectController().move(ChartObject, newSection, ChartObject.getTop(), ChartObject.getLeft());
			}
			else
			{
				// different section!
				// create it to the right place
				if( newSectionCreated )
				{
					defController.getReportSectionController().add( tempSection, newArea, newSectionIndex + 1);
					// Look the section up again so later moves use the instance held by the report
					// definition.
					tempSection = defController.findSectionByName( tempSection.getName());
					newSectionCreated = false;
				}
				// now move the chart to it...
				defController.getReportObjectController().move(ChartObject, tempSection, top, ReportDefController.maxWidth);
				// Charts are stacked downward. With chart heights h1 and h2, the first goes at
				// defaultHeight and the second at 2*defaultHeight + h1.
				top += ChartObject.getHeight() + ReportDefController.defaultHeight;
			}
		}

		// Flash objects start a fresh stack, spaced by defaultAreaHeight.
		top = ReportDefController.defaultAreaHeight;
		for (ReportObject FlashObject : FlashObjectHelper.getCrossTabFlashObjects( (CrossTabObject) object, defController))
		{
            if(FlashObject.getSectionName().equalsIgnoreCase(oldSection.getName()))
            {
                //same old section => just move the flash object.
                defController.getReportObjectController().move(FlashObject, newSection, FlashObject.getTop(),FlashObject.getLeft());
            }
            else
            {
                // different section!
                if( newSectionCreated )
				{
					defController.getReportSectionController().add( tempSection, newArea, newSectionIndex + 1);
					tempSection = defController.findSectionByName( tempSection.getName());
					newSectionCreated = false;
				}
				// now move the flash object to it...
				defController.getReportObjectController().move(FlashObject, tempSection, top, ReportDefController.maxWidth );
				top += FlashObject.getHeight() + ReportDefController.defaultAreaHeight;

            }
            
        }		
	}


/**
 * Makes every chart tied to the cross tab visible, then brings its Flash objects in line.
 */
static void refreshCrossTab( CrossTabObject object, ReportDefController controller )
	{
		ReportObjects charts = CrossTabChartUtil.getCrossTabCharts( object,   controller);
		for( int i = 0; i <  charts.size(); i++ )
		{
			IChartObject ChartObject = (IChartObject)charts.getReportObject( i  );
			CrossTabChartUtil.syncCrossTabChart( ChartObject, true, controller );
		}

		FlashObjectHelper.syncFlashObjects(object,controller);
	}

}
