/*
 * Models a six-vertex wedge: triangles over vertices 0 to 2 and 3 to 5, joined by two quads. It
 * supplies grid-line endpoints on three faces and per-face normal signs. The constructor picks one
 * of two face tables by useAltTopology, copies six points and takes row and column positions from
 * the AxisLayout and ColumnCursor; getNormalSign later compares those positions in surface-sides
 * mode. For the same face, edge and value, createGridStartPoint and createGridEndPoint give the
 * two ends of one line. value is read as an x coordinate on face 0, a height on face 1 and a z
 * coordinate on face 2.
 */
package com.dranetor.threedg.pfj.geometry;

import com.dranetor.threedg.chart.AxisLayout;
import com.dranetor.threedg.chart.ColumnCursor;
import com.dranetor.threedg.chart.GraphType;
import com.dranetor.threedg.chart.JChart_3D;
import com.dranetor.threedg.chart.Preconditions;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

public class WallSurface extends ChartShape3D {
   public static final int EDGE_DOWN = 0;
   public static final int EDGE_UP = 1;
   public static final int EDGE_ABOVE = 2;
   public static final int EDGE_VERTICAL = 3;
   public static final double UNIT_SCALE = 1.0D;
   /**
    * Faces 2 and 3 are the triangles, matching getFaceVertexCount; topologyB lists the same faces in
    * reversed winding.
    */
   private static int[][] topologyA = new int[][]{{0, 1, 4, 3}, {1, 2, 5, 4}, {3, 4, 5}, {2, 1, 0}};
   /**
    * The two quads also trade places relative to topologyA: face 0 here lies over vertices 1, 2, 4
    * and 5, which is face 1 there. The grid and normal-sign code therefore branches on
    * useAltTopology for faces 0 and 1.
    */
   private static int[][] topologyB = new int[][]{{2, 1, 4, 5}, {1, 0, 3, 4}, {3, 5, 4}, {0, 1, 2}};
   private boolean reversed;
   private boolean hasFrontFace;
   /**
    * Row and column positions are taken once at construction; only getNormalSign reads them.
    */
   private int rowIndex;
   private int firstRowIndex;
   private int lastRowIndex;
   private int spanCount;
   private int columnIndex;
   private int columnTarget;
   private int columnLimit;
   private int columnBound;
   private boolean useAltTopology;

   public WallSurface(JChart_3D chart, PropertyId property, ShapeRenderer renderer, Vector3D[] points, boolean reversed, boolean hasFrontFace, AxisLayout layout, ColumnCursor cursor, boolean[][] flags, boolean useAltTopology, boolean flipped) {
      super(chart, property, renderer, 4, 6, flags, flipped);
      // true selects topologyA, and every useAltTopology branch below assumes that pairing.
      if(useAltTopology) {
         this.faceIndices = topologyA;
      } else {
         this.faceIndices = topologyB;
      }

      this.reversed = reversed;
      this.hasFrontFace = hasFrontFace;
      // The element's series serves as the row index and, further down, its group as the column
      // index; both are looked up in the layout and cursor.
      this.rowIndex = property.getSeries();
      this.firstRowIndex = layout.getFirstRowIndex(this.rowIndex);
      this.lastRowIndex = layout.getLastRowIndex();
      this.spanCount = layout.getSpanCount();
      Preconditions.check(this.lastRowIndex >= 0 && this.spanCount >= 0);
      this.columnIndex = property.getGroup();
      this.columnTarget = cursor.getColumnTarget(this.columnIndex);
      this.columnLimit = cursor.getColumnLimit();
      this.columnBound = cursor.getColumnBound();
      Preconditions.check(this.columnLimit >= 0 && this.columnBound >= 0);
      this.useAltTopology = useAltTopology;

      // Reads exactly six points, so points needs at least six entries.
      for(int index = 0; index < 6; ++index) {
         this.vertices[index] = new Vector3D(points[index].x, points[index].y, points[index].z);
      }

   }

