/*
 * Writes and reads the 16-bit type tag that says which kind of ReportObject follows in an archive.
 * writeType picks the tag from the object's runtime class. readObject reads a tag, turns it into a
 * ReportObjectType through fromCode, and creates an empty object of that kind attached to the
 * given section, using each class's own constructor or factory method. Both methods must keep the
 * same tag for each class, or saved objects come back as the wrong kind.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class ReportObjectFactory {
  // FieldHeadingObject is checked before TextObject and FieldObject so it gets its own code.
  public static void writeType(ReportObject object, IOutputArchive archive) throws ArchiveException {
    // The checks run top to bottom and the first match wins, so a class that extends another
    // listed class must be tested before it.
    if (object instanceof FieldHeadingObject) {
      archive.storeInt16u(10);
    } else if (object instanceof TextObject) {
      archive.storeInt16u(0);
    } else if (object instanceof FieldObject) {
      archive.storeInt16u(1);
    } else if (object instanceof LineObject) {
      archive.storeInt16u(2);
    } else if (object instanceof BoxObject) {
      archive.storeInt16u(3);
    } else if (object instanceof SubreportObject) {
      archive.storeInt16u(4);
    } else if (object instanceof OleObject) {
      archive.storeInt16u(5);
    } else if (object instanceof MapObject) {
      archive.storeInt16u(6);
    } else if (object instanceof VisualizationObject) {
      archive.storeInt16u(7);
    } else if (object instanceof BlobFieldObject) {
      archive.storeInt16u(8);
    } else if (object instanceof CrossTabObject) {
      archive.storeInt16u(9);
    } else if (object instanceof FlashObject) {
      archive.storeInt16u(11);
    } else {
      // An unmatched class writes -1 and trips an assertion. readObject turns such a tag into a
      // null result.
      archive.storeInt16u(-1);
      CrystalAssert.ASSERT(false);
    }
  }

  public static ReportObject readObject(IInputArchive archive, Section section) throws ArchiveException {
    // Worked example: tag 10 maps to FIELD_HEADING, and the switch calls
    // FieldHeadingObject.createEmpty(section). readObject itself reads nothing from the archive
    // past the tag.
    ReportObjectFactory.ReportObjectType type = ReportObjectFactory.ReportObjectType.fromCode(archive.loadInt16u());
    ReportObject object = null;
    switch(type.getCode()) {
      // Unknown tags, including codes fromCode did not recognize, trip the assertion and leave
      // object null, so the caller gets null back.
      case -1:
      default:
        CrystalAssert.ASSERT(false);
        break;
      case 0:
        // Text objects are created through IReportObjectContainer, so the section is cast to that
        // interface here.
        object = TextObject.create((IReportObjectContainer) section);
        break;
      case 1:
        object = FieldObject.createEmpty(section);
        break;
      case 2:
        object = new LineObject(section);
        break;
      case 3:
        object = new BoxObject(section);
        break;
      case 4:
        object = new SubreportObject(section);
        break;
      case 5:
        object = OleObject.createEmpty(section);
        break;
      case 6:
        object = new MapObject(section);
        break;
      case 7:
        object = new VisualizationObject(section);
        break;
      case 8:
        object = BlobFieldObject.create(section);
        break;
      case 9:
        object = CrossTabObject.createDefault(section);
        break;
      case 10:
        object = FieldHeadingObject.createEmpty(section);
        break;
      case 11:
        object = FlashObject.create(section);
    }

    return object;
  }

  /**
   * Type-safe wrapper around an int code. The private constructor limits instances to the shared
   * constants plus the ones fromCode makes for unrecognized codes. Known types can be compared
   * with == or by getCode, unknown ones only by getCode.
   */
  public static final class ReportObjectType {
    public static final int UNKNOWN_CODE = -1;
    public static final int TEXT_CODE = 0;
    public static final int FIELD_CODE = 1;
    public static final int LINE_CODE = 2;
    public static final int BOX_CODE = 3;
    public static final int SUBREPORT_CODE = 4;
    public static final int OLE_CODE = 5;
    public static final int MAP_CODE = 6;
    public static final int VISUALIZATION_CODE = 7;
    public static final int BLOB_FIELD_CODE = 8;
    public static final int CROSSTAB_CODE = 9;
    public static final int FIELD_HEADING_CODE = 10;
    public static final int FLASH_CODE = 11;
    public static final ReportObjectFactory.ReportObjectType UNKNOWN = new ReportObjectFactory.ReportObjectType(-1);
    public static final ReportObjectFactory.ReportObjectType TEXT = new ReportObjectFactory.ReportObjectType(0);
    public static final ReportObjectFactory.ReportObjectType FIELD = new ReportObjectFactory.ReportObjectType(1);
    public static final ReportObjectFactory.ReportObjectType LINE = new ReportObjectFactory.ReportObjectType(2);
    public static final ReportObjectFactory.ReportObjectType BOX = new ReportObjectFactory.ReportObjectType(3);
    public static final ReportObjectFactory.ReportObjectType SUBREPORT = new ReportObjectFactory.ReportObjectType(4);
    public static final ReportObjectFactory.ReportObjectType OLE = new ReportObjectFactory.ReportObjectType(5);
    public static final ReportObjectFactory.ReportObjectType MAP = new ReportObjectFactory.ReportObjectType(6);
    public static final ReportObjectFactory.ReportObjectType VISUALIZATION = new ReportObjectFactory.ReportObjectType(7);
    public static final ReportObjectFactory.ReportObjectType BLOB_FIELD = new ReportObjectFactory.ReportObjectType(8);
    public static final ReportObjectFactory.ReportObjectType CROSSTAB = new ReportObjectFactory.ReportObjectType(9);
    public static final ReportObjectFactory.ReportObjectType FIELD_HEADING = new ReportObjectFactory.ReportObjectType(10);
    public static final ReportObjectFactory.ReportObjectType FLASH = new ReportObjectFactory.ReportObjectType(11);
    private int code = -1;

    private ReportObjectType(int code) {
      this.code = code;
    }

    /**
     * Returns the shared constant for -1 through 11. Any other code trips the assertion and gets a
     * fresh instance carrying that code, which readObject then treats as unknown.
     */
    public static final ReportObjectFactory.ReportObjectType fromCode(int code) {
      switch(code) {
        case -1:
          return UNKNOWN;
        case 0:
          return TEXT;
        case 1:
          return FIELD;
        case 2:
          return LINE;
        case 3:
          return BOX;
        case 4:
          return SUBREPORT;
        case 5:
          return OLE;
        case 6:
          return MAP;
        case 7:
          return VISUALIZATION;
        case 8:
          return BLOB_FIELD;
        case 9:
          return CROSSTAB;
        case 10:
          return FIELD_HEADING;
        case 11:
          return FLASH;
        default:
          CrystalAssert.ASSERT(false);
          return new ReportObjectFactory.ReportObjectType(code);
      }
    }

    public int getCode() {
      return this.code;
    }
  }
}
