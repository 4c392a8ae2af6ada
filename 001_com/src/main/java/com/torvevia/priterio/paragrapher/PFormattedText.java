/*
 * Stacks formatted paragraphs within one container width and draws a window of their lines,
 * counted across all paragraphs, onto a Graphics2D. totalWidth is pushed to every paragraph both
 * on set and on add, so the order of setTotalWidth and addParagraph does not matter. draw creates
 * one DrawString, hands it to each paragraph first and ends it after the last line. A line with
 * positive height is drawn through its tab units; any other line is laid out element by element
 * using font metrics measured on the spot.
 */
package com.torvevia.priterio.paragrapher;

import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.Twips;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds formatted paragraphs laid out within a container width and draws
 * them.
 */
public final class PFormattedText
{
   /**
    * Container width in twips; centring, trailing alignment, justified lines and clipping in draw
    * are all measured against it.
    */
   private int totalWidth;
   /**
    * Get the container width, in twips.
    * 
    * @return the container width
    */
   public int getTotalWidth()
   {
       return totalWidth;
   }
   /**
    * Set the container width, in twips, and pass it on to every contained
    * paragraph.
    * 
    * @param totalWidth the container width in twips
    */
   public void setTotalWidth(int totalWidth)
   {
       this.totalWidth = totalWidth;
       for (Iterator i = paragraphs.iterator(); i.hasNext();)
       {
           PFormattedParagraph paragraph = (PFormattedParagraph)i.next();
           paragraph.setTotalWidth(this.totalWidth);
       }
   }

   /**
    * Paragraphs in drawing order; the line numbering in draw runs through them in this order.
    */
   private List paragraphs = new ArrayList();
   /**
    * Add a formatted paragraph. Each paragraph added will, as a side-effect,
    * get its total width set to be the same as that in this text object.
    * 
    * @param fp the formatted paragraph to be added
    */
   public void addParagraph(PFormattedParagraph fp)
   {
       paragraphs.add(fp);
       fp.setTotalWidth(totalWidth);
   }

   public int getNParagraphs()
   {
       return paragraphs.size();
   }

   public PFormattedParagraph getNthParagraph(int index)
   {
       return (PFormattedParagraph)paragraphs.get(index);
   }

