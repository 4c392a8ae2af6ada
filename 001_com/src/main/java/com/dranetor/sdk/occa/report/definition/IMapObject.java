package com.dranetor.sdk.occa.report.definition;

/**
 * Represents a map drawn on a section.
 */
public interface IMapObject extends IReportObject{

}
