/*
 * Builds a five-vertex solid from an origin and an offset: four base vertices form a rectangle at
 * one y level, and vertex 4 sits at the centre of the base's x and z span on the other y level.
 * The constructor places the vertices. FACE_INDEX then joins each base edge to vertex 4 as four
 * triangles and adds the base quad as a fifth face, which getFaceVertexCount mirrors. The
 * grid-point methods return points at a chosen y level, but only for face 1.
 */
package com.dranetor.threedg.pfj.geometry;

import com.dranetor.threedg.chart.JChart_3D;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

/**
 * Wedge built from an origin and an offset. All the parameters should be
 * expressed in the abstract 3D dimension
 */
public class Wedge extends ChartShape3D {
  public static final int KIND_A = 0;

  public static final int KIND_B = 1;

  public static final int KIND_C = 2;

  public static final int KIND_D = 3;

  public static final int KIND_E = 4;

  /** default wedge type */
  public static final int KIND_DEFAULT = KIND_D;

  public final static double UNIT = 1;

  /** the start point of the wedge */
  protected Vector3D origin;

  /** the extent of the catergory, depth, height, etc */
  protected Vector3D offset;

  /**
   * When true the base quad sits at origin.y + offset.y and vertex 4 at origin.y; when false the
   * base is at origin.y and vertex 4 rises to origin.y + offset.y.
   */
  protected boolean mirrored;

  /** vertex indices of each face */
  private static int[][] FACE_INDEX = { { 3, 2, 4 }, { 0, 3, 4 }, { 1, 0, 4 },
      { 2, 1, 4 }, { 0, 1, 2, 3 }
  };

  /**
   * constructor, all the parameters should be provide in abstract coordinate
   */
  public Wedge(JChart_3D jc3d, PropertyId windowId, ShapeRenderer sRenderer,
      Vector3D origin, Vector3D offset, boolean flags[][], boolean visibility, boolean mirrored) {
    super(jc3d, windowId, sRenderer, 5, 5, flags, visibility);
    // Origin and offset are copied, so later changes to the caller's vectors do not move this
    // wedge.
    this.origin = new Vector3D(origin);
    this.offset = new Vector3D(offset);
    this.mirrored = mirrored;
    this.faceIndices = FACE_INDEX;
    // Every vertex starts at origin, and the branches below add offset components to it.
    for (int index = 0; index < vertexCount; index++) {
      this.vertices[index] = new Vector3D(origin);
    }

    if (mirrored) {
      // Mirrored, origin (0,0,0) and offset (4,10,2) give base 0(4,10,0), 1(0,10,0), 2(0,10,2),
      // 3(4,10,2) and vertex 4 at (2,0,1), so the base's x order is reversed.
      this.vertices[0].x += this.offset.x;
      this.vertices[0].y += this.offset.y;
      this.vertices[1].y += this.offset.y;
      this.vertices[2].y += this.offset.y;
      this.vertices[2].z += this.offset.z;
      this.vertices[3].x += this.offset.x;
      this.vertices[3].y += this.offset.y;
      this.vertices[3].z += this.offset.z;
      this.vertices[4].x += this.offset.x / 2;
      this.vertices[4].z += this.offset.z / 2;
    } else {
      // Unmirrored, the same numbers give base 0(0,0,0), 1(4,0,0), 2(4,0,2), 3(0,0,2) and vertex 4
      // at (2,10,1).
      this.vertices[1].x += this.offset.x;
      this.vertices[2].x += this.offset.x;
      this.vertices[2].z += this.offset.z;
      this.vertices[3].z += this.offset.z;
      this.vertices[4].x += this.offset.x / 2;
      this.vertices[4].y += this.offset.y;
      this.vertices[4].z += this.offset.z / 2;
    }
    updateGeometry();
  }

  /** Copy constructor */
  public Wedge(Wedge other) {
    // Rebuilds the vertices from other's origin, offset and mirrored flag instead of copying its
    // vertex array.
    this(other.chart, other.elementId, other.blackBox, other.origin, 
         other.offset, other.gridEnabled, other.lit, other.mirrored);
  }

