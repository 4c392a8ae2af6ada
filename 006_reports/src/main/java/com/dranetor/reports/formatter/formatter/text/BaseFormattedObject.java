/*
 * Answers object-info and object-contents queries about one formatted object. Geometry and the
 * closed or suppressed state are read live from the wrapped FormattedObject. Location, initial
 * location and a stored size are kept as fields that callers can replace. getObjectContents
 * returns this same object, first building contents when it is an AdapterBase. Child counts come
 * from sorted maps that subclasses can fill, and the base container and adornment queries return
 * empty results.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.priterio.sdk.enums.LineStyle;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.GridContainer;

import java.awt.Color;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Wraps a FormattedObject as IFCMObjectInfo and IFCMObjectContents; cloneable.
 */
class BaseFormattedObject implements Cloneable, IFCMObjectInfo, IFCMObjectContents
{
    /**
     * Child maps keyed by order, key and index. getChildCount and getOrderCount both report the
     * order map; getIndexedCount and getColumnSpan report the index map.
     */
    protected SortedMap childrenByOrder = new TreeMap();
    protected SortedMap childrenByKey = new TreeMap();
    protected SortedMap childrenByIndex = new TreeMap();
    protected SortedMap dupA = new TreeMap();
    protected int order = 0;
    protected int containerLevel = 1;
    protected int level = 0;
    protected int span = 1;
    boolean hidden = false;
    boolean newObject = true;
    TwipSize size;
    protected int rowSpan = 0;
    protected int startIndex = 0;
    protected int indent = 0;
    protected int alignment = 0;
    /**
     * Per-instance limit starting at 100, separate from the static defaultLimit that all instances
     * share.
     */
    protected int limit = 100;
    public static int defaultLimit = 1000;
    FormattedObject formattedObject;
    TwipPoint location;
    TwipPoint initialLocation;
    boolean tryFlag;
    boolean nullFlag;
    protected final ILoggerService logger;

