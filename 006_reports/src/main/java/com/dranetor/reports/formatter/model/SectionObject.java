package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatSection;
import com.dranetor.reports.recordcontentmodel.IRCMAdornments;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMSectionObject;
import com.dranetor.reports.reportdefinition.Formatting;
import com.dranetor.reports.reportdefinition.AdornmentProperties;

import java.awt.Color;

/**
 * Abstract implementation including properties common to all section types.
 */
abstract class SectionObject extends PooledObject implements IRCMSectionObject
{

  /**
   * Adornment properties for the section
   */
  protected Adornments adornments = null;

  /**
   * TwipSize of the content
   */
  protected TwipSize minContentSize;

  /**
   * The content visitor creating this object.
   * Needed to create the content objects of this section
   */
  protected ContentVisitor layout = null;

  /**
   * Object pool for the adornments
   */
  private final Adornments.Pool pool ;

  /**
   * Section top-left is always the origin
   */
  private static final TwipPoint origin = new TwipPoint(0,0);


  /**
   * Contruct basic pooled section object.
   */
  protected SectionObject()
  {
    adornments = null;
    layout = null;
    pool = ObjectFactory.getInstance().getAdornmentsPool();
  }

  /**
   * Bind content visitor to the object.
   * @param childFactory that created this section.
   * @return this object.
   */
  protected SectionObject bind(ContentVisitor childFactory)
  {
    // Cached adornments and size are dropped so they are recomputed for the new binding.
    adornments = null;
    minContentSize = null;
    layout = childFactory;
    return this;
  }

  /**
   * @see com.dranetor.reports.recordcontentmodel.IRCMAreaObject#getContainedObjectCount()
   */
  public abstract int getContainedObjectCount()
          throws CrystalException;

  /**
   * @see com.dranetor.reports.recordcontentmodel.IRCMAreaObject#getContainedObject(int)
   */
  public abstract IRCMContentObject getContainedObject(int objIndex);


  /**
   * @see com.dranetor.reports.recordcontentmodel.IRCMContentObject#getPosition()
   */
  public com.dranetor.reports.common.TwipPoint getPosition()
  {
    return origin;
  }


  /**
   * Report object that is this sections definition.
   * @return Report definition for this object.
   */
  protected abstract Formatting getSectionDefinition();

  /**
   * Formatter object for this report object.
   * @return formatter for this object.
   * @throws CrystalException if formatter not valid.
   */
  protected abstract FormatSection getFormatObject() throws CrystalException;


  /**
   * @see com.dranetor.reports.recordcontentmodel.IRCMContentObject#getMinimumContentSize()
   */
  public TwipSize getMinimumContentSize()
  {
    if (null == minContentSize)
    {
      Formatting fmtProps = getSectionDefinition();
      minContentSize = new TwipSize(fmtProps.getWidth(),fmtProps.getHeight());

    }
    return minContentSize;
  }


  /**
   * @see com.dranetor.reports.recordcontentmodel.IRCMContentObject#getMinimumFullSize()
   */
  public TwipSize getMinimumFullSize()
  {
    return getMinimumContentSize();
  }

  /**
   * @see com.dranetor.reports.recordcontentmodel.IRCMContentObject#suppressed()
   */
  public abstract boolean suppressed();

  /**
   *
   * @see com.dranetor.reports.recordcontentmodel.IRCMContentObject#keepTogether()
   */
  public boolean keepTogether()
  {
    boolean keepAll = false;
    try
    {
      FormatSection obj = getFormatObject();
      if (null == obj)
      {
        // Without a formatter the flag of the definition is used, unless a keep-together formula
        // exists.
        keepAll = getSectionDefinition().getSectionFormat().isKeepTogether();
        if (null == getSectionDefinition().getSectionFormat().getKeepTogetherFormula())
        {
          return keepAll;
        }
        getFormatObject();
      }

      // Here obj is still null when no formatter was found, so this throws and the catch falls
      // back to the definition flag.
      keepAll = obj.getSectionFormat().isKeepTogether();
    }
    catch(Exception exc)
    {
      // fall back to the flag of the section definition
      keepAll = getSectionDefinition().getSectionFormat().isKeepTogether();
    }
    return keepAll;
  }

  /**
   * @see com.dranetor.reports.recordcontentmodel.IRCMContentObject#canGrow()
   */
  public abstract boolean canGrow();


  /**
   * @see com.dranetor.reports.recordcontentmodel.IRCMContentObject#getAdornments()
   */
  public com.dranetor.reports.recordcontentmodel.IRCMAdornments getAdornments()
  {
    if (null == adornments)
    {
      AdornmentProperties props = null;
      try
      {
        FormatSection obj = getFormatObject();
        if (null != obj)
        {
          props = obj.getAdornmentProperties();
        }
        if (null != props)
        {
          // Created once from the formatter's properties and cached; stays null if none are
          // available, so later calls try again.
          adornments = pool.get().bind(props);
        }
      }
      catch(Exception exc)
      {
        // no adornments when the formatter is not available
      }
    }
    return adornments;
  }


  /**
   * @see IRCMContentObject#getBackgroundColour()
   */
  public Color getBackgroundColour()
  {
    if (null == adornments)
      getAdornments();
    if (null == adornments)
      return null;
    return adornments.getBackgroundColour();
  }


  /**
   *
   * @see com.dranetor.reports.recordcontentmodel.IRCMAreaObject#getContainerLevelObjectCount()
   */
  public abstract int getContainerLevelObjectCount() throws CrystalException;

  /**
   * @see com.dranetor.reports.recordcontentmodel.IRCMAreaObject#getContainerLevelObject(int)
   */
  public abstract IRCMContentObject getContainerLevelObject(int objIndex)
      throws CrystalException;

  /**
   * Suppression formula for this section.
   * @return section forumla, or null if none.
   */
  public abstract String getSuppressionFormula();

  /**
   * Whether the section is suppressed by its design setting.
   * @return the design flag, or true if the formatter is not available.
   */
  public boolean suppressedByDesign()
  {
    // Defaults to suppressed if the formatter cannot be obtained.
    boolean bReturn = true;
    try
    {
      FormatSection obj = getFormatObject();
      if (null != obj)
        bReturn = obj.getSectionDefinition().getSectionFormat().isSuppressed();
    }
    catch (CrystalException e)
    {
        // keep the default
    }
    return bReturn;
  }

  /**
   * Indicates if the section is suppressed by its formula rather than by design.
   * @return whether the object is suppressed as a result of its formula.
   * @see IRCMContentObject#suppressedByFormula()
   */
  public boolean suppressedByFormula()
  {
    // True only when suppressed() holds and the design flag is off; a missing formatter makes this
    // false.
    return suppressed() && !suppressedByDesign();
  }


  /**
   * Whether the section definition marks this section as hidden.
   */
  public boolean hidden()
  {
    return getSectionDefinition().getSectionFormat().isHidden();
  }

}
