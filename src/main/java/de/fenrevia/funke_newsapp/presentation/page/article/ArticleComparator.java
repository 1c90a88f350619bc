/*
 * compare delegates to the static comparePublishDates, which other code can also call with raw
 * date strings. Both paths parse through the shared static formats.
 */
package de.fenrevia.funke_newsapp.presentation.page.article;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Orders article cards newest first by publish date. The formats are tried in turn for each date;
 * the first that parses it decides, and cards whose date none parses sort last.
 */
public class ArticleComparator implements Comparator<ArticleCard> {

    /**
     * Millisecond precision with a zone offset is tried first, then the same without milliseconds.
     * Last comes a space-separated form with no zone, which is read in the default time zone.
     */
    public static final SimpleDateFormat sdformat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.GERMANY);
    public static final SimpleDateFormat sdformat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
    public static final SimpleDateFormat sdformat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);

    @Override
    public int compare(ArticleCard card1, ArticleCard card2) {
        return comparePublishDates(card1.publishDate, card2.publishDate);
    }

    /**
     * Newest first; a date that no format reads, or a null one, sorts after all readable dates.
     */
    public static int comparePublishDates(String date1Str, String date2Str) {
        Date date1 = parseDate(date1Str);
        Date date2 = parseDate(date2Str);
        if (date1 == null || date2 == null) {
            // Example: if date1 is null and date2 is readable, the result is 1, so card1 sorts
            // after card2. If both are null, the result is 0.
            return date1 == null ? (date2 == null ? 0 : 1) : -1;
        }
        // The arguments are swapped, so a later date2 gives a positive result and the later card
        // comes first.
        return date2.compareTo(date1);
    }

    private static Date parseDate(String dateStr) {
        for (SimpleDateFormat format : new SimpleDateFormat[]{sdformat1, sdformat2, sdformat3}) {
            try {
                return format.parse(dateStr);
            } catch (Exception e) {
                // try the next format
            }
        }
        return null;
    }
}