  /** Get the centroid of the wedge */
  protected Vector3D createCenterPoint() {
    // Returns the middle of the box spanned by origin and offset, whatever the mirroring; the
    // example above gives (2,5,1).
    return new Vector3D(origin.x + offset.x / 2, origin.y + offset.y / 2, 
                        origin.z + offset.z / 2);
  }

  public Vector3D createGridStartPoint(int whichFace, int whichPoint, double whichAxis) {
    double x0 = this.vertices[0].x;
    double x4 = this.vertices[4].x;
    double x1 = this.vertices[1].x;
    double y0 = this.vertices[0].y;
    double y4 = this.vertices[4].y;
    double z0 = this.vertices[0].z;
    double z4 = this.vertices[4].z;
    double z3 = this.vertices[3].z;
    double decisionPoint = 0.0;

    // Only face 1 yields points; any other face, or a point index of 4 or more, returns null.
    switch (whichFace) {
      case 1: {
        // relative position of the requested depth between the base and the ridge
        double factor = (whichAxis - y0) / (y4 - y0);
        // Factor is 0 at vertex 0's y and 1 at vertex 4's y. Unmirrored example with whichAxis 5:
        // factor 0.5, so case 0 gives x 0+4*0.75=3 and z 0+2*0.75=1.5, and case 1 gives (1,5,1.5).
        // If the two y values are equal the division yields infinity or NaN.
        switch (whichPoint) {
          case 0:
            return new Vector3D(x0 + (x1 - x0) * (1 - factor / 2), whichAxis,
                                z0 + (z3 - z0) * (1 - factor / 2));
          case 1:
            return new Vector3D(x0 + (x1 - x0) * factor / 2, whichAxis,
                                z0 + (z3 - z0) * (1 - factor / 2));
          case 2:
            return new Vector3D(x0 + (x1 - x0) * (1 - factor / 2), whichAxis,
                                z0 + (z3 - z0) * factor / 2);
          case 3:
            return new Vector3D(x0 + (x1 - x0) * (1 - factor / 2), whichAxis,
                                z0 + (z3 - z0) * (1 - factor / 2));
          case 4:
            return null;
          default:
            return null;
        }
      }
      default:
        break;
    }

    return null;
  }

  protected Vector3D createGridEndPoint(int whichFace, int whichPoint, double whichAxis) {
    double x0 = this.vertices[0].x;
    double x1 = this.vertices[1].x;
    double y0 = this.vertices[0].y;
    double y4 = this.vertices[4].y;
    double z0 = this.vertices[0].z;
    double z3 = this.vertices[3].z;
    double decisionPoint = 0.0;

    switch (whichFace) {
      case 1: {
        // relative position of the requested depth between the base and the ridge
        double factor = (whichAxis - y0) / (y4 - y0);
        // Uses the same factor as the start point; with factor 0.5, case 1 here gives (1,5,0.5),
        // ending below the start's (1,5,1.5) in z.
        switch (whichPoint) {
          case 0:
            return new Vector3D(x0 + (x1 - x0) * factor / 2, whichAxis,
                                z0 + (z3 - z0) * (1 - factor / 2));
          case 1:
            return new Vector3D(x0 + (x1 - x0) * factor / 2, whichAxis,
                                z0 + (z3 - z0) * factor / 2);
          case 2:
            return new Vector3D(x0 + (x1 - x0) * factor / 2, whichAxis,
                                z0 + (z3 - z0) * factor / 2);
          case 3:
            return new Vector3D(x0 + (x1 - x0) * (1 - factor / 2), whichAxis,
                                z0 + (z3 - z0) * factor / 2);
          case 4:
            return null;
          default:
            return null;
        }
      }
      default:
        break;
    }

    return null;
  }

  public int getFaceVertexCount(int face) {
    // Face 4 is the base quad {0,1,2,3}; faces 0 to 3 are triangles that close on vertex 4.
    return face == 4 ? 4 : 3;
  }
}
