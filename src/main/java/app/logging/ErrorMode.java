/*
 * Two constants, OnErrorDiscard and OnErrorRecover; the enum itself carries no behavior.
 */
package app.logging;

public enum ErrorMode {
    OnErrorDiscard,
    OnErrorRecover
}
