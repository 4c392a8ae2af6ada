/*
 * Reshapes a Box3D by setting the heights of groups of four vertices, and finds where a horizontal
 * grid line at a label height meets the bent edges of face 1. The setBounds methods write only y,
 * except the clipped variants. Those also set z to a fraction of backFace.z, using the heights of
 * vertices placed earlier, so the order of setBounds calls changes the result. Every setter ends
 * by clearing valid. The grid-point methods read the vertices as they stand and return null when
 * the height misses an edge or the face is not 1.
 */
package com.dranetor.threedg.pfj.geometry;

import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.JChart_3D;
import com.dranetor.threedg.pfj.regression.NumericUtil;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

public class ModifiedBox3D extends Box3D {
  public ModifiedBox3D(
    JChart_3D chart,
    PropertyId propertyId,
    ShapeRenderer shapeRenderer,
    Vector3D origin,
    Vector3D extent,
    boolean[][] visible,
    boolean filled) {
    super(chart, propertyId, shapeRenderer, origin, extent, visible, filled, false);
  }

  public ModifiedBox3D(Box3D source) {
    super(source);
  }

  /**
   * redefined methods for setting the vertexes of modified boxes
   */
  public void setBoundsA(double minY, double maxY) {
    // Only the back four vertices change height: 4 and 5 take maxY, 6 and 7 take minY. Their x and
    // z are left alone, so depths moved by an earlier clipped call stay moved.
    vertices[4].y = maxY;
    vertices[5].y = maxY;
    vertices[6].y = minY;
    vertices[7].y = minY;
    valid = false;
  }

  public void setBoundsAClipped(
    double minY,
    double maxY,
    boolean isClipped,
    double clippedY) {
    // Clipping applies only when requested and the bottom lies below clippedY. The ratios read
    // front vertices 0 and 2, so their heights must already be set, for example by setBoundsB.
    if (isClipped && minY < clippedY) {
      // This is the part of the front drop to minY that lies above the clip line. With
      // vertices[2].y = 0, minY = -10 and clippedY = -5 it is 5 / 10 = 0.5, so backMinZ becomes
      // half of backFace.z. frontRatioB does the same for the top, using vertex 0 and maxY.
      double frontRatioA = (vertices[2].y - clippedY) / (vertices[2].y - minY);
      double frontRatioB = (vertices[0].y - clippedY) / (vertices[0].y - maxY);

      double backMinZ = backFace.z * frontRatioA;
      double backMaxZ = backFace.z * frontRatioB;

      // front point geometry unchanged
      vertices[4].y = clippedY;
      vertices[5].y = clippedY;
      vertices[6].y = clippedY;
      vertices[7].y = clippedY;

      // With all four back vertices at one height, the face now slants in depth instead: the maxY
      // pair 4 and 5 goes to backMaxZ and the minY pair 6 and 7 goes to backMinZ.
      vertices[4].z = backMaxZ;
      vertices[5].z = backMaxZ;
      vertices[6].z = backMinZ;
      vertices[7].z = backMinZ;

      valid = false;
    }
    else {
      // Also reached when clippedY is at or below minY, so a clip line under the bottom leaves the
      // bounds unclipped.
      setBoundsA(minY, maxY);
    }
  }

  public void setBoundsB(double minY, double maxY) {
    vertices[0].y = maxY;
    vertices[1].y = maxY;
    vertices[2].y = minY;
    vertices[3].y = minY;
    valid = false;
  }

