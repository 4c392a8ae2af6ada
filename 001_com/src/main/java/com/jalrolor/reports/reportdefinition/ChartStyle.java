/*
 * Holds the formatting settings of one report chart (titles, fonts, axis scaling, gridlines,
 * number formats, legend aliases, highlighting items and custom colors) and moves them to and from
 * two serial forms. The record form goes through readFrom/writeTo with a record archive. These
 * wrap readBody/writeBody and then add optional trailing sections, and each section after the
 * first is read only while the record still has bytes left. The record form also keeps the chart
 * image bytes in a separate document stream named after a chart index, and readBody derives
 * chartType, seriesInColumns and missingTextures from that image's summary. The plain form,
 * readFrom/writeTo with a plain archive, carries the style values without the image or the
 * highlighting items, and toByteArray/fromByteArray use it. The type predicates read chartType,
 * while writeBody and readBody branch on the separate type field.
 */
package com.jalrolor.reports.reportdefinition;

import com.torvevia.visualization.pfjgraphics.PFJSummaryInfo;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.ChartEnums;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;
import com.jalrolor.reports.common.filemanagement.RandomAccessPhysicalFile;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * An instance is either built empty, which is enough for the plain form, or bound to a report
 * definition. The record form needs that binding because it takes chart indexes, the encryption
 * key and image streams from the definition's document.
 */
public class ChartStyle implements Cloneable {

	/**
	 * The six titles start empty and their setters turn null into "", so the prefix handling in
	 * writeBody can call startsWith on them without a null check.
	 */
	private String title = "";

	private String subtitle = "";

	private String footnote = "";

	private String categoryTitle = "";

	private String valueTitle = "";

	private String seriesTitle = "";

	/**
	 * When one of these flags is set, writeBody removes the localized "PercentOf" prefix from the
	 * matching title before writing it and records whether the prefix was there, and readBody puts
	 * it back. subtitlePercent is written and read like the others, but its title text is never
	 * stripped.
	 */
	private boolean titlePercent = false;

	private boolean subtitlePercent = false;

	private boolean footnotePercent = false;

	private boolean categoryPercent = false;

	private boolean valuePercent = false;

	private boolean seriesPercent = false;

	/**
	 * Each font is its own mutable object. The getters return it live and the setters replace it,
	 * and fonts() lists all ten in serial order.
	 */
	private FontInfo titleFont = new FontInfo();

	private FontInfo subtitleFont = new FontInfo();

	private FontInfo axisFont = new FontInfo();

	private FontInfo legendFont = new FontInfo();

	private FontInfo categoryFont = new FontInfo();

	private FontInfo valueFont = new FontInfo();

	private FontInfo seriesFont = new FontInfo();

	private FontInfo labelFont = new FontInfo();

	private FontInfo footnoteFont = new FontInfo();

	private FontInfo highlightFont = new FontInfo();

	private boolean chartFlag = false;

	private ChartEnums.LegendPosition legendPosition = ChartEnums.LegendPosition.DEFAULT;

	/**
	 * Serialised right after the legend position in both forms. setChartFlagForType keeps it in
	 * step with chartType.autoScale.
	 */
	protected boolean autoScale = false;

	private ChartEnums.BarSize barSize = ChartEnums.BarSize.DEFAULT;

	private ChartEnums.PieSize pieSize = ChartEnums.PieSize.DEFAULT;

	private ChartEnums.SliceDetachment sliceDetachment = ChartEnums.SliceDetachment.DEFAULT;

	private ChartEnums.PieLegendLayout pieLegendLayout = ChartEnums.PieLegendLayout.DEFAULT;

	/**
	 * Raw pie size value from the record's later section. When that section is present, readBody
	 * maps it to pieSize, falling back to PieSize.DEFAULT for a value that isValid rejects.
	 */
	private int pieSizeCode = 0;

	private int seriesCount = 0;

	private int groupCount = 0;

	private ChartEnums.MarkerSize markerSize = ChartEnums.MarkerSize.DEFAULT;

	private ChartEnums.MarkerShape markerShape = ChartEnums.MarkerShape.DEFAULT;

	private ChartEnums.GridlineType xMajorGridline = ChartEnums.GridlineType.DEFAULT;

	private ChartEnums.GridlineType xMinorGridline = ChartEnums.GridlineType.DEFAULT;

	private ChartEnums.GridlineType yMajorGridline = ChartEnums.GridlineType.DEFAULT;

	private ChartEnums.GridlineType yMinorGridline = ChartEnums.GridlineType.DEFAULT;

	/**
	 * Axis scaling values written as doubles in both forms, with no range checks on load or in the
	 * setters.
	 */
	private double minimumValue = 0.0;

	private double scaleFactor = 1.0;

	private double originValue = 0.0;

	private double maximumValue = 1.0;

	private double stepValue = 0.0;

	private double zoomFactor = 1.0;

	private ChartEnums.NumberFormat valueFormat = ChartEnums.NumberFormat.DEFAULT;

	private ChartEnums.NumberFormat percentFormat = ChartEnums.NumberFormat.DEFAULT;

	private ChartEnums.NumberFormat labelFormat = ChartEnums.NumberFormat.DEFAULT;

	private ChartEnums.NumberFormat dataFormat = ChartEnums.NumberFormat.DEFAULT;

	/**
	 * These auto flags are stored as the ints 1 and 0 in both forms and read back with a test
	 * against 0.
	 */
	private boolean autoMin = true;

	private boolean autoMax = true;

	private boolean autoStep = true;

	private boolean autoOrigin = true;

	private boolean autoSpacing = true;

	private boolean autoLegend = true;

	private ChartEnums.DivisionMethod xDivisionMethod = ChartEnums.DivisionMethod.DEFAULT;

	private ChartEnums.DivisionMethod yDivisionMethod = ChartEnums.DivisionMethod.DEFAULT;

	private ChartEnums.DivisionMethod zDivisionMethod = ChartEnums.DivisionMethod.DEFAULT;

	/**
	 * readBody raises each loaded division count to at least 1, so a stored 0 reads back as 1. The
	 * setters and the plain form keep the value as given.
	 */
	private int xDivisions = 0;

	private int yDivisions = 0;

	private int zDivisions = 0;

	private ChartEnums.Color colorScheme = ChartEnums.Color.DEFAULT;

	private ChartEnums.DataPoint dataPointStyle = ChartEnums.DataPoint.DEFAULT;

	private ChartEnums.ViewingAngle viewingAngle = ChartEnums.ViewingAngle.DEFAULT;

	/**
	 * Written and read in both forms. Nothing in this class reads it for any other purpose.
	 */
	private boolean usesDefaults = false;

	private boolean legendOn = false;

	/**
	 * Cleared by clearDirty and otherwise only changed by loading. Both serial forms carry it as
	 * their last style value before the trailing sections.
	 */
	private boolean dirty = false;

	/**
	 * Written first in the record body, because PIE and DOUGHNUT add two fields and THREE_D_RISER
	 * and THREE_D_SURFACE add one, and readBody must know the type before it reaches them.
	 */
	protected ChartEnums.Type type = ChartEnums.Type.DEFAULT;

	protected ChartEnums.Subtype subtype = ChartEnums.Subtype.DEFAULT;

	/**
	 * Only set by the binding constructor. writeBody looks up the PercentOf resource through it,
	 * so the record form fails on an unbound instance.
	 */
	private ReportDefinition reportContext = null;

	/**
	 * Source of chart indexes, encryption settings and the storage that holds image streams.
	 * readBody and writeBody dereference it without a null check.
	 */
	private ReportDocument document;

	/**
	 * Chart image bytes kept in their own document stream. They start empty, and
	 * saveTiffToDocument refuses to write an empty array.
	 */
	private byte[] tiffBytes = new byte[0];

	/**
	 * Enabled and disabled highlighting items share this list. The record form writes the two
	 * groups in separate sections and uses list positions to merge them back on load.
	 */
	private ArrayList<ChartHighlightingItem> highlightingItems = new ArrayList<>();

	/**
	 * Custom colors kept in order. Both forms write their count followed by each color.
	 */
	private ArrayList<Color> colors = new ArrayList<>();

	/**
	 * Legend aliases keyed by alias name. A put with an existing name replaces the stored alias.
	 */
	public HashMap<String, ChartLegendAlias> legendAliases = new HashMap<>();

	private boolean seriesInColumns = false;
	private boolean groupFlag = false;

	/**
	 * Set to ChartType.createDefault() at construction and replaced by readBody with the type
	 * found in the image summary. The is...Type predicates below test this object.
	 */
	private ChartType chartType;

	/**
	 * Count taken from the image summary in readBody and exposed by getMissingTextures.
	 */
	int missingTextures = 0;

	boolean extraFlag = false;

	/**
	 * Leaves reportContext and document null. Such an instance can use the plain form, but
	 * writeBody and readBody dereference both fields and need the two-argument constructor.
	 */
	public ChartStyle() {
		this.chartType = ChartType.createDefault();
		this.document = null;
	}

	/**
	 * Runs the default construction first, so chartType is set before the context is bound. The
	 * context must be non-null because its document is fetched at once.
	 */
	public ChartStyle(ReportDefinition reportContext, TwipSize location) {
		this();
		this.reportContext = reportContext;
		this.document = this.reportContext.getReportDocument();
	}

	/**
	 * Resets only the dirty flag and leaves every other value unchanged.
	 */
	public void clearDirty() {
		this.dirty = false;
	}

	/**
	 * Set when a group is added to a chart that had none before; AddChartGroupCommand keeps it for
	 * undo.
	 */
	public boolean isGroupFlag() {
		return this.groupFlag;
	}

	/**
	 * Stores the flag with no side effects. Both serial forms leave it out.
	 */
	public void setGroupFlag(boolean groupFlag) {
		this.groupFlag = groupFlag;
	}

	/**
	 * Also replaced by readBody, which sets it to the inverse of the image summary's rows flag.
	 */
	public boolean isSeriesInColumns() {
		return this.seriesInColumns;
	}

	public void setSeriesInColumns(boolean seriesInColumns) {
		this.seriesInColumns = seriesInColumns;
	}

