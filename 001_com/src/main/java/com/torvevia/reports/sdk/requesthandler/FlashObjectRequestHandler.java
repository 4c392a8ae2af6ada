/*
 * Handles requests that insert or modify flash objects in a report document. An insert reads the
 * host section name and the client flash object from the request bag and converts the client's
 * data bindings into report-definition bindings. It then runs one insert command with the object's
 * raw data, fetches the new object by the client's name, copies an internal cross tab into it when
 * there is one, marks it changed and returns a client object built from it. A modify finds the
 * existing object by its old name and only sets its changed flag.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.builder.EROMFlashObjectBuilder;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FlashDataDescription;
import com.dranetor.reports.reportdefinition.FlashParamInfo;
import com.dranetor.reports.reportdefinition.FlashXCDataBinding;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertFlashObjectCommandFromRawData;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.IFormula;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.FlashDataBinding;
import com.dranetor.sdk.occa.report.definition.FlashObject;
import com.dranetor.sdk.occa.report.definition.IFlashObject;
import com.dranetor.sdk.occa.report.definition.IPictureFormat;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  This class handles the insertion and modification of FlashObjects
 */
public class FlashObjectRequestHandler extends ReportObjectUpdater
{
  // Handler used to copy cross tabs into flash objects
    private CrossTabRequestHandler2 crossTabHandler;

  // For creating proper ERoms from ClassicOM objects
    private EROMFlashObjectBuilder flashObjectBuilder;

    /**
     * Create an instance of FlashObjectRequestHandler with the correct builders
     */
    public static FlashObjectRequestHandler create ( ReportDocument reportDoc,
                                                     CrossTabRequestHandler2 tabHandler )
    {
        // The builder is made for the same document as the handler, so objects it builds match the
        // report definition this handler edits.
        EROMFlashObjectBuilder efoBuilder = EROMFlashObjectBuilder.create( reportDoc );
        return new FlashObjectRequestHandler( reportDoc,
                                              tabHandler,
                                              efoBuilder);
    }
    /**
     * Private constructor; use create().
     */
    private FlashObjectRequestHandler ( ReportDocument reportDoc,
                                        CrossTabRequestHandler2 tabHandler,
                                        EROMFlashObjectBuilder efoBuilder)
    {
      super( reportDoc );
      crossTabHandler = tabHandler;
      flashObjectBuilder = efoBuilder;
    }

