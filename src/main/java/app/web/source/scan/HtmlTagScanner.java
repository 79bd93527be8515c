/*
 * Parses an HTML string with jsoup and reports tags that carry a link, resolving each href or src
 * against the page's base address with java.net.URI. scan runs synchronously on the calling
 * thread, does nothing when no listener is set, and builds the base URI and parse tree afresh on
 * each call. Each report carries the trimmed label and a map that holds jsoup's attributes.
 */
package app.web.source.scan;

import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Walks the document parsed from html. It reports links, then src-bearing media tags, then a
 * single EOF.
 */
public class HtmlTagScanner {
    public enum TagType {
        EOF,
        Anchor,
        Image,
        IFrame,
        Embed,
        Video
    }

    public interface TagListener {
        void onTag(TagType tag, Uri uri, String label, Map<String, ?> attrs);
    }

    private String html;
    private Uri baseUri;
    /**
     * Set in scan; if the base fails to parse, it keeps its earlier value, which is null on the
     * first scan.
     */
    private URI javaBaseUri;
    private TagListener listener;
    private Document document;

    private HtmlTagScanner() {
        this(null, null);
    }

    public HtmlTagScanner(String html, Uri baseUri) {
        this.html = html;
        this.baseUri = baseUri;
    }

    /**
     * With a base ending in /a/page.html, clip.mp4 resolves to .../a/clip.mp4 and an absolute
     * address stays as is; a string that is not a valid URI, such as one with a space, gives null.
     */
    private Uri resolveUri(String uri) {
        Uri resolved = null;
        // Without a base, which the page's address may not give, no link is resolved.
        if(uri != null && javaBaseUri != null) {
            URI java = null;
            try {
                java = javaBaseUri.resolve(uri);
            } catch (IllegalArgumentException ignored) {
                // URI has invalid source
            }
            if(java != null) {
                resolved = Uri.parse(java.toString());
            }
        }
        return resolved;
    }

    /**
     * The map has the single key attributes, holding the jsoup Attributes object itself.
     */
    private Map<String, ?> tagAttributes(Attributes rawAttributes) {
        Map result = new HashMap();
        result.put("attributes", rawAttributes);
        return result;
    }

    /**
     * Compares element.tagName() with img, iframe, embed and video. Anything else returns null and is
     * skipped by scanMedia.
     */
    protected TagType classify(Element element) {
        TagType result = null;
        String tag = element.tagName();
        if("img".equals(tag)) {
            result = TagType.Image;
        } else if("iframe".equals(tag)) {
            result = TagType.IFrame;
        } else if("embed".equals(tag)) {
            result = TagType.Embed;
        } else if("video".equals(tag)) {
            result = TagType.Video;
        }
        return result;
    }

    public void scan() {
        if(listener != null) {
            try {
                javaBaseUri = new URI(baseUri.toString());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // Parsed without a base URI; relative links are resolved by resolveUri instead.
            document = org.jsoup.Jsoup.parse(html);

            scanAnchors();
            scanMedia();
            // Releases the parse tree once both walks are done.
            document = null;
            // Checked again because the listener may be replaced or cleared while the walks run.
            if(listener != null) {
                listener.onTag(TagType.EOF, null, null, null);
            }
        }
    }

    public void setListener(TagListener listener) {
        this.listener = listener;
    }

    protected void scanAnchors() {
        // Only anchors with an href are selected, and those whose href does not resolve are
        // skipped.
        for (Element element : document.select("a[href]")) {
            String label = element.text();
            Uri uri = resolveUri(element.attr("href"));
            if (uri != null && listener != null) {
                listener.onTag(TagType.Anchor, uri, label.trim(), tagAttributes(element.attributes()));
            }
        }
    }

    protected void scanMedia() {
        // Selects every element with a src, such as script or source; classify keeps only the four
        // media tags.
        for (Element element : document.select("[src]")) {
            if(listener == null) {
                break;
            }
            TagType tag = classify(element);
            if(tag != null) {
                String url = element.attr("src");
                String title = element.attr("title");
                if(title == null) {
                    title = element.attr("alt");
                }
                Uri uri = resolveUri(url);
                if (uri != null) {
                    listener.onTag(tag, uri, title.trim(), tagAttributes(element.attributes()));
                }
            }
        }
    }
}
