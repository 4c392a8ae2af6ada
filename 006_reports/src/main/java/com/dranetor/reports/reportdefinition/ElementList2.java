package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds summary fields together with the group definitions and group area pairs that
 * they are linked to.
 */
public class ElementList2 extends ReportSectionContainer {

  /**
   * Number of areas, starting at the line width, whose group definitions clearCache adds. read()
   * fills it from the stream and clearCache resets it to 0.
   */
  protected int count;

  /**
   * Area pairs kept at the same positions as links. Each entry holds a reference to this list,
   * which is released when the entry is replaced, removed or cleared.
   */
  protected List descriptors;

  /**
   * Starts at -1.
   */
  protected int selectedIndex;

  /**
   * @param owner -
   *            the owning document
   */
  public ElementList2(ReportDocument2 owner) {
    super(owner);
    this.count = 0;
    this.descriptors = new ArrayList();
    this.selectedIndex = -1;
  }

  /**
   * Get the source kind of the fields in this list.
   * 
   * @return - @see FieldSourceKind
   */
  public FieldSourceKind getFormat() {
    return FieldSourceKind.SECOND;
  }

  /**
   * Indicates whether the list has content, which is only the case for a single area at
   * index 1.
   * 
   * @return boolean
   */
  public boolean hasContent() {
    boolean hasContent = false;

    int indexOfArea = getIndex();
    int numberOfAreas = getAreaCount();
    // Every other combination of index and area count reports no content.
    if (indexOfArea == 1 && numberOfAreas == 1) {
      hasContent = true;
    }
    return hasContent;
  }

  /**
   * Check whether instances are resizable.
   * 
   * @return - boolean
   */
  public boolean isResizable() {
    return true;
  }

  /** ************** LINKAGE ************** */
  /**
   * Replace a group definition. The corresponding AreaPair.GroupAreaPair is referenced
   * as well.
   */
  public void insertLink(final int index, final GroupDefinition link) {

    //
    // Replace the definition.
    //
    GroupDefinition oldLink = (GroupDefinition) links.get(index);
    // A copy is stored, so later changes to the caller's definition do not reach this list.
    GroupDefinition newLink = new GroupDefinition(link);
    CrystalAssert.check(newLink != null);
    // links and descriptors must stay index-aligned, so the area at the same index is replaced
    // right after.
    links.set(index, newLink);

    //
    // Replace the area.
    //
    AreaPair.GroupAreaPair newArea = newLink.getArea();
    CrystalAssert.check(newArea != null);
    replaceDescriptor(index, newArea);
  }

  /**
   * Add a group definition. The corresponding AreaPair.GroupAreaPair is referenced as
   * well.
   */
  public void addLink(final GroupDefinition link) {

    //
    // Insert the definition.
    //
    GroupDefinition newLink = new GroupDefinition(link);
    CrystalAssert.check(newLink != null);
    links.add(newLink);

    //
    // Add the area.
    //
    AreaPair.GroupAreaPair newArea = newLink.getArea();
    CrystalAssert.check(newArea != null);
    // Appended right after the link so both lists grow together and keep the same index.
    addDescriptor(newArea);
  }

  /**
   * Remove a group definition. The link from the corresponding AreaPair.GroupAreaPair is
   * removed as well.
   */
  public void removeLink(final int index) {

    //
    // Remove the definition.
    //
    links.remove(index);

    //
    // Remove the area
    //
    removeDescriptor(index);
  }

  /**
   * Utility to clear all definitions. The links from the corresponding
   * AreaPair.GroupAreaPairs are removed as well.
   */
  public void clearLinks() {

    //
    // Clear the definitions.
    //
    links.clear();

    //
    // Clear all areas.
    //
    clearDescriptors();
  }

  /**
   * Adds the group definitions of the next {@link #count} areas following the line
   * width, then resets the count.
   */
  public void clearCache() {
    // Areas are taken from lineWidth onward. For example, lineWidth 2 and count 3 read areas 2, 3
    // and 4. Null areas are skipped, so fewer than count links may be added.
    for (int i = 0; i < count; i++) {
      AreaPair.GroupAreaPair pair = document.getAreaAt(lineWidth + i);
      if (pair != null) {
        this.addLink(pair.getGroupDefinitionInternal());
      }
    }
    // Reset so that a second call adds nothing.
    count = 0;
  }

  /**
   * Overridden to refill instances when the group level changes.
   * 
   * @param lowArea -
   *            the new low column descriptor
   */
  public void setLineWidth(AreaPair lowArea) {
    int oldValue = lineWidth;
    // A null low area counts as level 0.
    int newValue = lowArea == null ? 0 : lowArea.getNestingLevel();
    // Computed before the inherited call, so the comparison uses the line width in effect before
    // this change.
    boolean isResizing = newValue != oldValue;

    //
    // Call inherited.
    //
    super.setLineWidth(lowArea);
    // A null area clears both lists whether or not the level changed.
    if (lowArea == null) {

      // Clear definitions.
      clearLinks();
      // Clear areas
      this.clearAreas();
    } else if (isResizing) {

      // Refill the list.
      refill();

      // Called only when the level changed and the list was refilled.
      onLoad();
    }
  }

  /** ************** COUNT ************** */
  public int getCount() {
    return this.count;
  }