   protected Vector3D createCenterPoint() {
      // x lies two thirds of the way from vertex 0 to vertex 1, z two thirds from vertex 2 to
      // vertex 1, at vertex 0's height. For example v0.x = 0, v1.x = 6, v2.z = 0 and v1.z = 3 give
      // x = 4 and z = 2.
      return new Vector3D(this.vertices[0].x + (this.vertices[1].x - this.vertices[0].x) * 2.0D / 3.0D, this.vertices[0].y, this.vertices[2].z + (this.vertices[1].z - this.vertices[2].z) * 2.0D / 3.0D);
   }

   /**
    * Faces use the EDGE_ constants as numbers 0 to 2; face 3 and unmatched edges give null.
    */
   protected Vector3D createGridEndPoint(int face, int edge, double value) {
      double t;
      switch (face) {
         case EDGE_DOWN:
            // t is value's fraction of the way from vertex 0's x to vertex 2's x, so 4 between 0
            // and 10 gives 0.4. If the two x values match, the double division yields infinity or
            // NaN instead of throwing.
            t = (value - this.vertices[0].x) / (this.vertices[2].x - this.vertices[0].x);
            switch (edge) {
               case EDGE_DOWN:
                  return this.useAltTopology?new Vector3D(value, this.vertices[3].y + t * (this.vertices[4].y - this.vertices[3].y), this.vertices[0].z):new Vector3D(value, this.vertices[4].y + t * (this.vertices[5].y - this.vertices[4].y), this.vertices[2].z);
               case EDGE_ABOVE:
                  // Either topology yields the same point, with y and z moving from vertex 3
                  // toward vertex 5 by t.
                  return this.useAltTopology?new Vector3D(value, this.vertices[3].y + t * (this.vertices[5].y - this.vertices[3].y), this.vertices[3].z - t * (this.vertices[3].z - this.vertices[5].z)):new Vector3D(value, this.vertices[3].y + t * (this.vertices[5].y - this.vertices[3].y), this.vertices[3].z - t * (this.vertices[3].z - this.vertices[5].z));
               case EDGE_VERTICAL:
                  return new Vector3D(value, this.vertices[0].y, this.vertices[3].z - t * (this.vertices[3].z - this.vertices[5].z));
               default:
                  return null;
            }
         case EDGE_UP:
            // Here value is a height. Below the threshold vertex the end sits on a vertical edge;
            // above it, t measures how far value climbs between two vertices and the end slides
            // along the edge joining them.
            switch (edge) {
               case EDGE_DOWN:
                  if(this.useAltTopology) {
                     if(value < this.vertices[4].y) {
                        return new Vector3D(this.vertices[2].x, value, this.vertices[0].z);
                     }

                     t = (value - this.vertices[4].y) / (this.vertices[3].y - this.vertices[4].y);
                     return new Vector3D(this.vertices[4].x + t * (this.vertices[3].x - this.vertices[4].x), value, this.vertices[0].z);
                  } else {
                     if(value < this.vertices[4].y) {
                        return new Vector3D(this.vertices[0].x, value, this.vertices[2].z);
                     }

                     t = (value - this.vertices[4].y) / (this.vertices[5].y - this.vertices[4].y);
                     return new Vector3D(this.vertices[4].x + t * (this.vertices[5].x - this.vertices[4].x), value, this.vertices[2].z);
                  }
               case EDGE_UP:
                  if(this.useAltTopology) {
                     if(value < this.vertices[5].y) {
                        return new Vector3D(this.vertices[2].x, value, this.vertices[2].z);
                     }

                     t = (value - this.vertices[5].y) / (this.vertices[4].y - this.vertices[5].y);
                     return new Vector3D(this.vertices[2].x, value, this.vertices[5].z + t * (this.vertices[4].z - this.vertices[5].z));
                  } else {
                     if(value < this.vertices[4].y) {
                        return new Vector3D(this.vertices[0].x, value, this.vertices[2].z);
                     }

                     t = (value - this.vertices[4].y) / (this.vertices[3].y - this.vertices[4].y);
                     return new Vector3D(this.vertices[0].x, value, this.vertices[4].z + t * (this.vertices[3].z - this.vertices[4].z));
                  }
               case EDGE_ABOVE:
                  // Classifies vertices 3, 4 and 5 by whether each lies above the height. If all
                  // three agree, the level misses the top triangle and there is no point.
                  // Otherwise the end is on edge 3–5 when that edge straddles the level, else on
                  // the edge between vertices 4 and 5.
                  boolean above3 = this.vertices[3].y > value;
                  boolean above4 = this.vertices[4].y > value;
                  boolean above5 = this.vertices[5].y > value;
                  if(above3 == above4 && above3 == above5) {
                     return null;
                  } else if(above3 != above5) {
                     t = (value - this.vertices[3].y) / (this.vertices[5].y - this.vertices[3].y);
                     return new Vector3D(this.vertices[3].x + t * (this.vertices[5].x - this.vertices[3].x), value, this.vertices[3].z + t * (this.vertices[5].z - this.vertices[3].z));
                  } else if(this.useAltTopology) {
                     t = (value - this.vertices[5].y) / (this.vertices[4].y - this.vertices[5].y);
                     return new Vector3D(this.vertices[2].x, value, this.vertices[5].z + t * (this.vertices[4].z - this.vertices[5].z));
                  } else {
                     t = (value - this.vertices[4].y) / (this.vertices[5].y - this.vertices[4].y);
                     return new Vector3D(this.vertices[4].x + t * (this.vertices[5].x - this.vertices[4].x), value, this.vertices[2].z);
                  }
               case EDGE_VERTICAL:
                  return null;
               default:
                  return null;
            }
         case EDGE_ABOVE:
            // t is value's fraction from vertex 2's z to vertex 0's z, and x, where it moves, runs
            // from vertex 2 toward 0 by the same t.
            t = (value - this.vertices[2].z) / (this.vertices[0].z - this.vertices[2].z);
            switch (edge) {
               case EDGE_UP:
                  if(this.useAltTopology) {
                     return new Vector3D(this.vertices[2].x, this.vertices[5].y + t * (this.vertices[4].y - this.vertices[5].y), value);
                  }

                  return new Vector3D(this.vertices[0].x, this.vertices[4].y + t * (this.vertices[3].y - this.vertices[4].y), value);
               case EDGE_ABOVE:
                  return new Vector3D(this.vertices[2].x + t * (this.vertices[0].x - this.vertices[2].x), this.vertices[5].y + t * (this.vertices[3].y - this.vertices[5].y), value);
               case EDGE_VERTICAL:
                  return new Vector3D(this.vertices[2].x + t * (this.vertices[0].x - this.vertices[2].x), this.vertices[0].y, value);
               default:
                  return null;
            }
         default:
            return null;
      }
   }

