package earthquake.ui;

/**
 * Adds no members; all behaviour comes from T4.a_2.
 */
public final class PlaceholderAdapter
extends T4.a_2 {
}
