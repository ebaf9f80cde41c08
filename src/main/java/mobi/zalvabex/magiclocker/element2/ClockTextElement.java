/*
 * Draws the current date or time as one line of text on the canvas, taking the text each frame
 * from the application's shared clock date formatter. parseAttributes must run first, because it
 * creates the Paint and reads colour, effect, alignment, pivot, angle, font and date format. start
 * picks up alpha, position and rotation animations from the children. update turns those settings
 * into the Paint's typeface, size and colour, finds the named effect and builds the
 * SimpleDateFormat. draw then combines these with the animations, and clear drops the paint and
 * references again.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Pattern;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.element.ColorValue;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.element.frame.AlphaAnimation;
import mobi.zalvabex.magiclocker.element.frame.PositionAnimation;
import mobi.zalvabex.magiclocker.element.frame.PositionFrame;
import mobi.zalvabex.magiclocker.element.frame.RotationAnimation;
import mobi.zalvabex.magiclocker.manager.SettingRegistry;
import mobi.zalvabex.magiclocker.manager.TypefaceEntry;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

/**
 * Element implementation is to draw the text.
 * 
 * Draws the current date or time, formatted by the 'format' attribute.
 */
public class ClockTextElement extends Element2 {

    /**
     * Typeface name passed to the theme's resource cache in update; when present it takes priority
     * over the size attribute in both update and draw.
     */
    private FormattedText font;
    /**
     * Date pattern text, "EEEE, d MMMM" when no format attribute is given; update compiles it into
     * dateFormat.
     */
    private FormattedText format;
    /**
     * Name of an effect element, looked up through SettingRegistry on each update.
     */
    private FormattedText effect;
    /**
     * Rotation in degrees; the pivot is centerX/centerY only when both are set, otherwise the text
     * position.
     */
    protected IntValue angle;
    protected IntValue centerX;
    protected IntValue centerY;

    /**
     * Effect found by name in update; draw applies it to the paint on every frame.
     */
    private EffectElement effectStyle;
    private ColorValue color;

    /**
     * Taken from the children in start; if several children share a type, the last one in the list
     * is kept.
     */
    private AlphaAnimation alphaAnimation;
    private PositionAnimation offsetAnimation;
    private RotationAnimation angleAnimation;
    
    private Paint paint;

    /**
     * Recomputed on every draw, so it tracks the clock without a separate update.
     */
    private String text;
    /**
     * Starts at -1 so that the first updateTextMetrics call with a real size always computes
     * lineHeight.
     */
    float textSize = -1;
    /**
     * Added to the y coordinate when drawing, so top is the top of the line rather than the
     * baseline drawText expects.
     */
    int lineHeight = 0;
    /**
     * True only when format_customizable resolves to 1; the formatter's custom text is then used
     * instead of dateFormat.
     */
    private boolean customFormat = false;

    /**
     * Reused each frame as the zeroed default value handed to the position animation.
     */
    private Point offset = new Point();

    private int currentAlpha = 0;

    private int x = 0;

    private int y = 0;
    
    /**
     * matches() must cover the whole string, hence the .* on both sides; "HH:mm:ss" matches, while
     * "HH:mm" does not.
     */
    private static Pattern secondsPattern = Pattern.compile(".*ss.*");

