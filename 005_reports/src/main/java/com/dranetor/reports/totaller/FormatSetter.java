/*
 * Receives per-cell layout settings one call at a time; GridLayout.setHandler hands one over for a
 * given index.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.IntPath;

public interface FormatSetter {
   void setRepeat(boolean repeat);

   void setSuppress(boolean suppress);

   void setPadding(int padding);

   void setKeep(boolean keep);

   void setBorder(int border);

   void setSection(IntPath path);

   void setOption(int option, boolean enabled);

   void setIndent(int indent);
}
