/*
 * Cell object for text that answers paragraph queries by delegating to the
 * CMFormattedTextualObject it was built from.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextObject;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextParagraph;

class TextCellObject extends CMCellObject implements ICMTextObject {
	private final CMFormattedTextualObject m_tn;

	public TextCellObject(AbstractCellModel sourceNode, int x, int y, CMCellTypeEnum cellType) {
		super(sourceNode, x, y, cellType);
		// The source node must be a CMFormattedTextualObject, otherwise this cast throws
		// ClassCastException.
		m_tn = (CMFormattedTextualObject)sourceNode;
	
	}

	@Override
	public int getParagraphCount() {
		return m_tn.getParagraphCount();
	}

	@Override
	public ICMTextParagraph getTextParagraphByIndex(int index) {
		return m_tn.getTextParagraph(index);
	}
}
