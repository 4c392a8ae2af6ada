/*
 * Scores a graphic instance against XML scoring rules, and checks those rules when the engine
 * loads. computeScore returns the incomplete-feed default when the instance has unfeeded data
 * containers. Otherwise it walks the category rule groups, keeps those matching the domain and
 * analysis filters, and within them the rules for the instance's public graphic id. Among that
 * rule's feed scoring rules it keeps the highest score whose feed restrictions all pass.
 * checkValidScoringRules is run by the LocalizedEngine constructor on the first provider's rules,
 * so a bad rule file makes engine construction fail.
 */
package com.torvevia.visualization;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.feed.definition.DataFeedDefinition;
import com.torvevia.visualization.feed.definition.FeedDef;
import com.torvevia.visualization.graphic.PublicGraphicDef;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLCategoryScoringRule;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLCategoryScoringRules;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLFeedScoringRule;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLFeedSpecification;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLScoringRules;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Scores are computed against a {@link GraphicInstance}, a {@link GraphicDescription} and
 * some analysis types and domains.
 * <p>
 * The GraphicDescription must resolve to a public graphic id, while the analysis types and domains
 * can be empty strings.
 * <p>
 * Two kinds of rules are applied : business rules and available data in the GraphicInstance.
 * For example, the category of financial graphics is not good for scientific values.
 */
public final class Score implements Comparable {

    /**
     * Class implementation logger
     */
    private static final ILogger LOGGER = LoggerManager.getLogger(Score.class);

    /**
     * Data descriptor the instance held when the score was computed; it is stored for callers and
     * plays no part in comparison.
     */
    private final DataDescriptor dataContext_;
    private final GraphicDescription graphicDesc_;
    private final String businessDomainId_;
    private final String analysisTypeId_;
    /**
     * Either the highest matching rule score, the default feed score, or the default incomplete
     * score, depending on which path computeScore took.
     */
    private final double score_;

    private Score(DataDescriptor dataContext,
                  GraphicDescription graphicDesc,
                  String businessDomainId,
                  String analysisTypeId, double score) {
        dataContext_ = dataContext;
        graphicDesc_ = graphicDesc;
        businessDomainId_ = businessDomainId;
        analysisTypeId_ = analysisTypeId;
        score_ = score;
    }

    /**
     * @return the analysis type Id of this score
     */
    public String getAnalysisTypeId() {
        return analysisTypeId_;
    }

    /**
     * @return the business domain Id of this score
     */
    public String getBusinessDomainId() {
        return businessDomainId_;
    }

    /**
     * @return the GraphicDescription with this score
     */
    public GraphicDescription getGraphicDescription() {
        return graphicDesc_;
    }

    /**
     * @return the score value for this graphic.
     */
    public double getScore() {
        return score_;
    }

    /**
     * @return The DataDescriptor associated with this score.
     */
    public DataDescriptor getDataContext(){
        return dataContext_;
    }

//------------------------------------------------------------------------
/*
* Comparable Interface implementation
*
*/
    /**
     * Compare the score of two graphics
     */
    public int compareTo(Object oThat) {
        // Only the very same object compares as equal.
        if (this == oThat) {
            return 0;
        }
        Score that = (Score) oThat;
        if (this.getScore() > that.getScore()) {
            return 1;
        } else if (this.getScore() < that.getScore()) {
            return -1;
        } else {
            // Distinct objects with equal values also give -1, so each of two such scores compares
            // as smaller than the other.
            return -1;
        }
    }

