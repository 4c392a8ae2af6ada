/*
 * Base for adornment formatters built on GraphicObjectFormatter: by default it supplies no encoded
 * bytes, reports itself as opaque, and derives its margin rectangle from its two insets and its
 * base size.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ReportElement;

/**
 * Base formatter for adornments.
 */
public abstract class AdornmentBase extends GraphicObjectFormatter
{
   AdornmentBase(
      FormatState LayoutState,
      FormatState container,
      ReportElement reportObject,
      ChangeContext changeContext)
      throws FormatException
   {
      super(LayoutState, container, reportObject, changeContext);
   }


   public byte[] getEncodedBytes()
   {
      return null;
   }


   public boolean isTransparent()
   {
      return false;
   }


   protected TwipRect getMargins()
   {
      // The rectangle starts at the negated insets and spans the base size; a trailing inset of
      // 20, a leading inset of 30 and a base size of 100 by 50 give (-20, -30, 80, 20).
      int left  = -getTrailingInset();
      int top   = -getLeadingInset();

      TwipSize contentSize = getBaseSize();

      int right  = left + contentSize.cx;
      int bottom = top + contentSize.cy;

      return new TwipRect(left, top, right, bottom);
   }
}
