/*
 * Identifies a report section by an area pair kind and an index, for use as a map key and in
 * sorted collections. Equality compares the kind by identity and the index by value. Ordering
 * sorts by kind ordinal and then by index, and toString gives a short label. write and read store
 * and load the kind ordinal and the index, in that order, within one archive record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

/**
 * This immutable class identifies a section within a report and provides out of the box equals and hashCode
 * implementations.
 */
public final class SectionKey implements Comparable
{
    private final AreaPairKind m_kind;
    private final int m_index;

    public SectionKey(AreaPairKind kind, int index) {
        this.m_kind = kind;
        this.m_index = index;
    }

    /**
     * Combines kind ordinal and index, e.g. ordinal 3 with index 2 gives 95; different keys can
     * collide, which equals then tells apart.
     */
    public int hashCode() {
        return 31 * m_kind.ordinal() + m_index;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final SectionKey key = (SectionKey) o;
        // Kinds are compared by identity, so each AreaPairKind code must map to one shared
        // instance.
        return ((m_kind == key.m_kind) && (m_index == key.m_index));
    }

    /**
     * Only group keys show their index, and one-based: group index 0 prints G1. Ordinals not
     * listed print a question mark.
     */
    public String toString() {
        switch (m_kind.ordinal()) {
            case 1: {
                return "P"; //$NON-NLS-1$
            }
            case 2: {
                return "R"; //$NON-NLS-1$
            }
            case 3: {
                return "G" + (m_index + 1); //$NON-NLS-1$
            }
            case 4: {
                return "D"; //$NON-NLS-1$
            }
            default: {
                return "?"; //$NON-NLS-1$
            }
        }
    }

    /**
     * Casting throws ClassCastException for an argument that is not a SectionKey. Comparing with
     * less-than rather than subtracting avoids overflow for extreme indexes.
     */
    public int compareTo(Object key) {
        final SectionKey sectionKey = (SectionKey) key;

        if (this.m_kind.ordinal() != sectionKey.m_kind.ordinal()) {
            return ((this.m_kind.ordinal() < sectionKey.m_kind.ordinal()) ? -1 : 1);
        }

        if (this.m_index != sectionKey.m_index) {
            return ((this.m_index < sectionKey.m_index) ? -1 : 1);
        }

        return 0;
    }

    public AreaPairKind getSection() {
        return m_kind;
    }

    public int getIndex() {
        return m_index;
    }

    public boolean isPageKind() {
        return (m_kind == AreaPairKind.page);
    }

    public boolean isReportKind() {
        return (m_kind == AreaPairKind.report);
    }

    public boolean isGroupKind() {
        return (m_kind == AreaPairKind.group);
    }

    public boolean isDetailsKind() {
        return (m_kind == AreaPairKind.detail);
    }

    /**
     * The kind is stored as its ordinal and followed by the index; read loads them in this same
     * order, so the two methods must change together.
     */
    public void write(ITslvOutputRecordArchive oa) throws SaveLoadException, ArchiveException {
        oa.startRecord(155, 1792, 1);
        oa.storeEnum(m_kind.ordinal());
        oa.storeInt32(m_index);
        oa.endRecord();
    }

    /**
     * Turns the stored ordinal back into a kind through AreaPairKind.fromInt, then skips anything
     * left in the record after the index.
     */
    public static SectionKey read(ITslvInputRecordArchive p) throws SaveLoadException, ArchiveException {
        p.loadRecord(155, 1792, 101);

        final AreaPairKind kind = AreaPairKind.fromInt(p.loadEnum());
        final int index = p.loadInt32();
        p.skipRestOfRecord();

        return new SectionKey(kind, index);
    }
}
