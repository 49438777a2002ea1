package random;

import java.util.Random;

/**
 * An {@code RandomSource} instance is an object containing methods that wrap around {@link Random} object to
 * provide an compositional alternative to {@link Random} class.
 */
public abstract class RandomSource extends IntSource {
  /**
   * @return The {@link Random} object that this generator provides methods on and for.
   */
  public abstract Random getRandom();

  /**
   * @return A random {@code int} value between {@link Integer#MIN_VALUE} and {@link Integer#MAX_VALUE}.
   */
  @Override
  public int nextInt() {
    // Covers the full int range, so negative values can be returned.
    return getRandom().nextInt();
  }

  /**
   * @return A random number between 0 (inclusive) and the specified value (exclusive).
   */
  @Override
  public int nextBoundedInt(int boundValue) {
    // Throws IllegalArgumentException when boundValue is zero or negative, as Random.nextInt(int)
    // does.
    return getRandom().nextInt(boundValue);
  }


}
