package unnamed;

/**
 * Unchecked error from laying out lesson or article text; callers catch it around ArabicJustifier.
 */
public class ContentException extends RuntimeException {
}
