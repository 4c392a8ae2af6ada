package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

/**
 * Identifies the position of a section: the code of its area and its number within the area.
 * Instances are immutable. Sections sort as their areas do, and by number within one area.
 * @see AreaCode
 */
public final class SectionCode implements Comparable {

    /**
     * The first section of the page header, the section a new Section stands for until it is
     * placed.
     */
    public static final SectionCode pageHeaderSection = new SectionCode(AreaCode.pageHeader, 0);

    /**
     * The code of no section: an area of unknown kind. Section instances that only bound a range
     * of positions carry it.
     */
    public static final SectionCode NONE = new SectionCode(new AreaCode(AreaPairKind.unknown, 0, true), 0);

    /**
     * The first section of each area, shared so that positions made from them can be compared by
     * identity (the data processor tests getSectionCode() == ... against them).
     */
    public static final SectionCode FIRST_REPORT_HEADER_SECTION_CODE = new SectionCode(AreaCode.reportHeader, 0);
    public static final SectionCode FIRST_REPORT_FOOTER_SECTION_CODE = new SectionCode(AreaCode.reportFooter, 0);
    public static final SectionCode FIRST_PAGE_FOOTER_SECTION_CODE = new SectionCode(AreaCode.pageFooter, 0);
    public static final SectionCode FIRST_GROUP1_HEADER_SECTION_CODE = new SectionCode(AreaCode.groupHeader, 0);
    public static final SectionCode FIRST_DETAIL_SECTION_CODE = new SectionCode(AreaCode.detailArea, 0);

    private final AreaCode areaCode;
    private final int sectionNumber;

    public SectionCode(AreaCode areaCode, int sectionNumber) {
        this.areaCode = areaCode;
        this.sectionNumber = sectionNumber;
    }

    public SectionCode(AreaPairKind areaPairKind, int groupLevel, boolean header, int sectionNumber) {
        this(new AreaCode(areaPairKind, groupLevel, header), sectionNumber);
    }

    @Override
    public int hashCode() {
        return 17 * this.areaCode.hashCode() + this.sectionNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SectionCode)) {
            return false;
        }
        SectionCode other = (SectionCode) obj;
        return this.sectionNumber == other.sectionNumber && this.areaCode.equals(other.areaCode);
    }

    @Override
    public int compareTo(Object other) {
        SectionCode otherCode = (SectionCode) other;
        int result = this.areaCode.compareTo(otherCode.areaCode);
        if (result != 0) {
            return result;
        }
        return this.sectionNumber < otherCode.sectionNumber ? -1 : (this.sectionNumber == otherCode.sectionNumber ? 0 : 1);
    }

    /**
     * @return the label of the area followed by the letter of the section, e.g. "GH1b".
     */
    @Override
    public String toString() {
        return this.areaCode.toString() + toLetterLabel(this.sectionNumber, false);
    }

    /**
     * The letter label of a section number: 0 is "a", 25 is "z", 26 is "aa", 27 is "ab", and so on.
     */
    public static String toLetterLabel(int sectionNumber, boolean upperCase) {
        char base = upperCase ? 'A' : 'a';
        StringBuilder label = new StringBuilder();
        int n = sectionNumber;
        do {
            label.insert(0, (char) (base + n % 26));
            n = n / 26 - 1;
        } while (n >= 0);
        return label.toString();
    }

    public AreaCode getArea() {
        return this.areaCode;
    }

    public int getSectionNumber() {
        return this.sectionNumber;
    }

    public AreaPairKind getAreaPairKind() {
        return this.areaCode.getAreaPairKind();
    }

    public AreaPairKind getKind() {
        return this.areaCode.getAreaPairKind();
    }

    public boolean isHeader() {
        return this.areaCode.isHeader();
    }

    public boolean isFooter() {
        return !this.areaCode.isHeader();
    }

    /**
     * @return the zero-based group level of a group section, 0 for other sections.
     */
    public int getGroupLevel() {
        return this.areaCode.getGroupLevel();
    }

    public int getGroupIndex() {
        return this.areaCode.getGroupLevel();
    }

    public int getGroupNumber() {
        return this.areaCode.getGroupLevel();
    }

    public boolean isReportArea() {
        return this.areaCode.isReport();
    }

    public boolean isGroupArea() {
        return this.areaCode.isGroup();
    }

    public boolean isDetailArea() {
        return this.areaCode.isDetail();
    }

    public boolean isPageHeaderArea() {
        return this.areaCode.isPageHeader();
    }

    public AreaCode getAreaCode() {
        return this.areaCode;
    }

    /**
     * @return true if both codes name the same area, whatever their section numbers.
     */
    public boolean matches(SectionCode other) {
        return other != null && this.areaCode.equals(other.areaCode);
    }

    public boolean isGroupSection() {
        return this.areaCode.isGroup();
    }

    public boolean isHeaderSection() {
        return this.areaCode.isHeader() && !this.areaCode.isDetail() && !isBlank();
    }

    public boolean isFooterSection() {
        return !this.areaCode.isHeader();
    }

    public boolean isDetailSection() {
        return this.areaCode.isDetail();
    }

    public boolean isPageFooterSection() {
        return this.areaCode.isPageFooter();
    }

    /**
     * @return true for the report footer, the section that holds the grand summaries.
     */
    public boolean isSummarySection() {
        return this.areaCode.isReportFooter();
    }

    /**
     * @return true for the page header and footer, which are printed again on every page.
     */
    public boolean isRepeating() {
        return this.areaCode.isPage();
    }

    /**
     * @return true for the code of no section (area of unknown kind).
     */
    public boolean isBlank() {
        return this.areaCode.getAreaPairKind() == AreaPairKind.unknown;
    }

    /**
     * Every real section is formatted and may be suppressed; the blank code is neither.
     */
    public boolean isFormatted() {
        return !isBlank();
    }

    public boolean isSuppressible() {
        return !isBlank();
    }

    /**
     * Writes this code as one record: the area code record, then the section number.
     */
    public void writeRecord(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
        archive.startRecord(8407, 3072, 1);
        this.areaCode.writeToArchive(archive);
        archive.storeInt16u(this.sectionNumber);
        archive.endRecord();
    }

    public static SectionCode readRecord(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
        archive.loadNextRecord(8407, 3072, 8001);
        AreaCode areaCode = AreaCode.readFromArchive(archive);
        int sectionNumber = archive.loadInt16u();
        archive.skipRestOfRecord();
        return new SectionCode(areaCode, sectionNumber);
    }

    /**
     * Writes this code to a plain archive: the area code, then the section number; read and load
     * read it back.
     */
    public void write(IOutputArchive archive) throws SaveLoadException, ArchiveException {
        AreaCode.writeToArchive(archive, this.areaCode);
        archive.storeInt16u(this.sectionNumber);
    }

    public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException {
        write(archive);
    }

    public static SectionCode read(IInputArchive archive) throws SaveLoadException, ArchiveException {
        AreaCode areaCode = AreaCode.readFromArchive(archive);
        return new SectionCode(areaCode, archive.loadInt16u());
    }

    public static SectionCode load(IInputArchive archive) throws SaveLoadException, ArchiveException {
        return read(archive);
    }
}
