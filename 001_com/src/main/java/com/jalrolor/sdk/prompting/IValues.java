/*
 * Plain raw List type with no members of its own, so nothing checks the element type.
 */
package com.jalrolor.sdk.prompting;

import java.util.List;

public abstract interface IValues extends List
{
}
