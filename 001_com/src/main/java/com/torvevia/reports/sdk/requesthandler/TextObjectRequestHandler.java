package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.sdk.enterpriserepositoryservice.EnterpriseRepositoryAgent;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryURI;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.reports.reportdefinition.AddTextElementCommand;
import com.dranetor.reports.reportdefinition.ChangeParagraphFormatCommand;
import com.dranetor.reports.reportdefinition.ChangeTextObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.InsertEmbeddedFieldToParagraphCommand;
import com.dranetor.reports.reportdefinition.InsertFieldHeadingCommand;
import com.dranetor.reports.reportdefinition.InsertParagraphCommand;
import com.dranetor.reports.reportdefinition.InsertTabStopCommand;
import com.dranetor.reports.reportdefinition.InsertTextObjectCommand;
import com.dranetor.reports.reportdefinition.ParagraphFormat;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetTextCommand;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.sdk.occa.report.definition.IFieldHeadingObject;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IIndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.IParagraph;
import com.dranetor.sdk.occa.report.definition.IParagraphElement;
import com.dranetor.sdk.occa.report.definition.IParagraphFieldElement;
import com.dranetor.sdk.occa.report.definition.IParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ITabStop;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.Paragraphs;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.priterio.sdk.enums.LineSpacingType;

import java.awt.Color;
import java.util.List;
import java.util.Map;

/**
 * Handles insert and format-change requests for text objects, and brings a report text object
 * (also a cross-tab label) in line with an SDK text object. It is the reverse of
 * EROMTextObjectBuilder.fillTextObject: object settings, font and colour, then the paragraphs with
 * their format, tab stops and text and field elements.
 */
class TextObjectRequestHandler extends ReportObjectUpdater
{
    /**
     * Factory only; the constructor stays private so handlers are always made through here.
     */
    public static TextObjectRequestHandler create(ReportDocument mainDocument)
    {
        return new TextObjectRequestHandler(mainDocument);
    }

    private TextObjectRequestHandler(ReportDocument mainDocument)
    {
        super(mainDocument);
    }

    /**
     * Inserts a new text object from the request's property bag into the host section, under the
     * requested name, then gives it the request's bounds, formatting and text. Returns null, as the
     * other object handlers do.
     */
    @Override
    public IXMLSerializable buildResponse(GenericRequest request) throws CrystalException
    {
        IReportDefinition reportDefinition = this.currentDocument.getReportDefinition();
        PropertyBag args = (PropertyBag) request.getObject();

        String hostSectionName = args.getStringValue("InsDelGeneric_HostName");
        ITextObject textObject = (ITextObject) args.get("InsDelGeneric_Object");

        Section section = reportDefinition.getSection(hostSectionName);
        if (section == null)
        {
            String[] params = {hostSectionName};
            throw new GeneralException("JRC00001808", "", JRCAdapterResources.getFactory(),
                                       "AreaSectionNotFound", params);
        }

        // A field heading is a text object tied to a field object by name; it is inserted as a
        // heading, as EROMTextObjectBuilder.convertTextObject builds one from a FieldHeadingObject.
        // Its text is set below with the other text objects'.
        if (textObject instanceof IFieldHeadingObject)
        {
            executeCommand(InsertFieldHeadingCommand.createFieldHeading(this.currentDocument, section,
                ((IFieldHeadingObject) textObject).getFieldObjectName(),
                computeBounds(textObject, null), "",
                EROMToJRCTypeUtility.convertAlignment(textObject.getFormat().getHorizontalAlignment()),
                textObject.getName()));
        }
        else
        {
            executeCommand(InsertTextObjectCommand.insertNamedText(this.currentDocument, section,
                                                                   computeBounds(textObject, null),
                                                                   textObject.getName()));
        }

        // The new object is found again by the requested name in the host section.
        ReportObject reportObject = findReportObject(section, textObject.getName());
        updateObjectBounds(reportObject, textObject);
        updateTextObject((TextObject) reportObject, textObject);

        return null;
    }

