package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A connection to a report object at a given connection point.
 */
public class Connection
{
  /**
   * connected object, or null
   */
  ReportObject object = null;

  /**
   * connection point
   */
  ConnectionPoint point = new ConnectionPoint();

  /**
   * XConnectionKind code
   */
  int xKindCode = 0;
  
  /**
   * YConnectionKind code
   */
  int yKindCode = 0;

  /**
   * Starts with no object, an END/BOTTOM point and both kind codes set to 0.
   */
  Connection()
  {
    // do nothing
  }

  Connection(ReportObject obj, ConnectionPoint pt, int xCode, int yCode)
  {
    object = obj;
    point = pt;
    xKindCode = xCode;
    yKindCode = yCode;
  }

  /**
   * Removes this connection from the object's list before dropping the reference. A second call
   * does nothing.
   */
  void detach()
  {
    if (object != null)
    {
        object.removeConnection(this);      // remove us from object's connections
        object = null;     // null the object reference
    }
  }

  /**
   * Return the layout of the connected object.
   */
  ReportDefinition getObjectLayout()
  {
    return (object != null) ? object.getReportDefinition() : null;
  }

  public boolean isGuidelineConnection()
  {
    return false;
  }

  boolean isFixed()
  {
    return false;
  }

  // Is this connection can be draged
  boolean isDraggable()
  {
    return false;
  }

  /**
   * Get connected object
   */
  public ReportObject getObject()
  {
    return object;
  }

  public ConnectionPoint getPoint()
  {
    return point;
  }

  void setPoint(ConnectionPoint pt)
  {
    point = pt;
  }

  /**
   * Get XKindCode
   */
  public int getXKindCode()
  {
    return xKindCode;
  }

  void setXKindCode(int xCode)
  {
    xKindCode = xCode;
  }

  /**
   * Get YKindCode
   */
  public int getYKindCode()
  {
    return yKindCode;
  }

  void setYKindCode(int yCode)
  {
    yKindCode = yCode;
  }
  
  /**
   * Save object connection info
   * @param archive ITslvOutputRecordArchive
   * @param layout   page layout 
   */
  void saveConnection(ITslvOutputRecordArchive archive, ReportDefinition layout)
          throws SaveLoadException, ArchiveException
  {
     // write the object connection info record
     archive.writeRecordInfo(273, 1792, 1);

     // write connected object section number and object number, it has a object ref class
     ReportObjectReference objRef = null;
     // With no object, or when the layout yields no reference for it, a default-constructed
     // reference is written instead.
     if (object != null)
       objRef = layout.getObjectReference(object);
     if(null == objRef)
      // if null, we will save as undefined
      objRef = new ReportObjectReference();
     // The write order must match loadConnection: section, object, x kind, y kind, point, then
     // row, column, summary and label.
     archive.writeCount(objRef.sectionNumber);
     archive.writeCount(objRef.objectNumber);

     // write XKindCode
     archive.writeTag(xKindCode);

     // write YKindCode
     archive.writeTag(yKindCode);

     // write connection point
     point.save(archive);

    // write rowNumber and columnNumber and summary number and label number
    archive.writeCount(objRef.rowNumber);
    archive.writeCount(objRef.columnNumber);
    archive.writeCount(objRef.summaryNumber);
    archive.writeCount(objRef.labelNumber);
     archive.endRecord();
  }

  /**
   * Load object connection info
   * The connected object is set to null if the reference is undefined;
   * a reference to an object that can't be found throws a SaveLoadException.
   * @param archive ITslvInputRecordArchive
   * @param layout object section layout
   * @param sec report section, we may need to look up the object from that section
   */
  void loadConnection(ITslvInputRecordArchive archive, ReportDefinition layout, Section sec)
          throws SaveLoadException, ArchiveException
  {
     // read the object connection info record
     archive.readRecordInfoAt( 273, 1792, 101 );

     // read connected object section's number and object number.
     ReportObjectReference objRef = new ReportObjectReference();
     objRef.sectionNumber = archive.readUnsignedShort();
     objRef.objectNumber = archive.readUnsignedShort();

     // read the XKindCode
     xKindCode = archive.readLength();

     // read the YKindCode
     yKindCode = archive.readLength();

     // read connection point
     point.load(archive);

    // The trailing four numbers are read only if the record still has data left. Otherwise row,
    // column, summary and label keep the defaults of the new reference.
    if (archive.readRecordSize()>0)
    {// we may get some grid and summary field number info here
        objRef.rowNumber = archive.readUnsignedShort();
        objRef.columnNumber = archive.readUnsignedShort();
        objRef.summaryNumber = archive.readUnsignedShort();
        objRef.labelNumber = archive.readUnsignedShort();
    }

     // Only a reference with both numbers undefined gives a null object. Any other reference must
     // resolve, or loading throws before endRecord.
     if(objRef.sectionNumber == -1 && objRef.objectNumber == -1)
     {// if object reference number is "undefined", set it as null
         object = null;
     }
    else
    {// search for the object
      // if section is given, look the object up in that section
      if (null != sec)
        object = sec.findObject(objRef);
      else
        object = layout.getReportObject(objRef);

      // if object not found, throw
      if(null == object)
        throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingObjectConnection");
    }

    archive.endRecord();
  }

