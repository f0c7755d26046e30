// Stand-in for the ad service, which cannot be had on the desktop: it only logs whether ads
// would be shown or hidden.
package com.pelviza.smashcrash.desktop;

import com.badlogic.gdx.Gdx;
import com.pelviza.smashcrash.IActivityRequestHandler;

public class DesktopRequestHandler implements IActivityRequestHandler
{
	public void showAds(boolean show)
	{
		Gdx.app.log("Ads", show ? "shown" : "hidden");
	}
}
