package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;

import java.util.Locale;

/*
 ***************************************************************************
 DESCRIPTION: Abstract base class of all filter items. This class is not meant
              to be instantiated.
 ***************************************************************************
*/
/**
 * The <code>FilterItem</code> class is the base class of all filter items.
 */
public abstract class FilterItem
  implements IFilterItem, IClone, IControllable
{

  /**
   * Each item has its own mixin, which the owning filter's controller can be propagated into.
   */
  protected final ControllableMixin controllableMixin = new ControllableMixin( this );

  /**
   * @return The controllable mixin of this item
   */
  public ControllableMixin getControllableMixin()
  {
    return controllableMixin;
  }

  /**
   * @see IControllable#doControllerModification
   */
  public void doControllerModification( Object modification )
  {
    // Items are never modified directly; changes go through the owning filter.
    assert false: "not directly controllable";
  }

  /**
   * @see IClone#clone
   */
  public abstract Object clone( boolean alsoClonePointees );

  /**
   * @see IClone#copyTo
   */
  public abstract void copyTo( Object to, boolean alsoClonePointees );

  /**
   * @see IFilterItem#computeText
   */
  public abstract String computeText();

  /**
   * Gets the text for this object for the desired field description kind and locale.
   * @param desiredKind What kind of text to get
   * @param loc What locale to use.
   * @return The text
   */
  public abstract String displayText( FieldDisplayNameType desiredKind
                                    , java.util.Locale loc
                                    );

  /**
   * @return <code>false</code>
   */
  public boolean isDirectlyControllable()
  {
    return false;
  }

  /**
   * A filter item has no members to visit.
   * @param member the visitor
   */
  public void enumerateMembers( IMemberVisitor member )
  {
  }

}
