/*
 * Tells whether a user string fits an input mask, reading mask characters left to right against
 * the input. Each slot character tests one input character, while '>' and '<' set the case of
 * following letters. A backslash turns the next mask character into a literal, and any other
 * character must appear as is. Once the input is used up, a leftover required slot fails the
 * match; the masks "Password" and "*" and the empty mask accept anything.
 */
package com.jalrolor.sdk.occa.report.application;

/**
 * Supports validation of user input for masked parameter fields
 */
class InputMaskValidator
{

    static final String PASSWORD = "Password";
    static final String WILDCARD = "*";

    /**
     * Slot characters: a required slot must be filled by the input, while an optional one may be
     * left unused at the end of the mask.
     */
    static final char DIGIT_REQUIRED = '0';
    static final char DIGIT_OPTIONAL = '9';
    static final char DIGIT_OR_SIGN_OPTIONAL = '#';
    static final char LETTER_REQUIRED = 'L';
    static final char LETTER_OPTIONAL = '?';
    static final char LETTER_OR_DIGIT_REQUIRED = 'A';
    static final char LETTER_OR_DIGIT_OPTIONAL = 'a';
    static final char ANY_CHAR_REQUIRED = '&';
    static final char ANY_CHAR_OPTIONAL = 'C';
    static final char UPPERCASE_MODE = '>';
    static final char LOWERCASE_MODE = '<';
    static final char ESCAPE = '\\';
    static final char PLUS_SIGN = '+';
    static final char MINUS_SIGN = '-';
    static final char UNDERSCORE = '_';


    /**
     * The match is case-insensitive for "Password" but exact for "*"; a null mask would throw,
     * which is why matchesMask tests for null first.
     */
    static boolean  isNoPassword ( String mask)
    {

        return (mask.compareToIgnoreCase(PASSWORD) == 0) ||
               (mask.compareTo(WILDCARD) == 0);

    }


