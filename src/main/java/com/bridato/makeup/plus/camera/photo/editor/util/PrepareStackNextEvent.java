package com.bridato.makeup.plus.camera.photo.editor.util;

import java.util.Stack;

/**
 * Asks the screen to run the next of its queued start-up steps.
 */
public class PrepareStackNextEvent {

    private final Stack<Runnable> stack;

    public PrepareStackNextEvent(Stack<Runnable> stack) {
        this.stack = stack;
    }

    public Stack<Runnable> getStack() {
        return stack;
    }
}