  /*------------------------------------------------*
   |
   |Insertion of an object
   |
   *------------------------------------------------*/
    @Override
    public IXMLSerializable buildResponse (GenericRequest request) throws CrystalException {
        // 1) Prepare input parameters
        PropertyBag propBag = (PropertyBag) request.getObject();
        // The host section is found by this name. If no section has that name, the request fails
        // with AreaSectionNotFound and the name as its argument.
        String hostSectionName = propBag.getStringValue("InsDelGeneric_HostName");
      
        // This is what the client passed in
        FlashObject eflashObject = (FlashObject)propBag.get("InsDelGeneric_Object"); 

 
        Section hostSection = currentDocument.getReportDefinition().getSection(hostSectionName); 
        // This check runs before any command, so a bad section name changes nothing in the report.
        if( hostSection == null )
        {
            String[] args = { hostSectionName }; 
            throw new GeneralException(  "JRC99999999", 
                                         "", 
                                         JRCAdapterResources.getFactory(),  
                                         "AreaSectionNotFound",
                                         args );
        }
        // 2) Create the object and do insertion
        // get the rect of the object
        TwipRect rect = computeBounds( eflashObject, null );
        // The final size comes straight from the client's width and height and is passed to the
        // command separately from the bounding rect.
        TwipSize finalSize = new TwipSize( eflashObject.getWidth(), eflashObject.getHeight() );

        // Each client binding is converted in list order. The host section is passed along so that
        // field source names are resolved against it.
        List reportDataBindingList = new ArrayList();
        Iterator forIt = eflashObject.getFlashDataBindingList().iterator();
        while ( forIt.hasNext() )
        {
            reportDataBindingList.add( toReportFlashBinding( (FlashDataBinding)forIt.next(), hostSection ) );
        }
        
        // 3) Do command execution
        com.dranetor.reports.reportdefinition.FlashDataBinding reportXCBindingData = null;
        // Each of the three XC bindings (data, row and column) is converted only when the client
        // set it. Missing ones stay null and go to FlashXCDataBinding.create as null.
        if (eflashObject.getXCDataBindingData() != null)
        {
            reportXCBindingData = toReportFlashBinding( eflashObject.getXCDataBindingData(), hostSection );
        }
        com.dranetor.reports.reportdefinition.FlashDataBinding reportXCBindingRow = null;
        if (eflashObject.getXCDataBindingRow() != null)
        {
            reportXCBindingRow = toReportFlashBinding( eflashObject.getXCDataBindingRow(), hostSection );
        }
        com.dranetor.reports.reportdefinition.FlashDataBinding reportXCBindingCol = null;
        if (eflashObject.getXCDataBindingCol() != null)
        {
            reportXCBindingCol = toReportFlashBinding( eflashObject.getXCDataBindingCol(), hostSection );
        }

        com.dranetor.reports.reportdefinition.FlashXCDataBinding reportXCDataBinding =
        FlashXCDataBinding.create( reportXCBindingData, reportXCBindingRow, reportXCBindingCol );
        
        // The description joins the ordinary bindings list with the combined XC binding, so the
        // command gets all binding data in one object.
        com.dranetor.reports.reportdefinition.FlashDataDescription dataBindingDescription =
        FlashDataDescription.create( reportDataBindingList, reportXCDataBinding );

        // The fallback image and the SWF file are unwrapped to plain byte arrays. Either one stays
        // null when the client object has none.
        byte[] fallBackImage = null;
        IByteArray bytes = eflashObject.getFallBackImage();
        if ( bytes != null )
        {
            fallBackImage = bytes.getBytes();
        }
    
        byte[] swfFile = null;
        bytes = eflashObject.getSwfFile();
        if ( bytes != null )
        {
            swfFile = bytes.getBytes();
        }

        // There is no null check here, so the client object must carry a picture format. Its four
        // cropping values fill the rect in left, right, top, bottom order.
        IPictureFormat pictProp = eflashObject.getPictFormat();
        TwipRect cropRect = new TwipRect( pictProp.getLeftCropping(),
                                          pictProp.getRightCropping(),
                                          pictProp.getTopCropping(),
                                          pictProp.getBottomCropping() );
        
        // The name stays null when the object has no cross tab. The command then gets no cross
        // tab, and the copy step further down is skipped.
        String crossTabObjectName = null;
        if ( eflashObject.hasCrossTab() )
        {
            crossTabObjectName = eflashObject.getCrossTab().getName();
        }
        boolean isInternalXTab = eflashObject.isInternalXTab();
        
        // The command creates the object under eflashObject.getName(). The lookup right after it
        // depends on that name, so it must not change between the two steps.
        executeCommand( InsertFlashObjectCommandFromRawData.create( currentDocument,
                                                 hostSection,
                                                 rect,
                                                 eflashObject.getName(),
                                                 dataBindingDescription,
                                                 crossTabObjectName,
                                                 isInternalXTab,
                                                 fallBackImage,
                                                 eflashObject.getSwfFileLocation(),
                                                 swfFile,
                                                 eflashObject.getSwfDataBlockLength(),
                                                 eflashObject.getSwfStreamID(),
                                                 finalSize,
                                                 eflashObject.getEmbedFile(),
                                                 eflashObject.getFallBackImageLocation(),
                                                 cropRect,
                                                 0,
                                                 0));

        // 4) Get created report object
        com.dranetor.reports.reportdefinition.FlashObject createdFlashObject
            = (com.dranetor.reports.reportdefinition.FlashObject) currentDocument.getReportDefinition().getReportObject(eflashObject.getName());
       
        // Only an internal cross tab is copied into the flash object. A cross tab that is not
        // internal reaches the command by name only.
        if( crossTabObjectName != null && isInternalXTab )
        {
            // process the copying of the cross tab object into the flash object.
            CrossTabObject clientCrossTabObject = (CrossTabObject)(eflashObject.getCrossTab());
            com.dranetor.reports.reportdefinition.CrossTabObject emptyReportCrossTab = createdFlashObject.getCrossTab();

            // formatObject fills the empty report cross tab from the client's cross tab. The
            // filled object is then stored back on the created flash object.
            crossTabHandler.formatObject( clientCrossTabObject, emptyReportCrossTab );

            createdFlashObject.setCrossTab(emptyReportCrossTab);
        }
        
        // On insert there is no separate client object to pass, so the second argument is null.
        markFlashObjectChanged( createdFlashObject, null);
                                          
        // when we insert we return a proxy object
        eflashObject = (FlashObject)flashObjectBuilder.buildFlashObject( createdFlashObject );
        
        // The caller gets a new client object built from the created report object, not the
        // request's own object. This means it reflects what the command actually made.
        return eflashObject;
    }

    
  /*-------------------------------*
   |
   | Helper used above
   |
   *-------------------------------*/
    private com.dranetor.reports.reportdefinition.FlashDataBinding toReportFlashBinding (
        FlashDataBinding clientFlashBinding, Section hostSection )
    {
        // These should never be null
        assert (clientFlashBinding) != null;

        // The parameter info takes its name, row count and column count from the client binding.
        FlashParamInfo flashParamInfo = FlashParamInfo.create(
            clientFlashBinding.getParamInfoName(), 
            clientFlashBinding.getNumRows(), 
            clientFlashBinding.getNumCols() );
        
        IFieldManager fieldManager = currentDocument.getReportDefinition().getFieldManager();
        
        // The formula name and text are set only when the binding has a formula. The cast means
        // that formula must be a FormulaField, or a ClassCastException is thrown.
        String formulaName = null;
        String formula = null;
        IFormula aFormula = clientFlashBinding.getFormula();
        if ( aFormula != null)
        {
            formulaName = ((FormulaField)aFormula).getName();
            formula = clientFlashBinding.getFormula().getText();            
        }
        
        // fd stays null when the binding names no field source. Otherwise it is looked up through
        // the field manager with the host section.
        FieldDefinition fd = null;
        String fieldSourceName = clientFlashBinding.getFieldSourceName();
        if ( fieldSourceName != null )
        {
            fd = FieldObjectRequestHandler.findFieldDefinition(fieldSourceName, fieldManager, hostSection);
        }

        String valueText = clientFlashBinding.getValueText();
        boolean isCustomFormula = clientFlashBinding.getIsCustomFormula();
        String crossTabName = clientFlashBinding.getCrossTabName();
        
        // The formula syntax is converted only when a formula exists, so a binding without a
        // formula passes null for name, text and syntax alike.
        return com.dranetor.reports.reportdefinition.FlashDataBinding.createWithFieldManager(
                     flashParamInfo,
                     fieldManager,
                     formulaName,
                     formula,
                     aFormula == null ? null : EROMToJRCTypeUtility.convertFormulaSyntax( aFormula.getSyntax() ),
                     fd,
                     valueText,
                     isCustomFormula,
                     crossTabName,
                     null);
    }  
    
