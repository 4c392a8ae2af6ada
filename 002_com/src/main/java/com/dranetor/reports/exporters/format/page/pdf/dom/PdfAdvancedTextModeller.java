/*
 * Turns formatted field and text objects into PDF text operators on a PdfPage, then strokes their
 * underlines and strikeouts. A field object first tries quickDraw. Otherwise it, like a text
 * object, is broken into TabUnitInfo units. Each unit holds StringInfo runs made by the document
 * manager; drawTabUnitLine aligns the units and drawTabUnitInfo positions, justifies and prints
 * them through DrawText. One PDF text block stays open across objects through textStarted until
 * endText closes it, after which the segments gathered in decorationList are stroked. drawingState
 * lives only while one object is drawn, while lastUnrotatedOffset and currentTransform carry the
 * text position from one placement to the next.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.Utilities.Twips;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocumentManager;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfFont;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfTextRun;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTabUnit;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.dranetor.reports.formattedcontentmodel.IFCMTextualObject;
import com.dranetor.reports.formattedcontentmodel.TextElementType;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.VerticalAlignmentType;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * An instance holds per-page drawing state: whether a text block is open, the last text position,
 * the current transform and the pending decorations. Calls that draw into different pages must
 * therefore not be interleaved on one instance.
 */
final class PdfAdvancedTextModeller {
   private static final boolean DisableCaching = true;
   /**
    * When true, an unrotated placement that follows another unrotated placement is emitted as a
    * relative shift from lastUnrotatedOffset instead of a new text matrix.
    */
   private final boolean aggressiveTextOptimization;
   /**
    * Mirrors the text matrix last set or shifted on the page, but keeps y positive. Decoration
    * endpoints are mapped through it, and drawDecorations negates y when stroking; endText sets it
    * back to null.
    */
   private PdfAffineTransform currentTransform;
   private PdfDocumentManager manager;
   /**
    * Created at the start of each object's drawing and set to null when it is done;
    * workingDimensions and currentObject are read from it without null checks.
    */
   private PdfAdvancedTextModeller.DrawingState drawingState;
   private List<PdfAdvancedTextModeller.StringInfo> stringInfoCache;
   private List<PdfAdvancedTextModeller.TabUnitInfo> tabUnitInfoCache;
   private List<PdfAdvancedTextModeller.TextDecoration> decorationCache;
   /**
    * Underline and strikeout segments, already in page units, gathered while text is drawn;
    * drawText and render stroke and then clear them after the text block has ended.
    */
   private List<PdfAdvancedTextModeller.TextDecoration> decorationList;
   private List<List<PdfAdvancedTextModeller.TabUnitInfo>> arrayListCache;
   /**
    * Holds {x, y} in points of the last unrotated placement. Null means the next placement sets a
    * full text matrix; rotated text, endText, render, the slow field path and orientation 90, 270
    * or emulated italic runs set it back to null.
    */
   private double[] lastUnrotatedOffset;
   private static final String DrawTextFieldString1 = "PdfExporter: PdfTextModeller.drawText for field object";
   private static final String DrawTextFieldString2 = "PdfExporter: PdfTextModeller.drawText for field object: default alignment is left";
   private static final String DrawTextFieldString3 = "PdfExporter: PdfTextModeller.drawText for field object: decimal alignment is right";
   private static final String DrawTextFieldString4 = "PdfExporter: PdfTextModeller.drawText for field object: drawing text";
   private static final String DrawTextFieldString5 = "PdfExporter: PdfTextModeller.drawText for field object: drawing any underlines, etc.";
   private static final String DrawTextFieldStringWarning1 = "PdfExporter: Error formatting text; skipping.";
   private static final String DrawTabUnitFieldString1 = "PdfExporter: PdfTextModeller.drawTabUnitField";
   private static final String DrawTextTextString1 = "PdfExporter: PdfTextModeller.drawText for text object";
   private static final String DrawTextTextString2 = "PdfExporter: PdfTextModeller.drawText for text object: drawing text; paragraphs found: ";
   private static final String DrawTextParagraphString1 = "PdfExporter: PdfTextModeller.drawTextParagraph";
   private static final String DrawTextParagraphString2 = "PdfExporter: PdfTextModeller.drawTextParagraph: empty paragraph";
   private static final String DrawTextParagraphString3 = "PdfExporter: PdfTextModeller.drawTextParagraph: drawing lines with tab unit support";
   private static final String DrawTextParagraphString4 = "PdfExporter: PdfTextModeller.drawTextParagraph: Drawing line at index ";
   private static final String DrawTextParagraphString6 = "PdfExporter: PdfTextModeller.drawTextParagraph: paragraph does not support tab units; not implemented, skipping";
   private static final String DrawTabUnitLineString1 = "PdfExporter: PdfTextModeller.drawTabUnitLine";
   private static final String DrawTabUnitLineString2 = "PdfExporter: PdfTextModeller.drawTabUnitLine: assembling tab unit info for tab unit count of ";
   private static final String DrawTabUnitLineString4 = "PdfExporter: PdfTextModeller.drawTabUnitLine: adjusting alignment for certain tab units";
   private static final String DrawTabUnitLineString5 = "PdfExporter: PdfTextModeller.drawTabUnitLine: draw text based on tab unit info";
   private static final String DrawTabUnitInfoListString1 = "PdfExporter: PdfTextModeller.drawTabUnitInfoList";
   private static final String DrawTabUnitInfoListString2 = "PdfExporter: PdfTextModeller.drawTabUnitInfoList: drawing text line from tab unit info list containing info bit count ";
   private static final String DrawTabUnitInfoListString4 = "PdfExporter: PdfTextModeller.drawTabUnitInfoList: drawing tab unit info at index ";
   private static final String DrawTabUnitInfoString1 = "PdfExporter: PdfTextModeller.drawTabUnitInfo";
   private static final String DrawTabUnitInfoString2 = "PdfExporter: PdfTextModeller.drawTabUnitInfo: set tab unit starting point";
   private static final String DrawTabUnitInfoString3 = "PdfExporter: PdfTextModeller.drawTabUnitInfo: adjust word and char spacing for current justification setting";
   private static final String DrawTabUnitInfoString4 = "PdfExporter: PdfTextModeller.drawTabUnitInfo: drawing tab unit elements; count ";
   private static final String DrawTabUnitInfoString6 = "PdfExporter: PdfTextModeller.drawTabUnitInfo: drawing element at index ";
   private static final String DrawTabUnitInfoString8 = "PdfExporter: PdfTextModeller.drawTabUnitInfo: drawing complete for tab unit";
   private static final String AssembleTabUnitInfoString1 = "PdfExporter: PdfTextModeller.assembleTabUnitInfo";
   private static final String AssembleTabUnitInfoString2 = "PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for text elements of current tab unit; count: ";
   private static final String AssembleTabUnitInfoString4 = "PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for text element at index ";
   private static final String AssembleTabUnitInfoString5 = "PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for valid text elements of current tab unit; count: ";
   private static final String AssembleTabUnitInfoString6 = "PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for visual to logical order: ";
   private static final String AssembleTextElementInfoString1 = "PdfExporter: PdfTextModeller.assembleTextElementInfo";
   private static final String AssembleTextElementInfoString2 = "PdfExporter: PdfTextModeller.assembleTextElementInfo: retrieving font";
   private static final String AssembleTextElementInfoString3 = "PdfExporter: PdfTextModeller.assembleTextElementInfo: converting text run to pdf text runs";
   private static final String AssembleTextElementInfoString4 = "PdfExporter: PdfTextModeller.assembleTextElementInfo: text run converted to pdf text run count of ";
   private static final String AssembleTextElementInfoString5 = "PdfExporter: PdfTextModeller.assembleTextElementInfo: converting pdf text run at index ";
   private static final String DrawDecorationsString1 = "PdfExporter: PdfTextModeller.drawDecorations";
   private static final String DrawDecorationsString2 = "PdfExporter: PdfTextModeller.drawDecorations: reset dash pattern";
   private static final String DrawDecorationsString3 = "PdfExporter: PdfTextModeller.drawDecorations: drawing decoration at index ";
   /**
    * Shared builder for log messages, handed out by getLogBuffer.
    */
   private StringBuilder logBuffer;
   /**
    * Collects the text of consecutive StringInfo runs that DrawText prints together;
    * drawTabUnitInfo empties it before and after use.
    */
   private StringBuilder runBuffer;

   /**
    * The AWT font is taken straight from the font info; quickDraw and both assembly paths base
    * their metrics and text-run conversion on it.
    */
   static Font constructFont(IFCMFontInfo fontInfo) {
      return fontInfo.getFont();
   }

   // Caching is disabled: the get* methods always create fresh instances and release does nothing.
   private PdfAdvancedTextModeller.TabUnitInfo getTabUnitInfo() {
      PdfAdvancedTextModeller.TabUnitInfo info;
      info = new PdfAdvancedTextModeller.TabUnitInfo();

      return info;
   }

   private void release(PdfAdvancedTextModeller.TabUnitInfo info) {
   }

   private PdfAdvancedTextModeller.StringInfo getStringInfo() {
      PdfAdvancedTextModeller.StringInfo info;
      info = new PdfAdvancedTextModeller.StringInfo();

      return info;
   }

   private void release(PdfAdvancedTextModeller.StringInfo info) {
   }

   private List<PdfAdvancedTextModeller.TabUnitInfo> getArrayList() {
      List<PdfAdvancedTextModeller.TabUnitInfo> list;
      list = new ArrayList<>();

      return list;
   }

   private void release(List<PdfAdvancedTextModeller.TabUnitInfo> list) {
   }

   private PdfAdvancedTextModeller.TextDecoration getDecoration() {
      PdfAdvancedTextModeller.TextDecoration decoration;
      decoration = new PdfAdvancedTextModeller.TextDecoration();

      return decoration;
   }

   /**
    * Each hasText overload follows index 0 at every level, so a field counts as having text only
    * if the first tab unit's first element of its line holds a non-empty run.
    */
   static final boolean hasText(IFCMFieldObject object) {
      return hasText(object.getTextLine());
   }

   /**
    * For a text object the chain is first paragraph, first line, first tab unit, first element;
    * text that appears only in later paragraphs or elements yields false.
    */
   static final boolean hasText(IFCMTextObject object) {
      if (null == object) {
         return false;
      } else if (object.getParagraphCount() == 0) {
         return false;
      } else {
         return hasText(object.getTextParagraphByIndex(0));
      }
   }

   private static final boolean hasText(IFCMTextParagraph paragraph) {
      if (null == paragraph) {
         return false;
      } else if (paragraph.getTextLineCount() == 0) {
         return false;
      } else {
         return hasText(paragraph.getTextLineByIndex(0));
      }
   }

   private static final boolean hasText(IFCMTextLine line) {
      if (null == line) {
         return false;
      } else if (line.getTabUnitCount() == 0) {
         return false;
      } else {
         return hasText(line.getTabUnitByIndex(0));
      }
   }

