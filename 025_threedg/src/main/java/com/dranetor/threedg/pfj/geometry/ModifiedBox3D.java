package com.dranetor.threedg.pfj.geometry;

import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.JChart_3D;
import com.dranetor.threedg.pfj.regression.NumericUtil;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

/**
 * A Box3D whose bounds setters move opposite edges to separate heights, so faces can slope; the
 * clipped variants also pull one end in along z.
 */
public class ModifiedBox3D extends Box3D {
  public ModifiedBox3D(
    JChart_3D chart,
    PropertyId propertyId,
    ShapeRenderer shapeRenderer,
    Vector3D origin,
    Vector3D extent,
    boolean[][] visible,
    boolean filled) {
    // The trailing false is passed to Box3D unchanged; the other arguments go through as given.
    super(chart, propertyId, shapeRenderer, origin, extent, visible, filled, false);
  }

  public ModifiedBox3D(Box3D source) {
    super(source);
  }

  /**
   * redefined methods for setting the vertexes of modified boxes
   */
  public void setBoundsA(double minY, double maxY) {
    // Points 4 and 5 take maxY and 6 and 7 take minY; points 0 to 3 are left as they are.
    points[4].y = maxY;
    points[5].y = maxY;
    points[6].y = minY;
    points[7].y = minY;
    // Clearing valid after any vertex change makes derived geometry be rebuilt before next use.
    valid = false;
  }

  public void setBoundsAClipped(
    double minY,
    double maxY,
    boolean isClipped,
    double clippedY) {
    // Clipping applies only when minY is below clippedY; otherwise the plain setter runs with no
    // clipping.
    if (isClipped && minY < clippedY) {
      // Fraction of the span from the opposite edge down to the bound that lies past the clip
      // line, e.g. points[2].y = 10, clippedY = 4, minY = 2 gives 6 / 8 = 0.75. The divisor is
      // zero when that edge already sits at minY.
      double frontRatioA = (points[2].y - clippedY) / (points[2].y - minY);
      double frontRatioB = (points[0].y - clippedY) / (points[0].y - maxY);

      // The clipped end keeps that fraction of the back face depth, so its slope meets the clip
      // line at the shortened z. With backFace.z = 20 and 0.75 this is 15.
      double backMinZ = backFace.z * frontRatioA;
      double backMaxZ = backFace.z * frontRatioB;

      // front point geometry unchanged
      points[4].y = clippedY;
      points[5].y = clippedY;
      points[6].y = clippedY;
      points[7].y = clippedY;

      points[4].z = backMaxZ;
      points[5].z = backMaxZ;
      points[6].z = backMinZ;
      points[7].z = backMinZ;

      valid = false;
    }
    else {
      // Unclipped case: plain bounds with no z change.
      setBoundsA(minY, maxY);
    }
  }

  public void setBoundsB(double minY, double maxY) {
    // Points 0 and 1 take maxY and 2 and 3 take minY; points 4 to 7 are untouched.
    points[0].y = maxY;
    points[1].y = maxY;
    points[2].y = minY;
    points[3].y = minY;
    valid = false;
  }

  public void setBoundsBClipped(
    double minY,
    double maxY,
    boolean isClipped,
    double clippedY) {
    // The ratios read the back vertexes 6 and 4, so setBoundsA should already have set them;
    // otherwise the ratios use stale heights.
    if (isClipped && minY < clippedY) {
      double backRatioA = (points[6].y - clippedY) / (points[6].y - minY);
      double backRatioB = (points[4].y - clippedY) / (points[4].y - maxY);

      double frontMinZ = backFace.z * backRatioA;
      double frontMaxZ = backFace.z * backRatioB;

      // back point geometry unchanged

      points[0].y = clippedY;
      points[1].y = clippedY;
      points[2].y = clippedY;
      points[3].y = clippedY;

      // Front z is scaled from backFace.z, the same depth reference the A variant uses.
      points[0].z = frontMaxZ;
      points[1].z = frontMaxZ;
      points[2].z = frontMinZ;
      points[3].z = frontMinZ;

      valid = false;
    }
    else {
      setBoundsB(minY, maxY);
    }
  }

  public void setBoundsC(double minY, double maxY) {
    // Points 0 and 4 take maxY and 3 and 7 take minY, one edge pair front and back.
    points[0].y = maxY;
    points[4].y = maxY;
    points[3].y = minY;
    points[7].y = minY;
    valid = false;
  }

