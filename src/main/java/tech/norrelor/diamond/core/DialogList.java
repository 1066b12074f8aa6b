package tech.norrelor.diamond.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import tech.norrelor.diamond.dialog.DialogClass;
import tech.norrelor.diamond.error.DiamondRuntimeException;
import tech.norrelor.diamond.util.Pair;

/*
 The class that contains the list of dialogs with sequence information for a specific scene class.
 The dialogClasses field contains classes in the order they were given (sorted by id).
 The sequenceMap field saves the sequence number of the dialog whose id is defined in the @Dialog annotation.
 It is used when you want to load the next dialog.
 The idMap field saves the id of the dialog at each sequence number.
 */
class DialogList {

    private List<DialogClass> dialogClasses;
    private Map<Integer, Integer> sequenceMap = new HashMap<>();

    private Map<Integer, Integer> idMap = new HashMap<>();

    /**
     * Expects pairs already sorted by id. A pair's position becomes its sequence number, so ids
     * 10, 20 and 30 get sequence numbers 0, 1 and 2.
     */
    public DialogList(List<Pair<Integer, DialogClass>> sortedDialogClasses)
    {
        this.dialogClasses = sortedDialogClasses.stream().map(d -> d.snd).collect(Collectors.toList());

        int size = sortedDialogClasses.size();
        for (int i = 0; i < size; i++) {
            Pair<Integer, DialogClass> dialogClass = sortedDialogClasses.get(i);
            // With a duplicate id, the later position wins here, while idMap still holds both
            // positions.
            this.sequenceMap.put(dialogClass.fst, i);
            this.idMap.put(i, dialogClass.fst);
        }
    }

    public DialogClass get(int id)
    {
        Integer sequenceNumber = this.sequenceMap.get(id);
        if (sequenceNumber == null)
            throw new DiamondRuntimeException(String.format("A dialog with the specified id=%d does not exist.", id));

        return this.dialogClasses.get(sequenceNumber);
    }

    public Pair<Integer, DialogClass> getNext(int id)
    {
        // The id must be one held by this list, since the lookup result is unboxed before the
        // bounds check.
        int sequenceNumber = this.sequenceMap.get(id) + 1;
        // Past the last sequence number there is no next dialog, so null marks the end.
        if (sequenceNumber >= this.dialogClasses.size())
            return null;

        return new Pair<>(this.idMap.get(sequenceNumber), this.dialogClasses.get(sequenceNumber));
    }

    public Pair<Integer, DialogClass> first()
    {
        // An empty list has no entry for sequence 0, so null is returned.
        Integer id = this.idMap.get(0);
        if (id == null)
            return null;

        return new Pair<>(id, this.dialogClasses.get(0));
    }

}
