package de.fenrevia.funke_newsapp.presentation.page.article;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Orders article cards newest first by publish date. The formats are tried in turn; the first
 * that parses both dates decides, and if none does, the pair counts as equal.
 */
public class ArticleComparator implements Comparator<ArticleCard> {

    public static final SimpleDateFormat sdformat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.GERMANY);
    public static final SimpleDateFormat sdformat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
    public static final SimpleDateFormat sdformat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);

    @Override
    public int compare(ArticleCard card1, ArticleCard card2) {
        for (SimpleDateFormat format : new SimpleDateFormat[]{sdformat1, sdformat2, sdformat3}) {
            try {
                return parseDateAndCompare(card1.publishDate, card2.publishDate, format);
            } catch (Exception e) {
                // try the next format
            }
        }
        return 0;
    }

    private int parseDateAndCompare(String date1Str, String date2Str, SimpleDateFormat format) throws ParseException {
        Date date1 = format.parse(date1Str);
        Date date2 = format.parse(date2Str);
        return date2.compareTo(date1);
    }
}
