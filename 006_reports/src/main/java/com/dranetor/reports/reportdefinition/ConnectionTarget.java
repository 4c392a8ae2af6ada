/*
 * Defines the shared state and behaviour of a positioned report object: a container reference that
 * ties it to a section and an offset, a size, margins, format options, adornment properties,
 * layout info, hyperlink data and a list of GridFrame children. The geometry getters combine the
 * container offset with the stored size, and the adjusted bounds pass that rectangle through the
 * adornment properties. There are two persistence paths. writeObject/readObject and
 * writeFormatData/readFormatData use archive records, while writeBinary pairs with
 * loadFromReader/loadFields on a flat stream. Each reader must consume fields in exactly the order
 * its writer stores them. createFromReader looks at the type of the next record and hands it to a
 * concrete loader.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 报表对象的抽象基类
 */
public abstract class ConnectionTarget extends com.dranetor.reports.common.ReportObjectBase
{

    /**
	 * 日志
	 */
    private static final Logger log = Logger
            .getLogger("com.dranetor.reports.reportdefinition.reportobject");

    /**
     * containerRef
     */
    FormatAdapter containerRef = null;

    /**
     * 集合children
     */
    List children = new ArrayList();

    /**
     * 屏幕显示名称tooltip
     */
    String tooltip = "";

    /**
     * 　extraFlag1
     */
    int extraFlag1 = 0;

    /**
     * 　extraFlag2
     */
    int extraFlag2 = 0;

    /**
     * hyperlink地址
     */
    String hyperlink = "";

    /**
     * 位置position
     */
    com.dranetor.reports.common.TwipSize position = com.dranetor.reports.common.TwipSize.ZERO_SIZE;

    /**
     * 边距 alignment
     */
    com.dranetor.reports.common.Margins alignment = com.dranetor.reports.common.Margins.NONE;

    /**
     * 格局objectFormat
     */
    FormatOptions objectFormat = null;

    /**
     * 格局Properties formatProps
     */
    AdornmentProperties formatProps = null;

    /**
     * 布局信息
     */
    TaggedItemList layoutInfo = null;

    /**
     * 链接属性hyperlinkSpec
     */
    ObjectLinkProperties hyperlinkSpec = null;

    /**
     * 名称overrideName
     */
    private String overrideName = null;

    /**
     * 是否支持
     * @return 
     */
    static boolean isSupported()
    {
        // Returns a fixed answer for the whole class; no instance state is consulted.
        return false;
    }

    /**
     * 报表内容　getReport().getReportRoot()
     * @return 
     */
    Engine getReportContext()
    {
        // Reaches the engine through the section's report, so it throws when the object has no
        // section and getReport returns null.
        return getReport().getReportRoot();
    }

    /**
     * 初始化布局信息
     */
    private ConnectionTarget()
    {
        // Every constructor path runs this first, so layoutInfo exists and is disabled before the
        // container and formats are set up.
        initLayoutInfo();
    }

    /**
     * 构造器
     * @param reportobjectholder 
     */
    ConnectionTarget(ReportObjectHolder reportobjectholder)
    {
        // Passing null for both formats makes the main constructor create default FormatOptions
        // and AdornmentProperties.
        this(reportobjectholder, null, null);
    }

    /**
     * 构造器
     * @param reportobjectholder 
     * @param _objectformat 
     * @param _formatprops 
     */
    ConnectionTarget(ReportObjectHolder reportobjectholder, FormatOptions _objectformat, com.dranetor.reports.reportdefinition.AdornmentProperties _formatprops)
    {
        // Delegating here fixes the order: layout info first, then the container reference and the
        // two format objects.
        this();
        // The container reference starts at the zero offset inside the given holder;
        // setContainerPosition or setLayoutBounds places the object later.
        containerRef = FormatAdapter.create(reportobjectholder,
                com.dranetor.reports.common.TwipPoint.ZERO_POSITION);
        // A new FormatOptions is built from the argument instead of storing the argument itself;
        // null yields a default instance.
        if (_objectformat == null)
            objectFormat = new FormatOptions();
        else
            objectFormat = new FormatOptions(_objectformat);
        // The adornment properties follow the same rule: a new instance either way, with defaults
        // for null.
        if (_formatprops == null)
            formatProps = new AdornmentProperties();
        else
            formatProps = new AdornmentProperties(_formatprops);
    }

    /**
     * 重置
     */
    public void reset()
    {
        // The removal event goes out first, while the children, container and formats are still
        // populated.
        fireEvent(com.dranetor.reports.common.ObjectKey.OBJECT_REMOVED);
        // Walking from the last index down keeps the remaining indices valid even if detach
        // removes the frame from this list; with 3 children it detaches indices 2, 1, then 0.
        for (int i = children.size(); i >= 1; i--)
        {
            GridFrame gridframe = (GridFrame) children.get(i - 1);
            gridframe.detach();
        }

        // The list is cleared explicitly afterwards, so no entry survives even if detach left it
        // in place.
        children.clear();
        containerRef = null;
        objectFormat = null;
        formatProps = null;
        layoutInfo = null;
        // Going through setHyperlink resets the current link spec before dropping it, which a
        // plain null assignment would skip.
        setHyperlink(null);
        // Base class cleanup runs last, after this class has released its own references.
        super.reset();
    }

    /**
     * 容器引用: containerRef
     * @return 
     */
    FormatAdapter getContainerRef()
    {
        return containerRef;
    }

    /**
     * 设置容器 containerRef
     * @param container 
     */
    void setContainerRef(FormatAdapter container)
    {
        // Replaces the reference outright; the previous adapter is not told about the change.
        containerRef = container;
    }

    /**
     * 是否可增值:true
     * @return 
     */
    boolean canGrow()
    {
        return true;
    }

    /**
     * 是否字段: false
     * @return 
     */
    public boolean isField()
    {
        // These predicates return fixed answers here; getXmlElementName, getUnformattedName,
        // updateDisplayName, needsSpecialLayout and hasCustomFormatting branch on them, so
        // overriding one changes naming, layout and formatting decisions.
        return false;
    }

    /**
     * 是否段节链接: false
     * @return 
     */
    public boolean isSectionLink()
    {
        return false;
    }

    /**
     * 是否文本对象: false
     * @return 
     */
    public boolean isTextObject()
    {
        return false;
    }

    /**
     * 是否可伸缩/刚适 : false
     * @return 
     */
    boolean isFlexible()
    {
        return false;
    }

