package com.dranetor.threedg.chart;

import java.awt.Component;
import java.util.Locale;

/**
 * This class implements the glue layer between the ChartCanvas
 * and an external class that provides BIDI drawing support.
 */
public class BidiTextHelper {

  private LabelFormatter3 support = null;

  public BidiTextHelper(LabelFormatter3 f) {

    this.support = f;

    /*
     * If the app didn't provide support for BIDI in the form
     * of a custom LabelFormatter3, check if the EWT classes
     * are in the path, and if so, instantiate an instance of
     * the EWT BIDISupport class.
     */
    if (support == null) {

      try {

        /*
         * If the EWT classes exist,
         */

        Class.forName("oracle.ewt.util.LocaleUtils");

        /*
         * Try to load the com.dranetor.threedg.chart.BIDISupportEWT class.
         */
        Class bidiClz = Class.forName(
            "com.dranetor.threedg.pfj.BIDISupportEWT");
        // This needs a public no-argument constructor. A ClassCastException from a wrong type is
        // an Exception too, so it also lands in the catch.
        support = (LabelFormatter3)bidiClz.newInstance();
      }
      catch (Exception ex) {
        /*
         * Treat all exceptions the same.
         * This includes ClassNotFound, IllegalAccess, etc..
         * Just set the support class to null, and fail...
         */
        support = null;
      }
    }
  }

  /**
   * This method returns a String that will be drawn in the RTL style
   * if the original string contained RTL text.
   * @param comp Component the component being drawn into.
   * @param label The text that will be drawn
   * @return String the possibly mangled label string that will
   * now be drawn in the RTL style.
   */
  public String translate(Component comp, String label) {

    String rLabel = label;

    if (support != null) {
      Locale l = comp.getLocale();
      // When support is set, comp must be a ChartCanvas, or this throws ClassCastException.
      int dir = ( (ChartCanvas) comp).getTextDirection();
      rLabel = support.format(label, l, dir);
    }

    return rLabel;
  }

  public int getDirection(Component comp) {

    // 1 is returned whenever no formatter is available.
    int dir = 1;

    if (support != null) {
      Locale l = comp.getLocale();
      dir = support.getDefaultStyle(l);
    }

    return dir;
  }
}