   protected Vector3D createGridStartPoint(int face, int edge, double value) {
      double t;
      switch (face) {
         case EDGE_DOWN:
            // Same t as createGridEndPoint, so both ends built for one value lie on the same
            // cross-section.
            t = (value - this.vertices[0].x) / (this.vertices[2].x - this.vertices[0].x);
            switch (edge) {
               case EDGE_DOWN:
                  // Edges 0 and 3 both start at vertex 0's height, at vertex 0's or vertex 2's z
                  // depending on topology.
                  return this.useAltTopology?new Vector3D(value, this.vertices[0].y, this.vertices[0].z):new Vector3D(value, this.vertices[0].y, this.vertices[2].z);
               case EDGE_ABOVE:
                  // The main branch's y runs from vertex 4 toward vertex 5 while
                  // x runs from vertex 0 toward 2.
                  return this.useAltTopology?new Vector3D(value, this.vertices[3].y + t * (this.vertices[4].y - this.vertices[3].y), this.vertices[0].z):new Vector3D(value, this.vertices[4].y + t * (this.vertices[5].y - this.vertices[4].y), this.vertices[2].z);
               case EDGE_VERTICAL:
                  return this.useAltTopology?new Vector3D(value, this.vertices[0].y, this.vertices[0].z):new Vector3D(value, this.vertices[0].y, this.vertices[2].z);
               default:
                  return null;
            }
         case EDGE_UP:
            switch (edge) {
               // Below vertex 3 (alternate) or vertex 5 (main) the start stays on the vertical
               // edge; above, it moves along the edge toward vertex 4.
               case EDGE_DOWN:
                  if(this.useAltTopology) {
                     if(value < this.vertices[3].y) {
                        return new Vector3D(this.vertices[0].x, value, this.vertices[0].z);
                     }

                     t = (value - this.vertices[3].y) / (this.vertices[4].y - this.vertices[3].y);
                     return new Vector3D(this.vertices[3].x + t * (this.vertices[4].x - this.vertices[3].x), value, this.vertices[0].z);
                  } else {
                     if(value < this.vertices[5].y) {
                        return new Vector3D(this.vertices[2].x, value, this.vertices[2].z);
                     }

                     t = (value - this.vertices[5].y) / (this.vertices[4].y - this.vertices[5].y);
                     return new Vector3D(this.vertices[5].x - t * (this.vertices[5].x - this.vertices[4].x), value, this.vertices[2].z);
                  }
               case EDGE_UP:
                  if(this.useAltTopology) {
                     if(value < this.vertices[4].y) {
                        return new Vector3D(this.vertices[2].x, value, this.vertices[0].z);
                     }

                     t = (value - this.vertices[4].y) / (this.vertices[5].y - this.vertices[4].y);
                     return new Vector3D(this.vertices[2].x, value, this.vertices[4].z - t * (this.vertices[4].z - this.vertices[5].z));
                  } else {
                     if(value < this.vertices[3].y) {
                        return new Vector3D(this.vertices[0].x, value, this.vertices[0].z);
                     }

                     t = (value - this.vertices[3].y) / (this.vertices[4].y - this.vertices[3].y);
                     return new Vector3D(this.vertices[0].x, value, this.vertices[3].z + t * (this.vertices[4].z - this.vertices[3].z));
                  }
               case EDGE_ABOVE:
                  // With heights v3 = 2, v4 = 6, v5 = 10 and value 4, only vertex 3 is below. The
                  // start falls on edge 4–3 at t = (4 − 6) / (2 − 6) = 0.5, and the matching end
                  // on edge 3–5 at t = (4 − 2) / (10 − 2) = 0.25.
                  boolean above3 = this.vertices[3].y > value;
                  boolean above4 = this.vertices[4].y > value;
                  boolean above5 = this.vertices[5].y > value;
                  if(above3 == above4 && above3 == above5) {
                     return null;
                  } else if(this.useAltTopology) {
                     if(above3 != above4) {
                        t = (value - this.vertices[4].y) / (this.vertices[3].y - this.vertices[4].y);
                        return new Vector3D(this.vertices[4].x + t * (this.vertices[3].x - this.vertices[4].x), value, this.vertices[0].z);
                     } else {
                        t = (value - this.vertices[5].y) / (this.vertices[4].y - this.vertices[5].y);
                        return new Vector3D(this.vertices[2].x, value, this.vertices[5].z + t * (this.vertices[4].z - this.vertices[5].z));
                     }
                  } else if(above3 != above4) {
                     t = (value - this.vertices[4].y) / (this.vertices[3].y - this.vertices[4].y);
                     return new Vector3D(this.vertices[0].x, value, this.vertices[4].z + t * (this.vertices[3].z - this.vertices[4].z));
                  } else {
                     t = (value - this.vertices[4].y) / (this.vertices[5].y - this.vertices[4].y);
                     return new Vector3D(this.vertices[4].x + t * (this.vertices[5].x - this.vertices[4].x), value, this.vertices[2].z);
                  }
               default:
                  return null;
            }
         case EDGE_ABOVE:
            // Edges 1 and 3 start at vertex 0's height, at vertex 1's or vertex 0's x by topology.
            // Edge 2 starts where the end method's edge 1 ends.
            t = (value - this.vertices[2].z) / (this.vertices[0].z - this.vertices[2].z);
            switch (edge) {
               case EDGE_UP:
                  if(this.useAltTopology) {
                     return new Vector3D(this.vertices[1].x, this.vertices[0].y, value);
                  } else {
                     return new Vector3D(this.vertices[0].x, this.vertices[0].y, value);
                  }
               case EDGE_ABOVE:
                  if(this.useAltTopology) {
                     return new Vector3D(this.vertices[2].x, this.vertices[5].y + t * (this.vertices[4].y - this.vertices[5].y), value);
                  } else {
                     return new Vector3D(this.vertices[0].x, this.vertices[4].y + t * (this.vertices[3].y - this.vertices[4].y), value);
                  }
               case EDGE_VERTICAL:
                  if(this.useAltTopology) {
                     return new Vector3D(this.vertices[1].x, this.vertices[0].y, value);
                  } else {
                     return new Vector3D(this.vertices[0].x, this.vertices[0].y, value);
                  }
               default:
                  return null;
            }
         default:
            return null;
      }
   }

