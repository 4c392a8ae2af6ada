/*
 * Handles insert, modify, design-time preview and initialisation requests for Flash objects in a
 * report document, turning each SDK-side IFlashObject into report-definition commands run against
 * the shared requestDocument. Insert and modify both go through syncDefinition, which applies SWF
 * source, cross tab, fallback image, picture format, data bindings and generic properties in that
 * order. syncBackBuilder then turns the internal FlashObject back into an SDK object. Preview data
 * is evaluated on a temporary, uniquely named copy of the object that is inserted and then
 * cleared, with modified-flag suppression held around the whole cycle. Initialisation parses the
 * SWF and can reshape an embedded cross tab to the parser's label sizes without running any
 * document command.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.builder.EROMFlashObjectBuilder;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.PictureFormat;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.ChangeFlashDataBindingCommand;
import com.dranetor.reports.reportdefinition.ChangeFlashObjectCrossTabCommand;
import com.dranetor.reports.reportdefinition.ChangeFlashObjectSWFFileCommand;
import com.dranetor.reports.reportdefinition.ChangePictureSourceCommand;
import com.dranetor.reports.reportdefinition.ClearObjectCommand;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FlashDataDescription;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FlashParamInfo;
import com.dranetor.reports.reportdefinition.InsertFlashObjectCommand;
import com.dranetor.reports.reportdefinition.InsertFlashObjectCommandFromRawData;
import com.dranetor.reports.reportdefinition.InsertFlashObjectFallBackImgCommand;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetPicturePropertiesCommand;
import com.dranetor.reports.reportdefinition.XCInterface;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.definition.CrossTabFormat;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.FlashVar;
import com.dranetor.sdk.occa.report.definition.FlashVars;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IFlashObject;
import com.dranetor.sdk.occa.report.definition.IPictureFormat;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Request handler for Flash objects; instances come only from newHandler, because the constructor
 * is private.
 */
public class FlashObjectRequestHandler extends ReportObjectRequestHandlerBase
{
    /**
     * Converts an SDK embedded cross tab into the internal cross tab of a Flash object during
     * syncCrossTab.
     */
    private CrossTabRequestHandler2 crossTabHandler;
    /**
     * Builds the SDK FlashObject returned by insert and modify, and converts flash variable
     * descriptions during initialisation; newHandler creates it for the same document as the
     * handler.
     */
    private EROMFlashObjectBuilder syncBackBuilder;


    /**
     * a static method to create a new instance of FlashObjectRequestHandler
     * @param doc the requested Report Document
     * @param xtHandler the cross tab handler used for embedded cross tabs
     * @return the handler
     */
    public static FlashObjectRequestHandler newHandler(ReportDocument doc, CrossTabRequestHandler2 xtHandler)
    {
        // The builder is bound to the same document the handler operates on, so sync-back reads
        // the objects this handler changes.
        EROMFlashObjectBuilder builder = EROMFlashObjectBuilder.newBuilder(doc);
        return new FlashObjectRequestHandler(doc,xtHandler,builder);
    }

    /**
     * Constructor of FlashObjectRequestHandler.
     */
    private FlashObjectRequestHandler(ReportDocument doc, CrossTabRequestHandler2 xtHandler,
            EROMFlashObjectBuilder syncBackBuilder)
    {
        // Sets requestDocument in the base class; every command in this handler runs against it.
        super(doc);
        crossTabHandler = xtHandler;
        this.syncBackBuilder = syncBackBuilder;
    }

    /**
     * Reads the target section name and the SDK object from the property bag, inserts a new Flash
     * object built from the SWF URL or bytes, and then syncs the remaining properties onto it.
     * Throws AreaSectionNotFound when no section has the given name.
     */
    @Override
    public IXMLSerializable handleInsertObjectRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag newPropertyBag = (PropertyBag) request.getObject();
        String sectionName = newPropertyBag.getStringValue("InsDelGeneric_HostName");

        IFlashObject requestFo = (IFlashObject) newPropertyBag.get("InsDelGeneric_Object");

        Section insertionSection = requestDocument.getReportDefinition().findSectionByName(sectionName);