    /**
     * Brings an existing text object, found by its old name, in line with the new object. The
     * caller (ReportObjectRequestHandler) has already applied the bounds. Returns null.
     */
    @Override
    public IXMLSerializable buildFormatResponse(GenericRequest request) throws CrystalException
    {
        PropertyBag args = (PropertyBag) request.getObject();
        IReportObject newObject = (IReportObject) args.get("ModifyGeneric_NewObject");
        String oldName = args.getStringValue("ModifyGeneric_OldName");
        ReportObject internalObject = getReportObjectByName(oldName);
        // As in the other object handlers, the kinds are checked only when assertions are enabled.
        assert internalObject instanceof TextObject && newObject instanceof ITextObject;

        updateTextObject((TextObject) internalObject, (ITextObject) newObject);

        return null;
    }

    /**
     * Refreshes each text object from the repository object for its URI, as
     * PictureRequestHandler.refreshPictures does for pictures: a single URI is fetched with the
     * one-URI call, several in one batched call (a null batch result leaves every object as it is),
     * and an object whose URI gives no plugin is left as it is.
     */
    void refreshTextObjects(Map<EnterpriseRepositoryURI, List<TextObject>> textMap, EnterpriseRepositoryAgent agent,
                            boolean refreshing, ReportObjects result) throws CrystalException
    {
        if (textMap == null || textMap.size() == 0 || agent == null)
        {
            throw new IllegalArgumentException();
        }
        Map plugins = null;
        if (textMap.size() > 1)
        {
            plugins = agent.getObjectsByUris(textMap.keySet(), ITextObject.class);
            if (plugins == null)
            {
                return;
            }
        }
        for (Map.Entry<EnterpriseRepositoryURI, List<TextObject>> entry : textMap.entrySet())
        {
            EnterpriseRepositoryURI uri = entry.getKey();
            IRepositoryPlugin plugin = (plugins == null) ? agent.getPluginByUri(uri, ITextObject.class)
                                                         : (IRepositoryPlugin) plugins.get(uri);
            if (plugin != null)
            {
                for (TextObject textObject : entry.getValue())
                {
                    refreshTextObject(textObject, plugin, uri.getURI(), result);
                }
            }
        }
    }

    /**
     * Refreshes one text object from a repository plugin, in the document that holds it: it keeps
     * its place, takes the repository object's size and text, and records the repository link and
     * update time; the repository object is added to the result.
     */
    private void refreshTextObject(TextObject textObject, IRepositoryPlugin<ITextObject> plugin, String uri,
                                   ReportObjects result) throws CrystalException
    {
        ITextObject newTextObject = plugin.getUserData();
        if (newTextObject != null)
        {
            ReportDocument reportDocument = textObject.getReportDefinition().getReportDocument();
            if (reportDocument.isRoot())
            {
                selectSubreport(null);
            }
            else
            {
                selectSubreport(reportDocument.getReportName());
            }
            TwipPoint position = textObject.getPosition();
            newTextObject.setTop(position.y);
            newTextObject.setLeft(position.x);
            updateObjectBounds(textObject, newTextObject);
            updateTextObject(textObject, newTextObject);
            checkUpdateTimestamp(uri, textObject, plugin, true);
            result.add(newTextObject);
        }
    }

    /**
     * Gives the report text object the SDK object's text settings (suppress if duplicated,
     * suppress embedded field blank lines, maximum line count), its font and colour, and its
     * paragraphs. Bounds, border, format and name are left to the caller (updateObjectBounds or
     * copyObjectProperties).
     */
    void updateTextObject(TextObject textObject, ITextObject newTextObject) throws CrystalException
    {
        if (textObject.isSuppressIfDuplicate() != newTextObject.getEnableSuppressIfDuplicated()
            || textObject.isSuppressEmbeddedFieldBlankLines() != newTextObject.getSuppressEmbeddedFieldBlankLines()
            || textObject.getMaxLineCount() != newTextObject.getMaxNumberOfLines())
        {
            executeCommand(ChangeTextObjectPropertiesCommand.create(this.currentDocument, textObject,
                                                                    newTextObject.getEnableSuppressIfDuplicated(),
                                                                    newTextObject.getSuppressEmbeddedFieldBlankLines(),
                                                                    newTextObject.getMaxNumberOfLines(),
                                                                    false));
        }

        applyFontColor(textObject, textObject.getFontColourProperties(), newTextObject.getFontColor());

        // An SDK text object without paragraphs (a new cross-tab format's summary label) carries no text: the report
        // text object keeps its own.
        if (newTextObject.getParagraphs().size() > 0)
        {
            applyParagraphs(textObject, newTextObject.getParagraphs());
        }
    }

