package com.pelroria.meteoservislite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelroria.meteoservislite.activity.Main;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.DataServer;

/**
 * The start (README): Main, the launcher, through MeteoservisApp under Robolectric, with storage
 * mounted, the network up and the stand-in data server serving stubs/data. Prints the texts the
 * screen shows and writes a screenshot to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Storage and the LocationService binder must be in place before Main is built, since
        // setup() runs its create, start and resume at once.
        Host.prepare();
        // The proxy settings take effect before Main starts, so its first requests already reach
        // the local server.
        DataServer server = Host.serve(new File("../stubs/data"));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Runs what Main posted to the main looper during setup, so the printed texts include it.
        ShadowLooper.idleMainLooper();
        System.out.println(main.getActionBar().getTitle() + " - " + main.getActionBar().getSubtitle());
        View root = main.getWindow().getDecorView();
        print(root);
        // The decor view has its size from the layout that setup() did; a zero width or height
        // would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }

    /**
     * A hidden view hides its whole subtree, so a visible child of a GONE parent is not printed;
     * empty texts are skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
