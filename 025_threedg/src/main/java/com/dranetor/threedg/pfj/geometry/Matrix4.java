package com.dranetor.threedg.pfj.geometry;

import com.dranetor.threedg.chart.ChartException;

/**
 * Represent a 3-D transformation matrix in homogeneous coordinates. Methods
 * are provided to perform transformations.
 */
public final class Matrix4 implements java.io.Serializable {
    /** rotation axis types */
    public static final int AXIS_X = 0;

    public static final int AXIS_Y = 1;

    public static final int AXIS_Z = 2;

    /** data elements */
    public double m00;

    public double m01;

    public double m02;

    public double m03;

    public double m10;

    public double m11;

    public double m12;

    public double m13;

    public double m20;

    public double m21;

    public double m22;

    public double m23;

    public double m30;

    public double m31;

    public double m32;

    public double m33;

    /**
     * Default Constructor, creates the identity matrix
     */
    public Matrix4() {
        // Arguments are in row-major order: m00..m03, then m10..m13, and so on.
        this(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
    }

    /**
     * Create one 4X4 homogeneous matrix with translation
     */
    public Matrix4(double xT, double yT, double zT) {
        // The translation sits in the last column (m03, m13, m23). Note that translate() adds to
        // the last row instead.
        this(1, 0, 0, xT, 0, 1, 0, yT, 0, 0, 1, zT, 0, 0, 0, 1);
    }

    /**
     * constructor
     */
    public Matrix4(double m00, double m01, double m02, double m03, 
                   double m10, double m11, double m12, double m13, 
                   double m20, double m21, double m22, double m23, 
                   double m30, double m31, double m32, double m33) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m03 = m03;

        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;

        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;

        this.m30 = m30;
        this.m31 = m31;
        this.m32 = m32;
        this.m33 = m33;
    }

    /**
     * constructor, make a rotation trasformation matrix; could be one of the
     * three types: rotation about X | Y | Z
     */
    public Matrix4(int type, double theta) {
        // Starting from identity leaves the fourth row and column, and the axis being rotated
        // about, unchanged.
        this(); // Identity matrix
        // theta is in radians, as Math.cos and Math.sin expect.
        double costheta = Math.cos(theta);
        double sintheta = Math.sin(theta);

        switch (type) {
            case AXIS_X:
                // The sin signs here place +sin above the diagonal for X and Z and below it for Y.
                // If this is used with row vectors (v * M), the rotation sense is reversed
                // compared with a column-vector convention.
                m11 = costheta;
                m12 = sintheta;
                m21 = -sintheta;
                m22 = costheta;
                break;
            case AXIS_Y:
                m00 = costheta;
                m02 = -sintheta;
                m20 = sintheta;
                m22 = costheta;
                break;
            case AXIS_Z:
                m00 = costheta;
                m01 = sintheta;
                m10 = -sintheta;
                m11 = costheta;
                break;
            default:
                // Any type other than AXIS_X, AXIS_Y or AXIS_Z throws, so no partly built matrix
                // is returned. The message has no space before the type number.
                throw new ChartException("unknown type of rotation matrix" + type);
        }
    }

    /** convert a AffineTransform3D into one Matrix4 with no translation */
    /*@ ensures m00 == matrix3.m00 */
    /*@ ensures m01 == matrix3.m01 */
    /*@ ensures m02 == matrix3.m02 */
    /*@ ensures m10 == matrix3.m10 */
    /*@ ensures m11 == matrix3.m11 */
    /*@ ensures m12 == matrix3.m12 */
    /*@ ensures m20 == matrix3.m20 */
    /*@ ensures m21 == matrix3.m21 */
    /*@ ensures m22 == matrix3.m22 */
    /*@ ensures m03 == 0 && m13 == 0 && m23 == 0 */
    /*@ ensures m30 == 0 && m31 == 0 && m32 == 0 */
    /*@ ensures m33 == 1 */
    public Matrix4(AffineTransform3D matrix3) {
        // The translation column and the bottom row are reset to identity values, so only the 3x3
        // rotation and scale are carried over.
        this(matrix3.m00, matrix3.m01, matrix3.m02, 0, matrix3.m10, 
             matrix3.m11, matrix3.m12, 0, matrix3.m20, matrix3.m21, 
             matrix3.m22, 0, 0, 0, 0, 1);
    }

