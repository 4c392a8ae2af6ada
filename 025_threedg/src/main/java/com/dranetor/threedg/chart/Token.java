/*
 * Represents one lexical token, pairing a type code from the constants below with an optional
 * value object; toString gives a readable dump for tracing.
 */
package com.dranetor.threedg.chart;

public class Token
{
  public final static int NEW = 1,
                          BOOLEAN = 2,
                          METHOD_NAME = 3,
                          OPEN_PAREN = 4,
                          CLOSE_PAREN = 5,
                          SEMICOLON = 6,
                          COMMA = 7,
                          STRING = 8,
                          NUMBER = 9,
                          NULL_PARAM = 10;

  private int type;
  private Object value;

  public Token( int t )
  {
    type = t;
    value = null;
  }

  public Token( int t, Object param )
  {
    type = t;
    value = param;
  }


  public String toString()
  {

    String result = "Token Type = ";

    // A type outside 1 to 10 adds nothing here, leaving only the prefix before the parameter part.
    switch( type )
    {
    case NEW:
      result += "NEW";
      break;
    case BOOLEAN:
      result += "BOOLEAN";
      break;
    case METHOD_NAME:
      result += "METHOD NAME";
      break;
    case OPEN_PAREN:
      result += "(";
      break;
    case CLOSE_PAREN:
      result += ")";
      break;
    case SEMICOLON:
      result += ";";
      break;
    case COMMA:
      result += ",";
      break;
    case STRING:
      result += "STRING";
      break;
    case NUMBER:
      result += "NUMBER";
      break;
    case NULL_PARAM:
      result += "NULL_PARAM";
      break;
    }

    result += "\t Parameter = ";
    // A token built with the one-argument constructor prints its parameter as null.
    result += ( value != null ) ? value.toString() : "null";

    return result;
  }


  public int getType()
  {
    return type;
  }


  public Object getValue()
  {
    return value;
  }

  public boolean isValueType()
  {
    // True for every type except the punctuation types OPEN_PAREN, CLOSE_PAREN, SEMICOLON and
    // COMMA, and false for any code outside 1 to 10.
    return type == NEW ||
           type == BOOLEAN ||
           type == METHOD_NAME ||
           type == STRING ||
           type == NUMBER ||
           type == NULL_PARAM;
  }
}
