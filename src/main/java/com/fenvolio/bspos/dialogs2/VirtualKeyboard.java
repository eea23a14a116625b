/*
 * On-screen keyboard panel with a text field above four rows of buttons. A button press edits the
 * field at its caret or selection, capped at maxLength characters. Every caret update reports the
 * full text to the SelectionListener. Enter, from either a button or the physical key, calls
 * onEnter. Construction makes one button per label, then buildRow walks the label table with the
 * shared keyIndex cursor to place the buttons row by row.
 */
package com.fenvolio.bspos.dialogs2;

import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.TextField;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class VirtualKeyboard extends JPanel {

	private static final String ROW_SEPARATOR = "\n";
	private static final String BACKSPACE_COMMAND = "BACKSPACE";
	private static final String SPACE_COMMAND = "SPACE";
	private static final String ENTER_COMMAND = "ENTER";
	private static final int DEFAULT_MAX_LENGTH = 120;
	private static final int MIN_KEY_HEIGHT = 48;
	private static final int SPACE_KEY_WIDTH = 180;

	/**
	 * Row layout table: each ROW_SEPARATOR ends a row and gets no button, so keys holds null at
	 * those indexes. Labels that actionCommandFor does not map are inserted as typed text.
	 */
	private final String[] KEY_LABELS = {
			"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "-", "=", "\u2190", ROW_SEPARATOR, 
			"Q", "W", "E", "R","T", "Y", "U", "I", "O","P","{","}",ROW_SEPARATOR,
			"A", "S", "D", "F", "G", "H", "J", "K", "L", "\u00d1", "\"", ENTER_COMMAND,ROW_SEPARATOR, 
			"Z", "X", "C", "V", "B", "N", "M", "<", ">", "/", SPACE_COMMAND, ROW_SEPARATOR 
	};

	private final SelectionListener listener;

	private TextField textField;
	private ActionButton2[] keys;
	private ActionButton2 enterKey;
	private int maxLength = DEFAULT_MAX_LENGTH;
	/**
	 * Cursor shared by successive buildRow calls; it must be 0 before the first row is built.
	 */
	private int keyIndex;

	public VirtualKeyboard(SelectionListener listener) {
		this.listener = listener;
		initialize();
	}

	private void initialize() {
		textField = new TextField();
		keys = new ActionButton2[KEY_LABELS.length];

		for (int i = 0; i < KEY_LABELS.length; i++) {
			String label = KEY_LABELS[i];
			if (!ROW_SEPARATOR.equals(label)) {
				ActionButton2 button = new ActionButton2(label);
				button.applyStyle();
				applyKeySize(button, label);
				button.setActionCommand(actionCommandFor(label));
				button.addActionListener(this::onKeyAction);
				keys[i] = button;

				if (ENTER_COMMAND.equals(button.getActionCommand())) {
					enterKey = button;
				}
			}
		}

		textField.applyStyle();
		setOpaque(false);

		// Four calls in order consume the four rows of KEY_LABELS, each of which ends with a
		// separator.
		keyIndex = 0;
		JPanel panel = buildRow();
		JPanel panel1 = buildRow();
		JPanel panel2 = buildRow();
		JPanel panel3 = buildRow();

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(textField);
		add(panel);
		add(panel1);
		add(panel2);
		add(panel3);

		// Fires on any caret move, not only on edits, so the listener may receive the same text
		// again.
		textField.addCaretListener(new CaretListener() {

			@Override
			public void caretUpdate(CaretEvent e) {
				listener.onTextChanged(readText());
			}
		});

		textField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					listener.onEnter();
				}
			}

		});
	}

	private JPanel buildRow() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);

		// Stops after stepping past a separator, which leaves keyIndex at the first label of the
		// next row.
		while (keyIndex < KEY_LABELS.length) {
			if (ROW_SEPARATOR.equals(KEY_LABELS[keyIndex])) {
				keyIndex++;
				break;
			}
			panel.add(keys[keyIndex]);
			keyIndex++;
		}

		return panel;
	}

	private void onKeyAction(ActionEvent e) {
		ActionButton2 button = (ActionButton2) e.getSource();
		String actionCommand = button.getActionCommand();

		switch (actionCommand) {
		case BACKSPACE_COMMAND:
			backspace();
			break;
		case SPACE_COMMAND:
			insertText(" ");
			break;
		case ENTER_COMMAND:
			listener.onEnter();
			break;
		default:
			insertText(actionCommand);
			break;
		}

		// Returns focus to the text field after a button click, so the caret and the physical
		// Enter key act on the field again.
		textField.requestFocusInWindow();
	}

	private void insertText(String text) {
		int documentLength = textField.getDocument().getLength();
		int start = Math.min(textField.getSelectionStart(), documentLength);
		int end = Math.min(textField.getSelectionEnd(), documentLength);
		// This is the length after replacing the selection. With 118 characters, 3 of them
		// selected, typing one key gives 118 - 3 + 1 = 116. A result over maxLength drops the key
		// press entirely.
		int nextLength = documentLength - (end - start) + text.length();

		if (nextLength > maxLength) {
			return;
		}

		textField.select(start, end);
		textField.replaceSelection(text);
		textField.setCaretPosition(start + text.length());
	}

	private void backspace() {
		int documentLength = textField.getDocument().getLength();
		int start = Math.min(textField.getSelectionStart(), documentLength);
		int end = Math.min(textField.getSelectionEnd(), documentLength);

		// A selection is deleted as a whole. Otherwise the single character before the caret is
		// removed, and nothing happens at position 0.
		if (start != end) {
			textField.select(start, end);
			textField.replaceSelection("");
			textField.setCaretPosition(start);
			return;
		}

		int caretPosition = Math.min(textField.getCaretPosition(), documentLength);
		if (caretPosition <= 0) {
			return;
		}

		textField.select(caretPosition - 1, caretPosition);
		textField.replaceSelection("");
		textField.setCaretPosition(caretPosition - 1);
	}

	private String readText() {
		Document document = textField.getDocument();
		try {
			return document.getText(0, document.getLength());
		} catch (BadLocationException ex) {
			// Wrapped in an unchecked exception so that getText and the caret listener need no
			// checked-exception handling.
			throw new IllegalStateException("Could not read keyboard text.", ex);
		}
	}

	private String actionCommandFor(String label) {
		switch (label) {
		case "\u2190":
			return BACKSPACE_COMMAND;
		case "SPACE":
			return SPACE_COMMAND;
		case "ENTER":
			return ENTER_COMMAND;
		default:
			return label;
		}
	}

	private void applyKeySize(ActionButton2 button, String label) {
		Dimension preferredSize = button.getPreferredSize();
		// Width is the per-key minimum or the label's natural width plus 12, whichever is larger.
		// A letter with a natural width of 40 gets max(58, 52) = 58.
		int width = Math.max(keyWidth(label), preferredSize.width + 12);
		int height = Math.max(MIN_KEY_HEIGHT, preferredSize.height);

		Dimension size = new Dimension(width, height);
		button.setMinimumSize(size);
		button.setPreferredSize(size);
	}

	private int keyWidth(String label) {
		switch (label) {
		case SPACE_COMMAND:
			return SPACE_KEY_WIDTH;
		case ENTER_COMMAND:
		case "\u2190":
			return 100;
		default:
			return 58;
		}
	}

	void clear() {
		setText("");
	}

	public String getText() {
		return readText();
	}

	public void setText(String text) {
		// Null becomes empty, and longer text is cut to maxLength; the caret then moves to the
		// end.
		String value = text != null ? text : "";
		if (value.length() > maxLength) {
			value = value.substring(0, maxLength);
		}

		textField.setText(value);
		textField.setCaretPosition(value.length());
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		if (maxLength <= 0) {
			throw new IllegalArgumentException("Maximum length must be greater than zero.");
		}

		this.maxLength = maxLength;
		// Shrinking the limit below the current text length truncates the text: a limit of 5 turns
		// ABCDEFG into ABCDE.
		if (textField.getDocument().getLength() > maxLength) {
			setText(readText());
		}
	}

	public TextField getTextField() {
		return textField;
	}

}
