/*
 * Java front for a native simulation of boids. The library loads when the class initializes, init
 * creates the native state and keeps its handle, and every other public method passes that handle
 * plus its own arguments to the matching static native call. Until init runs, the handle is 0, so
 * init must be called before anything else. No state lives on the Java side besides the handle.
 */
package com.jalsario.fishes.jni;

public class NativeFishInterface {
    static {
        System.loadLibrary("Aquarium_v2");
    }

    /**
     * Opaque value from nativeNewState; this class never reads it or changes it after init.
     */
    private long stateHandle;

    static native long nativeNewState();

    static native void nativeInitRoom(long handle, float rmMinX, float rmMinY, float rmMinZ, float rmMaxX, float rmMaxY, float rmMaxZ);

    static native void nativeInitCamera(long handle, float cameraPosX, float cameraPosY, float cameraPosZ, float cameraDirX, float cameraDirY, float cameraDirZ, float cameraUpX, float cameraUpY, float cameraUpZ, float screenDimX, float screenDimY, float cameraFOVY, float cameraNearPlane, float cameraFarPlane);

    static native void nativeUpdateCameraPositionX(long handle, float newCameraPosX);

    static native void nativeHandleTap(long handle, float cameraPosX, float screenPosX, float screenPosY, boolean lureFishes);

    static native int nativeAddBoid(long handle, float boidMass, float boidForceMagMax, float boidVelocityMagMax, float boidPosX, float boidPosY, float boidPosZ, float uniformScale, float radius);

    static native void nativeDoneInit(long handle);

    static native void nativeUpdate(long handle, float[][] boidPositions, float lastFrameSeconds);

    public void init() {
        stateHandle = nativeNewState();
    }

    public void initRoom(float rmMinX, float rmMinY, float rmMinZ, float rmMaxX, float rmMaxY, float rmMaxZ) {
        nativeInitRoom(stateHandle, rmMinX, rmMinY, rmMinZ, rmMaxX, rmMaxY, rmMaxZ);
    }

    /**
     * Four arguments change names on the way through: xAspectRatio and yAspectRatio become
     * screenDimX and screenDimY, fudgeBoundary becomes cameraNearPlane, and frustumDistanceLimit
     * becomes cameraFarPlane.
     */
    public void initCamera(float cameraPosX, float cameraPosY, float cameraPosZ, float cameraDirX, float cameraDirY, float cameraDirZ, float cameraUpX, float cameraUpY, float cameraUpZ, float xAspectRatio, float yAspectRatio, float yFOVDegrees, float fudgeBoundary, float frustumDistanceLimit) {
        nativeInitCamera(stateHandle, cameraPosX, cameraPosY, cameraPosZ, cameraDirX, cameraDirY, cameraDirZ, cameraUpX, cameraUpY, cameraUpZ, xAspectRatio, yAspectRatio, yFOVDegrees, fudgeBoundary, frustumDistanceLimit);
    }

    // Taps are ignored.
    public void handleTap(float cameraPosX, float screenPosX, float screenPosY, boolean lureFishes) {
    }

    public void updateCameraPositionX(float newCameraPosX) {
        nativeUpdateCameraPositionX(stateHandle, newCameraPosX);
    }

    /**
     * Returns the int the native side gives for the new boid, unchanged.
     */
    public int addBoid(float boidMass, float boidForceMagMax, float boidVelocityMagMax, float boidPosX, float boidPosY, float boidPosZ, float uniformScale, float radius) {
        return nativeAddBoid(stateHandle, boidMass, boidForceMagMax, boidVelocityMagMax, boidPosX, boidPosY, boidPosZ, uniformScale, radius);
    }

    public void doneInit() {
        nativeDoneInit(stateHandle);
    }

    /**
     * Hands the caller's array and the elapsed frame time straight to native code; no sizes are
     * checked here.
     */
    public void update(float[][] boidPositions, float lastFrameSeconds) {
        nativeUpdate(stateHandle, boidPositions, lastFrameSeconds);
    }
}