  public void setCount(int amount) {
    this.count = amount;
  }

  /** ************** IO ******************* */
  /**
   * @param writer -
   *            the output stream
   * @param owner -
   *            the owning document
   * @throws ArchiveException
   */
  public void write(ITslvOutputRecordArchive writer,
      com.dranetor.reports.reportdefinition.ReportDocument2 owner)
      throws ReportException, ArchiveException {

    // Set up members.
    int areaCnt;
    int linkCnt;
    AttributeCodec root;

    // Begin list.
    writer.startRecord(287, 1792, 4);

    // Written first; read() reads the same fields in the same order: line width, area count,
    // summary fields, count.
    writer.storeInt32(this.lineWidth);

    root = (AttributeCodec) this.document.getDefinitionRoot();

    // Assert field resolution support.
    CrystalAssert.check(root != null);

    // Write area count.
    areaCnt = this.areas.size();
    // The count comes before the fields so that read() knows how many fields to read.
    writer.storeInt32(areaCnt);

    // Write summary fields.
    for (int i = 0; i < this.areas.size(); i++) {
      root.writeSummaryField((SummaryField2) areas.get(i), writer);
    }
    // Write definition count.
    linkCnt = this.links.size();
    // read() stores this value in count, not in links.
    writer.storeInt32(linkCnt);

    writer.endRecord();

    // End list.
    writer.startRecord(288, 1792, 4);
    writer.endRecord();

  }

  void read(ITslvInputRecordArchive reader, ReportDocument2 owner) throws ReportException,
      ArchiveException {

    this.lineWidth = reader.loadInt32();

    // The document must already be set, because the field factory comes from it.
    CrystalAssert.check(this.document != null);

    // Instantiate the field factory.
    AttributeCodec root = (AttributeCodec) this.document.getDefinitionRoot();
    CrystalAssert.check(root != null);

    // Read summary fields.
    int areaCnt = reader.loadInt32();
    for (int i = 0; i < areaCnt; i++) {
      addArea((SummaryField2) root.readSummaryField(reader));
    }

    // Read the count.
    this.count = reader.loadInt32();

    reader.skipRestOfRecord();

    // End the list.
    reader.loadRecord(288, 1792, 285);
    reader.skipRestOfRecord();

  }

  /**
   * Reads an instance from the stream.
   * 
   * @param reader -
   *            the binary reader
   * @param owner -
   *            the owning document
   * @return - the instance
   */
  static ElementList2 create(ITslvInputRecordArchive reader, ReportDocument2 owner)
      throws ReportException, ArchiveException {

    // Create the list.
    ElementList2 elementList = new ElementList2(owner);

    // Read/Assign attributes from stream.
    elementList.read(reader, owner);

    // Return.
    return elementList;
  }

  /**
   * Replace the instance at the specified level.
   */
  protected void replaceDescriptor(final int pos, final AreaPair.GroupAreaPair newDescriptor) {

    // Sanity check.
    CrystalAssert.check(newDescriptor != null);

    // pos must be a valid index, and the slot must hold a descriptor.
    AreaPair oldDescriptor = (AreaPair) descriptors.get(pos);
    CrystalAssert.check(oldDescriptor != null);

    // Dereference the current descriptor and reference the new one.
    oldDescriptor.removeReference(this);
    // The old reference is released before the slot is overwritten, because afterwards the old
    // pair can no longer be reached from this list.
    descriptors.set(pos, newDescriptor);
    newDescriptor.addReference(this);
  }

  /**
   * Add the specified descriptor.
   */
  protected void addDescriptor(final AreaPair.GroupAreaPair newDescriptor) {
    // Reference the new area pair.
    if (newDescriptor != null) {
      // A null descriptor is ignored, so nothing is added and no reference is taken.
      newDescriptor.addReference(this);
      descriptors.add(newDescriptor);
    }
  }

  /**
   * Remove an area pair.
   */
  protected void removeDescriptor(final int pos) {
    ((AreaPair) descriptors.get(pos)).removeReference(this);
    descriptors.remove(pos);
  }

  /**
   * Remove all area pairs.
   */
  protected void clearDescriptors() {
    // Every reference is released before the list is cleared, so no area pair keeps a reference to
    // this list.
    for (int i = descriptors.size(); i > 0; i--) {
      ((AreaPair) descriptors.get(i - 1)).removeReference(this);
    }
    descriptors.clear();
  }

  /**
   * Refill the list of group definitions.
   */
  protected void refill() {

    // Clone the list's descriptors from the section levels.
    int maxArea = document.getAreaCount();
    // Taken before clearLinks, which empties links. Example: 5 links and 3 document areas refill 3
    // positions.
    int inc = Math.min(links.size(), maxArea);
    // clear the old definitions. we don't want to simply keep the old and add
    // the new ones.
    clearLinks();
    for (int pos = 0; pos < inc; pos++) {
      // Areas are read from lineWidth onward. Null areas are skipped, so the list may end up
      // shorter than inc.
      AreaPair.GroupAreaPair link = document.getAreaAt(pos + lineWidth);
      if (link != null) {
        this.addLink(link.getGroupDefinitionInternal());
      }
    }
  }

  /**
   * Empty hook that setLineWidth calls after a refill.
   */
  void onLoad() {
    return;
  }

}
