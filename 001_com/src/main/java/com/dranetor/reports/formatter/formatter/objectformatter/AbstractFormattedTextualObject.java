package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.formatter.formatter.drawing.TextRenderer;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.FindTextOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.TagElement;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TextObject;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * Base class for formatted report objects that display text.
 */
public abstract class AbstractFormattedTextualObject extends FormattedReportObject
{
    private TextDefinition textDefinition;
    private FormattedTextDefinition formattedDefinition;


    /**
     * <CODE>true</CODE> when the object has been cut below its text.
     * <p>
     * Otherwise <CODE>cutTop</CODE> is the first line of the text shown by this
     * object and <CODE>cutHeight</CODE> is the number of lines shown.
     */
    boolean cutBelowText;
    /**
     * The cut fields describe which formatted lines this fragment shows. cutTop and cutHeight are
     * read only while cutBelowText is false, which the asserts in their getters check.
     */
    int cutOffset;
    int cutTop;
    int cutHeight;

    protected AbstractFormattedTextualObject( final FormattedObjectState reportObjectState, final FormattedObjectState reportObjectFooterState,
                                            final ReportObject reportObject, final FormattingContext context)
    {
        super( reportObjectState, reportObjectFooterState, reportObject, context);
    }

    /**
     * The laid-out text, under the name the text renderers use.
     */
    public FormattedTextDefinition getTextDefinition()
    {
        return getFormattedDefinition();
    }

    /**
     * The vertical state the object resumes at when it continues a cut text; null for a whole one.
     */
    protected FormattedObjectState getCutState()
    {
        return getTopState();
    }

    public FormattedTextDefinition getFormattedDefinition()
    {
        return formattedDefinition;
    }


    public boolean isCutBelowText()
    {
        return cutBelowText;
    }


    public int getCutTop()
    {
        assert !cutBelowText : "Failed Assert: !cutBelowText";
        return cutTop;
    }


    public int getCutBottom()
    {
        assert !cutBelowText : "Failed Assert: !cutBelowText";
        // Index of the last shown line, inclusive. For example, top 2 and height 3 give 4.
        return cutTop + cutHeight - 1;
    }


    public int getCutHeight()
    {
        assert !cutBelowText : "Failed Assert: !cutBelowText";
        return cutHeight;
    }


    /**
     * The index of the first line this object shows: the cut's first line, 0 when the cut lies
     * below the text.
     */
    public int getFirstLineIndex()
    {
        return cutBelowText ? 0 : cutTop;
    }

    /**
     * The number of lines this object shows from the given first line.
     */
    public int getLineCount(int firstLine)
    {
        if (!cutBelowText)
        {
            return cutHeight;
        }
        return formattedDefinition == null ? 0 : Math.max(0, formattedDefinition.getLineCount() - firstLine);
    }

    /**
     * The character offset of the first line this object shows.
     */
    public int getStartOffset()
    {
        return formattedDefinition == null ? 0 : formattedDefinition.getLineOffset(getFirstLineIndex(), false);
    }

    /**
     * The number of characters this object shows from the given start offset to the end of its
     * last shown line.
     */
    public int getLineLength(int startOffset)
    {
        if (formattedDefinition == null)
        {
            return 0;
        }
        int first = getFirstLineIndex();
        int count = getLineCount(first);
        if (count <= 0)
        {
            return 0;
        }
        return formattedDefinition.getLineOffset(first + count - 1, true) - startOffset;
    }

    public boolean hasNoText()
    {
        return getDefinitionText().length() == 0;
    }

    public String getDisplayString()
    {
        return getDefinitionText();
    }

    public String getDefinitionText()
    {
        // if there's no definition, we return nothing, not null
        if ( textDefinition == null )
        {
            // Callers get an empty string rather than null when there is no definition.
            return "";
        }
        return textDefinition.getText();
    }

