/*
 * Defines a base bundle and a German bundle inside the test, builds a CrystalResourcesFactory from
 * the base bundle's class name, and formats keyed messages through LocalizableMessage. The checks
 * cover an explicit locale, the product locale set on the thread when no locale is passed,
 * argument substitution in both languages, and a key the bundle lacks.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ListResourceBundle;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class LocalizableMessageTest {

    /**
     * This is the base bundle that the factory is built from; {0} and {1} are filled in order from
     * the message's extra constructor arguments, so 3 and 10 give Record 3 of 10.
     */
    public static class Messages extends ListResourceBundle {
        @Override
        protected Object[][] getContents() {
            return new Object[][] {{"Progress", "Record {0} of {1}"}, {"Done", "Finished"}};
        }
    }

    /**
     * The _de suffix is the resource bundle naming for Locale.GERMAN, which is how the German
     * calls below get these strings.
     */
    public static class Messages_de extends ListResourceBundle {
        @Override
        protected Object[][] getContents() {
            return new Object[][] {{"Progress", "Datensatz {0} von {1}"}, {"Done", "Fertig"}};
        }
    }

    @Test
    void formatsInTheRequestedLocaleWithArguments() {
        CrystalResourcesFactory factory = new CrystalResourcesFactory(Messages.class.getName());
        LocalizableMessage progress = new LocalizableMessage(factory, "Progress", 3, 10);

        assertEquals("Record 3 of 10", progress.getLocalizedMessage(Locale.ENGLISH));
        assertEquals("Datensatz 3 von 10", progress.getLocalizedMessage(Locale.GERMAN));
        assertEquals("Fertig", new LocalizableMessage(factory, "Done").getLocalizedMessage(Locale.GERMAN));

        // The product locale is saved here and restored in finally, so the German setting does not
        // carry over to later code on this thread.
        Locale before = ThreadLocaleInformation.GetProductLocale();
        ThreadLocaleInformation.SetProductLocale(Locale.GERMAN);
        try {
            // With no locale argument the message is formatted in the product locale set just
            // above, which gives the German text.
            assertEquals("Datensatz 1 von 2", new LocalizableMessage(factory, "Progress", 1, 2).getLocalizedMessage());
        } finally {
            ThreadLocaleInformation.SetProductLocale(before);
        }
        // a message the bundle lacks shows as its key
        assertEquals("Unknown", new LocalizableMessage(factory, "Unknown").getLocalizedMessage(Locale.ENGLISH));
    }
}
