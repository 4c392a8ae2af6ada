/*
 * A report object carrying an image, its graphic type, a numeric ID and image bytes, plus a
 * composite key that combines an optional string prefix with that ID. The key class is immutable
 * and defines equals, hashCode, compareTo and toString to agree with one another. It can therefore
 * serve in hash-based and sorted collections alike.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.enums.GraphicType;

public interface IFCMGraphicObject extends IFCMReportObject
{
    public abstract ICrystalImage getImage();

    public abstract GraphicType getGraphicType();

    public abstract long getGraphicID();

    public abstract byte[] getImageMD();


    UniqueGraphicID getUniqueKey();

    public static class UniqueGraphicID implements Comparable<UniqueGraphicID>
    {
        private final String prefix;

        private final long graphicID;

        public UniqueGraphicID(String prefix, long graphicID)
        {
            this.prefix = prefix;
            this.graphicID = graphicID;
        }

        /**
         * Two keys are equal when both prefixes are null, or are equal strings, and the IDs match.
         * hashCode is consistent with this equals.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof UniqueGraphicID)
            {
                UniqueGraphicID id = (UniqueGraphicID)obj;

                if (this.prefix == null && id.prefix == null && this.graphicID == id.graphicID)
                {
                    return true;
                }

                if (this.prefix != null && this.prefix.equals(id.prefix) && this.graphicID == id.graphicID)
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            // A null prefix hashes to 0, and the long ID is folded to an int by XOR of its high
            // and low halves, the scheme Long.hashCode uses; e.g. prefix null with ID 5 gives
            // 31*0+5 = 5.
            int result = (this.prefix == null) ? 0 : this.prefix.hashCode();
            return 31 * result + (int)(this.graphicID ^ (this.graphicID >>> 32));
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();

            if (this.prefix != null)
            {
                sb.append(this.prefix);
            }
            // The dot is always written, so a null prefix with ID 7 prints ".7", while prefix "a"
            // with the same ID prints "a.7".
            sb.append(".");
            sb.append(this.graphicID);

            return sb.toString();
        }

        @Override
        public int compareTo(UniqueGraphicID uid)
        {
            // Orders first by prefix, with null before any string and two non-null prefixes
            // compared lexically, then by ID ascending. For example, (null,9) sorts before
            // ("a",1), and ("a",1) sorts before ("a",2).
            int result = 0;

            if (this.prefix == null && uid.prefix == null)
            {
                result = 0;
            }

            if (this.prefix == null && uid.prefix != null)
            {
                result = -1;
            }

            if (this.prefix != null && uid.prefix == null)
            {
                result = 1;
            }

            if (this.prefix != null && uid.prefix != null)
            {
                result = this.prefix.compareTo(uid.prefix);
            }

            if (result != 0)
            {
                return result;
            }

            // IDs are compared directly rather than subtracted, because a long difference cast to
            // int could overflow and flip the sign.
            if (this.graphicID != uid.graphicID)
            {
                if (this.graphicID > uid.graphicID)
                {
                    return 1;
                }

                return -1;
            }
            return 0;
        }



    }
}
