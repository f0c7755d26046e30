/*
 * Runs an endless 3D flying game on libGDX, with screens chosen by the status string and rebuilt
 * by InitScreens into a background stage and a UI stage. While status is "game", render draws the
 * 3D scene and advances it. Box obstacles and spheres spawn at pathZ and drift toward the camera,
 * and taps fire bullet spheres along the pick ray; a bullet touching a sphere adds score and
 * shots. If the camera enters an obstacle or a sphere, ShowSplash pauses the run and saves level
 * progress and the top-ten table to Preferences. Helpers share and overwrite mutable fields such
 * as obj, mat, modelBuilder, rect and lbl, so a value left in one must be used before the next
 * helper runs.
 */
package com.pelviza.smashcrash;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.g3d.utils.FirstPersonCameraController;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Serves as the ApplicationListener for the lifecycle, as the InputProcessor for raw touches
 * through InputAdapter, and as the GestureListener of the GestureDetector built in InitInput.
 */
public class SmashCrash extends InputAdapter implements ApplicationListener, GestureDetector.GestureListener, InputProcessor
{
	GL20 gl;
	
	ModelBuilder modelBuilder;
	Model model;
	MeshPartBuilder builder;
	
	ModelBatch modelBatch;
	/**
	 * Holds the scene parts that stay for a whole run, such as the sky added by InitSky; Draw3D
	 * renders it before the bullet, ball and obstacle lists.
	 */
	Array<ModelInstance> instances = new Array<ModelInstance>();
	Array<ModelInstance> blocks = new Array<ModelInstance>();
	Array<ModelInstance> invaders = new Array<ModelInstance>();
	ModelInstance inst;
	PerspectiveCamera cam;
	CameraInputController camFree;
	FirstPersonCameraController camFps;
	Environment env;
	Material matSel;
	Material matOrg;
	Material mat;
	long attr;
	Renderable renderable;
	RenderContext renderContext;
	
	SpriteBatch batch;
	OrthographicCamera camOrt;
	Stage stage;
	Stage stageBG;
	TextureRegion rect;
	TextureRegion rect2;
	Group grpCtrl;
	Group grpGame;
	Group grpSplash;
	Actor actBGStats;
	Actor actSplash;
	
	Actor actor;
	Button btn;
	Image img;
	Image btnRestart;
	Image btnMenu;
	Image btnPause;
	Image btnSound;
	Image btnMusic;
	Image imgResult;
	Group grp;
	Label lbl;
	Label lblFPS;
	Label lblDistance;
	Label lblScore;
	Label lblTime;
	Label lblShots;	
	BitmapFont font;
	BitmapFont fontButton;
	BitmapFont fontTitle;
	BitmapFont fontTextHelp;
	BitmapFont.TextBounds txtBounds;
	
	Texture imgAim;
	Texture imgBGMenu;
	Texture imgBGOptions;	
	Texture imgBBG;
	Texture imgBLevelBG;
	Texture imgBMenu;
	Texture imgBMusic;
	Texture imgBPause;
	Texture imgBRestart;
	Texture imgBSound;
	Texture imgGround;
	Texture imgGround1;
	Texture imgGround2;
	Texture imgGround3;
	Texture imgGround4;
	Texture imgGround5;
	Texture imgGround6;
	Texture imgGround7;
	Texture imgSky;
	Texture imgSplash;	
	Texture imgTitle;
	Texture imgWater;
	private IActivityRequestHandler myRequestHandler;
	
	int velocityIterations = 8;
	int posIterations = 3;
	float timeStep = 0.03f;
	
	/**
	 * Column and row counts that, with cellSize, centre the sx and sy offsets computed in create.
	 */
	int fw = 4;
	int fh = 4;
	int num;
	int c;
	
	int n;
	int id;
	int temp;
	int countMove;
	int BLevelHeight;
	int BLevelWidth;
	int buttonHeight;
	int buttonWidth;
	/**
	 * Screen size taken once in create; resize is empty, so these keep their first values and
	 * every layout below is based on them.
	 */
	int H;
	int W;
	float anglePlayer, angleSpread, anglePlayerY, anglePlayerRad;
	float camX, camY, camZ;	
	int camShiftX, camShiftY;
	float curFrame;
	float curFrameTime;	
	float dt;	
	float xb, yb, zb;
	float x, y, z;
	float xPos, yPos, zPos;
	float pointX, pointY;
	float rotX, rotY;
	/**
	 * Scale from the 800-unit reference width WC to the real screen, e.g. a 1280-pixel screen
	 * gives 1.6, so a 40-unit game button becomes 64 pixels.
	 */
	float ss;
	int countSec, countMin, countHour;	
	float speedPath;
	/**
	 * Distance flown in metres, raised by 5 per second in CountTime; it picks the ground texture
	 * in SetGround and ranks runs in SaveScores.
	 */
	float way;	
	/**
	 * Size ranges and spawn depth for obstacles; create sets pathZ to 5 * pathD = 200, the z at
	 * which AddObject and AddBall place new items.
	 */
	float pathW, pathH, pathD;
	float pathX, pathY, pathZ;	
	
	int countPause;
	int countAngle;

	int countBalls;
	int countBallsLeft;
	int countBallsNear;
	int countBallsPerLevel;
	int countCell;
	int countCells;
	int countCollect; 
	int countGoals;
	int countItems; 
	int countPower; 	
	
	int countPerTime;
	int countSlide;
	int countTextResult;

	int shiftTime;
	
	float mouseX;
	float mouseY;
	
	float sc = 10.0f;
	/**
	 * When true, each screen change that touches ads goes through myRequestHandler.showAds.
	 */
	boolean android = true;
	/**
	 * Result of forwarding the last touch-down to the stage; CheckControls refuses to fire while
	 * it is true.
	 */
	boolean buttonOver;
	boolean DestroyFlag;
	boolean found;
	/**
	 * Stops spawning, movement, timing and HUD updates; toggled by the pause button and forced on
	 * by ShowSplash.
	 */
	boolean paused;
	boolean showResult;
	boolean touched;
	int idSel;
	int selected = -1;
	int selecting = -1;
	
	String str;
	/**
	 * Screen key read by InitScreens and render: "menu", "levels", "game", "end", "scores",
	 * "help", "credits", "options" or "exit".
	 */
	String status;
	String splashStatus;
	Input input;
	Input.TextInputListener textListener;	
	boolean left, right, up, down, select;
	boolean doSleep = true;
	InputProcessor inputProc;
	int idBall = 0;
	int idBallNext = 0;
	boolean isHooked;
	int levelNum;
	int maxLevel;
	int levelNumPre;
	Preferences prefs;
	boolean mouseDown;
	boolean soundPlay = true;
	boolean drawDebug = true;
	boolean musicPlay = true;
	boolean turn = true;
	
	int mode;
	boolean loading;
	boolean RoadFlag;	
	int idPic = 0;
	int forestSpread = 1;
	int score;
	int scoreHigh;
	int scoreLife;
	int scorePerClick;
	int scorePerItem;
	String GameTime;
	String GameTimeHour, GameTimeMin, GameTimeSec;
	int shift;
	int yp, xp, zp;
	int xpBall, ypBall;
	int bGameWidth, bGameHeight;
	/**
	 * StartUp sets this to 10 at every run start, so the initial 5 is replaced before play.
	 */
	int shots = 5;
	int level, levelSpaceX, levelSpaceY;
	int levelStartX, levelStartY;
	int levelX, levelY;
	int menuNum, menuNumPre;
	int menuHeight, menuWidth, menuSpace;
	int menuStartX, menuStartY, menuX, menuY;
	int menuItems;
	/**
	 * WC is the reference width that defines ss.
	 */
	int WC = 800, HC = 480, WS = 640, HS = 480;
	int pre;
	int sx = 0, sy = 0, cellNear;
	float cellSize;
	int xStart, yStart;
	float cx, cy;
	int countMoveMax = 20;
	int numBalls = 7;
	int numCells;
	int numlines = 0;
	int numAntiXoni;
	int bgNum = 1;
	int shiftCount = 3;
	int rnd, rndPause;
	int type;

	String StringAuthor;
	String StringClose;
	String StringCredits;
	String StringEnterName;
	String StringExit;
	String StringHelp;
	String StringLevel;	
	String StringLevels;
	String StringLives;
	String StringMenu;
	String StringNext;
	String StringOptions;
	String StringPlay;
	String StringPlayer;
	String StringScore;
	String StringScores;	
	String StringTime;
	
	String Lang; 
	String gameFolder = "smashcrash";
	String playerName = "PLAYER1";
	com.badlogic.gdx.utils.StringBuilder strBuilder = new com.badlogic.gdx.utils.StringBuilder();
	
	/**
	 * The GameObject lists and their ModelInstance lists are kept index-aligned: entry i of
	 * masObject owns entry i of masInstObject, and the same holds for bullets and balls, so any
	 * removal must hit both lists at the same index.
	 */
	Array<GameObject> masField = new Array<GameObject>();
	Array<GameObject> masParticles = new Array<GameObject>();
	Array<GameObject> masScores = new Array<GameObject>();
	Array<GameObject> masTextScore = new Array<GameObject>();
	Array<GameObject> masBullet = new Array<GameObject>();
	Array<ModelInstance> masInstBullet = new Array<ModelInstance>();
	Array<ModelInstance> masInstBush = new Array<ModelInstance>();
	Array<GameObject> masBall = new Array<GameObject>();
	Array<ModelInstance> masInstBall = new Array<ModelInstance>();
	Array<GameObject> masObject = new Array<GameObject>();
	Array<ModelInstance> masInstObject = new Array<ModelInstance>();
	Array<ModelInstance> masInstEnemy = new Array<ModelInstance>();
	Array<ModelInstance> masInstFlower = new Array<ModelInstance>();
	Array<ModelInstance> masInstGrass = new Array<ModelInstance>();
	Array<ModelInstance> masInstTree = new Array<ModelInstance>();
	Array<String> masHelp = new Array<String>();	
	Array<String> masMenu = new Array<String>();		
	int masLevel[];
	int mas[];
	int tempMas;
	int maxBonus = 4;
	int colsLevels = 10;
	int rowsLevels = 5;
	int levelSaved;
	int scoreLevel;
	int lives = 3;

	Sound SoundCapture;
	Sound SoundHit;
	Sound SoundMenuEnter;
	Sound SoundMenuSelect;
	Sound SoundNear;
	Sound SoundShoot;		
	Sound SoundSplash;

	int typeResult;
	
