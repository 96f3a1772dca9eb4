package tortalio.tutan.apps13;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

/**
 * Works out how many grid columns fit the screen.
 */
public final class ColumnCalculator {

    private ColumnCalculator() {
    }

    /**
     * Tiles start at a third of the shorter screen side; a partial column rounds the count up so
     * the columns fill the width.
     *
     * @return the number of columns
     */
    public static int calculate(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int itemSize = Math.min(width / 3, display.getHeight() / 3);
        int columns = width / itemSize;
        if (columns < (double) width / itemSize) {
            columns++;
        }
        return columns;
    }
}
