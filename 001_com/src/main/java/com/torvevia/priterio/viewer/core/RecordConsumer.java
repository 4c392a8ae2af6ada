/*
 * Runs a worker thread that drains a queue of records fed by a producer and turns each tagged
 * record into an E_Object. Producers call putNextRecord, the thread blocks in takeNextRecord, and
 * processRecord handles each record; a null record marks the end, sets finished and removes the
 * job from the JobObserver. pendingRecords is both the queue and the lock shared by producer,
 * worker, stop and cancelJob, the last two setting cancelled and waking the worker. When run ends,
 * the registered RecordObservers are notified once.
 */
package com.torvevia.priterio.viewer.core;

import java.util.Enumeration;
import java.util.Vector;

public abstract class RecordConsumer implements Runnable, Stoppable
{
  // possible error codes
  public static final int noError             = 0;
  public static final int textNotFound        = 52;
  public static final int serverMustPrompt    = 54;
  public static final int serverResetJob      = 55;
  public static final int serverCancelled     = 545;
  
  /**
   * Shared by all instances; each constructor takes the next number, starting at 1, for the thread
   * name and describe().
   */
  private static int instanceCounter = 1;
  
  int   consumerId;
  ReportClient reportClient;
  JobObserver jobObserver;
  boolean contentFound, finished, cancelled;
  private String errorMessage = null;
  private boolean showErrors;
  Thread thread;

  private RecordRequest request;
  private Object producer;
  private Vector pendingRecords = new Vector ();

  private Vector observers = new Vector();
  
  
  public RecordConsumer(ReportClient client, JobObserver observer)
  {
    this ("RecordConsumer", client, observer);
  }

  RecordConsumer(String name, ReportClient client, JobObserver observer)
  {
    // The job is registered and every field set before the thread starts, since run may begin at
    // once; priority 4 is one below Thread.NORM_PRIORITY.
    this.consumerId   = instanceCounter++;
    this.reportClient = client;
    this.jobObserver  = observer;
    this.jobObserver.addJob(this);
    this.thread = new Thread (this, name + " #" + consumerId);
    this.thread.setPriority (4);
    this.thread.start ();
  }

  public ReportClient getReportClient()
  {
    return reportClient;
  }

  public CoreStrings getCoreStrings()
  {
    return reportClient.getCoreStrings();
  }

  public JobObserver getJobObserver()
  {
    return jobObserver;
  }

  public boolean hasContent()
  {
    return contentFound;
  }

  public boolean isFinished()
  {
    return finished;
  }

  /**
   * Sets cancelled under the queue lock so a worker waiting in takeNextRecord wakes and gets null,
   * then cancels the request outside the lock; unlike stop, it reaches the request.
   */
  void cancelJob()
  {
    synchronized (pendingRecords)
    {
      cancelled = true;
      pendingRecords.notifyAll ();
    }
    if (request != null)
      request.cancel ();
  }

  public boolean wasCancelled()
  {
    return cancelled;
  }

  public void setShowErrors(boolean show_errors)
  {
    showErrors = show_errors;
  }

  /**
   * Every call marks the consumer finished, whether the message is shown by the client or printed,
   * and hasError turns true for a non-null message.
   */
  public void setErrorMessage(String message)
  {
    errorMessage = message;
    if (showErrors)
      reportClient.showErrorMessage(errorMessage);
    else
      System.out.println(errorMessage);

    // a report could not be displayed
    finished = true;
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }

  public boolean hasError()
  {
    return errorMessage != null;
  }
  
  public com.torvevia.priterio.viewer.core.RecordRequest getRequest()
  {
    return request;
  }

  public void setRequest (com.torvevia.priterio.viewer.core.RecordRequest request)
  {
    this.request = request;
  }
  
  public Object getProducer()
  {
    return producer;
  }
  
  public void setProducer(Object producer)
  {
    this.producer = producer;
  }

  public void addObserver(RecordObserver observer)
  {
    observers.addElement(observer);
  }

  public void removeObserver(RecordObserver observer)
  {
    observers.removeElement(observer);
  }

