package ua.co.calrero.markdown.webapp;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * Starts the example web application in an embedded Tomcat 9. Run from the module folder.
 */
public class Launcher {

    /** The folder of the web application */
    private static final File WEBAPP = new File("src/main/webapp").getAbsoluteFile();

    /**
     * Starts Tomcat with naming enabled and the web application's own context file.
     * 
     * @param port the HTTP port, 0 for a free one
     * @return the started Tomcat
     * @throws Exception when Tomcat could not start
     */
    public static Tomcat start(int port) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
        tomcat.setPort(port);
        tomcat.getConnector();
        tomcat.enableNaming();
        Context context = tomcat.addWebapp("", WEBAPP.getPath());
        // Embedded Tomcat reads no META-INF/context.xml by itself
        context.setConfigFile(new File(WEBAPP, "META-INF/context.xml").toURI().toURL());
        tomcat.start();
        return tomcat;
    }

    public static void main(String[] args) throws Exception {
        start(8080).getServer().await();
    }
}
