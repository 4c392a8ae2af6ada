/*
 * Represents a prompting error as a fixed set of shared instances, one per numeric code. The
 * private constructor keeps other code from creating more instances. from_int maps a code back to
 * its shared instance and falls back to Failed for any code without its own case. toString maps
 * the held code to its name, and value returns the code. Because from_int hands out the shared
 * instances, results can be compared by reference.
 */
package com.dranetor.sdk.prompting;

public class PromptingError {
    /**
     * Set once in the constructor and never changed afterwards.
     */
    private int code = 0;
    /**
     * The codes are public int constants so they can serve as switch labels and be passed to
     * from_int; they fall in two runs, 14367 to 14374 and 15000 to 15002.
     */
    public static final int _InternalError = 14367;
    public static final int _LOVDSFailure = 14368;
    public static final int _InvalidLOVCxtVT = 14369;
    public static final int _InvalidNumberVal = 14370;
    public static final int _InvalidBoolVal = 14371;
    public static final int _InvalidDateVal = 14372;
    public static final int _NeedPickList = 14373;
    public static final int _NeedInfoProvider = 14374;
    public static final int _Failed = 15000;
    public static final int _StartPromptingFail = 15001;
    public static final int _ProcessPromptingFail = 15002;
    /**
     * One shared instance per code, created when the class loads.
     */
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

    private PromptingError(int _code) {
        this.code = _code;
    }

    /**
     * Codes without a case, including 15000, return Failed. For example, from_int(14370) returns
     * InvalidNumberVal and from_int(0) returns Failed. For every shared instance x,
     * from_int(x.value()) returns x.
     */
    public static final PromptingError from_int(int _code) {
        switch (_code) {
            case _InternalError /* 14367 */:
                return InternalError;
            case _LOVDSFailure /* 14368 */:
                return LOVDSFailure;
            case _InvalidLOVCxtVT /* 14369 */:
                return InvalidLOVCxtVT;
            case _InvalidNumberVal /* 14370 */:
                return InvalidNumberVal;
            case _InvalidBoolVal /* 14371 */:
                return InvalidBoolVal;
            case _InvalidDateVal /* 14372 */:
                return InvalidDateVal;
            case _NeedPickList /* 14373 */:
                return NeedPickList;
            case _NeedInfoProvider /* 14374 */:
                return NeedInfoProvider;
            // 15001 and 15002 are written as literals but equal _StartPromptingFail and
            // _ProcessPromptingFail.
            case 15001:
                return StartPromptingFail;
            case 15002:
                return ProcessPromptingFail;
            default:
                return Failed;
        }
    }

    @Override
    public String toString() {
        // Any other code prints as "Failed"; this includes Failed itself, since 15000 has no case
        // of its own.
        switch (this.code) {
            case _InternalError /* 14367 */:
                return "InternalError";
            case _LOVDSFailure /* 14368 */:
                return "LOVDSFailure";
            case _InvalidLOVCxtVT /* 14369 */:
                return "InvalidLOVCxtVT";
            case _InvalidNumberVal /* 14370 */:
                return "InvalidNumberVal";
            case _InvalidBoolVal /* 14371 */:
                return "InvalidBoolVal";
            case _InvalidDateVal /* 14372 */:
                return "InvalidDateVal";
            case _NeedPickList /* 14373 */:
                return "NeedPickList";
            case _NeedInfoProvider /* 14374 */:
                return "NeedInfoProvider";
            case 15001:
                return "StartPromptingFail";
            case 15002:
                return "ProcessPromptingFail";
            default:
                return "Failed";
        }
    }

    /**
     * Returns the raw code, for passing back to from_int or comparing with the underscore
     * constants.
     */
    public int value() {
        return this.code;
    }
}
