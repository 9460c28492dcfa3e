package ua.co.calrero.markdown.filter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.pegdown.LinkRenderer;
import org.pegdown.PegDownProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.co.calrero.markdown.Options;

/**
 * The Filter to process the Markdown text. The following initialization
 * parameters may be set:
 * <ul>
 * <li>attribute-name - The name of page attribute to pass the generated HTML
 * hypertext</li>
 * <li>encoding - The encoding to read the source. The UTF-8 will be used if
 * this parameter is missed</li>
 * <li>forward-to-page - The page to forward the request to after the Markdown
 * text is processed</li>
 * <li>options - The option names concatenated with the <code>|</code> sign</li>
 * <li>parameter-name - The name of the request parameter that skips the
 * processing.<br>
 * The request is passed along the filter chain if this parameter has
 * <code>True</code> value.<br>
 * This will prevent a recursive process.</li>
 * </ul>
 * @see Options
 */
public class MarkdownFilter implements Filter {

	/** A context parameter name to set the attribute name */
	private static final String ATTRIBUTE_NAME = "attribute-name";
	/** A default attribute name to pass a hypertext */
	private static final String DEFAULT_ATTRIBUTE_NAME = "text";
	/** The default encoding */
	private static final String DEFAULT_ENCODING = "UTF-8";
	/** The default parameter name to prevent a recursive process */
	private static final String DEFAULT_PARAMETER_NAME = "text";
	/** A context parameter name to set the encoding */
	private static final String ENCODING = "encoding";
	/** A context parameter name to set the filter page */
	private static final String FORWARD_TO_PAGE = "forward-to-page";
	/** A context parameter name to set the JNDI name of the link renderer */
	private static final String LINK_RENDERER = "link-renderer";
	/** The name of system's line separator */
	private static final String LINE_SEPARATOR = "line.separator";
	/** A context parameter name to set the JNDI name of the markdown processor */
	private static final String MARKDOWN_PROCESSOR = "markdown-processor";
	/** A context parameter name to set the options */
	private static final String OPTIONS = "options";
	/** A context parameter name to set the parameter name */
	private static final String PARAMETER_NAME = "parameter-name";

	/** An attribute name to pass a hypertext */
	private String attributeName;
	/** The encoding name */
	private String encoding;
	/** The filter page */
	private String forwardToPage;
	/** The system line separator */
	private String lineSeparator;
	/** The renderer of links in generated hypertext */
	private LinkRenderer linkRenderer;
	/** The application logger */
	private Logger logger;
	/** An parameter name to prevent a recursive process */
	private String parameterName;
	/** An MarkdownProcessor to use in other methods */
	private PegDownProcessor markdownProcessor;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
	 * javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// Without a forward-to-page there is nowhere to send the result, so every request passes
		// through untouched. A parameter whose value is "true" in any letter case also passes
		// through, which lets the forwarded page be served without processing it again.
		if ((null == forwardToPage)
				|| Boolean.valueOf(request.getParameter(parameterName))) {
			chain.doFilter(request, response);
		} else {
			String markdownText = readSource(request);
			if (null != markdownText) {
				logger().trace("Process Markdown text: {}", markdownText);
				String hyperText = null == linkRenderer ? markdownProcessor
						.markdownToHtml(markdownText) : markdownProcessor
						.markdownToHtml(markdownText, linkRenderer);
				request.setAttribute(attributeName, hyperText);
				logger().trace("Put HTML text: {}", hyperText);
			} else {
				logger().debug("No text");
			}
			// The request is forwarded even when no text was read, so the page must cope with the
			// attribute being absent; without a forward-to-page the filter never reaches this
			// branch.
			request.getRequestDispatcher(forwardToPage).forward(request,
					response);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig config) throws ServletException {
		attributeName = config.getInitParameter(ATTRIBUTE_NAME);
		// If the init parameter is absent, the default "text" attribute name is used.
		attributeName = null == attributeName ? DEFAULT_ATTRIBUTE_NAME
				: attributeName;
		encoding = config.getInitParameter(ENCODING);
		// If no encoding is configured, the source is read as UTF-8.
		encoding = null == encoding ? DEFAULT_ENCODING : encoding;
		forwardToPage = config.getInitParameter(FORWARD_TO_PAGE);
		lineSeparator = System.getProperty(LINE_SEPARATOR);
		String linkRendererName = config.getInitParameter(LINK_RENDERER);
		String markdownProcessorName = config
				.getInitParameter(MARKDOWN_PROCESSOR);
		String options = config.getInitParameter(OPTIONS);
		parameterName = config.getInitParameter(PARAMETER_NAME);
		// If the init parameter is absent, the default "text" parameter name is used.
		parameterName = null == parameterName ? DEFAULT_PARAMETER_NAME
				: parameterName;
		logger().debug(
				"Initialized.\n\tAttribute: {}\n\tParameter: {}\n\tEncoding: {}\n\tForward to: {}\n\tAvailable options: {}\n\tLink renderer: {}\n\tMarkdown processor: {}",
				attributeName, parameterName, encoding, forwardToPage, options,
				linkRendererName, markdownProcessorName);
		// A processor bound in JNDI takes precedence, and the options parameter is used only when
		// the lookup yields nothing.
		markdownProcessor = lookupMarkdownProcessor(markdownProcessorName);
		if (null == markdownProcessor) {
			markdownProcessor = createProcessor(options);
		}
		// A missing or failed lookup leaves the renderer null, and doFilter then renders with the
		// processor's own link handling.
		linkRenderer = lookupLinkRenderer(linkRendererName);
	}

