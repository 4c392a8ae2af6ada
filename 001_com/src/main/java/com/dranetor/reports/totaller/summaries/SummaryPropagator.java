/*
 * Moves results between dependent summaries across the levels of a subtotaller tree, using the
 * manager to find the summary for a field in a given subtotaller. Push dependants sit at upper
 * levels and receive merged content or values from lower summaries, while pull dependants sit at
 * the same or lower levels and are counted and refreshed. onSummaryChanged refreshes child
 * summaries, then pushes upward and accumulates pull counts. Recalculation runs between
 * enterRecalculationMode and exitRecalculationMode: recalculateTree marks and resets reachable
 * summaries, then recalculateAndPropagate rebuilds each from its dependees.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totaller90.ITotallerEventListener;
import com.dranetor.reports.totaller.totaller90.Subtotaller;
import com.dranetor.reports.totaller.totaller90.TotallerEvent;
import com.dranetor.reports.totaller.totaller90.TotallerUtilities;

/**
 * Propagates summary changes between dependent summaries.
 */
class SummaryPropagator 
{
	/**
	 * Resolves which summary instance holds a given field inside a given subtotaller; every
	 * propagation step uses it to find targets.
	 */
	final SummaryManager manager;

	SummaryPropagator(SummaryManager manager)
	{
		this.manager = manager;
	}
	
	/**
	 * Callback given the origin, the target and the dependency linking them; propagateToDependees
	 * passes a dependee as origin and the summary being rebuilt as target.
	 */
	interface SummaryVisitor
	{
		void visit(Summary summary, Summary dependee, SummaryDependency dependency) throws TotallerException;
	}
	
	/**
	 * Visits push dependants only, each of which must sit at an upper level with a single instance
	 * and exactly one dependee. The target lives in the ancestor levelDiff steps up: a level 3
	 * summary with a level 1 dependant climbs two ancestors.
	 */
	private void propagateToUpperLevels(final Summary summary, SummaryVisitor visitor) throws TotallerException
	{
		SummaryInfo summInfo = summary.getInfo();

		int dependeeCount = summInfo.getDependantCount();
		if (dependeeCount <= 0)
			return;

		Subtotaller summSubtotaller = summary.getSubtotaller();
		int level = summSubtotaller.getLevel();

		for (int i = 0; i < dependeeCount; i++)
		{
			SummaryDependency dependency = summInfo.getDependant(i);
			SummaryInfo dependee = dependency.dependent;
			if (!dependee.getCalculationMethod().isPush())
				continue; 

			if (dependency.instanceRelation != SummaryDependency.InstanceRelation.SINGLE)
				throw new IllegalStateException("Programming error, incorrect instance relation!");
			if (dependee.getDependeeCount() != 1)
				throw new IllegalStateException("Programming error, incorrect dependency relation!");

			int dependeeLevel = dependee.getLevel();
			int levelDiff = level - dependeeLevel;
			if (levelDiff <= 0)
				throw new IllegalStateException("Programming error, dependants can only be upper level!");

			Subtotaller dependeeSubtotaller = TotallerUtilities.getAncestor(summSubtotaller, levelDiff);
			Summary targetSummary = manager.getSummaryForField(dependeeSubtotaller, dependee.getField());

			visitor.visit(summary, targetSummary, dependency);
		} 		
	}

	/**
	 * Visits pull dependants at the same or a deeper level; forEachDescendant walks levelDiff
	 * levels down and the handler keeps only subtotallers at the dependant's exact level, so each
	 * instance there becomes a target.
	 */
	private void propagateToLowerLevels(final Summary summary, SummaryVisitor visitor) throws TotallerException
	{
		SummaryInfo summInfo = summary.getInfo();

		int dependeeCount = summInfo.getDependantCount();
		if (dependeeCount <= 0)
			return;

		final Subtotaller summSubtotaller = summary.getSubtotaller();
			
		// The group must be complete so that every descendant subtotaller exists before they are
		// enumerated.
		if (!summSubtotaller.isGroupComplete())
			throw new IllegalStateException("Programming error, the subtotaller group must be complete at this point!");
		
		int level = summSubtotaller.getLevel();				

		for (int i = 0; i < dependeeCount; i++)
		{
			SummaryDependency dependency = summInfo.getDependant(i);
			final SummaryInfo dependee = dependency.dependent;
			if (!dependee.getCalculationMethod().isPull())
				continue;
		
			final int dependeeLevel = dependee.getLevel();
			int levelDiff = dependeeLevel - level;
			if (levelDiff < 0)
				throw new IllegalStateException("Programming error, dependants can only be lower or the same level!");

			TotallerUtilities.ISubtotallerHandler handler = 
				new TotallerUtilities.ISubtotallerHandler()
			{

				@Override
				public void visit(Subtotaller subtotaller) throws TotallerException 
				{
					if (subtotaller.getLevel() != dependeeLevel)
						return;
					final Summary targetSummary = manager.getSummaryForField(subtotaller, dependee.getField());
					visitor.visit(summary, targetSummary, dependency);
				}				
			};

			TotallerUtilities.forEachDescendant(summSubtotaller, levelDiff, handler);
		} 
	}

	
	private void propagateAll(final Summary summary, SummaryVisitor visitor) throws TotallerException
	{
		// Upper push dependants are visited before lower pull dependants.
		propagateToUpperLevels(summary, visitor);
		propagateToLowerLevels(summary, visitor);
	}

