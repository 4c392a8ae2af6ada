package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.HashMap;
import java.util.Map;

class ExchangeFunctionSet implements FormulaFunctionProvider
{
    private static ExchangeFunctionSet s_nstance = new ExchangeFunctionSet();


    // These are the arguments for the 7 exchange group functions. Note that ExchGetID, ExchGetOrganization, and ExchGetSite all use the exact same
    // argument definitions.


    private static final FormulaFunctionArgumentDefinition[][] argumentSets = {
        {                               // ExchGetID, ExchGetOrganization, and ExchGetSite have one argument
            FormulaFunctionArguments.addressArgument
        },
        {                               // Extract string arguments
            FormulaFunctionArguments.originArgument,
            FormulaFunctionArguments.startStringArgument,
            FormulaFunctionArguments.endStringArgument
        },
        {                               // Event ID has only one argument
            FormulaFunctionArguments.eventNumArgument
        },
        {                               // ExchGetPath has only one argument
            FormulaFunctionArguments.pathArgument
        },
        {                               // ByteToText has only one argument
            FormulaFunctionArguments.byteArgument
        }
    };


    private static final String exchGetIdName = "exchgetid";
    private static final String exchGetOrganizationName = "exchgetorganization";
    private static final String exchGetSiteName = "exchgetsite";
    private static final String extractStringName = "extractstring";
    private static final String eventNumberName = "eventnumber";
    private static final String exchGetPathName = "exchgetpath";
    private static final String byteToTextName = "bytetotext";

    /**
     * Each definition's identifier is one of the name constants above, which evaluate uses to pick
     * the branch to run. The first three entries share argumentSets[0].
     */
    private static FormulaFunctionDefinition[] definitions = {
        new ExchangeFunction("ExchGetID", exchGetIdName, argumentSets[0]),
        new ExchangeFunction("ExchGetOrganization", exchGetOrganizationName, argumentSets[0]),
        new ExchangeFunction("ExchGetSite", exchGetSiteName, argumentSets[0]),
        new ExchangeFunction("ExtractString", extractStringName, argumentSets[1]),
        new ExchangeFunction("EventNumber", eventNumberName, argumentSets[2]),
        new ExchangeFunction("ExchGetPath", exchGetPathName, argumentSets[3]),
        new ExchangeFunction("ByteToText", byteToTextName, argumentSets[4])
    };


    private ExchangeFunctionSet()
    {
    }


    public static ExchangeFunctionSet getInstance()
    {
        return s_nstance;
    }


    public FormulaFunctionDefinition getFunction(int i)
    {
        return definitions[i];
    }

    public int getFunctionCount()
    {
        return definitions.length;
    }

    private static class ExchangeFunction extends BaseFormulaFunction
    {
        /**
         * Only the listed numbers have names. Any other number produces an "Unknown Event(n)"
         * string.
         */
        final static Map eventNames = new HashMap();

        // Maps event numbers to the names returned by EventNumber
        static {
            eventNames.put(new Integer(0), "Message Received");
            eventNames.put(new Integer(2), "Report Transfer In");
            eventNames.put(new Integer(4), "Message Submission");
            eventNames.put(new Integer(7), "Message Transfer Out");
            eventNames.put(new Integer(8), "Report Transfer Out");
            eventNames.put(new Integer(9), "Message Delivered");
            eventNames.put(new Integer(10), "Report Delivered");
            eventNames.put(new Integer(26), "Distribution List Expansion");
            eventNames.put(new Integer(28), "Message Redirected");
            eventNames.put(new Integer(29), "Message Re-routed");
            eventNames.put(new Integer(33), "Report Absorption");
            eventNames.put(new Integer(34), "Report Generation");
            eventNames.put(new Integer(43), "Unroutable Report Discarded");
            eventNames.put(new Integer(1000), "Local Delivery");
            eventNames.put(new Integer(1001), "Backbone Transfer In");
            eventNames.put(new Integer(1002), "BackboneTransfer Out");
            eventNames.put(new Integer(1003), "Gateway Transfer Out");
            eventNames.put(new Integer(1004), "Gateway Transfer In");
            eventNames.put(new Integer(1005), "Gateway Report Transfer In");
            eventNames.put(new Integer(1006), "Gateway Report Transfer Out");
            eventNames.put(new Integer(1007), "Gateway Report Generation");
            eventNames.put(new Integer(2000), "User-Defined Event");
        }

