/*
 * Applies name and format changes to report areas as undoable commands. setProperty checks design
 * rights and passes to modifyArea. modifyArea confirms the area belongs to the report, validates
 * and clones the new value, and builds two bags: a forward bag and an undo bag. Each bag holds the
 * host area name, the property and, for some detail-format changes, a NewWidth entry; both go to a
 * ModifyAreaCommand run by reportDefController.perform. modifyGeneric applies a bag of that shape
 * through setAreaProperty. For detail formats, setAreaProperty can reset every detail section's
 * width and fire one MODIFIED event per section.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.definition.AreaSectionKind;
import com.jalrolor.sdk.occa.report.definition.IArea;
import com.jalrolor.sdk.occa.report.definition.IAreaFormat;
import com.jalrolor.sdk.occa.report.definition.IDetailAreaFormat;
import com.jalrolor.sdk.occa.report.definition.IGroupAreaFormat;
import com.jalrolor.sdk.occa.report.definition.IPageAreaFormat;
import com.jalrolor.sdk.occa.report.definition.ISection;
import com.jalrolor.sdk.occa.report.definition.Sections;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.IStrings;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportDefControllerException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKError;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

public class ReportAreaController {
   /**
    * Owns the report definition this class edits; its locale is read once in the constructor and
    * used only to look up error message text.
    */
   private ReportDefController reportDefController = null; 
   private Locale locale = null;
   
   ReportAreaController(ReportDefController controller) {
      reportDefController = controller;
      locale = reportDefController.getLocale();
   }

   public static final String AREA_PROP_NAME = "Name";
   public static final String AREA_PROP_FORMAT = "Format";
   public static final String AREA_PROP_LINKEDURI = "LinkedURI";
   private static final String NEW_WIDTH_PROP_NAME = "NewWidth";

   /**
    * Returns the area's name or format, or null for any other property name. modifyArea turns that
    * null into a "property not supported" error. With isClone the format is a deep clone, so the
    * undo bag keeps the old state after copyTo later overwrites the live format.
    */
   private Object getAreaProperty(IArea ia, String propName, boolean isClone) {
      Object obj = null;

      if (ia != null && propName != null) {
         if (propName.equals(AREA_PROP_NAME))
            obj = ia.getName();
         else if (propName.equals(AREA_PROP_FORMAT)) {
            obj = ia.getFormat();
            if (isClone)
                obj = ((IClone)obj).clone(true);
         }
         else
            obj = null;
      }
      else
        throw new IllegalArgumentException();

      return obj;
   }
   
   /**
    * newWidth selects the width update for detail formats. Above zero, every detail section gets
    * that width. Zero resets them to the page header width. Below zero (no NewWidth in the bag)
    * they are reset only when multiple-column formatting goes from enabled to disabled. A format
    * value that is not an IAreaFormat, or an unknown property name, changes nothing.
    */
   private void setAreaProperty(IArea ia, String propName, Object propObj, int newWidth) throws ReportSDKException {
      if (ia != null && propName != null) {
         if (propName.equals(AREA_PROP_NAME)) {
            String objName = propObj.toString();
            //validate name
            reportDefController.validateName(objName, ReportSDKError.invalidReportAreaName);
            ia.setName(objName);
         }
         else if (propName.equals(AREA_PROP_FORMAT) && propObj instanceof IAreaFormat) {   
            IAreaFormat afTmp = (IAreaFormat)propObj;
            // Clone the live format before copyTo overwrites it, so the old multiple-column flag
            // can still be compared below.
            IAreaFormat afOld = (IAreaFormat)ia.getFormat().clone(true);
            afTmp.copyTo(ia.getFormat(), true);

            if (afTmp instanceof IDetailAreaFormat) {
               if (newWidth > 0)
                  updateDetailSectionWidths(newWidth);
               else {
                  IDetailAreaFormat detailAreaFormatNew = (IDetailAreaFormat)afTmp;
                  IDetailAreaFormat detailAreaFormatOld = (IDetailAreaFormat)afOld;
                  //a zero width or enable -> disable of multiple columns needs updating SectionWidth
                  if (newWidth == 0
                        || detailAreaFormatOld.getEnableMultipleColumnFormatting() 
                        && !detailAreaFormatNew.getEnableMultipleColumnFormatting()) {
                     //set the width of the Section to the same as that of page header                        
                     IArea areaPageHeader = reportDefController.getReportDefinition().getPageHeaderArea();
                     // Reads the first section of the page header, so the page header must hold at
                     // least one section.
                     ISection section = areaPageHeader.getSections().getSection(0);
                     updateDetailSectionWidths(section.getWidth());
                  }
               }
            }
         }
      }
      else
        throw new IllegalArgumentException();
   }
   
   //update width of each section for detail area
   private void updateDetailSectionWidths(int newWidth) throws ReportSDKException {
      //update the width for each section
      IArea areaDetail = reportDefController.getReportDefinition().getDetailArea(); 
      Sections sections = areaDetail.getSections();
      // Each detail section raises its own MODIFIED event, holding a clone of the section,
      // so a listener's copy is not changed by later edits.
      for(int i=0; i< sections.size(); i++){
          ISection section = sections.getSection(i);
          section.setWidth(newWidth);
          //update Section format.. in detail area
          PropertyBag pbData = new PropertyBag();
          // The old name identifies the section for event listeners; the width change itself is
          // already applied to the live section.
          pbData.put("ModifyGeneric_OldName",section.getName());
          // protect undoable copy
          pbData.put("ModifyGeneric_NewObject", section.clone(true) );
          ReportDefEvent rde = new ReportDefEvent(reportDefController, StateKind.TYPE_OBJ_4, pbData);
          reportDefController.fireEvent(MappingEventType.MODIFIED, rde);
      }
      
   }

   /**
    * Applies a forward or undo bag built by modifyArea. It returns without change when the host
    * area is not found, or when the bag holds at most one entry (only the host name). Example: the
    * bag {HostName:"Detail", Format:f, NewWidth:500} calls setAreaProperty for Format with 500 and
    * again for NewWidth with 500. NewWidth matches neither property branch, so that second call
    * has no effect.
    */
   void modifyGeneric( PropertyBag pbGeneric) throws ReportSDKException {

      String oldAreaName = (String)pbGeneric.get("ModifyGeneric_HostName");
      IArea ia = reportDefController.findAreaByName(oldAreaName);
      if (ia == null) {
         return;
      }

      IStrings sProps = pbGeneric.getPropertyIDs();
      int numProps = sProps.size();
      if (numProps <= 1)
        return;
      String propName = "";
      Object propObj = null;
      // Stays -1 when the bag carries no NewWidth, which leaves section widths alone unless
      // multiple columns are being switched off.
      int newWidth = -1;//-1 leads no change 
      for (int i=0; i < numProps; i++) {
         propName = sProps.getString(i);
         propObj = pbGeneric.get(propName);

         // Skips the host name entry by its key. NewWidth is read again on every pass, so each
         // property sees the same width.
         if (!"ModifyGeneric_HostName".equals(propName)) {
            if (pbGeneric.containsKey(NEW_WIDTH_PROP_NAME))
               newWidth = pbGeneric.getIntValue(NEW_WIDTH_PROP_NAME);
            setAreaProperty(ia, propName, propObj, newWidth);
         }
       }
   }

   /**
    * Set one property to an area at a time
    */
   public void setProperty(IArea ia, ReportAreaPropertyEnum ptype, Object propObj) throws ReportSDKException {
       // Design rights are checked before the area or value is examined, so a caller without them
       // gets no validation errors.
       reportDefController.checkDesignRights();
       // Maps the enum to the "Name" or "Format" key that the bags and getAreaProperty use.
       String propName = ptype.toString();
       modifyArea(ia, propName, propObj);
   }
   
   void modifyArea(IArea inArea, String propName, Object propValue) throws ReportSDKException {
       //no changes, nothing happens
       Object objReturn = null;
       IArea ia = null;
       // The area must be one held by this report definition; any other area raises an error
       // before validation runs.
       int indexHost = reportDefController.indexOfArea(inArea);
       if (indexHost >= 0)
         ia = inArea;
       else
         ReportDefControllerException.throwReportDefControllerException(-2147213280, 
                                                                        SDKResourceManager.getString("Error_AreaNotFound", locale));

       // A false result means a rename to the current name, so no command is created and nothing
       // happens.
       if (!validateProperty(ia, propName, propValue, true))
         return;

       // Clone the incoming value so that later edits by the caller cannot change what the command
       // applies or undoes.
       Object pv = null;
       if (propValue instanceof IClone)
         pv = ((IClone) propValue).clone(true);
       else
         pv = propValue;

       Object oldpv = null; //to store the property
       // A property name that passes validation but is not name or format, such as "LinkedURI",
       // gets null here and raises an error.
       if ((oldpv = getAreaProperty(ia, propName, true)) == null) {
         ReportDefControllerException.throwReportDefControllerException(-2147213277, 
                                                                        SDKResourceManager.getString("Error_PropertyNotSupported", locale));
       }

       PropertyBag pbData = new PropertyBag();
       pbData.put("ModifyGeneric_HostName", ia.getName());
       // The undo bag is cloned and then its host name is replaced. After a rename, undo looks
       // up the area by its new name, and redo looks it up by its old name.
       PropertyBag pbUndo = (PropertyBag)pbData.clone(true);
       if (propName.equalsIgnoreCase(ReportAreaController.AREA_PROP_NAME)) {
           pbUndo.put("ModifyGeneric_HostName", pv);
       }
       else if (propName.equals(ReportAreaController.AREA_PROP_FORMAT) 
                && pv instanceof IAreaFormat)//AR property set: format
       {
            IAreaFormat afNew = (IAreaFormat)pv;
            IAreaFormat afOld = ia.getFormat();
            //just for current detail area format changing & enableMultipleColumn keep on
            int newWidth = 0;
            if (afNew instanceof IDetailAreaFormat)
            {
               IDetailAreaFormat detailAreaFormatNew = (IDetailAreaFormat)afNew;
               IDetailAreaFormat detailAreaFormatOld = (IDetailAreaFormat)afOld;
               if (detailAreaFormatNew.getEnableMultipleColumnFormatting()) {//enable multiple column
                   //both change width. if disable, don't change width.
                   if( detailAreaFormatNew.getDetailWidth() != detailAreaFormatOld.getDetailWidth()) {
                      int oldWidth = detailAreaFormatOld.getDetailWidth();
                      newWidth = detailAreaFormatNew.getDetailWidth();
                      // Example: old width 300, new width 0. The page header section width (say
                      // 720) is used, so the forward bag stores NewWidth 720 and the undo bag
                      // stores 300. If the old width was 0, undo gets 0, and setAreaProperty then
                      // resets to the page header width.
                      if (newWidth <= 0){// no width given
                          //default page width = PageHeaderArea Width
                          IArea areaDetail = reportDefController.getReportDefinition().getPageHeaderArea(); 
                          ISection section = areaDetail.getSections().getSection(0);
                          newWidth = section.getWidth();
                      }
                      //current detail area format changing 
                      pbData.putIntValue(NEW_WIDTH_PROP_NAME, newWidth);
                      pbUndo.putIntValue(NEW_WIDTH_PROP_NAME,oldWidth);
                    
                   }
              }
            }
        }
      // The property goes in last, next to the host name and any NewWidth entry; the undo bag gets
      // the cloned old value.
      pbData.put(propName, pv);
      pbUndo.put(propName, oldpv);

      ModifyAreaCommand command = new ModifyAreaCommand();
            command.setController(reportDefController);
      command.setBags(pbData, pbUndo);
      reportDefController.perform( command);
   }

   /**
    * Name must be a String that differs from the current name, ignoring case, and is not already
    * used by another object. Format must be an IAreaFormat. Group header and footer areas need an
    * IGroupAreaFormat, and detail areas need an IDetailAreaFormat. An IPageAreaFormat is accepted
    * only for page header and footer areas. Any other property name passes unchecked.
    */
   private boolean validateProperty(IArea ia, String propName, Object propObj, boolean isStrict) throws ReportSDKException {
     if (propName.equals(ReportAreaController.AREA_PROP_NAME)) {
       if (!(propObj instanceof String)) {
         throw new IllegalArgumentException();
       }
       String newName = (String)propObj;
       if (newName.equalsIgnoreCase(ia.getName())) {
         return false;
       }
       if (reportDefController.isObjectExist(newName)) {
         ReportDefControllerException.throwReportDefControllerException(-2147213281, 
                                                                        SDKResourceManager.getString("Error_ObjectAlreadyExists", locale));
       }      
       
       return true;
     }
     else if (propName.equals(ReportAreaController.AREA_PROP_FORMAT)) {    
       //validate the property
         if (!(propObj instanceof IAreaFormat)
            || ((ia.getKind() == AreaSectionKind.groupHeader
               || ia.getKind() == AreaSectionKind.groupFooter)
                  && !(propObj instanceof IGroupAreaFormat))
            || (ia.getKind() == AreaSectionKind.detail
                  && !(propObj instanceof IDetailAreaFormat))
         ) {
             throw new IllegalArgumentException();
         }      
         if (propObj instanceof IPageAreaFormat && 
             ((ia.getKind() != AreaSectionKind.pageHeader
               && ia.getKind() != AreaSectionKind.pageFooter))) {
             throw new IllegalArgumentException();
         }       
     }
      
     return true;
   }   
}
