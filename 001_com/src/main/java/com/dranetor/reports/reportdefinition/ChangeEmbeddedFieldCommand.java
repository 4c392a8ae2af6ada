package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Command to modify the state of a <tt>FieldElement</tt> that is inside a
 * <tt>TextObject</tt>.<p>
 * Subclasses should be implemented to modify field state in a controlled
 * manner.<p>
 * Subclasses should ensure that their creation methods throw
 * <tt>IllegalArgumentExceptions</tt> if any parameters passed to them
 * are not correct for the command, to avoid situations where a command
 * cannot be performed.
 */
public abstract class ChangeEmbeddedFieldCommand extends ChangeTextObjectCommand {
	/**
	 * The target element, set when the command is created and is used as an anchor
	 * point to track down the updated element after a perform/undo. Cleared when 
	 * the command is prepared.
	 */
	private FieldElement fieldElement;

	/** The paragraph containing the target element in the target text object */
	private int paragraphIndex;

	/** The element index of the target element in the target text object */
	private int elementIndex;

	/**
	 * Protected constructor. This class should never be instantiated, only
	 * subclassed.
	 */
	protected ChangeEmbeddedFieldCommand(ReportDocument reportDocument, String commandName, TextObject textObj,
			FieldElement fieldElement, boolean transactional) {
		// The indexes start at -1, meaning no position is cached yet; prepare fills them in.
		super(reportDocument, commandName, textObj, transactional);
		this.fieldElement = fieldElement;
		this.paragraphIndex = -1;
		this.elementIndex = -1;
	}

	/** Implements validation for embedded object property commands */
	@Override
	protected final void validate() {
		// A null element is accepted without a search, because after prepare only the cached
		// indexes identify the target.
		boolean fieldElementOK = fieldElement == null || isInTextObject(); // Verify field element is in text object
		// Exactly two states are legal: before prepare (element set, both indexes -1) or after
		// prepare (element cleared, both indexes 0 or more).
		boolean stateOK = (paragraphIndex < 0 && elementIndex < 0 && fieldElement != null)
				|| (paragraphIndex >= 0 && elementIndex >= 0 && fieldElement == null);
		if (!fieldElementOK)
			throw new GeneralException("JRC00000931", "", ReportDefinitionResources.getFactory(),
					"Target FieldDefinition is not in TextObject");
		else if (!stateOK)
			throw new GeneralException("JRC00000932", "", ReportDefinitionResources.getFactory(),
					"Programmer Error: invalid command state"); 
	}

	/** Clears the fieldElement and then does remainder of the preparation */
	@Override
	protected final void prepare() {
		// Validation must run while the element is still set, since the membership check searches
		// by that reference.
		validate();
		// The position must be cached before the reference is cleared; afterwards the indexes are
		// the only way to find the target.
		locateField(); // Cache target element's position
		this.fieldElement = null; // Clear reference to target element
		super.prepare(); // Do remainder of preparation
	}

	/**
	 * Resolves the previously cached field element into a <tt>FieldElement</tt>
	 * reference. This is used at command execution time to update the correct
	 * <tt>FieldElement</tt> object after an object has been copied as part of execute or undo.
	 * If the <tt>fieldElement</tt> variable holds a valid <tt>FieldElement</tt>
	 * reference (ie. the field has not been moved), that is returned. Otherwise,
	 * the target field is located using the paragraphIndex and elementIndex
	 * indexes into the containing text object.
	 */
	protected FieldElement resolveFieldElement() {
		// FieldElement reference is still valid.
		if (this.fieldElement != null) {
			// A non-null reference here means prepare has not run yet; the reference is still
			// returned after the assert.
			CrystalAssert.ASSERT(false, "Check this isn't a programming error: "
					+ "why is the Target FieldElement needed before setup() has been called?");
			return this.fieldElement;
		}

		// FieldElement was previously moved - re-find it using cached position info.
		return (FieldElement) ((TextObject) getTargetObject()).getTextDefinition().getParagraph(paragraphIndex)
				.getElements().get(elementIndex);
	}

	/**
	 * Returns true if the command's <tt>fieldElement</tt> element is in the
	 * associated text object.
	 */
	private boolean isInTextObject() {
		// Only called from validate while the element is set, when both indexes are still -1, so
		// the reset inside the search changes nothing.
		return findFieldPosition(false);
	}

	/** Stores the current position of the target <tt>FieldElement</tt>. */
	private void locateField() {
		findFieldPosition(true);
	}

	/**
	 * Helper method to find the position of the <tt>FieldElement</tt> within the
	 * text object held by this command. If <tt>shouldSave</tt> is true, this also
	 * stores the position in the <tt>paragraphIndex</tt> and <tt>elementIndex</tt>
	 * variables. This storing is required to help track the correct target element
	 * when the command is performed and undone.
	 * 
	 * @param shouldSave Whether the command should store the position of the
	 *            <tt>FieldElement</tt>.
	 * @return <tt>true</tt> if the <tt>FieldElement</tt> is present,
	 *         <tt>false</tt> if not.
	 */
	private boolean findFieldPosition(boolean shouldSave) {
		boolean isInTextObject = false; // Default to not found
		TextDefinition textDef = ((TextObject) getTargetObject()).getTextDefinition();

		// Iterate over the text object to look for element
		// matching current field element.
		elementIndex = paragraphIndex = -1; // -1 means we cannot position
		for (int i = 0, n = textDef.paragraphCount(); i < n; i++) {
			// indexOf matches by equals; the first paragraph containing the element wins, and
			// within it the first matching index.
			int posElemIndex = textDef.getParagraph(i).getElements().indexOf(fieldElement);
			if (posElemIndex >= 0) {
				isInTextObject = true;
				if (shouldSave) { // Save target field's position
					elementIndex = posElemIndex; // Save the new index of the field
					paragraphIndex = i; // Record the new paragraph index
				}
				break;
			}
		}
		return isInTextObject;
	}
}
