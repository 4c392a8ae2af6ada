/*
 * Builds the PDF outline (bookmark tree) from report group paths, where each path is a list of
 * child indexes starting at a root entry for the whole document. addEntry looks a group up in the
 * group tree, creates missing ancestors and lower-level preceding siblings as placeholder entries,
 * and stores the entry at its last index. Groups at one path depth can carry different hierarchy
 * levels, so finishOutlines afterwards moves deeper-level siblings under the preceding shallower
 * one. On writing, the /Outlines dictionary points at the root, and each entry writes its title,
 * links, count and a destination taken from its first descendant that has a page.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfArray;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocumentManager;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfObject;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPrintStream;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfString;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTreeNode;

/**
 * Maintains (almost) all document outlines
 * (Automagically nest for deep hierarchies)
 */
class PdfOutlines extends PdfTreeNode {
  /**
   * Entry with an empty path; every group path is resolved from it by successive child indexes.
   */
  private PdfOutlineEntry root;

  static PdfOutlineEntry createEntry(int[] ai) {
    return new PdfOutlineEntry(ai);
  }

  /**
   * Creates a placeholder with the node's path, level and name but no page, so its destination
   * comes from a descendant.
   */
  private static PdfOutlineEntry createEntryForNode(IFCMGroupTreeNode node) {
    PdfOutlineEntry entry = new PdfOutlineEntry(node.getGroupInfo().getGroupPath().getLevelIndexes());
    entry.level = node.getLevelInHierarchy();
    entry.title = node.getGroupInfo().getGroupName();
    return entry;
  }

  /**
   * The root points at the given page with yPos set to the page height cy. Since PDF y grows
   * upward, the converted value targets the top of the page.
   */
  PdfOutlines(String docBookmark, PdfPage page) {
    root = createEntry(new int[0]);
    root.title = docBookmark;
    root.parent = this;
    root.page = page;
    root.yPos = page.getPageSize().cy;
    hasNested = false;
  }

  /**
   * An empty path returns the root, and any missing step returns null.
   */
  PdfOutlineEntry findEntry(int[] groupPath) {
    return findEntryByPath(groupPath, groupPath.length);
  }

  /**
   * Follows all but the last index, so for path {2,5} it returns the root's child 2, or null if a
   * step is missing.
   */
  PdfOutlineEntry findParentEntry(PdfOutlineEntry entry) {
    if (null == root) {
      return null;
    }
    PdfOutlineEntry parent = root;
    int[] indices = entry.getLevelIndexes();
    for (int i = 0; i < indices.length - 1; i++) {
      parent = (PdfOutlineEntry) parent.getChild(indices[i]);
      if (null == parent) return null;
    }
    return parent;
  }

  /**
   * Only the first matchPrefixLen indexes are followed, so a shorter length resolves an ancestor
   * of the path.
   */
  private PdfOutlineEntry findEntryByPath(int[] groupPath, int matchPrefixLen) {
    if (null == root) {
      return null;
    }
    PdfOutlineEntry entry = root;
    for (int i = 0; i < matchPrefixLen; i++) {
      entry = (PdfOutlineEntry) entry.getChild(groupPath[i]);
      if (null == entry) return null;
    }
    return entry;
  }

  /**
   * Add a group to the hierarchy (automatically adds non-existent ancestors)
   * @param entry The new entry
   * @param groupTree Used for labeling new parents
   */
  void addEntry(PdfOutlineEntry entry, IFCMGroupTree groupTree) {
    int[] indices = entry.getLevelIndexes();
    IFCMGroupTreeNode groupTreeNode =
        groupTree.findGroupTreeNode(new GroupPath(indices));
    // Paths the group tree does not know are ignored, which leaves the outline unchanged.
    if (groupTreeNode == null) {
      return;
    }
    entry.level = groupTreeNode.getLevelInHierarchy();
    entry.title = groupTreeNode.getGroupInfo().getGroupName();
    // Ancestors must exist first, because linkAncestors reads and fills sibling slots of the
    // returned parent.
    PdfOutlineEntry parent = ensureAncestors(entry, groupTree);
    linkAncestors(parent, entry, groupTree);
    // For path {1,3} the entry becomes child 3 of entry {1}.
    parent.setChild(indices[indices.length - 1], entry);
    entry.setParent(parent);
    // Any entry with a known level, not -1, turns on the nesting pass in finishOutlines.
    if (entry.level > -1) {
      hasNested = true;
    }
  }

