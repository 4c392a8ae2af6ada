package com.dranetor.reports.common;

import java.util.Locale;

/**
 * Each thread has its own product and viewing locales. The values persist on reused pooled threads
 * until they are set again.
 */
public class ThreadLocaleInformation {

  private static final ThreadLocal<LocaleInformation> LOCALES = new ThreadLocal<LocaleInformation>() {

    @Override
    protected LocaleInformation initialValue() {
      // Each thread takes a snapshot of the JVM default locale on its first access. Later changes
      // to the default do not reach that thread.
      return new LocaleInformation();
    }
  };

  public static Locale GetPreferredViewingLocale() {
    LocaleInformation retVal = LOCALES.get();
    return retVal.preferredViewingLocale;
  }

  public static void SetPreferredViewingLocale(Locale locale) {
    LocaleInformation retVal = LOCALES.get();
    retVal.preferredViewingLocale = locale;
    LOCALES.set(retVal);
  }

  /**
   * Return the locale.
   * <p>
   * This method may provide a global default locale if the information wasn't provided.
   * @return the locale object.
   */
  public static Locale GetProductLocale() {
    LocaleInformation retVal = LOCALES.get();
    return retVal.productLocale;
  }

  /**
   * Sets the locale.
   * @param locale the locale object; setting this and the preferred viewing locale with same data, but using a diffent
   * instance will cause {@link #GetProductLocale()} and {@link #GetPreferredViewingLocale()} methods to return different
   * instances.
   */
  public static void SetProductLocale(Locale locale) {
    LocaleInformation retVal = LOCALES.get();
    // Null is accepted here. CrystalResourcesFactory.getInstance() calls getLanguage on this
    // value.
    retVal.productLocale = locale;
    LOCALES.set(retVal);
  }

  /**
   * Internal POJO to hold the various locales.
   */
  private static final class LocaleInformation {
    public Locale preferredViewingLocale = Locale.getDefault();

    public Locale productLocale = Locale.getDefault();
  }
}