  public void setBoundsBClipped(
    double minY,
    double maxY,
    boolean isClipped,
    double clippedY) {
    // Mirrors setBoundsAClipped with front and back swapped. The ratios come from back vertices 6
    // and 4, whose heights must already be set, for example by setBoundsA. The front vertices
    // collapse to clippedY, and their new depths are still fractions of backFace.z.
    if (isClipped && minY < clippedY) {
      double backRatioA = (vertices[6].y - clippedY) / (vertices[6].y - minY);
      double backRatioB = (vertices[4].y - clippedY) / (vertices[4].y - maxY);

      // If clippedY equals vertices[6].y, backRatioA is 0 and vertices 2 and 3 move to z = 0. As
      // clippedY nears minY the ratio nears 1, so frontMinZ nears backFace.z.
      double frontMinZ = backFace.z * backRatioA;
      double frontMaxZ = backFace.z * backRatioB;

      // back point geometry unchanged

      vertices[0].y = clippedY;
      vertices[1].y = clippedY;
      vertices[2].y = clippedY;
      vertices[3].y = clippedY;

      vertices[0].z = frontMaxZ;
      vertices[1].z = frontMaxZ;
      vertices[2].z = frontMinZ;
      vertices[3].z = frontMinZ;

      valid = false;
    }
    else {
      setBoundsB(minY, maxY);
    }
  }

  /**
   * Sets the heights of vertices 0, 3, 4 and 7, a group that spans front and back: 0 and 4 take
   * maxY, 3 and 7 take minY.
   */
  public void setBoundsC(double minY, double maxY) {
    vertices[0].y = maxY;
    vertices[4].y = maxY;
    vertices[3].y = minY;
    vertices[7].y = minY;
    valid = false;
  }

  public void setBoundsCClipped(
    double minY,
    double maxY,
    boolean isClipped,
    double clippedY) {
    if (isClipped && minY < clippedY) {
      // Both ratios are read before vertex 4 is overwritten below. Doing the writes first would
      // leave vertices[4].y equal to clippedY and make backRatioB 0. A second clipped call sees
      // exactly that, so its frontMaxZ becomes 0.
      double backRatioA = (vertices[6].y - clippedY) / (vertices[6].y - minY);
      double backRatioB = (vertices[4].y - clippedY) / (vertices[4].y - maxY);

      double frontMinZ = backFace.z * backRatioA;
      double frontMaxZ = backFace.z * backRatioB;

      // back point geometry unchanged

      vertices[0].y = clippedY;
      vertices[3].y = clippedY;
      vertices[4].y = clippedY;
      vertices[7].y = clippedY;

      vertices[0].z = frontMaxZ;
      vertices[4].z = frontMaxZ;
      vertices[3].z = frontMinZ;
      vertices[7].z = frontMinZ;

      valid = false;
    }
    else {
      setBoundsC(minY, maxY);
    }
  }

  /**
   * Sets vertices 1, 2, 5 and 6: 1 and 5 take maxY, 2 and 6 take minY.
   */
  public void setBoundsD(double minY, double maxY) {
    vertices[1].y = maxY;
    vertices[5].y = maxY;
    vertices[2].y = minY;
    vertices[6].y = minY;
    valid = false;
  }

  public void setBoundsDClipped(
    double minY,
    double maxY,
    boolean isClipped,
    double clippedY) {
    if (isClipped && minY < clippedY) {
      // Vertex 6 belongs to this group, so it is read here and then overwritten below. A repeated
      // clipped call therefore finds vertices[6].y equal to clippedY, gets backRatioA = 0 and puts
      // vertices 2 and 6 at z = 0.
      double backRatioA = (vertices[6].y - clippedY) / (vertices[6].y - minY);
      double backRatioB = (vertices[4].y - clippedY) / (vertices[4].y - maxY);

      double frontMinZ = backFace.z * backRatioA;
      double frontMaxZ = backFace.z * backRatioB;

      // back point geometry unchanged

      vertices[1].y = clippedY;
      vertices[2].y = clippedY;
      vertices[5].y = clippedY;
      vertices[6].y = clippedY;

      vertices[1].z = frontMaxZ;
      vertices[5].z = frontMaxZ;
      vertices[2].z = frontMinZ;
      vertices[6].z = frontMinZ;

      valid = false;
    }
    else {
      setBoundsD(minY, maxY);
    }
  }

