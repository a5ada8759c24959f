package com.galsaza.action.theme.event;

/** Sent to the pages when the skin's theme changed, so that they apply its colours again. */
public class ThemeEvent {
}
