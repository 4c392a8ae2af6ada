/*
 * Runs queued report tasks one at a time on a dedicated daemon thread until shutdown is requested.
 * The thread takes tasks from the regular queue, or from the transaction queue while a transaction
 * is open, and calls each task. It sends the outcome to the task's result receiver and tells the
 * executor when the task is finished. A task that is not yet complete, or that is outranked by a
 * waiting task, is put back with a refreshed priority. Between polls it runs document cleanup at
 * configurable intervals. On shutdown it cancels everything left in both queues.
 */
package com.torvevia.reports.sdk.task.internal;

import com.torvevia.reports.sdk.internal.ExecutionContext;
import com.torvevia.reports.sdk.task.ResultReceiver;
import com.torvevia.reports.sdk.task.TaskNotCompletedException;
import com.dranetor.reports.common.ThreadLocaleInformation;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.progress.IClientProgress;
import com.dranetor.reports.common.progress.IDocumentProgress;
import com.dranetor.reports.common.progress.IProgress;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.lib.RequestTracer;
import com.sap.tracelog.Context;
import com.sap.tracelog.Scope;
import com.sap.tracelog.TraceLog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Instances come only from create, and the queues are supplied through start(TaskQueue, TaskQueue,
 * JRCTaskExecutor), which must be called exactly once before the thread runs.
 */
public class WorkerThreadImpl extends Thread implements WorkerThread
{
	// Trace log context names
	private final static String TRACE_LOG_CONTEXT_COMPONENT_NAME = "PriteRioReportingEngine";
	private final static String TRACE_LOG_CONTEXT_THREAD_DESCRIPTION = "ExecuteTask";

	// Members
	private static final Logger logger = Logger.getLogger(WorkerThreadImpl.class.getName());

	/**
	 * Which of the two queues is read, peeked or requeued into depends on inTransaction at that
	 * moment.
	 */
	private TaskQueue taskQueue = null, // regular tasks
			transactionTaskQueue = null; // tasks taken while in a transaction
	private JRCTaskExecutor taskExecutor = null;
	/**
	 * Guarded by currentTaskMutex, because interrupt(JRCTaskPriority) reads it from other threads
	 * while run sets and clears it.
	 */
	private JRCTask currentTask = null;
	// The task being worked on; it is interrupted by a higher priority task unless the thread is in a transaction.
	private IDocumentProgress documentProgress;
	/**
	 * Written under currentTaskMutex but also read without it by getTask, peek and executeTask on
	 * the worker thread, so volatile keeps the latest value visible.
	 */
	private volatile boolean inTransaction = false;
	// Set by executeTask when the task was put back on the queue instead of finishing
	private boolean taskRequeued = false;
	private final Object currentTaskMutex = new Object();
	/**
	 * Starts at construction time, so the first cleanup waits at least one full interval.
	 */
	private long lastIdleProcessingCall = System.currentTimeMillis();
	private final long idleProcIntervalIdleInMsDefault = 10 * 1000L;// Every 10 seconds, when idle
	private final long idleProcIntervalIdleInMsMin = 1 * 1000L;// Every  1 seconds, when idle
	private final long idleProcIntervalIdleInMsMax = 60 * 1000L;// Every 60 seconds, when idle
	/**
	 * Replaced in start by the configured value clamped to the min and max, so a configured 500 ms
	 * becomes 1000 ms and 120000 ms becomes 60000 ms.
	 */
	private long idleProcIntervalIdleInMs = idleProcIntervalIdleInMsDefault;
	private final long idleProcIntervalBusyInMsDefault = 60 * 1000L;// Every 60 seconds, when busy
	private final long idleProcIntervalBusyInMsMin = 1 * 1000L;// Every          1 second , when busy
	private final long idleProcIntervalBusyInMsMax = 300 * 1000L;// Every         300 seconds, when busy
	private long idleProcIntervalBusyInMs = idleProcIntervalBusyInMsDefault;
	/**
	 * Set by shutdown, usually from another thread, and checked by the run and getTask loops.
	 */
	private final AtomicBoolean isShutdown = new AtomicBoolean(false);
	/**
	 * The poll timeout bounds how long an idle worker takes to notice shutdown, about one second
	 * per poll.
	 */
	private static final long queuePollWaitTimeMS = 1 * 1000L;
	private ExecutionContext executionContext;

	/**
	 * Static, so it is read once when the class loads and applies to every worker.
	 */
	private static final boolean setTraceLogContext = Engine.getDefault().getConfigurationManager().getBoolean(ConfigurationManager.LOADED_BY_SERVER.getKey(), false);

