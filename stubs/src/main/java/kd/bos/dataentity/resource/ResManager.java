// Stand-in for the host platform's resource text manager: returns the given text, formatted with its args ({0} or %s).
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        if (description == null || args == null || args.length == 0) {
            return description;
        }
        if (!description.matches("(?s).*\\{\\d+}.*") && description.contains("%")) {
            return String.format(description, args); // texts written with %s placeholders
        }
        return MessageFormat.format(description.replace("'", "''"), args);
    }
}
