/*
 * Receives the list of Vimeo video results once a search finishes.
 */
package com.garvolix.wakemeupcast.listener;

import com.garvolix.wakemeupcast.vimeo.VimeoVideoContainer;

import java.util.ArrayList;

public interface SearchFinishedListener {
	public void onSearchFinished(ArrayList<VimeoVideoContainer> videos);
}
