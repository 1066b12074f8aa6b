/*
 * Gets scene beans from the Spring context, fills their private sender, parent, activeDialogId and
 * activeDialog fields by reflection, and activates one dialog in them. The first load of each
 * scene class scans its nested classes marked with @Dialog, sorts them by id and caches them as a
 * DialogList. loadFirstScene and loadScene set up a scene, then start it at a given id or at the
 * lowest id; loadNextDialog moves to the next id in that order. Every activation goes through
 * loadDialog, which builds the dialog bean with the scene as its first constructor argument.
 */
package tech.norrelor.diamond.core;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

import tech.norrelor.diamond.dialog.DialogClass;
import tech.norrelor.diamond.dialog.DialogObject;
import tech.norrelor.diamond.dialog.annotation.Dialog;
import tech.norrelor.diamond.error.DiamondRuntimeException;
import tech.norrelor.diamond.scene.Scene;
import tech.norrelor.diamond.util.Pair;

@Component
public class ScriptLoader {

    final ApplicationContext applicationContext;
    /**
     * One DialogList per scene runtime class, filled on first use; loadDialogById, loadFirstDialog
     * and loadNextDialog read it without checking, so the scene must first pass through
     * loadFirstScene or loadScene.
     */
    private Map<Class<? extends Scene>, DialogList> dialogLists = new ConcurrentHashMap<>();

    @Autowired
    public ScriptLoader(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Scene loadFirstScene(String sender, Class<? extends Scene> target, Integer dialogId, Object... args) throws IllegalAccessException, NoSuchFieldException {
        Scene targetScene = this.applicationContext.getBean(target);
        Class targetSceneClass = targetScene.getClass();
        // The field is looked up on Scene itself, because getDeclaredField does not see inherited
        // fields of the bean's subclass.
        Field senderField = Scene.class.getDeclaredField("sender");
        senderField.setAccessible(true);
        senderField.set(targetScene, sender);

        if (!this.dialogLists.containsKey(targetSceneClass))
            this.loadDialogClasses(targetSceneClass);

        // A given dialogId starts the scene mid-sequence; null starts it at the lowest declared
        // id.
        if (dialogId != null )
            return this.loadDialogById(targetScene, dialogId, args);
        else
            return this.loadFirstDialog(targetScene, args);
    }

    public Scene loadScene(Scene currentScene, Class<? extends Scene> target, boolean called, Object... args) throws NoSuchFieldException, IllegalAccessException {
        Scene targetScene = this.applicationContext.getBean(target);
        Class targetSceneClass = targetScene.getClass();

        Field senderField = Scene.class.getDeclaredField("sender");
        senderField.setAccessible(true);
        senderField.set(targetScene, currentScene.getSender());

        // Only a called scene records the current scene as its parent; a plain transition leaves
        // parent unset.
        if (called) {
            Field parentField = Scene.class.getDeclaredField("parent");
            parentField.setAccessible(true);
            parentField.set(targetScene, currentScene);
        }

        if (!this.dialogLists.containsKey(targetSceneClass)) {
            this.loadDialogClasses(targetSceneClass);
        }

        return this.loadFirstDialog(targetScene, args);
    }

    private void loadDialogClasses(Class<? extends Scene> sceneClass)
    {
        List<Pair<Integer, DialogClass>> dialogClasses = Arrays.stream(sceneClass.getDeclaredClasses())
                .map(c -> {
                    Dialog dialog = c.getAnnotation(Dialog.class);
                    // Nested classes without @Dialog become null and are filtered out, so for
                    // @Dialog(2), @Dialog(1) and an unmarked helper the list is [(1, ...), (2,
                    // ...)].
                    return dialog == null ? null : new Pair<>(dialog.value(), new DialogClass(c));
                })
                .filter(c -> c != null)
                .sorted((c1, c2) -> Integer.compare(c1.fst, c2.fst))
                .collect(Collectors.toList());

        // Refusing an empty list means first() always finds an id for a loaded scene.
        if (dialogClasses.isEmpty())
            throw new DiamondRuntimeException("There are no dialogs in " + sceneClass.getName() + " scene class.");

        this.dialogLists.put(sceneClass, new DialogList(dialogClasses));
    }

    public Scene loadDialogById(Scene scene, int id, Object... args) throws NoSuchFieldException, IllegalAccessException {
        Class sceneClass = scene.getClass();
        // DialogList.get throws DiamondRuntimeException for an id that no nested class declares.
        DialogClass dialogClass = this.dialogLists.get(sceneClass).get(id);

        if (dialogClass == null)
            return null;

        return this.loadDialog(scene, sceneClass, dialogClass, id, args);
    }

    public Scene loadFirstDialog(Scene scene, Object... args) throws NoSuchFieldException, IllegalAccessException {
        Class sceneClass = scene.getClass();
        Pair<Integer, DialogClass> dialogClass = this.dialogLists.get(sceneClass).first();

        if (dialogClass == null)
            return null;

        return this.loadDialog(scene, sceneClass, dialogClass.snd, dialogClass.fst, args);
    }

    public  Scene loadNextDialog(Scene scene, Object... args) throws IllegalAccessException, NoSuchFieldException {
        Class sceneClass = scene.getClass();
        Integer activeDialogId = scene.getActiveDialogId();

        if (activeDialogId == null)
            throw new DiamondRuntimeException("Next dialog can not load because active dialog is not exist.");

        // getNext walks the sorted order, not id + 1: with ids 1, 5, 9, active 5 yields 9 and
        // active 9 yields null, which is passed back to the caller.
        Pair<Integer, DialogClass> dialogClass = this.dialogLists.get(sceneClass).getNext(activeDialogId);

        if (dialogClass == null)
            return null;

        return this.loadDialog(scene, sceneClass, dialogClass.snd, dialogClass.fst, args);
    }

    private Scene loadDialog(Scene scene, Class sceneClass, DialogClass dialogClass, Integer id, Object... args) throws IllegalAccessException, NoSuchFieldException {
        // The scene goes first, so each dialog bean is created with constructor arguments (scene,
        // args...).
        List<Object> argsList = new ArrayList<>();
        argsList.add(scene);
        argsList.addAll(Arrays.asList(args));

        Field activeDialogIdField = Scene.class.getDeclaredField("activeDialogId");
        activeDialogIdField.setAccessible(true);
        // The id is stored with the dialog so loadNextDialog can find its place in the sequence
        // later.
        activeDialogIdField.set(scene, id);

        Field activeDialogField = Scene.class.getDeclaredField("activeDialog");
        activeDialogField.setAccessible(true);
        activeDialogField.set(scene, new DialogObject(dialogClass, this.applicationContext.getBean(dialogClass.dialogClass, argsList.toArray())));

        return scene;
    }
}
