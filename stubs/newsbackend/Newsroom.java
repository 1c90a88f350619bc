// Part of the news backend stand-in: structure, section pages, articles and search, computed from the
// sections and articles data files.
package newsbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Newsroom {

    private final String url;
    private final JsonArray sections;
    private final JsonArray articles;

    Newsroom(String url, JsonArray sections, JsonArray articles) {
        this.url = url;
        this.sections = sections;
        this.articles = articles;
    }

    NewsBackend.Reply handle(JsonObject edition, String kind, String rest, NewsBackend.Request request,
                             boolean access, JsonArray pages) {
        String editionId = edition.get("id").getAsString();
        switch (kind) {
            case "structure":
                return NewsBackend.Reply.json(structure(pages));
            case "ressort":
                return ressort(edition, rest, request.query.get("format"), pages);
            case "article":
                return article(editionId, rest, access);
            case "search":
                String term = request.query.containsKey("q") ? request.query.get("q") : NewsBackend.Request.decode(rest);
                return NewsBackend.Reply.json(search(editionId, term));
            default:
                return NewsBackend.Reply.notFound();
        }
    }

    private JsonObject structure(JsonArray pages) {
        JsonArray ressorts = new JsonArray();
        JsonObject plusRessort = null;
        for (JsonElement e : sections) {
            JsonObject section = e.getAsJsonObject();
            ressorts.add(structureRessort(section));
            if (flag(section, "premium")) {
                plusRessort = new JsonObject();
                plusRessort.addProperty("id", id(section));
                plusRessort.addProperty("title", title(section));
            }
        }
        JsonObject tab = new JsonObject();
        tab.addProperty("id", "news");
        tab.addProperty("title", "News");
        tab.addProperty("type", "ressort");
        tab.addProperty("icon", "news");
        tab.add("topmenu", ressorts);

        JsonArray links = new JsonArray();
        for (JsonElement e : pages) {
            JsonObject page = e.getAsJsonObject();
            JsonObject link = new JsonObject();
            link.addProperty("id", id(page));
            link.addProperty("title", title(page));
            link.addProperty("url", url + "/page/" + id(page));
            link.addProperty("openInApp", true);
            links.add(link);
        }
        JsonObject menu = new JsonObject();
        menu.add("plusRessort", plusRessort);
        menu.add("ressorts", ressorts);
        menu.add("links", links);

        JsonArray tabs = new JsonArray();
        tabs.add(tab);
        JsonObject structure = new JsonObject();
        structure.addProperty("version", 1);
        structure.add("tabs", tabs);
        structure.add("menu", menu);
        return structure;
    }

    private JsonObject structureRessort(JsonObject section) {
        JsonObject ressort = new JsonObject();
        ressort.addProperty("id", id(section));
        ressort.addProperty("title", title(section));
        ressort.addProperty("multipleChoiceEnabled", false);
        ressort.addProperty("maxChoices", 1);
        ressort.addProperty("format", "html");
        ressort.addProperty("url", "/" + path(section) + "/");
        JsonArray children = new JsonArray();
        for (JsonObject child : children(section)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", id(child));
            item.addProperty("title", title(child));
            item.addProperty("subTitle", title(section));
            item.addProperty("parentId", id(section));
            item.addProperty("isDefault", children.size() == 0);
            item.addProperty("format", "html");
            item.addProperty("url", "/" + path(child) + "/");
            children.add(item);
        }
        ressort.add("children", children);
        return ressort;
    }

    private NewsBackend.Reply ressort(JsonObject edition, String path, String format, JsonArray pages) {
        String key = trimSlashes(path);
        JsonObject section = section(key);
        if (section == null) {
            for (JsonElement e : pages) {
                if (trimSlashes(path(e.getAsJsonObject())).equals(key)) {
                    return NewsBackend.Reply.html(pageHtml(e.getAsJsonObject()));
                }
            }
            return NewsBackend.Reply.notFound();
        }
        String editionId = edition.get("id").getAsString();
        List<JsonObject> list = articlesOf(section, editionId);
        if ("json".equals(format)) {
            return NewsBackend.Reply.json(sectionPage(edition, section, list));
        }
        StringBuilder html = new StringBuilder(head(title(section))).append("<h1>").append(escape(title(section))).append("</h1>");
        for (JsonObject article : list) {
            html.append("<article><a href=\"").append(escape(articleUrl(editionId, article))).append("\">")
                    .append("<img src=\"").append(escape(imageUrl(article))).append("\" alt=\"\">")
                    .append("<p class=\"topic\">").append(escape(text(article, "topic"))).append("</p>")
                    .append("<h2>").append(escape(title(article))).append("</h2>")
                    .append("<p>").append(escape(text(article, "intro"))).append("</p></a></article>");
        }
        return NewsBackend.Reply.html(html.append("</body></html>").toString());
    }

    /** The section page in the app's ApiRessort shape: the start page gets one topic box per section. */
    private JsonObject sectionPage(JsonObject edition, JsonObject section, List<JsonObject> list) {
        String editionId = edition.get("id").getAsString();
        JsonArray components = new JsonArray();
        if (flag(section, "home")) {
            if (!list.isEmpty()) {
                components.add(openerBox(section, list.subList(0, 1), editionId));
            }
            for (JsonElement e : sections) {
                JsonObject other = e.getAsJsonObject();
                List<JsonObject> own = articlesOf(other, editionId);
                if (!flag(other, "home") && !own.isEmpty()) {
                    JsonObject box = component(other, "TOPIC_BOX");
                    box.add("teasers", teasers(own, editionId));
                    components.add(box);
                }
            }
        } else if (!list.isEmpty()) {
            components.add(openerBox(section, list, editionId));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("title", title(section));
        meta.addProperty("description", title(section) + " – " + edition.get("name").getAsString());
        meta.addProperty("keywords", String.join(",", topics(list)));
        meta.addProperty("url", url + "/edition/" + editionId + "/ressort/" + path(section) + "/");
        JsonObject page = new JsonObject();
        page.add("meta", meta);
        page.add("components", components);
        page.addProperty("paywallGloballyDisabled", false);
        return page;
    }

    private JsonObject openerBox(JsonObject section, List<JsonObject> list, String editionId) {
        JsonObject box = component(section, "OPENER_BOX");
        box.addProperty("label", title(section));
        box.addProperty("variant", "list");
        box.add("bigTeaser", teasers(list.subList(0, 1), editionId));
        box.add("teasers", teasers(list.subList(1, list.size()), editionId));
        return box;
    }

    private JsonObject component(JsonObject section, String type) {
        JsonObject header = new JsonObject();
        header.addProperty("label", title(section));
        header.addProperty("fullPath", "/" + path(section) + "/");
        JsonObject component = new JsonObject();
        component.addProperty("id", id(section));
        component.addProperty("type", type);
        component.addProperty("title", title(section));
        component.addProperty("fullPath", "/" + path(section) + "/");
        component.add("topicHeader", header);
        return component;
    }

    private JsonArray teasers(List<JsonObject> list, String editionId) {
        JsonArray teasers = new JsonArray();
        for (JsonObject article : list) {
            teasers.add(teaser(article, editionId));
        }
        return teasers;
    }

    /** One article in the app's RessortComponentTeaser shape. */
    private JsonObject teaser(JsonObject article, String editionId) {
        JsonObject image = new JsonObject();
        image.addProperty("type", "image");
        image.addProperty("title", title(article));
        image.addProperty("caption", title(article));
        image.addProperty("copyright", "Stadtanzeiger");
        image.addProperty("authorName", text(article, "author"));
        image.addProperty("imgBase", imgBase(article));
        JsonObject author = new JsonObject();
        author.addProperty("name", text(article, "author"));
        author.addProperty("position", "Redaktion");
        author.addProperty("profileLink", "");
        author.addProperty("imgBase", "");
        JsonArray authors = new JsonArray();
        authors.add(author);

        JsonObject teaser = new JsonObject();
        teaser.addProperty("id", id(article));
        teaser.addProperty("fullPath", fullPath(article));
        teaser.addProperty("shareUrl", articleUrl(editionId, article));
        teaser.addProperty("teaserTitle", title(article));
        teaser.addProperty("teaserSubtitle", text(article, "topic"));
        teaser.addProperty("teaserIntro", text(article, "intro"));
        teaser.addProperty("teaserLocation", text(article, "location"));
        teaser.add("teaserImage", image);
        teaser.addProperty("publishDate", Instant.parse(text(article, "published")).getEpochSecond());
        teaser.addProperty("paid", flag(article, "premium"));
        teaser.add("authors", authors);
        teaser.add("flags", article.has("flags") ? article.get("flags") : new JsonArray());
        return teaser;
    }

    private NewsBackend.Reply article(String editionId, String path, boolean access) {
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        JsonObject article = dot > slash ? article(path.substring(slash + 1, dot)) : null;
        if (article == null || !inEdition(article, editionId) || !fullPath(article).equals("/" + path.substring(0, dot) + ".html")) {
            return NewsBackend.Reply.notFound();
        }
        String articleUrl = articleUrl(editionId, article);
        if (path.endsWith(".xmli")) {
            return new NewsBackend.Reply(200, "application/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<NewsML><NewsItem><HeadLine>" + escape(title(article)) + "</HeadLine>"
                    + "<SlugLine>" + escape(text(article, "topic")) + "</SlugLine>"
                    + "<byline>" + escape(text(article, "author")) + "</byline>"
                    + "<media-reference source=\"" + escape(imageUrl(article)) + "\"/>"
                    + "<Property FormalName=\"URL\" Value=\"" + escape(articleUrl) + "\"/></NewsItem></NewsML>")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        if (!path.endsWith(".html")) {
            return NewsBackend.Reply.notFound();
        }
        StringBuilder html = new StringBuilder(head(title(article)))
                .append("<article data-article-id=\"").append(escape(id(article))).append("\">")
                .append("<p class=\"topic\">").append(escape(text(article, "topic"))).append("</p>")
                .append("<h1>").append(escape(title(article))).append("</h1>")
                .append("<p class=\"byline\">").append(escape(text(article, "author") + ", " + text(article, "location")))
                .append(" · <time>").append(escape(text(article, "published"))).append("</time></p>")
                .append("<img src=\"").append(escape(imageUrl(article))).append("\" alt=\"\">")
                .append("<p class=\"intro\">").append(escape(text(article, "intro"))).append("</p>");
        if (article.has("audio")) {
            JsonObject audio = article.getAsJsonObject("audio");
            JsonObject play = new JsonObject();
            play.addProperty("action", "play");
            play.addProperty("id", id(article));
            play.addProperty("url", url + "/media/" + id(article) + ".wav");
            play.addProperty("title", audio.get("title").getAsString());
            play.addProperty("image", imageUrl(article));
            play.addProperty("duration", audio.get("seconds").getAsLong());
            play.addProperty("sharingLink", articleUrl);
            html.append("<button class=\"audio\" onclick=\"audioHandler.postMessage(JSON.stringify(")
                    .append(escape(play.toString())).append("))\">Anhören</button>")
                    .append("<audio controls src=\"").append(escape(play.get("url").getAsString())).append("\"></audio>");
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("action", "setPageMeta");
        meta.addProperty("id", id(article));
        meta.addProperty("title", title(article));
        meta.addProperty("topic", text(article, "topic"));
        meta.addProperty("pictureUrl", imageUrl(article));
        meta.addProperty("teaserText", text(article, "intro"));
        meta.addProperty("publishDate", Instant.parse(text(article, "published")).toEpochMilli());
        meta.addProperty("url", articleUrl);
        meta.addProperty("shareUrl", articleUrl);
        meta.addProperty("paywall", flag(article, "premium"));
        html.append("<script>statusHandler.postMessage(JSON.stringify(").append(meta).append("))</script>");
        if (flag(article, "premium") && !access) {
            html.append("<div class=\"paywall\">Dieser Artikel ist Plus-Abonnenten vorbehalten.</div>");
        } else {
            for (JsonElement paragraph : article.getAsJsonArray("text")) {
                html.append("<p>").append(escape(paragraph.getAsString())).append("</p>");
            }
        }
        return NewsBackend.Reply.html(html.append("</article></body></html>").toString());
    }

    NewsBackend.Reply audio(String articleId) {
        JsonObject article = article(articleId);
        if (article == null || !article.has("audio")) {
            return NewsBackend.Reply.notFound();
        }
        return NewsBackend.Reply.bytes("audio/wav", NewsBackend.tone(article.getAsJsonObject("audio").get("seconds").getAsInt()));
    }

    /** Articles of the edition in whose title, topic, intro or text every word of the term occurs, newest first. */
    private JsonArray search(String editionId, String term) {
        String[] words = term == null ? new String[0] : term.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JsonObject> found = new ArrayList<>();
        if (words.length > 0 && !words[0].isEmpty()) {
            for (JsonElement e : articles) {
                JsonObject article = e.getAsJsonObject();
                String haystack = (title(article) + " " + text(article, "topic") + " " + text(article, "intro") + " "
                        + article.getAsJsonArray("text")).toLowerCase(Locale.ROOT);
                boolean all = inEdition(article, editionId);
                for (String word : words) {
                    all &= haystack.contains(word);
                }
                if (all) {
                    found.add(article);
                }
            }
        }
        found.sort(newestFirst());
        return teasers(found, editionId);
    }

    private List<JsonObject> articlesOf(JsonObject section, String editionId) {
        List<String> ids = new ArrayList<>();
        ids.add(id(section));
        children(section).forEach(child -> ids.add(id(child)));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : articles) {
            JsonObject article = e.getAsJsonObject();
            boolean belongs = flag(section, "home") || ids.contains(text(article, "section"))
                    || (flag(section, "premium") && flag(article, "premium"));
            if (belongs && inEdition(article, editionId)) {
                list.add(article);
            }
        }
        list.sort(newestFirst());
        return list;
    }

    JsonObject article(String id) {
        for (JsonElement e : articles) {
            if (id(e.getAsJsonObject()).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    String articleUrl(String editionId, JsonObject article) {
        return url + "/edition/" + editionId + "/article" + fullPath(article);
    }

    String imageUrl(JsonObject article) {
        return url + "/image/" + imgBase(article) + "v16_9_1600.jpeg";
    }

    static String pageHtml(JsonObject page) {
        StringBuilder html = new StringBuilder(head(title(page))).append("<h1>").append(escape(title(page))).append("</h1>");
        for (JsonElement paragraph : page.getAsJsonArray("text")) {
            html.append("<p>").append(escape(paragraph.getAsString())).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    static String trimSlashes(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    private JsonObject section(String key) {
        for (JsonElement e : sections) {
            JsonObject section = e.getAsJsonObject();
            if (path(section).equals(key)) {
                return section;
            }
            for (JsonObject child : children(section)) {
                if (path(child).equals(key)) {
                    return child;
                }
            }
        }
        return null;
    }

    private static List<JsonObject> children(JsonObject section) {
        List<JsonObject> children = new ArrayList<>();
        if (section.has("children")) {
            section.getAsJsonArray("children").forEach(child -> children.add(child.getAsJsonObject()));
        }
        return children;
    }

    private static List<String> topics(List<JsonObject> list) {
        List<String> topics = new ArrayList<>();
        for (JsonObject article : list) {
            if (!topics.contains(text(article, "topic"))) {
                topics.add(text(article, "topic"));
            }
        }
        return topics;
    }

    private static boolean inEdition(JsonObject article, String editionId) {
        if (!article.has("editions")) {
            return true;
        }
        for (JsonElement e : article.getAsJsonArray("editions")) {
            if (e.getAsString().equals(editionId)) {
                return true;
            }
        }
        return false;
    }

    private static Comparator<JsonObject> newestFirst() {
        return Comparator.comparing((JsonObject a) -> Instant.parse(text(a, "published"))).reversed();
    }

    /** The app's article path shape: a segment "article" with the number of the article's id, e.g. /politik/article103/haushalt-103.html. */
    private static String fullPath(JsonObject article) {
        String id = id(article);
        return "/" + text(article, "section") + "/article" + id.substring(id.lastIndexOf('-') + 1) + "/" + id + ".html";
    }

    private static String imgBase(JsonObject article) {
        return text(article, "section") + "/" + id(article) + "/";
    }

    private static String path(JsonObject sectionOrPage) {
        return sectionOrPage.has("path") ? text(sectionOrPage, "path") : id(sectionOrPage);
    }

    private static String id(JsonObject o) {
        return text(o, "id");
    }

    private static String title(JsonObject o) {
        return text(o, "title");
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String head(String title) {
        return "<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escape(title)
                + "</title></head><body>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