	/**
	 * Defers setting a target's dependee count until its subtotaller fires an event, for groups
	 * still being filled when a push contribution arrives.
	 */
	static class PendingSummaryListener implements ITotallerEventListener
	{
		final Summary summary;
		final Subtotaller subtotaller;
		final int level;

		static void assignFromSubtotaller(Summary summary, Subtotaller subtotaller, int level) throws TotallerException
		{
			 if (!subtotaller.isGroupComplete())
				throw new IllegalStateException("Programming error, the subtotaller group is not complete!");
			// The expected count is the number of descendants level steps below the subtotaller,
			// that is, how many lower summaries feed the target.
			summary.setDependeeCount(TotallerUtilities.countDescendants(subtotaller, level)); 
		}

		PendingSummaryListener(Summary summary, Subtotaller subtotaller, int level)
		{
			this.summary = summary;
			this.subtotaller = subtotaller;
			this.level = level;
		}
		
		@Override
		public void onEvent(TotallerEvent event) throws TotallerException 
		{ 
			assignFromSubtotaller(summary, subtotaller, level);
		}
		
		@Override
		public boolean equals(Object o) 
		{ 
			if (o == this)
				return true;
			if (o == null)
				return false;
			if (! (o instanceof PendingSummaryListener))
				return false;				
			PendingSummaryListener other = (PendingSummaryListener) o;
			// Two listeners are equal when they would assign a count to the same summary from the
			// same subtotaller and level, compared by identity.
			return ((other.summary == this.summary) && (other.subtotaller == this.subtotaller) && (other.level == this.level));
		}
		
		
		@Override
		public int hashCode() 
		{
			// should never happen
			throw new IllegalStateException("Programming error, this object should never be put into a hash map");
		}			
	}	

	/**
	 * Feeds this summary into every push dependant above it, making sure each target knows how
	 * many contributions to expect, then marks the target changed; completeUpdate on the source
	 * runs only after all targets were fed.
	 */
	private void propagateUpward(final Summary summary) throws TotallerException
	{
		final int summaryLevel = summary.getInfo().getLevel();		
		
		propagateToUpperLevels(summary, new SummaryVisitor()
		{
			@Override
			public void visit(Summary origin, Summary target, SummaryDependency dependency) throws TotallerException
			{
				if (origin != summary)
					throw new IllegalStateException("Programming error, summaries mismatch!");
				
				int dependeeLevel = dependency.dependent.getLevel();
				int levelDiff = summaryLevel - dependeeLevel;
				if (levelDiff <= 0)
					throw new IllegalStateException("Programming error, dependants can only be upper level!");
								
				Subtotaller dependeeSubtotaller = target.getSubtotaller();
				if (dependeeSubtotaller.isGroupComplete())
				{
					// The count is assigned at most once per target, since several lower summaries
					// push into the same one.
					if (! target.hasDependeeCount()) 
						PendingSummaryListener.assignFromSubtotaller(target, dependeeSubtotaller, levelDiff);
				}
				else
				{
					// The group is not complete yet: assign once the subtotaller fires.
					dependeeSubtotaller.addListener(
						new PendingSummaryListener(target, dependeeSubtotaller, levelDiff), true);						
				}
				
				applyDependency(summary, target, dependency);
	
				target.markChanged(); 
			}
		});
		
		summary.completeUpdate();
	}

	/**
	 * MERGE folds the whole summary into the target, VALUE feeds its current value in as one data
	 * item using the dependant's info, and any other relation does nothing.
	 */
	static void applyDependency(Summary summary, Summary target, SummaryDependency dependency) throws TotallerException
	{
		if (dependency.contentRelation == SummaryDependency.ContentRelation.MERGE)
			target.mergeWith(summary);
		else if (dependency.contentRelation == SummaryDependency.ContentRelation.VALUE)
			target.summarize(dependency.dependent, summary.getValue(), null);
	}

