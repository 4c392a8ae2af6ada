package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.BitUtil;
import com.dranetor.reports.common.io.ByteConverter;

/**
 * TotalDesc class. Descriptor of a total node record.
 */
class TotalDescriptor implements
        com.dranetor.reports.totaller.descriptor.NodeDescriptor {

    /**
     * RECORD_SIZE=16, size in bytes of a record.
     */
    final static int RECORD_SIZE = 16;

    /**
     * ENTRY_SIZE = 16.
     */
    final static int ENTRY_SIZE = 16;

    /**
     * FLAG_FIRST_BIT.
     */
    private static int FLAG_FIRST_BIT = 30;

    /**
     * FLAG_SECOND_BIT.
     */
    private static int FLAG_SECOND_BIT = 31;

    /**
     * Flags; bits 30 and 31 hold flag A and flag B.
     */
    private int flags = 0;

    /**
     * start - entry start.
     */
    private int start = 0;

    /**
     * count - entry count.
     */
    private int count = 0;

    /**
     * level - entry level.
     */
    private int level = 0;

    /**
     * totalDef - total definition.
     */
    private com.dranetor.reports.totaller.definition.TotalDefinition totalDef = null;

    /**
     * Constructs an empty total descriptor with default values.
     */
    private TotalDescriptor() {
    }

    /**
     * Constructs a total descriptor.
     * 
     * @param flags
     *            the flags.
     * @param start
     *            the start of the entry.
     * @param count
     *            the count of the entry.
     * @param level
     *            the level of the entry
     * @param totalDef
     *            the total definition for this entry.
     */
    TotalDescriptor(int flags, int start, int count, int level,
            com.dranetor.reports.totaller.definition.TotalDefinition totalDef) {
        this.flags = flags;
        this.start = start;
        this.count = count;
        this.level = level;
        this.totalDef = totalDef;
    }

    /**
     * Constructs a total descriptor by copying an existing TotalDescriptor.
     * 
     * @param other
     *            Totaldescriptor instance.
     */
    TotalDescriptor(TotalDescriptor other) {
        this.flags = other.flags;
        this.start = other.start;
        this.count = other.count;
        this.level = other.level;
        this.totalDef = other.totalDef;
    }

    /**
     * get the start.
     * 
     * @return - the start.
     */
    int getStart() {
        return this.start;
    }

    /**
     * set the start.
     * 
     * @param start
     *            - new start.
     */
    void setStart(int start) {
        this.start = start;
    }

    /**
     * get the flags without flag A and flag B.
     * 
     * @return - the flags.
     */
    int getFlagsValue() {
        // Bits 30 and 31 are masked off, so a value stored with either flag reads back without
        // them.
        return BitUtil.clearBit(BitUtil.clearBit(flags, FLAG_SECOND_BIT),
                FLAG_FIRST_BIT);
    }

    /**
     * set the flags.
     * 
     * @param flags
     *            the flags.
     */
    void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Get the count.
     * 
     * @return the count.
     */
    int getCount() {
        return this.count;
    }

    /**
     * set the count.
     * 
     * @param countname
     *            - the count.
     */
    void setCount(int countname) {
        this.count = countname;
    }

    /**
     * get the last position covered by this entry.
     * 
     * @return start + count - 1.
     */
    int getEnd() {
        // A zero count gives start - 1, meaning an empty range ending before it starts.
        return this.start + (this.count - 1);
    }

    /**
     * get the level
     * 
     * @return level
     */
    int getLevel() {
        return this.level;
    }

    /**
     * set the level
     * 
     * @param level
     *            - new level.
     */
    void setLevel(int level) {
        this.level = level;
    }

    /**
     * see if Flag A is set.
     * 
     * @return <var>true</var> if Flag A set.
     */
    boolean hasFlagA() {
        return BitUtil.isBitSet(this.flags, FLAG_FIRST_BIT);
    }

    /**
     * see if Flag B is set.
     * 
     * @return <var>true</var> if Flag B set.
     */
    boolean hasFlagB() {
        return BitUtil.isBitSet(flags, FLAG_SECOND_BIT);
    }

    /**
     * set or clear Flag A.
     * 
     * @param isOn
     *            new value for flag A.
     */
    void setFlagA(boolean isOn) {
        if (isOn) {
            this.flags = BitUtil.setBit(this.flags,
                    FLAG_FIRST_BIT);
        } else {
            this.flags = BitUtil.clearBit(this.flags, FLAG_FIRST_BIT);
        }
    }

    /**
     * set or clear Flag B.
     * 
     * @param isOn
     *            - new value for flag B
     */
    void setFlagB(boolean isOn) {
        if (isOn) {
            this.flags = BitUtil.setBit(this.flags,
                    FLAG_SECOND_BIT);
        } else {
            this.flags = BitUtil.clearBit(this.flags, FLAG_SECOND_BIT);
        }
    }

    /**
     * converts record into a RECORD_SIZE (=16) byte array
     * 
     * @return array.
     */
    byte[] toBytes() {
        // Layout is four ints in order flags, start, count, level at offsets 0, 4, 8, 12; the
        // total definition is not serialized.
        byte[] bytes = new byte[RECORD_SIZE];
        ByteConverter.writeInt(this.flags, bytes, 0);
        ByteConverter.writeInt(this.start, bytes, 4);
        ByteConverter.writeInt(this.count, bytes, 8);
        ByteConverter.writeInt(this.level, bytes, 12);
        return bytes;
    }

    /**
     * get the depth of this node.
     * 
     * @return get the depth.
     */
    public int getDepth() {
        // Depth and level are the same field; setting either changes both.
        return this.level;
    }

    /**
     * set the depth of this node.
     * 
     * @param depth
     *            - new depth.
     */
    public void setDepth(int depth) {
        this.level = depth;
    }

    /**
     * get the total definition for this node.
     * 
     * @return the totaldefinition.
     */
    public com.dranetor.reports.totaller.definition.TotalDefinition getTotalDef() {
        return this.totalDef;
    }

    /**
     * Initialize this node.
     * 
     * @param flags
     *            - the flags to set.
     * @param start
     *            - start.
     * @param countname
     *            - count.
     * @param level
     *            - level of this node.
     */
    void init(int flags, int start, int countname, int level) {
        // The total definition is kept, so a reused descriptor still refers to its old definition.
        this.flags = flags;
        this.start = start;
        this.count = countname;
        this.level = level;
    }

}
