/*
 * Builds a chart solid whose face table lists seven faces over vertices 0 to 9, starting from
 * caller-supplied base points. For face 1, it also finds where a horizontal grid line at a label
 * height meets that face's edges. The constructor copies each base point into vertices and
 * installs the fixed face table. The grid start and end lookups dispatch by edge index to helpers
 * that pick a vertex segment by comparing labelY with vertex heights, then take x along it.
 */
package com.dranetor.threedg.pfj.geometry;

import com.dranetor.threedg.chart.JChart_3D;
import com.dranetor.threedg.chart.MathUtil;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

public class PolyhedronShape3D extends ChartShape3D {
  static public final int FACE_0 = 0; //top
  static public final int FACE_1 = 1; //left bottom
  static public final int FACE_2 = 2; //left front
  static public final int FACE_3 = 3; //left side
  static public final int FACE_4 = 4; //right bottom
  static public final int FACE_5 = 5; //right front
  static public final int FACE_6 = 6; //right side

  //the canvas 3D anchor point (F0)
  protected Vector3D anchor;

  //the up/back/right outward extent from the anchor
  protected Vector3D extent;

  //model coordinate vertexes
  protected Vector3D[] basePoints;

  /**
   * Each row lists the vertex indices of one face, in FACE_0 to FACE_6 order. Rows 1 and 4 have
   * five entries, matching getFaceVertexCount. Every instance shares this one static table through
   * faceIndices.
   */
  private static int[][] FACE_INDICES = {{0, 1, 3, 2}, {0, 2, 8, 6, 4}, {2, 3, 9, 8}, {6, 8, 9, 7}, {1, 5, 7, 9, 3}, {0, 4, 5, 1}, {4, 6, 7, 5}};

  public PolyhedronShape3D(
      JChart_3D parentJChart_3D,
      PropertyId propertyId,
      ShapeRenderer shapeRenderer,
      Vector3D anchor,
      Vector3D extent,
      Vector3D[] basePoints,
      boolean[][] visible,
      boolean filled)
  {
    super(parentJChart_3D, propertyId, shapeRenderer, 7, 10, visible, filled);
    this.anchor = new Vector3D(anchor);
    this.extent = new Vector3D(extent);
    // Kept without copying, unlike anchor and extent. The copy constructor rebuilds its vertices
    // from this same array, so a copy and its source share it.
    this.basePoints = basePoints;
    this.faceIndices = FACE_INDICES;

    // Expects basePoints to hold at least vertexCount entries.
    for (int i = 0; i < vertexCount; ++i) {
        vertices[i] = new Vector3D(basePoints[i]);
    }
}

  public PolyhedronShape3D(PolyhedronShape3D source) {
    this(source.chart, source.elementId, source.blackBox,
    source.anchor,source.extent,source.basePoints,
         source.gridEnabled, source.lit);
    // The copy goes through the main constructor, so points are rebuilt from basePoints and the
    // depth is copied afterwards.
    depth = source.depth;
  }

  /**
   * Gives the middle of the footprint: halfway across x and z from the anchor, but at the anchor's
   * own height. For example, anchor (0, 0, 0) with extent (4, 2, 6) gives (2, 0, 3).
   */
  protected Vector3D createCenterPoint() {
    return new Vector3D(
      anchor.x + extent.x / 2.0,
      anchor.y,
      anchor.z + extent.z / 2.0);
  }

  /**
   * Any face other than 1 or 4, including values outside 0 to 6, reports 4.
   */
  public int getFaceVertexCount(int face) {
    return (face == FACE_1 || face == FACE_4) ? 5 : 4;
  }

  /**
   * Only face 1, at edge indices 2 to 4, yields an end point; anything else returns null. Each
   * index pairs with a start helper: LowA with LowB, Mid with Top, and SideA with SideB.
   */
  protected Vector3D createGridEndPoint(int face, int index, double labelY) {
    Vector3D result = null;
    switch (face) {
      case 1: //for F1
        switch (index) {
            case 2 : //(F1F5..Edge)
            result=edgePointLowA(labelY);
              break;
            case 3 : //(F1F2..Edge)
              result=edgePointMid(labelY);
              break;
            case 4 : //(F1F1..Edge)

              result=edgePointSideA(labelY);
            break;
            default : break;
        }
        break;
      default : break;
    }
    return result;
  }