    /**
     * Formats the text definition and updates the line count and the size
     * of the object.
     */
    protected void formatText()
    {
        // Objects with no text definition keep their previous format state and size.
        if ( textDefinition == null )
        {
            return;
        }

        // create and configure a text formatter which will format this text.
        IReportDefinition rd = reportObject.getReportDefinition();
        WorkerProgress po = rd.getReportDocument().getWorkerProgress();
        TextFormatter formatter = new TextFormatter( textDefinition, rd.getFontRenderContext(), po);

        ReportObjectProperties props = getReportObjectProperties();
        int availableWidth = 0;
        if (props.isExpand())
        {
            // For growable objects, the formatter is given the object's line limit (its height
            // budget counts lines). Otherwise it passes 0, no limit.
            availableWidth =  getMaxLineCount();
        }

        formatter.format( reportObject.getWidth(),
            reportObject.getHeight(), availableWidth, props);

        formattedDefinition = formatter.getFormattedText();
        // A freshly formatted object shows every line, counted from the current cutTop.
        cutHeight = formattedDefinition.getLineCount() - cutTop;


        if (props.isExpand() )
        {
            int p_requiredWidth = formattedDefinition.getTotalHeight();
            // Grows only when the formatted text needs more than the current extent. It never
            // shrinks here.
            if ( p_requiredWidth > getHeight())
            {
                setHeight( p_requiredWidth );
            }
        }

        if( isHeightAdjustable())
        {
            setHeight( Twip.PointsToTwips( getFormattedHeight() ));
        }
    }

    /**
     * Whether the height is set to the formatted text's height: a text object set shrinkable
     * (TextObject.isShrinkable, the counterpart of isGrowable).
     */
    private boolean isHeightAdjustable()
    {
        return reportObject instanceof TextObject && ((TextObject) reportObject).isShrinkable();
    }

    private double getFormattedHeight()
    {
        // A nonzero continuation mode takes the total height in twips and converts it to points.
        // Mode 0 uses the definition's own point height.
        if( getReportObjectProperties().getRotation() != 0)
        {
            // we use twips here
            return Twip.TwipsToPoints(getFormattedDefinition().getTotalHeight());
        }
        else
        {
            return getFormattedDefinition().getHeightInPoints();
        }

    }


    @Override
    double getExtraWidth()
    {
        return 0;
    }

    /**
     * Loads the object. When a cut state is pending, the text state is restored
     * from it; otherwise the text definition is created if needed and formatted.
     */
    @Override
    public void format( final IRow row,
        final boolean hasTrueFormattingState, List<ReportObject> reportChangePositions, TwipSize dimensions) throws GeneralException
    {
        super.format( row, hasTrueFormattingState, reportChangePositions, dimensions);

        // A pending cut state means this object continues an earlier split. The text is not
        // recreated or reformatted; the stored definitions are reused so that line numbers stay
        // consistent across fragments.
        if( getCutState() != null)
        {
            // restoration when using cutstate !=null

            final CutState cutState = (CutState) getCutState();
            textDefinition = cutState.textDefinition;
            formattedDefinition = cutState.formattedDefinition;
            cutBelowText = cutState.isLast;

            if (cutBelowText)
            {
                cutOffset = getTopInset();
            }
            else
            {
                cutTop = cutState.cutStart;
                // A continuation fragment shows every line from its start line to the end of the
                // text.
                cutHeight = formattedDefinition.getLineCount() - cutTop;
                if( getReportObjectProperties().isExpand() )
                {
                    // Only the height below the previous cut position counts toward growth.
                    int p_requiredWidth = formattedDefinition.getTotalHeight() - cutState.getTotalCutPosition();

                    if ( p_requiredWidth > getHeight())
                    {
                        setHeight( p_requiredWidth );
                    }
                }
            }
        }
        else
        {
            if( textDefinition == null )
            {
                // The definition is built only once and kept for later loads.
                textDefinition = createTextDefinition(row);
            }

            formatText();
        }
    }