  public static class XConnectionKind {
    public static final int START_CODE = 0;
    public static final int MIDDLE_CODE = 1;
    public static final int END_CODE = 2;
    public static final int OUTSIDE_CODE = 3;

    public static final XConnectionKind START = new XConnectionKind(START_CODE);
    public static final XConnectionKind MIDDLE = new XConnectionKind(MIDDLE_CODE);
    public static final XConnectionKind END = new XConnectionKind(END_CODE);
    public static final XConnectionKind OUTSIDE = new XConnectionKind(OUTSIDE_CODE);

    private int code = START_CODE;

    private XConnectionKind(int code)
    {
      this.code = code;
    }

    /**
     * Known codes return the shared constants, so == comparison works for them. An unknown code
     * trips the assertion and then gets a fresh instance that is == to no constant.
     */
    public final static XConnectionKind fromCode(int code)
    {
      switch (code)
      {
        case START_CODE : return START;
        case MIDDLE_CODE : return MIDDLE;
        case END_CODE : return END;
        case OUTSIDE_CODE : return OUTSIDE;

        default:
          CrystalAssert.assertTrue(false);
          return new XConnectionKind(code);
      }
    }

    public int getCode()
    {
      return code;
    }
  }

  public static class YConnectionKind {
    public static final int TOP_CODE = 0;
    public static final int MIDDLE_CODE = 1;
    public static final int BOTTOM_CODE = 2;
    public static final int BASELINE_CODE = 3;

    public static final YConnectionKind TOP = new YConnectionKind(TOP_CODE);
    public static final YConnectionKind MIDDLE = new YConnectionKind(MIDDLE_CODE);
    public static final YConnectionKind BOTTOM = new YConnectionKind(BOTTOM_CODE);
    public static final YConnectionKind BASELINE = new YConnectionKind(BASELINE_CODE);

    private int code = TOP_CODE;

    private YConnectionKind(int code)
    {
      this.code = code;
    }

    /**
     * Same mapping rule as XConnectionKind.fromCode: unknown codes assert and get a fresh
     * instance.
     */
    public final static YConnectionKind fromCode(int code)
    {
      switch (code)
      {
        case TOP_CODE: return TOP;
        case MIDDLE_CODE: return MIDDLE;
        case BOTTOM_CODE: return BOTTOM;
        case BASELINE_CODE : return BASELINE;

        default:
          CrystalAssert.assertTrue(false);
          return new YConnectionKind(code);
      }
    }

    public int getCode()
    {
      return code;
    }
  }

  /**
   * A default-constructed point is END/BOTTOM.
   */
  public static class ConnectionPoint {
    private XConnectionKind xKind = XConnectionKind.END;
    private YConnectionKind yKind = YConnectionKind.BOTTOM;

    ConnectionPoint()
    {
    }

    ConnectionPoint(XConnectionKind xKind, YConnectionKind yKind)
    {
      this.xKind = xKind;
      this.yKind = yKind;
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
     * Writes x then y. load reads them back in the same order.
     */
    void save(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
      archive.writeLength(xKind.getCode());
      archive.writeLength(yKind.getCode());
    }

    void load(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
      xKind = XConnectionKind.fromCode(archive.readCount());
      yKind = YConnectionKind.fromCode(archive.readCount());
    }

    public static ConnectionPoint of(XConnectionKind xKind, YConnectionKind yKind)
    {
      return new ConnectionPoint(xKind, yKind);
    }
  }
}
