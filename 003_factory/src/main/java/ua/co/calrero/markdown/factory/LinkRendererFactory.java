package ua.co.calrero.markdown.factory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.spi.ObjectFactory;

import org.pegdown.LinkRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory which creates a link renderer for Markdown processor. You can set a class name for custom link renderer but the default
 * renderer class {@link LinkRenderer} is used if none is specified.
 */
public class LinkRendererFactory implements ObjectFactory, Referenceable {

    /** Logger to inform about error and warnings */
    private Logger logger;

    /**
     * The class name of link renderer which is used in {@linkplain #getReference()}. The new link renderer instance is created when
     * {@linkplain #getObjectInstance(Object, Name, Context, Hashtable)} is called. {@link LinkRenderer}
     */
    private String linkRendererClassName = LinkRenderer.class.getName();

    /**
     * Overriden method of an object factory which creates the link renderer. A plain {@link LinkRenderer} is created when no
     * reference is given.
     * 
     * @param obj information about link renderer
     * @param name the name of the link renderer
     * @param namingContext the context of the JNDI
     * @param environment the environment of JNDI
     * @return the new instance of Markdown link renderer, or <i>null</i> if it couldn't be created
     * @throws NamingException the exception when JNDI failed for some reason
     */
    @Override
    public Object getObjectInstance(Object obj, Name name, Context namingContext, Hashtable<?, ?> environment) throws NamingException {
        // Stays null when obj is something other than a Reference or when reflection fails, so the
        // caller receives null rather than an exception.
        LinkRenderer linkRenderer = null;
        Reference reference = null;
        if (null != obj) {
            // A non-Reference object is only logged; the method still returns null instead of
            // throwing a NamingException.
            if (Reference.class.isInstance(obj)) {
                reference = (Reference) obj;
            } else {
                logger().warn("Couldn't cast the reference: {}", obj);
            }
            if (null != reference) {
                // The renderer class comes from the reference's class name, which getReference
                // fills from linkRendererClassName.
                linkRenderer = MarkdownFactoryHelper.createLinkRenderer(getClassName(reference));
            }
        } else {
            // A null obj is the only case that gives a plain LinkRenderer without reflection.
            linkRenderer = new LinkRenderer();
        }
        return linkRenderer;
    }

    /**
     * The method required by the interface <i>Referenceable</i>. The link renderer will be created in
     * {@linkplain #getObjectInstance(Object, Name, Context, Hashtable)} using the class name of link renderer stored in the reference.
     * 
     * @return the reference to create the new instance of Markdown link renderer
     * @throws NamingException the naming exception
     */
    @Override
    public Reference getReference() throws NamingException {
        // No factory location is given (null), so the factory class has to be loadable from the
        // same class loader.
        return new Reference(linkRendererClassName, getClass().getName(), null);
    }

    /**
     * The method which could be used instead of attribute <i>linkRendererClass</i> in Tomcat context file. The class name is kept only
     * if an instance of it could be created using reflection.
     * 
     * @param className the new link renderer class name
     */
    public void setLinkRendererClass(String className) {
        // Accepting a name means building a throwaway instance now, so an unusable name is
        // rejected at configuration time and the earlier value is kept.
        if (MarkdownFactoryHelper.isLinkRendererClass(className)) {
            linkRendererClassName = className;
        } else {
            logger().error("Wrong name of the Markdown link renderer class {{}}", className);
        }
    }

    /**
     * Obtains the class name of link renderer which is created by reflection.
     * 
     * @param reference the reference which stores the name of Markdown link renderer class
     * @return the link renderer class name
     */
    protected String getClassName(Reference reference) {
        // Reference.getClassName is the target class name, not this factory's name.
        String className = reference.getClassName();
        logger().debug("Link renderer class {}", className);
        return className;
    }

    /***
     * Provides the logger and create it if it hasn't already.
     * 
     * @return the logger
     */
    protected Logger logger() {
        // Lazy creation keyed on getClass() so subclasses log under their own name; the check is
        // unsynchronized, but at worst two equivalent loggers get created.
        if (null == logger) {
            logger = LoggerFactory.getLogger(getClass());
        }
        return logger;
    }
}
