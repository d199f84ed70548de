/*
 * Holds an immutable three-dimensional double vector. Every operation returns a new instance, and
 * length and distanceTo are built on dot and subtract.
 */
package com.belrenex.core;

/** An immutable position or direction in the world. */
public record Vector3(double x, double y, double z) {

    public static final Vector3 ZERO = new Vector3(0, 0, 0);

    public Vector3 add(Vector3 o) {
        return new Vector3(x + o.x, y + o.y, z + o.z);
    }

    public Vector3 subtract(Vector3 o) {
        return new Vector3(x - o.x, y - o.y, z - o.z);
    }

    public Vector3 scale(double f) {
        return new Vector3(x * f, y * f, z * f);
    }

    public double dot(Vector3 o) {
        return x * o.x + y * o.y + z * o.z;
    }

    public Vector3 cross(Vector3 o) {
        // Right-handed cross product; for example (1,0,0) crossed with (0,1,0) gives (0,0,1).
        return new Vector3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }

    public double length() {
        return Math.sqrt(dot(this));
    }

    /** The unit vector in this direction; the zero vector stays zero. */
    public Vector3 normalize() {
        double l = length();
        // Returning ZERO for zero length avoids 1/0, which would turn every component into NaN.
        return l == 0 ? ZERO : scale(1 / l);
    }

    public double distanceTo(Vector3 o) {
        return subtract(o).length();
    }
}