    private boolean formatHasSeconds = false;
    /**
     * Used until update replaces it with the compiled format pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    // emboss parameters, not used by this element
    private float[] lightDirection = {1.0F, 1.0F, 1.0F};
    private float ambient = 0.4F;
    private float specular = 6.0F;
    private float blurRadius = 3.5F;
    
    @Override
    public final void draw(long time, Canvas c, Paint invalidator) {
        // An alpha of zero or below skips drawing entirely; with no alpha attribute the text is
        // fully opaque.
        if(alpha != null){
            this.currentAlpha = alpha.resolve().intValue();
            if (this.currentAlpha <= 0) {
                return;
            }
            paint.setAlpha(this.currentAlpha);
        }else{
            paint.setAlpha(255);
        }
        if (customFormat) {
            // The formatter is shared by the whole application, so with a custom format it
            // supplies the text itself.
            text = MagicLockerApplication.getInstance().getClockDateFormatter().getDateText();
        } else {
            text = MagicLockerApplication.getInstance().getClockDateFormatter().formatDate(dateFormat, formatHasSeconds);
        }
        // Overrides the alpha set above; 255 is the animation's default value.
        if (alphaAnimation != null) {
            currentAlpha = (Integer) alphaAnimation.interpolate(time, 255);
            paint.setAlpha(currentAlpha);
        }
        if (offsetAnimation != null) {
            offset.set(0, 0);
            Point pos = (Point) offsetAnimation.interpolate(time, offset);
            x += pos.x;
            y += pos.y;
        }
        int currentAngle = 0;
        // The resolved angle is also the default the rotation animation interpolates from.
        if(angle != null){
            currentAngle = angle.resolve().intValue();
        }
        if (angleAnimation != null){
            currentAngle = (Integer) angleAnimation.interpolate(time, currentAngle);
        }
        int px, py;
        // A font takes priority over size, as in update.
        if (font == null && size != null) {
            // Resolved every frame; updateTextMetrics recomputes lineHeight only when the size has
            // changed.
            int fontSize = size.resolve().intValue();
            paint.setTextSize(fontSize);
            updateTextMetrics(fontSize);
        }
        // The position is rebuilt from left and top on every frame, and the animated offset is
        // then added relative to PositionFrame.ZERO.
        x = left.resolve().intValue();
        y = top.resolve().intValue();
        if(offsetAnimation!=null){
            Point pos = (Point) offsetAnimation.interpolate(time, PositionFrame.ZERO);
            x += pos.x;
            y += pos.y;
        }
        // With no explicit pivot, rotation happens around the text's own anchor point.
        px = x;
        py = y;
        if (centerX != null && centerY != null) {
            px = centerX.resolve().intValue();
            py = centerY.resolve().intValue();
        }
        // The mask filter and shader are cleared every frame so that nothing set on an earlier
        // frame survives; applyEffect then installs whichever one the effect type needs.
        if (effectStyle != null) {
            paint.setMaskFilter(null);
            paint.setShader(null);
            effectStyle.applyEffect(paint);
        } else {
            paint.setMaskFilter(null);
            paint.setShader(null);
        }
        // Rotated text is drawn between save and restore so the rotation does not carry over to
        // later drawing on the same canvas; for example, 90 degrees about (100, 200) turns only
        // this string.
        if (currentAngle == 0) {
            c.drawText(text, x, y + lineHeight, paint);
        } else {
            c.save();
            c.rotate(currentAngle, px, py);
            c.drawText(text, x, y + lineHeight, paint);
            c.restore();
        }
    }
    
    @Override
    public final void parseAttributes(Attributes attr) throws IllegalAttributeException {
        super.parseAttributes(attr);
        String attrValue;
        paint = new Paint();
        attrValue = attr.getValue("color");
        if (attrValue != null) {
            color = ColorValue.parse(attrValue);
        }
        attrValue = attr.getValue("effect");
        if (attrValue != null) {
            effect = FormattedText.create(attrValue, null);
        }
        // Only "right" and "center" are recognised, case-insensitively; any other value gives
        // LEFT, and with no align the Paint keeps its default.
        if (align != null) {
            if (align.format().equalsIgnoreCase("right")) {
                paint.setTextAlign(Paint.Align.RIGHT);
            } else if (align.format().equalsIgnoreCase("center")) {
                paint.setTextAlign(Paint.Align.CENTER);
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
        attrValue = attr.getValue("centerX");
        if (attrValue != null) {
            this.centerX = IntValue.parse(attrValue);
        }
        attrValue = attr.getValue("centerY");
        if (attrValue != null) {
            this.centerY = IntValue.parse(attrValue);
        }

        attrValue = attr.getValue("angle");
        if (attrValue != null) {
            angle = IntValue.parse(attrValue);
        }
        attrValue = attr.getValue("font");
        if (attrValue != null) {
            font = FormattedText.create(attrValue, null);
        }
        attrValue = attr.getValue("format");
        String formatStr = "EEEE, d MMMM";
        if (attrValue != null) {
            formatStr = attrValue;
        }
        format = FormattedText.create(formatStr, null);

        // The flag and pattern go to the shared formatter whatever the value, and only a value of
        // 1 registers the pattern as custom; the value is resolved twice.
        attrValue = attr.getValue("format_customizable");
        if (attrValue != null) {
            IntValue isCustomizable = IntValue.parse(attrValue);
            MagicLockerApplication.getInstance().getClockDateFormatter().setCustomPattern(isCustomizable.resolve().intValue() == 1, formatStr);
            if (isCustomizable.resolve().intValue() == 1) {
                customFormat = true;
            }
        }
    }

    /**
     * Measures with a fresh Paint that has only the text size set, so the height comes from the
     * default typeface. For example, ascent -28 and descent 7.4 give ceil(35.4) = 36.
     */
    private void updateTextMetrics(float newsize) {
        if (newsize != textSize) {
            Paint tester = new Paint();
            tester.setTextSize(newsize);
            Paint.FontMetrics fm = tester.getFontMetrics();
            textSize = newsize;
            lineHeight = (int) Math.ceil(fm.descent - fm.ascent);
        }
    }

