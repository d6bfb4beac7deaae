/*
 * Holds the colours, background renderer and transparency for a styled area. The static block
 * builds DEFAULT once and links it through nextStyle to a second style that has a coloured
 * background and border. The constructor fills in plain defaults, and setting a background clears
 * useDefault.
 */
package unnamed;

public final class AdStyle {
    int bgColor;
    Renderable background;
    int highlightColor;
    int shadowColor;
    int borderColor;
    int transparency;
    int opacity;
    private AdStyle nextStyle;
    boolean useDefault;
    static final AdStyle DEFAULT;

    static {
        DEFAULT = new AdStyle();
        AdStyle.DEFAULT.setBackground(new GradientBar2(-16777216));
        AdStyle adStyle2 = new AdStyle();
        adStyle2.setBackground(new GradientBar2(-16730881));
        adStyle2.borderColor = -16730881;
        AdStyle adStyle3 = new AdStyle();
        adStyle3.setBackground(AdStyle.DEFAULT.background);
        AdStyle.DEFAULT.nextStyle = adStyle2;
    }

    public AdStyle() {
        this.bgColor = -4144960;
        this.useDefault = true;
        this.highlightColor = -1;
        this.shadowColor = -1;
        this.borderColor = -16777216;
        // 100 lies inside the accepted 50 to 100 range, so construction does not throw.
        this.setTransparency(100);
        this.opacity = 100;
    }

    /**
     * A null renderer throws, so useDefault is cleared only when a real background is set.
     */
    private void setBackground(Renderable renderable) {
        if (renderable == null) {
            throw new IllegalArgumentException("adBackground is null");
        }
        this.background = renderable;
        this.useDefault = false;
    }

    /**
     * Accepts 50 to 100 inclusive; any other value throws IllegalArgumentException and leaves the
     * old value unchanged.
     */
    public final void setTransparency(int n) {
        if (n >= 50 && n <= 100) {
            this.transparency = n;
            return;
        }
        throw new IllegalArgumentException("adBgTransprance is not between 50 and 100");
    }

    public final AdStyle getNextStyle() {
        return this.nextStyle;
    }
}