	/**
	 * Creates a MarkdownProcessor with given options
	 * 
	 * @param options
	 *            - The options separated with <code>|</code> sign
	 * @return The new instance of MarkdownProcessor
	 * @see Options#combineOptions(String)
	 */
	protected PegDownProcessor createProcessor(String options) {
		logger().debug("Create new processor with options {}", options);
		// The options string is combined into pegdown flags as Options defines it.
		return new PegDownProcessor(Options.combineOptions(options));
	}

	/**
	 * Returns null when no name is given or the lookup fails; the failure is logged as a warning
	 * rather than thrown, so init still succeeds.
	 */
	protected LinkRenderer lookupLinkRenderer(String jndiName) {
		LinkRenderer linkRenderer = null;
		if (null != jndiName) {
			try {
				InitialContext initialContext = new InitialContext();
				linkRenderer = (LinkRenderer) initialContext.lookup(jndiName);
				logger().debug("Get the link renderer: {}", jndiName);
			} catch (NamingException exception) {
				logger().warn("Couldn't get the link renderer: {}",
						exception.getMessage());
			}
		}
		return linkRenderer;
	}

	/**
	 * Returns null when no name is given or the lookup fails, and the caller then builds a
	 * processor from the options.
	 */
	protected PegDownProcessor lookupMarkdownProcessor(String jndiName) {
		PegDownProcessor markdownProcessor = null;
		if (null != jndiName) {
			try {
				InitialContext initialContext = new InitialContext();
				markdownProcessor = (PegDownProcessor) initialContext
						.lookup(jndiName);
				logger().debug("Get the markdown processor: {}", jndiName);
			} catch (NamingException exception) {
				logger().warn("Couldn't get the markdown processor: {}",
						exception.getMessage());
			}
		}
		return markdownProcessor;
	}

	/**
	 * The logger is created on first use and named after the runtime class, so subclasses log
	 * under their own names.
	 */
	protected Logger logger() {
		if (null == logger) {
			logger = LoggerFactory.getLogger(getClass());
		}
		return logger;
	}

	/**
	 * Reads the source of given ServletRequest
	 * 
	 * @param request
	 *            The request to read from
	 * @return The source text
	 */
	protected String readSource(ServletRequest request) {
		FileInputStream inputStream = null;
		String text = null;
		try {
			// The file to convert is the one the servlet path maps to on disk, so the filter must
			// be mapped to the Markdown files themselves.
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			BufferedReader reader = null;
			String filename = request.getServletContext().getRealPath(
					httpRequest.getServletPath());
			logger().info("Read the {} source", filename);
			File source = new File(filename);
			inputStream = new FileInputStream(source);
			try {
				StringBuilder buffer = new StringBuilder();
				int counter = 0;
				reader = new BufferedReader(new InputStreamReader(inputStream,
						encoding));
				String line = reader.readLine();
				while (null != line) {
					counter++;
					buffer.append(line);
					// Every line, including the last, ends with the system line separator, so two
					// lines "a" and "b" give "a", separator, "b", separator.
					buffer.append(lineSeparator);
					line = reader.readLine();
				}
				// Only a complete read sets the text; any failure leaves it null, and doFilter
				// then logs "No text" and forwards anyway.
				text = buffer.toString();
				logger().info("Read {} lines", counter);
			} catch (UnsupportedEncodingException exception) {
				logger.warn("The encoding {} is not supported", encoding);
			} catch (IOException exception) {
				logger().warn("Couldn't read the {} file", source, exception);
				if (null != reader) {
					try {
						reader.close();
					} catch (IOException closeException) {
						logger.warn("Couldn't close the file stream: {}",
								closeException.getMessage(), closeException);
					}
				}
			} finally {
				// The stream is closed here on every path once it has been opened, whether reading
				// succeeded or failed.
				try {
					inputStream.close();
				} catch (IOException closeException) {
					logger.warn("Couldn't close the file stream: {}",
							closeException.getMessage(), closeException);
				}
			}
		} catch (FileNotFoundException exception) {
			logger.warn("Couldn't find the file: {}", exception.getMessage());
		}
		return text;
	}
}
