/*
 * Drives how summaries in the subtotaller tree feed one another. Push summaries take content from
 * summaries at deeper levels and are reached upward through ancestor subtotallers. Fetch summaries
 * draw on summaries at the same or deeper levels and are reached by walking descendant
 * subtotallers. recalcDependencies notifies dependees, pushes content to upper dependants and
 * notifies lower fetch dependants. A recalculation pass runs between enterRecalcMode and
 * exitRecalcMode: recalculate marks and resets a summary and all that depend on it, then
 * recalculateTree rebuilds each from its ready dependees, applying each dependee at most once per
 * pass.
 */
package com.dranetor.reports.totaller.summaries;

import java.util.IdentityHashMap;

import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totaller90.ITotallerEventListener;
import com.dranetor.reports.totaller.totaller90.Subtotaller;
import com.dranetor.reports.totaller.totaller90.TotallerEvent;
import com.dranetor.reports.totaller.totaller90.TotallerUtilities;

class SummaryStore {

   /**
    * Callback for each dependency edge: the first summary supplies content, the second uses it,
    * and the relation describes how.
    */
   static interface DependencyVisitor {
      void visit ( Summary parent, Summary child, SummaryDependency relation ) throws TotallerException;
   }

   /**
    * Deferred step that sets a summary's dependee count once an upper subtotaller is finished and
    * its descendants are known.
    */
   static class LevelSubtotalListener implements ITotallerEventListener {

      /**
       * The count is the number of descendant subtotallers at the given depth below the
       * subtotaller, so the subtotaller must be finished first.
       */
      static void applySubtotal ( Summary summary, Subtotaller subtotaller, int depth ) throws TotallerException {
         if( subtotaller.isFinished() == false ) {
            throw new IllegalStateException( "Programming error, the subtotaller group is not complete!" );
         }
         summary.setDependeeCount( TotallerUtilities.countDescendantSubtotallers( subtotaller, depth ) );
      }

      final Summary summary;
      final Subtotaller subtotaller;
      final int level;

      LevelSubtotalListener ( Summary summary, Subtotaller subtotaller, int level ) {
         this.summary = summary;
         this.subtotaller = subtotaller;
         this.level = level;
      }

      public void onEvent ( TotallerEvent event ) throws TotallerException {
         applySubtotal( this.summary, this.subtotaller, this.level );
      }

      /**
       * Equal when both refer to the same summary and subtotaller objects and carry the same
       * level.
       */
      public boolean equals ( Object obj ) {
         if( obj == this ) {
            return true;
         }
         if( obj == null ) {
            return false;
         }
         if( obj instanceof LevelSubtotalListener == false ) {
            return false;
         }
         LevelSubtotalListener other = (LevelSubtotalListener) obj;
         return other.summary == this.summary && other.subtotaller == this.subtotaller && other.level == this.level;
      }

      /**
       * Throws on any call, so these listeners can be compared with equals but never used as keys
       * in hash-based collections.
       */
      public int hashCode () {
         throw new IllegalStateException( "Programming error, this object should never be put into a hash map" );
      }

   }

   final SummaryManager manager;

   SummaryStore ( SummaryManager manager ) {
      this.manager = manager;
   }

   /**
    * Visits each push-method dependant at an upper level, finding the dependant's summary in an
    * ancestor subtotaller. Each such dependency must link different instances, the dependant must
    * have exactly one dependee, and its level must be numerically smaller than this subtotaller's
    * level; any other shape throws.
    */
   private void visitUpperDependants ( final Summary summary, final DependencyVisitor visitor ) throws TotallerException {
      final SummaryInfo summaryInfo = summary.getInfo();
      int dependentCount = summaryInfo.getDependantCount();
      if( dependentCount > 0 ) {
         Subtotaller subtotaller = summary.getSubtotaller();
         final int level = subtotaller.getLevel();
         for( int i = 0; i < dependentCount; ++i ) {
            SummaryDependency dependency = summaryInfo.getDependant( i );
            final SummaryInfo dependent = dependency.dependent;
            if( dependent.getCalculationMethod().isPush() == false ) {
               continue;
            }
            if( dependency.instanceRelation != SummaryDependency.InstanceRelation.DIFFERENT_INSTANCE ) {
               throw new IllegalStateException( "Programming error, incorrect instance relation!" );
            }
            if( dependent.getDependeeCount() != 1 ) {
               throw new IllegalStateException( "Programming error, incorrect dependency relation!" );
            }
            final int dependentLevel = dependent.getLevel();
            // Example: a summary in a level 3 subtotaller with a dependant at level 1 gives a
            // difference of 2, so the dependant's summary is in the ancestor two steps up.
            int levelDiff = level - dependentLevel;
            if( levelDiff <= 0 ) {
               throw new IllegalStateException( "Programming error, dependants can only be upper level!" );
            }
            Subtotaller upperLevelSubtotaller = TotallerUtilities.getAncestorAtLevel( subtotaller, levelDiff );
            Summary dependentSummary = this.manager.getSummaryForField( upperLevelSubtotaller, dependent.getField() );
            visitor.visit( summary, dependentSummary, dependency );
         }
      }
   }

