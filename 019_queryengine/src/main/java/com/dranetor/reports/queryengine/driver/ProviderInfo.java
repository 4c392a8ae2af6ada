/*
 * Package-private holder for a name, title and description, all starting null.
 */
package com.dranetor.reports.queryengine.driver;

class ProviderInfo
{
    String name;
    String title;
    String description;

    ProviderInfo()
    {
        name = null;
        title = null;
        description = null;
    }
}
