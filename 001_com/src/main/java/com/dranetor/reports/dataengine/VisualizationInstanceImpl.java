/*
 * Holds a visualization object's graphic instance, data mapper, string properties and optional
 * bounds, and writes or reads them in a record archive. save writes one record with a bounds flag
 * followed by four ints, then a graphic flag followed by the length and bytes of the serialized
 * graphic instance, then the object state and an empty closing record. loadFrom reads the same
 * items in the same order. The data mapper and properties are not written by this class.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.visualization.CVOMServer;
import com.torvevia.visualization.GraphicInstance;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.CVOMUtils;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

class VisualizationInstanceImpl
  extends ObjectInstanceBase
  implements IVisualizationInstance
{
  private GraphicInstance graphicInstance;
  private VisualizationDataMapper dataMapper;
  /**
   * Starts as an empty map; setProperties replaces the reference itself.
   */
  private Map<String, String> properties = new HashMap();
  
  /**
   * Bounds are saved only when this is set; setBounds(null) clears it but leaves the old numbers
   * in the bounds object.
   */
  private boolean hasBounds = false;
  private Bounds bounds = new Bounds();
  

  @Override
  public void save(ITslvOutputRecordArchive archive, ReportDocument document)
    throws SaveLoadException
  {
    // The items below must stay in the order loadFrom reads them.
    archive.startRecord(6412, 3072, 4);
    

    archive.storeBoolean(this.hasBounds);
    if (this.hasBounds) {
      this.bounds.writeTo(archive);
    }
    

    boolean hasGraphicInstance = null != this.graphicInstance;
    archive.storeBoolean(hasGraphicInstance);
    if (hasGraphicInstance)
    {
      // The byte length is written before the block so loadFrom knows how many bytes to read.
      byte[] bytes = CVOMUtils.serialize(this.graphicInstance, true, false);
      archive.storeInt32(bytes.length);
      archive.storeBlock(bytes);
    }
    archive.endRecord();
    

    // The object state follows as its own data after the main record is closed.
    getState().save(archive, document);
    

    // An empty record closes the object; loadFrom expects it after the state.
    archive.startRecord(6413, 3072, 0);
    archive.endRecord();
  }
  
  static VisualizationInstanceImpl loadVisualization(ITslvInputRecordArchive archive, ReportDocument document) throws SaveLoadException
  {
    VisualizationInstanceImpl visualization = new VisualizationInstanceImpl();
    visualization.loadFrom(archive, document);
    return visualization;
  }
  
  /**
   * Reading starts with the bounds flag, so the caller must already have opened the main record.
   */
  void loadFrom(ITslvInputRecordArchive archive, ReportDocument document) throws SaveLoadException
  {
    this.hasBounds = archive.loadBoolean();
    if (this.hasBounds) {
      this.bounds.readFrom(archive);
    }
    
    if (archive.loadBoolean())
    {
      int n = archive.loadInt32();
      byte[] rawInstance = archive.loadBlock(n);
      // The graphic instance is rebuilt with an engine localized to the document's locale.
      this.graphicInstance = CVOMUtils.deserialize(CVOMServer.getLocalizedEngine(document.getLocale()), rawInstance, true);
    }
    

    // Skipping leaves any further data in the main record unread, so records with extra trailing
    // fields still load.
    archive.skipRestOfRecord();
    
    setState(ReportObjectRecord.load(archive, document));
    

    archive.loadNextRecord(6413, 3072, 6001);
    archive.skipRestOfRecord();
  }
  

  /**
   * Always false here because isBoundsSupported returns false, whatever hasBounds holds.
   */
  boolean isBoundsEnabled()
  {
    if (isBoundsSupported()) {
      return this.hasBounds;
    }
    return false;
  }
  

  boolean isBoundsSupported()
  {
    return false;
  }
  
  /**
   * A non-null rectangle is copied field by field, so later changes to it do not affect this
   * object; for example, bounds (10, 20, 300, 200) are stored and saved, yet getBounds still
   * returns null because bounds are not supported.
   */
  public void setBounds(Rectangle bounds)
  {
    if (null == bounds)
    {
      this.hasBounds = false;
    }
    else
    {
      this.bounds.posX = bounds.x;
      this.bounds.posY = bounds.y;
      this.bounds.sizeW = bounds.width;
      this.bounds.sizeH = bounds.height;
      this.hasBounds = true;
    }
  }
  
  public Rectangle getBounds()
  {
    if (!isBoundsEnabled()) {
      return null;
    }
    return new Rectangle(this.bounds.posX, this.bounds.posY, this.bounds.sizeW, this.bounds.sizeH);
  }
  
  class Bounds
  {
    private int posX;
    private int posY;
    private int sizeW;
    private int sizeH;
    
    Bounds() {}
    
    Bounds(int x, int y, int width, int height)
    {
      this.posX = x;
      this.posY = y;
      this.sizeW = width;
      this.sizeH = height;
    }
    
    /**
     * writeTo and readFrom handle x, y, width and height in the same order.
     */
    private void writeTo(ITslvOutputRecordArchive archive) throws SaveLoadException
    {
      archive.storeInt32(this.posX);
      archive.storeInt32(this.posY);
      archive.storeInt32(this.sizeW);
      archive.storeInt32(this.sizeH);
    }
    
    private void readFrom(ITslvInputRecordArchive archive) throws SaveLoadException
    {
      this.posX = archive.loadInt32();
      this.posY = archive.loadInt32();
      this.sizeW = archive.loadInt32();
      this.sizeH = archive.loadInt32();
    }
  }
  
  public GraphicInstance getGraphicInstance()
  {
    return this.graphicInstance;
  }
  
  public void setGraphicInstance(GraphicInstance graphicInstance)
  {
    this.graphicInstance = graphicInstance;
  }
  
  public Map<String, String> getProperties()
  {
    return this.properties;
  }
  
  public void setProperties(Map<String, String> properties)
  {
    this.properties = properties;
  }
  
  public VisualizationDataMapper getDataMapper()
  {
    return this.dataMapper;
  }
  
  public void setDataMapper(VisualizationDataMapper dataMapper)
  {
    this.dataMapper = dataMapper;
  }
}
