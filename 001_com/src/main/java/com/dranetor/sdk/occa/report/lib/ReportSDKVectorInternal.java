package com.dranetor.sdk.occa.report.lib;

import java.util.Collection;
import java.util.EventObject;
import java.util.Vector;

/**
 * Vector that notifies registered list event listeners whenever its contents change.
 */

public class ReportSDKVectorInternal<E> extends ReportSDKVector<E> 
{

  /**
   * Class property used a list of listener class references
   */
  private Vector<IListEventListener> listeners = null;
 
  /**
   * Listeners are told only when the list actually changed; a null element throws before any
   * notification.
   */
  public boolean add(E ele)
  {
    boolean modified = super.add(ele);
    if (modified) {
      notifyListeners(new EventObject(this));
    }
    return (modified);
  }
  
  /**
   * Notifies unconditionally, since this form returns no change flag.
   */
  public void add(int pos, E ele)
  {
    super.add(pos, ele);
    // Dispatch event 
    notifyListeners(new EventObject(this));	
  }

  public boolean addAll(Collection<? extends E> c)
  {
    boolean changed = super.addAll(c);
    if(changed) {
      // Dispatch event 
      notifyListeners(new EventObject(this));		
    }
    return changed;
  }
  
  public boolean addAll(int idx, Collection<? extends E> coll)
  {
    boolean changed = super.addAll(idx, coll);
    if (changed) {
      // Dispatch event 
      notifyListeners(new EventObject(this));
    }
    return (changed);
  }
  
  /**
   * super.addElement calls the overridden add, so listeners are notified twice for one element.
   */
  public void addElement(E ele)
  {
    super.addElement(ele);
    // Dispatch event 
    notifyListeners(new EventObject(this));			
  }
  
  /**
   * Notifies even when the list was already empty.
   */
  public void clear()
  {
    super.clear();
    // Dispatch event 
    notifyListeners(new EventObject(this));		
  }
  
  /**
   * Notifies only after a successful removal; a bad index throws before the event.
   */
  public E remove(final int pos)
  {
    E ele = super.remove(pos);
    // Dispatch event 
    notifyListeners(new EventObject(this));	
    return ele;
  }

  public boolean remove(Object obj)
  {
    boolean removed = super.remove(obj);
    if(removed) {
      // Dispatch event 
      notifyListeners(new EventObject(this));		
    }
    return removed;
  }
  
  public boolean removeAll(final Collection<?> c)
  {
    boolean changed = super.removeAll(c);
    if(changed) {
      // Dispatch event 
      notifyListeners(new EventObject(this));		
    }
    return changed;
  }
  
  public boolean retainAll(final Collection<?> c)
  {
    boolean changed = super.retainAll(c);
    if(changed) {
      // Dispatch event 
      notifyListeners(new EventObject(this));		
    }
    return changed;
  }
  
  /**
   * Delegates to clear so exactly one event is sent.
   */
  public void removeAllElements()
  {
    clear();
  }
  
  /**
   * Notifies even when the new element equals the old one.
   */
  public E set(int pos, E ele)
  {
    final E oldElement = super.set(pos, ele);
    // Dispatch event 
    notifyListeners(new EventObject(this));	
    return oldElement;
  }
    
  /**
   * Method to add a event listener
   * @param listener listener
   */
  public void addEventListener(IListEventListener listener)
  {
    // The listener list is created lazily; with no listeners, notification does nothing.
    if(listeners==null)
    {
      listeners=new Vector<IListEventListener>();
    }
    // The same listener may be added twice and is then called twice per change; there is no way to
    // remove one.
    listeners.add(listener);
  }
  /**
   * Method to notify event listeners of an event and fire onChange Event
   * @param evt event object
   */
  void notifyListeners(EventObject evt)
  {	
    if(evt==null)
      return;
    // Size is read once before the loop, so listeners added during a callback are not called for
    // the current event.
    int size=0;
    if(listeners!=null)
    {
      size=listeners.size();
    }
    for(int loop=0;loop<size;++loop)
    {
      // A null entry fails the instanceof test and is skipped rather than causing a
      // NullPointerException.
      if(listeners.elementAt(loop) instanceof IListEventListener)
      {
        listeners.elementAt(loop).onChange(evt);
      }
    }
  }  

}
