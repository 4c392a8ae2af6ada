/*
 * Routes report-object requests (insert, modify, style change, delete, move, reorder, repository
 * refresh, picture import, visualization changes and dependency queries) either to a per-type
 * sub-handler or straight to commands on the report definition. The composite builds eight
 * sub-handlers bound to the same ReportDocument, and setRequestDocument forwards the client
 * document to each of them so all work on the same request document. Insert and modify choose a
 * sub-handler by testing the incoming SDK object with instanceof in a fixed order. Move runs a
 * MoveObjectCommand, then moves any crosstab-linked objects, and for a grid that lands in another
 * area pair returns rebuilt header and footer sections. Repository refresh first groups text and
 * OLE objects by repository URI, then hands each map to the text or graphic handler, which fill
 * one shared response.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.torvevia.reports.sdk.builder.EROMReportDefBuilder;
import com.torvevia.reports.sdk.builder.EROMReportObjectBuilder;
import com.torvevia.sdk.enterpriserepositoryservice.EnterpriseRepositoryAgent;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryURI;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.ClearObjectCommand;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.MoveObjectCommand;
import com.dranetor.reports.reportdefinition.MoveObjectOrderCommand;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IFlashObject;
import com.dranetor.sdk.occa.report.definition.IGraphicObject;
import com.dranetor.sdk.occa.report.definition.IPictureObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Composite handler: its own methods work on the shared requestDocument, and type-specific work
 * goes to the sub-handler fields below.
 */