	/**
	 * Builds a style bound to the context and fills it from one record. The explicit key is passed
	 * on to loadFromDocument to decrypt the image stream.
	 */
	public static ChartStyle load(ITslvInputRecordArchive tslvInputRecordArchive, ReportDefinition reportContext, byte[] encryptionKey, TwipSize location) throws SaveLoadException, ArchiveException {
		ChartStyle chartStyle = new ChartStyle(reportContext, location);
		chartStyle.readFrom(tslvInputRecordArchive, reportContext, encryptionKey);
		return chartStyle;
	}

	/**
	 * Passes a null key, which makes loadFromDocument use the document's own encryption key.
	 */
	public static ChartStyle load(ITslvInputRecordArchive tslvInputRecordArchive, ReportDefinition reportContext, TwipSize location) throws SaveLoadException, ArchiveException {
		ChartStyle chartStyle = new ChartStyle(reportContext, location);
		chartStyle.readFrom(tslvInputRecordArchive, reportContext, null);
		return chartStyle;
	}

	/**
	 * Reads the body, then up to four optional trailing sections, in the order writeTo writes
	 * them. A record that ends early leaves the later sections at the values readBody or the field
	 * initializers set.
	 */
	public void readFrom(ITslvInputRecordArchive archive, ReportDefinition reportContext, byte[] encryptionKey) throws SaveLoadException, ArchiveException {
		archive.startRecord(289, 1792, 181);
		this.readBody(archive, reportContext, encryptionKey);
		if (archive.getRemainingRecordLength() > 0) {
			this.readLegendAliases(archive);
		}
		if (archive.getRemainingRecordLength() > 0) {
			// Enabled highlighting items, followed by the custom colors when the record still has
			// bytes.
			this.readHighlightingItems(archive, (IReportDefinition) reportContext);
		}
		if (archive.getRemainingRecordLength() > 0) {
			// legendOn and the disabled items share one section, and the disabled items depend on
			// the enabled list already being in place.
			this.legendOn = archive.readBoolean();
			this.readHighlightingItemsIndexed(archive, reportContext);
		}
		if (archive.getRemainingRecordLength() > 0) {
			this.extraFlag = archive.readBoolean();
		}
		archive.endRecord();
	}

	/**
	 * Merges into the existing alias map without clearing it, so an entry whose name is already
	 * stored, or repeated in the record, replaces the earlier one.
	 */
	private void readLegendAliases(ITslvInputRecordArchive archive) throws ArchiveException, SaveLoadException {
		int nEntries = archive.loadInt16();
		for (int i = 0; i < nEntries; ++i) {
			ChartLegendAlias chartLegendAlias = new ChartLegendAlias();
			chartLegendAlias.readFrom(archive);
			this.legendAliases.put(chartLegendAlias.getName(), chartLegendAlias);
		}
	}

	/**
	 * Replaces the list with the stored enabled items, in stored order, each marked enabled. When
	 * more bytes follow, the custom colors are appended to the colors list, which is not cleared
	 * first.
	 */
	private void readHighlightingItems(ITslvInputRecordArchive archive, IReportDefinition reportDefinition) throws ArchiveException, SaveLoadException {
		int nEntries = archive.loadInt16();
		this.highlightingItems.clear();
		for (int i = 0; i < nEntries; ++i) {
			final ChartHighlightingItem chartHighlightingItem = ChartHighlightingItem.fromArchive(archive, reportDefinition);
			chartHighlightingItem.setEnabled(true);
			this.highlightingItems.add(chartHighlightingItem);
		}
		if (archive.getRemainingRecordLength() > 0) {
			final int colorCount = archive.loadInt16();
			for (int j = 0; j < colorCount; ++j) {
				final Color c = archive.readColor();
				this.colors.add(c);
			}
		}
	}

	/**
	 * Inserts each disabled item at its stored list position. The positions were written in
	 * ascending order from the full list, so inserting them in that order rebuilds it: enabled A
	 * and C plus disabled B at position 1 give [A, B, C]. This must run after
	 * readHighlightingItems; otherwise a position can exceed the list size and ArrayList.add
	 * throws IndexOutOfBoundsException.
	 */
	private void readHighlightingItemsIndexed(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinition reportContext) throws SaveLoadException {
		final int n = tslvInputRecordArchive.loadInt16();
		for (int i = 0; i < n; ++i) {
			final int index = tslvInputRecordArchive.loadInt16();
			final ChartHighlightingItem chartHighlightingItem = ChartHighlightingItem.fromArchive(tslvInputRecordArchive, reportContext);
			chartHighlightingItem.setEnabled(false);
			this.highlightingItems.add(index, chartHighlightingItem);
		}
	}

	/**
	 * Writes the body, then the trailing sections readFrom expects, in this order: aliases,
	 * enabled items with their count, colors, legendOn, disabled items with their positions, and
	 * extraFlag. writeBody stores the chart image as a side effect.
	 */
	public void writeTo(ITslvOutputRecordArchive archive, ReportDefinition reportContext, byte[] encryptionKey) throws SaveLoadException, ArchiveException {
		archive.startRecord(289, 1792, 4);
		this.writeBody(archive, reportContext, encryptionKey);
		// Aliases are written in the map's iteration order. The reader keys them by name, so that
		// order does not matter.
		archive.writeInt(this.legendAliases.size());
		for (final ChartLegendAlias chartLegendAlias : this.legendAliases.values()) {
			chartLegendAlias.writeTo(archive);
		}
		// The enabled items are counted first because the count must come before the items; the
		// reader sizes its loop from it.
		int n = 0;
		for (final ChartHighlightingItem chartHighlightingItem : this.highlightingItems) {
			n += (chartHighlightingItem.isEnabled() ? 1 : 0);
		}
		archive.writeInt(n);
		if (n > 0) {
			for (final ChartHighlightingItem chartHighlightingItem2 : this.highlightingItems) {
				if (chartHighlightingItem2.isEnabled()) {
					// Each item is written with the report definition given at construction, not
					// the one passed to this method.
					chartHighlightingItem2.writeRecord(archive, this.reportContext);
				}
			}
		}
		archive.writeInt(this.colors.size());
		for (final Color color : this.colors) {
			archive.writeColor(color);
		}
		archive.writeBoolean(this.legendOn);
		// Same counting pass for disabled items. n plus n2 equals the full list size.
		int n2 = 0;
		for (final ChartHighlightingItem chartHighlightingItem3 : this.highlightingItems) {
			n2 += (chartHighlightingItem3.isEnabled() ? 0 : 1);
		}
		archive.writeInt(n2);
		if (n2 > 0) {
			// disabled items are written with their position in the list
			for (int n3 = 0, i = 0; i < this.highlightingItems.size(); ++i, ++n3) {
				final ChartHighlightingItem chartHighlightingItem4 = this.highlightingItems.get(i);
				if (!chartHighlightingItem4.isEnabled()) {
					// n3 moves in step with i, so it is the item's index in the full list, enabled
					// items included, and that is the position readHighlightingItemsIndexed
					// inserts at.
					archive.writeInt(n3);
					chartHighlightingItem4.writeRecord(archive, this.reportContext);
				}
			}
		}
		archive.writeBoolean(this.extraFlag);
		archive.endRecord();
	}

	/**
	 * A name and text pair. The name is the key under which ChartStyle stores it in legendAliases,
	 * and every serial form here writes the name before the text.
	 */
	public static class ChartLegendAlias implements Cloneable {

		protected String name;

		protected String text;

		@Override
		public Object clone() {
			return new ChartLegendAlias(this.name, this.text);
		}

		public ChartLegendAlias(String name, String text) {
			this.name = name;
			this.text = text;
		}

		/**
		 * Copies both strings from another alias, giving the same result as clone.
		 */
		ChartLegendAlias(ChartLegendAlias original) {
			this.name = original.name;
			this.text = original.text;
		}

		public ChartLegendAlias() {
		}

		public String getName() {
			return this.name;
		}

		public String getText() {
			return this.text;
		}

		/**
		 * Package-private. Changing the text through this setter keeps the alias under the same
		 * map key.
		 */
		void setText(String text) {
			this.text = text;
		}

		public void writeTo(ITslvOutputRecordArchive tslvOutputRecordArchive) throws SaveLoadException, ArchiveException {
			tslvOutputRecordArchive.writeString(this.name);
			tslvOutputRecordArchive.writeString(this.text);
		}

		/**
		 * Both readFrom overloads overwrite name and text in place, and each must stay paired with
		 * the writeTo of the same archive kind.
		 */
		public void readFrom(ITslvInputRecordArchive tslvInputRecordArchive) throws SaveLoadException, ArchiveException {
			this.name = tslvInputRecordArchive.readString();
			this.text = tslvInputRecordArchive.readString();
		}

		public void readFrom(IInputArchive archive) throws ArchiveException {
			this.name = archive.readString();
			this.text = archive.readString();
		}

		public void writeTo(IOutputArchive archive) throws ArchiveException {
			archive.writeString(this.name);
			archive.writeString(this.text);
		}
	}

