/*
 * Builds a ten-vertex solid with seven faces, two of them pentagons, from a supplied point array,
 * and supplies the grid lines drawn across face 1. The constructor hands the face and vertex
 * counts to ChartShape3D, installs the static face table and copies each point into the base
 * vertices, which every later method reads. For a height y, createGridStartPoint and
 * createGridEndPoint pick one of six edge helpers by edge number. Each helper returns a point at
 * height y with a fixed x and a z chosen by the height band y falls in.
 */
package com.dranetor.threedg.pfj.geometry;

import com.dranetor.threedg.chart.JChart_3D;
import com.dranetor.threedg.chart.MathUtil;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

public class CornerSurface extends ChartShape3D {
   public static final int CORNER_NORTH = 0;
   public static final int CORNER_EAST = 1;
   public static final int CORNER_FRONT = 2;
   public static final int CORNER_GROUND = 3;
   public static final int CORNER_HIGH = 4;
   public static final int CORNER_KEY = 5;
   public static final int CORNER_INNER = 6;
   protected Vector3D startPoint;
   protected Vector3D endPoint;
   /**
    * Holds the very array passed in, not a copy, and the copy constructor rebuilds its vertices
    * from it rather than from the current vertices.
    */
   protected Vector3D[] cornerPoints;
   /**
    * Row n lists the vertex indices of face n; rows 1 and 4 have five entries, matching
    * getFaceVertexCount.
    */
   private static int[][] faceIndices = new int[][]{{0, 1, 3, 2}, {0, 2, 8, 6, 4}, {2, 3, 9, 8}, {6, 8, 9, 7}, {1, 5, 7, 9, 3}, {0, 4, 5, 1}, {4, 6, 7, 5}};

   public CornerSurface(JChart_3D chart, PropertyId property, ShapeRenderer renderer, Vector3D start, Vector3D end, Vector3D[] points, boolean[][] flags, boolean flipped) {
      super(chart, property, renderer, 7, 10, flags, flipped);
      this.startPoint = new Vector3D(start);
      this.endPoint = new Vector3D(end);
      this.cornerPoints = points;
      super.faceIndices = faceIndices;

      // Reads points up to vertexCount, so a shorter array throws ArrayIndexOutOfBoundsException.
      for(int index = 0; index < this.vertexCount; ++index) {
         this.vertices[index] = new Vector3D(this.cornerPoints[index]);
      }

   }

   public CornerSurface(CornerSurface other) {
      // The delegated constructor does not set depth, so it is copied afterwards.
      this(other.chart, other.elementId, other.blackBox, other.startPoint, other.endPoint, other.cornerPoints, other.gridEnabled, other.lit);
      this.depth = other.depth;
   }

   protected Vector3D createCenterPoint() {
      // x and z are the averages of start and end: start (2,0,4) and end (6,0,8) give (4,0,6).
      return new Vector3D((this.startPoint.x + this.endPoint.x) / 2.0D, this.startPoint.y, (this.startPoint.z + this.endPoint.z) / 2.0D);
   }

   public int getFaceVertexCount(int face) {
      return face != 1 && face != 4 ? 4 : 5;
   }

   /**
    * Only face 1 (CORNER_EAST) has grid lines: edges 0, 2 and 4 start on the left, front and
    * bottom helpers, and any other face or edge gives null. Each start pairs with the end of the
    * same edge number in createGridEndPoint: top, right and diagonal.
    */
   protected Vector3D createGridStartPoint(int face, int edge, double y) {
      Vector3D result = null;
      switch (face) {
         case CORNER_EAST:
            switch (edge) {
               case CORNER_NORTH:
                  result = this.computeLeftEdge(y);
                  break;
               case CORNER_FRONT:
                  result = this.computeFrontEdge(y);
                  break;
               case CORNER_HIGH:
                  result = this.computeBottomEdge(y);
            }
      }

      return result;
   }

   protected Vector3D createGridEndPoint(int face, int edge, double y) {
      Vector3D result = null;
      switch (face) {
         case CORNER_EAST:
            switch (edge) {
               case CORNER_NORTH:
                  result = this.computeTopEdge(y);
                  break;
               case CORNER_FRONT:
                  result = this.computeRightEdge(y);
                  break;
               case CORNER_HIGH:
                  result = this.computeDiagonalEdge(y);
            }
      }

      return result;
   }

   /**
    * Keeps vertex 2's x. Strictly between the heights of vertices 2 and 8, z comes from
    * MathUtil.interpolate over their z and y. At or above vertex 8 it keeps vertex 2's z, and at
    * or below vertex 2 there is no point. With y2 = 0 and y8 = 10, y = 5 interpolates, y = 12
    * gives (x2, 12, z2), and y = 0 gives null.
    */
   protected Vector3D computeFrontEdge(double y) {
      double x2 = this.vertices[2].x;
      double y2 = this.vertices[2].y;
      double z2 = this.vertices[2].z;
      double x3 = this.vertices[3].x;
      double y3 = this.vertices[3].y;
      double z3 = this.vertices[3].z;
      double x9 = this.vertices[9].x;
      double y9 = this.vertices[9].y;
      double x8 = this.vertices[8].x;
      double y8 = this.vertices[8].y;
      double z8 = this.vertices[8].z;
      Vector3D result = null;
      if(y > y2 && y < y8) {
         double z = MathUtil.interpolate(z2, y2, z8, y8, y);
         result = new Vector3D(x2, y, z);
      } else if(y > y2) {
         result = new Vector3D(x2, y, z2);
      }

      return result;
   }

