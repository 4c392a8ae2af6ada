/*
 * Declares adding a field at an index, which returns an int, and removing a field.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.IField;

public interface IResultFieldController
{
    int add(int index, IField field) throws ReportSDKException;

    void remove(IField field) throws ReportSDKException;

}
