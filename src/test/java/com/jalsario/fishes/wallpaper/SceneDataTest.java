/*
 * Loads the bundled assets from the source tree the way the screen does and checks that the
 * references between them resolve. Each scene XML is parsed with the screen's XStream setup. Its
 * atlas region names are collected, and every static decal, ray and animated decal must name one
 * of them. Every particle effect's emitter images must exist in the scene folder. A second test
 * reads fishes.json and checks that each fish's binary model has one node and that its first
 * animation drives that node.
 */
package com.jalsario.fishes.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.UBJsonReader;
import com.jalsario.fishes.model.FishesScene;
import com.jalsario.fishes.model.MyAnimatedDecal;
import com.jalsario.fishes.model.MyDecal;
import com.jalsario.fishes.model.MyParticleSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SceneDataTest {

    static {
        // Stops libGDX loading native libraries, which a plain JVM test does not have; the classes
        // used here then work without them.
        GdxNativesLoader.disableNativesLoading = true;
    }

    /**
     * A relative path, resolved against the test's working directory, which must be the module
     * folder for the assets to be found.
     */
    private static final FileHandle DATA = new FileHandle("src/main/assets/data");

    @Test
    public void bundledScenesLoadAsTheScreenReadsThem() {
        // Both folders must yield the name "reef" (checked below), so the lowres scene reads the
        // reef folder's atlas and effects.
        for (String folder : new String[] {"reef", "reef_lowres"}) {
            FishesScene scene = (FishesScene) AquariumScreen.createSceneXStream()
                    .fromXML(DATA.child(folder + "/scene.xml").read());
            // Every later path uses the scene's name: its folder holds the atlas and effects.
            FileHandle dir = DATA.child(scene.getName());
            List<String> regions = new ArrayList<String>();
            // TextureAtlasData only parses the .atlas text; no textures are loaded, so this works
            // without a GL context.
            for (TextureAtlasData.Region region : new TextureAtlasData(dir.child(scene.getName() + ".atlas"), dir,
                    false).getRegions()) {
                regions.add(region.name);
            }
            assertEquals("reef", scene.getName());
            assertTrue(scene.getLights().size() > 0 && scene.getAnimatedDecals().length > 0
                    && scene.getRays().length > 0);
            for (MyDecal decal : scene.getStaticDecals()) {
                // The decal name is the failure message, so a failing run names the missing
                // region.
                assertTrue(decal.getName(), regions.contains(decal.getName()));
            }
            List<MyAnimatedDecal> animated = new ArrayList<MyAnimatedDecal>(Arrays.asList(scene.getRays()));
            animated.addAll(Arrays.asList(scene.getAnimatedDecals()));
            for (MyAnimatedDecal decal : animated) {
                assertTrue(decal.getName(), regions.contains(decal.getName()));
            }
            List<MyParticleSystem> systems = new ArrayList<MyParticleSystem>(Arrays.asList(scene.getBubbles()));
            systems.addAll(Arrays.asList(scene.getPlankton()));
            // Bubbles and plankton together must hold exactly two particle systems.
            assertEquals(2, systems.size());
            for (MyParticleSystem system : systems) {
                ParticleEffect effect = new ParticleEffect();
                // loadEmitters reads only the effect file; the image each emitter names is then
                // checked as a file next to it.
                effect.loadEmitters(dir.child(system.getFile()));
                for (ParticleEmitter emitter : effect.getEmitters()) {
                    assertTrue(dir.child(emitter.getImagePath()).exists());
                }
            }
        }
    }

    @Test
    public void everyFishHasAModelWithOneNodeAndItsAnimation() {
        for (JsonValue fish : new JsonReader().parse(DATA.child("fishes.json"))) {
            String name = fish.getString("name");
            // Each fish name from the JSON picks its model file name.g3db, read as binary UBJSON.
            ModelData model = new G3dModelLoader(new UBJsonReader()).loadModelData(DATA.child(name + ".g3db"), null);
            assertEquals(name, 1, model.nodes.size);
            // The first node animation of the first animation must target the model's only node,
            // by id.
            assertEquals(name, model.nodes.get(0).id, model.animations.get(0).nodeAnimations.get(0).nodeId);
        }
    }
}
