/*
 * Declares an empty package-private class, usable only within this package, with only Java's
 * implicit default constructor.
 */
package com.renrotor.reports.crlov;

class CRLOVFactoryClosure
{
  
}
