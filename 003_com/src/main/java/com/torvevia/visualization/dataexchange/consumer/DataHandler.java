package com.torvevia.visualization.dataexchange.consumer;

import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.LegendGroup;
import com.torvevia.visualization.dataexchange.LegendItem;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IMember;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.dataexchange.data.DataContainerAdapter;
import com.torvevia.visualization.dataexchange.data.DataRange;
import com.torvevia.visualization.dataexchange.data.MeasureNamesDimensionAdapter;
import com.torvevia.visualization.dataexchange.definition.DataContainer;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.feed.Feed;
import com.torvevia.visualization.window.MeasureRange;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is a Helper class for all Rendering data handlers. it has the helper methods that are used to get the ordered
 * iterators including those taking care of flattening the skeletons according to the specified maxDepth etc.It also
 * provides the version that creates the given Appropriate DataContainerAdapter depending on the Graphic's context
 */
public abstract class DataHandler {
   public static final String DIM_SEPARATOR = " / ";
   public static final String PREFIX_SEPARATOR = " - ";

   private DataHolder dataHolder_;

   /**
     * @associates <{com.torvevia.visualization.dataexchange.definition.DataContainer}>
     * @supplierCardinality 1
     */
   private DataContainer dataContainer_; // could be a DimensionLabels or MeasureValues

   private DataContainerAdapter dataContainerAdapter_;

   /**
     * Get the title of the Data Container Handled
     *
     * @return title
     */
   public abstract String getTitle();

   /**
    * The adapter is resolved here once; the holder and container must be non null, or
    * getDataContainerAdapter throws NullPointerException.
    */
   protected void init(DataHolder dh, DataContainer dc) {
      dataHolder_ = dh;
      dataContainer_ = dc;
      dataContainerAdapter_ = getDataContainerAdapter(dataHolder_, dc);
   }

   DataHolder getDataHolder() {
      return dataHolder_;
   }

   /**
     * Get the Data Container Handled
     *
     * @return DataContainer
     */
   public DataContainer getDataContainer() {
      return dataContainer_;
   }

   /**
     * Get the DataContainerAdapter corresponding to dataContainer_
     */
   DataContainerAdapter getDataContainerAdapter() {
      return dataContainerAdapter_;
   }

   public static IDimensionLabelsIterator getDimensionLabelsCallBack(GraphicInstance gi, Feed aFeed) {
      // -1 as maxDepth means no flattening limit.
      return getDimensionLabelsCallBack(gi, aFeed, -1);
   }

   /**
     * Returns the WindowRange corresponding to the Feed/axis in case of a 1D
     */
   static DataRange getWindowRange(GraphicInstance gi, int aaIndex) {
      // A range is given only when a data window exists and push mode is 0; otherwise null,
      // meaning no windowing.
      if (gi.getWindowManager().checkDataWindow() != null) {
         if (gi.getWindowManager().getDataPushMode() == 0) {
            // -1 is the axis index of the measure names dimension, which takes its range from the
            // measure range; a full measure range maps to DataRange.FULL_RANGE.
            if (aaIndex == -1) {
               MeasureRange mr = gi.getWindowManager().checkDataWindow().getMeasureRange();
               if (mr.equals(MeasureRange.FULL_RANGE)) {
                  return DataRange.FULL_RANGE;
               }
               return new DataRange(mr.getLower(), mr.getUpper());
            } else {
               // For a real axis the window keeps one range per axis, indexed by axis position.
               return gi.getWindowManager().checkDataWindow().getDataRangeByAxis()[aaIndex];
            }
         }
      }
      return null;
   }

   private static IDimensionLabelsIterator getDimensionLabelsCallBack(GraphicInstance gi, Feed aFeed, int maxDepth) {
      DimensionLabels dl = (DimensionLabels) aFeed.getDataContainers()[0];
      // Axis index comes first because the window range depends on it.
      int aaIndex = gi.getDataDescriptor().getDatasetDescriptor().getAxisIndex(dl);
      DataHolder dataHolder = new DataHolder(gi.getDataDescriptor(), gi.getDataAdapter());

      return getDimensionLabelsCallBack(dataHolder, aFeed, maxDepth, -1, getWindowRange(gi, aaIndex));
   }

