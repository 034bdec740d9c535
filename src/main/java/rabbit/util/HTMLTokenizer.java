package rabbit.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Reads the tags of an HTML text one by one, parsed by the JDK's HTML parser; the text between
 * the tags is skipped. After nextToken, ttype is 2 and tag, isEndTag and attrs describe the tag,
 * or ttype is -1 at the end.
 */
public class HTMLTokenizer
{
	public int ttype;
	public boolean isEndTag;
	public HTML.Tag tag;
	public Map<HTML.Attribute, String> attrs;

	private ArrayList<Object[]> tokens = new ArrayList<Object[]>();
	private int index;

/**
 * Parses the first length bytes of in; ignoreCharSet is handed to the parser.
 */
	public HTMLTokenizer(InputStream in, boolean ignoreCharSet, int length)
		throws IOException
	{
		String text = new String(in.readNBytes(length), "UTF-8");
		new ParserDelegator().parse(new StringReader(text), new HTMLEditorKit.ParserCallback() {
				public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
					add(t, a, false);
				}
				public void handleEndTag(HTML.Tag t, int pos) {
					add(t, null, true);
				}
				public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
					// An end tag that the parser does not know comes here marked with ENDTAG.
					add(t, a, a.isDefined(HTML.Attribute.ENDTAG));
				}
			}, ignoreCharSet);
	}

	void add(HTML.Tag t, MutableAttributeSet a, boolean end)
	{
		HashMap<HTML.Attribute, String> map = new HashMap<HTML.Attribute, String>();
		if (a != null) {
			for (Enumeration<?> e = a.getAttributeNames(); e.hasMoreElements(); ) {
				Object name = e.nextElement();
				if (name instanceof HTML.Attribute) {
					map.put((HTML.Attribute)name, String.valueOf(a.getAttribute(name)));
				}
			}
		}
		tokens.add(new Object[]{ t, map, Boolean.valueOf(end) });
	}

/**
 * Moves to the next tag and returns ttype.
 */
	@SuppressWarnings("unchecked")
	public int nextToken()
	{
		if (index >= tokens.size()) {
			tag = null;
			attrs = null;
			isEndTag = false;
			return ttype = -1;
		}
		Object[] token = tokens.get(index++);
		tag = (HTML.Tag)token[0];
		attrs = (Map<HTML.Attribute, String>)token[1];
		isEndTag = ((Boolean)token[2]).booleanValue();
		return ttype = 2;
	}
}
