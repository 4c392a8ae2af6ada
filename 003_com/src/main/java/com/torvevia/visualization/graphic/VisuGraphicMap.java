package com.torvevia.visualization.graphic;

import com.torvevia.visualization.map.GraphicMapElement;
import com.torvevia.visualization.map.IGraphicMap;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementation of a <code>IGraphicMap</code>.
 * 
 * Loops in all the <code>Region</code> to find the corresponding coordinate
 * 
 * 
 */
public final class VisuGraphicMap implements IGraphicMap
{

   /**
    * Default constructor
    */
   public VisuGraphicMap()
   {
   }

   /**
    * Return the <code>Region</code> according to x,y.
    * 
    * Loop in all the <code>RegionCoordinates</code> until reach the one which
    * contains x,y. Then return the corresponding <code>Region</code>. If
    * nothing is found null is returned
    * 
    * @param x
    *           x position
    * @param y
    *           y position
    * 
    * @return <code>Region</code> instance.
    */

   private IRegion computeRegion(int x, int y)
   {

      // reset the last hit so that every region is searched again
      lastHit_ = -1;
      // Because lastHit_ was just cleared, the cached-region shortcut in getHotSpot is skipped and
      // the scan always starts from index 0, so the first matching region in list order wins.
      return getHotSpot(x, y);
   }

   /**
    * Internal method to find the first hotspot that match coordinate x,y. If
    * the last hit is not null, re-test it first.
    * 
    * @param x
    *           x position of the point to test
    * @param y
    *           y position of the point to test
    * @return the corresponding <code>Region</code> or null.
    */
   private Region getHotSpot(int x, int y)
   {
      Region ret = null;
      // A cached index from a previous hit is re-tested before the full scan, so repeated queries
      // near the same point stop after one region test.
      if (lastHit_ >= 0)
      {
         // The cast means every element of regionList_ must be a Region, even though addRegion
         // accepts any IRegion; any other type throws ClassCastException here.
         Region lastHotSpot = (Region) regionList_.get(lastHit_);
         if (checkRegionCordinates(lastHotSpot.getRegionCoordinates(), x, y))
         {
            ret = lastHotSpot;
            return ret;
         }
      }

      // Regions are tested in list order and the first match wins, so where shapes overlap the
      // earlier-inserted region (or the one placed by addRegion(reg, idx)) takes priority.
      for (int i = 0; i < regionList_.size(); i++)
      {
         Region aRegion = (Region) regionList_.get(i);
         if (checkRegionCordinates(aRegion.getRegionCoordinates(), x, y))
         {
            lastHit_ = i;
            ret = aRegion;
            break;
         }
      }
      if (null == ret)
      {
         // A miss resets the cache so the next query does not re-test a stale region first.
         lastHit_ = -1;
      }
      return ret;
   }

   /**
    * Test if x,y is in one of the <code>RegionCoordinates</code>
    * 
    * @param list
    *           coordinates to test
    * @param x
    *           x position of the point
    * @param y
    *           y position of the point
    * @return result of the test
    */
   private boolean checkRegionCordinates(RegionCoordinates[] list, int x, int y)
   {
      boolean result = false;
      int i = 0;
      // The loop stops at the first coordinate set containing the point; an empty array yields
      // false.
      while (!result && i < list.length)
      {
         RegionCoordinates region = list[i];
         result = inShape(region.getCoordinates(), x, y);
         i++;
      }
      return result;
   }

   /**
    * Determines if the coordinates (x, y) is in an area defined by this array.
    * 
    * Three different forms are supported: 3 = cyrcle, 5= oval, 4 = rectangle,
    * others = polygon
    * 
    * @param xy
    *           : array of 3, 5 or more elements (xy or xyradius coordinates)
    *           defining the area.
    * @param x
    *           x position of the point to test
    * @param y
    *           y position of the point to test
    * @return true if the point is in.
    */
   private boolean inShape(int[] xy, int x, int y)
   {
      // The shape is chosen only by array length: 3 is a circle, 4 a rectangle, 5 an oval, and any
      // other length is a polygon of x,y pairs.
      if (xy.length == 3) // cyrcle
      {
         // Squared distance is compared with the squared radius, so no square root is needed.
         // Example: center (10,10), radius 5, point (13,14) gives 9+16=25<=25, which is inside.
         // The sums are int and can overflow for very large coordinates.
         return (x - xy[0]) * (x - xy[0]) + (y - xy[1]) * (y - xy[1]) <= xy[2] * xy[2];
      }
      else if (xy.length == 5) // oval
      {
         // This is the normalized ellipse equation with radii xy[2] and xy[3]; xy[4] is not read.
         // The double cast keeps the division fractional.
         return ((double) (x - xy[0]) * (x - xy[0]) / (xy[2] * xy[2]) + (double) (y - xy[1]) * (y - xy[1]) / (xy[3] * xy[3])) <= 1;
      }
      else if (xy.length == 4) // rectangle
      {
         // Each axis accepts either corner order, so (0,0,10,5) and (10,5,0,0) describe the same
         // rectangle, and its edges count as inside.
         return (x >= xy[0] && x <= xy[2] || x >= xy[2] && x <= xy[0]) && (y >= xy[1] && y <= xy[3] || y >= xy[3] && y <= xy[1]);
      }
      else
      // polygon
      {
         int i;
         int j;
         boolean result = false;
         // This is even-odd ray casting: j trails i by one vertex, starting at the last pair, so
         // the closing edge from the last vertex back to the first is tested too.
         for (i = 0, j = xy.length - 2; i < xy.length; j = i, i += 2)
         {
            // Using a half-open test on y keeps horizontal edges out (which avoids dividing by
            // zero below) and counts a vertex shared by two edges only once.
            if ((xy[i + 1] <= y && y < xy[j + 1]) || (xy[j + 1] <= y && y < xy[i + 1]))
            {
               // This computes the x where the edge crosses the horizontal line through y; each
               // crossing to the right of the point flips the inside flag.
               if (x < (double) (xy[i] - xy[j]) * (y - xy[j + 1]) / (xy[i + 1] - xy[j + 1]) + xy[j])
               {
                  result = !result;
               }
            }
         }
         return result;
      }
   }

