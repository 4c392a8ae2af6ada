package com.dranetor.threedg.pfj.geometry;

import com.dranetor.threedg.chart.JChart_3D;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

/**
 * This is a basic 3D rectangular box consisting of 6 quad faces.
 */

public class Box3D extends ChartShape3D
{
  // The face numbers.
  public static final int FACE_0 = 0;
  public static final int FACE_1 = 1;
  public static final int FACE_2 = 2;
  public static final int FACE_3 = 3;
  public static final int FACE_4 = 4;
  public static final int FACE_5 = 5;

  // Corner from which the box is built.
  protected Vector3D frontFace;
  protected Vector3D backFace; // Extent of the box along each axis.
  protected int pointsPerFace = 4; // Points per face.
  // Whether the box is clipped to the cube, and whether it is drawn shaded.
  protected boolean clipped;
  protected boolean shaded;

  // Vertex indices for each face of corners referenced by this box.
  private static int[][] FACE_VERTICES =
      {{0, 1, 2, 3}, {0, 3, 7, 4}, {3, 2, 6, 7}, {4, 7, 6, 5}, {1, 5, 6, 2}, {0, 4, 5, 1}};

  /**
   * Create a box from a corner and an extent.
   *
   * @param chart          The JChart_3D base.
   * @param propertyId     The PFJ object used to configure the shape.
   * @param renderer       A ShapeRenderer for this shape.
   * @param frontFace      The corner from which the box is built.
   * @param backFace       The extent of the box along each axis.
   * @param faceVisibility Visibility plan for each face.
   * @param outlined       true if this box is to be drawn with an outline.
   * @param clipped        the clipping flag of the shape.
   */
  public Box3D(JChart_3D chart, PropertyId propertyId, ShapeRenderer renderer,
      Vector3D frontFace, Vector3D backFace,
      boolean[][] faceVisibility, boolean outlined, boolean clipped)
  {
    super(chart, propertyId, renderer, 6, 8, faceVisibility, outlined);
    this.frontFace = new Vector3D(frontFace);
    this.backFace = new Vector3D(backFace);
    faceIndices = FACE_VERTICES;
    for (int i = 0; i < vertexCount; i++)
    {
      vertices[i] = new Vector3D(frontFace);
    }
    vertices[0].z += this.backFace.z;
    vertices[1].x += this.backFace.x;
    vertices[1].z += this.backFace.z;
    vertices[2].x += this.backFace.x;
    vertices[2].y += this.backFace.y;
    vertices[2].z += this.backFace.z;
    vertices[3].y += this.backFace.y;
    vertices[3].z += this.backFace.z;
    vertices[5].x += this.backFace.x;
    vertices[6].x += this.backFace.x;
    vertices[6].y += this.backFace.y;
    vertices[7].y += this.backFace.y;
    this.clipped = clipped;
  }

  /**
   * Create a new Box3D as a copy of an existing Box3D.
   *
   * @param source The Box3D to duplicate.
   */
  public Box3D(Box3D source)
  {
    this(source.chart, source.elementId, source.blackBox, source.frontFace, source.backFace,
        source.gridEnabled, source.lit, source.clipped);
    this.shaded = source.shaded;
  }

  /**
   * Find the point halfway along x and z from the front corner, at its y value.
   */
  protected Vector3D createCenterPoint()
  {
    return new Vector3D((frontFace.x + (backFace.x / 2.0)), frontFace.y, frontFace.z + (backFace.z / 2.0));
  }

  /**
   * Supply the combine vertex for a clipped edge.
   *
   * @param face Selects the coordinate (0 = x, 1 = y, 2 = z) that is set to clipPoint.
   * @param vertexIndex Selects (0 through 5) which corners supply the other coordinates.
   * @param clipPoint The value of the clipped coordinate.
   */
  protected Vector3D createGridStartPoint(int face, int vertexIndex, double clipPoint)
  {
    Vector3D ret;

    switch (face)
    {
      case FACE_0:
        switch (vertexIndex)
        {
          case 0:
            ret = new Vector3D(clipPoint, vertices[3].y, vertices[0].z);
            break;
          case 1:
            ret = null;
            break;
          case 2:
            ret = new Vector3D(clipPoint, vertices[3].y, vertices[3].z);
            break;
          case 3:
            ret = new Vector3D(clipPoint, vertices[3].y, vertices[4].z);
            break;
          case 4:
            ret = null;
            break;
          case 5:
            ret = new Vector3D(clipPoint, vertices[0].y, vertices[0].z);
            break;
          default:
            ret = null;
            break;
        }
        break;
      case FACE_1:
        switch (vertexIndex)
        {
          case 0:
            ret = new Vector3D(vertices[1].x, clipPoint, vertices[0].z);
            break;
          case 1:
            ret = new Vector3D(vertices[0].x, clipPoint, vertices[0].z);
            break;
          case 2:
            ret = null;
            break;
          case 3:
            ret = new Vector3D(vertices[1].x, clipPoint, vertices[4].z);
            break;
          case 4:
            ret = new Vector3D(vertices[1].x, clipPoint, vertices[1].z);
            break;
          case 5:
            ret = null;
            break;
          default:
            ret = null;
            break;
        }
        break;
      case FACE_2:
        switch (vertexIndex)
        {
          case 0:
            ret = null;
            break;
          case 1:
            ret = new Vector3D(vertices[0].x, vertices[3].y, clipPoint);
            break;
          case 2:
            ret = new Vector3D(vertices[2].x, vertices[3].y, clipPoint);
            break;
          case 3:
            ret = null;
            break;
          case 4:
            ret = new Vector3D(vertices[1].x, vertices[3].y, clipPoint);
            break;
          case 5:
            ret = new Vector3D(vertices[1].x, vertices[0].y, clipPoint);
            break;
          default:
            ret = null;
            break;
        }
        break;
      default:
        ret = null;
        break;
    }
    return ret;
  }

