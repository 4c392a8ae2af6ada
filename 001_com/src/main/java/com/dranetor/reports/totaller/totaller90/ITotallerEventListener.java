/*
 * Callback that receives totaller events; a handler may fail with TotallerException.
 */
package com.dranetor.reports.totaller.totaller90;

import com.dranetor.reports.totaller.TotallerException;

public interface ITotallerEventListener
{
    void onEvent(TotallerEvent te) throws TotallerException;
}