    /**
     * Splits the object at the given vertical position.
     *
     * @param cutPosition   vertical position where to cut.
     * @param forceSplit    whether to cut even when no complete line fits above the cut position
     * @return  the cut state for the remaining part, or <CODE>null</CODE> if no cut is made
     */
    @Override
    public FormattedObjectState createState(final int cutPosition, boolean forceSplit)
    {
        assert cutPosition <= getNaturalSize().getHeight() : "Failed Assert: cutPosition <= getNaturalSize().getHeight()";
        CutState cundo = null;

        // Once cut below its text, every later split is a final cut with no further text lines.
        if (cutBelowText)
        {
            cundo = CutState.createFinalCut(getCutState(), textDefinition, formattedDefinition, cutPosition);
            setHeightOnly(cutPosition);
        }
        else
        {
            if ( getReportObjectProperties().getRotation() == 0)
            {

                // lineTop is the offset within the full text where this fragment begins. It is
                // taken from the cut state instead when the stored cut position is not on a line
                // boundary.
                int lineTop = formattedDefinition.getLinePosition(cutTop, false);
                int cutBot = formattedDefinition.getTotalHeight();
                if (hasTopOffset())
                {
                    lineTop = getCutState().getTotalCutPosition();
                }
                // If all remaining text fits above the cut, this is the last fragment.
                if ( cutPosition >= cutBot - lineTop )
                {
                    // final cut
                    cundo = CutState.createFinalCut(getCutState(), textDefinition, formattedDefinition, cutPosition);
                    setHeightOnly(cutPosition);
                }
                else
                {
                    // carry cut
                    int carrySplit = formattedDefinition.getLineAt(lineTop + cutPosition);
                    if( carrySplit <= cutTop)
                    {
                        // no complete line fits above the cut position
                        if (!forceSplit)
                        {
                            // Returning null without forceSplit lets the caller cut elsewhere
                            // rather than split inside a line.
                            return null;
                        }
                        cundo = CutState.createCut(getCutState(), textDefinition, formattedDefinition, cutTop, lineTop);
                        // The forced cut records the exact position, so the next fragment resumes
                        // mid-line with a top offset.
                        cundo.setCutPosition(cutPosition);

                        cutHeight = 1;
                        setHeightOnly(cutPosition);
                    }
                    else if( carrySplit < formattedDefinition.getLineCount())
                    {
                        cundo = CutState.createCut(getCutState(), textDefinition, formattedDefinition, carrySplit, lineTop);
                        cutHeight = carrySplit - cutTop;

                        // we have kept data beginning at normal cut top, end at carry Split
                        setHeightOnly( formattedDefinition.getLinePosition( carrySplit - 1 , true) - lineTop);

                    }
                    else
                    {
                        // Every line fits, but the object's extent may still reach past the text.
                        // In that case the area below the text is cut off as a final cut.
                        if (lineTop + getHeight() > cutBot)
                        {
                            // we have to cutoff of the remainder just like we'd expect of a normal
                            // final cut
                            int remainderTwips = cutBot - lineTop;


                            // final cut
                            cundo = CutState.createFinalCut(getCutState(), textDefinition, formattedDefinition, remainderTwips);
                            setHeightOnly(remainderTwips);
                        }
                        // else no final cut
                    }
                }
            }
            else
            {
                // In continuation mode the cut is made at the exact position. The negated position
                // is subtracted from the line offset, so the stored depth is the start line
                // position plus cutPosition.
                cundo = CutState.createCut(getCutState(), textDefinition, formattedDefinition, cutTop,  -cutPosition);
                setHeightOnly(cutPosition);
            }
        }

        if( cundo != null )
        {
            // A cut has been made, so the bottom edge is left open for the piece that continues.
            setClosedAtBottom( false);
        }

        return cundo;
    }


    /**
     * @return whether the top of the first shown line differs from the
     * position held by the pending cut state.
     */
    private boolean hasTopOffset()
    {
        assert !cutBelowText;
        if (getCutState() != null)
        {
            final int lineTop = formattedDefinition.getLinePosition(cutTop, false);
            // A mismatch means the previous fragment was force-cut partway through a line.
            return lineTop != getCutState().getTotalCutPosition();
        }
        return false;
    }


    /**
     * Draws the shown lines of the text. When there is a top offset, the
     * graphics are translated so that the first shown line is drawn at the top.
     *
     * @param g             The graphics context provided by the top-level draw.
     */
    @Override
    protected void renderForeground( Graphics2D g )
    {
        if( formattedDefinition == null )
            return;

        if(!cutBelowText)
        {
            TextRenderer r = new TextRenderer( formattedDefinition );
            if ( hasTopOffset() )
            {
                AffineTransform backupTransform = g.getTransform();
                final int lineTop = formattedDefinition.getLinePosition(cutTop, false);
                final int hiddenHeight = getCutState().getTotalCutPosition() - lineTop;
                // Shifting up by the hidden part hides the portion of the first line already drawn
                // in the previous fragment. The transform is restored afterwards so later drawing
                // is not shifted.
                g.translate( Twip.TwipsToPoints( 0 ), Twip.TwipsToPoints( - hiddenHeight ) );
                r.draw( g, getNaturalSize().getWidth(), getNaturalSize().getHeight(), cutTop, cutHeight );
                g.setTransform( backupTransform );
            }
            else
            {

                r.draw( g, getNaturalSize().getWidth(), getNaturalSize().getHeight(), cutTop, cutHeight );

            }
        }
    }

