package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

import java.util.ArrayList;
import java.util.List;

public class MergeSectionCommand extends SectionCommand
{

  /**
   * Factory method
   */
  public static ReportCommand3 create(ReportDocument owner, Formatting section,
                                      boolean sectionPropertiesAreDifferent)
  {
    // Returns null for a null argument or a section index that has no following section in the
    // owner.
    if (owner == null || section == null || section.getKindIndex() >= section.getOwner().getSectionCount() - 1)
      return null;
    else
      return new MergeSectionCommand(owner, section, sectionPropertiesAreDifferent);
  }

  private MergeSectionCommand(ReportDocument owner, Formatting section,
                              boolean sectionPropertiesAreDifferent)
  {
    super(owner, "MergeSectionCommand", section);
    keepSeparate = sectionPropertiesAreDifferent;
    // MIN_VALUE marks that captureState has not run; apply asserts on heightDelta.
    heightDelta = Integer.MIN_VALUE;
    bottomOffset = Integer.MIN_VALUE;
    subCommands = new ArrayList();
  }

  /**
   * Saves the properties of both sections and prepares move commands
   * for the objects involved.
   */
  public void captureState() throws ReportCommandException
  {
    Formatting section = getFormat();

    // save the two sections' properties before doing this
    beforeState = new PropertyChange();
    afterState = new PropertyChange();
    SectionProperties curr = section.getFormat();
    beforeState.saveProperties(curr, getUndoContext());

    int level = section.getKindIndex();
    Formatting nextPage;
    // The section merged in is the one at level + 1 on the same side: primary for headers,
    // secondary otherwise.
    if (section.isHeader())
      nextPage = section.getValueGrid().getPrimarySectionAt(level + 1);
    else
      nextPage = section.getValueGrid().getSecondarySectionAt(level + 1);

    // heightDelta is added to this section in apply and subtracted in revert.
    heightDelta = nextPage.getHeight();
    bottomOffset = nextPage.getDefaultHeight();

    curr = nextPage.getFormat();
    afterState.saveProperties(curr, getUndoContext());

    // create move commands: objects of the next section first, then the rest
    ReportObjectStreamList startSet = getFormatContext().getObjectsUpTo(section);
    ReportObjectStreamList orderedSet = new ReportObjectStreamList();
    int count = nextPage.getObjectCount();
    for ( int i=0; i<count; i++)
    {
      ConnectionTarget jo = nextPage.getObject(i);
      if (startSet.contains(jo))
        startSet.remove(jo);
      orderedSet.add(jo);
    }
    orderedSet.addAll(startSet);

    for (ConnectionTarget jo : (Iterable<ConnectionTarget>) orderedSet)
    {
      Formatting oldSection = jo.getSection();
      TwipPoint oldOrigin = jo.getContainerPosition();
      Formatting newSection = oldSection;
      TwipPoint newOrigin = oldOrigin;
      if (oldSection == nextPage)
      {
        newSection = section;
        // Objects from the next section move down by this section's height, e.g. height 200 and y
        // 30 give y 230.
        newOrigin = oldOrigin.addOffset(section.getHeight());
      }
      // Capture inline information (offset)
      TwipPoint oldInlinealignment = TwipPoint.ZERO_POSITION;
      TwipPoint newInlinealignment = oldInlinealignment;
      Formatting oldInlineSection = section;
      Formatting newInlineSection = oldInlineSection;

      // Inline objects also carry an alignment and section; those from the next section shift the
      // same way.
      if (jo.isInline())
      {
        Assertions.check(jo instanceof MovableObject);
        newInlinealignment = oldInlinealignment = ((MovableObject)jo).getAlignment();
        oldInlineSection = ((MovableObject)jo).getSection2();
        newInlineSection = oldInlineSection;
        if (oldInlineSection == nextPage)
        {
          newInlinealignment = oldInlinealignment.addOffset(section.getHeight());
          newInlineSection = section;
        }
      }

      // Sub-commands are created here, but their state is captured in apply once the section has
      // been resized.
      ReportCommand3 moveCommand = MoveObjectCommand.create(getOwner(), jo,
              newSection, newOrigin, newInlineSection, newInlinealignment,
              false, false, true);
      subCommands.add(moveCommand);
    }
  }


