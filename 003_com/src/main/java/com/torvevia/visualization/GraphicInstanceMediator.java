package com.torvevia.visualization;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.feed.Feed;
import com.torvevia.visualization.feed.IFeedMediator;
import com.torvevia.visualization.feed.definition.FeedDef;
import com.torvevia.visualization.graphic.IGraphicMediator;
import com.torvevia.visualization.graphic.IGraphicNode;
import com.torvevia.visualization.graphic.PropertyDef;
import com.torvevia.visualization.graphic.VisuObject;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Mediator that have all business rules encapsulated as is.
 */
public class GraphicInstanceMediator implements IGraphicMediator, IFeedMediator {
	private static final ILogger LOGGER = LoggerManager.getLogger(GraphicInstanceMediator.class);

	/**
	 * GraphicInstance attached to this mediator
	 */
	private GraphicInstance graphicInstance_;

	/**
	 * Constructor
	 * 
	 * @param gi  GraphicInstance to bind with
	 */
	public GraphicInstanceMediator(GraphicInstance gi) {
		graphicInstance_ = gi;
	}

	/**
	 * Refer to the IGraphicMediator interface
	 */
	public void notifyPropertyUpdated(IGraphicNode parent, PropertyDef propDef, VisuObject value) {
		// no Graphic property related to restriction
	}

	/**
	 * Refer to the IFeedMediator interface
	 * 
	 * @see com.torvevia.visualization.feed.IFeedMediator#notifyFeedAdded(Feed)
	 */
	public void notifyFeedAdded(Feed feed) {
		// Feeds are allowed only once a graphic has been chosen. Otherwise this throws an
		// unchecked exception.
		if (graphicInstance_.getGraphic() == null) throw new VisualizationInternalException("Cannot add Feeds when no graphic is determined yet!");

	}

	/**
	 * Refer to the IFeedMediator interface
	 * 
	 * @see com.torvevia.visualization.feed.IFeedMediator#getMinOccurence(FeedDef)
	 */
	public int getMinOccurence(FeedDef feed) {
		// The effective minimum is the stricter of the definition's minimum and the restriction.
		// For example, a definition minimum of 1 and a restriction of 2 give 2.
		int iMinRestriction = graphicInstance_.getMinRestrictionCount(feed.getId());
		return Math.max(feed.getMin(), iMinRestriction);
	}

	/**
	 * Refer to the IFeedMediator interface
	 * 
	 * @see com.torvevia.visualization.feed.IFeedMediator#getMaxOccurence(FeedDef)
	 */
	public int getMaxOccurence(FeedDef feed) {
		// The effective maximum is the smaller of the two. For example, a restriction of 3 and a
		// definition maximum of 5 give 3.
		int iMaxRestriction = graphicInstance_.getMaxRestrictionCount(feed.getId());
		return Math.min(iMaxRestriction, feed.getMax());
	}

	/**
	 * Check if number of feed respect restrictions for restriction feed id
	 * @param nFeedCount  Number of fed for this feed id
	 * @param feedDefId Feed id to be tested
	 * @return true if fits restrictions
	 */
	public boolean checkRestrictions(int nFeedCount, String feedDefId) {
		int iMinRestriction = graphicInstance_.getMinRestrictionCount(feedDefId);
		int iMaxRestriction = graphicInstance_.getMaxRestrictionCount(feedDefId);
		return checkRestrictions(nFeedCount, iMinRestriction, iMaxRestriction);
	}

	/**
	 * check if nFeedCount fits between iMinRestriction and iMaxRestriction 
	 * @param nFeedCount  Number of feed
	 * @param iMinRestriction  Minimum restriction value
	 * @param iMaxRestriction  Maximum restriction value
	 * @return true if nFeedCount fits between iMinRestriction and iMaxRestriction 
	 */
	boolean checkRestrictions(int nFeedCount, int iMinRestriction, int iMaxRestriction) {
		// Both bounds are inclusive. For example, a count of 2 passes with a minimum of 2 and a
		// maximum of 2.
		if (nFeedCount <= iMaxRestriction && nFeedCount >= iMinRestriction)
			return true;
		else
			return false;
	}

	/**
	 * Refer to the IFeedMediator interface
	 */
	public void notifyFeedRemoved(Feed feed) {
	}

