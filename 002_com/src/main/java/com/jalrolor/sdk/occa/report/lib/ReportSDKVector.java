/*
 * An ArrayList with Vector-style helper methods that copies and compares its contents through the
 * IClone contract. copyTo does the real work for both the copy constructor and clone: it empties
 * the target and refills it, cloning IClone elements when a deep copy is asked for. findIndexOf
 * and hasContent fall back on content comparison when equals alone finds no match, handing the
 * per-element checks to IClone.hasContent and CloneUtil.
 */
package com.jalrolor.sdk.occa.report.lib;

import com.jalrolor.client.helper.CloneUtil;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ReportSDKVector extends ArrayList implements IClone
{
    private static final Logger logger = Logger.getLogger(ReportSDKVector.class);

    /**
     * Always makes a deep copy: IClone elements of a_oVect are cloned and other elements are
     * shared. A null argument throws NullPointerException from the call.
     */
    public ReportSDKVector(ReportSDKVector a_oVect)
    {
        a_oVect.copyTo(this, true);
    }

    public ReportSDKVector()
    {
    }

    public void addElement(Object a_oElement)
    {
        add(a_oElement);
    }

    /**
     * Builds the copy through the runtime class's no-argument constructor, so a subclass such as
     * ReportSDKVectorInternal clones as its own type. If that constructor cannot be used, the
     * exception is logged and null is returned.
     */
    public Object clone(boolean a_bDeepCopy)
    {
        Object p_oClone = null;
        try
        {
            p_oClone = getClass().newInstance();
        }
        catch (InstantiationException p_oException)
        {
            logger.error("[JLin]", p_oException);
        }
        catch (IllegalAccessException p_oException)
        {
            logger.error("[JLin]", p_oException);
        }
        if (p_oClone != null)
        {
            copyTo(p_oClone, a_bDeepCopy);
        }
        return p_oClone;
    }

    /**
     * Discards the target's old contents first. Elements are gathered into a temporary list and
     * added with a single addAll, so a listening target such as ReportSDKVectorInternal gets one
     * clear event and at most one add event, not one event per element.
     */
    public void copyTo(Object a_oTarget, boolean a_bDeepCopy)
    {
        if (a_oTarget == null)
        {
            throw new NullPointerException();
        }
        if (!(a_oTarget instanceof ReportSDKVector))
        {
            throw new ClassCastException();
        }
        ReportSDKVector p_oTargetArray;
        p_oTargetArray = (ReportSDKVector) a_oTarget;

        p_oTargetArray.removeAllElements();
        int nSize = this.size();
        ArrayList p_oSrcElements = new ArrayList();
        for (int i = 0; i < nSize; i++)
        {
            Object oSrcElement = this.get(i);
            // Only IClone elements can be cloned. When a_bDeepCopy is false, or the element is not
            // an IClone, the same reference goes into both lists.
            if (oSrcElement instanceof IClone && a_bDeepCopy)
            {
                Object oSrcClonedElement = ((IClone) oSrcElement).clone(a_bDeepCopy);
                p_oSrcElements.add(oSrcClonedElement);
            }
            else
            {
                p_oSrcElements.add(oSrcElement);
            }
        }
        p_oTargetArray.addAll(p_oSrcElements);
    }

    public Object elementAt(int a_nIndex)
    {
        return this.get(a_nIndex);
    }

    /**
     * Tries indexOf (equals) first. If that fails and the argument implements IClone, it returns
     * the first position whose element the argument reports as having the same content. A null
     * argument returns -1 even when the list holds nulls.
     */
    public int findIndexOf(Object a_oElement)
    {
        if (a_oElement == null)
            return -1;
        int nIndex = indexOf(a_oElement);
        if (nIndex != -1)
            return nIndex;
        if (!(a_oElement instanceof IClone))
            return -1;
        IClone oElement = (IClone) a_oElement;
        int nSize = this.size();
        for (int i = 0; i < nSize; i++)
        {
            if (oElement.hasContent(this.get(i)))
                return i;
        }
        return -1;
    }

    /**
     * True only for another ReportSDKVector of the same size whose elements match position by
     * position, so [a, b] and [b, a] do not match. The comparison used depends on whether this
     * list's element, not the target's, is an IClone.
     */
    public boolean hasContent(Object a_oTarget)
    {
        if (a_oTarget == null)
            return false;
        if (!(a_oTarget instanceof ReportSDKVector))
            return false;
        ReportSDKVector oTargetArray = (ReportSDKVector) a_oTarget;
        int nTargetSize = oTargetArray.size();
        if (this.size() != nTargetSize)
            return false;
        for (int i = 0; i < nTargetSize; i++)
        {
            Object oElement = this.get(i);
            Object oElementTarget = oTargetArray.get(i);
            if (oElement instanceof IClone)
            {
                if (!CloneUtil.hasContent(oElement, oElementTarget))
                    return false;
            }
            else
            {
                if (!CloneUtil.equalObjects(oElement, oElementTarget))
                    return false;
            }
        }
        return true;
    }

    /**
     * Takes the element first and the position second, the reverse of add(int, Object). A position
     * outside 0..size() throws IndexOutOfBoundsException.
     */
    public void insertElementAt(Object a_oElement, int a_nPos)
    {
        this.add(a_nPos, a_oElement);
    }

    /**
     * Calls clear() dynamically, so an override of clear in a subclass, as in
     * ReportSDKVectorInternal, runs here too.
     */
    public void removeAllElements()
    {
        this.clear();
    }
}
