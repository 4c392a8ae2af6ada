/*
 * Base for strategies that turn a section's content objects and size into an int array giving
 * their output order. The two static arrays are shared constant results.
 */
package com.dranetor.reports.exporters.format.record.sepv.dom.fieldordering;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;

import java.util.List;

public abstract class AbstractFieldOrderingAlgorithm {
   protected static final int[] emptyOrder = new int[0];
   protected static final int[] zeroOrder = new int[]{0};

   protected AbstractFieldOrderingAlgorithm() {
   }

   public abstract int[] computeOrder(List<IRCMContentObject> objects, TwipSize sectionSize);
}