    /**
     * 是否嵌列: false
     * @return 
     */
    public boolean isInline()
    {
        return false;
    }

    /**
     * 是否线条: false
     * @return 
     */
    public boolean isLine()
    {
        return false;
    }

    /**
     * 是否盒盖: false
     * @return 
     */
    public boolean isBox()
    {
        return false;
    }

    /**
     * 是否OLE: false
     * @return 
     */
    public boolean isOle()
    {
        return false;
    }

    /**
     * 是否子报表: false
     * @return 
     */
    public boolean isSubreport()
    {
        return false;
    }

    /**
     * 是否多列: false
     * @return 
     */
    public boolean isMultiColumn()
    {
        return false;
    }

    /**
     * 是否显示值固定: false
     * @return 
     */
    public boolean isFixedSize()
    {
        return false;
    }

    /**
     * 是否CROSSTAB: false
     * @return 
     */
    public boolean isCrossTab()
    {
        return false;
    }

    /**
     * 是否是OLAP: false
     * @return 
     */
    public boolean isOlap()
    {
        return false;
    }

    /**
     * 是否可容器: false
     * @return 
     */
    public boolean isContainer()
    {
        return false;
    }

    /**
     * 是否在嵌入容器中: containerRef.isEmpty()
     * @return 
     */
    public boolean hasEmbeddedContainer()
    {
        // With no container this answers false; otherwise it reports the adapter's isEmpty state,
        // which getObjectContainer treats as the GroupFormat case.
        if (containerRef == null)
            return false;
        return containerRef.isEmpty();
    }

    /**
     * 是否渲染: false
     * @return 
     */
    public boolean isInterpolated()
    {
        return false;
    }

    /**
     * 是否图表: false
     * @return 
     */
    public boolean isChart()
    {
        return false;
    }

    /**
     * 是否地图: false
     * @return 
     */
    public boolean isMap()
    {
        return false;
    }

    /**
     * 是否有曲节: false
     * @return 
     */
    public boolean isPictureLike()
    {
        return false;
    }

    /**
     * 是否条型码: false
     * @return 
     */
    public boolean isBarcode()
    {
        return false;
    }

    /**
     * 看是否有客户化格式　formatOption.readOnly
     * @return 
     */
    public boolean hasCustomFormat()
    {
        // Reports the read-only flag of the format options, which setFormatFlag sets; it throws
        // once reset has cleared objectFormat.
        return objectFormat.isReadOnly();
    }

    /**
     * 是否是交互的: 区段被隐藏或限制
     * @return 
     */
    boolean isInteractive()
    {
        // Answers true when the owning section is suppressed or hidden; a null section from
        // getSection is dereferenced, so the object must be attached.
        Formatting formatting = getSection();
        if(formatting.isSuppressed() || formatting.isHidden())
        	return true;
        else 
        	return false;
    }

    /**
     * 是否使用客户布局格式: getReport().hasPendingChanges()
     * @return 
     */
    boolean usesCustomLayout()
    {
        // Delegates to the report's pending-changes flag, so this also needs an attached section.
        return getReport().hasPendingChanges();
    }

    /**
     * 设置readonly
     * @param flag 
     */
    public void setFormatFlag(boolean flag)
    {
        // The object returned by withReadOnly replaces the field, so callers must read
        // getObjectFormat again after this call.
        objectFormat = objectFormat.withReadOnly(flag);
    }

    /**
     * 区段所属的报表
     * @return
     */
    public ReportDocument getReport()
    {
        Formatting formatting = getSection();
        // Null when there is no container or the container has no section; many methods here
        // dereference the result without checking it.
        return formatting != null
        ?  formatting.getReport() : null;
    }

    /**
     * 指定locale与key返回字符串取源
     * @param s key
     * @return 指定locale指字符串
     */
    protected String getResourceString(String s)
    {
        // Looks up the key under the report's locale, so it fails when no report is reachable.
        return ReportDefinitionResources.loadString(getReport().getLocale(), s);
    }

    /**
     * 区段 containerRef.getSection()
     * @return 
     */
    public Formatting getSection()
    {
        return containerRef == null ? null : containerRef.getSection();
    }

    /**
     * 设置区段
     * @param section 
     */
    void attachToSection(Formatting section)
    {
        // Needs containerRef, which the constructors and loadFields create; after reset the field
        // is null and this call throws.
        containerRef.setSection(section);
    }

    /**
     * 是否总指定一个容器: containerRef.isLocked()
     * @return 
     */
    public boolean isInSectionContainer()
    {
        if (containerRef == null)
            return false;
        // A locked adapter is the PositionRef case in getObjectContainer.
        return containerRef.isLocked();
    }

    /**
     * 对象容器　
     * * isInSectionContainer(): ((PositionRef)containerRef).getContainer();
     * * hasEmbeddedContainer(): ((GroupFormat)containerRef).getOwnerObject();
     * @return
     */
    public com.dranetor.reports.reportdefinition.ReportGridBase getObjectContainer()
    {
        // The assertion requires one of the two container kinds; the locked check wins when both
        // hold, and null is returned only if neither does.
        com.dranetor.reports.common.diagnostics.Assertions.check(isInSectionContainer() || hasEmbeddedContainer());
        if (isInSectionContainer())
            return ((PositionRef) containerRef).getContainer();
        if (hasEmbeddedContainer())
            return ((GroupFormat) containerRef).getOwnerObject();
        else
            return null;
    }

    /**
     * 集合容器　children.size()
     * @return 
     */
    int getChildCount()
    {
        return children.size();
    }

    /**
     * GridFrame 容器 children.get(i)
     * @param i 
     * @return 
     */
    GridFrame getChild(int i)
    {
        // Casts the stored element, so an entry that is not a GridFrame raises ClassCastException.
        return (GridFrame) children.get(i);
    }

    /**
     * 添加GridFrame容器
     * @param gridframe 
     */
    void addChild(GridFrame gridframe)
    {
        // There is no duplicate check: adding the same frame twice stores it twice, and reset then
        // detaches it twice.
        children.add(gridframe);
    }

    /**
     * 在blockBase的子项中查找属于本对象的GridFrame
     * @param blockbase 
     * @return 
     */
    GridFrame findOwnObject(BlockBase blockbase)
    {
        // Scans the other block's children, not this object's list, and compares targets by
        // identity; the first match wins and null means none was found.
        int i = blockbase.getChildCount();
        for (int j = 0; j < i; j++)
        {
            GridFrame gridframe = blockbase.getChild(j);
            if (gridframe.getTarget() == this)
                return gridframe;
        }

        return null;
    }

