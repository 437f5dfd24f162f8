// Stand-in for the host platform's log factory: logs go to stderr.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new StderrLog(type.getSimpleName());
    }

    private static final class StderrLog implements Log {

        private final String name;

        private StderrLog(String name) {
            this.name = name;
        }

        private void write(String level, String message, Object... args) {
            StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ");
            Throwable thrown = null;
            int next = 0;
            String text = String.valueOf(message);
            for (int i = 0; i < text.length(); i++) {
                if (text.startsWith("{}", i) && args != null && next < args.length) {
                    sb.append(args[next++]);
                    i++;
                } else {
                    sb.append(text.charAt(i));
                }
            }
            if (args != null && args.length > next && args[args.length - 1] instanceof Throwable) {
                thrown = (Throwable) args[args.length - 1];
                sb.append(" - ").append(thrown);
                for (Throwable cause = thrown.getCause(); cause != null && cause != thrown; cause = cause.getCause()) {
                    sb.append(" <- ").append(cause);
                }
            }
            System.err.println(sb);
        }

        @Override
        public void info(String message, Object... args) {
            write("INFO", message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            write("WARN", message, args);
        }

        @Override
        public void error(String message, Object... args) {
            write("ERROR", message, args);
        }

        @Override
        public void error(Throwable thrown) {
            write("ERROR", "{}", thrown);
        }

        /**
         * This stub always returns true, whereas the platform's log answers according to its
         * configured level.
         */
        @Override
        public boolean isInfoEnabled() {
            return true;
        }

        /**
         * Debug messages are always dropped here, whereas the platform's log writes them when
         * debug is enabled.
         */
        @Override
        public void debug(String message, Object... args) {
        }
    }
}
