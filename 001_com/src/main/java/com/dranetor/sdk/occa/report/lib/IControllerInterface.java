/*
 * Enable switch and locale source that ControllableMixin toggles around its internal copies.
 */
package com.dranetor.sdk.occa.report.lib;

import java.util.Locale;

public interface IControllerInterface {
   void enable();

   void disable();

   boolean isEnabled();

   Locale getLocale();
}
