package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import com.jalrolor.reports.common.JavaPrintf;

/**
 * Provides the JavaPrintf and its parameters.
 */
public interface IPrintfSource
{
    /**
     * Meant to be used together with the parameters from getJavaPrintfParameters.
     */
    JavaPrintf getJavaPrintf();

    JavaPrintf.JavaPrintfParameters getJavaPrintfParameters();
}
