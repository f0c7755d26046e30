/*
 * Holds the state of one game entity or one score-table row: position, size, velocity, hit and
 * remove flags, a 3D model and instance, UI actors, and score fields. Code reads and writes these
 * fields directly.
 */
package com.pelviza.smashcrash;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class GameObject
{
	String name;
	int type;
	float x, y, z;
	float width, height, depth;
	float size;
	float speed;
	float vx, vy, vz;
	float angle;
	float dist, distMax;
	int count;
	boolean hit, remove;
	Model model;
	ModelInstance inst;
	Image img;
	Label lbl;
	int run, score;
	String textPlace, textUser, textRun, textScores, textTime;
}
