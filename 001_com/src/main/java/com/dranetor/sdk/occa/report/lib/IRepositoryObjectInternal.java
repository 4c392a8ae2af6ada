/*
 * Declares get/set pairs for a linked URI string and an int version.
 */
package com.dranetor.sdk.occa.report.lib;

public interface IRepositoryObjectInternal
{
    void setLinkedURI(String uri);

    String getLinkedURI();

    void setVersion(int version);

    int getVersion();
}
