package tech.norrelor.diamond.dialog;

/**
 * 生成されたダイアログとそのクラス情報です。
 */
public class DialogObject {

    public final DialogClass dialogClass;

    public final Object dialog;

    /**
     * コンストラクタ。
     *
     * @param dialogClass ダイアログのクラス情報。
     * @param dialog ダイアログのインスタンス。
     */
    public DialogObject(DialogClass dialogClass, Object dialog) {
        // Both references are kept as passed; neither is checked for null.
        this.dialogClass = dialogClass;
        this.dialog = dialog;
    }
}
