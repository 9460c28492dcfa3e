package ua.co.calrero.markdown.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class MarkdownFilterTest {

    /** What the container answers, by method name and first argument */
    private final Map<String, Object> answers = new HashMap<String, Object>();

    /** The last argument of each void call the filter made, by method name */
    private final Map<String, Object> calls = new HashMap<String, Object>();

    private <T> T container(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (void.class == method.getReturnType()) {
                calls.put(method.getName(), args[args.length - 1]);
                return null;
            }
            return answers.get(method.getName() + (null == args ? "" : "(" + args[0] + ")"));
        }));
    }

    private void filter() throws Exception {
        MarkdownFilter filter = new MarkdownFilter();
        filter.init(container(FilterConfig.class));
        filter.doFilter(container(HttpServletRequest.class), null, container(FilterChain.class));
    }

    @Test
    public void withoutForwardPageEveryRequestPassesOn() throws Exception {
        answers.put("getInitParameter(options)", "tables");
        filter();
        assertTrue(calls.containsKey("doFilter"));
        assertFalse(calls.containsKey("setAttribute"));
    }

    @Test
    public void withoutJndiProcessorTheOptionsConvertTheFile() throws Exception {
        File page = File.createTempFile("page", ".md");
        page.deleteOnExit();
        Files.write(page.toPath(), "| a |\n|---|\n| 1 |\n".getBytes("UTF-8"));
        answers.put("getInitParameter(options)", "tables");
        answers.put("getInitParameter(forward-to-page)", "/page.jsp");
        answers.put("getInitParameter(markdown-processor)", "java:comp/env/markdown/processor");
        answers.put("getServletPath", "/page.md");
        answers.put("getServletContext", container(ServletContext.class));
        answers.put("getRealPath(/page.md)", page.getPath());
        answers.put("getRequestDispatcher(/page.jsp)", container(RequestDispatcher.class));
        filter();
        assertTrue(String.valueOf(calls.get("setAttribute")).contains("<table>"));
        assertTrue(calls.containsKey("forward"));
        assertFalse(calls.containsKey("doFilter"));
    }
}
