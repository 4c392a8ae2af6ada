package com.dranetor.reports.recordcontentmodel;

/**
 * There are four kinds of groups within the reporting system.
 *
 * The group type can be used to indicate which nesting structure should
 * be used to find this group.
 */
public class
IRCMGroupType {
    /**
     * Codes for val; each names the nesting structure in which the group is found, so a new kind
     * of group needs a new unused number here.
     */
    public static final int _groupSection = 0;
    public static final int _crossTabColGroup = 1;
    public static final int _crossTabRowGroup = 2;
    public static final int _detailValueGridGroup = 3;

    /**
     * Construct a value of a type.
     */
    protected IRCMGroupType(int enum_) {
        // Protected so callers use the shared instances; equality of two instances may be compared
        // through val, since the same code always means the same kind of group.
        val = enum_;
    }

    /**
     * A group section of the report.
     */
    public static final IRCMGroupType groupSection = new IRCMGroupType(_groupSection);
    /**
     * A column group of a cross-tab.
     */
    public static final IRCMGroupType crossTabColGroup = new IRCMGroupType(_crossTabColGroup);
    /**
     * A row group of a cross-tab.
     */
    public static final IRCMGroupType crossTabRowGroup = new IRCMGroupType(_crossTabRowGroup);
    /**
     * A detail value grid group.
     */
    public static final IRCMGroupType detailValueGridGroup = new IRCMGroupType(_detailValueGridGroup);

    /**
     * An integer value that uniquely identifies an enum value.
     */
    public final int val;
}