    /**
     * Checks whether the user input satisfies the mask conditions
     * @param  mask input mask string
     * @param userValue user input string
     * @return valid true if input satisfies the mask specification, otherwise it returns false.
     */
    static  boolean matchesMask(String mask, String userValue)
    {
        char ch;
        char maskChar;
        int userLen;
        int maskLen;
        int i, k;
        boolean valid;
        boolean upperFirst;
        int upperMode;
        int lowerMode;

       // Null on either side fails; a pass-through mask accepts input of any length, since it
       // returns before the length check.
       if ((null == mask) || (null == userValue))
       {
          return false;
       }
       else if ((true == isNoPassword(mask)) ||
                (0 == mask.length()))
       {
          return true;
       }

       valid = true;

       maskLen = mask.length();
       userLen = userValue.length();

       // Each input character uses at least one mask character, so longer input cannot match: mask
       // "00" with input "123" fails here.
       if (maskLen < userLen)
       {
          return false;
       }

       // upperFirst is set only for the first input character and cleared once it matches, so
       // optional slots reject an underscore only in first place: mask "99" fails "_1" but passes
       // "1_".
       upperFirst = false;
       // Each '>' or '<' adds one to its counter and zeroes the other, and each letter checked in
       // a letter slot uses one up, so ">LL" forces only the first letter uppercase while ">>LL"
       // forces both.
       upperMode = lowerMode = 0;

       // k is the next mask index; it runs ahead of i by the markers and escapes consumed, which
       // is how the mask can run out first.
       k = 0;
       for (i = 0; i < userLen;i++)
        {

            ch = userValue.charAt(i);

            if (k >= maskLen)
            {
                valid = false;
                break;
            }

            // case mode markers switch to the requested case and cancel the other one
            for (maskChar = mask.charAt(k++); ((maskChar == UPPERCASE_MODE) || (maskChar == LOWERCASE_MODE)) && (k < maskLen); maskChar = mask.charAt(k++))
            {

                if (maskChar == UPPERCASE_MODE)
                {
                    upperMode++;
                    lowerMode = 0;
                }
                if (maskChar == LOWERCASE_MODE)
                {
                    lowerMode++;
                    upperMode = 0;
                }
            }

            // The mask ended on a case marker or an escape, so no slot is left for this character.
            if ((k >= maskLen) && ((maskChar == UPPERCASE_MODE) || (maskChar == LOWERCASE_MODE) || (maskChar == ESCAPE)))
            {
                valid = false;
                break;
            }

            if (maskChar == ESCAPE)
            {

                // The escaped mask character must equal the input character exactly, with no case
                // mode applied; the mask \-0 matches "-5".
                maskChar = mask.charAt(k++);
                if (maskChar != ch)
                {

                    valid = false;
                    break;
                }               
            } else
            {

                if (0 == i)
                {

                    upperFirst = true;  
                } 

                switch (maskChar)
                {
                case DIGIT_REQUIRED: 
                    valid = Character.isDigit(ch);
                    break;

                case DIGIT_OPTIONAL: 
                    valid = (Character.isDigit(ch) || Character.isSpaceChar(ch) || (!upperFirst && (ch == UNDERSCORE)));
                    break;

                case DIGIT_OR_SIGN_OPTIONAL: 
                    valid = (Character.isDigit(ch) || Character.isSpaceChar(ch) || (ch == PLUS_SIGN) || (ch == MINUS_SIGN) || (!upperFirst && (ch == UNDERSCORE)));
                    break;

                case LETTER_REQUIRED: 

                    valid = Character.isLetter(ch);
                    if(!valid)
                      break;

                    // A pending case mode narrows the letter test and is used up even when it
                    // rejects the letter.
                    if(upperMode > 0)
                    {

                        valid = Character.isUpperCase(ch);
                        upperMode--;
                    }
                    if(lowerMode > 0)
                    {

                        valid = Character.isLowerCase(ch);
                        lowerMode--;
                    }
                    break;                    

                case LETTER_OPTIONAL: 

                    valid = Character.isLetter(ch);
                    if(valid)
                    {
                        if(upperMode > 0)
                        {

                            valid = Character.isUpperCase(ch);
                            upperMode--;
                        }
                        if(lowerMode > 0)
                        {

                            valid = Character.isLowerCase(ch);
                            lowerMode--;
                        }
                    }
                    
                    // If the letter test fails, only an underscore outside first place can still
                    // fill the slot; a letter of the wrong case cannot.
                    valid = valid ? valid : (!upperFirst && (ch == UNDERSCORE));                    
                    break;

                case ANY_CHAR_REQUIRED: 

                    valid = Character.isDefined(ch) || Character.isSpaceChar(ch);
                    break;

                case ANY_CHAR_OPTIONAL: 

                    valid = (Character.isDefined(ch) || Character.isSpaceChar(ch) || (!upperFirst && (ch == UNDERSCORE)));
                    break;

                case LETTER_OR_DIGIT_REQUIRED: 

                    valid = Character.isLetter(ch);
                    if(valid)
                    {
                        if(upperMode > 0)
                        {

                            valid = Character.isUpperCase(ch);

                            upperMode--;
                        }
                        if(lowerMode > 0)
                        {

                            valid = Character.isLowerCase(ch);

                            lowerMode--;
                        }
                    }
                    // A letter of the wrong case still fails, because the fallback admits digits
                    // only.
                    valid = valid ? valid : Character.isDigit(ch);
                    break;

                case LETTER_OR_DIGIT_OPTIONAL: 

                    valid = Character.isLetter(ch);
                    if(valid)
                    {
                        if(upperMode > 0)
                        {

                            valid = Character.isUpperCase(ch);
                            upperMode--;
                        }
                        if(lowerMode > 0)
                        {

                            valid = Character.isLowerCase(ch);
                            lowerMode--;
                        }
                    }
                    valid = valid ? valid : (Character.isDigit(ch) || (!upperFirst && (ch == UNDERSCORE)));
                    break;

                default :

                    // Every other mask character, including '+', '-' and '_', is a literal that
                    // must equal the input character, case included.
                    valid = maskChar == ch;
                    break;
                }

                if (!valid)
                    break;
                upperFirst = false; 

            }
        }
        // After the input ends, the mask is scanned on from k. Required slots fail the match, and
        // so does a backslash that has a character after it. Optional slots, literals and case
        // markers may stay unused: mask "0-" passes "5", mask "00" fails "1".
        for (i = k; i < maskLen; i++)
        {

            maskChar = mask.charAt(i);
            if (
                (maskChar == DIGIT_REQUIRED) ||
                (maskChar == LETTER_REQUIRED) ||
                (maskChar == LETTER_OR_DIGIT_REQUIRED) ||
                (maskChar == ANY_CHAR_REQUIRED) ||
                (maskChar == ESCAPE && (i + 1) < maskLen))
            
            {

                valid = false;
                break;
            }
        }

        return valid;

    }
}