    /* The copy constructor
     *
     */
    /*@ ensures m00 == other.m00 */
    /*@ ensures m01 == other.m01 */
    /*@ ensures m02 == other.m02 */
    /*@ ensures m03 == other.m03 */
    /*@ ensures m10 == other.m10 */
    /*@ ensures m11 == other.m11 */
    /*@ ensures m12 == other.m12 */
    /*@ ensures m13 == other.m13 */
    /*@ ensures m20 == other.m20 */
    /*@ ensures m21 == other.m21 */
    /*@ ensures m22 == other.m22 */
    /*@ ensures m23 == other.m23 */
    /*@ ensures m30 == other.m30 */
    /*@ ensures m31 == other.m31 */
    /*@ ensures m32 == other.m32 */
    /*@ ensures m33 == other.m33 */
    public Matrix4(Matrix4 other) {

        this(other.m00, other.m01, other.m02, other.m03, other.m10, other.m11,
                other.m12, other.m13, other.m20, other.m21, other.m22, other.m23,
                other.m30, other.m31, other.m32, other.m33);
    }

    /** convert this 4x4 matrix to a 3x3 matrix */
    public AffineTransform3D toMatrix3() {
        // Translation and the last row are dropped, so converting back with the
        // Matrix4(AffineTransform3D) constructor does not round-trip a matrix that has
        // translation.
        return new AffineTransform3D(m00, m01, m02, 
                                     m10, m11, m12, m20, m21, m22);
    }

    /*
     * Make it identical
     */
    /*@ ensures m00 == 1 */
    /*@ ensures m01 == 0 */
    /*@ ensures m02 == 0 */
    /*@ ensures m03 == 0 */
    /*@ ensures m10 == 0 */
    /*@ ensures m11 == 1 */
    /*@ ensures m12 == 0 */
    /*@ ensures m13 == 0 */
    /*@ ensures m20 == 0 */
    /*@ ensures m21 == 0 */
    /*@ ensures m22 == 1 */
    /*@ ensures m23 == 0 */
    /*@ ensures m30 == 0 */
    /*@ ensures m31 == 0 */
    /*@ ensures m32 == 0 */
    /*@ ensures m33 == 1 */
    public void setIdentity() {
        m00 = 1;
        m01 = 0;
        m02 = 0;
        m03 = 0;

        m10 = 0;
        m11 = 1;
        m12 = 0;
        m13 = 0;

        m20 = 0;
        m21 = 0;
        m22 = 1;
        m23 = 0;

        m30 = 0;
        m31 = 0;
        m32 = 0;
        m33 = 1;
    }

    /**
     * Right multiply the 3x3 part of the matrix by a transform matrix. Store
     * back into this matrix. this = this * tranform
     *
     * @param transform  The new transform value
     */
    public void transform(AffineTransform3D transform) {
        // The transform's values are read into locals first. That way, passing a transform that
        // shares storage with this matrix cannot affect the result partway through.
        double trm00 = transform.m00;
        double trm01 = transform.m01;
        double trm02 = transform.m02;

        double trm10 = transform.m10;
        double trm11 = transform.m11;
        double trm12 = transform.m12;

        double trm20 = transform.m20;
        double trm21 = transform.m21;
        double trm22 = transform.m22;

        // compute all the new elements before storing any of them
        double new00 = m00 * trm00 + m01 * trm10 + m02 * trm20;
        double new01 = m00 * trm01 + m01 * trm11 + m02 * trm21;
        double new02 = m00 * trm02 + m01 * trm12 + m02 * trm22;

        double new10 = m10 * trm00 + m11 * trm10 + m12 * trm20;
        double new11 = m10 * trm01 + m11 * trm11 + m12 * trm21;
        double new12 = m10 * trm02 + m11 * trm12 + m12 * trm22;

        double new20 = m20 * trm00 + m21 * trm10 + m22 * trm20;
        double new21 = m20 * trm01 + m21 * trm11 + m22 * trm21;
        double new22 = m20 * trm02 + m21 * trm12 + m22 * trm22;

        double new30 = m30 * trm00 + m31 * trm10 + m32 * trm20;
        double new31 = m30 * trm01 + m31 * trm11 + m32 * trm21;
        double new32 = m30 * trm02 + m31 * trm12 + m32 * trm22;

        m00 = new00;
        m01 = new01;
        m02 = new02;
        m10 = new10;
        m11 = new11;
        m12 = new12;
        m20 = new20;
        m21 = new21;
        m22 = new22;
        m30 = new30;
        m31 = new31;
        m32 = new32;
    }