public class ReportObjectRequestHandler
    extends ReportObjectRequestHandlerBase
{
    /**
     * Declared with the base type, but other code here casts this field and the text handler to
     * their concrete classes. The constructor must keep assigning those concrete types.
     */
    private ReportObjectRequestHandlerBase fieldObjectRequestHandler = null;
    private ReportObjectRequestHandlerBase textObjectRequestHandler = null;
    private ReportObjectRequestHandlerBase subreportObjectRequestHandler = null;

    private ReportObjectRequestHandlerBase drawingObjectRequestHandler = null;

    /**
     * The graphic, chart, crosstab and flash handlers keep their concrete types because methods
     * such as picture import, repository refresh and visualization changes are called on them
     * directly or handed out through getters.
     */
    private GraphicObjectRequestHandler graphicObjectRequestHandler = null;

    private ChartRequestHandler chartObjectRequestHandler = null;

    private CrossTabRequestHandler2 crossTabObjectRequestHandler = null;

    private FlashObjectRequestHandler flashObjectRequestHandler = null;

    /**
     * The only way to create an instance, since the constructor is private.
     */
    public static ReportObjectRequestHandler newHandler(ReportDocument document)
    {
        return new ReportObjectRequestHandler(document);
    }

    /**
     * Creation order matters: the crosstab handler is given the text and field handlers, so those
     * must exist first, and the flash handler is given the crosstab handler, so it is built after
     * it.
     */
    private ReportObjectRequestHandler(ReportDocument document)
    {
        super(document);
        fieldObjectRequestHandler = FieldObjectRequestHandler.newHandler(document);
        textObjectRequestHandler = TextObjectRequestHandler.newHandler(document);
        subreportObjectRequestHandler = SubreportObjectRequestHandler.newHandler(document);
        drawingObjectRequestHandler = DrawingObjectRequestHandler.newHandler(document);
        graphicObjectRequestHandler = GraphicObjectRequestHandler.newHandler(document);
        crossTabObjectRequestHandler = CrossTabRequestHandler2.newHandler(document,
            (TextObjectRequestHandler) textObjectRequestHandler,
            (FieldObjectRequestHandler) fieldObjectRequestHandler);
        chartObjectRequestHandler = ChartRequestHandler.newHandler(document);
        flashObjectRequestHandler = FlashObjectRequestHandler.newHandler(document, crossTabObjectRequestHandler);

    }

    /**
     * Each sub-handler keeps its own copy of the client document, so every one must be told here.
     * A sub-handler left out would keep resolving objects against the previous document.
     */
    @Override
    public void setRequestDocument(String clientDocument)
    {
        super.setRequestDocument(clientDocument);
        fieldObjectRequestHandler.setRequestDocument(clientDocument);
        textObjectRequestHandler.setRequestDocument(clientDocument);
        subreportObjectRequestHandler.setRequestDocument(clientDocument);
        drawingObjectRequestHandler.setRequestDocument(clientDocument);
        graphicObjectRequestHandler.setRequestDocument(clientDocument);
        crossTabObjectRequestHandler.setRequestDocument(clientDocument);
        chartObjectRequestHandler.setRequestDocument(clientDocument);
        flashObjectRequestHandler.setRequestDocument(clientDocument);
    }

    @Override
    public IXMLSerializable handleInsertObjectRequest(GenericRequest request) throws CrystalException
    {
        // The request payload must be a PropertyBag; the cast fails for any other type.
        PropertyBag props = (PropertyBag) request.getObject();
        // The report object to insert
        IReportObject repObs = (IReportObject) props.get("InsDelGeneric_Object");
        IXMLSerializable remoteObjects = null;


        // The tests run top to bottom and the first match wins. A null object matches none of them
        // and falls through to the not-implemented exception at the end.
        if (repObs instanceof IFieldObject)
        {
            // Handle a Field Object insert.
            remoteObjects = fieldObjectRequestHandler.handleInsertObjectRequest(request);
        }
        else if (repObs instanceof ITextObject)
        {
            // Handle a Text Object insert.
            remoteObjects = textObjectRequestHandler.handleInsertObjectRequest(request);
        }
        else if (repObs instanceof IDrawingObject)
        {
            // Handle a Drawing Object insert.
            remoteObjects = drawingObjectRequestHandler.handleInsertObjectRequest(request);
        }
        // Handler flash
        else if (repObs instanceof IFlashObject)
        {
            // Because this test comes before the IGraphicObject test, a flash object that also
            // matched IGraphicObject never reaches the graphic handler.
            remoteObjects = flashObjectRequestHandler.handleInsertObjectRequest(request);
        }

        // Any other type of graphic object: Line, Box, OLE etc.
        // Flash objects are handled separately, so this test comes after the flash object test.
        else if (repObs instanceof IGraphicObject)
        {
            remoteObjects = graphicObjectRequestHandler.handleInsertObjectRequest(request);
        }
        else if (repObs instanceof ICrossTabObject)
        {
            // Handle cross tab object insert
            remoteObjects = crossTabObjectRequestHandler.handleInsertObjectRequest(request);

            // The dependents bag is only looked at after the crosstab itself has been inserted, so
            // re-adding the dependents runs against a document that already holds the crosstab.
            if (props.containsKey("Crosstab_Dependent_Objects"))
            {
                PropertyBag removedDependentsInfo = (PropertyBag) props.get("Crosstab_Dependent_Objects");
                handleUndoRemovedCrosstabDependents(removedDependentsInfo);

            }
        }
        else if (repObs instanceof IChartObject)
        {
            // handle a Chart insert
            remoteObjects = chartObjectRequestHandler.handleInsertObjectRequest(request);
        }
        else
        {
            // In the case that the report object supplied cannot be handled.
            throw new JRCAdapterSDKException("JRC00001855", "",
                JRCAdapterResources.getFactory(), "NotImplementedInJRC", -2147217395);
        }

        return remoteObjects;
    }

    /*
    add back all the dependents of a crosstab into the report
        flash objects are modified in place, all other objects are inserted into their sections
    */
    private void handleUndoRemovedCrosstabDependents(PropertyBag depedentsInfo) throws CrystalException
    {
        // A missing or empty dependents bag means there is nothing to restore.
        if (depedentsInfo == null || depedentsInfo.size() == 0)
        {
            return;
        }

        Set dependentKey = depedentsInfo.keySet();

        // Each key is treated as a name, and each value must be an IReportObject. Flash dependents
        // are sent as a modify request whose old name is their own name, which updates them in
        // place. Every other dependent is inserted again through handleInsertObjectRequest, using
        // its own section name as the host.
        for (String dependentName : (Set<String>) dependentKey)
        {
            IReportObject ro = (IReportObject) depedentsInfo.get(dependentName);
            if (ro instanceof IFlashObject)
            {
                // Flash
                PropertyBag requestProperties = new PropertyBag();
                requestProperties.put("ModifyGeneric_NewObject", ro);
                requestProperties.put("ModifyGeneric_OldName", ro.getName());
                GenericRequest request = new GenericRequest();
                request.setObject(requestProperties);
                flashObjectRequestHandler.handleModifyObjectRequest(request);
            }
            else
            {
                // Insert object will add the created into the section
                //    "InsDelGeneric_HostName" - section name, either for crosstab simple report or just section
                //    "InsDelGeneric_Object"   - IReportObject to be inserted
                PropertyBag requestProperties = new PropertyBag();
                requestProperties.putStringValue("InsDelGeneric_HostName", ro.getSectionName());
                requestProperties.put("InsDelGeneric_Object", ro);
                GenericRequest request = new GenericRequest();
                request.setObject(requestProperties);
                // This is a recursive call into the type dispatch above, so each dependent is
                // routed to its own type handler exactly as a client insert would be.
                handleInsertObjectRequest(request);
            }
        }
    }

    /**
     * Finds the RAL text object with the SDK object's name and gives every element of every
     * paragraph the SDK object's style ID. The name must resolve to a RAL TextObject, or the cast
     * fails.
     */
    private void syncStyleForParagraphElement(ITextObject textObject)
    {
        String textObjectName = textObject.getName();
        String newStyleId = textObject.getStyleID();
        com.dranetor.reports.reportdefinition.TextObject rasTextObject = (com.dranetor.reports.reportdefinition.TextObject) findReportObjectByName(
            textObjectName);
        int paraCount = rasTextObject.getTextDefinition().getParagraphCount();
        for (int i = 0; i < paraCount; i++)
        {
            for (ParagraphElement ele : rasTextObject.getTextDefinition().getNthParagraph(i).getElements())
            {
                ele.setStyleId(newStyleId);
            }
        }

    }

    /**
     * Applies a style change. It first writes the new styleID through a
     * SetObjectPropertiesCommand, then pushes the style down to text paragraphs. Next it syncs
     * either the object's properties or its style overrides, depending on whether the report's
     * style set defines the new style. Finally it returns an EROM copy of the updated RAL object,
     * built by EROMReportObjectBuilder.
     */
    public IXMLSerializable handleModifyObjectStyle(GenericRequest request) throws CrystalException
    {
        PropertyBag props = (PropertyBag) request.getObject();

        Set<FormattingAttribute> formatAttributes = new HashSet<FormattingAttribute>();

        IReportObject modifyReportObject = (IReportObject) props.get(
            "ModifyGeneric_NewObject");
        // The old name is used to find the existing object, since the incoming object may already
        // carry a new name.
        String modifiedReportName = props.getStringValue("ModifyGeneric_OldName");

        ReportObject ralReportObject = findReportObjectByName(modifiedReportName);

        ReportObjectProperties objProps = ralReportObject.getObjectProperties();

        // Assert old object style is not the same as modified object style
        // Callers should only use this method when the styleID has changed.
        String oldObjStyleId = objProps.getStyleID();
        String newObjStyleId = modifyReportObject.getStyleID();
        // This check only runs when JVM assertions are enabled. Otherwise a call with an unchanged
        // style simply reapplies it.
        assert (!oldObjStyleId.equals(newObjStyleId));

        // Set to modify reportobject style id
        formatAttributes.add(new FormattingAttribute<StringValue>(ReportObjectPropertiesEnum.styleID,
            StringValue.fromString(modifyReportObject.getStyleID())));
        // Performing command will override all properties with new style
        SetObjectPropertiesCommand command = SetObjectPropertiesCommand.CreateCommand(requestDocument, ralReportObject,
            formatAttributes, true);
        // Passing true to CreateCommand lets the new style override every property, so the syncs
        // below run on properties that have already been reset by the style.
        performCommand(command);

        if (modifyReportObject instanceof ITextObject)
        {
            // The paragraph elements of a text object take the new style as well.
            syncStyleForParagraphElement((ITextObject) modifyReportObject);
        }

        // If the new style ID is not in the report's style set, the object properties are synced up.
        // Otherwise only the object overrides for the new style are synced.
        if (requestDocument.getMainReportDocument().getReportDefinition().getStyleSetDefinition().getStyleSet()
            .getStyle(modifyReportObject.getStyleID()) == null)
        {
            // Field and subreport objects also need their font colour synced.
            if (modifyReportObject instanceof IFieldObject)
            {
                // Only field, subreport and text objects get extra syncing when the style is not
                // in the style set. Objects of any other type keep just the reset from the
                // command.
                syncReportObjectProperties(ralReportObject, modifyReportObject);
                fieldObjectRequestHandler.syncFontColourProperties(ralReportObject, ralReportObject.getFontColour(),
                    ((IFieldObject) modifyReportObject).getFontColor());
            }
            else if (modifyReportObject instanceof ISubreportObject)
            {
                syncReportObjectProperties(ralReportObject, modifyReportObject);
                // Field and subreport objects share the generic property sync, then have their
                // font colour synced from the incoming object's font colour by their own handler.
                subreportObjectRequestHandler.syncFontColourProperties(ralReportObject, ralReportObject.getFontColour(),
                    ((ISubreportObject) modifyReportObject).getFontColor());
            }
            else if (modifyReportObject instanceof ITextObject)
            {
                // Handle Modifying Text Object.
                textObjectRequestHandler.handleModifyObjectRequest(request);
            }
        }
        else
        {
            // Sync up all report object overrides for a new Style.
            syncReportStyleOverrides(ralReportObject, modifyReportObject.getStyleOverrides());

        }

        // The response is built from the RAL object after all syncing, so it reflects the final
        // state rather than the incoming object.
        EROMReportObjectBuilder builder = EROMReportObjectBuilder.newBuilder(requestDocument);
        IXMLSerializable objectDef = (IXMLSerializable) builder.build(ralReportObject);
        return objectDef;
    }

    /**
     * Modify first syncs the properties shared by all object types, then runs the type handler,
     * and only after that syncs the name. The RAL object therefore keeps its old name while the
     * type handler runs, and the handler is given the same old-name key.
     */
    @Override
    public IXMLSerializable handleModifyObjectRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag props = (PropertyBag) request.getObject();

        IReportObject modifyReportObject = (IReportObject) props.get(
            "ModifyGeneric_NewObject");
        String modifiedReportName = props.getStringValue("ModifyGeneric_OldName");

        ReportObject ralReportObject = findReportObjectByName(modifiedReportName);
        // Update the properties that are the same for all objects
        syncReportObjectProperties(ralReportObject, modifyReportObject);

        // Drawing is tested before the text, field and graphic checks, and flash is tested before
        // graphic, for the same first-match reason as in insert.
        if (modifyReportObject instanceof IDrawingObject)
        {
            // Handle Modifying Drawing Object.
            IXMLSerializable requestHandler = drawingObjectRequestHandler.handleModifyObjectRequest(request);
            syncReportObjectName(ralReportObject, modifyReportObject);
            return requestHandler;
        }
        else if (modifyReportObject instanceof ITextObject)
        {
            // Handle Modifying Text Object.
            IXMLSerializable requestHandler = textObjectRequestHandler.handleModifyObjectRequest(request);
            syncReportObjectName(ralReportObject, modifyReportObject);
            return requestHandler;
        }
        else if (modifyReportObject instanceof ISubreportObject)
        {
            // Handle Modifying Subreport Object.
            IXMLSerializable requestHandler = subreportObjectRequestHandler.handleModifyObjectRequest(request);
            syncReportObjectName(ralReportObject, modifyReportObject);
            return requestHandler;
        }
        else if (modifyReportObject instanceof IFieldObject)
        {
            // Handle Modifying Field Object.
            IXMLSerializable requestHandler = fieldObjectRequestHandler.handleModifyObjectRequest(request);
            syncReportObjectName(ralReportObject, modifyReportObject);
            return requestHandler;
        }
        else if (modifyReportObject instanceof IFlashObject)
        {
            // Unlike most branches, no name sync follows here.
            IXMLSerializable response = flashObjectRequestHandler.handleModifyObjectRequest(request);

            // The name of a flash object is not synced
            return response;
        }
        else if (modifyReportObject instanceof IGraphicObject)
        {
            IXMLSerializable response = graphicObjectRequestHandler.handleModifyObjectRequest(request);
            syncReportObjectName(ralReportObject, modifyReportObject);
            return response;
        }
        else if (modifyReportObject instanceof IChartObject)
        {
            IXMLSerializable response = chartObjectRequestHandler.handleModifyObjectRequest(request);
            syncReportObjectName(ralReportObject, modifyReportObject);
            return response;
        }
        else if (modifyReportObject instanceof ICrossTabObject)
        {
            // The crosstab branch likewise skips the name sync.
            IXMLSerializable response = crossTabObjectRequestHandler.handleModifyObjectRequest(request);
            // The name of a cross tab object is not synced
            return response;
        }

        // An unsupported type gets here only after syncReportObjectProperties has already changed
        // the RAL object.
        throw new JRCAdapterSDKException("JRC00001856", "",
            JRCAdapterResources.getFactory(), "NotImplementedInJRC", -2147217395);
    }

    /**
     * Deletes one object: it finds the host section by name, finds the object in that section by
     * the SDK object's name, and removes it with a ClearObjectCommand. Nothing is returned.
     */
    public void handleDeleteReportObjectRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag props = (PropertyBag) request.getObject();
        // "InsDelGeneric_HostName" - section name, either for crosstab simple report or just section
        String sectionName = props.getStringValue("InsDelGeneric_HostName");

        // "InsDelGeneric_Object"   - IReportObject to be deleted
        IReportObject reportObject = (IReportObject) props.get("InsDelGeneric_Object");

        IReportDefinition reportDefinition = requestDocument.getReportDefinition();
        Section section = reportDefinition.findSectionByName(sectionName);

        // A missing section is reported with its name as the message parameter. The same pattern
        // is used by move and reorder.
        if (section == null)
        {
            String param = sectionName;
            String[] messageParams = {param};

            throw new GeneralException("JRC00001857", "",
                JRCAdapterResources.getFactory(), "AreaSectionNotFound", messageParams);
        }

        ReportObject ralReportObject = findObjectInSection(section, reportObject.getName());

        performCommand(com.dranetor.reports.reportdefinition.ClearObjectCommand.CreateCommand(
            requestDocument, ralReportObject));
    }

    /**
     * Moves an object to a section at a new upper-left position given in twips. TwipPoint takes x
     * then y, so left comes before top. Returns side-effect sections only for a grid that changed
     * area pair and had no dependents bag; otherwise it returns null.
     */
    public IXMLSerializable handleMoveReportObjectRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag props = (PropertyBag) request.getObject();

        String endSectionName = null;

        String sectionName = props.getStringValue("MoveGeneric_NewSectionName");
        String modifiedReportName = (String) props.get("MoveGeneric_ObjectName");

        int top = props.getIntValue("MoveGeneric_Top");
        int left = props.getIntValue("MoveGeneric_Left");
        TwipPoint upperLeftPoint = new TwipPoint(left, top);

        IReportDefinition reportDefinition = requestDocument.getReportDefinition();
        Section section = reportDefinition.findSectionByName(sectionName);

        if (section == null)
        {
            String param1 = sectionName;
            String[] messageParams = {param1};

            throw new GeneralException("JRC00001858", "",
                JRCAdapterResources.getFactory(), "AreaSectionNotFound", messageParams);
        }

        // The object is looked up by name across the whole request document, not only within the
        // target section.
        ReportObject ro = (ReportObject) requestDocument.lookupNamedObject(modifiedReportName);

        TwipPoint lowerRightPoint = null;
        Section endSection = null;

        // Only drawing objects have a second corner and an end section, so only they read the
        // bottom, right and end-section values. For all other objects the end section and
        // lower-right point stay null.
        if (ro instanceof DrawingObject)
        {
            int bottom = props.getIntValue("MoveGeneric_Bottom");
            int right = props.getIntValue("MoveGeneric_Right");
            endSectionName = props.getStringValue("MoveGeneric_EndSectionName");
            endSection = reportDefinition.findSectionByName(endSectionName);
            if (endSection == null)
            {
                String param1 = endSectionName;
                String[] messageParams = {param1};

                throw new GeneralException("JRC00001859", "",
                    JRCAdapterResources.getFactory(), "AreaSectionNotFound", messageParams);
            }
            lowerRightPoint = new TwipPoint(right, bottom);
        }

        // This is worked out before the command runs, while ro still reports its original section.
        // For example, moving within the same area pair leaves sectionChanged false, and the
        // method returns null.
        boolean sectionChanged = !ro.getSection().getAreaPair().getAreaPairCode().equals(section.getAreaPair().
            getAreaPairCode());
        boolean isGridObject = ro instanceof GridObject;

        PropertyBag crosstabAssociatedObjectInfoMap = null;

        if (props.containsKey("Crosstab_Dependent_Objects"))
        {
            crosstabAssociatedObjectInfoMap = (PropertyBag) props.get(
                "Crosstab_Dependent_Objects");
        }

        // The flag is true when the dependents bag is absent or empty, and false when it lists at
        // least one object.
        boolean containBoundToFile = (crosstabAssociatedObjectInfoMap == null ||
            crosstabAssociatedObjectInfoMap.size() <= 0);

        // The destination section can be in a different area pair
        MoveObjectCommand command = MoveObjectCommand.CreateCommand(requestDocument, ro, section, upperLeftPoint,
            endSection, lowerRightPoint, containBoundToFile);
        performCommand(command);

        // Linked objects are moved only after the main move, each to the section named in the bag.
        if (crosstabAssociatedObjectInfoMap != null && crosstabAssociatedObjectInfoMap.size() > 0)
        {
            Map<String, String> crosstabAssociatedObjects = buildJRCCrosstabLinkedObjectInfo(
                crosstabAssociatedObjectInfoMap);
            // Move the objects linked to the crosstab
            if (crosstabAssociatedObjects != null && crosstabAssociatedObjects.size() > 0)
            {
                handleMoveAssociatedObjects(crosstabAssociatedObjects);
            }
        }

        // When a grid is moved into another area pair, return the header and footer sections
        // with the objects that refer to the grid.
        if (crosstabAssociatedObjectInfoMap == null && isGridObject && sectionChanged)
        {
            // Create new Sections
            Sections sideEffectSections = new Sections();

            // The target section's area pair supplies the header and footer, so the returned
            // sections describe where the grid now lives.
            AreaPair ap = section.getAreaPair();
            Area header = ap.getHeader();
            buildSideEffectEROMSections(header, ro, sideEffectSections);
            Area footer = ap.getFooter();
            buildSideEffectEROMSections(footer, ro, sideEffectSections);

            return sideEffectSections;
        }
        return null;
    }

    /**
     * Each entry maps an object name to a target section name. The object keeps its current
     * position and moves with no end section and a false flag.
     */
    private void handleMoveAssociatedObjects(Map<String, String> dependentObjectsList)
    {
        for (String name : dependentObjectsList.keySet())
        {
            // find the dependent Object and move it
            ReportObject toBeInserted = (ReportObject) requestDocument.lookupNamedObject(name);
            Section targetSection = requestDocument.getReportDefinition().findSectionByName(dependentObjectsList.get(name));
            TwipPoint pt = toBeInserted.getPosition();
            performCommand(MoveObjectCommand.CreateCommand(requestDocument, toBeInserted, targetSection, pt, null, null, false));
        }
    }

    /**
     * Copies the untyped bag into a typed map. Every key and value must be a String, or the cast
     * fails.
     */
    private Map<String, String> buildJRCCrosstabLinkedObjectInfo(PropertyBag buildCrossTabEROMSections)
    {
        Map<String, String> result = new HashMap<String, String>();
        for (Object key : buildCrossTabEROMSections.keySet())
        {
            result.put((String) key, (String) buildCrossTabEROMSections.get(key));
        }

        return result;
    }

    /**
     * Appends to the given collection one EROM section for each RAL section in the area. Each one
     * is a copy from EROMReportDefBuilder whose report objects are replaced by plain entries for
     * the flash objects and crosstab visualizations that point at the grid. A section with no such
     * objects is still added, with an empty collection.
     */
    private void buildSideEffectEROMSections(Area area, ReportObject gridObject, Sections sections)
    {
        List sectionList = area.getSections();
        boolean onlyExposeCross = false;
        // The EROMReportDefBuilder is used to get a copy of an EROM ISection for
        // a particular RAL Section.
        EROMReportDefBuilder builder = EROMReportDefBuilder.newBuilder(requestDocument);

        for (Iterator it = sectionList.iterator(); it.hasNext();)
        {
            // Get next Section
            Section rSection = (Section) it.next();

            // Build the EROM ISection
            ISection eromSection = builder.buildSection(rSection, onlyExposeCross);

            // Get the collection of ReportObjects within the RAL Section
            List rObjects = rSection.getReportObjects();

            // Collects the report objects to set on eromSection
            ReportObjects items = new ReportObjects();

            // Iterate for each FlashObject, VisualizatinObject in the Section
            for (Iterator flashes = rObjects.iterator(); flashes.hasNext();)
            {
                // RAL Flash object with the same name as the passed gridObject
                FlashObject flashObj = null;

                // Stays null unless a match is found, and that null is what keeps unrelated
                // objects out of items.
                com.dranetor.sdk.occa.report.definition.ReportObject ro = null;
                //
                // Check whether the flash object or crosstab visualization in the section
                // points to the gridObject parameter.
                // If so, expose it and add it to the items collection.
                ReportObject reportObject = (ReportObject) flashes.next();
                // Because && binds tighter than ||, any FlashObject passes this test, while a
                // VisualizationObject passes only when its grid type is crossTab.
                if (reportObject instanceof FlashObject || reportObject instanceof VisualizationObject
                    && ((VisualizationObject) reportObject).getGridType() == ValueGridType.crossTab)
                {
                    if (reportObject instanceof FlashObject)
                    {
                        flashObj = (FlashObject) reportObject;
                        // Check to see if the FlashObject points to the CrossTabObject
                        if (flashObj.getExternalXtabName().equalsIgnoreCase(
                            gridObject.getName()))
                        {
                            ro = new com.dranetor.sdk.occa.report.definition.ReportObject();
                        }
                    }
                    else
                    {
                        ValueGridDefinition grid = ((VisualizationObject) reportObject).getGridDefinition();
                        // The assertion only runs with assertions enabled. Without them, the cast
                        // on the next line is what rejects other grid definitions.
                        assert (grid instanceof CrossTabValueGridDefinition);
                        CrossTabValueGridDefinition ctd = (CrossTabValueGridDefinition) grid;
                        CrossTabObject ct = ctd.getCrossTab();
                        // A crosstab visualization with no crosstab attached is skipped.
                        if (ct != null && ct.getName().equalsIgnoreCase(gridObject.getName()))
                        {
                            ro = new com.dranetor.sdk.occa.report.definition.ReportObject();
                        }
                    }
                    if (ro != null)
                    {
                        // The entry carries only the name, section name and position. The position
                        // is taken relative to the container, not as an absolute point.
                        ro.setName(reportObject.getName());

                        Section referedSection = reportObject.getSection();
                        ro.setSectionName(referedSection.getName());

                        TwipPoint position = reportObject.getPositionRelativeToContainer();
                        ro.setLeft(position.x);
                        ro.setTop(position.y);

                        items.add(ro);
                    }
                }
            }
            // Replaces whatever objects the builder put in the copied section, so the response
            // lists only objects that refer to the grid.
            eromSection.setReportObjects(items);
            sections.add(eromSection);
        }
    }

    /**
     * Changes an object's place in the ordering of its own section to targetPosition, using
     * MoveObjectOrderCommand. The section comes from the SDK object's section name.
     */
    public void handleReorderReportObjectRequest(ReorderObjectRequest request) throws CrystalException
    {
        IReportObject reportObject = (IReportObject) request.getReqObject();
        int targetPosition = request.getTargetPosition();

        //get the targetted section and report object that will be moved
        Section section = requestDocument.getReportDefinition().findSectionByName(reportObject.getSectionName());
        if (section == null)
        {
            String param = reportObject.getSectionName();
            String[] messageParams = {param};

            throw new GeneralException("JRC00001860", "",
                JRCAdapterResources.getFactory(), "AreaSectionNotFound", messageParams);
        }
        ReportObject moveObject = findObjectInSection(section, reportObject.getName());

        //move the order of report object to the specified position
        performCommand(MoveObjectOrderCommand.CreateCommand(requestDocument, moveObject, targetPosition));
    }

    /**
     * Hands out the shared sub-handler itself, so callers act on the same instance this class
     * dispatches to.
     */
    public CrossTabRequestHandler2 getCrossTabObjectRequestHandler()
    {
        return crossTabObjectRequestHandler;
    }

    public ChartRequestHandler getChartObjectRequestHandler()
    {
        return chartObjectRequestHandler;
    }

    public FlashObjectRequestHandler getFlashObjectRequestHandler()
    {
        return flashObjectRequestHandler;
    }

    /**
     * Finds repository-linked objects and refreshes them. With bRecurse it scans the main report
     * and every subreport; otherwise it scans only the request document. Text and OLE matches are
     * then handed to their handlers, which add results to one ReportObjects. If no object matches,
     * an empty collection is returned.
     */
    ReportObjects handleRefreshRepositoryObjectRequest(Strings objectNames, boolean bRecurse, boolean bUpdate,
        EnterpriseRepositoryAgent dotNetService) throws
        CrystalException
    {
        Map<EnterpriseRepositoryURI, List<TextObject>> textObjectMap = new HashMap<EnterpriseRepositoryURI, List<TextObject>>();
        Map<EnterpriseRepositoryURI, List<OleObject>> oleObjMap = new HashMap<EnterpriseRepositoryURI, List<OleObject>>();

        ReportObjects response = new ReportObjects();

        // Search the main report and all its subreports
        if (bRecurse)
        {
            // Recursive refresh expects no name filter and a request on the main document, but
            // this is only checked when assertions are enabled. The scan itself always starts from
            // mainReportDocument.
            assert (objectNames == null && requestDocument.isMainDocument());
            findRepositoryObjects(mainReportDocument, objectNames, textObjectMap, oleObjMap);

            for (Document subreportDoc : mainReportDocument.getSubreports())
            {
                findRepositoryObjects((ReportDocument) subreportDoc, objectNames, textObjectMap, oleObjMap);
            }
        }
        else
        {
            findRepositoryObjects(requestDocument, objectNames, textObjectMap, oleObjMap);
        }

        // A handler is called only when its map has entries, so a document with only OLE links
        // never reaches the text handler.
        if (textObjectMap.size() > 0)
        {
            // pass the string list of object names down.
            ((TextObjectRequestHandler) textObjectRequestHandler).handleRefreshRepositoryObjectRequest(textObjectMap,
                dotNetService,
                bUpdate,
                response);
        }

        if (oleObjMap.size() > 0)
        {
            // Pass the string list of object names down
            graphicObjectRequestHandler.handleRefreshRepositoryObjectRequest(oleObjMap, dotNetService, bUpdate, response);
        }

        return response;
    }

    /**
     * find out what repository objects are to be updated in the given document.
     *
     * Don't do the update here, just find out what repository objects are to be updated
     *
     * @throws CrystalException
     */
    private void findRepositoryObjects(ReportDocument doc,
        Strings objectNames,
        Map<EnterpriseRepositoryURI, List<TextObject>> mapToTextObject,
        Map<EnterpriseRepositoryURI, List<OleObject>> mapToOleObject
    )
        throws CrystalException
    {
        // These lists are reused for each object as it is processed; the real state lives in the
        // two maps.
        List<TextObject> textObjList = null;
        List<OleObject> oleObjList = null;

        IReportDefinition reportDefinition = doc.getReportDefinition();
        EnterpriseRepositoryURI repUri = null;

        String repositoryURI;

        // Walks every section and every object in it. Only repository objects that are text or OLE
        // objects end up in a map.
        Iterator it = reportDefinition.getSections().iterator();
        while (it.hasNext())
        {
            Section section = (Section) it.next();

            java.util.Collection<com.dranetor.reports.reportdefinition.ReportObject> rorptCol =
                section.getReportObjects();

            for (com.dranetor.reports.reportdefinition.ReportObject rObject : rorptCol)
            {

                if (rObject.isRepositoryObject())
                {
                    repositoryURI = rObject.getRepositoryObjectURI();

                    //  differernt object may have linked to different URI of repository object
                    repUri = new EnterpriseRepositoryURI(repositoryURI);

                    if (rObject instanceof TextObject)
                    {
                        // A null name list means no filter. Otherwise, text objects whose names
                        // are not in the list are skipped.
                        if (objectNames != null && !objectNames.contains(rObject.getName()))
                        {
                            continue;
                        }

                        // Grouping uses EnterpriseRepositoryURI as a HashMap key. For example, two
                        // text objects linked to the same URI end up in one list of two. The put
                        // is what stores a newly created list; for an existing list it only
                        // re-stores the same list.
                        textObjList = mapToTextObject.get(repUri);
                        if (textObjList == null)
                        {
                            textObjList = new ArrayList<TextObject>();
                        }

                        // group the textobjects based on repository ID
                        textObjList.add((TextObject) rObject);
                        mapToTextObject.put(repUri, textObjList);

                    }
                    else if (rObject instanceof com.dranetor.reports.reportdefinition.OleObject)
                    {
                        // OLE objects follow the same filter and grouping as text objects, with
                        // the condition written the other way round.
                        if (objectNames == null || objectNames.contains(rObject.getName()))
                        {
                            oleObjList = mapToOleObject.get(repUri);
                            if (oleObjList == null)
                            {
                                oleObjList = new ArrayList<OleObject>();
                            }

                            // group the oleobjects based on repository ID
                            oleObjList.add((com.dranetor.reports.reportdefinition.OleObject) rObject);
                            mapToOleObject.put(repUri, oleObjList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the Import Picture Object Request
     * @param request GenericRequest object containing the parameters for the
     * import picture operation.
     * @return IXMLSerializable object specifying the PictureObject resulting from
     * the import operation.
     */
    public IXMLSerializable handleImportPictureObjectRequest(GenericRequest request) throws CrystalException
    {
        IPictureObject pictureObject = graphicObjectRequestHandler.handleImportPictureObjectRequest(
            request);
        // The picture is wrapped in a PropertyBag under the key PictureObject so the result can be
        // serialized.
        PropertyBag props = new PropertyBag();
        props.put("PictureObject", pictureObject);
        return props;
    }

    /**
     * Handles the ModifyVisualizationProperties Request
     * @param request GenericRequest object containing the request properties.
     * @return IXMLSerializable result of the operation.
     */
    public IXMLSerializable handleModifyVisualizationPropertiesRequest(GenericRequest request) throws CrystalException
    {
        // Delegates entirely to the chart handler.
        return chartObjectRequestHandler.handleModifyVisualizationPropertiesRequest(request);
    }

    /**
     * Handles HandleGetReportObjectDependenciesRequest
     */
    public IXMLSerializable handleGetReportObjectDependencies(PropertyBag request) throws CrystalException
    {
        // Collects the fields an object depends on and returns their formula forms. An unknown
        // name gives an empty result rather than an error.
        String objectName = request.getStringValue("ObjectName");
        Set<FieldDefinition> dependencies = new HashSet<FieldDefinition>();
        DependencyFieldSetOptions depOptions = new DependencyFieldSetOptions();
        IReportDefinition reportDefinition = requestDocument.getReportDefinition();
        com.dranetor.reports.reportdefinition.ReportObject reportObject = reportDefinition.findReportObjectByName(objectName);

        if (reportObject != null)
        {
            reportObject.buildDependencyFieldSet(dependencies, depOptions);
        }

        // Set to include group dependencies
        Set<FieldDefinition> groupDependencies = new HashSet<FieldDefinition>();

        // Group dependencies go into a separate set and are merged afterwards, because adding to a
        // HashSet while iterating over it would throw ConcurrentModificationException. Only one
        // level is expanded: group name fields brought in by group options are not expanded again.
        for (FieldDefinition dependency : dependencies)
        {
            if (dependency instanceof GroupNameFieldDefinition)
            {
                GroupNameFieldDefinition groupNameField = (GroupNameFieldDefinition) dependency;

                // The group number of the group name field selects the group region whose options
                // add their own dependencies.
                GroupOptions groupOptions = (GroupOptions) reportDefinition.getGroupRegion(groupNameField.getGroupN())
                    .getGroupOptions();
                groupOptions.buildDependencyFieldSet(groupDependencies, depOptions);
            }
        }

        dependencies.addAll(groupDependencies);

        // Collecting into a Set removes duplicates. For example, two dependencies with the same
        // formula form yield a single entry.
        Set<String> formulaForms = new HashSet<String>(dependencies.size());
        for (FieldDefinition fd : dependencies)
        {
            formulaForms.add(fd.getFormulaForm());
        }

        PropertyBag props = new PropertyBag();
        props.put("ReportObjectDependencies", formulaForms);

        return props;
    }
}
