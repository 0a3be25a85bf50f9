// Stand-in for the host platform (kd.bos): loggers, handed on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (format, args) -> logger.info(String.format(format, args));
    }
}
