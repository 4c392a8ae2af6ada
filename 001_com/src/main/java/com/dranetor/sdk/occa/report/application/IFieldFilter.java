package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IField;

/**
 * Implement this inteface, and override the accept() method to
 * include or exclude fields.
 */
public interface IFieldFilter
{
    /**
     * Overide to include or exclude IField.
     *
     * @param field
     * @return If true, include the IField
     */
    boolean accept(IField field);
}
