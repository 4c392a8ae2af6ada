/*
 * Reads one value-grid cell from a record archive and ties it to a cross-tab object owned by the
 * report document. After load, reset resolves the group, either the one already set or the owner's
 * parameter field whose id matches the stored index, and then picks the selected value at the
 * stored position. getAlignment, isSwappable and indexOfSelected derive their answers from that
 * group's row, column and value counts, so they give unadjusted results until a group is set.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

public class ValueGridCell extends ReportObjectBase {
    private int index;
    private boolean hasIndex;
    private CrossTabObject group = null;
    private int position;
    private CellValue selected = null;
    private boolean reversed;

    ValueGridCell(ReportDocument reportDocument) {
        super(reportDocument);
    }

    public boolean isSuppressed() {
        return false;
    }

    public ObjectType getPrimaryObject() {
        return ObjectType.VALUE_GRID;
    }


    int getKind() {
        return 0;
    }


    public boolean isEmpty() {

        return false;
    }

    public CrossTabObject getGroup() {
        return group;
    }


    /**
     * Adjusts the stored rule to the group's shape. For rule 0 with rows 3 and cols 0, the result
     * is LINE_VALUE. For rule 0 with 1 column and reversed set, it is WORD_VALUE. For rules 2 and
     * 3, zero rows gives NONE_VALUE, but zero columns is checked afterwards and wins, so zero of
     * both gives LINE_VALUE. Without a group, the rule is returned as stored.
     */
    public BreakType getAlignment() {
        BreakType breakType = this.alignmentRule;
        if (this.group != null) {
            int cols = this.group.getColumnCount();
            int rows = this.group.getRowCount();

            switch (this.alignmentRule.getValue()) {
            case 0:
                if (rows > 0) {
                    if (cols == 1 && this.reversed) {
                        breakType = BreakType.WORD_VALUE;
                    } else if (cols == 0) {
                        breakType = BreakType.LINE_VALUE;
                    }
                }
                break;
            case 1:
                if (cols > 0) {
                    if (rows == 1 && this.reversed) {
                        breakType = BreakType.CHARACTER_VALUE;
                    } else if (rows == 0) {
                        breakType = BreakType.NONE_VALUE;
                    }
                }
                break;
            case 2:
            case 3:
                if (rows == 0) {
                    breakType = BreakType.NONE_VALUE;
                }

                if (cols == 0) {
                    breakType = BreakType.LINE_VALUE;
                }
                break;
            case 4:
                break;
            default:
                com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false, "Unexpected ValueGridOrientation");
            }
        }

        return breakType;
    }

    void setGroup(CrossTabObject crossTabObject) {
        this.group = crossTabObject;
    }

    public CellValue getSelected() {
        return this.selected;
    }

    /**
     * Matches by reference. It returns 0 both when the first value matches and when nothing
     * matches or there is no group.
     */
    public int indexOfSelected() {
        if (this.group == null) {
            return 0;
        }
        for(int i = 0; i < this.group.getValueCount(); ++i) {
            if (this.selected == this.group.getValue(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The reversed flag counts only when the group has at least two rows and columns combined. For
     * example, 1 column and 0 rows yields false.
     */
    public boolean isSwappable() {
        boolean swap = this.reversed;
        if (this.group != null) {
            if (this.group.getColumnCount() + this.group.getRowCount() < 2) {
                swap = false;
            }
        }
        return swap;
    }

    /**
     * An existing group is kept and only the selection is refreshed. Without a group and without
     * an index, selected is left unchanged. With zero parameter fields, nothing changes.
     */
    public void reset() {
        if (this.group != null) {
            this.selected = this.group.getValue(this.position);
        } else if (!this.hasIndex) {
            this.setGroup(null);
        } else {
            int countParameters = this.owner.getParameterFieldCount();

            for(int i = 0; i < countParameters; ++i) {
                CrossTabObject candidate = this.owner.getParameterField(i);
                if (candidate.getId() == this.index) {
                    this.setGroup(candidate);
                    this.selected = this.group.getValue(this.position);
                    return;
                }
            }

            // No field carries the stored id, so fall back to the last one.
            if (countParameters > 0) {
                this.setGroup(this.owner.getParameterField(countParameters - 1));
                this.selected = this.group.getValue(this.position);
            }
        }

    }

    static ValueGridCell load(ITslvInputRecordArchive input, ReportDocument reportDocument) throws ReportException, ReadException {
        ValueGridCell valueGridCell = new ValueGridCell(reportDocument);
        valueGridCell.read(input);
        return valueGridCell;
    }

    private void read(ITslvInputRecordArchive input) throws ReportException {
        this.index = input.loadInt32();
        this.alignmentRule = BreakType.fromValue(input.loadEnum());
        this.position = input.loadInt16s();
        this.reversed = input.loadBoolean();
        this.hasIndex = true;
        // hasIndex defaults to true and is read only if the record still has bytes.
        if (input.getNBytesLeftInRecord() > 0) {
            this.hasIndex = input.loadBoolean();
        }

        input.skipRestOfRecord();
        // A second record must follow, and its content is skipped.
        input.loadRecord(291, 1792, 285);
        input.skipRestOfRecord();
    }
}
