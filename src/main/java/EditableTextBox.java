import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A screen holding one text field. The field's item command copies its text to the clipboard
 * through DownloadManager.
 */
public class EditableTextBox extends Form {
    private static final Command copyItemCommand = new Command("Copy ", Command.ITEM, 1);
    final TextField textField;

    public EditableTextBox(String title, String text, int maxSize, int constraints) {
        super(title);
        textField = new TextField(null, text, maxSize, constraints);
        textField.addCommand(copyItemCommand);
        textField.setItemCommandListener(DownloadManager.instance);
        append(textField);
    }

    public final void insertText(String text, int position) {
        String old = textField.getString();
        textField.setString(old.substring(0, position) + text + old.substring(position));
    }
}
