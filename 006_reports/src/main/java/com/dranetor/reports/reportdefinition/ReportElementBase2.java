/*
 * A ReportPartBase whose overridable behavior is all empty defaults: its getters return null,
 * false or 0, and its event handling, reference collection, writing and reading do nothing. Its
 * only state is the owner field, which setOwner keeps in step with the owner's dependent
 * registration. Subclasses are expected to override the parts they need.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.OlapGridObject;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import java.util.Set;

public class ReportElementBase2 extends ReportPartBase 
{
  public ReportElementBase2(com.jalrolor.reports.reportdefinition.ReportDefinition owner) 
  {
    super(owner);
  }
  public FieldSourceKind getFormat() 
  {
    return null;
  }
  public OlapGridObject getOwner() 
  {
    return null;
  }
  public boolean hasContent()
  {
    return false;
  }

  /**
   * Events are ignored, so a change in the owner causes no reaction here.
   */
  public void handleEvent(Object object, ObjectKey key, Object object1) 
  {
  }
  public void collectReferences(Set set, DependencyCollector dependencycollector) 
  {
  }

  /**
   * Subclasses that have their own kind must override this; the base value is 0.
   */
  int getKindCode() 
  {
    return 0;
  }
  ////////////////////////////////////////////////////////////////////////////////
  // Reading and writing.
   ////////////////////////////////////////////////////////////////////////////////
  public void write(ITslvOutputRecordArchive writer, com.jalrolor.reports.reportdefinition.ReportDefinition owner) throws ReportException, ArchiveException 
  {
  }
  /**
   * Nothing is read, so the archive is not advanced past this element's body.
   */
  void readBody(ITslvInputRecordArchive reader, com.jalrolor.reports.reportdefinition.ReportDefinition owner) throws ReportException, ArchiveException 
  {
  }
  public boolean isSectionBased() 
  {
    return false;
  }
  ////////////////////////////////////////////////////////////////////////////////
  // Member data.
   ////////////////////////////////////////////////////////////////////////////////
  protected OlapGridObject owner = null;
////////////////////////////////////////////////////////////////////////////////
// Member setters.
 ////////////////////////////////////////////////////////////////////////////////
  void setOwner(OlapGridObject newOwner) 
  {
    // The element unregisters from its previous owner before switching owners. Passing null only
    // detaches it, and passing the same owner removes it and adds it back.
    if (owner != null) 
    {
      owner.removeDependent(this);
    }
    owner = newOwner;
    if (owner != null) 
    {
      owner.addDependent(this);
    }
  }
}
