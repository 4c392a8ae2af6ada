/*
 * Checks that RTFPictureObject.fromFCMObject returns for a graphic object whose image reports it
 * can be fetched as DIB but yields null data. The graphic object, its adornments and the image are
 * built from proxies. The call must finish within ten seconds.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.logging.Log4jLoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Locale;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class RTFPictureObjectTest
{
   /**
    * Answers each call with the value the function gives for the method's name. A null answer
    * becomes false, 0 or 0L for boolean, int or long return types, because a proxy that returns
    * null for a primitive return type throws NullPointerException.
    */
   @SuppressWarnings("unchecked")
   private static <T> T fake(Class<T> type, Function<String, Object> answers)
   {
      return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
         Object answer = answers.apply(method.getName());
         if (answer == null && method.getReturnType() == boolean.class)
            return false;
         if (answer == null && method.getReturnType() == int.class)
            return 0;
         if (answer == null && method.getReturnType() == long.class)
            return 0L;
         return answer;
      });
   }

   /** A bitmap whose DIB data comes back null is skipped instead of being fetched forever. */
   @Test
   void bitmapWithoutDibDataIsSkipped() throws Exception
   {
      RTFDocument doc = new RTFDocument();
      // Initialises the document with an English locale, a null second argument and the system
      // temporary directory.
      doc.initializeDocument(Locale.ENGLISH, null, System.getProperty("java.io.tmpdir"), new Log4jLoggerService());
      RTFPictureObject picture = new RTFPictureObject(new RTFPage(doc));
      // canFetchAs answers true only for ImageFormat.DIB. Every other boolean method answers false
      // and everything else answers null, including any fetch of the image data.
      ICrystalImage image = (ICrystalImage) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ICrystalImage.class},
            (proxy, method, args) -> method.getName().equals("canFetchAs") ? args[0] == ImageFormat.DIB
                  : method.getReturnType() == boolean.class ? (Object) false : null);
      // Methods whose names end in LineStyle answer LineStyle.noLine, those ending in Colour
      // answer black, and the rest fall back to the defaults above.
      IFCMAdornments adornments = fake(IFCMAdornments.class,
            name -> name.endsWith("LineStyle") ? LineStyle.noLine : name.endsWith("Colour") ? Color.BLACK : null);
      // The object sits at the origin and is 1440 by 1440 twips, one inch square, for both its
      // size and its full size.
      IFCMGraphicObject object = fake(IFCMGraphicObject.class, name -> switch (name) {
         case "getLocation" -> new TwipPoint(0, 0);
         case "getSize", "getFullSize" -> new TwipSize(1440, 1440);
         case "getAdornments" -> adornments;
         case "getImage" -> image;
         default -> null;
      });
      // The call runs in a separate thread that is abandoned after ten seconds, so a call that
      // never returns fails the test instead of hanging the run.
      assertTimeoutPreemptively(Duration.ofSeconds(10), () -> picture.fromFCMObject(object));
   }
}