        if(insertionSection == null)
        {
            String[] args = { sectionName };
            throw new GeneralException("JRC00003958", "",
                    JRCAdapterResources.getFactory(),"AreaSectionNotFound",args);
        }
        Margins margins = null;
        // The content rectangle comes from the requested object's geometry; margins are passed as
        // null.
        TwipRect tempRect = makeReportObjectContentRect(requestFo, margins);


        Command cmd;

        // SWF bytes stay null when the request carries none; the insert commands then receive a
        // length of 0 instead of a byte count.
        byte[] gotswfData = null;
        IByteArray swfDataIByte = requestFo.getSWFData();
        //if there is real data given, get the bytes for it.  Otherwise leave it null
        if (swfDataIByte != null)
            gotswfData = swfDataIByte.getBytes();

        byte[] fallBackBytes = null ;

        IByteArray fallBackIByteArr = requestFo.getPictureData();
        if(fallBackIByteArr != null)
           fallBackBytes = fallBackIByteArr.getBytes();

        //If there is a fall-back image involved create the command previously used
        if(fallBackIByteArr != null)
        {
            // This branch inserts the SWF and the fallback picture bytes in one command, so
            // syncFallbackImage later finds an existing image and issues a change only if the
            // bytes differ.
            cmd = InsertFlashObjectCommandFromRawData.CreateCommand(requestDocument, insertionSection,
                    tempRect, requestFo.getName(), fallBackBytes, "", requestFo.getSWFURL(),
                    gotswfData, (gotswfData == null ? 0 : gotswfData.length),
                    requestFo.isEmbedded(),
                    requestFo.getOriginalWidth(), requestFo.getOriginalHeight());
        }
        // if not, create the command ourself
        else
        {
            // Without fallback bytes, a plain insert is used and the object starts without a
            // fallback image.
            cmd = InsertFlashObjectCommand.CreateCommand(requestDocument, insertionSection,
                    tempRect, requestFo.getName(), requestFo.getSWFURL(), gotswfData,
                    (gotswfData == null ? 0 : gotswfData.length),
                    requestFo.isEmbedded(),
                    requestFo.getOriginalWidth(), requestFo.getOriginalHeight());

        }

        //start the performance
        performCommand(cmd);

