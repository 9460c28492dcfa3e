package ua.co.calrero.markdown.beans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmartLinkRendererTest {

    private final MarkdownProcessor processor = new MarkdownProcessor("wikilinks autolinks");

    private final SmartLinkRenderer renderer = new SmartLinkRenderer();

    private String render(String markdown) {
        return processor.markdownToHtml(markdown, renderer);
    }

    @Test
    public void wikiLinksPointAtPresetPageFiles() {
        assertEquals("<p><a href=\"./Home.html\">Home</a></p>", render("[[Home]]"));
        assertEquals("<p><a href=\"./a-b.html\">c</a></p>", render("[[a|b|c]]"));
    }

    @Test
    public void wikiPageNamesLoseProhibitedSymbolsThenAreEncoded() {
        assertEquals("<p><a href=\"./My-Page-%C3%A4.html\">My Page?*ä</a></p>", render("[[My Page?*ä]]"));
    }

    @Test
    public void settersChangeThePathAndExtension() {
        renderer.setWikiPath("/wiki/");
        renderer.setFilenameExtension("");
        assertEquals("<p><a href=\"/wiki/Home\">Home</a></p>", render("[[Home]]"));
    }

    @Test
    public void autolinksShowNeitherSchemeNorPassword() {
        String link = "http://user:secret@example.com:8080/a/b";
        assertEquals("<p><a href=\"" + link + "\" title=\"" + link + "\">user@example.com:8080/a/b</a></p>", render(link));
    }
}
