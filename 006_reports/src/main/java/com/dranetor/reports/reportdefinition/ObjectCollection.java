/*
 * Keeps an ordered list of field definitions for a CrossTabSpec owner and passes it to a bound
 * text object. read fills the list from an archive record; refresh either rebuilds it from the
 * owner's own objects or, when the owner has none locally, writes the group's formatted member
 * name into the listener's text. When the listener is an ElementBinding, it receives the list
 * after each read or rebuild.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.SofaDimension;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ObjectCollection
{
  private CrossTabSpec owner;
  private com.jalrolor.reports.reportdefinition.TextObject listener = null;
  private List objects = new ArrayList();
  private String text = "";
  private String name;

  ObjectCollection(CrossTabSpec owner)
  {
    this.owner = owner;
  }

  public void collectDependencies(Set dependencies, DependencyCollector collector)
  {
    for (int index = 0; index < this.objects.size(); index++)
      FieldDefinition2.collectField((FieldDefinition2)this.objects.get(index), dependencies, collector);
  }

  String getName()
  {
    return this.name;
  }

  void setName(String name)
  {
    this.name = name;
  }

  void setListener(com.jalrolor.reports.reportdefinition.TextObject listener)
  {
    this.listener = listener;
  }

  com.jalrolor.reports.reportdefinition.TextObject getListener()
  {
    return this.listener;
  }

  void read(ITslvInputRecordArchive reader, com.jalrolor.reports.reportdefinition.ReportDefinition document)
    throws ArchiveException, com.dranetor.reports.common.ReportException
  {
    reader.loadRecord(334, 1792, 327);

    int count = reader.loadInt32();
    FieldMaskFactory.addNulls(this.objects, count);

    FormulaContext2 definitions = document.getDefinitionRoot();
    int size = this.objects.size();
    // Every entry of the list is then replaced, index by index, with a field read from the
    // archive, so the fields come back in their stored order.
    for (int index = 0; index < size; index++) {
      FieldDefinition2 field = definitions.readFieldFrom(reader);
      this.objects.set(index, field);
    }

    // The listener receives the new list only when it is an ElementBinding; other listener types
    // are left unchanged.
    if ((this.listener instanceof ElementBinding)) {
      ((ElementBinding)this.listener).setElements(this.objects);
    }

    reader.skipRestOfRecord();
  }

  void refresh(GroupSection section)
    throws ReportDefinitionException, ReportDefinitionException2
  {
    CrystalAssert.check(this.owner != null);

    // An owner with local objects gets its list rebuilt; otherwise only the listener's text is
    // replaced, and nothing is set when there is no listener.
    if (this.owner.hasObjectsLocal())
      loadObjects(section);
    else
    {
      CrystalAssert.check(section != null);
      String memberName = this.owner.getGroup().getFormattedMemberName(section.hasPrintablePart());

      CrystalAssert.check(this.listener != null);
      if (this.listener != null)
        setText(memberName);
    }
  }

  private void loadObjects(GroupSection section)
    throws ReportDefinitionException, ReportDefinitionException2
  {
    CrystalAssert.check(this.owner != null);
    CrystalAssert.check(section != null);

    if (!this.owner.hasObjectsLocal()) {
      return;
    }

    // Clearing first means the rebuilt list holds only the owner's current objects, in owner
    // order.
    this.objects.clear();

    SofaDimension.MemberDisplayMode displayMode = this.owner.getGroup().resolveDisplayMode(section.hasPrintablePart());
    com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver codec = (com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver)section.getReportPart().getDefinitionRoot();

    int count = this.owner.getObjectCount();
    for (int index = 0; index < count; index++) {
      FieldDefinition2 field = this.owner.getObject(index);
      CrystalAssert.check(field instanceof GroupableField);

      // A formula field matching the owner is swapped for its levelled form only when the section
      // has a printable part and the display mode is not UNIQUE_NAME; in every other case the
      // owner's field is kept as is.
      if ((field.isFormula()) && (this.owner.matches((GroupableField)field))
          && (section.hasPrintablePart()) && (displayMode != SofaDimension.MemberDisplayMode.UNIQUE_NAME))
      {
        FieldDefinition2 levelledField = LevelledFieldName.applyFieldName(codec, (GroupableField)field);

        CrystalAssert.check(levelledField != null);
        field = levelledField;
      }

      // indexOf compares with equals, so when two owner objects yield equal fields only the first
      // is kept.
      if (this.objects.indexOf(field) < 0)
        this.objects.add(field);
    }

    if ((this.listener instanceof ElementBinding))
      ((ElementBinding)this.listener).setElements(this.objects);
  }

  /**
   * Replaces the text only when there is exactly one paragraph holding exactly one element,
   * returning true; any other layout is left alone and yields false.
   */
  private boolean setText(String value)
  {
    ParagraphList paragraphs = this.listener.getSections();
    if ((paragraphs != null) && (paragraphs.getParagraphCount() == 1))
    {
      Paragraph paragraph = paragraphs.getParagraph(0);
      CrystalAssert.check(paragraph != null);
      if ((paragraph != null) && (paragraph.getElementCount() == 1))
      {
        ParagraphElement element = paragraph.getElement(0);
        CrystalAssert.check(element instanceof com.jalrolor.reports.reportdefinition.TextElement);

        com.jalrolor.reports.reportdefinition.TextElement fragment = (com.jalrolor.reports.reportdefinition.TextElement)element;
        if (fragment != null)
        {
          fragment.setText(value);
          return true;
        }
      }
    }
    return false;
  }

  boolean isOwnerOpen()
  {
    CrystalAssert.check(this.owner != null);
    // With no owner this returns false instead of throwing.
    return this.owner == null ? false : this.owner.hasObjectsLocal();
  }

  public CrossTabSpec getOwner()
  {
    return this.owner;
  }

  /**
   * Switches to the new owner before refreshing, so later refreshes and isOwnerOpen use it as
   * well.
   */
  void refresh(CrossTabSpec owner, GroupSection section)
    throws ReportDefinitionException, ReportDefinitionException2
  {
    CrystalAssert.check(section != null);
    this.owner = owner;
    refresh(section);
  }
}
