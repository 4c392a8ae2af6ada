package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IField;

/**
 * Decides per field whether a copy operation includes it.
 */
interface ICopyFieldFilter
{

    /**
     * Determines whether the given field needs to be copied.
     */
    boolean NeedCopyField(IField field);
}
