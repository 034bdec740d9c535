package rabbit.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.html.HTML;

import org.junit.Test;

import rabbit.jig.Jigsaw;

public class HTMLTokenizerTest
{
	static List<String> links(InputStream in, int length) throws Exception
	{
		List<String> list = new ArrayList<String>();
		HTMLTokenizer tok = new HTMLTokenizer(in, true, length);
		while (tok.nextToken() != -1) {
			if (tok.ttype == 2 && tok.isEndTag == false
				&& (tok.tag == HTML.Tag.A || tok.tag == HTML.Tag.IMG)) {
				list.add(tok.attrs.get(tok.tag == HTML.Tag.A ? HTML.Attribute.HREF : HTML.Attribute.SRC));
			}
		}
		return list;
	}

	@Test
	public void helpPagesLinkToPagesThatAreThere() throws Exception
	{
		for (String lang : new String[]{ "en", "ja" }) {
			byte[] page = Jigsaw.class.getResourceAsStream("help/" + lang + "/index.html").readAllBytes();
			List<String> list = links(new ByteArrayInputStream(page), page.length);
			assertTrue(lang + " " + list, list.contains("menu.html"));
			for (String name : list) {
				assertNotNull(lang + "/" + name, Jigsaw.class.getResource("help/" + lang + "/" + name));
			}
		}
	}

	@Test
	public void endTagsAndTheLengthLimit() throws Exception
	{
		byte[] html = "<p><A HREF=\"a.html\">a</A><img src=\"b.png\"></p><a href=\"c.html\">c</a>".getBytes("UTF-8");
		HTMLTokenizer tok = new HTMLTokenizer(new ByteArrayInputStream(html), true, html.length);
		int ends = 0;
		while (tok.nextToken() != -1) {
			if (tok.tag == HTML.Tag.A && tok.isEndTag) {
				assertTrue(tok.attrs.isEmpty());
				ends++;
			}
		}
		assertEquals(2, ends);
		assertEquals(-1, tok.nextToken());
		assertEquals("[a.html, b.png, c.html]", links(new ByteArrayInputStream(html), html.length).toString());
		int cut = new String(html, "UTF-8").indexOf("<a href");
		assertEquals("[a.html, b.png]", links(new ByteArrayInputStream(html), cut).toString());
	}
}
