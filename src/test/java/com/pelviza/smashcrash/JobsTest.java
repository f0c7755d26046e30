/*
 * Each test plays a whole user flow on a fresh Harness: clicks on menu labels or screen points,
 * one-frame taps that fire, and frame counts that advance time in 1/60 s steps. The tests then
 * check package fields of the game, the label texts on the stage, the stored Preferences and the
 * recorded ads calls. Click and Tap take screen coordinates with y counted down from the top.
 * stage.hit takes stage coordinates with y counted up, so screen y 456 is stage y 24.
 */
package com.pelviza.smashcrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/** One test per job in the game's job list, each driven through clicks, taps and frames. */
public class JobsTest
{
	// The menu button of a run and of the SCORES, HELP and CREDITS screens, bottom right.
	static final int MENU_X = 776, MENU_Y = 456;

	Harness h;

	@Before
	public void Start() throws Exception
	{
		h = new Harness();
	}

	/**
	 * Reads which texture region a button draws; the tests expect x 0 or x 64 depending on state.
	 */
	static int RegionX(Image image)
	{
		return ((TextureRegionDrawable)image.getDrawable()).getRegion().getRegionX();
	}

	@Test
	public void StartShowsMenuAndReadsScores()
	{
		// The run is stored and flushed before Start, so the new game must read it from
		// Preferences into the top row.
		Gdx.app.getPreferences("smashcrash").putInteger("run1", 120).flush();
		h.Start();
		assertEquals(Arrays.asList("PLAY", "SCORES", "HELP", "CREDITS", "EXIT"), h.Texts());
		// Stage y grows upward, so each menu item must sit above the next.
		for(int i = 0; i < 4; i++)
			assertTrue(h.game.stage.getRoot().findActor("menu" + i).getY() > h.game.stage.getRoot().findActor("menu" + (i + 1)).getY());
		assertEquals(1, h.game.stageBG.getActors().size);
		assertEquals(128, h.game.grpGame.getChildren().first().getHeight(), 0);
		assertEquals(120, h.game.masScores.first().run);
	}

	@Test
	public void PlayStartsRun()
	{
		h.Click(h.Label("PLAY"));
		h.Frames(12);
		assertEquals(Arrays.asList("0 m", "Shots: 10", "Score: 0", "00:00:00", "60"), h.Texts());
		// Starting a run hides ads once.
		assertEquals(Arrays.asList(false), h.ads);
		assertTrue(h.game.instances.contains(h.game.sky, true));
		assertSame(h.game.btnPause, h.game.stage.hit(24, 24, true));
		assertSame(h.game.btnSound, h.game.stage.hit(68, 24, true));
		// The hit lands on a child of grpCtrl, which is why its parent is compared.
		assertSame(h.game.grpCtrl, h.game.stage.hit(MENU_X, 480 - MENU_Y, true).getParent());
		assertTrue(h.game.masObject.size >= 3);
		GameObject ball = h.game.masBall.first();
		float z = ball.z;
		// One more frame must move the ball toward the camera, so its z falls.
		h.Frames(1);
		assertTrue(ball.z < z);
	}

	@Test
	public void ShootFiresAndHitsBall()
	{
		h.Click(h.Label("PLAY"));
		// The fourth argument is the ball's z, as BallAndBlockDroppedBehindCamera shows; z 10 puts
		// it close ahead.
		h.game.CreateBall(h.game.imgGround1, 0, 0, 10, 3, 3, 3);
		GameObject ball = h.game.masBall.peek();
		h.Tap(400, 240);
		assertEquals(9, h.game.shots);
		assertEquals(1, h.game.masBullet.size);
		// Within five frames the bullet must hit: both ball and bullet are removed, score rises
		// from 0 to 10 and shots from 9 to 14, a gain of 5 per hit.
		h.Frames(5);
		assertFalse(h.game.masBall.contains(ball, true));
		assertEquals(0, h.game.masBullet.size);
		assertEquals(10, h.game.score);
		assertEquals(14, h.game.shots);

		// With no shots left a tap fires nothing and the count stays at 0 rather than going
		// negative.
		h.game.shots = 0;
		h.Tap(400, 240);
		assertEquals(0, h.game.shots);
		assertEquals(0, h.game.masBullet.size);

		// A tap on the pause button, and a tap while paused, fire nothing.
		h.game.shots = 5;
		// Screen point (24, 456) is stage point (24, 24), the pause button.
		h.Tap(24, 456);
		assertTrue(h.game.paused);
		h.Tap(400, 240);
		assertEquals(5, h.game.shots);
	}