    /**
     * Right multiply the matrix by a transform matrix. Store back into this
     * matrix. this = this * transform
     *
     * @param transform  The new transform value
     */
    public void multiply(Matrix4 transform) {

        // compute all the new elements before storing any of them
        double new00 = m00 * transform.m00 + m01 * transform.m10 + m02
                * transform.m20 + m03 * transform.m30;
        // All sixteen values are computed before any field is written, so m.multiply(m) squares
        // the matrix correctly instead of mixing old and new entries.
        double new01 = m00 * transform.m01 + m01 * transform.m11 + m02 * transform.m21
                + m03 * transform.m31;
        double new02 = m00 * transform.m02 + m01 * transform.m12 + m02 * transform.m22
                + m03 * transform.m32;
        double new03 = m00 * transform.m03 + m01 * transform.m13 + m02 * transform.m23
                + m03 * transform.m33;

        double new10 = m10 * transform.m00 + m11 * transform.m10 + m12
                * transform.m20 + m13 * transform.m30;
        double new11 = m10 * transform.m01 + m11 * transform.m11 + m12 * transform.m21
                + m13 * transform.m31;
        double new12 = m10 * transform.m02 + m11 * transform.m12 + m12 * transform.m22
                + m13 * transform.m32;
        double new13 = m10 * transform.m03 + m11 * transform.m13 + m12 * transform.m23
                + m13 * transform.m33;

        double new20 = m20 * transform.m00 + m21 * transform.m10 + m22
                * transform.m20 + m23 * transform.m30;
        double new21 = m20 * transform.m01 + m21 * transform.m11 + m22 * transform.m21
                + m23 * transform.m31;
        double new22 = m20 * transform.m02 + m21 * transform.m12 + m22 * transform.m22
                + m23 * transform.m32;
        double new23 = m20 * transform.m03 + m21 * transform.m13 + m22 * transform.m23
                + m23 * transform.m33;

        double new30 = m30 * transform.m00 + m31 * transform.m10 + m32
                * transform.m20 + m33 * transform.m30;
        double new31 = m30 * transform.m01 + m31 * transform.m11 + m32 * transform.m21
                + m33 * transform.m31;
        double new32 = m30 * transform.m02 + m31 * transform.m12 + m32 * transform.m22
                + m33 * transform.m32;
        double new33 = m30 * transform.m03 + m31 * transform.m13 + m32 * transform.m23
                + m33 * transform.m33;

        m00 = new00;
        m01 = new01;
        m02 = new02;
        m03 = new03;
        m10 = new10;
        m11 = new11;
        m12 = new12;
        m13 = new13;
        m20 = new20;
        m21 = new21;
        m22 = new22;
        m23 = new23;
        m30 = new30;
        m31 = new31;
        m32 = new32;
        m33 = new33;
    }

