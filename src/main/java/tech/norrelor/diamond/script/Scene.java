/*
 * Base type for script scenes, holding the state that the loader updates while a scene runs: the
 * calling parent scene, the sender ID, and the active dialog's ID and object. Its setters are
 * package-private, so only classes in this package, such as ScriptLoader, can change them, while
 * subclasses and outside code can only read.
 */
package tech.norrelor.diamond.script;

import tech.norrelor.diamond.dialog.DialogObject;

/**
 * スクリプトのシーンクラスです。
 */
public abstract class Scene {

    /**
     * Null for a top-level scene, and in that case loadNextDialog ends the script once this scene
     * runs out of dialogs.
     */
    private Scene parent;

    private String sender;

    private Integer activeDialogId;

    private DialogObject activeDialog;

    public Scene getParent() {
        return parent;
    }

    void setParent(Scene parent) {
        this.parent = parent;
    }

    public String getSender() {
        return sender;
    }

    void setSender(String sender) {
        this.sender = sender;
    }

    public Integer getActiveDialogId() {
        return activeDialogId;
    }

    void setActiveDialogId(Integer activeDialogId) {
        this.activeDialogId = activeDialogId;
    }

    public DialogObject getActiveDialog() {
        return activeDialog;
    }

    void setActiveDialog(DialogObject activeDialog) {
        this.activeDialog = activeDialog;
    }
}
