/*
 * Renders labels with WeatherUtils' bitmap builders under Robolectric's native graphics, so real
 * font measurement decides the sizes. It asserts exact pixel widths and heights, which hold at the
 * default mdpi density where dp and px are equal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The sizing rules of WeatherUtils' text bitmaps (mdpi: padding 8 px, widget_width 320 px, screen 320 px). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBitmapsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Bitmap label(String text, boolean fullWidth) {
        // Every label is white, size 30, Roboto-Light. Only the text and fullWidth vary.
        return WeatherUtils.createFontBitmap(context, text, Color.WHITE, 30, "Roboto-Light.ttf", 0, fullWidth);
    }

    /**
     * True when every pixel equals the top-left one, so any drawn glyph makes the bitmap
     * non-uniform.
     */
    private static boolean uniform(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != bitmap.getPixel(0, 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void fontBitmapIsTheTextPlusPaddingOrTheScreenWide() {
        // Empty text leaves only the padding on both sides: 8 + 8 = 16.
        assertEquals(16, label("", false).getWidth());
        assertTrue(label("25°", false).getWidth() > 16);
        assertEquals(40, label("25°", false).getHeight());
        Bitmap wide = label("25°", true);
        // fullWidth ignores the text width and takes the screen width, keeping the one-line
        // height.
        assertEquals(320, wide.getWidth());
        assertEquals(40, wide.getHeight());
        // The full-width bitmap has an opaque background and drawn glyphs on it.
        assertTrue(wide.getPixel(0, 0) != 0 && !uniform(wide));
        Bitmap single = label("5", true);
        assertNotEquals(0, single.getPixel(0, 0));
        // Opaque yet uniform: the background is painted but the single character is not.
        assertTrue("one character is not drawn at full width", uniform(single));
    }

    @Test
    public void wrappedTextShrinksUntilItFitsTwoLines() {
        int[] heights = new int[3];
        String[] texts = {"Ulewa", "Ulewa Ulewa", "Ulewa Ulewa Ulewa"};
        for (int i = 0; i < texts.length; i++) {
            Bitmap bitmap = WeatherUtils.createWrappedTextBitmap(context, texts[i], Color.WHITE, 30, "Roboto-Light.ttf", 0);
            // Wrapped bitmaps are always half the widget width.
            assertEquals(160, bitmap.getWidth());
            heights[i] = bitmap.getHeight();
        }
        // one and two lines at 30 px (40 px a line); three lines shrink 30 -> 25 -> 20: two lines of 26 px
        assertEquals(40, heights[0]);
        assertEquals(80, heights[1]);
        assertEquals(52, heights[2]);
    }

    @Test
    public void dualLabelTakesTheWiderLabelAndStacksBothHeights() {
        // The main label is at size 36 and the second at 18, both bold.
        Bitmap narrowMin = WeatherUtils.createDualLabelBitmap(context, "25°", "1", Color.WHITE, 36, 18, "Roboto-Bold.ttf");
        Bitmap noMin = WeatherUtils.createDualLabelBitmap(context, "25°", "", Color.WHITE, 36, 18, "Roboto-Bold.ttf");
        Bitmap wideMin = WeatherUtils.createDualLabelBitmap(context, "25°", "noc: 12° odczuwalna", Color.WHITE, 36, 18, "Roboto-Bold.ttf");
        // 82 is both labels' heights stacked, the same whether the second label is narrow or wide.
        assertEquals(82, narrowMin.getHeight());
        // A one-character second label is narrower than the main one, so the width equals that
        // with no second label.
        assertEquals(noMin.getWidth(), narrowMin.getWidth());
        // A long second label becomes the wider one and sets the width.
        assertTrue(wideMin.getWidth() > narrowMin.getWidth());
        assertEquals(82, wideMin.getHeight());
    }
}