	@Test
	public void DistanceAndTimeGrow()
	{
		h.Click(h.Label("PLAY"));
		h.Frames(61);
		// Distance grows 5 per second: 61 × 5 / 60 = 5.083, shown as 5 m, and the 61st frame
		// completes the first full second.
		assertEquals(61 * 5 / 60f, h.game.way, 0.001);
		assertEquals("5 m", h.game.lblDistance.getText().toString());
		assertEquals("00:00:01", h.game.lblTime.getText().toString());
	}

	@Test
	public void BallAtCameraEndsRunAndCloseStartsNewOne()
	{
		h.Click(h.Label("PLAY"));
		h.Frames(61);
		// A ball at z 1 reaches the camera within one frame.
		h.game.CreateBall(h.game.imgGround1, 0, 0, 1, 3, 3, 3);
		h.Frames(1);
		assertTrue(h.game.paused);
		assertTrue(h.Texts().containsAll(Arrays.asList("5 meters", "Time: 00:00:01", "Score: 0", "CLOSE")));
		// With no stored scores the 5 m run lands in the top row.
		assertEquals(5, Gdx.app.getPreferences("smashcrash").getInteger("run1"));
		assertEquals("00:00:01", Gdx.app.getPreferences("smashcrash").getString("time1"));
		assertEquals(Arrays.asList(false, true), h.ads);

		// CLOSE starts a new run: ads are hidden again, distance is reset to 0 and shots to 10.
		h.Click(h.Label("CLOSE"));
		assertFalse(h.game.paused);
		assertEquals(Arrays.asList(false, true, false), h.ads);
		assertEquals(0, h.game.way, 0);
		assertEquals(10, h.game.shots);
		assertTrue(h.Texts().contains("Shots: 10"));
		assertFalse(h.Texts().contains("CLOSE"));
	}

	@Test
	public void PauseFreezesAndResumes()
	{
		h.Click(h.Label("PLAY"));
		h.Frames(30);
		assertEquals(64, RegionX(h.game.btnPause));
		h.Click(h.game.btnPause);
		assertTrue(h.game.paused);
		assertEquals(0, RegionX(h.game.btnPause));
		float way = h.game.way;
		int balls = h.game.masBall.size;
		GameObject ball = h.game.masBall.first();
		float z = ball.z;
		String time = h.game.GameTime;
		// 120 paused frames must change nothing: distance, ball count, ball position and clock
		// stay put, so spawning stops too.
		h.Frames(120);
		assertEquals(way, h.game.way, 0);
		assertEquals(balls, h.game.masBall.size);
		assertEquals(z, ball.z, 0);
		assertEquals(time, h.game.GameTime);

		h.Click(h.game.btnPause);
		// After unpausing, one frame must show progress again.
		h.Frames(1);
		assertFalse(h.game.paused);
		assertEquals(64, RegionX(h.game.btnPause));
		assertTrue(h.game.way > way);
		assertTrue(ball.z < z);
	}

	@Test
	public void SoundButtonTogglesEffects()
	{
		h.Click(h.Label("PLAY"));
		assertEquals(0, RegionX(h.game.btnSound));
		h.Click(h.game.btnSound);
		assertFalse(h.game.soundPlay);
		assertEquals(64, RegionX(h.game.btnSound));
		// The mock goes in after sound is turned off, so the first tap checks for silence and the
		// second for exactly one play.
		h.game.SoundShoot = mock(Sound.class);
		h.Tap(400, 240);
		verify(h.game.SoundShoot, never()).play();

		h.Click(h.game.btnSound);
		assertTrue(h.game.soundPlay);
		assertEquals(0, RegionX(h.game.btnSound));
		h.Tap(400, 240);
		verify(h.game.SoundShoot).play();

		// While paused, the sound button must leave the setting unchanged.
		h.Click(h.game.btnPause);
		h.Click(h.game.btnSound);
		assertTrue(h.game.soundPlay);
		assertEquals(0, RegionX(h.game.btnSound));
	}

