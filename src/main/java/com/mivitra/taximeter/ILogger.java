/*
 * Receives log entries as a subject plus free-text content.
 */
package com.mivitra.taximeter;

public interface ILogger {
    void log(String subject, String content);
}
