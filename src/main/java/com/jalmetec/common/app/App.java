package com.jalmetec.common.app;

/**
 * The common module's Application; getContext() comes from the mvp App it extends.
 */
public class App extends com.gardetia.mvp.app.App {
}
