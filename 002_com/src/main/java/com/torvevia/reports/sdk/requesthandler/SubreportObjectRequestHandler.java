/*
 * Handles modify requests for a subreport object placed in a main report, and rejects insert
 * requests. It reads the new object and the old name from the request property bag and finds the
 * existing subreport object. It then brings that object's name, on-demand flag, reimport location,
 * formatting attributes and parameter links in line with the new object, issuing each change as a
 * command through performCommand. Request links are matched against the subreport's current
 * parameter link items: matched items are changed, unmatched links are created, and items no
 * request link matched are deleted last. The reply holds the subreport's selection formula text,
 * the request's links and a built result object.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.builder.EROMSubreportObjectBuilder;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.ChangeSubreportLinkCommand;
import com.dranetor.reports.reportdefinition.DeleteSubreportLinkCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.NewSubreportLinkCommand;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterLinkItem;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetSubreportObjectInfoCommand;
import com.dranetor.reports.reportdefinition.SubreportParameterLinkObject;
import com.dranetor.reports.reportdefinition.SubreportProperties;
import com.dranetor.reports.reportdefinition.SubreportPropertiesEnum;
import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.definition.SubreportObjectConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SubreportObjectConditionFormulas;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Instances come only from newHandler because the constructor is private; requestDocument,
 * mainReportDocument and the helpers used below are not declared here and come from
 * ReportObjectRequestHandlerBase.
 */
class SubreportObjectRequestHandler extends ReportObjectRequestHandlerBase
{
  /**
   * Static factory method. Used to get a SubreportObjectRequestHandler.
   *
   * @param reportDoc SubreportObjectRequestHandler's request document.
   * @return SubreportObjectRequestHandler SubreportObjectRequestHandler.
   */  
  public static SubreportObjectRequestHandler newHandler(ReportDocument reportDoc)
  {
    return new SubreportObjectRequestHandler (reportDoc);
  }

  /**
   * Constructor. Made private to force use of a static factory method. Used to
   * create a new instance of this object. Calls super() to initialize its parent.
   *
   * @param reportDoc SubreportObjectRequestHandler's request document.
   */  
  private SubreportObjectRequestHandler(ReportDocument reportDoc)
  {
    super(reportDoc);
  }

