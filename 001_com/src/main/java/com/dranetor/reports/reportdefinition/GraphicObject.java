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
 * A report object that keeps a picture format (cx) and an int (graphicSetting) in its archive data.
 */
public abstract class GraphicObject extends ReportObject
{
	private int graphicSetting;
	private PictureFormat cx = new PictureFormat();

	/**
	 * The object-level format; off from creation.
	 */
	final ReportObjectFormat objectFormat = new ReportObjectFormat();

	/**
	 * The text shown for the graphic where its picture is not drawn; null until one is set.
	 */
	private String defaultText;

	GraphicObject(Section section)
	{
		super(section);
		this.objectFormat.setEnabled(false);
	}

	/**
	 * cx is written before graphicSetting. The loader below reads them in the same order.
	 */
	public void saveToArchive(IOutputArchive arch)
			throws SaveLoadException, ArchiveException, NotImplementedException
	{
		super.saveToArchive(arch);
		this.cx.save(arch);
		arch.storeInt32(this.graphicSetting);
	}

	void loadFrom(IInputArchive arch, IReportObjectContainer container)
			throws ArchiveException, SaveLoadException
	{
		CrystalAssert.ASSERT(container instanceof Section);
		super.loadFrom(arch, container);
		this.cx = PictureFormat.load(arch);
		this.graphicSetting = arch.loadInt32();
	}

	/**
	 * The references are followed only by the picture format. graphicSetting goes in a separate record 8516.
	 */
	@Override
	void saveReferences(ITslvOutputRecordArchive arch, ReportDefinitionModel curArchive)
			throws SaveLoadException, ArchiveException
	{
		super.saveReferences(arch, curArchive);
		this.cx.save(arch);
	}

	@Override
	void loadTslvWithSection(ITslvInputRecordArchive arch, ReportDefinitionModel curArchive, Section section)
			throws SaveLoadException, ArchiveException
	{
		super.loadTslvWithSection(arch, curArchive, section);
		this.cx = PictureFormat.load(arch);
	}

	@Override
	void loadTslv(ITslvInputRecordArchive arch, ReportDefinitionModel curArchive)
			throws SaveLoadException, ArchiveException
	{
		arch.loadNextRecord(8516, 3072, 8001);
		super.loadTslv(arch, curArchive);
		// graphicSetting is read only when bytes remain, so 8516 records without it still load.
		if (arch.getNBytesLeftInRecord() > 0)
		{
			this.graphicSetting = arch.loadInt32();
		}
		arch.skipRestOfRecord();
	}

	@Override
	void saveTslv(ITslvOutputRecordArchive arch, ReportDefinitionModel curArchive)
			throws SaveLoadException, ArchiveException
	{
		arch.startRecord(8516, 3072, 1);
		super.saveTslv(arch, curArchive);

		arch.storeInt32(this.graphicSetting);
		arch.endRecord();
	}

	/**
	 * A graphic has no font.
	 */
	public FontColourProperties getFontColourProperties()
	{
		return null;
	}

	/**
	 * The size of the picture before cropping and scaling.
	 */
	public abstract TwipSize getOriginalSize();

	/**
	 * The picture format is first adjusted against the default size. That result is then
	 * recomputed against the default and new sizes. The second step depends on the first.
	 */
	public void setSize(TwipSize newSize)
	{
		super.setSize(newSize);

		TwipSize defaultSize = getOriginalSize();

		this.cx = this.cx.withCroppingWithin(defaultSize);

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

	/**
	 * Drops the graphic's own state before it is released; subclasses clear theirs first.
	 */
	public void reset()
	{
		this.defaultText = null;
	}

	/**
	 * A graphic has no font, so the common formatting commands do not apply to it.
	 */
	public boolean canFormat()
	{
		return false;
	}

	/**
	 * Removes the storage streams that belong to the graphic.
	 * @return true if removal succeeded or no streams are there in the first place
	 */
	boolean removeStreams()
	{
		return true;
	}

	/**
	 * A graphic shows no field value unless a subclass attaches one.
	 */
	public boolean hasValidField()
	{
		return false;
	}

	/**
	 * Generated names use the generic type name while no valid field gives the object a name.
	 */
	boolean useGenericTypeName()
	{
		return !hasValidField();
	}

	public String getDefaultText()
	{
		return this.defaultText;
	}

	void setDefaultText(String defaultText)
	{
		this.defaultText = defaultText;
	}
}
