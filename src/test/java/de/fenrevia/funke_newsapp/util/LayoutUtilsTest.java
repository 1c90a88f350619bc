/*
 * Unit checks of the colour and URL helpers. A colour with eight hex digits carries its alpha
 * last, double slashes in a URL path collapse while the scheme's stay, and article URLs are
 * recognised by their path alone.
 */
package de.fenrevia.funke_newsapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // App itself is still out of the build
public class LayoutUtilsTest {

    @Test
    public void parseColorReadsAlphaAtTheEndAsHtmlDoes() {
        // The string ffaabb80 reads as RGB ffaabb with alpha 80, so the result is 0x80FFAABB, with
        // alpha moved to the top byte as Android colour ints keep it.
        assertEquals(0x80FFAABB, LayoutUtils.parseColor("#ffaabb80"));
        // Without alpha digits the colour comes out opaque, with alpha FF.
        assertEquals(0xFFFFAABB, LayoutUtils.parseColor("#ffaabb"));
    }

    @Test
    public void doubleSlashesAreRemovedBehindTheScheme() {
        // Both doubled slashes in the path collapse, while the two after the scheme stay.
        assertEquals("https://example.org/a/b", LayoutUtils.removeUnwantedDoubleSlashes("https://example.org//a//b"));
    }

    @Test
    public void articleUrlsAreRecognisedByTheirPath() {
        assertTrue(ArticleHelper.INSTANCE.isArticleUrl("https://example.org/politik/article12345/titel.html"));
        // The article pattern appears only in the query here, so the URL must not count as an
        // article.
        assertFalse(ArticleHelper.INSTANCE.isArticleUrl("https://example.org/politik/?q=/article1/"));
        // Text that is not a URL must give false rather than throw.
        assertFalse(ArticleHelper.INSTANCE.isArticleUrl("no url"));
    }
}
