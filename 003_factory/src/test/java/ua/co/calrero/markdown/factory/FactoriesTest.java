package ua.co.calrero.markdown.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.NamingManager;

import org.junit.Test;
import org.pegdown.PegDownProcessor;

import ua.co.calrero.markdown.beans.SmartLinkRenderer;

public class FactoriesTest {

    private static final String TABLE = "| a |\n|---|\n| 1 |\n";

    /** A reference as Tomcat builds it for a context Resource: the type and each other attribute */
    private static Reference resource(String type, String attribute, String value) {
        Reference reference = new Reference(type);
        reference.add(new StringRefAddr(attribute, value));
        return reference;
    }

    private static boolean makesTables(Object processor) {
        return ((PegDownProcessor) processor).markdownToHtml(TABLE).contains("<table>");
    }

    @Test
    public void contextResourcesGiveTheirTypeWithItsOptions() throws Exception {
        Object processor = new MarkdownProcessorFactory().getObjectInstance(
                resource("ua.co.calrero.markdown.beans.MarkdownProcessor", "options", "tables"), null, null, null);
        assertEquals(ua.co.calrero.markdown.beans.MarkdownProcessor.class, processor.getClass());
        assertTrue(makesTables(processor));
        Object renderer = new LinkRendererFactory().getObjectInstance(
                resource(SmartLinkRenderer.class.getName(), "auth", "Container"), null, null, null);
        assertEquals(SmartLinkRenderer.class, renderer.getClass());
    }

    @Test
    public void referenceableFactoriesGiveWhatTheirSettersConfigured() throws Exception {
        MarkdownProcessorFactory processorFactory = new MarkdownProcessorFactory();
        processorFactory.setProcessorClass(MarkdownProcessor.class.getName());
        processorFactory.setOptions("tables");
        Object processor = NamingManager.getObjectInstance(processorFactory, null, null, null);
        assertEquals(MarkdownProcessor.class, processor.getClass());
        assertTrue(makesTables(processor));
        LinkRendererFactory rendererFactory = new LinkRendererFactory();
        rendererFactory.setLinkRendererClass(SmartLinkRenderer.class.getName());
        assertEquals(SmartLinkRenderer.class, NamingManager.getObjectInstance(rendererFactory, null, null, null).getClass());
    }

    @Test
    public void classesThatCantMakeOneAreRefusedAndTheEarlierKept() throws Exception {
        MarkdownProcessorFactory processorFactory = new MarkdownProcessorFactory();
        processorFactory.setProcessorClass(MarkdownProcessor.class.getName());
        processorFactory.setProcessorClass(String.class.getName());
        processorFactory.setProcessorClass("no.such.Processor");
        assertEquals(MarkdownProcessor.class.getName(), processorFactory.getReference().getClassName());
        LinkRendererFactory rendererFactory = new LinkRendererFactory();
        rendererFactory.setLinkRendererClass(SmartLinkRenderer.class.getName());
        rendererFactory.setLinkRendererClass(PegDownProcessor.class.getName());
        assertEquals(SmartLinkRenderer.class.getName(), rendererFactory.getReference().getClassName());
    }

    @Test
    public void objectsThatAreNoReferenceGiveNull() throws Exception {
        assertNull(new MarkdownProcessorFactory().getObjectInstance("tables", null, null, null));
        assertNull(new LinkRendererFactory().getObjectInstance("renderer", null, null, null));
    }
}
