/*
 * Keeps the server base URLs, each overridable by a JVM system property with a built-in default.
 * The two page URLs are built from webHost once, when the class initializes, so later changes to
 * webHost do not reach them.
 */
package app.config;

/**
 * 服务器url
 */
public class ServerUrls {

    public static String apiHost = System.getProperty("poststation.apiHost", "https://api.service.example/");
    public static String cdnHost = System.getProperty("poststation.cdnHost", "https://cdn.service.example/");
    public static String webHost = System.getProperty("poststation.webHost", "https://www.service.example/");

    public static String serviceProtocolUrl = ServerUrls.webHost + "h5/serviceProtocols.html";
    public static String cooperationAgreementUrl = ServerUrls.webHost + "h5/cooperationAgreement.html";
}
