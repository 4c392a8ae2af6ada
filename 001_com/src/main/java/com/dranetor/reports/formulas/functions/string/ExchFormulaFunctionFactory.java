/*
 * Provides seven string formula functions that parse address strings, name event codes and format
 * byte counts, all through one function class. Its evaluate method picks the behaviour by
 * comparing its identifier with the name constants. The factory exposes a fixed definition array
 * by index, and each entry pairs a display name, an identifier and one row of the shared argument
 * table. The address functions mostly locate fields through extractSubstring. That method matches
 * case-insensitively through upperSameLength but slices the original text, so results keep their
 * original case.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class ExchFormulaFunctionFactory implements FormulaFunctionFactory {

  private ExchFormulaFunctionFactory() {}
  /**
   * Created when the class loads; the private constructor keeps this the only instance.
   */
  private static ExchFormulaFunctionFactory instance = new ExchFormulaFunctionFactory();
  public static ExchFormulaFunctionFactory getInstance() { return instance; }

  /**
   * Row 0 is shared by the three address functions taking one argument; each other row belongs to
   * exactly one function.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
    { CommonArguments.address },
    { CommonArguments.origin, CommonArguments.startString, CommonArguments.endString },
    { CommonArguments.eventNum },
    { CommonArguments.path },
    { CommonArguments.nBytes }
  };

  private static final String EXCH_GET_ID_NAME = "exchgetid";
  private static final String EXCH_GET_ORGANIZATION_NAME = "exchgetorganization";
  private static final String EXCH_GET_SITE_NAME = "exchgetsite";
  private static final String EXTRACT_STRING_NAME = "extractstring";
  private static final String EVENT_NUMBER_NAME = "eventnumber";
  private static final String EXCH_GET_PATH_NAME = "exchgetpath";
  private static final String BYTE_TO_TEXT_NAME = "bytetotext";

  /**
   * evaluate matches identifiers with ==, so a definition dispatches only when getIdentifier
   * returns the same String object passed here rather than an equal copy.
   */
  private static FormulaFunctionDefinition[] functionDefinitions = {
    new ExchFormulaFunction("ExchGetID", EXCH_GET_ID_NAME, argumentDefinitions[0]),
    new ExchFormulaFunction("ExchGetOrganization", EXCH_GET_ORGANIZATION_NAME, argumentDefinitions[0]),
    new ExchFormulaFunction("ExchGetSite", EXCH_GET_SITE_NAME, argumentDefinitions[0]),
    new ExchFormulaFunction("ExtractString", EXTRACT_STRING_NAME, argumentDefinitions[1]),
    new ExchFormulaFunction("EventNumber", EVENT_NUMBER_NAME, argumentDefinitions[2]),
    new ExchFormulaFunction("ExchGetPath", EXCH_GET_PATH_NAME, argumentDefinitions[3]),
    new ExchFormulaFunction("ByteToText", BYTE_TO_TEXT_NAME, argumentDefinitions[4])
  };

  public int getNFunctionInstances() {
    return functionDefinitions.length;
  }

  /**
   * Indexes straight into the array, so an index outside 0 to 6 throws
   * ArrayIndexOutOfBoundsException.
   */
  public FormulaFunctionDefinition getFunctionInstance(int i) {
    return functionDefinitions[i];
  }


  private static class ExchFormulaFunction extends FormulaFunctionBase {
    public ExchFormulaFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments) {
      super(name, identifier, arguments);
    }

    /**
     * Accepts any arguments and declares a string result for every function here, including
     * EventNumber and ByteToText, whose inputs are numbers.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments,FormulaEnvironment formula)
      throws FormulaFunctionCallException {
      return FormulaValueType.string;
    }

    // Function evaluation
    public FormulaValue evaluate(FormulaValueReference[] arguments,FormulaEnvironment formula)
      throws FormulaFunctionCallException {

      validate(arguments,formula);
      // The formula locale drives case-insensitive matching in extractSubstring; the branches
      // below are tried in order and the first matching identifier returns.
      Locale locale = formula.getFormulaContext().getLocale();

      // EXCH Get ID
      if( this.getIdentifier() == EXCH_GET_ID_NAME) {
        String input = ((StringValue)arguments[0].getFormulaValue()).getString();
        final String CN = "/CN=";

        // Search for "/CN="
        String cntext = extractSubstring (input, CN, null, locale);
        // A null end string makes extractSubstring return everything after the first match, so
        // cntext can still contain later /CN= parts.
        if (cntext != null) {
          // Take the last "/CN="
          String last = input;
          // Example: "/O=Org/OU=Site/CN=Recipients/CN=user" gives "Recipients/CN=user", then
          // "user", then null, so the loop returns "user", the text after the last /CN=.
          while (cntext != null) {
            last = cntext;
            cntext = extractSubstring (last, CN, null, locale);
          }
          return StringValue.fromString(last);
        }

        // We didn't find it, search for SMTP address
        String smtp = extractSubstring (input, "DDA:SMTP=", null, locale);
        // Tried only when no /CN= is present; the SMTP text runs to the end of input and is
        // decoded, while the DDA:MS= form below is returned as found.
        if (smtp != null)
          // Unescape the SMTP string address
          return StringValue.fromString(unescapeEncodedAddress(smtp));

        // Last chance - search for MS address
        String ms = extractSubstring (input, "DDA:MS=", null, locale);
        if (ms != null)
          return StringValue.fromString(ms);
        // Couldn't find anything, return blank
        return StringValue.empty;
      }

      // EXCH Get Organization
      if( this.getIdentifier() == EXCH_GET_ORGANIZATION_NAME) {
        String input = ((StringValue)arguments[0].getFormulaValue()).getString();

        // Look for "/O=[stuff]"
        String o = "/O=";
        // "/O=" cannot match "/OU=" because the third character differs; "/O=Org/OU=Site" yields
        // "Org", and with no later slash the rest of the input is returned.
        String os = extractSubstring (input, o, "/", locale);
        if (os != null)
          return StringValue.fromString(os);

        // We didn't get it, search for X500
        o = ";P=";
        // Semicolon fallback: in "C=US;P=Org;O=Site;" the text between ";P=" and the next ";" is
        // "Org".
        os = extractSubstring (input, o, ";", locale);
        if (os != null)
          return StringValue.fromString(os);

        // Couldn't find anything, return blank
        return StringValue.empty;
      }

      // EXCH Get Site
      if( this.getIdentifier() == EXCH_GET_SITE_NAME) {
        String input = ((StringValue)arguments[0].getFormulaValue()).getString();

        // Look for "/OU=[stuff]"
        String n = "/OU=";
        // For "/O=Org/OU=Site/CN=user" this yields "Site"; case is ignored when matching.
        String ns = extractSubstring (input, n, "/", locale);
        if (ns != null)
          return StringValue.fromString(ns);

        // We didn't get it, search for X500
        n = ";O=";
        // In "C=US;P=Org;O=Site;" this fallback yields "Site".
        ns = extractSubstring (input, n, ";", locale);
        if (ns != null)
          return StringValue.fromString(ns);

        // Couldn't find anything, return blank
        return StringValue.empty;
      }

      // Extract String
      if( this.getIdentifier() == EXTRACT_STRING_NAME) {

          String input = ((StringValue)arguments[0].getFormulaValue()).getString();
          String prefix = ((StringValue)arguments[1].getFormulaValue()).getString();
          String suffix = ((StringValue)arguments[2].getFormulaValue()).getString();

        // A missing prefix gives an empty string, a missing suffix returns everything after the
        // prefix, and with a non-empty prefix an empty suffix matches right after it, giving an
        // empty result.
        String ret = extractSubstring (input, prefix, suffix, locale);

        if (ret != null)
          return StringValue.fromString(ret);

        return StringValue.empty;
      }

      // Event Number
      if( this.getIdentifier() == EVENT_NUMBER_NAME) {
          int num = ((NumberValue)arguments[0].getFormulaValue()).getInt();
          // Codes absent from EVENT_NAMES, such as 5, produce "Unknown Event(5)".
          String ev = EVENT_NAMES.get(num);

          if (ev == null)
            ev = "Unknown Event(" + num + ")";
          return StringValue.fromString(ev);
      }

      // EXCH Get Path
      if( this.getIdentifier() == EXCH_GET_PATH_NAME) {

        String input = ((StringValue)arguments[0].getFormulaValue()).getString();
        // Positions come from the upper-cased copy while text is cut from the original input, so
        // matching ignores case and the result keeps it.
        String ucInput = StringUtil.toUpperCaseEng(input);
          //
          //  First check for "CN="
          //
          int startPos = ucInput.indexOf("CN=");
          if (startPos != -1) {
              int lastGood = startPos;
              int nextEntry = 0;

              // Searches again one character past each hit until indexOf fails, leaving lastGood
              // at the start of the last "CN=".
              while (nextEntry != -1) {
                  nextEntry = ucInput.indexOf ("CN=", lastGood + 1);
                  if (nextEntry != -1)
                      lastGood = nextEntry;
              }
              // A single "CN=" leaves no path before the final name, so the result is empty. For
              // "/O=Org/OU=Site/CN=Recipients/CN=user", startPos is 15 and lastGood 29, giving
              // substring(15, 28) = "CN=Recipients".
              if (lastGood == startPos)
                  return StringValue.empty;
            // -1 drops the slash in front of the last "CN="
              return StringValue.fromString(input.substring (startPos, lastGood - 1));
          }


          //
          //  Next check for an address with 'C' at front
          //

        if (ucInput.length() > 0 && ucInput.charAt(0) == 'C') {
                  // Reached only when no "CN=" exists and the input starts with C or c; a missing
                  // "P=", following ';' or later "O=" gives an empty string.
                  int startOName = ucInput.indexOf ("P=");
                  if (startOName == -1)
                      return StringValue.empty;

                  int startEndOName = ucInput.indexOf (";", startOName + 1);
                  if (startEndOName == -1)
                      return StringValue.empty;

                  int startOUName = ucInput.indexOf ("O=", startEndOName + 1);

                  // Returns the text from just after the ';' ending the P= field up to the next
                  // "O="; in "C=US;P=Org;O=Site" that span is empty.
                  if (startOUName != -1)
                      return StringValue.fromString(input.substring(startEndOName + 1, startOUName));
                  else
                      return StringValue.empty;
        }

            //
            // Last check for a "DDA:" address
            //
        int start = ucInput.indexOf ("DDA:");
            // Everything after the first "DDA:" is returned unchanged; input matching none of the
            // three forms yields the literal text below.
            if (start != -1)
              return StringValue.fromString(input.substring(start + 4));
            else
              return StringValue.fromString("UNKNOWN ADDRESS TYPE");
      }

      // Byte To Text
      if( this.getIdentifier() == BYTE_TO_TEXT_NAME) {

        // Integer division truncates: 1536 gives "1 KB", 5000000 gives "4 MB" (5000000 / 1048576),
        // and every value from 1048576 up is shown in MB.
        long input = ((NumberValue)arguments[0].getFormulaValue()).getLong();
        String inStr="";
        long in2 = input;
        String suffix;
        // The sign is dropped, so -2048 prints "2 KB"; Math.abs(Long.MIN_VALUE) stays negative, so
        // that value falls into the bytes case with its minus sign.
        if (input < 0) {
            in2 = Math.abs(input);
        }

        // Now do the suffix determination and use it to get the value
        if (in2 < 1024)
            suffix = in2 + " bytes";
        else if ((1024 <= in2) && (in2 < 1048576))
            suffix = in2 / 1024 + " KB";
        else
            suffix = in2 / (1048575 + 1) + " MB";

        return StringValue.fromString(suffix);
      }

      // Reached only when the identifier matches none of the seven constants.
      return null;
    }

    /**
     * Returns the part of origin after the first case-insensitive match of startString and before
     * the next match of endString. It returns null when origin is empty or startString is absent.
     * A null endString, or an end string that is not found, takes the rest of origin.
     */
    private String extractSubstring (String origin, String startString, String endString, Locale locale) {
        // Returned String
        String ret = null;

        // Lengths, and other values we might need later
        int prefixLen = startString.length();
        // Start of the prefix match, start of the suffix match and end index of the result; -1
        // means not found.
        int startPrepend = -1;
        int startOppend = -1;
        int endPrepend = -1;

        // Empty string - Return blank
        if (origin.length() == 0)
            return ret;

        // These are locale aware, and keep the length of their input
        String originUc = upperSameLength(origin, locale);
        // prefixLen, taken from startString, stays valid against originUc because upperSameLength
        // keeps every length unchanged.
        String prefixUc = upperSameLength(startString, locale);

        // Prefix
        startPrepend = originUc.indexOf (prefixUc);

        if (endString != null) {
            String postfixUc = upperSameLength(endString, locale);

            // Suffix
            if (startPrepend != -1) {
                // The suffix search begins after the prefix. With an empty prefix and a suffix at
                // index 0, the end index is forced to 1, so "/a" with "" and "/" returns "/".
                startOppend = originUc.indexOf (postfixUc, startPrepend + prefixLen);

                // Substring
                if (startOppend != -1) {
                    // Example: origin "/O=Acme/OU=S", start "/O=", end "/": prefix at 0, suffix at
                    // 7, end index 7, result "Acme".
                    endPrepend = (startOppend == 0 ? 1 : startOppend);
                    if (endPrepend < startPrepend + prefixLen)
                        endPrepend = startPrepend + prefixLen + 1;
                    ret = origin.substring (startPrepend + prefixLen, endPrepend);
                } else
                    ret = origin.substring (startPrepend + prefixLen);
            }
        } else {
            // Without an end string a missing prefix gives null, and an empty prefix matches at 0
            // and returns the whole origin.
            if (startPrepend == -1)
                return ret;
            ret = origin.substring (startPrepend + prefixLen);
        }
        return ret;
    }

    // Upper-cases each character with the locale, keeping any character whose upper-case form
    // has a different length, so indexes stay aligned with the input.
    private static String upperSameLength(String s, Locale locale) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            String c = s.substring(i, i + 1);
            String u = c.toUpperCase(locale);
            sb.append(u.length() == 1 ? u : c);
        }
        return sb.toString();
    }

    // Unescape an encoded address: "(a", "(b", "(p", "(u", "(l" and "(r"
    // become '@', '!', '%', '_', '(' and ')', the following character is skipped.
    private String unescapeEncodedAddress(String escaped)
    {
        // State 0 copies characters, state 2 reads the code letter after '(', and state 1 drops
        // one character; "user(a)host" becomes "user@host", with the ')' dropped.
        StringBuilder ret = new StringBuilder();
        int state = 0;
        for (int i = 0; i < escaped.length(); i++) {
            switch (state) {
            case 0:
                if (escaped.charAt(i) == '(') {
                    state = 2;
                    continue;
                }
                else {
                    ret.append(escaped.charAt(i));
                }
                break;
            case 1:
                if (escaped.charAt(i) == ')') {
                }
                state = 0;
                break;
            case 2:
                switch (escaped.charAt(i)) {
                case ')':
                case '(':
                    // "((" or "()" emit nothing: state becomes 1 and the decrement below returns
                    // it to 0, so no following character is skipped.
                    state = 1;
                    break;
                case 'a':
                    ret.append('@');
                    break;
                case 'b':
                    ret.append('!');
                    break;
                case 'p':
                    ret.append('%');
                    break;
                case 'u':
                    ret.append('_');
                    break;
                case 'l':
                    ret.append('(');
                    break;
                case 'r':
                    ret.append(')');
                    break;
                }
                // After any other code character, state goes from 2 to 1 so the next character is
                // dropped; an unknown code letter emits nothing but still causes that skip.
                state--;
                break;
            }
        }
        return ret.toString();
    }

    // Event Names
    private static final Map<Integer,String> EVENT_NAMES = new HashMap<Integer,String>();
    static {
      // Filled once when the class loads and only read afterward by evaluate.
      EVENT_NAMES.put(new Integer(0),"Message Received");
      EVENT_NAMES.put(new Integer(2),"Report Transfer In");
      EVENT_NAMES.put(new Integer(4),"Message Submission");
      EVENT_NAMES.put(new Integer(7),"Message Transfer Out");
      EVENT_NAMES.put(new Integer(8),"Report Transfer Out");
      EVENT_NAMES.put(new Integer(9),"Message Delivered");
      EVENT_NAMES.put(new Integer(10),"Report Delivered");
      EVENT_NAMES.put(new Integer(26),"Distribution List Expansion");
      EVENT_NAMES.put(new Integer(28),"Message Redirected");
      EVENT_NAMES.put(new Integer(29),"Message Re-routed");
      EVENT_NAMES.put(new Integer(33),"Report Absorption");
      EVENT_NAMES.put(new Integer(34),"Report Generation");
      EVENT_NAMES.put(new Integer(43),"Unroutable Report Discarded");
      EVENT_NAMES.put(new Integer(1000),"Local Delivery");
      EVENT_NAMES.put(new Integer(1001),"Backbone Transfer In");
      EVENT_NAMES.put(new Integer(1002),"BackboneTransfer Out");
      EVENT_NAMES.put(new Integer(1003),"Gateway Transfer Out");
      EVENT_NAMES.put(new Integer(1004),"Gateway Transfer In");
      EVENT_NAMES.put(new Integer(1005),"Gateway Report Transfer In");
      EVENT_NAMES.put(new Integer(1006),"Gateway Report Transfer Out");
      EVENT_NAMES.put(new Integer(1007),"Gateway Report Generation");
      EVENT_NAMES.put(new Integer(2000),"User-Defined Event");
    }
  } // End Exch Inner Class
} // End Exch Factory
