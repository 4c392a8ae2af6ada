/*
 * Immutable value naming an area: a pair code (kind plus group index) and a header/footer flag.
 * equals and hashCode use both parts, and compareTo orders codes so that headers precede footers,
 * with footer order reversed. The static constants cover each kind at group index 0. Two
 * serialization forms match the paths in Area: a record form (instance write, record read) and a
 * plain stream form (static write, stream read).
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.AreaPairKind;

public final class AreaCode implements Comparable {
   public static final AreaCode pageHeaderCode = new AreaCode(AreaPairKind.pageAreaPair, 0, true);
   public static final AreaCode pageFooterCode = new AreaCode(AreaPairKind.pageAreaPair, 0, false);
   public static final AreaCode reportHeaderCode = new AreaCode(AreaPairKind.reportAreaPair, 0, true);
   public static final AreaCode reportFooterCode = new AreaCode(AreaPairKind.reportAreaPair, 0, false);
   public static final AreaCode groupHeaderCode = new AreaCode(AreaPairKind.groupAreaPair, 0, true);
   public static final AreaCode groupFooterCode = new AreaCode(AreaPairKind.groupAreaPair, 0, false);
   /**
    * The detail code is built with the header flag set, so it sorts among the headers.
    */
   public static final AreaCode detailCode = new AreaCode(AreaPairKind.detailArea, 0, true);
   private final AreaPairCode pairCode;
   private final boolean header;

   public AreaCode(AreaPairKind kind, int groupIndex, boolean header) {
      this(new AreaPairCode(kind, groupIndex), header);
   }

   public AreaCode(AreaPairCode pairCode, boolean header) {
      this.pairCode = pairCode;
      this.header = header;
   }

   @Override
   public int hashCode() {
      // Built from the same two parts equals compares, so equal codes hash alike.
      return this.pairCode.hashCode() * 17 + (this.header ? 1 : 0);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && this.getClass() == other.getClass()) {
         AreaCode code = (AreaCode)other;
         return this.pairCode.equals(code.pairCode) && this.header == code.header;
      } else {
         return false;
      }
   }

   /**
    * Headers always come before footers. Among headers, the page header comes first, and the rest
    * follow the pair code's order. For footers that order is negated; for example, if pair A
    * orders before pair B, then A's footer sorts after B's footer. A non-AreaCode argument throws
    * ClassCastException.
    */
   public int compareTo(Object other) {
      AreaCode code = (AreaCode)other;
      if (this.header != code.header) {
         return this.header ? -1 : 1;
      } else {
         // the page header comes before every other header
         if (this.header && this.pairCode.getKind() != code.getKind()) {
            if (this.pairCode.getKind() == AreaPairKind.pageAreaPair) {
               return -1;
            }

            if (code.getKind() == AreaPairKind.pageAreaPair) {
               return 1;
            }
         }

         int result = this.pairCode.compareTo(code.pairCode);
         // footers are ordered the other way round
         if (!this.header) {
            result *= -1;
         }

         return result;
      }
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("AreaCode:<");
      String label = "";
      // Group labels are 1-based: group index 0 prints as GH1 or GF1. An unknown kind prints ?.
      switch(this.getKind().value()) {
      case 1:
         label = this.header ? "PH" : "PF";
         break;
      case 2:
         label = this.header ? "RH" : "RF";
         break;
      case 3:
         label = this.header ? "GH" + (this.getGroupIndex() + 1) : "GF" + (this.getGroupIndex() + 1);
         break;
      case 4:
         label = "D";
         break;
      default:
         label = "?";
      }

      builder.append(label);
      builder.append(">");
      return builder.toString();
   }

   public AreaPairCode getPairCode() {
      return this.pairCode;
   }

   public boolean isHeader() {
      return this.header;
   }

   public boolean isGroupHeader() {
      return this.isGroup() && this.header;
   }

   public boolean isGroupFooter() {
      return this.isGroup() && !this.header;
   }

   public boolean isPageHeader() {
      return this.isPage() && this.header;
   }

   public boolean isPageFooter() {
      return this.isPage() && !this.header;
   }

   public boolean isReportHeader() {
      return this.isReport() && this.header;
   }

   public boolean isReportFooter() {
      return this.isReport() && !this.header;
   }

   public AreaPairKind getKind() {
      return this.pairCode.getKind();
   }

   public int getGroupIndex() {
      return this.pairCode.getIndex();
   }

   public boolean isGroup() {
      return this.pairCode.isGroupArea();
   }

   public boolean isPage() {
      return this.pairCode.isPageArea();
   }

   public boolean isReport() {
      return this.pairCode.isReportArea();
   }

   public boolean isDetail() {
      return this.pairCode.isDetailArea();
   }

   /**
    * Record form, one record holding the pair code and the header flag.
    * read(ITslvInputRecordArchive) consumes it in the same order.
    */
   public void write(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
      archive.startRecord(156, 1792, 1);
      this.pairCode.save(archive);
      archive.writeBoolean(this.header);
      archive.endRecord();
   }

   public static AreaCode read(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
      archive.startRecord(156, 1792, 101);
      AreaPairCode pairCode = AreaPairCode.load(archive);
      boolean header = archive.readBoolean();
      archive.endRecord();
      return new AreaCode(pairCode, header);
   }

   /**
    * Stream form without record framing, written as the pair code then the header flag. A null
    * code throws NullPointerException.
    */
   public static void write(IOutputArchive archive, AreaCode code) throws SaveLoadException, ArchiveException {
      AreaPairCode.saveTo(archive, code.getPairCode());
      archive.writeBoolean(code.header);
   }

   /**
    * Mirror of the stream write: pair code first, then the header flag.
    */
   public static AreaCode read(IInputArchive archive) throws SaveLoadException, ArchiveException {
      AreaPairCode pairCode = AreaPairCode.loadFrom(archive);
      boolean header = archive.readBoolean();
      return new AreaCode(pairCode, header);
   }
}
