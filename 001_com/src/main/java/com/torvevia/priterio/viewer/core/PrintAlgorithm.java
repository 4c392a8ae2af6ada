package com.torvevia.priterio.viewer.core;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

/**
 * Works out the scale and origin for printing a report page onto a target page. All sizes are in
 * twips.
 */
public class PrintAlgorithm
{
  // Conversion factor value
  private static final double unitScale = 1.00f;
  private static final double zeroScale = 0.0f;
  private static final double halfScale = 0.5f;

  // conversion factor
  private static final int twipsPerCentimeter = 567;

  // biggest difference to automatically fit to one page
  private static final int scalingTolerance = twipsPerCentimeter / 10; // 1mm

  public static class PrintLayoutInfo
  {
    public double scalingFactor = unitScale;    // scale the flat report content
    public Point twipOrigin = new Point();

    void reset()
    {
    scalingFactor = unitScale;
    twipOrigin.setLocation( 0, 0 );
    }
  }

  public static class PrintLayoutOption
  {
    public static final int CSPRINTSCALING_INVALIDVALUE = 0;
    public static final int CSPRINTSCALING_NOSCALE      = 1;    // No scaling
    public static final int CSPRINTSCALING_SCALE        = 2;    // scale to fit
    public static final int CSPRINTSCALING_NOEXPAND     = 3;    // scale to fit but no expand

    // scaling mode
    public int scaling = CSPRINTSCALING_INVALIDVALUE;

    // centre the report
    public boolean center = true;
  }

  /**
   * Resets result, then fills in the scale and the twip origin. Returns true when the page was
   * scaled or moved to respect the target margins. An INVALIDVALUE scaling mode in options is
   * replaced in place with a chosen mode.
   */
  public static boolean CSCalculatePrintLayoutInfo( Dimension targetPageDimension,
                                                    Insets targetPageMargins,
                                                    Dimension documentPageDimension,
                                                    Insets documentPageMargins,
                                                    PrintLayoutOption options,
                                                    PrintLayoutInfo result )
  {
    boolean bAdjustedToMargin = false;
    boolean bNeedScaling = false;

    //reset our return value first
    result.reset();

    Insets documentPadding = null;
    Insets targetPadding = null;

    if( options.scaling == PrintLayoutOption.CSPRINTSCALING_INVALIDVALUE )
    {
      chooseScalingMode(documentPageDimension, targetPageDimension, options);
    }

    // determine if we need to scale the document to fit the target media
    bNeedScaling = needsScaling(options, documentPageDimension, targetPageDimension);

    // one-pass page scale detection
    if( bNeedScaling )
    {
      result.scalingFactor = Twip.calcScalingFactor(targetPageDimension,
                                                    documentPageDimension);
    }

    // one-pass centring, accounting for possible scaling
    if ( options.center )
    {
      // The clone keeps the centring step from changing the caller's dimension. fitOriginToMargins
      // also works on its own copy.
      Dimension scaledDoc = (Dimension) documentPageDimension.clone();
      scaledDoc.width = (int)( scaledDoc.width * result.scalingFactor );
      scaledDoc.height = (int)( scaledDoc.height * result.scalingFactor );

      // calc steps    
      result.twipOrigin.x += ( targetPageDimension.width - scaledDoc.width ) / 2;
      result.twipOrigin.y += ( targetPageDimension.height - scaledDoc.height ) / 2;
      result.twipOrigin.x /= result.scalingFactor;
      result.twipOrigin.y /= result.scalingFactor;
    }

    // calculate target padding
    targetPadding = (Insets) documentPageMargins.clone();

    // add the offsets on
    targetPadding.left += result.twipOrigin.x;
    targetPadding.right += result.twipOrigin.x;
    targetPadding.top += result.twipOrigin.y;
    targetPadding.bottom += result.twipOrigin.y;

    // scale the padding to new size
    targetPadding = scaleInsets( targetPadding,
                                 result.scalingFactor );

    // set document padding to default padding
    documentPadding = (Insets) targetPadding.clone();

    // update document padding within the bounds of the printing area of the page
    documentPadding.left = Math.max( targetPadding.left, targetPageMargins.left );
    documentPadding.right = Math.max( targetPadding.right, targetPageMargins.right );
    documentPadding.top = Math.max( targetPadding.top, targetPageMargins.top );
    documentPadding.bottom = Math.max( targetPadding.bottom, targetPageMargins.bottom );

    // if one of the edges extends beyond the limits of the printable area
    // adjust the offsets
    if(!documentPadding.equals( targetPadding ))
    {
      bAdjustedToMargin = fitOriginToMargins( targetPageDimension,
                                              targetPageMargins,
                                              documentPageDimension,
                                              documentPageMargins,
                                              documentPadding,
                                              result );
    }

    // Recalculate target padding
    result.twipOrigin.x = (int)( documentPadding.left / result.scalingFactor );
    result.twipOrigin.y = (int)( documentPadding.top / result.scalingFactor );

    // create the right hint flags
    return bNeedScaling || bAdjustedToMargin;
  }

