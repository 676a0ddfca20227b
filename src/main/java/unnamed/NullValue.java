/*
 * Represents null: equals matches null or this object, and toString gives "null".
 */
package unnamed;

final class NullValue {
    public final boolean equals(final Object o) {
        return o == null || o == this;
    }
    
    public final String toString() {
        return "null";
    }
}
