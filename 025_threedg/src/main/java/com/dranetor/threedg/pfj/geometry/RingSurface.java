/*
 * Builds an octagonal ring solid inside the box that starts at origin and spans size. It has eight
 * corners at the base height and eight more raised by size.y, joined by eight side quads and
 * closed by two octagonal caps. Every vertex is derived in the constructor from origin and size,
 * and the copy constructor rebuilds from those two stored vectors. Grid lines exist only on face
 * 1, where edge k joins corner k to corner k + 1 at a requested height.
 */
package com.dranetor.threedg.pfj.geometry;

import com.dranetor.threedg.chart.JChart_3D;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

public class RingSurface extends ChartShape3D {
   public static final int RING_0 = 0;
   public static final int RING_1 = 1;
   public static final int RING_2 = 2;
   public static final int RING_3 = 3;
   public static final int RING_4 = 4;
   public static final int RING_5 = 5;
   public static final int RING_6 = 6;
   public static final int RING_7 = 7;
   public static final int RING_8 = 8;
   public static final int RING_9 = 9;
   public static final int RING_SIDE = 3;
   public static final double UNIT = 1.0D;
   protected Vector3D innerCenter;
   protected Vector3D outerCenter;
   /**
    * Faces 0 to 7 join base corners i and i + 1 to the raised corners above them. Face 8 is the
    * top octagon and face 9 the base octagon listed backwards, so the two caps wind oppositely.
    */
   private static int[][] ringIndices = new int[][]{{0, 1, 9, 8}, {1, 2, 10, 9}, {2, 3, 11, 10}, {3, 4, 12, 11}, {4, 5, 13, 12}, {5, 6, 14, 13}, {6, 7, 15, 14}, {7, 0, 8, 15}, {8, 9, 10, 11, 12, 13, 14, 15}, {7, 6, 5, 4, 3, 2, 1, 0}};

   public RingSurface(JChart_3D chart, PropertyId property, ShapeRenderer renderer, Vector3D origin, Vector3D size, boolean[][] flags, boolean flipped) {
      super(chart, property, renderer, 10, 16, flags, flipped);
      // octagon corner offsets: (1 - 1/sqrt(2)) and 1/sqrt(2) of the extent
      double nearX = size.x * 0.2928932D;
      double nearZ = size.z * 0.2928932D;
      double farX = size.x * 0.7071068D;
      double farZ = size.z * 0.7071068D;
      // innerCenter holds the origin and outerCenter the size; createCenterPoint and the copy
      // constructor rely on exactly that.
      this.innerCenter = new Vector3D(origin);
      this.outerCenter = new Vector3D(size);
      super.faceIndices = ringIndices;

      // Indices 0 to 7 start at origin and 8 to 15 are lifted by size.y. Since the same x and z
      // offsets are added below, vertex i + 8 sits directly above vertex i.
      for(int index = 0; index < this.vertexCount; ++index) {
         this.vertices[index] = new Vector3D(origin);
         if(index > 7) {
            this.vertices[index].y += this.outerCenter.y;
         }
      }

      // With origin zero and size (10, 4, 10): vertex 0 is at (0, 0, 2.93), 1 at (0, 0, 7.07), 2
      // at (2.93, 0, 10), 3 at (7.07, 0, 10), 4 at (10, 0, 7.07), 5 at (10, 0, 2.93), 6 at (7.07,
      // 0, 0) and 7 at (2.93, 0, 0). This gives an octagon with equal sides when size.x equals
      // size.z.
      this.vertices[0].z += nearZ;
      this.vertices[1].z += farZ;
      this.vertices[2].x += nearX;
      this.vertices[2].z += this.outerCenter.z;
      this.vertices[3].x += farX;
      this.vertices[3].z += this.outerCenter.z;
      this.vertices[4].x += this.outerCenter.x;
      this.vertices[4].z += farZ;
      this.vertices[5].x += this.outerCenter.x;
      this.vertices[5].z += nearZ;
      this.vertices[6].x += farX;
      this.vertices[7].x += nearX;
      this.vertices[8].z += nearZ;
      this.vertices[9].z += farZ;
      this.vertices[10].x += nearX;
      this.vertices[10].z += this.outerCenter.z;
      this.vertices[11].x += farX;
      this.vertices[11].z += this.outerCenter.z;
      this.vertices[12].x += this.outerCenter.x;
      this.vertices[12].z += farZ;
      this.vertices[13].x += this.outerCenter.x;
      this.vertices[13].z += nearZ;
      this.vertices[14].x += farX;
      this.vertices[15].x += nearX;
   }

