/*
 * Caps decoded images at 2560 px on the longer side, scaling both sides by one factor and
 * truncating, so 5120×2880 becomes 2560×1440. Smaller images keep their size, and allocator mode 1
 * is always set.
 */
package unnamed;

import android.graphics.ImageDecoder;

public final class ImageSizeLimiter implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        int maxDim = Math.max(imageInfo.getSize().getWidth(), imageInfo.getSize().getHeight());
        if (maxDim > 2560) {
            float scale = 2560.0f / maxDim;
            imageDecoder.setTargetSize((int) (imageInfo.getSize().getWidth() * scale), (int) (imageInfo.getSize().getHeight() * scale));
        }
        imageDecoder.setAllocator(1);
    }
}
