/*
 * Read-only accessors describing how a string is laid out. They cover wrap mode, indents, line and
 * character spacing, the line limit, text interpretation and reading order, returned as ints or
 * enum types.
 */
package com.dranetor.reports.recordcontentmodel;

import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.LineSpacingType;

public abstract interface IRCMStringProperties
{
 public abstract IRCMWordWrapType wordWrap();

 public abstract int firstLineIndent();
 public abstract int leftIndent();
 public abstract int rightIndent();
 public abstract int lineSpacing();
 public abstract LineSpacingType lineSpacingType();

 public abstract int characterSpacing();

 public abstract int maxNLines();

 public abstract IRCMTextInterpretationType textInterpretation();

 public abstract ReadingOrderType readingOrder();
}
