/*
 * Indexes a scene's dialog classes, which arrive already sorted by dialog ID, by their position in
 * that order. This lets a caller look a dialog up by ID, step to the one after it, or fetch the
 * first one. Two maps translate between an ID and its position, and the class list shares the same
 * positions.
 */
package tech.norrelor.diamond.script;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import tech.norrelor.diamond.dialog.DialogClass;
import tech.norrelor.diamond.error.DiamondRuntimeException;
import tech.norrelor.diamond.util.Pair;

/**
 * ダイアログのリストを扱います。
 */
class DialogList {

    /**
     * Holds only the DialogClass half of each input pair, in input order, so a position taken from
     * sequenceMap selects the matching class.
     */
    private List<DialogClass> dialogClasses;

    // ダイアログIDから並び順を取得する（ID >> 順序）。
    private Map<Integer, Integer> sequenceMap = new HashMap<>();

    // 並び順からダイアログIDを取得する（順序 >> ID）。
    private Map<Integer, Integer> idMap = new HashMap<>();

    /**
     * コンストラクタ。
     *
     * @param sortedDialogClasses 並び替えられたダイアログクラスのリスト。
     */
    public DialogList(List<Pair<Integer, DialogClass>> sortedDialogClasses) {
        this.dialogClasses = sortedDialogClasses.stream().map(d -> d.snd).collect(Collectors.toList());

        // Example: input IDs 10, 20 and 30 give sequenceMap {10→0, 20→1, 30→2} and idMap {0→10,
        // 1→20, 2→30}.
        int size = sortedDialogClasses.size();
        for (int i = 0; i < size; i++) {
            Pair<Integer, DialogClass> dialogClass = sortedDialogClasses.get(i);
            this.sequenceMap.put(dialogClass.fst, i);
            this.idMap.put(i, dialogClass.fst);
        }
    }

    /**
     * ダイアログをIDから取得します。
     *
     * @param id ダイアログID。
     * @return ダイアログクラス。
     */
    public DialogClass get(int id) {
        Integer sequenceNumber = sequenceMap.get(id);

        // An ID that was not in the input has no entry and comes back null, so an unknown ID
        // raises DiamondRuntimeException instead of returning null.
        if (sequenceNumber == null) {
            throw new DiamondRuntimeException(
                String.format("A dialog with the specified id=%d does not exist.", id));
        }

        return dialogClasses.get(sequenceNumber);
    }

    /**
     * 次のダイアログクラスをダイアログIDから取得します。
     *
     * @param id ダイアログID。
     * @return 次のダイアログクラス。
     */
    public Pair<Integer, DialogClass> getNext(int id) {
        // The next position is the current one plus one. With IDs 10, 20 and 30, getNext(20)
        // reaches position 2 and returns (30, its class), while getNext(30) reaches 3, which
        // equals the size.
        int sequenceNumber = sequenceMap.get(id) + 1;

        // Running past the end returns null, which tells the caller that this scene has no more
        // dialogs.
        if (sequenceNumber >= dialogClasses.size()) {
            // 次の台詞が存在しない場合
            return null;
        }

        // 次の台詞がある場合
        return new Pair<>(idMap.get(sequenceNumber), dialogClasses.get(sequenceNumber));
    }

    /**
     * 最初のダイアログのダイアログ情報を取得します。
     *
     * @return 最初のダイアログクラス。
     */
    public Pair<Integer, DialogClass> first() {
        Integer id = idMap.get(0);
        // idMap has key 0 only when the input list was non-empty, so an empty list yields null
        // here.
        if (id == null) {
            return null;
        }
        return new Pair<>(id, dialogClasses.get(0));
    }
}
