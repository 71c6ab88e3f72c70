package app.immersive.rom;

/**
 * Shared holder of the ROM checks ImmersiveHelper runs on API 26 and 27.
 */
public final class RomUtils {
    private static final RomUtils INSTANCE = new RomUtils();

    private RomUtils() {
    }

    public static RomUtils getInstance() {
        return INSTANCE;
    }
}
