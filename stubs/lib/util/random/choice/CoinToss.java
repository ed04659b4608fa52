package lib.util.random.choice;

import java.util.List;
import java.util.Random;

/**
 * Stand-in for the small random-choice helper library's coin toss: random picks from lists and
 * random yes-or-no answers.
 */
public class CoinToss {
    private final Random random;

    private CoinToss(Random random) {
        this.random = random;
    }

    public static CoinToss withRandom(Random random) {
        return new CoinToss(random);
    }

    /** Removes a random element from the list and returns it. */
    public <E> E takeRandom(List<E> list) {
        return list.remove(random.nextInt(list.size()));
    }

    /** Returns a random element of the list and leaves the list as it is. */
    public <E> E pick(List<E> list) {
        return list.get(random.nextInt(list.size()));
    }

    /** True with probability 1/n. */
    public boolean oneIn(int n) {
        return random.nextInt(n) == 0;
    }

    public boolean isHeads() {
        return random.nextBoolean();
    }

    int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