	/**
	 * The plain-archive form of the writeTo/writeBody record, in the same field order, without
	 * its side effects: the chart image (a document stream in the record form) and the
	 * highlighting items are not written. Each value uses a store/load pair of equal width.
	 */
	public void writeTo(IOutputArchive out) throws SaveLoadException, ArchiveException {
		out.storeInt(this.type.getValue());
		out.storeInt(this.subtype.getValue());
		// The six titles are written in a fixed order that readFrom reads one by one. Unlike
		// writeBody, the plain form writes them as held, with any PercentOf prefix still in the
		// text.
		for (String s : new String[] { this.title, this.subtitle, this.footnote, this.categoryTitle, this.valueTitle, this.seriesTitle }) {
			out.storeString(s);
		}
		// Each font writes all its attributes including size, which the record form leaves out.
		for (FontInfo f : this.fonts()) {
			f.writeTo(out);
		}
		out.storeBoolean(this.chartFlag);
		out.storeInt(this.legendPosition.getValue());
		out.storeBoolean(this.autoScale);
		out.storeInt(this.barSize.getValue());
		out.storeInt(this.pieSize.getValue());
		out.storeInt(this.sliceDetachment.getValue());
		// Marker and gridline enums are written as their int values, in the order readFrom assigns
		// them.
		for (int v : new int[] { this.markerSize.getValue(), this.markerShape.getValue(), this.xMajorGridline.getValue(), this.xMinorGridline.getValue(), this.yMajorGridline.getValue(), this.yMinorGridline.getValue() }) {
			out.storeInt(v);
		}
		for (double d : new double[] { this.minimumValue, this.scaleFactor, this.originValue, this.maximumValue, this.stepValue, this.zoomFactor }) {
			out.storeDouble(d);
		}
		// This run mixes enum values, auto flags as 1 or 0, and the raw division counts. readFrom
		// reads back exactly nineteen ints in this order, so adding or moving one here must be
		// mirrored there.
		for (int v : new int[] { this.percentFormat.getValue(), this.labelFormat.getValue(), this.dataFormat.getValue(), this.autoMin ? 1 : 0, this.autoMax ? 1 : 0, this.autoStep ? 1 : 0, this.xDivisionMethod.getValue(), this.yDivisionMethod.getValue(), this.zDivisionMethod.getValue(), this.xDivisions, this.yDivisions, this.zDivisions, this.colorScheme.getValue(), this.dataPointStyle.getValue(), this.valueFormat.getValue(), this.viewingAngle.getValue(), this.pieSizeCode, this.seriesCount, this.groupCount }) {
			out.storeInt(v);
		}
		for (boolean b : new boolean[] { this.titlePercent, this.subtitlePercent, this.footnotePercent, this.categoryPercent, this.valuePercent, this.seriesPercent }) {
			out.storeBoolean(b);
		}
		for (int v : new int[] { this.pieLegendLayout.getValue(), this.autoOrigin ? 1 : 0, this.autoSpacing ? 1 : 0, this.autoLegend ? 1 : 0 }) {
			out.storeInt(v);
		}
		out.storeBoolean(this.usesDefaults);
		out.storeBoolean(this.dirty);
		// Aliases are written as a count followed by each alias, and readFrom reads the count
		// first.
		out.storeInt(this.legendAliases.size());
		for (final ChartLegendAlias chartLegendAlias : this.legendAliases.values()) {
			chartLegendAlias.writeTo(out);
		}
		out.storeInt(this.colors.size());
		for (final Color color : this.colors) {
			out.storeColor(color);
		}
		out.storeBoolean(this.legendOn);
		out.storeBoolean(this.extraFlag);
	}

	/**
	 * Reads what the plain-archive writeTo writes, in its order.
	 */
	public void readFrom(IInputArchive in) throws SaveLoadException, ArchiveException {
		// Each enum is rebuilt with its of(...) method, without the isValid fallback that readBody
		// uses for the legend position and pie size.
		this.type = ChartEnums.Type.of(in.loadInt());
		this.subtype = ChartEnums.Subtype.of(in.loadInt());
		this.title = in.loadString();
		this.subtitle = in.loadString();
		this.footnote = in.loadString();
		this.categoryTitle = in.loadString();
		this.valueTitle = in.loadString();
		this.seriesTitle = in.loadString();
		for (FontInfo f : this.fonts()) {
			f.readFrom(in);
		}
		this.chartFlag = in.loadBoolean();
		this.legendPosition = ChartEnums.LegendPosition.of(in.loadInt());
		this.autoScale = in.loadBoolean();
		this.barSize = ChartEnums.BarSize.of(in.loadInt());
		this.pieSize = ChartEnums.PieSize.of(in.loadInt());
		this.sliceDetachment = ChartEnums.SliceDetachment.of(in.loadInt());
		this.markerSize = ChartEnums.MarkerSize.of(in.loadInt());
		this.markerShape = ChartEnums.MarkerShape.of(in.loadInt());
		this.xMajorGridline = ChartEnums.GridlineType.of(in.loadInt());
		this.xMinorGridline = ChartEnums.GridlineType.of(in.loadInt());
		this.yMajorGridline = ChartEnums.GridlineType.of(in.loadInt());
		this.yMinorGridline = ChartEnums.GridlineType.of(in.loadInt());
		this.minimumValue = in.loadDouble();
		this.scaleFactor = in.loadDouble();
		this.originValue = in.loadDouble();
		this.maximumValue = in.loadDouble();
		this.stepValue = in.loadDouble();
		this.zoomFactor = in.loadDouble();
		this.percentFormat = ChartEnums.NumberFormat.of(in.loadInt());
		this.labelFormat = ChartEnums.NumberFormat.of(in.loadInt());
		this.dataFormat = ChartEnums.NumberFormat.of(in.loadInt());
		// The auto flags are read as ints, since writeTo stored them as 1 or 0.
		this.autoMin = in.loadInt() != 0;
		this.autoMax = in.loadInt() != 0;
		this.autoStep = in.loadInt() != 0;
		this.xDivisionMethod = ChartEnums.DivisionMethod.of(in.loadInt());
		this.yDivisionMethod = ChartEnums.DivisionMethod.of(in.loadInt());
		this.zDivisionMethod = ChartEnums.DivisionMethod.of(in.loadInt());
		this.xDivisions = in.loadInt();
		this.yDivisions = in.loadInt();
		this.zDivisions = in.loadInt();
		this.colorScheme = ChartEnums.Color.of(in.loadInt());
		this.dataPointStyle = ChartEnums.DataPoint.of(in.loadInt());
		this.valueFormat = ChartEnums.NumberFormat.of(in.loadInt());
		this.viewingAngle = ChartEnums.ViewingAngle.of(in.loadInt());
		this.pieSizeCode = in.loadInt();
		this.seriesCount = in.loadInt();
		this.groupCount = in.loadInt();
		this.titlePercent = in.loadBoolean();
		this.subtitlePercent = in.loadBoolean();
		this.footnotePercent = in.loadBoolean();
		this.categoryPercent = in.loadBoolean();
		this.valuePercent = in.loadBoolean();
		this.seriesPercent = in.loadBoolean();
		this.pieLegendLayout = ChartEnums.PieLegendLayout.of(in.loadInt());
		this.autoOrigin = in.loadInt() != 0;
		this.autoSpacing = in.loadInt() != 0;
		this.autoLegend = in.loadInt() != 0;
		this.usesDefaults = in.loadBoolean();
		this.dirty = in.loadBoolean();
		// Aliases are merged into the existing map and the map is not cleared, so aliases already
		// held and not in the input survive the read.
		for (int i = 0, n = in.loadInt(); i < n; ++i) {
			ChartLegendAlias chartLegendAlias = new ChartLegendAlias();
			chartLegendAlias.readFrom(in);
			this.legendAliases.put(chartLegendAlias.getName(), chartLegendAlias);
		}
		// Colors, unlike aliases, are cleared first, so the list ends up exactly as stored.
		this.colors.clear();
		for (int i = 0, n = in.loadInt(); i < n; ++i) {
			this.colors.add(in.loadColor());
		}
		this.legendOn = in.loadBoolean();
		this.extraFlag = in.loadBoolean();
	}

	/**
	 * The fonts in the order writeBody writes their names: the eight of the first block, then
	 * valueFont and highlightFont.
	 */
	private FontInfo[] fonts() {
		return new FontInfo[] { this.titleFont, this.subtitleFont, this.axisFont, this.legendFont, this.categoryFont, this.seriesFont, this.labelFont, this.footnoteFont, this.valueFont, this.highlightFont };
	}

	/**
	 * The one-argument writeTo is chosen, so the bytes hold the plain form and not the record form
	 * with its image stream. The method returns null when nothing was written, and also after
	 * logging any exception.
	 */
	public byte[] toByteArray() {
		byte[] bytes = null;
		try {
			RandomAccessMemoryFile file = new RandomAccessMemoryFile();
			this.writeTo(new TslvOutputRecordArchive(file, 1792));
			InputStream stream = file.toInputStream();
			int available = stream.available();
			if (available > 0) {
				bytes = new byte[available];
				stream.read(bytes);
			}
		} catch (Exception e) {
			ExceptionLogger.logError(e);
		}
		return bytes;
	}

	/**
	 * Reads back what toByteArray produced. The cast selects the plain readFrom overload, matching
	 * the plain writeTo that toByteArray uses. A SaveLoadException is only logged, and fields
	 * assigned before the failure keep their new values.
	 */
	public void fromByteArray(byte[] bytes) {
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
		TslvInputRecordArchive archive = new TslvInputRecordArchive(stream, 1792);
		try {
			this.readFrom((IInputArchive) archive);
		} catch (SaveLoadException e) {
			ExceptionLogger.logError(e);
		}
	}

	/**
	 * Removes one leading copy of prefix. With the prefix P and text P followed by "Sales", the
	 * result is "Sales"; text without the prefix comes back unchanged.
	 */
	private String stripPrefix(String text, String prefix) {
		if (text.startsWith(prefix)) {
			text = text.substring(prefix.length());
		}
		return text;
	}

	/**
	 * These predicates test codes on chartType, which readBody takes from the image summary, so
	 * they can disagree with the type field until chartType is set to match.
	 */
	public boolean isNotPieChart() {
		return this.chartType.typeCode != 7;
	}

	public boolean isPieChart() {
		return this.chartType.typeCode == 7;
	}

	public boolean isBarType() {
		return this.chartType.typeCode == 4 || this.chartType.typeCode == 5;
	}

	/**
	 * Reports chartType.barFlag only for bar types and returns false for any other type, whatever
	 * barFlag holds.
	 */
	public boolean isBarFlag() {
		if (!this.isBarType()) {
			return false;
		}
		return this.chartType.barFlag;
	}

	public boolean isStockType() {
		return this.chartType.typeCode == 8;
	}

	public boolean isBubbleType() {
		return this.chartType.typeCode == 9;
	}

	public boolean isPercentStacked() {
		return this.chartType.subtypeCode == 2;
	}

	/**
	 * True for a pie chart or for the percent-stacked subtype code of any chart type.
	 */
	public boolean isPieOrPercent() {
		return this.isPieChart() || this.isPercentStacked();
	}

	/**
	 * A bar type whose barFlag is clear.
	 */
	public boolean isBarSimple() {
		return this.isBarType() && !this.isBarFlag();
	}

	public boolean isNonPie() {
		return !this.isPieChart();
	}

