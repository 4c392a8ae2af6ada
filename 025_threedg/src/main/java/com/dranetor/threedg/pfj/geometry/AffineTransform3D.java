/*
 * Holds a 3x3 matrix in nine public fields and either changes it in place or returns new
 * instances. multiply, translate and the rotate methods post-multiply this matrix by another, so
 * the newest step applies to points first; times computes the same product without touching either
 * operand. transformPoints treats the top two rows as a 2D affine map whose third column is the
 * translation.
 */
package com.dranetor.threedg.pfj.geometry;

import java.io.Serializable;

/**
 * A three-by-three affine transform.
 */
public final class AffineTransform3D implements Serializable
{
  
  /**
   * Row-major entries: the first digit is the row and the second the column; m02 and m12 hold the
   * translation that transformPoints adds.
   */
  public double m00, m01, m02;
  public double m10, m11, m12;
  public double m20, m21, m22;

  public AffineTransform3D()
  {
    this(1, 0, 0,
	 0, 1, 0,
	 0, 0, 1);
  }
  
  /**
   * Builds a rotation of angle radians about the point (x, y) as T(x,y)·R·T(-x,-y), so (x, y)
   * first moves to the origin, rotates, then moves back and therefore stays fixed.
   */
  public AffineTransform3D(double angle, double x, double y) {
    this(1, 0, x,
	 0, 1, y,
	 0, 0, 1);
    double cosA = Math.cos(angle);
    double sinA = Math.sin(angle);
    multiply(
	     new AffineTransform3D(cosA,-sinA, 0,
				 sinA, cosA, 0,
				 0,     0, 1));
    multiply(
	     new AffineTransform3D(1,     0,-x,
				 0,     1,-y,
				 0,     0, 1));
  }

  /**
   * Overwrites the first nPoints entries of xout and yout in place; the int cast truncates toward
   * zero, so 2.7 becomes 2 and -2.7 becomes -2. Example: the identity with m02 = 3 and m12 = 4
   * maps (1, 1) to (4, 5).
   */
  public void transformPoints(int[] xout, int[] yout, int nPoints) {
    double x, y;
    for (int i=0; i<nPoints; i++) {
      x = m00*xout[i] + m01*yout[i] + m02;
      y = m10*xout[i] + m11*yout[i] + m12;
      xout[i] = (int) x;
      yout[i] = (int) y;
    }
  }

  
  /**
   * Post-multiplies by a translation, so the offset is added to input points before the existing
   * transform acts on them.
   */
  public void translate(double x, double y) {
    multiply(
	     new AffineTransform3D(1, 0, x,
				 0, 1, y,
				 0, 0, 1));
  }

  public AffineTransform3D(double 
        m00, double m01, double m02, 
        double m10, double m11, double m12,
        double m20, double m21, double m22
  ) {
    this.m00 = m00;
    this.m01 = m01;
    this.m02 = m02;
    this.m10 = m10;
    this.m11 = m11;
    this.m12 = m12;
    this.m20 = m20;
    this.m21 = m21;
    this.m22 = m22;
  }

  public AffineTransform3D(AffineTransform3D t) {
    this(t.m00, t.m01, t.m02, t.m10, t.m11, t.m12, t.m20, t.m21, t.m22);
  }
  
  public void setIdentity() {
    m00 = 1; m01 = 0; m02 = 0;
    m10 = 0; m11 = 1; m12 = 0;
    m20 = 0; m21 = 0; m22 = 1;
  }
  
  public void multiply(AffineTransform3D trans) {
    // The temporaries keep every product reading the old entries; writing fields directly would
    // mix updated and original values. The result is this times trans.
    double t00 = this.m00*trans.m00 + this.m01*trans.m10 + this.m02*trans.m20;
    double t01 = this.m00*trans.m01 + this.m01*trans.m11 + this.m02*trans.m21;
    double t02 = this.m00*trans.m02 + this.m01*trans.m12 + this.m02*trans.m22;
    double t10 = this.m10*trans.m00 + this.m11*trans.m10 + this.m12*trans.m20;
    double t11 = this.m10*trans.m01 + this.m11*trans.m11 + this.m12*trans.m21;
    double t12 = this.m10*trans.m02 + this.m11*trans.m12 + this.m12*trans.m22;
    double t20 = this.m20*trans.m00 + this.m21*trans.m10 + this.m22*trans.m20;
    double t21 = this.m20*trans.m01 + this.m21*trans.m11 + this.m22*trans.m21;
    double t22 = this.m20*trans.m02 + this.m21*trans.m12 + this.m22*trans.m22;

    m00 = t00; m01 = t01; m02 = t02;
    m10 = t10; m11 = t11; m12 = t12;
    m20 = t20; m21 = t21; m22 = t22;
  }

