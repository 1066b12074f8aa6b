package tech.norrelor.diamond.error;

/**
 * Diamond の実行時例外です。
 */
public class DiamondRuntimeException extends RuntimeException {

    /**
     * コンストラクタ。
     *
     * @param message エラーメッセージ。
     */
    public DiamondRuntimeException(String message) {
        // Unchecked, so methods that throw it need not declare it.
        super(message);
    }
}
