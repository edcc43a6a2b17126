package kg.avisa.allnews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import kg.avisa.allnews.views.StartupActivity;

/**
 * The start: launches the app under Robolectric against the stand-in backend, as Android would
 * from the launcher, then prints the texts on the first screen and writes a screenshot. Run it with
 * the README's start command; the test suite does not include it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in backend at " + server.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("kg.avisa.allnews", StartupActivity.class.getName());
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        View screen = activity.getWindow().getDecorView();
        idleUntil("the first page", () -> !visibleTexts(screen).isEmpty());

        System.out.println("Texts on the screen:");
        for (String text : visibleTexts(screen)) System.out.println("  " + text);

        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
