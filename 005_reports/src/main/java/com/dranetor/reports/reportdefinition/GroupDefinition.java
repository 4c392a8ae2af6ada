/*
 * Group definition that keeps two index-aligned lists: groupFormulas, holding a new GroupFormula
 * built from each added one, and formulas, holding the area pair each entry is bound to, with this
 * object registered as a dependent of each pair. Adding, replacing, removing and clearing update
 * both lists together. writeBody and readBody store the level, the placements and a formula count.
 * On read the count is held in itemCount until reloadFormulas rebuilds the formulas from the area
 * pair's group pairs, starting at level.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

public class GroupDefinition extends GroupDefinitionBase {
	/**
	 * Formula count read from the archive; reloadFormulas consumes it and resets it to 0.
	 */
	protected int itemCount = 0;
	protected List formulas = new ArrayList();

	protected int savedIndex = -1;

	public GroupDefinition(ReportDocument document) {
		super(document);
	}

	public DefinitionKind getKind() {
		return DefinitionKind.group;
	}

	/**
	 * True only for a layout of one row and one column.
	 */
	public boolean isUnit() {
		int rows = getRowCount();
		int columns = getColumnCount();

		return rows == 1 && columns == 1;
	}

	public boolean isEnabled() {
		return true;
	}

	public void replaceFormula(int index, GroupFormula formula) {
		GroupFormula old = (GroupFormula) groupFormulas.get(index);

		GroupFormula clone = new GroupFormula(formula);
		com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(clone != null);
		groupFormulas.set(index, clone);

		AreaPair.GroupAreaPair pair = clone.getAreaPair();
		com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(pair != null);
		// bindFormula unregisters this object from the pair previously at index and registers it
		// with the new pair, keeping formulas aligned with groupFormulas.
		bindFormula(index, pair);
	}

	public void addFormula(GroupFormula formula) {
		GroupFormula clone = new GroupFormula(formula);
		com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(clone != null);
		groupFormulas.add(clone);

		AreaPair.GroupAreaPair pair = clone.getAreaPair();
		com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(pair != null);
		attachFormula(pair);
	}

	public void removeFormula(int index) {
		groupFormulas.remove(index);
		detachFormula(index);
	}

	public void clearFormulas() {
		groupFormulas.clear();
		detachAll();
	}

	/**
	 * Example: level 2 and itemCount 3 adds the formulas of group pairs 2, 3 and 4, skipping any
	 * missing pair. itemCount is then reset, so a second call adds nothing.
	 */
	public void reloadFormulas() {
		for (int i = 0; i < this.itemCount; i++) {
			AreaPair.GroupAreaPair pair = this.areaPair.getGroupAreaPair(level + i);
			if (pair != null) addFormula(pair.getFormula());
		}

		itemCount = 0;
	}

	public void setFormulaParent(AreaPair parent) {
		int newLevel = parent == null ? 0 : parent.getLevel();
		boolean changedLevel = (newLevel != level);

		super.setFormulaParent(parent);

		// A null parent drops all formulas and resets state. A parent whose level differs from the
		// one held before the call rebuilds the formulas from its group pairs.
		if (parent == null) {
			clearFormulas();
			resetState();
		} else if (changedLevel) {
			refreshFormulas();
			onRefreshed();
		}
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int newCount) {
		itemCount = newCount;
	}

	void writeBody(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer, ReportDocument document)
			throws com.dranetor.reports.common.SaveLoadException,
			com.dranetor.reports.common.archive.ArchiveException {
		writer.startRecord(287, 1792, 4);
		writer.writeInt(level);
		FormulaSerializer serializer = (FormulaSerializer) areaPair.getFieldManager();
		com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(serializer != null);
		// Only the count of group formulas is written, not the formulas themselves. readBody
		// stores that count in itemCount for reloadFormulas.
		writer.writeUInt(placements.size());
		for (int i = 0; i < placements.size(); i++) {
			serializer.writePlacement((ContainerPlacement) placements.get(i), writer);
		}
		writer.writeUInt(groupFormulas.size());
		writer.endRecord();
		writer.startRecord(288, 1792, 4);
		writer.endRecord();
	}

	void readBody(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader, ReportDocument document)
			throws com.dranetor.reports.common.SaveLoadException,
			com.dranetor.reports.common.archive.ArchiveException {
		level = reader.readInt();
		com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(areaPair != null);
		FormulaSerializer serializer = (FormulaSerializer) areaPair.getFieldManager();
		com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(serializer != null);
		int placementCount = reader.readUInt();
		for (int i = 0; i < placementCount; i++) {
			ContainerPlacement placement = (ContainerPlacement) serializer.readFieldDefinition(reader);
			addPlacement(placement);
		}
		itemCount = reader.readUInt();
		reader.endRecord();
		reader.startRecord(288, 1792, 285);
		reader.endRecord();
	}

	static GroupDefinition readFrom(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader,
			ReportDocument document)
			throws com.dranetor.reports.common.SaveLoadException,
			com.dranetor.reports.common.archive.ArchiveException {
		GroupDefinition retVal = new GroupDefinition(document);
		retVal.readBody(reader, document);
		return retVal;
	}

	protected void bindFormula(int index, AreaPair.GroupAreaPair pair) {
		com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(pair != null);

		AreaPair prev = (AreaPair) formulas.get(index);
		com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(prev != null);
		prev.removeDependent(this);
		formulas.set(index, pair);
		pair.addDependent(this);
	}

	protected void attachFormula(AreaPair.GroupAreaPair pair) {
		if (pair != null) {
			pair.addDependent(this);
			formulas.add(pair);
		}
	}

	protected void detachFormula(int index) {
		AreaPair prev = (AreaPair) formulas.get(index);
		prev.removeDependent(this);
		formulas.remove(index);
	}

	protected void detachAll() {
		// Every pair drops this dependent first, then the list is emptied in one step.
		for (int i = formulas.size(); i > 0; i--) {
			AreaPair prev = (AreaPair) formulas.get(i - 1);
			prev.removeDependent(this);
		}

		formulas.clear();
	}

	protected void refreshFormulas() {
		int newCount = areaPair.getGroupAreaPairCount();
		// min must be taken before clearFormulas empties groupFormulas. Example: 3 current
		// formulas and 5 group pairs rebuild 3, taken from pairs level to level+2.
		int min = Math.min(groupFormulas.size(), newCount);

		clearFormulas();

		for (int i = 0; i < min; i++) {
			AreaPair.GroupAreaPair pair = areaPair.getGroupAreaPair(i + level);
			if (pair != null) addFormula(pair.getFormula());
		}
	}

	/**
	 * Hook called after a level change has rebuilt the formulas; it does nothing here.
	 */
	void onRefreshed() {
	}
}
