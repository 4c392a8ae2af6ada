/*
 * Builds the automatic title, subtitle, axis, footer and header texts of a chart from the object
 * that supplies its data, and reads and writes this chart element in the record archive.
 * updateLabels is the entry point: for each text whose show flag is on in the ChartDefinition, it
 * calls one helper. That helper looks at the kind of chart data (group definition, value grid
 * cell, group section or another kind) and the chart type, builds a string, and stores it through
 * a setter on the same definition. The definition is the only state the helpers share, and
 * updateLabels does nothing until create and read have set it.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.chart.types.ChartType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.ValueType;
import java.util.List;

public class ChartLabelUpdater extends ChartElement {
	/**
	 * Private, so instances come only from create, which fills the base state and the definition
	 * by reading the archive; the base class receives null here.
	 */
	private ChartLabelUpdater() {
		super(null);
	}

	public ChartDefinition getDefinition() {
		return definition;
	}

	void setDefinition(ChartDefinition definition) {
		this.definition = definition;
	}

	/**
	 * Delegates entirely to the definition's grid check, so the definition must already be set.
	 */
	public boolean isMultiSeries() {
		return this.definition.hasGridItems();
	}

	/**
	 * Empty only when the base element is empty and no non-null grid list entry reports itself
	 * unusable; a null or empty grid list counts as empty. Entries are cast to ColorCondition, so
	 * the list may hold only that type or nulls.
	 */
	boolean isEmpty() {
		if (!super.isEmpty())
			return(false);

		List cl = this.definition.getGridList();
		if (cl != null) {
			for (int i = 0, n = cl.size(); i < n; ++i) {
				ColorCondition cc = (ColorCondition)cl.get(i);
				if (cc != null && !cc.isUsable()) {
					return(false);
				}
			}
			return(true);
		}
		else {
			return(true);
		}
	}

	public static ChartLabelUpdater create(ITslvInputRecordArchive inStream, ReportDocument document) throws ReportException, ReadException {
		ChartLabelUpdater updater = new ChartLabelUpdater();
		updater.read(inStream, document);
		return(updater);
	}

	/**
	 * Mirrors write. It skips the rest of the current record, which matches the empty 296 record
	 * write emits first, then reads the base element, then loads the definition without data.
	 * getChartData is consulted only after super.read, and a GroupSection's grid definition is
	 * applied to the fresh definition. Finally the 297 record that write closes with is loaded and
	 * skipped.
	 */
	void read(ITslvInputRecordArchive inStream, ReportDocument document) throws ReportException, ReadException {
		inStream.skipRestOfRecord();
		super.read(inStream, document);
		ChartDefinition cd = ChartDefinition.loadWithoutData(inStream, document);
		setDefinition(cd);
		ReportObjectBase cgo = getChartData();
		if (cgo instanceof GroupSection) {
			cd.applyGridDefinition((GroupSection)(cgo));
		}
		inStream.loadRecord(297, 1792, 181);
		inStream.skipRestOfRecord();

	}

	/**
	 * Wraps the base element between an empty 296 record and an empty 297 record, which is the
	 * layout read expects.
	 */
	void write(ITslvOutputRecordArchive outStream, ReportDocument document) throws ReportException, ReadException {
		outStream.startRecord(296, 1792, 4);
		outStream.endRecord();
		super.write(outStream, document);
		outStream.startRecord(297, 1792, 0);
		outStream.endRecord();

	}

	/**
	 * Does nothing without a definition or when the chart data is disabled. Each show flag selects
	 * the helper that writes the matching text: the title flag runs updateSubtitle, subtitle runs
	 * updateForLabel, X axis runs updateBubbleSizeLabel, Y axis runs updateFooterLabel, footer
	 * runs updateTitleLabel and header runs updateSecondaryLabel. Texts whose flag is off keep
	 * their stored value.
	 */
	public void updateLabels() {

		if (this.definition == null || !getChartData().isEnabled())
			return;

		if (this.definition.isShowTitle())
			this.updateSubtitle();

		if (this.definition.isShowSubtitle())
			this.updateForLabel();

		if (this.definition.isShowXAxisTitle())
			this.updateBubbleSizeLabel();

		if (this.definition.isShowYAxisTitle())
			this.updateFooterLabel();

		if (this.definition.isShowFooter())
			this.updateTitleLabel();

		if (this.definition.isShowHeader())
			this.updateSecondaryLabel();

	}

	/**
	 * Computes the chart title into text2; text1 holds the primary part that may be prefixed.
	 * Cases that match no branch store an empty title.
	 */
	void updateSubtitle() {
		ChartType type = this.definition.getChartType();
		String text1 = "";
		String text2 = "";
		ReportObjectBase cgo = getChartData();
		if (cgo instanceof GroupDefinition) {
			GroupDefinition gd = (GroupDefinition)cgo;
			ReportObject primaryField = gd.getObject(0);
			if (primaryField != null)
				text1 = primaryField.getDisplayName();

			CellValue secondaryField = gd.getSubObjectTarget(0);
			if (secondaryField != null)
				text2 = secondaryField.getDisplayName();

			// Example: primary field Sales with one sub object Region gives "Sales / Region". With
			// a second sub object Year the title becomes "Region & Year", without the primary
			// field.
			if (gd.getSubObjectCount() > 1) {
				secondaryField = gd.getSubObjectTarget(1);
				text2 = text2 + " & " + secondaryField.getDisplayName();
			}
			else {
				text2 = text1 + " / " + text2;
			}
		}
		else if (cgo instanceof ValueGridCell) {
			ValueGridCell vgc = (ValueGridCell)cgo;
			CrystalAssert.assertTrue(vgc instanceof ValueGridCell);
			text1 = vgc.getSelected().getDisplayName();
			CrossTabObject cto = vgc.getGroup();
			// No grid or no cells: return before setTitleText, so the previous title stays.
			if (cto == null || cto.getCellCount() == 0) {
				return;
			}
			// Alignment codes 0 to 3 choose whether the first part comes from a row or a summary
			// condition field. For swappable cells, a second field is appended with " & " when the
			// relevant total allows it. Any other code leaves text2 empty before the prefix is
			// added.
			switch (vgc.getAlignment().getCode()) {
				case 0:
					text2 = cto.getRowAt2(0).getConditionField().getDisplayName();
					if (vgc.isSwappable()) {
						if (cto.getColumnTotal() > 1)
							text2 += " & " + cto.getRowAt2(1).getConditionField().getDisplayName();

					}
					break;
				case 1:
					text2 = cto.getSummaryAt(0).getConditionField().getDisplayName();
					if (vgc.isSwappable()) {
						if (cto.getRowTotal() > 1)
							text2 += " & " + cto.getSummaryAt(1).getConditionField().getDisplayName();

					}
					break;
				case 2:
					text2 = cto.getRowAt2(0).getConditionField().getDisplayName();
					if (vgc.isSwappable()) {
						if (cto.getRowTotal() >= 1)
							text2 += " & " + cto.getSummaryAt(0).getConditionField().getDisplayName();

					}
					break;
				case 3:
					text2 = cto.getSummaryAt(0).getConditionField().getDisplayName();
					if (vgc.isSwappable()) {
						if (cto.getColumnTotal() >= 1)
							text2 += " & " + cto.getRowAt2(0).getConditionField().getDisplayName();

					}
					break;
				default:
					break;
			}
			// Example: selected field Amount and row field Country give "Amount / Country".
			text2 = text1 + " / " + text2;
		}
		else if (cgo.getPrimaryObject() == PositionKind2.JUSTIFY_VALUE) {
			text2 = "OLAP chart";
		}
		else {
			// Any remaining chart data is cast to GroupSection, so another type throws
			// ClassCastException here.
			GroupSection gs = (GroupSection)cgo;
			CrystalAssert.assertTrue(gs instanceof GroupSection);
			// A modified section gets a totals caption: group index 0 yields the grand totals text
			// and any other index the subtotals text.
			if (gs.getModified()) {
				if (gs.getGroupIndex() == 0)
					text2 = "Showing GrandTotals";
				else
					text2 = "Showing SubTotals";

			}
			else if (type != ChartType.SCATTER && type != ChartType.BUBBLE && type != ChartType.STOCK) {
				// Per-record charting with exactly one object gives that object's label followed
				// by " / records"; with more objects the title stays empty.
				if (gs.isCalculateValueOnChangeOfRecord()) {
					if (gs.getObjectCount() == 1) {
						String baseAlias = gs.getObject(0).getLabel(true);
						text2 = baseAlias + " / " + "records";
					}
				}
				else if (gs.getObjectCount() == 1) {
					// The first sort flag both selects the label form and decides the title. When
					// it is true, the title is the label alone; otherwise it is the label, " / ",
					// and the sub object names joined with " & ".
					boolean ascending = gs.getSortFlag(0);
					String alias = gs.getObject(0).getLabel(ascending);
					text1 = gs.getSubObjectTarget(0).getDisplayName();
					if (gs.getSubObjectCount() > 1) {
						text1 += " & " + gs.getSubObjectTarget(1).getDisplayName();
					}
					if (ascending)
						text2 = alias;
					else
						text2 = alias + " / " + text1;

				}
			}
			else {
				// Only scatter, bubble and stock reach this switch, and each gets a fixed caption
				// keyed by its type code; an unmatched code leaves the title empty.
				switch (type.getCode()) {
					case 7:
						text2 = "Scatter Chart";
						break;
					case 9:
						text2 = "Bubble Chart";
						break;
					case 10:
						text2 = "Stock Chart";
						break;
				}
			}
		}
		this.definition.setTitleText(text2);
	}

	/**
	 * Writes the subtitle. Only a positive group index looks up a group, using pair gi - 1, so
	 * index 1 maps to the first pair. The text is "For @" plus the condition field's name, and
	 * only when that field exists, is string-typed and its group is not sorted in SPECIFIED order.
	 * Every other case stores an empty subtitle.
	 */
	void updateForLabel() {
		String text = "";
		int gi = getChartData().getGroupIndex();
		if (gi > 0) {
			ReportDocument rd = this.definition.getReportSource();
			CrystalAssert.assertTrue(rd != null);
			GroupAreas.AreaPair pair = rd.getGroupAreaPair(gi - 1);
			CrystalAssert.assertTrue(pair != null);
			CellValue cv = pair.getGroupDefinition().getConditionField();
			GroupDefinition2 gd = pair.getGroupDefinition();
			if (cv != null && gd.getSortDirection() != SortOrder.SPECIFIED && (cv.getValueTypeRef() == ValueType.STRING)) {
				text = "For @" + cv.getDisplayName();
			}
		}
		this.definition.setSubtitleText(text);
	}

	/**
	 * Writes the X axis title. It is filled only for a bubble chart over a group section that is
	 * neither per-record nor modified and has at least three objects. Example: objects X, Y and
	 * Size give "Bubble size based on " plus the Size label, formed with Size's own sort flag.
	 */
	void updateBubbleSizeLabel() {
		ChartType type = this.definition.getChartType();
		String text = "";
		ReportObjectBase cgo = getChartData();
		if (cgo instanceof GroupSection) {
			GroupSection gs = (GroupSection)cgo;
			if (!gs.isCalculateValueOnChangeOfRecord() && !gs.getModified()) {
				if (gs.getObjectCount() > 2) {
					if (type == ChartType.BUBBLE) {
						boolean ascending = gs.getSortFlag(2);
						text = "Bubble size based on " + gs.getObject(2).getLabel(ascending);
					}
				}
			}
		}
		this.definition.setXAxisTitle(text);
	}

	/**
	 * Writes the Y axis title from the series fields. Unlike the title, no primary-field prefix is
	 * added, and a special chart keeps only the first field instead of joining a second with " &
	 * ".
	 */
	void updateFooterLabel() {
		ChartType type = this.definition.getChartType();
		String text = "";
		ReportObjectBase cgo = getChartData();
		if (cgo instanceof GroupDefinition) {
			GroupDefinition gd = (GroupDefinition)cgo;
			CellValue secondaryField = gd.getSubObjectTarget(0);
			if (secondaryField != null)
				text = secondaryField.getDisplayName();

			if (gd.getSubObjectCount() > 1 && !this.definition.isSpecialChart()) {
				secondaryField = gd.getSubObjectTarget(1);
				CrystalAssert.assertTrue(secondaryField != null);
				text = text + " & " + secondaryField.getDisplayName();
			}
		}
		else if (cgo instanceof ValueGridCell) {
			ValueGridCell vgc = (ValueGridCell)cgo;
			CrossTabObject cto = vgc.getGroup();
			// No grid or no cells: return without setting, so the Y axis title keeps its old
			// value.
			if (cto == null || cto.getCellCount() == 0) {
				return;
			}
			switch (vgc.getAlignment().getCode()) {
				case 0:
					text = cto.getRowAt2(0).getConditionField().getDisplayName();
					if (vgc.isSwappable()) {
						if (cto.getColumnTotal() > 1 && !this.definition.isSpecialChart())
							text += " & " + cto.getRowAt2(1).getConditionField().getDisplayName();

					}
					break;
				case 1:
					text = cto.getSummaryAt(0).getConditionField().getDisplayName();
					if (vgc.isSwappable()) {
						if (cto.getRowTotal() > 1 && !this.definition.isSpecialChart())
							text += " & " + cto.getSummaryAt(1).getConditionField().getDisplayName();

					}
					break;
				case 2:
					text = cto.getRowAt2(0).getConditionField().getDisplayName();
					if (vgc.isSwappable()) {
						if (cto.getRowTotal() >= 1 && !this.definition.isSpecialChart())
							text += " & " + cto.getSummaryAt(0).getConditionField().getDisplayName();

					}
					break;
				case 3:
					text = cto.getSummaryAt(0).getConditionField().getDisplayName();
					if (vgc.isSwappable()) {
						if (cto.getColumnTotal() >= 1 && !this.definition.isSpecialChart())
							text += " & " + cto.getRowAt2(0).getConditionField().getDisplayName();

					}
					break;
				default:
					break;
			}
		}
		else if (cgo instanceof GroupSection) {
			GroupSection gs = (GroupSection)cgo;
			// A per-record section with one object gives the first object's label for scatter and
			// bubble, and the literal "records" for other types.
			if (gs.isCalculateValueOnChangeOfRecord()) {
				if (gs.getObjectCount() == 1) {
					if (type == ChartType.SCATTER || type == ChartType.BUBBLE) {
						boolean ascending = gs.getSortFlag(0);
						text = gs.getObject(0).getLabel(ascending);
					}
					else {
						text = "records";
					}
				}
			}
			else if (!gs.getModified()) {
				// For an unmodified section with one object, scatter and bubble show the first
				// object's label and other types show the sub object names. With several objects,
				// only scatter and bubble get a label, the first object's. Modified sections leave
				// this text empty.
				if (gs.getObjectCount() == 1) {
					if (type == ChartType.SCATTER || type == ChartType.BUBBLE) {
						boolean ascending = gs.getSortFlag(0);
						text = gs.getObject(0).getLabel(ascending);
					}
					else {

						if (this.definition.isSpecialChart()) {
							text = gs.getSubObjectTarget(0).getDisplayName();
						}
						else {
							text = gs.getSubObjectTarget(0).getDisplayName();
							if (gs.getSubObjectCount() > 1)
								text += " & " + gs.getSubObjectTarget(1).getDisplayName();

						}
					}
				}
				else if (type == ChartType.SCATTER || type == ChartType.BUBBLE) {
					boolean ascending = gs.getSortFlag(0);
					text = gs.getObject(0).getLabel(ascending);
				}
			}
		}
		this.definition.setYAxisTitle(text);
	}

	/**
	 * Writes the footer text, which is filled only for area or special charts; all other charts
	 * get an empty footer. The source is the primary field, the grid cell's selected field or a
	 * section object's label, depending on the chart data.
	 */
	void updateTitleLabel() {
		ChartType type = this.definition.getChartType();
		String text = "";
		if (this.definition.isAreaChart() || this.definition.isSpecialChart()) {
			ReportObjectBase cgo = getChartData();
			if (cgo instanceof GroupDefinition) {
				GroupDefinition gd = (GroupDefinition)cgo;
				ReportObject primaryField = gd.getObject(0);
				if (primaryField != null)
					text = primaryField.getDisplayName();

			}
			else if (cgo instanceof ValueGridCell) {
				ValueGridCell vgc = (ValueGridCell)cgo;
				text = vgc.getSelected().getDisplayName();
			}
			else if (cgo instanceof GroupSection) {
				GroupSection gs = (GroupSection)cgo;
				if (type == ChartType.SCATTER || type == ChartType.BUBBLE || type == ChartType.STOCK) {
					// Stock is excluded in this inner test, so stock charts get an empty footer.
					// Scatter and bubble with two or more objects use the second object's label,
					// formed with the second sort flag.
					if (!gs.isCalculateValueOnChangeOfRecord() && !gs.getModified() && gs.getObjectCount() > 1 && type != ChartType.STOCK) {
						boolean ascending = gs.getSortFlag(1);
						text = gs.getObject(1).getLabel(ascending);
					}
				}
				else if (gs.isCalculateValueOnChangeOfRecord()) {
					if (gs.getObjectCount() == 1) {
						// The per-record label is formed with true rather than a sort flag.
						text = gs.getObject(0).getLabel(true);
					}
				}
				else if (!gs.getModified() && gs.getObjectCount() == 1) {
					boolean ascending = gs.getSortFlag(0);
					text = gs.getObject(0).getLabel(ascending);
				}
			}
		}
		this.definition.setFooterText(text);
	}

	/**
	 * Writes the header text, again only for area or special charts. It holds the second series
	 * field, the part the Y axis label would join after " & ", and it is non-empty only for
	 * special charts.
	 */
	void updateSecondaryLabel() {
		this.definition.getChartType();
		String text = "";
		if (this.definition.isAreaChart() || this.definition.isSpecialChart()) {
			ReportObjectBase cgo = getChartData();
			if (cgo.getPrimaryObject() == PositionKind2.GROUP_VALUE) {
				GroupDefinition gd = (GroupDefinition)cgo;
				if (this.definition.isSpecialChart() && gd.getSubObjectCount() > 1) {
					text = gd.getSubObjectTarget(1).getDisplayName();
				}
			}
			else if (cgo instanceof ValueGridCell && this.definition.isSpecialChart()) {
				ValueGridCell vgc = (ValueGridCell)cgo;
				CrossTabObject cto = vgc.getGroup();
				// No grid or no cells: return early, so the header keeps its old value.
				if (cto == null || cto.getCellCount() == 0) {
					return;
				}
				switch (vgc.getAlignment().getCode()) {
					case 0:
						if (vgc.isSwappable()) {
							if (cto.getColumnTotal() > 1) {
								text = cto.getRowAt2(1).getConditionField().getDisplayName();
							}
						}
						break;
					case 1:
						if (vgc.isSwappable()) {
							if (cto.getRowTotal() > 1)
								text = cto.getSummaryAt(1).getConditionField().getDisplayName();

						}
						break;
					case 2:
						if (vgc.isSwappable()) {
							if (cto.getRowTotal() >= 1)
								text = cto.getSummaryAt(0).getConditionField().getDisplayName();

						}
						break;
					case 3:
						if (vgc.isSwappable()) {
							if (cto.getColumnTotal() >= 1)
								text = cto.getRowAt2(0).getConditionField().getDisplayName();

						}
						break;
				}
			}
			else if (cgo instanceof GroupSection) {
				GroupSection gs = (GroupSection)cgo;
				if (!gs.isCalculateValueOnChangeOfRecord() && !gs.getModified()) {
					if (gs.getObjectCount() == 1) {

						if (this.definition.isSpecialChart() && gs.getSubObjectCount() > 1) {
							text = gs.getSubObjectTarget(1).getDisplayName();
						}
					}
				}
			}
		}
		this.definition.setHeaderText(text);
	}

	/**
	 * Supplies the show flags and chart type and receives every computed text; it is null until
	 * setDefinition runs.
	 */
	private ChartDefinition definition;

}
