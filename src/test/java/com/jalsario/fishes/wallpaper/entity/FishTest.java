/*
 * Runs a Fish for 3000 frames of 1/30 s each, 100 seconds in all, on a hand-built model with one
 * node and a looping one-second "swim" animation. After each update it takes the step between
 * translations and checks three things. The fish must stay inside x −6..6 and y −2.5..2 at a fixed
 * z and scale. Its animation speed divided by 5 must be a movement speed in 0.5..1. Away from the
 * walls, the step length must match that speed and the model's x axis must point along the step.
 * The fish must face both left and right at some point.
 */
package com.jalsario.fishes.wallpaper.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation;
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.Json;
import com.jalsario.fishes.model.MyFishData;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class FishTest {

    static {
        GdxNativesLoader.disableNativesLoading = true;
    }

    private static final float DELTA = 1 / 30f;

    @Test
    public void swimsTurnsAndStaysInTheTank() {
        // Every call on Gdx.graphics returns DELTA, so a frame time read from it is 1/30 s and no
        // window is needed.
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
                new Class[] {Graphics.class}, (proxy, method, args) -> DELTA);
        Model model = new Model();
        Node node = new Node();
        node.id = "fish";
        model.nodes.add(node);
        Animation swim = new Animation();
        swim.id = "swim";
        swim.duration = 1;
        NodeAnimation wag = new NodeAnimation();
        wag.node = node;
        wag.rotation = new Array<NodeKeyframe<Quaternion>>();
        // A single identity rotation keyframe is enough for the animation controller to have a
        // swim animation to play.
        wag.rotation.add(new NodeKeyframe<Quaternion>(0, new Quaternion()));
        swim.nodeAnimations.add(wag);
        model.animations.add(swim);
        // The speed bounds 0.5 and 1 here are the ones the speed check below allows.
        MyFishData data = new Json().fromJson(MyFishData.class, "{minMovementSpeed:0.5,maxMovementSpeed:1,"
                + "minAngleSpeed:20,maxAngleSpeed:40,minUTurnSpeed:90,maxUTurnSpeed:120,"
                + "linearMovementRatio:1,angleMovementRatio:1,uTurnMovementRatio:1}");
        Fish fish = new Fish(model, data);
        // Starts just inside the top right corner (5.9 < 6, 1.9 < 2), so the first frames test
        // behaviour at the walls.
        fish.transform.setToTranslation(5.9f, 1.9f, 2.3f).scl(0.04f);
        fish.animationController = new AnimationController(fish);
        // A loop count of -1 repeats the animation without end over the 3000 frames.
        fish.animationController.setAnimation("swim", -1);

        Vector3 position = fish.transform.getTranslation(new Vector3());
        Vector3 step = new Vector3();
        boolean facedLeft = false, facedRight = false;
        for (int i = 0; i < 3000; i++) {
            // The step starts as minus the old position; adding the new one below leaves the
            // displacement, and position is overwritten with the new translation.
            step.set(position).scl(-1);
            fish.update();
            step.add(fish.transform.getTranslation(position));
            assertTrue(position.x >= -6 && position.x <= 6 && position.y >= -2.5f && position.y <= 2);
            assertEquals(2.3f, position.z, 1e-5f);
            assertEquals(0.04f, fish.transform.getScaleZ(), 1e-5f);
            // For example an animation speed of 3.5 gives 0.7 units a second, so a step of 0.7/30
            // ≈ 0.0233 per frame.
            float speed = fish.animationController.current.speed / 5f;
            assertTrue(speed >= 0.5f - 1e-5f && speed <= 1 + 1e-5f);
            if (position.x > -6 && position.x < 6 && position.y > -2.5f && position.y < 2) {
                // Away from the walls it swims at that speed and faces the way it swims.
                assertEquals(speed * DELTA, step.len(), 1e-4f);
                float[] m = fish.transform.val;
                // The first column of the transform is the model's local x axis in world space; a
                // dot product of 1 with the step direction means it points the way the fish moves.
                Vector3 facing = new Vector3(m[Matrix4.M00], m[Matrix4.M10], m[Matrix4.M20]).nor();
                assertEquals(1, facing.dot(step.nor()), 1e-3f);
                facedLeft |= facing.x < -0.9f;
                facedRight |= facing.x > 0.9f;
            }
        }
        // 100 simulated seconds must include swimming both ways, so the fish has to turn at least
        // once.
        assertTrue(facedLeft && facedRight);
    }
}