   /**
    * Draw formatted paragraphs to the supplied graphics object.
    * <p>
    * Each line starts at a baseline position. The baseline position is given by
    * {@code (top - (bottom - baseline))}, where {@code top} and {@code bottom}
    * are y coordinates within the drawn paragraph, and baseline is the twip
    * offset from the bottom of the paragraph at which the line is to be drawn.
    * 
    * @param graphics the graphics object to which the paragraphs will be drawn
    * @param twips the twip to pixel converter
    * @param firstLine the first (indexed) line to be drawn
    * @param nLines the number of lines to be drawn
    * @param bottom the vertical position that corresponds with a baseline
    *        offset of zero
    * @param left the left-most position for drawing paragraphs
    * @param top the top-most position for drawing paragraphs
    */
   public void draw(Graphics2D graphics,
                    Twips twips,
                    int firstLine,
                    int nLines,
                    int bottom,
                    int left,
                    int top)
   {
       // y advances only for drawn lines and is used only to place lines whose baseline is zero.
       int y = top;

       // One DrawString is shared by the whole call and given to every paragraph before any line
       // is drawn; endDrawing at the end pairs with beginDrawing.
       DrawString drawString = new DrawString(graphics);

       drawString.beginDrawing();

       attachDrawString(graphics, drawString);

       int lastLine = firstLine + nLines - 1;

       // Global line counter across paragraphs; it counts skipped lines too, so firstLine and
       // lastLine refer to the text as a whole.
       int nLine = 0;

       int nParagraphs = getNParagraphs();
       for (int nParagraph = 0; nParagraph < nParagraphs; nParagraph++)
       {
           PFormattedParagraph paragraph = getNthParagraph(nParagraph);

           PLogicalParagraphAlignment alignment = paragraph.getLogicalParagraphAlignment();

           int firstLineLeadingMargin = paragraph.getFirstLineLeadingMargin();
           int otherLineLeadingMargin = paragraph.getLeadingMargin();
           int trailingMargin = paragraph.getTrailingMargin();

           // Only the first line of each paragraph gets the extra first-line margin; leadingMargin
           // is reset to the plain margin after every line, drawn or skipped.
           int leadingMargin = firstLineLeadingMargin + otherLineLeadingMargin;

           int nLines2 = paragraph.getNLines();

           for (int nLine2 = 0; nLine2 < nLines2; nLine2++)
           {
               PFormattedLine paragraphLine = paragraph.getNthLine(nLine2);

               boolean ultimate = paragraphLine.isLastLineOfParagraph();

               if (nLine++ >= firstLine)
               {
                   int nTabUnits = paragraphLine.getNTabUnits();

                   int lineHeight = paragraphLine.getAscent()
                                     + paragraphLine.getDescent();

                   // Lines whose ascent plus descent is positive are drawn through their tab
                   // units; the other branch measures fonts itself.
                   if (lineHeight > 0)
                   {
                       int lineY = top
                                    - (bottom - paragraphLine.getBaseline());

                       int lineLeft = left;

                       // The natural width is the widest tab unit plus the trailing margin;
                       // justified lines other than the paragraph's last use the full container
                       // width.
                       int lineWidth = paragraphLine.getMaxTabUnitWidth(graphics,
                                                                        twips)
                                        + trailingMargin;

                       if (alignment == PLogicalParagraphAlignment.justified
                               && !ultimate)
                       {
                           lineWidth = totalWidth;
                       }

                       // In right-to-left paragraphs the centring and trailing shift goes the
                       // other way; for example, totalWidth 8000 and lineWidth 6000 shift a
                       // centred line by 1000 or by -1000.
                       int sign = 1;

                       if (!paragraph.isLeftToRight())
                       {
                           sign = -1;
                       }

                       if (alignment == PLogicalParagraphAlignment.centred)
                       {
                           lineLeft += (totalWidth - lineWidth) / 2 * sign;
                       }
                       else if (alignment == PLogicalParagraphAlignment.trailing)
                       {
                           lineLeft += (totalWidth - lineWidth) * sign;
                       }

                       for (int nTabUnit = 0; nTabUnit < nTabUnits; nTabUnit++)
                       {
                           PFormattedTabUnit tabUnit = paragraphLine.getNthTabUnit(nTabUnit);

                           boolean terminal = nTabUnit == nTabUnits - 1;

                           // Every tab unit gets the same lineLeft and is placed by its own
                           // alignment position. Justification is requested only for the last tab
                           // unit of a justified line that is not the paragraph's last. Clipping
                           // is requested only when the whole text is one paragraph of one line
                           // with one tab unit.
                           tabUnit.drawTab(graphics,
                                           twips,
                                           lineLeft,
                                           lineY,
                                           alignment == PLogicalParagraphAlignment.justified
                                                   && terminal && !ultimate,
                                           nParagraph == 0
                                                   && nParagraphs == 1
                                                   && nLine2 == 0
                                                   && nLines2 == 1
                                                   && nTabUnits == 1,
                                           left);
                       }
                   }
                   else
                   {
                       int[] tabUnitWidths = new int[nTabUnits];

                       int ascent = 0;
                       int descent = 0;

                       // Ascent and descent are maxima in pixels over all elements' font metrics,
                       // with the font leading counted into descent; widths are summed per tab
                       // unit in twips.
                       for (int nTabUnit = 0; nTabUnit < nTabUnits; nTabUnit++)
                       {
                           PFormattedTabUnit tabUnit = paragraphLine.getNthTabUnit(nTabUnit);

                           int width = 0;

                           int nElements = tabUnit.getNTextElements();

                           for (int nElement = 0; nElement < nElements; nElement++)
                           {
                               PTextElement element = tabUnit.getNthVisualTextElement(nElement);

                               graphics.setFont(element.getFont().getFont(twips));
                               FontMetrics fontMetrics = graphics.getFontMetrics();

                               if (ascent < fontMetrics.getAscent())
                               {
                                   ascent = fontMetrics.getAscent();
                               }

                               if (descent < fontMetrics.getDescent()
                                                     + fontMetrics.getLeading())
                               {
                                   descent = fontMetrics.getDescent()
                                              + fontMetrics.getLeading();
                               }

                               width += element.getTextWidth(graphics, twips);
                           }
                           tabUnitWidths[nTabUnit] = width;
                       }

                       int baseline = paragraphLine.getBaseline();

                       int lineY;
                       // With a zero baseline the line is placed one ascent below the running y,
                       // instead of by the baseline formula.
                       if (baseline == 0)
                       {
                           lineY = y + twips.fromNPixels(ascent);
                       }
                       else
                       {
                           lineY = top - (bottom - baseline);
                       }
                       lineHeight = twips.fromNPixels(ascent + descent);

                       // gaps[i] is the tab width computed for unit i + 1 and is added after unit
                       // i is drawn; the last entry stays zero.
                       int[] gaps = new int[nTabUnits];

                       int lineLeft = left;
                       int width = leadingMargin;
                       for (int nTabUnit = 0; nTabUnit < nTabUnits; nTabUnit++)
                       {
                           PFormattedTabUnit tabUnit = paragraphLine.getNthTabUnit(nTabUnit);

                           // Each tab width is requested at the running position, which starts at
                           // the leading margin and includes earlier units and gaps.
                           if (nTabUnit > 0)
                           {
                               int tabWidth = paragraph.getTabWidth(graphics,
                                                                    twips,
                                                                    width,
                                                                    tabUnit,
                                                                    tabUnitWidths[nTabUnit]);
                               gaps[nTabUnit - 1] = tabWidth;
                               width += tabWidth;
                           }
                           width += tabUnitWidths[nTabUnit];
                       }

                       width += trailingMargin;

                       // Unlike the tab-unit branch, these shifts ignore the paragraph direction.
                       if (alignment == PLogicalParagraphAlignment.centred)
                       {
                           lineLeft += (totalWidth - width) / 2;
                       }
                       else if (alignment == PLogicalParagraphAlignment.trailing)
                       {
                           lineLeft += totalWidth - width;
                       }

                       int x = leadingMargin;
                       for (int nTabUnit = 0; nTabUnit < nTabUnits; nTabUnit++)
                       {
                           PFormattedTabUnit tabUnit = paragraphLine.getNthTabUnit(nTabUnit);

                           int nElements = tabUnit.getNTextElements();

                           for (int nElement = 0; nElement < nElements; nElement++)
                           {
                               PTextElement element = tabUnit.getNthVisualTextElement(nElement);

                               drawElement(graphics,
                                           twips,
                                           element,
                                           lineLeft + x,
                                           lineY,
                                           nParagraph == 0
                                                   && nParagraphs == 1
                                                   && nLine2 == 0
                                                   && nLines2 == 1
                                                   && nTabUnits == 1
                                                   && nElements == 1,
                                           left);

                               x += element.getTextWidth(graphics, twips);
                           }
                           x += gaps[nTabUnit];
                       }
                   }

                   // Multiple spacing scales the line height and truncates toward zero, while
                   // fixed spacing adds a set amount; for example, height 300 with multiplier 1.5
                   // advances y by 450.
                   if (paragraph.hasMultipleLineSpacing())
                   {
                       y += (int)(lineHeight
                                   * paragraph.getLineSpacingMultiplier());
                   }
                   else
                   {
                       y += paragraph.getLineSpacing();
                   }
               }
               leadingMargin = otherLineLeadingMargin;

               // nLine has already moved past the current line, so once it exceeds lastLine the
               // last requested line has been drawn.
               if (nLine > lastLine)
               {
                   break;
               }
           }

           if (nLine > lastLine)
           {
               break;
           }
       }
       drawString.endDrawing();
   }

   /**
    * Clips only in the single-element case flagged by draw, and only when the element is wider
    * than the container; the clip spans totalWidth starting at tehLeftIfClipped.
    */
   private void drawElement(Graphics2D graphics,
                            Twips twips,
                            PTextElement element,
                            int x,
                            int y,
                            boolean clipped,
                            int tehLeftIfClipped)
   {
       if (clipped && element.getTextWidth(graphics, twips) > totalWidth)
       {
           element.drawClippedText(graphics,
                                  twips,
                                  x,
                                  y,
                                  tehLeftIfClipped,
                                  totalWidth);
       }
       else
       {
           element.drawText(graphics, twips, x, y);
       }
   }

   /**
    * Hands the graphics and the shared DrawString to every paragraph's drawLines before draw walks
    * the lines.
    */
   void attachDrawString(Graphics2D graphics, DrawString drawString)
   {
       for (Iterator i = paragraphs.iterator(); i.hasNext();)
       {
           PFormattedParagraph paragraph = (PFormattedParagraph)i.next();
           paragraph.drawLines(graphics, drawString);
       }
   }
}
