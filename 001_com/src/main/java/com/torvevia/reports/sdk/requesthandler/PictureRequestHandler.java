/*
 * Handles requests about picture and BLOB-field graphics in a report document: it inserts new
 * graphics into a named section, applies format changes to existing ones, and refreshes OLE
 * pictures from repository plugins. Each request arrives as a PropertyBag read by string keys, and
 * every document change goes through executeCommand with a command object. The shared
 * syncPictureFormat step compares the client's cropping and scaling with the document's current
 * picture format and issues a command only for what differs. After an insert the new object is
 * looked up by name, so the insert command must run first and the name must be unique.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.torvevia.sdk.enterpriserepositoryservice.EnterpriseRepositoryAgent;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.OleObjectStorage;
import com.dranetor.reports.common.PictureFormat;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.image.ImageUtils;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryURI;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.reports.reportdefinition.ChangePictureSourceCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.GraphicObject;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.InsertBlobFieldObjectCommand;
import com.dranetor.reports.reportdefinition.InsertOleObjectCommandFromRawData;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetPicturePropertiesCommand;
import com.dranetor.sdk.occa.report.definition.BlobFieldObject;
import com.dranetor.sdk.occa.report.definition.IBlobFieldObject;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.IGraphicObject;
import com.dranetor.sdk.occa.report.definition.IPictureFormat;
import com.dranetor.sdk.occa.report.definition.IPictureObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.PictureObject;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Uses currentDocument, executeCommand, computeBounds, updateObjectBounds, findReportObject, log
 * and the other helpers it inherits from ReportObjectUpdater; one instance works on one report
 * document.
 */
class PictureRequestHandler extends ReportObjectUpdater
{
    /**
     * The constructor is private, so this factory is the only way to get a handler bound to a
     * report document.
     */
    public static PictureRequestHandler create(ReportDocument reportdocument)
    {
        return new PictureRequestHandler(reportdocument);
    }

    private PictureRequestHandler(ReportDocument reportdocument)
    {
        super(reportdocument);
    }

    /**
     * Reads the target section name and the client graphic from the request bag and inserts the
     * graphic without resizing it to its original size; the response is always null.
     */
    @Override
    public IXMLSerializable buildResponse(GenericRequest genericrequest)
        throws CrystalException
    {
        PropertyBag propertybag = (PropertyBag)genericrequest.getObject();
        String s = propertybag.getStringValue("InsDelGeneric_HostName");
        IGraphicObject igraphicobject = (IGraphicObject)propertybag.get("InsDelGeneric_Object");
        insertGraphicObject(igraphicobject, s, false);
        return null;
    }

