package app.immersive.vendor;

/**
 * Samsung ROMs before Android 9 offer no call that lets a window use the cutout, so the default applies.
 */
public class SamsungStrategy extends DefaultStrategy {
}
