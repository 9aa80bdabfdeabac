package unnamed;

/**
 * Created by ArabicJustifier's constructor, which discards it; it holds nothing.
 */
final class CacheHelper {

    /**
     * No fields and no work, so an instance changes nothing.
     */
    public CacheHelper() {
    }
}
