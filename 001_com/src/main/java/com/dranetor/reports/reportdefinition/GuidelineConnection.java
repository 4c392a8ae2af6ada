/*
 * A guideline connection ties a report object to a guideline. Both the constructor and the loader
 * register the connection with each side that is not null. disconnect removes it from the
 * guideline first, then runs the base disconnect. Saving wraps the base fields in a record of its
 * own. Loading reads that record, then adds the connection back to the object and the guideline,
 * which is how Guideline.loadConnections refills its list.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public class GuidelineConnection extends Connection
{
  /**
   * Null before loading and after disconnect.
   */
  private Guideline guideline = null;
  
  private GuidelineConnection() {}
  
  GuidelineConnection(ReportObject ro, Connection.ConnectionPoint roPoint, Guideline guide, int guidePosition, int type) {
    super(ro, roPoint, guidePosition, type);
    guideline = guide;
    if (ro != null) {
      ro.addConnection(this);
    }
    if (guideline != null) {
      guideline.addConnection(this);
    }
  }
  
  @Override
  void disconnect()
  {
    // Removing itself here is why Guideline.detach iterates over a copy of its list.
    if (guideline != null) {
      guideline.removeConnection(this);
      guideline = null;
    }
    super.disconnect();
  }
  

  @Override
  public boolean isGuidelineConnection()
  {
    return true;
  }
  
  Guideline getGuideline() {
    return guideline;
  }
  
  @Override
  void save(ITslvOutputRecordArchive pora, ReportDefinitionModel rdm) throws SaveLoadException, ArchiveException
  {
    // The record numbers written here must match the first two numbers that loadFields expects.
    pora.startRecord(8941, 3072, 1);
    super.save(pora, rdm);
    pora.endRecord();
  }
  

  static GuidelineConnection load(ITslvInputRecordArchive prra, ReportDefinitionModel rdm, Guideline g, Section section)
    throws SaveLoadException, ArchiveException
  {
    GuidelineConnection guideConnection = new GuidelineConnection();
    guideConnection.loadFields(prra, rdm, g, section);
    return guideConnection;
  }
  

  private void loadFields(ITslvInputRecordArchive prra, ReportDefinitionModel rdm, Guideline g, Section section)
    throws SaveLoadException, ArchiveException
  {
    // The guideline is set before the record is read. Registration with the guideline and the
    // object happens only after the record has been read fully.
    guideline = g;
    prra.loadNextRecord(8941, 3072, 8001);
    super.loadContents(prra, rdm, section);
    // Any fields left in the record are skipped, so the next record starts at the right place.
    prra.skipRestOfRecord();
    if (reportObject != null) {
      reportObject.addConnection(this);
    }
    if (guideline != null) {
      guideline.addConnection(this);
    }
  }
  
  public static GuidelineConnection create(ReportObject ro, Connection.ConnectionPoint roPoint, Guideline g, int guidePosition, int type)
  {
    return new GuidelineConnection(ro, roPoint, g, guidePosition, type);
  }
}
