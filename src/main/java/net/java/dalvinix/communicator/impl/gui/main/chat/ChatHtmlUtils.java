/*
 * Builds HTML from chat text. A regular expression finds the links; each match becomes an anchor,
 * and the text between matches goes through escape. Text whose content type is not exactly
 * "text/plain" is returned untouched.
 */
package net.java.dalvinix.communicator.impl.gui.main.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns text into HTML for display in HTML panes.
 */
public class ChatHtmlUtils
{
    /**
     * The content type of plain text.
     */
    private static final String TEXT_CONTENT_TYPE = "text/plain";

    /**
     * A link: "http://", "https://" or "www." up to white space or a quote or angle bracket, not
     * counting punctuation that ends a sentence.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(
            "(?:https?://|www\\.)[^\\s<>\"]*[^\\s<>\".,;:!?)']");

    /**
     * Makes HTML of the given text: plain text has its links turned into anchors and, unless
     * already escaped, its HTML characters escaped and its new lines turned into breaks. HTML
     * text is returned as it is.
     *
     * @param text the text to process
     * @param htmlCharsEscaped true if the text's HTML characters are already escaped
     * @param contentType the content type of the text, "text/plain" or "text/html"
     * @return the HTML for the text
     */
    public static String processLinksAndHTMLChars(String text,
                                                  boolean htmlCharsEscaped,
                                                  String contentType)
    {
        // The comparison is exact and case-sensitive, and a null content type does not match, so
        // such text comes back as given.
        if (!TEXT_CONTENT_TYPE.equals(contentType))
        {
            return text;
        }

        StringBuilder html = new StringBuilder();
        Matcher matcher = URL_PATTERN.matcher(text);
        // end marks where the text not yet copied starts. Each match appends the escaped text
        // before it, then the anchor, and moves end past the link.
        int end = 0;
        while (matcher.find())
        {
            String link = matcher.group();
            String href = link.startsWith("www.") ? "http://" + link : link;

            // The href is escaped like the rest of the text, so a double quote in it could not end
            // the attribute; the pattern already excludes double quotes from links.
            html.append(escape(text.substring(end, matcher.start()), htmlCharsEscaped))
                .append("<a href=\"").append(escape(href, htmlCharsEscaped)).append("\">")
                .append(escape(link, htmlCharsEscaped)).append("</a>");
            end = matcher.end();
        }
        // Appends the text after the last link; with no links this is the whole text, escaped.
        html.append(escape(text.substring(end), htmlCharsEscaped));

        return html.toString();
    }

    /**
     * Escapes the HTML characters of plain text and turns its new lines into breaks.
     *
     * @param text the plain text
     * @param escaped true if the text is already escaped, so is returned as it is
     * @return the escaped text
     */
    private static String escape(String text, boolean escaped)
    {
        // Already escaped text is also left with its new lines, which are not turned into breaks.
        if (escaped)
        {
            return text;
        }

        // The ampersand must be replaced first. Otherwise the ampersand of each entity added
        // afterwards would be escaped again, turning "<" into "&amp;lt;". Carriage returns are
        // left as they are.
        return text.replace("&", "&amp;")
                   .replace("<", "&lt;")
                   .replace(">", "&gt;")
                   .replace("\"", "&quot;")
                   .replace("\n", "<br>");
    }
}