    /**
     * Adds the encapsulation information of this object, including the font
     * colours of the elements of its text.
     */
    @Override
    public void prepare(final EncapsulationInfo encapsulationInfo)
    throws EncapsulationException
    {
        //
        // Add the encapsulation information for each of the entries held by
        // the object.
        //
        super.prepare(encapsulationInfo);

        //
        // Deal with font colours
        //
        if ( textDefinition == null )
        {
            return; // because we don't have any!
        }

        collectElements( textDefinition, encapsulationInfo);
    }

    private void collectElements( TextDefinition textDef, final EncapsulationInfo encapsulationInfo )
    {
        int paragraphCount = textDef.paragraphCount();
        for ( int par = 0; par < paragraphCount; par++ )
        {
            List<ParagraphElement> elements = textDef.getParagraph( par ).getElements();
            for ( ParagraphElement elem : elements )
            {
                if ( elem instanceof TagElement )
                {
                    // Tag elements add no font colour.
                    continue;
                }

                encapsulationInfo.addFontColour( elem.getFontColourProperties() );
            }
        }
    }


    /**
     * Creates a TextDefinition of the correct type.
     * @param row
     */
    protected abstract TextDefinition createTextDefinition(IRow row) throws GeneralException;


    /**
     * Searches the text of this object: the lines it shows on its page.
     * @param stack
     * @param findTextOptions
     * @param string
     * @return true if the text was found; its index is then pushed on the stack
     */
    @Override
    public boolean containsText( Stack<Integer> stack, FindTextOptions findTextOptions, String string )
    {
        if(textDefinition != null) {
            return findInText(stack, findTextOptions, string, getShownText());
        } else {
            return false;
        }
    }

    /**
     * The characters of the lines this object shows (cutHeight lines from cutTop; none when cut
     * below its text, as encapsulate writes none), as its page draws them: the part of a text that
     * goes on to a later page is found on that page, not on the first.
     */
    private String getShownText()
    {
        if (cutBelowText)
            return "";
        int start = 0, end = 0, line = 0;
        for (int p = 0; p < formattedDefinition.getParagraphCount(); p++)
        {
            FormattedParagraph paragraph = formattedDefinition.getParagraph(p);
            for (int l = 0; l < paragraph.getLineCount(); l++, line++)
            {
                int length = paragraph.getLine(l).getLength();
                if (line < cutTop)
                    start += length;
                if (line < cutTop + cutHeight)
                    end += length;
            }
        }
        return textDefinition.getText().substring(start, end);
    }


    // returns true if needle could be found in haystack
    // updates the stack if it does
    static boolean findInText(final Stack<Integer> stack, final FindTextOptions options, String needle, String haystack)
    {
        // Searching resumes from the index popped off the stack, so repeated calls with the same
        // stack step through the matches.
        int idx = initialSearchIndex(stack, options, haystack);
        if (!options.matchCase)
        {
            // Case-insensitive search lowercases both strings. Indices are assumed to stay aligned
            // with the original text.
            haystack = haystack.toLowerCase();
            needle = needle.toLowerCase();
        }

        while (isValidPosition(haystack, needle, idx, options))
        {
            // haystack length is an int, but who searches through 2 giga-char strings ?
            assert idx <= Integer.MAX_VALUE;
            final int index = indexOfMatch(haystack, needle, options, idx);
            if (index == -1)
            {
                return false;
            }
            if (isWholeWordMatch(options, needle, haystack, index))
            {
                stack.push(index);
                return true;
            }

            // A match rejected as not a whole word moves the search one character on, in the
            // search direction.
            idx = stepIndex(options, index);
        }
        return false;
    }

    private static boolean isValidPosition(final String haystack, final String needle, final int idx, final FindTextOptions options)
    {
        if (!options.searchBackward)
        {
            // Forward search stops when the needle can no longer fit. Backward search stops only
            // below index 0.
            return idx + needle.length()  <= haystack.length();
        }
        else
        {
            return idx >= 0;
        }
    }

    private static int indexOfMatch(final String haystack, final String needle, final FindTextOptions options, final int startIdx)
    {
        int idx;
        if (!options.searchBackward)
        {
            idx = haystack.indexOf(needle, startIdx);
        }
        else
        {
            idx = haystack.lastIndexOf(needle, startIdx);
        }
        return idx;
    }

    private static int initialSearchIndex(final Stack stack, final FindTextOptions options, String text)
    {
        int idx = 0;
        if (!stack.isEmpty())
        {
            idx = ((Integer) stack.pop()).intValue();

            // A search that continues (not fresh) steps one place past the previous hit, which keeps the same match
            // from being found again.
            if ( ! options.freshSearch ) //then indexOf isn't inclusive, so we do this instead
            {
                idx = stepIndex(options, idx);
            }
        }
        else if (options.searchBackward)
        {
            // A backward search with no previous position starts at the last character.
            idx = text.length()-1;
        }
        return idx;
    }

