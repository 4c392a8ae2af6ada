/*
 * Holds one line segment between two points in virtual coordinates and draws it through the
 * container's drawing delegate. paintIt and hilite map the endpoints through the given VC, while
 * getShape uses them unmapped.
 */
package com.torvevia.visualization.pfjgraphics.rendering.pfj.draw;

import com.torvevia.visualization.pfjgraphics.rendering.pfj.VC;
import com.torvevia.visualization.pfjgraphics.rendering.pfj.properties.IdentObj;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 *  线段绘制单元，继承自DetObj
 */

public class DetLine
        extends DetObj {
    /**
     * 两个点的坐标
     */
    private Point m_pt1;
    private Point m_pt2;
    /**
     * 绘制线段所用的画笔
     */
    private BasicStroke penStroke;
    /**
     * 函数功能：创建线段
     */
    DetLine(IDrawContainer drawContainer, IdentObj identParent, int x1,
            int y1, int x2, int y2, IBlackBox blackBox, Stroke stroke,
            Rectangle rect) {
        // The rectangle goes to DetObj together with the container, parent and delegate.
        super(drawContainer, identParent, blackBox, rect);
        m_pt1 = new Point(x1, y1);
        m_pt2 = new Point(x2, y2);
        // The cast throws ClassCastException for any Stroke that is not a BasicStroke.
        penStroke = (BasicStroke) stroke;
    }

    public Point getBeginPoint() {
        // Returns a copy, so a caller changing the result cannot move the stored endpoint.
        return new Point(m_pt1);
    }

    public Point getEndPoint() {
        return new Point(m_pt2);
    }

    /**
     * 函数功能：高亮标注
     */
    @Override
    public void hilite(Graphics2D g, VC vc) {
        Point beginPoint = vc.virtToDest(new Point(m_pt1.x, m_pt1.y));
        Point endPoint = vc.virtToDest(new Point(m_pt2.x, m_pt2.y));
        // With XOR drawing, repeating the same line restores the pixels underneath. The highlight
        // uses the Graphics2D's current stroke, not penStroke.
        g.setXORMode(Color.yellow);
        g.drawLine(beginPoint.x, beginPoint.y, endPoint.x, endPoint.y);
        // Switches back to normal painting so later drawing on the same Graphics2D is not XORed.
        g.setPaintMode();
    }


    /**
     * 函数功能：进行线段的绘制
     */
    @Override
    public void paintIt(Graphics2D g, VC vc) {
        blackBox.paintLine(g, vc.virtToDest(m_pt1), vc.virtToDest(m_pt2),
                penStroke);
    }

    public Shape getShape() {
        // Built from the virtual points, without the VC mapping that painting applies.
        Line2D line = new Line2D.Double(m_pt1, m_pt2);
        return line;
    }
}
