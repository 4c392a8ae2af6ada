/*
 * Passes the string to URI and overrides putValue so isremotedoc and openreadonly go into the
 * PropertyBag as Booleans, other values as strings.
 */
package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * @exclude
 */

public class RasURI extends URI
{

    /**
     * @exclude
     */
  public RasURI(String s) {
    super(s);
  } // rasURI

  @Override
  protected void putValue(PropertyBag p, String k, String v)
  {
    if(k.equals("isremotedoc")==true || 
       k.equals("openreadonly")==true)
    {
      Boolean bval = InternalPropertyBagHelper.getBooleanFromString(v);
      // If no Boolean comes back, the key is left out.
      if (bval!=null)
        p.put(k, bval);
    }
    else p.put(k, v);
  }

} // class
