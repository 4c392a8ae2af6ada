package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

/**
 * An object that writes no content of its own: it hands its children to the page as separate
 * objects, so it takes no size of its own either.
 */
abstract class RTFContainerObject
  extends RTFObject
{
  public RTFContainerObject(RTFPage parentPage)
  {
    super(parentPage);
  }

  @Override
  public boolean usesFullSize()
  {
    return false;
  }
}
