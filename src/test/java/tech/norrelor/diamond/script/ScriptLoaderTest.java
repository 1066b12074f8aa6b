/*
 * Tests ScriptLoader through a Spring context scanning the library package, the same way callers
 * obtain it. The nested Story and Sub scenes declare their dialogs out of ID order, and some
 * constructors take an extra String, so the tests can check ordering, argument passing and the
 * scene handed to each dialog. The tests cover starting a scene, advancing by ID, calling and
 * replacing scenes, jumping to an ID, and the error cases. One context and one loader are created
 * before all tests and shared by them, and the context is closed after them.
 */
package tech.norrelor.diamond.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tech.norrelor.diamond.dialog.annotation.Dialog;
import tech.norrelor.diamond.error.DiamondRuntimeException;
import tech.norrelor.diamond.script.annotation.DialogScript;

/**
 * 呼び出し側と同じ Spring コンテキストを通した ScriptLoader のテストです。
 */
class ScriptLoaderTest {

    static AnnotationConfigApplicationContext context;

    static ScriptLoader loader;

    /** 受け取ったシーンと引数を保持するダイアログ。 */
    abstract static class Line {
        /**
         * Lets tests check that the loader passes the owning scene instance into each dialog's
         * constructor.
         */
        final Scene scene;
        final String word;

        Line(Scene scene, String word) {
            this.scene = scene;
            this.word = word;
        }
    }

    @DialogScript
    static class Story extends Scene {

        /**
         * IDs are declared in the order 20, 10, 30, so the tests show that ordering follows the ID
         * and not the declaration order.
         */
        @Dialog(20)
        static class Second extends Line {
            Second(Story scene) {
                super(scene, null);
            }
        }

        @Dialog(10)
        static class First extends Line {
            /**
             * The extra String parameter receives the trailing arguments that tests pass to the
             * loader.
             */
            First(Story scene, String word) {
                super(scene, word);
            }
        }

        @Dialog(30)
        static class Third extends Line {
            Third(Story scene) {
                super(scene, null);
            }
        }
    }

    @DialogScript
    static class Sub extends Scene {

        @Dialog(2)
        static class End extends Line {
            End(Sub scene) {
                super(scene, null);
            }
        }

        @Dialog(1)
        static class Start extends Line {
            Start(Sub scene, String word) {
                super(scene, word);
            }
        }
    }

    /**
     * Annotated as a scene but has no dialogs, which makes loading it fail.
     */
    @DialogScript
    static class Empty extends Scene {
    }

    static class Plain extends Scene {
    }

    @BeforeAll
    static void start() {
        context = new AnnotationConfigApplicationContext("tech.norrelor.diamond");
        loader = context.getBean(ScriptLoader.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    static Line active(Scene scene) {
        return (Line) scene.getActiveDialog().dialog;
    }

    @Test
    void loadFirstSceneStartsAtLowestIdOrGivenId() throws Exception {
        // A null ID starts at the lowest ID, 10 (First), even though First is declared second.
        // "hi" reaches First's word.
        Scene alice = loader.loadFirstScene("alice", Story.class, null, "hi");
        assertEquals("alice", alice.getSender());
        assertEquals(10, alice.getActiveDialogId());
        Line first = assertInstanceOf(Story.First.class, active(alice));
        assertSame(alice, first.scene);
        assertEquals("hi", first.word);

        // Loading again yields a separate scene with its own sender, and alice's scene keeps its
        // own sender.
        Scene bob = loader.loadFirstScene("bob", Story.class, 30);
        assertNotSame(alice, bob);
        assertEquals("alice", alice.getSender());
        assertEquals("bob", bob.getSender());
        assertInstanceOf(Story.Third.class, active(bob));
    }

    @Test
    void loadNextDialogFollowsIdOrderThenParent() throws Exception {
        Scene story = loader.loadFirstScene("alice", Story.class, 20);
        // Story is at 20 when Sub is called, so returning from Sub should move Story to 30.
        Scene sub = loader.loadScene(story, Sub.class, true, "in");
        assertInstanceOf(Sub.Start.class, active(sub));

        assertSame(sub, loader.loadNextDialog(sub));
        assertInstanceOf(Sub.End.class, active(sub));

        // End (2) is Sub's last dialog, so the next step returns the parent Story advanced from 20
        // to 30, with Third built for Story.
        assertSame(story, loader.loadNextDialog(sub));
        assertEquals(30, story.getActiveDialogId());
        assertSame(story, active(story).scene);

        // Story is at its last ID and has no parent, so no next step exists.
        assertNull(loader.loadNextDialog(story));
    }

    @Test
    void loadSceneKeepsSenderAndSetsParentOnlyWhenCalled() throws Exception {
        Scene story = loader.loadFirstScene("carol", Story.class, 20);

        Scene called = loader.loadScene(story, Sub.class, true, "x");
        assertEquals("carol", called.getSender());
        assertSame(story, called.getParent());
        assertEquals("x", active(called).word);

        // With false, the new scene keeps the sender but gets no parent, and it is a new instance.
        Scene replaced = loader.loadScene(story, Sub.class, false, "y");
        assertEquals("carol", replaced.getSender());
        assertNull(replaced.getParent());
        assertNotSame(called, replaced);
    }

    @Test
    void loadDialogByIdAndLoadFirstDialogJump() throws Exception {
        Scene story = loader.loadFirstScene("dave", Story.class, null, "a");

        assertSame(story, loader.loadDialogById(story, 30));
        assertInstanceOf(Story.Third.class, active(story));

        // Jumps back to the lowest ID, 10, and rebuilds First with the new argument.
        assertSame(story, loader.loadFirstDialog(story, "again"));
        assertEquals(10, story.getActiveDialogId());
        assertEquals("again", active(story).word);
    }

    @Test
    void refusesScenesThatCanNotBeLoaded() throws Exception {
        assertThrows(DiamondRuntimeException.class,
            () -> loader.loadFirstScene("eve", Plain.class, null));

        Scene story = loader.loadFirstScene("eve", Story.class, 20);
        assertThrows(DiamondRuntimeException.class, () -> loader.loadScene(story, Plain.class, true));

        DiamondRuntimeException empty = assertThrows(DiamondRuntimeException.class,
            () -> loader.loadFirstScene("eve", Empty.class, null));
        // The message prefix distinguishes the empty-scene failure from other load errors.
        assertTrue(empty.getMessage().startsWith("There are no dialogs in "));
    }

    @Test
    void unknownDialogIdAndMissingActiveDialogThrow() throws Exception {
        // No dialog in Story has ID 99.
        assertThrows(DiamondRuntimeException.class,
            () -> loader.loadFirstScene("frank", Story.class, 99));

        // A Story created with new was never loaded, so it has no active dialog to advance from.
        assertThrows(DiamondRuntimeException.class, () -> loader.loadNextDialog(new Story()));
    }
}