  private void linkAncestors(PdfOutlineEntry parent, PdfOutlineEntry entry,
      IFCMGroupTree groupTree) {
    // Under one parent, slot order forms a flat list whose levels encode deeper nesting. This
    // fills empty preceding slots with lower-level entries so that nesting can later hang the
    // entry under them.
    int[] indexes = entry.getLevelIndexes();
    if (0 == indexes.length || 0 == indexes[indexes.length - 1] ||
        -1 == entry.getLevel()) {
      return;
    }
    int lastIndex = indexes[indexes.length - 1], currentLevel = entry.getLevel();
    PdfOutlineEntry currentEntry = null;
    int[] nodePath = new int[indexes.length];
    System.arraycopy(indexes, 0, nodePath, 0, nodePath.length);
    // Walks back one slot at a time until a level-0 entry is met. Example: an entry in slot 4 at
    // level 2, with slot 3 empty and its node at level 1, gets an entry created in slot 3, and
    // currentLevel drops to 1. Empty slots whose node is not lower stay empty and leave
    // currentLevel unchanged.
    while (currentLevel > 0) {
      lastIndex--;
      assert lastIndex >= 0;
      currentEntry = (PdfOutlineEntry) parent.getChild(lastIndex);
      if (null == currentEntry) {
        nodePath[nodePath.length - 1] = lastIndex;
        IFCMGroupTreeNode node = groupTree.findGroupTreeNode(new GroupPath(nodePath));
        if (currentLevel > node.getLevelInHierarchy()) {
          currentEntry = createEntryForNode(node);
          addToDocument(currentEntry);
          parent.setChild(lastIndex, currentEntry);
          currentEntry.setParent(parent);
        }
      }
      if (null != currentEntry) {
        currentLevel = currentEntry.getLevel();
      }
    }
  }

  /**
   * Make sure ancestor path exists
   */
  private PdfOutlineEntry ensureAncestors(PdfOutlineEntry entry, IFCMGroupTree groupTree) {
    // Walks the path prefix and creates, registers and links each missing ancestor. For path
    // {2,0,4} with no child 2 under the root, entries {2} and {2,0} are created and {2,0} is
    // returned.
    int[] indices = entry.getLevelIndexes();
    int[] ancestorPath = new int[indices.length - 1];
    System.arraycopy(indices, 0, ancestorPath, 0, ancestorPath.length);
    PdfOutlineEntry lastAncestor = root;
    PdfOutlineEntry currentAncestor = root;
    final int numAncestors = indices.length - 1;
    for (int i = 0; i < numAncestors; i++) {
      currentAncestor = (PdfOutlineEntry) currentAncestor.getChild(indices[i]);
      if (null == currentAncestor) {
        int[] indexPath = new int[i + 1];
        for (int j = 0; j < indexPath.length; j++) {
          indexPath[j] = indices[j];
        }
        IFCMGroupTreeNode groupTreeNode = groupTree.findGroupTreeNode(
            new GroupPath(indexPath));
        currentAncestor = createEntryForNode(groupTreeNode);
        addToDocument(currentAncestor);
        if (null == root) {
          root = currentAncestor;
        } else {
          if (null != lastAncestor) {
            lastAncestor.setChild(indices[i], currentAncestor);
            currentAncestor.setParent(lastAncestor);
          } else {
            assert false;
          }
        }
      }
      lastAncestor = currentAncestor;
    }
    return lastAncestor;
  }

