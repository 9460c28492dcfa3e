package ua.co.calrero.markdown.factory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

import org.pegdown.PegDownProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory which creates a Markdown processor. You can set a class name for custom processor but the default processor
 * class {@link org.pegdown.PegDownProcessor} is used if none is specified. Also you can set options for the processor.
 */
public class MarkdownProcessorFactory implements ObjectFactory, Referenceable {

    /** The key to store the Markdown processor options */
    private static final String OPTIONS = "options";

    /** Logger to inform about error and warnings */
    private Logger logger;

    /**
     * The class name of processor which is used in {@linkplain #getReference()}. The new processor instance is created when
     * {@linkplain #getObjectInstance(Object, Name, Context, Hashtable)} is called. {@link org.pegdown.PegDownProcessor}
     */
    private String processorClassName = PegDownProcessor.class.getName();

    /**
     * The options which will be used for the Markdown processor.
     * 
     * @see ua.co.calrero.markdown.Options
     */
    private String optionNames;

    /**
     * Overriden method of an object factory which creates the Markdown processor. A plain {@link PegDownProcessor} is created when no
     * reference is given.
     * 
     * @param obj information about the Markdown processor and options
     * @param name the name of the Markdown processor
     * @param namingContext the context of the JNDI
     * @param environment the environment of JNDI
     * @return the new instance of Markdown processor, or <i>null</i> if it couldn't be created
     * @throws NamingException the exception when JNDI failed for some reason
     */
    @Override
    public Object getObjectInstance(Object obj, Name name, Context namingContext, Hashtable<?, ?> environment) throws NamingException {
        // Stays null when obj is not a Reference or when reflection fails; the caller receives
        // null, not an exception.
        PegDownProcessor processor = null;
        Reference reference = null;
        if (null != obj) {
            // A non-Reference object is only logged and never throws.
            if (Reference.class.isInstance(obj)) {
                reference = (Reference) obj;
            } else {
                logger().warn("Couldn't cast the reference: {}", obj);
            }
            if (null != reference) {
                // Both the class name and the options come from the reference, not from this
                // factory's fields, because JNDI may use a different factory instance.
                processor = MarkdownFactoryHelper.createProcessor(getClassName(reference), getOptionNames(reference));
            }
        } else {
            // A null obj gives a default PegDownProcessor and ignores any configured options.
            processor = new PegDownProcessor();
        }
        return processor;
    }

    /**
     * The method required by the interface <i>Referenceable</i>. The Markdown processor will be created in
     * {@linkplain #getObjectInstance(Object, Name, Context, Hashtable)} using the class name of Markdown processor and the options
     * stored in the reference.
     * 
     * @return the reference to create the new instance of Markdown processor
     * @throws NamingException the naming exception
     */
    @Override
    public Reference getReference() throws NamingException {
        // No factory location is given (null), so this factory class has to be on the lookup
        // side's class path.
        Reference reference = new Reference(processorClassName, getClass().getName(), null);
        // optionNames may still be null if setOptions was never called; the address is added
        // anyway, so getOptionNames then returns null.
        reference.add(new StringRefAddr(OPTIONS, optionNames));
        return reference;
    }

    /**
     * The method which could be used instead of attribute <i>processorClass</i> in Tomcat context file. The class name is kept only
     * if an instance of it could be created using reflection.
     * 
     * @param className the new Markdown processor class name
     */
    public void setProcessorClass(String className) {
        // Validation ignores the configured options, so a class is accepted or rejected no matter
        // what setOptions received.
        if (MarkdownFactoryHelper.isProcessorClass(className)) {
            processorClassName = className;
        } else {
            logger().error("Wrong name of the Markdown processor class {{}}", className);
        }
    }

    /**
     * The method which could be used instead of attribute <i>options</i> in Tomcat context file.
     * 
     * @param optionNames the string containing the names of options which is combined
     */
    public void setOptions(String optionNames) {
        // Stored without any check; bad option names only show up when the processor is created.
        this.optionNames = optionNames;
    }

    /**
     * Obtains the class name of processor which is created by reflection.
     * 
     * @param reference the reference which stores the name of Markdown processor class
     * @return the processor class name
     */
    protected String getClassName(Reference reference) {
        // Reference.getClassName is the processor class name, not this factory's name.
        String className = reference.getClassName();
        logger().debug("Processor class {}", className);
        return className;
    }

    /**
     * Obtains the option names for the processor instance.
     * 
     * @param reference the reference which stored the option names
     * @return the option names, or <i>null</i> if the reference has none
     */
    protected String getOptionNames(Reference reference) {
        String optionNames = null;
        // Returns null when the reference has no "options" address, for example one built outside
        // getReference.
        RefAddr address = reference.get(OPTIONS);
        if (null != address) {
            // The cast assumes a StringRefAddr-style string content; any other content type throws
            // ClassCastException.
            optionNames = (String) address.getContent();
            logger().debug("Options {}", optionNames);
        }
        return optionNames;
    }

    /***
     * Provides the logger and create it if it hasn't already.
     * 
     * @return the logger
     */
    protected Logger logger() {
        // Lazy creation keyed on getClass() so subclasses log under their own name; the check is
        // unsynchronized, so a race can only build a duplicate logger.
        if (null == logger) {
            logger = LoggerFactory.getLogger(getClass());
        }
        return logger;
    }
}
