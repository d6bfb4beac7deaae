/*
 * Paints a bar whose first half, the top half when flag is true and the left half otherwise, is a
 * ramp of opaque colors, with the rest filled in the base color. A border line is drawn at the far
 * edge. Ramp colors come from a translucent white gradient blended over the base color, and the
 * first two are blended again with the edge colors. The cache and borderColor are rebuilt together
 * only when the half-length changes, so until the first paint borderColor keeps its initial value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 带渐变边缘的背景条
public final class GradientBar2 extends Renderable
{
    private int color;
    
    /**
     * Only as many leading cache entries as this array has are blended a second time with these
     * colors.
     */
    private final int[] gradientColors =
    {
        0x88000000, 0x88FFFFFF,
    };
    
    private int borderColor = 0x88000000;
    
    /**
     * Keyed only by its length, so switching flag with an equal half-length reuses the same ramp.
     */
    private int[] cache;
 
    public GradientBar2(int color)
    {
        this.color = color;        
    }
 
    // flag 为 true 时渐变在上半部分, 否则在左半部分
    public final void paint(int x, int y, int w, int h, Graphics g, boolean flag)
    {
        int offset;
        if (flag)
        {
            // w shrinks by one so drawLine from x to x + w covers w pixels; fillRect adds the one
            // back. With w = 10 the lines span x..x+9 and the fill is 10 wide.
            w--;
            // The ramp covers half the height, rounded down: h = 9 gives 4 rows.
            offset = h >> 1;
        }
        else
        {
            h--;
            offset = w >> 1;
        }
 
        // 长度变化时重新生成渐变颜色缓存
        if (this.cache == null || this.cache.length != offset)
        {
            this.cache = RandomUtil.gradient(0x88FFFFFF, 0x22FFFFFF, offset);
            
            GradientBar2 bar = this;
            
            // 底色的通道拆分
            int baseA = bar.color >>> 24;
            // Shifts bind tighter than &, so this reads (color >>> 16) & 0xff.
            int baseR = bar.color >>> 16 & 0xff;
            int baseG = bar.color >>> 8 & 0xff;
            int baseB = bar.color & 0xff;
            
            // 第一个渐变色的通道拆分
            int edgeA = bar.gradientColors[0] >>> 24;
            int edgeR = bar.gradientColors[0] >>> 16 & 0xff;
            int edgeG = bar.gradientColors[0] >>> 8 & 0xff;
            int edgeB = bar.gradientColors[0] & 0xff;
            
            // 第一个渐变色按透明度混合到底色上, 作为边线颜色
            bar.borderColor = 0xff000000
                | ((edgeA * edgeR << 8) / (baseA + edgeA) + (baseA * baseR << 8) / (baseA + edgeA)) << 8 & 0xff0000
                | (edgeA * edgeG << 8) / (baseA + edgeA) + (baseA * baseG << 8) / (baseA + edgeA) & 0xff00
                | (edgeA * edgeB << 8) / (baseA + edgeA) + (baseA * baseB << 8) / (baseA + edgeA) >>> 8;
            
            // 缓存的每个颜色按透明度混合到底色上
            for (int i = 0; i < bar.cache.length; i++)
            {
                int alpha = bar.cache[i] >>> 24;
                int red = bar.cache[i] >>> 16 & 0xff;
                int green = bar.cache[i] >>> 8 & 0xff;
                int blue = (bar.cache[i]) & 0xff;
                
                // Alpha-weighted average in 8.8 fixed point: cache 0x88FFFFFF over opaque black
                // gives (136*255 << 8) / 391 = 22706, whose high byte is 88, so the channel
                // becomes 0x58.
                int mixedR = (alpha * red << 8) / (baseA + alpha) + (baseA
                        * baseR << 8) / (baseA + alpha);
                int mixedG = (alpha * green << 8) / (baseA + alpha) + (baseA
                        * baseG << 8) / (baseA + alpha);
                int mixedB = (alpha * blue << 8) / (baseA + alpha) + (baseA
                        * baseB << 8) / (baseA + alpha);
 
                // The high byte of each fixed-point channel is moved into place and alpha is
                // forced opaque, so later reads see alpha 0xff.
                bar.cache[i] = 0xff000000
                    | (((mixedR) << 8) & 0xff0000)
                    | (mixedG & 0xff00)
                    | ((mixedB) >>> 8);
            }
 
            // 开头的几个颜色再与渐变色混合
            if (bar.cache.length >= 2)
            {
                for (int k = 0; k < bar.gradientColors.length; k++)
                {
                    int gradA = bar.gradientColors[k] >>> 24;
                    int gradR = bar.gradientColors[k] >>> 16 & 0xff;
                    int gradG = bar.gradientColors[k] >>> 8 & 0xff;
                    int gradB = (bar.gradientColors[k]) & 0xff;
                    
                    // After the loop above, each cache alpha is 0xff here, so the edge color's own
                    // alpha sets its weight.
                    int alpha = bar.cache[k] >>> 24;
                    int red = bar.cache[k] >>> 16 & 0xff;
                    int green = bar.cache[k] >>> 8 & 0xff;
                    int blue = (bar.cache[k]) & 0xff;
                    
                    int mixedR = (alpha * red << 8) / (gradA + alpha) + (gradA
                            * gradR << 8) / (gradA + alpha);
                    int mixedG = (alpha * green << 8) / (gradA + alpha) + (gradA
                            * gradG << 8) / (gradA + alpha);
                    int mixedB = (alpha * blue << 8) / (gradA + alpha) + (gradA
                            * gradB << 8) / (gradA + alpha);
                    
                    bar.cache[k] = 0xff000000
                        | (((mixedR) << 8) & 0xff0000)
                        | (mixedG & 0xff00)
                        | ((mixedB) >>> 8);
                }
            }
        }
 
        if (flag)
        {
            // 竖着方向的扫描
            for (int dy = 0; dy < offset; dy++)
            {
                g.setColor(this.cache[dy]);
                // One line per row of the ramp, from x to x + w.
                g.drawLine(x, y + dy, x + w, y + dy);
            }
            
            g.setColor(this.color);
            // The fill covers the h - offset rows left below the ramp.
            g.fillRect(x, y + offset, w + 1, h - offset);
            
            g.setColor(this.borderColor);
            // The border is drawn over the last row of the fill.
            g.drawLine(x, y + h - 1, x + w, y + h - 1);
        }
        else
        {
            // 横着方向的扫描
            for (int dx = 0; dx < offset; dx++)
            {
                g.setColor(this.cache[dx]);
                g.drawLine(x + dx, y, x + dx, y + h);
            }
            
            g.setColor(this.color);
            // Here h was decremented instead, so a fill starting at x + offset and w - offset wide
            // ends at x + w, and h + 1 restores the full height.
            g.fillRect(x + offset, y, w - offset, h + 1);
 
            g.setColor(this.borderColor);
            g.drawLine(x + w - 1, y, x + w - 1, y + h);
        }
    }
}