    /**
     * Same product as multiply(), but the result is a new matrix and both operands are left
     * unchanged.
     */
    public Matrix4 times(Matrix4 m) {
        return new Matrix4(
                m00 * m.m00 + m01 * m.m10 + m02 * m.m20 + m03 * m.m30, 
                m00 * m.m01 + m01 * m.m11 + m02 * m.m21 + m03 * m.m31, 
                m00 * m.m02 + m01 * m.m12 + m02 * m.m22 + m03 * m.m32, 
                m00 * m.m03 + m01 * m.m13 + m02 * m.m23 + m03 * m.m33, 

                m10 * m.m00 + m11 * m.m10 + m12 * m.m20 + m13 * m.m30, 
                m10 * m.m01 + m11 * m.m11 + m12 * m.m21 + m13 * m.m31, 
                m10 * m.m02 + m11 * m.m12 + m12 * m.m22 + m13 * m.m32, 
                m10 * m.m03 + m11 * m.m13 + m12 * m.m23 + m13 * m.m33, 

                m20 * m.m00 + m21 * m.m10 + m22 * m.m20 + m23 * m.m30, 
                m20 * m.m01 + m21 * m.m11 + m22 * m.m21 + m23 * m.m31, 
                m20 * m.m02 + m21 * m.m12 + m22 * m.m22 + m23 * m.m32, 
                m20 * m.m03 + m21 * m.m13 + m22 * m.m23 + m23 * m.m33, 

                m30 * m.m00 + m31 * m.m10 + m32 * m.m20 + m33 * m.m30, 
                m30 * m.m01 + m31 * m.m11 + m32 * m.m21 + m33 * m.m31, 
                m30 * m.m02 + m31 * m.m12 + m32 * m.m22 + m33 * m.m32, 
                m30 * m.m03 + m31 * m.m13 + m32 * m.m23 + m33 * m.m33);
    }
    /**
     * same as transform
     *
     * @param trm  the transform to apply
     */
    public void transformPoint(AffineTransform3D trm) {
        // Despite the name, this changes the matrix itself, not a point.
        transform(trm);
    }

    /**
     * scale the 3x3 matrix component
     *
     * @param scaleBy  the scale factor
     */
    public void scale(double scaleBy) {
        // Only the 3x3 block is scaled; the translation entries in either the last row or the last
        // column are not touched.
        m00 *= scaleBy;
        m01 *= scaleBy;
        m02 *= scaleBy;

        m10 *= scaleBy;
        m11 *= scaleBy;
        m12 *= scaleBy;

        m20 *= scaleBy;
        m21 *= scaleBy;
        m22 *= scaleBy;
    }

    /** Translate the elements of this matrix */
    public void translate(double xT, double yT, double zT) {
        // This adds the offsets to the bottom row (m30..m32), which matches a row-vector
        // convention. The translation constructor instead uses the last column, so mixing the two
        // gives inconsistent matrices.
        this.m30 += xT;
        this.m31 += yT;
        this.m32 += zT;
    }

    /*@ ensures rValue.m00 == this.m00 */
    /*@ ensures rValue.m01 == this.m10 */
    /*@ ensures rValue.m02 == this.m20 */
    /*@ ensures rValue.m03 == this.m30 */
    /*@ ensures rValue.m10 == this.m01 */
    /*@ ensures rValue.m11 == this.m11 */
    /*@ ensures rValue.m12 == this.m21 */
    /*@ ensures rValue.m13 == this.m31 */
    /*@ ensures rValue.m20 == this.m02 */
    /*@ ensures rValue.m21 == this.m12 */
    /*@ ensures rValue.m22 == this.m22 */
    /*@ ensures rValue.m23 == this.m32 */
    /*@ ensures rValue.m30 == this.m03 */
    /*@ ensures rValue.m31 == this.m13 */
    /*@ ensures rValue.m32 == this.m23 */
    /*@ ensures rValue.m33 == this.m33 */
    public Matrix4 transpose() {
        // The result is a new matrix; this matrix is not changed.
        return new Matrix4(
                m00, m10, m20, m30, 
                m01, m11, m21, m31, 
                m02, m12, m22, m32, 
                m03, m13, m23, m33);
    }
}
