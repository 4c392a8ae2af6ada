package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/*
 * Microsoft Exchange Specific Functions
 * ExchGetID, ExchGetOrganization, ExchGetSite, EventNumber, 
 * ExchGetPath, ExtractString, ByteToText
 * 
 */
class ExchangeFunctionFactory implements FormulaFunctionFactory
{
    private static ExchangeFunctionFactory instance;

    private ExchangeFunctionFactory()
    {

    }

    /**
     * Singleton accessor
     * @return the singleton instance
     */
    public static ExchangeFunctionFactory getInstance()
    {
        return instance;
    }

    static 
    {
    	instance = new ExchangeFunctionFactory();
    }
    
    
    /**
     * Definition of the arguments required by the Exchange functions.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = 
    {
     { CommonArguments.address },
	 { CommonArguments.origin, CommonArguments.startString, CommonArguments.endString },
	 { CommonArguments.eventNum },
     { CommonArguments.path },
     { CommonArguments.nBytes }
    };
    
    private static final String exchGetIdName = "exchgetid";
    private static final String exchGetOrganizationName = "exchgetorganization";
    private static final String exchGetSiteName = "exchgetsite";	
    private static final String extractStringName = "extractstring";
    private static final String eventNumberName = "eventnumber";
    private static final String exchGetPathName = "exchgetpath";
    private static final String byteToTextName = "bytetotext";
    
    
    /**
     * Namespace definition for the Exchange Functions.
     */
    private static FormulaFunctionDefinition[] functions =
    {
     new ExchangeFunction("ExchGetID", exchGetIdName, argumentSets[0]),
	 new ExchangeFunction("ExchGetOrganization", exchGetOrganizationName, argumentSets[0]),
	 new ExchangeFunction("ExchGetSite", exchGetSiteName, argumentSets[0]),	
	 new ExchangeFunction("ExtractString", extractStringName, argumentSets[1]),
	 new ExchangeFunction("EventNumber", eventNumberName, argumentSets[2]),
     new ExchangeFunction("ExchGetPath", exchGetPathName, argumentSets[3]),
     new ExchangeFunction("ByteToText", byteToTextName, argumentSets[4])
    };

    
	/* (non-Javadoc)
	 * @see com.jalrolor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
	 */
	public FormulaFunctionDefinition getFunctionInstance(int index)
	{
		return functions[index];
	}

	/* (non-Javadoc)
	 * @see com.jalrolor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
	 */
	public int getNFunctionInstances()
	{
		return functions.length;
	}
    
	
    /**
     * Implementation of the Exchange Functions.
     */
	private static class ExchangeFunction extends FormulaFunctionBase
    {
        /**
         *  Mapping between event number and its associated event name.
         *  Used within eventNumber() function to return the associated
         *  event name for its corresponding event number.
         */
        static final Map eventNames;

        static
        {
            eventNames = new HashMap();

            // 0x00000000 Message Received
            eventNames.put(new Integer(0), "Message Received");
            // 0x00000002 Report Transfer In
            eventNames.put(new Integer(2), "Report Transfer In");
            // 0x00000004 Message Submission
            eventNames.put(new Integer(4), "Message Submission");
            // 0x00000007 Message Transfer Out
            eventNames.put(new Integer(7), "Message Transfer Out");
            // 0x00000008 Report Transfer Out
            eventNames.put(new Integer(8), "Report Transfer Out");
            // 0x00000009 Message Delivered
            eventNames.put(new Integer(9), "Message Delivered");
            // 0x0000000A Report Delivered
            eventNames.put(new Integer(10), "Report Delivered");
            // 0x0000001A Distribution List Expansion
            eventNames.put(new Integer(26), "Distribution List Expansion");
            // 0x0000001C Message Redirected
            eventNames.put(new Integer(28), "Message Redirected");
            // 0x0000001D Message Re-routed 
            eventNames.put(new Integer(29), "Message Re-routed");
            // 0x00000021 Report Absorption
            eventNames.put(new Integer(33), "Report Absorption");
            // 0x00000022 Report Generation
            eventNames.put(new Integer(34), "Report Generation");
            // 0x0000002B Unroutable Report Discarded
            eventNames.put(new Integer(43), "Unroutable Report Discarded");
            // 0x000003E8 Local Delivery
            eventNames.put(new Integer(1000), "Local Delivery");
            // 0x000003E9 Backbone Transfer In
            eventNames.put(new Integer(1001), "Backbone Transfer In");
            // 0x000003EA BackboneTransfer Out
            eventNames.put(new Integer(1002), "BackboneTransfer Out");
            // 0x000003EB Gateway Transfer Out
            eventNames.put(new Integer(1003), "Gateway Transfer Out");
            // 0x000003EC Gateway Transfer In
            eventNames.put(new Integer(1004), "Gateway Transfer In");
            // 0x000003ED Gateway Report Transfer In
            eventNames.put(new Integer(1005), "Gateway Report Transfer In");
            // 0x000003EE Gateway Report Transfer Out
            eventNames.put(new Integer(1006), "Gateway Report Transfer Out");
            // 0x000003EF Gateway Report Generation
            eventNames.put(new Integer(1007), "Gateway Report Generation");
            // 0x000007D0 User-Defined Event
            eventNames.put(new Integer(2000), "User-Defined Event");
        }