   /**
    * @see IGraphicMap#getRegion(int, int)
    */
   public IRegion getRegion(int x, int y)
   {
      IRegion ret;
      ret = computeRegion(x, y);

      return ret;
   }

   /**
    * @see com.torvevia.visualization.map.IGraphicMap#getGraphicElements()
    */
   public GraphicMapElement[] getGraphicElements()
   {
      ArrayList list = getGraphicElementList();
      GraphicMapElement[] result = new GraphicMapElement[list.size()];
      list.toArray(result);
      return result;
   }

   /**
    * @return the list of <code>GraphicMapElement</code> corresponding to the
    *         RegionDef dynamic.
    */
   private ArrayList getGraphicElementList()
   {
      ArrayList<GraphicMapElement> list = new ArrayList<GraphicMapElement> ();
      Iterator iter = regionList_.iterator(); 
      while ( iter.hasNext() )      {
          Region reg = (Region)iter.next();
         // Only DYNAMIC regions are exported; regions of other types still take part in hit
         // testing but are left out here.
         if (reg.getRegionDef().getType() == RegionDefType.DYNAMIC)
         {
            // Only the first coordinate set of each dynamic region is exported.
            GraphicMapElement gme = new GraphicMapElement(reg.getRegionCoordinates()[0], reg.getDataContext(), reg);
            list.add(gme);
         }
      }
      return list;
   }

   /**
    * Add a <code>Region</code> to the GraphicMap
    * 
    * @param reg
    *           region to add
    */
   public void addRegion(IRegion reg)
   {
      // The list is raw, so this accepts any IRegion, but getHotSpot and the other readers cast
      // every element to Region.
      regionList_.add(reg);
   }

   /**
    * Add a <code>Region</code> to the GraphicMap
    * 
    * @param reg
    *           region to add
    * @param idx
    *           position where the region will be added
    */
   public void addRegion(IRegion reg, int idx)
   {
      regionList_.add(idx, reg);
   }

   /**
    * @see com.torvevia.visualization.map.IGraphicMap#getRegions()
    */
   public IRegion[] getRegions()
   {
     ArrayList<Region> list = new ArrayList<Region>();
      Iterator iter = regionList_.iterator(); 
      while ( iter.hasNext() )
      {
          Region reg = (Region)iter.next();
         // This applies the same DYNAMIC-only filter as getGraphicElementList, so both arrays list
         // the same regions in the same order.
         if (reg.getRegionDef().getType() == RegionDefType.DYNAMIC)
         {
            list.add(reg);
         }
      }
      IRegion[] result = new IRegion[list.size()];
      list.toArray(result);
      return result;
   }

   /**
    * @return Exposition of the Region iterator
    */
   public Iterator iterator()
   {
      return regionList_.iterator();
   }

   /**
    * @return number of <code>Region</code>
    */
   public int size()
   {
      return regionList_.size();
   }


   /**
    * @see java.lang.Object#toString()
    */
   public String toString()
   {
      StringBuffer buffer = new StringBuffer();
      buffer.append("GraphicMap[");
      buffer.append("elements_ = ");
      buffer.append("[");

      // The output lists only dynamic regions, not every entry in regionList_.
      IRegion[] list = getRegions();
      int maxIndex = list.length - 1;
      for (int i = 0; i < list.length; i++)
      {
         buffer.append(((Region) list[i]).toMapString());
         if (i != maxIndex)
         {
            buffer.append(", ");
         }
      }
      buffer.append("]");
      buffer.append("]");

      return buffer.toString();
   }

   /**
    * Collection of Region.
    */
   private ArrayList regionList_ = new ArrayList();

   /**
    * Index of the last hit region, -1 if none
    */
   private int lastHit_;
}