  /**
   * Inserting subreport objects is not supported by this handler; this method
   * asserts and always throws UnsupportedOperationException.
   *
   * @param genericRequest the GenericRequest object containing request info.
   * @return never returns normally.
   */
  @Override
  public IXMLSerializable handleInsertObjectRequest(GenericRequest genericRequest)
  throws CrystalException
  {
    //  We do not up call...
    assert(false);
    // The assert only fires when assertions are enabled; otherwise callers always get this
    // UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  /**
   * Modifies a subreport object in the main report by synchronising its
   * properties and links with the new object in the request.
   *
   * @param genericRequest the GenericRequest object containing request info.
   * @return IXMLSerializable Object containing return information.
   */
  @Override
  public IXMLSerializable handleModifyObjectRequest(GenericRequest genericRequest)
  throws CrystalException
  {
    // This handler expects requests made against the main document; the check runs only with
    // assertions enabled.
    assert(requestDocument.isMainDocument());    
    // Runs before the lookup and before requestDocument is read for the commands and the builder,
    // so all of them use the document it sets.
    setRequestDocument("");
    
    PropertyBag propertyBag = (PropertyBag)genericRequest.getObject();
    // The new object is taken through IClone.clone(true); the sync below may write generated
    // parameter names into its links, which are then returned under UpdateSubreportLinks.
    SubreportObject newObj = (SubreportObject)((IClone)propertyBag.get("ModifyGeneric_NewObject")).clone(true);
    String oldName = propertyBag.getStringValue("ModifyGeneric_OldName");
    // The lookup uses the old name because the new object may carry a changed subreport name; the
    // cast fails if the object found is not a subreport object.
    com.dranetor.reports.reportdefinition.SubreportObject subRepObj = (com.dranetor.reports.reportdefinition.SubreportObject)findReportObjectByName(oldName);
 

    //  Synch old and new objects' properties.
    syncSubreportObjectProperties(newObj, subRepObj);  

    // New parameter fields could have been created 
    // that are linked to the subreport object,
    // so get updates to the parameters as well.
    PropertyBag outPB = new PropertyBag(); 
    // Read after the sync so the reply reflects the commands just performed on the subreport's own
    // document.
    ReportDocument outDoc = subRepObj.getSubreportDocument();
    String formulaText = outDoc.getReportDefinition().getRecordSelectionFormula().getText();
    // A null formula text is sent as an empty string, so the reply always carries a string under
    // NewFormulaText.
    if ( formulaText == null ) formulaText = "";
    outPB.put("NewFormulaText", formulaText);    
    
    //  Create the result object
    outPB.put("UpdateSubreportLinks", newObj.getSubreportLinks());    
    EROMSubreportObjectBuilder builder = EROMSubreportObjectBuilder.newBuilder(requestDocument);
    // Built from the existing object after the sync, so the result shows its updated state rather
    // than the request's copy.
    outPB.put("ModifyGeneric_ResultObject", builder.build(subRepObj));
    // The reply is whatever ParameterRequestHandler returns for the subreport document and this
    // bag.
    return ParameterRequestHandler.addParameterGroupDataIfChanged(outDoc, outPB);
  }


  //========================================================================
  //    Internal Helper Routines
  //========================================================================
  void syncSubreportObjectProperties(ISubreportObject newObj, com.dranetor.reports.reportdefinition.SubreportObject subRepObj)
  throws CrystalException
  {
    //Set gen object attribs
    syncFontColourProperties(subRepObj, subRepObj.getFontColour(), newObj.getFontColor());
      
    String oldReimportLoc = subRepObj.getSubreportDocument().getSubReportPath();
    String newReimportLoc = newObj.getReimportLocation();

    // Null on either side is treated as empty, so a null and an empty location compare equal and
    // do not on their own trigger the info command.
    if( oldReimportLoc == null ) oldReimportLoc = "";
    if( newReimportLoc == null ) newReimportLoc = "";

    // Example: only the name changes, say from "A" to "B"; one command is issued with "B", the
    // unchanged on-demand flag, and newObj.getReimportLocation() as given, which may be null since
    // the normalized local is not passed.
    if ( !subRepObj.getSubreportName().equals(newObj.getSubreportName())
      || (subRepObj.isOnDemandSubreport() != newObj.getEnableOnDemand())
      || !(oldReimportLoc.equals(newReimportLoc)))
    {
      // Unlike the formatting and link commands, which use requestDocument, this command is
      // created against mainReportDocument.
      performCommand( SetSubreportObjectInfoCommand.CreateCommand(mainReportDocument,
                                subRepObj,
                                newObj.getSubreportName(),
                                newObj.getEnableOnDemand(),
                                newObj.getReimportLocation()));
    }

    // set formatting attributes
      Set formattingAttributeSet = new HashSet();
      
      //SUPPRESS...
      SubreportProperties oldSubRepProps = subRepObj.getSubreportProperties();
      boolean effectiveSuppressValue = newObj.getSuppressBlankSubreport();
      // A suppress-if-blank attribute is added only when the flag actually differs.
      if (oldSubRepProps.isSuppressIfBlank() != effectiveSuppressValue)
      {
        FormattingAttribute suppressBlank = new FormattingAttribute(
                                              SubreportPropertiesEnum.suppressIfBlank,
                                              (effectiveSuppressValue ? BooleanValue.TRUE : BooleanValue.FALSE));
        formattingAttributeSet.add(suppressBlank);     
      }

    // TAB...
    String newFmkObjTabName;
    String effectiveTabName;
    SubreportObjectConditionFormulas newSubRepCondFmls = newObj.getSubreportObjectConditionFormulas();
    newFmkObjTabName = newObj.getPreviewTabCaption();
    // A null caption becomes empty so the equals check below cannot fail on null.
    if (newFmkObjTabName == null) newFmkObjTabName = "";
    FormulaDescription tabCaptionFormulaDescription = buildFormulaDescription(
                                                    newSubRepCondFmls.getFormula(SubreportObjectConditionFormulaType.previewTabCaption),
                                                    oldSubRepProps.getTabNameFormula()
                                                    );
    effectiveTabName = oldSubRepProps.getTabName();
      // The tab name attribute is added when the plain caption differs or when
      // buildFormulaDescription returns a description; equal captions with a null description add
      // nothing. Example: old tab name "Sales" and a null new caption give "" which differs, so an
      // attribute with an empty string is added.
      if( !effectiveTabName.equals(newFmkObjTabName) || tabCaptionFormulaDescription != null )
      {
        FormattingAttribute tabNameAttr = new FormattingAttribute(SubreportPropertiesEnum.tabName,
                                  StringValue.fromString(newFmkObjTabName),
                                  tabCaptionFormulaDescription);
        formattingAttributeSet.add(tabNameAttr);
      }

      //  ON DEMAND ...
      String newFmkObjOnDemandName;
      String effectiveOnDemandName;      
      newFmkObjOnDemandName = newObj.getOnDemandCaption();
      // As with the tab caption, a null on-demand caption is compared and sent as an empty string.
      if (newFmkObjOnDemandName == null) newFmkObjOnDemandName = "";
      FormulaDescription onDmndFormulaDescription = buildFormulaDescription(
                                     newSubRepCondFmls.getFormula(SubreportObjectConditionFormulaType.onDemandCaption),
                                     oldSubRepProps.getOnDemandNameFormula()
                                     );
      effectiveOnDemandName = oldSubRepProps.getOnDemandName();
      // Same rule as the tab name: a differing caption or a non-null formula description adds the
      // attribute.
      if( (!effectiveOnDemandName.equals(newFmkObjOnDemandName)) || onDmndFormulaDescription != null )
      {
        FormattingAttribute onDemandNameAttr = new FormattingAttribute(SubreportPropertiesEnum.onDemandName,
                                StringValue.fromString(newFmkObjOnDemandName),
                                onDmndFormulaDescription);
        formattingAttributeSet.add(onDemandNameAttr);
      }

    // All collected attributes go out in one SetObjectPropertiesCommand; when nothing changed no
    // command is issued.
    if (formattingAttributeSet.size() > 0 )
    {
      performCommand( SetObjectPropertiesCommand.CreateCommand(requestDocument,
                  subRepObj, formattingAttributeSet, true) );
    }

      // Gen obj done, check subreport Links now  
      SubreportLinks newSubreportLinks = ((SubreportObject)newObj).getSubreportLinks();
    int linksCount = newSubreportLinks.size();
    SubreportParameterLinkObject linkObj = subRepObj.getParameterLinkObject();
    // The list starts as a copy of every current link item; each item matched by a request link is
    // removed, so what remains after the loop is deleted. Copying keeps those removals out of the
    // link object's own list.
    List unlinkedParams = new ArrayList( subRepObj.getParameterLinkObject().getLinkItems() );
      
    for( int i = 0; i < linksCount; ++i )
      {
        ISubreportLink curLink = newSubreportLinks.getSubreportLink(i);        
        FieldDefinition mainReportField = null;
        ParameterFieldDefinition param = null;
        FieldDefinition subRepField = null;
        
        //determine main document fields.
        IReportDefinition mainReportDef = requestDocument.getReportDefinition();
        IFieldManager mainReportFieldManager = mainReportDef.getFieldManager();
        // A main report field that cannot be decoded aborts the sync with FieldNotFound; commands
        // already performed above are not undone by this method.
        mainReportField = mainReportFieldManager.decodeFieldSpecEx(curLink.getMainReportFieldName());
        if (mainReportField == null)
        {        
          String[] params = { curLink.getMainReportFieldName() };
          throw new GeneralException("JRC00001898",
                                    "",
                                    JRCAdapterResources.getFactory(),
                                    "FieldNotFound",
                                    params);
        }

        //determine subreport fields
        IFieldManager subRepFieldManager = subRepObj.getSubreportDefinition().getFieldManager();
        String subRepFieldSpec = curLink.getSubreportFieldName();
        String linkedParameterName = curLink.getLinkedParameterName();

        // A link needs either a subreport field spec or a linked parameter name; with neither it
        // fails as InvalidSubreportLink. With only a parameter name, subRepField stays null and is
        // passed as null to the link commands.
        if (subRepFieldSpec != null && subRepFieldSpec.length() > 0)
        {
          // get associated subreport field
          subRepField = subRepFieldManager.decodeFieldSpecEx(subRepFieldSpec);

          if (subRepField == null)
          {
            String[] params = { subRepFieldSpec };
            throw new GeneralException("JRC00001899",
                                      "",
                                      JRCAdapterResources.getFactory(),
                                      "FieldNotFound",
                                      params);
          }
        }
        else
        {
          if (linkedParameterName == null || linkedParameterName.length() == 0)
          {
            throw new GeneralException("JRC00001900",
                                      "",
                                      JRCAdapterResources.getFactory(),
                                      "InvalidSubreportLink");
          }
        }
        
        // Example: a main field whose name is "Region" and a link with no parameter name gives
        // "Pm-Region"; the name is written back to the link so the reply carries it.
        if (linkedParameterName == null || linkedParameterName.length() == 0)
        {
          // give this field a new name
          linkedParameterName = "Pm-" + mainReportField.getName();
          curLink.setLinkedParameterName(linkedParameterName);
        }
        
        //  Get the linked subreport parameter field.
        param = subRepFieldManager.findParameterFieldDef(linkedParameterName);

        ParameterLinkItem paramLink;
        
        // Short-circuit evaluation means paramLink is assigned only when param exists; the else
        // branch relies on both being non-null. A missing parameter or one without a link item
        // leads to a new link.
        if ((param == null)
          || ((paramLink = linkObj.findParameterLinkItem(param.getID())) == null))
        {
          //
          //  Either there is no ParameterField associated with 
          //  this name, or there is, but it is not linked, so 
          //  we must create a new LINK for this existing parameter field
          //  or actually create and link a new parameter field 
          //  if the parameter field do not actually exist.
          //
          performCommand( NewSubreportLinkCommand.CreateCommand(requestDocument, linkedParameterName,
              mainReportField, subRepField, subRepObj.getSubreportDocument() ) );
        }
        else
        {
            performCommand( ChangeSubreportLinkCommand.CreateCommand(requestDocument, param,
          				mainReportField, subRepField, subRepObj.getSubreportDocument() ) );
          // Remove param from unlinkedParams
          unlinkedParams.remove(paramLink);
        }
      }

    //Deal with deleted sublinks
    Iterator unlinkedParamIt = unlinkedParams.iterator();
    
    // Deletions run after every create and change, one command per leftover item, each identified
    // by its parameter name within the subreport document.
    while(unlinkedParamIt.hasNext())
    {
        ParameterLinkItem curItem = (ParameterLinkItem) unlinkedParamIt.next();
        performCommand( DeleteSubreportLinkCommand.CreateCommand(requestDocument,
                curItem.getParameterName(), subRepObj.getSubreportDocument() ) );
    }
  }
}
