/*
 * Holds the formatting state of a report object: visibility, enabled and printable flags,
 * foreground color, font style flags, grow and shrink flags, size, border options and three lists.
 * The copy constructor, equals and hashCode all cover the same scalar fields plus the border. The
 * cases, items and entries lists are left out of all three, so two objects with different lists
 * can be equal and a copy starts with empty lists. Package-private setters change the state in
 * place; save always throws.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.SaveNotSupportedException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ObjectFormatInfo {
    static final int DEFAULT_WIDTH = 720;
    static final int DEFAULT_HEIGHT = 180;
    private boolean visible = true;
    private boolean enabled = true;
    private Color foregroundColor = Color.black;
    private boolean underlined = false;
    private boolean printable = true;
    private boolean italic = false;
    private boolean bold = false;
    private boolean strikethrough = false;
    private boolean suppressed = false;
    private boolean canGrow = false;
    private boolean canShrink = false;
    /**
     * Starts at a literal 720, the same value as DEFAULT_WIDTH, so changing the constant alone
     * leaves this starting width unchanged.
     */
    private int width = 720;
    private int height = DEFAULT_HEIGHT;
    /**
     * Each instance owns its own border object; the copy constructor builds a new one from the
     * source rather than sharing it.
     */
    private com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions border = new com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions();
    /**
     * These lists are not copied by the copy constructor and not compared by equals or hashCode;
     * the setters replace the list reference itself.
     */
    private List cases = new ArrayList();
    private List items = new ArrayList();
    private List entries = new ArrayList();

    protected ObjectFormatInfo() {
    }

    /**
     * Copies every scalar field and builds a new border from the source's border. The Color
     * reference is shared, which is harmless because java.awt.Color is immutable. The lists keep
     * their fresh empty initial values.
     */
    protected ObjectFormatInfo(ObjectFormatInfo objectFormatInfo) {
        this.visible = objectFormatInfo.visible;
        this.enabled = objectFormatInfo.enabled;
        this.foregroundColor = objectFormatInfo.foregroundColor;
        this.underlined = objectFormatInfo.underlined;
        this.printable = objectFormatInfo.printable;
        this.italic = objectFormatInfo.italic;
        this.bold = objectFormatInfo.bold;
        this.strikethrough = objectFormatInfo.strikethrough;
        this.suppressed = objectFormatInfo.suppressed;
        this.canGrow = objectFormatInfo.canGrow;
        this.canShrink = objectFormatInfo.canShrink;
        this.width = objectFormatInfo.width;
        this.height = objectFormatInfo.height;
        this.border = new com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions(objectFormatInfo.border);
    }

    /**
     * Requires an exact class match, so an instance of a subclass never equals a base instance.
     * Both objects need a non-null foreground color, because it is compared with equals.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (object.getClass() != this.getClass()) {
            return false;
        }
        ObjectFormatInfo objectFormatInfo = (ObjectFormatInfo)object;
        return this.visible == objectFormatInfo.visible && this.enabled == objectFormatInfo.enabled && this.foregroundColor.equals(objectFormatInfo.foregroundColor) && this.underlined == objectFormatInfo.underlined && this.printable == objectFormatInfo.printable && this.italic == objectFormatInfo.italic && this.bold == objectFormatInfo.bold && this.strikethrough == objectFormatInfo.strikethrough && this.suppressed == objectFormatInfo.suppressed && this.canGrow == objectFormatInfo.canGrow && this.canShrink == objectFormatInfo.canShrink && this.width == objectFormatInfo.width && this.height == objectFormatInfo.height && this.border.equals(objectFormatInfo.border);
    }

    @Override
    public int hashCode() {
        // Uses a seed of 19 and a multiplier of 37; booleans add 0 when true and 1 when false. For
        // example, with visible true the first step gives 37 * 19 + 0 = 703. It covers the same
        // fields as equals, which keeps the two consistent; a null foreground color makes it
        // throw.
        int hash = 19;
        hash = 37 * hash + (this.visible ? 0 : 1);
        hash = 37 * hash + (this.enabled ? 0 : 1);
        hash = 37 * hash + this.foregroundColor.hashCode();
        hash = 37 * hash + (this.underlined ? 0 : 1);
        hash = 37 * hash + (this.printable ? 0 : 1);
        hash = 37 * hash + (this.bold ? 0 : 1);
        hash = 37 * hash + (this.italic ? 0 : 1);
        hash = 37 * hash + (this.strikethrough ? 0 : 1);
        hash = 37 * hash + (this.suppressed ? 0 : 1);
        hash = 37 * hash + (this.canGrow ? 0 : 1);
        hash = 37 * hash + (this.canShrink ? 0 : 1);
        hash = 37 * hash + this.width;
        hash = 37 * hash + this.height;
        hash = 37 * hash + this.border.hashCode();
        return hash;
    }

    public boolean isVisible() {
        return this.visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setForegroundColor(Color color) {
        this.foregroundColor = color;
    }

    public Color getForegroundColor() {
        return this.foregroundColor;
    }

    boolean isUnderlined() {
        return this.underlined;
    }

    void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    boolean isPrintable() {
        return this.printable;
    }

    void setPrintable(boolean printable) {
        this.printable = printable;
    }

    boolean isItalic() {
        return this.italic;
    }

    void setItalic(boolean italic) {
        this.italic = italic;
    }

    boolean isBold() {
        return this.bold;
    }

    void setBold(boolean bold) {
        this.bold = bold;
    }

    boolean isAlwaysFalse() {
        return false;
    }

    boolean isNeverSet() {
        return false;
    }

    void setNothingInt(boolean value) {
    }

    void setNothing(boolean value) {
    }

    int getNoneValue() {
        return -1;
    }

    void setNoneValue(int value) {
    }

    boolean isStrikethrough() {
        return this.strikethrough;
    }

    void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    boolean isSuppressed() {
        return this.suppressed;
    }

    void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    boolean isCanGrow() {
        return this.canGrow;
    }

    void setCanGrow(boolean canGrow) {
        this.canGrow = canGrow;
    }

    boolean isCanShrink() {
        return this.canShrink;
    }

    void setCanShrink(boolean canShrink) {
        this.canShrink = canShrink;
    }

    int getWidth() {
        return this.width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    int getHeight() {
        return this.height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions getBorder() {
        return this.border;
    }

    void setBorder(com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions lineMetricKind) {
        this.border = lineMetricKind;
    }

    boolean canApplyFormat(com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions.LineInGridObjectType crossTabBorderLocation) {
        // True only when the object is visible and the border reports the given location as set.
        return this.visible && this.border.isBorderSet(crossTabBorderLocation);
    }

    List getCases() {
        return this.cases;
    }

    List getItems() {
        return this.items;
    }

    List getEntries() {
        return this.entries;
    }

    void setCases(List list) {
        this.cases = list;
    }

    void setItems(List list) {
        this.items = list;
    }

    void setEntries(List list) {
        this.entries = list;
    }

    /**
     * Exchanges italic with bold and strikethrough with suppressed, so a second call restores
     * those four flags; the border is then updated through linkBorderPairs.
     */
    void swapStyles() {
        boolean swapped = this.italic;
        this.italic = this.bold;
        this.bold = swapped;
        swapped = this.strikethrough;
        this.strikethrough = this.suppressed;
        this.suppressed = swapped;
        this.border.linkBorderPairs();
    }

    public void save(ITslvOutputRecordArchive xmlWriter) throws ReportException, ArchiveException, SaveNotSupportedException {
        // Always throws, so the declared ReportException and ArchiveException never come from this
        // method.
        throw new SaveNotSupportedException();
    }

    public void readContents(ITslvInputRecordArchive reportDataReader, com.jalrolor.reports.reportdefinition.Section formatting) throws ArchiveException, ReportException {
    }
}
