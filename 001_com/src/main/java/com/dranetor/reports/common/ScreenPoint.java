package com.dranetor.reports.common;

/**
 * A position on a page or screen, in twips from its origin. Instances do not change: the offset
 * operations return a new point.
 */
public final class ScreenPoint
{
    /** The point (0, 0). */
    public static final ScreenPoint ORIGIN = new ScreenPoint(0, 0);

    /** Same as ORIGIN. */
    public static final ScreenPoint ZERO = ORIGIN;

    /** The position an object has before one is set: the origin. */
    public static final ScreenPoint DEFAULT = ORIGIN;

    public final int x;

    public final int y;

    public ScreenPoint(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    /** @return this point moved by dx across and dy down */
    public ScreenPoint offset(int dx, int dy)
    {
        return new ScreenPoint(x + dx, y + dy);
    }

    public ScreenPoint offsetX(int dx)
    {
        return new ScreenPoint(x + dx, y);
    }

    public ScreenPoint offsetY(int dy)
    {
        return new ScreenPoint(x, y + dy);
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof ScreenPoint))
            return false;
        ScreenPoint other = (ScreenPoint) obj;
        return x == other.x && y == other.y;
    }

    public int hashCode()
    {
        return 31 * x + y;
    }

    public String toString()
    {
        return "ScreenPoint[x=" + x + ",y=" + y + "]";
    }
}