        public ExchangeFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
        {
            super(name, identifier, arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            return FormulaValueType.string;
        }

        /**
         * Each named function has its own branch. validate never rejects anything, and the final
         * null is reached only when the identifier matches none of the seven names.
         */
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Call validate for consistency. Nothing will actually be done in it.
            validate(arguments, environment);

            String address = null;
            String cnPart = null;

            // Do ExchGetID
            if (getIdentifier() == exchGetIdName) {
                String searchBy = null;

                // We scan for X400 addresses differently than for SMTP addresses.
                address = ((StringValue) arguments[0].getFormulaValue()).getString();

                // Check for subsequent Common Names. If we find any, then we extract the last one.
                searchBy = "/CN=";
                // With no end delimiter, findBetween returns everything after the first "/CN=", or
                // null if it is absent or the address is empty.
                cnPart = findBetween(address, searchBy, null);

                if (cnPart != null) {
                    // This address has a Common Name portion - extract it.

                    do {

                        // The loop keeps cutting after the next "/CN=" until none is left, leaving
                        // the last common name. For example,
                        // "/O=Org/OU=Site/CN=Recipients/CN=user" yields "Recipients/CN=user" and
                        // then "user".
                        address = cnPart;
                        cnPart = findBetween(address, searchBy, null);
                    } while (cnPart != null);

                    return StringValue.fromString(address);
                }

                // No common name found so process according to whether this is an SMTP or MAPI recipient
                searchBy = "DDA:SMTP=";
                // An SMTP address is everything after "DDA:SMTP=", decoded. A "DDA:MS=" address is
                // returned as found, without decoding.
                cnPart = findBetween(address, searchBy, null);
                if (cnPart != null) {
                    // This is an SMTP recipient.
                    cnPart = decodeSpecialChars(cnPart);
                }
                else {

                    searchBy = "DDA:MS=";
                    cnPart = findBetween(address, searchBy, null);

                    if (cnPart == null) {
                        // Not found so return empty string
                        return StringValue.empty;
                    }
                }
                return StringValue.fromString(cnPart);
            }

            // Do ExchOrganization
            if (getIdentifier() == exchGetOrganizationName) {
                String searchBy = null;

                // Determine if this is a MAPI address or an Internet address.
                // cnPart will be used as a temporary variable holding Organization or Site for
                // either type of address.

                address = ((StringValue) arguments[0].getFormulaValue()).getString();

                // search first for a MAPI type.
                searchBy = "/O=";
                // "/O=" cannot match inside "/OU=", because the third character differs. The value
                // runs up to the next "/", or to the end if there is none.
                cnPart = findBetween(address, searchBy, "/");
                if (cnPart == null) {

                    //  If it is an SMTP address, we search for a semicolon (";") after the "P=" value.
                    searchBy = ";P=";
                    // If neither the MAPI nor the SMTP form is present, the result is empty, not
                    // null.
                    cnPart = findBetween(address, searchBy, ";");
                    if (cnPart == null) {

                        // Not found so return empty string
                        return StringValue.empty;
                    }
                }
                return StringValue.fromString(cnPart);
            }

            // Do ExchGetSite
            if (getIdentifier() == exchGetSiteName) {
                String searchBy = null;

                address = ((StringValue) arguments[0].getFormulaValue()).getString();

                // search first for a MAPI type.
                searchBy = "/OU=";
                // For the site, the value comes from "/OU=" in the MAPI form and from ";O=" in the
                // SMTP form. The organization uses "/O=" and ";P=" instead.
                cnPart = findBetween(address, searchBy, "/");
                if (cnPart == null) {

                    //  If it is an SMTP address, we search for a semicolon (";") after the "O=" value.
                    searchBy = ";O=";
                    cnPart = findBetween(address, searchBy, ";");
                    if (cnPart == null) {

                        // Not found so return empty string
                        return StringValue.empty;
                    }
                }
                return StringValue.fromString(cnPart);
            }

            // Do ExtractStrings
            if (getIdentifier() == extractStringName) {
                String input;

                String start;
                String end;
		        String result;

                input = ((StringValue) arguments[0].getFormulaValue()).getString(); // original string
                start = ((StringValue) arguments[1].getFormulaValue()).getString(); // beginning string
                end = ((StringValue) arguments[2].getFormulaValue()).getString(); // ending string

                // Get the value in between. If nothing is found, we just return the empty string.
                result = findBetween(input, start, end);
                // The delimiters match regardless of case. A missing start delimiter gives an
                // empty result, and a missing end delimiter gives everything after the start.
                return (result == null) ? StringValue.empty : StringValue.fromString(result);
            }

            // Do EventNumber
            if (getIdentifier() == eventNumberName) {
                String eventNumAsString;
                int eventNumAsInt;

                eventNumAsString = null; // event number as a string
                eventNumAsInt = ((NumberValue) arguments[0].getFormulaValue()).getInt(); // event number int

                // Get the value for the key
                eventNumAsString = (String) eventNames.get(new Integer(eventNumAsInt));

                // An unmapped number such as 5 becomes "Unknown Event(5)".
                if (eventNumAsString == null) { // Handle Unknown Events
                    StringBuffer unknownEvent = new StringBuffer();
                    unknownEvent.append("Unknown Event(");
                    unknownEvent.append(eventNumAsInt);
                    unknownEvent.append(")");
                    eventNumAsString = unknownEvent.toString();
		        }

                return StringValue.fromString(eventNumAsString);
            }

            // Do ExchGetPath
            if (getIdentifier() == exchGetPathName) {
                String workAddress;

                // Get address part.
                address = ((StringValue) arguments[0].getFormulaValue()).getString();

                // We will use a version entirely in upper case throughout this function.
                workAddress = upperSameLength(address);

                // Either there is a "CN=" in the string somewhere, or the string starts with "C" and
                // has a "P=" and "O=" subfield, or there is a "DDA:". First, check for a MAPI type address.

                // Find the first occurance.
                int pos1 = workAddress.indexOf("CN=");

                // Found a MAPI address. Now the caller wants the CN= portion.
                if (pos1 != -1) {

                    // position information
                    int qlen, pos2 = 0;

                    // find the last occurance.
                    qlen = pos1;
                    // The search restarts one character past each hit, so qlen ends at the last
                    // "CN=".
                    while (pos2 != -1) {
                        pos2 = workAddress.indexOf("CN=", qlen + 1);
                        if (pos2 != -1) {
                            qlen = pos2;
                        }
                    }

                    // Did we find a later "CN="?
                    if (qlen != pos1) {
                        // Returns the text from the first "CN=" up to the character just before
                        // the last one. In "/O=Org/OU=Site/CN=Recipients/CN=user" the first CN= is
                        // at 15 and the last at 29, so this returns "CN=Recipients". A single
                        // "CN=" gives an empty result.
                        return StringValue.fromString(address.substring(pos1, qlen - 1));
                    }
                    else {
                        return StringValue.empty;
                    }
                }

                // Check whether the first letter is a "C".

                if ((workAddress.length() > 0) && workAddress.charAt(0) == 'C') {

                    // So, find the "O=" and "P=" portions.
                    int pPos = workAddress.indexOf("P=");
                    // The result is the text between the first ";" after "P=" and the next "O=";
                    // if any of the three is missing, it is empty.
                    if (pPos == -1) {
                        return StringValue.empty;
                    }
                    int pos2 = workAddress.indexOf(";", pPos + 1);

                    if (pos2 == -1) {
                        return StringValue.empty;
                    }
                    int pos3 = workAddress.indexOf("O=", pos2 + 1);

                    // found
                    if (pos3 != -1) {
                        return StringValue.fromString(address.substring(pos2 + 1, pos3));
                    }
                    return StringValue.empty;
                }

                // Neither of the two. Look for "DDA:"
                int pos4 = workAddress.indexOf("DDA:");
                if (pos4 != -1) {
                    // 4 is the length of "DDA:", so the result is everything after it.
                    return StringValue.fromString(address.substring(pos4 + 4));
                }
                // This fixed text, not an empty string, marks an address that fits none of the
                // three forms.
                return StringValue.fromString("UNKNOWN ADDRESS TYPE");
            }

            // Do ByteToText
            if (getIdentifier() == byteToTextName) {
                String workString = null;
                long bytesAsLong = ((NumberValue) arguments[0].getFormulaValue()).getLong();

                // Math.abs leaves Long.MIN_VALUE negative, so that one input lands in the bytes
                // branch with its minus sign.
                if (bytesAsLong < 0) {
                    bytesAsLong = Math.abs(bytesAsLong);
                }

                // Integer division truncates: 1536 gives "1 KB" and 5,000,000 gives "4 MB". There
                // is no unit above MB.
                if (bytesAsLong < 1024) {
                    workString = bytesAsLong + " bytes";
                }
                else if (1024 <= bytesAsLong && bytesAsLong < 1048576) {
                    long value1 = bytesAsLong / 1024;
                    workString = value1 + " KB";
                }
                else {
                    long value2 = bytesAsLong / 1048576;
                    workString = value2 + " MB";
                }

                return StringValue.fromString(workString);
            }

            // Should Never happen.
            return null;
        }

