/*
 * An undoable command that applies a collection of PropertyItem objects to one target. execute
 * checks each item and matches its key against known-key sets to find which attribute objects will
 * change, then captures a PropertyChange snapshot of each. restore hands the items to the
 * document, and revert reapplies the captured snapshots. execute must therefore run before revert
 * has anything to undo. create returns null for null arguments or an empty collection.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class SetObjectPropertiesCommand extends BaseCommand
{
	public static CommandResult create(ReportDocument document, ConnectionTarget target, Collection items) {
		Assertions.check(document != null && target != null && items != null);
		if (document == null || target == null || items == null || items.size() == 0) {
			return null;
		}
		return new SetObjectPropertiesCommand(document, target, items);
	}

	public SetObjectPropertiesCommand(ReportDocument document, ConnectionTarget target, Collection items) {
		super(document, "SetObjectPropertiesCommand", target);
		// The unmodifiable view still reflects any later changes the caller makes to the
		// underlying collection.
		properties = Collections.unmodifiableCollection(items);
	}

	public boolean canUndo() {
		return true;
	}

	public void reset() {
		if (propertyChanges != null) {
			propertyChanges.clear();
		}
		super.reset();
	}

	public void execute() throws ReportCommandException {
		ConnectionTarget connectiontarget = getTarget();
		// The set removes duplicates, so several items that touch the same attribute object
		// produce a single snapshot.
		HashSet hashset = new HashSet();
		for (Object item : properties) {
			// A bad item aborts execute before anything is captured, because capturing only starts
			// after this loop.
			if (item == null || !(item instanceof PropertyItem)) {
				throw new IllegalArgumentException();
			}
			PropertyItem propertyitem = (PropertyItem) item;
			if (propertyitem.getKey() == null) {
				throw new IllegalArgumentException();
			}
			// The first matching key set wins, so a key known to more than one set is captured
			// only once. Keys that match no set capture nothing but are still applied by restore.
			if (FormatOptions.KNOWN_KEYS.contains(propertyitem.getKey())) {
				hashset.add(getTarget().getFormatOptions());
				continue;
			}
			if (AdornmentProperties.KNOWN_KEYS.contains(propertyitem.getKey())) {
				hashset.add(getTarget().getAdornment());
				continue;
			}
			// Object properties are captured only for field insert targets, sections and embedded
			// objects.
			if (isPropertyTarget(connectiontarget) && ObjectProperties.KNOWN_KEYS.contains(propertyitem.getKey())) {
				hashset.add(getTarget().getObjectProperties());
				continue;
			}
			if (getTarget().isSection() && PropertyGroup.KNOWN_KEYS.contains(propertyitem.getKey())) {
				hashset.add(((Section) getTarget()).getPropertyGroup());
			}
		}

		// With no matches, propertyChanges is left as it was; the loop below then has nothing to
		// add.
		if (hashset.size() > 0) {
			propertyChanges = new HashSet(hashset.size());
		}
		for (AttributeBase attributebase : (HashSet<AttributeBase>) hashset) {
			PropertyChange propertychange = new PropertyChange();
			propertychange.capture(attributebase, getCommandName());
			propertyChanges.add(propertychange);
		}

	}

	private final boolean isPropertyTarget(ConnectionTarget target) {
		return target.isFieldInsertTarget() || target.isSection() || target.isEmbeddedObject();
	}

	public void restore() throws ReportCommandException {
		getReportDocument().setObjectProperties(getTarget(), properties);
	}

	public void revert() throws ReportCommandException {
		ConnectionTarget connectiontarget = getTarget();
		ReportDocument2 reportdocument2 = getReportDocument();
		// If nothing was captured, revert changes nothing.
		if (propertyChanges != null) {
			for (PropertyChange propertychange : (HashSet<PropertyChange>) propertyChanges) {
				reportdocument2.applyAttributes(connectiontarget, propertychange.toAttributes(reportdocument2, getCommandName()));
			}
		}
	}

	private Collection properties;
	private HashSet propertyChanges = null;
}
