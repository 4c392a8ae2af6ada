package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.ICrystalImage;

/**
 * A graphic object's image content.
 *
 */
public interface IRCMImageContent
{

	/**
	 * Get the image.
	 */
	ICrystalImage getImage();

}