        // Find a substring in a certain portion of another string. delimiter2 may be null, in which case, we want the rest of the string.

        // If delimiter1 is not found, then we return null. If delimiter2 is not found, we return everything after delimiter1.

        private String findBetween(String original, String delimiter1, String delimiter2)
        {
            // Looking for the String between initalDelimiter1 and finaldelimiter2

            int initialDelimiter1Pos;
            // delimiter1 must not be null; delimiter2 may be null, meaning "to the end of the
            // string".
            final int initialDelimiter1Length = delimiter1.length();
            int temp;
            String result = null;

            // Nothing to work with, return null
            if (original.length() == 0) {
                // An empty original always gives null, whatever the delimiters.
                return result;
            }

            // Uppercase the string and search for the initial delimiter
            // Start at the beginning
            String capOriginal = upperSameLength(original);
            // Positions found in the uppercased copy index the original, so uppercasing must keep
            // the length. The returned text keeps its original case.
            initialDelimiter1Pos = capOriginal.indexOf(upperSameLength(delimiter1));

            if (delimiter2 != null) {

                // We were given two delimiters to match.
                // Search for match of second delimiter after the first
                String capUnscaledNumber2 = upperSameLength(delimiter2);
                int finalDelimiter2Pos;
                if (initialDelimiter1Pos != -1) {

                    // success - so extract value in between
                    finalDelimiter2Pos = (capOriginal.indexOf(capUnscaledNumber2, initialDelimiter1Pos + initialDelimiter1Length));

                    if (finalDelimiter2Pos != -1) {

                        // This end index is the end delimiter's own position, so the delimiter is
                        // excluded. For example, "/O=Org/OU=x" with
                        // "/O=" and "/" gives begin 3, end 6, and "Org".
                        temp = finalDelimiter2Pos == 0 ? 1 : finalDelimiter2Pos;

                        // If the computed end falls before the begin index, it is raised to one
                        // past the begin index.
                        if (temp < initialDelimiter1Pos + initialDelimiter1Length) {
                            temp = initialDelimiter1Pos + initialDelimiter1Length + 1;
                        }

                        // Use temp to ensure first parameter in substring less than second in the case of the two
                        // delimiters being abutting or dereived from "()"
                        result = original.substring(initialDelimiter1Pos + initialDelimiter1Length, temp);
                    }
                    else {

                        // Did not find closing delimiter so take all that follows opening delimiter
                        result = original.substring(initialDelimiter1Pos + initialDelimiter1Length);
                    }
                }
            }

            else {

                // return everything after the first delimiter.
                if (initialDelimiter1Pos == -1) {
                    return result;
                }
                // The null-end case returns here, so the shared return below is only reached when
                // an end delimiter was given.
                return original.substring(initialDelimiter1Pos + initialDelimiter1Length);
            }

            // return the String we found
            return result;
        }

