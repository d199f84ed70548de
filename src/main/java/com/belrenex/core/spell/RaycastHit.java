package com.belrenex.core.spell;

import com.belrenex.core.Vector3;

/** Result of a raycast: the struck block and the face normal. */
public record RaycastHit(Vector3 block, Vector3 normal) {}
