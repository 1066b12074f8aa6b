package tech.norrelor.diamond.transition;

/**
 * 状態遷移の要求です。
 */
public interface TransitionRequest {
}