	public boolean isVerticalType() {
		return this.chartType.typeCode == 0 || this.chartType.typeCode == 1;
	}

	public ChartEnums.LegendPosition getLegendPosition() {
		return this.legendPosition;
	}

	public void setLegendPosition(ChartEnums.LegendPosition pos) {
		this.legendPosition = pos;
	}

	public boolean isLegendOn() {
		return this.legendOn;
	}

	public void setLegendOn(boolean on) {
		this.legendOn = on;
	}

	/**
	 * Writes the fixed-order body that readBody reads. The percent-flagged titles are written
	 * without the "PercentOf" prefix and keep it in memory. This call changes state: it allocates
	 * a chart index whose image is stored as a separate document stream.
	 */
	public void writeBody(ITslvOutputRecordArchive archive, ReportDefinition reportContext, final byte[] encryptionKey) throws SaveLoadException, ArchiveException {
		// Placeholder values for slots in the record that this class writes but never keeps.
		final String empty = "";
		final int zero = 0;
		final boolean b = false;
		archive.writeLength(this.type.getValue());
		archive.writeLength(this.subtype.getValue());
		boolean b2 = false;
		boolean b3 = false;
		boolean b4 = false;
		boolean b5 = false;
		boolean b6 = false;
		// Looked up with the locale of the report definition given at construction, not the
		// reportContext parameter.
		final String loadString = ReportDefinitionResources.loadString(this.reportContext.getLocale(), "PercentOf");
		// the "PercentOf" prefix is stored as a flag instead of as part of the text
		if (this.titlePercent) {
			final int length = this.title.length();
			this.title = this.stripPrefix(this.title, loadString);
			// b2 is true only if the prefix was really there. With titlePercent set and title
			// equal to the prefix followed by "Sales", title becomes "Sales", b2 is true and
			// "Sales" is written. With no prefix the length is unchanged and b2 stays false.
			b2 = (this.title.length() < length);
		}
		archive.writeString(this.title);
		// Puts the prefix back in memory so that writing does not change the title the caller
		// sees.
		if (b2) {
			this.title = loadString + this.title;
		}
		archive.writeString(this.subtitle);
		// The footnote is saved and restored on every path, instead of being rebuilt from the
		// prefix as the other titles are.
		final String footnoteText = this.footnote;
		if (this.footnotePercent) {
			final int length2 = this.footnote.length();
			this.footnote = this.stripPrefix(this.footnote, loadString);
			b3 = (this.footnote.length() < length2);
			// Unlike the other titles, footnotePercent itself is rewritten here. It stays true
			// only if the prefix was found or the footnote is empty, so footnotePercent true with
			// footnote "Total" becomes false, and that false is what the flag block further down
			// writes.
			this.footnotePercent = (this.footnote.length() < length2 || length2 == 0);
		}
		archive.writeString(this.footnote);
		this.footnote = footnoteText;
		// Two empty string slots, which readBody reads and discards after the footnote.
		archive.writeString(empty);
		archive.writeString(empty);
		if (this.categoryPercent) {
			final int length3 = this.categoryTitle.length();
			this.categoryTitle = this.stripPrefix(this.categoryTitle, loadString);
			b4 = (this.categoryTitle.length() < length3);
		}
		archive.writeString(this.categoryTitle);
		if (b4) {
			this.categoryTitle = loadString + this.categoryTitle;
		}
		if (this.valuePercent) {
			final int length4 = this.valueTitle.length();
			this.valueTitle = this.stripPrefix(this.valueTitle, loadString);
			b5 = (this.valueTitle.length() < length4);
		}
		archive.writeString(this.valueTitle);
		if (b5) {
			this.valueTitle = loadString + this.valueTitle;
		}
		if (this.seriesPercent) {
			final int length5 = this.seriesTitle.length();
			this.seriesTitle = this.stripPrefix(this.seriesTitle, loadString);
			b6 = (this.seriesTitle.length() < length5);
		}
		archive.writeString(this.seriesTitle);
		if (b6) {
			this.seriesTitle = loadString + this.seriesTitle;
		}
		// Eight font names. valueFont and highlightFont follow after the padding block, in the
		// order fonts() lists.
		archive.writeString(this.titleFont.fontName);
		archive.writeString(this.subtitleFont.fontName);
		archive.writeString(this.axisFont.fontName);
		archive.writeString(this.legendFont.fontName);
		archive.writeString(this.categoryFont.fontName);
		archive.writeString(this.seriesFont.fontName);
		archive.writeString(this.labelFont.fontName);
		archive.writeString(this.footnoteFont.fontName);
		archive.writeBoolean(this.chartFlag);
		archive.writeLength(this.legendPosition.getValue());
		archive.writeBoolean(this.autoScale);
		archive.writeLength(this.barSize.getValue());
		// Pie size and slice detachment are present only for pie and doughnut types, and readBody
		// applies the same test to the type it has just read.
		if (this.type == ChartEnums.Type.PIE || this.type == ChartEnums.Type.DOUGHNUT) {
			archive.writeLength(this.pieSize.getValue());
			archive.writeLength(this.sliceDetachment.getValue());
		}
		archive.writeLength(this.markerSize.getValue());
		archive.writeLength(this.markerShape.getValue());
		archive.writeLength(this.xMajorGridline.getValue());
		archive.writeLength(this.xMinorGridline.getValue());
		archive.writeLength(this.yMajorGridline.getValue());
		archive.writeLength(this.yMinorGridline.getValue());
		archive.writeDouble(this.minimumValue);
		archive.writeDouble(this.scaleFactor);
		archive.writeDouble(this.originValue);
		archive.writeDouble(this.maximumValue);
		archive.writeDouble(this.stepValue);
		archive.writeDouble(this.zoomFactor);
		archive.writeLength(this.percentFormat.getValue());
		archive.writeLength(this.labelFormat.getValue());
		archive.writeLength(this.dataFormat.getValue());
		archive.writeLength(this.autoMin ? 1 : 0);
		archive.writeLength(this.autoMax ? 1 : 0);
		archive.writeLength(this.autoStep ? 1 : 0);
		archive.writeLength(this.xDivisionMethod.getValue());
		archive.writeLength(this.yDivisionMethod.getValue());
		archive.writeLength(this.zDivisionMethod.getValue());
		archive.writeInt(this.xDivisions);
		archive.writeInt(this.yDivisions);
		archive.writeInt(this.zDivisions);
		archive.writeLength(this.colorScheme.getValue());
		archive.writeLength(this.dataPointStyle.getValue());
		archive.writeLength(this.valueFormat.getValue());
		// Viewing angle is present only for the two 3D types and is skipped otherwise.
		if (this.type == ChartEnums.Type.THREE_D_RISER || this.type == ChartEnums.Type.THREE_D_SURFACE) {
			archive.writeLength(this.viewingAngle.getValue());
		}
		// Asks the document for a chart index on every call and stores the image under it right
		// away. The index goes into the record so that readBody can find the stream.
		final int v = this.document.nextChartIndex();
		archive.writeInt(v);
		// A null key means the document's own encryption key is used, the same fallback that
		// loadFromDocument applies on read.
		if (encryptionKey == null) {
			this.saveTiffToDocument(this.document, v, this.document.getEncryptionKey());
		} else {
			this.saveTiffToDocument(this.document, v, encryptionKey);
		}
		// Three booleans and eight zero shorts that readBody skips. It reads three booleans, five
		// shorts, a count of four-short groups (0 here), a second such count, then one more short,
		// which makes eight shorts when both counts are 0.
		archive.writeBoolean(b);
		archive.writeBoolean(b);
		archive.writeBoolean(b);
		archive.writeShort(zero);
		archive.writeShort(zero);
		archive.writeShort(zero);
		archive.writeShort(zero);
		archive.writeShort(zero);
		archive.writeShort(zero);
		archive.writeShort(zero);
		archive.writeShort(zero);
		archive.writeString(this.valueFont.fontName);
		archive.writeString(this.highlightFont.fontName);
		// Charset and strikeout pairs for all ten fonts. Here valueFont comes right after
		// categoryFont, unlike the name order above, and readBody follows this order.
		archive.writeByte(this.titleFont.charset);
		archive.writeByte(this.titleFont.strikeout);
		archive.writeByte(this.subtitleFont.charset);
		archive.writeByte(this.subtitleFont.strikeout);
		archive.writeByte(this.axisFont.charset);
		archive.writeByte(this.axisFont.strikeout);
		archive.writeByte(this.legendFont.charset);
		archive.writeByte(this.legendFont.strikeout);
		archive.writeByte(this.categoryFont.charset);
		archive.writeByte(this.categoryFont.strikeout);
		archive.writeByte(this.valueFont.charset);
		archive.writeByte(this.valueFont.strikeout);
		archive.writeByte(this.seriesFont.charset);
		archive.writeByte(this.seriesFont.strikeout);
		archive.writeByte(this.labelFont.charset);
		archive.writeByte(this.labelFont.strikeout);
		archive.writeByte(this.footnoteFont.charset);
		archive.writeByte(this.footnoteFont.strikeout);
		archive.writeByte(this.highlightFont.charset);
		archive.writeByte(this.highlightFont.strikeout);
		// These three shorts are read back only when the record is long enough, and pieSizeCode
		// then also sets pieSize.
		archive.writeShort(this.pieSizeCode);
		archive.writeShort(this.seriesCount);
		archive.writeShort(this.groupCount);
		// Weight, italic, underline and bold for nine fonts; footnoteFont is not in this block.
		archive.writeShort(this.titleFont.weight);
		archive.writeByte(this.titleFont.italic);
		archive.writeByte(this.titleFont.underline);
		archive.writeByte(this.titleFont.bold);
		archive.writeShort(this.subtitleFont.weight);
		archive.writeByte(this.subtitleFont.italic);
		archive.writeByte(this.subtitleFont.underline);
		archive.writeByte(this.subtitleFont.bold);
		archive.writeShort(this.axisFont.weight);
		archive.writeByte(this.axisFont.italic);
		archive.writeByte(this.axisFont.underline);
		archive.writeByte(this.axisFont.bold);
		archive.writeShort(this.legendFont.weight);
		// legendFont.italic is written as a short where the other fonts use a byte, and readBody
		// reads it as a short, so the two sides must change together.
		archive.writeShort(this.legendFont.italic);
		archive.writeByte(this.legendFont.underline);
		archive.writeByte(this.legendFont.bold);
		archive.writeShort(this.categoryFont.weight);
		archive.writeByte(this.categoryFont.italic);
		archive.writeByte(this.categoryFont.underline);
		archive.writeByte(this.categoryFont.bold);
		archive.writeShort(this.valueFont.weight);
		archive.writeByte(this.valueFont.italic);
		archive.writeByte(this.valueFont.underline);
		archive.writeByte(this.valueFont.bold);
		archive.writeShort(this.seriesFont.weight);
		archive.writeByte(this.seriesFont.italic);
		archive.writeByte(this.seriesFont.underline);
		archive.writeByte(this.seriesFont.bold);
		archive.writeShort(this.labelFont.weight);
		archive.writeByte(this.labelFont.italic);
		archive.writeByte(this.labelFont.underline);
		archive.writeByte(this.labelFont.bold);
		archive.writeShort(this.highlightFont.weight);
		archive.writeByte(this.highlightFont.italic);
		archive.writeByte(this.highlightFont.underline);
		archive.writeByte(this.highlightFont.bold);
		// The six percent flags with two placeholder slots between footnote and category, in the
		// same eight-slot layout as the prefix flags below.
		archive.writeBoolean(this.titlePercent);
		archive.writeBoolean(this.subtitlePercent);
		archive.writeBoolean(this.footnotePercent);
		archive.writeBoolean(b);
		archive.writeBoolean(b);
		archive.writeBoolean(this.categoryPercent);
		archive.writeBoolean(this.valuePercent);
		archive.writeBoolean(this.seriesPercent);
		// A trailer count of zero, so readBody loops over no trailer entries.
		archive.writeShort(0);
		// The pie legend layout and three auto flags. readBody defaults the flags to true when
		// this section is absent.
		archive.writeLength(this.pieLegendLayout.getValue());
		archive.writeLength(this.autoOrigin ? 1 : 0);
		archive.writeLength(this.autoSpacing ? 1 : 0);
		archive.writeLength(this.autoLegend ? 1 : 0);
		archive.writeBoolean(this.usesDefaults);
		// Prefix-present flags in the eight-slot layout. readBody prepends the prefix for each
		// true flag. b3 reports footnote stripping even though the footnote itself was restored
		// above.
		archive.writeBoolean(b2);
		archive.writeBoolean(b);
		archive.writeBoolean(b3);
		archive.writeBoolean(b);
		archive.writeBoolean(b);
		archive.writeBoolean(b4);
		archive.writeBoolean(b5);
		archive.writeBoolean(b6);
		// Written last. readBody reads it only if the record still has bytes after the prefix
		// flags.
		archive.writeBoolean(this.dirty);
	}

