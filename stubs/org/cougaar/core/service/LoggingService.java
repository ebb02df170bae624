// Stands in for the agent framework's logging service: prints to stderr, debug only with -Dorg.cougaar.core.logging.debug=true.
package org.cougaar.core.service;

public class LoggingService {
  public boolean isDebugEnabled() {
    return Boolean.getBoolean("org.cougaar.core.logging.debug");
  }

  /**
   * Info, error and fatal are always on here, whereas in Cougaar the configured log level decides.
   */
  public boolean isInfoEnabled() {
    return true;
  }

  public boolean isErrorEnabled() {
    return true;
  }

  public boolean isFatalEnabled() {
    return true;
  }

  public void debug(String message) {
    System.err.println("DEBUG " + message);
  }

  public void info(String message) {
    System.err.println("INFO " + message);
  }

  public void error(String message) {
    System.err.println("ERROR " + message);
  }

  public void error(String message, Throwable t) {
    error(message);
    t.printStackTrace();
  }

  public void fatal(String message) {
    System.err.println("FATAL " + message);
  }
}
