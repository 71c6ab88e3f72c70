package app.immersive.vendor;

/**
 * Oppo ROMs before Android 9 offer no call that lets a window use the cutout, so the default applies.
 */
public class OppoStrategy extends DefaultStrategy {
}
