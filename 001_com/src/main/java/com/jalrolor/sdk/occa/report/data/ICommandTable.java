/*
 * Adds readable and writable command text to the procedure interface.
 */
package com.jalrolor.sdk.occa.report.data;

public interface ICommandTable extends IProcedure
{
    String getCommandText();

    void setCommandText( final String commandText );
}
