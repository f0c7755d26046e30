/*
 * Callback through which the game asks its platform to show or hide ads.
 */
package com.pelviza.smashcrash;

public interface IActivityRequestHandler
{
	void showAds(boolean show);
}