   static IDimensionLabelsIterator getDimensionLabelsCallBack(DataHolder dataHolder, Feed aFeed, int maxDepth,
       DataRange dataRange) {
      return getDimensionLabelsCallBack(dataHolder, aFeed, maxDepth, -1, dataRange);
   }

   static IDimensionLabelsIterator getDimensionLabelsCallBack(DataHolder dataHolder, Feed aFeed, int maxDepth,
       int maxLevel, DataRange dataRange) {
      DimensionLabels dl = (DimensionLabels) aFeed.getDataContainers()[0];
      // The measure names dimension has no axis in the descriptor, so it is served by its own
      // adapter instead of the dataset.
      if (dl.equals(DimensionLabels.MEASURENAMES_DIMENSION)) {
         MeasureNamesDimensionAdapter mnda =
             (MeasureNamesDimensionAdapter) getDataContainerAdapter(dataHolder.getDataDescriptor(),
                 dataHolder.getDataAdapter(), dl);
         return mnda.getLabelIterator(dataRange);
      }

      int aaIndex = dataHolder.getDataDescriptor().getDatasetDescriptor().getAxisIndex(dl);
      int dlIndex =
          dataHolder.getDataDescriptor().getDatasetDescriptor().getAxisList()[aaIndex].getDimensionLabelsIndex(dl);
      // maxDepth and maxLevel of -1 mean no limit.
      return dataHolder.getDataAdapter().getDataset()
          .getLabelsIterator(aaIndex, dlIndex, dataRange, maxDepth, maxLevel);
   }

   /**
     * Get the DataContainerAdapter corresponding to DataConatiner based on the passed Descriptor and DataAdapter
     *
     * @param dd DataDescriptor to be used
     * @param da DataAdapter to be used
     * @param dc DataContainer contained within the context
     * @return matching DataContainerAdapter
     */
   public static DataContainerAdapter getDataContainerAdapter(DataDescriptor dd, DataAdapter da, DataContainer dc) {
      // All three must be non null; otherwise NullPointerException is thrown below.
      if ((dd != null) && (da != null) && (dc != null)) {
         DataContainerAdapter dca = null;
         if (dc instanceof DimensionLabels) {
            if (dc.equals(DimensionLabels.MEASURENAMES_DIMENSION)) // Its Standard measure Names Dimension
            {
               dca = new MeasureNamesDimensionAdapter(new DataHolder(dd, da));
            } else {
               int axisIndex = dd.getDatasetDescriptor().getAxisIndex((DimensionLabels) dc);
               // -1 means the container is not on any axis of this descriptor.
               if (axisIndex == -1) {
                  throw new VisualizationInternalException("Could not find DataContainer:" + dc
                      + " in passed Descriptor");
               }

               int dlIndex =
                   dd.getDatasetDescriptor().getAxisList()[axisIndex].getDimensionLabelsIndex((DimensionLabels) dc);
               // Descriptor and dataset are indexed alike: the same axis and dimension indexes
               // pick the adapter in the dataset.
               dca = da.getDataset().getAxisList()[axisIndex].getDimensionLabelsList()[dlIndex];
            }
         } else if (dc instanceof MeasureValues) {
            // Same rule for measures: the value group and measure indexes from the descriptor pick
            // the adapter in the dataset.
            int mvgIndex = dd.getDatasetDescriptor().getMeasureGroupIndex((MeasureValues) dc);
            if (mvgIndex == -1) {
               throw new VisualizationInternalException("Could not find DataContainer:" + dc
                   + " in passed Descriptor");
            }
            int mvIndex =
                dd.getDatasetDescriptor().getValueGroupList()[mvgIndex].getMeasureValuesIndex((MeasureValues) dc);
            dca = da.getDataset().getValueGroupList()[mvgIndex].getMeasureValuesList()[mvIndex];
         } else {
            throw new VisualizationInternalException("Not supported DataContainerType of dc:" + dc);
         }

         return dca;
      }

      throw new NullPointerException("All passed parameters should be non null");
   }