   /**
    * Same pattern on the edge from vertex 3 to vertex 9, but outside that band it falls back to
    * vertex 3's z, so it never returns null.
    */
   protected Vector3D computeRightEdge(double y) {
      double x2 = this.vertices[2].x;
      double y2 = this.vertices[2].y;
      double z2 = this.vertices[2].z;
      double x3 = this.vertices[3].x;
      double y3 = this.vertices[3].y;
      double z3 = this.vertices[3].z;
      double x9 = this.vertices[9].x;
      double y9 = this.vertices[9].y;
      double z9 = this.vertices[9].z;
      double x8 = this.vertices[8].x;
      double y8 = this.vertices[8].y;
      double z8 = this.vertices[8].z;
      Vector3D result;
      if(y > y3 && y < y9) {
         double z = MathUtil.interpolate(z3, y3, z9, y9, y);
         result = new Vector3D(x3, y, z);
      } else {
         result = new Vector3D(x3, y, z3);
      }

      return result;
   }

   /**
    * A point exists only strictly between the heights of vertices 0 and 2; elsewhere null leaves
    * edge 0 with no start.
    */
   protected Vector3D computeLeftEdge(double y) {
      double x0 = this.vertices[0].x;
      double y0 = this.vertices[0].y;
      double z0 = this.vertices[0].z;
      double x2 = this.vertices[2].x;
      double y2 = this.vertices[2].y;
      Vector3D result = null;
      if(y > y0 && y < y2) {
         result = new Vector3D(x0, y, z0);
      }

      return result;
   }

   /**
    * Always a point, at vertex 1's x and vertex 0's z, whatever y is.
    */
   protected Vector3D computeTopEdge(double y) {
      double x1 = this.vertices[1].x;
      double z0 = this.vertices[0].z;
      return new Vector3D(x1, y, z0);
   }

   /**
    * Keeps vertex 1's x and tests bands in order: between vertices 5 and 1, then between 3 and 9,
    * else vertex 1's z.
    */
   protected Vector3D computeBottomEdge(double y) {
      double x1 = this.vertices[1].x;
      double y1 = this.vertices[1].y;
      double z1 = this.vertices[1].z;
      double y3 = this.vertices[3].y;
      double z3 = this.vertices[3].z;
      double y7 = this.vertices[7].y;
      double z7 = this.vertices[7].z;
      double y9 = this.vertices[9].y;
      double z9 = this.vertices[9].z;
      double x5 = this.vertices[5].x;
      double y5 = this.vertices[5].y;
      double z5 = this.vertices[5].z;
      Vector3D result;
      if(y > y5 && y < y1) {
         double z = MathUtil.interpolate(z1, y1, z5, y5, y);
         result = new Vector3D(x1, y, z);
      } else if(y > y3 && y < y9) {
         double z = MathUtil.interpolate(z3, y3, z9, y9, y);
         result = new Vector3D(x1, y, z);
      } else {
         result = new Vector3D(x1, y, z1);
      }

      return result;
   }

   /**
    * Keeps vertex 7's x throughout, and when no band matches z falls back to vertex 7's.
    */
   protected Vector3D computeDiagonalEdge(double y) {
      double x7 = this.vertices[7].x;
      double y7 = this.vertices[7].y;
      double z7 = this.vertices[7].z;
      double x9 = this.vertices[9].x;
      double y9 = this.vertices[9].y;
      double z9 = this.vertices[9].z;
      double y3 = this.vertices[3].y;
      double z3 = this.vertices[3].z;
      double y1 = this.vertices[1].y;
      double z1 = this.vertices[1].z;
      double x5 = this.vertices[5].x;
      double y5 = this.vertices[5].y;
      double z5 = this.vertices[5].z;
      Vector3D result;
      // This first band needs y above y3 and below y9, as in the other edges; the
      // bands are tested in order and the first match wins.
      if(y > y3 && y < y9) {
         double z = MathUtil.interpolate(z3, y3, z9, y9, y);
         result = new Vector3D(x7, y, z);
      } else if(y > y5 && y < y7) {
         double z = MathUtil.interpolate(z5, y5, z7, y7, y);
         result = new Vector3D(x7, y, z);
      } else if(y > y1 && y < y7) {
         double z = MathUtil.interpolate(z1, y1, z7, y7, y);
         result = new Vector3D(x7, y, z);
      } else {
         result = new Vector3D(x7, y, z7);
      }

      return result;
   }
}
