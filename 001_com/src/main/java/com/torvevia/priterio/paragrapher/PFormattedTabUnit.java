/*
 * Measures, positions and draws one tab-delimited run of a formatted line, made of text elements
 * kept in logical order with an optional visual-to-logical index map. On the first measurement or
 * draw, prepareText trims trailing spaces, drops empty trailing elements and decides the path.
 * Either the whole run is handled as one attributed DrawString.Layout, which needs a non-decimal
 * alignment and every element asking for attributed layout, or it is measured and drawn element by
 * element. getContentWidth, getAlignedOffset, getTabPosition and drawTab all follow that same
 * choice. setRightToLeft must precede setPadding, and the cached layout is rebuilt whenever
 * attachDrawString runs or a different Graphics2D is passed.
 */
package com.torvevia.priterio.paragrapher;

import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.Twips;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.lang.ref.WeakReference;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PFormattedTabUnit
{
    /**
     * Starts as leading; together with rightToLeft it selects the SpacingMode that every measuring
     * and drawing method branches on.
     */
    private PLogicalTabAlignment alignment = PLogicalTabAlignment.leading;
    private int alignmentPosition;
    private int logicalAlignTextElementN;
    private int alignTextElementCharN;
    /**
     * Maps a visual position to a logical element index; when null, visual order is logical order.
     * removeElement rebuilds it whenever an element is dropped.
     */
    private int[] visualToLogicalMap;

    private List textElements = new ArrayList();
    /**
     * Start offset of each logical element within text, filled only when prepareText finds the run
     * layoutable; buildAttributedText uses these offsets to place each element's attributes.
     */
    private int[] elementOffsets;

    /**
     * Concatenation of all element texts in logical order, used as the source string of the shared
     * layout.
     */
    private String text;

    private boolean rightToLeft;
    private int width;
    private int leftPadding;
    private int rightPadding;
    /**
     * leadingPadding and trailingPadding are copies of the left and right padding, assigned by
     * setPadding according to rightToLeft, and are the values clipping uses.
     */
    private int leadingPadding;
    private int trailingPadding;

    private DrawString drawString;
    private DrawString.Layout layout;
    /**
     * Weak reference to the Graphics2D the current drawString was created for; getDrawString
     * compares against it to detect a different graphics object.
     */
    private WeakReference graphicsRef;
    /**
     * prepareText runs only once, so elements added after the first measurement or draw are not
     * trimmed and do not enter the concatenated layout text.
     */
    private boolean prepared;
    /**
     * True when the whole run is measured and drawn through one DrawString.Layout; false means
     * element-by-element measuring and drawing.
     */
    private boolean layoutable;

    public PLogicalTabAlignment getLogicalTabAlignment()
    {
        return alignment;
    }

    /**
     * Set the tab alignment together with the tab stop position and, for a
     * decimal tab, the element and character offset to align on.
     * 
     * @param alignment
     *        the alignment to be applied
     * @param alignmentPosition
     *        the position of the tab stop
     * @param logicalAlignTextElementN
     *        the N of an element to align on a decimal tab
     * @param alignTextElementCharN
     *        the character offset of the point being aligned on a decimal tab
     */
    public void setLogicalTabAlignment(PLogicalTabAlignment alignment,
                                       int alignmentPosition,
                                       int logicalAlignTextElementN,
                                       int alignTextElementCharN)
    {
       this.alignment = alignment;
       this.alignmentPosition = alignmentPosition;
       this.logicalAlignTextElementN = logicalAlignTextElementN;
       this.alignTextElementCharN = alignTextElementCharN;
   }

   public int getAlignmentPosition()
   {
       return alignmentPosition;
   }

   public int getLogicalAlignTextElementN()
   {
       return logicalAlignTextElementN;
   }

   /**
    * Reverse lookup that scans the map for the visual slot holding logicalAlignTextElementN; for
    * example, map {2,0,1} with logical 0 gives visual 1. Without a map, or when no slot matches,
    * the logical index is returned unchanged.
    */
   public int getVisualAlignTextElementN()
   {
       if (visualToLogicalMap != null)
       {
           for (int nTextElement = 0; nTextElement < visualToLogicalMap.length; nTextElement++)
           {
               if (visualToLogicalMap[nTextElement] == logicalAlignTextElementN)
               {
                   return nTextElement;
               }
           }
       }
       return logicalAlignTextElementN;
   }

   public int getAlignTextElementCharN()
   {
       return alignTextElementCharN;
   }

   public int getNTextElements()
   {
       return textElements.size();
   }

   public PTextElement getNthLogicalTextElement(int n)
   {
       return (PTextElement)textElements.get(n);
   }

   public void addLogicalTextElement(PTextElement textElement)
   {
       textElements.add(textElement);
   }

   /**
    * Translates a visual index through visualToLogicalMap before reading the logical list; with a
    * null map, n is used directly.
    */
   public PTextElement getNthVisualTextElement(int n)
   {
       int nLogical = n;
       if (visualToLogicalMap != null)
       {
           nLogical = visualToLogicalMap[n];
       }
       return (PTextElement)textElements.get(nLogical);
   }

   public void setVisualToLogicalMap(int[] visualToLogicalMap)
   {
       this.visualToLogicalMap = visualToLogicalMap;
   }

   /**
    * Builds a fresh array on each call, so justifyElements can replace entries in it without
    * altering the stored element list.
    */
   private PTextElement[] getVisualTextElements()
   {
       int nTextElements = getNTextElements();
       PTextElement[] textElements = new PTextElement[nTextElements];
       for (int nTextElement = 0; nTextElement < nTextElements; nTextElement++)
       {
           textElements[nTextElement] = getNthVisualTextElement(nTextElement);
       }
       return textElements;
   }

   void setRightToLeft(boolean rightToLeft)
   {
       this.rightToLeft = rightToLeft;
   }

   void setWidth(int width)
   {
       this.width = width;
   }

   /**
    * The leading/trailing assignment is fixed here from the current rightToLeft flag, so
    * setRightToLeft has to be called first for the mapping to match the direction.
    */
   void setPadding(int leftPadding, int rightPadding)
   {
       this.leftPadding = leftPadding;
       this.rightPadding = rightPadding;

       if (rightToLeft)
       {
           this.leadingPadding = this.leftPadding;
           this.trailingPadding = this.rightPadding;
       }
       else
       {
           this.leadingPadding = this.rightPadding;
           this.trailingPadding = this.leftPadding;
       }
   }

   /**
    * Uses the shared layout's pixel width converted to twips; when the run is not layoutable, the
    * per-element twip widths are summed instead. The first call may trigger prepareText through
    * getLayout.
    */
   int getContentWidth(Graphics2D graphics, Twips twips)
   {
       if (getLayout(graphics, twips) == null)
       {
           return measureElements(graphics, twips, getVisualTextElements());
       }
       return twips.fromNPixelsF(getLayout(graphics, twips).getWidth());
   }

   private int measureElements(Graphics2D graphics,
                               Twips twips,
                               PTextElement[] textElements)
   {
       int width = 0;
       for (int nTextElement = 0; nTextElement < textElements.length; nTextElement++)
       {
           PTextElement textElement = textElements[nTextElement];
           width += textElement.getTextWidth(graphics, twips);
       }
       return width;
   }

   /**
    * Returns the distance from the start of the content (leading true), or from the alignment
    * point to the end (leading false). LOW gives half the width either way, MEDIUM the full width
    * or zero, NONE zero or the full width, and HIGH (decimal) is delegated to getAlignedOffsetOf.
    */
   int getAlignedOffset(Graphics2D graphics,
                        Twips twips,
                        boolean leading)
   {
       SpacingMode spacingMode = alignment.toTabPlacement(rightToLeft);

       if (spacingMode == SpacingMode.LOW)
       {
           return getContentWidth(graphics, twips) / 2;
       }
       else if (spacingMode == SpacingMode.MEDIUM)
       {
           return leading ? getContentWidth(graphics, twips) : 0;
       }
       else if (spacingMode == SpacingMode.HIGH)
       {
           // Decimal alignment keeps the run off the layout path in prepareText, so the position
           // of the alignment point comes only from element widths.
           return getAlignedOffsetOf(graphics,
                                     twips,
                                     leading,
                                     getVisualTextElements());
       }
       else
       {
           return leading ? 0 : getContentWidth(graphics, twips);
       }
   }

   /**
    * Works like getAlignedOffset, but measured over the supplied elements, so drawTextElements can
    * use widths taken after justification.
    */
   private int getAlignedOffsetOf(Graphics2D graphics,
                                  Twips twips,
                                  boolean leading,
                                  PTextElement[] textElements)
   {
       SpacingMode spacingMode = alignment.toTabPlacement(rightToLeft);

       if (spacingMode == SpacingMode.LOW)
       {
           return measureElements(graphics, twips, textElements) / 2;
       }
       else if (spacingMode == SpacingMode.MEDIUM)
       {
           return leading ? measureElements(graphics, twips, textElements) : 0;
       }
       else if (spacingMode == SpacingMode.HIGH)
       {
           // Holds the visual index, which matches the visual order of textElements here.
           int logicalAlignTextElementN = getVisualAlignTextElementN();

           int width = 0;

           // Sums the full widths of elements before the align element, plus the partial width of
           // the align element up to alignTextElementCharN, then stops. For example, widths 300
           // and 500 with the point 200 into the second element give 500 when leading and 800 -
           // 500 = 300 otherwise.
           for (int nTextElement = 0;
                   nTextElement < textElements.length;
                   nTextElement++)
           {
               PTextElement textElement = textElements[nTextElement];
               if (nTextElement == logicalAlignTextElementN)
               {
                   int alignTextElementCharN = getAlignTextElementCharN();

                   width += textElement.getTextWidth(graphics,
                                                     twips,
                                                     alignTextElementCharN);

                   break;
               }
               width += textElement.getTextWidth(graphics, twips);
           }
           return leading ? width : measureElements(graphics, twips, textElements) - width;
       }
       else
       {
           return leading ? 0 : measureElements(graphics, twips, textElements);
       }
   }

   /**
    * Computes where the content ends relative to the stop. Centred adds half the content width,
    * trailing stays at the stop, and leading adds the full width. Decimal adds the width up to the
    * alignment point, or the width after it when rightToLeft. For example, a centred run 600 wide
    * at stop 1440 yields 1740.
    */
   int getTabPosition(Graphics2D graphics,
                      Twips twips)
   {
       if (alignment == PLogicalTabAlignment.centred)
       {
           return alignmentPosition + getContentWidth(graphics, twips) / 2;
       }
       else if (alignment == PLogicalTabAlignment.trailing)
       {
           return alignmentPosition;
       }
       else if (alignment == PLogicalTabAlignment.decimal)
       {
           return alignmentPosition + getAlignedOffset(graphics,
                                                       twips,
                                                       !rightToLeft);
       }
       else
       {
           return alignmentPosition + getContentWidth(graphics, twips);
       }
   }

   /**
    * Dispatches on the same layoutable decision used for measuring, so drawing matches the widths
    * getContentWidth reported.
    */
   void drawTab(Graphics2D graphics,
                Twips twips,
                int x,
                int y,
                boolean justify,
                boolean clipped,
                int tehLeftIfClipped)
   {
       if (getLayout(graphics, twips) == null)
       {
           drawTextElements(graphics,
                            twips,
                            x,
                            y,
                            justify,
                            clipped,
                            tehLeftIfClipped);
       }
       else
       {
           drawLayoutTab(graphics, twips, x, y, justify, clipped, tehLeftIfClipped);
       }
   }

   private void drawLayoutTab(Graphics2D graphics,
                              Twips twips,
                              int x,
                              int y,
                              boolean justify,
                              boolean clipped,
                              int tehLeftIfClipped)
   {
       int relativeX = 0;

       DrawString.Layout drawLayout = getLayout(graphics, twips);

       int alignmentPosition = getAlignmentPosition();

       // In left-to-right runs the stop is measured back from width before being added to x; width
       // 5000 and stop 1000 place content around x + 4000. In both directions the justify target
       // below works out to width minus the original stop minus rightPadding.
       if (!rightToLeft)
       {
           alignmentPosition = width - alignmentPosition;
       }

       // Only leading-aligned units are stretched; actualWidth is read after justification, so
       // placement and clipping use the stretched width.
       if (justify
               && (alignment == PLogicalTabAlignment.leading))
       {
           drawLayout = drawLayout.justify(twips.toNPixelsF(
                                                  (rightToLeft ? width - alignmentPosition
                                                              : alignmentPosition)
                                                  - rightPadding), false);
       }

       int actualWidth = twips.fromNPixelsF(drawLayout.getWidth());

       SpacingMode tabPlacement = alignment.toTabPlacement(rightToLeft);
       // LOW centres the layout on the stop and MEDIUM ends it there, while NONE starts it at the
       // stop; decimal runs never reach this method because they are not layoutable.
       if (tabPlacement == SpacingMode.LOW)
       {
           relativeX = -actualWidth / 2;
       }
       else if (tabPlacement == SpacingMode.MEDIUM)
       {
           relativeX = -actualWidth;
       }

       // The current clip is saved so that the narrower clip for an overflowing run is undone
       // after drawing and does not affect later drawing on the same graphics.
       Shape keptClip = graphics.getClip();

       // Clips only when the caller asked for it and the drawn span leaves the band from
       // tehLeftIfClipped + leadingPadding to tehLeftIfClipped + width - trailingPadding.
       if (clipped && (x
                + alignmentPosition
                + relativeX < tehLeftIfClipped
                  + leadingPadding
                || x
                   + alignmentPosition
                   + relativeX
                   + actualWidth > tehLeftIfClipped
                                   + width
                                   - trailingPadding))
       {
           PTextElement.applyClip(graphics,
                                  twips,
                                  tehLeftIfClipped + leadingPadding,
                                  width - trailingPadding);
       }

       drawLayout.draw(twips.toNPixelsF(x + alignmentPosition + relativeX),
                       twips.toNPixelsF(y));

       graphics.setClip(keptClip);
   }

   private void drawTextElements(Graphics2D graphics,
                                 Twips twips,
                                 int x,
                                 int y,
                                 boolean justify,
                                 boolean clipped,
                                 int tehLeftIfClipped)
   {
       // Mirrors the stop and sets the justification target exactly as drawLayoutTab does.
       int alignmentPosition = getAlignmentPosition();

       if (!rightToLeft)
       {
           alignmentPosition = width - alignmentPosition;
       }

       SpacingMode tabPlacement = alignment.toTabPlacement(rightToLeft);

       int nTextElements = getNTextElements();

       PTextElement[] visualTextElements = getVisualTextElements();

       if (justify
               && (alignment == PLogicalTabAlignment.leading))
       {
           justifyElements(graphics,
                           twips,
                           visualTextElements,
                           (rightToLeft ? width - alignmentPosition
                                        : alignmentPosition)
                              - rightPadding);
       }

       // Moves the start back by the leading aligned offset of the possibly justified elements, so
       // centred, end-placed and decimal content lines up on the stop; NONE starts at the stop.
       if (tabPlacement != SpacingMode.NONE)
       {
           alignmentPosition -= getAlignedOffsetOf(graphics,
                                                   twips,
                                                   true,
                                                   visualTextElements);
       }

       // A lone element wider than the padded width is drawn clipped and nothing else is drawn;
       // otherwise elements are drawn in visual order, each advancing x by its own width.
       if (clipped && nTextElements == 1)
       {
           if (visualTextElements[0].getTextWidth(graphics, twips)
                   > width
                     - leadingPadding
                     - trailingPadding)
           {
               visualTextElements[0].drawClippedText(graphics,
                                                    twips,
                                                    x + alignmentPosition,
                                                    y,
                                                    tehLeftIfClipped
                                                            + leadingPadding,
                                                    width - trailingPadding);
               return;
           }
       }

       for (int nTextElement = 0; nTextElement < nTextElements; nTextElement++)
       {
           PTextElement textElement = visualTextElements[nTextElement];
           textElement.drawText(graphics, twips, x + alignmentPosition, y);
           alignmentPosition += textElement.getTextWidth(graphics, twips);
       }
   }

   /**
    * Reuses the cached DrawString while the same Graphics2D is passed; a different or
    * garbage-collected graphics object causes a new DrawString to be created and attached.
    */
   private DrawString getDrawString(Graphics2D graphics)
   {
       if (drawString == null
               || graphicsRef.get() != graphics)
       {
           attachDrawString(graphics, new DrawString(graphics));
       }

       return drawString;
   }

   /**
    * Clearing layout forces getLayout to rebuild it against the new DrawString, and each element
    * receives the same DrawString so element-wise measuring shares it.
    */
   void attachDrawString(Graphics2D graphics, DrawString drawString)
   {
       this.drawString = drawString;
       layout = null;
       graphicsRef = new WeakReference(graphics);

       for (Iterator i = textElements.iterator(); i.hasNext();)
       {
           PTextElement textElement = (PTextElement)i.next();
           textElement.setDrawString(graphics, this.drawString);
       }
   }

   /**
    * Returns null for runs that are not layoutable, which is the signal getContentWidth and
    * drawTab use to fall back to per-element work. The layout is cached until attachDrawString
    * clears it.
    */
   private DrawString.Layout getLayout(Graphics2D graphics,
                                       Twips twips)
   {
       if (!prepared)
       {
           prepareText();
       }

       if (!layoutable)
       {
           return null;
       }

       // Called for its side effect: when the graphics has changed it replaces drawString and
       // clears layout, so this must happen before layout is tested.
       getDrawString(graphics);

       if (layout == null)
       {
           layout = new DrawString.Layout(getDrawString(graphics),
                                          buildAttributedText(graphics, twips),
                                          text);
       }
       return layout;
   }

   /**
    * Applies each logical element's attributes at its start offset in text; it relies on
    * elementOffsets from prepareText, so it is only reached for layoutable runs.
    */
   private AttributedString buildAttributedText(Graphics2D graphics,
                                                Twips twips)
   {
       AttributedString attributedText = new AttributedString(text);

       int nTextElements = getNTextElements();

       for (int nTextElement = 0; nTextElement < nTextElements; nTextElement++)
       {
           PTextElement element = getNthLogicalTextElement(nTextElement);
           element.applyAttributes(graphics,
                                   twips,
                                   attributedText,
                                   elementOffsets[nTextElement]);
       }
       return attributedText;
   }

   /**
    * Works backwards from the last element, trimming it and removing it while its text is empty,
    * but always keeps one element. The run stays non-layoutable when it is decimal or when any
    * element does not need attributed layout.
    */
   private void prepareText()
   {
       // Set first so the method runs only once, even when it returns early.
       prepared = true;
       layoutable = false;

       int nTextElements = getNTextElements();

       while (nTextElements > 0)
       {
           prepareElement(nTextElements - 1);

           if (nTextElements == 1 || getNthLogicalTextElement(nTextElements
                                                              - 1).getText().length() > 0)
           {
               break;
           }

           removeElement(nTextElements - 1);
           nTextElements--;
       }

       // With no elements at all, layoutable stays false and text remains unset.
       if (nTextElements != 0)
       {
           if (alignment == PLogicalTabAlignment.decimal)
           {
               return;
           }

           for (int nTextElement = 0; nTextElement < nTextElements; nTextElement++)
           {
               PTextElement textElement = getNthLogicalTextElement(nTextElement);

               if (!textElement.needsAttributedLayout())
               {
                   return;
               }
           }

           layoutable = true;
           // For example, texts "ab", "cde" and "f" give offsets 0, 2 and 5 and the text "abcdef".
           elementOffsets = new int[nTextElements];

           int offsetN = 0;
           StringBuffer textBuffer = new StringBuffer();

           for (int nTextElement = 0; nTextElement < nTextElements; nTextElement++)
           {
               elementOffsets[nTextElement] = offsetN;
               String textElementText = getNthLogicalTextElement(nTextElement).getText();
               textBuffer.append(textElementText);
               offsetN += textElementText.length();
           }

           text = textBuffer.toString();
       }
   }

   /**
    * Clamps the decimal character offset to the trimmed length, so the partial-width measurement
    * of the align element cannot run past its text.
    */
   private void prepareElement(int n)
   {
       PTextElement textElement = getNthLogicalTextElement(n);
       textElement.trimTrailingSpaces();

       if (n == logicalAlignTextElementN)
       {
           int textLength = textElement.getText().length();
           if (alignTextElementCharN > textLength)
           {
               alignTextElementCharN = textLength;
           }
       }
   }

   /**
    * Keeps the decimal alignment target and the visual map consistent with the shortened list;
    * nTextElements is the count before removal.
    */
   private void removeElement(int n)
   {
       int nTextElements = getNTextElements();

       textElements.remove(n);

       if (n < logicalAlignTextElementN)
       {
           logicalAlignTextElementN--;
       }
       else if (n == logicalAlignTextElementN)
       {
           // If the removed align element was the last one, the target moves to the end of the
           // previous element; otherwise it moves to the start of the element that slides into the
           // removed slot.
           if (logicalAlignTextElementN == nTextElements - 1)
           {
               logicalAlignTextElementN--;
               alignTextElementCharN = getNthLogicalTextElement(logicalAlignTextElementN).getText().length();
           }
           else
           {
               alignTextElementCharN = 0;
           }
       }

       // Drops the map entry for n and shifts higher logical indices down; for example, map
       // {2,0,1} with n = 1 becomes {1,0}.
       if (visualToLogicalMap != null)
       {
           int[] oldVisualToLogicalMap = visualToLogicalMap;
           visualToLogicalMap = new int[nTextElements - 1];

           int nTextElement = 0;
           for (int nOldTextElement = 0;
                   nOldTextElement < nTextElements;
                   nOldTextElement++)
           {
               int logicalNTextElement = oldVisualToLogicalMap[nOldTextElement];
               if (logicalNTextElement != n)
               {
                   if (logicalNTextElement > n)
                   {
                       logicalNTextElement--;
                   }
                   visualToLogicalMap[nTextElement++] = logicalNTextElement;
               }
           }
       }
   }

   /**
    * Subtracts the widths of elements that cannot be justified from leadingLimit first. The
    * remaining difference from the natural width of the justifiable elements is then shared among
    * them in proportion to their scores, replacing entries of the passed array with justified
    * copies.
    */
   private void justifyElements(Graphics2D graphics,
                                Twips twips,
                                PTextElement[] textElements,
                                int leadingLimit)
   {
       int totalWidth = 0;
       int totalScore = 0;

       int[] elementScores = new int[textElements.length];

       for (int n = 0; n < textElements.length; n++)
       {
           PTextElement textElement = textElements[n];

           // An element counts as trailed when another element follows it in visual order.
           boolean trailed = n < textElements.length - 1;

           int elementWidth = textElement.getTextWidth(graphics, twips);
           if (textElement.canJustify(graphics, twips, trailed))
           {
               totalWidth += elementWidth;
               elementScores[n] = textElement.getJustificationScore(graphics,
                                                                    twips,
                                                                    trailed);
               totalScore += elementScores[n];
           }
           else
           {
               leadingLimit -= elementWidth;
           }
       }

       // With nothing to distribute onto, the elements are left as they are; this also avoids
       // dividing by a zero total score.
       if (totalWidth == 0 || totalScore == 0)
       {
           return;
       }

       // Slack can be negative, which shrinks the justifiable elements. For example, limit 1000
       // with one non-justifiable 200-wide element and two justifiable 300-wide elements scored 2
       // and 1 gives slack 200, so the two become 433 and 367.
       int slack = leadingLimit - totalWidth;

       if (slack == 0)
       {
           return;
       }

       float widthPerScore = (float)slack / totalScore;

       for (int n = 0; n < textElements.length; n++)
       {
           PTextElement textElement = textElements[n];

           boolean trailed = n < textElements.length - 1;

           int elementWidth = textElement.getTextWidth(graphics,
                                                       twips);
           if (textElement.canJustify(graphics, twips, trailed))
           {
               int height = elementWidth
                            + Math.round(widthPerScore * elementScores[n]);
               // A non-positive target width leaves the element unjustified.
               if (height > 0)
               {
                   textElements[n] = textElement.justify(graphics,
                                                         twips,
                                                         height,
                                                         trailed);
               }
           }
       }
   }
}