   /**
     * Get the DataContainerAdapter corresponding to DataConatiner based on the passed GraphicInstance
     *
     * @param gi Context
     * @param dc DataContainer contained within the context
     * @return matching DataContainerAdapter
     */
   public static DataContainerAdapter getDataContainerAdapter(GraphicInstance gi, DataContainer dc) {
      return getDataContainerAdapter(new DataHolder(gi.getDataDescriptor(), gi.getDataAdapter()), dc);
   }

   /**
     * Get the DataContainerAdapter corresponding to DataConatiner based on the passed DataHolder
     *
     * @param dh DataHolder
     * @param dc DataContainer contained within the context
     * @return matching DataContainerAdapter
     */
   public static DataContainerAdapter getDataContainerAdapter(DataHolder dh, DataContainer dc) {
      return getDataContainerAdapter(dh.getDataDescriptor(), dh.getDataAdapter(), dc);
   }

   /**
     * Recursively flattens the labels of a passed @link{IDimensionLabelsIterator}
     */
   public static String[] getLabels(IDimensionLabelsIterator labelsIterator, String prefix) {
      return getLabels(labelsIterator, prefix, -1);
   }

   /**
     * Recursively flattens the labels of a passed @link{IDimensionLabelsIterator} down to maxDepth
     */
   public static String[] getLabels(IDimensionLabelsIterator labelsIterator, String prefix, int maxDepth) {
      // A null iterator gives null, not an empty array.
      if (labelsIterator == null) {
         return null;
      }
      // Reset so a reused iterator is walked from its first member.
      labelsIterator.reset();
      ArrayList tempLabels = new ArrayList();
      Recurser recurser = new Recurser();
      // Starts at dimension 0 with an empty parent label; prefix must not be null.
      recurser.recurse(labelsIterator, 0, "", tempLabels, prefix, maxDepth);
      return (String[]) tempLabels.toArray(new String[0]);
   }

   public static void getLegendInfos(IDimensionLabelsIterator labelsIterator, ArrayList legendItems, HashMap legendGroups,
       String prefix) {
      getLegendInfos(labelsIterator, legendItems, legendGroups, prefix, -1);
   }

   public static void getLegendInfos(IDimensionLabelsIterator labelsIterator, ArrayList legendItems, HashMap legendGroups,
       String prefix, int maxDepth) {
      // A null iterator leaves both collections unchanged.
      if (labelsIterator != null) {
         labelsIterator.reset();

         Recurser recurser = new Recurser();
         // The group id counter is static, so ids keep growing across calls and groups from
         // several feeds never clash in the same map.
         recurser.legendRecurse(labelsIterator, new ArrayList(), prefix, maxDepth);
         legendItems.addAll(recurser.getLegendItems());
         legendGroups.putAll(recurser.getLegendGroups());
      }
   }

   /**
    * Reads and writes the static counter shared by all handlers, not state of this instance.
    */
   public int getLegendGroupId() {
      return Recurser.legendGroupId;
   }

   public void setLegendGroupId(int newValue) {
      Recurser.legendGroupId = newValue;
   }

   /**
     * This has utility methods to get flattened tuples from the passed recursively traversed @link
     * {IDimensionLabelsIterator}
     */
   private final static class Recurser {
      /****************** GROUP IDs *******************************/
      // the legend group id is a static member so that it stays
      // consistent across several getLegendInfos calls
      /**
        * @directed
        * @supplierCardinality 1..* 
        * @link aggregationByValue
        */
      private ArrayList legendItems_ = new ArrayList();

      /**
        * @directed
        * @supplierCardinality 1..* 
        * @link aggregationByValue
        */
      private HashMap legendGroups_ = new HashMap();
      private static int legendGroupId = 0;