    /**
     * 容器位置(containerRef == null 时为原点)
     * @return  containerRef.getOffset()
     */
    public com.dranetor.reports.common.TwipPoint getContainerPosition()
    {
        // An unattached object reports the zero point rather than null, so getLayoutBounds and
        // getContainerX/Y work before placement.
        return containerRef == null ? com.dranetor.reports.common.TwipPoint.ZERO_POSITION
                : containerRef.getOffset();
    }

    /**
     * 设置容记位置 containerRef.setOffset(n)
     * @param n 
     */
    public void setContainerPosition(com.dranetor.reports.common.TwipPoint n)
    {
        // Unlike the getter, this dereferences the container reference and fails without one.
        containerRef.setOffset(n);
    }

    /**
     * 显示值 position
     * @return 
     */
    public com.dranetor.reports.common.TwipSize getPosition()
    {
        // The field named position holds a TwipSize, that is a width and a height; the location
        // lives in the container offset.
        return position;
    }

    /**
     * 设定显示值 position
     * @param size 
     */
    void setPosition(com.dranetor.reports.common.TwipSize size)
    {
        position = size;
    }

    /**
     * Layout bounds
     * @return 
     */
    public com.dranetor.reports.common.TwipRect getLayoutBounds()
    {
        // The origin comes from the container offset and the size from position: offset (720, 360)
        // with size 1440 x 288 gives a rectangle at 720, 360 that is 1440 wide and 288 high.
        return new com.dranetor.reports.common.TwipRect(getContainerPosition(), getPosition());
    }

    /**
     * 设置Layout　bounds
     * @param layout 
     */
    void setLayoutBounds(com.dranetor.reports.common.TwipRect layout)
    {
        // The origin goes to the container first, so this needs containerRef; the size then
        // replaces position.
        setContainerPosition(layout.getOrigin());
        setPosition(layout.getSize());
    }

    /**
     * 未设置的坐标值: Int的最小值
     * @return 
     */
    int getUnsetCoordinate()
    {
        // Integer.MIN_VALUE marks an unset coordinate; getAdjustedX, getAdjustedY and
        // getEffectiveLevel test for or return the same sentinel.
        return 0x80000000;
    }

    /**
     * adjusted bounds
     * @return 为空: layout bounds
     */
    public com.dranetor.reports.common.TwipRect getAdjustedBounds()
    {
        // Without adornment properties the plain layout rectangle is returned unchanged.
        if (formatProps == null)
            return getLayoutBounds();
        com.dranetor.reports.common.TwipRect layout = new com.dranetor.reports.common.TwipRect(getContainerPosition(), getPosition());
        // The adornment properties compute the adjusted rectangle from a freshly built layout
        // rectangle.
        return formatProps.adjustRect(layout);
    }

    /**
     * 显示　X点　adjusted Bounds
     * @return 
     */
    public int getAdjustedX()
    {
        com.dranetor.reports.common.TwipRect adjusted = this.getAdjustedBounds();
        // A null adjusted rectangle maps to the Integer.MIN_VALUE sentinel instead of throwing.
        return adjusted == null ? 0x80000000 : adjusted.getX();
    }

    /**
     * 　adjusted bounds 显示　Y坐标
     * @return 
     */
    public int getAdjustedY()
    {
        com.dranetor.reports.common.TwipRect adjusted = this.getAdjustedBounds();
        // The vertical coordinate follows the same sentinel rule as getAdjustedX.
        return adjusted == null ? 0x80000000 : adjusted.getY();
    }

    /**
     * 显示值级Level　位置Y
     * @return
     */
    public int getEffectiveLevel()
    {
        // In this class getUnsetCoordinate yields the sentinel, so the result comes from
        // getPositionY, which is the stored height.
        int i = getUnsetCoordinate();
        if (i == 0x80000000)
            i = getPositionY();
        return i;
    }

    /**
     * 显示值 Y
     * @return 
     */
    public int getPositionY()
    {
        // Despite the name, the value is the height component of position.
        return position.getHeight();
    }

    /**
     * 显示值Y
     * @param i 
     */
    void setPositionY(int i)
    {
        // Builds a new TwipSize that keeps the width: 1440 x 288 with i = 576 becomes 1440 x 576.
        position = new com.dranetor.reports.common.TwipSize(position.getWidth(), i);
    }

    /**
     * 　显示值X
     * @return 
     */
    public int getPositionX()
    {
        // Returns the width component of position.
        return position.getWidth();
    }

    /**
     * 显示值X
     * @param i 
     */
    void setPositionX(int i)
    {
        // Keeps the height and replaces the width in a new TwipSize.
        position = new com.dranetor.reports.common.TwipSize(i, position.getHeight());
    }

