package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A connection to a report object at a given connection point. Subclasses tie the other end to
 * something else (GuidelineConnection: a guideline).
 */
public class Connection
{
  /**
   * connected object, or null
   */
  ReportObject reportObject = null;

  /**
   * where on the object the connection is made
   */
  ConnectionPoint connectionPoint = new ConnectionPoint();

  /**
   * position on the other end (saved as given)
   */
  int position = 0;

  /**
   * connection type code (saved as given)
   */
  int type = 0;

  /**
   * Starts with no object, a CENTER/CENTER point and both codes 0; load fills it.
   */
  Connection()
  {
  }

  Connection(ReportObject object, ConnectionPoint point, int position, int type)
  {
    this.reportObject = object;
    this.connectionPoint = point;
    this.position = position;
    this.type = type;
  }

  /**
   * Removes this connection from the object's list before dropping the reference. A second call
   * does nothing.
   */
  void disconnect()
  {
    if (reportObject != null)
    {
      reportObject.removeConnection(this);
      reportObject = null;
    }
  }

  /**
   * Called when the connected object goes away: the connection is dropped at both ends.
   */
  void detach()
  {
    disconnect();
  }

  public boolean isGuidelineConnection()
  {
    return false;
  }

  public ReportObject getReportObject()
  {
    return reportObject;
  }

  public ConnectionPoint getConnectionPoint()
  {
    return connectionPoint;
  }

  public int getPosition()
  {
    return position;
  }

  public int getType()
  {
    return type;
  }

  /**
   * Writes the connection record: the object reference (an undefined reference when there is no
   * object), position, type, then the connection point. loadContents reads the same order.
   */
  void save(ITslvOutputRecordArchive archive, ReportDefinitionModel model) throws SaveLoadException, ArchiveException
  {
    archive.startRecord(8940, 3072, 1);
    ReportObjectReference reference = null;
    if (reportObject != null)
    {
      reference = model.createReference(reportObject);
    }
    if (reference == null)
    {
      reference = new ReportObjectReference();
    }
    reference.save(archive);
    archive.storeInt32(position);
    archive.storeInt32(type);
    connectionPoint.store(archive);
    archive.endRecord();
  }

  /**
   * Reads what save wrote. An undefined reference gives no object; a reference that cannot be
   * resolved (in the section when one is given, else in the whole definition) fails the load.
   */
  void loadContents(ITslvInputRecordArchive archive, ReportDefinitionModel model, Section section)
    throws SaveLoadException, ArchiveException
  {
    archive.loadNextRecord(8940, 3072, 8001);
    ReportObjectReference reference = ReportObjectReference.load(archive);
    position = archive.loadInt32();
    type = archive.loadInt32();
    connectionPoint.load(archive);
    archive.skipRestOfRecord();

    if (reference.sectionNumber == -1 && reference.objectNumber == -1)
    {
      reportObject = null;
    }
    else
    {
      reportObject = (section != null) ? section.resolveObject(reference) : model.resolveObject(reference);
      if (reportObject == null)
      {
        throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingObjectConnection");
      }
    }
  }

  /**
   * Horizontal place on the object: left edge, centre or right edge.
   */
  public static class XConnectionKind
  {
    public static final int LEFT_CODE = 0;
    public static final int CENTER_CODE = 1;
    public static final int RIGHT_CODE = 2;

    public static final XConnectionKind LEFT = new XConnectionKind(LEFT_CODE);
    public static final XConnectionKind CENTER = new XConnectionKind(CENTER_CODE);
    public static final XConnectionKind RIGHT = new XConnectionKind(RIGHT_CODE);

    private final int code;

    private XConnectionKind(int code)
    {
      this.code = code;
    }

    /**
     * Known codes return the shared constants; an unknown code asserts and gets a fresh instance.
     */
    public static XConnectionKind fromCode(int code)
    {
      switch (code)
      {
        case LEFT_CODE: return LEFT;
        case CENTER_CODE: return CENTER;
        case RIGHT_CODE: return RIGHT;
        default:
          CrystalAssert.ASSERT(false, "unknown x connection kind " + code);
          return new XConnectionKind(code);
      }
    }

    public int getCode()
    {
      return code;
    }
  }

  /**
   * Vertical place on the object: top edge, centre, bottom edge, or the object's own height mark
   * (ReportObject.connectGuideline uses it for the offset it reports).
   */
  public static class YConnectionKind
  {
    public static final int TOP_CODE = 0;
    public static final int CENTER_CODE = 1;
    public static final int BOTTOM_CODE = 2;
    public static final int HEIGHT_BOTTOM_CODE = 3;

    public static final YConnectionKind TOP = new YConnectionKind(TOP_CODE);
    public static final YConnectionKind CENTER = new YConnectionKind(CENTER_CODE);
    public static final YConnectionKind BOTTOM = new YConnectionKind(BOTTOM_CODE);
    public static final YConnectionKind HEIGHT_BOTTOM = new YConnectionKind(HEIGHT_BOTTOM_CODE);

    private final int code;

    private YConnectionKind(int code)
    {
      this.code = code;
    }

    public static YConnectionKind fromCode(int code)
    {
      switch (code)
      {
        case TOP_CODE: return TOP;
        case CENTER_CODE: return CENTER;
        case BOTTOM_CODE: return BOTTOM;
        case HEIGHT_BOTTOM_CODE: return HEIGHT_BOTTOM;
        default:
          CrystalAssert.ASSERT(false, "unknown y connection kind " + code);
          return new YConnectionKind(code);
      }
    }

    public int getCode()
    {
      return code;
    }
  }

  /**
   * A default-constructed point is CENTER/CENTER.
   */
  public static class ConnectionPoint
  {
    private XConnectionKind xKind = XConnectionKind.CENTER;
    private YConnectionKind yKind = YConnectionKind.CENTER;

    ConnectionPoint()
    {
    }

    ConnectionPoint(XConnectionKind xKind, YConnectionKind yKind)
    {
      this.xKind = xKind;
      this.yKind = yKind;
    }

    public static ConnectionPoint of(XConnectionKind xKind, YConnectionKind yKind)
    {
      return new ConnectionPoint(xKind, yKind);
    }

    public XConnectionKind getXKind()
    {
      return xKind;
    }

    public YConnectionKind getYKind()
    {
      return yKind;
    }

    /**
     * Writes x then y as enums; load reads them back in the same order.
     */
    void store(IOutputArchive archive) throws ArchiveException
    {
      archive.storeEnum(xKind.getCode());
      archive.storeEnum(yKind.getCode());
    }

    void load(IInputArchive archive) throws ArchiveException
    {
      xKind = XConnectionKind.fromCode(archive.loadEnum());
      yKind = YConnectionKind.fromCode(archive.loadEnum());
    }
  }
}