  /**
   * Pages within the tolerance on both axes print unscaled; any larger difference scales to fit.
   */
  private static void chooseScalingMode( Dimension srcSize, Dimension dstSize, PrintLayoutOption options )
  {
    // select heuristic
    if(( Math.abs( srcSize.width - dstSize.width ) <= scalingTolerance )
    && ( Math.abs( srcSize.height - dstSize.height ) <= scalingTolerance ))
      options.scaling = PrintLayoutOption.CSPRINTSCALING_NOSCALE;
    else
      options.scaling = PrintLayoutOption.CSPRINTSCALING_SCALE;
  }

  /**
   * A near match in size always skips scaling, whatever the mode. NOEXPAND scales only to shrink.
   */
  private static boolean needsScaling( PrintLayoutOption options, Dimension documentSize, Dimension targetSize )
  {
    boolean result = false;

    // are we close enough to not need scaling
    if(( Math.abs( documentSize.width - targetSize.width ) <= scalingTolerance )
    && ( Math.abs( documentSize.height - targetSize.height ) <= scalingTolerance ))
      return result;

    // selected by the specified scaling option
    switch ( options.scaling )
    {
      case PrintLayoutOption.CSPRINTSCALING_SCALE:
        result = true;
        break;
      case PrintLayoutOption.CSPRINTSCALING_NOEXPAND:
        result = ( documentSize.width > targetSize.width )
        ||       ( documentSize.height > targetSize.height );
        break;
      case PrintLayoutOption.CSPRINTSCALING_NOSCALE:
        result = false;
        break;
      // Reached for INVALIDVALUE or an unknown mode: scales whenever the sizes differ at all.
      default:
        result = !documentSize.equals( targetSize );
        break;
    }

    return result;
  }

  /******************************************************************************
  *
  * Scales an insets by a factor.
  *
  ******************************************************************************/
  private static Insets scaleInsets( Insets insets, double scalingFactor )
  {
    return new Insets( (int)( insets.top * scalingFactor ),
                        (int)( insets.left * scalingFactor ),
                        (int)( insets.bottom * scalingFactor ),
                        (int)( insets.right * scalingFactor ) );
  }

  /******************************************************************************
  *
  * Scales a dimension by a factor.
  *
  ******************************************************************************/
  private static Dimension scaleDimension( Dimension dimension,
                                           double scalingFactor )
  {
    return new Dimension( (int)( dimension.width * scalingFactor ),
                          (int)( dimension.height * scalingFactor ) );
  }

