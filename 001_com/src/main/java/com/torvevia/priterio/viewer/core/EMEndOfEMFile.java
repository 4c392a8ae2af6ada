package com.torvevia.priterio.viewer.core;

/**
 * Class representing engine records file end marker.
 */
public class EMEndOfEMFile extends EM_Object {

}
