package com.dranetor.threedg.pfj.geometry;

import com.dranetor.threedg.pfj.regression.NumericUtil;

/**
 * Description: represent a point or a vector in a 3-D space
 */

public final class Vector3D implements java.io.Serializable {

  /** the X component */
  public double x;
  /** the Y component */
  public double y;
  /** the Z component */
  public double z;

  /** Constructor. */
  public Vector3D() {
    this.x = 0.0;
    this.y = 0.0;
    this.z = 0.0;
  }

  /**
   * normalize the vectors to a unit length
   */
  public void normalize() {
    // A zero-length vector gives l == 0, so each component becomes NaN; no guard is made here.
    double l = Math.sqrt((x * x) + (y * y) + (z * z));
    this.x /= l;
    this.y /= l;
    this.z /= l;
  }

  /**
   * constructor
   */
  public Vector3D(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * copy constructor
   */
  public Vector3D(Vector3D vector) {
    this.x = vector.x;
    this.y = vector.y;
    this.z = vector.z;
  }

  /**
   * copy from an existing Vector into this one
   */
  public void copyFrom(Vector3D vector) {
    this.x = vector.x;
    this.y = vector.y;
    this.z = vector.z;
  }

  /**
   * compare 2 vectors
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof Vector3D)) {
      return false;
    }
    Vector3D otherVector = (Vector3D) obj;

    // Components are compared through NumericUtil.isEqual rather than ==, so this equality need
    // not be transitive, and hashCode returns a constant to stay consistent with it.
    return (NumericUtil.isEqual(x, otherVector.x))
        && (NumericUtil.isEqual(y, otherVector.y))
        && (NumericUtil.isEqual(z, otherVector.z));
  }

  /**
   * constant, since equality is tolerance-based and vectors within tolerance must hash alike
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Returns a new vector; neither this nor other is changed.
   */
  public Vector3D subtract(Vector3D other) {
    return new Vector3D(x - other.x, y - other.y, z - other.z);
  }

  public String toString() {
    return "(" + x + ", " + y + ", " + z + ")";
  }
}