   public RingSurface(RingSurface other) {
      this(other.chart, other.elementId, other.blackBox, other.innerCenter, other.outerCenter, other.gridEnabled, other.lit);
      // depth is not set by the delegated constructor, so it is copied afterwards.
      this.depth = other.depth;
   }

   protected Vector3D createCenterPoint() {
      // Centre of the bounding box: origin (0, 0, 0) and size (10, 4, 10) give (5, 2, 5).
      return new Vector3D(this.innerCenter.x + this.outerCenter.x / 2.0D, this.innerCenter.y + this.outerCenter.y / 2.0D, this.innerCenter.z + this.outerCenter.z / 2.0D);
   }

   /**
    * Edge k ends at vertex k + 1's x and z. For edge 7 that is vertex 8, which shares vertex 0's x
    * and z, so the eight edges close the loop. Edges outside 0 to 7 fall through into default and
    * return null, as do faces other than 1.
    */
   public Vector3D createGridEndPoint(int face, int edge, double y) {
      switch (face) {
         case RING_1:
            switch (edge) {
               case RING_0:
                  return new Vector3D(this.vertices[1].x, y, this.vertices[1].z);
               case RING_1:
                  return new Vector3D(this.vertices[2].x, y, this.vertices[2].z);
               case RING_2:
                  return new Vector3D(this.vertices[3].x, y, this.vertices[3].z);
               case RING_3:
                  return new Vector3D(this.vertices[4].x, y, this.vertices[4].z);
               case RING_4:
                  return new Vector3D(this.vertices[5].x, y, this.vertices[5].z);
               case RING_5:
                  return new Vector3D(this.vertices[6].x, y, this.vertices[6].z);
               case RING_6:
                  return new Vector3D(this.vertices[7].x, y, this.vertices[7].z);
               case RING_7:
                  return new Vector3D(this.vertices[8].x, y, this.vertices[8].z);
            }
         default:
            return null;
      }
   }

   /**
    * Edge k starts at vertex k's x and z at height y, so each line spans one side of the octagon.
    */
   public Vector3D createGridStartPoint(int face, int edge, double y) {
      switch (face) {
         case RING_1:
            switch (edge) {
               case RING_0:
                  return new Vector3D(this.vertices[0].x, y, this.vertices[0].z);
               case RING_1:
                  return new Vector3D(this.vertices[1].x, y, this.vertices[1].z);
               case RING_2:
                  return new Vector3D(this.vertices[2].x, y, this.vertices[2].z);
               case RING_3:
                  return new Vector3D(this.vertices[3].x, y, this.vertices[3].z);
               case RING_4:
                  return new Vector3D(this.vertices[4].x, y, this.vertices[4].z);
               case RING_5:
                  return new Vector3D(this.vertices[5].x, y, this.vertices[5].z);
               case RING_6:
                  return new Vector3D(this.vertices[6].x, y, this.vertices[6].z);
               case RING_7:
                  return new Vector3D(this.vertices[7].x, y, this.vertices[7].z);
            }
         default:
            return null;
      }
   }

   public int getFaceVertexCount(int face) {
      // The two caps, faces 8 and 9, have eight corners each.
      return face != 8 && face != 9?4:8;
   }
}
