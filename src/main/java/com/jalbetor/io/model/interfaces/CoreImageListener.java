/*
 * Callback interface that receives a Picture when its images are ready.
 */
package com.jalbetor.io.model.interfaces;

import com.jalbetor.io.model.contact.contact.Picture;

public interface CoreImageListener {

	void imagesAreReady(Picture picture);
}