    /**
     * The logger must not be null. formatstate is read only when debug logging is on, but
     * getLocation later reads it, so it must not be null either. A null formattedobject leaves the
     * stored size at TwipSize.ZERO_SIZE.
     */
    BaseFormattedObject(FormattedObject formattedobject, TwipPoint formatstate, ILoggerService iloggerservice)
    {
        // Defaults are assigned first, then the locations and the wrapped object are overwritten
        // from the arguments, so both locations start as the same point.
        size = TwipSize.ZERO_SIZE;
        location = TwipPoint.ZERO_POSITION;
        initialLocation = TwipPoint.ZERO_POSITION;
        tryFlag = true;
        nullFlag = true;
        location = formatstate;
        initialLocation = formatstate;
        formattedObject = formattedobject;
        if (formattedobject != null)
        {
            size = formattedobject.getSize();
        }
        logger = iloggerservice;
        // The message is built only when debug logging is on, and the logger's shared buffer is
        // cleared before reuse.
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM object info: position: x = ").append(formatstate.x).append(", y = ").append(formatstate.y));
        }
    }

    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies every field by reference. The locations and stored size are then
        // replaced by new objects with the same values, so the clone does not share them, while
        // the child maps stay shared with the original.
        BaseFormattedObject baseformattedobject = (BaseFormattedObject)super.clone();
        baseformattedobject.childrenByKey = childrenByKey;
        baseformattedobject.dupA = childrenByKey;
        baseformattedobject.order = order;
        baseformattedobject.containerLevel = containerLevel;
        baseformattedobject.level = level;
        baseformattedobject.span = span;
        baseformattedobject.formattedObject = formattedObject;
        baseformattedobject.initialLocation = new TwipPoint(initialLocation.x, initialLocation.y);
        baseformattedobject.location = new TwipPoint(location.x, location.y);
        baseformattedobject.size = new TwipSize(size.cx, size.cy);
        return baseformattedobject;
    }

    public void setTryFlag(boolean flag)
    {
        tryFlag = flag;
    }

    public boolean isFormattable()
    {
        return false;
    }

    public IFCMObjectContents getObjectContents()
    {
        // For an AdapterBase, contents are rebuilt from the wrapped object on every call. That
        // object must then be a GridContainer, or the cast throws ClassCastException.
        if (this instanceof AdapterBase)
        {
            ((AdapterBase)this).buildContents((GridContainer)formattedObject);
        }
        return this;
    }

    public String getObjectName()
    {
        // This getter and the others that read formattedObject throw NullPointerException when the
        // object was built with a null formattedobject.
        return formattedObject.getName();
    }

    public int getRowSpan()
    {
        return rowSpan;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public int getAlignment()
    {
        return alignment;
    }

    public FormattedObjectType getObjectType()
    {
        return FormattedObjectType.unknown;
    }

    public TwipPoint getLocation()
    {
        // Returns a new point with the current coordinates, whereas getInitialLocation returns the
        // stored point itself.
        int k = location.x;
        int j = location.y;
        return new TwipPoint(k, j);
    }

    public TwipPoint getInitialLocation()
    {
        return initialLocation;
    }

    public void setLocation(TwipPoint formatstate)
    {
        location = formatstate;
    }

    public TwipSize getSize()
    {
        // Reads the wrapped object's size now. getStoredSize instead returns the value taken at
        // construction or set by setStoredSize.
        return formattedObject.getSize();
    }

    public TwipSize getStoredSize()
    {
        return size;
    }

    public void setStoredSize(TwipSize size1)
    {
        size = size1;
    }

    public TwipSize getFullSize()
    {
        return formattedObject.getFullSize();
    }

    public IFCMObjectInfo getContainedObjectByIndex(int i)
    {
        return null;
    }

    public int getContainedObjectCount()
    {
        return 0;
    }

    public int getContainerLevelObjectCount()
    {
        return 0;
    }

    public IFCMObjectInfo getContainerLevelObjectByIndex(int i)
    {
        return null;
    }

    public IFCMObjectInfo getObjectInfo()
    {
        return this;
    }

    public int getChildCount()
    {
        return childrenByOrder.size();
    }

    public int getIndexedCount()
    {
        return childrenByIndex.size();
    }

    public int getOrderCount()
    {
        return childrenByOrder.size();
    }

    public int getColumnSpan()
    {
        return childrenByIndex.size();
    }

    public Color getBackgroundColour()
    {
        // Returns null when the wrapped object has no border; otherwise returns the border's
        // background colour.
        if (formattedObject.getBorder() != null)
        {
            return formattedObject.getBorder().getBackgroundColor();
        } else
        {
            return null;
        }
    }

    public IFCMAdornments getAdornments()
    {
        return null;
    }

    public void setNewObject(boolean flag)
    {
        newObject = flag;
    }

    public boolean isClosedAtTop()
    {
        return formattedObject.isClosedAtTop();
    }

    public boolean isClosedAtBottom()
    {
        return formattedObject.isClosedAtBottom();
    }

    public boolean isClosedAtLeft()
    {
        return formattedObject.isClosedAtLeft();
    }

    public boolean isClosedAtRight()
    {
        return formattedObject.isClosedAtRight();
    }

    public boolean isSuppressed()
    {
        return formattedObject.isSuppressed();
    }

    /**
     * Moves the location left and up by the space the left and top border lines take.
     * getAdornments returns null in this class, so the location comes back unchanged unless a
     * subclass supplies adornments.
     */
    public TwipPoint getFullRectLocation()
    {
        TwipPoint formatstate = getLocation();
        IFCMAdornments ifcmadornments = getAdornments();
        if (null == ifcmadornments)
        {
            return formatstate;
        }
        LineStyle textorientation = ifcmadornments.getLeftLineStyle();
        LineStyle textorientation1 = ifcmadornments.getTopLineStyle();
        // With neither a left line nor a top line, there is nothing to subtract.
        if (textorientation == LineStyle.noLine && textorientation1 == LineStyle.noLine)
        {
            return formatstate;
        }
        int k = formatstate.x;
        int j = formatstate.y;
        // Example: a single left line with gap 20 and width 15 moves x from 1000 to 965. A double
        // top line with gap 20, width 15 and spacing 10 moves y from 500 to 440. Dash and dot
        // lines subtract only the gap, and other styles subtract nothing.
        if (LineStyle.singleLine == textorientation)
        {
            k -= ifcmadornments.getLineGap();
            k -= ifcmadornments.getLineWidth();
        } else
        if (LineStyle.doubleLine == textorientation)
        {
            k -= ifcmadornments.getLineGap();
            k -= 2 * ifcmadornments.getLineWidth();
            k -= ifcmadornments.getLineSpacing();
        } else
        if (LineStyle.dashLine == textorientation || LineStyle.dotLine == textorientation)
        {
            k -= ifcmadornments.getLineGap();
        }
        if (LineStyle.singleLine == textorientation1)
        {
            j -= ifcmadornments.getLineGap();
            j -= ifcmadornments.getLineWidth();
        } else
        if (LineStyle.doubleLine == textorientation1)
        {
            j -= ifcmadornments.getLineGap();
            j -= 2 * ifcmadornments.getLineWidth();
            j -= ifcmadornments.getLineSpacing();
        } else
        if (LineStyle.dashLine == textorientation1 || LineStyle.dotLine == textorientation1)
        {
            j -= ifcmadornments.getLineGap();
        }
        return new TwipPoint(k, j);
    }
}
