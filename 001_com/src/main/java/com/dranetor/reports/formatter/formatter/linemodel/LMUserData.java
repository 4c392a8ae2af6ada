/*
 * Holds the data gathered for one object while modelling lines: the content-model object in
 * several typed views, its bounds, background, alignment, tab stops and text, plus state flags.
 * The fields are public and mutable, and the class has no logic. backgroundColour starts as
 * ColourValue.noColour and alignment as defaultAligned. tabStops is final, so the list can be
 * filled but not replaced.
 */
package com.dranetor.reports.formatter.formatter.linemodel;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextualObject;
import com.priterio.sdk.enums.AlignmentType;

import java.util.ArrayList;

import javax.swing.text.TabStop;

public class LMUserData
{
   public IFCMObjectInfo objectInfo = null;
   public IFCMTextLine textLine = null;
   public IFCMFieldObject fieldObject = null;
   public IFCMGraphicObject graphicObject = null;
   public IFCMTextualObject textObject = null;

   public TwipRect bounds = null;
   public ColourValue backgroundColour = ColourValue.noColour;
   public boolean special = false;
   public boolean suppressed = false;
   public boolean useDefaultHeight = false;
   public boolean emptyString = false;

   public AlignmentType alignment = AlignmentType.defaultAligned;
   public final ArrayList<TabStop> tabStops = new ArrayList<TabStop>();
   public String text = null;
   public boolean continuation = false;
}
