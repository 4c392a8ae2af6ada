package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.constants.AreaFormatKind;
import com.dranetor.reports.common.format.AreaKind;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import java.awt.Color;

/**
 * Details section that can fill itself with default customer fields.
 */
class SecurityDetailsElement extends Formatting {

  // Constructor

  private SecurityDetailsElement() {
    // used when reading from a stream.
    super();
    // Used only by readSection. Kind and flag are set here, and readFields fills in the rest from
    // the stream.
    this.format.setKind(AreaKind.DETAIL);
    this.format.setFlag(true);
  }

  SecurityDetailsElement(final int sectionCode, final ReportAreaContext owner) {
    super(new SectionCode(AreaKind.DETAIL, 0, true, sectionCode), owner);
  }

  // copying
  Formatting copyAt(int pos) {
    // The copy gets pos as its section code and shares the owner. The contained objects are not
    // copied.
    return new SecurityDetailsElement(pos, this.owner);
  }

  // writing, saving
  /**
   * write the contents of the section and then each field in the section
   */
  void writeSectionHeader(ITslvOutputRecordArchive writer, ReportDocument2 root)
      throws ReportException, ArchiveException {

    // Record 0x95 wraps the header, the body follows, and an empty 0x96 record closes the section.
    // readFields reads back in this order.
    writer.startRecord(0x95, 1792, 4);

    // Output common attributes.
    super.writeSectionHeader(writer, root);
    writer.endRecord();

    // Output element contents.
    super.writeSectionBody(writer, root);
    writer.startRecord(0x96, 1792, 0);
    writer.endRecord();
  }

  // reading, loading
  /**
   * creates a new report section by reading it from the report binary
   */
  static Formatting readSection(ITslvInputRecordArchive reader,
      ReportDocument2 root, ReportAreaContext owner) throws ReportException,
      ArchiveException {

    Formatting newInstance = new SecurityDetailsElement();
    ((SecurityDetailsElement) newInstance).readFields(reader, root, owner);
    return newInstance;
  }

  void readFields(ITslvInputRecordArchive reader, ReportDocument2 root,
      ReportAreaContext owner) throws ReportException, ArchiveException {
    // Store reference.
    this.owner = owner;
    // The owner must be set before the header is read.
    CrystalAssert.check(this.owner != null);

    // Read common attributes.
    super.readSectionHeader(reader, root);
    reader.skipRestOfRecord();

    // Read element contents.
    super.readSectionBody(reader, root);
    reader.loadRecord(0x96, 1792, 101);
    reader.skipRestOfRecord();
  }

  /**
   * @return - the height from the report's default page layout; falls back to the
   *         inherited default height if that is 0 or the area format does not use it
   */
  public int getDefaultHeight() {
    ReportDocument2 rp = this.getReportPart();
    CrystalAssert.check(rp != null);

    // The standard area format always uses the inherited height.
    if (rp.getAreaFormat() == AreaFormatKind.STANDARD) {
      return super.getDefaultHeight();
    }
    PageLayout layout = rp.getDefaultFormat();
    int top = layout.getDetailLeft();

    // A detail left value of 0 counts as unset and falls back to the inherited height.
    if (top == 0) {
      return super.getDefaultHeight();
    }

    return top;
  }

  /**
   * Never compatible.
   * 
   * @param type -
   *            the proposed spatial relation
   * @param format -
   *            the field's format
   */
  boolean isCompatible(int type, int format) {
    // Rejects every spatial relation, whatever the arguments.
    return false;
  }

  /**
   * Movable only if neither suppressed nor hidden.
   */
  boolean canMove() {
    return !isSuppressed() && !isHidden();
  }

  String buildText(String text) {

    ReportDocument2 root = getReportPart();
    String nameString = getTextOrDefault(text);
    // The shown name falls back to a default when text is null.
    String descString = ReportDefinitionResources.loadMessage(root.getLocale(),
        "SECLDESCDETAILS", nameString);

    return descString;
  }

  /**
   * @return - the object's descriptor
   */
  public String getDescriptor() {
    return getText();
  }

  /**
   * @return - the section abbreviation
   */
  public String getSectionLabel() {
    ReportDocument2 root = getReportPart();
    String targetString = ReportDefinitionResources.loadMessage(root.getLocale(),
        "SECABBRDETAILS", getTextOrDefault(null));
    return targetString;
  }

  /**
   * Adds the customer name and customer id fields.
   */
  public boolean addDefaultFields() {

    AttributeCodec factory = (AttributeCodec) this.getReportPart()
        .getDefinitionRoot();
    // Each field has its own try block, so a failure to create one field does not stop the other.
    try {
      FieldDefinition2 newFieldObject = factory.getDatabaseField(
          "Customer Name", "Customer");
      FieldInsertFactory newFOWrapper = FieldInsertFactory.createWithFormat(
          this, newFieldObject, null, Color.blue);
      // Name field: blue, position (5616, 226), container at x 840.
      newFOWrapper.setPositionY(226);
      newFOWrapper.setPositionX(5616);
      // set custom container position.
      newFOWrapper.setContainerX(840);
      newFOWrapper.setContainerY(0);
      this.objects.add(newFOWrapper);
    } catch (ReportDefinitionException ex) {
      log.error("Failed to create field object for Customer Name");
    }

    try {
      FieldDefinition2 newFieldObject = factory.getDatabaseField(
          "Customer ID", "Customer");
      FieldInsertFactory newFOWrapper = FieldInsertFactory.createWithFormat(
          this, newFieldObject, null, Color.green);
      // ID field: green, position (1123, 226), container at x 7080.
      newFOWrapper.setPositionY(226);
      newFOWrapper.setPositionX(1123);
      // set custom container position.
      newFOWrapper.setContainerX(7080);
      newFOWrapper.setContainerY(0);
      this.objects.add(newFOWrapper);
    } catch (ReportDefinitionException ex) {
      log.error("Failed to create field object for Customer ID");
    }
    // Returns true even if both fields failed and nothing was added.
    return true;
  }

}
