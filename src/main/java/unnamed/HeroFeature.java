package unnamed;

import java.util.List;

/** What the connect screen's hero card shows for a mode: its glyph, title and checklist lines. */
public final class HeroFeature {
    public final HeroGlyph glyph;
    public final int titleRes;
    public final List<Integer> points;

    public HeroFeature(HeroGlyph glyph, int titleRes, List<Integer> points) {
        this.glyph = glyph;
        this.titleRes = titleRes;
        this.points = points;
    }
}
