package ua.co.calrero.markdown.factory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.pegdown.LinkRenderer;
import org.pegdown.PegDownProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.co.calrero.markdown.Options;

/**
 * Creates a Markdown processor and a link renderer for the factories.
 */
class MarkdownFactoryHelper {

    /** Logger to write a tracing information to the logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(MarkdownFactoryHelper.class);

    /**
     * Creates the link renderer using the class name.
     * 
     * @param className the link renderer class name
     * @return the new link renderer instance
     * @throws NullPointerException when the class name is <i>null</i>
     */
    public static LinkRenderer createLinkRenderer(String className) throws NullPointerException {
        // Null is returned for every caught failure; only the warning in the log tells them apart.
        LinkRenderer renderer = null;
        try {
            // Unchecked cast; the real type check is the isAssignableFrom test below, before any
            // instance is made.
            Class<LinkRenderer> rendererClass = (Class<LinkRenderer>) Class.forName(className);

            if (LinkRenderer.class.isAssignableFrom(rendererClass)) {
                LOGGER.trace("Create new link renderer {}", rendererClass);
                // Requires a public no-argument constructor; an exception thrown inside that
                // constructor is not caught here and reaches the caller.
                renderer = rendererClass.newInstance();
            } else {
                LOGGER.warn("Class {} is not assignable to {}", className, LinkRenderer.class.getName());
            }
        } catch (ClassNotFoundException searchException) {
            // A null className does not end up here: Class.forName throws NullPointerException,
            // which this method declares and lets escape.
            LOGGER.warn("Couldn't find the class {{}}", className);
        } catch (IllegalAccessException accessException) {
            LOGGER.warn("Couldn't call the constructor, illegal access {}", accessException.getMessage());
        } catch (InstantiationException instanceException) {
            LOGGER.warn("Couldn't create the instance of link renderer {}: {}", className, instanceException.getMessage());
        }
        return renderer;
    }

    /**
     * Creates a Markdown processor with default implementation and the given options.
     * 
     * @param optionNames the options which have to be combined
     * @return the processor, or <i>null</i> if it couldn't be created
     */
    public static PegDownProcessor createProcessor(String optionNames) {
        // A null optionNames is passed straight to Options.combineOptions.
        return createProcessor(PegDownProcessor.class.getName(), optionNames);
    }

    /**
     * Creates the Markdown processor using the class name and options. The processor constructor has to provide one argument
     * with int type.
     * 
     * @param className the processor class name
     * @param optionNames the options which should be used for the processor constructor
     * @return the processor
     * @throws NullPointerException if the processor class is <i>null</i>
     */
    public static PegDownProcessor createProcessor(String className, String optionNames) throws NullPointerException {
        PegDownProcessor processor = null;
        try {
            // Unchecked cast, made safe only by the isAssignableFrom check before any constructor
            // is looked up.
            Class<PegDownProcessor> processorClass = (Class<PegDownProcessor>) Class.forName(className);

            if (PegDownProcessor.class.isAssignableFrom(processorClass)) {
                // Only a public constructor taking a single int qualifies; getConstructor does not
                // see non-public ones, which lands in NoSuchMethodException.
                Constructor<PegDownProcessor> constructor = processorClass.getConstructor(int.class);
                // Options are combined only once the class is known to be suitable, so a bad class
                // name never reaches option parsing.
                int combinedOptions = Options.combineOptions(optionNames);
                LOGGER.trace("Create new processor {} with options {}", constructor.getDeclaringClass(), combinedOptions);
                processor = constructor.newInstance(combinedOptions);
            } else {
                LOGGER.warn("Class {} is not assignable to {}", className, PegDownProcessor.class.getName());
            }
        } catch (ClassNotFoundException searchException) {
            LOGGER.warn("Couldn't find the class {{}}", className);
        } catch (IllegalAccessException accessException) {
            LOGGER.warn("Couldn't call the constructor, illegal access {}", accessException.getMessage());
        } catch (InstantiationException instanceException) {
            LOGGER.warn("Couldn't create the instance of processor {}: {}", className, instanceException.getMessage());
        } catch (InvocationTargetException invocationException) {
            // The message comes from the exception thrown inside the processor's constructor, not
            // from the reflection wrapper.
            LOGGER.warn("Couldn't create the instance of processor {}", invocationException.getTargetException().getMessage());
        } catch (NoSuchMethodException callException) {
            LOGGER.warn("Couldn't call the constructor, no such method {}", callException.getMessage());
        }
        return processor;
    }

    /**
     * Checks whether the class name is the class of custom link renderer.
     * 
     * @param className the name of the link renderer class
     * @return true if the name of Markdown link renderer class is suitable, i.e. the link renderer instance could be created,
     *         otherwise false
     */
    public static boolean isLinkRendererClass(String className) {
        // The null check comes first because createLinkRenderer throws on null; a valid name
        // creates and discards one instance.
        return null != className && null != createLinkRenderer(className);
    }

    /**
     * Checks whether the class name is the class of custom processor.
     * 
     * @param className the name of the processor class
     * @return true if the name of Markdown processor class is suitable, false if an instance of it couldn't be created
     */
    public static boolean isProcessorClass(String className) {
        // Validation uses null options, so checking a class name never depends on the options
        // configured elsewhere.
        return null != className && null != createProcessor(className, null);
    }

}
