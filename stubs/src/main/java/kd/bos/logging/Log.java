// Stand-in for the host platform's logger.
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    default void warn(Throwable error) {
        warn(String.valueOf(error));
    }

    void error(String message, Object... args);

    void error(Throwable thrown);

    boolean isInfoEnabled();

    void debug(String message, Object... args);
}
