package ua.co.calrero.markdown.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MarkdownPagesTest {

    private static Tomcat tomcat;

    @BeforeClass
    public static void startTomcat() throws Exception {
        tomcat = Launcher.start(0);
    }

    @AfterClass
    public static void stopTomcat() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private static String get(String path) throws Exception {
        URL url = new URL("http", "localhost", tomcat.getConnector().getLocalPort(), path);
        try (InputStream stream = url.openStream(); Scanner scanner = new Scanner(stream, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    @Test
    public void pagesAreServedAsHtmlFromTheJndiProcessorAndRenderer() throws Exception {
        String page = get("/index.md");
        // options="all" of the context resource: tables, and anchors on headers
        assertTrue(page, page.contains("<table>"));
        assertTrue(page, page.contains("<h1><a href=\"#markdown-pages\" name=\"markdown-pages\">"));
        assertTrue(page, page.contains("<a href=\"./Other-Page.md\">the other page</a>"));
        assertTrue(page, page.contains(">user@localhost:8080/index.md</a>"));
        assertTrue(get("/Other-Page.md").contains("<a href=\"./index.md\">the index</a>"));
    }

    @Test
    public void theParameterPassesTheSourceOn() throws Exception {
        assertTrue(get("/index.md?text=true").startsWith("# Markdown pages\n"));
    }

    @Test
    public void aMissingFileIsForwardedWithNoText() throws Exception {
        assertEquals("<body>\n\n</body>", get("/missing.md").replaceAll("(?s).*(<body>.*</body>).*", "$1"));
    }
}
