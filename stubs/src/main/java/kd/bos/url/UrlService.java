// Stand-in for the host platform's URL service: an image path under this host's image root.
package kd.bos.url;

public class UrlService {

    public static String getImageFullUrl(String path) {
        return "/images/" + (path.startsWith("/") ? path.substring(1) : path);
    }
}
