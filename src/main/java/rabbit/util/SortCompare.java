package rabbit.util;

/**
 * Callbacks through which Sort orders data it does not know: both take indexes into data.
 */
public interface SortCompare
{
/**
 * Negative, zero or positive as the entry at i goes before, with or after the one at j.
 */
	public int compare(Object data, int i, int j);

	public void swap(Object data, int i, int j);
}
