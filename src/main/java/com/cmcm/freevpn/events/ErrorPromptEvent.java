package com.cmcm.freevpn.events;

import com.cmcm.freevpn.ui.view.ErrorPrompt;

/**
 * Asks the main activity to show the error screen filled by prompt.
 */
public class ErrorPromptEvent {
    public ErrorPrompt prompt;
}
