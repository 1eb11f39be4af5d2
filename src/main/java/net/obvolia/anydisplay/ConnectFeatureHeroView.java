/*
 * Draws a rounded, tinted card holding one of several small device illustrations, chosen by the
 * ordinal of the current HeroGlyph and tinted with its accentColor. Each scene is drawn in a fixed
 * 240x140 design space that drawScene scales by density and centers in the view. onDraw draws the
 * current glyph alone, or cross-fades from previousGlyph using fadeProgress, while mirrorProgress
 * moves a browser window between two screens in the first two scenes. Every helper draws with the
 * shared paints, scratchRect and scratchPath, so each step sets color, shader or shadow before
 * drawing and clears them afterwards. Detaching cancels the animator and resets the fade state.
 */
package net.obvolia.anydisplay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.PathParser;
import androidx.core.math.MathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import unnamed.HeroGlyph;

public final class ConnectFeatureHeroView extends View {
    public static final int STABILITY;
    /**
     * Scene drawn at full opacity, or faded in during a cross-fade; starts as EXTEND.
     */
    public HeroGlyph glyph;
    /**
     * Scene being faded out; while null, onDraw never cross-fades.
     */
    public HeroGlyph previousGlyph;
    /**
     * Interpolation factor for the first two scenes: 0 puts the window at targetRect, 1 at
     * sourceRect. It also scales the alpha of the mapped dot and the connector dots. Values
     * outside 0..1 extrapolate in lerpRect, while withAlpha clamps the alpha.
     */
    public float mirrorProgress;
    /**
     * Opacity of the current scene during a cross-fade, and the previous scene gets 1 minus this;
     * 1 means no fade is in progress.
     */
    public float fadeProgress;
    /**
     * Cancelled and cleared when the view leaves its window.
     */
    public ValueAnimator animator;
    /**
     * Picks an 18 or 14 dp card radius and a 1.08 or 0.98 scene scale.
     */
    public boolean tablet;
    /**
     * Shared by every helper; callers set its color and remove any shader, shadow or mask filter
     * once done, so the next draw starts plain.
     */
    public final Paint fillPaint;
    public final Paint strokePaint;
    /**
     * With DST_IN, drawing a rounded rect into a saved layer keeps only the layer pixels under
     * that rect, which rounds the corners of screen contents.
     */
    public final Paint maskPaint;
    /**
     * Reused each frame to avoid allocation; drawScene and drawPersonTile both reset and rebuild
     * scratchPath, so no shape survives between draws.
     */
    public final RectF scratchRect;
    public final Path scratchPath;
    /**
     * Multiplier from design units to pixels, read once at construction.
     */
    public final float density;
    /**
     * These rects are in design units of the 240x140 scene space; they are mutated nowhere and
     * only read as geometry.
     */
    public final RectF backDeviceRect;
    public final RectF frontDeviceRect;
    public final RectF backScreenRect;
    public final RectF frontScreenRect;
    public final RectF sourceRect;
    public final RectF sourceDotRect;
    /**
     * Spans from x 90 to 186, across the back screen's right edge (123) and the front screen's
     * left edge (151), so at progress 0 one window straddles both devices.
     */
    public final RectF targetRect;
    public final Lazy handPathLazy;
    /**
     * Index k supplies both the color and the icon of deck key k in the last scene; six entries
     * match the six keys.
     */
    public final List deckIconEntries;
    /**
     * Parsed once on first access, then cached.
     */
    public final Lazy deckIconsLazy;

    static {
        STABILITY = 0;
    }

