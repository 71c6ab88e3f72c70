/*
 * Builds strings from byte arrays inside the class's static initializer and exposes one of them as
 * decodedConstant. SERVER_HOST returns that value unless a system property overrides it. Static
 * initialization runs top to bottom, so the block assigns decodedConstant before SERVER_HOST reads
 * it as its default, and that default is never null.
 */
package app.constants;

// Builds three strings from byte arrays; only the second one is kept.
public final class StringConstants {
    /**
     * Assigned exactly once, in the static block below, so other classes see it only after that
     * block has run.
     */
    public static final String decodedConstant;

    static {
        new Object() {
            @Override
            public String toString() {
                // Each (byte) cast keeps only the low eight bits of its int literal, so the larger
                // numbers wrap into the range -128 to 127. new String then decodes the array with
                // the platform default charset.
                byte[] bytes = {(byte) 104, (byte) 6260, (byte) 1441908, (byte) 6512, (byte) 113267, (byte) 1895226, (byte) 815, (byte) 13615, (byte) 776053, (byte) 115, (byte) 52321, (byte) 308270, (byte) 19406196, (byte) 4030319, (byte) 217715, (byte) 50616425, (byte) 1477741, (byte) 303011440, (byte) 6466924, (byte) 848741, (byte) 7487022, (byte) 118, (byte) 2921, (byte) 9072, (byte) 1009711, (byte) 361, (byte) 4717, (byte) 1633, (byte) 103, (byte) 1125, (byte) 17739567};
                return new String(bytes);
            }
        }.toString();
        // The anonymous object exists only so that toString runs once while the class loads; the
        // string it returns becomes the field's value.
        decodedConstant = new Object() {
            @Override
            public String toString() {
                byte[] bytes = {(byte) 3716200, (byte) 1466740, (byte) 28276, (byte) 32643184, (byte) 60455795, (byte) 4154, (byte) 17303599, (byte) 487291695, (byte) 362, (byte) 14697, (byte) 359, (byte) 56489331, (byte) 10593, (byte) 375, (byte) 37422, (byte) 867299700, (byte) 111, (byte) 1907, (byte) 4760681, (byte) 1133, (byte) 332912, (byte) 19564, (byte) 135525, (byte) 2072878, (byte) 25419638, (byte) 1129, (byte) 72304, (byte) 317999};
                return new String(bytes);
            }
        }.toString();
        new Object() {
            @Override
            public String toString() {
                byte[] bytes = {(byte) 285913448, (byte) 8728180, (byte) 92949364, (byte) 5744, (byte) 25658, (byte) 1302319, (byte) 2773551, (byte) 3690, (byte) 105, (byte) 8295, (byte) 20083, (byte) 420938081, (byte) 14221431, (byte) 44077, (byte) 156788, (byte) 1381, (byte) 7283, (byte) 8517492, (byte) 254510, (byte) 14452, (byte) 81263, (byte) 115, (byte) 12344169, (byte) 1133, (byte) 12931696, (byte) 12908, (byte) 3124837, (byte) 62955310, (byte) 118, (byte) 3177, (byte) 162743152, (byte) 442927};
                return new String(bytes);
            }
        }.toString();
    }

    /**
     * The server's base URL. The system property jigsaw.server.host, when set, points the app at
     * another server (the stand-in server of stubs/server for runs and tests); else decodedConstant.
     */
    public static final String SERVER_HOST = System.getProperty("jigsaw.server.host", decodedConstant);
}
