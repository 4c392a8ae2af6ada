/*
 * Defines a fixed set of prompting error codes, each as an int constant and as one shared
 * PromptingError instance holding that code. from_int maps a code to its instance and toString
 * maps an instance's code to its name, so callers such as PromptingException can turn a raw error
 * code into a readable name. The constructor is private, so only these instances exist and they
 * can be compared by reference.
 */
package com.jalrolor.sdk.prompting;

public class PromptingError
{
   // Define the constants
   private int _value = 0;
   /**
    * Each code has a matching instance below, and the switches in from_int and toString list the
    * same codes, so a new code needs an entry in all of these places.
    */
   public final static int _InternalError           = 0x0000381F;
   public final static int _LOVDSFailure            = 0x00003820;
   public final static int _InvalidLOVCxtVT         = 0x00003821;
   public final static int _InvalidNumberVal        = 0x00003822;
   public final static int _InvalidBoolVal          = 0x00003823;
   public final static int _InvalidDateVal          = 0x00003824;
   public final static int _NeedPickList            = 0x00003825;
   public final static int _NeedInfoProvider        = 0x00003826;
   public final static int _Failed                  = 0x00003A98;
   public final static int _StartPromptingFail      = 0x00003A99;
   public final static int _ProcessPromptingFail    = 0x00003A9A;

   // Define the instances
   public final static PromptingError InternalError        = new PromptingError(_InternalError);
   /**
    * Instances are created once, when the class loads, and each holds its code in _value.
    */
   public final static PromptingError LOVDSFailure         = new PromptingError(_LOVDSFailure);
   public final static PromptingError InvalidLOVCxtVT      = new PromptingError(_InvalidLOVCxtVT);
   public final static PromptingError InvalidNumberVal     = new PromptingError(_InvalidNumberVal);
   public final static PromptingError InvalidBoolVal       = new PromptingError(_InvalidBoolVal);
   public final static PromptingError InvalidDateVal       = new PromptingError(_InvalidDateVal);
   public final static PromptingError NeedPickList         = new PromptingError(_NeedPickList);
   public final static PromptingError NeedInfoProvider     = new PromptingError(_NeedInfoProvider);
   public final static PromptingError Failed               = new PromptingError(_Failed);
   public final static PromptingError StartPromptingFail   = new PromptingError(_StartPromptingFail);
   public final static PromptingError ProcessPromptingFail = new PromptingError(_ProcessPromptingFail);

   // Associated methods
   private PromptingError(int value)
   {
      // The code is set here and is only read afterwards, through value() and toString.
      _value = value;
   }
   public final static PromptingError from_int(int value)
   {
      // Any code without its own case, _Failed itself included, falls to default and returns the
      // Failed instance. For example, from_int(0x00003A98) and from_int(0) both return Failed.
      switch (value)
      {
         case _InternalError:         return InternalError;
         case _LOVDSFailure:          return LOVDSFailure;
         case _InvalidLOVCxtVT:       return InvalidLOVCxtVT;
         case _InvalidNumberVal:      return InvalidNumberVal;
         case _InvalidBoolVal:        return InvalidBoolVal;
         case _InvalidDateVal:        return InvalidDateVal;
         case _NeedPickList:          return NeedPickList;
         case _NeedInfoProvider:      return NeedInfoProvider;
         case _StartPromptingFail:    return StartPromptingFail;
         case _ProcessPromptingFail:  return ProcessPromptingFail;
         default: return Failed;
      }
   }
   public String toString()
   {
      // Returns the constant's name without the underscore. A code with no case of its own is
      // named Failed, and that covers the Failed instance.
      switch( _value )
      {
         case _InternalError: return "InternalError";
         case _LOVDSFailure: return "LOVDSFailure";
         case _InvalidLOVCxtVT: return "InvalidLOVCxtVT";
         case _InvalidNumberVal: return "InvalidNumberVal";
         case _InvalidBoolVal: return "InvalidBoolVal";
         case _InvalidDateVal: return "InvalidDateVal";
         case _NeedPickList: return "NeedPickList";
         case _NeedInfoProvider: return "NeedInfoProvider";
         case _StartPromptingFail: return "StartPromptingFail";
         case _ProcessPromptingFail: return "ProcessPromptingFail";
         default: return "Failed";
      }
   }
   public int value() { return _value; }
}
