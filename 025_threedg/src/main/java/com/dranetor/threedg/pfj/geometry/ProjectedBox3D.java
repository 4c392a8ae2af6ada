package com.dranetor.threedg.pfj.geometry;

import com.dranetor.threedg.chart.JChart_3D;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Point;
import java.awt.Polygon;

/**
 * A 3D rectangular box that is drawn either in the back pass, the front pass,
 * or not at all, and keeps the projected polygon of its vertices.
 */

public class ProjectedBox3D extends Box3D
{
  protected int visibility; // which pass draws the box: hidden, front or back.
  protected java.awt.Polygon polygon = null;
  public static final int VISIBILITY_HIDDEN = 0;
  public static final int VISIBILITY_FRONT = 1;
  public static final int VISIBILITY_BACK = 2;
  public static final int AXIS_X = 0;
  public static final int AXIS_Y = 1;
  public static final int AXIS_Z = 2;

  /**
   * Construct a 3D box that is drawn in the front pass, the back pass or not at all.
   */

  public ProjectedBox3D(JChart_3D chart, PropertyId propertyId,
      ShapeRenderer renderer, Vector3D frontFace,
      Vector3D backFace,
      boolean[][] faceVisibility, boolean outlined)
  {
    super(chart, propertyId, renderer,
        frontFace, backFace, faceVisibility, outlined,false);
  }

  public void updateVisibility(boolean isVisAxis, int depthAxisNum)
  {
    visibility = VISIBILITY_HIDDEN;
    if (isVisAxis)
    {
      if (getDepth(depthAxisNum) > 0)
      {
        visibility = VISIBILITY_FRONT;
      }
      else
      {
        visibility = VISIBILITY_BACK;
      }
    }

  }

  public void drawBackFaces()
  {
    if (visibility == VISIBILITY_BACK)
    {
      draw();
    }
  }

  public void drawFrontFaces()
  {
    if (visibility == VISIBILITY_FRONT)
    {
      draw();
    }
  }

  public void draw()
  {
    super.draw();
    buildPolygon();
  }

  public void buildPolygon()
  {
    updateVertices();
    polygon = new Polygon();
    for (int i = 0; i < vertexCount; i++)
    {
      Point tmpPoint = chart.projectPoint3d(vertices[i]);
      polygon.addPoint(tmpPoint.x, tmpPoint.y);
    }
  }

  public Polygon getPolygon()
  {
    if (polygon == null)
    {
      buildPolygon();
    }
    return polygon;
  }
}
