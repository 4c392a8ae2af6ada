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

        TwipRect twipRect = this.getObjectBounds(graphicObject);
        // Objects below the size limit are dropped; modelRect asserts this precondition.
        if (!isLargeEnough(twipRect)) {
            return;
        }

        LMUserData userData = new LMUserData();
        userData.isSet = graphicObject.isSuppressed();
        userData.objectInfo = graphicObject;
        userData.graphicObject = graphicObject;
        userData.bounds = twipRect;
        // Graphic objects are fixed so the line algorithm does not move them.
        this.modelRect(twipRect, userData, null).setFixed(true);
    }

    @Override
    protected boolean canModelObject(IFCMObjectInfo objectInfo) {
        if (!modelSuppressedObjects && objectInfo.isSuppressed()) {
            return false;
        }
        int rotation = 0;
        if (objectInfo instanceof IFCMReportObject) {
            rotation = ((IFCMReportObject)objectInfo).getObjectRotation();
        }
        // Rotated report objects are never modelled; non-report objects count as unrotated.
        if (rotation != 0) {
            return false;
        }

        return true;
    }

    @Override
    protected LayoutUnit modelRect(TwipRect bounds, LMUserData userData, LayoutUnit previousLayoutUnit) {
        CrystalAssert.ASSERT(this.isLargeEnough(bounds),"Object too small to be modelled.");

        if (null != userData) {
            ColourValue contextColour = ColourValue.noColour;
            // userData.objectInfo must be set by the caller whenever userData is non-null.
            IFCMAdornments adornments = userData.objectInfo.getAdornments();
            if (adornments != null) {
                contextColour = ColourValue.fromColor(adornments.getBackColour());
            }

            if (!this.isSubreportModeller()) {
                // Outside a subreport the object's own back colour wins, falling back to the
                // section's back colour.
                userData.colour = pickColour(getSectionData().backColour, contextColour, false, null, null);
            }
            else {
                // In a subreport modeller the inherited and subreport colours win over the section
                // and object colours, in that order, because the selection-formula flag is true.
                userData.colour = pickColour(getSectionData().inheritedColour, getSectionData().subreportColour, true, getSectionData().backColour, contextColour);
            }
        }

        return super.modelRect(bounds, userData, previousLayoutUnit);
    }

    /**
     * Picks the first colour that is set: when isSelectionFormula is true, recordSelectionColour
     * and then reportSelectionColour; otherwise, or if neither is set, contextColour, falling back
     * to blockColour.
     */
    private static ColourValue pickColour(ColourValue blockColour, ColourValue contextColour, boolean isSelectionFormula, ColourValue reportSelectionColour, ColourValue recordSelectionColour) {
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
    protected void modelSubreport(IFCMObjectInfo subreportObject) {
        // Get the subreport page contents.
        IFCMInPlaceSubreportObject subreportObj = (IFCMInPlaceSubreportObject)subreportObject;
        IFCMPage subreportPageContent = subreportObj.getPageContents();

        // Create the subreport section modeller on first use.
        if (null == subreportModeller) {
            subreportModeller = modellersFactory.createSectionModeller(properties, this, lineAlgorithm, modellersFactory);
        }

        ColourValue contextColour = ColourValue.noColour;
        IFCMAdornments adornments = subreportObject.getAdornments();
        if (null != adornments) {
            contextColour = ColourValue.fromColor(adornments.getBackColour());
        }

        // A subreport wider than 75% of the section passes its own back colour down;
        //  a narrower one passes the section's back colour.
        if ((float) subreportObject.getSize().getWidth() / getSectionData().width * 100.0F > 75.0F) {
            subreportModeller.setInheritedColour(contextColour);
        }
        else {
            subreportModeller.setInheritedColour(getSectionData().backColour);
        }

        subreportModeller.setSubreportColour(contextColour);

        // Get each Section in the Subreport.
        for (Iterator subreportSectionIter = subreportPageContent.getChildObjects().iterator(); subreportSectionIter.hasNext();) {
            IFCMObjectInfo subreportSectionObject = (IFCMObjectInfo)subreportSectionIter.next();
            if (!(subreportSectionObject instanceof IFCMSection)) {
                continue;
            }
            IFCMSection subreportSection = (IFCMSection)subreportSectionObject;

            // Model the subreport section on the subreport section modeller.
            subreportModeller.startSection();
            this.beforeSubreportSection();
            subreportModeller.modelSection(subreportSection);
            this.afterSubreportSection();
        }
    }

    @Override
    protected void finishLine() {
        int firstUnplacedElement = lineAlgorithm.getFirstUnplacedElement();
        // Nothing has been added to the line algorithm, so there is no line to finish.
        if (0 == firstUnplacedElement) {
            CrystalAssert.ASSERT(false);
            return;
        }

        CrystalAssert.ASSERT(!this.isSubreportModeller());

        // Run the model to the end before placing elements; placement then starts at element 0
        // from the top of the current line section.
        this.lineAlgorithm.runModel(ILineAlgorithm.ModelStage.MS_GO_TILL_END);
        this.lineAlgorithm.placeElements(0/*startElement*/,getCurrentLineSection().top);
        lineModel.addLines(lineAlgorithm,getSectionData().backColour,getSectionData().width);
        TwipRect modelSectionRect = this.lineAlgorithm.getModelledBounds();
        // The line section height comes from what was actually modelled; the gap below is measured
        // against it.
        getCurrentLineSection().height = modelSectionRect.getHeight();

        // If the section reaches further down than what has been modelled,
        //  grow the current line-model section by the difference.
        int newPageWidth = (getSectionData().top + getSectionData().height) - this.getModelledArea().bottom;
        if (newPageWidth > 0) {
            int adjustment = newPageWidth;
            int start = getCurrentLineSection().top+getCurrentLineSection().height+adjustment;

            lineModel.insertGap(start, adjustment, getSectionData().backColour);
            getCurrentLineSection().height += adjustment;
        }
    }

}
