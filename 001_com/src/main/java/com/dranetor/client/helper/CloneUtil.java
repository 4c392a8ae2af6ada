package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.lib.IClone;

import java.util.Set;

/**
 * This class supports the IClone interface.
 */
public final class CloneUtil
{
    public static boolean equalObjects (Object obj1, Object obj2)
        {
        if (obj1 == null)
            return (obj2 == null);

        if (obj2 == null)
            return false;

        return obj1.equals (obj2);
        }

	/** compares two strings skipping '\r' characters when either contains one after its first position;
	 *  otherwise does an equals
	 *  - assumes no different packagings of same string; ie, ("ab\r\r") vs. ("ab") */
	 private static boolean equalsIgnoreCR(String SVal1, String SVal2) {
   
  	 	int CR = (int)'\r',
			pos1 = 0,
			pos2 = 0,
			length1 = SVal1.length(),
			length2 = SVal2.length();
  	 	boolean flg = true;

		// A CR only at index 0 does not count, so such strings take the plain equals path. Both
		// paths compare case-sensitively.
		if ( SVal1.indexOf(CR) > 0  || SVal2.indexOf(CR) > 0) {
			while (true) {

				// check String1 for CR's
				while (pos1 < length1 && SVal1.charAt(pos1) == CR) {
					pos1++;
				}

				// check String2 for CR's
				while (pos2 < length2 && SVal2.charAt(pos2) == CR) {
					pos2++;
				}

				// one string ran out after skipping CR's
				if (pos1 == length1 || pos2 == length2) break;
   		
				// CR's don't matter so compare each part and dont increment position yet
				if ( SVal1.charAt(pos1) != SVal2.charAt(pos2) ) {
					flg = false;
					break;
				}

				// now increment positions and check for already checked all chars in both strings
				pos1++;
				pos2++;
				if (pos1 == length1 || pos2 == length2) break;
			}
			// Equal only when both strings were consumed to the end with no mismatch.
			flg = flg && (pos1 == length1 && pos2 == length2);
		}
		else { // no CR, do regular equals
			flg = SVal1.equals(SVal2);
		}  
		return flg;
   	}

	public static boolean equalStrings (String sVal1, String sVal2) {
        if (sVal1 == null)
            return (sVal2 == null);
        if (sVal2 == null)
            return false;
        return sVal1.equals (sVal2);
        }//equalStrings

	public static boolean equalStringsIgnoreCase (String sVal1, String sVal2) {
        if (sVal1 == null)
            return (sVal2 == null);
        if (sVal2 == null)
            return false;
        return sVal1.equalsIgnoreCase (sVal2);
        }//equalStringsIgnoreCase

	public static boolean equalStringsIgnoreCR (String sVal1, String sVal2) {
        if (sVal1 == null)
            return (sVal2 == null);
        if (sVal2 == null)
            return false;
        return equalsIgnoreCR(sVal1, sVal2);
        }//equalStringsIgnoreCR

	public static boolean hasContent (Object obj1, Object obj2)
        {
        if (obj1 == null)
            return (obj2 == null);

        if (obj2 == null)
            return false;

        // obj1 must implement IClone, or the cast throws ClassCastException.
        return ((IClone)obj1).hasContent (obj2);
        }

    public static boolean canCopyTo (IClone obj1, IClone obj2)
        {
        // Requires the exact same class; a subclass does not qualify.
        return obj1 != null && obj2 != null && obj1.getClass() == obj2.getClass();
        }

    public static boolean equalContent (Object obj1, Object obj2)
        {
        // hasContent is checked both ways, since one direction alone may be a one-sided test.
        return (hasContent (obj1, obj2) && hasContent (obj2, obj1));
        }

	/**
	 * Returns whether the contents of two sets are equal or not.
	 */
	public static <T> boolean equalSets(Set<T> set1, Set<T> set2)
	{
		if(set1 == null)
			return set2 == null;
		if(set2 == null)
			return false;
		// With matching sizes, containsAll in one direction gives set equality.
		if(set1.size() != set2.size())
			return false;
		else
			return set1.containsAll(set2);
	}
}