	// ctor
	private WorkerThreadImpl(final String threadName, final IDocumentProgress documentProgress, final ExecutionContext executionContext)
	{
		// The thread name becomes, for example, "worker[doc1]" for threadName "doc1".
		super("worker[" + threadName + "]");

		assert(documentProgress != null);

		this.documentProgress = documentProgress;
		this.executionContext = executionContext;
		// A daemon thread does not keep the JVM alive if shutdown is never called.
		this.setDaemon(true);

		if (logger.isDebugEnabled())
		{
			logger.debug("Worker thread [" + threadName + "] is created.");
		}
	}

	// Creator method
	public static WorkerThread create(final String threadName, final IDocumentProgress documentProgress, final ExecutionContext executionContext)
	{
		return new WorkerThreadImpl(threadName, documentProgress, executionContext);
	}

	public void start(final TaskQueue taskQueue, final TaskQueue transactionTaskQueue, final JRCTaskExecutor taskExecutor)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Worker thread [" + this.getName() + "] is starting.");
		}

		// It should be started only once for a specific task execution context.
		assert(this.taskQueue == null);
		assert(this.transactionTaskQueue == null);
		assert(taskQueue != null);
		assert(transactionTaskQueue != null);

		// Fields are assigned before Thread.start, so the new thread sees them through the start
		// happens-before rule.
		this.taskQueue = taskQueue;
		this.transactionTaskQueue = transactionTaskQueue;
		this.taskExecutor = taskExecutor;
		getIdleProcConfig();

		start();
	}

	public void shutdown()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Worker thread [" + this.getName() + "] is shutting down.");
		}
		// Only raises the flag; a running task finishes first, and the loop exits at its next
		// check.
		this.isShutdown.set(true);
	}

	public boolean isRunningWithinThreadingControl()
	{
		// True only when the caller is this worker thread itself, for example code inside a
		// running task.
		return Thread.currentThread() == this;
	}

	public void interrupt(final JRCTaskPriority priority)
	{
		synchronized (currentTaskMutex)
		{
			// A negative comparison means the new priority ranks ahead of the current task's
			// priority; tasks in an open transaction are never interrupted.
			if (currentTask != null && !inTransaction && (compareTaskPriority(priority, currentTask.getPriority()) < 0))
			{
				currentTask.interrupt();
			}
		}
	}

	/**
	 * Orders null after any non-null priority: compare(null, p) is 1 and compare(p, null) is -1,
	 * so a task without a priority never outranks one that has a priority.
	 */
	private int compareTaskPriority(final JRCTaskPriority priority, final JRCTaskPriority otherPriority)
	{
		if (priority == null)
		{
			if (otherPriority == null)
			{
				return 0;
			}
			return 1;
		}
		else
		{
			if (otherPriority == null)
			{
				return -1;
			}
			else
			{
				return priority.compareTo(otherPriority);
			}
		}
	}

	// Overrides
	public void run()
	{
		RequestTracer.trace(getClass(), "", "", this.getName(), "WORKER-running");

		// Each pass takes one task, may drop or requeue it, and otherwise runs it to an outcome
		// before polling again.
		while (!this.isShuttingDown())
		{
			JRCTask task = getTask();
			if (task != null)
			{
				// Cancel the Task if the Task has been cancelled
				if (task.getProgress().isCancelled())
				{
					// A task cancelled while it waited gets a CancellationException result and
					// counts as finished without being called.
					setCancelResultAndException(task);
					this.taskExecutor.taskIsFinished(task);
					task = null;
				}
				else
				{
					// if there is a higher priority task in the queue then requeue the current one
					synchronized (currentTaskMutex)
					{
						// The peek and the currentTask assignment share the mutex with interrupt,
						// so an arriving higher-priority task either sees this task as current or
						// is already visible to the peek.
						final JRCTask queuedTask = this.peek();
						if (queuedTask != null && compareTaskPriority(queuedTask.getPriority(), task.getPriority()) < 0)
						{
							// The outranked task goes back with a refreshed priority timestamp,
							// and currentTask becomes null for this pass.
							requeueTask((inTransaction ? transactionTaskQueue : taskQueue), task);
							task = null;
						}
						// regardless of the path above, mark it active
						this.currentTask = task;
					}
				}
			}

			// Run the Task on this thread
			if (task != null)
			{
				// Set the Trace Log Context
				Scope.PolicyScoper<?> scoper = null;
				// Trace log scoping happens only when the configuration says the engine was loaded
				// by a server.
				if (setTraceLogContext)
				{
					scoper = setTraceLogContext(task.getTraceLogContext());
				}

				// Attach the Request Context to the thread
				final Object attachedContext = RequestContextHelper.setContext(task.getContext());
				try
				{
					// Copies the context's locales onto this thread before each task, since all
					// tasks on this worker share one execution context.
					if (this.executionContext != null)
					{
						ThreadLocaleInformation.SetPreferredViewingLocale(this.executionContext.getPreferredViewingLocale());
						ThreadLocaleInformation.SetProductLocale(this.executionContext.getProductLocale());
					}

					// While the task runs, the document progress reports the task's progress.
					makeTaskProgressCurrent(task.getProgress());
					taskRequeued = false;
					executeTask(task);
					makeTaskProgressNotCurrent(task.getProgress());

					synchronized (currentTaskMutex)
					{
						// Transaction state changes only for tasks that completed; a task marked
						// both begin and end leaves inTransaction false, because the end check
						// runs second.
						if (!taskRequeued && task.isBeginTransaction())
						{
							inTransaction = true;
						}
						if (!taskRequeued && task.isEndTransaction())
						{
							inTransaction = false;
						}
						// Cleared under the mutex so a later interrupt cannot reach a task that
						// has already returned.
						currentTask = null;
					}

					if (!taskRequeued)
					{
						this.taskExecutor.taskIsFinished(task);
					}
				}
				finally
				{
					// Reset the Trace Log Context
					if (setTraceLogContext)
					{
						// Runs in finally, so the trace scope closes even if the task path throws.
						closeTraceLogContext(scoper);
					}

					// Detach the Request Context from the thread if it was actually attached
					if (attachedContext != null)
					{
						RequestContextHelper.detachContext(attachedContext);
					}
				}
			}
		}

		// Shutdown this thread
		flushQueues();
		// Drops references to the progress and execution context after the queues are flushed.
		clearInternals();
		RequestTracer.trace(getClass(), "", "", this.getName(), "WORKER-stopping");
	}

	private Scope.PolicyScoper<?> setTraceLogContext(final Context.AsyncStepSpec asyncStepContext)
	{
		// Opens an async-step scope from the task's stored trace context; the caller must close
		// the returned scoper.
		return TraceLog.M.asyncStep(asyncStepContext, TRACE_LOG_CONTEXT_COMPONENT_NAME, this.getName()).scope(TRACE_LOG_CONTEXT_THREAD_DESCRIPTION);
	}

	private void closeTraceLogContext(final Scope.PolicyScoper<?> scoper)
	{
		scoper.close();
	}

	private void makeTaskProgressCurrent(final IProgress taskProgress)
	{
		if (taskProgress != null)
		{
			// A null task progress leaves the previous current progress unchanged.
			documentProgress.setCurrentTaskProgress(taskProgress);
		}
	}

	private void makeTaskProgressNotCurrent(final IProgress taskProgress)
	{
		documentProgress.setCurrentTaskProgress(null);
	}

	private void executeTask(final JRCTask task)
	{
		// The description string is built only when debug logging or request tracing is on, so the
		// common path avoids the concatenation.
		final String taskDebugInfo = !(logger.isDebugEnabled() || RequestTracer.isEnabled()) ? "" : "task=[" + task.getDebugName() + "] for user=[" + task.getUserName() + "].";
		String logMessageDebugState = "";
		String requestTracerDebugState = "";

		try
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Worker thread [" + this.getName() + "] is starting " + taskDebugInfo);
			}
			if (RequestTracer.isEnabled())
			{
				RequestTracer.trace(getClass(), "", "", taskDebugInfo, "WORKER-request-begin");
			}
			// TaskNotCompletedException means the task yielded before finishing; it is requeued
			// rather than reported.
			final Object result = task.call();
			setResultAndException(task, result, null);

			logMessageDebugState = "is finished ";
			requestTracerDebugState = "WORKER-request-end-done";
		}
		catch (TaskNotCompletedException ex)
		{
			logMessageDebugState = "is requeueing ";
			requestTracerDebugState = "WORKER-request-end-requeue";

			// The requeue target follows the transaction state at the moment the task yields.
			final TaskQueue queue = (inTransaction ? this.transactionTaskQueue : this.taskQueue);
			requeueTask(queue, task);
			// Makes run skip taskIsFinished and the transaction flag updates for this task.
			taskRequeued = true;
		}
		catch (CancellationException ex)
		{
			logMessageDebugState = logger.isDebugEnabled() ? "caught CancellationException [" + ex.toString() + "] from " : "";
			requestTracerDebugState = "WORKER-request-end-cancelled";
			// Cancellations and other throwables reach the result receiver instead of escaping, so
			// the worker loop keeps running.
			setResultAndException(task, null, ex);

		}
		catch (Throwable throwable)
		{
			logMessageDebugState = logger.isDebugEnabled() ? "caught throwable [" + throwable.toString() + "] from " : "";
			requestTracerDebugState = "WORKER-request-end-throwable";
			setResultAndException(task, null, throwable);
		}
		finally
		{
			RequestTracer.trace(getClass(), "", "", taskDebugInfo, requestTracerDebugState);
			if (logger.isDebugEnabled())
			{
				logger.debug("Worker thread [" + this.getName() + "] " + logMessageDebugState + taskDebugInfo);
			}
		}
	}

	/**
	 * Runs a subtask inline on this thread and calls it again after every
	 * TaskNotCompletedException until it returns. Cancellation is rethrown as is; any other
	 * throwable is wrapped in ExecutionException. No queue is used and no result receiver is told.
	 */
	public Object executeTaskToCompletion(final JRCTask task) throws ExecutionException, CancellationException
	{
		assert(Thread.currentThread() == this);

		// The description names currentTask as the parent task.
		final String taskDebugInfo = !(logger.isDebugEnabled() || RequestTracer.isEnabled()) ? "" : "task [" + task.getDebugName() + "], subtask of task [" + currentTask.getDebugName() + "].";
		String logMessageDebugState = "";
		String requestTracerDebugState = "";

		try
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Worker thread [" + this.getName() + "] is starting " + taskDebugInfo);
			}
			if (RequestTracer.isEnabled())
			{
				RequestTracer.trace(getClass(), "", "", taskDebugInfo, "WORKER-request-begin");
			}

			// keep trying to get a result of this task, until the task is done
			while (true)
			{
				try
				{
					final Object result = task.call();
					logMessageDebugState = "is finished ";
					requestTracerDebugState = "WORKER-request-end-done";
					return result; // getting out here
				}
				catch (final TaskNotCompletedException ex)
				{
					logMessageDebugState = "is resuming ";
					requestTracerDebugState = "WORKER-request-resume";
				}
			}
		}
		catch (final CancellationException ex)
		{
			logMessageDebugState = logger.isDebugEnabled() ? "caught CancellationException [" + ex.toString() + "] from " : "";
			requestTracerDebugState = "WORKER-request-end-cancelled";
			throw ex;

		}
		catch (final Throwable throwable)
		{
			logMessageDebugState = logger.isDebugEnabled() ? "caught throwable [" + throwable.toString() + "] from " : "";
			requestTracerDebugState = "WORKER-request-end-throwable";
			// Wrapping keeps the original throwable as the cause for the caller.
			throw new ExecutionException(throwable);
		}
		finally
		{
			if (RequestTracer.isEnabled())
			{
				RequestTracer.trace(getClass(), "", "", taskDebugInfo, requestTracerDebugState);
			}
			if (logger.isDebugEnabled())
			{
				logger.debug("Worker thread [" + this.getName() + "] " + logMessageDebugState + taskDebugInfo);
			}
		}
	}

	// Requeue the Task with an updated priority timestamp
	private static void requeueTask(final TaskQueue queue, final JRCTask task)
	{
		// The task's priority is replaced by a copy with an updated timestamp before it is added
		// back.
		task.setPriority(JRCTaskPriority.updateTimestamp(task.getPriority()));
		queue.addToQueue(task);
	}

	public void flushQueues()
	{
		// The transaction queue is drained before the regular queue.
		flushQueue(this.taskExecutor, this.transactionTaskQueue);
		flushQueue(this.taskExecutor, this.taskQueue);
	}

	// Flush the Queue
	private static void flushQueue(final JRCTaskExecutor taskExecutor, final TaskQueue queue)
	{
		// A zero wait time is passed, and the loop stops at the first null returned.
		long waitTimeMS = 0L;
		JRCTask task;
		while ((task = WorkerThreadImpl.getTaskHelper(queue, waitTimeMS)) != null)
		{
			cancelTask(task);

			// Notify the task executor we cancelled a Task.
			taskExecutor.taskIsFinished(task);
		}
	}

	// Cancel the Task
	private static void cancelTask(final JRCTask task)
	{
		final IClientProgress progress = task.getProgress();
		assert(progress != null);
		// The progress is cancelled first, then the receiver gets a CancellationException.
		progress.cancel();

		setCancelResultAndException(task);
	}

	// Set the result and exception to signify the task is cancelled
	private static void setCancelResultAndException(final JRCTask task)
	{
		setResultAndException(task, null, new CancellationException());
	}

	// Set the result and exception for the Task that is complete
	private static void setResultAndException(final JRCTask task, final Object result, final Throwable exception)
	{
		// At most one of result and exception may be non-null; a null exception sends the result,
		// even if it is null.
		assert(result == null || exception == null);

		final ResultReceiver resultReceiver = task.getResultReceiver();

		// Some tasks have no result receiver
		if (resultReceiver != null)
		{
			// The receiver gets the task id with the outcome, so one receiver can serve several
			// tasks.
			final Object taskID = task.getId();
			if (exception == null)
			{
				resultReceiver.setResult(taskID, result);
			}
			else
			{
				resultReceiver.setException(taskID, exception);
			}
		}
	}

	// Gets the next Task. Will block until a task is obtained or the
	// Worker Thread is being shutdown. This could return null.
	private JRCTask getTask()
	{
		JRCTask task = null;

		// Returns null only once shutdown is requested; otherwise it keeps polling at one-second
		// waits.
		while (!this.isShuttingDown() && task == null)
		{
			task = getTaskHelper((this.inTransaction ? this.transactionTaskQueue : this.taskQueue), queuePollWaitTimeMS);
			// The idle interval applies when the poll came back empty and the busy interval when
			// it returned a task. For example, with a 10000 ms idle interval and the last cleanup
			// at t=0, an empty poll at t=10500 runs cleanup and records 10500.
			checkForIdleProcessing(task == null); // idle processing is done between tasks
		}

		return task;
	}

	private JRCTask peek()
	{
		JRCTask task = null;
		// Peeks the same queue getTask would read, so the priority check compares against the next
		// task this worker would take.
		final TaskQueue queue = (this.inTransaction ? this.transactionTaskQueue : this.taskQueue);

		try
		{
			task = queue.peek();
		}
		catch (final InterruptedException e)
		{
			logger.error("[JLin]", e);
		}
		return task;
	}

	private static JRCTask getTaskHelper(final TaskQueue queue, final long waitTimeMS)
	{
		JRCTask task = null;
		try
		{
			task = queue.getFromQueue(waitTimeMS);
		}
		catch (final InterruptedException e)
		{
			logger.error("[JLin]", e);
		}
		return task;
	}

	private void getIdleProcConfig()
	{
		final ConfigurationManager configurationManager = Engine.getDefault().getConfigurationManager();

		// Math.min caps the configured value at the max, then Math.max raises it to at least the
		// min.
		idleProcIntervalIdleInMs = Math.max(idleProcIntervalIdleInMsMin, Math.min(idleProcIntervalIdleInMsMax, configurationManager.getValue(ConfigurationManager.WORKER_THREAD_IDLE_PROCESSING_INTERVAL_IDLE_MS)));
		idleProcIntervalBusyInMs = Math.max(idleProcIntervalBusyInMsMin, Math.min(idleProcIntervalBusyInMsMax, configurationManager.getValue(ConfigurationManager.WORKER_THREAD_IDLE_PROCESSING_INTERVAL_BUSY_MS)));
	}

	private void checkForIdleProcessing(final boolean isIdle)
	{
		final long time = System.currentTimeMillis();
		final long idleProcInterval = isIdle ? idleProcIntervalIdleInMs : idleProcIntervalBusyInMs;

		// The comparison is strict, so cleanup needs more than one full interval since the last
		// run.
		if (time - lastIdleProcessingCall > idleProcInterval)
		{
			lastIdleProcessingCall = time;

			doIdleProcessing();
		}
	}

	private void doIdleProcessing()
	{
		// Without an execution context or document, the interval still resets but no cleanup
		// happens.
		final ReportDocument document = executionContext == null ? null : executionContext.getDocument();
		if (document != null)
		{
			document.doCleanup();
		}
	}

	// Determine if the Worker Thread is shutting down
	private boolean isShuttingDown()
	{
		return this.isShutdown.get();
	}

	// Clear internal variables to release references
	private void clearInternals()
	{
		this.documentProgress = null;
		this.executionContext = null;
	}
}
