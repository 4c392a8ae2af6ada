/*
 * Turns date, time and numeric values into text according to pattern strings. For dates and times,
 * tokenize splits the pattern into FormatToken entries in the instance's tokens list. Runs of
 * field letters are mapped through DATE_TOKEN_TYPES or TIME_TOKEN_TYPES to TokenType codes;
 * everything else becomes literal text. formatDate, formatTime and formatDateTime then walk that
 * list, rendering fields through formatDateField or formatTimeField and copying literals. Because
 * tokens is shared per instance and cleared around each call, calls on one instance must not
 * overlap. formatNumber is static and unrelated to the token list.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.DateUtils;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.ibm.icu.text.NumberFormat;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

public class DateTimeFormatter
{

  public DateTimeFormatter()
  {
    // Working list refilled by tokenize on every format call and emptied again when the call
    // completes.
    tokens = new LinkedList();
  }

  /**
   * Formats the numeric string str with a pattern made of '#', '0', ',' and '.';
   * returns null when the pattern is not valid.
   */
  public static String formatNumber(String format, String thousandsSeparator, String decimalSeparator, String str)
  {
    boolean bDecimal = false;
    boolean bDecimalSeparatorReached = false;
    boolean bZeroNumberInFraction = false;
    boolean bPattern = false;
    int nPatternLen = format.length();
    // Validates the pattern: any character other than ',', '.', '#' or '0' yields null, ',' is
    // accepted only after a digit placeholder and before '.', and a second '.' is rejected.
    for(int charNum = 0; charNum < nPatternLen; charNum++)
      switch(format.charAt(charNum))
      {
      default:
        return null;

      case 44: // ','
        if(!bPattern || bDecimal)
          return null;
        break;

      case 46: // '.'
        if(bDecimal)
          return null;
        bDecimal = true;
        bDecimalSeparatorReached = false;
        bZeroNumberInFraction = false;
        break;

      case 35: // '#'
        if(!bDecimal && bDecimalSeparatorReached)
          return null;
        bPattern = true;
        break;

      case 48: // '0'
        if(bDecimal && bZeroNumberInFraction)
          return null;
        bPattern = true;
        break;
      }
    // A pattern with no '#' or '0' is rejected, so "" or "." returns null.
    if(!bPattern)
      return null;
    // Splits str into integer digits s, fraction sRight and exponent sExp, where sExp keeps its
    // leading 'e'; for example "123.45e7" gives s="123", sRight="45" and sExp="e7".
    int nPos = str.indexOf(46);
    int nEPos = str.indexOf('e');
    boolean bExponent = false;
    String s = str;
    String sRight = new String();
    String sExp = new String();
    if(nPos >= 0)
    {
      if(nEPos >= 0)
      {
        sRight = StringUtil.mid(s, nPos + 1, (nEPos - nPos) - 1);
        sExp = StringUtil.mid(s, nEPos);
        bExponent = true;
      } else
      {
        sRight = StringUtil.mid(s, nPos + 1);
      }
      s = StringUtil.left(s, nPos);
    } else
    if(nEPos >= 0)
    {
      sExp = StringUtil.mid(s, nEPos);
      bExponent = true;
      s = StringUtil.left(s, nEPos);
    }
    int nLengthLeft = s.length();
    int nLengthRight = sRight.length();
    // Splits the pattern the same way, into sLeft before '.' and sFormatRight after it.
    nPos = format.indexOf('.');
    String sLeft = format;
    String sFormatRight = new String();
    if(nPos >= 0)
    {
      sFormatRight = StringUtil.mid(sLeft, nPos + 1);
      sLeft = StringUtil.left(sLeft, nPos);
    }
    int nPrecisionLeft = sLeft.length();
    int nPrecisionRight = sFormatRight.length();
    // Fits the fraction to the pattern width without rounding: "45" under ".000" becomes "45 ",
    // and under ".0" becomes "4".
    if(nPrecisionRight > nLengthRight)
    {
      int nAdd = nPrecisionRight - nLengthRight;
      String sBlanks = StringUtil.makePaddedString(' ', nAdd);
      sRight = sRight.concat(sBlanks);
      nLengthRight += nAdd;
    } else
    if(nPrecisionRight < nLengthRight)
    {
      sRight = StringUtil.left(sRight, nPrecisionRight);
      nLengthRight = nPrecisionRight;
    }
    // Counts only digit placeholders, because commas in sLeft consume no digits.
    int nPrecisionLeftNumbers = 0;
    int nFormatLeftLength = sLeft.length();
    for(int iChar = 0; iChar < nFormatLeftLength; iChar++)
    {
      char ch = sLeft.charAt(iChar);
      if(ch == '#' || ch == '0')
        nPrecisionLeftNumbers++;
    }

    // With fewer digits than placeholders, blanks are prepended to s. With more, '#' slots are
    // prepended to the pattern so every digit is written: "7" under "000" becomes "  7", and
    // "12345" under "#,##0" gets the pattern "##,##0".
    if(nPrecisionLeftNumbers > nLengthLeft)
    {
      int nAdd = nPrecisionLeftNumbers - nLengthLeft;
      String sBlanks = StringUtil.makePaddedString(' ', nAdd);
      s = sBlanks.concat(s);
      nLengthLeft += nAdd;
    } else
    if(nPrecisionLeftNumbers < nLengthLeft)
    {
      int nAdd = nLengthLeft - nPrecisionLeftNumbers;
      String sAdd = StringUtil.makePaddedString('#', nAdd);
      sLeft = sAdd.concat(sLeft);
      nPrecisionLeft += nAdd;
    }
    // Becomes true once a real digit or a forced '0' has been written. Commas met before that
    // point are dropped, so leading blank positions never get a separator; commas are also dropped
    // whenever an exponent is present.
    boolean bBlockZeroNumbers = false;
    StringBuffer sLeftResult = new StringBuffer();
    int iPrecision = 0;
    int iLength = 0;
    // Walks the pattern and the digits in step; a comma advances only the pattern. A '0' over a
    // blank writes '0', while a '#' over a blank copies the blank, so "12345" under "##,##0" gives
    // "12,345" and "7" under "#,##0" gives "   7".
    while(iPrecision < sLeft.length() && iLength < s.length())
    {
      if(sLeft.charAt(iPrecision) == ',')
      {
        if(bBlockZeroNumbers && !bExponent)
          sLeftResult.append(thousandsSeparator);
        iPrecision++;
        continue;
      }
      if(sLeft.charAt(iPrecision) == '0' && s.charAt(iLength) == ' ')
      {
        bBlockZeroNumbers = true;
        sLeftResult.append('0');
      } else
      {
        if(s.charAt(iLength) != ' ')
          bBlockZeroNumbers = true;
        sLeftResult.append(s.charAt(iLength));
      }
      iPrecision++;
      iLength++;
    }

    StringBuffer sRightResult = new StringBuffer();
    iLength = 0;
    // A '0' slot turns a padding blank into '0' and a '#' slot keeps it, so "5" under ".00" gives
    // "50" and under ".##" gives "5 ".
    for(iPrecision = 0; iPrecision < sFormatRight.length() && iLength < sRight.length(); iPrecision++)
    {
      if(sFormatRight.charAt(iPrecision) == '0' && sRight.charAt(iLength) == ' ')
        sRightResult.append('0');
      else
        sRightResult.append(sRight.charAt(iLength));
      iLength++;
    }

    StringBuffer sResult = sLeftResult;
    // The decimal separator is written only when at least one fraction character was produced.
    if(sRightResult.length() > 0)
    {
      sResult.append(decimalSeparator);
      sResult.append(sRightResult);
    }
    // With an exponent, the blank padding is trimmed before the exponent text is appended.
    if(sExp.length() > 0)
    {
      sResult = new StringBuffer(sResult.toString().trim());
      sResult.append(sExp);
    }
    return sResult.toString();
  }

  public String formatDate(DateValue dt, String format)
  {
    String sToken = null;
    FormatToken token = null;
    StringBuffer buf = new StringBuffer();
    // Drops tokens left in the list from an earlier call.
    if(!tokens.isEmpty())
      tokens.clear();
    // Only date letters are fields here, so h, m, s and t are copied as literal text. Null results
    // from an unclosed quote or an unmapped run such as "yyy".
    if(!tokenize(format, true, false))
      return null;
    ListIterator iter = tokens.listIterator();
    while(iter.hasNext()) 
    {
      token = (FormatToken)iter.next();
      // tokenize in date-only mode yields only codes 0–9 or the literal code 20, so the assertion
      // branch is not reached.
      switch(token.type.getCode())
      {
      case 0: // '\0'
      case 1: // '\001'
      case 2: // '\002'
      case 3: // '\003'
      case 4: // '\004'
      case 5: // '\005'
      case 6: // '\006'
      case 7: // '\007'
      case 8: // '\b'
      case 9: // '\t'
        // A null field stops the whole format and returns null.
        sToken = formatDateField(token.type, dt);
        if(sToken == null)
          return null;
        buf.append(sToken);
        break;

      case 20: // '\024'
        buf.append(token.text);
        break;

      default:
        Assertions.check(false);
        break;
      }
      sToken = null;
    }
    tokens.clear();
    return buf.toString();
  }

  public String formatTime(TimeValue time, String format, String amString, String pmString)
  {
    String sToken = null;
    FormatToken token = null;
    StringBuffer buf = new StringBuffer();
    if(!tokens.isEmpty())
      tokens.clear();
    // Only time letters are fields here, so 'm' means minutes and y, M and d are literal text.
    if(!tokenize(format, false, true))
      return null;
    ListIterator iter = tokens.listIterator();
    while(iter.hasNext()) 
    {
      token = (FormatToken)iter.next();
      switch(token.type.getCode())
      {
      case 10: // '\n'
      case 11: // '\013'
      case 12: // '\f'
      case 13: // '\r'
      case 14: // '\016'
      case 15: // '\017'
      case 16: // '\020'
      case 17: // '\021'
      case 18: // '\022'
      case 19: // '\023'
        sToken = formatTimeField(token.type, time, amString, pmString);
        if(sToken == null)
          return null;
        buf.append(sToken);
        break;

      case 20: // '\024'
        buf.append(token.text);
        break;

      default:
        Assertions.check(false);
        break;
      }
      sToken = null;
    }
    tokens.clear();
    return buf.toString();
  }

  public String formatDateTime(DateTimeValue dt, String format, String amString, String pmString)
  {
    String sToken = null;
    FormatToken token = null;
    StringBuffer buf = new StringBuffer();
    if(!tokens.isEmpty())
      tokens.clear();
    // Both letter sets are active, so 'M' is the month and 'm' the minute. Date codes are rendered
    // from the date part and time codes from the time part.
    if(!tokenize(format, true, true))
      return null;
    ListIterator iter = tokens.listIterator();
    while(iter.hasNext()) 
    {
      token = (FormatToken)iter.next();
      switch(token.type.getCode())
      {
      case 0: // '\0'
      case 1: // '\001'
      case 2: // '\002'
      case 3: // '\003'
      case 4: // '\004'
      case 5: // '\005'
      case 6: // '\006'
      case 7: // '\007'
      case 8: // '\b'
      case 9: // '\t'
        sToken = formatDateField(token.type, dt.getDateValue());
        if(sToken == null)
          return null;
        buf.append(sToken);
        break;

      case 10: // '\n'
      case 11: // '\013'
      case 12: // '\f'
      case 13: // '\r'
      case 14: // '\016'
      case 15: // '\017'
      case 16: // '\020'
      case 17: // '\021'
      case 18: // '\022'
      case 19: // '\023'
        sToken = formatTimeField(token.type, dt.getTimeValue(), amString, pmString);
        if(sToken == null)
          return null;
        buf.append(sToken);
        break;

      case 20: // '\024'
        buf.append(token.text);
        break;

      default:
        Assertions.check(false);
        break;
      }
      sToken = null;
    }
    tokens.clear();
    return buf.toString();
  }

  /**
   * Picks the table by the run's letter rather than by the active mode. A run whose exact text is
   * not a key yields UNKNOWN, which makes tokenize fail.
   */
  private TokenType lookupTokenType(FormatToken token, boolean dateTokens)
  {
    TokenType tt;
    if(dateTokens)
      tt = (TokenType)DATE_TOKEN_TYPES.get(token.text.toString());
    else
      tt = (TokenType)TIME_TOKEN_TYPES.get(token.text.toString());
    if(tt == null)
      return TokenType.UNKNOWN;
    else
      return tt;
  }

  /**
   * Appends tokens to the list in pattern order and returns false on the first error, leaving
   * partial tokens for the caller's next clear. It needs a non-empty format, since charAt(0) is
   * read before any length check.
   */
  private boolean tokenize(String format, boolean dateTokens, boolean timeTokens)
  {
    int pos = 0;
    do
    {
      // Quoted text runs up to the next occurrence of the same quote character; the other quote
      // character inside is kept as text.
      if(format.charAt(pos) == '"' || format.charAt(pos) == '\'')
      {
        char delimiter = format.charAt(pos);
        FormatToken token = new FormatToken();
        tokens.add(token);
        pos++;
        // Reaching the end of the format before the closing delimiter means the quote was never
        // closed, and the method fails.
        while(pos == format.length() || format.charAt(pos) != delimiter) 
        {
          if(pos == format.length())
            return false;
          token.text.append(format.charAt(pos));
          pos++;
        }
        // Skips the closing quote so it is not copied into the output.
        pos++;
        token.type = TokenType.LITERAL;
      } else
      if(dateTokens && (format.charAt(pos) == 'y' || format.charAt(pos) == 'M' || format.charAt(pos) == 'd') || timeTokens && (format.charAt(pos) == 'h' || format.charAt(pos) == 'H' || format.charAt(pos) == 'm' || format.charAt(pos) == 's' || format.charAt(pos) == 't'))
      {
        // Takes the longest run of one repeated letter, so "yyyyy" is looked up whole and fails,
        // while "dM" gives two separate tokens.
        char ch = format.charAt(pos);
        FormatToken token = new FormatToken();
        tokens.add(token);
        while(pos < format.length() && format.charAt(pos) == ch) 
        {
          token.text.append(format.charAt(pos));
          pos++;
        }
        token.type = lookupTokenType(token, ch == 'y' || ch == 'M' || ch == 'd');
        if(token.type == TokenType.UNKNOWN)
          return false;
      } else
      {
        // An unquoted literal run stops at a quote or at any letter active in the current mode, so
        // that letter starts the next token.
        FormatToken token = new FormatToken();
        tokens.add(token);
        while(pos < format.length() && format.charAt(pos) != '\0' && format.charAt(pos) != '"' && format.charAt(pos) != '\'' && (!dateTokens || format.charAt(pos) != 'y' && format.charAt(pos) != 'M' && format.charAt(pos) != 'd') && (!timeTokens || format.charAt(pos) != 'h' && format.charAt(pos) != 'H' && format.charAt(pos) != 'm' && format.charAt(pos) != 's' && format.charAt(pos) != 't')) 
        {
          token.text.append(format.charAt(pos));
          pos++;
        }
        token.type = TokenType.LITERAL;
      }
    } while(pos < format.length());
    return true;
  }

  /**
   * Reads all date parts and the weekday up front, whichever field is requested. Grouping is off
   * so that year 2024 prints as "2024" rather than with a separator.
   */
  private String formatDateField(TokenType type, DateValue d)
  {
    int day = d.getDay();
    int month = d.getMonth();
    int year = d.getYear();
    int dayOfWeek = DateUtils.getDayOfWeek(d);
    NumberFormat nf1 = NumberFormat.getInstance();
    nf1.setGroupingUsed(false);
    switch(type.getCode())
    {
    // "yy" keeps exactly two digits of year % 100, so 2007 gives "07".
    case 0: // '\0'
      nf1.setMaximumIntegerDigits(2);
      nf1.setMinimumIntegerDigits(2);
      return nf1.format(year % 100);

    case 1: // '\001'
      return nf1.format(year);

    case 2: // '\002'
      return nf1.format(month);

    case 3: // '\003'
      nf1.setMinimumIntegerDigits(2);
      nf1.setMaximumIntegerDigits(2);
      return nf1.format(month);

    case 4: // '\004'
      // "MMM" passes true and "MMMM" passes false to DateUtils.getMonthName.
      return DateUtils.getMonthName(month, true);

    case 5: // '\005'
      return DateUtils.getMonthName(month, false);

    // A single "d" pads days below 10 with a space rather than a zero: 5 gives " 5".
    case 6: // '\006'
      if(day >= 10)
        return nf1.format(day);
      else
        return (new StringBuffer()).append(" ").append(nf1.format(day)).toString();

    case 7: // '\007'
      nf1.setMinimumIntegerDigits(2);
      nf1.setMaximumIntegerDigits(2);
      return nf1.format(day);

    case 8: // '\b'
      return DateUtils.getWeekdayName(dayOfWeek, true);

    case 9: // '\t'
      return DateUtils.getWeekdayName(dayOfWeek, false);

    // Any other code gives null, which the calling format method passes on as its own null result.
    case 21: // '\025'
    default:
      return null;
    }
  }

  /**
   * Maps a time token to its text. AM/PM tokens select between the two strings supplied by the
   * caller.
   */
  private String formatTimeField(TokenType type, TimeValue time, String amString, String pmString)
  {
    int hours = time.getHours();
    int min = time.getMinutes();
    double sec = time.getSeconds();
    // Converts to 12-hour form only for "h" and "hh": 13 becomes 1, 0 becomes 12, and 12 stays 12.
    // Every other token, including the AM/PM ones, sees the 24-hour value.
    if(type == TokenType.HOUR12_NUMBER || type == TokenType.HOUR12_2_DIGIT)
      if(hours > 12)
        hours %= 12;
      else
      if(hours == 0)
        hours = 12;
    NumberFormat nf = NumberFormat.getInstance();
    nf.setGroupingUsed(false);
    switch(type.getCode())
    {
    // "h" and "H" share the space-padded single form: 7 gives " 7", 14 gives "14".
    case 10: // '\n'
    case 12: // '\f'
      if(hours >= 10)
        return nf.format(hours);
      else
        return (new StringBuffer()).append(" ").append(nf.format(hours)).toString();

    case 11: // '\013'
    case 13: // '\r'
      nf.setMinimumIntegerDigits(2);
      nf.setMaximumIntegerDigits(2);
      return nf.format(hours);

    case 14: // '\016'
      if(min >= 10)
        return nf.format(min);
      else
        return (new StringBuffer()).append(" ").append(nf.format(min)).toString();

    case 15: // '\017'
      nf.setMinimumIntegerDigits(2);
      nf.setMaximumIntegerDigits(2);
      return nf.format(min);

    // sec is a double, so any fractional part is printed as the default NumberFormat renders it.
    // Values below 10 get a leading space.
    case 16: // '\020'
      if(sec >= 10D)
        return nf.format(sec);
      else
        return (new StringBuffer()).append(" ").append(nf.format(sec)).toString();

    case 17: // '\021'
      nf.setMinimumIntegerDigits(2);
      nf.setMaximumIntegerDigits(2);
      return nf.format(sec);

    // "t" gives the first character of the PM or AM string, chosen by whether the 24-hour value is
    // at least 12. An empty string is returned unchanged.
    case 18: // '\022'
      if(hours >= 12)
        if(pmString.length() > 0)
          return pmString.substring(0, 1);
        else
          return pmString;
      if(amString.length() > 0)
        return amString.substring(0, 1);
      else
        return amString;

    // "tt" returns the whole PM or AM string.
    case 19: // '\023'
      if(hours >= 12)
        return pmString;
      else
        return amString;

    case 20: // '\024'
    case 21: // '\025'
    default:
      return null;
    }
  }

  private static final char EXPONENT_CHAR = 101;
  private static final HashMap DATE_TOKEN_TYPES;
  private static final HashMap TIME_TOKEN_TYPES;
  /**
   * Per-instance token list, which makes a formatter instance stateful between tokenize and
   * rendering.
   */
  private LinkedList tokens;

  /**
   * Keys are the exact letter runs accepted. Any other run length, such as "yyy" or "hhh", is not
   * a key and makes tokenize fail.
   */
  static 
  {
    DATE_TOKEN_TYPES = new HashMap();
    DATE_TOKEN_TYPES.put("yy", TokenType.YEAR_2_DIGIT);
    DATE_TOKEN_TYPES.put("yyyy", TokenType.YEAR_4_DIGIT);
    DATE_TOKEN_TYPES.put("M", TokenType.MONTH_NUMBER);
    DATE_TOKEN_TYPES.put("MM", TokenType.MONTH_2_DIGIT);
    DATE_TOKEN_TYPES.put("MMM", TokenType.MONTH_SHORT_NAME);
    DATE_TOKEN_TYPES.put("MMMM", TokenType.MONTH_LONG_NAME);
    DATE_TOKEN_TYPES.put("d", TokenType.DAY_NUMBER);
    DATE_TOKEN_TYPES.put("dd", TokenType.DAY_2_DIGIT);
    DATE_TOKEN_TYPES.put("ddd", TokenType.DAY_SHORT_NAME);
    DATE_TOKEN_TYPES.put("dddd", TokenType.DAY_LONG_NAME);
    TIME_TOKEN_TYPES = new HashMap();
    TIME_TOKEN_TYPES.put("h", TokenType.HOUR12_NUMBER);
    TIME_TOKEN_TYPES.put("hh", TokenType.HOUR12_2_DIGIT);
    TIME_TOKEN_TYPES.put("H", TokenType.HOUR24_NUMBER);
    TIME_TOKEN_TYPES.put("HH", TokenType.HOUR24_2_DIGIT);
    TIME_TOKEN_TYPES.put("m", TokenType.MINUTE_NUMBER);
    TIME_TOKEN_TYPES.put("mm", TokenType.MINUTE_2_DIGIT);
    TIME_TOKEN_TYPES.put("s", TokenType.SECOND_NUMBER);
    TIME_TOKEN_TYPES.put("ss", TokenType.SECOND_2_DIGIT);
    TIME_TOKEN_TYPES.put("t", TokenType.AMPM_SHORT);
    TIME_TOKEN_TYPES.put("tt", TokenType.AMPM_LONG);
  }

  /**
   * Fixed set of token kinds, each holding an int code. The format methods switch on these codes:
   * 0–9 for date fields, 10–19 for time fields, 20 for literal text and 21 for unknown.
   * formatTimeField also compares instances by identity, which works because the private
   * constructor limits instances to these constants.
   */
  private static class TokenType
  {

    public int getCode()
    {
      return code;
    }
    static final int CODE_YY = 0;
    static final int CODE_YYYY = 1;
    static final int CODE_M = 2;
    static final int CODE_MM = 3;
    static final int CODE_MMM = 4;
    static final int CODE_MMMM = 5;
    static final int CODE_D = 6;
    static final int CODE_DD = 7;
    static final int CODE_DDD = 8;
    static final int CODE_DDDD = 9;
    static final int CODE_H12 = 10;
    static final int CODE_HH12 = 11;
    static final int CODE_H24 = 12;
    static final int CODE_HH24 = 13;
    static final int CODE_MINUTE = 14;
    static final int CODE_MINUTE_2 = 15;
    static final int CODE_SECOND = 16;
    static final int CODE_SECOND_2 = 17;
    static final int CODE_AMPM_SHORT = 18;
    static final int CODE_AMPM_LONG = 19;
    static final int CODE_LITERAL = 20;
    static final int CODE_UNKNOWN = 21;
    static final TokenType YEAR_2_DIGIT = new TokenType(0);
    static final TokenType YEAR_4_DIGIT = new TokenType(1);
    static final TokenType MONTH_NUMBER = new TokenType(2);
    static final TokenType MONTH_2_DIGIT = new TokenType(3);
    static final TokenType MONTH_SHORT_NAME = new TokenType(4);
    static final TokenType MONTH_LONG_NAME = new TokenType(5);
    static final TokenType DAY_NUMBER = new TokenType(6);
    static final TokenType DAY_2_DIGIT = new TokenType(7);
    static final TokenType DAY_SHORT_NAME = new TokenType(8);
    static final TokenType DAY_LONG_NAME = new TokenType(9);
    static final TokenType HOUR12_NUMBER = new TokenType(10);
    static final TokenType HOUR12_2_DIGIT = new TokenType(11);
    static final TokenType HOUR24_NUMBER = new TokenType(12);
    static final TokenType HOUR24_2_DIGIT = new TokenType(13);
    static final TokenType MINUTE_NUMBER = new TokenType(14);
    static final TokenType MINUTE_2_DIGIT = new TokenType(15);
    static final TokenType SECOND_NUMBER = new TokenType(16);
    static final TokenType SECOND_2_DIGIT = new TokenType(17);
    static final TokenType AMPM_SHORT = new TokenType(18);
    static final TokenType AMPM_LONG = new TokenType(19);
    static final TokenType LITERAL = new TokenType(20);
    static final TokenType UNKNOWN = new TokenType(21);
    private final int code;


    private TokenType(int code)
    {
      this.code = code;
    }
  }

  /**
   * One piece of a tokenized pattern: text collects its characters, and type stays UNKNOWN until
   * tokenize classifies it.
   */
  private static class FormatToken
  {

    public StringBuffer text;
    public TokenType type;

    public FormatToken()
    {
      text = new StringBuffer();
      type = TokenType.UNKNOWN;
    }
  }

}
