/*
 * A list of arbitrary objects with copy, clone and content-comparison methods built on the IClone
 * contract. copyTo fills another ReportSDKVector from this one, cloning IClone elements when deep
 * is true and sharing all other elements. The copy constructor and clone both go through copyTo.
 */
package com.jalrolor.sdk.occa.report.lib;

import com.jalrolor.client.helper.CloneUtil;

import java.util.ArrayList;

public class ReportSDKVector extends ArrayList implements IClone
{
	public ReportSDKVector(ReportSDKVector rhs)
	{
		rhs.copyTo(this,true);
	}
	
	public ReportSDKVector()
	{
		super();
	}
	
	public void addElement(Object obj)
	{
		add(obj);
	}
	
	public Object clone(boolean ignoredbool)
	{
		Object ret=null;
		// Creates an empty instance of the runtime class, so a subclass's clone returns that
		// subclass. If instantiation fails, the exceptions are caught and clone returns null.
		try{ ret=getClass().newInstance();
		}catch(InstantiationException ie){}
		catch(IllegalAccessException iae){}
		if(ret!=null)
			copyTo(ret,ignoredbool);
		return ret;
	}	
	
	public void copyTo(Object rhs, boolean deep)
	{
		if(rhs==null)
			throw new NullPointerException();
		if(!(rhs instanceof ReportSDKVector))
			throw new ClassCastException();
		
		ReportSDKVector myRhs = (ReportSDKVector)rhs;
		myRhs.removeAllElements();
		
		int elemcount=size();
		// The copies are collected first and added with a single addAll after the clear, so a
		// subclass that reacts to changes sees one clear followed by one addAll.
		ArrayList tempVector = new ArrayList();
		for(int i=0;i<elemcount;i++)
		{
			Object mine = get(i);
			if(mine instanceof IClone && deep)
			{
				tempVector.add(((IClone)mine).clone(deep));
			}
			else
			{
				tempVector.add(mine);
			}
		}
		myRhs.addAll(tempVector);
	}
	
	
	public Object elementAt(int index)
	{
		return this.get(index);
	}		
	
	/**
	 * Tries equals through indexOf first. Only for an IClone argument does it then call the
	 * argument's hasContent on each element in turn, returning the first match; null or no match
	 * gives -1.
	 */
	public int findIndexOf(Object obj)
	{
		if(obj==null)
			return -1;
		// search using equals
		int idx= indexOf(obj);
		if(idx!=-1)
			return idx;
		if(!(obj instanceof IClone))
			return -1;
		// search using hasContent
		IClone iClone=(IClone)obj;
		int count=size();

		for(int i=0;i<count;i++)
		{
			if(iClone.hasContent(get(i))) 
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Equal size plus a position-by-position match: content comparison for IClone elements,
	 * CloneUtil.equalObjects for everything else.
	 */
	public boolean hasContent(Object obj)
	{
		if(obj==null)
			return false;
		if(!(obj instanceof ReportSDKVector))
			return false;
		
		ReportSDKVector rhs=(ReportSDKVector)obj;
		// compare the element count first
		int count = rhs.size();
		if(size()!=count)
			return false;
		
		for(int i=0;i<count;i++)
		{
			Object mine=get(i);
			Object his=rhs.get(i);
			
			if(mine instanceof IClone)
			{
				if(!CloneUtil.hasContent(mine,his))
					return false;
			}
			else
			{
				if(!CloneUtil.equalObjects(mine,his))
					return false;
			}
		}
		return true;
	}
	
	public void insertElementAt(Object obj, int index)
	{
		this.add(index,obj);
	}
	
	public void removeAllElements()
	{
		this.clear();
	}
}
