package com.cmcm.freevpn.util;

/**
 * A value that stands for "no data", to start a reactive chain whose first step ignores its input.
 */
public enum Placeholder {
    INSTANCE
}
