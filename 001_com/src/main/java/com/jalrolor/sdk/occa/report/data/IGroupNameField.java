/*
 * Extends a field with a get/set pair for the group it refers to.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IGroupNameField extends IField {

    IGroup getGroup();

    void setGroup(IGroup group);

}
