package mobi.zalvabex.magiclocker.element;

/**
 * The six values of a 3D transform: rotation in degrees about x, y and z, then the camera
 * translation (depth) along x, y and z. ImageNode applies it, and Rotate3DAnimation returns one.
 */
public class Transform3D {
	public int xDegree;
	public int yDegree;
	public int zDegree;
	public int xDepth;
	public int yDepth;
	public int zDepth;

	public final void set(int xDegree, int yDegree, int zDegree, int xDepth, int yDepth, int zDepth) {
		this.xDegree = xDegree;
		this.yDegree = yDegree;
		this.zDegree = zDegree;
		this.xDepth = xDepth;
		this.yDepth = yDepth;
		this.zDepth = zDepth;
	}
}