   /**
    * Visits each fetch-method dependant at the same or a deeper level, looking up its summary in
    * each descendant subtotaller at that level. The subtotaller must be finished so that all of
    * its descendants are present.
    */
   private void visitLowerDependants ( final Summary summary, final DependencyVisitor visitor ) throws TotallerException {
      final SummaryInfo summaryInfo = summary.getInfo();
      int dependentCount = summaryInfo.getDependantCount();
      if( dependentCount > 0 ) {
         Subtotaller subtotaller = summary.getSubtotaller();
         if( subtotaller.isFinished() == false ) {
            throw new IllegalStateException( "Programming error, the subtotaller group must be complete at this point!" );
         }
         final int level = subtotaller.getLevel();
         for( int i = 0; i < dependentCount; ++i ) {
            SummaryDependency dependency = summaryInfo.getDependant( i );
            final SummaryInfo dependent = dependency.dependent;
            if( dependent.getCalculationMethod().isFetch() == false ) {
               continue;
            }
            int dependentLevel = dependent.getLevel();
            int levelDiff = dependentLevel - level;
            if( levelDiff < 0 ) {
               throw new IllegalStateException( "Programming error, dependants can only be lower or the same level!" );
            }
            TotallerUtilities.walkSubtotallersToDepth( subtotaller, levelDiff, new TotallerUtilities.ISubtotallerHandler() {

               public void visit ( Subtotaller subtotaller ) throws TotallerException {
                  // Subtotallers handed to this handler at any other level are ignored; only those
                  // at the dependant's level are looked up.
                  if( subtotaller.getLevel() != dependentLevel ) {
                     return;
                  }
                  Summary dependantSummary = SummaryStore.this.manager.getSummaryForField( subtotaller, dependent.getField() );
                  visitor.visit( summary, dependantSummary, dependency );
               }
            } );

         }
      }
   }

   private void visitDependants ( Summary summary, DependencyVisitor visitor ) throws TotallerException {
      this.visitUpperDependants( summary, visitor );
      visitLowerDependants( summary, visitor );
   }

   /**
    * Visits the summaries this one draws from, passing each dependee first and this summary
    * second. A push summary must have exactly one dependee definition at a deeper level, and each
    * instance of it in the descendant subtotallers at that level is visited. A fetch summary
    * visits each dependee found by Summary.findDependee. Detail summaries and any other method
    * throw.
    */
   private void visitDependees ( final Summary summary, final DependencyVisitor visitor ) throws TotallerException {
      final SummaryInfo summaryInfo = summary.getInfo();
      if( summaryInfo.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.DETAIL_METHOD ) {
         throw new IllegalStateException( "Programming error, cannot access detail summary's dependees!" );
      }
      if( summaryInfo.getCalculationMethod().isPush() ) {
         final int level = summaryInfo.getLevel();
         if( summaryInfo.getDependeeCount() != 1 ) {
            throw new IllegalStateException( "Programming error, push method summary can only depend on one summary!" );
         }
         final SummaryDependency dependency = summaryInfo.getDependee( 0 );
         final SummaryInfo dependee = dependency.dependee;
         final int dependeeLevel = dependee.getLevel();
         // Example: a push summary at level 1 whose dependee is at level 3 walks two levels down
         // from its own subtotaller.
         final int levelDiff = dependeeLevel - level;
         if( levelDiff <= 0 ) {
            throw new IllegalStateException( "Programming error, dependees must be at lower level!" );
         }
         TotallerUtilities.ISubtotallerHandler handler = new TotallerUtilities.ISubtotallerHandler() {

            public void visit ( Subtotaller subtotaller ) throws TotallerException {
               if( subtotaller.getLevel() != dependeeLevel ) {
                  return;
               }
               Summary dependeeSummary = SummaryStore.this.manager.getSummaryForField( subtotaller, dependee.getField() );
               visitor.visit( dependeeSummary, summary, dependency );
            }
         };
         TotallerUtilities.walkSubtotallersToDepth( summary.getSubtotaller(), levelDiff, handler );
      }
      else {
         if( summaryInfo.getCalculationMethod().isFetch() ) {
            int dependentCount = summaryInfo.getDependeeCount();
            for( int i = 0; i < dependentCount; ++i ) {
               visitor.visit( Summary.findDependee( summary, i ), summary, summaryInfo.getDependee( i ) );
            }
         }
         else {
            throw new UnsupportedOperationException( "Programming error, the calculation method is not supported" );
         }
      }
   }

