package pt.opensoft.util;

import java.util.Random;

/**
 * Números aleatórios.
 */
public class RandomUtil {

	/**
	 * One generator shared by all callers.
	 */
	private static final Random RANDOM = new Random();

	public static int randomInt() {
		return RANDOM.nextInt();
	}

	/**
	 * @return um inteiro entre min (inclusive) e max (exclusive)
	 */
	public static int randomInt(int min, int max) {
		// max must be greater than min, or nextInt throws IllegalArgumentException; randomInt(5,
		// 8) gives 5, 6 or 7.
		return min + RANDOM.nextInt(max - min);
	}

	public static long randomLong() {
		return RANDOM.nextLong();
	}
}
