/*
 * A fixed set of three priority levels, 10, 5 and 1, each held by one shared instance; the private
 * constructor keeps any other instance from being made, so fromLevel and the constants hand out
 * the same objects.
 */
package com.dranetor.proxy.remoteagent;

public final class RequestPriority
{
    public static final int MAX_LEVEL       = 10;
    public static final int NORMAL_LEVEL    = 5;
    public static final int MIN_LEVEL       = 1;

    public static final RequestPriority MAX         = new RequestPriority(MAX_LEVEL);
    public static final RequestPriority NORMAL      = new RequestPriority(NORMAL_LEVEL);
    public static final RequestPriority MIN         = new RequestPriority(MIN_LEVEL);

    /**
     * Only 10, 5 and 1 are accepted; any other level, such as 7 or 0, throws
     * IndexOutOfBoundsException.
     */
    public static final RequestPriority fromLevel(int level)
    {
        switch(level)
        {
        case MAX_LEVEL:
            return MAX;
        case NORMAL_LEVEL:
            return NORMAL;
        case MIN_LEVEL:
            return MIN;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    private RequestPriority(int level)
    {
        m_Level = level;
    }

    @Override
    public String toString()
    {
        switch(m_Level)
        {
            case MAX_LEVEL:
                return "Max";
            case NORMAL_LEVEL:
                return "Normal";
            case MIN_LEVEL:
                return "Min";
            default:
                return null;
        }
    }

    /**
     * Returns the raw level, the inverse of fromLevel for each of the three instances.
     */
    public int getLevel()
    {
        return m_Level;
    }

    /*members*/
    private int m_Level = NORMAL_LEVEL;
}
;