	@Test
	public void MenuButtonRecordsRun()
	{
		h.Click(h.Label("PLAY"));
		h.Frames(61);
		// The menu button ends the run, records 5 m and shows ads.
		h.Click(MENU_X, MENU_Y);
		assertEquals("menu", h.game.status);
		assertNotNull(h.Label("PLAY"));
		assertEquals(5, h.game.masScores.first().run);
		assertEquals(5, Gdx.app.getPreferences("smashcrash").getInteger("run1"));
		assertEquals(Arrays.asList(false, true), h.ads);

		// A run that the splash has already saved is not recorded again.
		h.Click(h.Label("PLAY"));
		h.Frames(61);
		h.game.CreateBall(h.game.imgGround1, 0, 0, 1, 3, 3, 3);
		h.Frames(1);
		h.Click(MENU_X, MENU_Y);
		assertEquals(5, h.game.masScores.get(1).run);
		assertEquals(0, h.game.masScores.get(2).run);
	}

	@Test
	public void ScoresListsTenRowsBestFirstAndKeepsThem()
	{
		// Two runs of 5 m and 10 m (122 frames give 10.17 m).
		h.Click(h.Label("PLAY"));
		h.Frames(61);
		h.Click(MENU_X, MENU_Y);
		h.Click(h.Label("PLAY"));
		h.Frames(122);
		h.Click(MENU_X, MENU_Y);
		h.Click(h.Label("SCORES"));
		List<String> table = h.Texts();
		// 51 labels: the title, then ten rows of five cells each (place, name, run, score, time),
		// best run first.
		assertEquals(51, table.size());
		assertEquals("SCORES", table.get(0));
		assertEquals(Arrays.asList("1.", "Player", "10", "0", "00:00:02"), table.subList(1, 6));
		assertEquals(Arrays.asList("2.", "Player", "5", "0", "00:00:01"), table.subList(6, 11));
		assertEquals(Arrays.asList("10.", "Player", "0", "0", "00:00:00"), table.subList(46, 51));

		// A restarted game must rebuild the same table from Preferences.
		h.Start();
		h.Click(h.Label("SCORES"));
		assertEquals(table, h.Texts());
	}

	@Test
	public void HelpShowsItsLines()
	{
		h.Click(h.Label("HELP"));
		assertEquals(Arrays.asList("HELP", "Fly forward as far as you can.", "Remember - shots are limited.",
			"Shoot the objects to get more shots."), h.Texts());
	}

	@Test
	public void CreditsShowsAuthorAndSite()
	{
		h.Click(h.Label("CREDITS"));
		assertEquals(Arrays.asList("CREDITS", "Example Author (c) 2014", "www.smashcrash.example"), h.Texts());
	}

	@Test
	public void MenuButtonReturnsFromScreens()
	{
		for(String screen : Arrays.asList("SCORES", "HELP", "CREDITS")) {
			h.Click(h.Label(screen));
			assertEquals(screen.toLowerCase(), h.game.status);
			h.Click(MENU_X, MENU_Y);
			assertEquals("menu", h.game.status);
			assertEquals(Arrays.asList("PLAY", "SCORES", "HELP", "CREDITS", "EXIT"), h.Texts());
		}
	}

	@Test
	public void ExitEndsProgram()
	{
		SecurityManager old = System.getSecurityManager();
		// The empty checkPermission allows everything, including restoring the old manager in
		// finally. checkExit throws with the status, so System.exit becomes an exception the test
		// catches instead of ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			h.Click(h.Label("EXIT"));
			fail("EXIT did not end the program");
		} catch(SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}
}
