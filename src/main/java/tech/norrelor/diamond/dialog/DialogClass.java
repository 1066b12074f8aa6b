/*
 * Holds a dialog's Class in a final public field, set once by the constructor.
 */
package tech.norrelor.diamond.dialog;

/**
 * ダイアログのクラス情報です。
 */
public class DialogClass {

    public final Class<?> dialogClass;

    /**
     * コンストラクタ。
     *
     * @param dialogClass ダイアログのクラス。
     */
    public DialogClass(Class<?> dialogClass) {
        this.dialogClass = dialogClass;
    }
}
