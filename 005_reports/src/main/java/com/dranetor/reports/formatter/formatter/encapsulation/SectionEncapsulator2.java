package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatNode;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutItemList;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatObject;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPageInfo;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject2;

import org.apache.log4j.Logger;

/**
 * Encapsulator for one formatted page. The page info given to the constructor supplies the page
 * style and is the only Encapsulatable this class writes.
 */
public class SectionEncapsulator2 extends ReportEncapsulator
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.encapsulation");
    protected FormattedPageInfo source = null;
    private final boolean closed = false;

    public SectionEncapsulator2(ReportDefinition reportDefinition, ITslvOutputRecordArchive output, FormattedPageInfo pageInfo) {
        super(reportDefinition, output);
        this.source = pageInfo;
        // This goes through the override below, so the page takes the single slot. The cast throws
        // ClassCastException if the page info is not Encapsulatable.
        this.addEncapsulater((Encapsulatable)pageInfo);
    }

    /**
     * Adds an Encapsulatable object to the list of objects to be encapsulated.
     * The SectionEncapsulator can handle only one Encapsulatable, so this method
     * does nothing after the first Encapsulatable is added.
     * @param encapsulatable The Encapsulatable object to add.
     */
    public void addEncapsulater(Encapsulatable encapsulatable) {
        // Only the first call registers. Once the constructor has added the page, later calls add
        // nothing.
        if (this.encapsulaters.isEmpty()) {
            super.addEncapsulater(encapsulatable);
        }
    }

    /**
     * Returns the type of border to be used for the page.
     * @return The type of border to be used for the page.
     */
    public int getBorderStyle() {
        return this.source.getBorderStyle();
    }

    /**
     * Returns the type of fill to be used for the page.
     * @return The type of fill to be used for the page.
     */
    public int getFillStyle() {
        return this.source.getFillStyle();
    }

    /**
     * Returns true if the page should have a border.
     * @return true if the page should have a border.
     */
    public boolean hasBorder() {
        return this.source.hasBorder();
    }

    /**
     * Returns the maximum width of a Section on the page.
     *
     * @return The maximum width of a Section on the page.
     */
    public int getMaxWidth() {
        // The page's own width stands for the widest a section can be.
        return this.source.getSize().getWidth();
    }

    /**
     * Write out the section to the data stream.
     * @exception EncapsulationException If there is a problem writing.
     */
    public void writeReport() throws EncapsulationException {
        super.writeReport();
    }

    /**
     * Builds a text listing of the sections on the page and their report objects.
     * @return the listing
     */

    private String describeSections() {
        String newline = new String("\n");
        new String();
        new String();
        new String();
        String result = new String();

        // Describe the sections on the page
        int sectionNumber = 0;
        // Only direct children that are LayoutItemLists are walked, and each of their children
        // counts as one section. Other nodes are skipped and not counted.
        int nodeCount = this.source.getChildCount();
        for (int nodeIndex = 0; nodeIndex < nodeCount; ++nodeIndex) {
            FormatNode node = this.source.getChild(nodeIndex);
            if (node instanceof LayoutItemList) {
                LayoutItemList sectionList;
                sectionList = (LayoutItemList)node;
                int sectionCount = sectionList.getChildCount();
                for(int sectionIndex=0; sectionIndex < sectionCount; sectionIndex++) {
                    result += "=============================\n";
                    // the section type shows the section number when no type matches
                    String sectionType = String.valueOf(sectionNumber++);
                    result += "SectionNumber = " + sectionType + newline;
                    FormatNode section;
                    section = sectionList.getChild(sectionIndex);
                    PageKey key = section.getPageKey(true);
                    result += "SectionType = ";
                    // The first matching test wins, so a key that answers true to several tests is
                    // reported under the earliest one.
                    if (key.isPageHeader())
                    {
                        sectionType = "isPageHeaderSection";
                    }
                    else if (key.isPageFooter())
                    {
                        sectionType = "isPageFooterSection";
                    }
                    else if (key.isReportHeader())
                    {
                        sectionType = "isReportHeaderSection";
                    }
                    else if (key.isReportFooter())
                    {
                        sectionType = "isReportFooterSection";
                    }
                    else if (key.isGroupHeader())
                    {
                        sectionType = "isGroupHeaderSection";
                    }
                    else if (key.isGroupFooter())
                    {
                        sectionType = "isGroupFooterSection";
                    }
                    else if (key.isDetail())
                    {
                        sectionType = "isDetailSection";
                    }
                    result += sectionType + newline;
                    result += "PrintOrderRecNum = " + key.getPrintOrderRecordNumber() + newline;
                    result += "SectionWidth = " + section.getSize().getWidth() + newline;
                    result += "SectionHeight = " + section.getSize().getHeight() + newline;
                    // Report objects are listed only for sections that are LayoutItemLists
                    // themselves. Other sections get just their number, type, print order and size
                    // lines.
                    if (section instanceof LayoutItemList)
                    {
                       LayoutItemList objectList = (LayoutItemList)section;
                       result += this.describeObjects(objectList);
                       result += newline;
                    }
           } // end for - sections in the list
       } // end if - is LayoutItemList
    } // end for - nodes on the page
    // The section count is known only after the walk, so the header is put in front of the body
    // here.
    result = "NumSectionsInPage = " + sectionNumber + newline + newline + result;
    return result;
}
    /**
     * Builds a text listing of the report objects in a section.
     * @param objectList the section's items
     * @return the listing
     */