    /**
     * 设置容器 containerRef　x值
     * @param x x
     */
    void setContainerX(int x)
    {
    	// For a missing or GroupFormat container the assertion is called with false and the offset
    	// is left untouched; otherwise only x changes, and y is kept from the current offset.
    	if(containerRef == null || containerRef instanceof GroupFormat)
    		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "containerRef == null || (containerRef instanceof GridSectionHeadingContainerRef)");
    	else
    		containerRef.setOffset(new com.dranetor.reports.common.TwipPoint(x, this.containerRef.getY()));
    }

    /**
     * 设置容器　containerRef　y值
     * @param y Y
     */
    void setContainerY(int y)
    {
    	// Mirrors setContainerX: only y changes, x is kept, and the same container kinds are
    	// refused.
    	if(containerRef == null || containerRef instanceof GroupFormat)
    		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "containerRef == null || (containerRef instanceof GridSectionHeadingContainerRef)");
    	else
    		containerRef.setOffset(new com.dranetor.reports.common.TwipPoint(containerRef.getX(), y));
    }

    /**
     * 默认显示值　Size.EMPTY
     * @return
     */
    com.dranetor.reports.common.TwipSize getDefaultPosition()
    {
        return com.dranetor.reports.common.TwipSize.ZERO_SIZE;
    }

    /**
     * 容器x位置 getContainerPosition().x
     * @return
     */
    public int getContainerX()
    {
        // Reads the x field of getContainerPosition, so it yields 0 when there is no container.
        return getContainerPosition().x;
    }

    /**
     * 容器Y位置 
     * @return
     */
    public int getContainerY()
    {
        return getContainerPosition().y;
    }

    /**
     * 边距 alignment
     * @return 
     */
    public com.dranetor.reports.common.Margins getHorizontalAlignment()
    {
        return alignment;
    }

    /**
     * alignment.getLeft()
     * @return 
     */
    public int getAlignmentCode()
    {
        return alignment.getLeft();
    }

    /**
     * alignment.getTop()
     * @return
     */
    public int getAlignmentFlags1()
    {
        return alignment.getTop();
    }

    /**
     * alignment.getRight() 
     * @return
     */
    public int getAlignmentFlags2()
    {
        return alignment.getRight();
    }

    /**
     * alignment.getBottom()
     * @return
     */
    public int getAlignmentFlags3()
    {
        return alignment.getBottom();
    }

    /**
     * 设置边距　alignment
     * @param _alignment 
     */
    void setAlignment(com.dranetor.reports.common.Margins _alignment)
    {
        alignment = _alignment;
    }

    /**
     * 左边距(layout bounds).getLeft() - getAdjustedBounds().getLeft()
     * @return
     */
    int getOffsetLeft()
    {
        com.dranetor.reports.common.TwipRect layout = this.getLayoutBounds();
        com.dranetor.reports.common.TwipRect adjusted = this.getAdjustedBounds();
        // Positive when the adornment widens the rectangle to the left: a layout left of 100 and
        // an adjusted left of 80 give 20. It is zero when formatProps is null, because both
        // rectangles are then equal.
        return layout.getLeft() - adjusted.getLeft();
    }

    /**
     * 上边距(layout bounds).getTop() - getAdjustedBounds().getTop()
     * @return
     */
    int getOffsetTop()
    {
        com.dranetor.reports.common.TwipRect layout = this.getLayoutBounds();
        com.dranetor.reports.common.TwipRect adjusted = this.getAdjustedBounds();
        // The same subtraction for the top edge, layout minus adjusted.
        return layout.getTop() - adjusted.getTop();
    }

    /**
     * 右边距(layout bounds).getRight() - getAdjustedBounds().getRight()
     * @return
     */
    int getOffsetRight()
    {
        com.dranetor.reports.common.TwipRect layout = this.getLayoutBounds();
        com.dranetor.reports.common.TwipRect adjusted = this.getAdjustedBounds();
        // For the right edge the result is layout right minus adjusted right, so an adjusted
        // rectangle that grows to the right gives a negative value.
        return layout.getRight() - adjusted.getRight();
    }

    /**
     * 下边距(layout bounds).getBottom() - getAdjustedBounds().getBottom()
     * @return
     */
    int getOffsetBottom()
    {
        com.dranetor.reports.common.TwipRect layout = this.getLayoutBounds();
        com.dranetor.reports.common.TwipRect adjusted = this.getAdjustedBounds();
        // For the bottom edge the result is layout minus adjusted, so growth downwards gives a
        // negative number.
        return layout.getBottom() - adjusted.getBottom();
    }

    /**
     * formatProps.getInsets()
     * formatProps 为空时返回 Margins.NONE
     * @return
     */
    public com.dranetor.reports.common.Margins getFormatAlignment()
    {
        // Missing adornment properties fall back to Margins.NONE instead of null.
        if (formatProps == null)
            return com.dranetor.reports.common.Margins.NONE;
        else
            return formatProps.getInsets();
    }

    /**
     * 是否有文本内客:如果连接文本(Hyperlink text)或连接文本格式(Hyperlink TextFormula)非空
     * @return 
     */
    boolean hasTextContent()
    {
        String hyperLinkText = objectFormat.getHyperlinkText();
        
        // A non-empty static link text answers at once; the formula is checked only otherwise.
        if ((hyperLinkText != null && hyperLinkText.length() > 0))
            return true;
        
        // The formula counts only when BoxElement.isNullOrInvalid reports it as neither null nor
        // invalid.
        return !BoxElement.isNullOrInvalid(objectFormat.getHyperlinkTextFormula());
    }

    /**
     * 读格属性 objectFormat
     * @return 
     */
    public FormatOptions getObjectFormat()
    {
        return objectFormat;
    }

    /**
     * 设置格属性 objectFormat
     * @param _objectformat 
     */
    void setObjectFormat(FormatOptions _objectformat)
    {
        // Null is refused here; among the methods shown, only reset clears objectFormat.
        com.dranetor.reports.common.diagnostics.Assertions.check(_objectformat != null);
        objectFormat = _objectformat;
    }

    /**
     * 格属性参数 formatProps(Properties)
     * @return 
     */
    public AdornmentProperties getFormatProps()
    {
        return formatProps;
    }

    /**
     * 设置格属性: formatProps
     * @param _formatprops 
     */
    void setFormatProps(AdornmentProperties _formatprops)
    {
        // The adornment properties have the same non-null rule.
        com.dranetor.reports.common.diagnostics.Assertions.check(_formatprops != null);
        formatProps = _formatprops;
    }

    /**
     * 设置背景色(此处不做处理)
     * @param c 
     */
    void setBackgroundColor(Color c)
    {
    }

    /**
     * 设置字体颜色 FontColourProperties
     * @param objectproperties 
     */
    void setFontColourProperties(FontColourProperties objectproperties)
    {
        // Calls the assertion with false and stores nothing; the matching getter below is
        // abstract.
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "Setting FontColourProperties to " + toString());
    }

    /**
     * 取字体颜色 FontColourProperties
     * @return 
     */
    public abstract FontColourProperties getFontColourProperties();

    /**
     * 版面布局
     * @return 
     */
    com.dranetor.reports.common.LayoutSettings getLayoutSettings()
    {
        return null;
    }

    /**
     * 字点定　null
     * @return 
     */
    public FieldDefinition getFieldDefinition()
    {
        return null;
    }

    /**
     * 收集 objectFormat、formatProps 与非空 hyperlinkSpec 的依赖项
     * @param iflagsetlite 
     * @param dependencycollector 
     */
    public void collectDependencies(Set iflagsetlite, DependencyCollector dependencycollector)
    {
        // Each part adds its dependencies to the shared set; null parts are skipped, and an empty
        // link spec contributes nothing.
        if (objectFormat != null)
            objectFormat.collectDependencies(iflagsetlite, dependencycollector);
        if (formatProps != null)
            formatProps.collectDependencies(iflagsetlite, dependencycollector);
        if ((hyperlinkSpec != null) && (!hyperlinkSpec.isEmpty()))
            hyperlinkSpec.collectDependencies(iflagsetlite, dependencycollector);
    }

    /**
     * 重置hyperlinkSpec
     */
    void clearHyperlinkCache()
    {
        // Does nothing when no link spec is set.
        if (hyperlinkSpec != null)
            hyperlinkSpec.refreshProperties();
    }

    /**
     * 写(writeObject): 位置、边距、基类数据、布局信息、链接属性、tooltip、标志与hyperlink
     * @param binarywriter 
     * @param context 
     * @throws com.dranetor.reports.common.ReportException 
     * @throws com.dranetor.reports.common.archive.ArchiveException 
     */
    void writeObject(com.dranetor.reports.common.archive.ITslvOutputRecordArchive binarywriter, ReportDocument context)
            throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        // Opens the record whose fields readObject reads back in the order written below.
        binarywriter.startRecord(158, 1792, 4);
        binarywriter.storeInt32(position.getWidth());
        binarywriter.storeInt32(position.getHeight());
        // Margins are stored as a bounds rectangle, which readObject turns back into margins with
        // Margins.fromBounds.
        com.dranetor.reports.common.Margins.toBounds(alignment).write(binarywriter);
        super.writeStream(binarywriter);
        // A placeholder integer that readObject reads and discards.
        binarywriter.storeInt32(-1);
        // Requires a non-null layoutInfo, which holds after construction but not after reset.
        layoutInfo.writeXml(binarywriter);

        //Property ObjectLink
        ObjectLinkProperties.write(binarywriter, hyperlinkSpec);
        // The tooltip and the two flags form one group, which readObject reads together when bytes
        // remain.
        binarywriter.storeString(tooltip);
        binarywriter.storeInt32(extraFlag1);
        binarywriter.storeInt32(extraFlag2);
        binarywriter.storeString(hyperlink);
        // readObject ends with skipRestOfRecord, so any bytes after the hyperlink are tolerated on
        // reading.
        binarywriter.endRecord();
    }

    /**
     * 　读: 位置(取绝对值)、边距、基类数据，之后按剩余数据读取布局信息、链接属性、tooltip、标志与hyperlink
     * @param binaryreader 
     * @param context 
     * @throws com.dranetor.reports.common.ReportException 
     * @throws com.dranetor.reports.common.archive.ArchiveException 
     */
    void readObject(com.dranetor.reports.common.archive.ITslvInputRecordArchive binaryreader, ReportDocument context)
            throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        binaryreader.loadRecord(158, 1792, 101);
        // Width and height are read in the order writeObject stores them.
        int x = binaryreader.loadInt32();
        int y = binaryreader.loadInt32();
        // Negative sizes are flipped, so a stored -1440 becomes 1440; Integer.MIN_VALUE stays
        // negative because negating it overflows.
        if (x < 0)
            x = -x;
        if (y < 0)
            y = -y;
        position = new com.dranetor.reports.common.TwipSize(x, y);
        alignment = com.dranetor.reports.common.Margins.fromBounds(com.dranetor.reports.common.TwipRect.Load(binaryreader));
        // The base class reads its part with the report root as context, so context must be
        // non-null.
        super.readStream(binaryreader, context.getReportRoot());
        if (log.isDebugEnabled())
        {
            StringBuffer sbuf = new StringBuffer("# Loading ");
            sbuf.append(getObjectName());
            log.debug(sbuf.toString());
        }
        // Discards the placeholder written as -1. Everything after it is optional: each part is
        // read only while the record still has bytes, so a shorter record leaves the later fields
        // at their current values.
        binaryreader.loadInt32();

        // Layout Info
        if (binaryreader.getNBytesLeftInRecord() > 0)
            layoutInfo.readXml(binaryreader);

        // hyperlink Spec
        if (binaryreader.getNBytesLeftInRecord() > 0)
            hyperlinkSpec = ObjectLinkProperties.read(binaryreader, context, this);

        // The tooltip and both flags are read as a group; once the tooltip is present, the
        // assertions require the two integers to follow.
        if (binaryreader.getNBytesLeftInRecord() > 0)
        {
            tooltip = binaryreader.loadString();
            com.dranetor.reports.common.diagnostics.Assertions.check(binaryreader.getNBytesLeftInRecord() > 0);
            extraFlag1 = binaryreader.loadInt32();
            com.dranetor.reports.common.diagnostics.Assertions.check(binaryreader.getNBytesLeftInRecord() > 0);
            extraFlag2 = binaryreader.loadInt32();
        }
        // The hyperlink string is the last optional field.
        if (binaryreader.getNBytesLeftInRecord() > 0)
            hyperlink = binaryreader.loadString();
        // Skips any bytes left in the record, so the next read starts at the following record.
        binaryreader.skipRestOfRecord();
    }

    /**
     * 按记录类型从reader读取报表对象
     * @param reportlayoutreader 
     * @param context 
     * @param reportobjectholder 
     * @return 
     * @throws com.dranetor.reports.common.ReportException 
     * @throws com.dranetor.reports.common.archive.ArchiveException 
     */
    static ConnectionTarget createFromReader(com.dranetor.reports.common.archive.ITslvInputRecordArchive reportlayoutreader, ReportDocument context,
            ReportObjectHolder reportobjectholder)
    throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        // Only the header of the next record is examined here; the type-specific loader then
        // receives the whole reader.
        com.dranetor.reports.common.archive.RecordInfo header = reportlayoutreader.peekHeader(new com.dranetor.reports.common.archive.RecordInfo());
        // Most loaders receive the holder cast to Formatting, so it must be a Formatting for those
        // types; types 165 and 159 take the holder as it is.
        switch (header.type)
        {
        case 163:
            return Section.readSection(reportlayoutreader, context, (Formatting) reportobjectholder);

        case 172:
            return BoxObject.loadBox(reportlayoutreader, context, (Formatting) reportobjectholder);

        case 170:
            return LineObject.load(reportlayoutreader, context, (Formatting) reportobjectholder);

        case 175:
            return EmbeddedPicture.readObject(reportlayoutreader, context, (Formatting) reportobjectholder);

        case 185:
            return CrossTabObject.readCrossTab(reportlayoutreader, context, (Formatting) reportobjectholder);

        case 187:
        case 351:
        case 353:
            // These three record types share the same report loader.
            return ReportOwner.readReport(reportlayoutreader, context, (Formatting) reportobjectholder);

        case 180:
            return LinkedObject.read(reportlayoutreader, context, (Formatting) reportobjectholder);

        case 165:
            return TextObject2.createFromReader(reportlayoutreader, context, reportobjectholder);

        case 177:
            return TextInsertFactory.load(reportlayoutreader, context, (Formatting) reportobjectholder);

        case 182:
            return SummaryFieldRef.read(reportlayoutreader, context, (Formatting) reportobjectholder);

        case 159:
            return FieldInsertFactory.createFromReader(reportlayoutreader, context, reportobjectholder);

        default:
            // An unknown type fails the assertion, then breaks out so that the ReportException
            // below is thrown.
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "Unexpected Report Object Type");
            break;
        }
        // Reached only from the default branch, because every case returns.
        throw new com.dranetor.reports.common.ReportException(ReportDefinitionResources.getFactory(), "UnexpectedReportObjectType");
    }

    /**
     * 写格式数据
     * @param binarywriter 
     * @param context 
     * @throws com.dranetor.reports.common.ReportException 
     * @throws com.dranetor.reports.common.archive.ArchiveException 
     */
    void writeFormatData(com.dranetor.reports.common.archive.ITslvOutputRecordArchive binarywriter, ReportDocument context) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        // The order is container adapter, format options, then adornment properties, and
        // readFormatData reads them back in the same order.
        containerRef.write(binarywriter);
        objectFormat.writeProperties(binarywriter, context);
        formatProps.writeAttributes(binarywriter, context);
    }

    /**
     * 读格式数据
     * @param reportlayoutreader 
     * @param context 
     * @param section 
     * @throws com.dranetor.reports.common.ReportException 
     * @throws com.dranetor.reports.common.archive.ArchiveException 
     */
    void readFormatData(com.dranetor.reports.common.archive.ITslvInputRecordArchive reportlayoutreader, ReportDocument context, Formatting section)
            throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        // Requires the adapter created by a constructor; the values read are copied into that
        // existing adapter rather than replacing it, so the object in containerRef stays the same.
        com.dranetor.reports.common.diagnostics.Assertions.check(containerRef != null);
        FormatAdapter newRef = FormatAdapter.read(reportlayoutreader);
        containerRef.copyFrom(newRef);
        // After copying, the adapter must point at the section this data is being read for.
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(((Object) (containerRef.getSection())).equals(section),
                "Failed Assert: containerRef.getSection().equals (section)");
        objectFormat = FormatOptions.parse(reportlayoutreader, context);
        // The newly parsed options and properties are bound to this object as their owner.
        objectFormat.setOwner(this);
        formatProps = AdornmentProperties.readFrom(reportlayoutreader, context);
        formatProps.setOwner(this);
    }

    /**
     * 当格式选项变化时
     */
    void onFormatChanged()
    {
    }

    /**
     * 集合递除(ReportObjectConnector)
     * @param reportobjectconnector 
     */
    void removeChild(ReportObjectConnector reportobjectconnector)
    {
        // Uses List.remove(Object), so the first element equal to the argument is removed and a
        // missing one is ignored.
        children.remove(reportobjectconnector);
    }

    /**
     * 适合合并false
     * @param reportobjectconnector 
     * @return 
     */
    boolean canMergeWith(ConnectionTarget reportobjectconnector)
    {
        return false;
    }

    /**
     * 否定可拆分:false
     * @param reportobjectconnector
     * @param spacingspec
     * @return 
     */
    boolean canSplitWith(ConnectionTarget reportobjectconnector, SpacingSpec spacingspec)
    {
        return false;
    }

    /**
     * 否定可拆分:null
     * @param spacingspec 
     * @return 
     */
    ConnectionTarget splitAt(SpacingSpec spacingspec)
    {
        return null;
    }

    /**
     * 可拆分:true
     * @return
     */
    boolean isSplittable()
    {
        return true;
    }

    /**
     * 布局前: onBeforeLayout()为空
     */
    void onBeforeLayout()
    {
    }

    /**
     * 布局后: onAfterLayout()为空
     */
    void onAfterLayout()
    {
    }

    /**
     * 形式设置expand = _flag
     * @param _flag 
     */
    void setFormatFlagAlt(boolean _flag)
    {
        // Assigns the result of withExpand back, like setFormatFlag; needsSpecialLayout later
        // reads isExpand from it.
        objectFormat = objectFormat.withExpand(_flag);
    }

    /**
     * 看是否有Custom 格式
     * * keepObjectTogether
     * * expand
     * * deltaWidthFormula
     * * FontColourProperties :BackgroundColor, ForegroundColor
     * @return 
     */
    boolean hasCustomFormatting()
    {
        ConditionFormula formula;
        // The checks run in order and stop at the first formula that is neither null nor invalid:
        // keep-together, expand, width delta, then the adornment formulas.
        formula = objectFormat.getKeepObjectTogetherFormula();
        if (!BoxElement.isNullOrInvalid(formula))
            return true;
        formula = objectFormat.getExpandFormula();
        if (!BoxElement.isNullOrInvalid(formula))
            return true;
        formula = objectFormat.getDeltaWidthFormula();
        if (!BoxElement.isNullOrInvalid(formula))
            return true;
        // Requires a non-null formatProps.
        if (getFormatProps().hasFormulas())
            return true;
        // Text objects skip the colour formula checks.
        if (!isTextObject())
        {
            FontColourProperties objectproperties = getFontColourProperties();
            // A null FontColourProperties is treated as having no colour formulas.
            if (objectproperties != null)
            {
                formula = objectproperties.getBackgroundColorFormula();
                if (!BoxElement.isNullOrInvalid(formula))
                    return true;
                formula = objectproperties.getForegroundColorFormula();
                if (!BoxElement.isNullOrInvalid(formula))
                    return true;
            }
        }
        return false;
    }

    /**
     * 需要特料布局
     * * expand
     * * fixedSize
     * * subreport
     * @return
     */
    boolean needsSpecialLayout()
    {
        // Horizontally flexible objects never need special layout: expand on with isInline true
        // gives false.
        return (objectFormat.isExpand() || isFixedSize() || isSubreport()) && !isHorizontallyFlexible();
    }

    /**
     * 需要测染升版（Update）:needsSpecialLayout || HasCustomeFormatting
     * @return 
     */
    public boolean needsRenderingUpdate()
    {
        // Either special layout or any custom formula makes an update necessary.
        return needsSpecialLayout() || hasCustomFormatting();
    }

    /**
     * 是否水平可靠: isInline()
     * @return
     */
    boolean isHorizontallyFlexible()
    {
        // Horizontal flexibility equals isInline here, and this is what excludes inline objects in
        // needsSpecialLayout.
        return isInline();
    }

    /**
     * 可定位:true
     * @return
     */
    public boolean isPositionable()
    {
        return true;
    }

    /**
     * 可折叠: false
     * @return 
     */
    boolean isCollapsible()
    {
        return false;
    }

    /**
     * 默认返回:true
     * @return 
     */
    boolean isVisibleByDefault()
    {
        return true;
    }

    /**
     * 用启用了 showHidden、includeBorders、includeFormat 的收集器收集依赖项，
     * 有依赖项时返回 true
     * @return 
     */
    boolean hasPendingReferences()
    {
        // Uses a throwaway set and a collector with hidden, border and format dependencies
        // switched on; the answer is only whether anything was collected.
        Set set = new HashSet();
        DependencyCollector dependencycollector = new DependencyCollector();
        dependencycollector.showHidden = true;
        dependencycollector.includeBorders = true;
        dependencycollector.includeFormat = true;
        collectDependencies(set, dependencycollector);
        return !set.isEmpty();
    }

    /**
     * 支持格选项
     * @return 
     */
    public boolean supportsFormatting()
    {
        return true;
    }

    /**
     * 可插值(Inserted)
     * @return 
     */
    public boolean isInsertable()
    {
        return false;
    }

    /**
     * 读取显示名称:objectFormat.getToolTip
     * @return 
     */
    public String getEffectiveName()
    {
        // The tooltip from the format options comes first; with no options or an empty tooltip,
        // overrideName is used, and that may be null.
        String s = objectFormat == null ? ""  : objectFormat.getToolTip();
        if (s == null || s.length() == 0)
            s = overrideName;
        return s;
    }

    /**
     * 重写名称:overrideName
     * @param s 
     */
    void setOverrideName(String s)
    {
        overrideName = s;
    }

    /**
     * 查重置格选项(overrideName = null,FormatProps.invalidateInsets())
     */
    public void resetFormatting()
    {
        overrideName = null;
        // Requires a non-null formatProps; the cached margins held by the adornment properties are
        // discarded.
        formatProps.discardCachedMargins();
    }

    /**
     * 空容挂:false
     * @return 
     */
    boolean isEmptyContainer()
    {
        return false;
    }

    /**
     * 段容节: Repeating或First
     * @return
     */
    boolean isSectionContainer()
    {
        Formatting formatting = getSection();
        if (formatting == null)
            return false;
        // An unattached object is never a section container; otherwise the section must be
        // repeating or first.
        return formatting.isRepeating() || formatting.isFirst();
    }

    /**
     * 可容间（Flowable):isSectionContainer()
     * @return
     */
    public boolean isFlowable()
    {
        // Flowability follows the section container test alone.
        return isSectionContainer();
    }

    /**
     * 新显示名称
     * * getFormulaName()
     * * getUnformattedName()
     * 以上两者之中一个返回:layoutInfo.setName(s)
     */
    void updateDisplayName()
    {
        String s;
        ReportDocument reportpartcontext = getReport();
        // XML-type reports use the element-based formula name, and other reports use the fixed
        // unformatted names.
        if (reportpartcontext.isXmlType())
            s = getFormulaName();
        else
            s = getUnformattedName();
        layoutInfo.setName(s);
        // The chosen name is recorded as used on the report.
        reportpartcontext.addUsedName(s);
        Formatting formatting = getSection();
        ReportAreaContext definition = formatting.getOwner();
        // Layout info starts disabled; any of these conditions enables it, and nothing here
        // disables it again.
        if (formatting.isFlagSet() || definition.isPrintOnNewPage() || isInline() || isOle() || isChart() || isMap())
            layoutInfo.setEnabled(true);
    }

    /**
     * 布局信息:layoutInfo
     * @return 
     */
    TaggedItemList getLayoutInfo()
    {
        return layoutInfo;
    }

    /**
     * 按对象类型返回XML元素名称资源
     * @return 
     */
    String getXmlElementName()
    {
        getReport().getLocale();
        String s;
        // The first matching predicate decides, in this order, so an object that answers true to
        // several gets the earliest name; XML_REPORTOBJ is the fallback.
        if (isTextObject())
            s = getResourceString("XML_TEXTOBJ");
        else
        if (isSubreport())
            s = getResourceString("XML_SUBREPORTOBJ");
        else
        if (isCrossTab())
            s = getResourceString("XML_CROSSTABOBJ");
        else
        if (isOlap())
            s = getResourceString("XML_OLAPOBJ");
        else
        if (isOle())
            s = getResourceString("XML_OLEOBJ");
        else
        if (isField())
            s = getResourceString("XML_FIELDOBJ");
        else
        if (isChart())
            s = getResourceString("XML_CHARTOBJ");
        else
        if (isMap())
            s = getResourceString("XML_MAPOBJ");
        else
        if (isLine())
            s = getResourceString("XML_LINEOBJ");
        else
        if (isBox())
            s = getResourceString("XML_BOXOBJ");
        else
            s = getResourceString("XML_REPORTOBJ");
        return s;
    }

    /**
     * 形式化名称
     * @return 
     */
    String getFormulaName()
    {
        ReportDocument reportpartcontext = getReport();
        String s = getXmlElementName();
        String s1 = null;
        boolean flag = false;
        // Fields replace the element name with their definition's display name and pass true to
        // translateNameWith; other objects pass the element name with false.
        if (isField())
        {
            FieldDefinition definition = getFieldDefinition();
            s1 = definition.getDisplayName();
            s = s1;
            flag = true;
        }
        return reportpartcontext.translateNameWith(s, flag);
    }

    /**
     * 　未形化名称
     * @return 
     */
    String getUnformattedName()
    {
        String s = "UnknownObject";
        // The checks follow the same priority as getXmlElementName, and crosstab and OLAP objects
        // share FormattedGrid.
        if (isTextObject())
            s = "FormattedText";
        else
        if (isSubreport())
            s = "FormattedSubreport";
        else
        if (isCrossTab())
            s = "FormattedGrid";
        else
        if (isOlap())
            s = "FormattedGrid";
        else
        if (isField())
        {
            // The listed value types map to FormattedField; any other value type, such as 12 or
            // 14, falls back to UnknownObject.
            switch (getFieldDefinition().getDefaultFormat().getValueType())
            {
            case 0:
            case 1:
            case 2:
            case 5:
            case 8:
            case 6:
            case 7:
            case 3:
            case 4:
            case 9:
            case 10:
            case 11:
            case 13:
            case 15:
                s = "FormattedField";
                break;

            default:
                s = "UnknownObject";
                break;
            }
        } else
        if (isOle() || isChart() || isMap())
            s = "FormattedPicture";
        return s;
    }

    /**
     * 阶连接属性:hyperlinkSpec
     * @return 
     */
    public ObjectLinkProperties getHyperlink()
    {
        return hyperlinkSpec;
    }

    /**
     * 设置阶连接属性:hyperlinkSpec
     * @param objectlinkproperties 
     */
    void setHyperlink(ObjectLinkProperties objectlinkproperties)
    {
        // The old spec is reset before it is replaced; passing the current spec again resets it
        // and then keeps it.
        if (hyperlinkSpec != null)
            hyperlinkSpec.reset();
        hyperlinkSpec = objectlinkproperties;
    }

    /**
     * 初化布局信息(layoutInfo)
     */
    void initLayoutInfo()
    {
        // Creates a fresh list, disabled until updateDisplayName enables it.
        layoutInfo = new TaggedItemList();
        layoutInfo.setEnabled(false);
    }

    /**
     * Returns the engine from getReportContext as the context for inherited code, which requires
     * an attached section.
     */
    protected com.dranetor.reports.common.EngineContext getContext()
    {
        return getReportContext();
    }

    /**
     * 返回:!getObjectFormat().isKeepObjectTogether()
     * @param i 
     * @return 
     */
    public boolean isSelectable(int i)
    {
        // The argument is ignored; objects kept together are not selectable.
        return !getObjectFormat().isKeepObjectTogether();
    }

    /**
     * 默认位置
     * @return 
     */
    com.dranetor.reports.common.TwipSize getInitialPosition()
    {
        return com.dranetor.reports.common.TwipSize.ZERO_SIZE;
    }

    /**
     * 写(binarywriter): 类型、位置、边距、格式、基类数据、可选的布局信息与链接属性、标志、tooltip与hyperlink
     * @param binarywriter 
     * @throws com.dranetor.reports.common.ReportException 
     * @throws com.dranetor.reports.common.archive.ArchiveException 
     */
    public void writeBinary(com.dranetor.reports.common.archive.ITslvOutputRecordArchive binarywriter)throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException, com.dranetor.reports.common.archive.ArchiveException
    {

    	// The type tag comes first, matching loadFromReader, which calls
    	// StyleSerializer.readObject before loadFields reads the remaining fields in exactly this
    	// order.
    	StyleSerializer.writeType(this, binarywriter);
    	position.writeBinary(binarywriter);
    	alignment.writeBinary(binarywriter);
    	// Needs non-null objectFormat and formatProps, as they are after construction.
    	objectFormat.writeBinary(binarywriter);
    	formatProps.writeBinary(binarywriter);
    	super.writeBinary(binarywriter);
    	// Each optional part is preceded by a presence flag, which loadFields checks before
    	// reading that part.
    	boolean flag = layoutInfo != null;
	    binarywriter.storeBoolean(flag);
	    if (flag)
	        layoutInfo.writeBinary(binarywriter);
	    boolean flag1 = hyperlinkSpec != null;
	    binarywriter.storeBoolean(flag1);
	    if (flag1)
	        hyperlinkSpec.writeBinary(binarywriter);
	    // The flags here are stored extraFlag2 first, the reverse of writeObject, and loadFields
	    // follows this order.
	    binarywriter.storeInt32(extraFlag2);
	    binarywriter.storeInt32(extraFlag1);
	    binarywriter.storeString(tooltip);
	    binarywriter.storeString(hyperlink);
    }

    /**
     * 载(reportdategriter)
     * @param reportdategriter 
     * @return 
     * @throws com.dranetor.reports.common.archive.ArchiveException 
     * @throws com.dranetor.reports.common.ReportException 
     */
    static ConnectionTarget loadFromReader(com.dranetor.reports.common.archive.ITslvInputRecordArchive reportdategriter, Formatting section)
            throws com.dranetor.reports.common.archive.ArchiveException, com.dranetor.reports.common.ReportException
    {
        // StyleSerializer.readObject is the counterpart of the writeType call at the start of
        // writeBinary; the returned object then fills its own fields with loadFields.
        ConnectionTarget reportobjectconnector = StyleSerializer.readObject(reportdategriter, section);
        reportobjectconnector.loadFields(reportdategriter, section);
        return reportobjectconnector;
    }

    /**
     * 载(reportdategriter)
     * @param reportdategriter 
     * @param reportobjectholder 
     * @throws com.dranetor.reports.common.archive.ArchiveException 
     * @throws com.dranetor.reports.common.ReportException 
     */
    void loadFields(com.dranetor.reports.common.archive.ITslvInputRecordArchive reportdategriter, ReportObjectHolder reportobjectholder)
            throws com.dranetor.reports.common.archive.ArchiveException, com.dranetor.reports.common.ReportException
    {
        // The container reference restarts at the zero offset in the holder, because writeBinary
        // stores no container data.
        containerRef = FormatAdapter.create(reportobjectholder, com.dranetor.reports.common.TwipPoint.ZERO_POSITION);
        // The report's definition root is cast to AttributeCodec and used to decode the format
        // options and the adornment properties.
        AttributeCodec codec = (AttributeCodec) reportobjectholder.getReport().getDefinitionRoot();
        position = com.dranetor.reports.common.TwipSize.Load(reportdategriter);
        alignment = com.dranetor.reports.common.Margins.read(reportdategriter);
        objectFormat= new FormatOptions();
        objectFormat.populate(reportdategriter, codec);
        formatProps= new AdornmentProperties();
        formatProps.readAttributes(reportdategriter, codec);
        super.readBinary(reportdategriter);
        // When the presence flag is false, layoutInfo keeps whatever value it had before this
        // call.
        if (reportdategriter.loadBoolean())
        {
            layoutInfo = new TaggedItemList();
            layoutInfo.readBinary(reportdategriter);
        }
        if (reportdategriter.loadBoolean())
            hyperlinkSpec = ObjectLinkProperties.readStream(reportdategriter, this);
        // The read order mirrors writeBinary: extraFlag2, extraFlag1, tooltip, then hyperlink.
        extraFlag2 = reportdategriter.loadInt32();
        extraFlag1 = reportdategriter.loadInt32();
        tooltip = reportdategriter.loadString();
        hyperlink = reportdategriter.loadString();
    }

}