        /**
         * Constructor.
         * @param name The name of the function.
         * @param identifier   The id of the function.
         * @param argumentDefinitions  Arguments required.
         */
        public ExchangeFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super(name, identifier, argumentDefinitions);
        }

        /**
		 * All Exchange functions return a string.
		 * @see com.jalrolor.reports.formulas.FormulaFunctionBase#validate(FormulaValueReference[], FormulaEnvironment)
		 */
		public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
		{
			return FormulaValueType.string;
		}

        /* (non-Javadoc)
         * @see com.jalrolor.reports.formulas.FormulaFunctionBase#evaluate(FormulaValueReference[], FormulaEnvironment)
         */
        public FormulaValue evaluate(FormulaValueReference[] arguments,
                FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(arguments, environment);
            Locale locale = environment.getFormulaClient().getLocale();
            
            // Identifiers are compared by reference, so this works only because each function was
            // built with the same interned constant it is compared against here.
            if (this.getIdentifier() == exchGetIdName)
            {
                // Function ExchGetID returns the : 
            	// 		1)Text after the last "/CN=" of the address argument, OR
            	// 		2)The decoded SMTP address, if the first does not exist, OR
            	// 		3)The Microsoft Mail address, if the second does not exist, OR
            	// 		4)An empty string if none of the above exist.
            	// eg. input:  /O=US/OU=Site1/CN=Sales/
            	//     output: Sales/

                // the identifying string
                String id;

                // retrieve the exchange address string
                String exchangeAddress = ((StringValue)arguments[0].getFormulaValue()).getString();

                // check if it has a common name
                final String commonNameStartMarker = "/CN=";
                // findValue returns the text after the first "/CN=", and the loop below
                // re-searches that tail until no marker is left, so the result is whatever follows
                // the last "/CN=". For "/O=US/CN=A/CN=Sales/" this yields "Sales/".
                id = this.findValue(exchangeAddress, commonNameStartMarker, null, locale);
                if (id != null)
               {
                    // if so we've found it, but make sure we need to extract all of it.
                    exchangeAddress = id; 
                    id = this.findValue(exchangeAddress, commonNameStartMarker, null, locale);
                    while (id != null)
                    {
                        exchangeAddress = id; 
                        id = this.findValue(exchangeAddress, commonNameStartMarker, null, locale);
                    }
                    // return the string
                    return StringValue.fromString(exchangeAddress);
                }

                // no common name, check for a SMTP address 
                final String startMarker = "DDA:SMTP=";
                // This runs only when no "/CN=" was found, so exchangeAddress is still the
                // original argument here.
                id = findValue(exchangeAddress, startMarker, null, locale);
                if (id != null)
                {
                    // Only the SMTP form is unescaped. The "DDA:MS=" result below is returned
                    // exactly as found.
                    id = decodeEscapes(id);
                }
                else
                {
                    // no SMTP address, now look for a Microsoft Mail address
                    final String startMarkerMS = "DDA:MS=";
                    id = findValue(exchangeAddress, startMarkerMS, null, locale);
                    if (id == null)
                    {
                        // no match found
                        return StringValue.empty;
                    }
                }
                // return the string
                return StringValue.fromString(id);
            }
            else if (this.getIdentifier() == exchGetOrganizationName)
            {
                // Return the organizational portion of an Exchange X400 address
            	// eg. input:  /O=US/OU=Site1/
            	//     output: US            	
            	
                // the identifying string
                String id;

                // retrieve the exchange address string
                String exchangeAddress = ((StringValue)arguments[0].getFormulaValue()).getString();

                // check if it has the organizational tag of /O= and extract it
                final String orgStartMarker = "/O=";
                final String orgStopMarker = "/";               
                // With "/" as the end marker, findValue returns the text up to and including the
                // next "/" after "/O=", so "/O=US/OU=Site1/" yields "US/". If no "/" follows, it
                // returns the rest of the string.
                id = this.findValue(exchangeAddress, orgStartMarker, orgStopMarker, locale);               
                
                if (id == null) {
                	// not in X400 addr format -- look for an org after ';P='
                	final String smtpStartMarker = ";P=";
                	final String enderMark = ";";
                	// This fallback runs only when "/O=" is absent anywhere in the address,
                	// matched case-insensitively.
                	id = this.findValue(exchangeAddress, smtpStartMarker, enderMark, locale);
                	if (id == null) {
                		// no smtp match found
                		return StringValue.empty;
                	} 
                }
                return StringValue.fromString(id);
            } 
            
            else if (this.getIdentifier() == exchGetSiteName)
            {
            	// return the site name info from a X400 addr, eg,
            	// eg. input:  /O=US/OU=Site1/CN=Sales/OU=XXXX/YYY/
            	//     output: Site1            	
            	
                // the identifying string
                String id;

                // retrieve the exchange address string
                String exchangeAddress = ((StringValue)arguments[0].getFormulaValue()).getString();

                // check if it has the SITE OU tag of /OU= and extract it
                final String siteStartMarker = "/OU=";
                final String siteStopMarker = "/";
                // This matches the first "/OU=" only, so later OU parts are never returned.
                id = this.findValue(exchangeAddress, siteStartMarker, siteStopMarker, locale);
                
                // not in X400 addr format -- look for a site info after ;O=, and
                // before the next ;
                if (id == null) {
                	final String smtpSiteStartMarker = ";O=";
                	final String smtpSiteStopMarker = ";";
                	id = this.findValue(exchangeAddress, smtpSiteStartMarker, smtpSiteStopMarker, locale);
                	if (id == null) {
                		// no smtp match found
                		return StringValue.empty;
                	}                	
                }
                // return the string
                return StringValue.fromString(id);
            } 
            
            else if (this.getIdentifier() == extractStringName)
            {
            	//	Extract the part of the source string that follows <startString>,
            	//	ending at <endString> (or at the end of the source if <endString> is not found).

                // retrieve the source, start and end strings
            	String srcString = ((StringValue)arguments[0].getFormulaValue()).getString();
            	String startString = ((StringValue)arguments[1].getFormulaValue()).getString();
            	String endString = ((StringValue)arguments[2].getFormulaValue()).getString();
            	
            	// An empty source string always gives an empty result. An empty startString
            	// matches at index 0, so the result starts at the beginning of the source.
            	String resultString = findValue(srcString, startString, endString, locale );
            	if (resultString == null) {
            		// no match found
            		return StringValue.empty;
            	}
            	
                // return the string
            	return StringValue.fromString(resultString);
            	
            } 
            
            else if (this.getIdentifier() == eventNumberName)
            {
            	// Return a string corresponding to the event number
            	
                // the identifying string
                String eventName;

                // retrieve the event type
                int eventID = ((NumberValue)arguments[0].getFormulaValue()).getInt();
                // Any number missing from the table, including negatives, becomes "Unknown
                // Event(n)" rather than an error. getInt is applied first, so the lookup works on
                // the integer form of the argument.
                eventName = (String)eventNames.get(new Integer(eventID));
                
                if (eventName == null) {
                	StringBuilder unknownBuf = new StringBuilder();
                	unknownBuf.append("Unknown Event(");
                	unknownBuf.append(eventID);
                	unknownBuf.append(")");
                	eventName = unknownBuf.toString();
                }
                
                return StringValue.fromString(eventName);
            } 
            
            else if (this.getIdentifier() == exchGetPathName)
            {
            	// Return a path (part of the address) from an address string
            	               	
                // the uppercase version of the exchange address string, but indexes will match
                // the original
                String exchangeAddress = ((StringValue)arguments[0].getFormulaValue()).getString();
                // Searching is done on upper-cased text, but substrings are cut from the original.
                // This relies on toUpperCaseEng keeping the string length unchanged.
                String upperAddr = StringUtil.toUpperCaseEng(exchangeAddress);
 
                // X400 address string 
                final String cn = "CN=";                    
                final String path = "P=";
                final String rdn = "O=";
                final String dda = "DDA:";
                final String endPath = ";";
                
                // check if it has the CN tag of ...CN= and extract the portion between the first and last CN=
                int cnIndex = upperAddr.indexOf(cn); 
                // The match is not anchored to "/", so "CN=" inside other text also counts.
                if (cnIndex != -1) {
                    // find the last CN= tag
                    int prevIndex = cnIndex;
                    int lastIndex = 0;
                    // This loop leaves prevIndex on the last "CN=". For "/CN=A/CN=B/CN=C" the
                    // result runs from the first "CN=" up to one character before the last "CN=",
                    // which here is "CN=A/CN=B".
                    while (lastIndex != -1) {
                        // extract it to find further instances
                        lastIndex = upperAddr.indexOf(cn, prevIndex+1);
                        // don't store it if no further matches are found
                        if (lastIndex != -1) {
                            prevIndex = lastIndex;
                        }
                    }
                    // With a single "CN=", no path lies between two tags, so the result is empty.
                    if (prevIndex == cnIndex) {
                    	// only one cn found!
                    	return StringValue.empty;
                    }
                    // cut string to only include cn portion...
                    String id = exchangeAddress.substring(cnIndex, prevIndex-1);
                    return StringValue.fromString(id);
                }
                // Check for a smtp address -- find the path value
                else if (upperAddr.length()>0 && upperAddr.charAt(0)=='C') {
                    int pathStartIndex = upperAddr.indexOf(path);
                    if (pathStartIndex == -1) {
                    	// no start  path found!
                    	return StringValue.empty;
                    }
                	// The path is taken as the text after the first ";" that follows "P=", up to
                	// the next "O=".
                	int ender = upperAddr.indexOf(endPath, pathStartIndex+1);
                	if (ender == -1) {
                    	// no end of path found!
                    	return StringValue.empty;
                	}
                	
                	// When "O=" comes right after the ";", substring returns an empty string, not
                	// an error.
                	int stopIndex = upperAddr.indexOf(rdn, ender + 1);
                	// found the whole path?
                	if (stopIndex != -1) {
                		// yes, return the path
                		String id = exchangeAddress.substring(ender + 1, stopIndex);
                		return StringValue.fromString(id);
                	} else {
                		// no path found
                		return StringValue.empty;
                	}
                }
                // Check for an unknown address -- return the address with no extraction
                else {
                    int ddaIndex = upperAddr.indexOf(dda);
                    if (ddaIndex != -1) {
                        // return everything past the DDA: tag
                        String id = exchangeAddress.substring(ddaIndex + 4);
                        return StringValue.fromString(id);
                    }
                    else {
                        return StringValue.fromString("UNKNOWN ADDRESS TYPE");
                    }
                }
            } 


            else if (this.getIdentifier() == byteToTextName)
            {
            	// Convert a number of bytes into another number (KB or MB) 
            	// with the appropriate substring
            	// 
            	
                // the output 
                String output ="";

                // retrieve the numberofbytes
                long bytes = ((NumberValue) arguments[0].getFormulaValue()).getLong();

                // The sign is dropped, so -2048 formats the same as 2048. Math.abs(Long.MIN_VALUE)
                // stays negative, so that value falls into the bytes branch.
                if (bytes < 0) {
                	bytes = Math.abs(bytes);
                }

                // Division is integer and truncates. For example, 1536 gives "1 KB" and 1048575
                // gives "1023 KB".
                if (bytes < 1024) {
                    output = bytes + " bytes";
                } else if (bytes >= 1024 && bytes < 1048576) {
                    output = bytes / 1024 + " KB";
                } else {
                    output = bytes / 1048576 + " MB";
                }
                
                return StringValue.fromString(output);
            } 
            else
            {
                // unknown functions return null
                return null;
            }
        }