  public void updateObservers()
  {
    // Iterating a copy lets an observer add or remove observers during its callback; an exception
    // from one observer is printed and the rest are still notified.
    Enumeration enumeration = ((Vector)observers.clone()).elements();
    while (enumeration.hasMoreElements())
    {
      RecordObserver observer = (RecordObserver)enumeration.nextElement();
      try
      {
        observer.recordUpdate(this);
      }
      catch (ThreadDeath t)
      {
        // rethrow ThreadDeath exceptions
        throw t;
      }
      catch (Throwable t)
      {
        System.err.println("Problem notifying record observers:");
        t.printStackTrace();
      }
    }
  }
  
  /**
   * Blocks until a record arrives or the consumer is cancelled, waiting again after an interrupt.
   * Cancellation wins even over queued records and gives null; otherwise the oldest record is
   * removed and returned.
   */
  CoreRecord takeNextRecord ()
  {
    CoreRecord record = null;
    synchronized (pendingRecords)
    {
      while (pendingRecords.size () == 0 && !cancelled)
      {
        try
        {
          pendingRecords.wait ();
        }
        catch (InterruptedException e)
        {
        }
      }
      if (cancelled)
        return null;
      record = (CoreRecord) pendingRecords.firstElement ();
      pendingRecords.removeElementAt (0);
      return record;
    }
  }

  /**
   * Once cancelled the record is dropped and false returned, still waking the worker so it can
   * finish.
   */
  public boolean putNextRecord (CoreRecord record)
  {
    synchronized (pendingRecords)
    {
      if (cancelled)
      {
        pendingRecords.notifyAll (); // Notify RecordConsumer, it wants to clean up.
        return false;
      }
      pendingRecords.addElement (record);
      pendingRecords.notifyAll ();
      return true;
    }
  }

  /**
   * Returns true only for a TSLVRecord with a known tag, even if its object fails to initialise;
   * any other non-null record returns false, which ends the loop in run.
   */
  boolean processRecord(CoreRecord rec)
  {
    if (rec == null)
    {
      // this tells the concrete record consumer that no more records are coming
      finished = true;
      jobObserver.removeJob(this);
      return false;
    }
    else
    {
      // parse the record and create an object
      contentFound = true;

      if (rec instanceof TSLVRecord)
      {
        TSLVRecord block = (TSLVRecord)rec;
        String tag_name = E_Object.getClassName(block.tag);
        if (tag_name == null)
          // records we know nothing about are not processed
          return false;
  
        // create the appropriate E_Object
        E_Object object = E_Object.newESubclass(block.tag);
        // have the available subclass unpack itself
        if (object == null || !object.init(block, this))
          // couldn't initialize for some reason
          System.err.println("Couldn't initialize an '" + tag_name + "' object.");
        return true;
      }
    }  
    return false;
  }

  String describe()
  {
    return "RecordConsumer #" + consumerId;
  }
  
  @Override
  public void run()
  {
    try
    {
      boolean cont;
      CoreRecord record;
      do
      {
        // takeNextRecord returns null on cancel. A null record ends the loop once it has been
        // processed, unless the consumer is not finished: a prompt answered there restarted its
        // request, whose records come to this same consumer.
        record = takeNextRecord ();
        cont = processRecord(record);
      }
      while (record != null ? cont : !finished);
    }
    catch (ThreadDeath t)
    {
      // rethrow ThreadDeath exceptions
      throw t;
    }
    catch (Throwable t)
    {
      // Errors after a cancel are silent; otherwise stop and processRecord(null) mark the job
      // finished and remove it, and observers are still updated below.
      if (!cancelled)
      {
        System.err.println ("Couldn't process record:");
        t.printStackTrace ();
        try
        {
          stop();
          processRecord(null);
        }
        catch (ThreadDeath t1)
        {
          // rethrow ThreadDeath exceptions
          throw t1;
        }
        catch (Throwable t1)
        {
          if (!cancelled)
          {
            System.err.println ("Problem while stopping record processing:");
            t1.printStackTrace ();
          }
        }
      }
    }
    updateObservers();
  }

  @Override
  public String getStoppableName()
  {
    return describe();
  }

  /**
   * Gives the same wake-up as cancelJob but leaves the request alone, and prints a notice only
   * when a producer has been set.
   */
  @Override
  public void stop()
  {
    synchronized (pendingRecords)
    {
      // signal the record reader to stop
      cancelled = true;
      if (producer != null)
        System.err.println ("Record reading cancelled.");
      pendingRecords.notifyAll ();
    }
  }
}
