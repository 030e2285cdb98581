/* Stand-in for the platform's LogFactory: hands the logging on to slf4j. */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        Logger logger = LoggerFactory.getLogger(clazz);
        return new Log() {
            @Override
            public void info(String format, Object... args) {
                logger.info(format, args);
            }

            @Override
            public void error(String msg, Throwable t) {
                logger.error(msg, t);
            }
        };
    }
}