      /**
       * The instance must already have a graphic id, and both filter strings must be non-null
       * because equals is called on them; an empty string disables that filter. The description gd
       * is only carried into the result and is not used for matching.
       */
      public static Score computeScore(GraphicInstance gi,
                                GraphicDescription gd,
                                String businessDomainId,
                                String analysisTypeId) {

          if (gi.getGraphicId() == null) {
              throw new VisualizationInternalException("Graphic is null, should be defined in graphicInstance");
          }

        // search for the graphic given in the scoring rules.
        XMLScoringRules xmlScoringRules = gi.getLocalizedEngine().getXMLScoringRules();
          // These rules come from the engine's first provider, as set in the LocalizedEngine
          // constructor.
          Iterator categRulesIter = xmlScoringRules.m_list_CategoryScoringRules.iterator();
        ArrayList xmlFeedScoringRuleList = null;

        double score = 0;
        double defaultScore = xmlScoringRules.m_a_DefaultFeedValueScore;
        double defaultIncompleteScore = xmlScoringRules.m_a_DefaultIncompleteFeedValueScore; // in case of incomplete scores from mediator;

        // Any unfed container ends scoring early, before any rule is looked at.
        boolean bHasUnfeededDataContainers = gi.getFeeder().getUnfeededDataContainers().size() > 0;

        if (bHasUnfeededDataContainers ) {
            LOGGER.warn("Unfeeded dataContainers, returning default incomplete score !!");
            LOGGER.info("Score for:" + gi.getPublicGraphicId()  + "=" + defaultIncompleteScore);
            return new Score(gi.getDataDescriptor(), gd, businessDomainId, analysisTypeId, defaultIncompleteScore);
        }

        while (categRulesIter.hasNext()) {
            XMLCategoryScoringRules xmlCategScoringRules = (XMLCategoryScoringRules) categRulesIter.next();
            // domain and analysis rules
            if (!businessDomainId.equals("") && businessDomainId.indexOf(xmlCategScoringRules.m_a_BusinessDomain.toString()) == -1) {
                // A non-empty domain filter keeps a group only when the filter contains the
                // group's domain as a substring; e.g. a filter "FinanceRetail" keeps a group whose
                // domain is "Retail".
                continue;
            }
            if (!analysisTypeId.equals("") && analysisTypeId.indexOf(xmlCategScoringRules.m_a_AnalysisType.toString()) == -1) {
                // The analysis type filter uses the same substring test against the group's
                // analysis type.
                continue;
            }
             // graphic
            Iterator categRuleIter = xmlCategScoringRules.m_list_CategoryScoringRule.iterator();
            while (categRuleIter.hasNext()) {
               XMLCategoryScoringRule xmlCategScoringRule = (XMLCategoryScoringRule) categRuleIter.next();
               // Matching uses the instance's public graphic id, not the id of gd.
               if (!xmlCategScoringRule.m_a_PublicGraphidId.equals(gi.getPublicGraphicId())) {
                   continue;
               }
             // data feed
             xmlFeedScoringRuleList = xmlCategScoringRule.m_list_FeedScoringRule;
                // Once set, this list marks that some rule named the graphic, even if none of its
                // feed rules later match; the check after the loops relies on that.
                Iterator feedScoringIter = xmlFeedScoringRuleList.iterator();
                 while (feedScoringIter.hasNext()) {
                     XMLFeedScoringRule xmlFeedScoringRule = (XMLFeedScoringRule) feedScoringIter.next();
                    // build feed restrictions
                      Iterator feedRestrictionsIter = xmlFeedScoringRule.m_list_FeedSpecification.iterator();
                      boolean bMatchRestrictions = true;
                       while (feedRestrictionsIter.hasNext()) {
                           XMLFeedSpecification xmlFeedRestriction = (XMLFeedSpecification) feedRestrictionsIter.next();
                           // Counts the current feed entries built from this feed definition; the
                           // mediator then checks that count against the rule's min and max,
                           // converted from their XML doubles by FeedDef.
                           int nFeedCount = gi.getFeeder().getCurrentDataFeed().findByDefId(xmlFeedRestriction.m_a_FeedDefId).length;
                           if (!gi.getMediator().checkRestrictions(nFeedCount, FeedDef.minFromXmlDouble(xmlFeedRestriction.m_a_min), FeedDef.maxFromXmlDouble(xmlFeedRestriction.m_a_max))) {
                               // One failing restriction rejects the whole feed scoring rule.
                               bMatchRestrictions = false;
                            break;
                            }
                      }

                      if (bMatchRestrictions) {
                         // Keeps the largest score across all matching rules and groups. Because
                         // the running value starts at 0, a rule scoring 0 or less never changes
                         // it.
                         if (xmlFeedScoringRule.m_a_Score > score) {
                     score = xmlFeedScoringRule.m_a_Score;
                         }
                  }
                 }
            }
        }
        // No group and rule combination named this graphic, so the default score applies.
        if (xmlFeedScoringRuleList == null) {
            LOGGER.info("Score for:" + gi.getPublicGraphicId()  + "=" + defaultScore);
            LOGGER.warn("Did not find any matching graphic id in scoring (although it was properly feeded)");
            return new Score(gi.getDataDescriptor(), gd, businessDomainId, analysisTypeId, defaultScore);
        }

        // A zero here means no feed rule raised the score; e.g. rules scoring 3 and 5 that both
        // match give 5, while none matching falls back to the default.
        if (score == 0) {
            LOGGER.info("Could not find any matching restrictions for the feed");
            score = defaultScore;
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Score for:" + gi.getPublicGraphicId()  + "=" + score);
        }
        return new Score(gi.getDataDescriptor(), gd, businessDomainId, analysisTypeId, score);
    }