  /**
   * MergeSection removes the next section and makes this section taller
   * by the height of the removed one.
   */
  public void apply() throws ReportCommandException
  {
    ReportDocument2 ro = getFormatContext();

    Assertions.check(heightDelta != Integer.MIN_VALUE && beforeState != null && afterState != null);

    Formatting section = getFormat();

    // Set properties on changed section.
    if (keepSeparate)
    {
      section.setFormat( (SectionProperties) afterState.loadProperties(ro, getUndoContext()));
    }

    AreaPair areaPair = section.getValueGrid();

    int level = section.getKindIndex();
    Formatting nextPage;
    if (section.isHeader())
      nextPage = areaPair.getPrimarySectionAt(level + 1);
    else
      nextPage = areaPair.getSecondarySectionAt(level + 1);

    int origHeight=section.getHeight();
    // Resizing must come before capturing the moves so they see the enlarged section.
    section.setHeight(origHeight+heightDelta);
    section.getHeight();

    // Capture the move commands after the section has been resized.
    int size = subCommands.size();
    int i;
    // Moves are captured and applied last to first; revert undoes them first to last.
    for (i = size-1; i >= 0; i--)
    {
      ReportCommand3 move = (ReportCommand3) subCommands.get(i);
      move.captureState();
    }

    ReportBlockFactory.SourcedCollection sc1 = section.getNestedObjects();
    ReportBlockFactory.SourcedCollection sc2 = nextPage.getNestedObjects();
    if (sc1==null && sc2!=null)
    {
      sc1 = new ReportBlockFactory.SourcedCollection(section);
      section.setNestedObjects(sc1);
    }
    if (sc1 != null && sc2 != null)
    {
      // A block's kind is shifted by the original height; iterating backwards keeps indexes valid
      // while blocks are removed from sc2.
      for (i = sc2.count() - 1; i >= 0; i--)
      {
        BlockBase bb = sc2.get(i);
        bb.setKind(bb.getKind() + origHeight);
        bb.setParent(sc1);
        sc2.remove(bb);
        sc1.add(bb);
      }
    }
    // NOW let's actually change things ...
    for (i = size-1; i >= 0; i--)
    {
      ReportCommand3 move = (ReportCommand3) subCommands.get(i);
      move.apply();
    }

    // Delete the section
    ro.removeSection(nextPage, true);

    nextPage.dispose();

    ro.rebuildLayout();
    ro.refreshAll();
  }

  /**
   * This command can be undone.
   * @return true
   */
  public boolean isUndoable()
  {
    return true;
  }

  /**
   * This command is the reverse of apply.
   * @throws ReportCommandException
   */
  public void revert() throws ReportCommandException
  {
    Formatting section = getFormat();

    ReportDocument2 ro = getFormatContext();

    // Set properties on changed section.
    if (keepSeparate)
    {
      section.setFormat( (SectionProperties) beforeState.loadProperties(ro, getUndoContext()));
    }

    // Now create the next section again.
    int level = section.getKindIndex();
    // The removed section is recreated at level + 1 with the properties saved in captureState.
    Formatting newSection = section.getValueGrid().createSection(section.isHeader(), level + 1);
    newSection.setFormat( (SectionProperties) afterState.loadProperties(ro, getUndoContext()));

    // Now resize the original section
    int origHeight = section.getHeight();
    // Assumes the section height has not changed since apply.
    origHeight = origHeight - heightDelta;
    section.setHeight(origHeight);

    // Now add the new section to the report....
    ro.addSection(newSection);

    // Move the nested objects below the original height back to the new section.
    ReportBlockFactory.SourcedCollection sc1 = section.getNestedObjects();
    if (sc1 != null)
    {
      ReportBlockFactory.SourcedCollection sc2 = newSection.getNestedObjects();
      if (sc2==null)
      {
        sc2 = new ReportBlockFactory.SourcedCollection(newSection);
        newSection.setNestedObjects(sc2);
      }
      for (int i = sc1.count() - 1; i >= 0; i--)
      {
        BlockBase bb = sc1.get(i);
        // Blocks at or past the original height go back, e.g. original height 200 and kind 250
        // give 50 in the recreated section.
        if (bb.getKind()>=origHeight)
        {
          bb.setKind(bb.getKind() - origHeight);
          bb.setParent(sc2);
          sc1.remove(bb);
          sc2.add(bb);
        }
      }
    }
    // And we need to revert the position of all moved objects.
    for (ReportCommand3 move : (List<ReportCommand3>) subCommands)
    {
      move.revert();
    }

    ro.rebuildLayout();
    ro.refreshAll();
  }

  private PropertyChange beforeState;
  private PropertyChange afterState;
  private boolean keepSeparate;
  private int heightDelta;
  private int bottomOffset;
  private List subCommands;

}