   /**
    * The faces are wound the other way round from the other shapes' (their normals point into the
    * wedge), so a face turns towards the viewer where the base class finds it turning away.
    */
   public double computeVisibility(int face) {
      // A face whose normal comes back null gets -1.
      return computeFaceNormal(face) == null?-UNIT_SCALE:-super.computeVisibility(face);
   }

   public int getFaceVertexCount(int face) {
      return face != 2 && face != 3?4:3;
   }

   /**
    * Chooses the sign by the chart's graph type: fixed +1 or -1 per face, or the base class sign
    * for a side shown in surface-sides mode.
    */
   public double getNormalSign(int face) {
      GraphType graphType = this.chart.getPerspective().getGraphType();
      // Honeycomb: the quads, faces 0 and 1, get +1 and the triangles -1.
      if(graphType.isHoneycomb()) {
         return face != EDGE_ABOVE && face != EDGE_VERTICAL?UNIT_SCALE:-UNIT_SCALE;
      } else if(graphType.isSurfaceSides()) {
         // Surface sides: a face keeps the base class sign only when its case below sets visible;
         // otherwise it is forced to -1.
         boolean visible = false;
         switch (face) {
            case EDGE_DOWN:
               // Face 0 shows for the alternate topology when the column index equals the cursor
               // limit. For the main topology it shows when the column target is not -1 and equals
               // the cursor bound.
               if(this.useAltTopology && this.columnIndex == this.columnLimit || !this.useAltTopology && this.columnTarget != -1 && this.columnTarget == this.columnBound) {
                  visible = true;
               }
               break;
            case EDGE_UP:
               // Face 1 uses the row positions with the topologies swapped: main needs the last
               // row, alternate a first-row index other than -1 that equals the span count.
               if(!this.useAltTopology && this.rowIndex == this.lastRowIndex || this.useAltTopology && this.firstRowIndex != -1 && this.firstRowIndex == this.spanCount) {
                  visible = true;
               }
               break;
            case EDGE_ABOVE:
            case EDGE_VERTICAL:
               // Both triangles show together whenever hasFrontFace is set.
               if(this.hasFrontFace) {
                  visible = true;
               }
         }

         double sign = visible?super.getNormalSign(face):-UNIT_SCALE;
         return sign;
      } else {
         // Any other graph type: only face 2 gets +1.
         return face == EDGE_ABOVE?UNIT_SCALE:-UNIT_SCALE;
      }
   }
}
