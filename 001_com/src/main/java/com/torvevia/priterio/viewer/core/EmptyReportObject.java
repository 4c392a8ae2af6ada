package com.torvevia.priterio.viewer.core;

/**
 * A report object of type E_Object.
 */
class EmptyReportObject extends E_Object {
}
