package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.util.Map;

import net.obvolia.anydisplay.protocol.DeckProtocol;

/**
 * Deck icons by hash: decoded bitmaps in memory and the PNG files the host sent, one file per
 * hash, in the app's cache folder.
 */
public final class IconCache {
    /** The PNG signature; a file or payload that does not start with it is no icon. */
    public static final byte[] MAGIC = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    // A full 12x12 page plus the profile icons fit.
    public final LruCache<String, Bitmap> cache = new LruCache<>(256);
    public final File dir;

    public IconCache(Context context) {
        this.dir = new File(context.getCacheDir(), "deck_icons");
    }

    /** The file of an icon hash, or null for a string that is no icon hash or no folder. */
    public final File fileFor(String hash) {
        if (!DeckProtocol.INSTANCE.isIconHash(hash)) {
            return null;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, hash + ".png");
    }

    public final Bitmap get(String hash) {
        return cache.get(hash);
    }

    public final void put(String hash, Bitmap bitmap) {
        cache.put(hash, bitmap);
    }

    public final void putAll(Map<String, Bitmap> bitmaps) {
        for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
            cache.put(entry.getKey(), entry.getValue());
        }
    }
}
