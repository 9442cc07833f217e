/*
 * Checks ScreenMapping's geometry. getZoom moves a starting zoom in factors of 1.25 towards the
 * zoom that fits an area of the image onto the screen, and reports how many steps it took.
 * getScroll and the rectangle helpers give scroll offsets and bounding boxes.
 */
package org.zenteza.framework.android.webview;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenMappingTest {

    /**
     * A portrait 480x800 screen over a 1000x1000 image, so areas inside it are not trimmed.
     */
    private static final Rect SCREEN = new Rect(0, 0, 480, 800);
    private static final Rect IMAGE = new Rect(0, 0, 1000, 1000);

    private static void assertZoom(float zoom, int step, WebViewZoom result) {
        assertEquals(zoom, result.getZoom(), 0.0001f);
        assertEquals(step, result.getZoomStep());
    }

    @Test
    public void getZoomStepsTowardsTheZoomThatFitsTheArea() {
        // a 240x200 area fits a 480x800 screen at zoom 2
        assertZoom(1.25f * 1.25f * 1.25f * 1.25f, 4, ScreenMapping.getZoom(SCREEN, IMAGE, new Rect(0, 0, 240, 200), 1f));
        // Starting from 4, the zoom goes down three steps, 3.2, 2.56, 2.048, and ends at step -3
        // without dropping below the fit of 2.
        assertZoom(4f / 1.25f / 1.25f / 1.25f, -3, ScreenMapping.getZoom(SCREEN, IMAGE, new Rect(0, 0, 240, 200), 4f));
        // within a step of the fit, or with an empty area, the zoom stays
        assertZoom(1.8f, 0, ScreenMapping.getZoom(SCREEN, IMAGE, new Rect(0, 0, 240, 200), 1.8f));
        assertZoom(1.5f, 0, ScreenMapping.getZoom(SCREEN, IMAGE, new Rect(), 1.5f));
        // the area is first trimmed to the image
        assertZoom(1.25f * 1.25f * 1.25f * 1.25f, 4, ScreenMapping.getZoom(SCREEN, new Rect(0, 0, 240, 200), new Rect(0, 0, 480, 400), 1f));
    }

    @Test
    public void getScrollScalesTheAreasCorner() {
        WebViewZoom zoom = new WebViewZoom();
        zoom.setZoom(1.5f);
        // Only the area's top-left corner is scaled: 100 * 1.5 = 150 and 40 * 1.5 = 60. Its size
        // plays no part.
        assertEquals(new Point(150, 60), ScreenMapping.getScroll(new Rect(100, 40, 200, 100), zoom));
        // An empty Rect has its corner at 0,0, so the scroll is 0,0 at any zoom.
        assertEquals(new Point(0, 0), ScreenMapping.getScroll(new Rect(), zoom));
    }

    @Test
    public void rectanglesGrowToPointsAndMargins() {
        Rect rect = new Rect();
        ScreenMapping.makeRectangleIncludePoint(rect, new Point(5, 7));
        // An empty rectangle becomes the point itself, 5,7,5,7, instead of growing from 0,0.
        assertEquals(new Rect(5, 7, 5, 7), rect);
        ScreenMapping.makeRectangleIncludePoint(rect, new Point(10, 3));
        // Adding 10,3 widens right to 10 and lifts top to 3, keeping left 5 and bottom 7.
        assertEquals(new Rect(5, 3, 10, 7), rect);
        ScreenMapping.addMargin(rect, 5);
        // The margin moves every side out by 5: 5-5=0, 3-5=-2, 10+5=15, 7+5=12. Negative
        // coordinates are kept.
        assertEquals(new Rect(0, -2, 15, 12), rect);
    }
}
