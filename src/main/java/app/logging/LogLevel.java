/*
 * Five levels declared in rising order, from LevelDebug with ordinal 0 through LevelNone with
 * ordinal 4.
 */
package app.logging;

public enum LogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
