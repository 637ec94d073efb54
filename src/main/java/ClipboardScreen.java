/*
 * A text box that extends `EditableTextBox` with clipboard commands backed by one static list
 * shared by every instance. The static block fills that list through `NhokTapYeu.loadCutList` and
 * attaches the list's commands. `commandAction` handles commands from this box, from the list and
 * from a temporary editor, and mirrors each list change in `NhokTapYeu` via `addCutItem` and
 * `updateCutItem`. Commands it does not recognise are passed to the listener stored by
 * `setCommandListener`.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class ClipboardScreen extends EditableTextBox implements CommandListener
{
	/**
	 * Shared by all instances; each instance makes itself the list's listener when it opens the
	 * list, so the most recent opener receives the list commands.
	 */
	public static final List clipboardList = new List("Clipboard", List.IMPLICIT);
	private static final Command backCommand = new Command("Trở lại ", Command.BACK, 1);
	private static final Command pasteCommand = new Command("Dán ", Command.EXIT, 1);
	private static final Command editCommand = new Command("Chỉnh sửa ", Command.OK, 1);
	private static final Command saveCommand = new Command("Lưu ", Command.OK, 1);
	private static final Command cancelCommand = new Command("Hủy ", Command.CANCEL, 1);
	private static final Command insertCommand = new Command("Thêm ", Command.OK, 1);
	private static final Command deleteCommand = new Command("Xóa ", Command.SCREEN, 1);
	/**
	 * Same label as `deleteCommand`, but `commandAction` tells commands apart by reference, so the
	 * two never collide.
	 */
	private static final Command clearCommand = new Command("Xóa ", Command.CANCEL, 1);
	private static final Command clipboardCommand = new Command("Clipboard", Command.OK, 1);
	private static final Command copyCommand = new Command("Sao chép", Command.OK, 1);
	static
	{
		NhokTapYeu.loadCutList(clipboardList);
		clipboardList.addCommand(pasteCommand);
		clipboardList.setSelectCommand(pasteCommand);
		clipboardList.addCommand(deleteCommand);
		clipboardList.addCommand(editCommand);
		clipboardList.addCommand(backCommand);
	}
	private CommandListener listener;

	public ClipboardScreen(String title, String text, int maxSize, int constraints)
	{
		super(title, text, maxSize, constraints);
		// Registers this object as the real listener on the superclass; the override below only
		// stores an outer listener, so callers cannot displace clipboard handling.
		super.setCommandListener(this);
		super.addCommand(clipboardCommand);
		super.addCommand(copyCommand);
		super.addCommand(clearCommand);
	}

	public final void setCommandListener(CommandListener listener)
	{
		this.listener = listener;
	}

	public final void commandAction(Command command, Displayable disp)
	{
		if (command == clearCommand)
		{
			super.textField.setString("");
		}
		else
		if (command == clipboardCommand)
		{
			clipboardList.setCommandListener(this);
			NhokTapYeu.display.setCurrent(clipboardList);
		}
		else
		if (command == pasteCommand)
		{
			// Any exception from reading the item or inserting it at the caret is ignored, and the
			// screen returns to this box either way.
			if ((clipboardList.size() > 0) && (clipboardList.getSelectedIndex() >= 0))
			{
				try
				{
					final String text = clipboardList.getString(clipboardList.getSelectedIndex());
					insertText(text, super.textField.getCaretPosition());
				}
				catch (Exception exception)
				{}
			}
			NhokTapYeu.display.setCurrent(this);
		}
		else
		if (command == deleteCommand)
		{
			if (clipboardList.size() > 0)
			{
				final int selectedIndex = clipboardList.getSelectedIndex();
				if (selectedIndex >= 0)
				{
					// The stored item is matched by its string and updated with null before the
					// entry leaves the list, while its text is still readable.
					NhokTapYeu.updateCutItem(clipboardList.getString(selectedIndex), null);
					clipboardList.delete(selectedIndex);
				}
			}
		}
		else
		if (command == backCommand)
		{
			NhokTapYeu.display.setCurrent(this);
		}
		else
		if (command == copyCommand)
		{
			final String text = super.textField.getString();
			NhokTapYeu.addCutItem(text);
			// New items go to index 0, so the newest copy is listed first.
			clipboardList.insert(0, text, null);
		}
		else
		if (command == editCommand)
		{
			if (clipboardList.size() > 0)
			{
				final int selectedIndex = clipboardList.getSelectedIndex();
				if (selectedIndex >= 0)
				{
					final String text = clipboardList.getString(selectedIndex);
					// Capacity is the item's length plus 4096, leaving room to grow the text while
					// editing.
					final EditableTextBox editor = new EditableTextBox("Chỉnh sửa ", text, 4096+text.length(), TextField.ANY);
					editor.addCommand(saveCommand);
					editor.addCommand(cancelCommand);
					editor.addCommand(insertCommand);
					editor.setCommandListener(this);
					NhokTapYeu.display.setCurrent(editor);
				}
			}
		}
		else
		if (command == saveCommand)
		{
			// Relies on the list selection still pointing at the item that was opened for editing;
			// the editor keeps no index of its own.
			final int selectedIndex = clipboardList.getSelectedIndex();
			final String edited = ((EditableTextBox)disp).textField.getString();
			final String original = clipboardList.getString(selectedIndex);
			// Unchanged text skips both the store update and the list update.
			if (!original.equals(edited))
			{
				NhokTapYeu.updateCutItem(original, edited);
				clipboardList.set(selectedIndex, edited, null);
			}
			NhokTapYeu.display.setCurrent(clipboardList);
		}
		else
		if (command == insertCommand)
		{
			// Adds the edited text as a new front item and leaves the original item as it was.
			final String edited = ((EditableTextBox)disp).textField.getString();
			NhokTapYeu.addCutItem(edited);
			clipboardList.insert(0, edited, null);
			NhokTapYeu.display.setCurrent(clipboardList);
		}
		else
		if (command == cancelCommand)
		{
			NhokTapYeu.display.setCurrent(clipboardList);
		}
		else
		if (listener != null)
		{
			listener.commandAction(command, disp);
		}
	}
}
