/*
 * Runs one aquarium wallpaper scene with libGDX. The constructor parses the scene's scene.xml into
 * a FishesScene and builds point lights, a perspective camera, atlas decals with tweens, and 2D
 * bubble and plankton particle effects from it. Fish models meanwhile load asynchronously through
 * an AssetManager. Each render call advances animations, tweens and particles, pans the camera
 * from the wallpaper's touch offset, adds fish once loading finishes, and draws models, then
 * decals, then particles. The constructor order matters: scene data before lights, decals and
 * particles, the camera before the decal batch, and the screen size before the camera limits.
 */
package com.jalsario.fishes.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.StreamUtils;
import com.gdxuser.util.DecalSprite;
import com.jalsario.fishes.animation.AnimationManager;
import com.jalsario.fishes.application.FishApplication;
import com.jalsario.fishes.model.FishesScene;
import com.jalsario.fishes.model.MyAnimatedDecal;
import com.jalsario.fishes.model.MyDecal;
import com.jalsario.fishes.model.MyFishData;
import com.jalsario.fishes.model.MyLight;
import com.jalsario.fishes.model.MyParticleSystem;
import com.jalsario.fishes.model.SceneInfo;
import com.jalsario.fishes.wallpaper.animation.AnimationFactory;
import com.jalsario.fishes.wallpaper.animation.NewSpriteAccessor;
import com.jalsario.fishes.wallpaper.entity.Fish;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class AquariumScreen implements Screen {

    private static final Matrix4 MATRIX4 = new Matrix4();
    private static final Vector3 VECTOR3 = new Vector3(0.f, 0.f, 1.f);

    /**
     * Orders decals for the CameraGroupStrategy by the distance from the camera position to the
     * point (0, 0, z) of each decal, so only a decal's z and the camera's position count. The
     * signum of dist2 - dist1 is negative when o1 is farther, so farther decals sort first and are
     * drawn back to front; with the camera at (0, 0, 7), a decal at z 1 (distance 6) comes before
     * one at z 3 (distance 4).
     */
    private class ZStrategyComparator implements Comparator<Decal> {
        @Override
        public int compare(Decal o1, Decal o2) {
            float dist1 = cam.position.dst(0, 0, o1.getPosition().z);
            float dist2 = cam.position.dst(0, 0, o2.getPosition().z);
            return (int) Math.signum(dist2 - dist1);
        }
    }

    /**
     * Root of every asset path; scene files sit in a subfolder named after the scene, such as
     * data/<scene>/scene.xml.
     */
    public final static String ASSETS_DATA_FOLDER_PATH = "data/";

    /**
     * Field of view in degrees given to the camera; initCameraParameters reads it back to work out
     * how wide the background looks.
     */
    public static final int HUMAN_FIELD_OF_VIEW = 67;
    /**
     * Scales the mapping between touch offsets and camera x in both screenToSceneCoordinates and
     * sceneToScreenCoordinates; it is public and not final, so a change alters both directions and
     * the screen-space limits computed after it.
     */
    public static float CAMERA_MOVEMENT_FACTOR = 0.5f;

    public static final float FISH_SPEED_TO_ANIMATION_RATIO = 5f;  

    private static final String SCENE_XML_FILENAME = "scene.xml";
    private static final String TEXTURE_ATLAS_EXTENSION = ".atlas";

    private static final String MODEL_EXTENSION_G3DB = ".g3db";

    private static final String CLOWN_FISH_TEXTURE = ASSETS_DATA_FOLDER_PATH + "clownfish.jpg";

    private Random random = new Random(new Date().getTime());

    /**
     * Filled once by doneLoading, advanced through update, drawn in render and cleared by dispose;
     * it stays empty while models are still loading.
     */
    public ArrayList<Fish> fishes = new ArrayList<Fish>();

    public ArrayList<DecalSprite> plants = new ArrayList<DecalSprite>();

    public ArrayList<DecalSprite> fixedDecals = new ArrayList<DecalSprite>();

    /**
     * Holds the tweens that createScene registers for animated decals and rays; render advances it
     * by the frame delta.
     */
    public TweenManager tweenManager = new TweenManager();

    private ParticleEffect bubblesEffect3d;
    private ParticleEffect originalBubblesEffect3d;
    private ParticleSystem particleSystem3d;
    private BillboardParticleBatch particleBatch;

    public PerspectiveCamera cam;
    public Model boxModel;
    public ModelBatch modelBatch;
    private SpriteBatch spriteBatch;

    public Model planeModel;
    public ModelInstance planeInstance;
    public Model fishModel;
    public AssetManager assets;
    /**
     * True from loadAssets until doneLoading has built the fish, so render polls the AssetManager
     * only during that window.
     */
    public boolean loading;
    private DecalBatch decalBatch;
    private TextureAtlas textureAtlas;
    private Environment environment;
    /**
     * Empty until createScene replaces them with one decal per entry of the scene's static decal,
     * animated decal and ray lists; rays are drawn only while showRays is set.
     */
    Decal[] staticDecals = new Decal[] {};
    Decal[] animatedDecals = new Decal[] {};
    Decal[] rays = new Decal[] {};
    private CatmullRomSpline<Vector3> catmull;
    private Vector3[] pointsArray;
    /**
     * Starts at zero, so the first updateAnimateManager call sees a huge gap, which the 0.1-second
     * cap turns into a single 0.1-second step.
     */
    private long lastUpdateTime;
    /**
     * One AnimationController per fish, added by doneLoading; render advances each by the frame
     * delta.
     */
    List<AnimationController> animationList = new ArrayList<AnimationController>();

    /**
     * Pending scene set by changeScene; render builds a screen for it at the start of the next
     * frame and clears it.
     */
    private SceneInfo sceneToChangeTo;

    /**
     * These defaults are overwritten by configure in the constructor; render reads showRays,
     * showBubbles and showPlankton every frame.
     */
    private boolean showRays = true;
    private boolean showBubbles = true;
    private boolean showPlankton = true;
    private boolean showFishes = true;

    private float totalTime = 0;
    private int totalFrames = 0;

    private SceneInfo sceneInfo;
    private String currentSceneName;
    private AquariumWallpaper aquariumWallpaper;

    private FishGame game;
    private boolean shouldBenchmark = true;
    /**
     * Parsed scene.xml; loadSceneData must set it before createLights, createScene and
     * createParticles read it.
     */
    private FishesScene currentSceneData;

    /**
     * Index-aligned with the scene's bubbles and plankton entries: render pairs entry i of those
     * lists with element i here to place each effect.
     */
    public com.badlogic.gdx.graphics.g2d.ParticleEffect[] particleEffectsBubbles;
    private com.badlogic.gdx.graphics.g2d.ParticleEffect[] particleEffectsPlankton;
    
    private FishApplication application;
    private float screenAspectRatio;
    private float cameraMinX;
    private float cameraMaxX;
    private float cameraMinScreenX;
    private float cameraMaxScreenX;
    private int screenWidth;
    private int screenHeight;
    /**
     * Horizontal distance the camera may travel; cameraMinX and cameraMaxX are its two ends around
     * x 0, and the two screen-space fields hold the same limits as touch offsets.
     */
    private double cameraDx;
    private AndroidFiles androidFiles;

    public AquariumScreen(AquariumWallpaper aquariumWallpaper, SceneInfo sceneInfo, FishGame game) {
        this.aquariumWallpaper = aquariumWallpaper;
        this.sceneInfo = sceneInfo;
        this.currentSceneName = sceneInfo.getName();
        this.game = game;
        this.application = FishApplication.getInstance();
        application.setCurrentScreen(this);
        configure();

        // Lets a single tween animate up to four combined values; it is set before createScene,
        // where AnimationFactory builds the decal tweens.
        Tween.setCombinedAttributesLimit(4);
        // Read first because createLights, createScene and createParticles all depend on
        // currentSceneData.
        loadSceneData();

        environment = new Environment();
        createLights();

        // Viewport in pixels from the current surface; the camera sits at z 7 looking toward
        // negative z, and near 0.1 and far 300 bound what is drawn.
        cam = new PerspectiveCamera(HUMAN_FIELD_OF_VIEW, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        cam.position.set(0f, 0f, 7f);
        cam.near = 0.1f;
        cam.far = 300f;
        cam.update();

        modelBatch = new ModelBatch();
        spriteBatch = new SpriteBatch();

        assets = new AssetManager();
        androidFiles = new AndroidFiles(application.getAssets());
        loadAssets();
        // Built after cam because the group strategy sorts decals against that camera, in the
        // order given by ZStrategyComparator.
        decalBatch = new DecalBatch(new CameraGroupStrategy(cam, new ZStrategyComparator()));

        // Registered before createScene so the tweens made there for Decal objects find their
        // accessor.
        Tween.registerAccessor(Decal.class, new NewSpriteAccessor());

        createScene();

        // initCameraParameters needs screenWidth and screenAspectRatio, so the screen size is read
        // first.
        initScreenParameters();
        initCameraParameters();
        
        createParticles();
        
        // Starts from the wallpaper's current horizontal touch offset; render rewrites it every
        // frame.
        screenOffsetX = aquariumWallpaper.getTotalTouchOffsetScreenX();
    }

    /**
     * Copies the four feature toggles from the application settings; it is public, so a later call
     * changes what the next render shows.
     */
    public void configure() {
        this.showBubbles = application.isBubblesEnabled();
        this.showPlankton = application.isPlanktonEnabled();
        this.showRays = application.isRaysEnabled();
        this.showFishes = application.isFishesEnabled();
    }

    /**
     * Builds one 2D ParticleEffect per bubbles and plankton entry, loading the effect file from
     * the scene folder and its images from that folder. Each effect sits at (300, -50) in its own
     * coordinates; render later places and scales it in 3D through the sprite batch transform, so
     * these values are scaled too.
     */
    private void createParticles() {
        particleEffectsBubbles   = new com.badlogic.gdx.graphics.g2d.ParticleEffect[currentSceneData.getBubbles().length];
        particleEffectsPlankton   = new com.badlogic.gdx.graphics.g2d.ParticleEffect[currentSceneData.getPlankton().length];
        for (int i = 0; i < currentSceneData.getBubbles().length; ++i) {
            MyParticleSystem myParticleSystem = currentSceneData.getBubbles()[i];
            com.badlogic.gdx.graphics.g2d.ParticleEffect particleEffect = new com.badlogic.gdx.graphics.g2d.ParticleEffect();
            particleEffect.load(getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName() + "/" + myParticleSystem.getFile()),
                    getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName()));
            particleEffect.setPosition(300, -50);
            particleEffectsBubbles[i] = particleEffect;
        }
        for (int i = 0; i < currentSceneData.getPlankton().length; ++i) {
            MyParticleSystem myParticleSystem = currentSceneData.getPlankton()[i];
            com.badlogic.gdx.graphics.g2d.ParticleEffect particleEffect = new com.badlogic.gdx.graphics.g2d.ParticleEffect();
            particleEffect.load(getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName() + "/" + myParticleSystem.getFile()),
                    getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName()));
            particleEffect.setPosition(300, -50);
            particleEffectsPlankton[i] = particleEffect;
        }
    }

    /**
     * Queues the .g3db model of every fish in getFishData, not only the selected ones;
     * AssetManager loads them across later update calls, and the loading flag makes render poll
     * until they finish.
     */
    private void loadAssets() {
        for (MyFishData fishData : application.getFishData()) {
            assets.load(ASSETS_DATA_FOLDER_PATH + fishData.getName() + MODEL_EXTENSION_G3DB, Model.class);
        }
        loading = true;
    }

    /**
     * Turns each MyLight into a PointLight with its RGB color, position and intensity; the
     * environment goes to every model render, so these lights shade the fish.
     */
    private void createLights() {
        for (MyLight myLight : currentSceneData.getLights()) {
            environment.pointLights.add(new PointLight().set(myLight.getRed(), myLight.getGreen(), myLight.getBlue(), myLight.getX(),
                    myLight.getY(), myLight.getZ(), myLight.getIntensity()));
        }
    }

    /**
     * The XStream that reads scene.xml: the scene classes, their aliases and attributes.
     */
    static XStream createSceneXStream() {
        XStream xstream = new XStream();
        // NoTypePermission.NONE resets permissions to deny all, so afterwards only null,
        // primitives, arrays and the listed classes may be created; any other type in the XML
        // makes fromXML fail instead of building that object.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypes(new Class[] {
                String.class, ArrayList.class, FishesScene.class, MyLight.class,
                MyParticleSystem.class, MyDecal.class, MyAnimatedDecal.class
        });
        // Elements that match no field are skipped rather than raising an error.
        xstream.ignoreUnknownElements();

        // The list element names lights, bubbles, plankton, staticDecals, animatedDecals and rays
        // all map to ArrayList, while the item element names map to the scene classes.
        xstream.alias("scene", FishesScene.class);
        xstream.alias("lights", ArrayList.class);

        xstream.alias("light", MyLight.class);
        xstream.alias("bubbles", ArrayList.class);
        xstream.alias("plankton", ArrayList.class);

        xstream.alias("particleSystem", MyParticleSystem.class);
        
        xstream.alias("staticDecals", ArrayList.class);
        xstream.alias("decal", MyDecal.class);
        xstream.alias("animatedDecals", ArrayList.class);
        xstream.alias("rays", ArrayList.class);
        xstream.alias("animatedDecal", MyAnimatedDecal.class);

        // These fields are read from XML attributes instead of child elements, so a light's
        // position, color and intensity are attributes of its light element.
        xstream.useAttributeFor(MyLight.class, "x");
        xstream.useAttributeFor(MyLight.class, "y");
        xstream.useAttributeFor(MyLight.class, "z");
        xstream.useAttributeFor(MyLight.class, "red");
        xstream.useAttributeFor(MyLight.class, "green");
        xstream.useAttributeFor(MyLight.class, "blue");
        xstream.useAttributeFor(MyLight.class, "intensity");
        
        xstream.useAttributeFor(MyParticleSystem.class, "file");
        xstream.useAttributeFor(MyParticleSystem.class, "x");
        xstream.useAttributeFor(MyParticleSystem.class, "y");
        xstream.useAttributeFor(MyParticleSystem.class, "z");
        xstream.useAttributeFor(MyParticleSystem.class, "scale");

        xstream.useAttributeFor(MyDecal.class, "name");
        xstream.useAttributeFor(MyDecal.class, "width");
        xstream.useAttributeFor(MyDecal.class, "height");
        xstream.useAttributeFor(MyDecal.class, "x");
        xstream.useAttributeFor(MyDecal.class, "y");
        xstream.useAttributeFor(MyDecal.class, "z");
        xstream.useAttributeFor(MyDecal.class, "repeat");
        xstream.useAttributeFor(MyDecal.class, "transparent");
        
        xstream.useAttributeFor(MyAnimatedDecal.class, "name");
        xstream.useAttributeFor(MyAnimatedDecal.class, "width");
        xstream.useAttributeFor(MyAnimatedDecal.class, "height");
        xstream.useAttributeFor(MyAnimatedDecal.class, "x");
        xstream.useAttributeFor(MyAnimatedDecal.class, "y");
        xstream.useAttributeFor(MyAnimatedDecal.class, "z");
        
        xstream.useAttributeFor(MyAnimatedDecal.class, "animationType");
        xstream.useAttributeFor(MyAnimatedDecal.class, "animationValueFrom");
        xstream.useAttributeFor(MyAnimatedDecal.class, "animationValueTo");
        
        xstream.useAttributeFor(MyAnimatedDecal.class, "durationFrom");
        xstream.useAttributeFor(MyAnimatedDecal.class, "durationTo");

        // The scene name is an attribute of the root element; createScene and createParticles
        // build folder and atlas paths from it.
        xstream.useAttributeFor(FishesScene.class, "name");
        return xstream;
    }

    /**
     * Parses scene.xml from the scene's folder; in low-resolution mode the folder gets a _lowres
     * suffix, so scene reef is read from data/reef_lowres/scene.xml. Later asset paths use the
     * name stored in the XML, not this folder name.
     */
    private void loadSceneData() {
        XStream xstream = createSceneXStream();

        String sceneToLoad = currentSceneName;
        if (!application.isHighRes()) {
            sceneToLoad += "_lowres";
        }
        InputStream is = getHandle(ASSETS_DATA_FOLDER_PATH + sceneToLoad + "/" + SCENE_XML_FILENAME).read();
        // The finally closes the stream whether or not parsing throws.
        try {
            currentSceneData = (FishesScene) xstream.fromXML(is);
        } finally {
            StreamUtils.closeQuietly(is);
        }
    }

    /**
     * Downloadable scenes are read from local storage and built-in ones from the packaged assets;
     * every scene.xml, atlas and particle path goes through here, while fish models go through the
     * AssetManager.
     */
    private FileHandle getHandle(String path) {
        FileHandle handle;
        if (sceneInfo.isDownloadable()) {
            handle = Gdx.files.local(path);
        } else {
            handle = Gdx.files.internal(path);
        }
        return handle;
    }

    /**
     * Loads the atlas data/<name>/<name>.atlas and creates a decal for each static decal, animated
     * decal and ray entry, looking up each region by its name in the atlas; sizes and positions
     * come straight from the XML.
     */
    private void createScene() {
        textureAtlas = new TextureAtlas(getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName() 
                + "/" + currentSceneData.getName() + TEXTURE_ATLAS_EXTENSION));

        staticDecals = new Decal[currentSceneData.getStaticDecals().size()];
        for (int i = 0; i < currentSceneData.getStaticDecals().size(); i++) {
            MyDecal decalData = currentSceneData.getStaticDecals().get(i);
            TextureRegion region = textureAtlas.findRegion(decalData.getName());

            Decal decal = Decal.newDecal(region, decalData.isTransparent());
            decal.setDimensions(decalData.getWidth(), decalData.getHeight());
            decal.setPosition(decalData.getX(), decalData.getY(), decalData.getZ());

            // Wrap mode belongs to the whole texture page, so a repeating decal also sets Repeat
            // for every other region packed on that page.
            if (decalData.isRepeat()) {
                decal.getTextureRegion().getTexture().setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            }

            this.staticDecals[i] = decal;
        }

        animatedDecals = new Decal[currentSceneData.getAnimatedDecals().length];
        for (int i = 0; i < currentSceneData.getAnimatedDecals().length; i++) {
            MyAnimatedDecal animatedDecalData = currentSceneData.getAnimatedDecals()[i];
            TextureRegion region = textureAtlas.findRegion(animatedDecalData.getName());

            // Animated decals and rays are always created with transparency, whereas static decals
            // take it from the XML.
            Decal decal = Decal.newDecal(region, true);
            decal.setDimensions(animatedDecalData.getWidth(), animatedDecalData.getHeight());
            decal.setPosition(animatedDecalData.getX(), animatedDecalData.getY(), animatedDecalData.getZ());

            // Each tween is registered on tweenManager, which render advances every frame.
            AnimationFactory.createAndRegisterTweenNew(tweenManager, decal, animatedDecalData);

            this.animatedDecals[i] = decal;
        }

        rays = new Decal[currentSceneData.getRays().length];
        for (int i = 0; i < currentSceneData.getRays().length; i++) {
            MyAnimatedDecal animatedDecalData = currentSceneData.getRays()[i];
            TextureRegion region = textureAtlas.findRegion(animatedDecalData.getName());

            Decal decal = Decal.newDecal(region, true);
            decal.setDimensions(animatedDecalData.getWidth(), animatedDecalData.getHeight());
            decal.setPosition(animatedDecalData.getX(), animatedDecalData.getY(), animatedDecalData.getZ());

            AnimationFactory.createAndRegisterTweenNew(tweenManager, decal, animatedDecalData);

            this.rays[i] = decal;
        }

    }

    /**
     * Reads the physical display size from WindowManager rather than the GL surface size, and
     * stores the width-to-height ratio that initCameraParameters uses.
     */
    private void initScreenParameters() {
        WindowManager wm = (WindowManager) aquariumWallpaper.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = getDisplaySize(display);

        screenWidth = size.x;
        screenHeight = size.y;
        screenAspectRatio = screenWidth / (float) screenHeight;
    }

    /**
     * Works out how far the camera may pan with its view kept on the background plane, which spans
     * x -8 to 8 at z 1. With the camera at z 7 (dz 6), a 67 degree field of view and a 1080 by
     * 1920 screen (ratio 0.5625), the visible width is 2 × 6 × tan(33.5°) × 0.5625 ≈ 4.47, so
     * cameraDx ≈ 11.53 and the camera ranges from about -5.77 to 5.77.
     */
    private void initCameraParameters() {
        float x = 0f;

        float backgroundPlaneMinX = -8f;
        float backgroundPlaneMaxX = 8f;
        float backgroundPlaneZ = 1f;

        float backgroundPlaneDx = backgroundPlaneMaxX - backgroundPlaneMinX;

        // width of the background plane visible through the camera's field of view
        double alpha = Math.toRadians(cam.fieldOfView);
        float camZ = cam.position.z;
        float dz = Math.abs(backgroundPlaneZ - camZ);
        // fieldOfView is vertical, so the visible height at distance dz is multiplied by the
        // aspect ratio to get the width.
        double fovDx = 2 * dz * Math.tan(alpha/2) * screenAspectRatio;

        cameraDx = backgroundPlaneDx - fovDx;

        cameraMinX = (float) (x - 0.5 * cameraDx);
        // The same limits as touch offsets; with the numbers above and CAMERA_MOVEMENT_FACTOR 0.5
        // they come out at -1620 and 2700 pixels.
        cameraMinScreenX = sceneToScreenCoordinates(cameraMinX);

        cameraMaxX = (float) (x + 0.5 * cameraDx);
        cameraMaxScreenX = sceneToScreenCoordinates(cameraMaxX);
    }

    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(point);
        } else {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Uses its own wall-clock delta in seconds rather than render's delta, capped at 0.1 so a long
     * gap cannot jump the shared AnimationManager forward; a 250 ms gap becomes 0.1.
     */
    private void updateAnimateManager() {
        long timeMillis = SystemClock.elapsedRealtime();
        float deltaTime = Math.min(0.1f, ((timeMillis - lastUpdateTime)) / 1000f);
        lastUpdateTime = timeMillis;
        AnimationManager.getInstance().update(deltaTime);
    }

    /**
     * Converts a touch offset to camera x, clamps it into cameraMinX to cameraMaxX and moves only
     * the camera's x, returning the clamped value. With the numbers above, offset 1080 gives about
     * 1.44 and offset 0 about -1.44, both inside the range.
     */
    public float moveCamera(float offset) {
        float x = screenToSceneCoordinates(offset);
        if (x < cameraMinX) {
            x = cameraMinX;
        }

        if (x > cameraMaxX) {
            x = cameraMaxX;
        }

        cam.position.x = x;
        cam.update();

        return x;
    }

    /**
     * The screen center maps to 0, and each pixel away from it moves cameraDx ×
     * CAMERA_MOVEMENT_FACTOR / (2 × screenWidth). screenWidth / 2 is integer division, so an odd
     * width loses half a pixel.
     */
    public float screenToSceneCoordinates(float offset) {
        return (float) ((offset - screenWidth / 2) * cameraDx / screenWidth / 2) * CAMERA_MOVEMENT_FACTOR;
    }

    /**
     * Inverse of screenToSceneCoordinates: a scene x of 0 maps back to the screen center.
     */
    public float sceneToScreenCoordinates(float x) {
        return (float) (x / CAMERA_MOVEMENT_FACTOR * 2 * screenWidth / cameraDx + screenWidth / 2);
    }

    /**
     * Touch offsets at which the clamp in moveCamera starts, recomputed with the limits on every
     * resize.
     */
    public float getCameraMinScreenX() {
        return cameraMinScreenX;
    }

    public float getCameraMaxScreenX() {
        return cameraMaxScreenX;
    }

    public float getCameraMinX() {
        return cameraMinX;
    }

    /**
     * A value set here lasts until the next initCameraParameters, which resize triggers.
     */
    public void setCameraMinX(float cameraMinX) {
        this.cameraMinX = cameraMinX;
    }

    public float getCameraMaxX() {
        return cameraMaxX;
    }

    public void setCameraMaxX(float cameraMaxX) {
        this.cameraMaxX = cameraMaxX;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Builds the fish once every model is loaded. Selected fish models are collected first; if
     * none are selected or fishes are disabled, a single fish of the first available kind is
     * placed and the method returns early, otherwise getNumberOfFish fish are created.
     */
    private void doneLoading() {
        ArrayList<Model> models = new ArrayList<Model>();
        for (MyFishData fishData : application.getFishesSelectedForScene()) {
            models.add(assets.get(ASSETS_DATA_FOLDER_PATH + fishData.getName() + MODEL_EXTENSION_G3DB, 
                    Model.class));
        }

        if (models.size() == 0 || !application.isFishesEnabled()) { // fishes is turned off, or no fishes are chosen, just create one
            Model model = assets.get(ASSETS_DATA_FOLDER_PATH +  
                    application.getAvailableFishData().get(0).getName() + MODEL_EXTENSION_G3DB, Model.class);
            // Math.random lies in [0, 1), so x falls in [-6, 6) and y in [-2.5, 2.0).
            float x = (float) Math.random() * 12f + (-6f);
            float y = (float) Math.random() * 4.5f + (-2.5f);
            Fish fish = new Fish(model, application.getAvailableFishData().get(0));
            BoundingBox bounds = new BoundingBox();
            fish.calculateBoundingBox(bounds);
            fish.transform.setToTranslation(x, y, 2.1f);
            // Scaled to 0.0004, a hundredth of the regular 0.04 base used below, at depth 2.1.
            fish.transform.scl(0.0004f);

            AnimationController animationController = new AnimationController(fish);
            animationList.add(animationController);

            // Plays the model's first animation, looping forever (-1) at twice normal speed; the
            // listener does nothing.
            animationController.setAnimation(fish.animations.get(0).id, -1, 2f, new AnimationController.AnimationListener() {
                @Override
                public void onLoop(AnimationController.AnimationDesc animation) {
                }

                @Override
                public void onEnd(AnimationController.AnimationDesc animation) {
                }
            });
            fish.animationController = animationController;
            fishes.add(fish);
            // Cleared before the early return so render stops polling the AssetManager.
            this.loading = false;
            return;
        }

        for (int i = 0; i < application.getNumberOfFish(); i++) {
            // (models.size() + i) % models.size() equals i % models.size(), so kinds repeat in
            // turn: with 2 models and 5 fish the order is 0, 1, 0, 1, 0. The data list uses the
            // same index, so each model keeps its own data.
            Model model = models.get((models.size() + i) % models.size());
            MyFishData currentFishData = application.getFishesSelectedForScene().get((models.size() + i) % models.size());
            float x = (float) Math.random() * 12f + (-6f); 
            float y = (float) Math.random() * 4.5f + (-2.5f); 

            Fish fish = new Fish(model, currentFishData);

            BoundingBox bounds = new BoundingBox();
            fish.calculateBoundingBox(bounds);
            // Each fish gets its own depth, 2.0 plus 0.1 per index, so fish 4 sits at 2.4; the
            // scale is applied after the translation and so changes only the model's own size.
            fish.transform.setToTranslation(x, y, 2.0f + i * 0.1f);
            fish.transform.scl(0.04f * currentFishData.getScale());

            AnimationController animationController = new AnimationController(fish);
            animationList.add(animationController);

            animationController.setAnimation(fish.animations.get(0).id, -1, 2f, new AnimationController.AnimationListener() {
                @Override
                public void onLoop(AnimationController.AnimationDesc animation) {
                }

                @Override
                public void onEnd(AnimationController.AnimationDesc animation) {
                }
            });
            fish.animationController = animationController;
            fishes.add(fish);
        }
        this.loading = false;
    }

    /**
     * The camera viewport follows the new surface size, but the pan limits are recomputed from the
     * display size that initScreenParameters reads, not from width and height.
     */
    @Override
    public void resize(int width, int height) {
        cam.viewportWidth = width;
        cam.viewportHeight = height;
        cam.update();  

        initScreenParameters();
        initCameraParameters();
    }

    /**
     * Only records the request; render performs the swap at the start of its next frame on the
     * rendering thread.
     */
    public void changeScene(SceneInfo scene) {
        sceneToChangeTo = scene;
    }

    private float screenOffsetX;

    /**
     * Per frame: performs a pending scene switch, advances animations, tweens and particles, pans
     * the camera, finishes loading, then draws fish models, decals and finally particles over
     * them.
     */
    @Override
    public void render(float delta) {
        if (sceneToChangeTo != null) {
            // The new screen loads its whole scene in its constructor; the request is cleared
            // before setScreen so it is not handled twice, and this screen still draws the rest of
            // this frame.
            AquariumScreen screen = new AquariumScreen(aquariumWallpaper, sceneToChangeTo, game);
            sceneToChangeTo = null;
            game.setScreen(screen);
        }

        Gdx.gl.glEnable(GL20.GL_BLEND);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colors that already carry their alpha
        // (premultiplied).
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // The AnimationManager runs on its own capped clock while the fish animation controllers
        // use render's delta.
        updateAnimateManager();

        for (AnimationController animationController : animationList) {
            animationController.update(delta);
        }

        update();
        // The camera follows the wallpaper's total horizontal touch offset every frame, clamped by
        // moveCamera.
        moveCamera(aquariumWallpaper.getTotalTouchOffsetScreenX());

        float current = aquariumWallpaper.getTotalTouchOffsetScreenX();

        tweenManager.update(delta);
        // Hidden effects are not updated, so they pause in place and resume from the same state
        // when shown again.
        if (showBubbles) {
            for (com.badlogic.gdx.graphics.g2d.ParticleEffect pe : particleEffectsBubbles) {
                pe.update(delta);
            }
        }
        if (showPlankton) {
            for (com.badlogic.gdx.graphics.g2d.ParticleEffect pe : particleEffectsPlankton) {
                pe.update(delta);
            }
        }
        screenOffsetX = current; 

        // assets.update loads a bit more on each call and returns true once everything queued is
        // loaded; doneLoading then clears loading, so it runs once.
        if (loading && assets.update())
            doneLoading();

        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // Fish are drawn first with depth, then decals are sorted back to front by the group
        // strategy and flushed.
        modelBatch.begin(cam);
        for (ModelInstance fish : fishes)
            modelBatch.render(fish, environment);
        modelBatch.end();

        for (Decal decal : staticDecals) {
            decalBatch.add(decal);
        }

        for (Decal decal : animatedDecals) {
            decalBatch.add(decal);
        }

        if (showRays) {
            for (Decal decal : rays) {
                decalBatch.add(decal);
            }
        }

        decalBatch.flush();

        // i walks the effect arrays in step with the scene's entries, in the order createParticles
        // used.
        int i = 0;

        if (showBubbles) {
            for (MyParticleSystem myPs : currentSceneData.getBubbles()) {
                spriteBatch.setProjectionMatrix(cam.projection);
                // The camera view is translated to the entry's position and scaled, so an effect's
                // 2D coordinates land in the 3D scene; with scale 0.01 the emitter point (300,
                // -50) ends up 3 units right of and 0.5 below that position.
                spriteBatch.setTransformMatrix(cam.view);
                spriteBatch.getTransformMatrix().translate(myPs.getX(), myPs.getY(), myPs.getZ());
                spriteBatch.getTransformMatrix().scale(myPs.getScale(), myPs.getScale(), myPs.getScale());
                spriteBatch.begin();
                particleEffectsBubbles[i].draw(spriteBatch);
                spriteBatch.end();
                spriteBatch.getTransformMatrix().idt();
                i++;
            }
        }

        i = 0;

        if (showPlankton) {
            for (MyParticleSystem myPs : currentSceneData.getPlankton()) {
                spriteBatch.setProjectionMatrix(cam.projection);
                spriteBatch.setTransformMatrix(cam.view);
                spriteBatch.getTransformMatrix().translate(myPs.getX(), myPs.getY(), myPs.getZ());
                spriteBatch.getTransformMatrix().scale(myPs.getScale(), myPs.getScale(), myPs.getScale());
                spriteBatch.begin();
                particleEffectsPlankton[i].draw(spriteBatch);
                spriteBatch.end();
                spriteBatch.getTransformMatrix().idt();
                i++;
            }
        }

        // A screen replaced at the top of this frame has drawn its last frame; its textures,
        // models and batches are released.
        if (game.getScreen() != this) {
            dispose();
        }
    } 

    private void renderSpline() {
        pointsArray = new Vector3[8];
        pointsArray[0] = new Vector3(-3f, -2f, 2f);
        pointsArray[1] = new Vector3(-2.5f, -1.8f, 2f);
        pointsArray[2] = new Vector3(-2.7f, -1f, 2f);
        pointsArray[3] = new Vector3(-2f, -0.8f, 2f);
        pointsArray[4] = new Vector3(-1.3f, -1f, 2f);
        pointsArray[5] = new Vector3(0f, -0.5f, 2f);
        pointsArray[6] = new Vector3(1f, 0.5f, 2f);
        pointsArray[7] = new Vector3(3f, 1f, 2f);

        catmull = new CatmullRomSpline<Vector3>(pointsArray, true);

        int k = 100;
        Vector3 out = new Vector3();
        Vector3 out2 = new Vector3();

        ShapeRenderer shapeRenderer = new ShapeRenderer();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(1, 0, 0, 1);

        for (int i = 0; i < k - 1; ++i) {
            catmull.valueAt(out, i / (k - 1f));
            catmull.valueAt(out2, (i + 1) / (k - 1f));
            shapeRenderer.line(out, out2);
        }
        shapeRenderer.end();
    }

    /**
     * Lets each fish advance itself once per frame, before the camera moves.
     */
    public void update() {
        for (Fish fish : fishes) {
            fish.update();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Releases the batches, atlas, particle effects and the AssetManager along with the models it
     * loaded; render calls it once this screen has been replaced.
     */
    @Override
    public void dispose() {
        if (bubblesEffect3d != null) {
            bubblesEffect3d.dispose();
        }
        modelBatch.dispose();
        spriteBatch.dispose();
        decalBatch.dispose();
        textureAtlas.dispose();
        for (com.badlogic.gdx.graphics.g2d.ParticleEffect pe : particleEffectsBubbles) {
            pe.dispose();
        }
        for (com.badlogic.gdx.graphics.g2d.ParticleEffect pe : particleEffectsPlankton) {
            pe.dispose();
        }
        fishes.clear();
        assets.dispose();
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
    }

    /**
     * Render reads these flags each frame, so a change shows on the next frame; hiding bubbles or
     * plankton also stops their updates.
     */
    public boolean isShowRays() {
        return showRays;
    }

    public void setShowRays(boolean showRays) {
        this.showRays = showRays;
    }

    public boolean isShowBubbles() {
        return showBubbles;
    }

    public void setShowBubbles(boolean showBubbles) {
        this.showBubbles = showBubbles;
    }
    
    public boolean isShowPlankton() {
        return showPlankton;
    }
    
    public void setShowPlankton(boolean showPlankton) {
        this.showPlankton = showPlankton;
    }
}
