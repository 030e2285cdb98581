/* Stand-in for the platform's Log: "{}" placeholders as in slf4j. */
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);

    void error(String msg, Throwable t);
}
