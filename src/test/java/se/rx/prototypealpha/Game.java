package se.rx.prototypealpha;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import se.rx.gl.XHardwareAcceleratedRenderingView;
import se.rx.gl.XScene;
import se.rx.gl.XSingleIteratorArrayList;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageLabelView;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.data.LevelData;
import se.rx.prototypealpha.data.Levels;
import se.rx.prototypealpha.data.Settings;
import se.rx.prototypealpha.screens.Screen;
import se.rx.prototypealpha.storage.SaveFileManager;
import se.rx.prototypealpha.view.TileView;
import se.rx.prototypealpha.view.TileViewPool;
import se.rx.prototypealpha.view.WaveViewPool;

/**
 * Drives the running game as a player does: frames are drawn on the rendering view, the main
 * looper is idled and real time passes, since the game clock counts wall time.
 */
public class Game {
    public static final String LANDSCAPE = "w800dp-h480dp-land-mdpi";

    public final ActivityController<PrototypeAlpha> controller;
    public final PrototypeAlpha activity;
    public final XHardwareAcceleratedRenderingView view;
    public Bitmap frame;
    private long mWallTime = System.currentTimeMillis();

    /** A fresh install: the process statics are cleared (the test's files start empty). */
    public Game() {
        this(true);
    }

    /** Starts the activity; without a fresh process the statics of the previous start stay. */
    public Game(boolean newProcess) {
        if (newProcess) {
            newProcess();
        }
        controller = Robolectric.buildActivity(PrototypeAlpha.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.hardwareRenderingView);
    }

    /** Clears what a new process would not have: the singletons and the static game data. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(SaveFileManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(XBitmapCache.class, "sXBitmapCache", null);
        ReflectionHelpers.setStaticField(Dimensions.class, "sDimensions", null);
        ReflectionHelpers.setStaticField(TileViewPool.class, "sTileViewPool", null);
        ReflectionHelpers.setStaticField(WaveViewPool.class, "sWaveViewPool", null);
        Arrays.fill((Object[]) ReflectionHelpers.getStaticField(Levels.class, "sLevelData"), null);
        Arrays.fill((Object[]) ReflectionHelpers.getStaticField(Levels.class, "sInfinityLevelData"), null);
        ReflectionHelpers.setStaticField(Levels.class, "sHighestPlayableLevel", 1);
        ReflectionHelpers.setStaticField(Levels.class, "sTotalStarCount", 0);
        Settings.setSoundOn(true);
        Settings.resetTutorials();
    }

    /** Progress as a save file would give it: levels 1..last playable, each with the given stars. */
    public static void progress(int last, int stars) {
        for (int level = 1; level <= last; level++) {
            Levels.setLevelData(new LevelData(true, stars, false, 0, 0, 0, 0, 0, 0, 0, 0), level);
        }
    }

    /** Main menu, then play: the level select screen. */
    public static Game atLevelSelect() {
        Game game = new Game(false);
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        game.tap((XView) game.field("mPlayView"));
        game.awaitScreen(Engine.SCREEN_LEVEL_SELECT);
        return game;
    }

    /** Turns the level select page with its "mNextView" or "mPrevView" button. */
    public void page(String button) {
        tap((XView) field(button));
        awaitScreen(Engine.SCREEN_LEVEL_SELECT);
    }

    /** The view of the level at this position of the shown page. */
    public XView level(int position) {
        return this.<XView[]>field("mScrollLevelViews")[position];
    }

    public Engine engine() {
        return ReflectionHelpers.getField(activity, "mEngine");
    }

    public int screenId() {
        return ReflectionHelpers.getField(engine(), "mCurrentScreenId");
    }

    public Screen screen() {
        return ReflectionHelpers.getField(engine(), "mCurrentScreen");
    }

    /** A private field of the current screen, such as one of its buttons. */
    public <T> T field(String name) {
        return ReflectionHelpers.getField(screen(), name);
    }

    /** Every view in the scene, depth first, in drawing order. */
    public List<XView> views() {
        List<XView> views = new ArrayList<>();
        XSingleIteratorArrayList<XView> children = ReflectionHelpers.getField(scene(), "mChildren");
        for (int i = 0; i < children.size(); i++) {
            collect(children.get(i), views);
        }
        return views;
    }

    private static void collect(XView view, List<XView> views) {
        views.add(view);
        for (int i = 0; i < view.getChildren().size(); i++) {
            collect(view.getChildren().get(i), views);
        }
    }

