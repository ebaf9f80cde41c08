/*
 * Plane geometry on android.graphics.Point: the Euclidean distance between two points, and the
 * foot of the perpendicular from a point onto a line. The perpendicular is built from private
 * vector helpers for difference, dot product and scaling, and all of them work on integer
 * coordinates.
 */
package mobi.zalvabex.magiclocker.e;

import android.graphics.Point;

public final class PointGeometry {
    public static float distance(Point a, Point b) {
        float dx = Math.abs(a.x - b.x);
        float dy = Math.abs(a.y - b.y);
        return (float) Math.pow((dx * dx) + (dy * dy), 0.5d);
    }

    private static float dot(Point a, Point b) {
        return (a.x * b.x) + (a.y * b.y);
    }

    private static Point subtract(Point a, Point b) {
        Point difference = new Point();
        difference.x = a.x - b.x;
        difference.y = a.y - b.y;
        return difference;
    }

    private static Point scale(Point p, float factor) {
        Point scaled = new Point();
        scaled.x = (int) (((float) p.x) * factor);
        scaled.y = (int) (((float) p.y) * factor);
        return scaled;
    }

    // Projection of c onto the line through a and b.
    public static Point interpolatePoint(Point a, Point b, Point c) {
        Point ab = subtract(b, a);
        float denominator = dot(ab, ab);
        // alpha and beta weight a and b, and the result is alpha·a + beta·b, with each scaled
        // coordinate truncated to an int. For a=(0,0), b=(10,0), c=(3,5) the denominator is 100,
        // alpha = 70/100 = 0.7 and beta = 30/100 = 0.3, which gives (0,0) + (3,0) = (3,0).
        float alpha = dot(subtract(c, b), subtract(a, b)) / denominator;
        float beta = dot(subtract(c, a), subtract(b, a)) / denominator;
        Point p1 = scale(a, alpha);
        Point p2 = scale(b, beta);
        Point result = new Point();
        result.x = p1.x + p2.x;
        result.y = p1.y + p2.y;
        return result;
    }
}
