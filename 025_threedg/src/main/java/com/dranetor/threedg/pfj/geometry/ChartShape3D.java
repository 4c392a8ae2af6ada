/*
 * Base for 3D chart solids made of vertices and faces, whose subclasses fill vertices and
 * faceIndices and say where grid lines run. build() makes the grid lines from the bounding box and
 * the chart's grid positions, and works out a depth from the chart's viewer. draw() transforms the
 * vertices through the chart, projects them to screen Points and picks the faces to show, by
 * visibility or by the simple-mode test. It shades lit faces from a normal and the chart's diffuse
 * light, then builds a PolygonRenderer for each face and ArrowLines for its grid lines on the
 * chart's render list. The transformed and projected flags cache those two steps.
 * computeFaceNormal leaves its chosen vertices in faceVertices for fillFaceVertices to read, so it
 * must run first.
 */
package com.dranetor.threedg.pfj.geometry;

import com.dranetor.threedg.chart.AxisLabelLayout3D;
import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.DoublePoint;
import com.dranetor.threedg.chart.JChart_3D;
import com.dranetor.threedg.chart.Preconditions;
import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.PolygonRenderer;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.RenderList;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Point;
import java.awt.Polygon;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public abstract class ChartShape3D implements Serializable
{
    /**
     * Axis indices, matching the second index of gridEnabled and gridLines.
     */
    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;
    public static final int AXIS_Z = 2;

    public static final int AXIS_COUNT = 3;

    /**
     * Size of the value getNormalSign returns, with a plus or minus sign.
     */
    public static final double UNIT_SCALE = 1.0;

    /**
     * Multipliers of the same order as those drawGridLines uses when it packs values into a
     * grid-line item id.
     */
    static final int ID_SEGMENT_SCALE = 1000;

    static final int ID_AXIS_SCALE = 1000000;

    static final int ID_INDEX_SCALE = 100000000;

    /**
     * Source of the point transform, projection, viewer, grid positions, ids and renderers this
     * shape uses.
     */
    protected JChart_3D chart;

    /**
     * Set from the chart's viewer by computeVisibility; null until then.
     */
    protected Vector3D viewerPoint;

    /**
     * Base id; each face's id is a copy with the face index added as an item.
     */
    protected PropertyId elementId;

    /**
     * Renderer for the faces; when null, draw fetches one from the chart for elementId.
     */
    protected ShapeRenderer blackBox;

    protected int vertexCount;

    /**
     * Model-space points set by the subclass; transformVertices works on copies, so these keep
     * their values.
     */
    protected Vector3D[] vertices;

    /**
     * Chart-transformed copies of vertices, good while transformed is true.
     */
    protected Vector3D[] transformedVertices;

    /**
     * Screen points of transformedVertices, good while projected is true; buildPolygon reads them.
     */
    protected Point[] projectedPoints;

    protected boolean transformed;

    protected boolean projected;

    /**
     * Number of faces draw loops over, and the third size of gridLines.
     */
    protected int sideCount;

    /**
     * For each face, indices into vertices in drawing order; the subclass must set it.
     */
    protected int[][] faceIndices;

    /**
     * Distance from the viewer to the shape's centre, set by computeDepth.
     */
    protected double depth;

    protected RenderList renderContext;

    /**
     * Indexed [0 minor or 1 major][axis][side]; each entry is null or a Vector of Vector3D
     * start/end pairs.
     */
    protected Vector[][][] gridLines;

    /**
     * minCorner and maxCorner are set by computeBoundingBox from vertices and bound where grid
     * lines may sit.
     */
    protected Vector3D minCorner;

    protected Vector3D maxCorner;

    /**
     * Indexed [0 minor or 1 major][axis]; null means no grid at all.
     */
    protected boolean[][] gridEnabled;

    protected boolean hasGrid;

    /**
     * Guards the in-place grid transform so the stored points are never transformed twice.
     */
    private boolean gridTransformed;

    protected boolean lit;

    /**
     * False from the constructor; when true, faces are picked by isSimpleVisible, and without a
     * grid draw takes the three-face path.
     */
    protected boolean simpleMode;

    /**
     * Up to three distinct transformed vertices of the face last passed to computeFaceNormal;
     * faceVertexCount holds how many were found.
     */
    protected Vector3D[] faceVertices;

    protected int faceVertexCount;

    /**
     * Stands in for the centre point's y when computeDepth measures distance.
     */
    protected double wallThicknessY;

    /**
     * Whether the transformed and projected vertices still match the vertices; a subclass that
     * moves vertices clears it, and updateVertices has them worked out again on next use.
     */
    protected boolean valid = true;

    /**
     * Reads the render list and wall thickness from chart, so chart must not be null. The vertex
     * arrays are only sized here, and the subclass must fill vertices and faceIndices. A non-null
     * gridEnabled needs at least two rows of three flags.
     */
    protected ChartShape3D(JChart_3D chart, PropertyId elementId,
            ShapeRenderer blackBox, int sideCount, int vertexCount,
            boolean[][] gridEnabled, boolean lit)
    {
        this.chart = chart;
        this.viewerPoint = null;
        this.elementId = elementId;
        this.blackBox = blackBox;
        this.vertexCount = vertexCount;
        this.sideCount = sideCount;
        this.renderContext = this.chart.getRenderList();
        this.transformed = false;
        this.projected = false;
        this.vertices = new Vector3D[this.vertexCount];
        this.transformedVertices = new Vector3D[this.vertexCount];
        this.projectedPoints = new Point[this.vertexCount];
        this.gridEnabled = gridEnabled;
        if (gridEnabled == null)
        {
            this.hasGrid = false;
        }
        else
        {
            // only the major grid flags decide whether grid lines are built
            this.hasGrid = (gridEnabled[1][0]
                    || gridEnabled[1][1] || gridEnabled[1][2]);
        }
        this.lit = lit;
        this.simpleMode = false;
        this.gridLines = null;

        // Taken once here, so computeDepth uses the thickness the chart had when the shape was
        // made.
        this.wallThicknessY = this.chart.getCubeWallThickY();
    }

    /**
     * Point whose transformed position sets depth; computeDepth overwrites its y first.
     */
    protected abstract Vector3D createCenterPoint();

    /**
     * Model point where a grid line at axisValue starts on the given side, or null to leave that
     * line out; createGridEndPoint gives the matching end.
     */
    protected abstract Vector3D createGridStartPoint(int axis, int side,
            double axisValue);

    protected abstract Vector3D createGridEndPoint(int axis, int side,
            double axisValue);

    /**
     * Squares a clamped 1.5 times the dot product. For example, dot 0.5 gives 0.75 and then
     * 0.5625; dot 0.8 gives 1.2, clamped to 1, giving 1. A negative dot becomes 0.0005, giving
     * about 5.6e-7.
     */
    public static double computeShadeFactor(double[] normal, double[] lightDir)
    {
        double shade = 0;
        double shadeFactor = 0;

        shadeFactor = dotProduct(normal, lightDir);

        if (shadeFactor < 0)
        {
            shadeFactor = 0.0005;
        }
        shade = 1.5 * shadeFactor;
        if (shade < 0)
        {
            shade = 0.0;
        }
        if (shade > 1)
        {
            shade = 1.0;
        }
        shade = shade * shade;
        return shade;
    }

    /**
     * Needs at least one vertex, all of them set; it starts both corners as fresh copies of vertex
     * 0 and widens them on each axis.
     */
    private void computeBoundingBox()
    {
        this.minCorner = new Vector3D(this.vertices[0].x, this.vertices[0].y,
                this.vertices[0].z);
        this.maxCorner = new Vector3D(this.vertices[0].x, this.vertices[0].y,
                this.vertices[0].z);
        for (int i = 1; i < this.vertexCount; i++)
        {
            if (this.vertices[i].x < this.minCorner.x)
            {
                this.minCorner.x = this.vertices[i].x;
            }
            if (this.vertices[i].x > this.maxCorner.x)
            {
                this.maxCorner.x = this.vertices[i].x;
            }
            if (this.vertices[i].y < this.minCorner.y)
            {
                this.minCorner.y = this.vertices[i].y;
            }
            if (this.vertices[i].y > this.maxCorner.y)
            {
                this.maxCorner.y = this.vertices[i].y;
            }
            if (this.vertices[i].z < this.minCorner.z)
            {
                this.minCorner.z = this.vertices[i].z;
            }
            if (this.vertices[i].z > this.maxCorner.z)
            {
                this.maxCorner.z = this.vertices[i].z;
            }
        }
    }

    /**
     * Same scan as computeBoundingBox, but it writes into the caller's two objects and leaves
     * minCorner and maxCorner alone.
     */
    public void computeBounds(Vector3D minCorner, Vector3D maxCorner)
    {
        minCorner.copyFrom(this.vertices[0]);
        maxCorner.copyFrom(this.vertices[0]);
        for (int i = 1; i < this.vertexCount; i++)
        {
            if (this.vertices[i].x < minCorner.x)
            {
                minCorner.x = this.vertices[i].x;
            }
            if (this.vertices[i].x > maxCorner.x)
            {
                maxCorner.x = this.vertices[i].x;
            }
            if (this.vertices[i].y < minCorner.y)
            {
                minCorner.y = this.vertices[i].y;
            }
            if (this.vertices[i].y > maxCorner.y)
            {
                maxCorner.y = this.vertices[i].y;
            }
            if (this.vertices[i].z < minCorner.z)
            {
                minCorner.z = this.vertices[i].z;
            }
            if (this.vertices[i].z > maxCorner.z)
            {
                maxCorner.z = this.vertices[i].z;
            }
        }
    }

    /**
     * Gives the centre point the wall-thickness y and transforms it through the chart. Depth is
     * then its straight-line distance to viewer: a viewer at (0,0,10) and a centre at (0,0,4) give
     * 6.
     */
    public void computeDepth(Matrix4 matrix, Vector3D viewer)
    {
        Vector3D centrePoint = createCenterPoint();
        centrePoint.y = wallThicknessY;
        this.chart.transformPoint3d(centrePoint);

        this.depth = Math.sqrt((viewer.x - centrePoint.x)
                * (viewer.x - centrePoint.x) + (viewer.y - centrePoint.y)
                * (viewer.y - centrePoint.y) + (viewer.z - centrePoint.z)
                * (viewer.z - centrePoint.z));
    }

    /**
     * Needs computeBoundingBox first. For each enabled grid kind and axis, it asks each side for
     * start and end points at every chart grid position. A pair is kept only when both points
     * exist and the position lies strictly inside the shape's range on that axis. For an x range
     * of 0 to 10 and positions 0, 5 and 10, only 5 gets lines.
     */
    private void buildGridLines()
    {
        Object grid3d = null;
        Object grid2d = null;

        this.gridLines = new Vector[2][3][this.sideCount];
        for (int majorGrid = 0; majorGrid < 2; majorGrid++)
        {
            for (int axis = 0; axis <= 2; axis++)
            {
                if (this.gridEnabled[majorGrid][axis])
                {
                    double axisMin = 0.0;
                    double axisMax = 0.0;
                    if (axis == 0)
                    {
                        axisMin = this.minCorner.x;
                        axisMax = this.maxCorner.x;
                    }
                    else if (axis == 1)
                    {
                        axisMin = this.minCorner.y;
                        axisMax = this.maxCorner.y;
                    }
                    else
                    {
                        axisMin = this.minCorner.z;
                        axisMax = this.maxCorner.z;
                    }

                    Vector gridPositions = null;
                    if (majorGrid == 0)
                    {
                        gridPositions = this.chart.getMinorGridPositions(axis);
                    }
                    else
                    {
                        gridPositions = this.chart.getMajorGridPositions(axis);
                    }
                    // Chart grid positions are read as Double values; each side gets its own list.
                    for (int wallIndex = 0; wallIndex < this.sideCount; wallIndex++)
                    {
                        this.gridLines[majorGrid][axis][wallIndex] = null;
                        int Ngrids = gridPositions.size();
                        for (int i = 0; i < Ngrids; i++)
                        {
                            double axisValue = ((Double) gridPositions
                                    .elementAt(i)).doubleValue();
                            Vector3D p1 = createGridStartPoint(axis, wallIndex,
                                    axisValue);
                            Vector3D p2 = createGridEndPoint(axis, wallIndex,
                                    axisValue);
                            // Strict bounds leave out lines that would fall on the shape's own
                            // edges.
                            if (p1 != null && p2 != null
                                    && (axisValue > axisMin)
                                    && (axisValue < axisMax))
                            {
                                if (this.gridLines[majorGrid][axis][wallIndex] == null)
                                {
                                    this.gridLines[majorGrid][axis][wallIndex] = new Vector();
                                }
                                this.gridLines[majorGrid][axis][wallIndex]
                                        .addElement(p1);
                                this.gridLines[majorGrid][axis][wallIndex]
                                        .addElement(p2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Bounds first, then lines; the new points are untransformed, so the transformed mark is
     * cleared.
     */
    public void prepareGridLines()
    {
        if (this.hasGrid)
        {
            computeBoundingBox();
            buildGridLines();
            this.gridTransformed = false;
        }
    }

    public void draw()
    {
        // Full path unless simple mode is on and there is no grid.
        if (!this.simpleMode || this.hasGrid)
        {
            double[] light_a = null;
            double[] vNormalA = null;
            double[] elementCenterA = null;
            double[] axisMinA = null;
            double[] axisMaxA = null;
            double shadeFactor = 1.0;

            ShapeRenderer box = null;

            if (this.blackBox == null)
            {
                box = this.chart.getModelBlackBox(this.elementId);
            }
            else
            {
                box = this.blackBox;
            }
            // Vertices must be transformed before projectPoints, which reads transformedVertices;
            // grid points are transformed once, here.
            transformVertices();
            if (this.hasGrid)
            {
                transformGridPoints();
            }
            projectPoints();

            // The light direction is copied into an array for the dot products below.
            if (this.lit)
            {
                light_a = new double[3];
                vNormalA = new double[3];
                elementCenterA = new double[3];
                axisMinA = new double[3];
                axisMaxA = new double[3];
                Vector3D lightVectorB = this.chart.getDiffuseLightDirection();
                light_a[0] = lightVectorB.x;
                light_a[1] = lightVectorB.y;
                light_a[2] = lightVectorB.z;
            }
            for (int i = 0; i < getSideCount(); i++)
            {
                if (this.simpleMode)
                {
                    if (isSimpleVisible(i))
                    {
                        drawFace(i, box, shadeFactor);
                    }
                }
                else
                {
                    // computeVisibility runs computeFaceNormal, which sets faceVertices and
                    // faceVertexCount for the check below and for fillFaceVertices.
                    double visib = computeVisibility(i);
                    // A face with a normal is shown by the shape's own rule (getNormalSign): by
                    // default where it turns towards the viewer; a surface shows the faces its
                    // type names.
                    if (this.faceVertexCount >= 3)
                        visib = getNormalSign(i);
                    if (visib <= 0)
                    {
                        // face points away from the viewer
                    }
                    else
                    {
                        if (this.lit)
                        {
                            // With three distinct vertices, the unit normal gives intensity 0.6 +
                            // 0.4 * dot; for example, dot 0.5 gives 0.8.
                            if (fillFaceVertices(i, elementCenterA, axisMinA,
                                    axisMaxA))
                            {
                                computeNormal(elementCenterA, axisMinA,
                                        axisMaxA, vNormalA);
                                shadeFactor = computeLightIntensity(vNormalA,
                                        light_a);
                            }
                        }
                        drawFace(i, box, shadeFactor);
                    }
                }
            }
        }
        else
        {
            // Simple mode without a grid: no visibility test or shading; faces 0, 2 and 4 are
            // built at full intensity, and each id is elementId plus the face index.
            ShapeRenderer face_box = this.blackBox;
            if (face_box == null)
            {
                face_box = this.chart.getModelBlackBox(this.elementId);
            }
            transformVertices();
            projectPoints();

            PropertyId frontId = new PropertyId(this.elementId);
            frontId.addItem(0);
            Polygon frontPlane = buildPolygon(0);
            PolygonRenderer frontRenderer = new PolygonRenderer(
                    this.renderContext, frontId, frontPlane, face_box, null,
                    1.0, true);
            PropertyId topSideId = new PropertyId(this.elementId);
            topSideId.addItem(2);
            Polygon topSidePlane = buildPolygon(2);
            PolygonRenderer topSideRenderer = new PolygonRenderer(
                    this.renderContext, topSideId, topSidePlane, face_box,
                    null, 1.0, true);
            PropertyId leftSideId = new PropertyId(this.elementId);
            leftSideId.addItem(4);
            Polygon leftSidePlane = buildPolygon(4);
            PolygonRenderer leftSideRenderer = new PolygonRenderer(
                    this.renderContext, leftSideId, leftSidePlane, face_box,
                    null, 1.0, true);
        }
    }

    /**
     * Returns 0.6 when the light is behind the face; a normal facing the light straight on, dot 1,
     * gives 1.0.
     */
    private double computeLightIntensity(double[] vNormal, double[] light)
    {
        double light_factor = dotProduct(vNormal, light);

        // ambient part plus diffuse part scaled by the light angle
        double AMBIENT = 0.6;
        double DIFFUSE = 0.4;
        if (light_factor < 0.0)
        {
            return AMBIENT;
        }
        return AMBIENT + DIFFUSE * light_factor;
    }

    /**
     * Needs projectPoints first, because buildPolygon checks the projected flag. Grid lines drawn
     * with the face are those of the side with the same index, for each axis, major before minor.
     */
    public void drawFace(int index, ShapeRenderer face_box, double intensity)
    {
        Polygon p = buildPolygon(index);
        PropertyId faceId = new PropertyId(this.elementId);
        faceId.addItem(index);
        PolygonRenderer rend = new PolygonRenderer(this.renderContext, faceId,
                p, face_box, null, intensity, true);
        if (this.hasGrid)
        {
            drawGridLines(true, 0, index);
            drawGridLines(true, 1, index);
            drawGridLines(true, 2, index);
            drawGridLines(false, 0, index);
            drawGridLines(false, 1, index);
            drawGridLines(false, 2, index);
        }
    }

    /**
     * Grid lines get the chart's major or minor id and renderer for the axis. Major lines end in
     * the line style of the axis's primary tick. Minor lines use 0, and so do major lines when
     * reading that style throws ChartException.
     */
    private void drawGridLines(boolean major, int axis, int wallIndex)
    {
        int Nkey = 0;
        Vector gridPoints = getProjectedGridPoints(major, axis, wallIndex);
        if (gridPoints == null)
        {
            return;
        }
        PropertyId baseItemId = null;
        ShapeRenderer box = null;
        if (major)
        {
            baseItemId = this.chart.getMajorGridId(axis);
            box = this.chart.getMajorGridsBlackBox(axis);
        }
        else
        {
            baseItemId = this.chart.getMinorGridId(axis);
            box = this.chart.getMinorGridsBlackBox(axis);
        }
        int endStyle = 0;
        try
        {
            ChartCanvas canvas = this.renderContext.getCanvas();
            AxisLabelLayout3D axisObj = this.chart.getAxisObj(axis);
            PropertyId majTickId = new PropertyId(axisObj.getPrimaryTick()
                    .getKind());
            if (major)
            {
                endStyle = canvas.getLineStyle(majTickId);
            }
        }
        catch (ChartException e2)
        {
        }
        Enumeration e = gridPoints.elements();
        while (e.hasMoreElements())
        {
            // Read two at a time, since buildGridLines always stores start/end pairs.
            Point p1 = (Point) e.nextElement();
            Point p2 = (Point) e.nextElement();
            PropertyId lineId = new PropertyId(baseItemId.getKind(), this.elementId
                    .getSeries(), this.elementId.getGroup());
            // item id packs axis, wall, element kind and line counter into one number
            lineId.addItem(wallIndex * 1000000 + axis * 100000000
                    + this.elementId.getKind() * 1000 + Nkey);
            ArrowLine line = new ArrowLine(this.renderContext, lineId, p1.x,
                    p1.y, p2.x, p2.y, box, null, endStyle);
            // Steps by two per line, so lines get 0, 2, 4 and so on. For wall 1, axis 2 and kind
            // 3, the third line's item is 201003004.
            Nkey++;
            Nkey++;
        }
    }

    /**
     * Uses only the first three components of each array.
     */
    public static double dotProduct(double[] va, double[] vb)
    {
        return va[0] * vb[0] + va[1] * vb[1] + va[2] * vb[2];
    }

    public double getDepth()
    {
        return this.depth;
    }

    /**
     * Returns the stored array itself, so a caller's change alters the face.
     */
    public int[] getFaceIndices(int face)
    {
        return this.faceIndices[face];
    }

    /**
     * Transforms the vertices if needed, then walks the face's indices to gather its first three
     * distinct transformed vertices into faceVertices. A face with repeated corners can still
     * yield a normal. Below three it returns null. Otherwise it returns the cross product of edges
     * 0→1 and 0→2, not normalised: (0,0,0), (1,0,0) and (0,1,0) give (0,0,1). Points in a line
     * give the zero vector.
     */
    public Vector3D computeFaceNormal(int i)
    {
        int idx1 = 0;
        Vector3D pa = null;
        idx1 = getFaceIndices(i)[0];
        this.faceVertices = new Vector3D[3];
        transformVertices();
        this.faceVertices[0] = new Vector3D(this.transformedVertices[idx1]);
        int goodVertices = 1;
        for (int j = 1; j < getFaceVertexCount(i)
                && goodVertices < 3; j++)
        {
            int idx = getFaceIndices(i)[j];
            if (goodVertices == 1)
            {
                if (!this.transformedVertices[idx]
                        .equals(this.faceVertices[0]))
                {
                    this.faceVertices[goodVertices++] = new Vector3D(
                            this.transformedVertices[idx]);
                }
            }
            else if (goodVertices == 2)
            {
                if (!this.transformedVertices[idx]
                        .equals(this.faceVertices[0])
                        && !this.transformedVertices[idx]
                                .equals(this.faceVertices[1]))
                {
                    this.faceVertices[goodVertices++] = new Vector3D(
                            this.transformedVertices[idx]);
                }
            }
        }
        this.faceVertexCount = goodVertices;
        if (goodVertices < 3)
        {
            return null;
        }
        Vector3D v1 = this.faceVertices[1].subtract(this.faceVertices[0]);
        Vector3D v2 = this.faceVertices[2].subtract(this.faceVertices[0]);
        double v1val1 = v1.y;
        double v1val2 = v1.z;
        double v2val1 = v2.y;
        double v2val2 = v2.z;
        double x = v1val1 * v2val2 - v1val2 * v2val1;
        x *= 1.0;
        v1val1 = v1.x;
        v1val2 = v1.z;
        v2val1 = v2.x;
        v2val2 = v2.z;
        double y = v1val2 * v2val1 - v1val1 * v2val2;
        y *= 1.0;
        v1val1 = v1.x;
        v1val2 = v1.y;
        v2val1 = v2.x;
        v2val2 = v2.y;
        double z = v1val1 * v2val2 - v1val2 * v2val1;
        z *= 1.0;
        pa = new Vector3D(x, y, z);
        return pa;
    }

    public PropertyId getElementId()
    {
        return this.elementId;
    }

    /**
     * Builds a (-3, series) id from the element's series, unless the series is already -3, in
     * which case it returns the element id itself.
     */
    public PropertyId getElementIdWithDefault()
    {
        PropertyId defItemId = null;
        if (this.elementId.getSeries() != -3)
        {
            defItemId = new PropertyId(-3, this.elementId.getSeries());
        }
        else
        {
            defItemId = this.elementId;
        }
        return defItemId;
    }

    public int getSideCount()
    {
        return this.sideCount;
    }

    /**
     * Copies as many of the last computeFaceNormal vertices as were found into the three arrays,
     * each of length at least 3. It returns true only when all three were set.
     */
    public boolean fillFaceVertices(int idx, double[] vertexA0, double[] vertexA1, double[] vertexA2)
    {
        if (this.faceVertexCount > 0)
        {
            vertexA0[0] = this.faceVertices[0].x;
            vertexA0[1] = this.faceVertices[0].y;
            vertexA0[2] = this.faceVertices[0].z;
            if (this.faceVertexCount > 1)
            {
                vertexA1[0] = this.faceVertices[1].x;
                vertexA1[1] = this.faceVertices[1].y;
                vertexA1[2] = this.faceVertices[1].z;
                if (this.faceVertexCount > 2)
                {
                    vertexA2[0] = this.faceVertices[2].x;
                    vertexA2[1] = this.faceVertices[2].y;
                    vertexA2[2] = this.faceVertices[2].z;
                }
            }
        }
        return this.faceVertexCount >= 3;
    }

    /**
     * Works the shape's bounds out again from its finished vertices and has the transformed and
     * projected vertices redone on next use.
     */
    protected void updateGeometry()
    {
        computeBoundingBox();
        // Clearing valid first makes updateVertices reset both caches; grid lines are not rebuilt
        // here.
        this.valid = false;
        updateVertices();
    }

    /**
     * +1 where the face is shown: by default where it turns towards the viewer (computeVisibility
     * above 0); else -1.
     */
    public double getNormalSign(int face)
    {
        return computeVisibility(face) > 0.0 ? UNIT_SCALE : -UNIT_SCALE;
    }

    /**
     * Resets the transform and projection caches only when valid was cleared, then marks the shape
     * valid again.
     */
    protected void updateVertices()
    {
        if (!this.valid)
        {
            this.transformed = false;
            this.projected = false;
            this.valid = true;
        }
    }

    /**
     * Readies the shape once its vertices are set: builds its grid lines and works out its depth
     * from the chart's viewer, which the chart sorts its shapes by before drawing them.
     */
    public void build()
    {
        prepareGridLines();
        // Needs the chart's viewer to be set, as computeDepth reads its coordinates.
        computeDepth(null, this.chart.getViewer());
    }

    public Vector3D getVertex(int i)
    {
        return this.vertices[i];
    }

    /**
     * Number of leading indices of the face that computeFaceNormal looks at.
     */
    public abstract int getFaceVertexCount(int face);

    /**
     * The base shape always throws; draw in simple mode calls it, so a shape used that way must
     * override it.
     */
    public boolean isSimpleVisible(int wallIndex)
    {
        throw new ChartException("Simple visiblity is available only for rectangular solids");
    }

    /**
     * Writes the unit normal of (p2 - p1) x (p3 - p1) into normalVector: p1 (0,0,0), p2 (2,0,0)
     * and p3 (0,3,0) give (0,0,6), then (0,0,1). A zero-length result is left as zeros.
     */
    public static void computeNormal(double[] p1, double[] p2, double[] p3, double[] normalVector)
    {
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        v1[0] = p2[0] - p1[0];
        v1[1] = p2[1] - p1[1];
        v1[2] = p2[2] - p1[2];
        v2[0] = p3[0] - p1[0];
        v2[1] = p3[1] - p1[1];
        v2[2] = p3[2] - p1[2];
        normalVector[0] = v1[1] * v2[2] - v1[2] * v2[1];
        normalVector[0] = normalVector[0] * 1.0;
        normalVector[1] = v1[2] * v2[0] - v1[0] * v2[2];
        normalVector[1] = normalVector[1] * 1.0;
        normalVector[2] = v1[0] * v2[1] - v1[1] * v2[0];
        normalVector[2] = normalVector[2] * 1.0;
        double mag = 0;
        try
        {
            mag = Math.sqrt(normalVector[0] * normalVector[0] + normalVector[1]
                    * normalVector[1] + normalVector[2] * normalVector[2]);
        }
        catch (Exception e)
        {
        }
        if (mag != 0)
        {
            normalVector[0] = normalVector[0] / mag;
            normalVector[1] = normalVector[1] / mag;
            normalVector[2] = normalVector[2] / mag;
        }
    }

    /**
     * Needs gridLines built. Each call makes a new list of screen points, in the same pair order
     * as the stored points. It returns null when that kind, axis and side has no lines.
     */
    public Vector getProjectedGridPoints(boolean major, int axis, int wallIndex)
    {
        double x = 0.0;
        double y = 0.0;
        Vector projectedGridPoints = new Vector();
        if (this.gridLines[major ? 1 : 0][axis][wallIndex] == null)
        {
            return null;
        }
        Enumeration e = this.gridLines[major ? 1 : 0][axis][wallIndex]
                .elements();
        while (e.hasMoreElements())
        {
            Vector3D p = (Vector3D) e.nextElement();
            Point projPoint = this.chart.projectPoint3d(p);
            projectedGridPoints.addElement(projPoint);
        }
        return projectedGridPoints;
    }

    /**
     * Projects the transformed vertices once until the cache is reset, so transformVertices must
     * have run first.
     */
    public void projectPoints()
    {
        if (this.projected)
        {
            return;
        }
        for (int i = 0; i < this.vertexCount; i++)
        {
            Point projPoint = this.chart
                    .projectPoint3d(this.transformedVertices[i]);
            this.projectedPoints[i] = projPoint;
        }
        this.projected = true;
    }

    /**
     * Not cached; writes sub-pixel screen positions of the transformed vertices into x and y,
     * which need at least vertexCount slots.
     */
    public void projectVerticesToDouble(double[] x, double[] y)
    {
        for (int i = 0; i < this.vertexCount; i++)
        {
            DoublePoint dp = this.chart
                    .projectPoint3dInDouble(this.transformedVertices[i]);
            x[i] = dp.xCoord;
            y[i] = dp.yCoord;
        }
    }

    /**
     * Closes the outline by adding the first point again: a four-index face gives five points. A
     * face with no indices gives one point at (0,0).
     */
    public Polygon buildPolygon(int index)
    {
        int start_x = 0;
        int start_y = 0;
        Polygon p = new Polygon();
        Preconditions.check(this.projected);
        for (int i = 0; i < this.faceIndices[index].length; i++)
        {
            int idx = this.faceIndices[index][i];
            Point projPoint = this.projectedPoints[idx];
            p.addPoint(projPoint.x, projPoint.y);
            if (i == 0)
            {
                start_x = projPoint.x;
                start_y = projPoint.y;
            }
        }
        p.addPoint(start_x, start_y);
        return p;
    }

    /**
     * Transforms the stored major and minor grid points in place, once per built grid, unlike
     * transformVertices, which works on copies. It throws unless prepareGridLines has built the
     * grid first.
     */
    public void transformGridPoints()
    {
        if (this.gridLines == null)
        {
            throw new RuntimeException("Grid line not initialized in 3D Model");
        }
        if (this.gridTransformed)
        {
            return;
        }
        for (int majorGrid = 0; majorGrid < 2; majorGrid++)
        {
            for (int axis = 0; axis < 3; axis++)
            {
                for (int wallIndex = 0; wallIndex < this.sideCount; wallIndex++)
                {
                    if (this.gridLines[majorGrid][axis][wallIndex] != null)
                    {
                        Enumeration e = this.gridLines[majorGrid][axis][wallIndex]
                                .elements();
                        while (e.hasMoreElements())
                        {
                            Vector3D tp = (Vector3D) e.nextElement();
                            this.chart.transformPoint3d(tp);
                        }
                    }
                }
            }
        }
        this.gridTransformed = true;
    }

    /**
     * Row-vector convention with the translation in the fourth row, worked in place; the old
     * coordinates are saved so each new one uses the originals. The identity matrix with m30 = 5
     * moves x by 5.
     */
    public void transformPoint(Vector3D point, Matrix4 mat)
    {
        double old_x = point.x;
        double old_y = point.y;
        double old_z = point.z;
        point.x = old_x * mat.m00 + old_y * mat.m10 + old_z * mat.m20
                + mat.m30;
        point.y = old_x * mat.m01 + old_y * mat.m11 + old_z * mat.m21
                + mat.m31;
        point.z = old_x * mat.m02 + old_y * mat.m12 + old_z * mat.m22
                + mat.m32;
    }

    /**
     * Transforms copies, so vertices keep their model values; it is skipped while transformed
     * stays set.
     */
    public void transformVertices()
    {
        if (this.transformed)
        {
            return;
        }
        for (int i = 0; i < this.vertexCount; i++)
        {
            Vector3D objectPoint = new Vector3D(this.vertices[i]);
            this.chart.transformPoint3d(objectPoint);
            this.transformedVertices[i] = objectPoint;
        }
        this.transformed = true;
    }

    /**
     * Signed distance of the viewer from the face's plane: the normal dotted with viewer minus the
     * face's first vertex, over the normal's length. A normal (0,0,1) at the origin with the
     * viewer at (0,0,10) gives 10. Faces without three distinct vertices, or with a zero normal,
     * give -1. It also overwrites faceVertices.
     */
    public double computeVisibility(int i)
    {
        double visib = 0;
        Vector3D faceNormal = computeFaceNormal(i);
        int idx1 = getFaceIndices(i)[0];
        if (faceNormal == null)
        {
            return -1.0;
        }
        this.viewerPoint = this.chart.getViewer();
        Vector3D vect = this.viewerPoint.subtract(this.transformedVertices[idx1]);
        double dot = faceNormal.x * vect.x + faceNormal.y * vect.y + faceNormal.z
                * vect.z;
        double mag = Math.sqrt(faceNormal.x * faceNormal.x + faceNormal.y
                * faceNormal.y + faceNormal.z * faceNormal.z);
        if (mag == 0.0)
        {
            visib = -1.0;
        }
        else
        {
            visib = (dot * 1.0) / mag;
        }
        return visib;
    }
}
