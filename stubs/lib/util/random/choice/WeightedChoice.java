package lib.util.random.choice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the helper library's weighted pick: each item is chosen with
 * a probability proportional to its weight.
 */
public class WeightedChoice<T> {
    private final List<T> items = new ArrayList<>();
    private final List<Integer> weights = new ArrayList<>();
    private int total;

    public void add(int weight, T item) {
        items.add(item);
        weights.add(weight);
        total += weight;
    }

    public T pick(CoinToss toss) {
        int r = toss.nextInt(total);
        for (int i = 0; i < items.size(); i++) {
            r -= weights.get(i);
            if (r < 0) {
                return items.get(i);
            }
        }
        throw new IllegalStateException("No items");
    }
}
