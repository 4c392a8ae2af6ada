/*
 * Computes the rectangle a label of a given size occupies around its anchor point. resolveKind
 * chooses a placement strategy from type, falling back to centered placement (1) for types 4 and 5
 * on certain kinds or when rotated; computeBounds dispatches to that strategy, each of which
 * starts from a box centered on the anchor, and finally subtracts offset.
 */
package com.dranetor.threedg.chart;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class LabelBounds
{
    int type;
    int kind;
    Point offset;
    /**
     * A coordinate on the label's axis, compared with anchor.x when horizontal and with anchor.y
     * otherwise.
     */
    int position;
    Point anchor;
    Dimension size;
    boolean horizontal;
    double value;
    boolean reversed;
    double scale;
    double margin;
    
    /**
     * Converts the angle from degrees to the radians that Math.cos and Math.sin expect.
     */
    private static final double RAD_FACTOR = 0.017453292519943295D;
    private static final double DFACTOR = 40D;
    double angle;
    double distance;
    boolean rotated;
    /**
     * Replaces position as the far end for kinds 30 and 23 when clipped is set.
     */
    int limit;
    boolean clipped;

    public LabelBounds(int type, int kind, Point offset, int position, Point anchor, Dimension size, double value, double scale, double margin, 
            boolean horizontal, boolean reversed, double angle, double distance, boolean rotated, int limit, 
            boolean clipped)
    {
        this.type = type;
        this.kind = kind;
        this.offset = offset;
        this.position = position;
        this.anchor = anchor;
        this.size = size;
        this.value = value;
        this.scale = scale;
        this.margin = margin;
        this.horizontal = horizontal;
        this.reversed = reversed;
        this.angle = angle;
        this.distance = distance;
        this.rotated = rotated;
        this.limit = limit;
        this.clipped = clipped;
    }

    protected Rectangle computeBounds()
    {
        int resolvedKind = resolveKind();
        Rectangle rectangle;
        switch(resolvedKind)
        {
        case 2: // '\002'
            rectangle = baseBounds();
            break;

        case 0: // '\0'
            rectangle = angledBounds();
            break;

        case 3: // '\003'
            rectangle = outsideBounds();
            break;

        case 4: // '\004'
            rectangle = alignedBounds();
            break;

        case 5: // '\005'
            rectangle = limitedBounds();
            break;

        case 1: // '\001'
        default:
            rectangle = centeredBounds();
            break;
        }
        // The offset is applied after every strategy and subtracted: an offset of (5, 0) moves the
        // label 5 left.
        if(offset != null)
        {
            rectangle.x -= offset.x;
            rectangle.y -= offset.y;
        }
        return rectangle;
    }

    protected Rectangle baseBounds()
    {
        // Integer halves: a 7 by 3 label at (100, 50) gets x 97 and y 49.
        return new Rectangle(anchor.x - size.width / 2, anchor.y - size.height / 2, size.width, size.height);
    }

    protected Rectangle angledBounds()
    {
        Rectangle rectangle = baseBounds();
        if(horizontal)
            angle -= 90D;
        // The box moves distance * 40 along the angle, so angle 0 and distance 0.5 shift x by 20;
        // horizontal labels turn the angle back by 90 degrees first.
        rectangle.x += (int)(Math.cos(angle * RAD_FACTOR) * distance * DFACTOR);
        rectangle.y += (int)(Math.sin(angle * RAD_FACTOR) * distance * DFACTOR);
        return rectangle;
    }

    protected Rectangle centeredBounds()
    {
        Rectangle rectangle = baseBounds();
        // A label 40 wide at anchor.x 100 ends at 100 (x 60), or starts there (x 100) when
        // reversed with a positive value; vertical labels do the same with height.
        if(horizontal)
        {
            if(reversed && value > 0.0D)
                rectangle.x += size.width / 2;
            else
                rectangle.x -= size.width / 2;
        } else
        if(reversed && value > 0.0D)
            rectangle.y += size.height / 2;
        else
            rectangle.y -= size.height / 2;
        return rectangle;
    }

    protected Rectangle outsideBounds()
    {
        Rectangle rectangle = baseBounds();
        // Horizontal labels start at the anchor, or end there when reversed, and a negative value
        // pushes them one more width right; vertical labels start at the anchor unless reversed
        // with a positive value.
        if(horizontal)
        {
            if(reversed)
                rectangle.x -= size.width / 2;
            else
                rectangle.x += size.width / 2;
            if(value < 0.0D)
                rectangle.x += size.width;
        } else
        if(reversed && value > 0.0D)
            rectangle.y -= size.height / 2;
        else
            rectangle.y += size.height / 2;
        return rectangle;
    }

    protected Rectangle alignedBounds()
    {
        Rectangle rectangle = baseBounds();
        if(horizontal)
            switch(kind)
            {
            case 25: // '\031'
            case 27: // '\033'
            case 29: // '\035'
            case 37: // '%'
                // The label sits midway between near and a point moved from near by value / scale
                // of the span: anchor.x 200, position 100, value 5, scale 10 gives start 150 and a
                // center x of 175.
                double ratio = value / scale;
                int near;
                int far;
                if(value > 0.0D)
                {
                    near = anchor.x;
                    far = position;
                } else
                {
                    near = position;
                    far = anchor.x;
                }
                int start = near - (int)(ratio * Math.abs(near - far));
                rectangle.x = start + (near - start) / 2;
                rectangle.x -= size.width / 2;
                break;

            case 30: // '\036'
                if(clipped)
                    rectangle.x = Math.min(anchor.x, limit) + (Math.abs(anchor.x - limit) - size.width) / 2;
                else
                    rectangle.x = Math.min(anchor.x, position) + (Math.abs(anchor.x - position) - size.width) / 2;
                break;

            default:
                // Centers the label in the span between anchor.x and position: anchor 100,
                // position 300, width 50 gives x 175.
                rectangle.x = Math.min(anchor.x, position) + (Math.abs(anchor.x - position) - size.width) / 2;
                break;
            }
        else
        switch(kind)
        {
        case 18: // '\022'
        case 20: // '\024'
        case 22: // '\026'
        case 32: // ' '
            double ratio = value / scale;
            int near;
            int far;
            if(value > 0.0D)
            {
                near = anchor.y;
                far = position;
            } else
            {
                near = position;
                far = anchor.y;
            }
            int start = near - (int)(ratio * Math.abs(near - far));
            rectangle.y = start + (near - start) / 2;
            rectangle.y -= size.height / 2;
            break;

        case 23: // '\027'
            if(clipped)
                rectangle.y = Math.min(anchor.y, limit) + (Math.abs(anchor.y - limit) - size.height) / 2;
            else
                rectangle.y = Math.min(anchor.y, position) + (Math.abs(anchor.y - position) - size.height) / 2;
            break;

        default:
            rectangle.y = Math.min(anchor.y, position) + (Math.abs(anchor.y - position) - size.height) / 2;
            break;
        }
        return rectangle;
    }

    protected Rectangle limitedBounds()
    {
        Rectangle rectangle = baseBounds();
        // The label's leading edge is placed at position; vertical labels for negative values end
        // there instead.
        if(horizontal)
            rectangle.x = position;
        else
        {
            rectangle.y = position;
            if(value < 0.0D)
                rectangle.y -= size.height;
        }
        return rectangle;
    }

    protected int resolveKind()
    {
        // Only types 4 and 5 are ever overridden: listed kinds and rotated labels turn them into
        // 1, other types pass through unchanged.
        int resolved = type;
        switch(kind)
        {
        case 31: // '\037'
        case 33: // '!'
        case 34: // '"'
        case 35: // '#'
        case 36: // '$'
        case 38: // '&'
        case 39: // '\''
        case 40: // '('
        case 41: // ')'
        case 42: // '*'
        case 43: // '+'
        case 44: // ','
        case 45: // '-'
        case 46: // '.'
        case 47: // '/'
        case 48: // '0'
        case 49: // '1'
        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 61: // '='
        case 62: // '>'
        case 63: // '?'
        case 64: // '@'
        case 89: // 'Y'
        case 90: // 'Z'
        case 91: // '['
        case 92: // '\\'
            if(type == 4 || type == 5)
                resolved = 1;
            break;

        default:
            break;
        }
        if((type == 4 || type == 5) && rotated)
            resolved = 1;
        return resolved;
    }
}
