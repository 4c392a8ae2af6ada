package com.torvevia.priterio.paragrapher;

import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.Twips;

import java.awt.Graphics2D;

    /** Formatted field content for non-string fields. Numeric fields may
     *  additionally carry signs and leading and trailing parts, which are
     *  drawn around the main content.
     *
     */
public final class                  PFormattedNonStringField
  {
  /**
   * Never null: the constructor rejects a null main element or alignment.
   */
  private PTextElement              mainElement;
  private PFieldAlignment           alignment;
  private boolean                   allowOverflow, deferred;

  // The following attributes are for numeric fields only.
  private boolean                   numeric;
  /**
   * These stay null for non-numeric fields. prepare null-checks them, and draw reaches them only
   * through widths that stay 0 unless numeric.
   */
  private PTextElement              positiveSign, negativeSign;
  private boolean                   suppressLeadingPad;
  private PTextElement              leadingSpacer, leadingText, trailingSpacer, trailingPart;
  private PTextElement              trailingSuffix, suffixText;
  private boolean                   rightAlignTrailing;

//
// Methods - constructor
//
/** Construct a PFormattedNonStringField.
 */
public                              PFormattedNonStringField ( final PTextElement mainElement,
                                                               final PFieldAlignment alignment,
                                                               final boolean allowOverflow,
                                                               final boolean deferred )
  {
  if (mainElement == null || alignment == null)
    throw new IllegalArgumentException();

  this.mainElement = mainElement;
  this.alignment = alignment;
  this.allowOverflow = allowOverflow;
  this.deferred = deferred;
  }                                                  //...PFormattedNonStringField()


/** Set the attributes for a numeric value.
 */
public void                         setNumericAttributes ( final PTextElement positiveSign,
                                                           final PTextElement negativeSign,
                                                           final boolean suppressLeadingPad,
                                                           final PTextElement leadingSpacer,
                                                           final PTextElement leadingText,
                                                           final PTextElement trailingSpacer,
                                                           final PTextElement trailingPart,
                                                           final PTextElement trailingSuffix,
                                                           final PTextElement suffixText,
                                                           final boolean rightAlignTrailing )
  {
  // The numeric attributes are all-or-nothing: any null rejects the whole set and leaves the field
  // non-numeric.
  if (positiveSign == null || negativeSign == null ||
      leadingSpacer == null || leadingText == null ||
      trailingSpacer == null || trailingPart == null ||
      trailingSuffix == null ||  suffixText == null)
    throw new IllegalArgumentException();

  numeric = true;
  this.positiveSign = positiveSign;
  this.negativeSign = negativeSign;
  this.suppressLeadingPad = suppressLeadingPad;
  this.leadingSpacer = leadingSpacer;
  this.leadingText = leadingText;
  this.trailingSpacer = trailingSpacer;
  this.trailingPart = trailingPart;
  this.trailingSuffix = trailingSuffix;
  this.suffixText = suffixText;
  this.rightAlignTrailing = rightAlignTrailing;
  }                                                  //...setNumericAttributes()


//
// Methods - drawing
//
/** Draw the field text at the specified location.
 */
public void                         draw ( final Graphics2D g2d,
                                           final Twips twips,
                                           int x,
                                           int y,
                                           int totalWidth )
  {
  // One DrawString serves the whole field. prepare attaches it to every element before anything is
  // drawn.
  DrawString ds = new DrawString( g2d );
  ds.beginDrawing();

  prepare(g2d, ds);

  g2d.setFont(mainElement.getFont().getFont(twips));
  // y is the top of the field; the main font's pixel ascent is converted to Twips to find the
  // baseline.
  int baseline = y + twips.fromNPixels(g2d.getFontMetrics().getAscent());

  TextDrawable leadingSpacer = this.leadingSpacer;
  TextDrawable leadingText = this.leadingText;
  TextDrawable trailingSpacer = this.trailingSpacer;
  TextDrawable trailingPart = this.trailingPart;
  TextDrawable suffixText = this.suffixText;
  TextDrawable negativeSign = this.negativeSign;
  // All widths stay 0 for non-numeric fields, which skips the sign, suffix, leading and trailing
  // steps below.
  int sw = 0, tw = 0, lw = 0, ltw = 0, lsw = 0, ssw = 0;
  if (numeric) {

    if (deferred) {
      // position deferred drawables
      negativeSign = TextLayoutElement.create(g2d, twips, this.negativeSign);
      suffixText= TextLayoutElement.create(g2d, twips, this.suffixText);
      leadingText = TextLayoutElement.create(g2d, twips, this.leadingText);
      trailingPart = TextLayoutElement.create(g2d, twips, this.trailingPart);
      leadingSpacer = TextLayoutElement.create(g2d, twips, this.leadingSpacer);
      trailingSpacer = TextLayoutElement.create(g2d, twips, this.trailingSpacer);
    }
    // The sign slot is as wide as the negative sign, whichever sign is drawn.
    sw = negativeSign.getTextWidth(g2d, twips);
    tw = suffixText.getTextWidth(g2d, twips);
    lw = leadingText.getTextWidth(g2d, twips);
    ltw = trailingPart.getTextWidth(g2d, twips);
    lsw = leadingSpacer.getTextWidth(g2d, twips);
    ssw = trailingSpacer.getTextWidth(g2d, twips);
  }

  // Start drawing with the sign, then the suffix, then the content between them.
  int xSoFar = x;
  int availableWidth = totalWidth;

  // Draw the sign.
  if (sw > 0)
    {
    int xShift = 0;
    // Right-aligns the positive sign within the slot. Example: negative sign 120 wide, positive 40
    // wide gives a shift of 80.
    if (!suppressLeadingPad)
      {
      // Align pos sign with neg sign.
      xShift = sw - positiveSign.getTextWidth(g2d, twips);
      }

    positiveSign.drawText(g2d, twips, xSoFar+xShift, baseline);
    xSoFar += sw;
    availableWidth -= sw;
    }

  // Draw the suffix.
  if (tw > 0)
    {
    // draw the suffix from the right edge of the field backwards
    int xShift = availableWidth - tw;

    // The slot width tw comes from suffixText, but trailingSuffix is drawn. This shift puts
    // trailingSuffix's right edge at the field's right edge.
    if (rightAlignTrailing) {
      // strip away trailing empty space
      xShift += tw - trailingSuffix.getTextWidth(g2d, twips);
    }

    trailingSuffix.drawText(g2d, twips, xSoFar+xShift, baseline);
    availableWidth -= tw;
    }

  TextDrawable content = mainElement;
  if (deferred) {
    // position deferred drawables
    content = TextLayoutElement.create(g2d, twips, mainElement);
  }
  // The content includes leading and trailing parts.
  int cw = content.getTextWidth(g2d, twips);
  // Leading and trailing parts are measured with leadingText and trailingPart. This sum drives
  // centring and clipping.
  int totalFieldWidth = lw + cw + ltw;        // for clipping

  // calculate the true total width
  int truetotalFieldWidth = totalFieldWidth;
  // The overflow test counts the spacer on the aligned side instead: leadingSpacer when
  // right-aligned, trailingSpacer when left-aligned. Centred uses the plain sum.
  if (alignment == PFieldAlignment.right)
  truetotalFieldWidth = lsw + cw + ltw;
  else if (alignment == PFieldAlignment.left)
  truetotalFieldWidth = lw + cw + ssw;

  // If the field doesn't fit and may not overflow, substitute a PTextElement of
  // '#' characters in the same font.
  PTextElement substituteElement = null;
  // The 80 '#' chars stand in for content that does not fit. When wider than the field, they are
  // clipped below.
  if (truetotalFieldWidth > availableWidth && !allowOverflow)
    {
  // Clip.
    String longText = "################################################################################" ;
    substituteElement = new PTextElement( longText, mainElement.getFont(),
                                          mainElement.getColour(), mainElement.getCharSpacing(),
                                          true );

    // The substitute is created after prepare, so it needs the DrawString attached here.
    substituteElement.setDrawString(g2d, ds);

    content = substituteElement;
    cw = content.getTextWidth(g2d, twips);
    totalFieldWidth = lw + cw + ltw;
    }

  // Draw the leading portion of the content.
  int xShift = xSoFar;
  // Integer division; the offset goes negative when content is wider than the field. Example:
  // available 1000, total 700 gives +150.
  if (alignment == PFieldAlignment.centred)
    {
    // Centre the field content.
    xShift += ( availableWidth - totalFieldWidth ) / 2;
    }
  else if (alignment == PFieldAlignment.right)
    {
    // Drawing backwards
    xShift += availableWidth - totalFieldWidth;
    }

  if (lw > 0)
    {
      // by now, we know that xShift points to the start of the leading part
    int xLeadingPart = xShift;

    // lw is leadingText's width but leadingSpacer is drawn. Right alignment shifts it by the
    // difference, e.g. lw 200 with spacer 150 gives +50.
    if ( alignment == PFieldAlignment.right ) {
      // if alignment is right then strip away trailing empty space
      xLeadingPart += lw - leadingSpacer.getTextWidth(g2d, twips);
    }

    // xSoFar and availableWidth, the field area after the sign, are passed for clipping.
    if (totalFieldWidth > availableWidth)
    {
      leadingSpacer.drawClippedText(g2d, twips, xLeadingPart, baseline,
                                      xSoFar, availableWidth);
    }
    else
    {
      leadingSpacer.drawText(g2d, twips, xLeadingPart, baseline);
    }

    // xShift should now point to the start of the content
    xShift += lw;
    }

  if (totalFieldWidth > availableWidth)
    {
    content.drawClippedText(g2d, twips, xShift, baseline, xSoFar, availableWidth);
    }
  else
    {
    content.drawText(g2d, twips, xShift, baseline);
    }

  // Finally, draw the trailing portion of the content, which starts right
  // after the content.

  int xTrailingPart = xShift + cw;
  // Uses the same substitution as the leading part: ltw comes from trailingPart, while
  // trailingSpacer is drawn.
  if (ltw > 0)
    {
    if ( alignment == PFieldAlignment.right ) {
      // if alignment is right then strip away trailing empty space
      xTrailingPart += ltw - trailingSpacer.getTextWidth(g2d, twips);
    }

    if (totalFieldWidth > availableWidth)
    {
      trailingSpacer.drawClippedText(g2d, twips, xTrailingPart, baseline,
                                       xSoFar, availableWidth);
    }
    else
    {
      trailingSpacer.drawText(g2d, twips, xTrailingPart, baseline);
    }
  }
  // Paired with beginDrawing above.
  ds.endDrawing();

  }                                                              //...draw()


/** Attach the DrawString object to all text elements of the field.
 */
void                                prepare ( final Graphics2D g2d,
                                              final DrawString ds )
  {
  // Only the main element is always present; the numeric elements are attached only if set.
  mainElement.setDrawString(g2d, ds);

  if (positiveSign != null) positiveSign.setDrawString(g2d, ds);
  if (negativeSign != null) negativeSign.setDrawString(g2d, ds);
  if (leadingSpacer != null) {
    leadingSpacer.setDrawString(g2d, ds);
  }
  if (leadingText != null) {
    leadingText.setDrawString(g2d, ds);
  }
  if (trailingSpacer != null)
    trailingSpacer.setDrawString(g2d, ds);
  if (trailingPart != null)
    trailingPart.setDrawString(g2d, ds);
  if (trailingSuffix != null)
    trailingSuffix.setDrawString(g2d, ds);
  if (suffixText != null)
    suffixText.setDrawString(g2d, ds);
  }                                                       //...prepare()

  }                                             //...class PFormattedNonStringField
