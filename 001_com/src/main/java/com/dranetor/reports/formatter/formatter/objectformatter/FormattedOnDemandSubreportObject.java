package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.drawing.TextRenderer;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.TextEncapsulationTags;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.ParagraphFormat;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.dranetor.reports.reportdefinition.SubreportProperties;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.TextInterpretationType;

/**
 * <p>
 * Formatted on-demand SubreportObject object<br>
 * </p>
 */
public class FormattedOnDemandSubreportObject
        extends AbstractFormattedTextualObject
        implements IFormattedSubreportObject {

    /**
     * Font colour captured at construction; prepare registers it and encapsulate
     * looks up its index, so both must use this same instance.
     */
    private final FontColourProperties fontColour;


    /**
     * Subreport properties
     */
    private final SubreportProperties subreportProperties;


    /**
     * <p>
     * Creates a new FormattedOnDemandSubreportObject object<br>
     * </p>
     */
    protected FormattedOnDemandSubreportObject(FormattedObjectState objState,
                                               FormattedObjectState objExtentState,
                                               SubreportObject subreportObject,
                                               FormattingContext.SubreportObjectProperties subreportFormatProps) {
        // The superclass stores reportObject, so the fields read below are only usable after this
        // call.
        super (objState, objExtentState, subreportObject, subreportFormatProps);

        // save font colour properties
        fontColour = subreportFormatProps.getFontProperties();

        subreportProperties = subreportFormatProps.getSubreportProperties();
    }


    @Override
    public String toString() {
        return "Formatted on-demand subreport object ("
                + reportObject.getName() + ")";
    }


    /**
     * <p>
     * Get the subreport object<br>
     * </p>
     */
    public SubreportObject getSubreportObject() {
        return (SubreportObject)getReportObject();
    }


    @Override
    protected TextDefinition createTextDefinition(IRow row) {
        AlignmentType objectAlignment = getReportObjectProperties().getCurrentProperties(row).getHorAlignment();
        // A default alignment is shown centred for the caption, so the text never inherits an
        // unspecified alignment.
        if (objectAlignment == AlignmentType.defaultAligned) {
            objectAlignment = AlignmentType.centred;
        }
        // Single line spacing at multiple 65536 (one times in 16.16 fixed point), no indents, left
        // to right.
        ParagraphFormat alignmentStuff = new ParagraphFormat(
                objectAlignment, LineSpacingType.multiple, 65536,
                0, 0, 0,
                ReadingOrderType.leftToRightOrder);
        // The caption, not field data, is the text drawn, and it is kept uninterpreted so markup
        // in it shows literally.
        return TextDefinition.create(subreportProperties.getCaption(),
                fontColour, 0, alignmentStuff, (ReportDefinitionModel) reportObject.getReportDefinition(),
                TextInterpretationType.uninterpreted);
    }


    /**
     * Gets the subreport name.
     */
    public String getSubreportName() {
        return (getSubreportObject().getSubreportName());
    }


    /**
     * Gets the subreport text.
     */
    public String getSubreportText() {
        return subreportProperties.getSubreportText();
    }


    /**
     * Add interesting state to an object being encapsulated
     *
     * @param encapInfo Information for object tracking during encapsulation.
     */
    @Override
    public void prepare(EncapsulationInfo encapInfo)
            throws EncapsulationException {
        // we're going to add the font colour ourselves
        boolean isForgetTextFormatter = encapInfo.isKeepFormatting();
        // Keep-formatting is cleared so the superclass does not register formatting itself; this
        // class adds the font colour below.
        encapInfo.setKeepFormatting(false);
        // The previous keep-formatting flag is restored after this call, so later objects see the
        // caller's setting.
        super.prepare(encapInfo);

        // restore isForgetTextFormatter state
        encapInfo.setKeepFormatting(isForgetTextFormatter);

        // Must be registered here, or the lookup in encapsulate returns -1 and its assertion
        // fails.
        encapInfo.addFontColour(fontColour);
    }


    /**
     * <p>
     * Encapsulate the object<br>
     * </p>
     *
     * @param encapInfo -
     *               Data to track related objects during encapsulation.
     * @param ar -
     *               Archive to store encapsulated objects.
     * @throws EncapsulationException thrown when something bad happens:-)
     * @throws ArchiveException thrown when something goes wrong with the archive
     */
    @Override
    public void encapsulate(EncapsulationInfo encapInfo, ITslvOutputRecordArchive ar)
        throws EncapsulationException,
                ArchiveException
    {

        // First record holds the object index and text split point; the text renderer writes its
        // own records after it ends.
        ar.startRecord(
            96, encapInfo.getKind(),
            2);

        int objIndex = encapInfo.getReportObjectIndex(getSubreportObject());
        // The object must already be registered through prepare before
        // encapsulating.
        CrystalAssert.ASSERT(objIndex != -1, "Subreport object not found in encapInfo");
        ar.storeInt16Compressed(objIndex);

        int cutTop = 0, cutHeight = 0;
        int split = 0;
        // When cut below the text, the whole text is written, so top and height stay zero.
        if (!isCutBelowText()) {
            cutTop = getCutTop();
            cutHeight = getCutHeight();
        }
        // The formatted text is only split when a positive cut top exists; otherwise split stays
        // zero.
        if (cutTop > 0) {
            split = getFormattedDefinition().getLineOffset(cutTop, false);
        }

        ar.storeInt32Compressed(split);

        ar.endRecord();

        // Text tag
        TextRenderer renderer
            = new TextRenderer(getFormattedDefinition());
        // Passes the same cut range used for the split so the stored text matches the split point.
        renderer.encapsulate(
            encapInfo,
            ar,
            TextEncapsulationTags.ALTERNATE_TAGS,
            cutTop, cutHeight);

        // Second record: common report object data from the superclass, then the subreport
        // specifics in this order.
        ar.startRecord(
            80, encapInfo.getKind(),
            2);

        super.encapsulate(encapInfo, ar);

        // font colour now
        objIndex = encapInfo.getFontColourIndex(fontColour);

        // Requires the font colour to be registered by prepare first.
        CrystalAssert.ASSERT(objIndex != -1, "Font colour not found in encapInfo");
        ar.storeInt16Compressed(objIndex);

        // subreport caption is next
        ar.storeString(subreportProperties.getCaption());

        // subreport text is next
        ar.storeString(subreportProperties.getSubreportText());

        // text is next
        storeText(ar);

        // then the hyperlink
        ar.storeString(getHyperlink());

        // We are done with the object specifics
        // now store format properties for object
        encapsulateFormatProperties(encapInfo, ar);


        ar.endRecord();
    }


    /**
     * The caption has no line limit.
     */
    @Override
    public int getMaxLineCount() {
        return 0;
    }


    /**
     * Whether the sub-report has already been processed.
     * Setter.
     */
    void setProcessed(boolean value) {
        // Package-private, so only formatter code in this package marks a subreport as processed.
        processed = value;
    }


    /**
     * Whether the sub-report has already been processed.
     * Getter.
     */
    public boolean isProcessed() {
        return (processed);
    }

    /**
     * Whether the sub-report has already been processed.
     */
    private boolean processed = false;

}