    /**
     * Replaces the text with the given paragraphs. SetTextCommand leaves a single paragraph holding
     * one empty text element (which the first text element takes over, and a field drops, as in
     * every inserted paragraph); it takes the first paragraph's format; each further paragraph is
     * inserted with its own format. Then each paragraph gets its tab stops and its elements in order: text
     * elements with their font, colour and character spacing, field elements as embedded fields
     * resolved by their formula form. Every command runs on its own (not as a step of an
     * aggregate change).
     */
    private void applyParagraphs(TextObject textObject, Paragraphs paragraphs) throws CrystalException
    {
        executeCommand(SetTextCommand.create(this.currentDocument, textObject, "", false));

        IFieldManager fieldManager = this.currentDocument.getReportDefinition().getFieldManager();

        for (int i = 0; i < paragraphs.size(); i++)
        {
            IParagraph paragraph = paragraphs.get(i);
            ParagraphFormat format = toParagraphFormat(paragraph);
            if (i == 0)
            {
                executeCommand(ChangeParagraphFormatCommand.create(this.currentDocument, textObject, 0, format, false));
            }
            else
            {
                executeCommand(InsertParagraphCommand.create(this.currentDocument, textObject, format, i, false));
            }

            for (ITabStop tabStop : paragraph.getTabStops())
            {
                executeCommand(InsertTabStopCommand.createTabStop(this.currentDocument, textObject, i,
                                                                  EROMToJRCTypeUtility.convertAlignment(tabStop.getAlignment()),
                                                                  tabStop.getXOffset(), false));
            }

            for (IParagraphElement element : paragraph.getParagraphElements())
            {
                IFontColor fontColor = element.getFontColor();
                LogicalFont font = toLogicalFont(fontColor.getIFont());
                Color colour = EROMToJRCTypeUtility.convertColor(fontColor.getColor());
                if (element instanceof IParagraphTextElement)
                {
                    executeCommand(AddTextElementCommand.create(this.currentDocument, textObject, i,
                                                                ((IParagraphTextElement) element).getText(),
                                                                font.toFontDesc(), colour,
                                                                element.getCharacterSpacing(), false));
                }
                else if (element instanceof IParagraphFieldElement)
                {
                    FieldDefinition field = FieldObjectRequestHandler.findFieldDefinition(
                        ((IParagraphFieldElement) element).getDataSource(), fieldManager, textObject.getSection());
                    executeCommand(InsertEmbeddedFieldToParagraphCommand.createEmbeddedToParagraph(
                        this.currentDocument, field, textObject, i, font, colour, false, 0));
                }
                else
                {
                    // Only text and field elements exist on the SDK side, as in EROMTextObjectBuilder.
                    log.error("Unhandled paragraph element");
                    throw new GeneralException("JRC00001756", "", JRCAdapterResources.getFactory(),
                                               "ParagraphElementNotSupported", Integer.valueOf(-2147217395));
                }
            }
        }
    }

    /**
     * The paragraph format of an SDK paragraph: alignment, line spacing, indents and reading order,
     * the values EROMTextObjectBuilder.buildParagraphs reads from a ParagraphFormat.
     */
    private static ParagraphFormat toParagraphFormat(IParagraph paragraph)
    {
        IIndentAndSpacingFormat indentAndSpacing = paragraph.getIndentAndSpacingFormat();
        LineSpacingType lineSpacingType =
            EROMToJRCTypeUtility.convertLineSpacingType(indentAndSpacing.getLineSpacingType());
        int lineSpacingValue =
            (int) EROMToJRCTypeUtility.computeLineSpacing(lineSpacingType, indentAndSpacing.getLineSpacing());
        return new ParagraphFormat(EROMToJRCTypeUtility.convertAlignment(paragraph.getAlignment()),
                                   lineSpacingType,
                                   lineSpacingValue,
                                   indentAndSpacing.getFirstLineIndent(),
                                   indentAndSpacing.getLeftIndent(),
                                   indentAndSpacing.getRightIndent(),
                                   EROMToJRCTypeUtility.convertReadingOrder(paragraph.getReadingOrder()));
    }
}
