package com.dranetor.reports.formatter.formatter.paginator;

/**
 * The start information of a further horizontal page, as its main page stores it.
 */
interface IPageStartInfoSetter
{
   /**
    * The 1-based horizontal page number; never 1, which is the main page itself.
    */
   int getHorizontalPageNumber();
}