  protected Vector3D createGridStartPoint(
      int face,
      int index,
      double labelY) {
    Vector3D result = null;
    switch (face) {
      case 1: //for F1
        switch (index) {
            case 2 : //(F1F5..Edge)
              result=edgePointLowB(labelY);
              break;
            case 3 : //(F1F2..Edge)
               result=edgePointTop(labelY);
              break;
            case 4 : //(F1F1..Edge)
              result=edgePointSideB(labelY);
            break;
            default : break;
        }
        break;
        default : break;
    }
    return result;
  }

  /**
   * Never returns null, and depth is always vertex 9's. Between vertices 9 and 2, and at or below
   * vertex 9, x comes from MathUtil.interpolate on the 9–2 pair. Above vertex 9 but not below
   * vertex 2, the point sits at vertex 9's x.
   */
  protected Vector3D edgePointLowA(double labelY) {
    Vector3D result = null;
    //short side F1F5
    double x9 = vertices[9].x;
    double y9 = vertices[9].y;
    double z9 = vertices[9].z;

    //short side F1F5
    double x8 = vertices[8].x;
    double y8 = vertices[8].y;
    double z8 = vertices[8].z;

    //long bottom F1F3
    double x2 = vertices[2].x;
    double y2 = vertices[2].y;
    double z2 = vertices[2].z;

    double interpolatedX;

    if (labelY>y9 && labelY<y2){
      interpolatedX = MathUtil.interpolate(x9,y9,x2,y2,labelY);
       result=new Vector3D(interpolatedX,labelY,z9);
   }
   else if (labelY>y9 ){
     result=new Vector3D(x9,labelY,z9);
   }
   else {
     interpolatedX = MathUtil.interpolate(x9,y9,x2,y2,labelY);
     result=new Vector3D(interpolatedX,labelY,z9);
   }
   return result;
 }

  /**
   * Returns null outside its two open bands. Between vertices 8 and 2, x uses the 8–2 pair;
   * between vertices 2 and 9, it uses the 9–2 pair. Depth is vertex 8's in both.
   */
  protected Vector3D edgePointLowB(double labelY) {
    Vector3D result = null;
    //short side F1F5
    double x9 = vertices[9].x;
    double y9 = vertices[9].y;
    double z9 = vertices[9].z;

    //short side F1F5
    double x8 = vertices[8].x;
    double y8 = vertices[8].y;
    double z8 = vertices[8].z;

    //long bottom F1F3
    double x2 = vertices[2].x;
    double y2 = vertices[2].y;
    double z2 = vertices[2].z;

    double interpolatedX;

    if (labelY>y8 && labelY<y2){
      interpolatedX = MathUtil.interpolate(x8,y8,x2,y2,labelY);
       result=new Vector3D(interpolatedX,labelY,z8);
    }
    else  if (labelY<y9 && labelY>y2){
       interpolatedX = MathUtil.interpolate(x9,y9,x2,y2,labelY);
      result=new Vector3D(interpolatedX,labelY,z8);
    }
    return result;
  }

  /**
   * Gives a vertical run at vertex 7's x and z, strictly between the heights of vertices 7 and 8;
   * at either height or beyond, it yields null.
   */
  protected Vector3D edgePointMid(double labelY) {
    Vector3D result = null;
    //midlen point F1F2
    double x7 = vertices[7].x;
    double y7 = vertices[7].y;
    double z7 = vertices[7].z;

    //short side F1F3
    double x8 = vertices[8].x;
    double y8 = vertices[8].y;

    if (labelY>y7 && labelY<y8)
        result=new Vector3D(x7,labelY,z7);
    return result;
  }

