/*
 * Inverts a 3x3 matrix by the adjugate: the determinant comes from cofactor expansion along the
 * first row, then each transposed cofactor is scaled by 1/det. Values are copied in and out, so no
 * caller can change an instance's array.
 */
package matrix;

/**
 * A 3x3 matrix held as 9 row-major values, the layout of android.graphics.Matrix.getValues.
 */
public class Matrix3x3 {
    private final float[] v;

    public Matrix3x3(float[] values) {
        v = values.clone();
    }

    public Matrix3x3 inverse() {
        float a = v[0], b = v[1], c = v[2];
        float d = v[3], e = v[4], f = v[5];
        float g = v[6], h = v[7], i = v[8];
        float det = a * (e * i - f * h) - b * (d * i - f * g) + c * (d * h - e * g);
        // A singular matrix gives det 0, so s is infinite and the entries come out infinite or NaN
        // with no exception; the identity gives det 1 and returns itself.
        float s = 1f / det;
        return new Matrix3x3(new float[]{
                (e * i - f * h) * s, (c * h - b * i) * s, (b * f - c * e) * s,
                (f * g - d * i) * s, (a * i - c * g) * s, (c * d - a * f) * s,
                (d * h - e * g) * s, (b * g - a * h) * s, (a * e - b * d) * s});
    }

    public float[] toArray() {
        return v.clone();
    }
}
