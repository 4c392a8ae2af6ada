package com.torvevia.visualization.graphic;

/**
 * Contains region coordinates.
 * <p>Holds the shape of a region, the coordinates needed to draw it and
 * the bounding box computed from them.
 */
public class RegionCoordinates 
{
	///////////////////////////////////////////////////////////////
	//main field
	
	/**
	 * The shape for this object.
	 */
	private RegionShape shape_;

	/**
	 * The necessary coordinates to draw the region
	 */
	private int[] coordinates_;

	/**
	 * Bounding Box containing the region.
	 * [x1,y1,x2,y2 ] with x1,y1 for the left top point and x2, y2 for the bottom right point
	 */
	private int[] bbox_ = new int[4];

	
	///////////////////////////////////////////////////////////////
	//constructors

	/**
	 * Constructor with RegionShape Object and Coordinates as INT[] array 
	 * @param type RegionShape Object
	 * @param coord Coordinates as INT[] array
	 */
	public RegionCoordinates(RegionShape type, int[] coord)
	{
		// The array is stored as given, not copied, so the bounding box reflects the coordinates
		// only as they were when the object was built.
		this.shape_ = type;
		this.coordinates_ = coord;
		calcBBox();
	}
	
	
	/**
	 * Constructor with RegionShape as String and Coordinates as String 
	 * @param shape RegionShape as a string
	 * @param coord Coordinates as a String
	 */
	public RegionCoordinates(String shape, String coord)
	{
		this.shape_ = RegionShape.parse(shape);
		// Tokens must be bare integers: Integer.parseInt throws NumberFormatException for "10, 20"
		// (leading space) or for an empty token such as in "10,,20".
		String[] coords = coord.split(",");
		this.coordinates_ = new int[coords.length];
		for (int coordIdx = 0; coordIdx < coords.length; coordIdx++)
		{
			this.coordinates_[coordIdx] = Integer.parseInt(coords[coordIdx]);
		}
		calcBBox();
	}
	
	
	
	///////////////////////////////////////////////////////////////
	//utilities
	
	/**
	 * Computes the bounding box for this object
	 */
	private void calcBBox()
	{
		// first case: coordinates are a centre point followed by its half-extents
		if ( shape_.value() == 4)
		{
			// Coordinates are read as [cx, cy, rx, ry]; entries 2 and 3 of the box receive the
			// centre plus the half-extents. Example: [50, 40, 10, 5] gives [40, 35, 60, 45].
			bbox_[0] = (coordinates_[0] - coordinates_[2]);
			bbox_[1] = (coordinates_[1] - coordinates_[3]);
			bbox_[2] = (coordinates_[0] + coordinates_[2]);
			bbox_[3] = (coordinates_[1] + coordinates_[3]);
		}
		// second case: coordinates are copied as they are
		else if ( shape_.value() == 0)
		{
			// At least four coordinates are required here; a shorter array makes arraycopy throw.
			System.arraycopy(coordinates_, 0, bbox_, 0, 4);
		}
		// otherwise take the extremes along x and y
		else
		{
			// Extreme start values let the first point replace them; with no coordinates the box
			// keeps MAX_VALUE and MIN_VALUE.
			bbox_[0] = Integer.MAX_VALUE;
			bbox_[1] = Integer.MAX_VALUE;
			bbox_[2] = Integer.MIN_VALUE;
			bbox_[3] = Integer.MIN_VALUE;

			// Coordinates are read as x,y pairs; an odd-length array throws on the
			// coordinates_[i+1] access.
			for ( int i = 0 ; i < coordinates_.length ; i += 2)
			{
				if ( coordinates_[i] < bbox_[0])
				{
					bbox_[0] = coordinates_[i];
				}
				if ( coordinates_[i] > bbox_[2])
				{
					bbox_[2] = coordinates_[i];
				}

				if ( coordinates_[i+1] < bbox_[1])
				{
					bbox_[1] = coordinates_[i+1];
				}
				if ( coordinates_[i+1] > bbox_[3])
				{
					bbox_[3] = coordinates_[i+1];
				}
			}
		}
	}

	/**
	 * @return Bounding box for this element.
	 */
	public int[] getBoundingBox()
	{
		// The internal array is returned, so changes made by a caller alter this object's box.
		return bbox_;
	}
	

	/**
	 * @return Shape defined for this element
	 */
	public RegionShape getShape()
	{
		return this.shape_;
	}

	/**
	 * @return Coordinates defined for this element
	 */
	public int[] getCoordinates()
	{
		return this.coordinates_;
	}
	
	/**
	 * Return string representation of the object
	 * @return a string representation of the object
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("RegCoord[");
		if (this.coordinates_ == null)
		{
			buffer.append("coord_ = ").append("null");
		}
		else
		{
			buffer.append("coord_ = ").append("[");
			for (int i = 0; i < this.coordinates_.length; i++)
			{
				if (i != 0)
				{
					buffer.append(", ");
				}
				buffer.append(this.coordinates_[i]);
			}
			buffer.append("]");
		}
		buffer.append(", type_ = ").append(this.shape_);
		buffer.append("]");
		return buffer.toString();
	}
	
	
	/**
	 * This method returns true if two rectangles (specified by their coordinates) overlap, 
	 * false if not overlapping.
	 * {firstMinX, firstMinY, firstMaxX, firstMaxY} describe one rectangle, where 
	 * (firstMinX, firstMinY) is the point of minimal X, minimal Y and 
	 * (firstMaxX, firstMaxY) is the point of maximal X, maximal Y
	 * {secondMinX, secondMinY, secondMaxX, secondMaxY} describe one rectangle, where 
	 * (secondMinX, secondMinY) is the point of minimal X, minimal Y and 
	 * (secondMaxX, secondMaxY) is the point of maximal X, maximal Y
	 * 	 
	 * @return true if the 2 rectangles intersect, else false. 
	 */
	public boolean overlap(RegionCoordinates rc)
	{
		// Comparisons use >=, so boxes that only share an edge or a corner count as overlapping.
		int []bb = rc.getBoundingBox();
		// conditions are :
		// x2 >= x1 and x2bis >= x1bis and y1 <= y2bis and y2 >= y1bis
		
		return ( (bb[2] >= bbox_[0]) && (bbox_[2] >= bb[0])
			 &&  (bb[3] >= bbox_[1]) && (bbox_[3] >= bb[1]) );
		 
	}
	
}