   private static final boolean hasText(IFCMTabUnit unit) {
      if (null == unit) {
         return false;
      } else if (unit.getElementCount() == 0) {
         return false;
      } else {
         return hasText(unit.getTextElementByIndex(0));
      }
   }

   /**
    * Only the length is checked, so a run made of a single space counts as text, while a null
    * element or null run gives false.
    */
   private static final boolean hasText(IFCMTextElement element) {
      if (null == element) {
         return false;
      } else {
         String textRun = element.getTextRun();
         if (null != textRun && textRun.length() > 0) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Empties and returns the one shared builder, so a message built from it must be handed to the
    * logger before getLogBuffer is called again, or the next call erases it.
    */
   private StringBuilder getLogBuffer() {
      this.logBuffer.delete(0, this.logBuffer.length());
      return this.logBuffer;
   }

   /**
    * Clears the lists and drops the manager and drawing state; after this, any draw call that
    * reaches this.manager fails, so the instance is done.
    */
   void cleanup() {
      this.stringInfoCache.clear();
      this.tabUnitInfoCache.clear();
      this.decorationCache.clear();
      this.decorationList.clear();
      this.arrayListCache.clear();
      this.manager = null;
      this.drawingState = null;
      this.stringInfoCache = null;
      this.tabUnitInfoCache = null;
      this.decorationCache = null;
   }

   /**
    * Only stores the manager and the optimization flag and creates empty lists and buffers;
    * per-object state is created later, when each object is drawn.
    */
   PdfAdvancedTextModeller(PdfDocumentManager manager, boolean aggressiveTextOptimization) {
      this.manager = manager;
      this.logBuffer = new StringBuilder(32);
      this.stringInfoCache = new ArrayList<>();
      this.tabUnitInfoCache = new ArrayList<>();
      this.decorationCache = new ArrayList<>();
      this.decorationList = new ArrayList<>();
      this.arrayListCache = new ArrayList<>();
      this.runBuffer = new StringBuilder(16);
      this.aggressiveTextOptimization = aggressiveTextOptimization;
   }

   // Fast path for field text without underline, strikeout or justification.
   private boolean quickDraw(IFCMFieldObject object, PdfPage page, ILoggerService service) {
      // A struck-out or underlined font needs decoration segments, which only drawTabUnitInfo
      // records, so such fields return false and take the slow path.
      IFCMFontInfo fontInfo = object.getFontColour();
      if (!fontInfo.isStruckOut() && !fontInfo.isUnderlined()) {
         AlignmentType horizontalAlignment = object.getHorizontalAlignment();
         VerticalAlignmentType verticalAlignment = object.getVerticalAlignment();
         // Justified text needs the word or character spacing that drawTabUnitInfo computes, so it
         // is also left to the slow path.
         if (AlignmentType.justified == horizontalAlignment) {
            return false;
         } else {
            Font font = constructFont(fontInfo);
            FontMetrics fontMetrics = this.manager.getGraphicContext().getFontMetrics(font);
            int ascent = fontMetrics.getMaxAscent();
            PdfTextRun[] runs = this.manager.convertToTextRuns(object.getWholeFormattedString(), font);
            // Zero runs means nothing to print; returning true still marks the field as handled,
            // and no text block is begun for it.
            if (runs.length == 0) {
               return true;
            } else {
               double alignOffset = 0.0D;
               // Only centred, right and decimal alignment move the start; decimal is treated as
               // right. Left and default alignment keep an offset of 0.
               if (horizontalAlignment != AlignmentType.left && horizontalAlignment != AlignmentType.defaultAligned) {
                  TwipSize dimensions = this.drawingState.workingDimensions;
                  double totalAdvance = 0.0D;

                  for(int i = 0; i < runs.length; ++i) {
                     totalAdvance += runs[i].getAdvance();
                  }

                  // The offset comes from the working width and the summed run advances. For
                  // example, a width of 200 points and runs of 70 and 50 give 120, so centred
                  // gives (200 - 120) / 2 = 40 and right or decimal gives 80.
                  if (horizontalAlignment == AlignmentType.centred) {
                     alignOffset = (Twip.TwipsToPoints(dimensions.cx) - totalAdvance) / 2.0D;
                  } else if (horizontalAlignment == AlignmentType.right || horizontalAlignment == AlignmentType.decimal) {
                     alignOffset = Twip.TwipsToPoints(dimensions.cx) - totalAdvance;
                  }
               }

               // The text block is begun once; later objects drawn in the same render reuse it
               // until endText closes it.
               if (!this.textStarted) {
                  page.pdBeginText();
                  this.textStarted = true;
               }

               TwipPoint location = object.getLocation();
               TwipSize size = object.getSize();
               // Rotation is read from the object drawUndecoratedText stored in drawingState,
               // which is this same field.
               int rotation = this.drawingState.currentObject.getObjectRotation();
               double m00 = 1.0D;
               double m01 = 0.0D;
               double m10 = 0.0D;
               double m11 = 1.0D;
               double x = 0.0D;
               double y = 0.0D;
               boolean shiftOnly = false;
               boolean rotated = 0 != rotation;
               double lastX = 0.0D;
               double lastY = 0.0D;
               // Vertical alignment is folded into the ascent. For example, an object 40 points
               // high, a font height of 12 and an ascent of 10 give 10 + 28 / 2 = 24 when centred
               // and 10 + 28 = 38 at the bottom; the int cast drops fractions.
               if (verticalAlignment == VerticalAlignmentType.centred) {
                  if (!rotated) {
                     // For a rotated object the text's vertical direction lies along the object's
                     // width, so the width replaces the height.
                     ascent = (int)(ascent + (Twips.twipsToPoints(this.drawingState.currentObject.getSize().getHeight()) - fontMetrics.getHeight()) / 2.0D);
                  } else {
                     ascent = (int)(ascent + (Twips.twipsToPoints(this.drawingState.currentObject.getSize().getWidth()) - fontMetrics.getHeight()) / 2.0D);
                  }
               }

               if (verticalAlignment == VerticalAlignmentType.bottom) {
                  if (!rotated) {
                     ascent = (int)(ascent + (Twips.twipsToPoints(this.drawingState.currentObject.getSize().getHeight()) - fontMetrics.getHeight()));
                  } else {
                     ascent = (int)(ascent + (Twips.twipsToPoints(this.drawingState.currentObject.getSize().getWidth()) - fontMetrics.getHeight()));
                  }
               }

               // The start point depends on rotation. At 0 it is the top-left corner moved down by
               // the ascent and right by the alignment. At 90 the text runs upward from the bottom
               // edge, so alignment moves y up. At 270 it runs downward from the top, starting at
               // the right edge minus the ascent.
               switch(rotation) {
               case 0:
                  x = (double)Twip.TwipsToPoints(location.x) + alignOffset;
                  y = (double)Twip.TwipsToPoints(location.y) + (double)ascent;
                  break;
               case 90:
                  x = (double)Twip.TwipsToPoints(location.x) + (double)ascent;
                  y = (double)Twip.TwipsToPoints(location.y + size.cy) - alignOffset;
                  break;
               case 270:
                  x = (double)Twip.TwipsToPoints(location.x + size.cx) - (double)ascent;
                  y = (double)Twip.TwipsToPoints(location.y) + alignOffset;
                  break;
               default:
                  // Only an assertion guards other angles; with assertions off, x and y stay 0 and
                  // the text is placed at the page origin.
                  assert false : "Bad rotation of " + rotation + " degrees";
               }

               if (rotated) {
                  // The matrix rotates by minus the rotation. At 90, angle 0.5 gives m00 =
                  // cos(-π/2) ≈ 0, m01 = 1, m10 = -1 and m11 ≈ 0; at 270 the signs of m01 and m10
                  // swap.
                  double angle = rotation / 180.0D;
                  m00 = Math.cos(-angle * 3.141592653589793D);
                  m01 = -Math.sin(-angle * 3.141592653589793D);
                  m10 = Math.sin(-angle * 3.141592653589793D);
                  m11 = Math.cos(-angle * 3.141592653589793D);
                  this.lastUnrotatedOffset = null;
               } else {
                  // A shift is possible only when aggressive optimization is on and an earlier
                  // unrotated placement is remembered. The new position is stored either way, so
                  // the next placement can shift from here.
                  shiftOnly = this.aggressiveTextOptimization && this.lastUnrotatedOffset != null;
                  if (this.lastUnrotatedOffset == null) {
                     this.lastUnrotatedOffset = new double[2];
                  } else {
                     lastX = this.lastUnrotatedOffset[0];
                     lastY = this.lastUnrotatedOffset[1];
                  }

                  this.lastUnrotatedOffset[0] = x;
                  this.lastUnrotatedOffset[1] = y;
               }

               // Move relative to the previous unrotated text instead of setting a new text matrix.
               if (shiftOnly) {
                  assert !rotated;

                  // The delta is divided by the page's user unit like every coordinate sent to the
                  // page. y is negated for the page but kept positive in currentTransform.
                  double dx = (x - lastX) / page.getUserUnit();
                  double dy = (y - lastY) / page.getUserUnit();
                  page.pdShiftTextCurrentPoint(dx, -dy);
                  this.currentTransform.translate(dx, dy);
               } else {
                  // A full text matrix is set and currentTransform restarts from it, with y
                  // positive so decoration points can later be negated in one place.
                  page.pdSetTM(m00, m01, m10, m11, x / page.getUserUnit(), -y / page.getUserUnit());
                  this.currentTransform = new PdfAffineTransform(m00, m01, m10, m11, x / page.getUserUnit(), y / page.getUserUnit());
               }

               // One fill colour serves every run, since a field has a single font info.
               page.pdSetFillColour(fontInfo.getFontColour());

               // Runs are printed back to back and rely on the current point advancing after each
               // string. The font is set per run because runs may map to different PdfFonts.
               for(int i = 0; i < runs.length; ++i) {
                  page.pdSetFont(runs[i].getPdfFont(), page.getTwipsToPoints(fontInfo.getFontSize()));
                  page.pdPrintString(runs[i].getString());
               }

               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * The text block is ended before decorations are stroked, because they are path operations
    * drawn outside the text block. The list is then cleared so a later call does not stroke these
    * segments again.
    */
   void drawText(IFCMFieldObject object, PdfPage page, ILoggerService service) {
      this.drawUndecoratedText(object, page, service);
      this.endText(page);
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.drawText for field object: drawing any underlines, etc.");
      }

      this.drawDecorations(page, service);
      this.decorationList.clear();
   }

   /**
    * Draws the field's text without decorations and leaves the text block open, so render can
    * place several objects in one block.
    */
   private void drawUndecoratedText(IFCMFieldObject object, PdfPage page, ILoggerService service) {
      if (null == object) {
         return;
      }

      try {
         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage("PdfExporter: PdfTextModeller.drawText for field object");
         }

         this.drawingState = this.new DrawingState();
         // The working dimensions swap width and height for 90 and 270 degree rotations, so
         // alignment is always measured along the text direction.
         this.drawingState.workingDimensions = getRotatedSize(object);
         this.drawingState.currentObject = object;
         if (this.quickDraw(object, page, service)) {
            this.drawingState = null;
            return;
         }

         // The slow path starts from a full text matrix, not a shift from whatever was drawn
         // before.
         this.lastUnrotatedOffset = null;
         // This flag lets drawTabUnitLine pull right-aligned field lines back inside their width
         // when they overflow; text objects set it false.
         this.drawingState.useFieldAlignmentHack = true;
         AlignmentType horizontalAlignment = object.getHorizontalAlignment();
         // Alignment is reduced to left, centred or right, matching quickDraw: default becomes
         // left and decimal becomes right.
         if (horizontalAlignment == AlignmentType.defaultAligned) {
            if (service.isEnabled(LogLevel.DEBUG)) {
               service.logDebugMessage("PdfExporter: PdfTextModeller.drawText for field object: default alignment is left");
            }

            horizontalAlignment = AlignmentType.left;
         } else if (horizontalAlignment == AlignmentType.decimal) {
            if (service.isEnabled(LogLevel.DEBUG)) {
               service.logDebugMessage("PdfExporter: PdfTextModeller.drawText for field object: decimal alignment is right");
            }

            horizontalAlignment = AlignmentType.right;
         }

         double startX = 0.0D;
         double startY = 0.0D;
         // drawTabUnitInfo updates this array with the last absolute text position so later tab
         // units on the line can be reached by relative shifts.
         double[] lastPosition = new double[]{startX, startY};
         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage("PdfExporter: PdfTextModeller.drawText for field object: drawing text");
         }

         if (!this.textStarted) {
            page.pdBeginText();
            this.textStarted = true;
         }

         Throwable failure = null;

         // A failure while building or drawing the field is caught here and logged, and the field
         // is skipped. drawingState is cleared on that path as well as on the normal one.
         try {
            this.drawTabUnitField(object, page, 0.0D, horizontalAlignment, lastPosition, service);
         } catch (Throwable t) {
            failure = t;
         }

         if (null != failure) {
            service.logThrowable("PdfExporter: Error formatting text; skipping.", failure);
            this.drawingState = null;
            return;
         }
      } catch (Throwable e) {
         // Catches failures from the steps before drawTabUnitField, such as quickDraw, with the
         // same log message; drawingState is then cleared below.
         service.logThrowable("PdfExporter: Error formatting text; skipping.", e);
      }

      this.drawingState = null;
   }

   /**
    * Builds one tab unit from a field's plain string. A null or empty string returns null, which
    * makes drawTabUnitField draw nothing. Null runs give a unit with no StringInfo entries.
    */
   private PdfAdvancedTextModeller.TabUnitInfo assembleTabUnitInfo(String text, IFCMFontInfo fontInfo, Font font, ILoggerService service) {
      if (text != null && !text.equals("")) {
         PdfAdvancedTextModeller.TabUnitInfo tabUnitInfo = this.getTabUnitInfo();
         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage("PdfExporter: PdfTextModeller.assembleTextElementInfo: converting text run to pdf text runs");
         }

         PdfTextRun[] runs = this.manager.convertToTextRuns(text, font);
         if (null != runs) {
            if (service.isEnabled(LogLevel.DEBUG)) {
               service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.assembleTextElementInfo: text run converted to pdf text run count of ").append(runs.length));
            }

            for(int i = 0; i < runs.length; ++i) {
               if (service.isEnabled(LogLevel.DEBUG)) {
                  service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.assembleTextElementInfo: converting pdf text run at index ").append(i));
               }

               PdfTextRun run = runs[i];
               PdfAdvancedTextModeller.StringInfo stringInfo = this.getStringInfo();
               // index and charRun locate this run inside the unit's text, so drawTabUnitInfo can
               // cut it back out with substring(index, index + charRun).
               stringInfo.index = tabUnitInfo.text.length();
               stringInfo.charRun = run.getString().length();
               stringInfo.colour = fontInfo.getFontColour();
               stringInfo.strikeout = fontInfo.isStruckOut();
               stringInfo.underlined = fontInfo.isUnderlined();
               double advance = run.getAdvance();
               stringInfo.advance = advance;
               double underlineThickness = run.getUnderlineThickness();
               double strikethroughThickness = run.getStrikethroughThickness();
               // Thicknesses are scaled by 3/4, so a run thickness of 2.0 is stored as 1.5.
               stringInfo.underlineThickness = underlineThickness * 3.0D / 4.0D;
               stringInfo.strikeoutThickness = strikethroughThickness * 3.0D / 4.0D;
               stringInfo.font = run.getPdfFont();
               stringInfo.fontSize = Twip.TwipsToPoints(fontInfo.getFontSize());
               // The underline offset is moved by half the unscaled thickness; for example, an
               // offset of 2.0 with thickness 1.0 gives 2.5.
               stringInfo.underlineOffset = run.getUnderlineOffset() + underlineThickness / 2.0D;
               stringInfo.strikeoutOffset = run.getStrikethroughOffset();
               String runText = run.getString();

               char c;
               // Spaces are counted over the whole run, and trailing spaces are counted again from
               // zero after each non-space. For example, "a b  " gives spaceCount 3 and
               // trailingSpaceCount 2.
               for(int j = 0; j < stringInfo.charRun; ++j) {
                  c = runText.charAt(j);
                  switch(c) {
                  case ' ':
                     stringInfo.spaceCount += 1;
                     stringInfo.trailingSpaceCount += 1;
                     break;
                  default:
                     stringInfo.trailingSpaceCount = 0;
                  }
               }

               // Both arrays come from getGlyphWidth, so advances equal widths and DrawText prints
               // this unit's glyphs without position adjustments.
               stringInfo.glyphAdvance = run.getGlyphWidth();
               stringInfo.glyphWidth = run.getGlyphWidth();
               // visibleAdvance removes the width of trailing spaces. For example, an advance of
               // 50 with two trailing spaces 6 wide gives 44.
               stringInfo.visibleAdvance = stringInfo.advance - run.getSubstringBounds(stringInfo.charRun - stringInfo.trailingSpaceCount, stringInfo.charRun).getWidth();
               tabUnitInfo.text.append(runText);
               tabUnitInfo.infoList.add(stringInfo);
               tabUnitInfo.advance += stringInfo.advance;
               // Only the last run of the unit has its trailing spaces dropped from the unit's
               // visible advance; earlier runs count in full.
               if (i == runs.length - 1) {
                  tabUnitInfo.visibleAdvance += stringInfo.visibleAdvance;
               } else {
                  tabUnitInfo.visibleAdvance += stringInfo.advance;
               }

               // Each run is released once its data has been copied into the StringInfo.
               runs[i].release();
               runs[i] = null;
            }
         }

         return tabUnitInfo;
      } else {
         return null;
      }
   }

   /**
    * Lays out a field either from its formatted text line or, when a plain string value exists, as
    * a single left-aligned tab unit placed from the object's own location and font metrics.
    */
   private void drawTabUnitField(IFCMFieldObject object, PdfPage page, double rightIndent, AlignmentType alignment, double[] lastPosition, ILoggerService service) {
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.drawTabUnitLine");
      }

      // With no string value, the field's text line goes through the general line path as a last
      // line in left-to-right order with no vertical offset; the field's vertical alignment is not
      // applied on this branch.
      if (null == object.getStringValue()) {
         IFCMTextLine textLine = object.getTextLine();
         boolean rotated = object.getObjectRotation() != 0;
         this.drawTabUnitLine(textLine, page, rightIndent, true, alignment, lastPosition, ReadingOrderType.leftToRightOrder, service, 0, rotated);
      } else {
         List<PdfAdvancedTextModeller.TabUnitInfo> tabUnits = this.getArrayList();
         double lineOffset = 0.0D;
         String stringValue = object.getStringValue();
         IFCMFontInfo fontInfo = object.getFontColour();
         Font font = constructFont(fontInfo);
         // An informational message is logged when the resolved AWT font reports the name "dialog"
         // for the requested font name.
         if (service.isEnabled(LogLevel.INFO) && font.getFontName(Locale.ENGLISH).toLowerCase(Locale.ENGLISH).equals("dialog")) {
            service.logInfo(this.getLogBuffer().append("PdfExporter: PdfTextModeller.drawTabUnitField").append("'dialog' font retrieved for requested font '").append(fontInfo.getFontName()).append('\''));
         }

         PdfAdvancedTextModeller.TabUnitInfo info = this.assembleTabUnitInfo(stringValue, fontInfo, font, service);
         if (null != info) {
            tabUnits.add(info);
         }

         int count = tabUnits.size();
         // An empty or null string leaves no tab unit, so nothing is drawn and initialBaseline is
         // left as it was.
         if (count < 1) {
            return;
         }

         double lineEnd = 0.0D;
         if (count > 1 && service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage("Expecting one tab unit per field object.  Received " + count);
         }

         for(int i = 0; i < count; ++i) {
            PdfAdvancedTextModeller.TabUnitInfo tabUnit = (PdfAdvancedTextModeller.TabUnitInfo)tabUnits.get(i);
            if (tabUnit != null) {
               // xoffset is still 0 for a unit built from a string, so lineEnd is the unit's full
               // advance, including any trailing spaces.
               double end = tabUnit.xoffset + tabUnit.advance;
               if (end > lineEnd) {
                  lineEnd = end;
               }

               tabUnit.align = AlignmentType.left;
            }
         }

         // For example, a working width of 200 points and a lineEnd of 150 give offset 25 when
         // centred and 50 when right; left keeps 0. Unlike drawTabUnitLine, the right offset here
         // does not subtract rightIndent.
         if (alignment == AlignmentType.centred) {
            lineOffset = (page.getTwipsToPoints(this.drawingState.workingDimensions.cx) - lineEnd) / 2.0D;
         } else if (alignment == AlignmentType.right) {
            lineOffset = page.getTwipsToPoints(this.drawingState.workingDimensions.cx) - lineEnd;
         }

         TwipPoint baseline = null;
         // The baseline starts at the object's location, moved by the font's maximum ascent along
         // the direction that is downward for the rotated text: y for 0, x for 90 and 270, with
         // the bottom or right edge as the start for the rotated cases.
         if (count > 0) {
            FontMetrics ascentMetrics = this.manager.getGraphicContext().getFontMetrics(font);
            int maxAscent = ascentMetrics.getMaxAscent();
            int rotation = object.getObjectRotation();
            TwipPoint location = object.getLocation();
            TwipSize size = object.getSize();
            int x;
            int y;
            switch(rotation) {
            case 0:
               x = location.x;
               y = location.y + Twip.PointsToTwips(maxAscent);
               break;
            case 90:
               x = location.x + Twip.PointsToTwips(maxAscent);
               y = location.y + size.cy;
               break;
            case 270:
               x = location.x + size.cx - Twip.PointsToTwips(maxAscent);
               y = location.y;
               break;
            default:
               assert false : "PDF: Invalid object rotation: " + rotation;

               // With assertions off, an unknown rotation falls back to the unrotated start point.
               x = location.x;
               y = location.y + Twip.PointsToTwips(maxAscent);
            }

            baseline = new TwipPoint(x, y);
         }

         VerticalAlignmentType verticalAlignment = object.getVerticalAlignment();
         FontMetrics fontMetrics = this.manager.getGraphicContext().getFontMetrics(font);
         // Vertical alignment is applied in twips with integer division. For example, a height of
         // 600 twips and a font height converting to 240 give a centred shift of 180 and a bottom
         // shift of 360.
         if (verticalAlignment == VerticalAlignmentType.centred) {
            if (object.getObjectRotation() == 0) {
               baseline = baseline.addYOffset((this.drawingState.currentObject.getSize().getHeight() - Twip.PointsToTwips(fontMetrics.getHeight())) / 2);
            } else {
               baseline = baseline.addXOffset((this.drawingState.currentObject.getSize().getWidth() - Twip.PointsToTwips(fontMetrics.getHeight())) / 2);
            }
         }

         if (verticalAlignment == VerticalAlignmentType.bottom) {
            if (object.getObjectRotation() == 0) {
               baseline = baseline.addYOffset(this.drawingState.currentObject.getSize().getHeight() - Twip.PointsToTwips(fontMetrics.getHeight()));
            } else {
               baseline = baseline.addXOffset(this.drawingState.currentObject.getSize().getWidth() - Twip.PointsToTwips(fontMetrics.getHeight()));
            }
         }

         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage("PdfExporter: PdfTextModeller.drawTabUnitLine: draw text based on tab unit info");
         }

         this.drawTabUnitInfoList(tabUnits, page, lineOffset, rightIndent, baseline, lastPosition, service);
         // Clearing initialBaseline makes the next line drawn for this object start with a full
         // text matrix.
         this.drawingState.initialBaseline = null;
      }
   }

