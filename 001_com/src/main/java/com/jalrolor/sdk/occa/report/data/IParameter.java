/*
 * Declares a cloneable prompting parameter. Its name, ID, prompt value type, LOV network, prompt
 * UUID, interactive flag and hidden flag each have a getter and a setter. The report name has only
 * a getter in this interface, so callers cannot change it through this type.
 */
package com.jalrolor.sdk.occa.report.data;

import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.prompting.objectmodel.common.PromptValueType;
import com.jalrolor.sdk.occa.report.lib.IClone;

import java.util.UUID;

public interface IParameter extends IClone {
    String getName();
    void setName(String newName);

    String getId();
    void setId(String newId);

    PromptValueType getValueType();
    void setValueType(PromptValueType newValueType);

    ILOVNetwork getLOVNetwork();
    void setLOVNetwork(ILOVNetwork newLOVNetwork);

    UUID getPromptUUID();
    void setPromptUUID(UUID newPromptUUID);

    boolean isInteractive();
    void setInteractive(boolean interactive);

    boolean isHidden();
    void setHidden(boolean hidden);

    String getReportName();


}
