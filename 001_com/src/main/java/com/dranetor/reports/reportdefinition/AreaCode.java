package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

/**
 * Identifies the position of an area: its area pair code and whether it is
 * the header or the footer of the pair. Instances are immutable.
 * @see AreaPairCode
 */
public final class AreaCode implements Comparable {
    /**
     * Pre defined area codes for convenience
     */
    public static final AreaCode reportHeader = new AreaCode(AreaPairKind.report, 0, true);
    /**
     * Each constant is at group level 0.
     */
    public static final AreaCode reportFooter = new AreaCode(AreaPairKind.report, 0, false);
    public static final AreaCode pageHeader = new AreaCode(AreaPairKind.page, 0, true);
    public static final AreaCode pageFooter = new AreaCode(AreaPairKind.page, 0, false);
    public static final AreaCode groupHeader = new AreaCode(AreaPairKind.group, 0, true);
    public static final AreaCode groupFooter = new AreaCode(AreaPairKind.group, 0, false);
    /**
     * The detail area is built as the header of its pair.
     */
    public static final AreaCode detailArea = new AreaCode(AreaPairKind.detail, 0, true);

    
    private final AreaPairCode areaPairCode;
    private final boolean header;

    /**
     * Convenience constructor
     * @param areaPairKind - the kind of the area pair
     * @see AreaPairKind
     * @param groupLevel - the group level of the area pair
     * @param header true if the area is the header of the area pair
     * @see AreaPairCode
     */
    public AreaCode(AreaPairKind areaPairKind, int groupLevel, boolean header) {
        this(new AreaPairCode(areaPairKind, groupLevel), header);
    }

    /**
     * Constructor
     * @param areaPairCode - Represents the first part of the unique identifier 
     * @param header true if the area is the header area
     * @see AreaPairCode
     */
    public AreaCode(AreaPairCode areaPairCode, boolean header) {
        this.areaPairCode = areaPairCode;
        this.header = header;
    }

    /**
     * Internal function defined because equals is declared.
     * @return the hash code for this object
     */
    @Override
    public int hashCode() {
        // This matches equals, which compares the pair code and the header flag. A header adds 1
        // to the pair code's hash times 17.
        return this.areaPairCode.hashCode() * 17 + (this.header ? 1 : 0);
    }

    /**
     * Returns true if the areaCode in parameter represents the same area as this area.
     * @param obj
     * @return true if the areaCode in parameter represents the same area as this area.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Comparing classes means only another AreaCode can be equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        AreaCode code = (AreaCode) obj;

        return this.areaPairCode.equals(code.areaPairCode)
                && this.header == code.header;
    }

    /**
     * Compares the current area to the area parameter is rendering order.
     * @param other
     * @return -1 if other should be rendered after this area.
     * <br>  0 if 'this' is the same area
     * <br> +1 if other should be rendered before this area.
     */
    @Override
    public int compareTo(Object other) {
        // A non-AreaCode argument throws ClassCastException.
        final AreaCode otherPos = (AreaCode) other;

        // first check if headers vs. footer
        if (this.header != otherPos.header) {
            // Every header sorts before every footer, whatever the pair codes.
            return this.header ? -1 : 1;
        }

        // among headers of different kinds, the report header comes first
        if (this.header
                && this.areaPairCode.getKind() != otherPos.getAreaPairKind()) {
            // The report-first rule applies to headers of different kinds only. Two report headers
            // fall through to the pair code comparison.
            if (this.areaPairCode.getKind() == AreaPairKind.report) {
                return -1;
            }
            if (otherPos.getAreaPairKind() == AreaPairKind.report) {
                return 1;
            }
        }

        // next compare the area pair codes
        int result = this.areaPairCode.compareTo(otherPos.areaPairCode);

        // invert for footers
        if (!this.header) {
            // Footers use the reverse of the pair code order, so they close in mirror order of the
            // headers. If header X sorts before header Y, footer Y sorts before footer X.
            result *= -1;
        }

        return result;
    }

    /**
     * Returns the label of this area, as a text representation
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("AreaCode:<");

        String text;
        switch (getAreaPairKind()) {
        case page:
            text = this.header ? "PH" : "PF";
            break;
        case report:
            text = this.header ? "RH" : "RF";
            break;
        case group:
            // Group labels are one-based, so level 0 prints as GH1 or GF1.
            text = this.header ? "GH" + (getGroupLevel() + 1) : "GF"
                    + (getGroupLevel() + 1);
            break;
        case detail:
            text = "D";
            break;
        default:
            // Any other kind prints as "?" instead of failing.
            text = "?";
            break;
        }
        buffer.append(text);
        buffer.append(">");
        return buffer.toString();
    }

    /**
     * Returns this instance's areaPairCode
     * @see AreaPairCode
     */
    public AreaPairCode getAreaPairCode() {
        return areaPairCode;
    }

