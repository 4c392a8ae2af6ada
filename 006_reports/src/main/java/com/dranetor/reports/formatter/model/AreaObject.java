/*
 * Presents a report area as a pooled container in the record content model, whose children are the
 * sections of a bound ContentSource. bind attaches a source and a ContentVisitor and clears cached
 * state. getContainedObject then builds each child lazily from the matching source section, and
 * when a master area is set it links each new child to the master's child at the same index. Sizes
 * and the hidden flag come from the first section's formatting, and release gives back the
 * children created so far, clears all state and returns the object to its pool.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.content.ContentSource;
import com.dranetor.reports.recordcontentmodel.IRCMAdornments;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.jalrolor.reports.reportdefinition.Section;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Area of the record content model. Its contained objects are created on
 * demand from the sections of the content source.
 */
public class AreaObject extends PooledObject implements IRCMAreaObject
{
  /**
   * Both pools come from the ObjectFactory singleton when the instance is built: pool takes this
   * object back on release, and objectPool supplies the children.
   */
  private final AreaObject.Pool pool = ObjectFactory.getInstance().getAreaObjectPool();
  private final ContainedObject.Pool objectPool = ObjectFactory.getInstance().getContainedObjectPool();

  private ContentSource source = null;

  /**
   * List of the content objects in this area. Index corresponds to the index
   * in the source.
   */
  private ArrayList children = null;
  /**
   * Handed to every child when it is bound, so children can build their own content.
   */
  private ContentVisitor layout = null;
  /**
   * Optional area whose children are linked to new children of this area, index for index; null
   * means no linking.
   */
  private AreaObject master = null;

  /**
   * TwipSize of the containers content
   */
  private TwipSize minContentSize = null;
  /**
   * Minimum full size; for an area the same as the content size.
   */
  private TwipSize minFullSize = null;

  /**
   * Private, so instances come only from Pool.create, and bind must be called before use.
   */
  private AreaObject()
  {
    children = null;
    layout = null;
    master = null;
  }

  /**
   * Resets every cached value because a pooled instance may still hold the previous source's
   * children and sizes; the master link is dropped too and must be set again with setMaster.
   */
  AreaObject bind(ContentSource src, ContentVisitor childFactory)
  {
    source = src;
    children = null;
    minFullSize = null;
    minContentSize = null;
    layout = childFactory;
    master = null;
    return this;
  }

  /**
   * @see com.dranetor.reports.formatter.model.PooledObject#release()
   */
  protected void release()
  {
    source = null;
    if (null != children)
    {
      SectionObject obj=null;
      // Counts size down instead of i up and removes the last element on each pass, so the list
      // empties from the back without shifting elements.
      for (int i= 0, size=children.size();i<size; --size)
      {
        obj = (SectionObject)children.remove(size-1);
        // children that were never requested are still null placeholders
        if (null != obj)
        {
          obj.release();
        }
      }
      children = null;
    }
    minFullSize = null;
    minContentSize = null;
    layout = null;
    master = null;
    pool.release(this);
  }

  /**
   * Severs the link to the master and lets every child created so far
   * sever its own link as well.
   */
  void releaseChildren()
  {
    master = null;
    if (children == null) return;
    int objCount = children.size();
    for (int i= 0; i < objCount; ++i)
    {
       ContainedObject obj = (ContainedObject)children.get(i);
       if (null != obj)
       {
         obj.unlinkMaster();
       }
    }
  }

  void setMaster(AreaObject newMaster)
  {
    master = newMaster;
  }

  ContentSource getSource()
  {
    return source;
  }


  public int getContainedObjectCount()
  {
    // An unbound area reports no children instead of failing.
    if (null == source) return 0;
    return source.getSectionCount();
  }

  public IRCMContentObject getContainedObject(int index)
  {
    ContainedObject child=null;

    // Requires a bound source, and index must be below the section count or the list lookup
    // throws.
    int objCount = source.getSectionCount();
    // Pads the list with null placeholders up to the section count so that the list index equals
    // the source section index; with 3 sections, a first call for index 1 gives [null, null, null]
    // and then fills slot 1.
    if (null == children) children = new ArrayList();

    if (children.size() < objCount)
    {
      for (int i = children.size(); i < objCount;++i)
      {
        children.add(null);
      }
    }

    child = (ContainedObject)children.get(index);

    if (null == child)
    {
      child = objectPool.get().bind(source.getSection(index),layout);
      if (null != master)
      {
        // Asks the master for its child at the same index, which may first create that child in
        // the master.
        child.setMaster((ContainedObject)master.getContainedObject(index));
      }

      children.set(index, child);
    }
    return child;
  }


  public TwipPoint getPosition()
  {
    return TwipPoint.ZERO_POSITION;
  }

  public boolean isContainer()
  {
    return true;
  }
  public boolean keepTogether()
  {
    return false;
  }
  public boolean canGrow() { return true; }

  public IRCMAdornments getAdornments()
  {
    return null;
  }

  public Color getBackgroundColour()
  {
    return null;
  }

  public int getContainerLevelObjectCount() throws CrystalException
  {
    return 0;
  }

  public IRCMContentObject getContainerLevelObject(int objIndex)
      throws CrystalException
  {
    return null;
  }

  public TwipSize getMinimumContentSize()
  {
    if (null == minContentSize)
    {
      source.getSectionCount();
      // The area's size is the width and height of its first section's formatting, computed once
      // and kept until the next bind or release.
      Section fmtProps = source.getSection(0).getFormatting();
      minContentSize = new TwipSize(fmtProps.getWidth(),fmtProps.getHeight());

    }
    return minContentSize;
  }
  public TwipSize getMinimumFullSize()
  {
    if (null == minFullSize)
    {
      // Shares the same TwipSize object as the content size.
      minFullSize = getMinimumContentSize();
    }
    return minFullSize;
  }
  public boolean suppressed() { return false; }
  public String getSuppressionFormula() { return null; }
  public boolean suppressedByDesign() { return false; }
  public boolean suppressedByFormula() { return false; }
  public boolean hidden()
  {
    // An area with no source is treated as hidden.
    if (null == source)
    {
      return true;
    }
    return source.getSection(0).getFormatting().getArea().getAreaFormat().isHidden();
  }
  public String getObjectName()
  {
    return source.getName();
  }


  static class Pool extends ObjectPool
  {
    protected PooledObject create()
    {
      return new AreaObject();
    }

    AreaObject get()
    {
      return (AreaObject)super.acquire();
    }
    void release(AreaObject object)
    {
      super.release(object);
    }
  }
}
