package com.jalrolor.reports.queryengine;

public class MatchLogonInfoOptions
{
    public boolean matchEnabled = false;
}