    /** The texts of the labels in the scene. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (XView view : views()) {
            if (view instanceof XImageLabelView) {
                texts.add(ReflectionHelpers.getField(view, "mText"));
            }
        }
        return texts;
    }

    public XScene scene() {
        return engine().getScene();
    }

    /** Draws one frame and runs what is due on the main looper, whose clock keeps up with real time. */
    public void frame() {
        sleep(15);
        long now = System.currentTimeMillis();
        SystemClock.sleep(Math.max(0, now - mWallTime));
        mWallTime = now;
        shadowOf(Looper.getMainLooper()).idle();
        if (frame == null || frame.getWidth() != view.getWidth() || frame.getHeight() != view.getHeight()) {
            frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        }
        view.draw(new Canvas(frame));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public void play(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
        }
    }

    public void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            frame();
        }
    }

    /** Waits until the screen is current and its animations let touches through. */
    public void awaitScreen(int screenId) {
        await("screen " + screenId, () -> screenId() == screenId && screen() != null
                && !(Boolean) ReflectionHelpers.callInstanceMethod(se.rx.gl.XScreen.class, screen(), "isRunningBlockingAnimation")
                && !(Boolean) ReflectionHelpers.getField(engine(), "mChangingScreen"));
    }

    /** Sends one gesture: a press at the first point, moves through the others, a release at the last. */
    public void gesture(float... points) {
        long down = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, points[0], points[1], down);
        for (int i = 2; i < points.length; i += 2) {
            SystemClock.sleep(30);
            send(MotionEvent.ACTION_MOVE, points[i], points[i + 1], down);
        }
        SystemClock.sleep(30);
        send(MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], down);
        frame();
    }

    public void tap(float x, float y) {
        gesture(x, y);
    }

    public void tap(XView view) {
        RectF bounds = view.getScaledBounds();
        tap(bounds.centerX(), bounds.centerY());
    }

    void send(int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Plays the current level as a player does: each tile gets its gesture once it is well inside
     * the board and, with top set, while it is still in the top zone; poison tiles are let fall.
     * Returns when the play screen is left.
     */
    public void playLevel(boolean top) {
        playLevel(top, Integer.MAX_VALUE);
    }

    /** As playLevel, but only the first tiles get their gesture; the others are let fall. */
    public void playLevel(boolean top, int tiles) {
        int[] acted = {0};
        Dimensions dimensions = ReflectionHelpers.getField(screen(), "mDimensions");
        int cell = dimensions.getCellSize();
        int boardTop = dimensions.getBoardOffsetTop();
        await("the level's end", () -> {
            if (screenId() != Engine.SCREEN_PLAY) {
                return true;
            }
            XView playArea = field("mPlayAreaView");
            for (XView wave : new ArrayList<>(playArea.getChildren())) {
                for (XView child : new ArrayList<>(wave.getChildren())) {
                    TileView tile = (TileView) child;
                    RectF b = new RectF(tile.getScaledBounds());
                    if (acted[0] < tiles && b.top >= boardTop - cell / 2 && (!top || b.top < boardTop + 2 * cell)) {
                        acted[0]++;
                        act(tile.getType(), b);
                    }
                }
            }
            return false;
        });
    }

    /** The tiles now falling on the play screen. */
    public List<TileView> tiles() {
        List<TileView> tiles = new ArrayList<>();
        XView playArea = field("mPlayAreaView");
        for (XView wave : playArea.getChildren()) {
            for (XView tile : wave.getChildren()) {
                tiles.add((TileView) tile);
            }
        }
        return tiles;
    }

    /** Waits for a falling tile at this column whose top has passed the given y. */
    public TileView awaitTile(int column, float top) {
        Dimensions dimensions = ReflectionHelpers.getField(screen(), "mDimensions");
        TileView[] found = new TileView[1];
        await("a tile at column " + column, () -> {
            for (TileView tile : tiles()) {
                if (tile.getX() == dimensions.getSpawnLocationX(column) && tile.getY() >= top) {
                    found[0] = tile;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The gesture each tile type asks for: tap, zap across, pull up, tap twice; poison is let be. */
    public void act(int type, RectF b) {
        switch (type) {
            case Tile.TAP:
                tap(b.centerX(), b.centerY());
                break;
            case Tile.TAP_THEN_TAP:
                tap(b.centerX(), b.centerY());
                tap(b.centerX(), b.centerY());
                break;
            case Tile.ZAP:
            case Tile.SECRET_ANY:
                gesture(b.left + 2, b.centerY(), b.right - 2, b.centerY());
                break;
            case Tile.PULL_UP:
                gesture(b.centerX(), b.centerY(), b.centerX(), b.centerY() - b.height() / 2);
                break;
            default:
                break;
        }
    }

    public void back() {
        activity.onBackPressed();
        frame();
    }
}
