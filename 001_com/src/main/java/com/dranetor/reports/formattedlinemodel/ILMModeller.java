package com.dranetor.reports.formattedlinemodel;

import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;

public interface ILMModeller
{
	/**
	  * Explicit initialize\release methods. Clients should call initialize()
	  * once before first use of the class and 'release()' method to release
	  * the resources consumed by the implementation class.
	  */

	void initialize(LMTypes.LMInitParams initParams, LMTypes.LMAreaModellingMode performanceDescriptor);

	/**
	 * Must follow initialize; the object should not be used after this call.
	 */
	void release();

	/**
	  * Models the given page. The result is made available to the client via
	  * the ILMPageLineContents object returned by getPageContents() method.
	  */

	int modelFCMPage(IFCMObjectContents fcmPage, int lmModelPageFlags);

	/**
	  * Returns the line contents of the modelled page.
	  */

	ILMPageLineContents getPageContents();

	/**
	  * Returns the line contents of the given area of the modelled page.
	  */

	ILMPageLineContents getAreaContents(LMTypes.LMAreaType areaType);
}
