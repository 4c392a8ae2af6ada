package com.dranetor.reports.common;

import java.util.Locale;

/**
 * A message that is kept as a resource key with its arguments and is only turned into text when a locale is known,
 * e.g. a progress status that is handed to a client which shows it in its own locale.
 */
public class LocalizableMessage {
  /**
   * The factory of the resource bundle that holds the message.
   */
  private final CrystalResourcesFactory factory;

  /**
   * The name of the message in the bundle.
   */
  private final String key;

  /**
   * The arguments substituted into the message; null when it takes none.
   */
  private final Object[] arguments;

  public LocalizableMessage(CrystalResourcesFactory factory, String key) {
    this(factory, key, (Object[]) null);
  }

  public LocalizableMessage(CrystalResourcesFactory factory, String key, Object... arguments) {
    this.factory = factory;
    this.key = key;
    this.arguments = arguments;
  }

  /**
   * Returns the message in the given locale with its arguments filled in; the key itself when the message cannot be
   * loaded.
   */
  public String getLocalizedMessage(Locale locale) {
    if (factory == null) {
      return key;
    }
    return factory.getLocalizedMessage(locale, key, arguments);
  }

  /**
   * Returns the message in the product locale of the current thread.
   */
  public String getLocalizedMessage() {
    Locale locale = ThreadLocaleInformation.GetProductLocale();
    return getLocalizedMessage(locale != null ? locale : Locale.getDefault());
  }
}
