package com.dranetor.reports.formattedcontentmodel;

/**
 * This class contains Currency format related information.
 */
public interface IFCMCurrencyFormat {


}
