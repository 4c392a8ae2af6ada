/*
 * Three text interpretation codes, 0 to 2, with no unknown code. Each has a shared instance whose
 * public final val exposes the code directly.
 */
package com.dranetor.reports.recordcontentmodel;

public class IRCMTextInterpretationType

{
 public static final int _uninterpreted=0;
 public static final int _rtf=1;
 public static final int _html=2;

 public static final IRCMTextInterpretationType uninterpreted
  =new IRCMTextInterpretationType(_uninterpreted);
 public static final IRCMTextInterpretationType rtf
  =new IRCMTextInterpretationType(_rtf);
 public static final IRCMTextInterpretationType html
  =new IRCMTextInterpretationType(_html);

 /**
  * The code is public and final, so readers get it without an accessor, but it cannot be
  * reassigned after construction.
  */
 public final int val;

 protected IRCMTextInterpretationType(int _val)
 {
  val=_val;
 }
}