	boolean ExitMap;
	boolean start;
	ParticleEffect parEffect;
	ParticleEffect parEffect2;
	ParticleEmitter parEmitter;
	GameObject objCursor = new GameObject();
	GameObject objField = new GameObject();
	GameObject obj;
	GameObject obj2;
	GameObject objParticle;
	GameObject objItem = new GameObject();
	GameObject objMouse = new GameObject();
	GameObject objMenuItem;
	GameObject objTextScore;
	GameObject objTile;
	int cell;
	int cellBall;
	int enterX, enterY;
	int exitX, exitY;
	int cellLeft, cellRight, cellTop, cellBottom;
	int cellEnd;
	boolean shiftX, shiftY;
	
	/**
	 * Degrees-to-radians factor, the inverse of R2D further down.
	 */
	float D2R = (float)Math.PI / 180;
	int xGun;
	int xGunPre;
	
	String strText;
	int fillCount;
	int fillCountTotal;	
	
	ModelInstance path;
	ModelInstance space;
	ModelInstance land;
	ModelInstance cube;
	ModelInstance ship;
	ModelInstance bullet;
	ModelInstance sky;
	int count;
	String message;
	float dist;
	float distX, distY;
	Vector3 pos = new Vector3();	
	Vector3 posPre = new Vector3();		
	int emptyCount;
	int emptySpaces;

	int OldTime;
	int GameTimeCount;

	GameObject objDelete;
	int startCell;
	
	TextureAttribute texAttr;
	float w, h, d;
	float angle, angleRad, angleY;
	float angleWalk;
	Vector3 testPoint = new Vector3();	
	Ray ray;
	
	Color color;
	
	boolean move;
	int moveDir;
	int k;
	
	FPSLogger fps = new FPSLogger();
	
	/**
	 * The handler is only used behind the android flag, at every showAds call site.
	 */
	public SmashCrash(IActivityRequestHandler handler) {
		myRequestHandler = handler;
	}
	
	/**
	 * Layout sizes come first because font choice depends on ss, Init must run before the menu
	 * offsets because it sets menuItems, and status must be set before InitScreens builds the
	 * first screen.
	 */
	@Override
	public void create()
	{
		W = Gdx.graphics.getWidth();
		H = Gdx.graphics.getHeight();
		// Example: a 1280 x 720 screen gives ss = 1.6, so bGameWidth = 64, buttonWidth = 153 and
		// menuHeight = 51 after int truncation.
		ss = (float)W / WC;
		bGameWidth = (int)(40 * ss);
		bGameHeight = (int)(40 * ss);
		BLevelWidth = (int)(64 * ss);
		BLevelHeight = (int)(64 * ss);
		buttonWidth = (int)(96 * ss);
		buttonHeight = (int)(24 * ss);
		levelSpaceX = (int)(8 * ss);
		levelSpaceY = (int)(8 * ss);
		menuWidth = (int)(160 * ss);
		menuHeight = (int)(32 * ss);
		menuSpace = (int)(16 * ss);
		level = 1;
		// At ss = 1 cellSize is 110, so sx = (800 - 4 * 110) / 2 = 180 and sy = 480 - (480 + 440)
		// / 2 = 20.
		cellSize = (int)(110 * ss);
		sx = (int)((W - fw * cellSize) / 2.0f);
		sy = (int)(H - (H + fh * cellSize) / 2.0f);
		camX = 0;
		camY = 0;
		camZ = 0;		
		pathW = 40;
		pathH = 40;
		pathD = 40;
		pathX = 0;
		pathY = 0;
		// pathZ = 200: spawned items start 200 units ahead of the camera, which sits at the
		// origin.
		pathZ = 5 * pathD;
		
		// Preferences are stored under gameFolder and shared by LoadInfo, LoadScores, SaveInfo and
		// SaveScores.
		prefs = Gdx.app.getPreferences(gameFolder);
		
		prefs.flush();
		
		batch = new SpriteBatch();		
		gl = Gdx.graphics.getGL20();
		
		// The viewport is sized in reference units: W / ss is always 800 wide, so the sprite batch
		// in render draws in the same coordinates on any screen.
		camOrt = new OrthographicCamera(W / ss, H / ss);		
		camOrt.position.set(W / 2 / ss, H / 2 / ss, 0);
		// StretchViewport(W, H) makes stage units equal screen pixels, which is why all UI
		// positions are multiplied by ss.
		stage = new Stage(new StretchViewport(W, H));
		stageBG = new Stage(new StretchViewport(W, H));

		grpCtrl = new Group();
		grpGame = new Group();
		grpSplash = new Group();
		
		txtBounds = new BitmapFont.TextBounds();
		
		// Fonts are picked by scale band: below 1 small, 1 up to 1.5 medium, 1.5 and above large;
		// a 1280-wide screen (ss 1.6) gets font32, font24 and font32.
		if(ss > 0 && ss < 1) {
			font = new BitmapFont(Gdx.files.internal("data/fonts/font14.fnt"), false);
			fontButton = new BitmapFont(Gdx.files.internal("data/fonts/font10.fnt"), false);
			fontTitle = new BitmapFont(Gdx.files.internal("data/fonts/font16.fnt"), false);
		} else if(ss >= 1 && ss < 1.5) {
			font = new BitmapFont(Gdx.files.internal("data/fonts/font20.fnt"), false);
			fontButton = new BitmapFont(Gdx.files.internal("data/fonts/font16.fnt"), false);
			fontTitle = new BitmapFont(Gdx.files.internal("data/fonts/font22.fnt"), false);
		} else if(ss >= 1.5) {
			font = new BitmapFont(Gdx.files.internal("data/fonts/font32.fnt"), false);
			fontButton = new BitmapFont(Gdx.files.internal("data/fonts/font24.fnt"), false);
			fontTitle = new BitmapFont(Gdx.files.internal("data/fonts/font32.fnt"), false);
		}
		
		imgAim = new Texture(Gdx.files.internal("data/images/aim.png"));
		imgBGMenu = new Texture(Gdx.files.internal("data/images/bgMenu.jpg"));
		imgBGOptions = new Texture(Gdx.files.internal("data/images/bgOptions.jpg"));
		imgBLevelBG = new Texture(Gdx.files.internal("data/images/level.png"));
		imgBBG = new Texture(Gdx.files.internal("data/images/BBG.png"));				
		imgBMenu = new Texture(Gdx.files.internal("data/images/BMenu.png"));
		imgBMusic = new Texture(Gdx.files.internal("data/images/BMusic.png"));
		imgBPause = new Texture(Gdx.files.internal("data/images/BPause.png"));
		imgBRestart = new Texture(Gdx.files.internal("data/images/BRestart.png"));
		imgBSound = new Texture(Gdx.files.internal("data/images/BSound.png"));
		imgGround = new Texture(Gdx.files.internal("data/images/ground/ground3.jpg"));
		// Repeat wrapping lets texture coordinates beyond 0..1 tile the image instead of
		// stretching its edge.
		imgGround.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgGround.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		imgGround1 = new Texture(Gdx.files.internal("data/images/ground/ground1.jpg"));
		imgGround1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgGround1.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		imgGround2 = new Texture(Gdx.files.internal("data/images/ground/ground2.jpg"));
		imgGround2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgGround2.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		imgGround3 = new Texture(Gdx.files.internal("data/images/ground/ground3.jpg"));
		imgGround3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgGround3.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		imgGround4 = new Texture(Gdx.files.internal("data/images/ground/ground4.jpg"));
		imgGround4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgGround4.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		imgGround5 = new Texture(Gdx.files.internal("data/images/ground/ground5.jpg"));
		imgGround5.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgGround5.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		imgGround6 = new Texture(Gdx.files.internal("data/images/ground/ground6.jpg"));
		imgGround6.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgGround6.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		imgGround7 = new Texture(Gdx.files.internal("data/images/ground/ground7.jpg"));
		imgGround7.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgGround7.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		imgSky = new Texture(Gdx.files.internal("data/images/sky.jpg"));	
		imgSplash = new Texture(Gdx.files.internal("data/images/splash.png"));
		imgTitle = new Texture(Gdx.files.internal("data/images/title.png"));
		imgWater = new Texture(Gdx.files.internal("data/images/water.jpg"));
		
		// Init fills masMenu, and menuItems must be known before the menu offsets below are
		// computed.
		Init();
		
		InitAudio();		
		
		menuStartX = (W - menuWidth) / 2;
		// With H = 480 and ss = 1, five items of 32 plus 16 spacing give (480 - 240 + 16) / 2 =
		// 128.
		menuStartY = (H - menuItems * (menuHeight + menuSpace) + menuSpace) / 2;
		// With W = 800 and ss = 1, ten 64-wide cells with 8 spacing give (800 - 720 - 8) / 2 = 36
		// for x, and three rows give (480 - 216 - 8) / 2 = 128 for y.
		levelStartX = (W - colsLevels * (BLevelWidth + levelSpaceX) - levelSpaceX) / 2;
		levelStartY = (H - (rowsLevels - 2) * (BLevelHeight + levelSpaceY) - levelSpaceY) / 2;
		
		status = "menu";

		LoadInfo();
		InitScreens();
	}
		
	/**
	 * modelBatch is null-checked because it only exists once a game has been started through
	 * Init3D.
	 */
	@Override
	public void dispose()
	{
		instances.clear();
		font.dispose();
		fontButton.dispose();
		fontTitle.dispose();
		imgAim.dispose();		
		imgBGMenu.dispose();
		imgBGOptions.dispose();
		imgBLevelBG.dispose();
		imgBBG.dispose();
		imgBMenu.dispose();
		imgBMusic.dispose();
		imgBPause.dispose();
		imgBRestart.dispose();
		imgBSound.dispose();
		imgGround.dispose();
		imgGround1.dispose();		
		imgGround2.dispose();
		imgGround3.dispose();		
		imgGround4.dispose();
		imgGround5.dispose();
		imgGround6.dispose();
		imgGround7.dispose();
		imgSky.dispose();
		imgSplash.dispose();
		imgTitle.dispose();
		
		SoundCapture.dispose();
		SoundHit.dispose();
		SoundMenuEnter.dispose();
		SoundMenuSelect.dispose();
		SoundNear.dispose();
		SoundShoot.dispose();
		SoundSplash.dispose();
		
		imgWater.dispose();
		batch.dispose();
		stage.dispose();
		stageBG.dispose();
		if(modelBatch != null) modelBatch.dispose();
	}		

