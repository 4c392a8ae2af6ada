package com.dranetor.reports.enterpriserepository;

/**
 * Empty marker class.
 */
public class PreserveMe
{
}
