package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.DataProcessingException;
import com.dranetor.reports.common.MissingParameterValuesException;
import com.dranetor.reports.common.value.DateTimeValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the {@link ReportProcessingPlanBuilder} objects of a report's RDP queries and the report's refresh state.
 *
 */
class ReportProcessingPlans {

   /**
    * Maps each {@link RDPQuery} of a {@link DataSourceManager} to its plan, in insertion order.
    */
   private final Map<RDPQuery, ReportProcessingPlanBuilder> plans = new LinkedHashMap<RDPQuery, ReportProcessingPlanBuilder>();

   /**
    * Refresh state of the report's main data sources.
    */
   private RefreshState refreshState = new RefreshState();

   /**
    * Creates a new plan for the RDP query of a data source manager.
    *
    * @return A plan for the data source's RDP query.
    */
   ReportProcessingPlanBuilder createPlan(DataSourceManager manager) {
      RDPQuery query = manager.getQuery();
      ReportProcessingPlanBuilder plan = ReportProcessingPlanBuilder.create(manager, this);
      // A second plan for the same query replaces the first. LinkedHashMap keeps the query's
      // original position when it is re-put.
      this.plans.put(query, plan);
      return plan;
   }

   /**
    * Returns the refresh state.
    * 
    * @return The refresh state.
    */
   RefreshState getRefreshState() {
      return this.refreshState;
   }

   /**
    * Returns the plan for an RDP query.
    *
    * @param query
    *            The query whose plan to return.
    * @return The plan for the query.
    */
   ReportProcessingPlanBuilder getPlan(RDPQuery query) {
      // Returns null for a query that has no plan.
      return this.plans.get(query);
   }

   /**
    * Refreshes the plans of all RDP queries that need a refresh.
    */
   void refreshPlans() throws DataProcessingException {
      // Plans are refreshed in the order they were first created, and only for queries that report
      // needing a refresh.
      for (Map.Entry entry : this.plans.entrySet()) {
         RDPQuery query = (RDPQuery) entry.getKey();
         if (query.needsRefresh()) {
            ReportProcessingPlanBuilder dataPlan = (ReportProcessingPlanBuilder) entry.getValue();
            dataPlan.refresh();
         }
      }
   }

   /**
    * Runs the plan of a data source.
    *
    * @param ds
    *            The data source whose plan to run.
    */
   void runPlan(ReportDataSource ds) throws DataProcessingException, MissingParameterValuesException {
      // Runs through the manager's plan runner; the plans map is not consulted.
      ds.getManager().getPlanRunner().run(ds);
   }

   /**
    * Stores the state of the main report's data sources for lazy refresh.
    */
   static final class RefreshState {
      private static final int FLAG_INITIALIZED = 0x0001;
      /**
       * Set when a reference date has been set.
       */
      private static final int FLAG_DATE_SET = 0x0002;
      /**
       * Set when the data sources have been marked as cleared.
       */
      private static final int FLAG_CLEARED = 0x0004;

      /**
       * Refresh state flags.
       */
      private int flags = 0;

      /**
       * The reference date for lazy refresh.
       */
      private DateTimeValue referenceDate = null;

      /**
       * Constructor.
       */
      private RefreshState() {
         // Empty
      }

      /**
       * Returns if {@link #referenceDate} has been set for this refresh state.
       */
      boolean isDateSet() {
         // Flags only hold low positive bits, so a test with > 0 is the same as != 0.
         return (this.flags & FLAG_DATE_SET) > 0;
      }

      /**
       * Returns if the data sources have been marked as cleared.
       */
      boolean isCleared() {
         return (this.flags & FLAG_CLEARED) > 0;
      }

      /**
       * Returns the reference date of this refresh state.
       */
      DateTimeValue getReferenceDate() {
         return this.referenceDate;
      }

      /**
       * Returns whether any flags have been set in this state.
       */
      boolean hasFlags() {
         // True after setReferenceDate or markCleared until reset is called.
         return this.flags > 0;
      }

      /**
       * Sets {@link #referenceDate}.
       *
       * @param date
       *            The reference date.
       */
      void setReferenceDate(DateTimeValue date) {
         // Setting a null date still sets the flag, so isDateSet can be true while
         // getReferenceDate returns null.
         this.flags |= FLAG_DATE_SET;
         this.referenceDate = date;
      }

      /**
       * Sets flag to indicate that the data sources have been cleared.
       */
      void markCleared() {
         this.flags |= FLAG_CLEARED;
      }

      /**
       * Clears all flags and the reference date.
       */
      void reset() {
         // Returns the state to how the constructor left it.
         this.flags = 0;
         this.referenceDate = null;
      }
   }
}
