package unnamed;

/**
 * Mutable pair of ints, both starting at 0.
 */
final class IndexPair {
    public int first = 0;
    public int second = 0;

    public IndexPair() {
    }
}
