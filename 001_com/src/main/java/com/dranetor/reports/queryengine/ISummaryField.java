/*
 * A field formed by applying a summary operation to another field; both the operation and the
 * summarized field can be replaced.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.SummaryOperation;
import com.dranetor.reports.common.QueryEngineException;

public interface ISummaryField extends IField {

    SummaryOperation getOperation();

    void setOperation(SummaryOperation summary) throws QueryEngineException;

    IField getSummarizedField();

    void setSummarizedField(IField summaryFieldSpec) throws QueryEngineException;

}
