/*
 * Carries a change notification from a ReportDefController: a state kind and a payload, plus four
 * ints, a boolean flag, or a requested/result index pair, depending on the constructor used.
 * Fields that the chosen constructor does not set keep their defaults of 0, false or null.
 */
package com.jalrolor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * Event that models a change to thr ReportDefController.
 */
class ReportDefEvent extends EventObject {

	/** Constructor */
	public ReportDefEvent(ReportDefController source, StateKind type, Object returnObj) {
		super(source);
		this.kind = type;
		this.payload = returnObj;
	}

     private StateKind kind = null;
    private Object payload = null;
    private int firstInt = 0;
    private int secondInt = 0;
    private int thirdInt = 0;
    private int fourthInt = 0;
    private boolean flag = false;
    private int requestedIndex = 0;
    private int resultIndex = 0;

    /**
     * This constructor allows primitive integers to be sent along with the event.
     */
    public ReportDefEvent(ReportDefController source, StateKind type, Object returnObj, int firstInt, int secondInt, int fourthInt, int thirdInt ) {
        super(source);
        this.kind = type;
        this.payload = returnObj;
        this.firstInt = firstInt;
        this.secondInt = secondInt;
        // The parameters come in the order first, second, fourth, third. So the fifth argument
        // lands in fourthInt and the last lands in thirdInt: passing 1, 2, 3, 4 gives
        // getThirdInt() 4 and getFourthInt() 3.
        this.thirdInt = thirdInt;
        this.fourthInt = fourthInt;
    }

    /**
     *  This constructor allows a boolean to be sent along with the event data.
     */
    public ReportDefEvent(ReportDefController source, StateKind type, Object returnObj, boolean flag ) {
        super(source);
        this.kind = type;
        this.payload = returnObj;
        this.flag = flag;
    }

    /**
     * This constructor allows multiple ints to be sent.
     */
    public ReportDefEvent(ReportDefController source, StateKind type, int firstInt, int secondInt, Object returnObj) {
        super(source);
        this.kind = type;
        this.payload = returnObj;
        // These two ints go to requestedIndex and resultIndex, not to firstInt and secondInt, so
        // getFirstInt() and getSecondInt() stay 0 for events built this way.
        this.requestedIndex = firstInt;
        this.resultIndex = secondInt;
    }

    public int getFourthInt() {
        return fourthInt;
    }

    public boolean isFlag() {
        return flag;
    }

    public int getSecondInt() {
        return secondInt;
    }

    public Object getPayload() {
        return payload;
    }

    public StateKind getKind() {
		return(kind);
	}

    public int getThirdInt() {
        return thirdInt;
    }

    public int getFirstInt() {
        return firstInt;
    }

    public int getRequestedIndex() {
        return requestedIndex;
    }

    /**
     * requestedIndex and resultIndex are the only fields with setters, so whoever holds the event
     * can overwrite them after construction.
     */
    public void setRequestedIndex(int requestedIndex) {
        this.requestedIndex = requestedIndex;
    }

    public int getResultIndex() {
        return resultIndex;
    }

    public void setResultIndex(int resultIndex) {
        this.resultIndex = resultIndex;
    }

}
