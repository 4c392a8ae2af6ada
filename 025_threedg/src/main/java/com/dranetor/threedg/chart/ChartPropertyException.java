package com.dranetor.threedg.chart;

/**
 * Runtime exception that carries the chart property it was raised for.
 */

public class ChartPropertyException extends RuntimeException{
   /**
    * The property that caused the exception; its text becomes the message.
    */
   ChartProperty cause;
   
   /**
    * Create a new exception
    */
   public ChartPropertyException(ChartProperty cause){
      // A null cause throws NullPointerException here.
      super(cause.toString());
      this.cause = cause;
   }
}
