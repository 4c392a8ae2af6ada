/*
 * Two word wrap codes, off as 0 and on as 1, each exposed as a shared instance with a public final
 * val.
 */
package com.dranetor.reports.recordcontentmodel;

public class IRCMWordWrapType

{
 public static final int _off=0;
 public static final int _on=1;

 public static final IRCMWordWrapType off
 =new IRCMWordWrapType(_off);
 public static final IRCMWordWrapType on
  =new IRCMWordWrapType(_on);

 public final int val;

 protected IRCMWordWrapType(int _val)
 {
  val=_val;
 }
}
