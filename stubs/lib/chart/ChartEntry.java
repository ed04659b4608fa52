package lib.chart;

/**
 * Stand-in for the outside chart library's data point: one value at one position on the x axis.
 * Only what the app calls is here.
 */
public class ChartEntry {
    private final float value;
    private final int index;

    public ChartEntry(float value, int index) {
        this.value = value;
        this.index = index;
    }

    public float getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
