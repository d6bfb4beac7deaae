/*
 * Object that equals only null or itself and prints as the text null.
 */
package unnamed;

final class NullValue {
  private NullValue(byte unused) {
  }

  public final boolean equals(Object other) {
    return other == null || other == this;
  }

  public final String toString() {
    return "null";
  }

  NullValue() {
    this((byte) 0);
  }
}