	/**
	 * Reads fields in the order writeBody writes them. Everything after the chart index is
	 * optional and read only while the record still has bytes. This method needs a bound document,
	 * and it loads the chart image before reading the sections after the index.
	 */
	public void readBody(final ITslvInputRecordArchive archive, final ReportDefinition reportContext, final byte[] encryptionKey) throws SaveLoadException, ArchiveException {
		this.type = ChartEnums.Type.of(archive.readCount());
		this.subtype = ChartEnums.Subtype.of(archive.readCount());
		// Reset first, so a record that ends before the percent flag section leaves all six false.
		this.titlePercent = false;
		this.subtitlePercent = false;
		this.footnotePercent = false;
		this.categoryPercent = false;
		this.valuePercent = false;
		this.seriesPercent = false;
		this.title = archive.readString();
		this.subtitle = archive.readString();
		this.footnote = archive.readString();
		// The two empty string slots that writeBody writes after the footnote.
		archive.readString();
		archive.readString();
		this.categoryTitle = archive.readString();
		this.valueTitle = archive.readString();
		this.seriesTitle = archive.readString();
		// Names go through setFontName, which filters null and over-long names. The later
		// valueFont and highlightFont names are assigned directly.
		this.setFontName(archive.readString(), this.titleFont);
		this.setFontName(archive.readString(), this.subtitleFont);
		this.setFontName(archive.readString(), this.axisFont);
		this.setFontName(archive.readString(), this.legendFont);
		this.setFontName(archive.readString(), this.categoryFont);
		this.setFontName(archive.readString(), this.seriesFont);
		this.setFontName(archive.readString(), this.labelFont);
		this.setFontName(archive.readString(), this.footnoteFont);
		this.chartFlag = archive.readBoolean();
		final int legendPositionValue = archive.readCount();
		// An unknown stored value maps to DEFAULT instead of failing the load.
		if (ChartEnums.LegendPosition.isValid(legendPositionValue)) {
			this.legendPosition = ChartEnums.LegendPosition.of(legendPositionValue);
		} else {
			this.legendPosition = ChartEnums.LegendPosition.DEFAULT;
		}
		this.autoScale = archive.readBoolean();
		this.barSize = ChartEnums.BarSize.of(archive.readCount());
		// Must use the same test on type as writeBody, or every later field would be read from the
		// wrong bytes.
		if (this.type == ChartEnums.Type.PIE || this.type == ChartEnums.Type.DOUGHNUT) {
			final int pieSizeValue = archive.readCount();
			if (ChartEnums.PieSize.isValid(pieSizeValue)) {
				this.pieSize = ChartEnums.PieSize.of(pieSizeValue);
			} else {
				this.pieSize = ChartEnums.PieSize.DEFAULT;
			}
			this.sliceDetachment = ChartEnums.SliceDetachment.of(archive.readCount());
		}
		this.markerSize = ChartEnums.MarkerSize.of(archive.readCount());
		this.markerShape = ChartEnums.MarkerShape.of(archive.readCount());
		this.xMajorGridline = ChartEnums.GridlineType.of(archive.readCount());
		this.xMinorGridline = ChartEnums.GridlineType.of(archive.readCount());
		this.yMajorGridline = ChartEnums.GridlineType.of(archive.readCount());
		this.yMinorGridline = ChartEnums.GridlineType.of(archive.readCount());
		this.minimumValue = archive.readDouble();
		this.scaleFactor = archive.readDouble();
		this.originValue = archive.readDouble();
		this.maximumValue = archive.readDouble();
		this.stepValue = archive.readDouble();
		this.zoomFactor = archive.readDouble();
		this.percentFormat = ChartEnums.NumberFormat.of(archive.readCount());
		this.labelFormat = ChartEnums.NumberFormat.of(archive.readCount());
		this.dataFormat = ChartEnums.NumberFormat.of(archive.readCount());
		this.autoMin = (archive.readCount() != 0);
		this.autoMax = (archive.readCount() != 0);
		this.autoStep = (archive.readCount() != 0);
		this.xDivisionMethod = ChartEnums.DivisionMethod.of(archive.readCount());
		this.yDivisionMethod = ChartEnums.DivisionMethod.of(archive.readCount());
		this.zDivisionMethod = ChartEnums.DivisionMethod.of(archive.readCount());
		// Each count is raised to at least 1: a stored 0 or a negative value becomes 1, and a
		// stored 4 stays 4.
		this.xDivisions = Math.max(archive.loadInt16(), 1);
		this.yDivisions = Math.max(archive.loadInt16(), 1);
		this.zDivisions = Math.max(archive.loadInt16(), 1);
		this.colorScheme = ChartEnums.Color.of(archive.readCount());
		this.dataPointStyle = ChartEnums.DataPoint.of(archive.readCount());
		this.valueFormat = ChartEnums.NumberFormat.of(archive.readCount());
		if (this.type == ChartEnums.Type.THREE_D_RISER || this.type == ChartEnums.Type.THREE_D_SURFACE) {
			this.viewingAngle = ChartEnums.ViewingAngle.of(archive.readCount());
		}
		// The index is registered with the document before the image is read from the stream named
		// after it.
		final int chartIndex = archive.loadInt16();
		this.document.registerChartIndex(chartIndex);
		this.loadFromDocument(this.document, chartIndex, encryptionKey);
		// The chart type, series orientation and missing-texture count are taken from the loaded
		// image and replace what the constructor set. seriesInColumns is the inverse of the
		// summary's rows flag.
		final PFJSummaryInfo pfjSummaryInfo = PFJSummaryInfo.getPFJSummaryInfo(this.tiffBytes);
		this.chartType = ChartType.fromPFJChartType(pfjSummaryInfo.getPFJChartType());
		this.seriesInColumns = !pfjSummaryInfo.getSeriesAreRows();
		this.missingTextures = pfjSummaryInfo.getNumMissingTextures();
		if (archive.getRemainingRecordLength() > 0) {
			// these values are read only to advance the archive
			archive.readBoolean();
			archive.readBoolean();
			archive.readBoolean();
			archive.readShort();
			archive.readShort();
			archive.readShort();
			archive.readShort();
			archive.readShort();
			// Each counted entry is four shorts that are all discarded, and writeBody writes 0 for
			// both counts.
			for (int firstCount = archive.readShort(), i = 0; i < firstCount; ++i) {
				archive.readShort();
				archive.readShort();
				archive.readShort();
				archive.readShort();
			}
			for (int secondCount = archive.readShort(), j = 0; j < secondCount; ++j) {
				archive.readShort();
				archive.readShort();
				archive.readShort();
				archive.readShort();
			}
			archive.readShort();
		}
		// Names are assigned directly here, without the null and length checks of setFontName.
		if (archive.getRemainingRecordLength() > 0) {
			this.valueFont.fontName = archive.readString();
			this.highlightFont.fontName = archive.readString();
			this.titleFont.charset = archive.loadInt8();
			this.titleFont.strikeout = archive.loadInt8();
			this.subtitleFont.charset = archive.loadInt8();
			this.subtitleFont.strikeout = archive.loadInt8();
			this.axisFont.charset = archive.loadInt8();
			this.axisFont.strikeout = archive.loadInt8();
			this.legendFont.charset = archive.loadInt8();
			this.legendFont.strikeout = archive.loadInt8();
			this.categoryFont.charset = archive.loadInt8();
			this.categoryFont.strikeout = archive.loadInt8();
			this.valueFont.charset = archive.loadInt8();
			this.valueFont.strikeout = archive.loadInt8();
			this.seriesFont.charset = archive.loadInt8();
			this.seriesFont.strikeout = archive.loadInt8();
			this.labelFont.charset = archive.loadInt8();
			this.labelFont.strikeout = archive.loadInt8();
			this.footnoteFont.charset = archive.loadInt8();
			this.footnoteFont.strikeout = archive.loadInt8();
			this.highlightFont.charset = archive.loadInt8();
			this.highlightFont.strikeout = archive.loadInt8();
		}
		// When present, pieSizeCode overrides pieSize for any chart type, including a value read
		// in the pie-only branch above. An invalid code falls back to PieSize.DEFAULT.
		if (archive.getRemainingRecordLength() > 0) {
			this.pieSizeCode = archive.readShort();
			if (ChartEnums.PieSize.isValid(this.pieSizeCode)) {
				this.pieSize = ChartEnums.PieSize.of(this.pieSizeCode);
			} else {
				this.pieSize = ChartEnums.PieSize.DEFAULT;
			}
			this.seriesCount = archive.readShort();
			this.groupCount = archive.readShort();
		}
		// Nine fonts in writeBody's order. footnoteFont keeps the values it had before the read.
		if (archive.getRemainingRecordLength() > 0) {
			this.titleFont.weight = archive.readShort();
			this.titleFont.italic = archive.loadInt8();
			this.titleFont.underline = archive.loadInt8();
			this.titleFont.bold = archive.loadInt8();
			this.subtitleFont.weight = archive.readShort();
			this.subtitleFont.italic = archive.loadInt8();
			this.subtitleFont.underline = archive.loadInt8();
			this.subtitleFont.bold = archive.loadInt8();
			this.axisFont.weight = archive.readShort();
			this.axisFont.italic = archive.loadInt8();
			this.axisFont.underline = archive.loadInt8();
			this.axisFont.bold = archive.loadInt8();
			this.legendFont.weight = archive.readShort();
			// Read as a short to match the short that writeBody writes for legendFont.italic.
			this.legendFont.italic = archive.readShort();
			this.legendFont.underline = archive.loadInt8();
			this.legendFont.bold = archive.loadInt8();
			this.categoryFont.weight = archive.readShort();
			this.categoryFont.italic = archive.loadInt8();
			this.categoryFont.underline = archive.loadInt8();
			this.categoryFont.bold = archive.loadInt8();
			this.valueFont.weight = archive.readShort();
			this.valueFont.italic = archive.loadInt8();
			this.valueFont.underline = archive.loadInt8();
			this.valueFont.bold = archive.loadInt8();
			this.seriesFont.weight = archive.readShort();
			this.seriesFont.italic = archive.loadInt8();
			this.seriesFont.underline = archive.loadInt8();
			this.seriesFont.bold = archive.loadInt8();
			this.labelFont.weight = archive.readShort();
			this.labelFont.italic = archive.loadInt8();
			this.labelFont.underline = archive.loadInt8();
			this.labelFont.bold = archive.loadInt8();
			this.highlightFont.weight = archive.readShort();
			this.highlightFont.italic = archive.loadInt8();
			this.highlightFont.underline = archive.loadInt8();
			this.highlightFont.bold = archive.loadInt8();
		}
		if (archive.getRemainingRecordLength() > 0) {
			this.titlePercent = archive.readBoolean();
			this.subtitlePercent = archive.readBoolean();
			this.footnotePercent = archive.readBoolean();
			// The two placeholder slots of the percent flag block.
			archive.readBoolean();
			archive.readBoolean();
			this.categoryPercent = archive.readBoolean();
			this.valuePercent = archive.readBoolean();
			this.seriesPercent = archive.readBoolean();
		}
		if (archive.getRemainingRecordLength() > 0) {
			// Each trailer entry is three shorts followed by the fields readTrailer consumes. None
			// of them are kept.
			for (int trailerCount = archive.readShort(), k = 0; k < trailerCount; ++k) {
				archive.readShort();
				archive.readShort();
				archive.readShort();
				this.readTrailer(archive);
			}
		}
		// The three auto flags default to true before the optional section, so a record without it
		// loads them as true, not with their previous values.
		final boolean b = true;
		this.autoLegend = b;
		this.autoSpacing = b;
		this.autoOrigin = b;
		if (archive.getRemainingRecordLength() > 0) {
			this.pieLegendLayout = ChartEnums.PieLegendLayout.of(archive.readCount());
			this.autoOrigin = (archive.readCount() != 0);
			this.autoSpacing = (archive.readCount() != 0);
			this.autoLegend = (archive.readCount() != 0);
		}
		if (archive.getRemainingRecordLength() > 0) {
			this.usesDefaults = archive.readBoolean();
		}
		// The prefix is prepended here, after the titles were read earlier, so a title that was
		// saved without its prefix comes back with it.
		if (archive.getRemainingRecordLength() > 0) {
			// restore the "PercentOf" prefix that was stripped on save
			final String loadString = ReportDefinitionResources.loadString(this.reportContext.getLocale(), "PercentOf");
			if (archive.readBoolean()) {
				this.title = loadString + this.title;
			}
			// Skipped slots, matching the placeholders writeBody writes for the subtitle position
			// and the two unused slots.
			archive.readBoolean();
			if (archive.readBoolean()) {
				this.footnote = loadString + this.footnote;
			}
			archive.readBoolean();
			archive.readBoolean();
			if (archive.readBoolean()) {
				this.categoryTitle = loadString + this.categoryTitle;
			}
			if (archive.readBoolean()) {
				this.valueTitle = loadString + this.valueTitle;
			}
			if (archive.readBoolean()) {
				this.seriesTitle = loadString + this.seriesTitle;
			}
		}
		if (archive.getRemainingRecordLength() > 0) {
			this.dirty = archive.readBoolean();
		}
	}