    /**
     * Public graphic ids not in publicGraphicHt are only logged and skipped. A restriction naming
     * a feed definition the graphic's data feed lacks throws instead.
     */
    static void checkValidScoringRules(XMLScoringRules xmlScoringRules, Hashtable feedSpecHt, Hashtable publicGraphicHt) {
           Iterator categRulesIter = xmlScoringRules.m_list_CategoryScoringRules.iterator();
        ArrayList xmlFeedScoringRuleList = null;

        while (categRulesIter.hasNext()) {
            XMLCategoryScoringRules xmlCategScoringRules = (XMLCategoryScoringRules) categRulesIter.next();

            // graphic
            Iterator categRuleIter = xmlCategScoringRules.m_list_CategoryScoringRule.iterator();
            while (categRuleIter.hasNext()) {
                XMLCategoryScoringRule xmlCategScoringRule = (XMLCategoryScoringRule) categRuleIter.next();

                 if (!publicGraphicHt.containsKey(xmlCategScoringRule.m_a_PublicGraphidId)) {
                     LOGGER.warn("The current scoring file references a public GraphicId that does not exist:" + xmlCategScoringRule.m_a_PublicGraphidId);
                     continue;
                 }

               PublicGraphicDef pgDef = (PublicGraphicDef)publicGraphicHt.get(xmlCategScoringRule.m_a_PublicGraphidId);
               // Resolves the data feed through the public graphic's graphic definition and its
               // feed id. feedSpecHt holds the specs of every provider loaded so far.
               DataFeedDefinition dataFeedDef = (DataFeedDefinition)feedSpecHt.get(pgDef.getGraphicDef().getFeedId());

             // data feed
             xmlFeedScoringRuleList = xmlCategScoringRule.m_list_FeedScoringRule;
                Iterator feedScoringIter = xmlFeedScoringRuleList.iterator();
                 while (feedScoringIter.hasNext()) {
                     XMLFeedScoringRule xmlFeedScoringRule = (XMLFeedScoringRule) feedScoringIter.next();
                    // build feed restrictions
                      Iterator feedRestrictionsIter = xmlFeedScoringRule.m_list_FeedSpecification.iterator();
                       while (feedRestrictionsIter.hasNext()) {
                           XMLFeedSpecification xmlFeedRestriction = (XMLFeedSpecification) feedRestrictionsIter.next();

                           // Each restriction's feed definition id must exist in that data feed,
                           // otherwise the scoring file is rejected.
                           if (dataFeedDef.findById(xmlFeedRestriction.m_a_FeedDefId) == null) {
                               throw new VisualizationInternalException("Invalid Scoring file, Cannot find FeedId:" + xmlFeedRestriction.m_a_FeedDefId + " in DataFeedId:" + dataFeedDef.getId());
                           }
                       }
                }
            }
        }

    }
}
