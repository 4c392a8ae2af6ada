package com.dranetor.sdk.occa.report.definition;

/**
 * An object which describes various properties of a Flash object embedded onto a section.
 */
public interface IFlashObject extends IReportObject{

}