    private static int stepIndex(final FindTextOptions options, final int idx)
    {
        int offset = 0;
        if (!options.searchBackward)
        {
            offset ++;
        }
        else
        {
            offset --;
        }
        return idx + offset;
    }

    private static boolean isWholeWordMatch(final FindTextOptions options, final String needle, final String haystack, final int idx)
    {
        if (options.wholeWords)
        {
            final String nonWordChar = "[^a-zA-Z0-9]"; //NOI18N
            // A neighbour counts as a word boundary only if it is not an ASCII letter or digit,
            // and the start or end of the text also counts. Accented letters therefore act as
            // separators.
            if (idx - 1 >= 0
                    && ! Pattern.matches(nonWordChar, haystack.subSequence(idx - 1, idx)))
            {
                return false;
            }
            final int iEnd = idx + needle.length();
            if (iEnd < haystack.length() && !Pattern.matches(nonWordChar, haystack.subSequence(iEnd, iEnd + 1)))
            {
                return false;
            }
        }
        return true;
    }

    public int getTextHeightAt(int line)
    {
        TwipSize stretchedSize = getSize();

        int rotation = getReportObjectProperties().getRotation();
        int height = stretchedSize.getHeight();
        switch(rotation)
        {
        // At 90 or 270 degrees the text runs along the object's width, so the width serves as the
        // height.
        case 90:
        case 270:
            height = stretchedSize.getWidth();
            break;
        }

        FormattedTextDefinition def = getFormattedDefinition();
        if(def == null)
        {
            return 0;
        }

        return def.getTextHeightAt(line, height);
    }

    public abstract int getMaxLineCount();


    /**
     * Switches to a copy of the text definition whose field text holds the given number
     * (TextDefinition.formatFieldValues), if the text has fields and the copy changed, and formats
     * it. FormattedOtherFieldObject.applyOffset does the same for a horizontal page-number field.
     */
    @Override
    void applyOffset(final int languageIndex, final boolean isPreview)
    {
        if( textDefinition == null )
           return;

        if (!textDefinition.isInterpreted())
        {
            return;
        }

        // The stated rule is that language index 1 is applied only in preview.
        if (languageIndex == 1 &&  isPreview == false)
        {
            // language 1 is only applied in preview
            return;
        }

        final Locale locale = ((ReportObject) getReportObject()).getReportDefinition().getLocale();
        final TextDefinition lang =  textDefinition.formatFieldValues( languageIndex, locale);

        if( lang != null)
        {
            textDefinition = lang;
            formatText();
        }
    }

    static boolean hasLocalizedText(final AbstractFormattedTextualObject fte)
    {
        // Assumes fte has a text definition, since a null one is not checked here.
        return fte.textDefinition.isInterpreted();
    }

    /**
     * Holds what a continuation fragment needs: the same definitions and, for a non-final cut, the
     * line it starts on. Final cuts store -1 as the start line.
     */
    private static class CutState extends SubreportState
    {
        public final TextDefinition textDefinition;
        public final FormattedTextDefinition formattedDefinition;
        public final int cutStart;


        public static CutState createFinalCut(final FormattedObjectState objectCutState, final TextDefinition textDefinition, final FormattedTextDefinition formattedDefinition, final int cutPosition)
        {
            return new CutState(cutPosition, objectCutState, textDefinition, formattedDefinition, true, -1);
        }

        public static CutState createCut(final FormattedObjectState objectCutState, final TextDefinition textDefinition, final FormattedTextDefinition formattedDefinition, final int cutTop, final int offset)
        {
            final int cutStart = formattedDefinition.getLinePosition(cutTop, false);
            // The stored depth is the start line's position minus offset. For example, line
            // position 500 with offset 480 gives 20.
            return new CutState(cutStart - offset, objectCutState, textDefinition, formattedDefinition, false, cutTop);
        }


        private CutState(final int horizontalDepth, final FormattedObjectState objectCutState, final TextDefinition textDefinition,
                final FormattedTextDefinition formattedDefinition, boolean finalCut, int cutStart)
        {
            super(horizontalDepth, objectCutState, finalCut);
            this.textDefinition = textDefinition;
            this.formattedDefinition = formattedDefinition;
            this.cutStart = cutStart;
        }


        public boolean canContinue()
        {
            return false;
        }

    }


}