        // The new object is found again by the requested name, so the name passed to the insert
        // command must match the name used for this lookup.
        FlashObject tempRetVal = (FlashObject) requestDocument.lookupNamedObject(requestFo.getName());
        syncDefinition(tempRetVal,requestFo, false);              // no SWF update here, the insert command already received it
        return (com.dranetor.sdk.occa.report.definition.FlashObject) syncBackBuilder.build(tempRetVal, requestFo);

    }

    /**
     * Returns a PropertyBag with the object's temporary SWF URL and its design-time variable
     * values. The values are evaluated on a temporary copy that carries the requested cross tab
     * and bindings, so the real object is never changed. Any failure, or a missing object, yields
     * the same bag shape with an empty variable list.
     */
    public IXMLSerializable handleFetchDesignTimeDataRequest(PropertyBag pBag, final ReportViewingRequestHandler reportViewingRequestHandler)
	{
		final IFlashObject flashObject = (IFlashObject) pBag.get("FlashObject");
		final FlashObject flObj;
		if(null!=flashObject)
		{
			// A null flObj, whether the request has no object or no match is found by name, skips
			// the temporary copy entirely.
			flObj = (FlashObject) findReportObjectByName(flashObject.getName());
		}
		else
		{
			flObj = null;
		}
		if (null!=flObj)
		{
			//
			// Create a temporary FlashObject
			//
			String genName = "CopyOf_" + flObj.getName();
			// Prefixes "C" until the name is free. For example, if "CopyOf_Chart1" is taken, the
			// next try is "CCopyOf_Chart1".
			while (null != requestDocument.lookupNamedObject(genName))
			{
				genName = "C" + genName;
			}
			FlashObject fobjTemp = null;
			try
			{
				// The snapshot is taken before the temporary object is inserted, so
				// needFetchNewRecords compares against the fields used by the report without the
				// copy.
				Set<FieldDefinition> fieldsInUse = new HashSet(requestDocument.getReportDefinition().getFieldsInUseSnapShot());
				// Suppression is switched on before the temporary insert and switched off only in
				// the inner finally, so it is reset even if cleanup throws.
				requestDocument.suppressSetModifiedFlag(true);
				fobjTemp = buildTemporaryFlashObject(flObj, flashObject, genName);
				boolean needFetchNewRecords = needFetchNewRecords(fieldsInUse,fobjTemp);
				final FlashPreviewDataEvaluator flashPreviewDataEvaluator = reportViewingRequestHandler.getFlashPreviewDataEvaluator(pBag,flObj,needFetchNewRecords);
				Map<String,String> valueMap = flashPreviewDataEvaluator.fetchFlashPreviewData(fobjTemp, flObj);
				return convertFlashPreviewData(flObj, valueMap);
			}
			catch (Throwable ex)
			{
			   /*RTE will be caught here, so if any exception happens here,
				e.g. For Chart format RTE, just let the design time data list empty
				*/
				if( logger.isDebugEnabled() )
				{
					 logger.debug("handleFetchDesignTimeDataRequest: "+ex);
				}
			}
			finally
			{
				try
				{
					// Runs on both success and failure. If the copy was never inserted, nothing is
					// found under genName and nothing is cleared.
					cleanUpTemporaryFlashObject(genName, flObj.getSection());
				}
				finally //always run
				{
					requestDocument.suppressSetModifiedFlag(false);
				}
			}

		}
		// Reached when no matching object exists or preview fetch failed; the caller then gets the
		// temp SWF URL, when the object exists, with an empty variable list.
		return convertFlashPreviewData(flObj, Collections.<String,String>emptyMap());


	}

	/**
	 * Returns true as soon as the temporary object depends on a database or SQL expression field
	 * missing from the earlier snapshot; otherwise returns false, including for a null object.
	 */
	private static boolean needFetchNewRecords(Set<FieldDefinition> fieldsInUse, FlashObject fobjTemp)
	{

		if(fobjTemp==null)
		{
			return false;
		}

		Set<FieldDefinition> dependencyFieldSet = new HashSet<FieldDefinition>();
		fobjTemp.buildDependencyFieldSet(dependencyFieldSet,new DependencyFieldSetOptions());

		for (FieldDefinition fieldDefinition : dependencyFieldSet)
		{

			if((fieldDefinition.isDatabaseField()||fieldDefinition.isSQLExpressionField())&&!fieldsInUse.contains(fieldDefinition))
			{
				return true;
			}
		}

		return false;
	}


	/**
	 * Clears the temporary object by name within the given section. An empty or null name, or no
	 * object found under that name, leaves the document untouched.
	 */
	private void cleanUpTemporaryFlashObject(String genName, Section section)
	{

	   if (genName==null || genName.length()==0)
	   {
		   return;
	   }
		FlashObject fobjTemp1 = (FlashObject) findObjectInSection(section, genName);
		if (fobjTemp1 != null)
		{
			ReportCommand cmd = ClearObjectCommand
						 .CreateCommand(requestDocument, fobjTemp1);
			requestDocument.performCommand(cmd);
		}
	}


	/**
	 * Inserts a copy of flObj in the same section, with the same rectangle, SWF source, bytes,
	 * embedding and original size. It then applies the requested SDK cross tab and flash variables
	 * to the copy instead of to flObj. Cross tab sync runs before variable sync, the same relative
	 * order used in syncDefinition.
	 */
	private FlashObject buildTemporaryFlashObject(FlashObject flObj,
										   IFlashObject flashObject, String genName)
		 throws CrystalException
	{

		Command cmd;
		cmd = InsertFlashObjectCommand.CreateCommand(requestDocument,
				flObj.getSection(), flObj.getContentRect(),genName ,
									flObj.getSWFParser().getSWFLocation(),
									flObj.getSWFParser().getRawBytes(), flObj.getSWFParser().getRawBytesLength(), flObj.getIsEmbeddedFile(),
									flObj.getOriginalSize().getWidth(),flObj.getOriginalSize().getHeight());
		requestDocument.performCommand(cmd);
		FlashObject fobjTemp1 = (FlashObject) findObjectInSection(flObj
				.getSection(), genName);
		assert fobjTemp1 != null; //we just created one
		syncCrossTab(fobjTemp1, flashObject);
		syncFlashVar(fobjTemp1, flashObject);
		return fobjTemp1;
	}

	/**
	 * A null map yields null. Otherwise each entry becomes a CustomText FlashVar named by its key,
	 * in the map's key iteration order. The temporary SWF URL is added only when an object is
	 * given.
	 */
	private static IXMLSerializable convertFlashPreviewData(
			FlashObject flObj, Map<String,String> previewDataMap)
	{

		if (previewDataMap==null)
		{
			return null;

		}
		PropertyBag retPB = new PropertyBag();
		if (flObj != null)
		{
			retPB.put("FlashTempFileURL",flObj.getTempSWFFileURL());
		}
		FlashVars fobjdata = new FlashVars();
		for (String name : previewDataMap.keySet())
		{
			String desTimeData = previewDataMap.get(name);
			FlashVar flashVar = new FlashVar();
			flashVar.setName(name);
			flashVar.setText(desTimeData);
			flashVar.setValueType(FlashVar.FlashVarValueType.CustomText);
			fobjdata.add(flashVar);
		}

		retPB.put("FlashDesignTimeVariableValues", fobjdata);
		return retPB;
	}

    /**
     * Parses the request's SWF and returns a new SDK FlashObject. It copies the request's
     * properties and sets size, the Xcelsius flag, flash variables and a possibly trimmed embedded
     * cross tab from the parser. No command is run on the document.
     */
    public IXMLSerializable handleInitFlashObjectRequest(IFlashObject iflashForInit) throws CrystalException
    {
        IByteArray swfDataIByte = iflashForInit.getSWFData();
        byte[] gotFlashData = (swfDataIByte == null ? null : swfDataIByte.getBytes());

        XCInterface parser = null;
        try{
            // A request without SWF bytes passes null data with a zero length, as on insert.
            parser = XCInterface.makeXCInterface(iflashForInit.getSWFURL(), gotFlashData,
                    (gotFlashData == null ? 0 : gotFlashData.length));

            // The ErrorLoadingSWF exception thrown here is also caught by the catch below. Callers
            // therefore receive it wrapped as FlashFileInvalid, and it is logged twice.
            if(!parser.parse()){
                GeneralException ge = new GeneralException("JRC00005305", "",
                        ReportDefinitionResources.getFactory(), "ErrorLoadingSWF");
                logger.error(ge);
                throw ge;
            }
        }catch(Exception e){
            logger.error(e);
            throw new GeneralException("JRC00005306", "",
                    ReportDefinitionResources.getFactory(), "FlashFileInvalid", e);
        }
        com.dranetor.sdk.occa.report.definition.FlashObject flashObjectToReturn = new com.dranetor.sdk.occa.report.definition.FlashObject();
        iflashForInit.copyTo(flashObjectToReturn, true);
        if (parser != null)
        {
            // Default dimensions from the parser are multiplied by 20. For example, a default X of
            // 400 sets both width and original width to 8000.
            flashObjectToReturn.setHeight(parser.getDefaultY()*20);
            flashObjectToReturn.setWidth(parser.getDefaultX()*20);
            flashObjectToReturn.setOriginalHeight(parser.getDefaultY()*20);
            flashObjectToReturn.setOriginalWidth(parser.getDefaultX()*20);

            // An object counts as Xcelsius exactly when the parser reports an XC data binding.
            flashObjectToReturn.setIsXcelsius(parser.getXCDataBinding() != null);
            FlashDataDescription description = FlashObject.buildDataDescFromParser(parser, requestDocument.getReportDefinition())  ;
            // Variables are built from the parsed data description with null as the second
            // argument.
            flashObjectToReturn.setFlashVars(syncBackBuilder.convertFlashVariables
                    (description,
                     null)
                     );
            // Cuts the copied embedded cross tab down to the row, column and summary counts the
            // SWF's label parameters allow.
            flashObjectToReturn.setEmbeddedCrossTab(updateEmbeddedCrosstab(flashObjectToReturn.getEmbeddedCrossTab(), parser));


        }

        return flashObjectToReturn;
    }


    /**
     * Skips the whole step when the request has no picture format. Otherwise scaling is computed
     * from the object's original size and the requested width and height. A
     * SetPicturePropertiesCommand runs only when cropping or scaling differs from the object's
     * current picture format.
     */
    private void syncPictureFormat(FlashObject fo, IFlashObject ifo)
    {
        IPictureFormat pictformat = ifo.getPictureFormat();

        if (pictformat == null)
        {
            return;
        }

        int leftCropping = pictformat.getLeftCropping();
        int topCropping = pictformat.getTopCropping();
        int rightCropping = pictformat.getRightCropping();
        int bottomCropping = pictformat.getBottomCropping();

        int xScaling = 1000;
        int yScaling = 1000;

		Margins margins = new Margins(leftCropping,rightCropping,topCropping,bottomCropping) ;
		PictureFormat pictformatObject = new PictureFormat(margins,0,0) ;
		pictformatObject = pictformatObject.calcScaling ( fo.getOriginalSize(),
				new TwipSize(ifo.getWidth(), ifo.getHeight())) ;
		xScaling = pictformatObject.getXScaling() ;
		yScaling = pictformatObject.getYScaling() ;

		PictureFormat objPictFormat = fo.getPictureFormat() ;
		// needChange is true when all four croppings and both scalings already match, so the
		// command below runs only when it is false.
		boolean needChange = (leftCropping == objPictFormat.getCropping().getLeft() &&
				rightCropping == objPictFormat.getCropping().getRight() &&
				bottomCropping == objPictFormat.getCropping().getBottom() &&
				topCropping == objPictFormat.getCropping().getTop() &&
				xScaling == objPictFormat.getXScaling() &&
				yScaling == objPictFormat.getYScaling()) ;

        if (!needChange)
        {
			Margins newMargins = new Margins(leftCropping,rightCropping,topCropping,bottomCropping) ;
			pictformatObject = new PictureFormat(newMargins,xScaling,yScaling) ;

			Command cmd = SetPicturePropertiesCommand.CreateCommand(requestDocument,fo,pictformatObject) ;
            //start the performance
            performCommand(cmd);
        }

    }

    /**
     * Finds the existing object under its old name, applies the full definition sync including any
     * new SWF source, then renames it. Returns the SDK form built from the updated object.
     */
    @Override
    public IXMLSerializable handleModifyObjectRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag newPropertyBag = (PropertyBag) request.getObject();
        IFlashObject newFO = (IFlashObject) newPropertyBag.get("ModifyGeneric_NewObject");
        String oldName = newPropertyBag.getStringValue("ModifyGeneric_OldName");


        // Looked up before any rename, because the request's new object may carry a different
        // name.
        FlashObject reportObj = (FlashObject) findReportObjectByName(oldName);

        syncDefinition(reportObj, newFO, true);

        //Finally Sync Name
        syncReportObjectName(reportObj, newFO);

        return (com.dranetor.sdk.occa.report.definition.FlashObject) syncBackBuilder.build(reportObj, newFO);
    }

    /**
     * Maps one SDK variable to a binding descriptor. CustomFormula replaces the name with the
     * formula field's name and adds its text and syntax. CustomText carries the text. ReportField
     * decodes the field's formula form and passes its field ID. Any other value type yields a
     * descriptor with only the name set.
     */
    private ChangeFlashDataBindingCommand.FlashDataBindingDescriptor getDataBindingDescriptor(FlashVar flashVar) throws CrystalException
    {
        assert flashVar != null;
        FlashVar.FlashVarValueType flashVarValueType = flashVar.getValueType();
        String vaName = flashVar.getName();
        String formulaText = null;
        FormulaInfo.Syntax formulaSyntax = null;
        String textData = null;
        FieldDefinition fieldDefinition = null;

        if (flashVarValueType == FlashVar.FlashVarValueType.CustomFormula)
        {
            IFormulaField formulaField = (IFormulaField) flashVar.getField();
            vaName = formulaField.getName();
            formulaText = formulaField.getText();
            formulaSyntax = EROMToJRCTypeUtility.convertToFormulaInfoSyntax(formulaField.getSyntax());
        }
        else if (flashVarValueType == FlashVar.FlashVarValueType.CustomText)
        {
            textData = flashVar.getText();
        }
        else if (flashVarValueType == FlashVar.FlashVarValueType.ReportField)
        {
            // decodeFieldSpec may yield null, which the descriptor below turns into a null field
            // ID.
            fieldDefinition = requestDocument.getReportDefinition().getFieldManager().decodeFieldSpec(flashVar.getField().getFormulaForm());
        }

        return new ChangeFlashDataBindingCommand.FlashDataBindingDescriptor(
                vaName,
                formulaText,
                formulaSyntax,
                fieldDefinition == null? null : fieldDefinition.getFieldID(),
                textData,
                (flashVarValueType == FlashVar.FlashVarValueType.CustomFormula));
    }
    /**
     * Rebuilds every data binding of the object from the request's variables. A null or empty
     * variable list still runs the command, with a null binding list.
     */
    private void syncFlashVar(FlashObject fobjTemp1, IFlashObject flashObject) throws CrystalException
    {

        ArrayList<ChangeFlashDataBindingCommand.FlashDataBindingDescriptor> databindings = null;

        FlashVars flashVars = flashObject.getFlashVars();
        if (flashVars != null && flashVars.size() > 0)
        {
            databindings = new ArrayList<ChangeFlashDataBindingCommand.FlashDataBindingDescriptor>();
            for (Iterator it = flashVars.iterator(); it.hasNext();)
            {
                FlashVar flashVar = (FlashVar) it.next();
                databindings.add(getDataBindingDescriptor(flashVar));
            }
        }
        Command cmd = ChangeFlashDataBindingCommand.CreateCommand(fobjTemp1, databindings);
        performCommand(cmd);

    }

    /**
     * Does nothing when the request carries no fallback bytes. Otherwise it inserts a fallback
     * image if the object has none, or changes the existing image's source when its stored data is
     * not equivalent to the new bytes.
     */
    private void syncFallbackImage(FlashObject fo, IFlashObject ifo)
    {
        IByteArray fallBackIByteArray = ifo.getPictureData();

        //If user actually passed the fallback image data then add the info from there
        if (fallBackIByteArray == null)
        {
            return;
        }
        byte[] fallbackImage = fallBackIByteArray.getBytes();

        Command cmd;
        if (fo.getFallBackImage() == null)
        {
            cmd = InsertFlashObjectFallBackImgCommand.CreateCommand(fo, fallbackImage, true);
            performCommand(cmd);
        }
        else
        {
            // The existing fallback image is expected to hold exactly one image, whose storage at
            // index 0 is compared below.
            assert (fo.getFallBackImage().getNImages() == 1);
            if (!fo.getFallBackImage().getImageStorage(0).isEquivalentImageData(fallbackImage))
            {

                cmd = ChangePictureSourceCommand.CreateCommand(requestDocument,fo.getFallBackImage(),
                                                                fallbackImage);
                performCommand(cmd);
            }

        }

    }

    /**
     * Acts only when the object's flash description has an XC data binding. It converts the
     * embedded SDK cross tab into the object's own cross tab first, then links a cross tab by
     * name: the requested linked name when it is non-empty, otherwise the embedded cross tab's
     * name if there is one.
     */
    private void syncCrossTab(FlashObject fo, IFlashObject ifo) throws CrystalException
    {

        if (!fo.getFlashDescription().hasXCDataBinding())
            return;
        //Sync embedded CrossTab
        if (ifo.getEmbeddedCrossTab() != null)
        {
            crossTabHandler.convertSdkCrossTab(ifo.getEmbeddedCrossTab(),fo.getCrossTabObject(),false);

        }

        //Change linked cross tab
        String linkedName = ifo.getLinkedCrossTabName();
        if (linkedName != null && linkedName.length() > 0)
        {
            Command cmd = ChangeFlashObjectCrossTabCommand.CreateCommand(fo, linkedName);
            performCommand(cmd);
        }
        else
        {
            //No linked cross tab given: link the embedded one
            if (fo.getCrossTabObject() != null)
            {
                Command cmd = ChangeFlashObjectCrossTabCommand.CreateCommand(fo, fo.getCrossTabObject().getName());
                performCommand(cmd);
            }
        }

    }

    /**
     * get the param list from xcdatabinding. Data label, row label and column label for cross tab are included
     * @return the params keyed by name, or null if there is no XC data binding
     */
    private Map<String,FlashParamInfo> getXCParamInfo(XCInterface parser)
    {
		// Only parameters whose name equals, ignoring case, the data, row or column label ID of
		// the binding are kept. Unnamed parameters are skipped, and a later parameter with the
		// same name replaces an earlier one.
		if (parser == null || parser.getXCDataBinding() == null)
		{
			return null;
		}
        Map<String,FlashParamInfo> map =new HashMap<String,FlashParamInfo>();
        for (FlashParamInfo paramInfo : parser.getParamInfoList())
		{
			if (paramInfo.getName() == null
					|| paramInfo.getName().length()==0)
			{
				continue;
			}
			if (EqualsUtil.areEqualIgnoreCase(paramInfo.getName(),
					parser.getXCDataBinding().getDataLabelID())
					|| EqualsUtil.areEqualIgnoreCase(paramInfo.getName(),
							parser.getXCDataBinding().getRowLabelID())
					|| EqualsUtil.areEqualIgnoreCase(paramInfo.getName(),
							parser.getXCDataBinding().getColLableID()))
			{
				map.put(paramInfo.getName(), paramInfo);
			}
		}
		return map;
    }

    /**
     * Returns the given cross tab unchanged when its row groups, column groups and summaries
     * already fit the label sizes. Otherwise it returns a deep clone trimmed to fit. Returns null
     * when either input is null or the parser has no XC data binding.
     */
    private ICrossTabObject updateEmbeddedCrosstab(ICrossTabObject clonedRecordXtab, XCInterface parser)
    {


		if (clonedRecordXtab == null || parser == null) return null;
		Map<String,FlashParamInfo> procIndMap = getXCParamInfo(parser);
		if (procIndMap==null)
		{
			return null;
		}
		FlashParamInfo rowLabelParam = parser.getXCDataBinding()==null?null :
						procIndMap.get(parser.getXCDataBinding().getRowLabelID());
		// Row count comes from the row label's column count, capped at the existing row groups.
		// For example, 3 row groups and a label with 2 columns give numRows 2.
		int newRow = rowLabelParam==null?0 : rowLabelParam.getNumCols();
		Groups rowGroups = clonedRecordXtab.getCrossTabDefinition().getRowGroups();
		int numRows = newRow > rowGroups.size() ? rowGroups.size(): newRow;
		FlashParamInfo columnLabelParam = parser.getXCDataBinding() == null ? null :
					(FlashParamInfo) procIndMap.get(parser.getXCDataBinding().getColLableID());
		// Column count comes from the column label's row count, capped at the existing column
		// groups; a missing label gives 0.
		int newCol =  columnLabelParam == null?0 : columnLabelParam.getNumRows();

		Groups cols = clonedRecordXtab.getCrossTabDefinition().getColumnGroups();
		int numCols = newCol > cols.size() ? cols.size(): newCol;

		FlashParamInfo dataLabelParam = parser.getXCDataBinding() == null ? null :
					(FlashParamInfo) procIndMap.get(parser.getXCDataBinding().getDataLabelID());

		CrossTabSummaries summaries = clonedRecordXtab.getCrossTabDefinition().getSummaryFields();
		// Uses one summary when any column group remains. Otherwise it uses the data label's
		// column count, or 1 without a data label. The result is then capped at the existing
		// summary count.
		int nSum = numCols > 0 ? 1 : (dataLabelParam == null ? 1 : dataLabelParam.getNumCols());
		int numSummaries = nSum > summaries.size() ? summaries.size() : nSum;


		//If attributes remain the same then don't create new crosstab
		if (numRows == rowGroups.size() &&
			numCols == cols.size() &&
			numSummaries == summaries.size())
		{
			return clonedRecordXtab;
		}

		CrossTabObject newxt = (CrossTabObject) clonedRecordXtab.clone(true) ;

		Groups rGroups = new Groups() ;
		Groups oldRGroups = newxt.getCrossTabDefinition().getRowGroups() ;
		// The innermost groups are kept. With 3 groups and numRows 2, offset is 1, so old groups 1
		// and 2 become new groups 0 and 1.
		int offset = oldRGroups.size() - numRows;
		for (int i = 0 ; i < numRows ; i++)
		{
			rGroups.add(i,oldRGroups.get(i + offset)) ;
		}
		newxt.getCrossTabDefinition().setRowGroups(rGroups);

		Groups cGroups = new Groups() ;
		Groups oldCGroups = newxt.getCrossTabDefinition().getColumnGroups() ;
		int colOffset = oldCGroups.size() - numCols;
		for (int i = 0 ; i < numCols ; i++)
		{
			cGroups.add(i,oldCGroups.get(i + colOffset)) ;
		}
		newxt.getCrossTabDefinition().setColumnGroups(cGroups);

		CrossTabSummaries cSummaries = new CrossTabSummaries() ;
		CrossTabSummaries oldSummaries = newxt.getCrossTabDefinition().getSummaryFields() ;
		// Summaries keep the first numSummaries entries, unlike groups, which keep the last ones.
		for (int i = 0 ; i < numSummaries ; i++)
		{
			cSummaries.add(oldSummaries.get(i)) ;
		}
		newxt.getCrossTabDefinition().setSummaryFields(cSummaries);

		CrossTabFormat newFormat = new CrossTabFormat(numRows,numCols,numSummaries) ;

		newFormat.setCrossTabStyle(clonedRecordXtab.getCrossTabFormat().getCrossTabStyle()) ;

		// Format loops run to numRows inclusive and read from the same offset. With numRows 2 and
		// offset 1, new row formats 0 to 2 come from old formats 1 to 3.
		for (int i = 0 ; i <= numRows ; i++)
		{
			newFormat.setRowFormat(i,clonedRecordXtab.getCrossTabFormat().getRowFormat(i + offset)) ;
		}
		for (int i = 0 ; i <= numCols ; i++)
		{
			newFormat.setColumnFormat(i,clonedRecordXtab.getCrossTabFormat().getColumnFormat(i + colOffset)) ;
		}
		for (int i = 0 ; i <= numRows ; i++)
		{
			for (int j = 0 ; j <= numCols ; j++)
			{
				for (int k = 0 ; k < numSummaries ; k++)
				{
					newFormat.setSummaryCell(i,j,k,
						clonedRecordXtab.getCrossTabFormat().getSummaryCell(i + offset,j + colOffset,k)) ;
				}
			}
		}
		// The trimmed format is copied into the clone's existing format object.
		newFormat.copyTo(newxt.getCrossTabFormat(), true) ;

		return newxt ;
    }

	/**
	 * Applies every part of the request to the internal object through commands, in a fixed order.
	 * The SWF source changes first, only when updateSWFFlag is set and the request has a non-empty
	 * URL or bytes. Cross tab, fallback image, picture format, data bindings and generic
	 * properties follow.
	 */
	private void syncDefinition(FlashObject fo, IFlashObject ifo, boolean updateSWFFlag) throws CrystalException
	{
		if (updateSWFFlag)
		{
			byte[] swfData = null;
			IByteArray swfDataIByte = ifo.getSWFData();
			if (swfDataIByte != null)
			{
				swfData = swfDataIByte.getBytes();
			}
			String location = ifo.getSWFURL();

			if ((location != null && location.length() > 0) || swfData != null)
			{
				Command cmd = ChangeFlashObjectSWFFileCommand.CreateCommand(fo, location, swfData,
						ifo.getOriginalWidth(), ifo.getOriginalHeight(), true);
				performCommand(cmd);
			}

		}

		syncCrossTab(fo, ifo);

		syncFallbackImage(fo, ifo);

		syncPictureFormat(fo, ifo);

		syncFlashVar(fo, ifo);



		//Sync other properties
		syncReportObjectProperties(fo, ifo);
	}

}
