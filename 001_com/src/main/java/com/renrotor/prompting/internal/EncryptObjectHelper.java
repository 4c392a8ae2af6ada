/*
 * Carries a payload array, a length, a salt array and a finished flag as public mutable fields.
 */
package com.renrotor.prompting.internal;

public final class EncryptObjectHelper
{
    public byte[] payload = null;

    public int length = 0;

    public byte[] salt = null;

    public boolean finished = false;
}