private String describeObjects(LayoutItemList objectList)
{
int recSize;
int objectIndex;
String newline = new String("\n");
new String();
new String();
new String();
int objectCount = objectList.getChildCount();
// The count covers every child, but only FormatObjects whose report object is a ReportObject2 get
// type and size lines. Any other child shows only its index.
String result = "NumReportObjects = " + objectCount + newline;
new String();
result += "----------------------------\n";
for(objectIndex = 0; objectIndex < objectCount; ++objectIndex)
       {
        FormatNode node = objectList.getChild(objectIndex);
        // here we want the RO listing
        result += "formattedReportObjectNumberInSection = " + objectIndex + newline;
        if (node instanceof FormatObject)
        {
            FormatObject formatObject = (FormatObject)node;
            Object reportObject = ((FormatObject)formatObject).getReportObject();
            if (reportObject instanceof ReportObject2)
            {
                ReportObject2 definition = (ReportObject2)reportObject;
                // "Other" remains when none of the three tests match. Grid is tested before
                // analysis and field, so the first match wins.
                String objectType = "Other";
                result += "ReportObjectType = ";
                if (definition.isGridObject())
                {
                    objectType = "isFormattedGridObject";
                }
                else if (definition.isAnalysisObject())
                {
                   objectType = "isFormattedAnalysisObject";
                }
                else if (definition.isFieldObject())
                {
                    objectType = "isFormattedField";
                }
                result += objectType + newline;
                result += "ReportObjectWidth = " + formatObject.getSize().getWidth() + newline;
                result += "ReportObjectHeight = " + formatObject.getSize().getHeight() + newline;
                // The formatted object's rec bounds are listed next to the definition's own rec
                // width and height that follow.
                result += "ReportObjectRecWidth = " + formatObject.getRecBounds().width() + newline;
                result += "ReportObjectRecHeight = " + formatObject.getRecBounds().height() + newline;
                // This is the same object as reportObject above, fetched and cast again.
                ReportObject2 recDefinition = (ReportObject2)((FormatObject)formatObject).getReportObject();
                recSize = recDefinition.getRecWidth();
                result += "RDReportObjectRecWidth = " + recSize + newline;
                recSize = recDefinition.getRecHeight();
                result += "RDReportObjectRecHeight = " + recSize + newline;
            }
         }
    }
    return(result);
}

}
