package mobi.zalvabex.magiclocker.e;

import android.graphics.Point;

public final class PointGeometry {
    /**
     * Euclidean distance; for (0,0) and (3,4) it returns 5.
     */
    public static float distance(Point point, Point point2) {
        float dx = Math.abs(point.x - point2.x);
        float dy = Math.abs(point.y - point2.y);
        return (float) Math.pow((dx * dx) + (dy * dy), 0.5d);
    }

    private static float dot(Point point, Point point2) {
        // Coordinates are ints, so the products are computed in int before the result is widened
        // to float.
        return (point.x * point2.x) + (point.y * point2.y);
    }

    private static Point subtract(Point point, Point point2) {
        Point point3 = new Point();
        point3.x = point.x - point2.x;
        point3.y = point.y - point2.y;
        return point3;
    }

    private static Point scale(Point point, float f) {
        Point point2 = new Point();
        // The cast truncates toward zero, so 2.5 becomes 2 and -2.5 becomes -2.
        point2.x = (int) (((float) point.x) * f);
        point2.y = (int) (((float) point.y) * f);
        return point2;
    }

    // Projection of c onto the line through a and b.
    public static Point interpolatePoint(Point a, Point b, Point c) {
        // alpha and beta always add up to 1, and result = alpha*a + beta*b. If a equals b the
        // denominator is 0 and the float division yields NaN or infinity.
        Point ab = subtract(b, a);
        float denominator = dot(ab, ab);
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
