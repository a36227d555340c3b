/*
 * libGDX game that, on create, builds an AquariumScreen for the scene FishApplication reports as
 * current, caches it by scene name and shows it. The camera bounds and screen width are forwarded
 * from that screen, and each getter returns 0 until create has run.
 */
package com.jalsario.fishes.wallpaper;

import com.badlogic.gdx.Game;
import com.jalsario.fishes.application.FishApplication;
import com.jalsario.fishes.model.SceneInfo;

import java.util.HashMap;
import java.util.Map;

public class FishGame extends Game {

	private Map<String, AquariumScreen> screensMap = new HashMap<>();
	private AquariumScreen currentScreen;
	private AquariumWallpaper aquariumWallpaper;
	
	public FishGame(AquariumWallpaper aquariumWallpaper) {
		this.aquariumWallpaper = aquariumWallpaper;
	}

	@Override
	public void create() {
		SceneInfo currentScene = FishApplication.getInstance().getCurrentScene();
		currentScreen = new AquariumScreen(aquariumWallpaper, currentScene, this);
		// A second scene with the same name would replace the first in the map.
		screensMap.put(currentScene.getName(), currentScreen);
		setScreen(currentScreen);
		// The screen width is known only now, so the wallpaper starts at the screen centre here.
		aquariumWallpaper.setTotalTouchOffsetScreenX(getScreenWidth() / 2);
	}

	public float getCameraMinScreenX() {
		return (currentScreen == null) ? 0 : currentScreen.getCameraMinScreenX();
	}

	public float getCameraMaxScreenX() {
		return (currentScreen == null) ? 0 : currentScreen.getCameraMaxScreenX();
	}

	public int getScreenWidth() {
	    return (currentScreen == null) ? 0 : currentScreen.getScreenWidth();
	}

}
