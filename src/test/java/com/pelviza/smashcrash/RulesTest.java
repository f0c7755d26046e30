/*
 * Checks the game's rules by setting its package fields and calling its methods directly,
 * bypassing the UI. Each test gets a fresh Harness, so Preferences start empty. A test that needs
 * stored scores writes and flushes them, then calls Start so the game reloads. Runs lists the run
 * of each score row in order, so a whole table compares as one string.
 */
package com.pelviza.smashcrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;

/** The rules the jobs rest on: the score table, the clock, the ground, spawning and dropping. */
public class RulesTest
{
	Harness h;

	@Before
	public void Start() throws Exception
	{
		h = new Harness();
	}

	int[] Runs()
	{
		int[] runs = new int[h.game.masScores.size];
		for(int i = 0; i < runs.length; i++) runs[i] = h.game.masScores.get(i).run;
		return runs;
	}

	@Test
	public void SaveScoresRanksByDistanceAndKeepsTen()
	{
		Preferences prefs = Gdx.app.getPreferences("smashcrash");
		// Seeds runs 100, 90, … 10 as run1 to run10.
		for(int i = 0; i < 10; i++) prefs.putInteger("run" + (i + 1), 100 - i * 10);
		prefs.flush();
		h.Start();
		h.game.GameTime = "00:00:11";

		// 55.5 is stored as 55 and inserted as row 6 between 60 and 50. This pushes 10 off the
		// end, so run10 becomes 20.
		h.game.way = 55.5f;
		h.game.score = 30;
		h.game.SaveScores();
		assertEquals(Arrays.toString(new int[] {100, 90, 80, 70, 60, 55, 50, 40, 30, 20}), Arrays.toString(Runs()));
		prefs = Gdx.app.getPreferences("smashcrash");
		assertEquals(55, prefs.getInteger("run6"));
		assertEquals(30, prefs.getInteger("scores6"));
		assertEquals("00:00:11", prefs.getString("time6"));
		assertEquals(20, prefs.getInteger("run10"));

		// A tie with the stored 50 ranks the new row first: index 6 holds score 40, and the older
		// 50 moves to index 7.
		h.game.way = 50;
		h.game.score = 40;
		h.game.SaveScores();
		assertEquals(40, h.game.masScores.get(6).score);
		assertEquals(50, h.game.masScores.get(7).run);

		// A run of 0 is below row 10's 30, so the table is unchanged.
		h.game.way = 0;
		h.game.SaveScores();
		assertEquals(Arrays.toString(new int[] {100, 90, 80, 70, 60, 55, 50, 50, 40, 30}), Arrays.toString(Runs()));
	}

	@Test
	public void LoadScoresFillsMissingKeys()
	{
		// With no stored keys, the ten rows are numbered 1 to 10 and hold zero run, zero score and
		// time 00:00:00.
		assertEquals(10, h.game.masScores.size);
		for(int i = 0; i < 10; i++) {
			GameObject row = h.game.masScores.get(i);
			assertEquals(Integer.toString(i + 1), row.textPlace);
			assertEquals(0, row.run);
			assertEquals(0, row.score);
			assertEquals("00:00:00", row.textTime);
		}
	}

	@Test
	public void CountTimePadsAndRolls()
	{
		// The clock ticks only once curFrame reaches 1; a tick resets curFrame to 0, carries 59
		// seconds into minutes and 59 minutes into hours, and pads each field to two digits.
		h.game.curFrame = 0.5f;
		h.game.GameTime = "00:00:00";
		h.game.CountTime();
		assertEquals("00:00:00", h.game.GameTime);

		h.game.curFrame = 1;
		h.game.countSec = 8;
		h.game.CountTime();
		assertEquals("00:00:09", h.game.GameTime);
		assertEquals(0, h.game.curFrame, 0);

		h.game.curFrame = 1;
		h.game.countSec = 59;
		h.game.countMin = 9;
		h.game.CountTime();
		assertEquals("00:10:00", h.game.GameTime);

		h.game.curFrame = 1;
		h.game.countSec = 59;
		h.game.countMin = 59;
		h.game.countHour = 10;
		h.game.CountTime();
		assertEquals("11:00:00", h.game.GameTime);
	}

