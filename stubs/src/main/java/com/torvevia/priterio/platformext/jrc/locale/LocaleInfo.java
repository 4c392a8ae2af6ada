package com.torvevia.priterio.platformext.jrc.locale;

import com.dranetor.reports.common.locale.DefaultCrystalLocale;

/**
 * Stand-in for the locale class of the viewer's native JNI library, which reads the operating
 * system's regional settings. That library is not in the tree, so this class answers with the
 * settings that DefaultCrystalLocale takes from ICU. Startup installs it only after the native
 * library has loaded.
 */
public class LocaleInfo extends DefaultCrystalLocale
{
}
