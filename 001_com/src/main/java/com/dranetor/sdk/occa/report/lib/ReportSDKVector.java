package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;

/**
 * Controllable list that rejects null elements and offers Vector-style
 * accessors.
 */
public class ReportSDKVector<E> extends ControllableList<E> implements IClone {


  /**
   * Fills the new list through src.copyTo with updateParent true; a null src throws
   * NullPointerException.
   */
  public ReportSDKVector (ReportSDKVector<E> src) {

    src.copyTo( this, true );
  }


  public ReportSDKVector () {

    // no action required
  }


  /**
   * Adds the specified element to the end of this list.
   *
   * @param  obj  new element
   *
   * @return  true if data changed, false otherwise
   * @throws NullPointerException if obj is null
   */
  public boolean add(E obj) {

    // The null check runs before the superclass sees the element, so a rejected add leaves the
    // list unchanged.
    if (obj == null)
	throw new NullPointerException();

    return super.add(obj);
  }


  /**
   * Inserts the specified object into this list at the specified
   * index.
   *
   * @param  index  index
   * @param  obj    element to insert
   * @throws NullPointerException if obj is null
   */
  public void add(int index, E obj) {

    if (obj == null)
	throw new NullPointerException();

    super.add(index, obj);
  }


  /**
   * Adds the specified object to the end of this list.
   *
   * @param  obj  new element to add
   */
  public void addElement(E obj) {

    // Goes through add so subclasses that override add, including those that notify listeners,
    // also see this call.
    this.add(obj);
  }


  /**
   * @return the specified object from this list
   */
  public E elementAt(int index) {

    return this.get(index);
  }


  /**
   * Inserts the specified object into this list at the specified
   * index.
   *
   * @param  obj    element to insert
   * @param  index  index
   */
  public void insertElementAt(E obj, int index) {

    // Note the argument order is swapped relative to add(int, E).
    this.add(index, obj);
  }


  /**
   * Removes all of the elements from this list.
   */
  public void removeAllElements() {

    this.clear();
  }


  /**
   * Notify controller about element insertion. This implementation only
   * asserts that the list is directly controllable; subclasses should
   * override this method accordingly.
   *
   * @param  index  index
   * @param  obj    element
   */
  protected void doControllerAdd(int index, E obj) throws ReportSDKException {

    // The assert holds only if a subclass returns true from isDirectlyControllable; with this
    // class's own answer it fails whenever assertions are enabled.
    assert( this.isDirectlyControllable() );
  }


  /**
   * Notify controller about element removal. This implementation only
   * asserts that the list is directly controllable; subclasses should
   * override this method accordingly.
   *
   * @param  index  index
   */
  protected void doControllerRemove(int index) throws ReportSDKException {

    assert( this.isDirectlyControllable() );
  }


  /**
   * Returns true if this list is directly controllable, that is, if
   * it controls its own elements, or false if its elements are
   * controlled by another object in the hierarchy.
   *
   * @return <code>false</code>
   */
  public boolean isDirectlyControllable() {

    return false;
  }


  /**
   * Returns, for a given object, its unique ID for the controller.
   *
   * @param   obj  element
   * @return  unique ID for element
   */
  protected Object getUniqueID(E obj) {

    // Areas, sections and report objects are identified by name, so two elements with the same
    // name get the same ID; the checks run in this order and the first match wins.
    if (obj instanceof IArea)
      return ((IArea)obj).getName();

    if (obj instanceof ISection)
      return ((ISection)obj).getName();

    if (obj instanceof IReportObject)
      return ((IReportObject)obj).getName();

    return super.getUniqueID(obj);
  }


}