  /******************************************************************************
  *
  * Makes necessary adjustments to the X and Y offsets to fit the document
  * inside the printing area of the target medium.
  *
  ******************************************************************************/
  private static boolean fitOriginToMargins
  (
    Dimension targetPageDimension,
    Insets targetPageMargins,
    Dimension documentPageDimension,
    Insets documentPageMargins,
    Insets adjustedPageMargins,
    PrintLayoutInfo result
  )
  {
    boolean isResultAdjusted = false;
    // Steps:
    // (1) Scale the document page by the factor computed previously
    // (2) If the printable area of the document is larger than the printable
    //     area of the target page, recalculate the scaling factor
    // (3) Position the document on the target page according to the ratio of
    //     its own margins, kept inside the margins of the target page
    Point offset = result.twipOrigin;

    // (1) Note that this scales a copy of the caller's document dimension.
    double scalingFactor = result.scalingFactor;
    Dimension docScaledDim = scaleDimension(documentPageDimension, scalingFactor);
    Insets docMargScaledInsets = scaleInsets( documentPageMargins, result.scalingFactor );

    // Printable area of both pages
    Dimension target = new Dimension();
    Dimension document = new Dimension();
    target.width = targetPageDimension.width - targetPageMargins.left - targetPageMargins.right;
    target.height = targetPageDimension.height - targetPageMargins.top - targetPageMargins.bottom;
    document.width = docScaledDim.width - docMargScaledInsets.left - docMargScaledInsets.right;
    document.height = docScaledDim.height - docMargScaledInsets.top - docMargScaledInsets.bottom;
    if (document.width > target.width || document.height > target.height)
    {
      // (2) The document does not fit on the target page. We revert to the
      //     unscaled printable area and recalculate the scaling factor
      isResultAdjusted = true;
      // The printable area is unscaled with the old factor, and the factor is recomputed so that
      // it fits the target's printable area.
      document = scaleDimension(document, 1.0 / result.scalingFactor);
      result.scalingFactor = Twip.calcScalingFactor(target, document);
      document = scaleDimension(document, result.scalingFactor);
    }
    // (3) Space left over inside the printable area of the target page
    double leftover = target.width - document.width;
    double topover = target.height - document.height;

    // Relative position given by the document's own margins, centred if
    // it has none
    double tx = 0.5;
    if (documentPageMargins.left + documentPageMargins.right != 0)
    {
      // The document's own left:right margin ratio sets where the content sits, so margins of 100
      // and 300 give 0.25.
      tx = (double) documentPageMargins.left / (documentPageMargins.left + documentPageMargins.right);
    }
    double ty = 0.5;
    if (documentPageMargins.top + documentPageMargins.bottom != 0)
    {
      ty = (double) documentPageMargins.top / (documentPageMargins.top + documentPageMargins.bottom);
    }
    // From now on, we deal with the whole target page area
    double pageLeftover = targetPageDimension.width - document.width;
    double pageTopover = targetPageDimension.height - document.height;
    double min_tx = 0.0;
    double max_tx = 1.0;
    double min_ty = 0.0;
    double max_ty = 1.0;
    // keep the document inside the margins of the target page
    min_tx = targetPageMargins.left / pageLeftover;
    max_tx = (targetPageMargins.left + leftover) / pageLeftover;
    min_ty = targetPageMargins.top / pageTopover;
    max_ty = (targetPageMargins.top + topover) / pageTopover;
    if (tx < min_tx)
      tx = min_tx;
    else if (max_tx < tx)
      tx = max_tx;
    if (ty < min_ty)
      ty = min_ty;
    else if (max_ty < ty)
      ty = max_ty;
    adjustedPageMargins.left = (int) (pageLeftover * tx);
    adjustedPageMargins.right = (int) (pageLeftover - adjustedPageMargins.left);
    adjustedPageMargins.top = (int) (pageTopover * ty);
    adjustedPageMargins.bottom = (int) (pageTopover - adjustedPageMargins.top);
    offset.x = adjustedPageMargins.left;
    offset.y = adjustedPageMargins.top;
    return isResultAdjusted;
  }
}
