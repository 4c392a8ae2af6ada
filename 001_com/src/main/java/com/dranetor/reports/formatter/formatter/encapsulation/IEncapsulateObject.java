/*
 * Two-step contract for objects written to a record archive: prepare receives only the
 * encapsulation info, while encapsulate also receives the output archive to write into.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public interface IEncapsulateObject {
    void prepare(EncapsulationInfo encapsulationInfo) throws EncapsulationException;

    void encapsulate(EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws EncapsulationException, ArchiveException;
}