        /**
         * Helper method to search the start address for the start marker
         * and return the contents following it, up to the end marker.
         * Markers are compared case-insensitively.
         * 
         * @param startAddress String to search
         * @param startMarker Chars marking the beginning of the region
         * to be extracted
         * @param endMarker Chars marking the end of the region
         * (or null if no end mark)
         * @param locale Current locale
         * @return  The substring found between the start and end marker,
         * or null if the start marker is not found
         */
        private String findValue(String startAddress, String startMarker, String endMarker, Locale locale)
        {
        String endAddress = null;
                   
        int start = startMarker.length();
        
        int last = -1;
        
        // An empty address always yields null, even for an empty marker, which callers treat as
        // "not found".
        if (startAddress.length() == 0) return endAddress;
        
        // Both the address and the markers are upper-cased with the same locale so the match
        // ignores case. Indexes from the upper-cased copy are reused on startAddress, so
        // upperSameLength keeps the length.
        String addrToSearch = upperSameLength(startAddress, locale);
                
        int startIndex = addrToSearch.indexOf(upperSameLength(startMarker, locale));
        
        if (endMarker != null)
        {
            // compare in upper case
            String endMarkerToSearch = upperSameLength(endMarker, locale);
            
            if (startIndex != -1) 
            {
            	// The search for the end marker starts after the start marker, so the two never
            	// overlap.
            	last = addrToSearch.indexOf(endMarkerToSearch, 
                    startIndex + start);
	            if (last != -1) 
	            {
					// substring ends where the end marker starts, so the marker is excluded.
					last = (last==0)?1:last;
	
					// Messed up underflow condition?
	
					if (last < startIndex + start)
						last = startIndex + start + 1;
			
					// extract it from the original due to the uppercase compare
	            	endAddress = startAddress.substring(startIndex + start, last);
	            }
	            else {
	            	// If the end marker is missing, the result runs to the end of the string.
	            	endAddress = startAddress.substring(startIndex + start);
	            }
            }
        } 

        else 
        {
            if (startIndex != -1) 
            {
            	endAddress = startAddress.substring(startIndex + start);
            }
       } 
    	
        return (endAddress);
    }

