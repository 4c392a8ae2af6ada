/*
 * Creates an IThreadProtector for a given ClientProgress object.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.progress.ClientProgress;

public interface IThreadProtectorFactory {
    public IThreadProtector create(ClientProgress object);
}
