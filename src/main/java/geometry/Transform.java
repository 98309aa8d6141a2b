package geometry;

/** The six values a mesh is placed with, kept as given. */
public final class Transform {
    public final float[] values;

    public Transform(float a, float b, float c, float d, float e, float f) {
        // Copies the six values into a new array. The array is public and its items can still
        // change.
        values = new float[]{a, b, c, d, e, f};
    }
}
