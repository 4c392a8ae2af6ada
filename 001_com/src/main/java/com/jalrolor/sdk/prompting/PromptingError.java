/*
 * Maps integer prompting error codes to a fixed set of shared PromptingError constants and to
 * their names. from_int returns the constant for a known code and Failed for any other code.
 * toString switches on the stored code in the same way, so the two agree only while their case
 * lists match. The constructor is private, so every instance is one of the constants declared
 * below.
 */
package com.jalrolor.sdk.prompting;

public class PromptingError
{
   private PromptingError (int error)
   {
      this.error = error;
   }

   public int value ()
   {
      return error;
   }

   static public final PromptingError from_int (int value)
   {
      // For example, from_int(_NeedPickList) returns NeedPickList, while from_int(_Failed) and
      // from_int(0) both fall to default and return Failed.
      switch (value)
      {
         case _InternalError:
            return InternalError;
         case _LOVDSFailure:
            return LOVDSFailure;
         case _InvalidLOVCxtVT:
            return InvalidLOVCxtVT;
         case _InvalidNumberVal:
            return InvalidNumberVal;
         case _InvalidBoolVal:
            return InvalidBoolVal;
         case _InvalidDateVal:
            return InvalidDateVal;
         case _NeedPickList:
            return NeedPickList;
         case _NeedInfoProvider:
            return NeedInfoProvider;
         case _StartPromptingFail:
            return StartPromptingFail;
         case _ProcessPromptingFail:
            return ProcessPromptingFail;
         default:
            return Failed;
      }
   }

   public String toString ()
   {
      // _Failed has no case of its own; it reaches the final return, which gives the same name.
      switch (error)
      {
         case _InternalError:
            return "InternalError";
         case _LOVDSFailure:
            return "LOVDSFailure";
         case _InvalidLOVCxtVT:
            return "InvalidLOVCxtVT";
         case _InvalidNumberVal:
            return "InvalidNumberVal";
         case _InvalidBoolVal:
            return "InvalidBoolVal";
         case _InvalidDateVal:
            return "InvalidDateVal";
         case _NeedPickList:
            return "NeedPickList";
         case _NeedInfoProvider:
            return "NeedInfoProvider";
         case _StartPromptingFail:
            return "StartPromptingFail";
         case _ProcessPromptingFail:
            return "ProcessPromptingFail";
      }
      return "Failed";
   }

   /**
    * The constructor sets this once, and value() returns it unchanged.
    */
   private int error = 0;
   public static final int _InternalError = 14367;
   public static final int _LOVDSFailure = 14368;
   public static final int _InvalidLOVCxtVT = 14369;
   public static final int _InvalidNumberVal = 14370;
   public static final int _InvalidBoolVal = 14371;
   public static final int _InvalidDateVal = 14372;
   public static final int _NeedPickList = 14373;
   public static final int _NeedInfoProvider = 14374;

   /**
    * No instance ever holds a code outside these constants, because from_int maps any other code
    * to Failed.
    */
   public static final int _Failed = 15000;
   public static final int _StartPromptingFail = 15001;
   public static final int _ProcessPromptingFail = 15002;

   public static final PromptingError InternalError = new PromptingError(_InternalError);
   public static final PromptingError LOVDSFailure = new PromptingError(_LOVDSFailure);
   public static final PromptingError InvalidLOVCxtVT = new PromptingError(_InvalidLOVCxtVT);
   public static final PromptingError InvalidNumberVal = new PromptingError(_InvalidNumberVal);
   public static final PromptingError InvalidBoolVal = new PromptingError(_InvalidBoolVal);
   public static final PromptingError InvalidDateVal = new PromptingError(_InvalidDateVal);
   public static final PromptingError NeedPickList = new PromptingError(_NeedPickList);
   public static final PromptingError NeedInfoProvider = new PromptingError(_NeedInfoProvider);

   public static final PromptingError Failed = new PromptingError(_Failed);
   public static final PromptingError StartPromptingFail = new PromptingError(_StartPromptingFail);
   public static final PromptingError ProcessPromptingFail = new PromptingError(_ProcessPromptingFail);

}
