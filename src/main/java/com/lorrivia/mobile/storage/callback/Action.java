package com.lorrivia.mobile.storage.callback;

/**
 * An action with no arguments.
 */
public interface Action {
    void run();
}