	/**
	 * Refer to the IFeedMediator interface
	 */
	public void notifyFeedUpdated(Feed feed) {
		throw new NotImplementedException();
	}

	/**
	 * Refer to the IFeedMediator interface
	 */
	public void notifyDataDescriptorUpdated() {
		graphicInstance_.updateDataDescriptorFromFeeder();
		graphicInstance_.fireDataDescriptorChanged();
	}

	/**
	 * Returns the best graphics ranked by score for a business domain and an analysis type
	 * 
	 * @param iCount  the number of graphics to return
	 * @param businessDomainId  the business domain id
	 * @param analysisTypeId  the business analysis type id
	 * @return array of GraphicDescription
	 */
	public GraphicDescription[] getBestGraphics(int iCount, String businessDomainId, String analysisTypeId) {
		LOGGER.info("Entering getBestGraphics");
		// Raw TreeSet with natural ordering. Scores that compare equal are collapsed into one, so
		// two graphics with equal scores may keep only one.
		TreeSet rankingSet = new TreeSet(); // Ranking tree (ordered by score)

		// Get LocalizedEngine
		LocalizedEngine locEngine = graphicInstance_.getLocalizedEngine();

		// Build a datadescriptor on the datadescriptor of that graphic : is this needed?
		DataDescriptor dd = DataDescriptor.newInstance(graphicInstance_.getDataDescriptor());

		// Get every provider
		ProviderDescription[] providers = locEngine.getProviders();

		// Graphic instance used to test each graphic
		GraphicInstance testGi = new GraphicInstance(locEngine);

		// One shared test instance is turned to each candidate graphic in turn, so every graphic
		// is scored against the same copied data descriptor.
		testGi.setDataDescriptor(dd);

		for (int i = 0; i < providers.length; i++) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Provider:" + providers[i].getName());
			}
			GraphicDescription[] gInfo = providers[i].getGraphics();

			for (int j = 0; j < gInfo.length; j++) {

				// Graphics whose only output type is 32 are skipped.
				if (gInfo[j].getAvailableOutputTypes() == 32)
					continue;

				if (LOGGER.isInfoEnabled()) {
					StringBuffer buf = new StringBuffer();
					buf.append("...Trying Graphic: ")
					.append(new StringBuffer().append("(id:").append(gInfo[j].getId()).toString())
					.append(new StringBuffer().append(") (name:").append(gInfo[j].getName()).toString())
					.append(new StringBuffer().append(") (desc:").append(gInfo[j].getDescription()).append(")").toString()).append(
							new StringBuffer().append(") (categ:").append(gInfo[j].getCategory()).append(")").toString());

					LOGGER.info(buf.toString());
				}

				boolean bIsValid = true;

				// move it to a new graphic, to evaluate its score
				try {
					// A graphic that fails to turn, or that lacks its minimum feeds, is excluded
					// without stopping the search.
					testGi.turnTo(gInfo[j].getId());
					if (!testGi.getFeeder().hasMinimumFeeds()) {
						bIsValid = false;
					}
				} catch (Exception e) {
					bIsValid = false;
					LOGGER.info( new StringBuffer()
					.append("Exception: ")
					.append( e.toString() )
					.append(" will trying turnTo in bestChart..." )
					.toString() );
				}


				if (bIsValid == true) {
					Score aScore = Score.computeScore(testGi, gInfo[j], businessDomainId, analysisTypeId);
					// Ignore 0 scores
					if (aScore.getScore() > 0) {
						rankingSet.add(aScore);
					}
				}
			}
		}

		// Build best graphic description array
		GraphicDescription[] gdList = new GraphicDescription[(rankingSet.size() > iCount) ? iCount : rankingSet.size()];

		// Iterator
		Iterator iter = rankingSet.iterator();		

		// Fill best graphics array
		for (int i = rankingSet.size() -  1; i >= 0 && iter.hasNext(); i--) {
			// Keep only the number requested
			if (i < gdList.length) {
				gdList[i] = ((Score)iter.next()).getGraphicDescription();
			} else {
				 // Skipped low scores must still be consumed so that the iterator stays aligned
				 // with i.
				 iter.next(); // Not need for the item but get ready for the next one 
			}
		}

		// Cleanup
		rankingSet.clear();

		return gdList;
	}
}