	/**
	 * Runs at each game start from LoadGameData, before Init3D builds the scene.
	 */
	public void InitGL()
	{
		// alpha test
		gl.glEnable(3008);
		gl.glEnable(GL20.GL_BLEND);
		gl.glEnable(GL20.GL_CULL_FACE);
		gl.glEnable(GL20.GL_DEPTH_TEST);

		// Source alpha against GL_ONE adds each drawn colour to what is already in the frame
		// buffer.
		gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
	}
		
	/**
	 * Lang is fixed to "en" here, so only the first branch runs; Init is called once from create,
	 * so masHelp is filled only once.
	 */
	public void Init()
	{
		Lang = "en";
		
		if(Lang.equals("en")) {
			StringAuthor = "Example Author";
			StringClose = "CLOSE";
			StringCredits = "CREDITS";
			StringEnterName = "enter your name";
			StringExit = "EXIT";
			StringHelp = "HELP";
			StringLevel = "Level";
			StringLevels = "LEVELS";
			StringLives = "Lives";
			StringMenu = "MENU";
			StringNext = "NEXT";
			StringOptions = "OPTIONS";
			StringPlay = "PLAY";
			StringPlayer = "Player";			
			StringScore = "Score";
			StringScores = "SCORES";
			StringTime = "Time";
			
			masHelp.add("Fly forward as far as you can.");
			masHelp.add("Remember - shots are limited.");
			masHelp.add("Shoot the objects to get more shots.");
		}

		if(Lang.equals("ru")) {
			StringAuthor = "Example Author";
			StringClose = "ЗАКРЫТЬ";
			StringCredits = "АВТОРЫ";
			StringEnterName = "введите ваше имя";
			StringExit = "ВЫХОД";
			StringHelp = "ПОМОЩЬ";			
			StringLevel = "Уровень";
			StringLevels = "УРОВНИ";
			StringLives = "Жизни";
			StringMenu = "МЕНЮ";
			StringNext = "ДАЛЬШЕ";
			StringOptions = "ОПЦИИ";
			StringPlay = "СТАРТ";
			StringPlayer = "Игрок";
			StringScore = "Очки";
			StringScores = "ОЧКИ";
			StringTime = "Время";
			
			masHelp.add("");
			masHelp.add("");
			masHelp.add("");
			masHelp.add("");
		}		
		
		// The order matters: InitMenu names item i "menu" + i, and the click handler maps menu0 to
		// game, menu1 to scores, menu2 to help, menu3 to credits and menu4 to exit.
		masMenu.add(StringPlay);
		masMenu.add(StringScores);
		masMenu.add(StringHelp);		
		masMenu.add(StringCredits);
		masMenu.add(StringExit);	
		
		menuItems = masMenu.size;		
	}		
	
	/**
	 * Every screen change comes through here, and each call discards all actors and builds the
	 * screen for status from scratch.
	 */
	public void InitScreens()
	{
		stage.clear();
		stageBG.clear();
		grpCtrl.clear();
		grpGame.clear();
		grpSplash.clear();
		
		if(status.equals("menu")) 
		{
			InitBG(imgBGMenu);
			InitTitle();
			InitMenu();
		
		} else if(status.equals("levels")) {

			InitBG(imgBGOptions);
			InitTextTitle();
			
		} else if(status.equals("game")) {	
			
			// The game branch rebuilds the 3D world and resets all run counters, which is why
			// restart, close-splash and end all just call InitScreens with status "game".
			LoadGameData();

		} else if(status.equals("end")) {
			
			// EndGame records the run, switches status to "game" and calls InitScreens again, so
			// this branch leads straight into a new run.
			EndGame();
		
		} else {
			InitBG(imgBGOptions);
			InitTextTitle();
			
			if(status.equals("scores")) InitTextScores();
			if(status.equals("credits")) InitTextCredits();
			if(status.equals("help")) InitTextHelp();			
		}
			
		// Every screen except the menu gets the menu button in its corner.
		if(!status.equals("menu")) 	InitButtonMenu();
		
		// Groups are added in this order so the splash draws above the HUD and the HUD above the
		// game layer; scene2d hit-tests the last-added group first.
		stage.addActor(grpGame);				
		stage.addActor(grpCtrl);
		stage.addActor(grpSplash);
		
		// The multiplexer is rebuilt on every screen change.
		InitInput();
	}
	
	public void InitInput()
	{
		InputMultiplexer multi = new InputMultiplexer();
		GestureDetector gesture = new GestureDetector(this);
		// This listener goes first; its touch methods return false, so the GestureDetector still
		// sees each event. The stage itself is not added and gets touches only from the forwarding
		// calls in touchDown, touchDragged and touchUp.
		multi.addProcessor(this);
		multi.addProcessor(gesture);
		input = Gdx.app.getInput();
		input.setInputProcessor(multi);		
	}
	
	/**
	 * Builds the HUD labels in grpCtrl; shots, score and time are placed at fixed offsets from the
	 * distance label, and DrawText refreshes all of them each frame.
	 */
	public void InitText()
	{			
		lblDistance = new Label((int)way + " m",
			new Label.LabelStyle(fontTitle, fontTitle.getColor()));
		// H - 32 * ss puts the row near the top edge, since stage y grows upward.
		lblDistance.setPosition(8 * ss, H - 32 * ss);
		grpCtrl.addActor(lblDistance);
		
		lblShots = new Label("Shots: " + shots,
			new Label.LabelStyle(fontTitle, fontTitle.getColor()));
		lblShots.setPosition(lblDistance.getX() + 200 * ss, lblDistance.getY());
		grpCtrl.addActor(lblShots);
		
		lblScore = new Label(StringScore + ": ",
		new Label.LabelStyle(fontTitle, fontTitle.getColor()));
		lblScore.setPosition(lblDistance.getX() + 400 * ss, lblDistance.getY());
		grpCtrl.addActor(lblScore);		
		
		lblTime = new Label("00:00:00",
			new Label.LabelStyle(fontTitle, fontTitle.getColor()));
		lblTime.setPosition(W - 130 * ss, lblDistance.getY());
		grpCtrl.addActor(lblTime);		
		
		lblFPS = new Label("", new Label.LabelStyle(font, font.getColor()));
		lblFPS.setPosition(12 * ss, 64 * ss);
		grpCtrl.addActor(lblFPS);		
	}
	
