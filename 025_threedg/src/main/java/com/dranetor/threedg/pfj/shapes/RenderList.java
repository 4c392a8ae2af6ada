/*
 * Keeps the ordered list of chart elements for one ChartCanvas. drawAll paints from the first
 * index to the last, so later elements end up on top. The lookups search from the last index back,
 * so the topmost matching element is found first. Front insertions go in sequence after slot 0.
 * clear and dispose reset each element's renderer before dropping the list or the canvas.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.Graphics;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class RenderList implements Serializable {
   public static final int SMALL_SIZE = 4;
   /**
    * The same capacity is written as a literal in the constructor and in clear.
    */
   public static final int INITIAL_CAPACITY = 4096;
   private ChartCanvas canvas;
   private Vector items;
   /**
    * Only set here through setReady; isCanvasReady asks the canvas instead of reading this flag.
    */
   boolean ready;
   /**
    * Next slot for a front insertion; starting at 1 keeps whatever sits at index 0 first.
    */
   int insertIndex = 1;

   public RenderList(ChartCanvas canvas) {
      this.canvas = canvas;
      this.items = new Vector(4096);
      this.ready = false;
      this.insertIndex = 1;
   }

   // returns the last element examined when nothing is hit
   public ChartElement findItem(int x, int y, CoordinateMapper mapper) {
      int found = 0;
      ChartElement element = null;

      // The found flag stops the loop, so element keeps the hit; on an empty list the result is
      // null.
      for(int i = this.items.size() - 1; i >= 0 && found == 0; --i) {
         element = (ChartElement)this.items.elementAt(i);
         if (element.hitTest(x, y, mapper)) {
            found = 1;
         }
      }

      return element;
   }

   /**
    * Matches on point index and element kind together, searching from the top down; like findItem,
    * it returns the last element examined when nothing matches.
    */
   public ChartElement findItemAt(int pointIndex, int kind) {
      int found = 0;
      ChartElement element = null;

      for(int i = this.items.size() - 1; i >= 0 && found == 0; --i) {
         element = (ChartElement)this.items.elementAt(i);
         if (element.getPointIndex() == pointIndex && element.getElementKind() == kind) {
            found = 1;
         }
      }

      return element;
   }

   /**
    * Searches in stages, each from the top down and skipping null or disabled elements. First it
    * looks for an exact key match. For kind -3 it then tries the same series and group, and then
    * the same series alone. For a compound key it tries compound elements with the same series and
    * group. Otherwise it returns null.
    */
   public ChartElement findItemByKey(PropertyId key) {
      ChartElement element = null;

      int i;
      for(i = this.items.size() - 1; i >= 0; --i) {
         element = (ChartElement)this.items.elementAt(i);
         if (element != null && element.isEnabled() && element.getKeyCopy().equals(key)) {
            return element;
         }
      }

      PropertyId elementKey;
      if (key.getKind() == -3) {
         for(i = this.items.size() - 1; i >= 0; --i) {
            element = (ChartElement)this.items.elementAt(i);
            if (element != null && element.isEnabled()) {
               elementKey = element.getKeyCopy();
               if (elementKey.getSeries() == key.getSeries() && elementKey.getGroup() == key.getGroup()) {
                  return element;
               }
            }
         }

         for(i = this.items.size() - 1; i >= 0; --i) {
            element = (ChartElement)this.items.elementAt(i);
            if (element != null && element.isEnabled() && element.getKeyCopy().getSeries() == key.getSeries()) {
               return element;
            }
         }

         return null;
      } else {
         if (key.isCompound()) {
            for(i = this.items.size() - 1; i >= 0; --i) {
               element = (ChartElement)this.items.elementAt(i);
               if (element != null && element.isEnabled()) {
                  elementKey = element.getKeyCopy();
                  if (elementKey.isCompound() && elementKey.getSeries() == key.getSeries() && elementKey.getGroup() == key.getGroup()) {
                     return element;
                  }
               }
            }
         }

         return null;
      }
   }

   public PropertyId resolveKey(PropertyId key) {
      // A null key resolves to null; any other key is looked up on the canvas by series and group
      // only, ignoring its other parts.
      if (key == null) {
         return null;
      } else {
         int series = key.getSeries();
         int group = key.getGroup();
         return this.canvas.getPropertyId(series, group);
      }
   }

   public Enumeration elements() {
      return this.items.elements();
   }

   /**
    * Returns the live vector, so changes made through it change this list; clear replaces it, so a
    * vector fetched earlier keeps its old contents.
    */
   public Vector getItems() {
      return this.items;
   }

   public ChartCanvas getCanvas() {
      return this.canvas;
   }

   public boolean containsKey(PropertyId key) {
      // Throws NullPointerException after dispose, because the canvas is then null.
      return this.resolveKey(key) != null;
   }

   public boolean isCanvasReady() {
      return this.canvas.isReady();
   }

   public void addItem(ChartElement element) {
      this.items.addElement(element);
   }

   // front insertions go after the first element, in the order they arrive
   public void insertItem(ChartElement element, boolean atFront) {
      if (atFront) {
         // Example: on an empty list index = min(1, 0) = 0 and insertIndex becomes 1; with 5 items
         // the next two front inserts go to 1 and 2.
         int index = Math.min(this.insertIndex, this.items.size());
         this.items.insertElementAt(element, index);
         this.insertIndex = index + 1;
      } else {
         this.items.addElement(element);
      }
   }

   public void removeItem(ChartElement element) {
      // Removes the first equal element; insertIndex is left as is, and the min in insertItem
      // keeps it from passing the end.
      this.items.removeElement(element);
   }

   public void drawAll(Graphics g, CoordinateMapper mapper) {
      for(int i = 0; i < this.items.size(); ++i) {
         ChartElement element = (ChartElement)this.items.elementAt(i);
         element.paint(g, mapper);
      }

   }

   private void disposeItems() {
      // Null elements and elements without a renderer are skipped.
      for(int i = this.items.size() - 1; i >= 0; --i) {
         ChartElement element = (ChartElement)this.items.elementAt(i);
         if (element != null) {
            ShapeRenderer renderer = element.getRenderer();
            if (renderer != null) {
               renderer.reset();
            }
         }
      }

   }

   public void dispose() {
      this.disposeItems();
      // Later calls that use the canvas, such as resolveKey or isCanvasReady, throw
      // NullPointerException.
      this.canvas = null;
   }

   public void clear() {
      this.disposeItems();
      // A new vector replaces the old one rather than emptying it, and insertIndex returns to 1
      // for the next front insertion.
      this.items = new Vector(4096);
      this.insertIndex = 1;
   }

   public void setReady(boolean ready) {
      this.ready = ready;
   }
}
