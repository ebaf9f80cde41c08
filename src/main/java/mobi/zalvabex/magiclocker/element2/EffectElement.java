/*
 * Holds one named text effect of type OuterGlow, Emboss or FlowLight; other elements apply it to
 * their own Paint, and it draws nothing itself. parseAttributes requires a name and a type, and
 * start checks the type's settings and registers the element with SettingRegistry, which is how
 * ClockTextElement finds it by name. update rebuilds the blur filter, emboss filter or gradient
 * shader for the type, and applyEffect installs that object on a caller's paint. Types are
 * compared case-insensitively; an unrecognised type changes nothing.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import mobi.zalvabex.magiclocker.element.ColorValue;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.manager.SettingRegistry;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

/**
 * EffectElement element to process effect for other element.
 * 
 * <effect name="Test" type="Emboss" />
 * 
 */
public class EffectElement extends Element2 {

    // Color gradientColors
    private ColorValue[] gradientColors;
    /**
     * Black, black, white: the FlowLight gradient used when no gradient_color attribute is given.
     * It is shared by every instance.
     */
    static int defaultColors[] = new int[] { Color.argb(255, 0, 0, 0),
            Color.argb(255, 0, 0, 0), Color.argb(255, 255, 255, 255) };

    // for emboss light direction
    private float[] direction = new float[] { 1f, 1f, 1f };
    /**
     * Emboss settings are fixed; no attribute sets them.
     */
    private float ambient = 0.4f;
    private float specular = 6f;
    private float blur = 3.5f;

    // for OuterGlow
    private String style = "SOLID";
    private IntValue radius;

    // name, type and FlowLight speed
    protected FormattedText effectName;
    protected FormattedText effectType;
    private IntValue flowSpeed;

    // for FlowLight
    private Shader gradientShader = null;
    /**
     * Grows by flowSpeed on every applyEffect call, so the gradient moves once per draw rather
     * than per unit of time; with speed 5, three draws shift it 15 pixels.
     */
    private float flowOffset = 0.0F;
    private Matrix matrix = new Matrix();

    private BlurMaskFilter glowFilter = null;

    /**
     * Built from the default emboss settings at construction and rebuilt in update.
     */
    private EmbossMaskFilter embossFilter = new EmbossMaskFilter(this.direction,
            this.ambient, this.specular, this.blur);

    @Override
    public final void draw(long time, Canvas c, Paint defaultPaint) {
        return;
    }

    /**
     * Called once per draw by elements that use this effect; OuterGlow and Emboss only set a
     * filter if update has built one.
     */
    protected final void applyEffect(Paint paint) {
        if (effectType.format().equalsIgnoreCase("OuterGlow")) {
            if (glowFilter != null) {
                paint.setMaskFilter(glowFilter);
            }
        } else if (effectType.format().equalsIgnoreCase("Emboss")) {
            if (embossFilter != null) {
                paint.setMaskFilter(embossFilter);
            }
        } else if (effectType.format().equalsIgnoreCase("FlowLight")) {
            flowOffset += (float) flowSpeed.resolve().intValue();
            matrix.setTranslate(flowOffset, 0.0F);
            if (gradientShader != null) {
                paint.setShader(gradientShader);
                // The local matrix is set on the shared shader, so every paint using this effect
                // sees the same scroll position.
                paint.getShader().setLocalMatrix(matrix);
            }
        }
    }

    @Override
    public final void parseAttributes(Attributes attr)
            throws IllegalAttributeException {
        super.parseAttributes(attr);
        String attrValue = attr.getValue("name");
        // Name and type are required; the name is the key other elements use to find this effect.
        if (attrValue == null) {
            throw new IllegalAttributeException("Effect ",
                    "no indicated 'name' attribute");
        }
        effectName = FormattedText.create(attrValue, null);
        attrValue = attr.getValue("type");
        if (attrValue == null) {
            throw new IllegalAttributeException("Effect ",
                    "no indicated 'type' attribute");
        }
        effectType = FormattedText.create(attrValue, null);
        attrValue = attr.getValue("radius");
        if (attrValue != null) {
            radius = IntValue.parse(attrValue);
        } else {
            // When the attribute is absent the radius is 8, and the flow speed 5.
            radius = IntValue.parse("8");
        }
        attrValue = attr.getValue("style");
        if (attrValue != null) {
            style = attrValue;
        } else {
            style = "SOLID";
        }
        attrValue = attr.getValue("flow_speed");
        if (attrValue != null) {
            flowSpeed = IntValue.parse(attrValue);
        } else {
            flowSpeed = IntValue.parse("5");
        }
        // Semicolon-separated list; "a;b;c" yields three ColorValues in that order.
        String colorsStr = attr.getValue("gradient_color");
        if (colorsStr != null) {
            String[] colors = colorsStr.split(";");
            gradientColors = new ColorValue[colors.length];
            for (int j = 0; j < colors.length; j++) {
                gradientColors[j] = ColorValue.parse(colors[j]);
            }
        }
    }

    @Override
    public final void start() throws ManifestFormatException {
        super.start();
        if (effectType.format().equalsIgnoreCase("OuterGlow")) {
            if (radius == null || style == null) {
                throw new ManifestFormatException(getClass().getName(),
                        "Missed radius or style attribute for OuterGlow effect.");
            }
        } else if (effectType.format().equalsIgnoreCase("Emboss")) {
            if (direction == null) {
                throw new ManifestFormatException(getClass().getName(),
                        "Missed 'direction' attribute for Emboss effect.");
            }
        } else if (effectType.format().equalsIgnoreCase("FlowLight")) {
        }
        SettingRegistry.register(this);
    }

    /**
     * A radius that resolves to 0 falls back to 5; otherwise the resolved value is used, for
     * example 8 from the default.
     */
    @Override
    public final void update() {
        super.update();
        if (this.effectType.format().equalsIgnoreCase("OuterGlow")) {
            this.glowFilter = null;
            int r = 5;
            if (radius != null) {
                int newr = radius.resolve().intValue();
                if (newr != 0) {
                    r = newr;
                }
            }
            if (style == null) {
                style = "SOLID";
            }
            this.glowFilter = new BlurMaskFilter(r, BlurMaskFilter.Blur.valueOf(this.style));
        } else if (this.effectType.format().equalsIgnoreCase("Emboss")) {
            this.embossFilter = null;
            this.embossFilter = new EmbossMaskFilter(this.direction, this.ambient, this.specular, this.blur);
        } else if (this.effectType.format().equalsIgnoreCase("FlowLight")) {
            this.gradientShader = null;
            // Horizontal gradient 150 pixels wide; MIRROR reflects it beyond that width, so
            // scrolling by flowOffset shows a continuous band.
            this.gradientShader = new LinearGradient(0.0F, 0.0F, 150.0F, 0.0F,
                    getColors(), null, Shader.TileMode.MIRROR);
        }
    }

    @Override
    public final void clear() {
        super.clear();
        this.glowFilter = null;
        this.embossFilter = null;
        this.gradientShader = null;
        this.effectType = null;
        this.effectName = null;
        this.radius = null;
        this.matrix = null;
        this.gradientColors = null;
    }

    public final String getName() {
        return this.effectName.format();
    }

    /**
     * Resolves every configured colour on each call, otherwise returns the shared default array
     * itself.
     */
    private int[] getColors() {
        int[] colors = defaultColors;
        if (this.gradientColors != null) {
            colors = new int[this.gradientColors.length];
            for (int i = 0; i < this.gradientColors.length; i++) {
                colors[i] = this.gradientColors[i].resolve();
            }
        }
        return colors;
    }
}
