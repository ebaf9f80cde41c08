/*
 * Draws one bitmap with position, size, 2D rotation, a 3D camera transform and alpha, optionally
 * masked by a BlendLayer child. parseAttributes stores the raw IntValue expressions, start scans
 * the children once and keeps one of each animation kind plus a blend layer, and update turns src
 * into a bitmap from a shortcut icon, a setting image, album art or the theme. draw resolves every
 * value each frame, lets animations override them and builds one Matrix per bitmap, to which
 * applyTransform adds the camera rotation. Paint alpha is restored before draw returns.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.element.Transform3D;
import mobi.zalvabex.magiclocker.element.frame.AlphaAnimation;
import mobi.zalvabex.magiclocker.element.frame.PositionAnimation;
import mobi.zalvabex.magiclocker.element.frame.PositionFrame;
import mobi.zalvabex.magiclocker.element.frame.Rotate3DAnimation;
import mobi.zalvabex.magiclocker.element.frame.Rotate3DFrame;
import mobi.zalvabex.magiclocker.element.frame.RotationAnimation;
import mobi.zalvabex.magiclocker.element.frame.ScaleAnimation;
import mobi.zalvabex.magiclocker.element.frame.ValueAnimation;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class ImageNode extends Element2 {

    /**
     * 2D rotation in degrees; turned about (centerX, centerY) on the unmasked path and about the
     * bitmap's top-left on the masked path.
     */
    protected IntValue angle;
    /**
     * Per-axis camera rotation in degrees, copied into transform3D each frame; a zero axis is
     * skipped in applyTransform.
     */
    protected IntValue xDegree;
    protected IntValue yDegree;
    protected IntValue zDegree;
    /**
     * Camera translation per axis, applied before the rotations in applyTransform.
     */
    private IntValue xDepth;
    private IntValue yDepth;
    private IntValue zDepth;
    private Bitmap bitmap;
    /**
     * Formatted src from the last update; a key containing music_album_art makes draw refetch the
     * album art every frame.
     */
    private String imageKey;

    /**
     * Rotation pivot in unscaled bitmap coordinates; used only when both are set and no blend
     * layer is drawn.
     */
    protected IntValue centerX;
    protected IntValue centerY;

    private AlphaAnimation alphaAnimator;
    private PositionAnimation positionAnimator;
    private ScaleAnimation sizeAnimator;
    private BlendLayer blendLayer;
    private ValueAnimation bitmapAnimator;
    private RotationAnimation angleAnimator;
    private Rotate3DAnimation transform3DAnimator;
    /**
     * Reused each frame to place the mask bitmap, while drawMatrix places the element's own
     * bitmap.
     */
    private Matrix translateMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    /**
     * Key seen by the previous update; the theme and asset lookup runs only when the formatted key
     * differs from it.
     */
    private String lastImageKey = "";

    /**
     * Scratch point the blend layer writes its mask offset into each frame.
     */
    private Point offset = new Point();
    private static final PorterDuffXfermode DST_IN_XFERMODE = new PorterDuffXfermode(
            PorterDuff.Mode.DST_IN);
    private static final PorterDuffXfermode DST_OUT_XFERMODE = new PorterDuffXfermode(
            PorterDuff.Mode.DST_OUT);
    private static final PorterDuffXfermode SCREEN_XFERMODE = new PorterDuffXfermode(
            PorterDuff.Mode.SCREEN);
    /**
     * Camera and rotationMatrix are reused by applyTransform; transform3D holds this frame's
     * degrees and depths.
     */
    private Camera camera = new Camera();
    private Matrix rotationMatrix = new Matrix();
    private Transform3D transform3D = new Transform3D();
    /**
     * True when align formats to center in any case; draw then moves left and top back by half the
     * scaled size, e.g. a 100x40 bitmap at scale 1 placed at (200, 300) is drawn from (150, 280).
     */
    private Boolean centered = false;

    @Override
    public final void draw(long elapsedMillis, Canvas canvas, Paint paint) {
        // If not visible, immediately return.
        if (!isVisible()) {
            return;
        }
        // Zeroed first so degrees and depths from the previous frame never carry over when
        // attributes or the 3D animator are absent.
        transform3D.set(0, 0, 0, 0, 0, 0);
        //计算图片透明度
        int alpha = 255;
        // The cutoff applies only when an alpha attribute exists; at 0 or below nothing is drawn
        // and release is called on each animation child present.
        if (this.alpha != null) {
            alpha = this.alpha.resolve();
            if (alpha <= 0) {
                // 如果透明度小于等于0，则不需要绘制
                if (alphaAnimator != null) {
                    alphaAnimator.release();
                }
                if (positionAnimator != null) {
                    positionAnimator.release();
                }
                if (sizeAnimator != null) {
                    sizeAnimator.release();
                }
                if (bitmapAnimator != null) {
                    bitmapAnimator.release();
                }
                if (angleAnimator != null) {
                    angleAnimator.release();
                }
                if (transform3DAnimator != null) {
                    transform3DAnimator.release();
                }
                return;
            }
        }
        // An alpha animation replaces the resolved alpha entirely, whatever the attribute gave.
        if (alphaAnimator != null) {
            alpha = (Integer) alphaAnimator.interpolate(elapsedMillis, 255);
        }
        float left = this.left.resolve();
        float top = this.top.resolve();
        // Album art is fetched here on every frame as well as in update, so the drawn art follows
        // the music controller between updates.
        if (imageKey != null && imageKey.contains("music_album_art")) {
            bitmap = MagicLockerApplication.getInstance().musicController.getAlbumArt();
        }
        // Local copy so a bitmap animation can swap the frame without replacing the field loaded
        // by update.
        Bitmap bitmap = this.bitmap;
        if (bitmapAnimator != null) {
            bitmap = (Bitmap) bitmapAnimator.interpolate(elapsedMillis, this.bitmap);
        }
        if (xDegree != null) {
            transform3D.xDegree = xDegree.resolve();
        }
        if (yDegree != null) {
            transform3D.yDegree = yDegree.resolve();
        }
        if (zDegree != null) {
            transform3D.zDegree = zDegree.resolve();
        }

        if (xDepth != null) {
            transform3D.xDepth = xDepth.resolve();
        }
        if (yDepth != null) {
            transform3D.yDepth = yDepth.resolve();
        }
        if (zDepth != null) {
            transform3D.zDepth = zDepth.resolve();
        }

        if (transform3DAnimator != null) {
            // When a 3D animator exists, its result replaces the degrees and depths resolved
            // above. The animation reuses its result object, so the values are copied.
            Transform3D animated = (Transform3D) transform3DAnimator.interpolate(elapsedMillis, Rotate3DFrame.DEFAULT_VALUES);
            transform3D.set(animated.xDegree, animated.yDegree, animated.zDegree, animated.xDepth, animated.yDepth, animated.zDepth);
        }

        // Scale is the target size over the bitmap's own size; e.g. a 200-pixel-wide bitmap with
        // width 100 gives scaleX 0.5. A size animation overrides both axes. With no bitmap the
        // scales stay 1 and neither drawing branch below runs.
        float scaleX, scaleY;
        if (bitmap != null) {
            Point base = new Point(bitmap.getWidth(), bitmap.getHeight());
            if (width != null) {
                scaleX = ((float) width.resolve()) / base.x;
            } else {
                scaleX = 1;
            }
            if (height != null) {
                scaleY = ((float) height.resolve()) / base.y;
            } else {
                scaleY = 1;
            }
            if (sizeAnimator != null) {
                Point size = (Point) sizeAnimator.interpolate(elapsedMillis, base);
                scaleX = ((float) size.x) / base.x;
                scaleY = ((float) size.y) / base.y;
            }
            // Uses the scaled size, so the centre stays on the placed point when width, height or
            // the size animation change.
            if (centered) {
                top -= bitmap.getHeight() * scaleY / 2f;
                left -= bitmap.getWidth() * scaleX / 2f;
            }
        } else {
            scaleX = 1;
            scaleY = 1;
        }


        // The position animation adds to the resolved and possibly centred position rather than
        // replacing it.
        if (positionAnimator != null) {
            Point offset = (Point) positionAnimator.interpolate(elapsedMillis, PositionFrame.ZERO);
            left += offset.x;
            top += offset.y;
        }
        int angle = 0;
        if (this.angle != null) {
            angle = this.angle.resolve();
        }
        // The rotation animation receives the resolved angle and its result replaces it.
        if (angleAnimator != null) {
            angle = (Integer) angleAnimator.interpolate(elapsedMillis, angle);
        }

        Matrix matrix = this.drawMatrix;
        // Masked path, needing both bitmaps: element and mask are drawn into an offscreen layer
        // bounded by the bitmap's width and height at (left, top), so the xfermode combines only
        // with this element's pixels, not with what is already on the canvas.
        if (blendLayer != null && blendLayer.bitmap != null && bitmap != null) {
            final int count = canvas.saveLayer(left, top, left + bitmap.getWidth(), top
                    + bitmap.getHeight(), null, Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // Pre-calls apply in reverse, so the bitmap is rotated about its top-left, then
            // scaled, then moved to (left, top).
            matrix.setTranslate(left, top);
            matrix.preScale(
                    scaleX,
                    scaleY);
            matrix.preRotate(angle);
            int savedAlpha = paint.getAlpha();
            paint.setAlpha(alpha);
            applyTransform(matrix, bitmap);
            canvas.drawBitmap(bitmap, matrix, paint);
            // DST_IN keeps the element only where the mask is opaque, DST_OUT only where it is
            // transparent, and SCREEN lightens instead of masking; any other mode name keeps
            // DST_IN. The mask is drawn with the same paint, so the element's alpha also scales
            // the mask.
            paint.setStyle(Paint.Style.FILL);
            paint.setXfermode(DST_IN_XFERMODE);
            if (blendLayer.modeName != null) {
                // the layer's mode replaces the default DST_IN masking
                if (blendLayer.modeName.equalsIgnoreCase("DST_OUT")) {
                    paint.setXfermode(null);
                    paint.setXfermode(DST_OUT_XFERMODE);
                } else if (blendLayer.modeName.equalsIgnoreCase("SCREEN")) {
                    paint.setXfermode(null);
                    paint.setXfermode(SCREEN_XFERMODE);
                }
            }
            // The mask sits relative to this element's final left and top unless alignName is
            // absolute; e.g. element at (50, 80) with offset (10, 0) puts the mask at (60, 80), or
            // at (10, 0) when absolute.
            blendLayer.computeOffset(elapsedMillis, offset);
            float maskLeft = left + offset.x;
            float maskTop = top + offset.y;
            if (blendLayer.alignName != null
                    && blendLayer.alignName.equalsIgnoreCase("absolute")) {
                maskLeft = offset.x;
                maskTop = offset.y;
            }
            int maskAngle = 0;
            if (blendLayer.angle != null) {
                maskAngle = blendLayer.angle.resolve();
            }

            // The mask pivot is used only when both centerX and centerY are set; otherwise the
            // mask rotates about its own top-left.
            int maskCenterX = 0;
            int maskCenterY = 0;
            if (blendLayer.centerX != null && blendLayer.centerY != null) {
                maskCenterX = blendLayer.getCenterX().resolve();
                maskCenterY = blendLayer.getCenterY().resolve();
            }

            matrix = this.translateMatrix;
            matrix.setTranslate(maskLeft, maskTop);
            matrix.preRotate(maskAngle, maskCenterX, maskCenterY);
            // The element's 3D transform is applied to the mask too, pivoting on the mask bitmap's
            // own centre.
            applyTransform(matrix, blendLayer.bitmap);
            canvas.drawBitmap(blendLayer.bitmap, matrix, paint);
            // Paint state is put back before the layer is merged so later elements drawing with
            // the same paint are unaffected.
            paint.setXfermode(null);
            paint.setAlpha(savedAlpha);
            canvas.restoreToCount(count);
        } else if (bitmap != null) {
            // Unmasked path: rotate about (centerX, centerY) in bitmap coordinates, scale, then
            // move to (left, top), with the 3D transform applied first of all.
            canvas.save();
            matrix.setTranslate(left, top);
            matrix.preScale(scaleX, scaleY);
            int centerX = 0;
            int centerY = 0;
            if (this.centerX != null && this.centerY != null) {
                centerX = this.centerX.resolve();
                centerY = this.centerY.resolve();
            }
            int savedAlpha = paint.getAlpha();
            paint.setAlpha(alpha);
            paint.setAntiAlias(true);
            matrix.preRotate(angle, centerX, centerY);
            applyTransform(matrix, bitmap);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
            paint.setAlpha(savedAlpha);
        }
    }

    /**
     * Adds the camera transform to matrix only when some degree or depth is non-zero; otherwise
     * matrix is untouched. The camera result is shifted to pivot on the bitmap centre using
     * integer halves, e.g. a 101x60 bitmap turns about (50, 30), and setConcat pre-applies it so
     * it acts on the bitmap before the element's translate, scale and rotation.
     */
    private void applyTransform(Matrix matrix, Bitmap bitmap) {
        if (transform3D != null
                && (transform3D.xDegree != 0
                || transform3D.yDegree != 0
                || transform3D.zDegree != 0
                || transform3D.zDepth != 0
                || transform3D.xDepth != 0
                || transform3D.yDepth != 0)) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // save and restore keep each call's rotations from accumulating on the shared Camera.
            camera.save();
            if (transform3D.zDepth != 0 || transform3D.xDepth != 0
                    || transform3D.yDepth != 0) {
                camera.translate(transform3D.xDepth, transform3D.yDepth,
                        transform3D.zDepth);
            }

            if (transform3D.xDegree != 0) {
                camera.rotateX(transform3D.xDegree);
            }
            if (transform3D.yDegree != 0) {
                camera.rotateY(transform3D.yDegree);
            }

            if (transform3D.zDegree != 0) {
                camera.rotateZ(transform3D.zDegree);
            }

            camera.getMatrix(rotationMatrix);

            rotationMatrix.preTranslate(-(w / 2), -(h / 2));
            rotationMatrix.postTranslate(w / 2, h / 2);
            camera.restore();
            matrix.setConcat(matrix, rotationMatrix);
        }
    }

    @Override
    public final void parseAttributes(Attributes attributes)
            throws IllegalAttributeException {
        // Each transform attribute is optional and stays null when absent, which draw reads as
        // zero, or as no pivot for centerX and centerY.
        super.parseAttributes(attributes);
        String temp = attributes.getValue("centerX");
        if (temp != null) {
            centerX = IntValue.parse(temp);
        }

        temp = attributes.getValue("centerY");
        if (temp != null) {
            centerY = IntValue.parse(temp);
        }

        temp = attributes.getValue("angle");
        if (temp != null) {
            angle = IntValue.parse(temp);
        }

        temp = attributes.getValue("xDegree");
        if (temp != null) {
            xDegree = IntValue.parse(temp);
        }

        temp = attributes.getValue("yDegree");
        if (temp != null) {
            yDegree = IntValue.parse(temp);
        }

        temp = attributes.getValue("zDegree");
        if (temp != null) {
            zDegree = IntValue.parse(temp);
        }

        temp = attributes.getValue("xDepth");
        if (temp != null) {
            xDepth = IntValue.parse(temp);
        }
        temp = attributes.getValue("yDepth");
        if (temp != null) {
            yDepth = IntValue.parse(temp);
        }
        temp = attributes.getValue("zDepth");
        if (temp != null) {
            zDepth = IntValue.parse(temp);
        }
        // align is formatted once here, so centering is decided at parse time and this only ever
        // sets it to true.
        if (align != null && align.format().equalsIgnoreCase("center")) {
            centered = true;
        }
    }

    @Override
    public final void start() throws ManifestFormatException {
        // Children of other types are ignored, and a later child of a kind already found replaces
        // the earlier one.
        super.start();
        // pick up the child animations and the blend layer
        List children = this.children;
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element2 element = ElementRegistry.get(((Integer) children.get(i)).intValue());
            if (element instanceof AlphaAnimation) {
                alphaAnimator = (AlphaAnimation) element;
            } else if (element instanceof PositionAnimation) {
                positionAnimator = (PositionAnimation) element;
            } else if (element instanceof ScaleAnimation) {
                sizeAnimator = (ScaleAnimation) element;
            } else if (element instanceof ValueAnimation) {
                bitmapAnimator = (ValueAnimation) element;
            } else if (element instanceof RotationAnimation) {
                angleAnimator = (RotationAnimation) element;
            } else if (element instanceof Rotate3DAnimation) {
                transform3DAnimator = (Rotate3DAnimation) element;
            } else if (element instanceof BlendLayer) {
                blendLayer = (BlendLayer) element;
            }
        }
    }

    @Override
    public final void clear() {
        // drawMatrix and translateMatrix become null here and draw uses them, so draw must not run
        // after clear.
        super.clear();
        bitmap = null;
        centerX = null;
        centerY = null;

        alphaAnimator = null;
        positionAnimator = null;
        sizeAnimator = null;
        blendLayer = null;

        bitmapAnimator = null;
        angleAnimator = null;
        transform3DAnimator = null;
        translateMatrix = null;
        drawMatrix = null;
    }

    @Override
    public final void update() {
        super.update();
        // resolve the image source and load its bitmap
        if (src != null) {
            imageKey = src.format();

            if (imageKey.startsWith("shortcut.")) {
                bitmap = MagicLockerApplication.getInstance().appConfig.getIcon(DataCenter
                        .toShortcutName(imageKey));

            } else if(imageKey.startsWith("setting.")) {
                bitmap = ThemeSettingsManager.getCachedImage(DataCenter.toSettingName(imageKey));

            } else if (imageKey.contains("music_album_art")) {
                bitmap = MagicLockerApplication.getInstance().musicController.getAlbumArt();

            } else {
                // Only the theme lookup is skipped for an unchanged key; the other sources are
                // fetched on every update.
                if (!lastImageKey.equals(imageKey)) {
                    // fall back to the default bitmap if the theme has none
                    bitmap = MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(imageKey, index);
                    if (bitmap == null) {
                        bitmap = MagicLockerApplication.getInstance().getThemeManager()
                                .getAssetBitmap(imageKey);
                    }
                }
            }
            lastImageKey = imageKey;
        }
    }
}
