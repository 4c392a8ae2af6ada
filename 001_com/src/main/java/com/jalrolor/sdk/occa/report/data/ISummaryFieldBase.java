/*
 * Declares a field built from other fields through a SummaryOperation with an integer parameter.
 * It has a primary and a secondary summarized field, each exposed through a getter and a setter.
 */
package com.jalrolor.sdk.occa.report.data;

public interface ISummaryFieldBase extends IField {
  SummaryOperation getOperation();

  IField getSummarizedField();

  void setOperation(SummaryOperation operation);

  void setSummarizedField(IField summarizedField);

  int getOperationParameter();

  void setOperationParameter(int operationParameter);

  IField getSecondarySummarizedField();

  void setSecondarySummarizedField(IField secondarySummarizedField);
}
