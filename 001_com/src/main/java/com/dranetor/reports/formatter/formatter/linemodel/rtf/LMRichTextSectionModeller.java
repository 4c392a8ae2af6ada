/*
 * Builds the line model of one report section for rich-text output. Each graphic object becomes a
 * laid-out rectangle that starts its own line. Rotated objects are skipped, and so are suppressed
 * ones unless includeSuppressed is set. In-place subreports are modelled section by section on a
 * child modeller whose lines are merged back into this one. Each rectangle gets a background
 * colour chosen from section, object, inherited and subreport colours. finishSection runs the line
 * algorithm to the end, places its lines on the page and pads with an extra line when the section
 * is taller than what was modelled.
 */
package com.dranetor.reports.formatter.formatter.linemodel.rtf;

import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMInPlaceSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller;
import com.dranetor.reports.formatter.formatter.linemodel.ILMModellersFactory;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.ILineAlgorithm;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.LayoutUnit;

import java.util.Iterator;
import java.util.Properties;

public class LMRichTextSectionModeller extends AbstractLMSectionModeller {
    public LMRichTextSectionModeller(Properties properties, AbstractLMSectionModeller parentSectionModeller, ILineAlgorithm lineAlgorithm, ILMModellersFactory lineModelObjectFactory) {
        super(properties, parentSectionModeller, lineAlgorithm, lineModelObjectFactory);
    }

    @Override
    protected void modelGraphicObject(IFCMGraphicObject graphicObject) {
        LayoutUnit y = null;

        TwipRect twipRect = this.getObjectRect(graphicObject);
        // Objects below the size limit are dropped; layoutRect asserts this precondition.
        if (!fitsMinimumSize(twipRect)) {
            return;
        }

        LMUserData userData = new LMUserData();
        userData.suppressed = graphicObject.isSuppressed();
        userData.objectInfo = graphicObject;
        userData.graphicObject = graphicObject;
        userData.bounds = twipRect;
        // Passing no previous unit and marking the unit as a line start puts every graphic object
        // at the beginning of its own line.
        this.layoutRect(twipRect, userData, null).setStartsLine(true);
    }

    @Override
    protected boolean shouldModelObject(IFCMObjectInfo objectInfo) {
        if (!includeSuppressed && objectInfo.isSuppressed()) {
            return false;
        }
        int rotation = 0;
        if (objectInfo instanceof IFCMReportObject) {
            rotation = ((IFCMReportObject)objectInfo).getObjectRotation();
        }
        // Any non-zero rotation, such as 90, excludes the object. Objects that are not report
        // objects keep rotation 0 and pass this check.
        if (rotation != 0) {
            return false;
        }

        return true;
    }

    @Override
    protected LayoutUnit layoutRect(TwipRect bounds, LMUserData userData, LayoutUnit previousLayoutUnit) {
        // Callers such as modelGraphicObject check fitsMinimumSize first, so this only fires for a
        // caller that skipped that check.
        CrystalAssert.ASSERT(this.fitsMinimumSize(bounds),"Object too small to be modelled.");

        // With null userData no colour is chosen and the rectangle is laid out as is.
        if (null != userData) {
            ColourValue contextColour = ColourValue.noColour;
            IFCMAdornments adornments = userData.objectInfo.getAdornments();
            if (adornments != null) {
                contextColour = ColourValue.fromColor(adornments.getBackColour());
            }

            // At top level the object's own back colour wins, and the section background is the
            // fallback.
            if (!this.hasParent()) {
                userData.backgroundColour = pickColour(getSectionInfo().backgroundColour, contextColour, false, null, null);
            }
            else {
                // Inside a subreport the colours are tried in this order: the object's back
                // colour, the section background, the subreport colour, then the inherited colour.
                // For example, an object with no back colour in a section with no background takes
                // the subreport colour, if that is set.
                userData.backgroundColour = pickColour(getInheritedColour(), getSubreportColour(), true, getSectionInfo().backgroundColour, contextColour);
            }
        }

        return super.layoutRect(bounds, userData, previousLayoutUnit);
    }

