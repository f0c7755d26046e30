/*
 * Starts the game in an 800 by 480 LWJGL desktop window and passes SmashCrash the desktop ads
 * handler, which the game calls with true or false.
 */
package com.pelviza.smashcrash.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.pelviza.smashcrash.SmashCrash;

public class DesktopLauncher
{
	public static void main(String[] args)
	{
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.width = 800;
		config.height = 480;
		new LwjglApplication(new SmashCrash(new DesktopRequestHandler()), config);
	}
}
