/*
 * Groups attribute resource ids generated in R into public static arrays, each collecting a few
 * related ids under one name. The position of each id within its array is fixed by the order
 * written here.
 */
package mobi.zalvabex.magiclocker;

public final class ResourceIds {
	/**
	 * public static final fixes only the array reference, so any code can still reassign the
	 * elements.
	 */
	public static final int[] wallpaperPathAttrs = {
			R.attr.wallpaperPath
	};
	
	public static final int[] lockPwdTypeAttrs = {
			R.attr.lockPwdType
	};
	
	public static final int[] switchAttrs = {
			R.attr.alphaOn,
			R.attr.alphaOff,
			R.attr.wallpaperPathOn,
			R.attr.wallpaperPathOff
	};
	
	public static final int[] emulateAttrs = {
			R.attr.emulateData,
			R.attr.emulateCount
	};
	
	public static final int[] precisionAttrs = {
			R.attr.precision,
			R.attr.direction,
			R.attr.valueOn,
			R.attr.valueOff,
			R.attr.textOn
	};
	
	public static final int[] offsetAttrs = {
			R.attr.dx,
			R.attr.dy,
			R.attr.textOff
	};
	
	public static final int[] fpsAttrs = {
			R.attr.fps,
			R.attr.widthRange,
			R.attr.heightRange
	};
}