	@Test
	public void SetGroundStepsEveryThousandMeters()
	{
		Texture[] grounds = {h.game.imgGround1, h.game.imgGround2, h.game.imgGround3, h.game.imgGround4,
			h.game.imgGround5, h.game.imgGround6, h.game.imgGround7};
		// The ground index is way / 1000, so 999.5 still uses the same texture.
		for(int i = 0; i < 7; i++) {
			h.game.way = i * 1000;
			h.game.SetGround();
			assertSame(grounds[i], h.game.imgGround);
			h.game.way = i * 1000 + 999.5f;
			h.game.SetGround();
			assertSame(grounds[i], h.game.imgGround);
		}
		h.game.way = 7000;
		h.game.SetGround();
		// Past the seventh step the test only requires one of the seven textures.
		assertTrue(Arrays.asList(grounds).contains(h.game.imgGround));
	}

	@Test
	public void SpawnersCreateOnSixthAndEleventhCall()
	{
		h.Click(h.Label("PLAY"));
		h.game.masObject.clear();
		// With the counter at 0, AddObject creates on its sixth call, at pathZ.
		h.game.pauseCreate = 0;
		for(int i = 0; i < 5; i++) h.game.AddObject();
		assertEquals(0, h.game.masObject.size);
		h.game.AddObject();
		assertEquals(1, h.game.masObject.size);
		assertEquals(h.game.pathZ, h.game.masObject.first().z, 0);

		h.game.masBall.clear();
		// With the counter at 0, AddBall creates on its eleventh call.
		h.game.pauseAddBall = 0;
		for(int i = 0; i < 10; i++) h.game.AddBall();
		assertEquals(0, h.game.masBall.size);
		h.game.AddBall();
		assertEquals(1, h.game.masBall.size);
	}

	@Test
	public void BulletDroppedPastItsRange()
	{
		h.Click(h.Label("PLAY"));
		h.Tap(0, 0);
		GameObject bullet = h.game.masBullet.first();
		// The bullet must survive 64 frames and be dropped on the 65th, and only the drop frees
		// its mesh.
		h.Frames(64);
		assertTrue(h.game.masBullet.contains(bullet, true));
		verify(Gdx.gl, never()).glDeleteBuffer(anyInt());
		h.Frames(1);
		assertFalse(h.game.masBullet.contains(bullet, true));
		// The bullet's mesh releases its vertex and index buffers.
		verify(Gdx.gl, times(2)).glDeleteBuffer(anyInt());
	}

	@Test
	public void BallAndBlockDroppedBehindCamera()
	{
		h.Click(h.Label("PLAY"));
		// The ball at z -78 moves to -80 in two frames and is still kept; it is dropped on the
		// third frame together with the block.
		h.game.CreateBall(h.game.imgGround1, 20, 20, -78, 3, 3, 3);
		GameObject ball = h.game.masBall.peek();
		h.game.CreateObject(h.game.imgGround, 0, 20, 20, -1, 3, 3, 3);
		GameObject block = h.game.masObject.peek();
		h.Frames(2);
		assertEquals(-80, ball.z, 0);
		assertTrue(h.game.masBall.contains(ball, true));
		assertTrue(h.game.masObject.contains(block, true));
		verify(Gdx.gl, never()).glDeleteBuffer(anyInt());
		h.Frames(1);
		assertFalse(h.game.masBall.contains(ball, true));
		assertFalse(h.game.masObject.contains(block, true));
		// Each dropped model's mesh releases its vertex and index buffers.
		verify(Gdx.gl, times(4)).glDeleteBuffer(anyInt());
		// Unlike a ball reaching the camera, dropping objects behind it does not end the run.
		assertFalse(h.game.paused);
	}
}
