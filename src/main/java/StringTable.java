import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

final class StringTable {

    private Hashtable cache;
    // Stands for a miss in the cache, which holds no null values
    private static final Object MISSING = new Object();
    public static String resourcePath = "/g.csr";

    StringTable() {
        cache = new Hashtable();
    }

    /**
     * Each call rereads the resource from the start and scans linearly until the key matches;
     * values are trimmed.
     */
    private String loadString(String keyStr){
        InputStream is = null;
        final DataInputStream dis;
        try {
            // Locate the string file in the resource directory
            is = getClass().getResourceAsStream(resourcePath);
            dis = new DataInputStream(is);

            final int numStrings = dis.readInt(); // string count

            // For each string in the file
            for (int i = 0; i < numStrings; i++) {

                final String key = dis.readUTF();
                final String value = dis.readUTF();

                // Found
                if (key.equals(keyStr)) {
                    return value.trim();
                }
            }
        } catch (Throwable e) {
            GameScreen.log("ERROR executing getString: " + e.toString());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable t) {
            }
        }
        GameScreen.log("WARNING getString(" + keyStr + ") returns null!");
        return null;
    }

    /**
     * Misses are cached too, as MISSING, so a missing key is looked up only once.
     */
    final String getString(final String key) {
        if (cache.containsKey(key)) {
            final Object cached = cache.get(key);
            return cached == MISSING ? null : (String) cached;
        }

        final String s = loadString(key);
        cache.put(key, s == null ? MISSING : s);

        return s;
    }
}