  /**
   * Supply a vertex shifted along one coordinate, used for edge clipping.
   *
   * @param face Selects the coordinate (0 = x, 1 = y, 2 = z) that is set to shiftPoint.
   * @param vertexIndex Selects (0 through 5) which corners supply the other coordinates.
   * @param shiftPoint The value of the shifted coordinate.
   */
  protected Vector3D createGridEndPoint(int face, int vertexIndex, double shiftPoint)
  {
    Vector3D ret;
    switch (face)
    {
      case FACE_0:
        switch (vertexIndex)
        {
          case 0:
            ret = new Vector3D(shiftPoint, vertices[0].y, vertices[0].z);
            break;
          case 1:
            ret = null;
            break;
          case 2:
            ret = new Vector3D(shiftPoint, vertices[3].y, vertices[4].z);
            break;
          case 3:
            ret = new Vector3D(shiftPoint, vertices[0].y, vertices[4].z);
            break;
          case 4:
            ret = null;
            break;
          case 5:
            ret = new Vector3D(shiftPoint, vertices[0].y, vertices[4].z);
            break;
          default:
            ret = null;
            break;
        }
        break;
      case FACE_1:
        switch (vertexIndex)
        {
          case 0:
            ret = new Vector3D(vertices[0].x, shiftPoint, vertices[0].z);
            break;
          case 1:
            ret = new Vector3D(vertices[0].x, shiftPoint, vertices[4].z);
            break;
          case 2:
            ret = null;
            break;
          case 3:
            ret = new Vector3D(vertices[0].x, shiftPoint, vertices[4].z);
            break;
          case 4:
            ret = new Vector3D(vertices[1].x, shiftPoint, vertices[4].z);
            break;
          case 5:
            ret = null;
            break;
          default:
            ret = null;
            break;
        }
        break;
      case FACE_2:
        switch (vertexIndex)
        {
          case 0:
            ret = null;
            break;
          case 1:
            ret = new Vector3D(vertices[0].x, vertices[0].y, shiftPoint);
            break;
          case 2:
            ret = new Vector3D(vertices[0].x, vertices[3].y, shiftPoint);
            break;
          case 3:
            ret = null;
            break;
          case 4:
            ret = new Vector3D(vertices[1].x, vertices[0].y, shiftPoint);
            break;
          case 5:
            ret = new Vector3D(vertices[0].x, vertices[0].y, shiftPoint);
            break;
          default:
            ret = null;
            break;
        }
        break;
      default:
        ret = null;
        break;
    }
    return ret;
  }

  /**
   * Update the vertices and return the largest z coordinate among them.
   *
   * @return the largest z coordinate of all of the vertices in the shape.
   */
  public double getMaxDepth()
  {
    double max = -Double.MAX_VALUE;
    updateVertices();
    for (int i = 0; i < vertexCount; i++)
    {
      if (vertices[i].z > max)
      {
        max = vertices[i].z;
      }
    }
    return max;
  }

  /**
   * Return the number of points per face.
   *
   * @param face the face (0 through 5) whose vertex count to retrieve.
   * @return the number of points the face has.
   */
  public int getFaceVertexCount(int face)
  {
    return 4;
  }

  /**
   * Tell whether a face is drawn; only faces 0, 2 and 4 are.
   *
   * @param face the face (0 through 5) whose status we query.
   * @return true if the face should be rendered.
   */
  public boolean isFaceVisible(int face)
  {
    return ((face == FACE_0) || (face == FACE_2) || (face == FACE_4));
  }

  /**
   * The box's extent along an axis (0 x, 1 y, 2 z): negative where it runs back from its corner.
   */
  public double getDepth(int axis)
  {
    return axis == AXIS_X ? backFace.x : axis == AXIS_Y ? backFace.y : backFace.z;
  }
}
