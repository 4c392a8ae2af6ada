package com.dranetor.sdk.occa.report.lib;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list supporting Controllable behaviour.
 *
 */
public abstract class ControllableList<E> extends ClonableList<E> implements IControllable
{

    /**
     * Perform an add using the controller.
     * @param index the index to add at.
     * @param element the element to add.
     * @throws ReportSDKException
     */
    protected abstract void doControllerAdd(int index, E element) throws ReportSDKException;


    /**
     * Perform a remove using the controller.
     * @param index the index to remove from the list.
     */
    protected abstract void doControllerRemove(int index) throws ReportSDKException;


    /**
     * Perform a set using the controller.
     * The default implementation of this method propagates changes to contained objects that implement IControllable.
     * If the subclass wants to propagate changes to ALL of its contained objects, it should override this method.
     * @param index the index to set.
     * @throws ReportSDKException
     */
    protected void doControllerSet(int index, E element) throws ReportSDKException
    {
        // The existing element must be IControllable, or this throws ClassCastException.
        IControllable oldObject = (IControllable) this.get(index);
        oldObject.doControllerModification(element);
    }


    /**
     * <var>element</var> is owned, and therefore should have its references preserved by the controller.
     * @param element the element to check.
     * @return true.
     */
    protected boolean isOwner(Object element)
    {
        return true;
    }


    public ControllableList()
    {
        super();
    }


    /**
     * Copy data from "this" list to the specified object.
     * @param dest the object to copy data to
     * @param deepCopy if true, deep copy the list
     */
    public void copyTo(Object dest, boolean deepCopy)
    {
        // Copying onto itself would clear the list before reading it, so it is skipped.
        if (dest == this)
        {
            // Data is already the same
            return;
        }
        ControllableList<E> vDest = (ControllableList<E>) dest;

        ArrayList<E> newList;
        if ( deepCopy )
        {
            // Need to try merging the two lists, so that elements do not have
            // to be deleted and re-created every time the list is synced up,
            // if possible
            ArrayListMerger<E> merger = new ArrayListMerger<E>(vDest, this);
            // The merger is given the destination's current items so existing elements can be
            // reused rather than recreated.
            newList = merger.merge();
        }
        else
        {
            newList = this;
        }

        // clear and addAll go through the overridden update methods, so they reach the controller
        // or the mixin.
        vDest.clear();
        vDest.addAll(newList);

        // Sanity check - it would be nice if this worked
        assert(vDest.size() == this.size());
    }


    /**
     * Returns the unique ID of a list item, used when merging Controllable lists.
     * @param object the list item (copied to a new list)
     * @return null, so that the list index is used.
     */
    protected Object getUniqueID(E object)
    {
        // For the merge, just return null which means use the list index
        return null;
    }


    // Controller methods that attempt to preserve references by sending the changes to the controller
    // whenever possible.

    public void add(final int index, final E element)
    {
        // When the list is not directly controllable the change is deferred to the mixin, and no
        // controller is propagated here.
        if ( isDirectlyControllable() )
        {
            if ( ControllableHelper.hasEnabledController(this) )
            {
                // execute the changes through the controller
                try
                {
                    // The controller performs the insertion, so the new element is already in the
                    // list at index.
                    doControllerAdd(index, element);
                }
                catch ( ReportSDKException e )
                {
                    // EVIL: we are taking a checked exception and converting it to a runtime exception.
                    // Eventually, this exception should be thrown and handled somewhere in an outer scope.
                    throw new ReportSDKRuntimeException(e);
                }

                // Disable the controller so that it doesn't trap the ChangeNotifications described below
                m_controllableMixin.getControllerInterface().disable();

                // Reload only "this" object -- changes to contained objects will be preserved
                ControllableHelper.copyToPreservingReferences((IClone)this.get(index), (IClone)element, null);

                // Re-enable the controller
                m_controllableMixin.getControllerInterface().enable();

                super.set(index, element);
            }
            else
            {
                // Normal behaviour
                super.add(index, element);
            }

            // Propagate controller if this is an owned object
            if ( isOwner(element) && m_controllableMixin.getControllerInterface() != null )
                m_controllableMixin.propagateController(element);
        }
        else
        {
            m_controllableMixin.makeChange(new IChange(){
                public void run()
                {
                    ControllableList.super.add(index, element);
                }});
        }
    }


    public E remove(final int index)
    {
        // The element is read first so it can be returned and detached after removal; an
        // out-of-range index throws before anything changes.
        E obj = this.get(index);

        if ( isDirectlyControllable() )
        {
            if ( ControllableHelper.hasEnabledController(this) )
            {
                try
                {
                    doControllerRemove(index);
                }
                catch ( ReportSDKException e )
                {
                    // EVIL: we are taking a checked exception and converting it to a runtime exception.
                    // Eventually, this exception should be thrown and handled somewhere in an outer scope.
                    throw new ReportSDKRuntimeException(e);
                }
            }
            else
            {
                super.remove(index);
            }

            // Clear controller if this was an owned object
            if ( this.isOwner(obj) &&
                m_controllableMixin.getControllerInterface() != null &&
                obj instanceof IControllable )
                ((IControllable)obj).getControllableMixin().setControllerInterface(null);
        }
        else
        {
            m_controllableMixin.makeChange(new IChange(){
                public void run() {
                    ControllableList.super.remove(index);
                }
            });
        }

        return obj;
    }