  /*------------------------------------------------*
   |
   |Modification of an object
   |
   *------------------------------------------------*/    
    @Override
    public IXMLSerializable buildFormatResponse (GenericRequest request) throws CrystalException {
        
        // Get the properties and look for the report object is passing in.
        PropertyBag propBag = (PropertyBag) request.getObject();
        
        // Pick up the new version of this object.  The caller has changed anything they want to.
        IFlashObject eflashObject2 = (IFlashObject)propBag.get("ModifyGeneric_NewObject");

        // The existing report object is located by the old name from the request bag, not by the
        // name on the new object.
        String oldName = propBag.getStringValue("ModifyGeneric_OldName");
        com.dranetor.reports.reportdefinition.FlashObject reportFlashObject = (com.dranetor.reports.reportdefinition.FlashObject) getReportObjectByName(oldName);
        
        // The new client object is passed along but never read, since markFlashObjectChanged only
        // sets the flag.
        markFlashObjectChanged( reportFlashObject, eflashObject2 );

     // A modify request returns no object to the caller.
     return null; // no return
  }


  /*-------------------------------*
   |
   | A little helper method
   |
   *-------------------------------*/
  // Marks the report flash object as changed; the client object is not used.
  private void markFlashObjectChanged( com.dranetor.reports.reportdefinition.FlashObject reportFlashObject,
                                       IFlashObject eflashObject2 )
  {
      // This is the only effect of both insert and modify on the object here: its changed flag is
      // set to true.
      reportFlashObject.setChanged( true );
  }
}
