package com.jalrolor.reports.formulas;

/**
 * Reads formula text one character at a time. Null text behaves like empty text.
 */
class FormulaTextReader
{
  FormulaTextReader( String formulaText )
  {
    this.text     = formulaText;
    this.length   = text==null ? 0 : text.length();
    this.position = 0;
  }


  // Returns the next character, '\0' at the end of the text;
  // any line break ("\r", "\n", "\r\n" or "\n\r") is returned as '\n'.
  char readChar()
  {
    if ( position >= length )
      return '\0';

    char ch = text.charAt( position++ );

    if ( ch != '\r' && ch != '\n' )
      return ch;

    // A line break that is the last character yields '\0', ending the text there.
    if ( position >= length )
      return '\0';

    char ch2 = text.charAt( position );
    // "\r\n" and "\n\r" are consumed as one break. "\n\n" gives two breaks.
    if ( (ch2 == '\r' || ch2 == '\n') && ch2 != ch )
      position++;

    return '\n';
  }


  int getLength()
  {
    return length;
  }


  int getPosition()
  {
    return position;
  }


  void setPosition( int pos )
  {
    // Positions past the end are clamped to the length, so reads there return '\0'.
    position = Math.min( pos, length );
  }


  private final String text;
  private final int    length;
  private       int    position;
}
