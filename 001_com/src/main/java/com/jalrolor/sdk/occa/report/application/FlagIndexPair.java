package com.jalrolor.sdk.occa.report.application;

/**
 * This class represents the combination of a position index and a boolean flag.
 *  
 */
class FlagIndexPair {
    /**
     * Defaults to false, and index defaults to 0 until set.
     */
    boolean flag;
    int index;
}