   /**
    * Decoration segments are stroked after the text block is closed and then cleared, as for field
    * objects.
    */
   void drawText(IFCMTextObject object, PdfPage page, ILoggerService service) {
      this.drawUndecoratedText(object, page, service);
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.drawText for field object: drawing any underlines, etc.");
      }

      this.endText(page);
      this.drawDecorations(page, service);
      this.decorationList.clear();
   }

   /**
    * Draws every paragraph of a text object inside the open text block. A null object or one with
    * no paragraphs returns before drawingState is created.
    */
   private void drawUndecoratedText(IFCMTextObject object, PdfPage page, ILoggerService service) {
      if (null == object) {
         return;
      }

      boolean rotated = object.getObjectRotation() != 0;
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.drawText for text object");
      }

      int paragraphCount = object.getParagraphCount();
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.drawText for text object: drawing text; paragraphs found: ").append(paragraphCount));
      }

      if (0 == paragraphCount) {
         return;
      }

      this.drawingState = this.new DrawingState();
      this.drawingState.currentObject = object;
      this.drawingState.useFieldAlignmentHack = false;
      // Width and height are swapped for 90 and 270 degree rotations, so line alignment uses the
      // width along the text direction.
      this.drawingState.workingDimensions = getRotatedSize(object.getSize(), object.getObjectRotation());
      // lastUnrotatedOffset is reset only when this call opens the block; inside render, a text
      // object may shift from the previous object's position.
      if (!this.textStarted) {
         page.pdBeginText();
         this.textStarted = true;
         this.lastUnrotatedOffset = null;
      }

      int textHeight = 0;

      // The heights of the lines in all paragraphs are summed first, because each paragraph's
      // vertical alignment is measured against the whole object's text height.
      for(int i = 0; i < paragraphCount; ++i) {
         IFCMTextParagraph paragraph = object.getTextParagraphByIndex(i);
         if (paragraph != null) {
            int lineCount = paragraph.getTextLineCount();

            for(int j = 0; j < lineCount; ++j) {
               IFCMTextLine line = paragraph.getTextLineByIndex(j);
               if (line != null) {
                  textHeight += line.getHeight();
               }
            }
         }
      }

      // Paragraphs are drawn in order; null paragraphs are passed on and ignored by
      // drawTextParagraph.
      for(int i = 0; i < paragraphCount; ++i) {
         this.drawTextParagraph(object.getTextParagraphByIndex(i), page, service, textHeight, rotated);
      }

   }

   /**
    * Draws one paragraph's lines through drawTabUnitLine. A null paragraph, one with no lines, or
    * one without tab unit support draws nothing.
    */
   private void drawTextParagraph(IFCMTextParagraph paragraph, PdfPage page, ILoggerService service, int textHeight, boolean rotated) {
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.drawTextParagraph");
      }

      if (paragraph == null) {
      } else {
         int lineCount = paragraph.getTextLineCount();
         if (0 == lineCount) {
            if (service.isEnabled(LogLevel.DEBUG)) {
               service.logDebugMessage("PdfExporter: PdfTextModeller.drawTextParagraph: empty paragraph");
            }

         } else {
            double rightIndent = Twip.TwipsToPoints(paragraph.getRightIndent());
            double startX = 0.0D;
            double startY = 0.0D;
            // The same position array is shared by every line of this paragraph.
            double[] lastPosition = new double[]{startX, startY};
            if (paragraph.testTabUnitSupport()) {
               if (service.isEnabled(LogLevel.DEBUG)) {
                  service.logDebugMessage("PdfExporter: PdfTextModeller.drawTextParagraph: drawing lines with tab unit support");
               }

               // The offset uses the whole object's text height. For example, an object 1000 high
               // with 600 of text gives 200 when centred and 400 at the bottom, in the same units
               // as the object size. Top or other values keep 0.
               int verticalOffset = 0;
               VerticalAlignmentType verticalAlignment = paragraph.getVerticalAlignment();
               if (verticalAlignment == VerticalAlignmentType.centred) {
                  if (!rotated) {
                     verticalOffset = (this.drawingState.currentObject.getSize().getHeight() - textHeight) / 2;
                  } else {
                     verticalOffset = (this.drawingState.currentObject.getSize().getWidth() - textHeight) / 2;
                  }
               }

               if (verticalAlignment == VerticalAlignmentType.bottom) {
                  if (!rotated) {
                     verticalOffset = this.drawingState.currentObject.getSize().getHeight() - textHeight;
                  } else {
                     verticalOffset = this.drawingState.currentObject.getSize().getWidth() - textHeight;
                  }
               }

               for(int i = 0; i < lineCount; ++i) {
                  if (service.isEnabled(LogLevel.DEBUG)) {
                     service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.drawTextParagraph: Drawing line at index ").append(i));
                  }

                  // Only the paragraph's last line is flagged, so justified paragraphs leave their
                  // final line unjustified.
                  this.drawTabUnitLine(paragraph.getTextLineByIndex(i), page, rightIndent, i == lineCount - 1, paragraph.getHorizontalAlignment(), lastPosition, paragraph.getReadingOrder(), service, verticalOffset, rotated);
               }

            } else {
               if (service.isEnabled(LogLevel.INFO)) {
                  service.logInfo("PdfExporter: PdfTextModeller.drawTextParagraph: paragraph does not support tab units; not implemented, skipping");
               }

            }
         }
      }
   }

   /**
    * Lays out one line. It builds a TabUnitInfo for each tab unit, adjusts their offsets for
    * alignment and reading order, moves the baseline by the vertical offset, draws the units and
    * then cleans them up. A line whose units all yield null returns without drawing.
    */
   private void drawTabUnitLine(IFCMTextLine line, PdfPage page, double rightIndent, boolean lastLine, AlignmentType alignment, double[] lastPosition, ReadingOrderType readingOrder, ILoggerService service, int verticalOffset, boolean rotated) {
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.drawTabUnitLine");
      }

      int tabUnitCount = line.getTabUnitCount();
      List<PdfAdvancedTextModeller.TabUnitInfo> tabUnits = this.getArrayList();
      double lineOffset = 0.0D;
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.drawTabUnitLine: assembling tab unit info for tab unit count of ").append(tabUnitCount));
      }

      for(int i = 0; i < tabUnitCount; ++i) {
         // A unit yields null when its visual-to-logical array does not match its text elements,
         // or when it has no usable text element; such units are left out of the line.
         PdfAdvancedTextModeller.TabUnitInfo info = this.assembleTabUnitInfo(line.getTabUnitByIndex(i), alignment, readingOrder, service);
         if (null != info) {
            tabUnits.add(info);
         }
      }

      int count = tabUnits.size();
      if (count < 1) {
         return;
      } else {
         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage("PdfExporter: PdfTextModeller.drawTabUnitLine: adjusting alignment for certain tab units");
         }

         if (alignment == AlignmentType.right && this.drawingState.useFieldAlignmentHack) {
            double start = 0.0D;
            double end = 0.0D;
            if (count > 0) {
               start = ((PdfAdvancedTextModeller.TabUnitInfo)tabUnits.get(0)).xoffset;
               PdfAdvancedTextModeller.TabUnitInfo lastUnit = (PdfAdvancedTextModeller.TabUnitInfo)tabUnits.get(count - 1);
               end = lastUnit.xoffset + lastUnit.advance;
            }

            double used = end - start;
            float width = line.getWidth();
            if (used > (double)width) {
               double overflow = used - (double)width;

               for(int i = 0; i < count; ++i) {
                  ((PdfAdvancedTextModeller.TabUnitInfo)tabUnits.get(i)).xoffset -= overflow;
               }
            }
         }

         // On a justified line other than the last, the last unit is stretched to the right margin
         // and the earlier units keep their tab positions; lineOffset stays 0.
         if (alignment == AlignmentType.justified && !lastLine) {
            for(int i = 0; i < count; ++i) {
               PdfAdvancedTextModeller.TabUnitInfo info = (PdfAdvancedTextModeller.TabUnitInfo)tabUnits.get(i);
               if (info != null) {
                  if (i == count - 1) {
                     info.align = AlignmentType.justified;
                  } else {
                     info.align = AlignmentType.left;
                  }
               }
            }
         } else {
            double lineEnd = 0.0D;

            double end;
            for(int i = 0; i < count; ++i) {
               PdfAdvancedTextModeller.TabUnitInfo info = (PdfAdvancedTextModeller.TabUnitInfo)tabUnits.get(i);
               if (info != null) {
                  // lineEnd is the furthest end of any unit. For centred text the last unit uses
                  // its visible advance, so trailing spaces do not shift the centre. For example,
                  // advance 110 with visible 100 on a width of 200 gives an offset of 50 instead
                  // of 45.
                  if (i == count - 1 && alignment == AlignmentType.centred) {
                     end = info.xoffset + info.visibleAdvance;
                  } else {
                     end = info.xoffset + info.advance;
                  }

                  if (end > lineEnd) {
                     lineEnd = end;
                  }

                  info.align = AlignmentType.left;
               }
            }

            if (alignment == AlignmentType.centred) {
               lineOffset = (Twip.TwipsToPoints(this.drawingState.workingDimensions.cx) - lineEnd) / 2.0D;
            } else if (alignment == AlignmentType.right) {
               // For left-to-right text the whole line moves: a width of 200, lineEnd 150 and a
               // right indent of 10 give a lineOffset of 40.
               if (readingOrder == ReadingOrderType.leftToRightOrder) {
                  lineOffset = Twip.TwipsToPoints(this.drawingState.workingDimensions.cx) - lineEnd - rightIndent;
               } else {
                  // For right-to-left text each unit is mirrored about the width. For example, a
                  // width of 200, xoffset 10, advance 50 and no indent put the unit at 140.
                  for(int i = 0; i < count; ++i) {
                     PdfAdvancedTextModeller.TabUnitInfo info = (PdfAdvancedTextModeller.TabUnitInfo)tabUnits.get(i);
                     info.xoffset = Twip.TwipsToPoints(this.drawingState.workingDimensions.cx) - info.xoffset - rightIndent - info.advance;
                  }
               }
            } else if (alignment == AlignmentType.left) {
               if (readingOrder == ReadingOrderType.rightToLeftOrder) {
                  // Left-aligned right-to-left text is mirrored and then pushed by the free space.
                  // The leading space of trailing all-space units, plus that of the nearest unit
                  // with text, is added to the push. For example, a width of 200 with lineEnd 120
                  // gives a shift of 80, and spaces of 6 and 4 make it 90.
                  double shift = Twip.TwipsToPoints(this.drawingState.workingDimensions.cx) - lineEnd;

                  for(int i = count - 1; i >= 0; --i) {
                     PdfAdvancedTextModeller.TabUnitInfo info = (PdfAdvancedTextModeller.TabUnitInfo)tabUnits.get(i);
                     if (!info.isAllSpace) {
                        shift += info.precedingSpace;
                        break;
                     }

                     shift += info.precedingSpace;
                  }

                  for(int i = 0; i < count; ++i) {
                     PdfAdvancedTextModeller.TabUnitInfo info = (PdfAdvancedTextModeller.TabUnitInfo)tabUnits.get(i);
                     info.xoffset = Twip.TwipsToPoints(this.drawingState.workingDimensions.cx) - info.xoffset - rightIndent - info.advance - shift;
                  }
               }
            } else if (alignment == AlignmentType.justified && readingOrder == ReadingOrderType.rightToLeftOrder) {
               // Justified right-to-left lines reach this branch only when they are the last line;
               // they are mirrored like right-aligned ones.
               for(int i = 0; i < count; ++i) {
                  PdfAdvancedTextModeller.TabUnitInfo info = (PdfAdvancedTextModeller.TabUnitInfo)tabUnits.get(i);
                  info.xoffset = Twip.TwipsToPoints(this.drawingState.workingDimensions.cx) - info.xoffset - rightIndent - info.advance;
               }
            }
         }

         // The vertical offset moves the baseline along y for unrotated text and along x for
         // rotated text, where the text's vertical direction lies along x.
         TwipPoint baseline = line.getBaselineLocation();
         if (!rotated) {
            baseline = baseline.addYOffset(verticalOffset);
         } else {
            baseline = baseline.addXOffset(verticalOffset);
         }

         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage("PdfExporter: PdfTextModeller.drawTabUnitLine: draw text based on tab unit info");
         }

         this.drawTabUnitInfoList(tabUnits, page, lineOffset, rightIndent, baseline, lastPosition, service);
         // Clearing initialBaseline makes the next line start with a full text matrix instead of a
         // shift from this line.
         this.drawingState.initialBaseline = null;
         int drawnCount = tabUnits.size();

         // Each drawn unit is reset and its StringInfo entries are cleaned up after drawing, so
         // nothing from this line carries into the next.
         for(int i = 0; i < drawnCount; ++i) {
            PdfAdvancedTextModeller.TabUnitInfo info = (PdfAdvancedTextModeller.TabUnitInfo)tabUnits.get(i);
            info.cleanup();
         }

         tabUnits.clear();
         this.release(tabUnits);
      }
   }

   /**
    * Draws the units in list order with the same line offset, baseline and position array; a null
    * list or null entries are skipped.
    */
   private void drawTabUnitInfoList(List<PdfAdvancedTextModeller.TabUnitInfo> tabUnits, PdfPage page, double lineOffset, double rightIndent, TwipPoint baseline, double[] lastPosition, ILoggerService service) {
      if (null == tabUnits) {
      } else {
         int count = tabUnits.size();
         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage("PdfExporter: PdfTextModeller.drawTabUnitInfoList");
         }

         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.drawTabUnitInfoList: drawing text line from tab unit info list containing info bit count ").append(count));
         }

         for(int i = 0; i < count; ++i) {
            PdfAdvancedTextModeller.TabUnitInfo info = (PdfAdvancedTextModeller.TabUnitInfo)tabUnits.get(i);
            if (null != info) {
               if (service.isEnabled(LogLevel.DEBUG)) {
                  service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.drawTabUnitInfoList: drawing tab unit info at index ").append(i));
               }

               this.drawTabUnitInfo(info, page, lineOffset, rightIndent, baseline, lastPosition, service);
            }
         }

      }
   }

   /**
    * Places one tab unit and prints its runs. It sets or shifts the text position, sets the
    * spacing for justification, records underline and strikeout segments, and prints runs that
    * share attributes in one DrawText call.
    */
   private void drawTabUnitInfo(PdfAdvancedTextModeller.TabUnitInfo info, PdfPage page, double lineOffset, double rightIndent, TwipPoint baseline, double[] lastPosition, ILoggerService service) {
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.drawTabUnitInfo");
      }

      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.drawTabUnitInfo: set tab unit starting point");
      }

      int rotation = this.drawingState.currentObject.getObjectRotation();
      double m00 = 1.0D;
      double m01 = 0.0D;
      double m10 = 0.0D;
      double m11 = 1.0D;
      double x = 0.0D;
      double y = 0.0D;
      boolean shiftOnly = false;
      boolean rotated = rotation != 0;
      double lastX = 0.0D;
      double lastY = 0.0D;
      // The unit's offset along the line becomes x for unrotated text, a decrease of y at 90
      // degrees, where the text runs upward, and an increase of y at 270 degrees.
      switch(rotation) {
      case 0:
         x = info.xoffset + (double)Twip.TwipsToPoints(baseline.x) + lineOffset;
         y = (double)Twip.TwipsToPoints(baseline.y);
         break;
      case 90:
         x = (double)Twip.TwipsToPoints(baseline.x);
         y = (double)Twip.TwipsToPoints(baseline.y) - info.xoffset - lineOffset;
         break;
      case 270:
         x = (double)Twip.TwipsToPoints(baseline.x);
         y = (double)Twip.TwipsToPoints(baseline.y) + info.xoffset + lineOffset;
         break;
      default:
         assert false : "Bad rotation of " + rotation + " degrees";
      }

      if (rotated) {
         double angle = rotation / 180.0D;
         m00 = Math.cos(-angle * 3.141592653589793D);
         m01 = -Math.sin(-angle * 3.141592653589793D);
         m10 = Math.sin(-angle * 3.141592653589793D);
         m11 = Math.cos(-angle * 3.141592653589793D);
         this.lastUnrotatedOffset = null;
      } else {
         // The same rule as quickDraw: a shift is used only with aggressive optimization and a
         // remembered unrotated position. The new position is stored for the next placement.
         shiftOnly = this.aggressiveTextOptimization && this.lastUnrotatedOffset != null;
         if (this.lastUnrotatedOffset == null) {
            this.lastUnrotatedOffset = new double[2];
         } else {
            lastX = this.lastUnrotatedOffset[0];
            lastY = this.lastUnrotatedOffset[1];
         }

         this.lastUnrotatedOffset[0] = x;
         this.lastUnrotatedOffset[1] = y;
      }

      // initialBaseline is set only in the full-matrix branch. With shifts, it stays null, so
      // every unit of the line comes back through this branch.
      if (null == this.drawingState.initialBaseline) {
         if (shiftOnly) {
            assert !rotated;

            double dx = (x - lastX) / page.getUserUnit();
            double dy = (y - lastY) / page.getUserUnit();
            page.pdShiftTextCurrentPoint(dx, -dy);
            this.currentTransform.translate(dx, dy);
         } else {
            page.pdSetTM(m00, m01, m10, m11, x / page.getUserUnit(), -y / page.getUserUnit());
            this.drawingState.initialBaseline = baseline;
            this.currentTransform = new PdfAffineTransform(m00, m01, m10, m11, x / page.getUserUnit(), y / page.getUserUnit());
            // The absolute start is recorded in lastPosition so later units on this line can be
            // reached by a shift along the text direction.
            lastPosition[0] = x;
            lastPosition[1] = y;
         }
      } else {
         // Later tab units on the same line only move along the text direction.
         double shift = 0.0D;
         switch(rotation) {
         case 0:
            // The shift is measured along the text direction. For example, at 90 degrees units at
            // xoffset 10 and 50 give y values 40 apart, so the shift is +40.
            shift = x - lastPosition[0];
            lastPosition[0] = x;
            break;
         case 90:
            shift = lastPosition[1] - y;
            lastPosition[1] = y;
            break;
         case 270:
            shift = y - lastPosition[1];
            lastPosition[1] = y;
         }

         page.pdShiftTextCurrentPoint(shift / page.getUserUnit(), 0.0D);
         this.currentTransform.translate(shift / page.getUserUnit(), 0.0D);
      }

      // origin is the unit's start in twips. DrawText sets its text matrix from it for each
      // flushed run, so the matrix set above is replaced when printing starts.
      TwipPoint origin = new TwipPoint(Twip.PointsToTwips(x), Twip.PointsToTwips(y));
      double penX = 0.0D;
      double charSpacing = 0.0D;
      double wordSpacing = 0.0D;
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.drawTabUnitInfo: adjust word and char spacing for current justification setting");
      }

      if (info.align == AlignmentType.justified) {
         // Justification spreads the free space. For example, a width of 300 points, no indent,
         // xoffset 0, a visible advance of 260 and 4 spaces not counting the last run's trailing
         // ones give a word spacing of 10.
         double available = Twip.TwipsToPoints(this.drawingState.workingDimensions.cx) - rightIndent - info.xoffset;
         double visibleAdvance = info.visibleAdvance;
         PdfAdvancedTextModeller.StringInfo lastStringInfo = info.getLastStringInfo();
         double extra = available - visibleAdvance;
         int spaces = info.getTotalSpaces();
         spaces -= lastStringInfo.trailingSpaceCount;
         if (spaces > 0 && !info.hasUnEncodedCustomchar) {
            wordSpacing = extra / (double)spaces;
         } else {
            // With no counted spaces, or a custom character without encoding, the space is spread
            // per character instead. For example, 40 points over 20 characters, not counting
            // trailing spaces, gives 2.
            charSpacing = extra / (double)(info.text.length() - lastStringInfo.trailingSpaceCount);
         }
      }

      // Both spacings are written for every unit, so zero values reset any spacing left by an
      // earlier justified unit.
      page.pdSetCharacterSpacing(charSpacing / page.getUserUnit());
      page.pdSetWordSpacing(wordSpacing / page.getUserUnit());
      int count = info.infoList.size();
      double[] glyphAdvances = null;
      double[] glyphWidths = null;
      boolean horizontal = true;
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.drawTabUnitInfo: drawing tab unit elements; count ").append(count));
      }

      Color colour = null;
      PdfFont font = null;
      double fontSize = 0.0D;
      int orientation = 0;
      double runStart = 0.0D;
      double runAdvance = 0.0D;
      boolean emulateItalic = false;
      boolean emulateBold = false;
      this.runBuffer.delete(0, this.runBuffer.length());

      for(int i = 0; i < count; ++i) {
         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.drawTabUnitInfo: drawing element at index ").append(i));
         }

         PdfAdvancedTextModeller.StringInfo stringInfo = (PdfAdvancedTextModeller.StringInfo)info.infoList.get(i);
         if (stringInfo != null) {
            double spacing = 0.0D;
            boolean isLast = i == count - 1;
            double advance;
            // The last run uses its visible advance, so decorations and the pen position stop
            // before its trailing spaces.
            if (i == count - 1) {
               advance = stringInfo.visibleAdvance;
            } else {
               advance = stringInfo.advance;
            }

            String text = info.text.substring(stringInfo.index, stringInfo.index + stringInfo.charRun);
            int charCount = stringInfo.charRun;
            int spaceCount = stringInfo.spaceCount;
            // Trailing spaces of the last run get no extra spacing, matching how justification
            // counted them.
            if (isLast) {
               charCount -= stringInfo.trailingSpaceCount;
               spaceCount -= stringInfo.trailingSpaceCount;
            }

            spacing += (double)charCount * charSpacing + (double)spaceCount * wordSpacing;
            if (stringInfo.underlined) {
               PdfAdvancedTextModeller.TextDecoration decoration = this.getDecoration();
               // The segment runs from the pen position along the run's advance at the underline
               // offset; the points are mapped through currentTransform into page space.
               decoration.lineThickness = stringInfo.underlineThickness / page.getUserUnit();
               decoration.lineColor = stringInfo.colour;
               double startX = penX / page.getUserUnit();
               double startY = stringInfo.underlineOffset / page.getUserUnit();
               double endX = (penX + advance) / page.getUserUnit();
               double endY = startY / page.getUserUnit();
               double[] points = new double[]{startX, startY, endX, endY};
               double[] transformed = new double[4];
               this.currentTransform.transform(points, 0, transformed, 0, 2);
               decoration.startx = transformed[0];
               decoration.starty = transformed[1];
               decoration.endx = transformed[2];
               decoration.endy = transformed[3];
               this.decorationList.add(decoration);
            }

            if (stringInfo.strikeout) {
               PdfAdvancedTextModeller.TextDecoration decoration = this.getDecoration();
               // The strikeout segment is built the same way at the strikeout offset.
               decoration.lineThickness = stringInfo.strikeoutThickness;
               decoration.lineColor = stringInfo.colour;
               double startX = penX / page.getUserUnit();
               double startY = stringInfo.strikeoutOffset / page.getUserUnit();
               double endX = (penX + advance) / page.getUserUnit();
               double endY = startY / page.getUserUnit();
               double[] points = new double[]{startX, startY, endX, endY};
               double[] transformed = new double[4];
               this.currentTransform.transform(points, 0, transformed, 0, 2);
               decoration.startx = transformed[0];
               decoration.starty = transformed[1];
               decoration.endx = transformed[2];
               decoration.endy = transformed[3];
               this.decorationList.add(decoration);
            }

            // Flush the buffered run before appending text whose drawing attributes differ.
            if (font != stringInfo.font || fontSize != stringInfo.fontSize || colour != null && !colour.equals(stringInfo.colour) || stringInfo.orientation != 0 || !stringInfo.isEmulateItalic || !stringInfo.isEmulateBold || emulateItalic != stringInfo.isEmulateItalic || emulateBold != stringInfo.isEmulateBold) {
               // A flush prints the buffered text with the previous run's attributes. The test
               // compares font, size, colour, orientation and the emulation flags, and also checks
               // each flag's own value.
               int length = this.runBuffer.length();
               if (length != 0 && glyphAdvances != null && glyphWidths != null) {
                  this.DrawText(m00, m01, m10, m11, origin, (double)orientation, glyphAdvances, glyphWidths, horizontal, runStart, font, colour, fontSize, page, this.runBuffer, emulateItalic, emulateBold);
                  // runStart moves past the printed run's full advance plus spacing, so the next
                  // DrawText call starts where this one ended.
                  runStart += runAdvance;
                  runAdvance = 0.0D;
                  glyphAdvances = null;
                  glyphWidths = null;
                  this.runBuffer.delete(0, length);
               }
            }

            font = stringInfo.font;
            fontSize = stringInfo.fontSize;
            colour = stringInfo.colour;
            orientation = stringInfo.orientation;
            this.runBuffer.append(text);
            // The glyph arrays grow with the buffered text, so their lengths stay equal to the
            // buffer's length as DrawText requires.
            glyphAdvances = this.mergeArray(glyphAdvances, stringInfo.glyphAdvance);
            glyphWidths = this.mergeArray(glyphWidths, stringInfo.glyphWidth);
            horizontal = stringInfo.isHorizontal;
            // penX uses the visible advance for the last run, because it only positions decoration
            // segments; runAdvance uses the full advance, because it positions the next printed
            // run.
            penX += advance + spacing;
            runAdvance += stringInfo.advance + spacing;
            emulateItalic = stringInfo.isEmulateItalic;
            emulateBold = stringInfo.isEmulateBold;
         }
      }

      // Whatever is still buffered after the loop is printed with the last run's attributes.
      int length = this.runBuffer.length();
      if (length != 0 && glyphAdvances != null && glyphWidths != null) {
         this.DrawText(m00, m01, m10, m11, origin, (double)orientation, glyphAdvances, glyphWidths, horizontal, runStart, font, colour, fontSize, page, this.runBuffer, emulateItalic, emulateBold);
         this.runBuffer.delete(0, length);
      }

      // Vertical runs and emulated italic change the text matrix in DrawText, so the next
      // placement must not be a shift from the remembered position.
      if (orientation == 270 || orientation == 90 || emulateItalic) {
         this.lastUnrotatedOffset = null;
      }

      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.drawTabUnitInfo: drawing complete for tab unit");
      }

   }

   /**
    * Prints one buffered run. It builds the glyph matrix, sets the rendering mode for emulated
    * bold, places the text matrix at origin moved by offset along the line, and prints either
    * whole strings with adjustments or vertical text one character at a time.
    */
   private void DrawText(double m00, double m01, double m10, double m11, TwipPoint origin, double orientation, double[] glyphAdvances, double[] glyphWidths, boolean horizontal, double offset, PdfFont font, Color colour, double fontSize, PdfPage page, StringBuilder text, boolean emulateItalic, boolean emulateBold) {
      double[] matrix = this.calculateTextMatrix(m00, m01, m10, m11, orientation, horizontal, emulateItalic);
      assert matrix.length == 4;

      // The advance and width arrays must match the text length; otherwise nothing is printed and
      // only the assertion reports it.
      if (glyphAdvances.length == glyphWidths.length && glyphAdvances.length == text.length()) {
         if (emulateBold) {
            // Emulated bold: fill and stroke the glyph outlines.
            page.pdSetTextRenderingMode(2);
            page.pdSetLineCapStyle(0);
            page.pdSetLineJoinStyle(0);
            page.pdSetMiterLimit(10.0D);
            page.pdSetLineDashPattern((double[])null, 0);
            page.pdSetLineWidth(page.getTwipsToPoints(6));
            page.pdSetStrokeColour(colour);
         } else {
            page.pdSetTextRenderingMode(0);
         }

         // The branches for non-vertical orientation and for horizontal runs at 90 or 270 degrees
         // do the same thing; only vertical, non-horizontal runs are printed character by
         // character.
         if (orientation != 270.0D && orientation != 90.0D) {
            page.pdSetTM(matrix[0], matrix[1], matrix[2], matrix[3], page.getTwipsToPoints(origin.x), -page.getTwipsToPoints(origin.y));
            page.pdShiftTextCurrentPoint(offset / page.getUserUnit(), 0.0D);
            page.pdSetFont(font, fontSize / page.getUserUnit());
            page.pdSetFillColour(colour);
            this.DrawText(page, fontSize, text.toString(), glyphAdvances, glyphWidths);
         } else if (!horizontal) {
            page.pdSetTM(matrix[0], matrix[1], matrix[2], matrix[3], page.getTwipsToPoints(origin.x), -page.getTwipsToPoints(origin.y));
            // For vertical runs the offset moves along negative y, and each character is then
            // moved by its glyph advance using the orientation-aware shift.
            page.pdShiftTextCurrentPoint(0.0D, -offset / page.getUserUnit());
            page.pdSetFont(font, fontSize / page.getUserUnit());
            page.pdSetFillColour(colour);
            int length = text.length();

            for(int i = 0; i < length; ++i) {
               page.pdShiftTextCurrentPoint(glyphAdvances[i] / page.getUserUnit(), 0.0D / page.getUserUnit(), orientation);
               String character = text.toString().substring(i, i + 1);
               page.pdPrintString(character);
            }
         } else {
            page.pdSetTM(matrix[0], matrix[1], matrix[2], matrix[3], page.getTwipsToPoints(origin.x), -page.getTwipsToPoints(origin.y));
            page.pdShiftTextCurrentPoint(offset / page.getUserUnit(), 0.0D);
            page.pdSetFont(font, fontSize / page.getUserUnit());
            page.pdSetFillColour(colour);
            this.DrawText(page, fontSize, text.toString(), glyphAdvances, glyphWidths);
         }

      } else {
         assert false;
      }
   }

   // Prints the text, adding glyph position adjustments where advance and width differ.
   private void DrawText(PdfPage page, double fontSize, String text, double[] glyphAdvances, double[] glyphWidths) {
      assert text.length() == glyphAdvances.length;

      int i = 0;
      int length = text.length();

      while(i < length) {
         int start = i;
         // Glyphs are grouped into stretches where advance equals width, which are printed
         // plainly, and stretches where they differ, which are printed with one adjustment per
         // glyph.
         if (glyphAdvances[i] == glyphWidths[i]) {
            while(++i < length && glyphAdvances[i] == glyphWidths[i]) {
            }

            String plain = text.substring(start, i);
            page.pdPrintString(plain);
         } else {
            while(++i < length && glyphAdvances[i] != glyphWidths[i]) {
            }

            int[] adjustments = new int[i - start];

            for(int j = 0; j < adjustments.length; ++j) {
               // Adjustments are in thousandths of the font size and truncated to int. For
               // example, size 10, width 6.0 and advance 5.5 give 0.5 / 0.01 = 50, and 49.9 would
               // become 49.
               adjustments[j] = (int)((glyphWidths[start + j] - glyphAdvances[start + j]) / (fontSize / 1000.0D));
            }

            String adjusted = text.substring(start, i);
            page.pdPrintStringPlus(adjusted, adjustments);
         }
      }

   }

   /**
    * Returns the 2x2 glyph matrix. Outside 90 and 270 it is the object matrix, sheared for
    * emulated italic; for example, unrotated italic gives [1, 0, 1/3, 1]. Vertical, non-horizontal
    * runs are rotated by 360 minus the orientation first.
    */
   private double[] calculateTextMatrix(double m00, double m01, double m10, double m11, double orientation, boolean horizontal, boolean emulateItalic) {
      double[] matrix = new double[4];
      matrix[0] = m00;
      matrix[1] = m01;
      matrix[2] = m10;
      matrix[3] = m11;
      if (orientation != 270.0D && orientation != 90.0D) {
         if (emulateItalic) {
            matrix[0] = m00;
            matrix[1] = m01;
            matrix[2] = m10 + m00 * 1.0D / 3.0D;
            matrix[3] = m11 + m01 * 1.0D / 3.0D;
         }
      } else if (!horizontal) {
         // At orientation 90 the angle is 270 degrees, giving r00 ≈ 0, r01 = -1, r10 = 1 and r11 ≈
         // 0. This rotation is multiplied with the object matrix, so with no object rotation the
         // result is [0, -1, 1, 0].
         double angle = (360.0D - orientation) / 180.0D;
         double r00 = Math.cos(-angle * 3.141592653589793D);
         double r01 = -Math.sin(-angle * 3.141592653589793D);
         double r10 = Math.sin(-angle * 3.141592653589793D);
         double r11 = Math.cos(-angle * 3.141592653589793D);
         if (emulateItalic) {
            r00 += r01 * 1.0D / 3.0D;
            r10 += r11 * 1.0D / 3.0D;
         }

         matrix[0] = r00 * m00 + r01 * m10;
         matrix[1] = r00 * m01 + r01 * m11;
         matrix[2] = r10 * m00 + r11 * m10;
         matrix[3] = r10 * m01 + r11 * m11;
      } else if (emulateItalic) {
         matrix[0] = m00;
         matrix[1] = m01;
         matrix[2] = m10 + m00 * 1.0D / 3.0D;
         matrix[3] = m11 + m01 * 1.0D / 3.0D;
      }

      return matrix;
   }

   /**
    * Concatenates two arrays; for example, [1, 2] and [3] give [1, 2, 3]. If one side is null, the
    * other array itself is returned without copying, and two nulls give null.
    */
   private double[] mergeArray(double[] first, double[] second) {
      if (first == null && second != null) {
         return second;
      } else if (first == null || second == null) {
         if (first != null && second == null) {
            return first;
         } else {
            return null;
         }
      } else {
         int firstLength = first.length;
         int secondLength = second.length;
         double[] merged = new double[firstLength + secondLength];

         int i;
         for(i = 0; i < firstLength; ++i) {
            merged[i] = first[i];
         }

         for(i = 0; i < secondLength; ++i) {
            merged[firstLength + i] = second[i];
         }

         return merged;
      }
   }

   /**
    * Builds a TabUnitInfo from one tab unit's text elements in visual order. The info is created
    * only when a usable element exists; otherwise the result is null and the unit is not drawn.
    */
   private PdfAdvancedTextModeller.TabUnitInfo assembleTabUnitInfo(IFCMTabUnit unit, AlignmentType alignment, ReadingOrderType readingOrder, ILoggerService service) {
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.assembleTabUnitInfo");
      }

      PdfAdvancedTextModeller.TabUnitInfo info = null;
      int elementCount = unit.getElementCount();
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for text elements of current tab unit; count: ").append(elementCount));
      }

      IFCMTextElement[] elements = new IFCMTextElement[elementCount];
      int textCount = 0;
      boolean sawNonText = false;

      // Only the text elements after the last non-text element are kept.
      for(int i = 0; i < elementCount; ++i) {
         IFCMTextElement element = unit.getTextElementByIndex(i);
         if (element != null) {
            if (element.getTextElementType() == TextElementType.text) {
               // For example, elements [text A, tab, text B, text C] leave B and C in slots 0 and
               // 1 with textCount 2; A is overwritten or ignored.
               if (sawNonText) {
                  textCount = 0;
                  sawNonText = false;
               }

               elements[textCount] = element;
               ++textCount;
            } else {
               sawNonText = true;
            }
         }
      }

      int[] visualToLogicalOrder = unit.getVisualToLogicalOrderArray();
      // The visual-to-logical array must have one entry per kept text element. Entry i gives the
      // slot drawn at visual position i, so [1, 0] draws C before B.
      if (visualToLogicalOrder != null && visualToLogicalOrder.length == textCount) {
         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for valid text elements of current tab unit; count: ").append(textCount));
         }

         for(int i = 0; i < textCount; ++i) {
            if (service.isEnabled(LogLevel.DEBUG)) {
               service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for text element at index ").append(i));
               service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for visual to logical order: ").append(visualToLogicalOrder[i]));
            }

            IFCMTextElement element = elements[visualToLogicalOrder[i]];
            if (element != null) {
               if (info == null) {
                  info = this.getTabUnitInfo();
                  // The unit's start is its tab position converted to points. isAllSpace starts
                  // true so calcPrecedingSpace can measure leading spaces until an element with
                  // visible text is met.
                  info.xoffset = Twip.TwipsToPoints(unit.getPosition());
                  info.isAllSpace = true;
                  info.precedingSpace = 0.0D;
               }

               // The visually last element is flagged, so only its last run trims trailing spaces
               // from the unit's visible advance.
               this.assembleTextElementInfo(element, info, alignment, readingOrder, i == textCount - 1, service);
            }
         }

         return info;
      } else {
         // When the array is missing or its length differs from the text count, the unit is
         // dropped.
         if (service.isEnabled(LogLevel.ERROR)) {
            service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.assembleTabUnitInfo").append("Visual to Logical Array Gettinig Error"));
         }

         return null;
      }
   }

   /**
    * Appends one element's runs to the unit as StringInfo entries, with font, decoration,
    * orientation, emulation flags, space counts and advances. Character spacing, when set,
    * replaces the natural glyph advances.
    */
   private void assembleTextElementInfo(IFCMTextElement element, PdfAdvancedTextModeller.TabUnitInfo info, AlignmentType alignment, ReadingOrderType readingOrder, boolean lastElement, ILoggerService service) {
      IFCMFontInfo fontInfo = element.getFont();
      String textRun = element.getTextRun();
      boolean rtlReadingOrder = element.isRTLReadingOrder();
      // Each element overwrites this flag, so the unit keeps the value from the last element
      // assembled.
      info.hasUnEncodedCustomchar = this.manager.hasUnEncodedCustomChar(textRun);
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.assembleTextElementInfo");
      }

      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.assembleTextElementInfo: retrieving font");
      }

      Font font = constructFont(fontInfo);
      if (service.isEnabled(LogLevel.INFO) && font.getFontName(Locale.ENGLISH).toLowerCase(Locale.ENGLISH).equals("dialog")) {
         service.logInfo(this.getLogBuffer().append("PdfExporter: PdfTextModeller.assembleTextElementInfo").append("'dialog' font retrieved for requested font '").append(fontInfo.getFontName()).append('\''));
      }

      // Leading space is measured only for left-aligned right-to-left paragraphs, and only while
      // every element so far has been all spaces.
      if (alignment == AlignmentType.left && readingOrder == ReadingOrderType.rightToLeftOrder && info.isAllSpace) {
         this.calcPrecedingSpace(textRun, font, info, rtlReadingOrder);
      }

      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.assembleTextElementInfo: converting text run to pdf text runs");
      }

      PdfTextRun[] runs = this.manager.convertToTextRuns(textRun, font, rtlReadingOrder);
      if (null != runs) {
         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.assembleTextElementInfo: text run converted to pdf text run count of ").append(runs.length));
         }

         // Character spacing is converted to whole points, so any fraction is dropped.
         int characterSpacing = Twip.TwipsToPointsInt(element.getCharacterSpacing());

         for(int i = 0; i < runs.length; ++i) {
            if (service.isEnabled(LogLevel.DEBUG)) {
               service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.assembleTextElementInfo: converting pdf text run at index ").append(i));
            }

            PdfTextRun run = runs[i];
            PdfAdvancedTextModeller.StringInfo stringInfo = this.getStringInfo();
            stringInfo.index = info.text.length();
            stringInfo.charRun = run.getString().length();
            stringInfo.colour = fontInfo.getFontColour();
            stringInfo.strikeout = fontInfo.isStruckOut();
            stringInfo.underlined = fontInfo.isUnderlined();
            stringInfo.orientation = run.getOrientation();
            double underlineThickness = run.getUnderlineThickness();
            double strikethroughThickness = run.getStrikethroughThickness();
            stringInfo.underlineThickness = underlineThickness * 3.0D / 4.0D;
            stringInfo.strikeoutThickness = strikethroughThickness * 3.0D / 4.0D;
            stringInfo.font = run.getPdfFont();
            stringInfo.fontSize = Twip.TwipsToPoints(fontInfo.getFontSize());
            stringInfo.underlineOffset = run.getUnderlineOffset() + underlineThickness / 2.0D;
            stringInfo.strikeoutOffset = run.getStrikethroughOffset();
            stringInfo.isHorizontal = run.isHorizontal();
            stringInfo.isEmulateBold = run.drawBold();
            stringInfo.isEmulateItalic = run.drawItalic();
            String runText = run.getString();
            String originalString = run.getOriginalString();

            char c;
            // Spaces are counted in the run's original string, while the text printed is the run's
            // string.
            for(int j = 0; j < originalString.length(); ++j) {
               c = originalString.charAt(j);
               switch(c) {
               case ' ':
                  stringInfo.spaceCount += 1;
                  stringInfo.trailingSpaceCount += 1;
                  break;
               default:
                  stringInfo.trailingSpaceCount = 0;
               }
            }

            // With character spacing each character advances by the spacing: 12 points over 5
            // characters give an advance of 60, and trailing spaces are then trimmed from that for
            // the visible advance.
            if (characterSpacing != 0) {
               stringInfo.glyphAdvance = run.getGlyphAdvance(characterSpacing);
               stringInfo.advance = (double)(characterSpacing * originalString.length());
               stringInfo.visibleAdvance = stringInfo.advance - run.getSubstringBounds(originalString.length() - stringInfo.trailingSpaceCount, originalString.length()).getWidth();
            } else {
               stringInfo.glyphAdvance = run.getGlyphWidth();
               stringInfo.advance = run.getAdvance();
               stringInfo.visibleAdvance = stringInfo.advance - run.getSubstringBounds(originalString.length() - stringInfo.trailingSpaceCount, originalString.length()).getWidth();
            }

            stringInfo.glyphWidth = run.getGlyphWidth();
            info.text.append(runText);
            info.infoList.add(stringInfo);
            info.advance += stringInfo.advance;
            // The unit's visible advance trims trailing spaces only on the last run of the
            // visually last element.
            if (i == runs.length - 1 && lastElement) {
               info.visibleAdvance += stringInfo.visibleAdvance;
            } else {
               info.visibleAdvance += stringInfo.advance;
            }

            runs[i].release();
            runs[i] = null;
         }
      }

   }

   // Adds the width of the spaces at the reading start of the text to the tab unit's preceding space.
   private void calcPrecedingSpace(String text, Font font, PdfAdvancedTextModeller.TabUnitInfo info, boolean rtlReadingOrder) {
      int spaces = 0;
      // For right-to-left elements the reading start is the string's end, so spaces are counted
      // backwards from there. A string made only of spaces leaves isAllSpace true, as does a
      // string of length zero.
      if (rtlReadingOrder) {
         for(int i = text.length() - 1; i >= 0 && text.charAt(i) == ' '; --i) {
            ++spaces;
         }

         if (spaces != text.length()) {
            info.isAllSpace = false;
         }

         if (spaces > 0) {
            // The space width is measured with AWT string bounds in the graphic context's font
            // render context; for example, three spaces 2 points wide add 6.
            Rectangle2D bounds = font.getStringBounds(text.substring(text.length() - spaces, text.length()), this.manager.getGraphicContext().getFontRenderContext());
            info.precedingSpace += bounds.getWidth();
         }
      } else {
         for(int i = 0; i < text.length() && text.charAt(i) == ' '; ++i) {
            ++spaces;
         }

         if (spaces != text.length()) {
            info.isAllSpace = false;
         }

         if (spaces > 0) {
            Rectangle2D bounds = font.getStringBounds(text.substring(0, spaces), this.manager.getGraphicContext().getFontRenderContext());
            info.precedingSpace += bounds.getWidth();
         }
      }

   }

   /**
    * Strokes each recorded segment with its own width and colour. The dash pattern is reset once
    * beforehand, so the lines are solid whatever pattern was left set on the page.
    */
   private void drawDecorations(PdfPage page, ILoggerService service) {
      int count = this.decorationList.size();
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.drawDecorations");
      }

      if (count > 0) {
         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage("PdfExporter: PdfTextModeller.drawDecorations: reset dash pattern");
         }

         page.pdSetLineDashPattern((double[])null, 0);
      }

      for(int i = 0; i < count; ++i) {
         if (service.isEnabled(LogLevel.DEBUG)) {
            service.logDebugMessage(this.getLogBuffer().append("PdfExporter: PdfTextModeller.drawDecorations: drawing decoration at index ").append(i));
         }

         PdfAdvancedTextModeller.TextDecoration decoration = (PdfAdvancedTextModeller.TextDecoration)this.decorationList.get(i);
         if (decoration != null) {
            page.pdSetLineWidth(decoration.lineThickness);
            page.pdSetStrokeColour(decoration.lineColor);
            // y is negated here because currentTransform keeps y positive while the text matrix on
            // the page was set with negated y.
            page.pdMoveTo(decoration.startx, -decoration.starty);
            page.pdLineTo(decoration.endx, -decoration.endy);
            page.pdStrokePath();
         }
      }

   }

   /**
    * True between pdBeginText and pdEndText; it lets several objects share one text block and
    * keeps endText from closing a block that was never opened.
    */
   private boolean textStarted = false;

   /**
    * Closes the block only if one was begun, and always drops the remembered position and
    * transform so the next block starts from a full text matrix.
    */
   private void endText(PdfPage page) {
      if (this.textStarted) {
         page.pdEndText();
      }

      this.lastUnrotatedOffset = null;
      this.currentTransform = null;
      this.textStarted = false;
   }

   /**
    * Draws a batch of field and text objects in one text block, then ends it and strokes all their
    * decorations. Objects of other types are ignored.
    */
   void render(Collection<? extends IFCMTextualObject> objects, PdfPage page, ILoggerService service) {
      this.lastUnrotatedOffset = null;
      Iterator<? extends IFCMTextualObject> iterator = objects.iterator();

      while(iterator.hasNext()) {
         IFCMTextualObject object = (IFCMTextualObject)iterator.next();
         if (object instanceof IFCMFieldObject) {
            this.drawUndecoratedText((IFCMFieldObject)object, page, service);
         } else if (object instanceof IFCMTextObject) {
            this.drawUndecoratedText((IFCMTextObject)object, page, service);
         }
      }

      this.endText(page);
      if (service.isEnabled(LogLevel.DEBUG)) {
         service.logDebugMessage("PdfExporter: PdfTextModeller.drawText for field object: drawing any underlines, etc.");
      }

      this.drawDecorations(page, service);
      this.decorationList.clear();
   }

   /**
    * One straight line in page units, from (startx, starty) to (endx, endy); drawDecorations
    * negates the y values when stroking.
    */
   private class TextDecoration {
      double startx;
      double starty;
      double endx;
      double endy;
      double lineThickness;
      Color lineColor = null;

      TextDecoration() {
         this.startx = 0.0D;
         this.starty = 0.0D;
         this.endx = 0.0D;
         this.endy = 0.0D;
         this.lineThickness = 0.0D;
      }
   }

   /**
    * Metrics and attributes of one PDF text run inside a TabUnitInfo. index and charRun locate the
    * run in the unit's text; advance includes trailing spaces and visibleAdvance does not.
    */
   private class StringInfo {
      int index;
      int charRun;
      PdfFont font;
      double fontSize;
      boolean underlined;
      boolean strikeout;
      Color colour;
      double underlineOffset;
      double underlineThickness;
      double strikeoutOffset;
      double strikeoutThickness;
      int trailingSpaceCount;
      int spaceCount;
      double advance;
      double visibleAdvance;
      int orientation;
      double[] glyphAdvance;
      double[] glyphWidth;
      boolean isHorizontal;
      boolean isEmulateItalic;
      boolean isEmulateBold;

      /**
       * Restores the defaults: horizontal text, no emulation, orientation 0, no font or colour and
       * zero metrics.
       */
      private void reset() {
         this.index = 0;
         this.charRun = 0;
         this.font = null;
         this.fontSize = 0.0D;
         this.underlined = false;
         this.strikeout = false;
         this.colour = null;
         this.underlineOffset = 0.0D;
         this.underlineThickness = 0.0D;
         this.strikeoutOffset = 0.0D;
         this.strikeoutThickness = 0.0D;
         this.trailingSpaceCount = 0;
         this.spaceCount = 0;
         this.advance = 0.0D;
         this.visibleAdvance = 0.0D;
         this.orientation = 0;
         this.glyphWidth = null;
         this.glyphAdvance = null;
         this.isHorizontal = true;
         this.isEmulateItalic = false;
         this.isEmulateBold = false;
      }

      StringInfo() {
         this.reset();
      }

      /**
       * Resets the fields and hands the instance to release.
       */
      void cleanup() {
         this.reset();
         PdfAdvancedTextModeller.this.release(this);
      }
   }

   /**
    * One tab unit's text and runs. xoffset is the start in points relative to the line, and align
    * is left or justified when drawn. isAllSpace and precedingSpace are used only for left-aligned
    * right-to-left lines.
    */
   private class TabUnitInfo {
      StringBuilder text;
      List<PdfAdvancedTextModeller.StringInfo> infoList;
      AlignmentType align;
      double xoffset;
      double advance;
      double visibleAdvance;
      boolean isAllSpace;
      double precedingSpace;
      boolean hasUnEncodedCustomchar;

      TabUnitInfo() {
         this.text = new StringBuilder();
         this.infoList = new ArrayList<>();
         this.hasUnEncodedCustomchar = false;
      }

      private void reset() {
         this.infoList.clear();
         this.align = AlignmentType.left;
         this.text.delete(0, this.text.length());
         this.align = AlignmentType.left;
         this.xoffset = 0.0D;
         this.advance = 0.0D;
         this.visibleAdvance = 0.0D;
         this.isAllSpace = false;
         this.precedingSpace = 0.0D;
         this.hasUnEncodedCustomchar = false;
      }

      /**
       * Removes the StringInfo entries from the end backwards, cleaning up each one, then resets
       * this unit and releases it.
       */
      void cleanup() {
         for(int i = this.infoList.size() - 1; i >= 0; --i) {
            PdfAdvancedTextModeller.StringInfo info = (PdfAdvancedTextModeller.StringInfo)this.infoList.get(i);
            if (null != info) {
               this.infoList.remove(i);
               info.cleanup();
            }
         }

         this.reset();
         PdfAdvancedTextModeller.this.release(this);
      }

      /**
       * Assumes at least one run; an empty infoList makes get(-1) throw IndexOutOfBoundsException.
       */
      PdfAdvancedTextModeller.StringInfo getLastStringInfo() {
         return (PdfAdvancedTextModeller.StringInfo)this.infoList.get(this.infoList.size() - 1);
      }

      /**
       * Sums the space counts of all runs, including trailing spaces, which the justification code
       * subtracts for the last run.
       */
      public int getTotalSpaces() {
         int total = 0;

         for(int i = 0; i < this.infoList.size(); ++i) {
            PdfAdvancedTextModeller.StringInfo info = (PdfAdvancedTextModeller.StringInfo)this.infoList.get(i);
            total += info.spaceCount;
         }

         return total;
      }
   }

   /**
    * Per-object state: the object being drawn, its rotated working size, whether field
    * right-alignment overflow handling is on, and the baseline of the first placement on the
    * current line.
    */
   private class DrawingState {
      private TwipPoint initialBaseline;
      private IFCMReportObject currentObject;
      private TwipSize workingDimensions;
      private boolean useFieldAlignmentHack;

      DrawingState() {
      }
   }

   /**
    * Swaps width and height for 90 and 270 degrees, so 2000 x 500 at 90 becomes 500 x 2000. Zero
    * and other angles keep the size; 180 only triggers an assertion. A null size gives null.
    */
   static TwipSize getRotatedSize(TwipSize size, int rotation) {
      if (null == size) {
         return null;
      } else {
         int cx = size.cx;
         int cy = size.cy;
         switch(rotation) {
         case 0:
            cx = size.cx;
            cy = size.cy;
            break;
         case 90:
         case 270:
            cx = size.cy;
            cy = size.cx;
            break;
         case 180:
            assert false : "Pdf exporter does not support 180 degree rotations.";
            break;
         default:
            break;
         }

         return new TwipSize(cx, cy);
      }
   }

   /**
    * Same mapping as the size-based overload, using the object's size and rotation and reporting
    * 180 degrees through CrystalAssert instead of a Java assertion.
    */
   static TwipSize getRotatedSize(IFCMReportObject object) {
      TwipSize size = object.getSize();
      if (null == size) {
         return null;
      } else {
         int rotation = object.getObjectRotation();
         int cx = size.cx;
         int cy = size.cy;
         switch(rotation) {
         case 0:
            cx = size.cx;
            cy = size.cy;
            break;
         case 90:
         case 270:
            cx = size.cy;
            cy = size.cx;
            break;
         case 180:
            CrystalAssert.ASSERT(false, "Pdf exporter does not support 180 degree rotations.");
            break;
         default:
            break;
         }

         return new TwipSize(cx, cy);
      }
   }
}
