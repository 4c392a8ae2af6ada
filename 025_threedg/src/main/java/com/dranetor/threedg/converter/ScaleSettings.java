/*
 * Axis scale settings covering limits, step data, padding, indices and flags, plus two Lexer
 * objects created with the instance; the other fields start at zero or false.
 */
package com.dranetor.threedg.converter;

class ScaleSettings
{
    int minIndex;
    
    double minValue;
    
    double maxValue;
    
    boolean autoMin;
    
    int precision;
    
    boolean autoMax;
    
    int steps;
    
    boolean reversed;
    
    double stepSize;
    
    double origin;
    
    double rangeMin;
    
    double rangeMax;
    
    double padMin;
    
    double padMax;
    
    int first;

    int last;
    
    boolean logScale;
    
    boolean enabled;
  
    Lexer lowerLexer = new Lexer();
    
    Lexer upperLexer = new Lexer();

}