  /*
   * Returns the point at height labelY on the given edge of face 1, or null if
   * labelY lies outside that edge.
   */
  protected Vector3D createGridStartPoint(int face, int index, double labelY) {
    // Stays null for any face other than 1 and any index outside 0 to 5. The comparisons are
    // strict, so a labelY exactly at a band's upper height falls through to the next test.
    Vector3D result = null;
    switch (face) {
      case 1: //face B
        switch (index) {
          // Walks the edge in three height bands. From vertex 0 to 1, x is blended; from 1 to 2,
          // the point stays at vertex 1's x and z; from 2 to 3, x slides toward vertex 3. For
          // example, vertices[0].y = 0, vertices[1].y = 10 and labelY = 4 give mixFraction 0.4,
          // putting x 40% of the way from vertex 0 to vertex 1.
          case 0 : //(0,0,0)
            if (labelY > vertices[1].y) {
              if (labelY < vertices[2].y) //long side
                {
                result = new Vector3D(vertices[1].x, labelY, vertices[1].z);
              }
              else if (labelY < vertices[3].y) { //backslope
                double dY = labelY - vertices[2].y; // shift
                double mixFraction = dY / (vertices[3].y - vertices[2].y);
                // Subtracting the fraction of (vertices[2].x - vertices[3].x) gives the straight
                // blend from vertex 2 at mixFraction 0 to vertex 3 at 1, while depth stays at
                // vertex 0's.
                result =
                  new Vector3D(
                    vertices[2].x - mixFraction * (vertices[2].x - vertices[3].x),
                    labelY,
                    vertices[0].z);
              }
            }
            else if (labelY > vertices[0].y) { //short side
              double dY = labelY - vertices[0].y; // shift
              double mixFraction = dY / (vertices[1].y - vertices[0].y);
              result =
                new Vector3D(
                  vertices[0].x + mixFraction * (vertices[1].x - vertices[0].x),
                  labelY,
                  vertices[0].z);
            }
            break;
          // Holds vertex 0's x and z from vertex 0 up to 3. Above that, it keeps vertex 4's x
          // while z moves from vertex 3's to vertex 7's. Below vertex 0, it blends z toward vertex
          // 4's, with vertex 4 lying lower.
          case 1 : //(0,1,0)
            if (labelY > vertices[0].y) { //edge 2-3
              if (labelY < vertices[3].y) { //fixed point
                result = new Vector3D(vertices[0].x, labelY, vertices[0].z); //new ref point
              }
              else if (labelY < vertices[7].y) { //sloped face
                double dY = labelY - vertices[3].y; // shift
                // This divisor spans points[3].y to points[7].y, the same edge that dY is
                // measured along.
                double mixFraction = dY / (vertices[7].y - vertices[3].y);
                result =
                  new Vector3D(
                    vertices[4].x,
                    labelY,
                    vertices[7].z + (1 - mixFraction) * (vertices[3].z - vertices[7].z));
              }
            }
            else if (labelY > vertices[4].y) { //vertical side
              double dY = labelY - vertices[0].y; // shift
              double mixFraction = dY / (vertices[4].y - vertices[0].y);
              result =
                new Vector3D(
                  vertices[4].x,
                  labelY,
                  vertices[0].z + mixFraction * (vertices[4].z - vertices[0].z));
            }
            break;
          // Accepted anywhere between vertices 2 and 7 in either order, with x blended on the 3–2
          // span and z on the 6–2 span. For example, vertices[3].y = 0, vertices[2].y = 10 and
          // labelY = 5 give frontMixFraction 0.5. A fraction keeps 1.0 when its two heights match
          // under NumericUtil.isEqual, which pins that coordinate to vertex 2 and avoids a zero
          // divisor.
          case 2 : //(0,1,1)
            if (NumericUtil.isBetween(
              labelY,
              Math.min(vertices[2].y, vertices[7].y),
              Math.max(vertices[2].y, vertices[7].y))) {
              double frontMixFraction = 1.0;
              double backMixFraction = 1.0;
              if (!NumericUtil.isEqual(vertices[3].y, vertices[2].y)) {
                frontMixFraction = (labelY - vertices[3].y) / (vertices[2].y - vertices[3].y);
              }
              if (!NumericUtil.isEqual(vertices[2].y, vertices[6].y)) {
                backMixFraction = (labelY - vertices[6].y) / (vertices[2].y - vertices[6].y);
              }
              result =
                new Vector3D(
                  vertices[3].x + frontMixFraction * (vertices[2].x - vertices[3].x),
                  labelY,
                  vertices[6].z + backMixFraction * (vertices[2].z - vertices[6].z));
            }
            break;
          // Uses three bands like case 0, on the back vertices. It is fixed at vertex 4 from 4 to
          // 7, and above that x slides from vertex 7 to 6. Between vertices 5 and 4, x moves from
          // vertex 5's (mixFraction 0) to vertex 4's (1), at vertex 0's depth.
          case 3 : //(1,1,1)
            if (labelY > vertices[4].y) { //long top
              if (labelY < vertices[7].y) {
                result = new Vector3D(vertices[4].x, labelY, vertices[4].z); //fixed point
              }
              else if (labelY < vertices[6].y) { //backslope face
                double dY = labelY - vertices[7].y; // shift
                double mixFraction = dY / (vertices[6].y - vertices[7].y);
                result =
                  new Vector3D(vertices[7].x + mixFraction * (vertices[6].x - vertices[7].x), labelY, vertices[4].z);
              }
            }
            else if (labelY > vertices[5].y) { //short top
              double dY = labelY - vertices[5].y; // shift
              double mixFraction = dY / (vertices[4].y - vertices[5].y);
              result =
                new Vector3D(
                  vertices[4].x + (1 - mixFraction) * (vertices[5].x - vertices[4].x),
                  labelY,
                  vertices[0].z);
            }
            break;
          // Keeps vertex 1's x and moves only depth. It is fixed at vertex 1 from 1 to 2, and
          // above that z goes from vertex 2's to vertex 6's. Between vertices 5 and 1, z goes from
          // vertex 5's to vertex 1's.
          case 4 : //(1,0,1)
            if (labelY > vertices[1].y) { //long side
              if (labelY < vertices[2].y) {
                result = new Vector3D(vertices[1].x, labelY, vertices[1].z); //fixed point
              }
              else if (labelY < vertices[6].y) { //backslope face
                double dY = labelY - vertices[2].y; // shift
                double mixFraction = dY / (vertices[6].y - vertices[2].y);
                result =
                  new Vector3D(
                    vertices[1].x,
                    labelY,
                    vertices[6].z + (1 - mixFraction) * (vertices[2].z - vertices[6].z));
              }
            }
            else if (labelY > vertices[5].y) { //short side
              double dY = labelY - vertices[5].y; // shift
              double mixFraction = dY / (vertices[1].y - vertices[5].y);
              result =
                new Vector3D(
                  vertices[1].x,
                  labelY,
                  vertices[5].z + mixFraction * (vertices[1].z - vertices[5].z));
            }
            break;
          // Accepted between vertices 1 and 4 in either order. x starts at vertex 3 and moves
          // toward vertex 1 by a fraction measured on the heights of vertices 0 and 1, while z
          // blends on the 5–1 span. Each fraction keeps 1.0 when its heights match.
          case 5 : //(1,0,0)
            if (NumericUtil.isBetween(
              labelY,
              Math.min(vertices[1].y, vertices[4].y),
              Math.max(vertices[1].y, vertices[4].y))) {
              double frontMixFraction = 1.0;
              double backMixFraction = 1.0;
              if (!NumericUtil.isEqual(vertices[0].y, vertices[1].y)) {
                frontMixFraction = (labelY - vertices[0].y) / (vertices[1].y - vertices[0].y);
              }
              if (!NumericUtil.isEqual(vertices[1].y, vertices[5].y)) {
                backMixFraction = (labelY - vertices[5].y) / (vertices[1].y - vertices[5].y);
              }
              result =
                new Vector3D(
                  vertices[3].x + frontMixFraction * (vertices[1].x - vertices[3].x),
                  labelY,
                  vertices[5].z + backMixFraction * (vertices[1].z - vertices[5].z));
            }
            break;
          default :
            break;
        }
        break;
      default :
        break;
    }
    return result;
  }

