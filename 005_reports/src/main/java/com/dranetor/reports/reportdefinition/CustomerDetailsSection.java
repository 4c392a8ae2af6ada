/*
 * Defines a details-area section that stores itself as an opening record holding the section's own
 * settings, then its objects, then an empty closing record, and loadSection reads that same layout
 * back. The document's row spacing can override its page height, and it never reports itself
 * suppressed. Its labels come from localized messages, and createFields can seed it with two
 * database field elements from the Customer table.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.format.AreaKind;

class CustomerDetailsSection extends ObjectSource
{
    /**
     * Only loadSection uses this constructor; it marks the inherited section format as a primary
     * details area before readFrom fills in the rest from the stream.
     */
    private CustomerDetailsSection() {
        this.sectionFormat.setAreaKind(AreaKind.DETAILS);
        this.sectionFormat.setPrimary(true);
    }
    
    /**
     * Builds the section from a details area pair that also carries n, and attaches it to the
     * owning area.
     */
    CustomerDetailsSection(final int n, final Area area) {
        super(new AreaPair2(AreaKind.DETAILS, 0, true, n), area);
    }
    
    /**
     * Creates a new details section for n under the same owner; nothing but the owner is passed
     * over from this section.
     */
    ObjectSource createSectionAt(final int n) {
        final CustomerDetailsSection customerDetailsSection = new CustomerDetailsSection(n, this.owner);
        return customerDetailsSection;
    }
    
    void writeSection(final ITslvOutputRecordArchive reportEventListener, final ReportDocument reportDocument) throws ReportException, ReadException {
        // The settings record is closed before the objects are written, so each object follows as
        // its own data; readFrom expects this exact order.
        reportEventListener.startRecord(149, 1792, 4);
        super.writeSection(reportEventListener, reportDocument);
        reportEventListener.endRecord();
        super.writeObjects(reportEventListener, reportDocument);
        // An empty closing record marks the end of the section's objects; readFrom loads it by the
        // same number before returning.
        reportEventListener.startRecord(150, 1792, 0);
        reportEventListener.endRecord();
    }
    
    static ObjectSource loadSection(final ITslvInputRecordArchive reportInputStream, final ReportDocument reportDocument, final Area area) throws ReportException, ReadException {
        final CustomerDetailsSection customerDetailsSection = new CustomerDetailsSection();
        customerDetailsSection.readFrom(reportInputStream, reportDocument, area);
        return customerDetailsSection;
    }
    
    void readFrom(final ITslvInputRecordArchive reportInputStream, final ReportDocument reportDocument, final Area owner) throws ReportException, ReadException {
        this.owner = owner;
        // A null owner fails this check before any bytes are read from the stream.
        CrystalAssert.check(owner != null);
        super.readSection(reportInputStream, reportDocument);
        // Discards any header bytes readSection did not consume, so a longer settings record still
        // leaves the stream at the first object.
        reportInputStream.skipRestOfRecord();
        super.readObjects(reportInputStream, reportDocument);
        reportInputStream.loadRecord(150, 1792, 101);
        reportInputStream.skipRestOfRecord();
    }
    
    public int getPageHeight() {
        final ReportDocument document = this.getDocument();
        CrystalAssert.check(document != null);
        // The inherited height is used when the printing direction is the zero instance or the row
        // spacing is 0. Otherwise the row spacing wins: a spacing of 360 returns 360 whatever the
        // section's own height.
        if (document.getPrintingDirection() == FieldSortOrder.ZERO_INSTANCE) {
            return super.getPageHeight();
        }
        final DetailPrintingOptions sortingMode = document.getSortingMode();
        if (sortingMode.getRowSpacing() == 0) {
            return super.getPageHeight();
        }
        return sortingMode.getRowSpacing();
    }
    
    /**
     * Both arguments are ignored, so a details section is never treated as suppressed.
     */
    boolean isSuppressed(final int n, final int n2) {
        return false;
    }
    
    boolean isBlank() {
        return !this.isLocked() && !this.isVisibleInAnyView();
    }
    
    String formatName(final String s) {
        final String s2 = s;
        // The caller's name is passed as the message argument of the localized details
        // description.
        return ReportDefinitionResources.loadMessage(this.getDocument().getLocale(), "SECLDESCDETAILS", this.messageArgs(s2));
    }
    
    public String getPrefix() {
        return this.getName();
    }
    
    public String getKindName() {
        // Passes null to messageArgs, unlike formatName, so no section name goes into the
        // abbreviation.
        return ReportDefinitionResources.loadMessage(this.getDocument().getLocale(), "SECABBRDETAILS", this.messageArgs(null));
    }
    
    /**
     * The field manager must be a FormulaSerializer or the cast throws. Each element is built in
     * its own try, so a missing Customer Name field does not stop Customer ID. Both elements sit
     * at top 0 with height 226; the name spans 840 to 6456 and the ID starts at 7080, leaving a
     * gap of 624. The method returns true even when both lookups fail, and those failures are only
     * logged.
     */
    public boolean createFields() {
        final FormulaSerializer formulaSerializer = (FormulaSerializer)this.getDocument().getFieldManager();
        try {
            final LayoutElement layoutElement = new LayoutElement(this, formulaSerializer.getDatabaseFieldByTable("Customer Name", "Customer"), null, Color.blue, true);
            layoutElement.setHeight(226);
            layoutElement.setWidth(5616);
            layoutElement.setLeft(840);
            layoutElement.setTop(0);
            this.objects.add(layoutElement);
        }
        catch (ReportDefinitionException ex) {
            com.dranetor.reports.reportdefinition.ObjectSource.logger.error("Failed to create field object for Customer Name");
        }
        try {
            final LayoutElement layoutElement2 = new LayoutElement(this, formulaSerializer.getDatabaseFieldByTable("Customer ID", "Customer"), null, Color.green, true);
            layoutElement2.setHeight(226);
            layoutElement2.setWidth(1123);
            layoutElement2.setLeft(7080);
            layoutElement2.setTop(0);
            this.objects.add(layoutElement2);
        }
        catch (ReportDefinitionException ex2) {
            com.dranetor.reports.reportdefinition.ObjectSource.logger.error("Failed to create field object for Customer ID");
        }
        return true;
    }
}
