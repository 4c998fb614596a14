/*
 * Picks the activity class from the "start" system property, starts the ad server before that
 * activity is created, builds it through Robolectric's full lifecycle, and waits before reading
 * the window. The decor view is then walked twice: recursively by print for the text dump, and
 * once by draw into a bitmap for the PNG.
 */
package com.quasavex.converter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivio.example.ExampleActivity;
import com.quasavex.converter.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: mvn -B test -Dtest=Start [-Dstart=example]. Starts the ad-server stand-in, builds
 * MainActivity (or the SDK's example) as Android would, prints each shown view with its id and
 * text, and writes target/start-main.png (or start-example.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String which = System.getProperty("start", "main");
        Host.startAdServer();
        Class<? extends Activity> start = which.equals("example") ? ExampleActivity.class : MainActivity.class;
        Activity activity = Robolectric.buildActivity(start).setup().get();
        // The condition is always false, so only the 1500 limit can end this wait, which gives
        // posted work time to run before the tree is read.
        Host.idleUntil(() -> false, 1500);
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The decor view has been laid out by setup, so its size is the window's; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under mvn, so
        // target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-" + which + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-" + which + ".png");
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The top byte of a resource id names its package, 0x7f for the app and 0x01 for the
        // framework, so 0x7f0a0012 >>> 24 is 0x7f and prints its entry name. View.NO_ID (-1) gives
        // 0xff and is not positive, so no id is printed.
        int number = view.getId(), packageId = number >>> 24;
        String id = packageId == 0x7f || packageId == 0x01 ? view.getResources().getResourceEntryName(number)
                : number > 0 ? String.valueOf(number) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
