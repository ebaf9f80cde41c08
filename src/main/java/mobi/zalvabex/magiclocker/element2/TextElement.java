/*
 * Draws one line of text from a FormattedText, with an optional shortcut-label lookup, a length
 * cap, alpha, alignment, offset and rotation animations, a paint effect, a scrolling gradient for
 * "flow_light", and marquee scrolling. parseAttributes creates the Paint and reads the attributes,
 * so it must run before update() or draw(). start() binds the animation children. update() sets
 * typeface or size, line height, effect, shader and color on the paint. draw() computes the
 * frame's text, alpha, origin and angle into fields, and then drawText() uses displayText and
 * originX/originY to paint it, clipped and scrolled when the marquee is on.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;

import java.util.List;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.element.ColorValue;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.element.frame.AlphaAnimation;
import mobi.zalvabex.magiclocker.element.frame.PositionAnimation;
import mobi.zalvabex.magiclocker.element.frame.RotationAnimation;
import mobi.zalvabex.magiclocker.manager.SettingRegistry;
import mobi.zalvabex.magiclocker.manager.TypefaceEntry;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class TextElement extends Element2 {
  private IntValue maxLength;
  protected IntValue angle;
  protected IntValue centerX;
  protected IntValue centerY;
  protected ColorValue color;
  private Paint paint;
  protected FormattedText text;
  private FormattedText effectName;
  private FormattedText fontName;
  private AlphaAnimation alphaAnimation;
  private RotationAnimation rotationAnimation;
  private PositionAnimation moveAnimation;
  private EffectElement effect;
  private int currentAlpha = 0;
  private Integer originX = 0;
  private Integer originY = 0;
  /**
   * Distance from top down to the text baseline; it stays at 29 until update() measures the font,
   * and it becomes 0 when a font is set and MagicLockerApplication.noLineOffset is on.
   */
  private float lineHeight = 29;

  private Point offset = new Point();
  private String lastEffectName = "";
  private IntValue marqueeSpeed;
  /**
   * Horizontal shift of the marquee text from originX; it starts at half the width and decreases
   * each drawn frame.
   */
  private int marqueeOffset = 0;
  private boolean marqueeForced = false;

  @Override
  public final void draw(long currentTime, Canvas canvas, Paint defaultPaint) {
    if (!isVisible()) {
      return;
    }
    // Text starting with "shortcut." is replaced by that shortcut slot's label and is never cut
    // by maxLength.
    String tempText = text.format();
    String shownText;
    if (tempText.startsWith("shortcut.")) {
      shownText =
          MagicLockerApplication.getInstance().appConfig.getLabel(DataCenter
              .toShortcutName(tempText));
    } else {
      shownText = tempText;
      if (maxLength != null) {
        int count = maxLength.resolve();
        if (shownText.length() > count) {
          // maxLength 3 cuts "Saturday" to "Sat"; a shortcut label skips this cap.
          shownText = shownText.substring(0, count);
        }
      }
    }

    // Kept in a field because drawText() reads it instead of taking a parameter.
    displayText = shownText;

    if (alpha != null) {
      currentAlpha = alpha.resolve();
      if (currentAlpha <= 0) {
        return;
      }
      paint.setAlpha(currentAlpha);
    } else {
      paint.setAlpha(255);
    }

    // Without align, the paint keeps its last alignment, which marquee drawing may have set to
    // LEFT.
    if (align != null) {
      if (align.format().equalsIgnoreCase("right")) {
        paint.setTextAlign(Paint.Align.RIGHT);
      } else if (align.format().equalsIgnoreCase("center")) {
        paint.setTextAlign(Paint.Align.CENTER);
      } else {
        paint.setTextAlign(Paint.Align.LEFT);
      }
    }

    // left and top are resolved without a null check, so both must be present.
    originX = left.resolve();
    originY = top.resolve();


    if (alphaAnimation != null) {
      // The animation replaces the attribute alpha, interpolating from 255, and a zero result
      // skips the frame.
      currentAlpha = (Integer) alphaAnimation.interpolate(currentTime, Integer.valueOf(255));
      if (currentAlpha <= 0) {
        return;
      }
      paint.setAlpha(currentAlpha);
    }

    if (moveAnimation != null) {
      offset.set(0, 0);
      Point point = (Point) moveAnimation.interpolate(currentTime, offset);
      originX += point.x;
      originY += point.y;
    }


    int currentAngle;
    if (angle != null) {
      currentAngle = angle.resolve();
    } else {
      currentAngle = 0;
    }

    if (rotationAnimation != null) {
      currentAngle = (Integer) rotationAnimation.interpolate(currentTime, Integer.valueOf(currentAngle));
    }


    if (effect != null) {
      // Mask filter and shader are cleared every frame, so a previous effect or gradient does not
      // stay on the shared paint.
      paint.setMaskFilter(null);
      paint.setShader(null);
      effect.applyEffect(paint);
    } else {
      paint.setMaskFilter(null);
      paint.setShader(null);
    }

    // the gradient is shifted a little on every frame so the light appears to flow
    if (shader != null) {
      // A 5 px shift per frame slides the 150 px mirrored gradient across the text.
      shaderOffset += 5;
      shaderMatrix.setTranslate(shaderOffset, 0);
      paint.setShader(shader);
      paint.getShader().setLocalMatrix(shaderMatrix);
    } else {
      shaderMatrix.setTranslate(0, 0);
    }


    float pivotX;
    float pivotY;
    pivotX = originX.intValue();
    // The default pivot is the baseline at the origin: top 100 with lineHeight 29 rotates about y
    // 129.
    pivotY = originY.intValue() + lineHeight;

    if (centerX != null && centerY != null) {
      pivotX = centerX.resolve();
      pivotY = centerY.resolve();
    }

    // An angle of 0 skips the canvas save and rotate.
    if (currentAngle == 0) {
      drawText(canvas);
    } else {
      canvas.save();
      canvas.rotate(currentAngle, pivotX, pivotY);
      drawText(canvas);
      canvas.restore();
    }
  }

  private void drawText(Canvas canvas) {
    if (marqueeSpeed != null) {
      String str = displayText;

      Rect rect = new Rect();
      // Bounds measure the drawn text's extent, which is compared with the element width to decide
      // whether to scroll.
      paint.getTextBounds(displayText, 0, str.length(), rect);
      int textWidth = rect.width();

      int parentWidth = width.resolve();


      // scroll the text inside the element bounds when it does not fit or scrolling is forced
      if (marqueeForced || textWidth > parentWidth) {
        paint.setTextAlign(Paint.Align.LEFT);
        if (align != null) {
          if (align.format().equalsIgnoreCase("center")) {
            // With center alignment, originX is the middle of the box, so it moves back by half
            // the width to its left edge (width 200 shifts it by 100). The next frame resolves
            // originX again.
            originX -= parentWidth / 2;
          }
        }

        // The layer spans the element box (width by lineHeight), which restoreToCount then closes.
        int save = canvas.saveLayer(originX, originY, originX + parentWidth, originY + lineHeight, null, 31);

        canvas.drawText(displayText, originX + marqueeOffset, originY + lineHeight, paint);
        marqueeOffset -= marqueeSpeed.resolve();

        canvas.restoreToCount(save);

        // With textWidth 300 and width 200, the offset falls from 200 until it passes -300 and
        // then restarts at 200; the second check wraps the other way for a negative speed.
        if (marqueeOffset < -textWidth) {
          marqueeOffset = parentWidth;
        }
        if (marqueeOffset > parentWidth) {
          marqueeOffset = -textWidth;
        }
        return;
      }
    }
    // Normal path: the text is drawn at the baseline, lineHeight below top.
    canvas.drawText(displayText, originX, originY + lineHeight, paint);
  }

  @Override
  public final void parseAttributes(Attributes attributes) throws IllegalAttributeException {
    super.parseAttributes(attributes);
    // A text attribute is required; without one, parsing fails.
    text = FormattedText.create(attributes.getValue("text"), attributes.getValue("args"));
    if (text == null) {
      throw new IllegalAttributeException("Text", "Cannot find any text parameter.");
    }

    // The Paint is created here, so update() and draw() depend on parseAttributes having run
    // first.
    paint = new Paint();

    String value;
    value = attributes.getValue("color");
    if (value != null) {
      color = ColorValue.parse(value);
    }

    value = attributes.getValue("effect");
    if (value != null) {
      effectName = FormattedText.create(value, null);
    }

    value = attributes.getValue("font");
    if (value != null) {
      fontName = FormattedText.create(value, null);
    }

    value = attributes.getValue("centerX");
    if (value != null) {
      centerX = IntValue.parse(value);
    }

    value = attributes.getValue("centerY");
    if (value != null) {
      centerY = IntValue.parse(value);
    }

    value = attributes.getValue("angle");
    if (value != null) {
      angle = IntValue.parse(value);
    }

    value = attributes.getValue("maxLength");
    if (value != null) {
      maxLength = IntValue.parse(value);
    }

    value = attributes.getValue("marqueeSpeed");
    if (value != null) {
      marqueeSpeed = IntValue.parse(value);
      // width comes from the base class parse and must exist, because marquee clipping and
      // wrapping use it.
      if (width == null) {
        throw new IllegalAttributeException(getClass().getName(),
            "Text with marqueeSpeed must have width attribute.");
      }
      marqueeOffset = width.resolve() / 2;
    }

    value = attributes.getValue("marqueeForce");
    if (value != null) {
      // Only a value resolving to exactly 1 forces scrolling; any other value leaves it to text
      // overflow.
      int i = IntValue.parse(value).resolve();
      if (i == 1) {
        marqueeForced = true;
      }
    }

  }

  @Override
  public final void start() throws ManifestFormatException {
    super.start();

    List<Integer> list = this.children;
    int count = list.size();
    // If several children share one animation kind, the last one wins.
    for (int i = 0; i < count; i++) {
      Element2 element = ElementRegistry.get(list.get(i));
      if (element instanceof AlphaAnimation) {
        alphaAnimation = (AlphaAnimation) element;
      } else if (element instanceof PositionAnimation) {
        moveAnimation = (PositionAnimation) element;
      } else if (element instanceof RotationAnimation) {
        rotationAnimation = (RotationAnimation) element;
      }
    }

  }

  @Override
  public final void clear() {
    super.clear();
    color = null;
    text = null;
    alphaAnimation = null;
    moveAnimation = null;
    effect = null;
    fontName = null;
  }

  /**
   * lastTextSize starts at -1, so the first resolved size is always applied.
   */
  private int lastTextSize = -1;
  private String label = null;
  private int defaultSize = 20;
  private Boolean enabled = false;
  private Shader shader = null;
  private float shaderOffset = 0;
  private Matrix shaderMatrix = new Matrix();
  private Boolean visible = false;
  private String displayText;

  @Override
  public final void update() {
    super.update();
    // When a font is set, the size attribute is ignored, and lineHeight is measured again on every
    // update.
    if (fontName != null) {
      String typefaceName;
      typefaceName = fontName.format();
      TypefaceEntry entry =
          MagicLockerApplication.getInstance().getThemeManager().resourceCache
              .useTypeface(typefaceName, index);
      paint.setTypeface(entry.typeface);
      // An entry font size of -1 keeps the current text size.
      if (entry.fontSize != -1) {
        paint.setTextSize(entry.fontSize);
      }
      Paint.FontMetrics fontMetrics;
      fontMetrics = paint.getFontMetrics();
      if (MagicLockerApplication.noLineOffset) {
        lineHeight = 0;
      } else {
        // Line height is the ceiling of descent minus ascent: ascent -22.4 and descent 5.9 give
        // 29.
        lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
      }

    } else if (size != null) {
      int fontSize = size.resolve();
      // The size attribute path measures again only when the resolved size changes.
      if (fontSize != lastTextSize) {
        paint.setTextSize(fontSize);
        Paint.FontMetrics fontMetrics;
        fontMetrics = paint.getFontMetrics();
        lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        lastTextSize = fontSize;
      }
    }

    if (effectName != null) {
      // The effect is looked up on every update, but the gradient is rebuilt only when the effect
      // name changes.
      effect = SettingRegistry.find(effectName.format());

      String sss = effectName.format();

      if (!lastEffectName.equals(sss)) {
        lastEffectName = sss;

        if (lastEffectName.equalsIgnoreCase("flow_light")) {
          // A 150 px black-to-white gradient, mirrored so that it repeats across wider text.
          shader =
              new LinearGradient(0, 0, 150, 0, new int[] {Color.argb(255, 0, 0, 0),
                  Color.argb(255, 0, 0, 0), Color.argb(255, 255, 255, 255)}, null,
                  Shader.TileMode.MIRROR);
        } else {
          shader = null;
        }
      }
    }

    if (color != null) {
      // Color is set on every update, so a changing ColorValue is picked up.
      paint.setColor(color.resolve());
    }

  }

}
