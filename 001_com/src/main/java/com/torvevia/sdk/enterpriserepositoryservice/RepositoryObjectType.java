package com.torvevia.sdk.enterpriserepositoryservice;

/**
 * Kind of a repository object that a report uses: the key under which the repository
 * services group RepositoryInfo entries and managed-object CUIDs.
 */
public enum RepositoryObjectType
{
	TextObject,
	PictureObject,
	CustomFunction
}
