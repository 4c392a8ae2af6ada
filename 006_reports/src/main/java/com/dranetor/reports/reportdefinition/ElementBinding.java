package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import java.util.List;

/**
 * Text object bound to a cross-tab spec and a list of field definitions.
 */
public class ElementBinding extends com.jalrolor.reports.reportdefinition.TextObject {

  /** the CrossTabSpec that refers to this ElementBinding */
  private CrossTabSpec descriptor = null;

  /** the elements that make up this instance */
  private List elements = null;

  private boolean merged = false;

  /**
   * Construct a new instance on the group header.
   */
  protected ElementBinding(GroupSection owner) {
    super(owner);

    // Flag whether this group header is a merged one.
    merged = owner.isMergedSection();
  }

  /**
   * For the report object interface.
   * 
   * @see #loadBody
   */
  static com.jalrolor.reports.reportdefinition.ReportObject read(ITslvInputRecordArchive reader, com.jalrolor.reports.reportdefinition.ReportDefinition root,
      GroupSection owner) throws ReportException, ArchiveException {

    // Create a new instance.
    ElementBinding binding = new ElementBinding(owner);

    // Invoke the template method to finish it.
    com.jalrolor.reports.reportdefinition.Section ownerSec = binding.getContainerRef().getSection();
    // The value loadBody returns is passed on, not the binding variable itself.
    com.jalrolor.reports.reportdefinition.ReportObject s = binding.loadBody(reader, root, ownerSec);
    return s;
  }

  /**
   * Overridden for the report object interface.
   */
  public void writeProperties(ITslvOutputRecordArchive writer) throws ReportException,
      ArchiveException, ArchiveException {

    // Invoke the base implementation.
    super.writeProperties(writer);
  }

  void loadFields(ITslvInputRecordArchive reader, ReportObjectHolder owner)
      throws ArchiveException, ReportException {

    // Delegate.
    super.loadFields(reader, owner);
  }

  void setDescriptor(CrossTabSpec newTarget) {
    descriptor = newTarget;
  }

  /**
   * sets the element list.
   */
  void setElements(List newTarget) {
    // The given list is stored as is, not copied.
    elements = newTarget;
  }

  public boolean isMerged() {
    return this.merged;
  }

  public boolean isSuppressed() {
    // setDescriptor must be called before isSuppressed or getName.
    CrystalAssert.check(this.descriptor != null);
    // Suppressed exactly when the descriptor has local objects.
    return this.descriptor.hasObjectsLocal();
  }

  /**
   * Overridden to derive the name from the descriptor.
   * 
   * @return - the CrossTabSpec's root name
   */
  public String getName() {

    // Sanity check.
    CrystalAssert.check(this.descriptor != null);
    return this.descriptor.getRootName();
  }

  public FieldDefinition2 getFirstElement() {

    // Return the first element.
    CrystalAssert.check(this.elements != null && this.elements.size() > 0);
    return (FieldDefinition2) this.elements.get(0);
  }

}