  public void setBoundsCClipped(
    double minY,
    double maxY,
    boolean isClipped,
    double clippedY) {
    // The ratios read points 6 and 4, which this method also overwrites, so a second call sees the
    // clipped heights.
    if (isClipped && minY < clippedY) {
      double backRatioA = (points[6].y - clippedY) / (points[6].y - minY);
      double backRatioB = (points[4].y - clippedY) / (points[4].y - maxY);

      double frontMinZ = backFace.z * backRatioA;
      double frontMaxZ = backFace.z * backRatioB;

      // back point geometry unchanged

      points[0].y = clippedY;
      points[3].y = clippedY;
      points[4].y = clippedY;
      points[7].y = clippedY;

      points[0].z = frontMaxZ;
      points[4].z = frontMaxZ;
      points[3].z = frontMinZ;
      points[7].z = frontMinZ;

      valid = false;
    }
    else {
      setBoundsC(minY, maxY);
    }
  }

  public void setBoundsD(double minY, double maxY) {
    // Points 1 and 5 take maxY and 2 and 6 take minY.
    points[1].y = maxY;
    points[5].y = maxY;
    points[2].y = minY;
    points[6].y = minY;
    valid = false;
  }

  public void setBoundsDClipped(
    double minY,
    double maxY,
    boolean isClipped,
    double clippedY) {
    // Same clip test and ratios as setBoundsCClipped, applied to vertexes 1, 2, 5 and 6.
    if (isClipped && minY < clippedY) {
      double backRatioA = (points[6].y - clippedY) / (points[6].y - minY);
      double backRatioB = (points[4].y - clippedY) / (points[4].y - maxY);

      double frontMinZ = backFace.z * backRatioA;
      double frontMaxZ = backFace.z * backRatioB;

      // back point geometry unchanged

      points[1].y = clippedY;
      points[2].y = clippedY;
      points[5].y = clippedY;
      points[6].y = clippedY;

      points[1].z = frontMaxZ;
      points[5].z = frontMaxZ;
      points[2].z = frontMinZ;
      points[6].z = frontMinZ;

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
  protected Vector3D getFaceEdgePoint(int face, int index, double labelY) {
    Vector3D result = null;
    switch (face) {
      case 1: //face B
        switch (index) {
          case 0 : //(0,0,0)
            // Each vertical edge is split into a straight part, where x and z stay fixed, and a
            // sloped part, where x or z is interpolated linearly by height.
            if (labelY > points[1].y) {
              if (labelY < points[2].y) //long side
                {
                result = new Vector3D(points[1].x, labelY, points[1].z);
              }
              else if (labelY < points[3].y) { //backslope
                double dY = labelY - points[2].y; // shift
                // Linear blend by height, e.g. labelY 5 between points[2].y 4 and points[3].y 6
                // gives 0.5.
                double mixFraction = dY / (points[3].y - points[2].y);
                result =
                  new Vector3D(
                    points[2].x - mixFraction * (points[2].x - points[3].x),
                    labelY,
                    points[0].z);
              }
            }
            else if (labelY > points[0].y) { //short side
              double dY = labelY - points[0].y; // shift
              double mixFraction = dY / (points[1].y - points[0].y);
              result =
                new Vector3D(
                  points[0].x + mixFraction * (points[1].x - points[0].x),
                  labelY,
                  points[0].z);
            }
            break;
          case 1 : //(0,1,0)
            if (labelY > points[0].y) { //edge 2-3
              if (labelY < points[3].y) { //fixed point
                result = new Vector3D(points[0].x, labelY, points[0].z); //new ref point
              }
              else if (labelY < points[7].y) { //sloped face
                double dY = labelY - points[3].y; // shift
                // This divisor uses points[2].y while dY starts at points[3].y; they agree only
                // when those two heights are equal.
                double mixFraction = dY / (points[7].y - points[2].y);
                result =
                  new Vector3D(
                    points[4].x,
                    labelY,
                    points[7].z + (1 - mixFraction) * (points[3].z - points[7].z));
              }
            }
            else if (labelY > points[4].y) { //vertical side
              double dY = labelY - points[0].y; // shift
              double mixFraction = dY / (points[4].y - points[0].y);
              result =
                new Vector3D(
                  points[4].x,
                  labelY,
                  points[0].z + mixFraction * (points[4].z - points[0].z));
            }
            break;
          case 2 : //(0,1,1)
            // Returns a point only when labelY lies between the heights of points 2 and 7, in
            // either order.
            if (NumericUtil.isBetween(
              labelY,
              Math.min(points[2].y, points[7].y),
              Math.max(points[2].y, points[7].y))) {
              double frontMixFraction = 1.0;
              double backMixFraction = 1.0;
              // If the two heights are equal the fraction stays 1.0, which avoids dividing by zero
              // and uses the far vertex.
              if (!NumericUtil.isEqual(points[3].y, points[2].y)) {
                frontMixFraction = (labelY - points[3].y) / (points[2].y - points[3].y);
              }
              if (!NumericUtil.isEqual(points[2].y, points[6].y)) {
                backMixFraction = (labelY - points[6].y) / (points[2].y - points[6].y);
              }
              result =
                new Vector3D(
                  points[3].x + frontMixFraction * (points[2].x - points[3].x),
                  labelY,
                  points[6].z + backMixFraction * (points[2].z - points[6].z));
            }
            break;
          case 3 : //(1,1,1)
            if (labelY > points[4].y) { //long top
              if (labelY < points[7].y) {
                result = new Vector3D(points[4].x, labelY, points[4].z); //fixed point
              }
              else if (labelY < points[6].y) { //backslope face
                double dY = labelY - points[7].y; // shift
                double mixFraction = dY / (points[6].y - points[7].y);
                result =
                  new Vector3D(points[7].x + mixFraction * (points[6].x - points[7].x), labelY, points[4].z);
              }
            }
            else if (labelY > points[5].y) { //short top
              double dY = labelY - points[5].y; // shift
              double mixFraction = dY / (points[4].y - points[5].y);
              result =
                new Vector3D(
                  points[4].x + (1 - mixFraction) * (points[5].x - points[4].x),
                  labelY,
                  points[0].z);
            }
            break;
          case 4 : //(1,0,1)
            if (labelY > points[1].y) { //long side
              if (labelY < points[2].y) {
                result = new Vector3D(points[1].x, labelY, points[1].z); //fixed point
              }
              else if (labelY < points[6].y) { //backslope face
                double dY = labelY - points[2].y; // shift
                double mixFraction = dY / (points[6].y - points[2].y);
                result =
                  new Vector3D(
                    points[1].x,
                    labelY,
                    points[6].z + (1 - mixFraction) * (points[2].z - points[6].z));
              }
            }
            else if (labelY > points[5].y) { //short side
              double dY = labelY - points[5].y; // shift
              double mixFraction = dY / (points[1].y - points[5].y);
              result =
                new Vector3D(
                  points[1].x,
                  labelY,
                  points[5].z + mixFraction * (points[1].z - points[5].z));
            }
            break;
          case 5 : //(1,0,0)
            if (NumericUtil.isBetween(
              labelY,
              Math.min(points[1].y, points[4].y),
              Math.max(points[1].y, points[4].y))) {
              double frontMixFraction = 1.0;
              double backMixFraction = 1.0;
              if (!NumericUtil.isEqual(points[0].y, points[1].y)) {
                frontMixFraction = (labelY - points[0].y) / (points[1].y - points[0].y);
              }
              if (!NumericUtil.isEqual(points[1].y, points[5].y)) {
                backMixFraction = (labelY - points[5].y) / (points[1].y - points[5].y);
              }
              result =
                new Vector3D(
                  points[3].x + frontMixFraction * (points[1].x - points[3].x),
                  labelY,
                  points[5].z + backMixFraction * (points[1].z - points[5].z));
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
   * Mirror of getFaceEdgePoint for the box with the opposite ends shifted; the same null rules
   * apply.
   */
  protected Vector3D getShiftedFacePoint(int face, int index, double labelY) {
    Vector3D result = null;
    switch (face) {
      case 1: //face B
        switch (index) {
          case 0 : //(0,0,0)
            if (labelY > points[0].y) { //short lower
              if (labelY < points[3].y) {
                result = new Vector3D(points[0].x, labelY, points[0].z); //new ref point
              }
              else if (labelY < points[2].y) { //backslope
                double dY = labelY - points[3].y; // shift
                double mixFraction = dY / (points[2].y - points[3].y);
                result =
                  new Vector3D(
                    points[3].x + mixFraction * (points[2].x - points[3].x),
                    labelY,
                    points[3].z);
              }
            }
            else if (labelY > points[1].y) { //long upper
              double dY = labelY - points[0].y; // shift
              double mixFraction = dY / (points[1].y - points[0].y);
              result =
                new Vector3D(
                  points[0].x + mixFraction * (points[1].x - points[0].x),
                  labelY,
                  points[0].z);
            }
            break;
          case 1 : //(0,1,0)
            if (labelY > points[4].y) { //backslope face
              if (labelY < points[7].y) {
                result = new Vector3D(points[4].x, labelY, points[4].z); //fixed point
              }
              else if (labelY < points[3].y) { //front long face
                double dY = labelY - points[7].y; // shift
                double mixFraction = dY / (points[3].y - points[7].y);
                result =
                  new Vector3D(points[4].x, labelY, points[7].z + mixFraction * (points[3].z - points[7].z));
              }
            }
            else if (labelY > points[0].y) { //vertical side
              double dY = labelY - points[0].y; // shift
              double mixFraction = dY / (points[4].y - points[0].y);
              result =
                new Vector3D(
                  points[4].x,
                  labelY,
                  points[4].z + (1 - mixFraction) * (points[0].z - points[4].z));
            }
            break;
          case 2 : //(0,1,1)
            if (NumericUtil.isBetween(
              labelY,
              Math.min(points[2].y, points[7].y),
              Math.max(points[2].y, points[7].y))) {
              // Here equal heights leave the fraction at 0.0, so the result stays at vertex 7;
              // getFaceEdgePoint uses 1.0.
              double frontMixFraction = 0.0;
              double backMixFraction = 0.0;
              if (!NumericUtil.isEqual(points[6].y, points[7].y)) {
                frontMixFraction = (labelY - points[7].y) / (points[6].y - points[7].y);
              }
              if (!NumericUtil.isEqual(points[3].y, points[7].y)) {
                backMixFraction = (labelY - points[7].y) / (points[3].y - points[7].y);
              }
              result =
                new Vector3D(
                  points[7].x + frontMixFraction * (points[6].x - points[7].x),
                  labelY,
                  points[7].z + backMixFraction * (points[3].z - points[7].z));
            }
            break;
          case 3 : //(1,1,1)
            if (labelY > points[5].y) { //backslope face
              if (labelY < points[6].y) {
                result = new Vector3D(points[5].x, labelY, points[5].z); //fixed point
              }
              else if (labelY < points[7].y) { //front long face
                double dY = labelY - points[6].y; // shift
                double mixFraction = dY / (points[7].y - points[6].y);
                result =
                  new Vector3D(
                    points[7].x + (1 - mixFraction) * (points[6].x - points[7].x),
                    labelY,
                    points[6].z);
              }
            }
            else if (labelY > points[4].y) { //vertical side
              double dY = labelY - points[4].y; // shift
              double mixFraction = dY / (points[5].y - points[4].y);
              result =
                new Vector3D(
                  points[4].x + mixFraction * (points[5].x - points[4].x),
                  labelY,
                  points[0].z);
            }
            break;
          case 4 : //(1,0,1)
            if (labelY > points[5].y) { //backslope face
              if (labelY < points[6].y) {
                result = new Vector3D(points[5].x, labelY, points[5].z); //fixed point
              }
              else if (labelY < points[2].y) { //backslope
                double dY = labelY - points[6].y; // shift
                double mixFraction = dY / (points[2].y - points[6].y);
                result =
                  new Vector3D(
                    points[5].x,
                    labelY,
                    points[6].z + mixFraction * (points[2].z - points[6].z));
              }
            }
            else if (labelY > points[1].y) { //vertical side
              double dY = labelY - points[1].y; // shift
              double mixFraction = dY / (points[5].y - points[1].y);
              result =
                new Vector3D(
                  points[5].x,
                  labelY,
                  points[5].z + (1 - mixFraction) * (points[1].z - points[5].z));
            }
            break;
          case 5 : //(1,0,0)
            if (NumericUtil.isBetween(
              labelY,
              Math.min(points[1].y, points[4].y),
              Math.max(points[1].y, points[4].y))) {
              double frontMixFraction = 0.0;
              double backMixFraction = 0.0;
              if (!NumericUtil.isEqual(points[5].y, points[4].y)) {
                frontMixFraction = (labelY - points[4].y) / (points[5].y - points[4].y);
              }
              if (!NumericUtil.isEqual(points[0].y, points[4].y)) {
                backMixFraction = (labelY - points[4].y) / (points[0].y - points[4].y);
              }
              result =
                new Vector3D(
                  points[4].x + frontMixFraction * (points[5].x - points[4].x),
                  labelY,
                  points[4].z + backMixFraction * (points[0].z - points[4].z));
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

  public boolean isFaceVisible(int face) {
       // Sloped faces make the per-face visibility test of the base class invalid, so calling it
       // always throws.
       throw new ChartException("Simple visiblity is not available for modified rectangular solids");
     }

}
