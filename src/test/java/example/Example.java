/*
 * Runs a conversation for the sender in the first argument, optionally starting Welcome at the
 * dialog ID in the second. A Spring context supplies the ScriptLoader, and main prints each active
 * dialog, then asks the loader for the next step until it returns null. Showing Menu calls Quiz as
 * a child scene, so Quiz plays and then Welcome resumes with Bye.
 */
package example;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tech.norrelor.diamond.dialog.annotation.Dialog;
import tech.norrelor.diamond.script.Scene;
import tech.norrelor.diamond.script.ScriptLoader;
import tech.norrelor.diamond.script.annotation.DialogScript;

/**
 * Diamond の使用例です。送信元（と開始するダイアログID）を引数に取り、会話を最後まで進めます。
 */
public class Example {

    /** 台詞を持つダイアログ。 */
    public abstract static class Line {
        /**
         * Printed by main, which casts every active dialog to Line, so every dialog class here
         * must extend Line.
         */
        final String text;

        Line(String text) {
            this.text = text;
        }
    }

    /** 挨拶のシーン。Menu の次にクイズを下位シーンとして呼び出します。 */
    @DialogScript
    public static class Welcome extends Scene {

        @Dialog(1)
        public static class Hello extends Line {
            public Hello(Welcome scene) {
                super("Hello, " + scene.getSender() + ".");
            }
        }

        @Dialog(2)
        public static class Menu extends Line {
            public Menu(Welcome scene) {
                super("Let's have a quiz.");
            }
        }

        @Dialog(3)
        public static class Bye extends Line {
            public Bye(Welcome scene) {
                super("Bye, " + scene.getSender() + ".");
            }
        }
    }

    /** クイズのシーン。 */
    @DialogScript
    public static class Quiz extends Scene {

        @Dialog(1)
        public static class Question extends Line {
            public Question(Quiz scene) {
                super("What is the hardest stone?");
            }
        }

        @Dialog(2)
        public static class Answer extends Line {
            public Answer(Quiz scene) {
                super("A diamond.");
            }
        }
    }

    /**
     * 使用例を実行します。
     *
     * @param args 送信元ID、開始するダイアログID（省略可）。
     */
    public static void main(String[] args) throws Exception {
        // A missing second argument gives null, which starts at the lowest ID; a non-numeric one
        // makes Integer.valueOf throw NumberFormatException.
        Integer dialogId = (args.length > 1) ? Integer.valueOf(args[1]) : null;

        // Both packages are scanned so the library's beans and these annotated scenes are
        // registered.
        try (AnnotationConfigApplicationContext context =
                 new AnnotationConfigApplicationContext("tech.norrelor.diamond", "example")) {
            ScriptLoader loader = context.getBean(ScriptLoader.class);

            Scene scene = loader.loadFirstScene(args[0], Welcome.class, dialogId);
            while (scene != null) {
                Object dialog = scene.getActiveDialog().dialog;
                System.out.println(scene.getSender() + " [" + scene.getClass().getSimpleName() + " "
                    + scene.getActiveDialogId() + "] " + ((Line) dialog).text);

                // Passing true makes Quiz a child of Welcome. After Answer, the next step returns
                // Welcome advanced from 2 to 3, which shows Bye. The step after Bye gives null.
                if (dialog instanceof Welcome.Menu) {
                    scene = loader.loadScene(scene, Quiz.class, true);
                } else {
                    scene = loader.loadNextDialog(scene);
                }
            }
        }
    }
}