   /**
    * Different content merges the dependee's accumulated state into the dependant. Same content
    * feeds the dependee's finished value into the dependant as one summarized value, with no
    * context. Any other relation copies nothing.
    */
   static void propagateContent ( Summary parent, Summary child, SummaryDependency relation ) throws TotallerException {
      if( relation.contentRelation == SummaryDependency.ContentRelation.DIFFERENT_CONTENT ) {
         child.mergeWith( parent );
      }
      else if( relation.contentRelation == SummaryDependency.ContentRelation.SAME_CONTENT ) {
         child.summarize( relation.dependent, parent.getValue(), null );
      }
   }

   /**
    * Pushes this summary's content into each upper push dependant, then calls onFetchDependeeReady
    * on this summary itself, which happens even when there are no upper dependants.
    */
   private void recalcUpperLevels ( final Summary summary ) throws TotallerException {
      final SummaryInfo summaryInfo = summary.getInfo();
      final int level = summaryInfo.getLevel();
      this.visitUpperDependants( summary, new DependencyVisitor() {

         public void visit ( Summary parentSummary, Summary childSummary, SummaryDependency relation ) throws TotallerException {
            if( parentSummary != summary ) {
               throw new IllegalStateException( "Programming error, summaries mismatch!" );
            }
            int dependentLevel = relation.dependent.getLevel();
            int levelDiff = level - dependentLevel;
            if( levelDiff <= 0 ) {
               throw new IllegalStateException( "Programming error, dependants can only be upper level!" );
            }
            Subtotaller upperSubtotaller = childSummary.getSubtotaller();
            // The dependant's dependee count is the number of descendant subtotallers that lie
            // this many levels below its own. If that subtotaller is already finished, the count
            // is set now unless the dependant is already ready; otherwise a listener sets it when
            // the subtotaller raises its event.
            if( upperSubtotaller.isFinished() ) {
               if( childSummary.isReady() == false ) {
                  LevelSubtotalListener.applySubtotal( childSummary, upperSubtotaller, levelDiff );
               }
            }
            else {
               upperSubtotaller.addListener( new LevelSubtotalListener( childSummary, upperSubtotaller, levelDiff ), true );
            }
            // Content is propagated and the dependant notified only after its dependee count has
            // been set or scheduled.
            propagateContent( summary, childSummary, relation );
            childSummary.onPushDependeeReady();
         }
      } );
      summary.onFetchDependeeReady();
   }