    public E set(final int index, final E element)
    {
        // Try to preserve references if possible
        final E oldElement = super.get(index);
        // Setting the same instance is a no-op and never reaches the controller.
        if ( oldElement == element )
        {
            return oldElement;
        }

        if ( isDirectlyControllable() )
        {
            // Try to preserve references
            if ( ControllableHelper.hasEnabledController(this) )
            {
                // Execute the changes through the controller
                try
                {
                    doControllerSet(index, element);
                }
                catch ( ReportSDKException e )
                {
                    // EVIL: we are taking a checked exception and converting it to a runtime exception.
                    // Eventually, this exception should be thrown and handled somewhere in an outer scope.
                    throw new ReportSDKRuntimeException(e);
                }

                // Disable the controller so that it doesn't trap the ChangeNotifications described below
                m_controllableMixin.getControllerInterface().disable();

                // Reload only "this" object -- changes to contained objects will be preserved
                ControllableHelper.copyToPreservingReferences((IClone)this.get(index), (IClone)element, null);

                // Re-enable the controller
                m_controllableMixin.getControllerInterface().enable();
                super.set(index, element);
            }
            else
            {
                // Normal behaviour
                super.set(index, element);
            }

            // Clear controller if this was an owned object
            if ( this.isOwner(oldElement) && oldElement instanceof IControllable )
                ((IControllable)oldElement).getControllableMixin().setControllerInterface(null);

            // Propagate controller if this is an owned object
            if ( this.isOwner(element) && m_controllableMixin.getControllerInterface() != null )
                m_controllableMixin.propagateController(element);
        }
        else
        {
            m_controllableMixin.makeChange(new IChange(){
                public void run() {
                    ControllableList.super.set(index, element);
                }
            });
        }

        return oldElement;
    }


    /**
     * @see IControllable#getControllableMixin.
     */
    public ControllableMixin getControllableMixin()
    {
        return m_controllableMixin;
    }


    public void doControllerModification(Object newObject)
    {
        // Lists are changed only through add, remove and set.
        assert (false) : "modify should not be called on a vector";
    }


    ///////////////////////////////////////////////////////////////////////
    // IControllable interface
    ///////////////////////////////////////////////////////////////////////

    public void enumerateMembers(IMemberVisitor visitor)
    {
        for (int i = 0; i < super.size(); ++i)
        {
            boolean isOwner = isOwner(super.get(i));
            // Only IControllable elements are visited; the visitor's result replaces the element
            // in place, bypassing the controller.
            if ( super.get(i) instanceof IControllable )
                super.set(i, (E) visitor.visit((IControllable)super.get(i), isOwner));
        }
    }


    // An AbstractList whose update operations call back into this ControllableList's add, remove
    // and set, so that the bulk and iterator operations inherited from AbstractList are reflected
    // in this list and go through the controller.
    private final AbstractList<E> innerList = new AbstractList<E>()
    {
        public E get(int index)
        {
            return ControllableList.this.get(index);
        }


        public int size()
        {
            return ControllableList.this.size();
        }


        public void add(int index, E element)
        {
            ControllableList.this.add(index, element);
        }


        public E remove(int index)
        {
            return ControllableList.this.remove(index);
        }

        public E set(int index, E element)
        {
            return ControllableList.this.set(index, element);
        }

    };

    // Pass all of the update methods to the inner list.


    public boolean add(E element)
    {
        // AbstractList turns bulk and iterator operations into calls to the single-element add,
        // remove and set above.
        return innerList.add(element);
    }


    public boolean addAll(Collection<? extends E> c)
    {
        return innerList.addAll(c);
    }


    public boolean addAll(int index, Collection<? extends E> c)
    {
        return innerList.addAll(index, c);
    }


    public void clear()
    {
        innerList.clear();
    }


    public Iterator<E> iterator()
    {
        return innerList.iterator();
    }


    public ListIterator<E> listIterator()
    {
        return innerList.listIterator();
    }


    public ListIterator<E> listIterator(int index)
    {
        return innerList.listIterator(index);
    }


    public boolean remove(Object o)
    {
        return innerList.remove(o);
    }


    public boolean removeAll(Collection<?> c)
    {
        return innerList.removeAll(c);
    }


    public boolean retainAll(Collection<?> c)
    {
        return innerList.retainAll(c);
    }


    public List<E> subList(int fromIndex, int toIndex)
    {
        return innerList.subList(fromIndex, toIndex);
    }

    // Clears the underlying list directly, bypassing the controller.
    public void clearAll()
    {
        // This is the only clear that does not go through the controller or the mixin.
        super.clear();
    }

    protected ControllableMixin m_controllableMixin = new ControllableMixin(this);
}
