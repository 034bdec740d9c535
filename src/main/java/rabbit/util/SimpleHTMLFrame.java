package rabbit.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Frame that shows HTML pages, follows their links and keeps the pages visited in a combo box;
 * choosing one there shows it again. When opposite, the newest page stands first in the list,
 * else last.
 */
public class SimpleHTMLFrame extends JFrame
{
	static String historyText = "History";
	static String oppositeText = "Newest first";

	private JEditorPane editor;
	private JComboBox combo;
	private JCheckBox opposite;
	// The page asked for; the editor loads it in the background and knows it only then.
	private URL page;

/**
 * Picks the texts of the frames made after it: Japanese for "ja", else English.
 */
	public static void setLanguage(String language)
	{
		boolean ja = "ja".equals(language);
		historyText = ja ? "履歴" : "History";
		oppositeText = ja ? "新しい順" : "Newest first";
	}

	public SimpleHTMLFrame(String title)
	{
		super(title);
		editor = new JEditorPane();
		editor.setContentType("text/html");
		editor.setEditable(false);
		editor.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent evt) {
					if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						try {
							setURL(evt.getURL());
						} catch (IOException e) {
							MessageDialog.errorMessage(e);
						}
					}
				}
			});
		combo = new JComboBox(new DefaultComboBoxModel());
		combo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					Object url = combo.getSelectedItem();
					if (url != null && !url.equals(page)) {
						try {
							editor.setPage(page = (URL)url);
						} catch (IOException e) {
							MessageDialog.errorMessage(e);
						}
					}
				}
			});
		opposite = new JCheckBox(oppositeText);
		opposite.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The list is turned round; with no selection meanwhile no page is shown.
					MutableComboBoxModel model = getModel();
					Object selected = model.getSelectedItem();
					model.setSelectedItem(null);
					int n = model.getSize();
					for (int i = 0; i < n; i++) {
						model.addElement(model.getElementAt(n - 1 - i));
					}
					for (int i = 0; i < n; i++) {
						model.removeElementAt(0);
					}
					model.setSelectedItem(selected);
				}
			});
		JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.add(new JLabel(historyText), BorderLayout.WEST);
		panel.add(combo, BorderLayout.CENTER);
		panel.add(opposite, BorderLayout.EAST);
		getContentPane().add(panel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(editor), BorderLayout.CENTER);
	}

/**
 * Shows the page and moves it to the newest end of the list.
 */
	public void setURL(URL url)
		throws IOException
	{
		editor.setPage(page = url);
		MutableComboBoxModel model = getModel();
		model.setSelectedItem(null);
		model.removeElement(url);
		model.insertElementAt(url, isOpposite() ? 0 : model.getSize());
		model.setSelectedItem(url);
	}

	public MutableComboBoxModel getModel()
	{
		return (MutableComboBoxModel)combo.getModel();
	}

/**
 * Takes the list of another frame; the page shown stays selected.
 */
	public void setModel(MutableComboBoxModel model)
	{
		combo.setModel(model);
		model.setSelectedItem(page);
	}

	public boolean isOpposite()
	{
		return opposite.isSelected();
	}

/**
 * Sets the order that the list already has; the list is not turned round.
 */
	public void setOpposite(boolean b)
	{
		opposite.setSelected(b);
	}
}
