/*
 * Records that one SummaryInfo, the dependent, relies on another, the dependee, together with
 * whether the two share an instance and whether they share content. All four fields are final and
 * set only by the constructor. Each nested relation class is a closed set of two constants.
 */
package com.dranetor.reports.totaller.summaries;

public class SummaryDependency
{
  /**
   * The constructor copies all four arguments in as given, with no null checks.
   */
  public final SummaryInfo dependee;
  public final SummaryInfo dependent;
  
  public final InstanceRelation instanceRelation;
  public final ContentRelation contentRelation;
  
  
  public SummaryDependency(SummaryInfo dependee, SummaryInfo dependent,
      InstanceRelation instanceRelation, ContentRelation contentRelation)
  {
    this.dependee = dependee;
    this.dependent = dependent;
    
    this.instanceRelation = instanceRelation;
    this.contentRelation = contentRelation;
  }
  
  
  /**
   * The constructor is private, so SAME_INSTANCE and DIFFERENT_INSTANCE are the only instances and
   * can be compared with ==.
   */
  public static final class InstanceRelation
  {
    public static final int SAME_INSTANCE_CODE = 0;
    public static final int DIFFERENT_INSTANCE_CODE = 1;
    
    public static final InstanceRelation SAME_INSTANCE = new InstanceRelation(SAME_INSTANCE_CODE);
    public static final InstanceRelation DIFFERENT_INSTANCE = new InstanceRelation(DIFFERENT_INSTANCE_CODE);
    
    private final int code;
    
    private InstanceRelation(int code)
    {
      this.code = code;
    }
  }
  
  
  /**
   * Built the same way as InstanceRelation; the private constructor allows only SAME_CONTENT and
   * DIFFERENT_CONTENT.
   */
  public static final class ContentRelation
  {
    public static final int SAME_CONTENT_CODE = 0;
    public static final int DIFFERENT_CONTENT_CODE = 1;
    
    public static final ContentRelation SAME_CONTENT = new ContentRelation(SAME_CONTENT_CODE);
    public static final ContentRelation DIFFERENT_CONTENT = new ContentRelation(DIFFERENT_CONTENT_CODE);
    
    private final int code;
    
    private ContentRelation(int code)
    {
      this.code = code;
    }
  }
  
  
}