	/**
	 * Counts the pull dependant instances at or below this level, which must be multiple-instance
	 * VALUE relations, adds the total to this summary's dependent count, then tells each target it
	 * has one more dependee. If countDescendants gives 1 for a same-level dependant and 3 for one
	 * a level down, 4 is added.
	 */
	private void accumulateDependentCounts(final Summary summary) throws TotallerException
	{
		SummaryInfo summInfo = summary.getInfo();

		int dependeeCount = summInfo.getDependantCount();
		if (dependeeCount <= 0)
			return;

		final Subtotaller summSubtotaller = summary.getSubtotaller();
			
		if (!summSubtotaller.isGroupComplete())
			throw new IllegalStateException("Programming error, the subtotaller group must be complete at this point!");

		int level = summSubtotaller.getLevel();			
		
		// Count of all lower or same level dependant summaries
		int dependentCount = 0; 		

		for (int i = 0; i < dependeeCount; i++)
		{
			SummaryDependency dependency = summInfo.getDependant(i);
			SummaryInfo dependee = dependency.dependent;
			if (!dependee.getCalculationMethod().isPull())
				continue; 

			if (dependency.instanceRelation != SummaryDependency.InstanceRelation.MULTIPLE)
				throw new IllegalStateException("Programming error, incorrect instance relation!");
			if (dependency.contentRelation != SummaryDependency.ContentRelation.VALUE)
				throw new IllegalStateException("Programming error, incorrect content relation!");
			
			int dependeeLevel = dependee.getLevel();
			int levelDiff = dependeeLevel - level;
			if (levelDiff < 0)
				throw new IllegalStateException("Programming error, dependants can only be lower or the same level!");

			dependentCount += TotallerUtilities.countDescendants(summSubtotaller, levelDiff);
		} 
		
		// No dependant instances means nothing to count or notify.
		if (dependentCount <= 0)
			return;
	
		// Increase the dependent summaries count.
		summary.addDependentCount(dependentCount);

		// Propagate to all the lower level dependant summaries
		propagateToLowerLevels(summary, new SummaryVisitor()
		{

			@Override
			public void visit(Summary origin, Summary target, SummaryDependency dependency) throws TotallerException
			{
				if (origin != summary)
					throw new IllegalStateException("Programming error, summaries mismatch!");
				target.countDependee(); 
			}
		});
	}

	private void recalculateDependents(Summary summary) throws TotallerException
	{
		propagateUpward(summary);
		accumulateDependentCounts(summary);
	}

	/**
	 * Only pull summaries act here: each child summary, as many as getDependeeCount reports, is
	 * refreshed; any method other than push, detail or pull fails.
	 */
	private void notifyDependents(Summary summary) throws TotallerException
	{
		SummaryInfo summInfo = summary.getInfo();			
		// Push and detail summaries are not notified here
		if ((summInfo.getCalculationMethod().isPush()) 
			|| 
			(summInfo.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.DETAIL))
			return;
			
		if (summInfo.getCalculationMethod().isPull())
		{
			int dependentsCount = summInfo.getDependeeCount();
			for (int i = 0; i < dependentsCount; i++)
			{				
				Summary dependent = Summary.getChildSummary(summary, i);
				// In recalculation mode only marked summaries are notified
				if ((recalcMarker == null) || (dependent.getRecalculationMarker() == recalcMarker))
					dependent.refresh();
			}
			return;
		}

		throw new UnsupportedOperationException("Programming error, the calculation method is not supported");			
	}
	
	void onSummaryChanged(Summary summary) throws TotallerException
	{
		// Children are refreshed before the changed summary is pushed upward and its pull counts
		// accumulated.
		notifyDependents(summary);
		recalculateDependents(summary);
	}

	/**
	 * Fresh object per recalculation session, compared by identity: a summary carrying this exact
	 * object was marked in the current session, and null means no session is active.
	 */
	private UninstantiableHolder recalcMarker = null;
	
	void enterRecalculationMode()
	{
		// Sessions cannot nest; exit must be called before entering again.
		if (recalcMarker != null)				
			throw new IllegalStateException("Programming error, cannot enter recalculation mode more than once at the same time!");

		recalcMarker = UninstantiableHolder.create();			
	}
	
	void exitRecalculationMode()
	{
		if (recalcMarker == null)				
			throw new IllegalStateException("Programming error, this function can only be called in recalculation mode!");

		recalcMarker = null;
	}

	private void markForRecalculation(Summary summary) throws TotallerException	
	{
		// A summary already marked in this session is not reset a second time, even though
		// recalculateTree still walks on from it.
		if (summary.getRecalculationMarker() == recalcMarker)
			return;
		summary.setRecalculationMarker(recalcMarker);
		
		if (summary.getInfo().getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.DETAIL)
			throw new IllegalStateException("Programming error, cannot recalculate detail summary!");
		summary.resetForRecalculation();
	}

