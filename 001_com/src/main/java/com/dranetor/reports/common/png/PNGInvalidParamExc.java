package com.dranetor.reports.common.png;

/**
 * This exception encapsulates some invalid parameter thrown by the PNGEncoder class.
 * <br>
 * See <code>PNGException</code> exception for the other exception thrown by the
 * PNGEncoder class itself.
 */
public class PNGInvalidParamExc extends PNGException {

    /**
     * Creates a new <code>PNGInvalidParamExc</code> object <i>without</i> a nested <code>Exception</code> object.
     *
     * @param source the object throwing the exception
     * @param errorCode the integer error code
     * @param methodName the method in the source object which threw the exceptipon
     * @param problem a more detailed description of the problem
     */
    public PNGInvalidParamExc(Object source, int errorCode, String methodName, String problem) {
        // Passes on only the code and text given; nothing marks the error as a parameter error
        // apart from this subclass type.
        super(source, errorCode, methodName, problem, null);
    }

    /**
     * Creates a new <code>PNGInvalidParamExc</code> object <i>with</i> a nested <code>Exception</code> object.
     *
     * @param source the object throwing the exception
     * @param errorCode the integer error code
     * @param methodName the method in the source object which threw the exceptipon
     * @param problem a more detailed description of the problem
     * @param nestedException the <code>Exception</code> which precipitated the creation of this
     *        <code>PNGInvalidParamExc</code>
     */
    public PNGInvalidParamExc(Object source, int errorCode, String methodName, String problem, Exception nestedException) {
        super(source, errorCode, methodName, problem, nestedException);
    }

}
