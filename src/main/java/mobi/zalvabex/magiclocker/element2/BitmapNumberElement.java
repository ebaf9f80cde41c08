/*
 * Draws the clock time from the app's ClockDateFormatter as a row of bitmaps, one per character.
 * update() loads eleven glyph bitmaps whenever the src text changes and takes the element's width,
 * height and centring offsets from a digit glyph. start() binds any alpha, position and rotation
 * animation children, and parseAttributes reads the rotation pivot, the angle and center
 * alignment. draw() resolves alpha, start point and angle for the frame. Then, while holding the
 * formatter's monitor, it rotates the canvas and walks the time text, drawing each glyph at a
 * cursor that moves right by a fixed step.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.List;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.dao.ClockDateFormatter;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.element.frame.AlphaAnimation;
import mobi.zalvabex.magiclocker.element.frame.PositionAnimation;
import mobi.zalvabex.magiclocker.element.frame.RotationAnimation;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class BitmapNumberElement extends Element2 {
  private Bitmap colonBitmap;
  /**
   * Horizontal step for ':', taken from the colon bitmap's width; if a later load finds no colon
   * bitmap, the previous value stays.
   */
  private int colonAdvance;

  private Bitmap digit0;
  private Bitmap digit1;
  private Bitmap digit2;
  private Bitmap digit3;
  private Bitmap digit4;
  private Bitmap digit5;
  private Bitmap digit6;
  private Bitmap digit7;
  private Bitmap digit8;
  private Bitmap digit9;
  protected IntValue angle;
  protected IntValue centerX;
  protected IntValue centerY;
  private AlphaAnimation alphaAnimation;
  private RotationAnimation rotationAnimation;
  private PositionAnimation offsetAnimation;
  private int lastAlpha = 0;
  /**
   * Src text whose glyphs are currently loaded; it starts empty, so the first update() with a src
   * loads them.
   */
  private String lastText = "";
  private int startX = 0;
  private int startY = 0;
  private int cursorX;
  private int offsetX = 0;
  private int offsetY = 0;
  private Point offset = new Point();
  private int charAdvance;
  /**
   * Set from align="center"; it only takes effect when MagicLockerApplication.centerDigitBitmaps
   * is also on.
   */
  private Boolean centered = false;

  @Override
  public final void draw(long currentTime, Canvas canvas, Paint defaultPaint) {
    if (alpha != null) {
      lastAlpha = alpha.resolve();
      // A resolved alpha of zero or less skips drawing the frame entirely.
      if (lastAlpha <= 0) {
        return;
      }
      defaultPaint.setAlpha(lastAlpha);
    } else {
      defaultPaint.setAlpha(255);
    }
    if (alphaAnimation != null) {
      // An alpha animation replaces the attribute's alpha, interpolating from a base of 255 rather
      // than from lastAlpha.
      lastAlpha = (Integer) alphaAnimation.interpolate(currentTime, Integer.valueOf(255));
      defaultPaint.setAlpha(lastAlpha);
    }
    // Without left or top, the start is 0.
    startX = startY = 0;
    if (left != null) {
      startX = left.resolve();
    }
    if (top != null) {
      startY = top.resolve();
    }
    if (centered && MagicLockerApplication.centerDigitBitmaps) {
      // Shifts the start back by half the glyph row's size, so left/top mark its middle; with
      // offsetX 85 and left 200, drawing starts at x 115.
      startY -= offsetY;
      startX -= offsetX;
    }

    if (offsetAnimation != null) {
      // The offset is reset to (0,0) and passed as the base value, so the animation's result is a
      // pure displacement added to the start point.
      offset.set(0, 0);
      Point point = (Point) offsetAnimation.interpolate(currentTime, offset);
      startX += point.x;
      startY += point.y;
    }
    cursorX = startX;



    int currentAngle;
    if (angle != null) {
      currentAngle = angle.resolve();
    } else {
      currentAngle = 0;
    }

    if (rotationAnimation != null) {
      currentAngle = (Integer) rotationAnimation.interpolate(currentTime, Integer.valueOf(currentAngle));
    }

    ClockDateFormatter formatter = MagicLockerApplication.getInstance().getClockDateFormatter();
    if (formatter != null) {
      // Reading the text and drawing happen under the formatter's monitor, so they are serialized
      // with any code that locks the same formatter.
      synchronized (formatter) {
        String tempText = formatter.getTimeText();
        if (tempText != null) {
          // save/restore confines the rotation to this element's glyphs, so later elements draw
          // unrotated.
          canvas.save();
          int pivotX = startX;
          int pivotY = startY;
          // A custom pivot needs both centerX and centerY; with only one, the rotation turns about
          // the start point.
          if (centerX != null && centerY != null) {
            pivotX = centerX.resolve();
            pivotY = centerY.resolve();
          }
          canvas.rotate(currentAngle, pivotX, pivotY);

          for (int j = 0; j < tempText.length(); ++j) {
            char c = tempText.charAt(j);
            // Every character except ':' advances by the element width, which update() sets from a
            // digit glyph; an unknown character or a missing digit bitmap draws nothing but still
            // advances.
            charAdvance = 0;
            if (width != null) {
              charAdvance = width.resolve();
            }

            Bitmap bmp = null;
            switch (c) {
              case '0':
                if (digit0 != null) {
                  bmp = digit0;
                }
                break;
              case '1':
                if (digit1 != null) {
                  bmp = digit1;
                }
                break;
              case '2':
                if (digit2 != null) {
                  bmp = digit2;
                }
                break;
              case '3':
                if (digit3 != null) {
                  bmp = digit3;
                }
                break;
              case '4':
                if (digit4 != null) {
                  bmp = digit4;
                }
                break;
              case '5':
                if (digit5 != null) {
                  bmp = digit5;
                }
                break;
              case '6':
                if (digit6 != null) {
                  bmp = digit6;
                }
                break;
              case '7':
                if (digit7 != null) {
                  bmp = digit7;
                }
                break;
              case '8':
                if (digit8 != null) {
                  bmp = digit8;
                }
                break;
              case '9':
                if (digit9 != null) {
                  bmp = digit9;
                }
                break;
              case ':':
                if (colonBitmap != null) {
                  bmp = colonBitmap;
                }
                // The colon advances by its own bitmap width instead of the digit width.
                charAdvance = colonAdvance;
                break;
              default:
                break;
            }

            if (bmp != null) {
              canvas.drawBitmap(bmp, cursorX, startY, defaultPaint);
            }

            // advance the cursor into the right position
            cursorX += charAdvance;
          }
          canvas.restore();
        }
      }
    }
  }

  @Override
  public final void parseAttributes(Attributes attributes) throws IllegalAttributeException {
    // The base class parses the shared attributes first; align is read at the end, so it must
    // already be set by then.
    super.parseAttributes(attributes);

    String value;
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

    if (align != null) {
      if (align.format().equalsIgnoreCase("center")) {
        centered = true;
      }
    }
  }



  @Override
  public final void start() throws ManifestFormatException {
    super.start();

    List<Integer> list = this.children;
    int count = list.size();
    for (int i = 0; i < count; i++) {
      // Each child id is looked up in ElementRegistry; if there are several children of one
      // animation kind, the last one wins.
      Element2 element = ElementRegistry.get(list.get(i));
      if (element instanceof AlphaAnimation) {
        alphaAnimation = (AlphaAnimation) element;
      } else if (element instanceof PositionAnimation) {
        offsetAnimation = (PositionAnimation) element;
      } else if (element instanceof RotationAnimation) {
        rotationAnimation = (RotationAnimation) element;
      }
    }

  }

  @Override
  public final void clear() {
    super.clear();
    // Drops the glyph bitmaps and animation references; draw() treats each null as "nothing to
    // draw" or "no animation".
    digit0 = digit1 = digit2 = digit3 = digit4 = digit5 = digit6 = digit7 = digit8 = digit9 =
        colonBitmap = null;
    alphaAnimation = null;
    offsetAnimation = null;
    rotationAnimation = null;
    angle = null;
    centerX = null;
    centerY = null;
  }

  @Override
  public final void update() {
    super.update();
    if (src != null) {
      String srcText;
      srcText = src.format();

      // Glyphs are reloaded only when the formatted src changes, so a steady src costs one
      // comparison per update.
      if (!srcText.equals(lastText)) {
        // The name is split at its last dot: "clock.png" gives prefix "clock" and ext ".png", so
        // the glyphs load from "clock_0.png" through "clock_9.png" plus "clock_dot.png" for the
        // colon.
        String ext = srcText.substring(srcText.lastIndexOf("."));
        String prefix = srcText.substring(0, srcText.lastIndexOf("."));

        StringBuffer buffer = new StringBuffer();
        int id;


        // each glyph image is cached under its own id derived from the element index
        id = (index * 100 + 30000 + 0);
        buffer.append(prefix).append("_0").append(ext);
        digit0 =
            MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(buffer.toString(), id);

        id = (index * 100 + 30000 + 1);
        buffer.delete(0, buffer.length()).append(prefix).append("_1").append(ext);
        digit1 =
            MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(buffer.toString(), id);

        id = (index * 100 + 30000 + 2);
        buffer.delete(0, buffer.length()).append(prefix).append("_2").append(ext);
        digit2 =
            MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(buffer.toString(), id);
        id = (index * 100 + 30000 + 3);
        buffer.delete(0, buffer.length()).append(prefix).append("_3").append(ext);
        digit3 =
            MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(buffer.toString(), id);
        id = (index * 100 + 30000 + 4);
        buffer.delete(0, buffer.length()).append(prefix).append("_4").append(ext);
        digit4 =
            MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(buffer.toString(), id);
        id = (index * 100 + 30000 + 5);
        buffer.delete(0, buffer.length()).append(prefix).append("_5").append(ext);
        digit5 =
            MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(buffer.toString(), id);
        id = (index * 100 + 30000 + 6);
        buffer.delete(0, buffer.length()).append(prefix).append("_6").append(ext);
        digit6 =
            MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(buffer.toString(), id);
        id = (index * 100 + 30000 + 7);
        buffer.delete(0, buffer.length()).append(prefix).append("_7").append(ext);
        digit7 =
            MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(buffer.toString(), id);
        id = (index * 100 + 30000 + 8);
        buffer.delete(0, buffer.length()).append(prefix).append("_8").append(ext);
        digit8 =
            MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(buffer.toString(), id);
        id = (index * 100 + 30000 + 9);
        buffer.delete(0, buffer.length()).append(prefix).append("_9").append(ext);
        digit9 =
            MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(buffer.toString(), id);
        id = (index * 100 + 30000 + 10);
        buffer.delete(0, buffer.length()).append(prefix).append("_dot").append(ext);
        colonBitmap =
            MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(buffer.toString(), id);
        try {
          if (colonBitmap != null) {
            colonAdvance = colonBitmap.getWidth();
          }
          // digit9 is preferred for sizing, with digit0 as a fallback; if neither loads, width,
          // height and the offsets keep their earlier values.
          if (digit9 != null) {
            width = IntValue.parse(String.valueOf(digit9.getWidth()));
            height = IntValue.parse(String.valueOf(digit9.getHeight()));

            // offsetX is half of four digits plus one colon; a 40 px digit and a 10 px colon give
            // (160 + 10) / 2 = 85, and a 60 px digit height gives offsetY 30.
            offsetX = (digit9.getWidth() * 4 + colonAdvance) / 2;
            offsetY = digit9.getHeight() / 2;
          } else if (digit0 != null) {
            width = IntValue.parse(String.valueOf(digit0.getWidth()));
            height = IntValue.parse(String.valueOf(digit0.getHeight()));

            offsetX = (digit0.getWidth() * 4 + colonAdvance) / 2;
            offsetY = digit0.getHeight() / 2;
          }
        } catch (IllegalAttributeException e) {
          // A parse failure is only printed; lastText is still updated below, so the load is not
          // retried for the same src.
          e.printStackTrace();
        }

        lastText = srcText;
      }
    }
  }

}