  /**
   * Returns this times t as a new matrix and leaves both operands unchanged.
   */
  public AffineTransform3D times(AffineTransform3D t) {
    double m00, m01, m02;
    double m10, m11, m12;
    double m20, m21, m22;
    m00 = this.m00*t.m00 + this.m01*t.m10 + this.m02*t.m20;
    m01 = this.m00*t.m01 + this.m01*t.m11 + this.m02*t.m21;
    m02 = this.m00*t.m02 + this.m01*t.m12 + this.m02*t.m22;
    m10 = this.m10*t.m00 + this.m11*t.m10 + this.m12*t.m20;
    m11 = this.m10*t.m01 + this.m11*t.m11 + this.m12*t.m21;
    m12 = this.m10*t.m02 + this.m11*t.m12 + this.m12*t.m22;
    m20 = this.m20*t.m00 + this.m21*t.m10 + this.m22*t.m20;
    m21 = this.m20*t.m01 + this.m21*t.m11 + this.m22*t.m21;
    m22 = this.m20*t.m02 + this.m21*t.m12 + this.m22*t.m22;
    return new AffineTransform3D(m00, m01, m02,
    							 m10, m11, m12,
    						     m20, m21, m22);
  }
  
  /**
   * Post-multiplies by a rotation of angle radians about the first axis, so only columns 1 and 2
   * change.
   */
  public void rotateX(double angle) {
    double cosX = Math.cos(angle);
    double sinX = Math.sin(angle);
    double t01 = this.m01*cosX + this.m02*-sinX;
    double t02 = this.m01*sinX + this.m02*cosX;
    double t11 = this.m11*cosX + this.m12*-sinX;
    double t12 = this.m11*sinX + this.m12*cosX;
    double t21 = this.m21*cosX + this.m22*-sinX;
    double t22 = this.m21*sinX + this.m22*cosX;
    m01 = t01;    m02 = t02;
    m11 = t11;    m12 = t12;
    m21 = t21;    m22 = t22;
  }

  public void rotateY(double angle) {
    double cosY = Math.cos(angle);
    double sinY = Math.sin(angle);
    double t00 = this.m00*cosY + this.m02*sinY;
    double t02 = this.m00*-sinY + this.m02*cosY;
    double t10 = this.m10*cosY + this.m12*sinY;
    double t12 = this.m10*-sinY + this.m12*cosY;
    double t20 = this.m20*cosY + this.m22*sinY;
    double t22 = this.m20*-sinY + this.m22*cosY;
    m00 = t00;    m02 = t02;
    m10 = t10;    m12 = t12;
    m20 = t20;    m22 = t22;
  }

  public void rotateZ(double angle) {
    double cosZ = Math.cos(angle);
    double sinZ = Math.sin(angle);
    double t00 = this.m00*cosZ + this.m01*-sinZ;
    double t01 = this.m00*sinZ + this.m01*cosZ;
    double t10 = this.m10*cosZ + this.m11*-sinZ;
    double t11 = this.m10*sinZ + this.m11*cosZ;
    double t20 = this.m20*cosZ + this.m21*-sinZ;
    double t21 = this.m20*sinZ + this.m21*cosZ;
    m00 = t00;    m01 = t01;
    m10 = t10;    m11 = t11;
    m20 = t20;    m21 = t21;
  }

  /**
   * Scales rows rather than columns, which equals pre-multiplying by a diagonal matrix, so this
   * scaling acts after the existing transform.
   */
  public void scaleAxes(double xFactor, double yFactor, double zFactor) {
    m00 *= xFactor;     m01 *= xFactor;     m02 *= xFactor;
    m10 *= yFactor;     m11 *= yFactor;     m12 *= yFactor;
    m20 *= zFactor;     m21 *= zFactor;     m22 *= zFactor;
  }

  /**
   * Multiplies all nine entries, including m22 and the translation column.
   */
  public void scale(double factor) {
    m00 *= factor;     m01 *= factor;     m02 *= factor;
    m10 *= factor;     m11 *= factor;     m12 *= factor;
    m20 *= factor;     m21 *= factor;     m22 *= factor;
  }

  /**
   * Returns a new transposed matrix; this one is unchanged.
   */
  public AffineTransform3D transpose() {
  	return new AffineTransform3D(m00, m10, m20, m01, m11, m21, m02, m12, m22);
  }

}