      /**
       * depth counts how many stacked dimensions may still join the label; 0 stops joining, and -1
       * never reaches 0 so it joins all. Example: members A then x with depth -1 give "A / x",
       * with depth 1 give "A / x", with depth 0 give "A".
       */
      public void recurse(IDimensionLabelsIterator iter, int dimIndex, String parentLabel, ArrayList tempLabels,
          String prefix, int depth) {
         if (iter == null) {
            return;
         }
       while  (iter.hasNext()) {
            IMember colMember = iter.next();
            IDimensionLabelsIterator nextDimIterator = colMember.getNextStackedDimensionIterator();
            if (nextDimIterator == null) {
               StringBuffer valBuffer = new StringBuffer();
               // With prefix "P", a leaf label "A / x" becomes "P - A / x".
               if (prefix.length() != 0) {
                  valBuffer.append(prefix).append(PREFIX_SEPARATOR);
               }

               // At depth 0 every leaf below gets the parent label alone, so a flattened parent
               // yields one entry per leaf with the same text.
               if (depth == 0) {
                  valBuffer.append(parentLabel);
               } else if (parentLabel.length() != 0) {
                  if (colMember.getValue() != null) {
                     valBuffer.append(parentLabel).append(DIM_SEPARATOR).append(colMember.getValue());
                  } else {
                     valBuffer.append(parentLabel);
                  }
               } else {
                  // No parent: the member value is used as is, and a null value is appended as the
                  // text "null".
                  valBuffer.append(colMember.getValue());
               }

               tempLabels.add(valBuffer.toString());
            } else {
               if (depth != 0) {
                  String newParentLabel = parentLabel;

                  String colMemberLabel = (String) colMember.getValue();

                  if (parentLabel.length() != 0) {
                     // An empty member label is skipped so no double separator appears.
                     if (colMemberLabel.length() != 0) {
                        newParentLabel = newParentLabel + DIM_SEPARATOR + colMemberLabel;
                     }
                  } else {
                     newParentLabel = colMemberLabel;
                  }

                  recurse(nextDimIterator, colMember.getDimensionIndex(), newParentLabel, tempLabels, prefix, depth - 1);
               } else {
                  // Below the depth limit the parent label is passed on unchanged and depth stays
                  // 0.
                  recurse(nextDimIterator, colMember.getDimensionIndex(), parentLabel, tempLabels, prefix, 0);
               }
            }
         }
      }

      /**
       * parentPath is changed in place when a group is added, so callers pass a fresh list; the
       * recursion itself always passes a copy.
       */
      public void legendRecurse(IDimensionLabelsIterator iter, ArrayList parentPath, String prefix, int depth) {
         if (iter == null) {
            return;
         }

         /**********
          * NOTE: variable 'add' can have the following values -1: not adding the group 0: the previous member was a leaf
          * node, so strip the last element from 'parentPath' 1: the previous member was not a leaf node
          ******************/

         // as the function iterates through the members and their children, it
         // adds items and groups to data members

         int add = -1;

         while (iter.hasNext()) {
            IMember colMember = iter.next();

            IDimensionLabelsIterator nextDimIterator = colMember.getNextStackedDimensionIterator();
            if (nextDimIterator == null) {
               // the current member has no children, so add legend item
               // and set add accordingly
               if (depth == 0) {
                  // get the item that corresponds to add the current group
                  legendItems_.add(new LegendItem((String) parentPath.get(parentPath.size() - 1), legendGroupId));
                  add = 0;
               } else {
                  legendItems_.add(new LegendItem((String) colMember.getValue(), legendGroupId));
                  add = 1;
               }
            } else {
               if (depth != 0) {
                  ArrayList newParentPath = new ArrayList(parentPath);
                  newParentPath.add(colMember.getValue());

                  legendRecurse(nextDimIterator, newParentPath, prefix, depth - 1);
               }
            }
         }

         // check if it is time to add a group
         if (add == 0 || add == 1) {
            if (add == 0) {
               // if the previous member was a leaf node, then remove the last
               // element
               parentPath.remove(parentPath.size() - 1);
            }

            if (prefix.length() != 0) {
               parentPath.add(prefix);
            }

            // add the the new LegendGroup based on the parentPath
            legendGroups_.put(new Integer(legendGroupId), new LegendGroup(parentPath, legendGroupId));
            legendGroupId++;
         }
      }

      public ArrayList getLegendItems() {
         return legendItems_;
      }

      public HashMap getLegendGroups() {
         return legendGroups_;
      }
   }
}
