/*
 * Mutable pair of a priority and a count, both starting at zero.
 */
package unnamed;

final class KashidaSlot {
    public int priority = 0;
    public int count = 0;

    public KashidaSlot() {
    }
}
