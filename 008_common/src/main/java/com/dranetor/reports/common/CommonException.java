package com.dranetor.reports.common;

import java.io.IOException;

public class CommonException extends CrystalException
{

  public CommonException(
    CrystalResourcesFactory crf,
    String key)
  {
    super(crf, key);
  }
  /**
  * @param crf The resource factory for the resource.
  * @param key The key identifying the string resource.
  * @param throwable Cause of the exception.
  */
  public CommonException(
    CrystalResourcesFactory crf,
    String key,
    Throwable throwable)
  {
    super(crf, key, throwable);
  }
  /**
  * @param crf The resource factory for the resource.
  * @param key The key identifying the string resource.
  * @param object A parameter for the string resource text.
  */
  public CommonException(
    CrystalResourcesFactory crf,
    String key,
    Object object)
  {
    super(crf, key, object);
  }
  /**
  * @param crf The resource factory for the resource.
  * @param key The key identifying the string resource.
  * @param object A parameter for the string resource text.
  * @param throwable Cause of the exception.
  */
  public CommonException(
    CrystalResourcesFactory crf,
    String key,
    Object object,
    Throwable throwable)
  {
    super(crf, key, object, throwable);
  }

  public CommonException(CrystalException ce)
  {
    super(ce);
  }

  /**
   * Uses the exception message as the resource parameter, or the class name when the message is
   * null or empty, so the text is never blank.
   */
  public CommonException(IOException e)
  {
    super(
      CommonResources.getFactory(),
      "IOError",
      e.getMessage() != null && e.getMessage().length() != 0
        ? e.getMessage()
        : e.getClass().getName(),
      e);
  }
}
