package rabbit.util;

/**
 * Sorts the first n entries of any data in place into the order that compare gives, moving them
 * only by swap (quicksort).
 */
public class Sort
{
	public static void sort(Object data, int n, SortCompare cmp)
	{
		sort(data, 0, n - 1, cmp);
	}

	private static void sort(Object data, int lo, int hi, SortCompare cmp)
	{
		if (lo >= hi) return;
		// The middle entry is the pivot, kept at hi while the rest is split round it.
		cmp.swap(data, (lo + hi) / 2, hi);
		int k = lo;
		for (int i = lo; i < hi; i++) {
			if (cmp.compare(data, i, hi) < 0) cmp.swap(data, i, k++);
		}
		cmp.swap(data, k, hi);
		sort(data, lo, k - 1, cmp);
		sort(data, k + 1, hi, cmp);
	}
}
