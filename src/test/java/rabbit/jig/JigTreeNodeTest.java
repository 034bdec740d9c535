/*
 * Checks that a tree node built on a folder lists the folder's files as children in
 * String.compareTo order.
 */
package rabbit.jig;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JigTreeNodeTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void childrenComeInNameOrder() throws Exception
	{
		String[] names = new String[40];
		for (int i = 0; i < names.length; i++)
			names[i] = (i % 2 == 0 ? "p" : "P") + (i * 7 % 40) + ".png";
		List<String> shuffled = Arrays.asList(names.clone());
		// Files are created in shuffled order, so a listing that follows creation order would
		// fail.
		Collections.shuffle(shuffled);
		for (String name : shuffled) folder.newFile(name);
		// Arrays.sort is case-sensitive, so every "P" name comes before every "p" name.
		Arrays.sort(names);

		JigTreeNode root = new JigTreeNode(folder.getRoot());
		String[] shown = new String[root.getChildCount()];
		for (int i = 0; i < shown.length; i++)
			shown[i] = ((JigTreeNode) root.getChildAt(i)).getFile().getName();
		assertArrayEquals(names, shown);
	}
}
