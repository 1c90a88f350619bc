/*
 * Loads one article's XML form in the background and turns it into an ArticleCard.
 * parseArticleFromUrl queues a task on a private single-thread executor, so requests run one at a
 * time in the order they were submitted. Each task rewrites the page URL to its ".xmli" form,
 * downloads the whole body as a string, and pull-parses it. Only the headline, slug line, byline,
 * image source and article URL are read from the XML. Every other card field gets a fixed default.
 * A failed download or parse makes the Future yield null instead of throwing.
 */
package de.fenrevia.funke_newsapp.util;

import android.util.Xml;

import de.fenrevia.funke_newsapp.data.api.model.ressort.RessortComponentTeaser;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.Pair;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlArticleParser {
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public Future<ArticleCard> parseArticleFromUrl(String articleUrl) {
        // The callable's result is the Future's value: null when the download failed or parsing
        // hit an exception. Exceptions thrown outside those catches surface from Future.get as an
        // ExecutionException.
        return executorService.submit(() -> {
            String xmlUrl = convertUrlToXml(articleUrl);
            String xmlData = fetchXmlData(xmlUrl);
            if (xmlData != null) {
                return parseXmlToArticleCard(xmlData);
            }
            return null;
        });
    }

    private String convertUrlToXml(String originalUrl) {
        // Entferne die Endung des Links und ersetze sie durch .xmli
        if (originalUrl != null) {
            // Cuts at the last dot, so "a/b/story.123.html" becomes "a/b/story.123.xmli". The URL
            // must contain a dot; without one, substring(0, -1) throws inside the task.
            int index = originalUrl.lastIndexOf(".");
            String baseUrl = originalUrl.substring(0, index);
            return baseUrl + ".xmli";
        }
        return null;
    }

    private String fetchXmlData(String xmlUrl) {
        try {
            URL url = new URL(xmlUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            // The "\\A" delimiter makes the whole stream a single token, so next() returns the
            // full body. An empty body makes next() throw, which the catch turns into null.
            String xmlData = new Scanner(inputStream).useDelimiter("\\A").next();
            inputStream.close();
            urlConnection.disconnect();

            return xmlData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ArticleCard parseXmlToArticleCard(String xmlData) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlData));

            // Only a few locals are ever assigned from the XML. The rest keep these defaults and
            // go straight into the card.
            String priority = "";
            String pictureUrl = null;
            String title = null;
            String topic = null;
            String issueData = "";
            String articleUrl = null;
            String articleIdentifier = null;
            boolean isPremium = false;
            String permission = "";
            String authorizedUser = "";
            int authorsCount = 0;
            ArrayList<String> authors = new ArrayList<>();
            String authorsText = null;
            String authorsTextForCustomUrl = "";
            int wortZeichenzahl = 0;
            String articleReleaseDate = "";
            String articleReleaseTime = "";
            ArrayList<RessortComponentTeaser> onwardLinks = new ArrayList<>();
            String articleId = null;

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    // If a tag appears more than once, the last one wins, because each case
                    // overwrites its local.
                    switch (tagName) {
                        case "HeadLine":
                            title = readText(parser);
                            break;
                        case "SlugLine":
                            topic = readText(parser);
                            break;
                        case "byline":
                            authorsText = readText(parser);
                            break;
                        case "media-reference":
                            pictureUrl = parser.getAttributeValue(null, "source");
                            break;
                        case "Property":
                            if ("URL".equals(parser.getAttributeValue(null, "FormalName"))) {
                                Pair<String, String> values =  Util.getBaseUrls();
                                String basePublicUrl = values.getFirst();
                                String basePublisherUrl = values.getSecond();
                                articleUrl = parser.getAttributeValue(null, "Value");
                                // The identifier is the article URL with the public base's length
                                // cut from its front. If the base is 20 characters, everything
                                // from index 20 onward is kept. The code does not check that the
                                // URL really starts with that base. The publisher base is then
                                // prefixed to form articleId.
                                articleIdentifier = articleUrl.substring(basePublicUrl.length());
                                articleId = basePublisherUrl + articleIdentifier;
                            }
                            break;
                    }
                }
                eventType = parser.next();
            }

            // articleIdentifier fills both the first argument and the ninth.
            return new ArticleCard(
                    articleIdentifier,
                    pictureUrl,
                    title,
                    topic,
                    issueData,
                    "",
                    "",
                    permission,
                    articleIdentifier,
                    articleUrl,
                    articleId,
                    isPremium,
                    priority,
                    "",
                    authorsCount,
                    authors,
                    "",
                    authorsTextForCustomUrl,
                    authorsText,
                    wortZeichenzahl,
                    articleReleaseDate,
                    articleReleaseTime,
                    onwardLinks,
                    authorizedUser
            );
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // Must be called while positioned on a start tag, otherwise require throws. On return the
        // parser rests on that element's end tag, so the caller's next() continues after it.
        parser.require(XmlPullParser.START_TAG, null, null);
        // An empty element such as <HeadLine/> goes straight to END_TAG, so the result stays "".
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
}