        // Upper-cases each character with the locale, keeping any character whose upper-case
        // form has a different length, so indexes stay aligned with the input.
        private String upperSameLength(String s, Locale locale)
        {
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++)
            {
                String c = s.substring(i, i + 1);
                String u = c.toUpperCase(locale);
                sb.append(u.length() == 1 ? u : c);
            }
            return sb.toString();
        }

    
    /**
     * Helper method to decode a SMTP address if it contains Encoded strings. 
     * The address has escape characters encoded within it, we need to    
     * decode the escape characters before returning it (eg ..(p)booker(u)smith)
     * @param stringInParen the string to be decoded
     * @return Decoded String
     */
    private String decodeEscapes(String stringInParen) 
    {    
    	StringBuilder temp = new StringBuilder();   
        // mode 0 copies characters as they are. Mode 2 means a "(" was seen and the next character
        // is a code. Mode 1 means the closing ")" is expected and is skipped.
        int mode = 0;
		for (int i = 0; i < stringInParen.length(); i++) {
            switch(mode) {
			case 0:
				// For example, "a(u)b" decodes to "a_b", and "(p)" becomes "%".
				if (stringInParen.charAt(i) == '(') {
					mode = 2;
				} else {
					temp.append(stringInParen.charAt(i));
				}
				 break;
            // Any character is consumed here, not only ")", so "(u)x" drops the "x" if ")" is
            // missing.
            case 1:
            	// doesn't matter since this just for clearing the parens
            	if (stringInParen.charAt(i) == ')') {}
            	mode = 0;
            	 break;
            case 2:	// inside of "(", look for the rest...			 
                switch (stringInParen.charAt(i)) {
                case 'p' :
                    temp.append('%');
                    break;	                    
                case 'a' :
                    temp.append('@');
                    break;	                    
                case 'l' :
                    temp.append('(');
                    break;	                    
                case 'r' :
                    temp.append(')');
                    break;
                case 'u' :
                    temp.append('_');
                    break;
                case 'b' :
                    temp.append('!');
                    break;
                // these chars are not encoded, we stop substitution
                case '(':
				case ')':
					mode = 1;
				break;				        	
				}
                // After a code letter, this moves from 2 to 1, so the following ")" is swallowed.
                // An unknown code letter is dropped as well.
                --mode;
                break;
			default:
                break;
			}
        }
		
        return (temp.toString());
   }           

}    
}
