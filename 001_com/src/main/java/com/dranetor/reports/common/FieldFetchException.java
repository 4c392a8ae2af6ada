/*
 * Declares an exception type that adds no state or behaviour of its own. Each constructor passes
 * its arguments unchanged to the matching CrystalRuntimeException constructor, so the resources
 * factory, key, option and cause are all handled by the superclass.
 */
package com.dranetor.reports.common;

public class FieldFetchException extends CrystalRuntimeException {
    public FieldFetchException(
        String module,
        String method,
        CrystalResourcesFactory resources,
        String resTypeKey) {
        super(module, method, resources, resTypeKey);
    }

    public FieldFetchException(
        String module,
        String method,
        CrystalResourcesFactory resources,
        String resTypeKey,
        Throwable cause) {
        super(module, method, resources, resTypeKey, cause);
    }

    public FieldFetchException(
        String module,
        String method,
        CrystalResourcesFactory resources,
        String resTypeKey,
        Object option) {
        super(module, method, resources, resTypeKey, option);
    }

    /**
     * Takes both an option and a cause; the overloads above are this one with either or both left
     * out.
     */
    public FieldFetchException(
        String module,
        String method,
        CrystalResourcesFactory resources,
        String resTypeKey,
        Object option,
        Throwable cause) {
        super(module, method, resources, resTypeKey, option, cause);
    }

    /**
     * Wraps a CrystalException cause under major and minor strings instead of a module, method and
     * resource key.
     */
    public FieldFetchException(
		String major,
		String minor,
		CrystalException cause)
	{
		super(major, minor, cause);
	}
}
