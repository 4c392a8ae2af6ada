package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.jalrolor.reports.common.JavaPrintf;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IPrintfSource;

import java.awt.Color;

class RTFUtilitiesFunctions {
    /**
     * Converts the text to RTF format
     *
     * @param printfSource source of the printf helper, or null to allocate one
     * @param textToConvert text to convert to RTF
     * @return returns the converted String
     */
    public static String convertTextToRTF(IPrintfSource printfSource, String textToConvert) {
        StringBuilder stringBuilder = new StringBuilder();

        JavaPrintf jPrintf = null;
        JavaPrintf.JavaPrintfParameters params = null;

        // With no source, a new printf helper and parameter list are created for this call only.
        if (null == printfSource) {
            // allocate a Java sprintf
            jPrintf = new JavaPrintf();
            params = new JavaPrintf.JavaPrintfParameters();
        } else {
            jPrintf = printfSource.getJavaPrintf();
            params = printfSource.getJavaPrintfParameters();
        }

        // Adds parameter slot 0, which set(0, (short) c) overwrites for each character above 255.
        params.add(0);

        for (int i = 0; i < textToConvert.length(); i++) {
            char c = textToConvert.charAt(i);
            // Printable ASCII 32..126 is copied, with backslash and braces escaped. Characters
            // below 32 match no branch and are left out.
            if (c >= 32 && c < 127) {
                // (format for single-byte characters)
                if (c == '\\' || c == '{' || c == '}') {
                    stringBuilder.append('\\');
                }
                stringBuilder.append(c);
            } else if (c == ' ') {
                // (\~ in RTF is a non-breaking space)
                stringBuilder.append("\\~");
            } else if (c >= 127 && c <= 255) {
                // (format for single-byte extended characters)
                stringBuilder.append("\\'");
                // Written as \' plus lowercase hex; for example, 0xE9 gives \'e9. Every char here
                // is at least 127, so the hex always has two digits.
                stringBuilder.append(Integer.toHexString(c));
            } else if (c > 255) {
                // (format for double-byte characters)
                params.set(0, (short) c);
                jPrintf.appendFormatted(
                        stringBuilder,
                        "\\u%i ?",
                        params);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns RTF RGB string conversion for a Color obj
     *
     * @param c a Color obj
     * @return a string
     */
    public static String rtfRGBStringFromColor(Color c) {
        // Red goes in the low byte and blue in the high byte. For example, Color(1, 2, 3) gives 1
        // + 2*256 + 3*65536 = 197121.
        int value = (c.getRed()) |
                (c.getGreen() << 8) |
                (c.getBlue() << 16);
        return Integer.toString(value);
    }
}
