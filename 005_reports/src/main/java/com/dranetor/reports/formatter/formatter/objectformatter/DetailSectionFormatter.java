/*
 * Formats a detail or page section. The constructor rejects a fixed section height that exceeds
 * the height available in the format context. formatNextNode builds a fresh format context from
 * the parent context, wraps it in a page or detail section box and formats that box as a child.
 * shouldFormat decides for each page position whether the section appears: page sections appear
 * only on pages that are neither first nor last, and other sections appear only where the position
 * is in the details.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.FormatterException;

class DetailSectionFormatter extends SectionFormatter
{
    /**
     * Section definition; formatNextNode has a local boolean with the same name, so it reaches
     * this field through this.section.
     */
    private final com.dranetor.reports.reportdefinition.SectionDefinition section;

    public DetailSectionFormatter(
        ObjectFormatterContext container,
        FormatContext formatContext,
        com.dranetor.reports.reportdefinition.SectionDefinition sectionFormat) throws FormatterException
    {

        super(container, formatContext, sectionFormat.getSectionSpec());

        this.section = sectionFormat;

        // A height of 0 or less counts as no fixed height and skips the check; for example, height
        // 300 with 200 available throws detailHeightTooLarge.
        if (hasHeight() && section.getHeight() > formatContext.getAvailableHeight())
            throw new FormatterException(FormatterResources.getFactory(), "detailHeightTooLarge");
    }

    private boolean hasHeight()
    {
        return section.getHeight() > 0;
    }

    protected FormatNode formatNextNode(PageKey pageKey, NodeListEnumerator nodeListEnum) throws FormatterException
    {
        finished = false;
        // True when the current node has no start position yet, meaning the section is being
        // started rather than continued; only then are the parent's section format state and fits
        // flag passed on, otherwise null and false are passed.
        boolean section = currentNode.getStartPosition(false) == null;
        FormatState2 sectionFormatState =
            section ? parentContext.sectionFormatState : null;
        boolean sectionFits = parentContext.sectionFits() && section;
        FormatNode node;
        FormatContext formatContext =
            new FormatContext(
                parentContext.reportContext,
                getSectionSpec(),
                parentContext.pageContext,
                parentContext.groupContext,
                parentContext.parentNode,
                sectionFormatState,
                null, sectionFits,
                parentContext.layoutOptions,
                parentContext.renderOptions);

        SectionBox fss;
        // Page sections get a PageSectionBox with no height, while other sections get a
        // DetailSectionBox that carries the section's fixed height.
        if (this.section.isPageSection())
        {
            fss =
                new PageSectionBox(container, formatContext, this.section.getAreaCode(), this.section.getSectionNumber());
        }
        else
        {
            fss =
                new DetailSectionBox(
                    container,
                    formatContext,
                    this.section.getAreaCode(),
                    this.section.getSectionNumber(),
                    this.section.getHeight());
        }

        node = formatChild(fss, nodeListEnum);
        return node;
    }

    /**
     * Returns whether this section is formatted at the given position.
     * Page sections are not formatted on the first or last page.
     */
    protected boolean shouldFormat(PageKey pagePosition)
        throws FormatterException
    {
        // The base class check can veto formatting first; the page-section and detail rules apply
        // only after it passes.
        if (!super.shouldFormat(pagePosition))
            return false;
        boolean result;
        if (section.isPageSection())
        {
            // On the first or last page the position is asserted not to be in a header section,
            // and then the page section is skipped.
            if (pagePosition.isFirstPage() || pagePosition.isLastPage())
            {
                //Firstpage, Lastpage
                com.jalrolor.reports.common.asserts.CrystalAssert.check(!pagePosition.getSectionCode().getIsHeader(),
                        "Failed Assert: !dataPosition.getSectionCode().getIsHeader ()");
                result = false;
            }
            else
            {
                result = true;
            }
        }
        else
        {
            result = pagePosition.isInDetails();
        }
        return result;
    }

    protected void updateLayout(boolean doLayout)
    {
        // Not relevant for this class
    }
}
