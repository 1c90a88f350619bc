/*
 * Inflates every layout resource that has an XML file in src/main/res/layout inside a Robolectric
 * AppCompatActivity themed with AppTheme, and collects failures instead of stopping at the first
 * one. It walks R.layout's fields by reflection, skips fields with no matching file, and reports
 * each failure by its innermost cause. Two assertions finish the test: the number of inflated
 * layouts must equal the directory listing, and the failure list must be empty.
 */
package de.fenrevia.funke_newsapp;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of the app (the R.layout entries that src/main/res/layout holds) inflates in an activity with the app's
 * theme: views of the classes the code casts to, custom views by class name, attributes the theme resolves.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyAppLayoutInflatesWithTheAppTheme() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() runs onCreate, so the activity is created with AppTheme
        // rather than its default theme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);

        File layoutDir = new File("src/main/res/layout");
        List<String> inflated = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // A field counts only if it is backed by a file; for example, a field named foo is
            // kept only if foo.xml exists in the directory.
            if (!new File(layoutDir, field.getName() + ".xml").exists()) {
                continue;
            }
            inflated.add(field.getName());
            // LinkageError is caught as well as RuntimeException, because a class that cannot be
            // loaded for a custom view surfaces as an error, not an exception.
            try {
                // attached to a parent, as merge layouts and the views inflating into themselves need
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException | LinkageError e) {
                // Inflation errors usually wrap the real problem, for example an InflateException
                // around a ClassNotFoundException, so the chain is followed to its last cause.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            }
        }

        // Every file in the directory must match an R.layout field. Any file without a matching
        // field makes the two counts differ.
        assertEquals(layoutDir.list().length, inflated.size());
        assertEquals("layouts that do not inflate", new ArrayList<String>(), failures);
    }
}
