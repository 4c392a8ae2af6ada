/*
 * Plain holder that pairs a row-or-column flag with an index.
 */
package com.dranetor.sdk.occa.report.application;

class PositionInfo
{
    boolean row;
    int index;
}
