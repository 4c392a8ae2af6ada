package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;

import java.awt.Graphics2D;
import java.util.List;

/**
 * A grid cell placed at a position that can paint itself, paint an overlay, hit-test and be
 * encapsulated.
 */
interface IGridCell
{
    TwipPoint getPosition();
    HitTestInfo hitTest(TwipPoint point, List<HitTestInfo> hits, GroupPath groupPath);
    void paint(Graphics2D g);
    /** Whether the item's rectangle lies in the clip of the graphics. */
    boolean isInClip(Graphics2D g);
	/**
	 * encapsulate writes to an output record archive; prepare takes only the info.
	 */
	public void encapsulate(EncapsulationInfo info, ITslvOutputRecordArchive archive) throws ArchiveException, EncapsulationException;
	public void prepare(EncapsulationInfo info) throws EncapsulationException;
}