	/**
	 * A null name becomes empty. A name of 32 or more characters is ignored and leaves the font's
	 * previous name in place, which is "" for a new style.
	 */
	private void setFontName(String name, FontInfo fontInfo) {
		if (name == null) {
			fontInfo.fontName = "";
			return;
		}
		if (name.length() < 32) {
			fontInfo.fontName = name;
		}
	}

	/**
	 * Consumes one length, three longs and four booleans for each trailer entry and drops them.
	 * The reads must match the entry layout so that later sections start at the right byte.
	 */
	private void readTrailer(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
		archive.readLength();
		archive.readLong();
		archive.readLong();
		archive.readLong();
		archive.readBoolean();
		archive.readBoolean();
		archive.readBoolean();
		archive.readBoolean();
	}

	/**
	 * Set only by readBody, from the image summary.
	 */
	public int getMissingTextures() {
		return this.missingTextures;
	}

	/**
	 * The setters below store values exactly as given, without the clamping or validity fallbacks
	 * that readBody applies.
	 */
	public void setAutoMax(boolean autoMax) {
		this.autoMax = autoMax;
	}

	public void setAutoMin(boolean autoMin) {
		this.autoMin = autoMin;
	}

	public void setAutoStep(boolean autoStep) {
		this.autoStep = autoStep;
	}

	public void setAutoSpacing(boolean autoSpacing) {
		this.autoSpacing = autoSpacing;
	}

	public void setAutoOrigin(boolean autoOrigin) {
		this.autoOrigin = autoOrigin;
	}

	public void setAutoLegend(boolean autoLegend) {
		this.autoLegend = autoLegend;
	}

	public void setYDivisionMethod(ChartEnums.DivisionMethod yDivisionMethod) {
		this.yDivisionMethod = yDivisionMethod;
	}

	public void setYMinorGridline(ChartEnums.GridlineType yMinorGridline) {
		this.yMinorGridline = yMinorGridline;
	}

	public void setYDivisions(int yDivisions) {
		this.yDivisions = yDivisions;
	}

	public void setLabelFormat(ChartEnums.NumberFormat labelFormat) {
		this.labelFormat = labelFormat;
	}

	public void setXDivisionMethod(ChartEnums.DivisionMethod xDivisionMethod) {
		this.xDivisionMethod = xDivisionMethod;
	}

	public void setYMajorGridline(ChartEnums.GridlineType yMajorGridline) {
		this.yMajorGridline = yMajorGridline;
	}

	public void setXDivisions(int xDivisions) {
		this.xDivisions = xDivisions;
	}

	public void setPercentFormat(ChartEnums.NumberFormat percentFormat) {
		this.percentFormat = percentFormat;
	}

	public void setXMajorGridline(ChartEnums.GridlineType xMajorGridline) {
		this.xMajorGridline = xMajorGridline;
	}

	public void setMaximumValue(double maximumValue) {
		this.maximumValue = maximumValue;
	}

	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public void setZoomFactor(double zoomFactor) {
		this.zoomFactor = zoomFactor;
	}

	public void setOriginValue(double originValue) {
		this.originValue = originValue;
	}

	public void setMinimumValue(double minimumValue) {
		this.minimumValue = minimumValue;
	}

	public void setStepValue(double stepValue) {
		this.stepValue = stepValue;
	}

	public void setZDivisionMethod(ChartEnums.DivisionMethod zDivisionMethod) {
		this.zDivisionMethod = zDivisionMethod;
	}

	public void setXMinorGridline(ChartEnums.GridlineType xMinorGridline) {
		this.xMinorGridline = xMinorGridline;
	}

	public void setZDivisions(int zDivisions) {
		this.zDivisions = zDivisions;
	}

	public void setDataFormat(ChartEnums.NumberFormat dataFormat) {
		this.dataFormat = dataFormat;
	}

	public void setValueFormat(ChartEnums.NumberFormat valueFormat) {
		this.valueFormat = valueFormat;
	}

	public ChartEnums.BarSize getBarSize() {
		return this.barSize;
	}

	public void setBarSize(ChartEnums.BarSize barSize) {
		this.barSize = barSize;
	}

	public int getSeriesCount() {
		return this.seriesCount;
	}

	public void setSeriesCount(int seriesCount) {
		this.seriesCount = seriesCount;
	}

