package tech.norrelor.diamond.util;

/**
 * 2つの値の組です。
 */
public class Pair<A, B> {

    /**
     * Both values are final and may be null; nothing is checked.
     */
    public final A fst;

    public final B snd;

    /**
     * コンストラクタ。
     *
     * @param fst 1つ目の値。
     * @param snd 2つ目の値。
     */
    public Pair(A fst, B snd) {
        this.fst = fst;
        this.snd = snd;
    }
}