  /**
   * Finalization, construct the is-child sub-tree
   */
  void finishOutlines() {
    if (hasNestedEntries()) {
      root.nestChildrenFrom(0);
    }
  }

  boolean hasNestedEntries() {
    return hasNested;
  }

  @Override
  protected void initialize(int iObject, short iGeneration, PdfDocumentManager config) {
    // The root is added to the document alongside this dictionary so that the references written
    // below point at a stored object.
    super.initialize(iObject, iGeneration, config);
    config.addObject(root);
  }

  @Override
  protected void writeContent(PdfPrintStream output_, PdfObject mine)
      throws PdfException {
    // /First and /Last both name the single root, and /Count adds one for the root itself.
    put("/Type", "/Outlines");
    if (null != root) putReference("/First", root);
    if (null != root) putReference("/Last", root);
    final int count = root.countNodes() + 1;
    put("/Count", new Integer(count));
    super.writeContent(output_, mine);
  }

  static class PdfOutlineEntry extends PdfTreeNode {
	int getLevel(){
		return level;
	}
    void setParent(PdfTreeNode parent_) {
      this.parent = parent_;
    }
    PdfTreeNode getParent() {
      return parent;
    }
    void setDestination(PdfPage page_, int yPos_) {
      page = page_;
      yPos = yPos_;
    }
    /**
     * Copies the path so later changes to the caller's array do not alter this entry.
     */
    private PdfOutlineEntry(int[] levelIndexes) {
      this.levelIndexes = new int[levelIndexes.length];
      System.arraycopy(levelIndexes, 0, this.levelIndexes, 0, this.levelIndexes.length);
      this.title = null;
      this.level = -1;
      yPos = -1;
      page = null;
    }
    public int[] getLevelIndexes() {
      return levelIndexes;
    }
    @Override
    protected void writeContent(PdfPrintStream output_, PdfObject mine)
        throws PdfException {
      // Entries without a title or parent write no keys of their own.
      if (null == title || null == parent) {
        return;
      }
      putObject("/Title", new PdfString(title));
      putReference("/Parent", parent);
      PdfOutlineEntry prev = (PdfOutlineEntry) parent.previousSibling(this);
      PdfOutlineEntry next = (PdfOutlineEntry) parent.nextSibling(this);
      if (null != prev) putReference("/Prev", prev);
      if (null != next) putReference("/Next", next);
      int count = countNodes();
      // Only an entry whose parent is not an entry, such as the root under the outlines
      // dictionary, gets a positive count and shows open. A deeper entry with 3 descendants writes
      // /Count -3.
      if (count > 0) {
        // a negative count shows nested entries collapsed
        int N = 1;
        if (parent instanceof PdfOutlineEntry) {
          N = -1;
        }
        put("/Count", new Integer(N * count));
        putReference("/First", getFirstChild());
        putReference("/Last", getLastChild());
      }
      // The array is [page /XYZ 0 top], with top truncated to whole points. Placeholders thus open
      // at their first real descendant.
      PdfOutlineEntry dest = findFirstDestination();
      if (null != dest) {
        PdfArray destination = new PdfArray();
        destination.addReference(dest.page);
        destination.addRaw("/XYZ");
        destination.addRaw("0");
        destination.addRaw(new Integer((int) Twip.TwipsToPoints(dest.yPos)));
        putObject("/Dest", destination);
      }
      super.writeContent(output_, mine);
    }
    /**
     * Only the first non-null child is searched, so later siblings are never tried even if that
     * branch has no page.
     */
    private PdfOutlineEntry findFirstDestination() {
      if (null != page) {
        return this;
      }
      final int numChildren = children.size();
      for (int i = 0; i < numChildren; i++) {
        PdfOutlineEntry childEntry = (PdfOutlineEntry) children.get(i);
        if (null != childEntry) {
          return childEntry.findFirstDestination();
        }
      }
      assert false;
      return null;
    }
    /**
     * For every non-null level-0 child from startIndex onward, the entries that follow it are
     * nested into it.
     */
    private void nestChildrenFrom(int startIndex) {
      int numChildren = children.size();
      if (0 == numChildren) {
        return;
      }
      if (startIndex >= numChildren) {
        throw new IllegalStateException();
      }
      PdfOutlineEntry entry = null;
      for (int i = startIndex; i < numChildren; i++) {
        entry = (PdfOutlineEntry) children.get(i);
        if (null != entry && 0 == entry.getLevel()) nestFollowingSiblings(i);
      }
    }
    /**
     * Returns the index of the first non-null child at or after startIndex, or -1 if there is
     * none.
     */
    private int findNextChild(int startIndex) {
      final int numChildren = children.size();
      for (int i = startIndex; i < numChildren; i++) {
        PdfOutlineEntry entry = (PdfOutlineEntry) children.get(i);
        if (null != entry) {
          return i;
        }
      }
      return -1;
    }
    /**
     * Takes the first non-null child from startIndex, nests its own children first, then scans
     * later slots. A slot one level deeper is first given its own followers, then moved to the end
     * of that child's list, and its slot is set to null so later indexes and the loop stay valid.
     * An equal or lower level, or a path as short as this entry's, stops the scan. Example with
     * levels [0,1,2,1,0]: slot 2 moves under slot 1, slots 1 and 3 move under slot 0, and slot 4
     * stays.
     */
    private void nestFollowingSiblings(int startIndex) {
      int numChildren = children.size();
      if (0 == numChildren) {
        return;
      }
      final int indexOfNext = findNextChild(startIndex);
      if (indexOfNext >= numChildren || indexOfNext < 0) {
        assert false;
        throw new IllegalStateException();
      }
      final PdfOutlineEntry nextEntry =
          (PdfOutlineEntry) children.get(indexOfNext);
      if (null == nextEntry)
        throw new NullPointerException();
      nextEntry.nestChildrenFrom(0);
      PdfOutlineEntry entry = null, nextEntrySibling = null;
      int nextSiblingIndex = -1, numSiblingIndices = -1;
      final int nextEntryLevel = nextEntry.getLevel();
      for (int i = indexOfNext + 1; i < numChildren; i++) {
        nextEntrySibling = (PdfOutlineEntry) children.get(i);
        if (nextEntrySibling == null) continue;
        numSiblingIndices = nextEntrySibling.levelIndexes.length;
        if (numSiblingIndices == levelIndexes.length) {
          return;
        }
        if (numSiblingIndices < levelIndexes.length) {
          throw new IllegalStateException();
        }
        final int siblingLevel = nextEntrySibling.getLevel();
        if (siblingLevel > nextEntryLevel) {
          assert 1 == siblingLevel - nextEntryLevel;
          nestFollowingSiblings(i);
          entry = (PdfOutlineEntry) children.get(i);
          children.set(i, null);
          nextEntry.children.add(entry);
          entry.parent = nextEntry;
        } else if (siblingLevel == nextEntryLevel) {
          nextSiblingIndex = i;
          return;
        } else if (siblingLevel < nextEntryLevel) {
          return;
        }
      }
    }
    /**
     * Hierarchy depth from the group tree; it is -1 until set, and nesting starts from level 0.
     */
    private int level;
    private PdfTreeNode parent;
    /**
     * Null for placeholders, which borrow a descendant's destination.
     */
    private PdfPage page;
    private int[] levelIndexes;
    private String title;
    /**
     * Vertical target converted with Twip.TwipsToPoints for /Dest; it is -1 until set.
     */
    private int yPos;
  }

  /**
   * Set once any added entry has a known level, and gates the nesting pass.
   */
  private boolean hasNested;
}