   /**
    * Counts the lower fetch-dependant summary instances below this finished subtotaller, records
    * the total with setFetchDependantCount, then calls onFetchDependee on each of them. Every
    * fetch dependency here must be same-instance and same-content, or it throws.
    */
   private void recalcLowerLevels ( final Summary summary ) throws TotallerException {
      final SummaryInfo summaryInfo = summary.getInfo();
      final int dependentCount = summaryInfo.getDependantCount();
      if( dependentCount <= 0 ) {
         return;
      }
      Subtotaller subtotaller = summary.getSubtotaller();
      if( subtotaller.isFinished() == false ) {
         throw new IllegalStateException( "Programming error, the subtotaller group must be complete at this point!" );
      }
      final int level = subtotaller.getLevel();
      int instances = 0;
      for( int i = 0; i < dependentCount; ++i ) {
         SummaryDependency dependency = summaryInfo.getDependant( i );
         final SummaryInfo dependent = dependency.dependent;
         if( dependent.getCalculationMethod().isFetch() == false ) {
            continue;
         }
         if( dependency.instanceRelation != SummaryDependency.InstanceRelation.SAME_INSTANCE ) {
            throw new IllegalStateException( "Programming error, incorrect instance relation!" );
         }
         if( dependency.contentRelation != SummaryDependency.ContentRelation.SAME_CONTENT ) {
            throw new IllegalStateException( "Programming error, incorrect content relation!" );
         }
         int dependentLevel = dependent.getLevel();
         // Example: this summary at level 1 with a fetch dependant at level 3 counts descendants
         // two levels down; the counts for all such dependencies are added together.
         int levelDiff = dependentLevel - level;
         if( levelDiff < 0 ) {
            throw new IllegalStateException( "Programming error, dependants can only be lower or the same level!" );
         }
         instances += TotallerUtilities.countDescendantSubtotallers( subtotaller, levelDiff );
      }
      // With no instances, no count is stored and nothing is notified.
      if( instances <= 0 ) {
         return;
      }
      summary.setFetchDependantCount( instances );
      this.visitLowerDependants( summary, new DependencyVisitor() {

         public void visit ( Summary parentSummary, Summary childSummary, SummaryDependency relation ) throws TotallerException {
            if( parentSummary != summary ) {
               throw new IllegalStateException( "Programming error, summaries mismatch!" );
            }
            childSummary.onFetchDependee();
         }
      } );
   }

   private void recalcAllLevels ( final Summary summary ) throws TotallerException {
      this.recalcUpperLevels( summary );
      this.recalcLowerLevels( summary );
   }

   private void markDependees ( final Summary summary ) throws TotallerException {
      // fetch method only
      final SummaryInfo summaryInfo = summary.getInfo();
      if( summaryInfo.getCalculationMethod().isPush() || summaryInfo.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.DETAIL_METHOD ) {
         return;
      }
      if( summaryInfo.getCalculationMethod().isFetch() ) {
         int dependantCount = summaryInfo.getDependeeCount();
         for( int i = 0; i < dependantCount; ++i ) {
            Summary dependeeSummary = Summary.findDependee( summary, i );
            // Outside recalculation mode every dependee is notified; inside it, only dependees
            // marked in the current pass, whose parent set holds this pass's token.
            if( recalcToken == null || dependeeSummary.getParentSet() == recalcToken ) {
               dependeeSummary.onDependeeMerged();
            }
         }
      }
      else {
         throw new UnsupportedOperationException( "Programming error, the calculation method is not supported" );
      }

   }

   /**
    * Entry point for a summary: its dependees are notified first, then content moves to upper
    * dependants and lower fetch dependants are notified.
    */
   void recalcDependencies ( Summary summary ) throws TotallerException {
      this.markDependees( summary );
      this.recalcAllLevels( summary );
   }
   
   /**
    * A new object for each recalculation pass, and null outside one. Summaries are marked by
    * storing it as their parent set, and because the comparison is by identity, marks left by an
    * earlier pass never match.
    */
   private UninstantiableHolder recalcToken = null;   

   /**
    * Per pass, for each dependant, the dependees whose content it has already taken.
    */
   private final IdentityHashMap<Summary, IdentityHashMap<Summary, Boolean>> appliedDependees = new IdentityHashMap<Summary, IdentityHashMap<Summary, Boolean>>();

   /**
    * Returns true only the first time a given dependee and dependant pair is recorded in this
    * pass, and false after that. Identity maps key the pairs by object, not by equals.
    */
   private boolean markApplied ( Summary dependee, Summary dependent ) {
      IdentityHashMap<Summary, Boolean> dependees = this.appliedDependees.get( dependent );
      if( dependees == null ) {
         dependees = new IdentityHashMap<Summary, Boolean>();
         this.appliedDependees.put( dependent, dependees );
      }
      return dependees.put( dependee, Boolean.TRUE ) == null;
   }
      
   /**
    * Passes cannot nest: a second call before exitRecalcMode throws. Clearing the applied pairs
    * starts the pass with no dependee counted as taken.
    */
   void enterRecalcMode () {
      if( this.recalcToken != null ) {
         throw new IllegalStateException( "Programming error, cannot enter recalculation mode more than once at the same time!" );
      }
      this.recalcToken = UninstantiableHolder.create();
      this.appliedDependees.clear();
   }

