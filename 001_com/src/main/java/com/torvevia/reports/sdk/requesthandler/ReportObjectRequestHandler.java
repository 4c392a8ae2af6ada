/*
 * Routes report-object requests for one report document to handlers for each kind of object, and
 * runs the object edits it handles itself as commands. The constructor builds every sub-handler on
 * the same document, passing the text and field handlers into the cross-tab handler and that
 * handler into the flash handler. Insert and format requests pick a handler by the SDK object's
 * interface; format requests also update the bounds before and the name after. Clear, move and
 * reorder find the native object and run a command through executeCommand. refreshObjects gathers
 * repository-linked text and OLE objects by URI and hands them to the text and picture handlers.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.torvevia.sdk.enterpriserepositoryservice.EnterpriseRepositoryAgent;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryURI;
import com.dranetor.reports.reportdefinition.ClearObjectCommand;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.MoveObjectCommand;
import com.dranetor.reports.reportdefinition.MoveObjectOrderCommand;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IFlashObject;
import com.dranetor.sdk.occa.report.definition.IGraphicObject;
import com.dranetor.sdk.occa.report.definition.IPictureObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportObjectRequestHandler extends ReportObjectUpdater
{
  /**
   * Sub-handlers, one per object kind, all created in the constructor on the same document; the
   * first four are held by their base type and cast back where a concrete method is needed.
   */
  private ReportObjectUpdater fieldObjectHandler = null; 
  private ReportObjectUpdater textObjectHandler = null; 
  private ReportObjectUpdater subreportHandler = null; 
  private ReportObjectUpdater drawingObjectHandler = null; 
  private PictureRequestHandler pictureHandler = null; 
  private ChartRequestHandler chartHandler = null; 
  private CrossTabRequestHandler2 crossTabHandler = null;
  private FlashObjectRequestHandler flashObjectHandler = null;
  
  public static ReportObjectRequestHandler create(ReportDocument doc)
  {
    return new ReportObjectRequestHandler(doc);
  }

  private ReportObjectRequestHandler(ReportDocument doc)
  {
    super(doc);

    fieldObjectHandler = FieldObjectRequestHandler.create(doc); 
    textObjectHandler = TextObjectRequestHandler.create(doc); 
    subreportHandler = SubreportObjectRequestHandler.create(doc); 
    drawingObjectHandler = DrawingObjectRequestHandler.create(doc);  
    pictureHandler = PictureRequestHandler.create(doc); 
    // Created after the text and field handlers because it receives them cast to their concrete
    // types; the casts hold because the constructor assigned those classes just above.
    crossTabHandler = CrossTabRequestHandler2.create(doc, (TextObjectRequestHandler) textObjectHandler, (FieldObjectRequestHandler) fieldObjectHandler);
    chartHandler = ChartRequestHandler.create(doc); 
    // Receives the cross-tab handler, so it must be created after it.
    flashObjectHandler = FlashObjectRequestHandler.create(doc, crossTabHandler);
  }

  @Override
  public void selectSubreport(String subreportName)
  {
    // Each sub-handler has its own selectSubreport, so the name is passed on to the field, text,
    // drawing, picture, cross-tab, chart and flash handlers, and they look up objects in the same
    // subreport.
    super.selectSubreport(subreportName);

    fieldObjectHandler.selectSubreport(subreportName);
    textObjectHandler.selectSubreport(subreportName);
    drawingObjectHandler.selectSubreport(subreportName);
    pictureHandler.selectSubreport(subreportName);
    crossTabHandler.selectSubreport(subreportName);
    chartHandler.selectSubreport(subreportName);
    flashObjectHandler.selectSubreport(subreportName);
  }

  @Override
  public IXMLSerializable buildResponse(GenericRequest aRequest) throws CrystalException
  {
    // The object is read from the "InsDelGeneric_Object" key, and the first interface check that
    // matches decides the handler; an object implementing both IFieldObject and ITextObject would
    // go to the field handler.
    PropertyBag bag = (PropertyBag) aRequest.getObject();
    IReportObject reportObject = (IReportObject) bag.get("InsDelGeneric_Object");
    if (reportObject instanceof IFieldObject)
    {
      return fieldObjectHandler.buildResponse(aRequest);
    }
    else if (reportObject instanceof ITextObject)
    {
      return textObjectHandler.buildResponse(aRequest);
    }
    else if (reportObject instanceof IDrawingObject)
    {
      return drawingObjectHandler.buildResponse(aRequest);
    }
    else if (reportObject instanceof IGraphicObject)
    {
      return pictureHandler.buildResponse(aRequest);
    }
    else if (reportObject instanceof ICrossTabObject)
    {
      return crossTabHandler.buildResponse(aRequest);
    }
    else if (reportObject instanceof IChartObject)
    {
      return chartHandler.buildResponse(aRequest);
    }
    else if (reportObject instanceof IFlashObject)
    {
      return flashObjectHandler.buildResponse(aRequest);
    }
    else
    {
      // Reached for any other kind, and for a null object because instanceof is false for null.
      throw new JRCAdapterSDKException("JRC00001855","",JRCAdapterResources.getFactory(),
                         "NotImplementedInJRC", -2147217395);
    }
  }

  @Override
  public IXMLSerializable buildFormatResponse(GenericRequest aRequest) throws CrystalException
  {
    IXMLSerializable result = null;
    PropertyBag bag = (PropertyBag) aRequest.getObject();
    IReportObject newSDKObj = (IReportObject) bag.get("ModifyGeneric_NewObject");
    String originalName = bag.getStringValue("ModifyGeneric_OldName");
    // The native object is found by the old name from the request, and its bounds are updated from
    // the new SDK object before the kind-specific handler runs.
    ReportObject originalJRCObj = getReportObjectByName(originalName);
    updateObjectBounds(originalJRCObj, newSDKObj);
    // The check order here differs from buildResponse: drawing objects are tested first, and
    // subreport objects have a branch of their own.
    if (newSDKObj instanceof IDrawingObject)
    {
      result = drawingObjectHandler.buildFormatResponse(aRequest);
    }
    else if (newSDKObj instanceof ITextObject)
    {
      result = textObjectHandler.buildFormatResponse(aRequest);
    }
    else if (newSDKObj instanceof ISubreportObject)
    {
      result = subreportHandler.buildFormatResponse(aRequest);
    }
    else if (newSDKObj instanceof IFieldObject)
    {
      result = fieldObjectHandler.buildFormatResponse(aRequest);
    }
    else if (newSDKObj instanceof IGraphicObject)
    {
      result = pictureHandler.buildFormatResponse(aRequest);
    }
    else if (newSDKObj instanceof IChartObject)
    {
      result = chartHandler.buildFormatResponse(aRequest);
    }
    else if (newSDKObj instanceof ICrossTabObject)
    {
      result = crossTabHandler.buildFormatResponse(aRequest);
    }
    else if (newSDKObj instanceof IFlashObject)
    {
      result = flashObjectHandler.buildFormatResponse(aRequest);
    }
    else
    {
      throw new JRCAdapterSDKException("JRC00001856","",JRCAdapterResources.getFactory(),
                         "NotImplementedInJRC", -2147217395);
    }

    // Renaming runs only after the handler has applied the format changes, and it is skipped for
    // cross-tab objects.
    if (!(newSDKObj instanceof ICrossTabObject))
    {
      renameObject(originalJRCObj, newSDKObj);
    }
    return result;
  }
  
  public void clearObject(GenericRequest aRequest) throws CrystalException
  {
    // Extract input parameters from the request and re-assemble into native format.
    PropertyBag bag = (PropertyBag) aRequest.getObject();
    // The host name is the section that holds the object; the object is then searched only inside
    // that section, by the SDK object's name.
    String sectionName = bag.getStringValue("InsDelGeneric_HostName");
    IReportObject reportObject = (IReportObject) bag.get("InsDelGeneric_Object");

    // Find the object to be cleared.
    Section section = currentDocument.getReportDefinition().findSectionByName(sectionName);
    // An unknown section name raises AreaSectionNotFound, with the name as its argument, before
    // any object lookup.
    if (section == null)
    {
      String[] args = {sectionName};
      throw new GeneralException("JRC00001857","",JRCAdapterResources.getFactory(),
                                "AreaSectionNotFound", args);
    }
    ReportObject objToClear = findReportObject(section, reportObject.getName());
    
    // Clear the object.
    Command command = ClearObjectCommand.create(currentDocument, objToClear);
    executeCommand(command);
  }
  
  public void moveObject(GenericRequest aRequest) throws CrystalException
  {
    // Extract input parameters from the request and re-assemble into native format.
    PropertyBag bag = (PropertyBag) aRequest.getObject();
    String sectionName = bag.getStringValue("MoveGeneric_NewSectionName");
    String objectName = (String) bag.get("MoveGeneric_ObjectName");
    // TwipPoint takes x first, so the new top-left corner is built as (left, top); left 1440 and
    // top 720 give the point (1440, 720).
    int top = bag.getIntValue("MoveGeneric_Top");
    int left = bag.getIntValue("MoveGeneric_Left");
    TwipPoint point = new TwipPoint(left, top);

    // Find the section to move to.
    IReportDefinition repDef = currentDocument.getReportDefinition();
    // The section the object's top-left corner lands in; an unknown name raises
    // AreaSectionNotFound.
    Section startSection = repDef.getSection(sectionName);
    if (startSection == null)
    {
      String[] args = {sectionName};
      throw new GeneralException("JRC00001858","",JRCAdapterResources.getFactory(),
                                "AreaSectionNotFound", args);
    }
    
    // The object being moved is assumed to exist in the document.
    ReportObject objToMove = (ReportObject) currentDocument.getObjectByName(objectName);
    
    // Get the end section and position if object being moved is a drawing object.
    // These will be null if the object is not a drawing object.
    Section endSection = null;
    TwipPoint endPos = null;
    // A drawing object spans from its start section to an end section, so its bottom-right corner
    // is read as (right, bottom) and its end section must exist, or AreaSectionNotFound is raised.
    if (objToMove instanceof DrawingObject)
    {
      int bottom = bag.getIntValue("MoveGeneric_Bottom");
      int right = bag.getIntValue("MoveGeneric_Right");
      String endSectionName = bag.getStringValue("MoveGeneric_EndSectionName");
      endSection = repDef.getSection(endSectionName);
      if (endSection == null)
      {
        String[] args = {endSectionName};
        throw new GeneralException("JRC00001859","",JRCAdapterResources.getFactory(),
                                  "AreaSectionNotFound", args);
      }
      endPos = new TwipPoint(right, bottom);
    }

    // Move the object.
    Command command = MoveObjectCommand.create(currentDocument, objToMove, 
                                                 startSection, point, endSection, endPos);
    executeCommand(command);
  }
  
  public void reorderObject(ReorderObjectRequest objReObjRequest) throws CrystalException
  {
    // The section comes from the SDK object's own section name, not from the request, and
    // targetPos goes to MoveObjectOrderCommand unchanged.
    IReportObject obj = (IReportObject) objReObjRequest.getReqObject();
    int targetPos = objReObjRequest.getTargetPosition();
    IReportDefinition repDef = currentDocument.getReportDefinition();
    Section section = repDef.getSection(obj.getSectionName());
    if (section == null)
    {
      String[] args = {obj.getSectionName()};
      throw new GeneralException("JRC00001860","",JRCAdapterResources.getFactory(),
                                "AreaSectionNotFound", args);
    }
    ReportObject objToReorder = findReportObject(section, obj.getName());
    Command command = MoveObjectOrderCommand.create(currentDocument, objToReorder, targetPos);
    executeCommand(command);
  }

  public CrossTabRequestHandler2 getCrossTabHandler()
  {
    return crossTabHandler;
  }

  public ChartRequestHandler getChartHandler()
  {
    return chartHandler;
  }

  /**
   * When refreshSubDocs is set, the main document and each of its subdocuments are scanned;
   * otherwise only the current document is. A non-null uris keeps only the objects with those
   * names. The result is filled by the text and picture handlers, each called only when it has
   * objects to refresh, so with no linked objects an empty ReportObjects comes back. The
   * refreshing flag and the agent are passed through unchanged.
   */
  ReportObjects refreshObjects(Strings uris, boolean refreshSubDocs,
                                       boolean refreshing, EnterpriseRepositoryAgent ero)
    throws CrystalException
  {
    Map textMap = new HashMap();
    Map pictureMap = new HashMap();

    ReportObjects result = new ReportObjects();

    if (refreshSubDocs)
    {
      // The whole-document refresh expects no name filter and the root document selected; this is
      // checked only when assertions are enabled.
      assert uris == null && currentDocument.isRoot();
      collectRepositoryObjects(mainDocument, uris, textMap, pictureMap);
      Iterator itDocs = mainDocument.getSubDocuments().iterator();
      while (itDocs.hasNext())
      {
        ReportDocument doc = (ReportDocument) itDocs.next();
        collectRepositoryObjects(doc, uris, textMap, pictureMap);
      }
    }
    else
    {
      collectRepositoryObjects(currentDocument, uris, textMap, pictureMap);
    }
    if (textMap.size() > 0)
    {
      ((TextObjectRequestHandler) textObjectHandler).refreshTextObjects(textMap,
                                                                            ero,
                                                                            refreshing,
                                                                            result);
    }
    if (pictureMap.size() > 0)
    {
      pictureHandler.refreshPictures(pictureMap, ero, refreshing, result);
    }
    return result;
  }

  /**
   * Fills the two maps from every section of doc, each map keyed by the parsed repository URI with
   * a list of native objects per key. Because the same maps are passed in for each document,
   * objects from several documents with equal URI keys end up in one list. Only TextObject and
   * OleObject instances are collected.
   */
  private void collectRepositoryObjects(ReportDocument doc, Strings uris,
                                               Map textMappings, Map pictureMappings)
    throws CrystalException
  {
    Iterator itSections = doc.getReportDefinition().getSections().iterator();
    Iterator itReportObjs = null;
    ReportObject repObj = null;

    // For each section get iterator
    while (itSections.hasNext())
    {
      Section sec = (Section) itSections.next();
      itReportObjs = sec.getReportObjects().iterator();

      // for each section item get repository hyperlink
      while (itReportObjs.hasNext())
      {
        repObj = (ReportObject) itReportObjs.next();
        if (repObj.hasRepositoryObjectName())
        {
          String uriString = repObj.getRepositoryObjectName();
          EnterpriseRepositoryURI uri = null;
          // The URI is parsed for every object that has a repository name, before the type check
          // and the name filter.
          uri = new EnterpriseRepositoryURI(uriString);
          if (repObj instanceof TextObject)
          {
            // With a name filter, objects not listed are skipped; with uris null every linked text
            // object is kept.
            if (uris != null && uris.contains(repObj.getName()) == false)
            {
              continue;
            }
            // Appends to the list already stored for this URI or starts a new one; put then stores
            // that list under the key.
            List textObjs = (List) textMappings.get(uri);
            if (textObjs == null)
            {
              textObjs = new ArrayList();
            }
            textObjs.add(repObj);
            textMappings.put(uri, textObjs);
          }
          else if (repObj instanceof OleObject)
          {
            if (uris != null && uris.contains(repObj.getName()) == false)
            {
              continue;
            }
            List pictureObjs = (List) pictureMappings.get(uri);
            if (pictureObjs == null)
            {
              pictureObjs = new ArrayList();
            }
            pictureObjs.add(repObj);
            pictureMappings.put(uri, pictureObjs);
          }
        }
      }
    }
  }

  /**
   * Inserts the picture through the picture handler and returns the new SDK picture object in a
   * PropertyBag under the key "PictureObject".
   */
  public IXMLSerializable buildPictureResponse(GenericRequest aRequest)
    throws CrystalException
  {
    IPictureObject pictureObject = pictureHandler.insertPicture(aRequest);
    PropertyBag bag = new PropertyBag();
    bag.put("PictureObject",pictureObject);
    return bag;
  }
}