	/**
	 * Marks and resets this summary, then recurses into every upper push and lower pull dependant,
	 * so the connected summaries are ready for recalculateAndPropagate.
	 */
	void recalculateTree(final Summary summary) throws TotallerException
	{
		markForRecalculation(summary);

		propagateAll(summary, new SummaryVisitor()
		{

			@Override
			public void visit(Summary origin, Summary target, SummaryDependency dependency) throws TotallerException
			{
				recalculateTree(target);
			}
		});
	}

	/**
	 * Rebuilds one marked, incomplete summary from its dependees. A push summary counts every
	 * dependee instance but applies only the complete ones, then sets that total as its expected
	 * count: with three lower instances, two complete, it applies two and expects three. A pull
	 * summary counts one dependee per complete child.
	 */
	private void recalculateSummary(final Summary summary) throws TotallerException
	{
		if (summary.getRecalculationMarker() != recalcMarker)
			throw new IllegalStateException("Programming error, this sumary must has been marked!");		

		// Already complete summaries keep their state.
		if (summary.getState().isComplete())
			return;
	
		final SummaryInfo.SummaryCalculationMethod calcMethod = summary.getInfo().getCalculationMethod();
		if (calcMethod == SummaryInfo.SummaryCalculationMethod.DETAIL)				
			throw new IllegalStateException("Programming error, cannot recalculate detail summary!");
		
		final MutableInteger counter = new MutableInteger(0);
		
		propagateToDependees(summary, new SummaryVisitor()
		{

			@Override
			public void visit(Summary origin, Summary target, SummaryDependency dependency)
				throws TotallerException
			{
				if (target != summary)
					throw new IllegalStateException("Programming error, summaries mismatch!");

				if (calcMethod.isPush())
				{
					counter.setValue(counter.getValue() + 1);						
					if (!origin.getState().isComplete())					
						return;
					applyDependency(origin, target, dependency);
					target.markChanged();
				}
				else if (calcMethod.isPull())
				{
					if (origin.getState().isComplete())
						summary.countDependee();
				}
				else
					throw new IllegalStateException("Programming error, upsupported calculation method!");
			}			
		});

		if (calcMethod.isPush())			
			summary.setDependeeCount(counter.getValue());		
	}
		
	/**
	 * Recalculates the given summary, then recursively all its dependants.
	 */
	void recalculateAndPropagate(final Summary summary) throws TotallerException
	{
		// recalculateSummary rejects unmarked summaries, so recalculateTree must already have
		// marked this summary and its dependants in the same session.
		recalculateSummary(summary);
		
		propagateAll(summary, new SummaryVisitor()
		{
			@Override
			public void visit(Summary origin, Summary target, SummaryDependency dependency) throws TotallerException
			{
				recalculateAndPropagate(target);
			}
		});
	}
	
	/**
	 * Walks the opposite direction from the propagate methods, visiting the summaries this one
	 * depends on with this summary as target. A push summary has exactly one dependee definition
	 * at a deeper level and visits its instance in each descendant subtotaller at that level; a
	 * pull summary visits each child summary with the matching dependency.
	 */
	private void propagateToDependees(final Summary summary, SummaryVisitor visitor) throws TotallerException 
	{
		SummaryInfo summInfo = summary.getInfo();
		
		if (summInfo.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.DETAIL)
			throw new IllegalStateException("Programming error, cannot access detail summary's dependees!");
		
		if (summInfo.getCalculationMethod().isPush())
		{
			final int summaryLevel = summInfo.getLevel();			

			if (summInfo.getDependeeCount() != 1)
				throw new IllegalStateException("Programming error, push method summary can only depend on one summary!");
			
			final SummaryDependency dependency = summInfo.getDependee(0);
			final SummaryInfo dependee = dependency.dependee;				
	
			final int dependeeLevel = dependee.getLevel();
			int levelDiff = dependeeLevel - summaryLevel;
			if (levelDiff <= 0)
				throw new IllegalStateException("Programming error, dependees must be at lower level!");

			TotallerUtilities.ISubtotallerHandler handler = 
				new TotallerUtilities.ISubtotallerHandler()
			{
				@Override
				public void visit(Subtotaller subtotaller) throws TotallerException 
				{
					if (subtotaller.getLevel() != dependeeLevel)
						return;
					
					final Summary targetSummary = manager.getSummaryForField(subtotaller, dependee.getField());	
					
					visitor.visit(targetSummary, summary, dependency);					
				}
			};
			
			TotallerUtilities.forEachDescendant(summary.getSubtotaller(), levelDiff, handler); 			
			return;			
		}

		if (summInfo.getCalculationMethod().isPull())
		{
			int dependeesCount = summInfo.getDependeeCount();
			for (int i = 0; i < dependeesCount; i++)
			{
				visitor.visit(Summary.getChildSummary(summary, i), summary, summInfo.getDependee(i));
			}
			return;
		}
		
		throw new UnsupportedOperationException("Programming error, the calculation method is not supported");
	}

}