    /**
     * Paints are created with flag 1, Paint.ANTI_ALIAS_FLAG.
     */
    public ConnectFeatureHeroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.glyph = HeroGlyph.EXTEND;
        this.fadeProgress = 1.0F;
        Paint fill = new Paint(1);
        fill.setStyle(Paint.Style.FILL);
        this.fillPaint = fill;
        Paint stroke = new Paint(1);
        stroke.setStyle(Paint.Style.STROKE);
        this.strokePaint = stroke;
        Paint mask = new Paint(1);
        mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.maskPaint = mask;
        this.scratchRect = new RectF();
        this.scratchPath = new Path();
        this.density = this.getResources().getDisplayMetrics().density;
        this.backDeviceRect = new RectF(10.0F, 22.0F, 128.0F, 100.0F);
        this.frontDeviceRect = new RectF(146.0F, 44.0F, 234.0F, 106.0F);
        this.backScreenRect = new RectF(15.0F, 27.0F, 123.0F, 95.0F);
        this.frontScreenRect = new RectF(151.0F, 49.0F, 229.0F, 101.0F);
        this.sourceRect = new RectF(35.0F, 40.0F, 97.0F, 78.0F);
        this.sourceDotRect = new RectF(47.0F, 86.0F, 91.0F, 92.0F);
        this.targetRect = new RectF(90.0F, 54.0F, 186.0F, 88.0F);
        // The hand path is built on first use, not in the constructor.
        // No hand art ships with the app: a plain bar stands for the hand; the remote scene draws
        // its own touch ring under the fingertip.
        this.handPathLazy = LazyKt.lazy(() -> PathParser.createPathFromPathData("M9,8h6v14h-6z"));
        // Each deck key: its color and the path data of its icon.
        Pair[] entries = new Pair[]{new Pair(-680437, "M8,5v14l11,-7z"), new Pair(-1292135, "M12,14c1.66,0 2.99,-1.34 2.99,-3L15,5c0,-1.66 -1.34,-3 -3,-3S9,3.34 9,5v6c0,1.66 1.34,3 3,3zM17.3,11c0,3 -2.54,5.1 -5.3,5.1S6.7,14 6.7,11L5,11c0,3.41 2.72,6.23 6,6.72L11,21h2v-3.28c3.28,-0.48 6,-3.3 6,-6.72h-1.7z"), new Pair(-15298589, "M17,10.5V7c0,-0.55 -0.45,-1 -1,-1H4c-0.55,0 -1,0.45 -1,1v10c0,0.55 0.45,1 1,1h12c0.55,0 1,-0.45 1,-1v-3.5l4,4v-11l-4,4z"), new Pair(-13318311, "M3,9v6h4l5,5V4L7,9H3zM16.5,12c0,-1.77 -1.02,-3.29 -2.5,-4.03v8.05c1.48,-0.73 2.5,-2.25 2.5,-4.02zM14,3.23v2.06c2.89,0.86 5,3.54 5,6.71s-2.11,5.85 -5,6.71v2.06c4.01,-0.91 7,-4.49 7,-8.77s-2.99,-7.86 -7,-8.77z"), new Pair(-7635713, "M7,2v11h3v9l7,-12h-4l4,-8z"), new Pair(-50384, "M12,7c-2.76,0 -5,2.24 -5,5s2.24,5 5,5 5,-2.24 5,-5 -2.24,-5 -5,-5zM12,2C6.48,2 2,6.48 2,12s4.48,10 10,10 10,-4.48 10,-10S17.52,2 12,2zM12,20c-4.42,0 -8,-3.58 -8,-8s3.58,-8 8,-8 8,3.58 8,8 -3.58,8 -8,8z")};
        // Order matters: the lazy icon list below keeps the same indices as this list.
        this.deckIconEntries = CollectionsKt.listOf(entries);
        // Built on first use: one Path per entry, parsed from its path data.
        this.deckIconsLazy = LazyKt.lazy(() -> {
            // Sized to the entry count so the icon list and the color list line up index for
            // index.
            ArrayList<Path> paths = new ArrayList<>(this.deckIconEntries.size());
            for (Pair entry : (List<Pair>) this.deckIconEntries) {
                paths.add(PathParser.createPathFromPathData((String) entry.getSecond()));
            }
            return paths;
        });
    }

    public ConnectFeatureHeroView(Context context) {
        this(context, null);
    }

    public final boolean getTablet() {
        return this.tablet;
    }

    /**
     * Invalidates so the new radius and scale apply on the next frame.
     */
    public final void setTablet(boolean value) {
        this.tablet = value;
        this.invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float width = (float) this.getWidth();
        float height = (float) this.getHeight();
        if (!(width <= 0.0F) && !(height <= 0.0F)) {
            HeroGlyph previous = this.previousGlyph;
            if (previous != null) {
                float fade = this.fadeProgress;
                // The cross-fade runs only while a previous glyph is set and fadeProgress is below
                // 1; otherwise only the current scene is drawn, at full opacity.
                if (fade < 1.0F) {
                    // Cross-fade from the previous scene to the current one.
                    canvas.saveLayerAlpha(0.0F, 0.0F, width, height, (int) ((1.0F - fade) * 255.0F));
                    // Each scene gets its own layer, so overlapping shapes inside a scene fade as
                    // one image, not shape by shape.
                    this.drawScene(canvas, previous, width, height);
                    canvas.restore();
                    canvas.saveLayerAlpha(0.0F, 0.0F, width, height, (int) (this.fadeProgress * 255.0F));
                    this.drawScene(canvas, this.glyph, width, height);
                    canvas.restore();
                    return;
                }
            }
            this.drawScene(canvas, this.glyph, width, height);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        ValueAnimator current = this.animator;
        if (current != null) {
            // Cancelling first stops the animator from writing progress into the fields reset
            // below.
            current.cancel();
        }

        // Resetting here means a later attach draws the current glyph alone at full opacity,
        // whatever point the cancelled animation had reached.
        this.animator = null;
        this.previousGlyph = null;
        this.fadeProgress = 1.0F;
        super.onDetachedFromWindow();
    }

    public final void drawScene(Canvas canvas, HeroGlyph glyph, float viewWidth, float viewHeight) {
        // Radius is in pixels because the background is drawn before the design-space scale is
        // applied.
        float radius = (this.tablet ? 18.0F : 14.0F) * this.density;
        Paint fill = this.fillPaint;
        // An opaque color keeps the paint alpha at full, since Android scales shader output by the
        // paint alpha.
        fill.setColor(-16777216);
        int color = glyph.accentColor;
        Shader.TileMode mode = Shader.TileMode.CLAMP;
        // The background fades along the view diagonal from 16% to 4% of the accent's alpha.
        fill.setShader(new LinearGradient(0.0F, 0.0F, viewWidth, viewHeight, withAlpha(color, 0.16F), withAlpha(color, 0.04F), mode));
        RectF background = this.scratchRect;
        background.set(0.0F, 0.0F, viewWidth, viewHeight);
        canvas.drawRoundRect(background, radius, radius, fill);
        fill.setShader(null);
        // Example: density 2 on a 600x400 phone view gives scale 1.96, offsetX = 300 - 235.2 =
        // 64.8 and offsetY = 200 - 137.2 = 62.8, so the scene's center (120, 70) lands in the view
        // center.
        float scale = this.density * (this.tablet ? 1.08F : 0.98F);
        float offsetX = viewWidth / 2.0F - scale * 120.0F;
        float offsetY = viewHeight / 2.0F - scale * 70.0F;
        // Balanced by the restore after the switch; every case draws in design units below this
        // point.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        Paint stroke = this.strokePaint;
        Paint mask = this.maskPaint;
        Path path = this.scratchPath;
        // Glyphs 0 and 1 (EXTEND, MIRROR) share the same drawing.
        switch (glyph.ordinal()) {
            case 0:
            case 1: {
                float progress = this.mirrorProgress;
                this.drawShadowCard(canvas, this.backDeviceRect, 7.0F, 0.16F, 5.0F);
                this.fillRoundRect(3.0F, -3681572, canvas, new RectF(0.0F, 100.0F, 138.0F, 107.0F));
                this.fillRoundRect(2.0F, -5654846, canvas, new RectF(55.0F, 100.0F, 83.0F, 103.0F));
                this.drawShadowCard(canvas, this.frontDeviceRect, 8.0F, 0.16F, 5.0F);
                // The back-screen source rect and dot are mapped to the same relative spot on the
                // front screen, where the mirrored copy settles.
                RectF mappedSource = this.mapToFrontScreen(this.sourceRect);
                RectF mappedDot = this.mapToFrontScreen(this.sourceDotRect);
                RectF backScreen = this.backScreenRect;
                // The layer bounds are padded by one unit so the anti-aliased edge of the mask
                // fits inside.
                int backLayer = canvas.saveLayer(backScreen.left - 1.0F, backScreen.top - 1.0F, backScreen.right + 1.0F, backScreen.bottom + 1.0F, null);
                this.drawScreenGradient(progress, color, canvas, backScreen);
                // Example at progress 0.5: left = (35 - 90) * 0.5 + 90 = 62.5 and right = (97 -
                // 186) * 0.5 + 186 = 141.5; the mask then clips it to the back screen.
                this.drawBrowserWindow(canvas, lerpRect(this.targetRect, this.sourceRect, progress), color);
                this.fillPill(canvas, this.sourceDotRect, withAlpha(-1, 0.55F));
                // Drawn last in the layer, so everything above is clipped to the rounded screen.
                canvas.drawRoundRect(backScreen, 3.0F, 3.0F, mask);
                canvas.restoreToCount(backLayer);
                RectF frontScreen = this.frontScreenRect;
                int frontLayer = canvas.saveLayer(frontScreen.left - 1.0F, frontScreen.top - 1.0F, frontScreen.right + 1.0F, frontScreen.bottom + 1.0F, null);
                this.drawScreenGradient(progress, color, canvas, frontScreen);
                // On the front screen the same target window moves toward the mapped source
                // instead, so the one window splits into two copies as progress grows.
                this.drawBrowserWindow(canvas, lerpRect(this.targetRect, mappedSource, progress), color);
                // At progress 0 no mirrored dot is drawn; its alpha then rises to 0.55 at 1.
                if (progress > 0.0F) {
                    this.fillPill(canvas, mappedDot, withAlpha(-1, progress * 0.55F));
                }

                canvas.drawRoundRect(frontScreen, 3.0F, 3.0F, mask);
                canvas.restoreToCount(frontLayer);
                if (progress > 0.0F) {
                    // Three dots between the devices at x 131, 138 and 145 (4 size plus 3 gap); at
                    // progress 1 their alphas are 0.4, 0.65 and 0.9.
                    this.drawDots(canvas, color, 131.0F, 73.0F, 4.0F, 3.0F, 3, 0.4F, 0.25F, progress);
                }
                break;
            }
            case 2: {
                // Boxed once so both row kinds are lists of the same Number type.
                Float keyWidth = 6.0F;
                // Small display at the top right, with its stand and base drawn just below it.
                this.fillRoundRect(4.0F, -14735053, canvas, new RectF(180.0F, 18.0F, 232.0F, 52.0F));
                fill.setColor(-16777216);
                fill.setShader(new LinearGradient(183.0F, 21.0F, 229.0F, 49.0F, withAlpha(color, 0.85F), withAlpha(-12877066, 0.55F), mode));
                canvas.drawRoundRect(new RectF(183.0F, 21.0F, 229.0F, 49.0F), 2.0F, 2.0F, fill);
                fill.setShader(null);
                this.fillRoundRect(0.0F, -3681572, canvas, new RectF(203.0F, 52.0F, 209.0F, 58.0F));
                this.fillRoundRect(1.5F, -3681572, canvas, new RectF(194.0F, 58.0F, 218.0F, 61.0F));
                this.drawDots(canvas, color, 170.0F, 40.0F, 4.0F, 3.0F, 3, 0.4F, 0.25F, 1.0F);
                RectF keyboard = new RectF(174.0F, 82.0F, 234.0F, 112.0F);
                fill.setColor(-14011328);
                fill.setShadowLayer(4.0F, 0.0F, 2.0F, withAlpha(-16777216, 0.16F));
                canvas.drawRoundRect(keyboard, 5.0F, 5.0F, fill);
                fill.clearShadowLayer();
                // Three 5.5-tall rows 8 apart span 21.5 units, and half of that is 10.75, which
                // centers them: rows start at 86.25, 94.25 and 102.25 within 82..112.
                float keyboardTop = keyboard.centerY() - 10.75F;

                for (int row = 0; row < 3; row++) {
                    List keys;
                    if (row == 2) {
                        // Bottom row has a space bar between two keys.
                        keys = CollectionsKt.listOf(new Float[]{keyWidth, 26.0F, keyWidth});
                    } else {
                        ArrayList rowKeys = new ArrayList<>(6);
                        keys = rowKeys;
                        for (int key = 0; key < 6; key++) {
                            rowKeys.add(keyWidth);
                        }
                    }
                    float centerX = keyboard.centerX();
                    Iterator widthIterator = keys.iterator();
                    float totalWidth = 0.0F;
                    while (widthIterator.hasNext()) {
                        totalWidth = ((Number) widthIterator.next()).floatValue() + totalWidth;
                    }

                    // Centers the row: six 6-wide keys with five 2.5 gaps measure 48.5, so they
                    // start at 204 - 24.25 = 179.75; the bottom row measures 43 and starts at
                    // 182.5.
                    float startX = centerX - ((keys.size() - 1) * 2.5F + totalWidth) / 2.0F;
                    Iterator keyIterator = keys.iterator();

                    while (keyIterator.hasNext()) {
                        float width = ((Number) keyIterator.next()).floatValue();
                        this.fillRoundRect(1.2F, -3681572, canvas, new RectF(startX, keyboardTop, startX + width, keyboardTop + 5.5F));
                        startX += width + 2.5F;
                    }

                    keyboardTop += 8.0F;
                }

                this.drawShadowCard(canvas, new RectF(14.0F, 16.0F, 166.0F, 120.0F), 10.0F, 0.18F, 6.0F);
                RectF monitorScreen = new RectF(20.0F, 22.0F, 160.0F, 114.0F);
                int monitorLayer = canvas.saveLayer(monitorScreen.left - 1.0F, monitorScreen.top - 1.0F, monitorScreen.right + 1.0F, monitorScreen.bottom + 1.0F, null);
                fill.setColor(-16777216);
                // The gradient fills the whole design area, and the monitor mask below trims it to
                // the screen.
                fill.setShader(new LinearGradient(0.0F, 0.0F, 240.0F, 140.0F, withAlpha(color, 0.85F), withAlpha(-12877066, 0.55F), Shader.TileMode.CLAMP));
                canvas.drawRect(0.0F, 0.0F, 240.0F, 140.0F, fill);
                fill.setShader(null);
                this.drawBrowserWindow(canvas, new RectF(40.0F, 32.0F, 114.0F, 78.0F), color);
                this.fillPill(canvas, new RectF(66.0F, 104.0F, 114.0F, 110.0F), withAlpha(-1, 0.55F));
                // The arrow polygon's vertices are fractions of this 11x16 box, so moving or
                // resizing the box reshapes the cursor.
                RectF cursorRect = new RectF(104.0F, 56.0F, 115.0F, 72.0F);
                float cursorWidth = cursorRect.width();
                float cursorHeight = cursorRect.height();
                path.reset();
                path.moveTo(cursorRect.left, cursorRect.top);
                path.lineTo(cursorRect.left, cursorRect.top + 0.78F * cursorHeight);
                path.lineTo(cursorRect.left + 0.3F * cursorWidth, cursorRect.top + 0.6F * cursorHeight);
                path.lineTo(cursorRect.left + 0.5F * cursorWidth, cursorRect.top + cursorHeight);
                path.lineTo(cursorRect.left + 0.68F * cursorWidth, cursorRect.top + 0.92F * cursorHeight);
                path.lineTo(cursorRect.left + 0.48F * cursorWidth, cursorRect.top + 0.54F * cursorHeight);
                path.lineTo(cursorRect.right, cursorRect.top + 0.54F * cursorHeight);
                path.close();
                fill.setColor(-1);
                // The soft shadow and the dark stroke below keep the arrow visible on the tinted
                // screen.
                fill.setShadowLayer(1.5F, 0.0F, 1.0F, withAlpha(-16777216, 0.25F));
                canvas.drawPath(path, fill);
                fill.clearShadowLayer();
                stroke.setColor(withAlpha(-16777216, 0.85F));
                stroke.setStrokeWidth(1.0F);
                stroke.setStrokeJoin(Paint.Join.ROUND);
                canvas.drawPath(path, stroke);
                canvas.drawRoundRect(monitorScreen, 4.0F, 4.0F, mask);
                canvas.restoreToCount(monitorLayer);
                stroke.setColor(withAlpha(-1, 0.7F));
                stroke.setStrokeWidth(1.5F);
                // Drawn after the layer is restored, so the ring is not clipped by the monitor
                // screen.
                canvas.drawCircle(132.0F, 90.0F, 11.0F, stroke);
                fill.setColor(withAlpha(-1, 0.45F));
                canvas.drawCircle(132.0F, 90.0F, 5.0F, fill);
                canvas.save();
                // The four transforms act on points in reverse order: path point (12, 12) moves to
                // the origin, is scaled 1.25, rotated -28 degrees, and lands at (138, 101).
                canvas.translate(138.0F, 101.0F);
                canvas.rotate(-28.0F);
                canvas.scale(1.25F, 1.25F);
                canvas.translate(-12.0F, -12.0F);
                fill.setColor(-10315);
                fill.setShadowLayer(1.6F, 0.0F, 0.8F, withAlpha(-16777216, 0.25F));
                canvas.drawPath(this.getHandPath(), fill);
                fill.clearShadowLayer();
                canvas.restore();
                break;
            }
            case 3: {
                RectF laptop = new RectF(75.0F, 24.5F, 225.0F, 120.5F);
                // Same base color as the display bezels in the other scenes.
                this.fillRoundRect(8.0F, -14735053, canvas, laptop);
                this.fillRoundRect(3.0F, -3681572, canvas, new RectF(62.0F, 120.5F, 238.0F, 127.5F));
                // Screen is inset 6 units on each side of the laptop lid.
                RectF screen = new RectF(laptop.left + 6.0F, laptop.top + 6.0F, laptop.right - 6.0F, laptop.bottom - 6.0F);
                int screenLayer = canvas.saveLayer(screen.left - 1.0F, screen.top - 1.0F, screen.right + 1.0F, screen.bottom + 1.0F, null);
                fill.setColor(-16777216);
                fill.setShader(new LinearGradient(0.0F, screen.top, 0.0F, screen.bottom, withAlpha(color, 0.35F), withAlpha(color, 0.18F), mode));
                canvas.drawRect(screen, fill);
                fill.setShader(null);
                int personColor = withAlpha(-1, 0.92F);
                RectF body = new RectF(screen.centerX() - 25.0F, screen.bottom - 26.0F, screen.centerX() + 25.0F, screen.bottom);
                fill.setColor(personColor);
                // Head of radius 12 sits 3 units above the body, so its center is 15 above
                // body.top.
                canvas.drawCircle(screen.centerX(), body.top - 3.0F - 12.0F, 12.0F, fill);
                path.reset();
                float bodyHeight = body.height();
                path.moveTo(body.left, body.bottom);
                // Sides run straight up to 60% of the body height (15.6 of 26), then two quadratic
                // curves round the shoulders to meet at the top center.
                float shoulder = bodyHeight * 0.6F;
                path.lineTo(body.left, body.top + shoulder);
                path.quadTo(body.left, body.top, body.centerX(), body.top);
                path.quadTo(body.right, body.top, body.right, shoulder + body.top);
                path.lineTo(body.right, body.bottom);
                path.close();
                canvas.drawPath(path, fill);
                // Call controls sit 4.5 units above the screen bottom inset, 46 right of center:
                // two small circles 13 each side of a larger 4.5-radius middle one.
                float controlsY = screen.bottom - 4.0F - 4.5F;
                float controlsX = screen.centerX() + 46.0F;
                fill.setColor(withAlpha(-1, 0.85F));
                canvas.drawCircle(controlsX - 13.0F, controlsY, 3.5F, fill);
                canvas.drawCircle(13.0F + controlsX, controlsY, 3.5F, fill);
                fill.setColor(-50384);
                canvas.drawCircle(controlsX, controlsY, 4.5F, fill);
                fill.setColor(-13318311);
                canvas.drawCircle(screen.left + 8.0F, screen.top + 8.0F, 3.0F, fill);
                canvas.drawRoundRect(screen, 4.0F, 4.0F, mask);
                canvas.restoreToCount(screenLayer);
                // Four dots from x 47 with a 10-unit pitch, alphas 0.35, 0.53, 0.71 and 0.89.
                this.drawDots(canvas, color, 47.0F, 72.0F, 5.0F, 5.0F, 4, 0.35F, 0.18F, 1.0F);
                canvas.save();
                // The phone is drawn in local coordinates rotated -8 degrees about (26, 74); the
                // restore below returns to design space.
                canvas.translate(26.0F, 74.0F);
                canvas.rotate(-8.0F);
                RectF phone = new RectF(-22.0F, -42.0F, 22.0F, 42.0F);
                fill.setColor(-14011328);
                fill.setShadowLayer(6.0F, 0.0F, 3.0F, withAlpha(-16777216, 0.18F));
                canvas.drawRoundRect(phone, 10.0F, 10.0F, fill);
                fill.clearShadowLayer();
                float cameraX = phone.left + 16.0F;
                float cameraY = phone.top + 16.0F;
                fill.setColor(-15854566);
                canvas.drawCircle(cameraX, cameraY, 9.0F, fill);
                stroke.setColor(color);
                stroke.setStrokeWidth(2.0F);
                canvas.drawCircle(cameraX, cameraY, 9.0F, stroke);
                fill.setColor(withAlpha(color, 0.55F));
                canvas.drawCircle(cameraX, cameraY, 3.5F, fill);
                canvas.restore();
                break;
            }
            case 4: {
                RectF laptop = new RectF(8.0F, 22.0F, 126.0F, 102.0F);
                this.fillRoundRect(8.0F, -14735053, canvas, laptop);
                this.fillRoundRect(3.0F, -3681572, canvas, new RectF(-2.0F, 102.0F, 136.0F, 109.0F));
                // A 16-unit top inset leaves room for the lid camera drawn at laptop.top + 8.
                RectF screen = new RectF(laptop.left + 6.0F, laptop.top + 16.0F, laptop.right - 6.0F, laptop.bottom - 6.0F);
                int screenLayer = canvas.saveLayer(screen.left - 1.0F, screen.top - 1.0F, screen.right + 1.0F, screen.bottom + 1.0F, null);
                this.drawPersonTile(18.0F, color, canvas, screen);
                // Small indicator dot in the screen's top-left corner.
                fill.setColor(-13318311);
                canvas.drawCircle(screen.left + 6.0F, screen.top + 6.0F, 2.2F, fill);
                // Diagonal glare across the screen.
                path.reset();
                path.moveTo(screen.left + 34.0F, screen.top);
                path.lineTo(screen.left + 52.0F, screen.top);
                path.lineTo(screen.left + 22.0F, screen.bottom);
                path.lineTo(screen.left + 4.0F, screen.bottom);
                path.close();
                fill.setColor(withAlpha(-1, 0.06F));
                canvas.drawPath(path, fill);
                canvas.drawRoundRect(screen, 4.0F, 4.0F, mask);
                canvas.restoreToCount(screenLayer);
                // Camera lens built as stacked circles: tinted halo, dark body, accent ring,
                // tinted pupil, highlight, and a small indicator to its right.
                float cameraX = laptop.centerX();
                float cameraY = laptop.top + 8.0F;
                fill.setColor(withAlpha(color, 0.25F));
                canvas.drawCircle(cameraX, cameraY, 7.5F, fill);
                fill.setColor(-16052203);
                canvas.drawCircle(cameraX, cameraY, 5.0F, fill);
                stroke.setColor(color);
                stroke.setStrokeWidth(1.3F);
                canvas.drawCircle(cameraX, cameraY, 5.0F, stroke);
                fill.setColor(withAlpha(color, 0.75F));
                canvas.drawCircle(cameraX, cameraY, 2.6F, fill);
                fill.setColor(withAlpha(-1, 0.9F));
                canvas.drawCircle(cameraX - 1.1F, cameraY - 1.1F, 0.9F, fill);
                fill.setColor(-13318311);
                canvas.drawCircle(cameraX + 11.0F, cameraY, 1.6F, fill);
                fill.setColor(withAlpha(color, 0.14F));
                // Globe at (153, 64): tinted disc and outline, a narrower oval as a meridian, and
                // a horizontal line as the equator.
                canvas.drawCircle(153.0F, 64.0F, 11.0F, fill);
                stroke.setColor(color);
                stroke.setStrokeWidth(1.6F);
                canvas.drawCircle(153.0F, 64.0F, 11.0F, stroke);
                stroke.setStrokeWidth(1.3F);
                canvas.drawOval(new RectF(148.05F, 53.0F, 157.95F, 75.0F), stroke);
                canvas.drawLine(142.0F, 64.0F, 164.0F, 64.0F, stroke);
                // Round caps for the arcs only; the BUTT reset below keeps the shared stroke paint
                // plain for later draws.
                stroke.setStrokeCap(Paint.Cap.ROUND);
                // Signal arcs: radius and opacity.
                Pair[] waves = new Pair[2];
                waves[0] = new Pair(16.0F, 0.85F);
                waves[1] = new Pair(21.0F, 0.5F);
                for (Pair wave : (List<Pair>) CollectionsKt.listOf(waves)) {
                    float waveRadius = ((Number) wave.getFirst()).floatValue();
                    stroke.setColor(withAlpha(color, ((Number) wave.getSecond()).floatValue()));
                    stroke.setStrokeWidth(1.8F);
                    // Start -40 with sweep 80 draws each arc from -40 to +40 degrees, on the right
                    // side of the globe.
                    canvas.drawArc(new RectF(153.0F - waveRadius, 64.0F - waveRadius, 153.0F + waveRadius,
                            waveRadius + 64.0F), -40.0F, 80.0F, false, stroke);
                }
                stroke.setStrokeCap(Paint.Cap.BUTT);
                canvas.save();
                canvas.translate(204.0F, 70.0F);
                canvas.rotate(8.0F);
                RectF phone = new RectF(-24.0F, -46.0F, 24.0F, 46.0F);
                fill.setColor(-14011328);
                fill.setShadowLayer(6.0F, 0.0F, 3.0F, withAlpha(-16777216, 0.18F));
                canvas.drawRoundRect(phone, 10.0F, 10.0F, fill);
                fill.clearShadowLayer();
                RectF phoneScreen = new RectF(-21.0F, -43.0F, 21.0F, 43.0F);
                int phoneLayer = canvas.saveLayer(phoneScreen.left - 1.0F, phoneScreen.top - 1.0F, phoneScreen.right + 1.0F,
                        phoneScreen.bottom + 1.0F, null);
                // A taller 28-unit body than on the laptop, scaled to the phone screen.
                this.drawPersonTile(28.0F, color, canvas, phoneScreen);
                fill.setColor(-50384);
                canvas.drawCircle(phoneScreen.left + 7.0F, phoneScreen.top + 8.0F, 2.6F, fill);
                fill.setColor(withAlpha(-1, 0.85F));
                Iterator barIterator = CollectionsKt.listOf(new Float[]{4.0F, 7.0F, 5.0F}).iterator();
                int barIndex = 0;
                while (barIterator.hasNext()) {
                    Object bar = barIterator.next();
                    int nextIndex = barIndex + 1;
                    if (barIndex < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    float barHeight = ((Number) bar).floatValue();
                    // Bars stand 4 units apart from right - 14, at x 7, 11 and 15, with heights 4,
                    // 7 and 5 sharing a bottom at top + 11.
                    float barX = barIndex * 4.0F + (phoneScreen.right - 14.0F);
                    float barBottom = phoneScreen.top + 11.0F;
                    canvas.drawRoundRect(new RectF(barX, barBottom - barHeight, barX + 2.2F, barBottom), 1.1F, 1.1F, fill);
                    barIndex = nextIndex;
                }
                canvas.drawRoundRect(phoneScreen, 8.0F, 8.0F, mask);
                canvas.restoreToCount(phoneLayer);
                canvas.restore();
                break;
            }
            case 5: {
                RectF monitor = new RectF(150.0F, 30.0F, 234.0F, 88.0F);
                fill.setColor(-14735053);
                // Zero offset with a 12-unit blur and the accent color gives a glow all round the
                // monitor instead of a drop shadow.
                fill.setShadowLayer(12.0F, 0.0F, 0.0F, withAlpha(color, 0.55F));
                canvas.drawRoundRect(monitor, 6.0F, 6.0F, fill);
                fill.clearShadowLayer();
                fill.setColor(-16777216);
                fill.setShader(new LinearGradient(154.0F, 34.0F, 230.0F, 84.0F, withAlpha(color, 0.55F), withAlpha(color, 0.2F), mode));
                canvas.drawRoundRect(new RectF(154.0F, 34.0F, 230.0F, 84.0F), 3.0F, 3.0F, fill);
                fill.setShader(null);
                this.fillRoundRect(0.0F, -3681572, canvas, new RectF(187.0F, 88.0F, 197.0F, 98.0F));
                this.fillRoundRect(2.0F, -3681572, canvas, new RectF(174.0F, 98.0F, 210.0F, 102.0F));
                RectF beam = new RectF(112.0F, 64.0F, 156.0F, 68.0F);
                fill.setColor(-16777216);
                // The gradient runs horizontally from transparent to 70% accent, and the blur
                // softens the beam's edges.
                fill.setShader(new LinearGradient(beam.left, 0.0F, beam.right, 0.0F, withAlpha(color, 0.0F), withAlpha(color, 0.7F), mode));
                fill.setMaskFilter(new BlurMaskFilter(1.5F, BlurMaskFilter.Blur.NORMAL));
                canvas.drawRoundRect(beam, 2.0F, 2.0F, fill);
                fill.setMaskFilter(null);
                fill.setShader(null);
                RectF deck = new RectF(7.0F, 22.0F, 137.0F, 118.0F);
                fill.setColor(-15790319);
                fill.setShadowLayer(8.0F, 0.0F, 4.0F, withAlpha(-16777216, 0.22F));
                canvas.drawRoundRect(deck, 14.0F, 14.0F, fill);
                fill.clearShadowLayer();
                // Hexagon grid texture clipped to the deck body.
                int deckLayer = canvas.saveLayer(deck.left - 1.0F, deck.top - 1.0F, deck.right + 1.0F,
                        deck.bottom + 1.0F, null);
                stroke.setColor(withAlpha(-1, 0.07F));
                stroke.setStrokeWidth(1.0F);
                Path hexPath = new Path();
                // Hexagons of radius 9 with a vertex at the top are sqrt(3) * 9 (about 15.59) wide
                // and tile with rows 1.5 * 9 = 13.5 apart, odd rows shifted half a width.
                float hexWidth = (float) Math.sqrt(3.0) * 9.0F;
                float rowY = deck.top;
                int row = 0;
                // The loops run one cell past the bottom and right so partial hexagons cover the
                // edges; the mask trims the excess.
                while (rowY < deck.bottom + 9.0F) {
                    for (float hexX = deck.left + (row % 2 == 0 ? 0.0F : hexWidth / 2.0F); hexX < deck.right + hexWidth; hexX += hexWidth) {
                        for (int corner = 0; corner < 6; corner++) {
                            // Corner 0 is at -90 degrees, the top vertex, and each next corner
                            // turns 60 degrees.
                            double angle = corner * Math.PI / 3.0 - Math.PI / 2.0;
                            float cornerX = (float) Math.cos(angle) * 9.0F + hexX;
                            float cornerY = (float) Math.sin(angle) * 9.0F + rowY;
                            if (corner == 0) {
                                hexPath.moveTo(cornerX, cornerY);
                            } else {
                                hexPath.lineTo(cornerX, cornerY);
                            }
                        }
                        hexPath.close();
                    }
                    rowY += 13.5F;
                    row++;
                }
                // All cells are collected in one path and stroked in a single draw.
                canvas.drawPath(hexPath, stroke);
                canvas.drawRoundRect(deck, 14.0F, 14.0F, mask);
                canvas.restoreToCount(deckLayer);
                // Six 36-unit keys on a 42-unit pitch, three by two, measure 120 by 78, hence the
                // offsets of 60 and 39 from the deck center.
                float gridLeft = deck.centerX() - 60.0F;
                float gridTop = deck.centerY() - 39.0F;
                for (int key = 0; key < 6; key++) {
                    float keyLeft = key % 3 * 42.0F + gridLeft;
                    // Key k sits in column k % 3 and row k / 3; for example, key 4 lands at
                    // gridLeft + 42, gridTop + 42.
                    float keyTop = key / 3 * 42.0F + gridTop;
                    float keyRight = keyLeft + 36.0F;
                    float keyBottom = 36.0F + keyTop;
                    this.fillRoundRect(8.0F, -14935009, canvas, new RectF(keyLeft, keyTop, keyRight, keyBottom));
                    RectF face = new RectF(keyLeft + 2.0F, keyTop + 2.0F, keyRight - 2.0F, keyBottom - 2.0F);
                    int keyColor = ((Number) ((Pair) this.deckIconEntries.get(key)).getFirst()).intValue();
                    fill.setColor(-16777216);
                    // The face runs from 12% brighter at the top to 12% darker at the bottom of
                    // the key's own color.
                    fill.setShader(new LinearGradient(0.0F, face.top, 0.0F, face.bottom, shiftBrightness(keyColor, 0.12F), shiftBrightness(keyColor, -0.12F), Shader.TileMode.CLAMP));
                    canvas.drawRoundRect(face, 7.0F, 7.0F, fill);
                    fill.setShader(null);
                    canvas.save();
                    canvas.translate(face.centerX() - 7.5F, face.centerY() - 7.5F);
                    // Scaling by 0.625 and offsetting by 7.5 turns a path drawn in a 24x24 box
                    // into a 15x15 icon centered on the face.
                    canvas.scale(0.625F, 0.625F);
                    fill.setColor(-1);
                    canvas.drawPath((Path) this.getDeckIcons().get(key), fill);
                    canvas.restore();
                }
                stroke.setColor(-13619146);
                stroke.setStrokeWidth(2.0F);
                // The border is stroked after the layer is restored, so the mask does not clip it.
                canvas.drawRoundRect(deck, 14.0F, 14.0F, stroke);
                break;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
        canvas.restore();
    }

    /**
     * Fills rect with an accent gradient and draws a white figure: a 34-wide body of height
     * bodyHeight at the bottom and a radius-9 head 4 units above it. The caller's layer and mask
     * are expected to clip the fill to the screen.
     */
    public final void drawPersonTile(float bodyHeight, int color, Canvas canvas, RectF rect) {
        Paint fill = this.fillPaint;
        fill.setColor(-16777216);
        fill.setShader(new LinearGradient(0.0F, rect.top, 0.0F, rect.bottom, withAlpha(color, 0.38F), withAlpha(color, 0.18F), Shader.TileMode.CLAMP));
        canvas.drawRect(rect, fill);
        fill.setShader(null);
        fill.setColor(withAlpha(-1, 0.92F));
        RectF body = new RectF(rect.centerX() - 17.0F, rect.bottom - bodyHeight, rect.centerX() + 17.0F, rect.bottom);
        canvas.drawCircle(rect.centerX(), body.top - 4.0F - 9.0F, 9.0F, fill);
        Path path = this.scratchPath;
        path.reset();
        path.moveTo(body.left, body.bottom);
        path.lineTo(body.left, body.top + 12.0F);
        path.quadTo(body.left, body.top, body.centerX(), body.top);
        // Shoulders curve over the first 12 units of the body, whatever bodyHeight is.
        path.quadTo(body.right, body.top, body.right, 12.0F + body.top);
        path.lineTo(body.right, body.bottom);
        path.close();
        canvas.drawPath(path, fill);
    }

    /**
     * Moves the gradient from the full design area at progress 0 to the screen's own corners at 1.
     * For example, the back screen at 0.5 gives (7.5, 13.5) to (181.5, 117.5). It fills the whole
     * 240x140 area, so the caller must clip it with a layer and mask.
     */
    public final void drawScreenGradient(float progress, int focusColor, Canvas canvas, RectF screenRect) {
        float x0 = screenRect.left * progress;
        float y0 = screenRect.top * progress;
        float x1 = 240.0F + progress * (screenRect.right - 240.0F);
        float y1 = 140.0F + progress * (screenRect.bottom - 140.0F);
        Paint fill = this.fillPaint;
        fill.setColor(-16777216);
        fill.setShader(new LinearGradient(x0, y0, x1, y1, withAlpha(focusColor, 0.85F), withAlpha(-7643914, 0.55F), Shader.TileMode.CLAMP));
        canvas.drawRect(0.0F, 0.0F, 240.0F, 140.0F, fill);
        fill.setShader(null);
    }

    /**
     * Fills rect with the fixed bezel color and a drop shadow 3 units down, then clears the shadow
     * so later fills on the shared paint stay unshadowed.
     */
    public final void drawShadowCard(Canvas canvas, RectF rect, float radius, float shadowAlpha, float blurRadius) {
        Paint fill = this.fillPaint;
        fill.setColor(-14735053);
        fill.setShadowLayer(blurRadius, 0.0F, 3.0F, withAlpha(-16777216, shadowAlpha));
        canvas.drawRoundRect(rect, radius, radius, fill);
        fill.clearShadowLayer();
    }

    public final void fillPill(Canvas canvas, RectF rect, int color) {
        Paint pillPaint = this.fillPaint;
        pillPaint.setColor(color);
        // A corner radius of half the height gives fully rounded ends; the paint keeps the color
        // afterwards.
        canvas.drawRoundRect(rect, rect.height() / 2.0F, rect.height() / 2.0F, pillPaint);
    }

    /**
     * Draws a plain rect when radius is 0 or negative, otherwise a rounded one; the shared paint
     * keeps the color.
     */
    public final void fillRoundRect(float radius, int color, Canvas canvas, RectF rect) {
        Paint fill = this.fillPaint;
        fill.setColor(color);
        if (radius > 0.0F) {
            canvas.drawRoundRect(rect, radius, radius, fill);
            return;
        }
        canvas.drawRect(rect, fill);
    }

    public final void drawBrowserWindow(Canvas canvas, RectF rect, int color) {
        // Layout is defined for a 62x38 window, the size of sourceRect, and the smaller ratio
        // keeps its proportions. Example: targetRect (96x34) gives min(1.548, 0.895) = 0.895.
        // Content uses 37 * scale of height, so it always fits inside rect.
        float scale = Math.min(rect.width() / 62.0F, rect.height() / 38.0F);
        Paint fill = this.fillPaint;
        fill.setColor(-1);
        float cornerRadius = 1.5F * scale;
        fill.setShadowLayer(3.0F * scale, 0.0F, cornerRadius, withAlpha(-16777216, 0.18F));
        // Here 4 * scale serves as the window's corner radius, as each dot's diameter and as the
        // gap between rows.
        float chromeHeight = 4.0F * scale;
        canvas.drawRoundRect(rect, chromeHeight, chromeHeight, fill);
        fill.clearShadowLayer();
        float pad = 5.0F * scale;
        // Top of the row of dots; circle centers sit one radius below it.
        float dotY = rect.top + pad;
        Iterator colorIterator = CollectionsKt.listOf(new Integer[]{-41129, -82898, -14104512}).iterator();
        int index = 0;

        while (colorIterator.hasNext()) {
            Object item = colorIterator.next();
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            fill.setColor(((Number) item).intValue());
            float dotLeft = rect.left + pad;
            float radius = chromeHeight / 2.0F;
            // Dot centers are 6.5 * scale apart (a 4-unit dot plus a 2.5-unit gap), starting one
            // radius in from the left pad.
            canvas.drawCircle((2.5F * scale + chromeHeight) * index + (dotLeft + radius), dotY + radius, radius, fill);
            index = nextIndex;
        }

        dotY += chromeHeight + chromeHeight;
        float textHeight = 9.0F * scale;
        RectF chromeRect = new RectF(rect.left + pad, dotY, rect.right - pad, dotY + textHeight);
        // Accent bar 9 * scale high, then two grey lines at 55% and 75% of the window width, each
        // followed by a 4 * scale gap.
        this.fillRoundRect(cornerRadius, withAlpha(color, 0.35F), canvas, chromeRect);
        dotY += textHeight + chromeHeight;
        float lineHeight = 3.5F * scale;
        this.fillRoundRect(cornerRadius, -3681572, canvas, new RectF(rect.left + pad, dotY, rect.left + pad + rect.width() * 0.55F, dotY + lineHeight));
        dotY += lineHeight + chromeHeight;
        this.fillRoundRect(cornerRadius, -2235158, canvas, new RectF(rect.left + pad, dotY, rect.left + pad + rect.width() * 0.75F, dotY + lineHeight));
    }

    /**
     * Draws count dots left to right at a pitch of dotSize + gap. Dot i has alpha (baseAlpha + i *
     * step) * scale, clamped by withAlpha, so scale 0 hides all of them.
     */
    public final void drawDots(Canvas canvas, int color, float startX, float centerY, float dotSize, float gap, int count, float baseAlpha, float step, float scale) {
        for (int dot = 0; dot < count; ++dot) {
            float dotAlpha = (baseAlpha + (float) dot * step) * scale;
            int dotColor = withAlpha(color, dotAlpha);
            Paint fill = this.fillPaint;
            fill.setColor(dotColor);
            canvas.drawCircle(startX + (dotSize + gap) * (float) dot, centerY, dotSize / 2.0F, fill);
        }

    }

    private final Path getHandPath() {
        // Kotlin's default lazy is synchronized; the path is parsed on the first call and reused
        // afterwards.
        return (Path) this.handPathLazy.getValue();
    }

    private final List<Path> getDeckIcons() {
        return (List) this.deckIconsLazy.getValue();
    }

    /**
     * Maps rect from back-screen space onto the front screen, keeping its relative position and
     * size. The scale is 78/108 = 0.722 across and 52/68 = 0.765 down, so sourceRect (35, 40, 97,
     * 78) becomes about (165.4, 58.9, 210.2, 88.0). Returns a new rect and leaves rect unchanged.
     */
    public final RectF mapToFrontScreen(RectF rect) {
        RectF frontScreen = this.frontScreenRect;
        float scaleX = frontScreen.width() / this.backScreenRect.width();
        float scaleY = frontScreen.height() / this.backScreenRect.height();
        float left = frontScreen.left + (rect.left - this.backScreenRect.left) * scaleX;
        float top = frontScreen.top + (rect.top - this.backScreenRect.top) * scaleY;
        return new RectF(left, top, left + rect.width() * scaleX, top + rect.height() * scaleY);
    }

    /**
     * Linear blend edge by edge: progress 0 returns a copy of a, 1 a copy of b, and values outside
     * 0..1 extrapolate.
     */
    public static RectF lerpRect(RectF a, RectF b, float progress) {
        float left = (b.left - a.left) * progress + a.left;
        float top = (b.top - a.top) * progress + a.top;
        float right = (b.right - a.right) * progress + a.right;
        float bottom = (b.bottom - a.bottom) * progress + a.bottom;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Shifts the HSV value by delta, clamped to 0..1, and keeps the original alpha. When
     * brightening a color whose value is below 0.2, saturation also drops by 10% so the lighter
     * shade looks less intense.
     */
    public static int shiftBrightness(int color, float delta) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (delta > 0.0F && hsv[2] < 0.2F) {
            hsv[1] *= 0.9F;
        }
        hsv[2] = MathUtils.clamp(hsv[2] + delta, 0.0F, 1.0F);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int withAlpha(int color, float alpha) {
        // Scales the existing alpha by the clamped factor and keeps the RGB bits. For example, an
        // opaque color with 0.16 gives (int)(0.16 * 255) = 40 as the new alpha.
        return (int) (MathUtils.clamp(alpha, 0.0F, 1.0F) * Color.alpha(color)) << 24 | 0xffffff & color;
    }
}
