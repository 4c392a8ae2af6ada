package com.torvevia.visualization.dataexchange.consumer;

import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.data.AnalysisAxisAdapter;
import com.torvevia.visualization.dataexchange.data.DataRange;
import com.torvevia.visualization.dataexchange.data.DimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.data.graph.IAxisTree;
import com.torvevia.visualization.dataexchange.definition.AnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.feed.Feed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is a Helper class to allow easy access to @link{DimensionLabelsAdapter} that are attached to a Feed. This is a
 * Rendering Class
 */
public class FeedDimensionsHandler extends DataHandler {
   private String[] labels_;
   private int dlabels_;
   private final Feed axisFeed_;
   private AnalysisAxis analysisAxis_;
   private int axisIndex_ = -1;
   private DataRange windowRange_;

   /**
     * @param feed
     * @param dh
     * @param windowRange
     */
		public FeedDimensionsHandler(Feed feed, DataHolder dh, DataRange windowRange) {
   		// init runs before the fields are set, so it must not rely on axisFeed_ or windowRange_.
   		init(dh, feed.getDataContainers()[0]);
      axisFeed_ = feed;
      windowRange_ = windowRange;

   }

		public FeedDimensionsHandler(Feed feed, GraphicInstance context) {
			this(feed, new DataHolder(context.getDataDescriptor(), context.getDataAdapter()), null);
      // The window range needs the axis index, which needs the container set by init, so it is
      // filled after the other constructor.
      windowRange_ = getWindowRange(context, getAnalysisAxisIndex());
   }

   /**
     * @return Sparse labels
     */
   public String[] getLabels() {
      // -1 means no depth limit.
      return getLabels(-1);
   }

   public DataRange getWindowRange() {
      return windowRange_;
   }

   /**
     * @param depth
     * @return Labels Falttened by specified depth
     */
   public String[] getLabels(int depth) {
      // One result is cached per depth; asking for another depth recomputes and replaces it, and
      // since the first cache check tests labels_ for null, a depth-0 request still works at
      // start.
      if ((labels_ == null) || (dlabels_ != depth)) {
         labels_ = getLabels(getIterator(), "", depth);
         dlabels_ = depth;
      }
      return labels_;
   }

   /**
     * Helper API to get the legend infos of all feed members
     *
     * @param legendItems
     * @param legendGroups
     */
   public void getLegendInfos(ArrayList legendItems, HashMap legendGroups) {
      getLegendInfos(-1, legendItems, legendGroups);
   }

   /**
     * Helper API to get the legend infos of all feed members with specified depth
     *
     * @param depth
     * @param legendItems
     * @param legendGroups
     */
   public void getLegendInfos(int depth, ArrayList legendItems, HashMap legendGroups) {
      getLegendInfos(getIterator(), legendItems, legendGroups, "", depth);
   }

   /**
     * @return AnalysisAxis
     */
   public AnalysisAxis getAnalysisAxis() {
      // Stays null for the measure names dimension, whose axis index is -1.
      if (analysisAxis_ == null && getAnalysisAxisIndex() != -1) {
         analysisAxis_ = getDataHolder().getDataDescriptor().getDatasetDescriptor().getAxisList()[getAnalysisAxisIndex()];
      }
      return analysisAxis_;
   }

   /**
     * @return axis tree
     */
   public IAxisTree getAxisTree() {
      if (getAnalysisAxisIndex() != -1) {
         AnalysisAxisAdapter analysisAxisAdapter =
             getDataHolder().getDataAdapter().getDataset().getAxisList()[getAnalysisAxisIndex()];
         return analysisAxisAdapter.getAxisTree();
      }

      return null;
   }

   /**
     * @return true if there is a dimension hierarchy for this feed
     */
   public boolean isHierarchical() {
      // A tree structured container or several containers on the feed both count as a hierarchy.
      return ((DimensionLabels) getDataContainer()).getDataStructure().equals(DataStructure.TREE)
          || axisFeed_.getDataContainers().length > 1;
   }

   /**
     * @return The feed which is linked to this handler
     */
   public Feed getFeed() {
      return axisFeed_;
   }

   /**
     * @return This callback is used to access the DimensionLabels associated with the feed
     */
   public IDimensionLabelsIterator getIterator() {
      return getDimensionLabelsCallBack(getDataHolder(), axisFeed_, -1, -1, getWindowRange());
   }

   /**
     * @param maxLevel
     * @param maxDimIndex
     * @return Flattened IDimensionLabelsIterator flattened by maxLevel and maxDimIndex
     */
   public IDimensionLabelsIterator getIterator(int maxLevel, int maxDimIndex) {
      return getDimensionLabelsCallBack(getDataHolder(), axisFeed_, maxDimIndex, maxLevel, getWindowRange());
   }

   /**
     * @return index of the axis to which the DimensionLabels associated with this feed belongs
     */
   public int getAnalysisAxisIndex() {
      // The index is looked up once and cached; for the measure names dimension it stays -1 and is
      // asked again each time.
      if (axisIndex_ < 0 && !isMeasureNameDimension())
      {
         DatasetDescriptor dset = getDataHolder().getDataDescriptor().getDatasetDescriptor();
         axisIndex_ = dset.getAxisIndex((DimensionLabels) getDataContainer());
      }
      return axisIndex_;
   }

   public String getTitle() {
      String title = "";
      AnalysisAxis axis = getAnalysisAxis();
      int dimIndex = (axis == null) ? -1 : axis.getDimensionLabelsIndex((DimensionLabels) getDataContainer());
      // Only the first dimension of an axis carries the joined title of all dimensions on that
      // axis; the others give their own title.
      if (dimIndex == 0) {
         DimensionLabelsAdapter[] dlList =
             getDataHolder().getDataAdapter().getDataset().getAxisList()[getAnalysisAxisIndex()].getDimensionLabelsList();
         DimensionLabels[] dimList =
             getDataHolder().getDataDescriptor().getDatasetDescriptor().getAxisList()[getAnalysisAxisIndex()].getDimensionLabelsList();
         title = dlList[0].getTitle();
         if (title == null){
         	// Falls back to the descriptor id when the adapter has no title.
         	title = dimList[0].getId();
         }
         if ((dlList.length > 1) && (title != null)) {
            StringBuffer sb = new StringBuffer();
            sb.append(title);
            for (int i = 1; i < dlList.length; i++) {
               sb.append(DIM_SEPARATOR);
               // If both title and id are null the separator is still added, giving for example "A
               // /  / C".
               if(dlList[i].getTitle() != null)
               {
                  sb.append(dlList[i].getTitle());
               }
               else if(dimList[i].getId() != null)
               {
                  sb.append(dimList[i].getId());
               }
            }
            title = sb.toString();
         }
      }
      else{
      	if (getDataContainerAdapter().getTitle() != null){
      		title = getDataContainerAdapter().getTitle();
      	}
				else{
      		title = getDataContainer().getId();
      	}
      }
      return title;
   }
   
	public boolean isMeasureNameDimension() {
		if (getDataContainer().equals(DimensionLabels.MEASURENAMES_DIMENSION)) {
         return true;
      }

      return false;
	}
}