    /**
     * Determines if the area is the header of the area pair.
     */
    /**
     * True for the bottom area of a pair (a footer).
     */
    public boolean isBottom() {
        return !isHeader();
    }

    public boolean isHeader() {
        return header;
    }

    /**
     * Determines if the area is the header of the report.
     */
    public boolean isReportHeader() {
        return isReport() && header;
    }

    /**
     * Determines if the area is the footer of the report.
     */
    public boolean isReportFooter() {
        return isReport() && !header;
    }

    /**
     * Determines if the area is the header of the group area pair.
     */
    public boolean isGroupHeader() {
        return isGroup() && header;
    }

    /**
     * Determines if the area is the footer of the group area pair.
     */
    public boolean isGroupFooter() {
        return isGroup() && !header;
    }

    /**
     * Determines if the area is the header of the page area pair.
     */
    public boolean isPageHeader() {
        return isPage() && header;
    }

    /**
     * Determines if the area is the footer of the page area pair.
     */
    public boolean isPageFooter() {
        return isPage() && !header;
    }

    /**
     * Returns the kind of the area pair that owns this area.
     * @see AreaPairKind
     */
    public AreaPairKind getAreaPairKind() {
        return areaPairCode.getKind();
    }

    /**
     * Returns this area's area pair's group level.
     * @see AreaPairCode::getGroupLevel
     */
    public int getGroupLevel() {
        return areaPairCode.getGroupIndex();
    }

    /**
     * Determines if the area is a part of the report area pair
     * @see AreaPair
     */
    public boolean isReport() {
        return areaPairCode.isReport();
    }

    /**
     * Determines if the area is a part of any group area pair
     */
    public boolean isGroup() {
        return areaPairCode.isGroup();
    }

    /**
     * Determines if the area is a part of any page area pair
     */
    public boolean isPage() {
        return areaPairCode.isPage();
    }

    /**
     * Determines if the area is a part of any detail area pair.
     */
    public boolean isDetail() {
        return areaPairCode.isDetail();
    }

    /**
     * Writes this instance of an areaCode to the specified archive
     * @param tslvArchive - is the archive written to.
     * @exception SaveLoadException
     * @exception ArchiveException 
     */
    public void writeToArchive(ITslvOutputRecordArchive tslvArchive)
            throws SaveLoadException, ArchiveException {

        // The order must match readFromArchive: pair code first, then the header flag.
        tslvArchive.startRecord(8406, 3072, 1);

        areaPairCode.saveRecord(tslvArchive);
        tslvArchive.storeBoolean(header);

        tslvArchive.endRecord();
    } // end function writeToArchive

    /**
     * Static function that is used to retrieve an AreaCode instance from an archive.
     * @param tslvArchive
     * @exception SaveLoadException
     * @exception ArchiveException
     */
    public static AreaCode readFromArchive(ITslvInputRecordArchive tslvArchive)
            throws SaveLoadException, ArchiveException {
        tslvArchive.loadNextRecord(8406, 3072, 8001);
        final AreaPairCode areaPairCode = AreaPairCode.loadRecord(tslvArchive); // read areaPairCode
        final boolean header = tslvArchive.loadBoolean();

        // Skipping the rest lets the record carry trailing data this reader ignores.
        tslvArchive.skipRestOfRecord();
        return new AreaCode(areaPairCode, header);
    }

    /**
     * Used to save an archive.
     * @param archive
     * @param code
     * @exception SaveLoadException
     * @exception ArchiveException
     */
    public static void writeToArchive(IOutputArchive archive, AreaCode code)
            throws SaveLoadException, ArchiveException {
        // This plain archive has no record framing. The order (pair code, then header flag) must
        // match readFromArchive(IInputArchive).
        AreaPairCode.store(archive, code.getAreaPairCode());
        archive.storeBoolean(code.header);
    }

    /**
     * Used to load an areaCode from an archive.
     * @param archive
     * @exception SaveLoadException
     * @exception ArchiveException
     */
    public static AreaCode readFromArchive(IInputArchive archive)
            throws SaveLoadException, ArchiveException {
        final AreaPairCode areaPairCode = AreaPairCode.read(archive);
        // The pair code is read on the line above, so the boolean that follows it in the archive
        // is read second, as the writer stores it.
        return new AreaCode(areaPairCode, archive.loadBoolean());
    }

}