    /**
     * Scans the child ids through ElementRegistry for animation elements; any other child types
     * are ignored here.
     */
    @Override
    public final void start() throws ManifestFormatException {
        super.start();
        List<Integer> ch = children;
        int count = ch.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                Element2 e = ElementRegistry.get(ch.get(i));
                if (e instanceof AlphaAnimation) {
                    alphaAnimation = (AlphaAnimation) e;
                }
                if (e instanceof PositionAnimation) {
                    offsetAnimation = (PositionAnimation) e;
                }

                if (e instanceof RotationAnimation) {
                    angleAnimation = (RotationAnimation) e;
                }
            }
        }
    }
    
    @Override
    public final void update() {
        super.update();
        // A font takes priority over size. A typeface entry font size other than -1 replaces the text
        // size, and lineHeight is taken from that paint.
        if (font != null) {
            String typefaceName = font.format();
            // The typeface is requested with this element's index; a fontSize of -1 in the entry
            // keeps the current text size.
            TypefaceEntry entry = MagicLockerApplication.getInstance().getThemeManager().resourceCache.useTypeface(typefaceName, index);
            paint.setTypeface(entry.typeface);
            if (entry.fontSize != -1) {
                paint.setTextSize(entry.fontSize);
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The application-wide noLineOffset switch draws text with its baseline at top.
            if (MagicLockerApplication.noLineOffset) {
                lineHeight = 0;
            } else {
                lineHeight = (int) Math.ceil(fm.descent - fm.ascent);
            }
        }else if (size != null) {
            float s = (float) size.resolve().intValue();
            updateTextMetrics(s);
        }
        if (effect != null) {
            effectStyle = SettingRegistry.find(effect.format());
        }
        if(color!=null){
            paint.setColor(color.resolve());
        }
        // The pattern is recompiled on every update. SimpleDateFormat throws on an invalid
        // pattern, so a bad pattern falls back to "HH:mm", but formatHasSeconds is still taken
        // from the requested text.
        if (format != null) {
            String fmt = format.format();
            try {
                dateFormat = new SimpleDateFormat(fmt);
            } catch (Exception e) {
                e.printStackTrace();
                dateFormat = new SimpleDateFormat("HH:mm");
            }
            formatHasSeconds = secondsPattern.matcher(fmt).matches();
        }
    }

    @Override
    public final void clear() {
        super.clear();
        if(paint!=null){
            paint.reset();
        }
        paint = null;
        effectStyle = null;
        alphaAnimation = null;
        offsetAnimation = null;
        angleAnimation = null;
        angle = null;
        centerX = null;
        centerY = null;
        effect = null;
        effectStyle = null;
        color = null;
        font = null;
    }

}
