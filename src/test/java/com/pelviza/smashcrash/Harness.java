/*
 * Sets every Gdx static the game touches before Start runs, because create builds shaders, meshes
 * and the stage against them. Graphics reports an 800 by 480 screen and a fixed frame step, so
 * time in tests is counted in frames. Start builds the game, Frames advances it, and Click and Tap
 * feed it touches. Label, Texts and Labels then read back what the stage shows. The ads list, the
 * input mock and the Preferences folder live as long as the Harness, so state carries across a
 * Start that restarts the game.
 */
package com.pelviza.smashcrash;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.mockito.invocation.InvocationOnMock;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Runs SmashCrash as the desktop launcher joins it, on a mocked renderer and input, with its
 * Preferences in a temporary folder. The ads handler records each showAds call.
 */
class Harness
{
	/**
	 * Every showAds argument is appended in call order, and the list is kept across Start, so its
	 * history spans restarts.
	 */
	final List<Boolean> ads = new ArrayList<Boolean>();
	/**
	 * One shared mock, so Tap can stub the position and justTouched values that the game polls
	 * during render.
	 */
	final Input input = mock(Input.class);
	SmashCrash game;

	Harness() throws IOException
	{
		// Loads libGDX's native library, which buffer and mesh code calls into, so this must come
		// first.
		GdxNativesLoader.load();
		Gdx.files = new HeadlessFiles();
		GL20 gl = mock(GL20.class, Harness::AnswerGL);
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		Graphics graphics = mock(Graphics.class);
		when(graphics.getWidth()).thenReturn(800);
		when(graphics.getHeight()).thenReturn(480);
		when(graphics.getGL20()).thenReturn(gl);
		// Each render counts as exactly 1/60 s; for example, 61 frames give 1.0167 s of game time.
		when(graphics.getDeltaTime()).thenReturn(1 / 60f);
		when(graphics.getFramesPerSecond()).thenReturn(60);
		Gdx.graphics = graphics;
		Gdx.audio = new MockAudio();
		Gdx.input = input;
		// A new folder for each Harness, so each test starts with no stored scores.
		File dir = Files.createTempDirectory("smashcrash").toFile();
		Application app = mock(Application.class);
		when(app.getInput()).thenReturn(input);
		// Each call maps the Preferences name to a file in dir and builds a fresh object from it,
		// so values reach a later call only once they have been flushed.
		when(app.getPreferences(anyString())).thenAnswer(call ->
			new HeadlessPreferences(Gdx.files.absolute(new File(dir, call.<String>getArgument(0)).getPath())));
		Gdx.app = app;
		Start();
	}

	/** The renderer stand-in: every object gets id 1, shaders compile and link, and 16 units. */
	static Object AnswerGL(InvocationOnMock call) throws Throwable
	{
		String name = call.getMethod().getName();
		// The return-type check leaves the void glGen forms, which fill a buffer, on defaults.
		if((name.startsWith("glCreate") || name.startsWith("glGen")) && call.getMethod().getReturnType() == int.class) return 1;
		if(name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
			int pname = call.getArgument(1);
			// Only compile and link status queries read 1; any other parameter, such as the
			// info-log length, reads 0.
			call.<IntBuffer>getArgument(2).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
		}
		if(name.equals("glGetIntegerv")) call.<IntBuffer>getArgument(1).put(0, 16);
		// Every other GL call gets Mockito's defaults: 0, false or null.
		return RETURNS_DEFAULTS.answer(call);
	}

	/** A new SmashCrash on the same Preferences, as when the game is started again. */
	void Start()
	{
		// The game is new, but the ads list and Preferences folder are reused.
		game = new SmashCrash(ads::add);
		game.create();
	}

	void Frames(int count)
	{
		for(int i = 0; i < count; i++) game.render();
	}

	/** A touch at a screen position, y counted down from the top. */
	void Click(int x, int y)
	{
		// No frame runs between down and up and justTouched stays false, so only the game's touch
		// handlers see this touch, not code that polls Gdx.input.
		game.touchDown(x, y, 0, 0);
		game.touchUp(x, y, 0, 0);
	}

	void Click(Actor actor)
	{
		// The centre of the actor goes from local to stage to screen coordinates, with y flipped
		// to count from the top as touchDown expects.
		Vector2 pos = game.stage.stageToScreenCoordinates(
			actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		Click((int)pos.x, (int)pos.y);
	}

	/** A touch at x, y that lasts one frame, in which the pointer has just touched the screen. */
	void Tap(int x, int y)
	{
		// getX and getY stay stubbed afterwards; only justTouched is reset, so later frames do not
		// fire again.
		when(input.getX()).thenReturn(x);
		when(input.getY()).thenReturn(y);
		when(input.justTouched()).thenReturn(true);
		game.touchDown(x, y, 0, 0);
		game.render();
		game.touchUp(x, y, 0, 0);
		when(input.justTouched()).thenReturn(false);
	}

	Label Label(String text)
	{
		// Returns the first label in depth-first order whose text matches exactly, or null if none
		// does.
		for(Label lbl : Labels(game.stage.getRoot(), new ArrayList<Label>()))
			if(lbl.getText().toString().equals(text)) return lbl;
		return null;
	}

	List<String> Texts()
	{
		List<String> texts = new ArrayList<String>();
		// Texts come in child order, depth first, so tests can compare the result with a fixed
		// list.
		for(Label lbl : Labels(game.stage.getRoot(), new ArrayList<Label>())) texts.add(lbl.getText().toString());
		return texts;
	}

	/**
	 * Recurses into nested groups, adds to the given list and returns that same list.
	 */
	static List<Label> Labels(Group group, List<Label> labels)
	{
		for(Actor actor : group.getChildren()) {
			if(actor instanceof Label) labels.add((Label)actor);
			if(actor instanceof Group) Labels((Group)actor, labels);
		}
		return labels;
	}
}
