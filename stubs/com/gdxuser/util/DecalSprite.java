// Stand-in for the gdxuser DecalSprite helper, which is not served by any registry: AquariumScreen
// only names it as the element type of two lists, so it is an empty type.
package com.gdxuser.util;

public class DecalSprite {
}