	/**
	 * Each item is a clickable Image with a centred Label on top; the label has touch disabled so
	 * clicks fall through to the image whose name identifies the item.
	 */
	public void InitMenu()
	{
		n = 0;
		menuStartX = (W - menuWidth) / 2;
		menuStartY = (H - menuItems * (menuHeight + menuSpace) + menuSpace) / 2;		
		
		for (int i = 0; i < menuItems; i++) {
			menuX = menuStartX;
			// menuY is measured from the top edge; with menuStartY = 128 and ss = 1, item 0 gets
			// menuY = 160 and is placed at stage y = 480 - 160 = 320.
			menuY = menuStartY + n * (menuHeight + menuSpace) + menuHeight;
				
			rect = new TextureRegion(imgBBG, 0, 0, imgBBG.getWidth() / 2, imgBBG.getHeight());
			rect2 = new TextureRegion(imgBBG, imgBBG.getWidth() / 2, 0, imgBBG.getWidth() / 2, imgBBG.getHeight());
			img = new Image(rect);
			img.setName("menu" + i);
			img.setWidth(menuWidth);
			img.setHeight(menuHeight);
			img.setPosition(menuX, H - menuY);
			
			img.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					// The clicked actor's name is the only link back to the item index.
					str = event.getTarget().getName();

					if(soundPlay) SoundMenuSelect.play();
						
					if(str.equals("menu0")) status = "game";
					if(str.equals("menu1")) status = "scores";
					if(str.equals("menu2")) status = "help";
					if(str.equals("menu3")) status = "credits";
					
					// menu4 ends the process, so the InitScreens call below is not reached for
					// exit.
					if(str.equals("menu4")) {
						status = "exit";
						System.exit(0);
					}
					if (android)
						myRequestHandler.showAds(false);	
				
					// Screen change happens after status is set, so InitScreens builds the chosen
					// screen.
					InitScreens();
				}
			});
			grpGame.addActor(img);		
			
			txtBounds = font.getBounds(masMenu.get(i));
			lbl = new Label(masMenu.get(i), new Label.LabelStyle(font, font.getColor()));
			// Centres the text: half the spare width from the font bounds and half the spare
			// height from the label.
			lbl.setPosition(img.getX() + (img.getWidth() - txtBounds.width) / 2.0f,
							img.getY() + (img.getHeight() - lbl.getHeight()) / 2.0f);
			
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);

			n++;
		}
	}

	/**
	 * Centres a 32 * ss crosshair image in the HUD group.
	 */
	public void InitAim()
	{
		img = new Image(imgAim);
		img.setWidth(32 * ss);
		img.setHeight(32 * ss);
		img.setPosition((W - img.getWidth()) / 2, 
					(H - img.getHeight()) / 2);
		grpCtrl.addActor(img);
	}
	
	/**
	 * Saves the finished run before InitScreens starts a new one, because StartUp resets way and
	 * score.
	 */
	public void EndGame()
	{
		SaveScores();
		status = "game";
		InitScreens();
	}
	
	/**
	 * The scores branch of InitScreens clears grpGame and then builds the table itself.
	 */
	public void ShowScore()
	{
		InitTextScores();
		status = "scores";		
		InitScreens();
	}
	
	/**
	 * Stored levels outside 1..maxLevel fall back to 1; the playing level always restarts at 1.
	 */
	public void LoadInfo()
	{
		if(prefs != null) {
			levelSaved = prefs.getInteger("level");
			if(levelSaved <= 0 || levelSaved > maxLevel) levelSaved = 1;
		}
		
		level = 1;
		
		LoadScores();
	}
	
	/**
	 * Reads the top-ten table from keys run1..run10, scores1..scores10 and time1..time10; libGDX
	 * returns 0 for a missing integer key, so a fresh install gives ten zero runs.
	 */
	public void LoadScores()
	{	
		masScores.clear();
		
		// Exactly ten slots are kept; SaveScores relies on this size when it inserts and pops.
		for(int i = 0; i < 10; i++) {
			obj = new GameObject();	
			obj.run = prefs.getInteger("run" + (i + 1));	
			obj.score = prefs.getInteger("scores" + (i + 1));
			obj.textPlace = Integer.toString(i + 1);
			obj.textUser = "Player";
			obj.textRun = Integer.toString(obj.run);
			obj.textScores = Integer.toString(obj.score);
			obj.textTime = prefs.getString("time" + (i + 1));
			if(obj.textTime == "") obj.textTime = "00:00:00";
			masScores.add(obj);
		}			
	}
	
	/**
	 * Stored progress only ever rises: a lower level leaves the saved one untouched, but the flush
	 * always runs.
	 */
	public void SaveInfo()
	{
		if(level > levelSaved) {
			levelSaved = level;

			prefs.putInteger("level", levelSaved);
		}
		
		prefs.flush();
	}

	/**
	 * The table is kept sorted by distance, best first; the new run goes in at the first slot it
	 * equals or beats, and pop drops the last entry so the size stays ten.
	 */
	public void SaveScores()
	{
		for(int i = 0; i < masScores.size; i++) {
			obj = masScores.get(i);
			
			// A run of 0 m is never recorded; ties go ahead of older entries, e.g. runs 500, 300,
			// 0... with way 300 put the new run at index 1 and push the old 300 to index 2.
			if(way > 0 && way >= obj.run) {
				obj2 = new GameObject();
				obj2.run = (int)way;
				obj2.score = score;
				obj2.textPlace = Integer.toString(i + 1);
				obj2.textUser = "Player";
				obj2.textRun = Integer.toString((int)way);
				obj2.textScores = Integer.toString(score);
				obj2.textTime = GameTime;
				masScores.insert(i, obj2);
				masScores.pop();
				break;
			}
		}
		
		// All ten slots are rewritten each time; only distance, score and time are stored, and
		// place and name are rebuilt by LoadScores.
		for(int i = 0; i < masScores.size; i++) {			
			obj = masScores.get(i);	
			prefs.putInteger("run" + (i + 1), obj.run);
			prefs.putInteger("scores" + (i + 1), obj.score);	
			prefs.putString("time" + (i + 1), obj.textTime);
		}
		
		prefs.flush();
	}
	
	/**
	 * Rows start at (H + 10 * lineHeight) / 2 and step down one line each, so the ten rows centre
	 * vertically; with H = 480 and a 30-unit line the rows run from 390 down to 120.
	 */
	public void InitTextScores()
	{
		for(int i = 0; i < masScores.size; i++) {
			obj = masScores.get(i);
			
			Label lblNum = new Label(Integer.toString(i + 1) + ".",
				new Label.LabelStyle(fontTitle, fontTitle.getColor()));
			// Columns start at 20 % of the width, with name, distance, score and time at 60, 200,
			// 290 and 380 scaled units to the right.
			lblNum.setPosition((W - W * 0.6f) / 2.0f, (H + fontTitle.getLineHeight() * 10.0f) / 2.0f - fontTitle.getLineHeight() * i);
			grpGame.addActor(lblNum);
			
			Label lblName = new Label(obj.textUser,
				new Label.LabelStyle(fontTitle, fontTitle.getColor()));
			lblName.setPosition(lblNum.getX() + 60 * ss, (H + fontTitle.getLineHeight() * 10.0f) / 2.0f - fontTitle.getLineHeight() * i);
			grpGame.addActor(lblName);
			
			Label lblDistance = new Label(obj.textRun,
				new Label.LabelStyle(fontTitle, fontTitle.getColor()));
			lblDistance.setPosition(lblNum.getX() + 200 * ss, (H + fontTitle.getLineHeight() * 10.0f) / 2.0f - fontTitle.getLineHeight() * i);
			grpGame.addActor(lblDistance);
			
			Label lblScore = new Label(obj.textScores,
				new Label.LabelStyle(fontTitle, fontTitle.getColor()));
			lblScore.setPosition(lblNum.getX() + 290 * ss, (H + fontTitle.getLineHeight() * 10.0f) / 2.0f - fontTitle.getLineHeight() * i);
			grpGame.addActor(lblScore);
			
			Label lblTime = new Label(obj.textTime,
				new Label.LabelStyle(fontTitle, fontTitle.getColor()));
			lblTime.setPosition(lblNum.getX() + 380 * ss, (H + fontTitle.getLineHeight() * 10.0f) / 2.0f - fontTitle.getLineHeight() * i);
			grpGame.addActor(lblTime);
		}
	}
	
	/**
	 * Picks the heading from status; a status not listed leaves strText as the previous caller set
	 * it.
	 */
	public void InitTextTitle()
	{		
		if(status == "scores") strText = StringScores;
		if(status == "levels") strText = StringLevels;
		if(status == "options") strText = StringOptions;
		if(status == "help") strText = StringHelp;
		if(status == "credits") strText = StringCredits;
		
		txtBounds = fontButton.getBounds(strText);		
		lbl = new Label(strText, new Label.LabelStyle(fontButton, fontButton.getColor()));
		lbl.setPosition((W - lbl.getWidth()) / 2.0f, H - lbl.getHeight() * 2.0f);
		grpGame.addActor(lbl);
	}
	
	/**
	 * Uses the left half of the two-frame button strip and places it in the bottom-right corner.
	 */
	public void InitButtonMenu() 
	{
		rect = new TextureRegion(imgBMenu, 0, 0, imgBMenu.getWidth() / 2, imgBMenu.getHeight());		
		img = new Image(rect);
		img.setWidth(bGameWidth);
		img.setHeight(bGameHeight);
		img.setPosition(W - img.getWidth() - 4 * ss, 4 * ss);
		
		img.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) 
			{	
				// A game left through the menu button is still recorded, unless the splash has
				// already saved it.
				if(status.equals("game") && !grpSplash.hasChildren()) SaveScores();
				
				status = "menu";
				InitScreens();
				
				if (android)
					myRequestHandler.showAds(true);
			}
		});
		grpCtrl.addActor(img);
	}

	/**
	 * The pause strip has two frames: the left one is shown while paused and the right one while
	 * running.
	 */
	public void InitButtonPause() 
	{			
		rect = new TextureRegion(imgBPause, 0, 0, imgBPause.getWidth() / 2, imgBPause.getHeight());
		rect2 = new TextureRegion(imgBPause, imgBPause.getWidth() / 2, 0, imgBPause.getWidth() / 2, imgBPause.getHeight());		
		if(!paused) btnPause = new Image(rect2); else btnPause = new Image(rect);
		btnPause.setWidth(bGameWidth);
		btnPause.setHeight(bGameHeight);
		btnPause.setPosition(4 * ss, 4 * ss);
		grpCtrl.addActor(btnPause);
		
		btnPause.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) 
			{	
				if(soundPlay) SoundMenuSelect.play();		
				
				// The button is removed and rebuilt instead of changing its image, so the frame
				// matches the new state and listeners do not pile up.
				paused = !paused;
				grpCtrl.removeActor(btnPause);
				InitButtonPause();
			}
		});		
	}
	
	/**
	 * Laid out one button slot to the right of btnPause, so btnPause must exist first.
	 */
	public void InitButtonMusic() 
	{
		rect = new TextureRegion(imgBPause, 0, 0, imgBPause.getWidth() / 2, imgBPause.getHeight());
		rect2 = new TextureRegion(imgBPause, imgBPause.getWidth() / 2, 0, imgBPause.getWidth() / 2, imgBPause.getHeight());
		btnMusic.setWidth(bGameWidth);
		btnMusic.setHeight(bGameHeight);
		btnMusic.setPosition(btnPause.getX() + (btnPause.getWidth() + 4 * ss), btnPause.getY());
		grpCtrl.addActor(btnMusic);
		
		btnMusic.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {	
	 			if(soundPlay) SoundMenuSelect.play();
	 			
	 			// Music state can only change while the game is running.
	 			if(!paused) {
	 				musicPlay = !musicPlay;
		 			grpCtrl.removeActor(btnMusic);
		 			InitButtonMusic();
	 			}
			}
		});		
	}
		
	/**
	 * Shares the slot right of btnPause with the music button; the right frame is shown while
	 * sound is off.
	 */
	public void InitButtonSound() 
	{
		rect = new TextureRegion(imgBSound, 0, 0, imgBSound.getWidth() / 2, imgBSound.getHeight());
		rect2 = new TextureRegion(imgBSound, imgBSound.getWidth() / 2, 0, imgBSound.getWidth() / 2, imgBSound.getHeight());
		if(!soundPlay) btnSound = new Image(rect2); else btnSound = new Image(rect);		
		btnSound.setWidth(bGameWidth);
		btnSound.setHeight(bGameHeight);
		btnSound.setPosition(btnPause.getX() + (btnPause.getWidth() + 4 * ss), btnPause.getY());
		grpCtrl.addActor(btnSound);
		
		btnSound.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {	
	 			// The click sound plays under the old setting, so switching sound off still beeps
	 			// while switching it on is silent.
	 			if(soundPlay) SoundMenuSelect.play();		
	 			
	 			if(!paused) {
	 				soundPlay = !soundPlay;
		 			grpCtrl.removeActor(btnSound);
		 			InitButtonSound();
	 			}
			}
		});		
	}
	
	/**
	 * Sits two slots right of the pause button, so btnPause must be built first.
	 */
	public void InitButtonRestart() 
	{			
		rect = new TextureRegion(imgBRestart, 0, 0, imgBRestart.getWidth() / 2, imgBRestart.getHeight());
		btnRestart = new Image(rect);
		btnRestart.setWidth(bGameWidth);
		btnRestart.setHeight(bGameHeight);
		btnRestart.setPosition(btnPause.getX() + 2 * (btnPause.getWidth() + 4 * ss), btnPause.getY());
		grpCtrl.addActor(btnRestart);
		
		btnRestart.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) 
			{	
				if(soundPlay) SoundMenuSelect.play();		
				
				// Status is still "game", so rebuilding the screens starts a fresh run.
				InitScreens();				
			}
		});		
	}	
	
	/**
	 * Loads two particle effects from internal files and places them 64 pixels left and right of
	 * screen centre.
	 */
	public void InitParticles()
	{
		parEffect = new ParticleEffect();
		parEffect.load(Gdx.files.internal("data/particles/par1"),
					   Gdx.files.internal("data/particles"));
		parEffect.setPosition(W / 2 + 64, H / 2);
		
		parEffect2 = new ParticleEffect();
		parEffect2.load(Gdx.files.internal("data/particles/par2"),
					   Gdx.files.internal("data/particles"));
		parEffect2.setPosition(W / 2 - 64, H / 2);
	}
	
	/**
	 * Every sound loaded here is released in dispose.
	 */
	public void InitAudio()
	{
		SoundCapture = NewSound("data/sounds/capture.wav");
		SoundHit = NewSound("data/sounds/hit.wav");
		SoundMenuEnter = NewSound("data/sounds/menuEnter.wav");
		SoundMenuSelect = NewSound("data/sounds/menuSelect.wav");
		SoundNear = NewSound("data/sounds/near.wav");
		SoundShoot = NewSound("data/sounds/shoot.wav");
		SoundSplash = NewSound("data/sounds/splash.wav");	
	}
		
	public Music NewMusic(String file)
	{
		return Gdx.audio.newMusic(Gdx.files.getFileHandle(file, Files.FileType.Internal));
	}
	
	/**
	 * Resolves the path as an internal asset; the caller owns the returned Sound and must dispose
	 * it.
	 */
	public Sound NewSound(String file)
	{
		return Gdx.audio.newSound(Gdx.files.getFileHandle(file, Files.FileType.Internal));
	}
	
	/**
	 * Order matters: Init3D creates cam before StartUp moves it, and the pause button is made
	 * before the sound button, which is placed relative to it.
	 */
	public void LoadGameData()
	{		
		masTextScore.clear();
		
		// masTextScore is emptied first so score labels from a previous run do not keep counting.
		InitGL();
		Init3D();
		InitText();
		InitButtonPause();
		InitButtonSound();
		
		// StartUp resets the run counters after the scene exists, since its first obstacles read
		// cam.direction.
		StartUp();
	}
	
	/**
	 * Resets the camera and every per-run counter, then pre-spawns obstacles.
	 */
	public void StartUp()
	{
		cam.position.x = camX;
		cam.position.y = camY;
		cam.position.z = camZ;
		cam.update();	
		
		num = 0;
		count = 0;
		countSec = 0;
		countMin = 0;
		countHour = 0;
		countPause = 0;
		curFrame = 0;
		speedPath = 1;
		way = 0;
		score = 0;
		shots = 10;
		start = false;
		turn = true;		
		GameTime = "00:00:00";
		
		// AddObject only spawns when its counter reaches 5, so starting from 0 these 20 calls give
		// 3 obstacles, all at pathZ.
		for(int i = 0; i < 20; i++) AddObject();
	}

	/**
	 * Takes the top-left 1024 x 768 region of the texture and stretches it over the whole screen
	 * behind the UI.
	 */
	public void InitBG(Texture img)
	{
		rect = new TextureRegion(img, 0, 0, 1024, 768);		
		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(H);
		stageBG.addActor(actor);
	}
	
	/**
	 * The title texture holds one 128-pixel row per language, row 0 for "en" and row 1 for "ru".
	 */
	public void InitTitle()
	{
		int row = 0;
		if(Lang == "en") row = 0;
		if(Lang == "ru") row = 1;
		
		rect = new TextureRegion(imgTitle, 0, row * 128, 1024, 128);		
		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(ss * 128);
		actor.setPosition((W - actor.getWidth()) / 2, H - actor.getHeight());
		grpGame.addActor(actor);
	}
	
	/**
	 * Builds the scene for a run: camera at the origin looking toward +z, where obstacles spawn,
	 * plus light, materials, batch, ground choice and sky.
	 */
	public void Init3D()
	{
		// The previous run's models and batch are released before they are dropped.
		for(int i = 0; i < masBullet.size; i++) masBullet.get(i).model.dispose();
		for(int i = 0; i < masBall.size; i++) masBall.get(i).model.dispose();
		for(int i = 0; i < masObject.size; i++) masObject.get(i).model.dispose();
		if(sky != null) sky.model.dispose();
		if(modelBatch != null) modelBatch.dispose();
		
		masBullet.clear();
		masInstBullet.clear();
		masBall.clear();
		masInstBall.clear();
		masObject.clear();
		masInstObject.clear();
		
		instances.clear();
		
		// A 67-degree perspective; near 1 and far 1000 keep the 500-unit-radius sky sphere inside
		// the clip range.
		cam = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());		
		cam.position.set(camX, camY, camZ);	
		// Looking at (0, 0, 5) from the origin gives direction (0, 0, 1), which CreateObject and
		// CreateBall negate so items fly toward the camera.
		cam.lookAt(0, 0, 5);
		cam.near = 1f;
		cam.far = 1000.0f;
		cam.update();
			
		env = new Environment();
		env.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.7f, 0.7f, 0.7f, 1.0f));
		// White directional light pointing down and forward, along (0, -10, 10).
		env.add(new DirectionalLight().set(1, 1, 1, 0, -10, 10));
			
		matSel = new Material();
		matSel.set(ColorAttribute.createDiffuse(Color.GREEN));
		matOrg = new Material();
		
		camFree = new CameraInputController(cam);
		camFps = new FirstPersonCameraController(cam);
		// camFps velocity is 50; Draw3D updates both controllers each frame.
		camFps.setVelocity(50);
		
		modelBatch = new ModelBatch();
				
		// SetGround must run before any obstacle is created, since AddObject textures boxes with
		// imgGround.
		SetGround();
		InitSky();
	}
	
	/**
	 * Builds debug axes 100 units long along x, y and z in red, green and blue, as a line model
	 * added to instances.
	 */
	private void InitAxes() 
	{
		attr = Usage.Position | Usage.ColorUnpacked;
		modelBuilder = new ModelBuilder();
		modelBuilder.begin();
		builder = modelBuilder.part("axes", GL20.GL_LINES, attr, new Material());
		builder.setColor(Color.RED);
		builder.line(0, 0, 0, 100, 0, 0);
		builder.setColor(Color.GREEN);
		builder.line(0, 0, 0, 0, 100, 0);
		builder.setColor(Color.BLUE);
		builder.line(0, 0, 0, 0, 0, 100);
		
		model = modelBuilder.end();
		inst = new ModelInstance(model);
		instances.add(inst);
    }
	
	/**
	 * Draws a line grid on the y = 0 plane: 21 lines each way at unit steps from -10 to 10.
	 */
	private void InitGrid() 
	{
		texAttr = TextureAttribute.createDiffuse(imgGround);
		color = new Color(255, 255, 255, 255);
		mat = new Material(ColorAttribute.createDiffuse(color));

		attr = Usage.Position | Usage.ColorUnpacked;
		modelBuilder = new ModelBuilder();
		modelBuilder.begin();
		builder = modelBuilder.part("grid", GL20.GL_LINES, attr, mat);
		builder.setColor(Color.LIGHT_GRAY);
		// t runs through -10, -9, ... 10, so each loop step adds one line along z and one along x.
		for(float t = -10f; t <= 10f; t += 1f) {
			builder.line(t, 0, -10, t, 0, 10);
			builder.line(-10, 0, t, 10, 0, t);
		}
		model = modelBuilder.end();
		inst = new ModelInstance(model);
		instances.add(inst);
    }
	
	/**
	 * The sky is a textured sphere 1000 units across around the origin where the camera sits.
	 */
	public void InitSky()
	{
		modelBuilder = new ModelBuilder();
		
		texAttr = TextureAttribute.createDiffuse(imgSky);
		color = new Color(1f, 1f, 1f, 1f);
		mat = new Material(texAttr);
		mat.set(ColorAttribute.createDiffuse(color));
		// Back-face culling is enabled in InitGL, so culling is turned off here to let the camera
		// see the sphere's inside.
		mat.set(new IntAttribute(IntAttribute.CullFace, GL20.GL_NONE));

		attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
		model = modelBuilder.createSphere(1000f, 1000f, 1000f, 32, 32, mat, attr);
		sky = new ModelInstance(model);
		// A 180-degree turn about x flips the sphere so its texture runs the other way up.
		sky.transform.rotate(1, 0, 0, 180);
		
		instances.add(sky);
	}

	/**
	 * Each obstacle gets its own model; type 0 is a box, 1 a sphere, 2 a cone, 3 a cylinder and 4
	 * a flat 10 x 10 rectangle.
	 */
	public void CreateObject(Texture tex, int type, float x, float y, float z, float w, float h, float d)
	{	
		modelBuilder = new ModelBuilder();
		texAttr = TextureAttribute.createDiffuse(tex);
		texAttr.textureDescription.uWrap = Texture.TextureWrap.Repeat;
		texAttr.textureDescription.vWrap = Texture.TextureWrap.Repeat;
		color = new Color(1f, 1f, 1f, 1f);
		mat = new Material(texAttr);
		mat.set(ColorAttribute.createDiffuse(color));
		
		attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
		obj = new GameObject();
		obj.type = type;
		obj.width = w;
		obj.height = h;
		obj.depth = d;
		obj.x = x;
		obj.y = y;
		obj.z = z;		
		obj.speed = speedPath;
		// Velocity is speedPath along the negative camera direction, so with the initial camera
		// each obstacle moves (0, 0, -1) per frame and reaches the camera from z = 200 in 200
		// frames.
		obj.vx = -obj.speed * cam.direction.x;
		obj.vy = -obj.speed * cam.direction.y;
		obj.vz = -obj.speed * cam.direction.z;
		if(type == 0) obj.model = modelBuilder.createBox(w, h, d, mat, attr);
		if(type == 1) obj.model = modelBuilder.createSphere(w, h, d, 32, 32, mat, attr);
		if(type == 2) obj.model = modelBuilder.createCone(w, h, d, 32, mat, attr);
		if(type == 3) obj.model = modelBuilder.createCylinder(w, h, d, 32, mat, attr);
		if(type == 4) obj.model = modelBuilder.createRect(-5f, 0, -5f, -5f, 0, 5f, 5f, 0, 5f, 5f, 0, -5f, 1f, 1f, 1f, mat, attr);
		obj.inst = new ModelInstance(obj.model, x, y, z);
		
		masObject.add(obj);
		masInstObject.add(obj.inst);
	}
	
	/**
	 * Fills a 6 x 6 x 6 lattice, 216 unit boxes at odd coordinates from -5 to 5, each with its own
	 * model added to instances.
	 */
	public void InitCubes()
	{
		ModelBuilder modelBuilder = new ModelBuilder();
		
		texAttr = TextureAttribute.createDiffuse(imgGround);
		color = new Color(1f, 1f, 1f, 1f);
		mat = new Material(texAttr);
		mat.set(ColorAttribute.createDiffuse(color));
		
		attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
		// x, z and y each take -5, -3, -1, 1, 3 and 5.
		for (int x = -5; x <= 5; x += 2) {
			for (int z = -5; z <= 5; z += 2) {
				for (int y = -5; y <= 5; y += 2) {
					model = modelBuilder.createBox(1f, 1f, 1f, mat, attr);
					instances.add(new ModelInstance(model, x, y, z));
				}
			}
		}
	}
	
	/**
	 * Builds a tunnel of 128 segments of 32 units each, running toward -z.
	 */
	private void InitTunnel() 
	{
		ModelBuilder modelBuilder = new ModelBuilder();
		modelBuilder.begin();
		
		for(int i = 0; i < 128; i++)
			generateSegment(i, Color.DARK_GRAY);
		
		model = modelBuilder.end();
		instances.add(new ModelInstance(model));
	}
	
	/**
	 * Each segment is four walls of a 32 x 32 x 32 square tube starting at pos.z - segNum * 32:
	 * left, floor, right and ceiling, each split into 64 x 64 line quads.
	 */
	private void generateSegment(int segNum, Color color)
	{
		float width = 32f;
		float height = 32f;
		float depth = 32f;
		Vector3 topLeft = new Vector3(pos.x - width / 2f, pos.y + height / 2f, pos.z - segNum * depth);
		Vector3 bottomLeft = new Vector3(pos.x - width / 2f, pos.y - height / 2f, pos.z - segNum * depth);
		Vector3 topRight = new Vector3(topLeft.x + width, topLeft.y, topLeft.z);
		
		texAttr = TextureAttribute.createDiffuse(imgGround);
		color = new Color(255, 255, 255, 255);
		mat = new Material(ColorAttribute.createDiffuse(color));

		attr = Usage.Position | Usage.ColorUnpacked;
		modelBuilder = new ModelBuilder();
		modelBuilder.begin();
		builder = modelBuilder.part("grid", GL20.GL_LINES, attr, mat);
		builder.setColor(Color.LIGHT_GRAY);
		// 32 / 64 = 0.5, so each quad is half a unit on a side.
		float distDepth = depth / 64.0f;
		for(int i = 0; i < 64; i++) {			
			for(int j = 0; j < 64; j++) {
				// The four rect calls draw, in order, the left wall (normal +x), the floor (+y),
				// the right wall (-x) and the ceiling (-y).
				builder.rect(new Vector3(topLeft.x, topLeft.y - i * distDepth, topLeft.z - j * distDepth), new Vector3(topLeft.x, topLeft.y - (i * distDepth + distDepth), topLeft.z - j * distDepth),
						new Vector3(topLeft.x, topLeft.y - (i * distDepth + distDepth), topLeft.z - (j * distDepth + distDepth)), new Vector3(topLeft.x, topLeft.y - i * distDepth, topLeft.z - (j * distDepth + distDepth)), 
						new Vector3(1f, 0f, 0f));
				
				builder.rect(new Vector3(bottomLeft.x + i * distDepth, bottomLeft.y, bottomLeft.z - j * distDepth), new Vector3(bottomLeft.x + (i * distDepth + distDepth), bottomLeft.y, bottomLeft.z -  j * distDepth),
						new Vector3(bottomLeft.x + (i * distDepth + distDepth), bottomLeft.y, bottomLeft.z - (j * distDepth + distDepth)), new Vector3(bottomLeft.x + i * distDepth, bottomLeft.y, bottomLeft.z - (j * distDepth + distDepth)), 
						new Vector3(0f, 1f, 0f));	
				
				builder.rect(new Vector3(topRight.x, topRight.y - i * distDepth, topRight.z - j * distDepth), new Vector3(topRight.x, topRight.y - i * distDepth, topRight.z - (j * distDepth + distDepth)),
						new Vector3(topRight.x, topRight.y - (i * distDepth + distDepth), topRight.z - (j * distDepth + distDepth)), new Vector3(topRight.x, topRight.y - (i * distDepth + distDepth), topRight.z - j * distDepth), 
						new Vector3(-1f, 0f, 0f));	
				
				builder.rect(new Vector3(topLeft.x + i * distDepth, topLeft.y, topLeft.z - j * distDepth), new Vector3(topLeft.x + i * distDepth, topLeft.y, topLeft.z - (j * distDepth + distDepth)),
						new Vector3(topLeft.x + (i * distDepth + distDepth), topLeft.y, topLeft.z - (j * distDepth + distDepth)), new Vector3(topLeft.x + (i * distDepth + distDepth), topLeft.y, topLeft.z - j * distDepth), 
						new Vector3(0f, -1f, 0f));
			}
		}		
    }
	
	/**
	 * Each bullet is a sphere of diameter s with its own model, removed by DrawBullets on a hit or
	 * once it has travelled far enough.
	 */
	public void AddBullet(float x, float y, float z, float s)
	{
		ModelBuilder modelBuilder = new ModelBuilder();
		
		texAttr = TextureAttribute.createDiffuse(imgWater);
		color = new Color(1f, 1f, 1f, 1f);
		mat = new Material(texAttr);
		mat.set(ColorAttribute.createDiffuse(color));
		
		attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;		
		// CheckControls has already flipped mouseY to bottom-up, so H - mouseY restores the
		// top-down screen y that getPickRay expects.
		ray = cam.getPickRay(mouseX, H - mouseY);
		obj = new GameObject();
		obj.width = s;
		obj.height = s;
		obj.x = x;
		obj.y = y;
		obj.z = z;
		obj.speed = 0.5f;
		obj.vx = obj.speed * ray.direction.x;
		obj.vy = obj.speed * ray.direction.y;
		obj.vz = obj.speed * ray.direction.z;
		obj.dist = 0;
		// dist grows by speed 0.5 each frame, so at ss = 1 a bullet lives 64 frames and covers 32
		// units.
		obj.distMax = 32 * ss;
		obj.model = modelBuilder.createSphere(s, s, s, 32, 32, mat, attr);
		obj.inst = new ModelInstance(obj.model, x, y, z);
		
		masBullet.add(obj);
		masInstBullet.add(obj.inst);

		if(soundPlay) SoundShoot.play();
	}
	
	/**
	 * The three log overloads write to the app log with an empty tag.
	 */
	public void log(int input) {
		Gdx.app.log("", Integer.toString(input));
	}
	
	public void log(float input) {
		Gdx.app.log("", Float.toString(input));
	}
	
	public void log(String input) {
		Gdx.app.log("", input);
	}
	
	/**
	 * A positive size makes the image square, overriding width and height.
	 */
	public void AddImage(Group grp, GameObject obj, Texture img) 
	{
		if(obj.size > 0) {
			obj.width = obj.size;
			obj.height = obj.size;
		}
		
		obj.img = new Image(img);
		obj.img.setName(obj.name);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		obj.img.setPosition(obj.x, obj.y);
		
		grp.addActor(obj.img);
	}

	public void AddRegion(Group grp, GameObject obj, Texture img, int x, int y, int w, int h) 
	{	
		rect = new TextureRegion(img, x, y, w, h);				
		obj.img = new Image(rect);
		obj.img.setName(obj.name);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		// The origin is the centre, so any rotation or scale pivots on the middle of the image.
		obj.img.setOrigin(obj.width / 2.0f, obj.height / 2.0f);
		obj.img.setPosition(obj.x, obj.y);			
		grp.addActor(obj.img);
	}
	
	/**
	 * Each frame draws the background stage, then the 3D scene (which also advances while
	 * running), then the UI stage, then the sprite batch, so the HUD always lands over the 3D
	 * view.
	 */
	@Override
	public void render ()
	{
		dt = Gdx.graphics.getDeltaTime();		
		curFrame += dt;
		// Raw top-down pointer coordinates; CheckControls replaces them later in the same frame.
		mouseX = input.getX();
		mouseY = input.getY();
		
		gl.glClearColor(0, 0, 0, 1);
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		
		stageBG.act(dt);
		stageBG.draw();
		
		if(status == "game") Draw3D();
	
		stage.act(dt);
		stage.draw();	
		
		// The batch uses camOrt, so anything drawn in the DrawScreen methods is in 800-unit
		// reference coordinates.
		batch.getProjectionMatrix().set(camOrt.combined);
		batch.begin();
		
		batch.setColor(Color.BLACK);
		
		if(status == "menu") 
		{
			DrawScreenMenu();
		} 		
		else if(status == "levels") 
		{
			DrawScreenLevels();
		}
		else if(status == "game") 
		{
			DrawScreenGame();
		}
		else if(status == "scores") 
		{
			DrawScreenScore();
		}
		else if(status == "options") 
		{
			DrawScreenOptions();
		}
		else if(status == "help") 
		{
			DrawScreenHelp();		
		}
		else if(status == "credits") 
		{
			DrawScreenCredits();		
		}	
		
		batch.end();
		
	}	
		
	/**
	 * The scene is drawn before it is advanced, so each frame shows the positions from the
	 * previous update.
	 */
	public void Draw3D()
	{
		camFree.update();
		camFps.update();
		modelBatch.begin(cam);
		modelBatch.render(instances, env);
		modelBatch.render(masInstBullet, env);
		modelBatch.render(masInstBall, env);
		modelBatch.render(masInstObject, env);
		modelBatch.end();		
		
		// The sky turns 0.1 degree per frame, even while paused.
		sky.transform.rotate(1, 1, 1, 0.1f);

		if(!paused) {
			// Balls update before bullets, so a ball marked by a bullet is only removed by
			// DrawBalls on the next frame.
			AddObject();
			AddBall();
			DrawBalls();
			DrawObjects();
			DrawBullets();
		}
	}
	
	/**
	 * Picks the ground texture in 1000 m bands, e.g. 2500 m gives imgGround3. Init3D calls this
	 * before StartUp resets way, so it follows the distance of the run that just ended.
	 */
	public void SetGround()
	{		
		if(way < 1000) {
			imgGround = imgGround1;			
		} else if(way >= 1000 && way < 2000) {
			imgGround = imgGround2;			
		} else if(way >= 2000 && way < 3000) {
			imgGround = imgGround3;			
		} else if(way >= 3000 && way < 4000) {
			imgGround = imgGround4;			
		} else if(way >= 4000 && way < 5000) {
			imgGround = imgGround5;			
		} else if(way >= 5000 && way < 6000) {
			imgGround = imgGround6;			
		} else if(way >= 6000 && way < 7000) {
			imgGround = imgGround7;			
		} else {
			// Math.random() * 7 + 1 lies in [1, 8), so the cast gives 1 to 7 and one of the seven
			// textures is always chosen.
			rnd = (int)(Math.random() * 7 + 1);
			
			if(rnd == 1) imgGround = imgGround1;			
			if(rnd == 2) imgGround = imgGround2;			
			if(rnd == 3) imgGround = imgGround3;			
			if(rnd == 4) imgGround = imgGround4;			
			if(rnd == 5) imgGround = imgGround5;			
			if(rnd == 6) imgGround = imgGround6;			
			if(rnd == 7) imgGround = imgGround7;			
		}
	}
	
	/**
	 * Frame counter for AddObject; it counts 0 to 4, spawns when it reaches 5 and resets, so one
	 * obstacle appears every 6 calls.
	 */
	int pauseCreate;
	
	/**
	 * Places a slab beside the flight path: rnd 0 to the left, 1 to the right, 2 below and 3
	 * above. Side slabs get double height and the others double width.
	 */
	public void AddObject()
	{
		if(pauseCreate == 5) {
			pauseCreate = 0;
		
			rnd = (int)(Math.random() * 4);
			if(rnd == 0) {
				// Example for rnd 0 with the default sizes: w = 30 falls in [20, 60) and x falls
				// in (-100, -60], fully left of the path centre.
				w = (float)(Math.random() * pathW + pathW / 2);
				h = (float)(Math.random() * pathH + pathH / 2) * 2;
				d = (float)(Math.random() * pathD + pathD / 2);
				xPos = (float)(-Math.random() * pathW - w * 2);
				yPos = (float)(Math.random() * pathH - pathH / 2);
			}
			
			if(rnd == 1) {
				w = (float)(Math.random() * pathW + pathW / 2);
				h = (float)(Math.random() * pathH + pathH / 2) * 2;
				d = (float)(Math.random() * pathD + pathD / 2);
				xPos = (float)(Math.random() * pathW + w * 2);
				yPos = (float)(Math.random() * pathH - pathH / 2);
			}
			
			if(rnd == 2) {
				w = (float)(Math.random() * pathW + pathW / 2) * 2;
				h = (float)(Math.random() * pathH + pathH / 2);
				d = (float)(Math.random() * pathD + pathD / 2);
				xPos = (float)(Math.random() * pathW - pathW / 2);
				yPos = (float)(-Math.random() * pathH - h * 2);
			}
			
			if(rnd == 3) {
				w = (float)(Math.random() * pathW + pathW / 2) * 2;
				h = (float)(Math.random() * pathH + pathH / 2);
				d = (float)(Math.random() * pathD + pathD / 2);
				xPos = (float)(Math.random() * pathW - pathW / 2);
				yPos = (float)(Math.random() * pathH + h * 2);
			}

			x = xPos;
			y = yPos;
			z = pathZ;
			type = (int)(Math.random() * 4);
			// The random type is replaced by 0, so every obstacle is a box.
			type = 0;
			CreateObject(imgGround, type, x, y, z, w, h, d);	
		} else {
			pauseCreate++;
		}
	}
	
	/**
	 * Frame counter for AddBall; a ball appears every 11 calls.
	 */
	int pauseAddBall;
	
	/**
	 * Spawns a 3-unit sphere at pathZ with x and y uniform in [-16, 16), so balls appear close to
	 * the flight line.
	 */
	public void AddBall()
	{
		if(pauseAddBall == 10) {
			pauseAddBall = 0;
		
			w = 3;
			h = 3;
			d = 3;
			x = (float)(-16 + Math.random() * 32);
			y = (float)(-16 + Math.random() * 32);
			z = pathZ;
			CreateBall(imgGround1, x, y, z, w, h, d);
		} else {
			pauseAddBall++;
		}
	}
	
	public void CreateBall(Texture tex, float x, float y, float z, float w, float h, float d)
	{	
		modelBuilder = new ModelBuilder();
		texAttr = TextureAttribute.createDiffuse(tex);
		texAttr.textureDescription.uWrap = Texture.TextureWrap.Repeat;
		texAttr.textureDescription.vWrap = Texture.TextureWrap.Repeat;
		// The yellow diffuse tint multiplies with the ground texture to set balls apart from
		// obstacles.
		color = new Color(1f, 1f, 0.5f, 1f);
		mat = new Material(texAttr);
		mat.set(ColorAttribute.createDiffuse(color));
		
		attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
		obj = new GameObject();
		obj.type = type;
		obj.width = w;
		obj.height = h;
		obj.depth = d;
		obj.x = x;
		obj.y = y;
		obj.z = z;		
		obj.speed = speedPath;
		obj.vx = -obj.speed * cam.direction.x;
		obj.vy = -obj.speed * cam.direction.y;
		obj.vz = -obj.speed * cam.direction.z;
		obj.model = modelBuilder.createSphere(w, h, d, 32, 32, mat, attr);
		obj.inst = new ModelInstance(obj.model, obj.x, obj.y, obj.z);
		
		masBall.add(obj);
		masInstBall.add(obj.inst);
	}
	
	/**
	 * Moves every obstacle, drops those fully behind the camera and ends the run if the camera is
	 * inside one.
	 */
	public void DrawObjects()
	{
		for(int i = 0; i < masObject.size; i++) {
			obj = masObject.get(i);
			
			// Relies on the two lists being index-aligned; a mismatch would move the wrong
			// instance.
			obj.inst = masInstObject.get(i);
			
			obj.x += obj.vx;
			obj.y += obj.vy;
			obj.z += obj.vz;	
			
			obj.inst.transform.setToTranslation(obj.x, obj.y, obj.z);
			
			// The camera sits at z = 0, so z < -depth means the box is wholly behind it; i is
			// stepped back so the next entry, shifted into slot i, is not skipped.
			if(obj.z < -obj.depth) {
				obj.model.dispose();
				masInstObject.removeIndex(i);
				masObject.removeIndex(i);
				i--;
			}
			
			// The x margin is width / 1.5 instead of width / 2, so the hit zone is a third wider
			// than the box: for width 30 it spans ±20 around the centre, not ±15.
			if(cam.position.x > obj.x - obj.width / 1.5f && cam.position.x < obj.x + obj.width / 1.5f &&
			   cam.position.y > obj.y - obj.height / 2 && cam.position.y < obj.y + obj.height / 2 &&
			   cam.position.z > obj.z - obj.depth / 2 && cam.position.z < obj.z + obj.depth / 2) {
				ShowSplash("lose");
			}
		}
	}
	
	/**
	 * Moves, spins and culls balls; a ball is removed when it passes z = -2 * pathD = -80 or has
	 * been hit by a bullet.
	 */
	public void DrawBalls()
	{
		for(int i = 0; i < masBall.size; i++) {
			obj = masBall.get(i);
			
			obj.x += obj.vx;
			obj.y += obj.vy;
			obj.z += obj.vz;
			
			// Builds a fresh rotation of angle degrees about z and then sets the translation, so
			// the ball spins 1 degree per frame in place.
			obj.inst.transform.setToRotation(0, 0, 1, obj.angle).trn(obj.x, obj.y, obj.z);
			obj.angle += 1;						
			
			// Uses the full width as the half-extent on x and y, so the hit zone is a 6-unit cube
			// around a 3-unit ball.
			if(cam.position.x > obj.x - obj.width && cam.position.x < obj.x + obj.width && 
			   cam.position.y > obj.y - obj.width && cam.position.y < obj.y + obj.width &&
			   cam.position.z > obj.z - obj.depth && cam.position.z < obj.z + obj.depth) {
				ShowSplash("lose");
			}
			
			if(obj.z < -pathD * 2) {
				obj.remove = true;
			}
			
			if(obj.remove) {
				obj.model.dispose();
				masInstBall.removeIndex(i);
				masBall.removeIndex(i);
				i--;
			}
		}
	}	
	
	/**
	 * Moves bullets, tests each against every ball with an axis-aligned check, and removes spent
	 * bullets from both lists at the same index.
	 */
	public void DrawBullets()
	{
		for(int i = 0; i < masBullet.size; i++) {
			obj = masBullet.get(i);
			
			obj.x += obj.vx;
			obj.y += obj.vy;
			obj.z += obj.vz;
			// dist tracks path length, not displacement, for the range check below.
			obj.dist += obj.speed;
			
			obj.inst.transform.setToTranslation(obj.x, obj.y, obj.z);
			
			for(int k = 0; k < masBall.size; k++) {
				obj2 = masBall.get(k);
			
				// The test uses the ball's full size as half-extent; a bullet overlapping two
				// balls in one frame scores both, adding 20 points and 10 shots.
				if(obj.x > obj2.x - obj2.width && obj.x < obj2.x + obj2.width && 
				   obj.y > obj2.y - obj2.height && obj.y < obj2.y + obj2.height &&
				   obj.z > obj2.z - obj2.depth && obj.z < obj2.z + obj2.depth) {
						obj.hit = true;
						obj2.remove = true;
						score += 10;
						shots += 5;
						if(soundPlay) SoundMenuEnter.play();
				}
			}
			
			// Range and hit both end the bullet, and its model is disposed before the list entries
			// are dropped.
			if(obj.dist > obj.distMax || obj.hit) {
				obj.model.dispose();
				masBullet.removeIndex(i);
				masInstBullet.removeIndex(i);
				i--;
			}
		}
	}
	
	public void DrawScreenMenu() 
	{
		
	}
	
	public void DrawScreenLevels() 
	{
			
	}
	
	/**
	 * Controls are read even while paused, so touches are still tracked, but firing is blocked and
	 * the clock and HUD freeze.
	 */
	public void DrawScreenGame() 
	{
		// CheckControls runs after Draw3D in the same frame, so a shot fired here first appears on
		// the next frame.
		CheckControls();
		
		if(!paused)	{				
			CountTime();
			DrawText();
			DrawTextScore();
			DrawTextResult();	
		}
	}
	
	public void DrawText()
	{
		lblScore.setText(StringScore + ": " + score);
		lblShots.setText("Shots: " + shots);
		lblDistance.setText((int)way + " m");
		lblTime.setText(GameTime);	
		lblFPS.setText(Integer.toString(Gdx.graphics.getFramesPerSecond()));	
	}
	
	/**
	 * Score texts rise 0.5 unit per frame and are dropped once their frame count reaches cellSize,
	 * i.e. after 110 frames at ss = 1.
	 */
	public void DrawTextScore()
	{
		for(int i = 0; i < masTextScore.size; i++) {
			obj = masTextScore.get(i);			
			obj.y = obj.y + 0.5f;
			obj.count++;
			
			if(obj.count >= cellSize) {						
				grpGame.removeActor(obj.lbl);
				masTextScore.removeIndex(i);
			}
		}
	}
	
	public void DrawTextResult()
	{
				
	}
	
	public void DrawScreenScore() 
	{
			
	}
	
	public void DrawScreenOptions() 
	{
					
	}
	
	public void DrawScreenHelp() 
	{
				
	}
	
	public void DrawScreenCredits() 
	{
				
	}	
	
	/**
	 * Help lines are centred horizontally, and each sits one line height below the one before.
	 */
	public void InitTextHelp()
	{	
		for(int i = 0; i < masHelp.size; i++) {
			strText = masHelp.get(i);
			txtBounds = fontTitle.getBounds(strText);
			
			yStart = (int)(masHelp.size * fontTitle.getLineHeight() / 2.0f);		
			lbl = new Label(strText, new Label.LabelStyle(fontTitle, fontTitle.getColor()));
			// Expands to yStart + H / 2 - height / 2 - i * lineHeight; with three lines of height
			// 30 on H = 480, and a text height of 20, the lines sit at 275, 245 and 215.
			lbl.setPosition((W - txtBounds.width) / 2, yStart + (H - txtBounds.height - i * fontTitle.getLineHeight() * 2) / 2);
			
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);		
		}
	}
	
	/**
	 * Same layout as the help text, but the vertical spacing uses font's line height while the
	 * labels are drawn in fontTitle.
	 */
	public void InitTextCredits()
	{
		Array<String> masCredits = new Array<String>();
		masCredits.add(StringAuthor + " (c) 2014");
		masCredits.add("www.smashcrash.example");
		
		for(int i = 0; i < masCredits.size; i++) {
			strText = masCredits.get(i);
			txtBounds = fontTitle.getBounds(strText);
			
			// yStart is half the block height in font lines, shifting the block up so it centres
			// around mid-screen.
			yStart = (int)(masCredits.size * font.getLineHeight() / 2.0f);		
			lbl = new Label(strText, new Label.LabelStyle(fontTitle, fontTitle.getColor()));
			lbl.setPosition((W - txtBounds.width) / 2, yStart + (H - txtBounds.height - i * font.getLineHeight() * 2) / 2);
			
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);
		}
	}	
	
	/**
	 * curFrame is accumulated in render; once it reaches one second it is reset to 0, so any
	 * fraction over the second is dropped.
	 */
	public void CountTime()
	{		
		// Distance grows at 5 m per second of frame time, e.g. 30 s of play gives 150 m.
		way += 5 * dt;
		
		// render keeps adding dt while paused, so the first tick after unpausing can come at once.
		if(curFrame >= 1) {
			curFrame = 0;				
			countSec++;
			if(countSec == 60) {
				countSec = 0;
				countMin++;
			}
			
			if(countMin == 60) {
				countMin = 0;
				countHour++;
			}
			
			// Each part is zero-padded to two digits; after 61 ticks the clock reads 00:01:01.
			if(countSec < 10) GameTimeSec = "0" + countSec;
			else GameTimeSec = Integer.toString(countSec);
			
			if(countMin < 10) GameTimeMin = "0" + countMin;
			else GameTimeMin = Integer.toString(countMin);
			
			if(countHour < 10) GameTimeHour = "0" + countHour;
			else GameTimeHour = Integer.toString(countHour);
			
			GameTime = GameTimeHour + ":" + GameTimeMin + ":" + GameTimeSec;
		}	
	}
	
	/**
	 * Reads the pointer relative to grpGame in bottom-up coordinates, fires on touch-down, and
	 * sets left or right from the drag direction against the touch-down point.
	 */
	public void CheckControls()
	{
		// The y is flipped to grow upward like stage coordinates; AddBullet flips it back.
		mouseX = input.getX() - grpGame.getX();
		mouseY = H - (input.getY() + grpGame.getY());
		left = false;
		right = false;
		up = false;
		down = false;
		
		// isKeyPressed is true on every frame the key is held, so drawDebug flips once per frame
		// while O stays down.
		if(input.isKeyPressed(Input.Keys.O)) {
			drawDebug = !drawDebug;
		}
		
		if(input.justTouched()) {
			posPre.x = mouseX;
			posPre.y = mouseY;			
			
			mouseDown = true;
			
			// Firing happens only on the touch-down frame. With 0 shots, while paused or on a button
			// the touch does nothing.
			if(shots > 0 && !paused && !buttonOver) {
				shots--;
				
				xb = cam.position.x;
				yb = cam.position.y;
				// The bullet starts 2 units ahead of the camera along z, so it does not begin
				// inside the camera position.
				zb = cam.position.z + 2;
				AddBullet(xb, yb, zb, 1);
			}
		}

		// With no movement since touch-down both flags stay false.
		if(input.isTouched()) {
			if(mouseX < posPre.x) left = true;
			if(mouseX > posPre.x) right = true;
		
		} else {
			if(mouseDown) {
				mouseDown = false;
			}
		}
	}
	
	/**
	 * Radians-to-degrees factor used by FindAngle.
	 */
	float R2D = 180.0f / (float)Math.PI;
	
	/**
	 * Returns the direction from point 1 to point 2 in degrees, turned so that 0 means straight
	 * up: (0,0) to (0,1) gives 0 and (0,0) to (1,0) gives -90.
	 */
	public float FindAngle(float x1, float y1, float x2, float y2)
	{
		return (float)(Math.atan2(y2 - y1, x2 - x1) * R2D) - 90;
	}
	
	/**
	 * Ends the run: pauses, saves progress and scores, then builds a centred 512 * ss panel with a
	 * close button and three result lines in grpSplash.
	 */
	public void ShowSplash(String result) 
	{
		splashStatus = result;		
		if(soundPlay) SoundSplash.play();
		// Pausing first stops DrawObjects and DrawBalls on later frames.
		paused = true;
		SaveInfo();
		SaveScores();

		actSplash = new Image(imgSplash);
		actSplash.setWidth(512 * ss);
		actSplash.setHeight(512 * ss);
		actSplash.setPosition((W - actSplash.getWidth()) / 2, (H - actSplash.getHeight()) / 2);
		grpSplash.addActor(actSplash);
				
		rect = new TextureRegion(imgBBG, 0, 0, imgBBG.getWidth() / 2, imgBBG.getHeight());
		rect2 = new TextureRegion(imgBBG, imgBBG.getWidth() / 2, 0, imgBBG.getWidth() / 2, imgBBG.getHeight());				
		img = new Image(rect);
		img.setWidth(buttonWidth);
		img.setHeight(buttonHeight);
		// The close button is centred on the panel and set 3 button heights below mid-screen.
		img.setPosition(actSplash.getX() + (actSplash.getWidth() - img.getWidth()) / 2, H / 2 - 3 * img.getHeight());
		img.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
	 			if(soundPlay) SoundMenuSelect.play();
				CloseSplash();				
			}
		});
		img.setTouchable(Touchable.enabled);
		grpSplash.addActor(img);
		
		strText = StringClose;
		txtBounds = fontButton.getBounds(strText);
		lbl = new Label(strText, new Label.LabelStyle(fontButton, fontButton.getColor()));
		lbl.setPosition(img.getX() + (img.getWidth() - txtBounds.width) / 2.0f,
										img.getY() + (img.getHeight() - lbl.getHeight()) / 2.0f);
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);		
		
		strText = (int)way + " meters";
		
		txtBounds = fontTitle.getBounds(strText);
		lbl = new Label(strText, new Label.LabelStyle(fontTitle, fontTitle.getColor()));
		// The three lines stack around the panel middle: distance above, time at the centre and
		// score one line below.
		lbl.setPosition(actSplash.getX() + (actSplash.getWidth() - txtBounds.width) / 2.0f,
										actSplash.getY() + actSplash.getHeight() / 2 + 1.5f * lbl.getHeight());
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);		
		
		strText = StringTime + ": " + GameTime;
		txtBounds = fontTitle.getBounds(strText);
		lbl = new Label(strText, new Label.LabelStyle(fontTitle, fontTitle.getColor()));
		lbl.setPosition(actSplash.getX() + (actSplash.getWidth() - txtBounds.width) / 2.0f,
										actSplash.getY() + actSplash.getHeight() / 2);
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);	

		strText = StringScore + ": " + score;
		txtBounds = fontTitle.getBounds(strText);
		lbl = new Label(strText, new Label.LabelStyle(fontTitle, fontTitle.getColor()));
		lbl.setPosition(actSplash.getX() + (actSplash.getWidth() - txtBounds.width) / 2.0f,
										actSplash.getY() + actSplash.getHeight() / 2 - lbl.getHeight());
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);	
		
		if (android) 
			myRequestHandler.showAds(true);
	}
	
	/**
	 * Status is still "game", so InitScreens starts a new run; grpSplash is cleared first so the
	 * menu button no longer sees an open splash.
	 */
	public void CloseSplash() {
		paused = false;
		grpSplash.clear();
		
		if (android) 
			myRequestHandler.showAds(false);
		
		InitScreens();
	}
			
	@Override
	public void resize(int width, int height) 
	{
		
	}

	/**
	 * Tests the instance's translation point, not its bounds, against camOrt's frustum, and
	 * overwrites the shared pos vector to do it.
	 */
	protected boolean isVisible(final Camera cam, final ModelInstance instance) {
		instance.transform.getTranslation(pos);
		return camOrt.frustum.pointInFrustum(pos);
	}
	
	@Override
	public boolean touchDown (int x, int y, int pointer, int button)
	{	
		// The stage is not in the multiplexer, so touches reach the UI only through these manual
		// forwards. buttonOver records whether a button took the touch.
		buttonOver = stage.touchDown(x, y, pointer, button);
		
		// touched is only raised during an unpaused game and is cleared by touchUp.
		if(!paused && status.equals("game")) touched = true;
		
		// Returning false lets the GestureDetector also receive the touch.
		return false;
	}
	
	@Override
	public boolean touchDragged (int x, int y, int pointer)
	{		
		stage.touchDragged(x, y, pointer);
		
		return false;
	}
	
	@Override
	public boolean touchUp (int x, int y, int pointer, int button) 
	{		
		stage.touchUp(x, y, pointer, button);
		
		// Every release clears touched, whatever the screen.
		touched = false;

		return false;
	}

	@Override
	public void pause() 
	{
		
	}

	@Override
	public void resume() 
	{
		
	}	
	
	@Override
	public boolean keyDown(int keycode) 
	{
		return false;
	}

	@Override
	public boolean keyTyped(char character) 
	{
		return false;
	}

	@Override
	public boolean keyUp(int keycode) 
	{
		
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) 
	{
		return false;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) 
	{		
		if(!paused) {	
		}
		
		return false;
	}	
	
	/**
	 * While in game, every pan direction only refreshes the camera matrices; nothing moves the
	 * camera here.
	 */
	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) 
	{
		if(status.equals("game")) {				
			if(deltaX > 0) {
				cam.update();
			}
			
			if(deltaX < 0) {
				cam.update();
			}
			
			if(deltaY > 0) {
				cam.update();
			}
			
			if(deltaY < 0) {
				cam.update();
			}
		}
		
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) 
	{
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) 
	{
		if(status.equals("game")) {
			
		}
		
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
			Vector2 pointer1, Vector2 pointer2) 
	{	
		return false;
	}
	
}
