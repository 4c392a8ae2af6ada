/*
 * An abstract visitor base that implements GroupSettings only in name. Every public query it
 * defines is final and throws UnsupportedOperationException, so subclasses cannot supply those
 * methods and any call fails at run time. The real work lies in the package-private abstract
 * callbacks: the visit methods receive objects, formulas, fields, boxes, lines, text, summaries
 * and ranges, and the set methods receive indent, offset and visibility, enabled, locked and
 * suppressed flags. Each concrete visitor must implement all of them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.formula.FormulaReference;

abstract class ReportItemVisitorBase implements GroupSettings
{
	/**
	 * Being final, this method cannot be overridden; any caller reaching it through GroupSettings
	 * gets an unchecked exception.
	 */
	public final BoxElement getPrimaryBox() {
		throw new UnsupportedOperationException();
	}

	public final BoxElement getSecondaryBox() {
		throw new UnsupportedOperationException();
	}

	public final boolean isInheritable() {
		throw new UnsupportedOperationException();
	}

	public final boolean hasFormula(FormulaReference formula) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws before touching the writer or the fields.
	 */
	public final void loadFrom(ITslvOutputRecordArchive writer, FieldCollection fields) throws ReportException, ArchiveException {
		throw new UnsupportedOperationException();
	}

	public final boolean isReadOnly() {
		throw new UnsupportedOperationException();
	}

	public final boolean isSelfContained() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The declared ChangeException is never thrown; the unchecked UnsupportedOperationException is
	 * thrown instead.
	 */
	public final boolean isNullFor(ChangeContext context) throws ChangeException {
		throw new UnsupportedOperationException();
	}
	/**
	 * These callbacks are package-private, so only subclasses in this package can implement them
	 * or be driven through them.
	 */
	abstract void setIndent (int indent);
	abstract void visitObject (FieldDefinition2 field);
	abstract void visitFormula (FormulaReference formula);
	abstract void setSuppressed (boolean suppressed);
	abstract void setOffset (int offset);
	abstract void visitGroup (GroupElement group);
	abstract void visitChart (FieldScopeType scope);
	abstract void visitField (FieldElement field);
	abstract void visitBox (BoxElement box);
	abstract void visitLine (ValueKind kind);
	abstract void visitText (String text);
	abstract void setVisible (boolean visible);
	abstract void setEnabled (boolean enabled);
	abstract void setLocked (boolean locked);
	abstract void visitFieldPair (FieldElement field);
	abstract void visitBorder (BoxElement box);
	abstract void visitBackground (BoxElement box);
	abstract void visitSummary (GroupFormulaInfo info);
	abstract void visitCrossTab (GroupFormulaInfo info);
	abstract void visitAcceptor (ValueRangeList ranges);
}
