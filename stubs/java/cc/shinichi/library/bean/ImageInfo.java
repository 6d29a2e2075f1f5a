// Stand-in for the BigImageViewPager library (not served by Maven Central): one image's original and thumbnail addresses.
package cc.shinichi.library.bean;

import java.io.Serializable;

/**
 * Setters only here; the library's ImageInfo also has getters.
 */
public class ImageInfo implements Serializable {

    private String originUrl;
    private String thumbnailUrl;

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
