package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.PictureFormat;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A report object that keeps a picture format (cx) and an int (cw) in its archive data.
 */
public abstract class GraphicObject extends ReportObject
{
	private int cw;
	private PictureFormat cx = new PictureFormat();

	GraphicObject(Section section)
	{
		super(section);
		this.bL.an(false);
	}

	/**
	 * cx is written before cw. The loader below reads them in the same order.
	 */
	public void saveToArchive(IOutputArchive arch)
			throws SaveLoadException, ArchiveException, NotImplementedException
	{
		super.saveToArchive(arch);
		this.cx.save(arch);
		arch.storeInt32(this.cw);
	}

	void loadFrom(IInputArchive arch, IReportObjectContainer container)
			throws ArchiveException, SaveLoadException
	{
		CrystalAssert.ASSERT(container instanceof Section);
		super.loadFrom(arch, container);
		this.cx = PictureFormat.load(arch);
		this.cw = arch.loadInt32();
	}

	/**
	 * This record holds only the picture format. cw goes in a separate record 8516.
	 */
	void if__11(ITslvOutputRecordArchive arch, o curArchive)
			throws SaveLoadException, ArchiveException
	{
		super.if__11(arch, curArchive);
		this.cx.save(arch);
	}

	void a(ITslvInputRecordArchive arch, o curArchive, Section section)
			throws SaveLoadException, ArchiveException
	{
		super.a(arch, curArchive, section);
		this.cx = PictureFormat.load(arch);
	}

	void a(ITslvInputRecordArchive arch, o curArchive)
			throws SaveLoadException, ArchiveException
	{
		arch.loadNextRecord(8516, 3072, 8001);
		super.a(arch, curArchive);
		// cw is read only when bytes remain, so 8516 records without it still load.
		if (arch.getNBytesLeftInRecord() > 0)
		{
			this.cw = arch.loadInt32();
		}
		arch.skipRestOfRecord();
	}

	void a(ITslvOutputRecordArchive arch, o curArchive)
			throws SaveLoadException, ArchiveException
	{
		arch.startRecord(8516, 3072, 1);
		super.a(arch, curArchive);

		arch.storeInt32(this.cw);
		arch.endRecord();
	}

	public FontColourProperties bI()
	{
		return null;
	}

	public abstract TwipSize cx();

	/**
	 * The picture format is first adjusted against the default size. That result is then
	 * recomputed against the default and new sizes. The second step depends on the first.
	 */
	public void setSize(TwipSize newSize)
	{
		super.setSize(newSize);

		TwipSize defaultSize = cx();

		this.cx = this.cx.if__2(defaultSize);

		this.cx = this.cx.withScaleFor(defaultSize, newSize);
	}

	public PictureFormat getPictureFormat()
	{
		return this.cx;
	}

	public void setPictureFormat(PictureFormat pictureFormat)
	{
		this.cx = pictureFormat;
	}
}
