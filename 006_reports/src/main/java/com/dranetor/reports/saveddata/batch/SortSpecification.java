package com.dranetor.reports.saveddata.batch;
import com.jalrolor.reports.saveddata.saveddata90.SortFieldInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Bundles a comparator and a list of CellFormat objects so that they can be
 * passed around, compared and hashed as a single object.
 */
public class SortSpecification
{
	private Comparator comparator_ = null;
	private List specifications_ = new ArrayList();

	/**
	 *  default constructor
	 */
	public SortSpecification()
	{
		
	}
	
	/**
	 * copy constructor
	 */
	public SortSpecification (SortSpecification copy)
	{
		specifications_.clear();		
		comparator_ = copy.comparator_;
		specifications_.addAll(copy.specifications_);
	}
	
	/**
	 * gets the number of CellFormat objects the SortSpecification contains
	 */
	public int size()
	{
		return specifications_.size();	
	}
	
	/**
	 * gets the comparator for the sort specification
	 */
	public Comparator getComparator()
	{
		return comparator_;
	}
	
	/**
	 * sets the comparator for the sort specification
	 */
	public void setComparator(Comparator comparator)
	{
		comparator_ = comparator;
	}
	
	/**
	 * adds a CellFormat object to the SortSpecification
	 */
	public void add (SortFieldInfo format)
	{
		// Duplicates are dropped by CellFormat.equals, so size counts distinct formats in
		// insertion order.
		if (specifications_.contains(format))
			return; // field already exists
		
		specifications_.add(format);
	}
	
	/**
	 * clears the SortSpecification of any CellFormat objects
	 */
	public void clear()
	{
		specifications_.clear();
	}
	
	/**
	 * gets a CellFormat object from the Sort Specification
	 */
	public SortFieldInfo get (int index)
	{
		// Valid indexes run from 0 to size() - 1; any other index makes the list throw
		// IndexOutOfBoundsException.
		return (SortFieldInfo) specifications_.get(index);
	}

	/**
	 * Compares this object to another object
	 */
	public boolean equals(Object object)
	{
		if (object == null ||
			this.getClass() != object.getClass())
		{
			return false;
		}

		SortSpecification ss = (SortSpecification) object;
		// Format order matters here, because List.equals compares element by element.
		if ((comparator_ == null ? ss.comparator_ == null : comparator_.equals(ss.comparator_)) &&
			specifications_.equals(ss.specifications_)) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Built from the same two fields as equals, so equal specifications hash equally. The seed 83
	 * becomes 83 * 257 = 21331 before the comparator hash is added.
	 */
	public int hashCode()
	{
		int result = 83;
		result = 257 * result + (comparator_ == null ? 0 : comparator_.hashCode());
		result = 257 * result + specifications_.hashCode();
		return result;
	}

}
