/*
 * An empty class with no fields or methods, holding no state.
 */
package com.jalsario.fishes.application;

public class FishPack {
}
