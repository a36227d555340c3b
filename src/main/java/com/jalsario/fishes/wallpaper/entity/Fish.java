package com.jalsario.fishes.wallpaper.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.jalsario.fishes.model.MyFishData;
import com.jalsario.fishes.wallpaper.AquariumScreen;

/**
 * A fish that swims along a heading in the x-y plane of the tank. Its movements (straight on,
 * turning, U-turn) follow one another in the proportions of its data's three ratios.
 */
public class Fish extends ModelInstance {

    // The tank, the area where AquariumScreen.doneLoading places fish.
    private static final float MIN_X = -6f;
    private static final float MAX_X = 6f;
    private static final float MIN_Y = -2.5f;
    private static final float MAX_Y = 2f;
    // Rolls a fish that swims leftwards onto its other side, so it is not upside down.
    private static final Quaternion ROLL_OVER = new Quaternion(Vector3.X, 180f);

    public AnimationController animationController;

    //data of this fish kind
    private MyFishData fishData;
    //position; its z (depth) comes from the transform doneLoading set
    private final Vector3 position = new Vector3();
    //scale, from the transform doneLoading set
    private final Vector3 scale = new Vector3();
    private final Quaternion rotation = new Quaternion();
    //direction of swimming in degrees, 0 is along +x and 90 is up
    private float heading = MathUtils.randomBoolean() ? 0f : 180f;
    //speed along the heading in units per second
    private float speed;
    //turning speed in degrees per second, negative turns clockwise
    private float turnSpeed;
    //seconds left of the current movement
    private float movementTime;
    //true while a U-turn is under way
    private boolean uTurn;
    //false until the first update has read position and scale from the transform
    private boolean started;

    public Fish(Model model, MyFishData fishData) {
        super(model);
        this.fishData = fishData;
    }

    /**
     * Moves the fish by the frame's delta time and sets its transform from position, rotation and
     * scale with Matrix4.set, which is pure Java.
     */
    public void update() {
        float delta = Gdx.graphics.getDeltaTime();
        if (!started) {
            transform.getTranslation(position);
            transform.getScale(scale);
            started = true;
        }
        movementTime -= delta;
        if (movementTime <= 0) {
            chooseMovement();
        }
        heading = (heading + turnSpeed * delta) % 360f;
        float dirX = MathUtils.cosDeg(heading);
        float dirY = MathUtils.sinDeg(heading);
        position.x = MathUtils.clamp(position.x + dirX * speed * delta, MIN_X, MAX_X);
        position.y = MathUtils.clamp(position.y + dirY * speed * delta, MIN_Y, MAX_Y);

        // At a side wall a fish that still swims outwards turns round. At the bottom or the top
        // its heading and turning are mirrored, so a turn under way goes on the other way up.
        if (!uTurn && (position.x <= MIN_X && dirX < 0 || position.x >= MAX_X && dirX > 0)) {
            startUTurn();
        }
        if (position.y <= MIN_Y && dirY < 0 || position.y >= MAX_Y && dirY > 0) {
            heading = -heading;
            turnSpeed = -turnSpeed;
        }

        rotation.set(Vector3.Z, heading);
        if (MathUtils.cosDeg(heading) < 0) {
            rotation.mul(ROLL_OVER);
        }
        transform.set(position, rotation, scale);

        if (animationController != null && animationController.current != null) {
            animationController.current.speed = speed * AquariumScreen.FISH_SPEED_TO_ANIMATION_RATIO;
        }
    }

    private void chooseMovement() {
        uTurn = false;
        speed = MathUtils.random(fishData.getMinMovementSpeed(), fishData.getMaxMovementSpeed());
        float angleRatio = fishData.getAngleMovementRatio();
        float uTurnRatio = fishData.getuTurnMovementRatio();
        float choice = MathUtils.random(fishData.getLinearMovementRatio() + angleRatio + uTurnRatio);
        if (choice < angleRatio) {
            turnSpeed = MathUtils.random(fishData.getMinAngleSpeed(), fishData.getMaxAngleSpeed());
            if (MathUtils.randomBoolean()) {
                turnSpeed = -turnSpeed;
            }
            movementTime = MathUtils.random(1f, 3f);
        } else if (choice < angleRatio + uTurnRatio) {
            startUTurn();
        } else {
            turnSpeed = 0;
            movementTime = MathUtils.random(1f, 4f);
        }
    }

    /**
     * Turns half a circle, towards the middle of the tank's height.
     */
    private void startUTurn() {
        float uTurnSpeed = Math.max(1f, MathUtils.random(fishData.getMinUTurnSpeed(), fishData.getMaxUTurnSpeed()));
        boolean clockwise = (MathUtils.cosDeg(heading) > 0) == (position.y > (MIN_Y + MAX_Y) / 2);
        turnSpeed = clockwise ? -uTurnSpeed : uTurnSpeed;
        movementTime = 180f / uTurnSpeed;
        uTurn = true;
    }
}
