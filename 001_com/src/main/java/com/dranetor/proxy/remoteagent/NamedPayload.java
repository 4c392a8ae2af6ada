/*
 * Holds a numeric id, a name and a byte payload, all set together by the constructor.
 */
package com.dranetor.proxy.remoteagent;

final class NamedPayload
{
    String name = null;
    byte[] payload = null;
    int id = -1;

    NamedPayload(int id_, String name_, byte[] payload_)
    {
        payload = payload_;
        name = name_;
        id = id_;
    }
}
