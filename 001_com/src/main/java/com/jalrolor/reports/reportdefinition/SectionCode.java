/*
 * Identifies a report section by its area code plus a section number within that area, with
 * equality, hashing and ordering all built from those two parts. Area questions such as header,
 * page or group are passed on to the area code. getSortKey folds the pair kind, header flag, group
 * and section numbers into a single number, and formatSectionLabel turns a section number into
 * letters. Two save formats exist: writeRecord and readRecord wrap the fields in a framed record,
 * while writeTo and readFrom write the bare fields; in each pair, fields are read in the order
 * they were written.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;

public final class SectionCode implements Comparable
{
  public static final SectionCode HEADER_AREA_CODE;
  public static final SectionCode FOOTER_AREA_CODE;
  public static final SectionCode BODY_AREA_CODE;
  public static final SectionCode DETAIL_AREA_CODE;
  public static final SectionCode GROUP_AREA_CODE;
  public static final SectionCode REPORT_AREA_CODE;
  public static final SectionCode PAGE_AREA_CODE;
  public static final SectionCode PAGE_FOOTER_AREA_CODE;
  private AreaCode areaCode = null;
  private int sectionNumber = 0;


  /**
   * Zero means the hash has not been computed yet; a hash that works out to 0 is simply computed
   * again on each call.
   */
  private int cachedHashCode;

  public SectionCode(AreaCode areaCode, int sectionNumber)
  {

    this.cachedHashCode = 0;
    this.areaCode = areaCode;
    this.sectionNumber = sectionNumber;
  }



  public SectionCode(AreaPairKind areaPairKind, int groupNumber, boolean isHeader, int sectionNumber)
  {
    this(new AreaCode(areaPairKind, groupNumber, isHeader), sectionNumber);
  }



  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Only another SectionCode can be equal; subclasses cannot occur since the class is final.
    if (obj == null || this.getClass() != obj.getClass())
    {
      return false;
    }

    SectionCode sectionCode = (SectionCode) obj;
    return this.sectionNumber == sectionCode.sectionNumber
           && this.areaCode.equals(sectionCode.areaCode);
  }



  @Override
  public int hashCode()
  {

    if (this.cachedHashCode == 0)
    {

      // Example: an area code hashing to 5 with section number 2 gives 17 * 5 + 2 = 87.
      this.cachedHashCode = 17 * this.areaCode.hashCode()
                            + this.sectionNumber;
    }

    return this.cachedHashCode;
  }



  public boolean isSameArea(SectionCode sec2)
  {

    return this.areaCode.equals(sec2.areaCode);
  }



  @Override
  public int compareTo(Object obj)
  {
    SectionCode sectionCode = (SectionCode) obj;


    // Orders by area code first, so all sections of one area sort together before the section
    // number decides.
    int compare = this.areaCode.compareTo(sectionCode.areaCode);
    if (compare != 0)
    {
      return compare;
    }


    if (this.sectionNumber != sectionCode.sectionNumber)
    {
      // Comparing instead of subtracting keeps the result correct for numbers far apart, where a
      // subtraction could overflow.
      return this.sectionNumber < sectionCode.sectionNumber ? -1 : 1;
    }

    return 0;
  }



  @Override
  public String toString()
  {
    StringBuilder strBuilder = new StringBuilder("SectionCode");
    strBuilder.append(":<kind=");
    strBuilder.append(this.areaCode.getKind());
    strBuilder.append("><groupN=");
    strBuilder.append(this.areaCode.getGroupIndex());
    strBuilder.append("><isHeader=");
    strBuilder.append(this.areaCode.isHeader());
    strBuilder.append("><sectionN=");
    strBuilder.append(this.sectionNumber);
    strBuilder.append(">");
    return strBuilder.toString();
  }



  public int getSectionNumber()
  {
    return this.sectionNumber;
  }



  public AreaCode getAreaCode()
  {
    return this.areaCode;
  }



  public AreaPairCode getAreaPairCode()
  {
    return this.areaCode.getPairCode();
  }



  public boolean isHeader()
  {
    return this.areaCode.isHeader();
  }



  public boolean isReportHeaderArea()
  {
    return this.areaCode.isReportHeader();
  }



  public boolean isPageArea()
  {
    return this.areaCode.isPage();
  }



  public boolean isGroupArea()
  {
    return this.areaCode.isGroup();
  }



  public boolean isDetailArea()
  {
    return this.areaCode.isDetail();
  }



  public boolean isFooterArea()
  {
    // Any area that is not a header counts as a footer here.
    return !this.areaCode.isHeader();
  }



  public boolean isBodyArea()
  {
    return this.areaCode.isDetail();
  }



  public AreaPairKind getAreaPairKind()
  {
    return this.areaCode.getKind();
  }



  public int getGroupNumber()
  {
    return this.areaCode.getGroupIndex();
  }



  public boolean isReportArea()
  {
    return this.areaCode.isReport();
  }



  public boolean isPageHeaderArea()
  {
    return this.areaCode.isPageHeader();
  }



  public boolean isPageFooterArea()
  {
    return this.areaCode.isPageFooter();
  }



  public boolean isSpecialArea()
  {
    return this.areaCode.isPage();
  }



  /**
   * A group header: the first section of its group.
   */
  public boolean isFirstInGroup()
  {
    return this.areaCode.isGroupHeader();
  }



  /**
   * A group footer: the last section of its group.
   */
  public boolean isLastInGroup()
  {
    return this.areaCode.isGroupFooter();
  }



  /**
   * A code that names no kind of area pair.
   */
  public boolean isVoidArea()
  {
    return this.getAreaPairKind() == AreaPairKind.none;
  }



  /**
   * Page headers and footers repeat on every page.
   */
  public boolean isRepeating()
  {
    return this.areaCode.isPage();
  }







  public int getSortKey()
  {
    int sortKey = 0;


    boolean isHeader = this.isHeader();
    // Headers of kind values 2, 1 and 3 take keys 1, 2 and 3, and their footers 8, 7 and 5 in
    // mirrored order, so each header sorts before and its footer after everything nested inside
    // it; kind value 4 takes 4 whatever its header flag.
    switch (this.getAreaPairKind().value())
    {
      case 2:
        sortKey = isHeader ? 1 : 8;
        break;
      case 1:
        sortKey = isHeader ? 2 : 7;
        break;
      case 3:
        sortKey = isHeader ? 3 : 5;
        break;
      case 4:
        sortKey = 4;
        break;
      default:
        // Any other kind value, including the one for no area pair, triggers the assertion and
        // yields key 0.
        CrystalAssert.assertWithMessage(false, "Unexpected AreaPairKind");
        return 0;
    }


    // Group mod 25 (0 to 24) and section mod 40 times 25 (0 to 975) add to at most 999, so they
    // never reach the next thousand. Example: kind 3 header, group 2, section 3 gives 3000 + 2 +
    // 75 = 3077. Groups 25 apart, or sections 40 apart, get the same key.
    return sortKey * 1000 + this.getGroupNumber() % 25 + this.sectionNumber % 40 * 25;

  }



  /**
   * Builds a letter label from a section number in base 26, with a leading letter offset by one.
   * Examples, uppercase: 0 gives "A", 25 gives "Z", 26 gives "AA", 27 gives "AB".
   */
  static String formatSectionLabel(int sectionNumber, boolean uppercase)
  {
    int radix = 26;
    int baseValue = uppercase ? 65 : 97;
    String label = new String();
    do
    {
      int labelIndex = sectionNumber % radix;
      Character character = new Character((char) (baseValue + labelIndex));
      label = character.toString() + label;
      // The loop continues only while more than 26 remains, so a remainder from 1 to 26 is left
      // for the leading letter.
      sectionNumber /= radix;
    }
    while (sectionNumber > radix);
    // For a non-negative input the remainder after the loop is at most 26, which keeps the leading
    // letter between 'A' and 'Z' (or 'a' and 'z').
    CrystalAssert.assertWithMessage(sectionNumber >= 0 && sectionNumber <= radix, "Failed Assert: sectionN >= 0 && sectionN <= base");
    if (sectionNumber > 0)
    {
      // The leading digit is offset by one, so a remainder of 1 gives 'A'; a remainder of 0 adds
      // no letter.
      Character character = new Character((char) (baseValue + sectionNumber - 1));
      label = character.toString() + label;
    }
    return label;
  }



  public void writeRecord(ITslvOutputRecordArchive archive)
  throws SaveLoadException, ArchiveException
  {

    // Opens record 157 with fixed header values; the area code, then the section number, follow,
    // and the record is then closed.
    archive.writeRecordInfo(157, 1792, 1);

    this.areaCode.write(archive);

    archive.writeInt(this.sectionNumber);

    archive.endRecord();
  }



  public static SectionCode readRecord(ITslvInputRecordArchive archive)
  throws SaveLoadException, ArchiveException
  {

    // Reads the header of record 157 before the fields, in the same order writeRecord wrote them.
    archive.readRecordInfoAt(157, 1792, 101);

    AreaCode areaCode = AreaCode.read(archive);

    int sectionNumber = archive.readByte();

    archive.endRecord();
    return new SectionCode(areaCode, sectionNumber);
  }



  public void writeTo(IOutputArchive archive)
  throws SaveLoadException, ArchiveException
  {

    // Writes the same two fields as writeRecord, but with no record header or end marker around
    // them.
    AreaCode.write(archive, this.getAreaCode());

    archive.writeInt(this.getSectionNumber());
  }



  public void readFrom(IInputArchive archive)
  throws SaveLoadException, ArchiveException
  {

    // Unlike readRecord, this fills in the current object in place instead of returning a new one.
    this.areaCode = AreaCode.read(archive);

    this.sectionNumber = archive.readByte();
  }



  /**
   * Several constants are equal but are separate objects: BODY_AREA_CODE equals DETAIL_AREA_CODE,
   * and HEADER_AREA_CODE equals REPORT_AREA_CODE, so compare these with equals, not ==.
   */
  static
  {
    HEADER_AREA_CODE = new SectionCode(AreaCode.reportHeaderCode, 0);
    FOOTER_AREA_CODE = new SectionCode(AreaCode.reportFooterCode, 0);
    BODY_AREA_CODE = new SectionCode(AreaCode.detailCode, 0);
    DETAIL_AREA_CODE = new SectionCode(AreaCode.detailCode, 0);
    GROUP_AREA_CODE = new SectionCode(AreaCode.groupHeaderCode, 0);
    REPORT_AREA_CODE = new SectionCode(AreaCode.reportHeaderCode, 0);
    PAGE_AREA_CODE = new SectionCode(AreaCode.pageHeaderCode, 0);
    PAGE_FOOTER_AREA_CODE = new SectionCode(AreaCode.pageFooterCode, 0);
  }
}