  /**
   * Performs no height check, so start index 3 never yields null even where edgePointMid does.
   */
  protected Vector3D edgePointTop(double labelY) {
    Vector3D result = null;
    //Top F1F4
    double x6 = vertices[6].x;
     double z6 = vertices[6].z;
    result=new Vector3D(x6,labelY,z6);
    return result;
  }

  /**
   * Depth is always vertex 1's, and the first matching test wins. The 1–3 pair applies above
   * vertices 1 and 5 and below 3. The 1–5 pair applies between 7 and 1, and the 3–9 pair between 3
   * and 9. Otherwise, the point takes vertex 1's x.
   */
  protected Vector3D edgePointSideA(double labelY) {
    Vector3D result = null;
    //long top F1F0
    double x1 = vertices[1].x;
    double y1 = vertices[1].y;
    double z1 = vertices[1].z;

     //long bottom F1F3
    double x3 = vertices[3].x;
    double y3 = vertices[3].y;
    double z3 = vertices[3].z;

    //midlen point F1F2
    double x7 = vertices[7].x;
    double y7 = vertices[7].y;
    double z7 = vertices[7].z;

    //long side F1F3
    double x9 = vertices[9].x;
    double y9 = vertices[9].y;

    //short side F1F5
    double x5 = vertices[5].x;
    double y5 = vertices[5].y;

    double interpolatedX;

    if (labelY>y1 && labelY<y3 && labelY>y5) {
       interpolatedX = MathUtil.interpolate(x1,y1,x3,y3,labelY);
      result=new Vector3D(interpolatedX,labelY,z1);
    }
    else if (labelY>y7 && labelY<y1) {
       interpolatedX = MathUtil.interpolate(x1,y1,x5,y5,labelY);
       result=new Vector3D(interpolatedX,labelY,z1);
    } else if (labelY>y3 && labelY<y9) {
       interpolatedX = MathUtil.interpolate(x3,y3,x9,y9,labelY);
       result=new Vector3D(interpolatedX,labelY,z1);
    } else {
      result=new Vector3D(x1,labelY,z1);
    }
    return result;
  }

  /**
   * Falls back to vertex 7's x and z rather than null. Between vertices 9 and 3, x uses the 3–9
   * pair. The two right-hand tests differ only by labelY < y5: below vertex 5, x uses the 1–7
   * pair; otherwise it uses the 5–7 pair.
   */
  protected Vector3D edgePointSideB(double labelY) {
    Vector3D result = null;
     //midlen point F1F2
    double x7 = vertices[7].x;
    double y7 = vertices[7].y;
    double z7 = vertices[7].z;

    //short side F1F4
    double x5 = vertices[5].x;
    double y5 = vertices[5].y;

    //long side F1F3
    double x9 = vertices[9].x;
    double y9 = vertices[9].y;
    double z9 = vertices[9].z;

    //long bottom F1F3
    double x3 = vertices[3].x;
    double y3 = vertices[3].y;
    double z3 = vertices[3].z;

    //long top F1F0
    double x1 = vertices[1].x;
    double y1 = vertices[1].y;
    double z1 = vertices[1].z;

    double interpolatedX;

    if (labelY<y3 && labelY>y9){
      // bottom
      interpolatedX = MathUtil.interpolate(x3,y3,x9,y9,labelY);
      result = new Vector3D(interpolatedX,labelY,z1);
    } else if (labelY>y1 && labelY>y7 && labelY<y9  ){
      // top
      result=new Vector3D(x7,labelY,z7);
    } else if (labelY>y1 && labelY<y7 && labelY<y9 && labelY<y5){
      // right -low
      interpolatedX = MathUtil.interpolate(x1,y1,x7,y7,labelY);
      result = new Vector3D(interpolatedX,labelY,z1);
    } else if (labelY>y1 && labelY<y7 && labelY<y9 ){
      // right -high
      interpolatedX = MathUtil.interpolate(x5,y5,x7,y7,labelY);
     result = new Vector3D(interpolatedX,labelY,z1);
    } else {
      result=new Vector3D(x7,labelY,z7);
    }
    return result;
  }
}
