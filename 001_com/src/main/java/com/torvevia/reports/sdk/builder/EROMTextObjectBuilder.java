/*
 * Converts a report-definition TextObject, or its FieldHeadingObject subtype, into the matching
 * SDK text object. convertTextObject picks the target type, and fillTextObject copies the shared
 * settings. fillTextObject uses UniformParagraphFormat to collapse the per-paragraph alignment and
 * reading order into the single object-level values the target supports. buildParagraphs then
 * rebuilds each paragraph with its indent and spacing, tab stops from buildTabStops and elements
 * from buildParagraphElements. Paragraph i of the text definition is always paired with paragraph
 * format i of the object.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.reportdefinition.FieldElement;
import com.dranetor.reports.reportdefinition.FieldHeadingObject;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ParagraphFormat;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.TabStop;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TextElement;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.sdk.occa.report.definition.IFieldHeadingObject;
import com.dranetor.sdk.occa.report.definition.IIndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.IParagraph;
import com.dranetor.sdk.occa.report.definition.IParagraphElement;
import com.dranetor.sdk.occa.report.definition.ITabStop;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.IndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.ParagraphElementKind;
import com.dranetor.sdk.occa.report.definition.ParagraphElements;
import com.dranetor.sdk.occa.report.definition.ParagraphFieldElement;
import com.dranetor.sdk.occa.report.definition.ParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.Paragraphs;
import com.dranetor.sdk.occa.report.definition.TabStops;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

import java.util.Iterator;

public class EROMTextObjectBuilder
{
	private EROMTextObjectBuilder ()
	{
	}

	/**
	 * Only the field heading branch calls copyCommonProperties here; fillTextObject also copies
	 * the common properties itself, so the plain text branch still gets them. A field heading
	 * additionally keeps the name of its field object.
	 */
	public static ITextObject convertTextObject( TextObject lTextObject)
	{
		if ( lTextObject instanceof FieldHeadingObject)
		{
			FieldHeadingObject lFieldHeadingObject = (FieldHeadingObject)lTextObject;
			IFieldHeadingObject lEROMFieldHeadingObject = new com.dranetor.sdk.occa.report.definition.FieldHeadingObject();
			ReportObjectBuilder.copyCommonProperties(lTextObject, lEROMFieldHeadingObject);
			fillTextObject(lTextObject, lEROMFieldHeadingObject);
			lEROMFieldHeadingObject.setFieldObjectName(lFieldHeadingObject.getFieldObjectName());
			return lEROMFieldHeadingObject;
		}
		else
		{
			ITextObject lEROMTextObject = new com.dranetor.sdk.occa.report.definition.TextObject();
			fillTextObject( lTextObject, lEROMTextObject);
			return lEROMTextObject;
		}
	}

	// Each Paragraph will have a separate paragraph format.
	// EROM assumes there is only one. So we need to scan them all to determine.
	// If there are different values, the default is used or nothing is set.
	static private class UniformParagraphFormat
	{
		/**
		 * The format of paragraph 0 is the reference that every later paragraph is compared
		 * against.
		 */
		ParagraphFormat firstFormat;
		boolean sameReadingOrder = true;
		boolean sameAlignment = true;

		/**
		 * Reads format 0 and then compares formats 1 to paragraphCount minus 1 against it. With a
		 * single paragraph, no comparison runs and both flags stay true.
		 */
		static UniformParagraphFormat of(TextObject lTextObject)
		{
			UniformParagraphFormat u = new UniformParagraphFormat();
			u.firstFormat= lTextObject.getParagraphFormat(0);

			for (int i = 1, count=lTextObject.getTextDefinition().paragraphCount(); i < count ; i++)
				u.updateUniformity(lTextObject.getParagraphFormat(i));

			return u;
		}

		/**
		 * Each flag latches: once a paragraph differs, it stays false and later paragraphs are not
		 * compared for that property. For example, alignments left, left, center end with
		 * sameAlignment false after the third paragraph.
		 */
		private void updateUniformity (ParagraphFormat p)
		{
			if (sameAlignment)
			{
				sameAlignment = firstFormat.getAlignment() == p.getAlignment();
			}

			if (sameReadingOrder)
			{
				sameReadingOrder = firstFormat.getReadingOrder() == p.getReadingOrder();
			}
		}

		public ReadingOrderType getReadingOrder ()
		{
			return firstFormat.getReadingOrder();
		}

		public AlignmentType getAlignment ()
		{
			return firstFormat.getAlignment();
		}
	}

	/**
	 * Object-level reading order and alignment are derived from UniformParagraphFormat. The full
	 * per-paragraph values are still written later by buildParagraphs, so no paragraph detail is
	 * dropped from the result.
	 */
	static void fillTextObject(TextObject pTextObject, ITextObject pEROMTextObject)
	{
		ReportObjectBuilder.copyCommonProperties( pTextObject, pEROMTextObject);
		pEROMTextObject.setMaxNumberOfLines(pTextObject.getMaxLineCount());
		pEROMTextObject.setFontColor(ReportObjectBuilder.buildFontColor(pTextObject.getFontColourProperties()));
		//because we lose the paragraph formats we just set this to the value of the first.
		UniformParagraphFormat u = UniformParagraphFormat.of(pTextObject);
		// When paragraphs disagree on reading order, left-to-right is used. For example, two
		// paragraphs with left-to-right and right-to-left orders give left-to-right.
		ReadingOrderType r= ReadingOrderType.leftToRightOrder;
		if(u.sameReadingOrder)
			r = u.getReadingOrder();

		pEROMTextObject.setReadingOrder(JRCToEROMTypeUtility.convertReadingOrder(r));
		// Mixed alignments set nothing, so the horizontal alignment already present on the new
		// object's format is kept.
		if(u.sameAlignment)
			pEROMTextObject.getFormat().setHorizontalAlignment( JRCToEROMTypeUtility.convertAlignment(u.getAlignment()));

		pEROMTextObject.setSuppressEmbeddedFieldBlankLines( pTextObject.isSuppressEmbeddedFieldBlankLines());
		pEROMTextObject.setEnableSuppressIfDuplicated(pTextObject.isSuppressIfDuplicate());
		pEROMTextObject.setParagraphs(buildParagraphs(pTextObject));
	}

	/**
	 * Builds one SDK paragraph per text definition paragraph, in index order. Alignment and
	 * reading order are taken from the Paragraph, while indents and line spacing come from the
	 * object's paragraph format at the same index.
	 */
	private static Paragraphs buildParagraphs(TextObject lTextObject)
	{
		Paragraphs lParagraphs = new Paragraphs();

		Paragraph lParagraph;
		TextDefinition lTextDefinition = lTextObject.getTextDefinition();
		for ( int i=0, icount = lTextDefinition.paragraphCount(); i<icount; i++)
		{
			lParagraph = lTextDefinition.getParagraph(i);
			IParagraph lEROMParagraph = new com.dranetor.sdk.occa.report.definition.Paragraph();
			lEROMParagraph.setAlignment(JRCToEROMTypeUtility.convertAlignment(lParagraph.getAlignment()));

			ParagraphFormat lParagraphFormat = lTextObject.getParagraphFormat(i);

			IIndentAndSpacingFormat lIndentAndSpacingFormat = new IndentAndSpacingFormat();
			lIndentAndSpacingFormat.setFirstLineIndent(lParagraphFormat.getFirstLineIndent());
			lIndentAndSpacingFormat.setLeftIndent(lParagraphFormat.getLeftIndent());
			lIndentAndSpacingFormat.setRightIndent(lParagraphFormat.getRightIndent());
			LineSpacingType lLineSpacingType = lParagraphFormat.getLineSpacing();
			// The stored spacing value is derived from both the spacing type and the raw value,
			// and the converted type is set next. Both must be read from the same format.
			lIndentAndSpacingFormat.setLineSpacing(JRCToEROMTypeUtility.lineSpacingValue(lLineSpacingType, lParagraphFormat.getLineSpacingValue()));


			lIndentAndSpacingFormat.setLineSpacingType(JRCToEROMTypeUtility.convertLineSpacingType(lLineSpacingType));
			lEROMParagraph.setIndentAndSpacingFormat(lIndentAndSpacingFormat);


			lEROMParagraph.setReadingOrder(JRCToEROMTypeUtility.convertReadingOrder(lParagraph.getReadingOrder()));

			lEROMParagraph.setTabStops(buildTabStops(lParagraph));
			lEROMParagraph.setParagraphElements(buildParagraphElements(lParagraph, lTextObject.getObjectProperties()));
			lParagraphs.add(lEROMParagraph);
		}

		return lParagraphs;
	}


	/**
	 * Each element becomes either a text element or a field element, and any other element kind
	 * aborts the whole conversion. lPropsBag is the owning object's properties, passed so that
	 * field formatting can take them into account alongside the field's own properties.
	 */
	private static ParagraphElements buildParagraphElements(Paragraph lParagraph, ReportObjectProperties lPropsBag)
	{
		ParagraphElements lParagraphElements = new ParagraphElements();
		for ( Iterator lIt = lParagraph.getElements().iterator(); lIt.hasNext();)
		{
			ParagraphElement lParagraphElement = ( ParagraphElement)lIt.next();
			IParagraphElement lEROMParagraphElement = null;
			if ( lParagraphElement instanceof TextElement)
			{
				TextElement lTextElement = ( TextElement)lParagraphElement;
				ParagraphTextElement lEROMParagraphTextElement = new ParagraphTextElement();
				// The element's flags are stored as its character spacing, the same way field
				// elements do below.
				lEROMParagraphTextElement.setCharacterSpacing(lTextElement.getFlags());
				lEROMParagraphTextElement.setKind(ParagraphElementKind.text);
				lEROMParagraphTextElement.setText(lTextElement.getText());
				lEROMParagraphElement = lEROMParagraphTextElement;
			}
			else
				if ( lParagraphElement instanceof FieldElement)
				{
					FieldElement lFieldElement = ( FieldElement)lParagraphElement;
					ParagraphFieldElement lEROMParagraphFieldElement = new ParagraphFieldElement();
					// The field format is built from the element's field properties, the object
					// property bag and the value type the field definition reports for format
					// options.
					lEROMParagraphFieldElement.setFieldFormat(EROMFieldObjectBuilder.buildFieldFormat( lFieldElement.getFieldProperties(), lPropsBag, lFieldElement.getFieldDefinition().getValueTypeForFormatOption()));
					lEROMParagraphFieldElement.setKind(ParagraphElementKind.field);
					lEROMParagraphFieldElement.setCharacterSpacing(lFieldElement.getFlags());
					String lFormulaForm;
					// Result fields use the across-hierarchy formula, the same form findField
					// uses to look result fields up.
					if (lFieldElement.getFieldDefinition().isSummary())
					{
						lFormulaForm = JRCToEROMTypeUtility.formulaText( lFieldElement.getFieldDefinition());
					}
					else
					{
						lFormulaForm = lFieldElement.getFieldDefinition().getFormulaForm();
					}

					lEROMParagraphFieldElement.setDataSource(lFormulaForm);
					lEROMParagraphElement = lEROMParagraphFieldElement;
				}
				else
				{
					// Logging before throwing keeps a record even if a caller swallows the
					// GeneralException. Because this branch throws, lEROMParagraphElement is
					// non-null when execution reaches the font colour step.
					String msg = "Unhandled paragraph element";
					EROMBuilderBase.logger.error(msg);
					throw new GeneralException("JRC00001756", "", JRCAdapterResources.getFactory(), "ParagraphElementNotSupported", Integer.valueOf(-2147217395));
				}
			// Font colour is set per element from the source element's own colour properties,
			// independently of the object colour set in fillTextObject.
			lEROMParagraphElement.setFontColor( ReportObjectBuilder.buildFontColor(lParagraphElement.getFontColourProperties()));
			lParagraphElements.add(lEROMParagraphElement);
		}

		return lParagraphElements;
	}

	/**
	 * Tab stops are copied in index order, each tab stop's position becoming its X offset and its
	 * alignment converted. A paragraph with no tab stops yields an empty TabStops.
	 */
	private static TabStops buildTabStops(Paragraph lParagraph)
	{
		int lCount = lParagraph.getTabStopCount();
		TabStops lTabStops = new TabStops();
		for ( int i = 0; i < lCount; i++)
		{
			TabStop lTabStop = lParagraph.getTabStop(i);
			ITabStop lEROMTabStop = new com.dranetor.sdk.occa.report.definition.TabStop();
			lEROMTabStop.setAlignment(JRCToEROMTypeUtility.convertAlignment(lTabStop.getAlignment()));
			lEROMTabStop.setXOffset(lTabStop.getPosition());
			lTabStops.add(lEROMTabStop);
		}

		return lTabStops;
	}

}
