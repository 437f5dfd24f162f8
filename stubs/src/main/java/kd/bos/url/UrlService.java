// Stand-in for the host platform's URL service: an image path under this host's image root.
package kd.bos.url;

public class UrlService {

    /** The host's address and context path: the system property "domain.contextUrl", else this machine's. */
    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }

    public static String getImageFullUrl(String path) {
        return "/images/" + (path.startsWith("/") ? path.substring(1) : path);
    }
}
