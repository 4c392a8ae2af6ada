package com.jalrolor.reports.queryengine;

public class GuidChecker
  {

  /**
   * Return whether the guid we passed in is the one that we're looking for.
   *
   * @param receivedGuid is the guid to check.
   * @return true if the guid matches (ignoring case), false otherwise.
   *
   */
  public static boolean isKnownGuid (String receivedGuid)
    {
    // Case is ignored, and a null argument returns false rather than throwing.
    final String guid = "{D438F301-3448-11d6-BF2B-00609708411E}";
    
    return( (receivedGuid != null) && (receivedGuid.equalsIgnoreCase(guid) == true) );
    }

}