    /**
     * Picks the first colour that is set: when isSelectionFormula is true, recordSelectionColour
     * and then reportSelectionColour; otherwise, or if neither is set, contextColour, falling back
     * to blockColour.
     */
    private static ColourValue pickColour(ColourValue blockColour, ColourValue contextColour, boolean isSelectionFormula, ColourValue reportSelectionColour, ColourValue recordSelectionColour) {
        // Colours count as unset only when they are the same reference as ColourValue.noColour.
        if (isSelectionFormula) {
            if (ColourValue.noColour != recordSelectionColour) {
                return recordSelectionColour;
            }
            if (ColourValue.noColour != reportSelectionColour) {
                return reportSelectionColour;
            }
        }
        if (ColourValue.noColour == contextColour) {
            return blockColour;
        }
        return contextColour;
    }

    @Override
    protected void modelInPlaceSubreport(IFCMObjectInfo subreportObject) {
        // Get the subreport page contents.
        IFCMInPlaceSubreportObject subreportObj = (IFCMInPlaceSubreportObject)subreportObject;
        IFCMPage subreportPageContent = subreportObj.getPageContents();

        // Create the subreport section modeller on first use.
        if (null == subModeller) {
            // The child modeller is created once and reused for every later subreport this
            // modeller meets.
            subModeller = modellersFactory.createSectionModeller(properties, this, lineAlgorithm, modellersFactory);
        }

        ColourValue contextColour = ColourValue.noColour;
        IFCMAdornments adornments = subreportObject.getAdornments();
        if (null != adornments) {
            contextColour = ColourValue.fromColor(adornments.getBackColour());
        }

        // A subreport wider than 75% of the section passes its own back colour down;
        //  a narrower one passes the section's back colour.
        if ((float) subreportObject.getSize().getWidth() / getSectionInfo().width * 100.0F > 75.0F) {
            subModeller.setInheritedColour(contextColour);
        }
        else {
            subModeller.setInheritedColour(getSectionInfo().backgroundColour);
        }

        // The subreport colour is the subreport's back colour, or noColour when it has no
        // adornments.
        subModeller.setSubreportColour(contextColour);

        // Get each Section in the Subreport.
        for (Iterator subreportSectionIter = subreportPageContent.getChildObjects().iterator(); subreportSectionIter.hasNext();) {
            IFCMObjectInfo subreportSectionObject = (IFCMObjectInfo)subreportSectionIter.next();
            // Only section children are modelled; other page-content objects are ignored.
            if (!(subreportSectionObject instanceof IFCMSection)) {
                continue;
            }
            IFCMSection subreportSection = (IFCMSection)subreportSectionObject;

            // Model the subreport section on the subreport section modeller.
            subModeller.reset();
            this.initSubModeller();
            subModeller.modelSection(subreportSection);
            this.mergeSubModeller();
        }
    }

    @Override
    protected void finishSection() {
        int unitCount = lineAlgorithm.getUnitCount();
        // An empty model adds nothing to the page and leaves lastHeight unchanged.
        if (0 == unitCount) {
            CrystalAssert.ASSERT(false);
            return;
        }

        // Only a top-level modeller finishes a section; child modellers are merged through
        // mergeSubModeller instead.
        CrystalAssert.ASSERT(!this.hasParent());

        // Run the model to the end before the lines are shifted down to the section offset and
        // handed to the page lines.
        this.lineAlgorithm.runStage(ILineAlgorithm.ModelStage.MS_GO_TILL_END);
        this.lineAlgorithm.shiftLines(0, getModellingAttributes().offsetTop);
        pageLines.addAlgorithmLines(lineAlgorithm,getSectionInfo().backgroundColour,getSectionInfo().width);
        TwipRect modelSectionRect = this.lineAlgorithm.getFinalBounds();
        // lastHeight records the modelled height and is used below to place the padding line.
        getModellingAttributes().lastHeight = modelSectionRect.getHeight();

        // If the section reaches further down than what has been modelled,
        //  grow the current line-model section by the difference.
        int newPageWidth = (getSectionInfo().top + getSectionInfo().height) - this.getMaxBottom();
        // Zero or a negative difference means the model already reaches the section bottom, so no
        // padding line is added.
        if (newPageWidth > 0) {
            int adjustment = newPageWidth;
            int start = getModellingAttributes().offsetTop + getModellingAttributes().lastHeight + adjustment;

            pageLines.addLine(start, adjustment, getSectionInfo().backgroundColour);
            getModellingAttributes().lastHeight += adjustment;
        }
    }

}