    /**
     * Here s names the target section. When flag is true, the client object's width and height are
     * replaced by the inserted picture's original size, and flag is also passed to the OLE insert
     * command.
     */
    private void insertGraphicObject(IGraphicObject igraphicobject, String s, boolean flag)
        throws CrystalException
    {
        IReportDefinition ireportdefinition = currentDocument.getReportDefinition();
        Section section = ireportdefinition.getSection(s);
        // An unknown section name stops the insert with a GeneralException that carries the name,
        // before any command runs.
        if(section == null)
        {
            String args[] = {
                s
            };
            throw new GeneralException("JRC00001819", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", args);
        }
        // Bounds are taken from the client object before the insert, so the new object is placed
        // where the client asked.
        TwipRect twiprect = computeBounds(igraphicobject, null);
        Object obj = null;
        // A BLOB field object needs its data source name to resolve through the field manager, or
        // the insert fails with FieldNotFound. Its original width and height from the client
        // become the original size passed to the command.
        if(igraphicobject instanceof BlobFieldObject)
        {
            IBlobFieldObject iblobfieldobject = (IBlobFieldObject)igraphicobject;
            String dataSourceName = iblobfieldobject.getDataSourceName();
            IFieldManager ifieldmanager = ireportdefinition.getFieldManager();
            FieldDefinition fielddefinition = ifieldmanager.getFieldByName(dataSourceName);
            if(fielddefinition == null)
            {
                log.error("Insert BLOB field object failed because underlying field was not found.");
                String fieldArgs[] = {
                    dataSourceName
                };
                throw new GeneralException("JRC00001820", "", JRCAdapterResources.getFactory(), "FieldNotFound", fieldArgs);
            }
            TwipSize twipsize = new TwipSize(iblobfieldobject.getOriginalWidth(), iblobfieldobject.getOriginalHeight());
            executeCommand(InsertBlobFieldObjectCommand.create(currentDocument, fielddefinition, section, twiprect, false, iblobfieldobject.getName(), twipsize));
        } else
        if(igraphicobject instanceof PictureObject)
        {
            // A picture object is inserted from its raw picture bytes, under the client's name.
            IPictureObject ipictureobject = (IPictureObject)igraphicobject;
            executeCommand(InsertOleObjectCommandFromRawData.createFromBytes(currentDocument, section, ipictureobject.getPictureData().getBytes(), twiprect, ipictureobject.getName(), flag));
        } else
        {
            // Any other graphic type is rejected with the GraphicTypeNotSupported resource and
            // code 0x8004100D.
            throw new JRCAdapterSDKException("JRC00001821", "", JRCAdapterResources.getFactory(), "GraphicTypeNotSupported", 0x8004100D);
        }
        // The inserted object is found again by the client's name in the section, and the original
        // size the document assigned to it is copied back onto the client object.
        GraphicObject graphicobject = (GraphicObject)findReportObject(section, igraphicobject.getName());
        TwipSize originalSize = graphicobject.getOriginalSize();
        igraphicobject.setOriginalWidth(originalSize.cx);
        igraphicobject.setOriginalHeight(originalSize.cy);
        // For example, insertPicture sends a 1 by 1 picture with flag true; here its width and
        // height become the document's original size, so the picture shows unscaled.
        if(flag)
        {
            igraphicobject.setWidth(originalSize.cx);
            igraphicobject.setHeight(originalSize.cy);
        }
        // The document object's bounds are set from the client object first, then its cropping,
        // scaling and graphic-location formula are brought in line.
        updateObjectBounds(graphicobject, igraphicobject);
        syncPictureFormat(graphicobject, igraphicobject);
    }

    /**
     * The client's picture format supplies the cropping, and the scale is derived from the
     * client's original and displayed sizes. The document is changed only where these differ from
     * what it already holds.
     */
    private void syncPictureFormat(GraphicObject graphicobject, IGraphicObject igraphicobject)
        throws CrystalException
    {
        IPictureFormat ipictureformat = igraphicobject.getPictureFormat();
        int leftCropping = ipictureformat.getLeftCropping();
        int topCropping = ipictureformat.getTopCropping();
        int rightCropping = ipictureformat.getRightCropping();
        int bottomCropping = ipictureformat.getBottomCropping();
        int defaultHorizontalScaling = 1000;
        int defaultVerticalScaling = 1000;
        TwipRect twiprect = new TwipRect(leftCropping, topCropping, rightCropping, bottomCropping);
        // A format with zero scale only serves as the base for withScaleFor, which derives the x
        // and y scale from the original size and the displayed width and height. The cropping
        // rectangle takes left, top, right and bottom in that order.
        PictureFormat pictureformat = new PictureFormat(twiprect, 0, 0);
        PictureFormat scaledFormat = pictureformat.withScaleFor(new TwipSize(igraphicobject.getOriginalWidth(), igraphicobject.getOriginalHeight()), new TwipSize(igraphicobject.getWidth(), igraphicobject.getHeight()));
        int horizontalScaling = scaledFormat.getXScale();
        int verticalScaling = scaledFormat.getYScale();
        PictureFormat currentFormat = graphicobject.getPictureFormat();
        // The picture-properties command runs only if any of the four cropping values or either
        // scale differs from the document's current format; identical values issue no command.
        boolean unchanged = leftCropping == currentFormat.getCropping().getLeft() && rightCropping == currentFormat.getCropping().getRight() && bottomCropping == currentFormat.getCropping().getBottom() && topCropping == currentFormat.getCropping().getTop() && horizontalScaling == currentFormat.getXScale() && verticalScaling == currentFormat.getYScale();
        if(!unchanged)
        {
            TwipRect croppingRect = new TwipRect(leftCropping, topCropping, rightCropping, bottomCropping);
            PictureFormat newFormat = new PictureFormat(croppingRect, horizontalScaling, verticalScaling);
            executeCommand(SetPicturePropertiesCommand.create(currentDocument, graphicobject, newFormat));
        }
        // Collects the formatting attributes to change. Only picture objects add one: the
        // graphic-location attribute, built from the client formula and the document's current
        // formula when createFormulaDescription returns a description.
        HashSet hashset = new HashSet();
        if(igraphicobject instanceof IPictureObject)
        {
            PictureObject pictureobject = (PictureObject)igraphicobject;
            IConditionFormula s = pictureobject.getGraphicLocationFormula();
            FormulaDescription formuladescription = createFormulaDescription(s, graphicobject.getObjectProperties().getGraphicLocationFormula());
            if(formuladescription != null)
            {
                FormattingAttribute<ReportObjectPropertiesEnum> formattingattribute = new FormattingAttribute(ReportObjectPropertiesEnum.graphicLocation, formuladescription);
                hashset.add(formattingattribute);
            }
        }
        // An empty set issues no command, so BLOB field objects, or pictures with nothing to
        // change, leave the object properties alone.
        if(hashset.size() > 0)
            executeCommand(SetObjectPropertiesCommand.create(currentDocument, graphicobject, hashset, true));
    }

    /**
     * Modifies an existing graphic found by its old name. The document object must be a BLOB field
     * or OLE object and the new client object must be a graphic; any other pairing is rejected
     * with the same unsupported-type error as insertion.
     */
    @Override
    public IXMLSerializable buildFormatResponse(GenericRequest genericrequest)
        throws CrystalException
    {
        PropertyBag propertybag = (PropertyBag)genericrequest.getObject();
        IReportObject ireportobject = (IReportObject)propertybag.get("ModifyGeneric_NewObject");
        String s = propertybag.getStringValue("ModifyGeneric_OldName");
        ReportObject reportobject = getReportObjectByName(s);
        if(!(reportobject instanceof com.dranetor.reports.reportdefinition.BlobFieldObject) && !(reportobject instanceof OleObject) || !(ireportobject instanceof IGraphicObject))
            throw new JRCAdapterSDKException("JRC00001822", "", JRCAdapterResources.getFactory(), "GraphicTypeNotSupported", 0x8004100D);
        GraphicObject graphicobject = (GraphicObject)reportobject;
        // Only an OLE object paired with a client picture can change its image. Both byte arrays
        // pass through OleObjectStorage.convert, and the source is replaced only when
        // isEqualImageData reports them as different; BLOB field objects get the format sync
        // alone.
        if(graphicobject instanceof OleObject && (ireportobject instanceof IPictureObject))
        {
            OleObject oleobject = (OleObject)graphicobject;
            IPictureObject ipictureobject = (IPictureObject)ireportobject;
            byte newPictureBytes[] = OleObjectStorage.convert(ipictureobject.getPictureData().getBytes());
            byte currentPictureBytes[] = OleObjectStorage.convert(oleobject.getImage().getDibData());
            boolean flag = ImageUtils.isEqualImageData(newPictureBytes, currentPictureBytes);
            if(!flag)
                executeCommand(ChangePictureSourceCommand.create(currentDocument, oleobject, newPictureBytes));
        }
        syncPictureFormat(graphicobject, (IGraphicObject)ireportobject);
        return null;
    }

    /**
     * The map links each repository URI to the OLE objects that use it, and every picture that is
     * refreshed is added to reportobjects. A null or empty map, or a null agent, throws
     * IllegalArgumentException.
     */
    void refreshPictures(Map<EnterpriseRepositoryURI, List<OleObject>> map, EnterpriseRepositoryAgent enterpriserepositoryagent, boolean flag, ReportObjects reportobjects)
        throws CrystalException
    {
        if(map == null || map.size() == 0 || enterpriserepositoryagent == null)
            throw new IllegalArgumentException();
        // With a single URI, the loop just picks up the only entry, and one getPluginByUri call
        // serves all of its objects. An empty object list is rejected, and a null plugin means no
        // object is refreshed.
        if(map.size() == 1)
        {
            List list = null;
            EnterpriseRepositoryURI enterpriserepositoryuri = null;
            for(Iterator entryIterator = map.entrySet().iterator(); entryIterator.hasNext();)
            {
                java.util.Map.Entry entry = (java.util.Map.Entry)entryIterator.next();
                enterpriserepositoryuri = (EnterpriseRepositoryURI)entry.getKey();
                list = (List)entry.getValue();
            }

            if(list == null || list.size() == 0)
                throw new IllegalArgumentException();
            assert enterpriserepositoryuri != null;
            Object obj = null;
            IRepositoryPlugin irepositoryplugin = enterpriserepositoryagent.getPluginByUri(enterpriserepositoryuri, com.dranetor.sdk.occa.report.definition.IPictureObject.class);
            for(Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                OleObject oleobject = (OleObject)iterator.next();
                if(irepositoryplugin != null)
                    refreshOleObject(oleobject, irepositoryplugin, enterpriserepositoryuri.getURI(), flag, reportobjects);
            }

            return;
        }
        // With several URIs, the plugins for all keys are fetched in one getObjectsByUris call. A
        // null result returns without refreshing anything, and URIs missing from the result skip
        // their objects. This path does not reject empty object lists.
        Map pluginsByUri = null;
        pluginsByUri = enterpriserepositoryagent.getObjectsByUris(map.keySet(), com.dranetor.sdk.occa.report.definition.IPictureObject.class);
        if(pluginsByUri == null)
            return;
        for(Iterator<java.util.Map.Entry<EnterpriseRepositoryURI, List<OleObject>>> iterator = map.entrySet().iterator(); iterator.hasNext();)
        {
            java.util.Map.Entry<EnterpriseRepositoryURI, List<OleObject>> uriEntry = (java.util.Map.Entry)iterator.next();
            List<OleObject> oleObjects = uriEntry.getValue();
            EnterpriseRepositoryURI uri = uriEntry.getKey();
            for(Iterator oleIterator = oleObjects.iterator(); oleIterator.hasNext();)
            {
                OleObject oleobject = (OleObject)oleIterator.next();
                IRepositoryPlugin irepositoryplugin = (IRepositoryPlugin)pluginsByUri.get(uri);
                if(irepositoryplugin != null)
                    refreshOleObject(oleobject, irepositoryplugin, uri.getURI(), flag, reportobjects);
            }

        }

    }

    /**
     * The plugin's user data is the repository picture. When it is null the OLE object is left
     * unchanged and nothing is added to reportobjects. Otherwise the picture is applied,
     * checkUpdateTimestamp is called with true for URI s, and the picture is collected.
     */
    private void refreshOleObject(OleObject oleobject, IRepositoryPlugin<IPictureObject> irepositoryplugin, String s, boolean flag, ReportObjects reportobjects)
        throws CrystalException
    {
        assert oleobject != null && irepositoryplugin != null && s != null;
        ReportDocument reportdocument = oleobject.getReportDefinition().getReportDocument();
        IPictureObject ipictureobject = irepositoryplugin.getUserData();
        if(ipictureobject != null)
        {
            // The report context is cleared when the owning document is the main report and
            // otherwise set from it, before the picture update runs.
            if(reportdocument.isRoot())
                selectSubreport(null);
            else
                selectSubreport(reportdocument.getReportName());
            updateOlePicture(oleobject, ipictureobject);
            checkUpdateTimestamp(s, oleobject, irepositoryplugin, true);
            reportobjects.add(ipictureobject);
        }
    }

    /**
     * Uses the same convert-and-compare step as buildFormatResponse to change the OLE source only
     * when the image differs. The document object's position is then copied onto the repository
     * picture, so the bounds update keeps the object where it is and applies only the picture's
     * width and height.
     */
    private void updateOlePicture(GraphicObject graphicobject, IPictureObject ipictureobject)
        throws CrystalException
    {
        assert graphicobject instanceof OleObject;
        OleObject oleobject = (OleObject)graphicobject;
        byte newPictureBytes[] = OleObjectStorage.convert(ipictureobject.getPictureData().getBytes());
        byte currentPictureBytes[] = OleObjectStorage.convert(oleobject.getImage().getDibData());
        boolean flag = ImageUtils.isEqualImageData(newPictureBytes, currentPictureBytes);
        if(!flag)
            executeCommand(ChangePictureSourceCommand.create(currentDocument, oleobject, newPictureBytes));
        TwipPoint twippoint = graphicobject.getPosition();
        ipictureobject.setTop(twippoint.y);
        ipictureobject.setLeft(twippoint.x);
        updateObjectBounds(graphicobject, ipictureobject);
        syncPictureFormat(graphicobject, ipictureobject);
    }

    /**
     * Builds a picture from the bag's ByteArray, Left and Top values and inserts it into the
     * section named by InsDelGeneric_HostName. The returned object carries the original size and
     * the width and height set during insertion.
     */
    public IPictureObject insertPicture(GenericRequest genericrequest)
        throws CrystalException
    {
        PropertyBag propertybag = (PropertyBag)genericrequest.getObject();
        String s = propertybag.getStringValue("InsDelGeneric_HostName");
        ByteArray bytearray = (ByteArray)propertybag.get("ByteArray");
        int left = propertybag.getIntValue("Left");
        int top = propertybag.getIntValue("Top");
        PictureObject pictureobject = new PictureObject();
        pictureobject.setTop(top);
        pictureobject.setLeft(left);
        // The 1 by 1 size is overwritten in insertGraphicObject, because flag true sets width and
        // height to the inserted picture's original size.
        pictureobject.setWidth(1);
        pictureobject.setHeight(1);
        pictureobject.setPictureData(bytearray);
        // A fresh name is required because insertGraphicObject finds the inserted object again by
        // this name.
        pictureobject.setName(nextPictureName());
        insertGraphicObject(pictureobject, s, true);
        return pictureobject;
    }

    // Returns the first "PictureN" name that no report object uses yet.
    private String nextPictureName()
    {
        int i = 1;
        String s = new String("Picture1");
        // Counts up from 1 until getObjectByName finds no object with the name. For example, with Picture1
        // and Picture2 taken, this returns Picture3.
        while(currentDocument.getObjectByName(s) != null)
        {
            i++;
            s = new String("Picture" + i);
        }

        return s;
    }

}
