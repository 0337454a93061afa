package com.pelvano.libs.draws.shapes;

import android.graphics.Color;

import com.pelvano.libs.draws.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The graph tool's shapes as they are drawn on a board layer of 100 x 100 pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeRulesTest {

    private static Layer layer() {
        Layer layer = new Layer();
        layer.setSize(100, 100);
        return layer;
    }

    private static boolean red(Layer layer, int x, int y) {
        int p = layer.screen().getPixel(x, y);
        return Color.alpha(p) > 100 && Color.red(p) > 150 && Color.green(p) < 100;
    }

    /** Two points are one line; three or more are closed back to the first point. */
    @Test
    public void polygonClosesFromThreePoints() {
        ShapePoint a = new ShapePoint(0.1f, 0.1f), b = new ShapePoint(0.9f, 0.1f), c = new ShapePoint(0.5f, 0.9f);
        Layer line = layer();
        new PolygonShape(new ShapePoint[] { a, c }, Color.RED, 3).draw(line);
        assertTrue(red(line, 30, 50));
        assertFalse(red(line, 70, 50));
        Layer triangle = layer();
        new PolygonShape(new ShapePoint[] { a, b, c }, Color.RED, 3).draw(triangle);
        assertTrue(red(triangle, 50, 10));
        assertTrue(red(triangle, 70, 50));
        assertTrue(red(triangle, 30, 50));
    }

    /** A rectangle turns about its centre: a wide one turned 90 degrees stands upright. */
    @Test
    public void rectangleTurnsAboutItsCentre() {
        Layer flat = layer();
        new RectShape(0.2f, 0.45f, 0.6f, 0.1f, 0, Color.RED, 3).draw(flat);
        assertTrue(red(flat, 30, 45));
        assertFalse(red(flat, 55, 30));
        Layer upright = layer();
        new RectShape(0.2f, 0.45f, 0.6f, 0.1f, 90, Color.RED, 3).draw(upright);
        assertTrue(red(upright, 55, 30));
        assertFalse(red(upright, 30, 45));
    }
}
