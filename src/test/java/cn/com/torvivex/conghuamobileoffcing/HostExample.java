/*
 * Launches the app's MAIN/LAUNCHER activity under Robolectric, prints the text of its visible
 * views, then renders the whole window into a PNG file. The launcher activity is found through the
 * PackageManager, its class is loaded by name, and Robolectric drives it through setup. The decor
 * view is walked once for printing, then measured, laid out and drawn onto a bitmap the size of
 * the display. The xhdpi qualifier has a density of 2, so 360dp by 640dp becomes a 720 by 1280
 * pixel bitmap.
 */
package cn.com.torvivex.conghuamobileoffcing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The host's part: launches the manifest's MAIN/LAUNCHER activity, prints the texts its screen shows and writes a
 * screenshot to target/screen.png (a 720x1280 phone screen). Start the server stand-in (README) first; the app talks to Cmoapi.HOST_PORT.
 * Run with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostExample {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own activities, so a launcher entry from
        // another package cannot match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        // Only the first match is used, so with several launcher activities the PackageManager's
        // order decides which one opens.
        ActivityInfo info = found.get(0).activityInfo;
        // The intent is made explicit so the activity gets the same intent a launcher would send
        // it.
        main.setClassName(info.packageName, info.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
        // setup() runs create, start, postCreate, resume and visible in order, so the views exist
        // and are attached before they are read.
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();

        System.out.println("Screen: " + info.name);
        View decor = activity.getWindow().getDecorView();
        // Printing needs only visibility and text, so it can run before the explicit measure and
        // layout below.
        print(decor);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Both specs are EXACTLY the display size, so the root fills the screen whatever its own
        // layout params say.
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        // Layout must follow measure; without it the views keep zero bounds and nothing is drawn.
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target folder must already exist, as
        // it does under Maven, or FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Prints the text and hint of every shown TextView (EditTexts and Buttons too), in view order. */
    private static void print(View v) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint. A null hint prints nothing for that view.
            if (t.getText().length() > 0) {
                System.out.println("  " + v.getClass().getSimpleName() + ": " + t.getText());
            } else if (t.getHint() != null) {
                System.out.println("  " + v.getClass().getSimpleName() + " (hint): " + t.getHint());
            }
        }
        // Children are visited recursively in index order, so the output is a depth-first
        // pre-order walk of the tree.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}
