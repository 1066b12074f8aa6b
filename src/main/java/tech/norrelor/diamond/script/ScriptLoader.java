/*
 * Starts and advances scripted conversations built from Spring beans. A scene class marked
 * @DialogScript is fetched from the context. Its nested classes marked @Dialog are collected once
 * per scene class, sorted by annotation value and cached as a DialogList. Loading a dialog records
 * its ID on the scene and creates the dialog bean with the scene as first constructor argument.
 * loadFirstScene or loadScene must run for a scene class before the other load methods, which read
 * the cache without filling it. loadNextDialog then walks forward, climbing to the parent scene
 * when a scene's dialogs run out.
 */
package tech.norrelor.diamond.script;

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
import tech.norrelor.diamond.script.annotation.DialogScript;
import tech.norrelor.diamond.util.Pair;

/**
 * スクリプト（シーンクラス）からシーンを読み込みます。
 */
@Component
public class ScriptLoader {

    /**
     * Supplies both scene beans and dialog beans; dialog beans are requested with explicit
     * constructor arguments.
     */
    final ApplicationContext applicationContext;

    // シーンクラスごとのダイアログクラスを保持する。
    private Map<Class<? extends Scene>, DialogList> dialogLists = new ConcurrentHashMap<>();

    /**
     * コンストラクタ。
     */
    @Autowired
    public ScriptLoader(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * シーンを読み込みます。
     *
     * @param sender 送信元ID。
     * @param targetSceneClass 開始するシーンのクラス。
     * @param dialogId 開始するダイアログのID。指定しない場合は null 指定。
     * @param args コンストラクタ引数。
     * @return 読み込んだシーン。
     */
    public Scene loadFirstScene(
        String sender, Class<? extends Scene> targetSceneClass, Integer dialogId, Object... args)
        throws IllegalAccessException, NoSuchFieldException {

        // Checked before asking the context for the bean, so a class without the annotation fails
        // with this message.
        if (targetSceneClass.getAnnotation(DialogScript.class) == null) {
            throw new DiamondRuntimeException(
                String.format("Can not make bean of scene because %s is not given @DialogScript annotation.",
                    targetSceneClass.getTypeName()));
        }

        // The scene comes from the Spring context, so its bean scope decides whether this is a
        // fresh instance; the sender is written onto it either way.
        Scene targetScene = applicationContext.getBean(targetSceneClass);
        targetScene.setSender(sender);

        // The dialog list is built only the first time a scene class is used, and later calls
        // reuse the cached one.
        if (!dialogLists.containsKey(targetSceneClass)) {
            loadDialogClasses(targetSceneClass);
        }

        // An ID that is not among the scene's dialogs makes DialogList.get throw
        // DiamondRuntimeException.
        if (dialogId != null) {
            return loadDialogById(targetScene, dialogId, args);
        } else {
            return loadFirstDialog(targetScene, args);
        }
    }

    /**
     * 他のシーンを読み込みます。
     * 現在アクティブなダイアログの情報は引き継がれませんのでご留意ください。
     *
     * @param currentScene 現在のシーン情報。
     * @param targetSceneClass 呼び出すシーン。
     * @param called 呼び出したシーンの下位シーンとするかどうか。
     *               falseの場合上下関係なく新しいシーンで処理されます。
     * @param args コンストラクタ引数。
     * @return 新しいシーン。
     */
    public Scene loadScene(
        Scene currentScene, Class<? extends Scene> targetSceneClass, boolean called, Object... args)
        throws NoSuchFieldException, IllegalAccessException {

        if (targetSceneClass.getAnnotation(DialogScript.class) == null) {
            throw new DiamondRuntimeException(
                String.format("Can not make bean of scene because %s is not given @DialogScript annotation.",
                    targetSceneClass.getTypeName()));
        }

        Scene targetScene = applicationContext.getBean(targetSceneClass);
        // Only the sender carries over from the current scene; its active dialog does not.
        targetScene.setSender(currentScene.getSender());

        // Setting a parent lets loadNextDialog return to currentScene after the new scene's last
        // dialog.
        if (called) {
            // 下位シーンとして呼び出す場合、このタイミングで親シーンを設定します。
            targetScene.setParent(currentScene);
        }

        if (!dialogLists.containsKey(targetSceneClass)) {
            loadDialogClasses(targetSceneClass);
        }

        return loadFirstDialog(targetScene, args);
    }

    /**
     * シーンクラスからダイアログリストを読み込みます。
     *
     * @param sceneClass ダイアログクラスを内部クラスとして持つシーンクラス。
     */
    private void loadDialogClasses(Class<? extends Scene> sceneClass) {

        // Member classes without @Dialog map to null and are filtered out, and the rest are
        // ordered by ascending @Dialog value, so values 3, 1, 2 become 1, 2, 3. Integer.compare
        // avoids the overflow that subtracting the values could cause.
        List<Pair<Integer, DialogClass>> dialogClasses =
            Arrays.stream(sceneClass.getDeclaredClasses())
                .map(c -> {
                    Dialog dialog = c.getAnnotation(Dialog.class);
                    return (dialog == null)
                        ? null : new Pair<>(dialog.value(), new DialogClass(c));
                })
                .filter(c -> c != null)
                .sorted((c1, c2) -> Integer.compare(c1.fst, c2.fst))
                .collect(Collectors.toList());

        // Rejecting a scene with no dialogs means every cached DialogList is non-empty, so first()
        // on it never returns null.
        if (dialogClasses.isEmpty()) {
            throw new DiamondRuntimeException(
                "There are no dialogs in " + sceneClass.getName() + " script class.");
        }

        dialogLists.put(sceneClass, new DialogList(dialogClasses));
    }

    /**
     * 指定したダイアログから読み込みを開始します。
     *
     * @param scene ダイアログクラスを保持するシーン。
     * @param id 開始するダイアログのID。
     * @param args ダイアログクラスの生成に必要なコンストラクタ引数。
     * @return ダイアログクラスを含むシーン。
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public Scene loadDialogById(Scene scene, int id, Object... args) throws NoSuchFieldException, IllegalAccessException {

        // The cache is keyed by the scene's runtime class, which must already have been cached by
        // loadFirstScene or loadScene.
        Class sceneClass = scene.getClass();
        DialogClass dialogClass = dialogLists.get(sceneClass).get(id);

        if (dialogClass == null) return null;

        return loadDialog(scene, sceneClass, dialogClass, id, args);
    }

    /**
     * 最初のダイアログから読み込みを開始します。
     *
     * @param scene 最初のダイアログを含むシーン。
     * @param args ダイアログクラスの生成に必要なコンストラクタ引数。
     * @return ダイアログクラスを含むシーン。
     */
    public Scene loadFirstDialog(Scene scene, Object... args) throws NoSuchFieldException, IllegalAccessException {
        Class sceneClass = scene.getClass();
        // Yields the dialog with the lowest @Dialog value.
        Pair<Integer, DialogClass> dialogClass = dialogLists.get(sceneClass).first();

        if (dialogClass == null) return null;

        return loadDialog(scene, sceneClass, dialogClass.snd, dialogClass.fst, args);
    }

    /**
     * 現在のシーンの次のダイアログを読み込みます。シーンが終了した場合は親シーンの次のダイアログを読み込みます。
     *
     * @param scene ダイアログクラスを保持するシーンクラス。
     * @param args ダイアログクラスの生成に必要なコンストラクタ引数。
     * @return ダイアログクラスを含むシーン。
     */
    public Scene loadNextDialog(Scene scene, Object... args)
        throws IllegalAccessException, NoSuchFieldException {

        // Reached when the recursion below climbs past a top-level scene; null signals that the
        // whole script has finished.
        if (scene == null) return null;

        Class sceneClass = scene.getClass();
        Integer activeDialogId = scene.getActiveDialogId();

        // A scene must have had a dialog loaded before it can step to the next one.
        if (activeDialogId == null) {
            throw new DiamondRuntimeException("Next dialog can not load because active dialog is not exist.");
        }

        Pair<Integer, DialogClass> dialogClass = dialogLists.get(sceneClass).getNext(activeDialogId);

        // Recursing on the parent advances the parent past its own active dialog, the one that
        // called this scene. For example, a parent at dialog 2 continues at 3. No args are passed,
        // so that dialog receives only the parent scene as a constructor argument.
        if (dialogClass == null) {
            // もし親が存在しなければ全体で終了。
            return loadNextDialog(scene.getParent());
        } else {
            // ダイアログクラスが見つかった場合
            return loadDialog(scene, sceneClass, dialogClass.snd, dialogClass.fst, args);
        }
    }

    /**
     * ダイアログを読み込みます。
     *
     * @param scene 更新するシーン。
     * @param sceneClass シーンのクラス。
     * @param dialogClass 読み込むダイアログクラス。
     * @param id ダイアログID。
     * @param args ダイアログクラスの生成に必要なコンストラクタ引数。
     * @return ダイアログクラスを含むシーン。
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     */
    private Scene loadDialog(Scene scene, Class sceneClass, DialogClass dialogClass, Integer id, Object... args)
        throws IllegalAccessException, NoSuchFieldException {

        // The scene goes first, followed by the caller's args, so every dialog constructor
        // receives its owning scene as the first parameter.
        List<Object> argsList = new ArrayList<>();
        argsList.add(scene);
        argsList.addAll(Arrays.asList(args));

        // ダイアログクラスのID/ダイアログ情報をロード。
        scene.setActiveDialogId(id);
        // The scene object itself is updated and returned, and DialogObject pairs the dialog class
        // with its newly obtained bean.
        scene.setActiveDialog(new DialogObject(dialogClass, applicationContext.getBean(dialogClass.dialogClass, argsList.toArray())));
        return scene;
    }
}