	public int getGroupCount() {
		return this.groupCount;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	public int getPieSizeCode() {
		return this.pieSizeCode;
	}

	public void setPieSizeCode(int pieSizeCode) {
		this.pieSizeCode = pieSizeCode;
	}

	public ChartEnums.MarkerShape getMarkerShape() {
		return this.markerShape;
	}

	public void setMarkerShape(ChartEnums.MarkerShape markerShape) {
		this.markerShape = markerShape;
	}

	public ChartEnums.MarkerSize getMarkerSize() {
		return this.markerSize;
	}

	public void setMarkerSize(ChartEnums.MarkerSize markerSize) {
		this.markerSize = markerSize;
	}

	public ChartEnums.PieSize getPieSize() {
		return this.pieSize;
	}

	public void setPieSize(ChartEnums.PieSize pieSize) {
		this.pieSize = pieSize;
	}

	public ChartEnums.SliceDetachment getSliceDetachment() {
		return this.sliceDetachment;
	}

	public void setSliceDetachment(ChartEnums.SliceDetachment sliceDetachment) {
		this.sliceDetachment = sliceDetachment;
	}

	public ChartEnums.PieLegendLayout getPieLegendLayout() {
		return this.pieLegendLayout;
	}

	public void setPieLegendLayout(ChartEnums.PieLegendLayout pieLegendLayout) {
		this.pieLegendLayout = pieLegendLayout;
	}

	public void setColorScheme(ChartEnums.Color colorScheme) {
		this.colorScheme = colorScheme;
	}

	public void setDataPointStyle(ChartEnums.DataPoint dataPointStyle) {
		this.dataPointStyle = dataPointStyle;
	}

	public void setUsesDefaults(boolean usesDefaults) {
		this.usesDefaults = usesDefaults;
	}

	public ChartEnums.ViewingAngle getViewingAngle() {
		return this.viewingAngle;
	}

	public void setViewingAngle(final ChartEnums.ViewingAngle viewingAngle) {
		this.viewingAngle = viewingAngle;
	}

	/**
	 * Opens the chart stream named after the index as uncompressed and integrity-checked. It uses
	 * the document's encryption mode for the key size, and the given key or, when it is null, the
	 * document's key.
	 */
	public void loadFromDocument(final ReportDocument reportDocument, final int n, final byte[] array) throws SaveLoadException {
		final DirectoryEntry storage = reportDocument.getStorage();
		final String buildStreamName = this.buildStreamName(n);
		final StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
		streamOptions.compressed = false;
		streamOptions.encryption.useIntegrity = true;
		streamOptions.encryption.keySize = reportDocument.getEncryptionMode();
		if (array == null) {
			streamOptions.encryption.key = reportDocument.getEncryptionKey();
		} else {
			streamOptions.encryption.key = array;
		}
		this.readStream(buildStreamName, storage, streamOptions);
	}

	/**
	 * A null stream trips an assertion and leaves tiffBytes unchanged. Otherwise the whole stream
	 * replaces the previous bytes.
	 */
	private void readTiffBytes(final InputStream inputStream) throws IOException {
		if (inputStream == null) {
			CrystalAssert.assertTrue(false);
			return;
		}
		// The stream is read until it ends, whatever available() reports.
		this.tiffBytes = inputStream.readAllBytes();
	}

	/**
	 * An IOException is logged and printed but not rethrown, so loading goes on with the previous
	 * tiffBytes. The stream is closed in the finally block whether or not reading failed.
	 */
	private void readStream(final String s, final DirectoryEntry directoryEntry, final StreamBuilder.StreamOptions streamOptions) {
		InputStream stream = null;
		try {
			stream = StreamBuilder.openStreamAt(directoryEntry, s, 0, streamOptions);
			this.readTiffBytes(stream);
		} catch (IOException ex2) {
			ExceptionLogger.logError(ex2);
			ex2.printStackTrace();
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException ex) {
				ExceptionLogger.logError(ex);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Shared by the load and save paths, so the same index names the same stream; index 3 gives
	 * "CHART 3l".
	 */
	private String buildStreamName(final int n) {
		return "CHART " + String.valueOf(n) + "l";
	}

	/**
	 * Stores the given array itself, so later changes to it are seen here.
	 */
	public void setTiffBytes(final byte[] tiffBytes) {
		this.tiffBytes = tiffBytes;
	}

	public byte[] getTiffBytes() {
		return this.tiffBytes;
	}

	/**
	 * Encodes the image into a temporary file and adds that file to the document storage under the
	 * index's stream name. The temporary file is closed and deleted in the finally blocks on every
	 * path, and an IOException is rethrown wrapped in a SaveLoadException.
	 */
	public void saveTiffToDocument(final ReportDocument reportDocument, final int n, final byte[] array) throws SaveLoadException {
		final StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
		streamOptions.encryption.useIntegrity = true;
		streamOptions.encryption.keySize = reportDocument.getEncryptionMode();
		streamOptions.encryption.key = array;
		File file = null;
		RandomAccessPhysicalFile physicalFile = null;
		try {
			file = File.createTempFile("JRCChart", null);
			physicalFile = new RandomAccessPhysicalFile(file, "rw");
			streamOptions.compressed = false;
			// An empty image first trips the assertion and then raises IllegalArgumentException.
			// That exception is not an IOException, so it passes the catch unwrapped, though the
			// temporary file is still deleted.
			CrystalAssert.assertTrue(this.tiffBytes.length > 0);
			if (this.tiffBytes.length <= 0) {
				throw new IllegalArgumentException("Saving unsupported chart: old tiff file in empty");
			}
			final String streamName = this.buildStreamName(n);
			StreamBuilder.writeEncoded(this.tiffBytes, streamOptions, physicalFile);
			StreamBuilder.addDocument(reportDocument.getStorage(), streamName, physicalFile);
		} catch (IOException ex2) {
			ExceptionLogger.logError(ex2);
			ex2.printStackTrace();
			throw new SaveLoadException(ex2);
		} finally {
			try {
				if (physicalFile != null) {
					physicalFile.close();
				}
			} catch (IOException ex) {
				ExceptionLogger.logError(ex);
				ex.printStackTrace();
			} finally {
				if (file != null) {
					file.delete();
				}
			}
		}
	}

	public ChartEnums.GridlineType getXMajorGridline() {
		return this.xMajorGridline;
	}

	public ChartEnums.GridlineType getXMinorGridline() {
		return this.xMinorGridline;
	}

	public ChartEnums.GridlineType getYMajorGridline() {
		return this.yMajorGridline;
	}

	public ChartEnums.GridlineType getYMinorGridline() {
		return this.yMinorGridline;
	}

	public double getMinimumValue() {
		return this.minimumValue;
	}

	public double getScaleFactor() {
		return this.scaleFactor;
	}

	public double getOriginValue() {
		return this.originValue;
	}

	public double getMaximumValue() {
		return this.maximumValue;
	}

	public double getStepValue() {
		return this.stepValue;
	}

	public double getZoomFactor() {
		return this.zoomFactor;
	}

	public ChartEnums.NumberFormat getValueFormat() {
		return this.valueFormat;
	}

	public ChartEnums.NumberFormat getPercentFormat() {
		return this.percentFormat;
	}

	public ChartEnums.NumberFormat getLabelFormat() {
		return this.labelFormat;
	}

	public ChartEnums.NumberFormat getDataFormat() {
		return this.dataFormat;
	}

	public boolean isAutoMin() {
		return this.autoMin;
	}

	public boolean isAutoMax() {
		return this.autoMax;
	}

	public boolean isAutoStep() {
		return this.autoStep;
	}

	public boolean isAutoOrigin() {
		return this.autoOrigin;
	}

	public boolean isAutoSpacing() {
		return this.autoSpacing;
	}

	public boolean isAutoLegend() {
		return this.autoLegend;
	}

	public ChartEnums.DivisionMethod getXDivisionMethod() {
		return this.xDivisionMethod;
	}

	public ChartEnums.DivisionMethod getYDivisionMethod() {
		return this.yDivisionMethod;
	}

	public ChartEnums.DivisionMethod getZDivisionMethod() {
		return this.zDivisionMethod;
	}

	public int getXDivisions() {
		return this.xDivisions;
	}

	public int getYDivisions() {
		return this.yDivisions;
	}

	public int getZDivisions() {
		return this.zDivisions;
	}

	public ChartEnums.Color getColorScheme() {
		return this.colorScheme;
	}

	public ChartEnums.DataPoint getDataPointStyle() {
		return this.dataPointStyle;
	}

	public boolean isUsesDefaults() {
		return this.usesDefaults;
	}

	/**
	 * type drives serialisation, while chartType drives the predicates. Setting one does not
	 * change the other.
	 */
	public ChartEnums.Type getType() {
		return this.type;
	}

	public void setType(ChartEnums.Type type) {
		this.type = type;
	}

	public ChartEnums.Subtype getSubtype() {
		return this.subtype;
	}

	public void setSubtype(ChartEnums.Subtype subtype) {
		this.subtype = subtype;
	}

	public String getTitle() {
		return this.title;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public String getFootnote() {
		return this.footnote;
	}

	public String getCategoryTitle() {
		return this.categoryTitle;
	}

	public String getValueTitle() {
		return this.valueTitle;
	}

	public String getSeriesTitle() {
		return this.seriesTitle;
	}

	/**
	 * Alternate names that read the same fields as the category and series title getters.
	 */
	public String getCategoryAxisTitle() {
		return this.getCategoryTitle();
	}

	public String getSeriesAxisTitle() {
		return this.getSeriesTitle();
	}

	public boolean isTitlePercent() {
		return this.titlePercent;
	}

	public boolean isSubtitlePercent() {
		return this.subtitlePercent;
	}

	public boolean isFootnotePercent() {
		return this.footnotePercent;
	}

	public boolean isCategoryPercent() {
		return this.categoryPercent;
	}

	public boolean isValuePercent() {
		return this.valuePercent;
	}

	public boolean isSeriesPercent() {
		return this.seriesPercent;
	}

	public boolean isCategoryPercentAlias() {
		return this.isCategoryPercent();
	}

	public boolean isSeriesPercentAlias() {
		return this.isSeriesPercent();
	}

	/**
	 * Each title setter maps null to "" so that writeBody can call startsWith on the text.
	 */
	public void setTitle(final String title) {
		this.title = ((title == null) ? "" : title);
	}

	public void setSubtitle(final String subtitle) {
		this.subtitle = ((subtitle == null) ? "" : subtitle);
	}

	public void setFootnote(final String footnote) {
		this.footnote = ((footnote == null) ? "" : footnote);
	}

	public void setCategoryTitle(final String categoryTitle) {
		this.categoryTitle = ((categoryTitle == null) ? "" : categoryTitle);
	}

	public void setValueTitle(final String valueTitle) {
		this.valueTitle = ((valueTitle == null) ? "" : valueTitle);
	}

	public void setSeriesTitle(final String seriesTitle) {
		this.seriesTitle = ((seriesTitle == null) ? "" : seriesTitle);
	}

	/**
	 * Alternate names that set the category and series titles through their null-checking setters.
	 */
	public void setCategoryAxisTitle(final String seriesTitle) {
		this.setCategoryTitle(seriesTitle);
	}

	public void setSeriesAxisTitle(final String seriesTitle) {
		this.setSeriesTitle(seriesTitle);
	}

	/**
	 * Setting a flag does not edit the title text. writeBody strips the prefix only if the text
	 * actually starts with it.
	 */
	public void setTitlePercent(final boolean titlePercent) {
		this.titlePercent = titlePercent;
	}

	public void setSubtitlePercent(final boolean subtitlePercent) {
		this.subtitlePercent = subtitlePercent;
	}

	public void setFootnotePercent(final boolean footnotePercent) {
		this.footnotePercent = footnotePercent;
	}

	public void setCategoryPercent(final boolean categoryPercent) {
		this.categoryPercent = categoryPercent;
	}

	public void setValuePercent(final boolean valuePercent) {
		this.valuePercent = valuePercent;
	}

	public void setSeriesPercent(final boolean seriesPercent) {
		this.seriesPercent = seriesPercent;
	}

	/**
	 * Alternate names that forward to the category and series percent setters.
	 */
	public void setCategoryPercentAlias(final boolean categoryPercent) {
		this.setCategoryPercent(categoryPercent);
	}

	public void setSeriesPercentAlias(final boolean seriesPercent) {
		this.setSeriesPercent(seriesPercent);
	}

	/**
	 * Font getters return the live objects, so edits through them change this style directly; the
	 * setters replace the whole object.
	 */
	public ChartStyle.FontInfo getTitleFont() {
		return this.titleFont;
	}

	public void setTitleFont(final ChartStyle.FontInfo titleFont) {
		this.titleFont = titleFont;
	}

	public ChartStyle.FontInfo getSubtitleFont() {
		return this.subtitleFont;
	}

	public void setSubtitleFont(final ChartStyle.FontInfo subtitleFont) {
		this.subtitleFont = subtitleFont;
	}

	public ChartStyle.FontInfo getAxisFont() {
		return this.axisFont;
	}

	public void setAxisFont(final ChartStyle.FontInfo axisFont) {
		this.axisFont = axisFont;
	}

	public ChartStyle.FontInfo getLegendFont() {
		return this.legendFont;
	}

	public void setLegendFont(final ChartStyle.FontInfo legendFont) {
		this.legendFont = legendFont;
	}

	public ChartStyle.FontInfo getCategoryFont() {
		return this.categoryFont;
	}

	public void setCategoryFont(final ChartStyle.FontInfo categoryFont) {
		this.categoryFont = categoryFont;
	}

	public ChartStyle.FontInfo getValueFont() {
		return this.valueFont;
	}

	public void setValueFont(final ChartStyle.FontInfo valueFont) {
		this.valueFont = valueFont;
	}

	public ChartStyle.FontInfo getSeriesFont() {
		return this.seriesFont;
	}

	public void setSeriesFont(final ChartStyle.FontInfo seriesFont) {
		this.seriesFont = seriesFont;
	}

	public ChartStyle.FontInfo getLabelFont() {
		return this.labelFont;
	}

	public void setLabelFont(final ChartStyle.FontInfo labelFont) {
		this.labelFont = labelFont;
	}

	public ChartStyle.FontInfo getFootnoteFont() {
		return this.footnoteFont;
	}

	public void setFootnoteFont(final ChartStyle.FontInfo footnoteFont) {
		this.footnoteFont = footnoteFont;
	}

	public ChartStyle.FontInfo getHighlightFont() {
		return this.highlightFont;
	}

	public void setHighlightFont(final ChartStyle.FontInfo highlightFont) {
		this.highlightFont = highlightFont;
	}

	public ChartType getChartType() {
		return this.chartType;
	}

	/**
	 * A dual-axis chart has two Y axes.
	 */
	public boolean isDualAxis() {
		return this.chartType.yAxisCount == 2;
	}

	public void setChartType(final ChartType chartType) {
		this.chartType = chartType;
	}

	public boolean isChartFlag() {
		return this.chartFlag;
	}

	public void setChartFlag(final boolean chartFlag) {
		this.chartFlag = chartFlag;
	}

	/**
	 * Reads chartType.autoScale, not the chartFlag field.
	 */
	public boolean isChartFlagFromType() {
		return this.chartType.autoScale;
	}

	/**
	 * Sets the autoScale field and updates the chartType object in place when its flag differs, so
	 * the two stay equal after the call.
	 */
	public void setChartFlagForType(final boolean b) {
		this.autoScale = b;
		if (this.chartType.autoScale != b) {
			this.chartType.autoScale = b;
			this.setChartType(this.chartType);
		}
	}

	/**
	 * Returns null when no alias is stored under the name.
	 */
	public ChartLegendAlias getLegendAlias(final String s) {
		return this.legendAliases.get(s);
	}

	/**
	 * Returns null both when no alias exists and when the stored alias has null text.
	 */
	public String getLegendAliasText(final String s) {
		final ChartLegendAlias legendAlias = this.getLegendAlias(s);
		if (legendAlias != null) {
			return legendAlias.getText();
		}
		return null;
	}

	/**
	 * Replaces any alias already stored under the same name.
	 */
	void putLegendAlias(final String s, final String s2) {
		this.legendAliases.put(s, new ChartLegendAlias(s, s2));
	}

	public void removeLegendAlias(final String s) {
		this.legendAliases.remove(s);
	}

	/**
	 * Fills in a field only for items that have none, taking the grid's summary field at the
	 * item's area pair index. Items that already have a field keep it.
	 */
	public void resolveHighlightingItems(final DetailValueGridDefinition detailValueGridDefinition) {
		for (int i = 0; i < this.highlightingItems.size(); ++i) {
			final ChartHighlightingItem chartHighlightingItem = this.highlightingItems.get(i);
			if (chartHighlightingItem.getField() == null) {
				chartHighlightingItem.setField(detailValueGridDefinition.getSummaryField(chartHighlightingItem.getAreaPairIndex()));
			}
		}
	}

	/**
	 * Returns the live list, so callers that change it change what writeTo saves.
	 */
	public ArrayList<ChartHighlightingItem> getHighlightingItems() {
		return this.highlightingItems;
	}

	boolean hasHighlightingItems() {
		return this.highlightingItems.size() > 0;
	}

	/**
	 * Replaces the contents but keeps the same list object. The enabled flags are kept as given
	 * and decide which record section each item goes to.
	 */
	public void setHighlightingItems(final Collection<? extends ChartHighlightingItem> collection) {
		this.highlightingItems.clear();
		this.highlightingItems.addAll(collection);
	}

	/**
	 * Indexes the color list directly, so an index outside 0 to size minus 1 throws
	 * IndexOutOfBoundsException.
	 */
	public Color getColor(final int n) {
		return this.colors.get(n);
	}

	void addColor(final Color color) {
		this.colors.add(color);
	}

	public int getColorCount() {
		return this.colors.size();
	}

	/**
	 * Replaces the contents of the color list in the order of the collection's iterator.
	 */
	public void setColors(final Collection<? extends Color> collection) {
		this.colors.clear();
		this.colors.addAll(collection);
	}

	/**
	 * The last value in both serial forms. The record form reads it only if bytes remain.
	 */
	public boolean isExtraFlag() {
		return this.extraFlag;
	}

	public void setExtraFlag(final boolean extraFlag) {
		this.extraFlag = extraFlag;
	}

	/**
	 * Font attributes kept as ints. The record form writes name, charset, strikeout, weight,
	 * italic, underline and bold in separate blocks and leaves out size, which only the plain form
	 * carries.
	 */
	public static class FontInfo {

		public String fontName;

		public int charset;

		public int strikeout;

		public int weight;

		public int italic;

		public int underline;

		public int bold;

		public float size;

		/**
		 * Starts with an empty name and all numbers zero.
		 */
		public FontInfo() {
			this.fontName = "";
		}

		/**
		 * Compares only name, weight, italic and size, so two fonts that differ only in charset,
		 * strikeout, underline or bold are equal.
		 */
		@Override
		public boolean equals(final Object o) {
			if (!(o instanceof FontInfo)) {
				return false;
			}
			final FontInfo fontInfo = (FontInfo) o;
			return this.fontName.equals(fontInfo.fontName) && this.weight == fontInfo.weight && this.italic == fontInfo.italic && this.size == fontInfo.size;
		}

		/**
		 * Reads in writeTo's order. size is stored as a double and cast back to float.
		 */
		public void readFrom(IInputArchive inputArchive) throws ArchiveException {
			this.fontName = inputArchive.loadString();
			this.charset = inputArchive.loadInt();
			this.strikeout = inputArchive.loadInt();
			this.weight = inputArchive.loadInt();
			this.italic = inputArchive.loadInt();
			this.underline = inputArchive.loadInt();
			this.bold = inputArchive.loadInt();
			this.size = (float) inputArchive.loadDouble();
		}

		public void writeTo(IOutputArchive outputArchive) throws ArchiveException {
			outputArchive.storeString(this.fontName);
			outputArchive.storeInt(this.charset);
			outputArchive.storeInt(this.strikeout);
			outputArchive.storeInt(this.weight);
			outputArchive.storeInt(this.italic);
			outputArchive.storeInt(this.underline);
			outputArchive.storeInt(this.bold);
			outputArchive.storeDouble(this.size);
		}
	}
}
