package app.immersive.rom;

/**
 * Switched on by ImmersiveHelper before it looks at the device.
 */
public final class RomSettings {
    public static boolean enabled;
}