   /**
    * Must follow enterRecalcMode; once the token is dropped, recalcDependencies notifies dependees
    * unconditionally again.
    */
   void exitRecalcMode () {
      if( this.recalcToken == null ) {
         throw new IllegalStateException( "Programming error, this function can only be called in recalculation mode!" );
      }
      this.recalcToken = null;
      this.appliedDependees.clear();
   }

   /**
    * Marks a summary for this pass and resets it. A summary already carrying the current token
    * returns at once, so a summary reached along several dependency paths is reset only once.
    */
   private void markForRecalc ( Summary summary ) throws TotallerException {
      if( summary.getParentSet() == this.recalcToken ) {
         return;
      }
      summary.setParentSet( this.recalcToken );
      SummaryInfo summaryInfo = summary.getInfo();
      if( summaryInfo.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.DETAIL_METHOD ) {
         throw new IllegalStateException( "Programming error, cannot recalculate detail summary!" );
      }
      summary.reset();
   }

   /**
    * Marks and resets this summary, then, depth first, every summary that depends on it at upper
    * and lower levels. A summary reached again is not reset twice, but its dependants are still
    * walked. Visiting lower dependants requires this summary's subtotaller to be finished.
    */
   void recalculate ( Summary summary ) throws TotallerException {
      this.markForRecalc( summary );
      this.visitDependants( summary, new DependencyVisitor() {

         public void visit ( Summary parent, Summary child, SummaryDependency relation ) throws TotallerException {
            SummaryStore.this.recalculate( child );
         }
      } );
   }

   /**
    * Rebuilds one marked summary from those of its dependees that are already ready, and does
    * nothing if the summary itself is already ready. Each pair goes through markApplied, so a
    * dependee's content is taken only once per pass, however many times this method runs.
    */
   private void recalculateSelf ( final Summary summary ) throws TotallerException {
      if( summary.getParentSet() != this.recalcToken ) {
         throw new IllegalStateException( "Programming error, this sumary must has been marked!" );
      }
      if( summary.getState().isReady() ) {
         return;
      }
      SummaryInfo summaryInfo = summary.getInfo();
      final SummaryInfo.SummaryCalculationMethod method = summaryInfo.getCalculationMethod();
      if( method == SummaryInfo.SummaryCalculationMethod.DETAIL_METHOD ) {
         throw new IllegalStateException( "Programming error, cannot recalculate detail summary!" );
      }
      final MutableInteger count = new MutableInteger( 0 );
      this.visitDependees( summary, new DependencyVisitor() {

         public void visit ( Summary dependee, Summary dependent, SummaryDependency relation ) throws TotallerException {
            if( dependent != summary ) {
               throw new IllegalStateException( "Programming error, summaries mismatch!" );
            }
            if( method.isPush() ) {
               // Push summaries count every dependee instance visited, ready or not, so the final
               // dependee count covers all expected contributors. Example: three lower instances
               // with two of them ready gives two propagations and a count of 3.
               count.setValue( count.getValue() + 1 );
               if( dependee.getState().isReady() == false || markApplied( dependee, dependent ) == false ) {
                  return;
               }
               propagateContent( dependee, dependent, relation );
               dependent.onPushDependeeReady();
            }
            else {
               if( method.isFetch() == false ) {
                  throw new IllegalStateException( "Programming error, upsupported calculation method!" );
               }
               // Fetch summaries get onFetchDependee for each ready, newly applied dependee
               // instead of having content propagated.
               if( dependee.getState().isReady() && markApplied( dependee, dependent ) ) {
                  summary.onFetchDependee();
               }
            }
         }
      } );
      if( method.isPush() ) {
         summary.setDependeeCount( count.getValue() );
      }
   }

   /**
    * Recalculates this summary before its dependants, so that when a dependant checks whether this
    * summary is ready it sees the result of this pass.
    */
   void recalculateTree ( Summary summary ) throws TotallerException {
      this.recalculateSelf( summary );
      this.visitDependants( summary, new DependencyVisitor() {

         public void visit ( Summary parent, Summary child, SummaryDependency relation ) throws TotallerException {
            SummaryStore.this.recalculateTree( child );
         }
      } );
   }

}
