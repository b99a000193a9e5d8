/*
 * Supplies random numbers from the calling thread's own ThreadLocalRandom, so threads never share
 * a generator.
 */
package app.random;

import app.checks.Checks;
import app.randombase.AbstractRandomSource;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomProvider extends AbstractRandomSource {
    @Override
    public final int nextInt(int from, int until) {
        // The lower bound is inclusive and the upper exclusive; ThreadLocalRandom throws
        // IllegalArgumentException unless from is below until.
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Checks.checkExpression(current, "current(...)");
        return current;
    }
}