        // Uppercases each character, keeping any character whose uppercase form has a different
        // length, so positions stay aligned with the input.
        private static String upperSameLength(String s)
        {
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                String c = s.substring(i, i + 1);
                String u = c.toUpperCase();
                sb.append(u.length() == 1 ? u : c);
            }
            return sb.toString();
        }


        private String decodeSpecialChars(String encoded)
        {
            StringBuffer decoded = new StringBuffer();
            int state = 0;
            for (int i = 0; i < encoded.length(); i++ ) {
                // State 0 copies characters, state 2 reads the code letter after "(", and state 1
                // expects the closing ")".
                switch (state) {

                case 2:
                    switch (encoded.charAt(i)) {
                    case '(':
                    case ')':
                        state = 1;
                        break;
                    case 'l':
                        decoded.append('(');
                        break;

                    case 'r':
                        decoded.append(')');
                        break;

                    // An unknown code letter appends nothing but still moves on to expect ")".
                    case 'a':
                        decoded.append('@');
                        break;

                    case 'u':
                        decoded.append('_');
                        break;

                    case 'p':
                        decoded.append('%');
                        break;

                    case 'b':
                        decoded.append('!');
                        break;
                    }
                    state--;
                    break;

                case 1:
                    // If the character after the code letter is not ")", it is dropped and copying
                    // resumes.
                    if (encoded.charAt(i) == ')')
                        state--;
                    else
                        state = 0;
                    break;

                case 0:
                    if (encoded.charAt(i) == '(')
                        state = 2;
                    else
                        decoded.append(encoded.charAt(i));
                    break;
                }
            }

            return decoded.toString();
        }
    }
}