  /**
   * Gives the other end of the grid line whose start createGridStartPoint returns for the same
   * face and index. Only face 1 with indices 0 to 5 produces a point.
   */
  protected Vector3D createGridEndPoint(int face, int index, double labelY) {
    Vector3D result = null;
    switch (face) {
      case 1: //face B
        switch (index) {
          // Mirrors start case 0, with vertices 0 and 3 in the roles of 1 and 2. It is fixed at
          // vertex 0 from 0 to 3, and above that x slides from vertex 3 to 2. Between vertices 1
          // and 0, x is blended on the 0–1 span.
          case 0 : //(0,0,0)
            if (labelY > vertices[0].y) { //short lower
              if (labelY < vertices[3].y) {
                result = new Vector3D(vertices[0].x, labelY, vertices[0].z); //new ref point
              }
              else if (labelY < vertices[2].y) { //backslope
                double dY = labelY - vertices[3].y; // shift
                double mixFraction = dY / (vertices[2].y - vertices[3].y);
                result =
                  new Vector3D(
                    vertices[3].x + mixFraction * (vertices[2].x - vertices[3].x),
                    labelY,
                    vertices[3].z);
              }
            }
            else if (labelY > vertices[1].y) { //long upper
              double dY = labelY - vertices[0].y; // shift
              double mixFraction = dY / (vertices[1].y - vertices[0].y);
              result =
                new Vector3D(
                  vertices[0].x + mixFraction * (vertices[1].x - vertices[0].x),
                  labelY,
                  vertices[0].z);
            }
            break;
          // Keeps vertex 4's x throughout. It is fixed at vertex 4 from 4 to 7, and above that z
          // moves from vertex 7's to vertex 3's. Between vertices 0 and 4, z moves from vertex 0's
          // (mixFraction 0) to vertex 4's (1).
          case 1 : //(0,1,0)
            if (labelY > vertices[4].y) { //backslope face
              if (labelY < vertices[7].y) {
                result = new Vector3D(vertices[4].x, labelY, vertices[4].z); //fixed point
              }
              else if (labelY < vertices[3].y) { //front long face
                double dY = labelY - vertices[7].y; // shift
                double mixFraction = dY / (vertices[3].y - vertices[7].y);
                result =
                  new Vector3D(vertices[4].x, labelY, vertices[7].z + mixFraction * (vertices[3].z - vertices[7].z));
              }
            }
            else if (labelY > vertices[0].y) { //vertical side
              double dY = labelY - vertices[0].y; // shift
              double mixFraction = dY / (vertices[4].y - vertices[0].y);
              result =
                new Vector3D(
                  vertices[4].x,
                  labelY,
                  vertices[4].z + (1 - mixFraction) * (vertices[0].z - vertices[4].z));
            }
            break;
          // Uses the same range test as start case 2, but the fractions start at 0.0 and blend
          // away from vertex 7: x toward vertex 6 and z toward vertex 3. Matching heights
          // therefore pin the point to vertex 7 rather than vertex 2.
          case 2 : //(0,1,1)
            if (NumericUtil.isBetween(
              labelY,
              Math.min(vertices[2].y, vertices[7].y),
              Math.max(vertices[2].y, vertices[7].y))) {
              double frontMixFraction = 0.0;
              double backMixFraction = 0.0;
              if (!NumericUtil.isEqual(vertices[6].y, vertices[7].y)) {
                frontMixFraction = (labelY - vertices[7].y) / (vertices[6].y - vertices[7].y);
              }
              if (!NumericUtil.isEqual(vertices[3].y, vertices[7].y)) {
                backMixFraction = (labelY - vertices[7].y) / (vertices[3].y - vertices[7].y);
              }
              result =
                new Vector3D(
                  vertices[7].x + frontMixFraction * (vertices[6].x - vertices[7].x),
                  labelY,
                  vertices[7].z + backMixFraction * (vertices[3].z - vertices[7].z));
            }
            break;
          // Fixed at vertex 5 from 5 to 6. Above that, x runs from vertex 6's to vertex 7's at
          // vertex 6's depth. Between vertices 4 and 5, x blends from vertex 4 to 5 at vertex 0's
          // depth.
          case 3 : //(1,1,1)
            if (labelY > vertices[5].y) { //backslope face
              if (labelY < vertices[6].y) {
                result = new Vector3D(vertices[5].x, labelY, vertices[5].z); //fixed point
              }
              else if (labelY < vertices[7].y) { //front long face
                double dY = labelY - vertices[6].y; // shift
                double mixFraction = dY / (vertices[7].y - vertices[6].y);
                result =
                  new Vector3D(
                    vertices[7].x + (1 - mixFraction) * (vertices[6].x - vertices[7].x),
                    labelY,
                    vertices[6].z);
              }
            }
            else if (labelY > vertices[4].y) { //vertical side
              double dY = labelY - vertices[4].y; // shift
              double mixFraction = dY / (vertices[5].y - vertices[4].y);
              result =
                new Vector3D(
                  vertices[4].x + mixFraction * (vertices[5].x - vertices[4].x),
                  labelY,
                  vertices[0].z);
            }
            break;
          // Keeps vertex 5's x. It is fixed at vertex 5 from 5 to 6, and above that z goes from
          // vertex 6's to vertex 2's. Between vertices 1 and 5, z goes from vertex 1's to vertex
          // 5's.
          case 4 : //(1,0,1)
            if (labelY > vertices[5].y) { //backslope face
              if (labelY < vertices[6].y) {
                result = new Vector3D(vertices[5].x, labelY, vertices[5].z); //fixed point
              }
              else if (labelY < vertices[2].y) { //backslope
                double dY = labelY - vertices[6].y; // shift
                double mixFraction = dY / (vertices[2].y - vertices[6].y);
                result =
                  new Vector3D(
                    vertices[5].x,
                    labelY,
                    vertices[6].z + mixFraction * (vertices[2].z - vertices[6].z));
              }
            }
            else if (labelY > vertices[1].y) { //vertical side
              double dY = labelY - vertices[1].y; // shift
              double mixFraction = dY / (vertices[5].y - vertices[1].y);
              result =
                new Vector3D(
                  vertices[5].x,
                  labelY,
                  vertices[5].z + (1 - mixFraction) * (vertices[1].z - vertices[5].z));
            }
            break;
          // Uses the range of start case 5, with both fractions measured up from vertex 4: x
          // toward vertex 5 and z toward vertex 0. Each stays 0.0 when its heights match, which
          // pins that coordinate to vertex 4.
          case 5 : //(1,0,0)
            if (NumericUtil.isBetween(
              labelY,
              Math.min(vertices[1].y, vertices[4].y),
              Math.max(vertices[1].y, vertices[4].y))) {
              double frontMixFraction = 0.0;
              double backMixFraction = 0.0;
              if (!NumericUtil.isEqual(vertices[5].y, vertices[4].y)) {
                frontMixFraction = (labelY - vertices[4].y) / (vertices[5].y - vertices[4].y);
              }
              if (!NumericUtil.isEqual(vertices[0].y, vertices[4].y)) {
                backMixFraction = (labelY - vertices[4].y) / (vertices[0].y - vertices[4].y);
              }
              result =
                new Vector3D(
                  vertices[4].x + frontMixFraction * (vertices[5].x - vertices[4].x),
                  labelY,
                  vertices[4].z + backMixFraction * (vertices[0].z - vertices[4].z));
            }
            break;
          default :
            break;
        }
        break;
      default :
        break;
    }
    return result;
  }

  /**
   * Always throws ChartException, so per-face visibility cannot be asked of this shape.
   */
  public boolean isFaceVisible(int face) {
       throw new ChartException("Simple visiblity is not available for modified rectangular solids");
     }

}
